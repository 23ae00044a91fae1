/*
 * Shows the detail screen for one post: the map passed in the intent is drawn at once, then the
 * post is fetched again by its smdId and the screen is redrawn from the server's map before the
 * first page of comments is requested. initView builds the upper part, which holds an image pager
 * with tags and a thumbnail strip, the text with @-mentions turned into links, the topic, the
 * follow buttons and, through refreshView, the praise and collect counters. Comments live in two
 * shared structures: dataList holds the top-level comments and pingList holds their replies, keyed
 * by the parent's smdcId. Every loader also fills atUserNames, an id-to-nickname map that all
 * mention links read. Each action (follow, praise, collect, comment praise, add or delete a
 * comment) first waits for the server to report success, then edits the same maps in place and
 * redraws with initView, refreshView or initPingList. Below the comments, a two-column staggered
 * grid shows recommended posts, with pages supplied by getData.
 */
package com.lorrorix.kingsuper.activity.article;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicStaggeredGridAdapter;
import com.lorrorix.kingsuper.activity.dynamic.model.SsDynamicImgRelation;
import com.lorrorix.kingsuper.activity.dynamic.model.SsDynamicImgTagRelation;
import com.lorrorix.kingsuper.activity.dynamic.view.DealImagePagerView;
import com.lorrorix.kingsuper.activity.topic.TopicPageActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.Dynamic;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PingUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.util.ZuJiUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.PingMoreView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.lorrorix.kingsuper.view.pictag.ImageTag;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleInfoActivityCopy2 extends BaseActivity{

    /**
     * Passed to setResult when the share view reports a refresh, just before the screen finishes.
     */
    public static final int RESULT_CODE_REFRESH_LIST = 234333;



    /**
     * Wrapper over data, rebuilt each time data is replaced; the content, the nickname and the
     * smdId used by loadPing are read from it.
     */
    Dynamic dynamic;

    LinearLayout contentImageList;
    CustViewPager imgMore;

    RecyclerView listView;
    AppBarLayout appBarLayout;
    DynamicStaggeredGridAdapter adapter;

    /**
     * Container for the comment section; comment lists, counters and the "more" button are looked
     * up inside it rather than in the whole layout.
     */
    View headView = null;
    /**
     * Width of the pager, and the base for every pager height computed from an image's aspect
     * ratio.
     */
    int screenWidth = 0;
    /**
     * The same list instance goes to the grid adapter and to loadMoreView, so the items one of
     * them adds are the ones the other displays.
     */
    List<Map<String,String>> dynamicList = new ArrayList<>();

    /**
     * One pager page per image, kept in the same order as imageList so that an index here matches
     * tagListMap and the thumbnail strip.
     */
    List<BaseView> viewList = new ArrayList<>();
    /**
     * Tags for each image, keyed by its pager index; a page's tags are pushed to it when it is
     * selected.
     */
    Map<Integer,List<ImageTag>> tagListMap = new HashMap<>();
    /**
     * Only assigned when smdImgs is non-empty, so a redraw whose map has no images keeps the array
     * from the previous draw.
     */
    String[] imageList = null;
    /**
     * Setup order matters: the user, the loaders and data must exist before the first initView,
     * because initView reads all of them; listView and loadMoreView are created after it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_info2);


        appBarLayout = findViewById(R.id.appbar_layout);
        headView = findViewById(R.id.headView);
        screenWidth = ToolUtil.getScreentWidth(this);

        // The first draw uses the intent map, so the screen has content before the detail request
        // returns; the intent map is also handed to ZuJiUtil.insert.
        data = getIntentData();
        ZuJiUtil.insert(this,data);
        dynamic = new Dynamic(data);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        loaderUserHead = new AsyncLoader(this,R.drawable.user_head_normal,true);
        loaderImage = new AsyncLoader(this,R.drawable.default_image_01,false);


        contentImageList = (LinearLayout)findViewById(R.id.contentImageList);
        imgMore = findViewById(R.id.imgMore);
        // The pager starts square, with its height equal to the screen width, until the first
        // image loads and resizes it.
        imgMore.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,screenWidth));

        // The post is requested again by the smdId extra, not by a key of the intent map, together
        // with the current user's id.
        Map<String,String> param = new HashMap<>();
        param.put("smdId",getIntent().getStringExtra("smdId"));
        param.put("userId",getCurrentUserId());
        HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                // On success the server map replaces data and the Dynamic wrapper, the whole
                // screen is redrawn, and only then does the first comment page load. On failure
                // the message is shown and the screen closes.
                if (result.isSuccess()){
                    data = result.getMapList();
                    dynamic = new Dynamic(data);
                    initView();
                    new LoadPingTask().execute();
                }else{
                    showToast(result.getMessage());
                    finish();
                }
            }
        });
        // Exceptions from an incomplete intent map are swallowed, for example Long.parseLong on a
        // missing createTime. The screen still opens and the server response redraws it.
        try {
            initView();
        }catch (Exception e){

        }

        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView.ItemAnimator animator = listView.getItemAnimator();
        // 关闭默认动画
        ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);

        // 调用该方法停止原先动画
        listView.getItemAnimator().setChangeDuration(0);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not rebalance the columns by itself, so
        // the scroll listener below calls invalidateSpanAssignments on every scroll to force items
        // to be reassigned.
        layoutManager.setGapStrategy(
                StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // 滚动时重新分配瀑布流的列
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                layoutManager.invalidateSpanAssignments();
            }
        });
        listView.setLayoutManager(layoutManager);
        // The adapter gets the same atUserNames map that the comment and feed loaders fill, so
        // mention names found later are visible to it.
        adapter = new DynamicStaggeredGridAdapter(this, dynamicList, atUserNames);
        loadMoreView = new SmartRecycleLoadMoreView(this, listView, adapter, dynamicList);
        loadMoreView.init(refreshLayout);

    }

    /**
     * The target height keeps the image's aspect ratio at the screen width. For example, a 1080 px
     * screen and an 800x600 bitmap give 1080*600/800 = 810. The height is animated from its
     * current value to that target over 500 ms, one layout update per frame.
     */
    private void animToImageIndex(int i){
        final DealImagePagerView view = (DealImagePagerView)viewList.get(i);
            final int toHeight = screenWidth*view.getBitmapHeight()/view.getBitmapWidth();

            ValueAnimator an = ValueAnimator.ofInt(imgMore.getLayoutParams().height,toHeight);
            an.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int)animation.getAnimatedValue();
                    Log.e("value",value+"");
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imgMore.getLayoutParams();
                    layoutParams.height = value;
                    imgMore.setLayoutParams(layoutParams);
                }
            });
            an.setDuration(500);
            an.start();
    }
    /**
     * Linear search that returns the first relation whose imgUrl equals the image path. Any
     * exception, such as a null list or an entry without imgUrl, ends the search with null, the
     * same result as no match.
     */
    private Map<String,String> getDynamicImgRelation(String imageUrl,List<Map<String,String>> dataList){
        try {
            for (Map<String, String> d : dataList) {
                if (d.get("imgUrl").equals(imageUrl)) {
                    return d;
                }
            }
        }catch (Exception e){

        }
        return null;
    }
    /**
     * Rebuilds the whole upper part from data and can run many times: after the detail response
     * and after each follow toggle. It therefore clears the thumbnails and the page list before
     * refilling them.
     */
    private void initView(){

        contentImageList.removeAllViews();
        if (ToolUtil.stringNotNull(data.get("smdImgs"))){
            imageList = data.get("smdImgs").split(",");
        }
        // The pager and the strip are hidden first and shown again only for a post with no video
        // and at least one image, so a video post never shows the pager.
        imgMore.setVisibility(View.GONE);
        findViewById(R.id.contentImageListScroll).setVisibility(View.GONE);
        if (!ToolUtil.stringNotNull(data.get("smdVideo")) && imageList != null && imageList.length > 0){
            // viewList is cleared, while tagListMap is overwritten index by index; entries beyond
            // the new image count stay in the map, but no page reads them.
            viewList.clear();
            imgMore.setVisibility(View.VISIBLE);
            for(int i=0;i<imageList.length;i++){
                List<ImageTag> tagList = new ArrayList<>();
                // The relations JSON is parsed again for every image, and each image's tag
                // relation is found by matching its URL.
                List<Map<String,String>> imgRelations = ToolUtil.jsonToList(data.get("dynamicImgRelations"));
                    Map<String,String> dii = getDynamicImgRelation(imageList[i],imgRelations);
                    if (dii != null && dii.size()>0){
                        SsDynamicImgRelation relation = new SsDynamicImgRelation(dii);
                        for (SsDynamicImgTagRelation tag: relation.getTagRelationList()){
                            ImageTag imageTag = new ImageTag();
                            imageTag.lat = tag.getLat();
                            imageTag.lng = tag.getLng();
                            // The tag position comes as decimal text, is parsed as a double and
                            // truncated toward zero, so "12.7" becomes 12.
                            imageTag.x = (int)Double.parseDouble(tag.getPx());
                            imageTag.y = (int)Double.parseDouble(tag.getPy());
                            imageTag.type = tag.getType();
                            imageTag.dataId = tag.getDataId();
                            imageTag.text = tag.getDataName();
                            imageTag.direction = tag.getDirectionFlag();
                            tagList.add(imageTag);
                        }
                    }

                // The pages are built with isTouch set to "false".
                DealImagePagerView view = (DealImagePagerView) new DealImagePagerView(ArticleInfoActivityCopy2.this).addParam("imagePath", imageList[i]).addParam("isTouch","false");
                // Only the first page gets a load listener; it resizes the pager to the first
                // image's aspect ratio with no animation. Later pages are resized by
                // animToImageIndex when they are selected, and any failure in the resize is
                // ignored.
                if (i == 0){
                    view.setOnImageLoadListener(new DealImagePagerView.OnImageLoadListener() {
                        @Override
                        public void onLoadComplete() {
                            try {
                                final DealImagePagerView view = (DealImagePagerView)viewList.get(0);
                                int toH = screenWidth*view.getBitmapHeight()/view.getBitmapWidth();
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imgMore.getLayoutParams();
                                layoutParams.height = toH;
                                imgMore.setLayoutParams(layoutParams);
                            }catch (Exception e){

                            }
                        }
                    });
                }
                tagListMap.put(i,tagList);
                viewList.add(view);

                // Each page's onCreate runs right after the page is stored, so every page is in
                // viewList before imgMore.init receives the list.
                view.onCreate();
            }

            // A page change does three things: it animates the pager height to that image,
            // highlights its thumbnail, and pushes that image's tags to the page.
            imgMore.init(viewList, new CustViewPager.OnPageListener() {
                @Override
                public void onPageSelected(int index) {
                    animToImageIndex(index);
                    setSelectImage(index);
                    ((DealImagePagerView)viewList.get(index)).refresh(tagListMap.get(index));
                }
            });


            // The thumbnail strip is only built for more than one image. A tap highlights the
            // thumbnail and moves the pager, which fires onPageSelected and resizes the pager for
            // that image.
            if (imageList.length > 1){
                findViewById(R.id.contentImageListScroll).setVisibility(View.VISIBLE);
                for(int i=0;i<imageList.length;i++){
                    View view = getLayoutInflater().inflate(R.layout.article_info_image_item,null);
                    ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
                    loaderImage.displayImage(imageList[i],imgIcon);

                    final int pos = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setSelectImage(pos);
                            imgMore.setCurrentItem(pos);
                        }
                    });
                    contentImageList.addView(view);
                }
                setSelectImage(0);
                imgMore.setCurrentItem(0);
            }


        }





        // The content is later rendered as HTML, where a raw newline would not break the line, so
        // each one becomes a <br/> tag.
        String smdContent = dynamic.getSmdContent();
        if (smdContent != null){
            smdContent = smdContent.replaceAll("\n","<br/>");
        }


        findViewById(R.id.txtDynamicTitle).setVisibility(View.GONE);
        if (ToolUtil.stringNotNull(data.get("title"))){
            findViewById(R.id.txtDynamicTitle).setVisibility(View.VISIBLE);
            setTextView(R.id.txtDynamicTitle,data.get("title"));
        }

        TextView tvContent = (TextView)findViewById(R.id.txtContent);
        // Mention ids are joined with commas and the trailing comma is cut off, so ids 7 and 9
        // give "7,9," and then "7,9". The same pass records each id's nickname in atUserNames.
        String atUserIds = "";
        List<Map<String,String>> atUserVoList = ToolUtil.jsonToList(data.get("atUserVoList"));
        if (atUserVoList != null && atUserVoList.size() > 0){
            for(int i=0;i<atUserVoList.size();i++) {
                atUserNames.put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
                atUserIds += atUserVoList.get(i).get("userId") + ",";
            }
            atUserIds = atUserIds.substring(0,atUserIds.length()-1);
        }
        // Always stored, even when empty; an empty value skips the mention step below.
        data.put("atUserIds", atUserIds);

        if (ToolUtil.stringNotNull(data.get("atUserIds"))){
            String[] userIds = data.get("atUserIds").split(",");
            for(int i=0;i<userIds.length;i++){
                // Each mentioned id and its nickname are passed to ToolUtil.getAtUserHtml one
                // after another, and each call's result feeds the next.
                smdContent = ToolUtil.getAtUserHtml(smdContent,userIds[i],atUserNames.get(userIds[i]));
            }
        }

        ToolUtil.setTextViewLinkAndImage(tvContent,smdContent);


        // createTime must be numeric text: Long.parseLong throws on a missing or non-numeric
        // value, which stops the rest of initView.
        setTextView(R.id.txtSchoolName,ToolUtil.timeToStr(Long.parseLong(data.get("createTime")))+"   "+data.get("userJointData"));


        setTextView(R.id.txtLocation,data.get("address"));

        // The location row's visibility is decided by what the TextView shows after it is set, so
        // the row is hidden when the address is empty.
        if (ToolUtil.stringIsNull(getTextView(R.id.txtLocation).getText().toString())){

            headView.findViewById(R.id.contentLocation).setVisibility(View.GONE);
        }else{
            headView.findViewById(R.id.contentLocation).setVisibility(View.VISIBLE);
        }

        // The topic row is the parent of txtTopicTitle and is shown only when topicTitle is
        // present; a tap opens the topic page with that title.
        if (ToolUtil.stringNotNull(data.get("topicTitle"))){
            ((View)findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
            setTextView(R.id.txtTopicTitle,data.get("topicTitle"));
            findViewById(R.id.txtTopicTitle).setClickable(true);
            findViewById(R.id.txtTopicTitle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ArticleInfoActivityCopy2.this, TopicPageActivity.class);
                    intent.putExtra("topicTitle",data.get("topicTitle"));
                    startActivity(intent);
                }
            });

        }else{
            ((View)findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
        }


        final ImageView imgHead = (ImageView)findViewById(R.id.imgHead);
        final ImageView imgHead2 = (ImageView)headView.findViewById(R.id.imgHead2);
        // imgHead shows the post author's avatar, while imgHead2 in the comment header shows the
        // current user's avatar.
        loaderUserHead.displayImage(data.get("userImg"),imgHead);
        loaderUserHead.displayImage(user.getUserImg(),imgHead2);

        // Both follow buttons are hidden first and exactly one is then shown: btnGuanZhuYes when
        // isFocus is "1", otherwise btnGuanZhuNo.
        Button btnGuanZhuNo = (Button)findViewById(R.id.btnGuanZhuNo);
        Button btnGuanZhuYes = (Button)findViewById(R.id.btnGuanZhuYes);
        btnGuanZhuYes.setVisibility(View.GONE);
        btnGuanZhuNo.setVisibility(View.GONE);
            if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")){
                btnGuanZhuYes.setVisibility(View.VISIBLE);
            }else{
                btnGuanZhuNo.setVisibility(View.VISIBLE);
            }


        setTextView(R.id.txtForwardCount,data.get("forwardCount"));


        setTextView(R.id.txtNickName,dynamic.getUserNickName());
        // Sends the first page its tags again after a one-second delay. When there are no images,
        // viewList.get(0) throws and the exception is ignored.
        new Handler(){

            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                try{
                    ((DealImagePagerView)viewList.get(0)).refresh(tagListMap.get(0));
                }catch (Exception e){

                }


            }
        }.sendEmptyMessageDelayed(0,1000);

        // The counters and icons are drawn by refreshView, which the praise and collect actions
        // call directly without rebuilding the rest of the screen.
        refreshView();
    }
    /**
     * Sets the praise and collect icons from the "1" flags and writes the four counters. It reads
     * only data, so callers update data first and then call this method.
     */
    private void refreshView(){
        final ImageView imgZan = (ImageView)findViewById(R.id.imgZan2);
        if (ToolUtil.stringNotNull(data.get("isPraise")) && data.get("isPraise").equals("1")){
            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        }else{
            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
        }


        final ImageView imgFav = (ImageView)findViewById(R.id.imgFav);
        if (ToolUtil.stringNotNull(data.get("isCollect")) && data.get("isCollect").equals("1")){
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_03));

        }else{
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_02));
        }

        setTextView(R.id.txtPraiseCount,data.get("praiseCount"));
        setTextView(R.id.txtCommentsCount,data.get("commentsCount"));
        // The same comment count appears twice: once as a plain number and once as a sentence
        // inside headView.
        setTextView(R.id.txtCommentsCountTip,"共"+data.get("commentsCount")+"条评论",headView);
        setTextView(R.id.txtCollectCount,data.get("collectCount"));
    }

    /**
     * The server call is chosen by the current isFocus flag: cancel when it is "1", save
     * otherwise, both for the author in userId. On success the flag is flipped and initView runs
     * again, which also rebuilds the image pager.
     */
    public void guanzhu(View v){
        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")){
            Map<String,String> param = new HashMap<>();
            param.put("ffUserId",data.get("userId"));
            param.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan",param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()){
                        showToast("取消关注成功");
                        data.put("isFocus","0");
                        initView();
                    }else{
                        showToast(result.getMessage());
                    }

                }
            });
        }else{
            Map<String,String> param = new HashMap<>();
            param.put("ffUserId",data.get("userId"));
            param.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan",param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()){
                        showToast("关注成功");
                        data.put("isFocus","1");
                        initView();
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The whole post map is handed to the share view. If it reports a refresh, the screen returns
     * RESULT_CODE_REFRESH_LIST and closes.
     */
    public void showShare(View v){

        ShareData shareData = new ShareData();
        shareData.dynamic = data;
        new ShareView(this,shareData, new OnRefreshListListener() {
            @Override
            public void onRefresh(String param) {
                setResult(RESULT_CODE_REFRESH_LIST);
                finish();
            }
        }).show();
    }

    public void toUserDefaultPage(View v){
        UserDefaultPageActivity.start(ArticleInfoActivityCopy2.this,data.get("userId"));
    }
    /**
     * Resets every thumbnail background to white, then marks the one at pos. pos must be an
     * existing child of the strip.
     */
    private void setSelectImage(int pos){
        for(int i=0;i<contentImageList.getChildCount();i++){
            ((LinearLayout)contentImageList.getChildAt(i).findViewById(R.id.contentImage)).setBackgroundColor(getResources().getColor(R.color.white));
        }
        ((LinearLayout)contentImageList.getChildAt(pos).findViewById(R.id.contentImage)).setBackgroundColor(getResources().getColor(R.color.blue_text));
    }

    private SmartRefreshLayout refreshLayout;




    /**
     * The post map. It starts as the intent data, is replaced by the detail response, and is then
     * changed in place by each toggle and counter update.
     */
    Map<String,String> data = new HashMap<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    UserInfo userInfo;
    User user;

    SmartRecycleLoadMoreView loadMoreView;

    /**
     * Requests the next comment page; LoadPingTask ignores the call while an earlier page is still
     * loading.
     */
    public void morePing(View v){
        new LoadPingTask().execute();
    }
    /**
     * Rebuilds every comment row from dataList and the replies from pingList on each call, so any
     * change to those structures only shows after this method runs again.
     */
    public void initPingList(){
        LinearLayout contentList = (LinearLayout)headView.findViewById(R.id.contentLongPingList);
        contentList.removeAllViews();

        // The empty-state text and the "more" control are mutually exclusive, decided by whether
        // any top-level comment is loaded.
        if (dataList.size() > 0){
            headView.findViewById(R.id.contentLongPingNoData).setVisibility(View.GONE);
            headView.findViewById(R.id.contentMore).setVisibility(View.VISIBLE);
        }else{
            headView.findViewById(R.id.contentLongPingNoData).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.contentMore).setVisibility(View.GONE);
        }

        for(int i=0;i<dataList.size();i++){
            View view = getLayoutInflater().inflate(R.layout.article_info_ping_list_render,null);
            // The delete button starts hidden and is shown further down only to the comment's
            // author or the post's author.
            view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
            final Map<String,String> map = dataList.get(i);
            setTextView(R.id.txtNickName,map.get("userNickName"),view);

            ImageView imgHead = (ImageView)view.findViewById(R.id.imgHead);
            imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDefaultPageActivity.start(ArticleInfoActivityCopy2.this,map.get("userId"));
                }
            });
            loaderUserHead.displayImage(map.get("userImg"),imgHead);
            String comment = map.get("comment");
            if (ToolUtil.stringNotNull(map.get("atUserIds"))){
                String[] userIds = map.get("atUserIds").split(",");
                for(int j=0;j<userIds.length;j++){
                    comment = comment+"<a href='http://userInfo?userId="+htmlText(userIds[j])+"'>@"+htmlText(atUserNames.get(userIds[j]))+"</a>";
                }
            }
            TextView txtComment =(TextView)view.findViewById(R.id.txtComment);
            ToolUtil.setTextViewLinkAndImage(txtComment,comment);

            // A tap on the text is forwarded to the view three parents up, so tapping the text
            // acts like tapping that container.
            txtComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((View)view.getParent().getParent().getParent()).performClick();
                }
            });

            ImageView imgZan = (ImageView)view.findViewById(R.id.imgZan);
            if (map.get("isPraise") != null && map.get("isPraise").equals("1")){
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
            }else{
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
            }

            final int index = i;
            view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doZanPingLun(index,map);
                }
            });


            setTextView(R.id.txtCreateTime,map.get("createTimeStr"),view);
            setTextView(R.id.txtZanCount,map.get("praiseCount"),view);

            ArticlePingImageListView imgListView = (ArticlePingImageListView)view.findViewById(R.id.articlePingImageListView);
            imgListView.refresh(map.get("imgs"));

            // Replies are looked up by this comment's smdcId, the key loadPing and addPingLunItem
            // store them under.
            final List<Map<String,String>> chList = pingList.get(map.get("smdcId"));
            LinearLayout contentInfoList = (LinearLayout)view.findViewById(R.id.contentList);
            if (chList != null && chList.size() > 0){
                contentInfoList.setVisibility(View.VISIBLE);
                // The reply rows are the layout's own prebuilt children, reused by index. All of
                // them except btnViewHuiFu are hidden and their delete buttons reset, then the
                // first replies are filled into children 0, 1 and 2.
                for(int j=0;j<contentInfoList.getChildCount();j++){
                    if (contentInfoList.getChildAt(j).getId() != R.id.btnViewHuiFu){
                        contentInfoList.getChildAt(j).setVisibility(View.GONE);
                        contentInfoList.getChildAt(j).findViewById(R.id.btnDelete).setVisibility(View.GONE);
                    }
                }
                view.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
                for(int j=0;j<chList.size();j++){
                    final Map<String,String> ch = chList.get(j);
                    final View viewCh = contentInfoList.getChildAt(j);
                    ArticlePingImageListView imgListViewCh = (ArticlePingImageListView)viewCh.findViewById(R.id.articlePingImageListViewChild);
                    imgListViewCh.refresh(ch.get("imgs"));
                    viewCh.setVisibility(View.VISIBLE);
                    TextView txtCommentCh = (TextView)viewCh.findViewById(R.id.txtComment);
                    // Reply text reads "回复", then the target nickname in blue, HTML-escaped, then
                    // the reply text; mention links are appended the same way as for top-level
                    // comments.
                    String b = "回复  <font color='#33ACFD'>"+htmlText(ch.get("toUserNickName"))+"</font>  "+ch.get("comment");
                    if (ToolUtil.stringNotNull(ch.get("atUserIds"))){
                        String[] userIds = ch.get("atUserIds").split(",");
                        for(int k=0;k<userIds.length;k++){
                            b = b+"<a href='http://userInfo?userId="+htmlText(userIds[k])+"'>@"+htmlText(atUserNames.get(userIds[k]))+"</a>";
                        }
                    }
                    ToolUtil.setTextViewLinkAndImage(txtCommentCh, b);

                    // Forwards the tap to the view three parents up, the same way as the top-level
                    // comment text.
                    txtCommentCh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((View)view.getParent().getParent().getParent()).performClick();
                        }
                    });
                    setTextView(R.id.txtNickName, ch.get("userNickName"), viewCh);
                    setTextView(R.id.txtCreateTime, ch.get("createTimeStr"), viewCh);
                    setTextView(R.id.txtZanCount, ch.get("praiseCount"), viewCh);
                    ImageView imgHeadCh = (ImageView) viewCh.findViewById(R.id.imgHead);
                    imgHeadCh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserDefaultPageActivity.start(ArticleInfoActivityCopy2.this,ch.get("userId"));
                        }
                    });
                    loaderUserHead.displayImage(ch.get("userImg"), imgHeadCh);

                    ImageView imgZanCh = (ImageView)viewCh.findViewById(R.id.imgZan);
                    if (ch.get("isPraise") != null && ch.get("isPraise").equals("1")){
                        imgZanCh.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                    }else{
                        imgZanCh.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                    }

                    final int index2 = j;
                    viewCh.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doZanPingLun(index2,ch);
                        }
                    });

                    // The reply map is stored as the tag of contentToDo, where showPing reads it
                    // as the reply target.
                    viewCh.findViewById(R.id.contentToDo).setTag(ch);
                    if (getCurrentUserId().equals(ch.get("userId")) || getCurrentUserId().equals(data.get("userId"))){
                        viewCh.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                        viewCh.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deletePing(ch);
                            }
                        });
                    }

                    // 最多显示三条回复，更多回复通过弹窗查看
                    if (j == 2){
                        // With five replies, rows 0 to 2 are filled, the loop stops at j == 2, and
                        // the button opens PingMoreView with the full list of five.
                        if (chList.size()>3){
                            view.findViewById(R.id.btnViewHuiFu).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new PingMoreView(ArticleInfoActivityCopy2.this,map,data.get("smdId"),chList).show(findViewById(R.id.rootView));
                                }
                            });
                        }

                        break;
                    }
                }
            }else{
                contentInfoList.setVisibility(View.GONE);
            }
            // Stores the top-level comment as the tag of contentToDo, which showPing reads as the
            // reply target.
            view.findViewById(R.id.contentToDo).setTag(map);
            if (getCurrentUserId().equals(map.get("userId")) || getCurrentUserId().equals(data.get("userId"))){
                view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deletePing(map);
                    }
                });
            }


            contentList.addView(view);
        }
    }
    private static String htmlText(String s){
        return TextUtils.htmlEncode(String.valueOf(s));
    }
    /**
     * FavUtil receives the current isCollect flag. On "success" the flag is flipped and
     * collectCount moves by one in the matching direction; a count that does not parse is left
     * unchanged. refreshView then redraws.
     */
    public void doFav(View v){
        FavUtil.doFav(this, data.get("smdId"), data.get("isCollect"), data.get("smdType"), new FavUtil.OnResultListener() {
            @Override
            public void onResult(String msg) {
                if (msg.equals("success")){
                    if (data.get("isCollect").equals("1")){
                        data.put("isCollect","0");
                        try {
                            data.put("collectCount",""+(Integer.parseInt(data.get("collectCount"))-1));
                        }catch (Exception e){}
                    }else{
                        data.put("isCollect","1");
                        try {
                            data.put("collectCount",""+(Integer.parseInt(data.get("collectCount"))+1));
                        }catch (Exception e){}
                    }
                    refreshView();
                }else{
                    showToast(msg);
                }
            }
        });
    }
    /**
     * Chooses the praise or cancel endpoint from the comment's current isPraise flag. After
     * success it flips the flag and changes praiseCount on the same map that dataList or pingList
     * holds, so initPingList shows the change.
     */
    private void doZanPingLun(int index,final Map<String,String> ch){
        Map<String,String> param = new HashMap<>();
        param.put("userId",getCurrentUserId());
        param.put("smdcId",ch.get("smdcId"));
        String url = "apiMyDynamicCommentsPraise/dynamicCommentsPraise";
        if (ch.get("isPraise") != null && ch.get("isPraise").equals("1")) {
            url = "apiMyDynamicCommentsPraise/cancelDynamicCommentsPraise";
        }
        HttpUtil.doPost(url, param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {

                    if (ch.get("isPraise") != null && ch.get("isPraise").equals("1")) {
                        ch.put("isPraise", "0");
                        try {
                            ch.put("praiseCount",""+(Integer.parseInt(ch.get("praiseCount"))-1));
                        }catch (Exception e){

                        }
                    } else {
                        ch.put("isPraise", "1");
                        try {
                            ch.put("praiseCount",""+(Integer.parseInt(ch.get("praiseCount"))+1));
                        }catch (Exception e){

                        }
                    }
                    initPingList();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
    /**
     * After confirmation and a successful delete, the map is removed from dataList and from the
     * list in pingList under its parentId. A top-level comment's parentId is its own smdcId, so
     * the second removal finds nothing; a reply is absent from dataList, so only the second
     * removal applies. A failed lookup is ignored.
     */
    public void deletePing(final Map<String,String> map){
        showDialog("提示", "确定删除此条评论？", new onDialogClick() {
            @Override
            public void onClick() {
                PingUtil.delete(ArticleInfoActivityCopy2.this, map, new PingUtil.OnResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success){
                            dataList.remove(map);
                            try {
                                List<Map<String,String>> chList = pingList.get(map.get("parentId"));
                                chList.remove(map);
                            }catch (Exception e){

                            }
                            initPingList();
                            notifyDataSet();
                        }
                    }
                });
            }
        });

    }

    PingInputView pingInputView = null;
    /**
     * The clicked view's tag decides the target: a comment or reply map makes this a reply, and no
     * tag makes it a new top-level comment.
     */
    public void showPing(View v){
        final Map<String,String> toUser = (Map<String,String>)v.getTag();
        pingInputView = new PingInputView(ArticleInfoActivityCopy2.this, toUser, data.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String atUserIds, Map<String, String> comment) {
                // Mention ids and names arrive as two comma-separated strings that are paired by
                // position, so they must have the same number of entries.
                if (comment.get("atUserIds") != null && comment.get("atUserIds").length() > 0) {
                    String[] ids = comment.get("atUserIds").split(",");
                    String[] names = comment.get("atUserNames").split(",");
                    for (int i = 0; i < ids.length; i++) {
                        atUserNames.put(ids[i], names[i]);
                    }
                }
                addPingLunItem(toUser, comment);
            }
        });


        pingInputView.setToUser(toUser);
        pingInputView.show();
    }
    /**
     * Replies grouped by the smdcId of their top-level comment; the value can be null for a
     * comment whose reply list was empty or missing.
     */
    Map<String,List<Map<String,String>>> pingList = new HashMap<>();
    Map<String,String> atUserNames = new HashMap<>();
    /**
     * A reply is filed under toUser's parentId. Top-level comments carry their own smdcId as
     * parentId and replies carry their parent's, so answering either one lands in the top-level
     * comment's list. Without a target the comment is appended to dataList. The comment count then
     * goes up by one and both lists are redrawn.
     */
    public void addPingLunItem(Map<String,String> toUser,Map<String,String> comment){

        if (toUser != null && toUser.size()>0){
            if (pingList.get(toUser.get("parentId")) == null){
                pingList.put(toUser.get("parentId"),new ArrayList<Map<String,String>>());
            }
            pingList.get(toUser.get("parentId")).add(comment);
        }else{
            dataList.add(comment);
        }
        try {
            data.put("commentsCount",""+(Integer.parseInt(data.get("commentsCount"))+1));
        }catch (Exception e){

        }
        setTextView(R.id.txtCommentsCount,data.get("commentsCount"));
        setTextView(R.id.txtCommentsCountTip,"共"+data.get("commentsCount")+"条评论",headView);
        initPingList();
        notifyDataSet();
    }


    /**
     * Same pattern as doFav for the post's praise: flip isPraise, move praiseCount by one, then
     * refreshView; a failure only shows a toast.
     */
    public void doZan(View v){
        ZanUtil.doPraise(this, data.get("smdId"), data.get("isPraise"), new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success){

                    if (data.get("isPraise").equals("1")){
                        data.put("isPraise","0");
                        try {
                            data.put("praiseCount",""+(Integer.parseInt(data.get("praiseCount"))-1));
                        }catch (Exception e){}
                    }else{
                        data.put("isPraise","1");
                        try {
                            data.put("praiseCount",""+(Integer.parseInt(data.get("praiseCount"))+1));
                        }catch (Exception e){}
                    }
                    refreshView();
                }else{
                    showToast("操作失败");
                }
            }
        });
    }

    /**
     * Top-level comments collected across all loaded pages, in the order received.
     */
    List<Map<String,String>> dataList = new ArrayList<>();
    /**
     * Zero-based page counter; the request sends pageIndex + 1, and the counter only advances when
     * a load actually runs.
     */
    int pageIndex = 0;
    boolean isLoadPing = false;
    /**
     * Loads one comment page at a time. The isLoadPing flag makes an overlapping execute return ""
     * at once, and onPostExecute ignores that result.
     */
    class LoadPingTask extends AsyncTask{

        List<Map<String,String>> list = null;
        @Override
        public String doInBackground(String[] strings) {
            if (isLoadPing){
                return "";
            }
            isLoadPing = true;
            list = loadPing(pageIndex);
            pageIndex++;
            dataList.addAll(list);
            return "success";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals("success")){
                isLoadPing = false;
                // An empty page, including the empty list returned after a request error, disables
                // the "more" control and greys its text, and the rows are not rebuilt.
                if (list.size() <= 0){
                    headView.findViewById(R.id.contentMore).setClickable(false);
                    getTextView(R.id.txtMorePing,headView).setTextColor(getResources().getColor(R.color.gray_text));
                    setTextView(R.id.txtMorePing,"没有更多评论了",headView);
                    return;
                }
                initPingList();
            }
        }
    }
    /**
     * Fetches one comment page and prepares each top-level comment for initPingList. Its replies
     * are parsed from the "list" field, each gets a formatted time, its parent's smdcId as
     * parentId, and joined mention ids, and they are stored in pingList. The comment itself gets
     * its own smdcId as parentId, a formatted time and its mention ids. Any exception yields an
     * empty list.
     */
    public List<Map<String,String>> loadPing(int pageNum){
        try {
            Map<String,String> param = new HashMap<>();
            param.put("pageSize",SysConstant.PAGE_LIMIT);
            param.put("pageNum",(pageNum+1)+"");
            param.put("smdId",dynamic.getSmdId());
            param.put("userId",getCurrentUserId());

            ActionResult result = HttpUtil.doPost("apiMyDynamic/findDynamicCommentsBySmdId",param);
            // The first page also sets loadMoreView's data count to 999999.
            if (pageNum == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size()>0){
                for (Map<String,String> m : result.getResultList()){
                    List<Map<String,String>> chList = ToolUtil.jsonToList(m.get("list"));
                    if (chList != null && chList.size()>0){
                        for (Map<String,String> ch : chList) {
                            ch.put("createTimeStr",ToolUtil.timeToStr(ch.get("createTime")));

                            ch.put("parentId",m.get("smdcId"));

                            List<Map<String, String>> chAtUserVoList = ToolUtil.jsonToList(ch.get("atUserVoList"));
                            String atUserIds = "";
                            if (chAtUserVoList != null && chAtUserVoList.size() > 0) {
                                for (int i = 0; i < chAtUserVoList.size(); i++) {
                                    atUserNames.put(chAtUserVoList.get(i).get("userId"), chAtUserVoList.get(i).get("userNickName"));
                                    atUserIds += chAtUserVoList.get(i).get("userId") + ",";
                                }
                                atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                            }
                            ch.put("atUserIds", atUserIds);
                        }
                    }
                    // Stored even when chList is null, which initPingList treats as a comment with
                    // no replies.
                    pingList.put(m.get("smdcId"),chList);
                    m.put("parentId", m.get("smdcId"));
                    m.put("createTimeStr",ToolUtil.timeToStr(m.get("createTime")));

                    List<Map<String,String>> atUserVoList = ToolUtil.jsonToList(m.get("atUserVoList"));
                    String atUserIds = "";
                    if (atUserVoList != null && atUserVoList.size() > 0){
                        for (int i=0;i<atUserVoList.size();i++){
                            atUserNames.put(atUserVoList.get(i).get("userId"),atUserVoList.get(i).get("userNickName"));
                            atUserIds +=atUserVoList.get(i).get("userId")+",";
                        }
                        atUserIds = atUserIds.substring(0,atUserIds.length()-1);
                    }
                    m.put("atUserIds",atUserIds);
                }
            }
            return result.getResultList();
        }catch (Exception e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * The no-result view follows the comment list, not the recommendation grid: it is hidden
     * whenever at least one top-level comment is loaded.
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        if (dataList != null && dataList.size() > 0){
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        }else{
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sent as the stId parameter of the recommendation request; it is never reassigned in this
     * class, so every request sends "".
     */
    private String stId = "";

    /**
     * Fetches one recommendation page. The response map holds a dynamicVos JSON list and an
     * ssTopic JSON object; the topic, when present, is appended after the posts with isTopic set
     * to "true". Mention nicknames go into atUserNames, and atUserIds is set only on items that
     * have mentions. Any exception yields an empty list.
     */
    @Override
    public List getData(int pageNum) {
        try {
            Map<String,String> param = new HashMap<>();
            param.put("pageSize",SysConstant.PAGE_LIMIT);
            param.put("pageNum",(pageNum+1)+"");
            param.put("userId",getCurrentUserId());
            param.put("stId",stId);
            ActionResult result = HttpUtil.doPost("apiDynamic/findDynamicRecommend",param);
            if (pageNum == 0) {
                loadMoreView.setDataCount(999999);
            }
            result.setResultList(ToolUtil.jsonToList(result.getMapList().get("dynamicVos")));
            Map<String,String> topic = ToolUtil.jsonToMap(result.getMapList().get("ssTopic"));
            if (topic != null && topic.size()>0){
                topic.put("isTopic","true");
                result.getResultList().add(topic);
            }

            for (Map<String,String> m : result.getResultList()) {
                List<Map<String,String>> atUserVoList = ToolUtil.jsonToList(m.get("atUserVoList"));
                if (atUserVoList != null && atUserVoList.size() > 0){
                    String atUserIds = "";
                    for (int i=0;i<atUserVoList.size();i++){
                        atUserNames.put(atUserVoList.get(i).get("userId"),atUserVoList.get(i).get("userNickName"));
                        atUserIds +=atUserVoList.get(i).get("userId")+",";
                    }
                    atUserIds = atUserIds.substring(0,atUserIds.length()-1);
                    m.put("atUserIds",atUserIds);
                }
            }

            return result.getResultList();
        }catch (Exception e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
