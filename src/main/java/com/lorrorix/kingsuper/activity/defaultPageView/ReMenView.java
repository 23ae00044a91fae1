/*
 * Shows feed posts in a two-column, vertically scrolling staggered grid and handles taps on them.
 * onCreate must run before anything else. It inflates the layout and builds the two image loaders,
 * the adapter and a SmartRecycleLoadMoreView, and all three of the last share the single dataList.
 * getData fetches one page from the hotDynamicContent endpoint and splices up to three hot entries
 * into it, while pull-to-refresh and onRefresh both call loadMoreView.reload(). The inner adapter
 * shows a small card, a big card or a topic card per row, and sends taps to praise toggling, a
 * user page, a topic page or a detail screen chosen by the post's smdType.
 */
package com.lorrorix.kingsuper.activity.defaultPageView;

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
import com.lorrorix.kingsuper.activity.article.ArticleVideoPreviewDialog;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.topic.TopicPageActivity;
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

public class ReMenView extends BaseView {
    RecyclerView listView;
    SmartRecycleLoadMoreView loadMoreView;
    StaggeredGridAdapter adapter;
    /**
     * Single backing list shared by reference. The adapter's list field, onBindViewHolder (which
     * reads this field directly) and loadMoreView all use this same object. It must never be
     * swapped for a new list, or getItemCount and binding would read different lists.
     */
    List<Map<String,String>> dataList=new ArrayList<Map<String, String>>();

    /**
     * Loads user avatars with the user-head drawable, while loaderImage loads post, cover and
     * topic images with the default image drawable. Both stay null until onCreate.
     */
    AsyncLoader loader = null;
    AsyncLoader loaderImage = null;

    private SmartRefreshLayout refreshLayout;
    BaseActivity baseActivity;

    /**
     * The cast requires the context to be a BaseActivity, or it throws ClassCastException. Only
     * this constructor sets baseActivity, which onCreate hands to the loaders, adapter and
     * loadMoreView, and which every click handler uses.
     */
    public ReMenView(Context context) {
        super(context);
        this.baseActivity = (BaseActivity) context;
    }

    public ReMenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReMenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Order matters here: the layout is inflated into this view before findViewById, and the
     * loaders exist before the adapter can bind any row.
     */
    public void onCreate(){
        super.onCreate();
        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_remen_list,this);

        listView=(RecyclerView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // loadMoreView is assigned further down in onCreate. This listener only runs on a
                // later pull, by which time it is set.
                loadMoreView.reload();
            }
        });
        // Two columns, vertical scrolling. Cards of different heights fill whichever column is
        // shorter.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        adapter = new StaggeredGridAdapter(baseActivity , dataList);
        // loadMoreView receives this view, the grid, the adapter and the same dataList, which ties
        // paging, data and display together. init then attaches it to refreshLayout.
        loadMoreView=new SmartRecycleLoadMoreView(this,baseActivity,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);

    }

    @Override
    public void onRefresh() {
        // The null check covers a refresh that arrives before onCreate has built loadMoreView.
        if(loadMoreView!=null){
            loadMoreView.reload();
        }
    }

    @Override
    public List getData(final int pageIndex) {
        // pageIndex is zero-based but the server's pageNum is one-based, so pageIndex 0 sends
        // pageNum "1". Any exception from the request, a missing mapList or a cast lands in the
        // outer catch and yields an empty list. A failed load therefore looks the same as an empty
        // page.
        try {
            Map<String, String> map=new HashMap<String, String>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum",""+(pageIndex+1));
            map.put("userId",this.getCurrentUserId());

            ActionResult result= HttpUtil.doPost("apiMyDynamic/hotDynamicContent", map);

            Map mapList = result.getMapList();
            // hotList arrives as a JSON string inside mapList and is parsed separately from the
            // main result list.
            List hotList= ToolUtil.jsonToList((String) mapList.get("hotList"));
            //设置大小
            if(pageIndex==0){
                  // Set only when the first page loads, and to a fixed large value rather than a
                  // count taken from the response.
                  loadMoreView.setDataCount(999999);
            }

            // Hot entries are spliced in only when the page already has normal entries, so an
            // empty page stays empty. A null or short hotList makes get throw inside the inner
            // try, and only that insert is skipped. Each insert index is computed from the list as
            // it grows: with 10 entries, the first hot entry goes to index 1, making the size 11.
            if(result.getResultList()!=null && result.getResultList().size()>0){
                // Up to three hot entries are mixed into each page, each chosen by pageIndex. Page
                // 0 takes hotList entries 0, 1 and 2, and page 1 takes 3, 4 and 5. Each insert has
                // its own try, so a short hotList skips only the inserts whose entry is missing.
                try{
                    ((List) result.getResultList()).add(1,hotList.get(pageIndex*3));
                }catch (Exception e){

                }
                // The index uses the size after the first insert. Continuing the example, 11/2 =
                // 5, and the size becomes 12.
                try{
                    ((List) result.getResultList()).add(result.getResultList().size()/2,hotList.get(pageIndex*3+1));
                }catch (Exception e){

                }
                // size()-1 places this entry just before the current last item. With size 12 it
                // lands at index 11, and the former last entry moves to index 12.
                try{
                    ((List) result.getResultList()).add(result.getResultList().size()-1,hotList.get(pageIndex*3+2));
                }catch (Exception e){

                }
            }

            // The returned list is the result's own list, changed in place by the inserts above.
            return result.getResultList();

        }catch (Exception e){
            e.printStackTrace();
        }
        return new ArrayList();
    }



    /**
     * Binds each map in the shared dataList to one inflated row. Each row layout holds a small
     * card, a big card and a topic card, and exactly one of them is made visible.
     */
    public class StaggeredGridAdapter extends RecyclerView.Adapter<StaggeredGridAdapter.LinearViewHolder> {

        private Context mContext;
        //需要的参数
        private List<Map<String,String>> list=new ArrayList<Map<String, String>>();
        private AdapterView.OnItemClickListener mListener;

        /**
         * 构造方法
         *
         * @param context 上下文对象（可根据需求进行修改）
         */
        public StaggeredGridAdapter(Context context, List<Map<String,String>> list) {
            this.mContext = context;
            // Keeps the caller's list by reference rather than copying it. getItemCount reads this
            // field while onBindViewHolder reads the outer dataList. They agree only because
            // ReMenView passes dataList here.
            this.list=list;
        }

        @Override
        public LinearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearViewHolder holder = new LinearViewHolder(LayoutInflater.from(mContext).inflate(R.layout.app_default_page_remen_list_render, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(LinearViewHolder holder, final int position) {
            // Rows are recycled, so all three cards, and below them the four type tips, are hidden
            // first. Otherwise a view shown for an earlier row could stay visible.
            holder.contentSmall.setVisibility(View.GONE);
            holder.contentBig.setVisibility(View.GONE);
            holder.contentHuati.setVisibility(View.GONE);

            final Map<String,String> map=dataList.get(position);

            // Text goes into both the small and big variants because the visible card is chosen
            // further down.
            holder.txtNickNameSmall.setText(map.get("userNickName"));
            holder.txtNickNameBig.setText(map.get("userNickName"));

            holder.txtSmall.setText(map.get("smdContent"));
            holder.txtBig.setText(map.get("smdContent"));

            // A missing topicTitle yields "#null" here, but these labels are hidden further down
            // in that case.
            holder.txtHuaTiBig.setText("#"+map.get("topicTitle"));
            holder.txtHuaTiSmall.setText("#"+map.get("topicTitle"));

            holder.itemView.findViewById(R.id.contentSmallDiaryTip).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.contentDiaryTip).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.contentSmallLongGraphicTip).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.contentLongGraphicTip).setVisibility(View.GONE);

            if(ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")){//日记类型
                holder.itemView.findViewById(R.id.contentSmallDiaryTip).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.contentDiaryTip).setVisibility(View.VISIBLE);

                // Uses the first comma-separated entry of smdImgs, so "a.jpg,b.jpg" gives "a.jpg".
                // A null smdImgs makes split throw, and the catch passes null to the loader
                // instead.
                try {
                    loaderImage.displayImage(map.get("smdImgs").split(",")[0],holder.imgSmall);
                }catch (Exception e){
                    loaderImage.displayImage(null,holder.imgSmall);
                }
                try {
                    loaderImage.displayImage(map.get("smdImgs").split(",")[0],holder.imgBig);
                }catch (Exception e){
                    loaderImage.displayImage(null,holder.imgBig);
                }

                TextView txtDiaryDesc=(TextView)holder.itemView.findViewById(R.id.txtDiaryDesc);
                TextView txtDiaryDesc2=(TextView)holder.itemView.findViewById(R.id.txtDiaryDesc2);

                TextView txtSmallDiaryDesc=(TextView)holder.itemView.findViewById(R.id.txtSmallDiaryDesc);
                TextView txtSmallDiaryDesc2=(TextView)holder.itemView.findViewById(R.id.txtSmallDiaryDesc2);

                // A non-empty isGraduation writes an empty isGraduationStr into the item's map, so
                // the school line becomes schoolName followed by a space. That map change also
                // travels into the detail Intent extras. Otherwise a fixed status text follows
                // schoolName. Both branches show diaryCount after a bar, e.g. "| 3" plus the
                // suffix text for "3".
                if(ToolUtil.stringNotNull(map.get("isGraduation"))){
                    map.put("isGraduationStr","");
                    txtDiaryDesc.setText(map.get("schoolName")+map.get("isGraduationStr")+" ");
                    txtDiaryDesc2.setText("| "+map.get("diaryCount")+"篇日记");

                    txtSmallDiaryDesc.setText(map.get("schoolName")+map.get("isGraduationStr")+" ");
                    txtSmallDiaryDesc2.setText("| "+map.get("diaryCount")+"篇日记");

                }else{
                    txtDiaryDesc.setText(map.get("schoolName")+"未知状态 ");
                    txtDiaryDesc2.setText("| "+map.get("diaryCount")+"篇日记");

                    txtSmallDiaryDesc.setText(map.get("schoolName")+"未知状态 ");
                    txtSmallDiaryDesc2.setText("| "+map.get("diaryCount")+"篇日记");

                }

            }else if(ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))){//长图文类型
                // For types 5 and 6, smdMainImg is preferred as the cover, and without it the
                // first smdImgs entry is used. Both loads share one try. Since split throws before
                // either call, a null smdImgs sends both images to the null fallback.
                if(ToolUtil.stringNotNull(map.get("smdMainImg"))){//长图文类型展示封面图片
                    loaderImage.displayImage(map.get("smdMainImg"),holder.imgBig);
                    loaderImage.displayImage(map.get("smdMainImg"),holder.imgSmall);
                }else{
                    try {
                        loaderImage.displayImage(map.get("smdImgs").split(",")[0],holder.imgBig);
                        loaderImage.displayImage(map.get("smdImgs").split(",")[0],holder.imgSmall);
                    }catch (Exception e){
                        loaderImage.displayImage(null,holder.imgBig);
                        loaderImage.displayImage(null,holder.imgSmall);
                    }
                }
                holder.itemView.findViewById(R.id.contentSmallLongGraphicTip).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.contentLongGraphicTip).setVisibility(View.VISIBLE);

            }else{
                // All other types use the first smdImgs entry, with each image in its own try.
                try{
                    loaderImage.displayImage(map.get("smdImgs").split(",")[0],holder.imgBig);
                }catch (Exception e){
                    loaderImage.displayImage(null,holder.imgBig);
                }
                try{
                    loaderImage.displayImage(map.get("smdImgs").split(",")[0],holder.imgSmall);

                }catch (Exception e){
                    loaderImage.displayImage(null,holder.imgSmall);
                }
            }

            holder.txtZanCountBig.setText(map.get("praiseCount"));
            holder.txtZanCountSmall.setText(map.get("praiseCount"));

            // Avatars go through loader, not loaderImage, so they get that loader's user-head
            // drawable.
            loader.displayImage(map.get("userImg"), holder.imgHeadBig);
            loader.displayImage(map.get("userImg"), holder.imgHeadSmall);

            // A non-empty topicImg turns the row into a topic card, and the small and big cards
            // stay hidden.
            if(ToolUtil.stringNotNull(map.get("topicImg"))){
                holder.contentHuati.setVisibility(View.VISIBLE);
                holder.txtHuaTi.setText(map.get("topicTitle"));
                holder.txtHuaTiCount.setText(map.get("topicCount")+"条内容");

                loaderImage.displayImage(map.get("topicImg"),holder.imgHuaTi);

                holder.contentHuati.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toHuaTiDetail(map);
                    }
                });

            }else{
                // Without a topic, the card size follows position modulo 4. 0 and 2 give the small
                // card and 1 and 3 the big one, so even positions are small and odd positions are
                // big. For example, position 6 gives 6%4 = 2, which is small.
                if(position%4==0){
                    holder.contentSmall.setVisibility(View.VISIBLE);
                }else if(position%4==1){
                    holder.contentBig.setVisibility(View.VISIBLE);
                }if(position%4==2){
                    holder.contentSmall.setVisibility(View.VISIBLE);
                }else if(position%4==3){
                    holder.contentBig.setVisibility(View.VISIBLE);
                }
            }

            // Listeners are set again on every bind, replacing those left from the holder's
            // previous row. Each one captures this row's map.
            holder.contentZanSmall.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    doZan(map,position);
                }
            });
            holder.contentZanBig.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    doZan(map,position);
                }
            });

            holder.contentSmall.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toDetail(map);
                }
            });
            holder.contentBig.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    toDetail(map);
                }
            });

            holder.imgHeadSmall.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                }
            });
            holder.imgHeadBig.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                }
            });
            // The topic labels are shown only when topicTitle is non-empty.
            if(ToolUtil.stringNotNull(map.get("topicTitle"))){
                holder.txtHuaTiSmall.setVisibility(View.VISIBLE);
                holder.txtHuaTiBig.setVisibility(View.VISIBLE);
            }else{
                holder.txtHuaTiSmall.setVisibility(View.GONE);
                holder.txtHuaTiBig.setVisibility(View.GONE);
            }

            // Only the exact string "1" counts as praised. Null or any other value shows the plain
            // icon.
            if(map.get("isPraise")!=null && map.get("isPraise").equals("1")){
                holder.imgZanSmall.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                holder.imgZanBig.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
            }else{
                holder.imgZanSmall.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                holder.imgZanBig.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
            }

        }

        /**
         * Sends the post's smdId and its current isPraise to ZanUtil.doPraise. On success it flips
         * isPraise and moves praiseCount by one in the shared map, so the change persists across
         * rebinds. For example, isPraise "0" with praiseCount "7" becomes "1" and "8". A missing
         * isPraise counts as not praised and becomes "1".
         */
        private void doZan(final Map<String, String> map, final int index) {
            ZanUtil.doPraise(baseActivity, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                @Override
                public void onResult(boolean isSuccess) {
                    if(isSuccess){
                        if("1".equals(map.get("isPraise"))){
                            map.put("isPraise","0");
                            try {
                                // A praiseCount that fails to parse, such as null, keeps its old
                                // value, while isPraise still flips.
                                map.put("praiseCount", (""+(Integer.parseInt(map.get("praiseCount"))-1)));
                            }catch (Exception e){

                            }
                        }else{
                            map.put("isPraise","1");

                            try {
                                map.put("praiseCount", (""+(Integer.parseInt(map.get("praiseCount"))+1)));
                            }catch (Exception e){

                            }
                        }
                        // notifyDataSetChanged rebinds every row, which redraws the icon and count
                        // from the updated map.
                        adapter.notifyDataSetChanged();
                    }else{
                        // On failure the map is left unchanged and only a toast is shown.
                        showToast("操作失败");
                    }
                }
            });
        }

        /**
         * Copies every key and value of the item's map into the topic page Intent as String
         * extras.
         */
        private void toHuaTiDetail(Map<String, String> map) {
            Iterator<String> iterator =map.keySet().iterator();
            Intent intent=new Intent(baseActivity, TopicPageActivity.class);
            while (iterator.hasNext()){
                String key=iterator.next();
                intent.putExtra(key,map.get(key));
            }
            startActivity(intent);
        }

        /**
         * smdType is checked before smdVideo. Types 5 and 6 open the long-graphic page and type 4
         * opens the diary page, both with request code 100. Only other types with a non-empty
         * smdVideo open the video preview dialog, which receives the map itself. Everything else
         * opens the article page. Each Intent carries all map entries as String extras.
         */
        private void toDetail(Map<String, String> map) {
            if(ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))){
                Intent intent=new Intent(baseActivity,LongGraphicInfoNewActivity.class);
                for (String key : map.keySet()) {
                    intent.putExtra(key,map.get(key));
                }
                startActivityForResult(intent, 100);
            }else if(ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")){
                Intent intent=new Intent(baseActivity,DiaryDetailActivity.class);
                for (String key : map.keySet()) {
                    intent.putExtra(key,map.get(key));
                }
                startActivityForResult(intent, 100);
            }else if(ToolUtil.stringNotNull(map.get("smdVideo"))){
                //视频播放,悬浮播放页面
                ArticleVideoPreviewDialog.start(baseActivity,map);
            }else{
                Intent intent=new Intent(baseActivity,ArticleInfoActivity.class);
                for (String key : map.keySet()) {
                    intent.putExtra(key,map.get(key));
                }
                startActivity(intent);
            }

        }


        @Override
        public int getItemCount() {
            // list is the same object as dataList, so this count matches what onBindViewHolder
            // indexes.
            return list.size();
        }

        //自定义 VieHolder
        class LinearViewHolder extends RecyclerView.ViewHolder {

            ImageView imgSmall;
            ImageView imgBig;
            View itemView;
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
            LinearLayout contentHuati;
            ImageView imgHuaTi;
            TextView txtHuaTi;
            TextView txtHuaTiCount;
            /**
             * Looks up each cached view once per inflated row. The type tips and diary text views
             * are not cached here and are found again on every bind. The itemView field holds the
             * same view as the inherited one.
             */
            public LinearViewHolder(View itemView) {
                super(itemView);
                this.itemView=itemView;
                txtHuaTi=(TextView)itemView.findViewById(R.id.txtHuaTi);
                txtHuaTiCount=(TextView)itemView.findViewById(R.id.txtHuaTiCount);
                imgHuaTi=(ImageView)itemView.findViewById(R.id.imgHuaTi);
                contentHuati=(LinearLayout)itemView.findViewById(R.id.contentHuati);
                imgSmall=(ImageView)itemView.findViewById(R.id.imgSmall);
                imgBig=(ImageView)itemView.findViewById(R.id.imgBig);
                contentSmall=(LinearLayout)itemView.findViewById(R.id.contentSmall);
                contentBig=(LinearLayout)itemView.findViewById(R.id.contentBig);
                txtSmall=(TextView)itemView.findViewById(R.id.txtSmall);
                txtBig=(TextView)itemView.findViewById(R.id.txtBig);
                txtHuaTiBig=(TextView)itemView.findViewById(R.id.txtHuaTiBig);
                txtHuaTiSmall=(TextView)itemView.findViewById(R.id.txtHuaTiSmall);
                imgHeadSmall=(ImageView)itemView.findViewById(R.id.imgHeadSmall);
                imgHeadBig=(ImageView)itemView.findViewById(R.id.imgHeadBig);
                txtNickNameBig=(TextView)itemView.findViewById(R.id.txtNickNameBig);
                txtNickNameSmall=(TextView)itemView.findViewById(R.id.txtNickNameSmall);
                txtZanCountSmall=(TextView)itemView.findViewById(R.id.txtZanCountSmall);
                txtZanCountBig=(TextView)itemView.findViewById(R.id.txtZanCountBig);
                contentZanBig=(LinearLayout)itemView.findViewById(R.id.contentZanBig);
                contentZanSmall=(LinearLayout)itemView.findViewById(R.id.contentZanSmall);
                imgZanBig=(ImageView)itemView.findViewById(R.id.imgZanBig);
                imgZanSmall=(ImageView)itemView.findViewById(R.id.imgZanSmall);
            }
        }
    }

}
