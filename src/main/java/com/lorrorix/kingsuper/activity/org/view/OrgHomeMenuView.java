/*
 * Shows menu entries as icon-and-label cells paged in a view pager, with eight per page in two
 * rows of four. refresh fills each page from a fresh template layout in which every cell starts
 * invisible and becomes visible when an item is placed there, so a short last page leaves its
 * trailing cells hidden. Each page is wrapped in a BaseView, and the full list of pages is handed
 * to the pager at the end. An empty or null list only reveals the placeholder view and leaves the
 * pager as it was.
 */
package com.lorrorix.kingsuper.activity.org.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class OrgHomeMenuView extends LinearLayout {

    public CustViewPager viewPager;
    View contentNoResult;
    AsyncLoader loaderIcon = null;
    List<PlaceHolder> dataList;
    List<BaseView> views = new ArrayList<>();
    private OnItemClickListener onItemClickListener;


    public OrgHomeMenuView(Context context) {
        super(context);
        init();
    }

    public OrgHomeMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrgHomeMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setVisibility(View.VISIBLE);
        loaderIcon = new AsyncLoader(getContext(), R.drawable.circle_gray_22dp, false);

        // The placeholder is the page layout itself; refresh shows it when there is no data and
        // hides it otherwise.
        contentNoResult = LayoutInflater.from(getContext()).inflate(R.layout.org_menu_view_page, null);
        contentNoResult.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);

        addView(contentNoResult);

        viewPager = new CustViewPager(getContext());
        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(viewPager);
    }


    public void refresh(List<PlaceHolder> dataList, OnItemClickListener onItemClickListener) {
        this.dataList = dataList;
        this.onItemClickListener = onItemClickListener;
        // The data and listener are stored even when returning here, but views is not cleared, so
        // the earlier pages stay in the pager.
        if (dataList == null || dataList.size() <= 0) {
            contentNoResult.setVisibility(View.VISIBLE);
            return;
        }
        views.clear();
        contentNoResult.setVisibility(View.GONE);
        LinearLayout ll = null;
        View view = null;
        for (int i = 0; i < dataList.size(); i++) {
            // a is the column within a row, while i % 8 decides whether a new page starts.
            // Example: for i = 13, a = 1; its row was chosen at i = 12, where 12 % 8 = 4 selected
            // content2 of the second page.
            int a = i % 4;
            if (a == 0) {
                // 每页两行，每行四个
                if (i % 8 == 0) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.org_menu_view_page, null);
                    view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    LinearLayout ll01 = (LinearLayout) view.findViewById(R.id.content1);
                    LinearLayout ll02 = (LinearLayout) view.findViewById(R.id.content2);
                    // Hiding every template cell keeps unused slots on the last page blank while
                    // they still take up their space.
                    for (int r = 0; r < ll01.getChildCount(); r++) {
                        ll01.getChildAt(r).setVisibility(View.INVISIBLE);
                    }
                    for (int r = 0; r < ll02.getChildCount(); r++) {
                        ll02.getChildAt(r).setVisibility(View.INVISIBLE);
                    }
                    ll = (LinearLayout) view.findViewById(R.id.content1);
                    BaseView baseView = new BaseView(getContext());
                    baseView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    baseView.addView(view);
                    views.add(baseView);
                } else {
                    // Second row of the current page, reached at i = 4, 12, 20 and so on.
                    ll = (LinearLayout) view.findViewById(R.id.content2);
                }
            }
            // Each row layout needs at least four cell children, each with an image first and text
            // second, as initItem expects.
            initItem((LinearLayout) ll.getChildAt(a), i, dataList.get(i));
        }
        // The pager is given the rebuilt page list on every refresh, and the page-change callback
        // does nothing.
        viewPager.init(views, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {

            }
        });
    }


    /**
     * count is the item's index across all pages, not within its page.
     */
    private void initItem(LinearLayout item, final int count, final PlaceHolder map) {
        item.setVisibility(View.VISIBLE);
        final ImageView ivItem = (ImageView) item.getChildAt(0);
        TextView txtItemName = (TextView) item.getChildAt(1);

        loaderIcon.displayImage(map.getSpImg(), ivItem, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Once the icon has loaded, the image view's background is made transparent so
                // that only the loaded icon shows.
                view.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        txtItemName.setText(map.getContent1());

        item.setClickable(true);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at tap time, so the listener used is the one from the latest
                // refresh.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(count, map);
                }
            }
        });
    }


    static public interface OnItemClickListener {
        void onItemClick(int position, PlaceHolder map);
    }
}
