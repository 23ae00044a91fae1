/*
 * Shows a wrapping set of keyword chips built from a names array, each optionally followed by a
 * number from values, in one of three item styles. The three-argument init inflates one chip per
 * non-blank name into the line-wrapping container and keeps the chip views in items, so chip order
 * skips blank names. When a listener is set, tapping a chip highlights it through setSelectIndex
 * and then reports the chip's index in the names array. setSelectIndex and toItemIndex map a names
 * index back to a chip index, so names must remain the array given to init.
 */
package com.lorrorix.kingsuper.activity.org.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;

import java.util.ArrayList;
import java.util.List;

public class OrgAboutKeywordView extends LinearLayout {
    public final static int STYLE_GRAY = 0;
    public final static int STYLE_BLUE = 2;
    public final static int STYLE_GRAY_TOUMING=3;


    AutoLinefeedLayout content;
    List<View> items = new ArrayList<>();
    String[] names;
    int[] values;
    private OnItemSelectListener onItemSelectListener;
    /**
     * Set as soon as the first chip is added, after which any later init call returns without
     * rebuilding. It stays false if every name is blank.
     */
    public boolean isInit = false;
    /**
     * Holds an index into names, not into items, and defaults to 0 before any selection.
     */
    private int selectIndex;

    public static interface OnItemSelectListener {
        void onSelect(int position);
    }


    public OrgAboutKeywordView(Context context) {
        super(context);
        init();
    }

    public OrgAboutKeywordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrgAboutKeywordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Inflates the layout into this view and empties the chip container. Every constructor runs it
     * before any public init.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.org_about_keyword_view, this);
        content = (AutoLinefeedLayout) findViewById(R.id.content);
        content.removeAllViews();
    }

    public void init(String[] names) {
        init(names, null, STYLE_GRAY);
    }

    public void init(String[] names, int style) {
        init(names, null, style);
    }

    /**
     * When values is non-null it needs at least as many entries as names, because values[i] is
     * read for each non-blank name. style must be one of the three STYLE constants for an item
     * layout to be inflated.
     */
    public void init(String[] names, int[] values, int style) {
        if (isInit) {
            return;
        }
        content.removeAllViews();
        this.names = names;
        this.values = values;
        for (int i = 0; i < names.length; i++) {
            if (ToolUtil.stringIsNull(names[i])) {
                continue;
            }
            View view = null;
            if (style == STYLE_BLUE) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.public_content_auto_line_feed_key_words_item_02, null);
            } else if (style == STYLE_GRAY_TOUMING) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.public_content_auto_line_feed_key_words_item_03, null);
            } else if (style == STYLE_GRAY) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.public_content_auto_line_feed_key_words_item_01, null);
            }
            TextView txtTemp = (TextView) view.findViewById(R.id.txtDesc);
            if (values == null) {
                txtTemp.setText(names[i]);
            } else {
                txtTemp.setText(names[i]+" "+values[i]);
            }
            // position is the index in names, which is larger than the chip index when earlier
            // names are blank.
            final int position = i;
            txtTemp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemSelectListener != null) {
                        // The chip is highlighted before the callback runs, so a listener that
                        // calls getSelectIndex already sees the new selection.
                        setSelectIndex(position);
                        onItemSelectListener.onSelect(position);
                    }
                }
            });
            items.add(view);
            content.addView(view);
            isInit = true;
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * 返回选中的index
     */
    public int getSelectIndex() {
        // Returns a one-based value: selecting names index 2 gives 3.
        return selectIndex + 1;
    }

    /**
     * 设置选中的item
     */
    public void setSelectIndex(int position) {
        // Does nothing until init has supplied names. Otherwise every chip is reset to the gray
        // look, then the chip for position is turned blue.
        if (names == null || names.length <= 0) {
            return;
        }
        this.selectIndex = position;
        for (int i = 0; i < items.size(); i++) {
            TextView txt = (TextView) items.get(i).findViewById(R.id.txtDesc);
            txt.setTextColor(getResources().getColor(R.color.black_text));
            txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_15dp_normal_daybook_info_head_view));
        }
        // position has to be converted because items holds no entry for blank names.
        TextView txt = (TextView) items.get(toItemIndex(position)).findViewById(R.id.txtDesc);
        txt.setTextColor(getResources().getColor(R.color.blue_text));
        txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_border_15dp_normal));
    }

    /**
     * Counts the non-blank names before position, which gives that name's chip index. Example:
     * with names {"A", "", "C"}, position 2 counts only "A" and returns 1, the second chip.
     */
    private int toItemIndex(int position) {
        int index = 0;
        for (int i = 0; i < position && i < names.length; i++) {
            if (!ToolUtil.stringIsNull(names[i])) {
                index++;
            }
        }
        return index;
    }
}
