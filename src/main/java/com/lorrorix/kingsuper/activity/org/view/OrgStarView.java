/*
 * Shows a row of five star images for a rating from 0 to 5. It draws whole stars, then one partial
 * star for any fraction, then gray stars for the rest. Every setValue overload ends in
 * setValue(float, int), which stores the value and the theme and then calls refresh. refresh
 * repaints and resizes all five images. setItemClickable can turn the stars into an input:
 * touching star i sets the value to i + 1 and repaints. The layout must give contentStarViewList
 * at least five ImageView children, because every loop casts and reads children 0 to 4.
 */
package com.lorrorix.kingsuper.activity.org.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.ToolUtil;

public class OrgStarView extends LinearLayout
{

    /**
     * Theme codes read by refresh. Any other number leaves the image sizes as the layout set them.
     */
    public static final int THEME_SMALL = 0;//小尺寸星形图标。12
    public static final int THEME_BIG_1 = 1;//大尺寸星形图标。18

    LinearLayout contentStarViewList;
    /**
     * Pixel sizes computed once in initView from 12, 18 and 5 dp. refresh adds the 5 dp size to
     * each star's width.
     */
    int dp12 = 0;
    int dp18 = 0;
    int dp5 = 0;
    int theme = 0;
    /**
     * The current rating, which refresh clamps to at most 5. It is not drawn until a setValue call
     * or a touch triggers refresh.
     */
    float value = 5;


    public OrgStarView(Context context)
    {
        super(context);
        initView();
    }

    public OrgStarView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public OrgStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        this.dp5 = ToolUtil.dip2px(getContext(), 5);
        this.dp12 = ToolUtil.dip2px(getContext(), 12);
        this.dp18 = ToolUtil.dip2px(getContext(), 18);
        LayoutInflater.from(getContext()).inflate(R.layout.org_star_view, this);
        contentStarViewList = findViewById(R.id.contentStarViewList);
    }

    /**
     * A null rating counts as 0, and the current theme is kept.
     */
    public void setValue(Double value)
    {
        if (value == null)
        {
            value = 0D;
        }
        setValue(value.floatValue(), this.theme);
    }

    public void setValue(Double value, int theme)
    {
        if (value == null)
        {
            value = 0D;
        }
        setValue(value.floatValue(), theme);
    }

    public void setValue(float value)
    {
        setValue(value, this.theme);
    }

    public void setValue(float value, int theme)
    {
        this.value = value;
        this.theme = theme;
        refresh();
    }

    public float getValue()
    {
        return value;
    }

    /**
     * Both branches reset all five stars to gray without changing value. The drawn stars then
     * differ from getValue until the next refresh.
     */
    public void setItemClickable(boolean clickable)
    {
        if (clickable)
        {

            for (int i = 0; i < 5; i++)
            {
                final int index = i;
                ImageView imgStar = ((ImageView) contentStarViewList.getChildAt(i));
                imgStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_goods_star_gray));
                imgStar.setClickable(true);
                // Runs on every touch event, not only a tap. Returning false leaves the event
                // unconsumed, so the view's own touch handling still runs.
                imgStar.setOnTouchListener(new OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        OrgStarView.this.value = index + 1;
                        refresh();
                        return false;
                    }
                });
            }
        } else
        {
            for (int i = 0; i < 5; i++)
            {
                ImageView imgStar = ((ImageView) contentStarViewList.getChildAt(i));
                imgStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_goods_star_gray));
                imgStar.setClickable(false);
            }
        }
    }

    private void refresh()
    {
        if (value > 5)
        {
            value = 5;
        }
        // Whole stars come from the truncated value. For 3.5, v = 3: stars 0 to 2 are full, star 3
        // is partial and star 4 stays gray.
        int v = (int) value;
        for (int i = 0; i < 5; i++)
        {
            ImageView imgStar = ((ImageView) contentStarViewList.getChildAt(i));
            imgStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_goods_star_gray));
            if (this.theme == THEME_BIG_1)
            {
                imgStar.getLayoutParams().height = dp18;
                imgStar.getLayoutParams().width = dp18 + dp5;
            } else if (this.theme == THEME_SMALL)
            {
                imgStar.getLayoutParams().height = dp12;
                imgStar.getLayoutParams().width = dp12 + dp5;
            }
        }
        for (int i = 0; i < v; i++)
        {
            ImageView imgStar = ((ImageView) contentStarViewList.getChildAt(i));
            imgStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_goods_star));

        }
        // A clamped 5 gives v = 5 and fails this test, so child index 5 is never read.
        if (value > v)
        {
            ImageView imgStar = ((ImageView) contentStarViewList.getChildAt(v));
            imgStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_goods_star_red_gray));
        }
    }
}
