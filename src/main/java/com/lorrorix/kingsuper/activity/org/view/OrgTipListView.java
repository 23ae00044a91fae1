/*
 * Shows up to three collapsible notice sections, each switched on by a flag in a string map.
 * initView inflates the layout and hides all three sections. It also gives each section's imgMore
 * arrow a toggle that shows or hides the section's third child and swaps the arrow icon. Nothing
 * becomes visible until init is called: it hides all three again, then shows each section whose
 * flag equals "1".
 */
package com.lorrorix.kingsuper.activity.org.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.Map;

/**
 * 机构的提示消息
 */
public class OrgTipListView extends LinearLayout
{
    /**
     * Each section must hold an ImageView with id imgMore and at least three children, because the
     * toggle casts the clicked view and reads child index 2.
     */
    LinearLayout contentYuYueJin;
    LinearLayout contentZiJinTuoGuan;
    LinearLayout contentBaoZhengJin;

    /**
     * Keeps the map last passed to init; nothing in this class reads it back.
     */
    Map<String, String> map;

    public OrgTipListView(Context context)
    {
        super(context);
        initView();
    }

    public OrgTipListView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public OrgTipListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.org_tip_list_view, this);
        contentYuYueJin = findViewById(R.id.contentYuYueJin);
        contentZiJinTuoGuan = findViewById(R.id.contentZiJinTuoGuan);
        contentBaoZhengJin = findViewById(R.id.contentBaoZhengJin);
        contentYuYueJin.setVisibility(GONE);
        contentZiJinTuoGuan.setVisibility(GONE);
        contentBaoZhengJin.setVisibility(GONE);

        // When child 2 is visible, it is hidden and the downward arrow is shown; otherwise it is
        // shown with the upward arrow. The three listeners differ only in which section they use.
        contentYuYueJin.findViewById(R.id.imgMore).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ImageView imgMore = (ImageView) v;
                if (contentYuYueJin.getChildAt(2).getVisibility() == VISIBLE)
                {
                    contentYuYueJin.getChildAt(2).setVisibility(GONE);
                    imgMore.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_2));
                } else
                {
                    imgMore.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_top_2));
                    contentYuYueJin.getChildAt(2).setVisibility(VISIBLE);
                }
            }
        });
        contentZiJinTuoGuan.findViewById(R.id.imgMore).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ImageView imgMore = (ImageView) v;
                if (contentZiJinTuoGuan.getChildAt(2).getVisibility() == VISIBLE)
                {
                    contentZiJinTuoGuan.getChildAt(2).setVisibility(GONE);
                    imgMore.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_2));
                } else
                {
                    imgMore.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_top_2));
                    contentZiJinTuoGuan.getChildAt(2).setVisibility(VISIBLE);
                }
            }
        });
        contentBaoZhengJin.findViewById(R.id.imgMore).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ImageView imgMore = (ImageView) v;
                if (contentBaoZhengJin.getChildAt(2).getVisibility() == VISIBLE)
                {
                    contentBaoZhengJin.getChildAt(2).setVisibility(GONE);
                    imgMore.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_2));
                } else
                {
                    imgMore.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_top_2));
                    contentBaoZhengJin.getChildAt(2).setVisibility(VISIBLE);
                }
            }
        });
    }

    public void init(Map<String, String> map)
    {
        this.map = map;
        // Hiding all three first means a repeated call with fewer flags also hides sections shown
        // earlier. A null map leaves all three hidden.
        contentYuYueJin.setVisibility(GONE);
        contentZiJinTuoGuan.setVisibility(GONE);
        contentBaoZhengJin.setVisibility(GONE);

        // A flag must pass ToolUtil.stringNotNull and equal "1" exactly, so "0", "true" or an
        // absent key keep its section hidden. For example, {flagApply=1, flagMoney=0} shows only
        // the first section.
        if (map != null && ToolUtil.stringNotNull(map.get("flagApply")) && map.get("flagApply").equals("1"))
        {
            contentYuYueJin.setVisibility(VISIBLE);

        }
        if (map != null && ToolUtil.stringNotNull(map.get("flagMoney")) && map.get("flagMoney").equals("1"))
        {
            contentZiJinTuoGuan.setVisibility(VISIBLE);

        }
        if (map != null && ToolUtil.stringNotNull(map.get("flagMoneyEnsure")) && map.get("flagMoneyEnsure").equals("1"))
        {
            contentBaoZhengJin.setVisibility(VISIBLE);
        }
    }

}
