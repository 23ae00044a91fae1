/*
 * Shows the entries that match the search text of the hosting ArticleSearchActivity in a
 * two-column staggered grid, with pull-to-refresh and paging. onCreate builds two image loaders,
 * the grid and a StaggeredGridAdapter over dataList, then hands that same dataList and adapter to
 * a SmartRecycleLoadMoreView. getData fetches one page from the apiMyDynamic/search endpoint and
 * unpacks its rows from the myDynamicVos entry of the response. Each row map drives a card that
 * shows one of two layouts, toggles its praise state through ZanUtil, and on tap opens a detail
 * screen, a video preview or the author's page. notifyDataSet swaps between the grid and a
 * no-result panel.
 */
package com.lorrorix.kingsuper.activity.article.searchPageView;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.article.ArticleSearchActivity;
import com.lorrorix.kingsuper.activity.article.ArticleVideoPreviewDialog;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NeiRongView extends BaseView {

    RecyclerView listView;
    StaggeredGridAdapter adapter;
    SmartRecycleLoadMoreView loadMoreView;
    /**
     * The adapter and loadMoreView are given this same object. onBindViewHolder reads rows from it
     * directly, and doZan changes rows in it in place.
     */
    List<Map<String, String>> dataList = new ArrayList();
    /**
     * Only the one-argument constructor sets this, and onCreate, getData and every click handler
     * read it.
     */
    ArticleSearchActivity baseActivity;
    /**
     * This loader loads the userImg avatars, while loaderImage below loads the smdImgs pictures;
     * each is built with its own drawable resource.
     */
    AsyncLoader loader = null;

    AsyncLoader loaderImage = null;

    private SmartRefreshLayout refreshLayout;

    public NeiRongView(Context context) {
        super(context);
        // The cast needs the context to be an ArticleSearchActivity; any other context throws
        // ClassCastException.
        baseActivity = (ArticleSearchActivity) context;
    }

    public NeiRongView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NeiRongView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        // The inflate has to come before the findViewById calls below, because they search the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_remen_list, this);
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // loadMoreView is read when the refresh fires, so assigning it a few lines below
                // is enough.
                loadMoreView.reload();
            }
        });
        // This gives two vertical columns whose cells keep their own heights, so small and big
        // cards can sit next to each other.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is given dataList itself, so getItemCount counts the same list that
        // onBindViewHolder reads.
        adapter = new StaggeredGridAdapter(baseActivity, dataList);
        // This is built last because it needs the grid, the adapter and the shared dataList.
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        if (loadMoreView != null) {
            // The null check turns a refresh that arrives before onCreate into a no-op.
            this.loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        // After the base handling, this shows the grid when rows exist; otherwise it hides the
        // grid, shows contentNoResult and writes a message into txtDesc. A null list counts as
        // empty.
        super.notifyDataSet();
        if (dataList != null && dataList.size() > 0) {
            refreshLayout.setVisibility(VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(GONE);
        } else {
            refreshLayout.setVisibility(GONE);
            findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
            setTextView(R.id.txtDesc, "没有查询到动态信息");
        }
    }

    @Override
    public List getData(int pageIndex) {

        try {
            Map params = new HashMap();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // This endpoint takes pageSize and pageNum, and pageNum counts from 1, so pageIndex 0
            // asks for pageNum "1".
            params.put("pageNum", (pageIndex + 1) + "");
            params.put("name", this.baseActivity.txtSearch.getText().toString());
            params.put("userId", getCurrentUserId());
            ActionResult actionResult = HttpUtil.doPost("apiMyDynamic/search", params);
            if (pageIndex == 0) {
                // The data count on loadMoreView is set only when the first page is fetched.
                this.loadMoreView.setDataCount(999999);
            }
            // The rows arrive inside the response's map list under myDynamicVos and replace
            // resultList; any exception while reading them is caught below and gives an empty
            // list.
            actionResult.setResultList(ToolUtil.jsonToList(actionResult.getMapList().get("myDynamicVos")));
            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map : actionResult.getResultList()) {
                }
            }

            // The unpacked list is returned as is, null included.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }

    }

    /**
     * Binds each row to a card that holds both a small and a big layout and shows only one of
     * them. The listeners set on each bind carry that row's map.
     */
    public class StaggeredGridAdapter extends RecyclerView.Adapter<StaggeredGridAdapter.LinearViewHolder> {

        private Context mContext;
        /**
         * The constructor replaces this with its argument, and only getItemCount reads it.
         */
        private List<Map<String, String>> list = new ArrayList<>();
        private AdapterView.OnItemClickListener mListener;

        public StaggeredGridAdapter(Context context, List<Map<String, String>> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public LinearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed with attachToRoot false, so the layout params come from the
            // RecyclerView while the RecyclerView attaches the view itself.
            LinearViewHolder holder = new LinearViewHolder(LayoutInflater.from(mContext).inflate(R.layout.app_default_page_remen_list_render, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final LinearViewHolder holder, final int index) {
            // Both layouts are hidden first so a recycled holder does not keep the one shown for
            // its previous row; the index switch below then makes exactly one of them visible.
            holder.contentSmall.setVisibility(View.GONE);
            holder.contentBig.setVisibility(View.GONE);
            // This reads the outer dataList rather than list; the two are the same object because
            // the adapter is built with dataList.
            final Map map = dataList.get(index);
            // Both layouts are filled for every row, because either one may end up shown.
            holder.txtNickNameSmall.setText((String) map.get("userNickName"));
            holder.txtNickNameBig.setText((String) map.get("userNickName"));
            holder.txtSmall.setText((String) map.get("smdContent"));
            holder.txtBig.setText((String) map.get("smdContent"));
            // A missing topicTitle shows as "#null", since string concatenation turns null into
            // that text.
            holder.txtHuaTiBig.setText("#" + ((String) map.get("topicTitle")));
            holder.txtHuaTiSmall.setText("#" + ((String) map.get("topicTitle")));

            holder.txtZanCountBig.setText((String) map.get("praiseCount"));
            holder.txtZanCountSmall.setText((String) map.get("praiseCount"));

            // Both avatars load the same userImg, and both pictures below load the same first
            // smdImgs URL.
            loader.displayImage((String) map.get("userImg"), holder.imgHeadBig);
            loader.displayImage((String) map.get("userImg"), holder.imgHeadSmall);
            // The exception is caught so that a missing smdImgs shows the placeholder picture
            // instead of failing the whole bind. When smdImgs is present, only its first
            // comma-separated URL is shown.
            try {
                loaderImage.displayImage(((String) map.get("smdImgs")).split(",")[0], holder.imgBig);
            } catch (Exception e){
                loaderImage.displayImage(null, holder.imgBig);
            }
            try {
                loaderImage.displayImage(((String) map.get("smdImgs")).split(",")[0], holder.imgSmall);
            } catch (Exception e){
                loaderImage.displayImage(null, holder.imgSmall);
            }

            // Alternate between the small and the big card layout
            int type = (index % 4);
            // Index 6 gives 6 % 4 = 2 and shows the small card, while index 7 gives 3 and shows
            // the big card; in effect, even indexes use contentSmall and odd indexes use
            // contentBig.
            if (type == 0) {
                holder.contentSmall.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                holder.contentBig.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                holder.contentSmall.setVisibility(View.VISIBLE);
            } else if (type == 3) {
                holder.contentBig.setVisibility(View.VISIBLE);
            }
            // isPraise must be present, because equals is called on it and a null value throws. A
            // value of "1" picks the pressed icon for both layouts, and anything else picks the
            // plain icon.
            if(((String) map.get("isPraise")).equals("1")){
                holder.imgZanSmall.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                holder.imgZanBig.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
            } else {
                holder.imgZanSmall.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                holder.imgZanBig.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
            }
            // Both praise buttons and both content layouts carry the same handlers, because only
            // one layout is visible per row.
            holder.contentZanSmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doZan(map, index);
                }
            });
            holder.contentZanBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doZan(map, index);
                }
            });
            holder.contentSmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toDetail(map);
                }
            });
            holder.contentBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toDetail(map);
                }
            });
            // A tap on either avatar opens the page of that row's author, found by userId.
            holder.imgHeadSmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDefaultPageActivity.start(baseActivity,  (String) map.get("userId"));
                }
            });
            holder.imgHeadBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDefaultPageActivity.start(baseActivity,  (String) map.get("userId"));
                }
            });
        }

        /**
         * Sends the row's current isPraise to ZanUtil.doPraise. On success it flips the flag in
         * the shared row map, moves praiseCount by one and redraws; for example, isPraise "1" with
         * praiseCount "7" becomes "0" and "6".
         */
        private void doZan(final Map map, final int index) {
            ZanUtil.doPraise(baseActivity, (String) map.get("smdId"), (String) map.get("isPraise"), new ZanUtil.OnResultListener() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        if (((String) map.get("isPraise")).equals("1")) {
                            map.put("isPraise", "0");
                            try {
                                // A praiseCount that is not a number fails to parse and is left as
                                // it is, while the flag is still flipped.
                                int count = Integer.parseInt((String) map.get("praiseCount"));
                                map.put("praiseCount", (count - 1) + "");
                            } catch (Exception e) {

                            }
                        } else {
                            map.put("isPraise", "1");
                            try {
                                int count = Integer.parseInt((String) map.get("praiseCount"));
                                map.put("praiseCount", (count + 1) + "");
                            } catch (Exception e) {

                            }

                        }
                        // The whole list is rebound so that the icons and counts read the changed
                        // map.
                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure the map is left untouched and only a toast is shown.
                        showToast("操作失败");
                    }
                }
            });

        }

        private void toDetail(Map map) {
            // smdType picks the target: "5" or "6" opens LongGraphicInfoNewActivity and "4" opens
            // DiaryDetailActivity, both with request code 100. Other types go to the video preview
            // when smdVideo is set, and to ArticleInfoActivity otherwise. The type checks come
            // first, so a type "4" row that has a video still opens the diary page.
            if (ToolUtil.stringNotNull((String) map.get("smdType")) && (((String) map.get("smdType")).equals("5") || ((String) map.get("smdType")).equals("6"))) {
                Intent intent2 = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
                // Every entry is copied as a String extra, and each of the three intent targets
                // gets the same copy.
                Iterator carDonceIterator = map.keySet().iterator();
                while (carDonceIterator.hasNext()) {
                    String key = (String) carDonceIterator.next();
                    intent2.putExtra(key, (String) map.get(key));
                }
                startActivityForResult(intent2, 100);
            } else if (ToolUtil.stringNotNull((String) map.get("smdType")) && ((String) map.get("smdType")).equals("4")) {
                Intent intent2 = new Intent(baseActivity, DiaryDetailActivity.class);
                Iterator carDonceIterator = map.keySet().iterator();
                while (carDonceIterator.hasNext()) {
                    String key = (String) carDonceIterator.next();
                    intent2.putExtra(key, (String) map.get(key));
                }

                startActivityForResult(intent2, 100);
            } else {
                if (ToolUtil.stringNotNull((String) map.get("smdVideo"))) {
                    // The dialog receives the whole row map instead of intent extras.
                    ArticleVideoPreviewDialog.start(baseActivity, map);
                } else {
                    Intent intent2 = new Intent(baseActivity, ArticleInfoActivity.class);
                    Iterator carDonceIterator = map.keySet().iterator();
                    while (carDonceIterator.hasNext()) {
                        String key = (String) carDonceIterator.next();
                        intent2.putExtra(key, (String) map.get(key));
                    }
                    // Unlike the other two activities, this one is started without a request code.
                    startActivity(intent2);
                }

            }
        }

        @Override
        public int getItemCount() {
            // This counts list, which is the dataList passed to the constructor.
            return list.size();
        }


        /**
         * Looks up every child view once per inflated card so that each bind can reuse the
         * references.
         */
        class LinearViewHolder extends RecyclerView.ViewHolder {

            ImageView imgSmall;
            ImageView imgBig;

            LinearLayout contentSmall;
            LinearLayout contentBig;
            TextView txtSmall;
            TextView txtBig;

            TextView txtHuaTiBig;
            TextView txtHuaTiSmall;

            ImageView imgHeadSmall;
            ImageView imgHeadBig;
            TextView txtNickNameBig;
            TextView txtNickNameSmall;

            TextView txtZanCountSmall;
            TextView txtZanCountBig;


            LinearLayout contentZanBig;
            LinearLayout contentZanSmall;
            ImageView imgZanBig;
            ImageView imgZanSmall;

            public LinearViewHolder(View itemView) {
                super(itemView);
                imgSmall = itemView.findViewById(R.id.imgSmall);
                imgBig = itemView.findViewById(R.id.imgBig);

                contentSmall = itemView.findViewById(R.id.contentSmall);
                contentBig = itemView.findViewById(R.id.contentBig);

                txtSmall = itemView.findViewById(R.id.txtSmall);
                txtBig = itemView.findViewById(R.id.txtBig);

                txtHuaTiBig = itemView.findViewById(R.id.txtHuaTiBig);
                txtHuaTiSmall = itemView.findViewById(R.id.txtHuaTiSmall);

                imgHeadSmall = itemView.findViewById(R.id.imgHeadSmall);
                imgHeadBig = itemView.findViewById(R.id.imgHeadBig);

                txtNickNameBig = itemView.findViewById(R.id.txtNickNameBig);
                txtNickNameSmall = itemView.findViewById(R.id.txtNickNameSmall);

                txtZanCountSmall = itemView.findViewById(R.id.txtZanCountSmall);
                txtZanCountBig = itemView.findViewById(R.id.txtZanCountBig);

                contentZanBig = itemView.findViewById(R.id.contentZanBig);
                contentZanSmall = itemView.findViewById(R.id.contentZanSmall);

                imgZanBig = itemView.findViewById(R.id.imgZanBig);
                imgZanSmall = itemView.findViewById(R.id.imgZanSmall);
            }
        }
    }
}
