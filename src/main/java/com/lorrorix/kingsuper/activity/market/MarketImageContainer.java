/*
 * Lays out image thumbnails in up to three rows of three cells each, inflated from a fixed layout,
 * taking the URLs either as one comma-separated string or as a list. refresh decides how many
 * images go into the first and second rows from the total count. When showAll is set, it puts the
 * images past six into the third row; otherwise it shows a "+N" counter. Each cell's first child
 * is an ImageView that displayImage fills through the AsyncLoader kept in the loader field, and a
 * tap on it opens ImageViewActivity. Row sizes are derived from the width passed in, and
 * setShowAll has to be called before refresh to change the result.
 */
package com.lorrorix.kingsuper.activity.market;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.util.ImageViewActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.List;

/**
 * 主要用于前台展现列表图片显示控件
 */
public class MarketImageContainer extends LinearLayout {

    /**
     * Row containers from the inflated layout; the show methods expect each row to hold three
     * cells whose first child is an ImageView.
     */
    LinearLayout content123;
    LinearLayout content456;
    LinearLayout content789;
    /**
     * Only read inside refresh, so changing it afterwards does nothing until the next refresh.
     */
    boolean showAll = false;//是否显示全部图片，默认为false
    /**
     * Kept as a field because displayImage uses it rather than a parameter; the list overload of
     * refresh sets it before any show method runs.
     */
    private AsyncLoader loader = null;

    public MarketImageContainer(Context context) {
        super(context);
        init();
    }

    public MarketImageContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarketImageContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, and inflating into this view is what lets the row ids resolve
     * through findViewById.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.market_image_container, this);
        content123 = (LinearLayout) findViewById(R.id.contentImage123);
        content456 = (LinearLayout) findViewById(R.id.contentImage456);
        content789 = (LinearLayout) findViewById(R.id.contentImage789);
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * All three rows are hidden first, so a reused container keeps nothing from earlier data;
     * input that ToolUtil.stringIsNull rejects returns with every row hidden.
     */
    public void refresh(AsyncLoader loader, String strImageList, int width) {
        content123.setVisibility(View.GONE);
        content456.setVisibility(View.GONE);
        content789.setVisibility(View.GONE);
        if (ToolUtil.stringIsNull(strImageList)) {
            return;
        }
        // For example "a,b,c" gives three URLs; String.split also drops trailing empty pieces, so
        // "a,b," gives two.
        String[] array = strImageList.split(",");
        refresh(loader, ToolUtil.arrayToList(array), width);
    }

    /**
     * Row split by count: up to 3 all go in row one, 4 as 2+2, 5 as 2+3, and 6 or more as 3+3.
     * This overload does not hide rows itself. An empty list makes row one visible with all cells
     * hidden and leaves its size unchanged, since no size branch matches 0.
     */
    public void refresh(AsyncLoader loader, final List<String> listImage, int width) {
        this.loader = loader;
        if (listImage.size() <= 3) {
            content123.setVisibility(View.VISIBLE);
            show123Image(loader, listImage, width);
        } else if (listImage.size() == 4) {
            content123.setVisibility(View.VISIBLE);
            show123Image(loader, listImage.subList(0, 2), width);
            content456.setVisibility(View.VISIBLE);
            show456Image(loader, listImage.subList(2, 4), width);
        } else if (listImage.size() == 5) {
            content123.setVisibility(View.VISIBLE);
            show123Image(loader, listImage.subList(0, 2), width);
            content456.setVisibility(View.VISIBLE);
            show456Image(loader, listImage.subList(2, 5), width);
        } else if (listImage.size() >= 6) {
            content123.setVisibility(View.VISIBLE);
            show123Image(loader, listImage.subList(0, 3), width);
            content456.setVisibility(View.VISIBLE);
            show456Image(loader, listImage.subList(3, 6), width);
        }

        // With showAll, everything from index 6 onward goes to row three; for example 8 images put
        // 2 there.
        if (showAll) {
            if (listImage.size() > 6) {
                content789.setVisibility(View.VISIBLE);
                show789Image(loader, listImage.subList(6, listImage.size()), width);
            }
        } else {
            // The counter is hidden first and shown only when there are more than six images; for
            // example 9 images give "+3".
            TextView t = (TextView) findViewById(R.id.txtMoreCount);
            t.setVisibility(GONE);
            if (listImage.size() - 6 > 0) {
                t.setVisibility(VISIBLE);
                t.setText("+" + (listImage.size() - 6));
                // While the counter is shown, the first child of its parent is made non-clickable.
                ViewGroup p = (ViewGroup) t.getParent();
                p.getChildAt(0).setClickable(false);
            }
        }
    }

    /**
     * All three cells are hidden first. Two images take cells 0 and 2 and leave the middle one
     * hidden. Sizes use integer math: width 1080 gives an 810 square for one image, height 540 for
     * two and 360 for three, the last two at full width.
     */
    private void show123Image(AsyncLoader loader, List<String> listImage, int width) {
        content123.getChildAt(0).setVisibility(View.GONE);
        content123.getChildAt(1).setVisibility(View.GONE);
        content123.getChildAt(2).setVisibility(View.GONE);
        if (listImage.size() == 2) {
            content123.getChildAt(0).setVisibility(View.VISIBLE);
            displayImage(listImage.get(0), (ImageView) ((ViewGroup)content123.getChildAt(0)).getChildAt(0));
            content123.getChildAt(2).setVisibility(View.VISIBLE);
            displayImage(listImage.get(1), (ImageView) ((ViewGroup)content123.getChildAt(2)).getChildAt(0));
        } else {
            for (int i = 0; i < listImage.size(); i++) {
                content123.getChildAt(i).setVisibility(View.VISIBLE);
                displayImage(listImage.get(i), (ImageView) ((ViewGroup)content123.getChildAt(i)).getChildAt(0));
            }
        }

        if (listImage.size() == 1) {
            content123.getLayoutParams().height = width / 4 * 3;
            content123.getLayoutParams().width = width / 4 * 3;
        } else if (listImage.size() == 2) {
            content123.getLayoutParams().height = width / 2;
            content123.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        } else if (listImage.size() == 3) {
            content123.getLayoutParams().height = width / 3;
            content123.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * The URL is final so the click listener can capture it, and each call replaces any earlier
     * listener on that ImageView.
     */
    private void displayImage(final String url, ImageView imageView) {
        loader.displayImage(url, imageView);


        imageView.setClickable(true);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageViewActivity.start(getContext(), view, url);
            }
        });
    }

    /**
     * Same cell and size rules as row one, applied to the second row.
     */
    private void show456Image(AsyncLoader loader, List<String> listImage, int width) {
        content456.getChildAt(0).setVisibility(View.GONE);
        content456.getChildAt(1).setVisibility(View.GONE);
        content456.getChildAt(2).setVisibility(View.GONE);
        if (listImage.size() == 2) {
            content456.getChildAt(0).setVisibility(View.VISIBLE);
            displayImage(listImage.get(0), (ImageView) ((ViewGroup)content456.getChildAt(0)).getChildAt(0));
            content456.getChildAt(2).setVisibility(View.VISIBLE);
            displayImage(listImage.get(1), (ImageView) ((ViewGroup)content456.getChildAt(2)).getChildAt(0));
        } else {
            for (int i = 0; i < listImage.size(); i++) {
                content456.getChildAt(i).setVisibility(View.VISIBLE);
                displayImage(listImage.get(i), (ImageView) ((ViewGroup)content456.getChildAt(i)).getChildAt(0));
            }
        }
        if (listImage.size() == 1) {
            content456.getLayoutParams().height = width / 4 * 3;
            content456.getLayoutParams().width = width / 4 * 3;
        } else if (listImage.size() == 2) {
            content456.getLayoutParams().height = width / 2;
            content456.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        } else if (listImage.size() == 3) {
            content456.getLayoutParams().height = width / 3;
            content456.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Unlike the first two rows, one or two images fill the leftmost cells, and the unused cells
     * are made INVISIBLE instead of GONE. They keep their space, so each image stays one third
     * wide.
     */
    private void show789Image(AsyncLoader loader, List<String> listImage, int width) {
        content789.getChildAt(0).setVisibility(View.GONE);
        content789.getChildAt(1).setVisibility(View.GONE);
        content789.getChildAt(2).setVisibility(View.GONE);
        if (listImage.size() == 1) {
            content789.getChildAt(0).setVisibility(View.VISIBLE);
            displayImage(listImage.get(0), (ImageView) ((ViewGroup)content789.getChildAt(0)).getChildAt(0));
            content789.getChildAt(1).setVisibility(View.INVISIBLE);
            content789.getChildAt(2).setVisibility(View.INVISIBLE);
        } else if (listImage.size() == 2) {
            content789.getChildAt(0).setVisibility(View.VISIBLE);
            displayImage(listImage.get(0), (ImageView) ((ViewGroup)content789.getChildAt(0)).getChildAt(0));
            content789.getChildAt(1).setVisibility(View.VISIBLE);
            displayImage(listImage.get(1), (ImageView) ((ViewGroup)content789.getChildAt(1)).getChildAt(0));
            content789.getChildAt(2).setVisibility(View.INVISIBLE);
        } else {
            for (int i = 0; i < listImage.size(); i++) {
                content789.getChildAt(i).setVisibility(View.VISIBLE);
                displayImage(listImage.get(i), (ImageView) ((ViewGroup)content789.getChildAt(i)).getChildAt(0));
            }
        }
        // Height is always a third of the width whatever the count, and the row's width is left as
        // it is.
        content789.getLayoutParams().height = width / 3;
    }
}
