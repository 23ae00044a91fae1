/*
 * Shows a paged, pull-to-refresh list of the current user's collected posts of one collect type,
 * fetched from "apiCollect/getCollectByType". getData requests a page, stores each row's comments
 * in pingList and its @-mentioned users in atUserNames, and returns the rows. The
 * SmartLoadMoreView built at the end of onCreate drives paging over the same dataList and adapter.
 * The adapter's getView draws each row from its map plus those two shared maps. Its click handlers
 * open detail screens, comment input, sharing, likes and follows; the like, comment and follow
 * callbacks edit the row map in place and call notifyDataSetChanged to redraw.
 */
package com.lorrorix.kingsuper.activity.user.userCollect;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.article.ArticleVideoPreviewDialog;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.defaultPageView.BaseVideoView;
import com.lorrorix.kingsuper.activity.defaultPageView.ImageContainer;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.topic.TopicPageActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.JCView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TieZiView extends BaseVideoView {

    /**
     * Sent as "collectType" with every page request, so it must be set before the first load to
     * pick which kind of collection is listed; defaults to "1".
     */
    public String collectType = "1";

    CustListView listView;
    SmartLoadMoreView loadMoreView;
    SimpleAdapter adapter;
    /**
     * Backing rows shared by the adapter and loadMoreView; each row is a map keyed by server field
     * names, which getView reads and the click callbacks change in place.
     */
    List<Map<String,String>> dataList = new ArrayList<>();

    UserInfo userInfo;
    User user;

    /**
     * Comment previews keyed by smdId, filled per row in getData from its "commentList" JSON;
     * getView draws them and showPing appends to them.
     */
    Map<String,List<Map<String,String>>> pingList = new HashMap<>();


    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    int screenWidth = 0;
    int dp10 = 0;
    /**
     * getData only appends each fetched row's smdVideo path here.
     */
    List<String> videoPathList = new ArrayList<>();
    BaseActivity baseActivity;

    private SmartRefreshLayout refreshLayout;

    public TieZiView(Context context) {
        super(context);
        // The context is cast to BaseActivity, so it must be one or a ClassCastException is
        // thrown; baseActivity feeds the loaders, screen size and every Intent below.
        baseActivity = (BaseActivity) context;
    }

    public TieZiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TieZiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // Computed once here so getView can size each row's video view without remeasuring.
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);

        // Inflates into this view itself, which lets the findViewById calls here and in
        // notifyDataSet find listView, refreshLayout and contentNoResult.
        LayoutInflater.from(getContext()).inflate(R.layout.article_search_huati_list, this);

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();



        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // A pull reloads from the first page through loadMoreView, which is only assigned at the
        // end of onCreate; the listener runs only on a user pull, after that point.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });

        // The three loaders differ in the placeholder drawable shown while loading: avatars, post
        // images and video covers.
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // SimpleAdapter binds only userNickName to txtNickName by itself; every other field is set
        // by hand in getView.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.app_default_page_zuixin_list_render,
                new String[]{"userNickName"},
                new int[]{R.id.txtNickName}
        ){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Row views are recycled, so every block below sets both its shown and hidden
                // state; otherwise a previous row's visibility or listeners would leak in.
                convertView = super.getView(position, convertView, parent);
                final Map<String,String> map =  dataList.get(position);

                //内容
                TextView txtContent = (TextView) convertView.findViewById(R.id.txtContent);
                String content = map.get("smdContent");
                // getData stores atUserIds as comma-joined ids; each id becomes an HTML link after
                // smdContent, e.g. "7,9" with names A and B appends "@A" and "@B" anchors pointing
                // at userInfo?userId=7 and =9.
                if(ToolUtil.stringNotNull(map.get("atUserIds"))){
                    String[] atUserIdArray = map.get("atUserIds").split(",");
                    for (int i=0; i<atUserIdArray.length; i++) {
                        content += "<a href='http://userInfo?userId="+atUserIdArray[i]+"'>@"+atUserNames.get(atUserIdArray[i])+"</a>";
                    }
                }
                ToolUtil.setTextViewLinkAndImage(txtContent, content);
                txtContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });

                //时间--学校
                String schoolName = "";
                // The suffix depends on isGraduation: "1" graduated from, "2" comes from, "3"
                // wants to go to only if schoolName is non-empty, otherwise the time alone;
                // createTime must parse as a long or getView throws NumberFormatException.
                if( map.get("isGraduation") != null && map.get("isGraduation").equals("1") ){
                    schoolName = ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   毕业于" + map.get("schoolName");
                }
                else if( map.get("isGraduation") != null && map.get("isGraduation").equals("2") ){
                    schoolName = ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   来自于" + map.get("schoolName");
                }
                else if( map.get("isGraduation") != null && map.get("isGraduation").equals("3") ){
                    if( ToolUtil.stringNotNull(map.get("schoolName")) ){
                        schoolName =  ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   想要去" + map.get("schoolName");
                    }
                    else{
                        schoolName =  ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                    }
                }
                else{
                    schoolName =  ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                }
                setTextView(R.id.txtSchoolName, schoolName, convertView);


                //位置
                setTextView(R.id.txtLocation, map.get("address"), convertView);
                // With an empty address, the first two children of the location's parent turn
                // INVISIBLE rather than GONE, so they keep their space in the row.
                if (ToolUtil.stringIsNull(getTextView(R.id.txtLocation, convertView).getText().toString())) {
                    ((ViewGroup)getTextView(R.id.txtLocation, convertView).getParent()).getChildAt(0).setVisibility(View.INVISIBLE);
                    ((ViewGroup)getTextView(R.id.txtLocation, convertView).getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
                } else {
                    ((ViewGroup)getTextView(R.id.txtLocation, convertView).getParent()).getChildAt(0).setVisibility(View.VISIBLE);
                    ((ViewGroup)getTextView(R.id.txtLocation, convertView).getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                }


                //话题
                if( ToolUtil.stringNotNull(map.get("topicTitle")) ){
                    ((View)convertView.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
                    // The title is shown wrapped in # signs, while the Intent carries the raw
                    // topicTitle.
                    setTextView(R.id.txtTopicTitle, "#"+map.get("topicTitle")+"#", convertView);
                    convertView.findViewById(R.id.txtTopicTitle).setClickable(true);
                    convertView.findViewById(R.id.txtTopicTitle).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(baseActivity, TopicPageActivity.class);
                            intent.putExtra("topicTitle", map.get("topicTitle"));
                            startActivity(intent);
                        }
                    });
                }
                else{
                    ((View)convertView.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
                }

                //头像
                ImageView imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                imgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                    }
                });
                ImageView imgHead2 = (ImageView) convertView.findViewById(R.id.imgHead2);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                // The second avatar always shows the logged-in user's image, not the poster's.
                loaderUserHead.displayImage(getCurrentUser().getUserImg(), imgHead2);


                //关注
                Button button = (Button) convertView.findViewById(R.id.btnGuanZhu);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(position, map.get("userId"));
                    }
                });

                // Only isFocus "1" shows the grey, unclickable followed state; guanzhu sets that
                // flag on success, so the next redraw switches the button.
                if (ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {
                    button.setClickable(false);
                    button.setText("已关注");
                    button.setTextColor(getResources().getColor(R.color.gray_text));
                } else {
                    button.setClickable(true);
                    button.setText("+关注");
                    button.setTextColor(getResources().getColor(R.color.blue_text));
                }



                //图片
                String imgs = map.get("smdImgs");
                ImageContainer container = (ImageContainer) convertView.findViewById(R.id.imageContainer);
                // The container starts hidden and shows if smdImgs is non-empty or smdType is 5 or
                // 6.
                container.setVisibility(View.GONE);
                if (imgs != null && imgs.length() > 0) {
                    container.setVisibility(View.VISIBLE);
                }
                if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
                    // For types 5 and 6 smdVideo is blanked in the row map itself, so the video
                    // block below stays hidden for these rows.
                    map.put("smdVideo", "");
                    container.setVisibility(View.VISIBLE);
                }
                if (container.getVisibility() == View.VISIBLE) {
                    container.setOnImageClickListener(new ImageContainer.OnImageClickListener() {
                        @Override
                        public void onImgageClick(int index) {
                            toDetail(map);
                        }
                    });
                    // A null smdImgs becomes "", which split turns into a single empty entry
                    // instead of a NullPointerException.
                    container.refresh(loaderImage, (imgs == null ? "" : imgs).split(","), map);
                }

//视频
                JCView contentVideo = (JCView)convertView.findViewById(R.id.contentVideo);
                contentVideo.setDiaryTip(map);

                // The video view is a square of screen width on each side, with a 10dp bottom
                // margin from dp10.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
                linearParams.bottomMargin = dp10;
                contentVideo.setLayoutParams(linearParams);

                contentVideo.setVisibility(View.GONE);
                contentVideo.setClickable(true);
                contentVideo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetail(map);
                    }
                });

                // A video replaces the image grid; its cover comes from diaryDetails via
                // getVideoCoverBySmdContent, else from the first smdImgs entry.
                if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
                    container.setVisibility(View.GONE);
                    contentVideo.setVisibility(View.VISIBLE);
                    contentVideo.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("smdVideo"), "");

                    String videoImage = ToolUtil.getVideoCoverBySmdContent(map.get("diaryDetails"));
                    if (ToolUtil.stringNotNull(videoImage)) {
                        loaderVideo.displayImage(videoImage, contentVideo.thumbImageView);
                    } else {
                        loaderVideo.displayImage((map.get("smdImgs") == null ? "" : map.get("smdImgs")).split(",")[0], contentVideo.thumbImageView);
                    }
                }


//数据
                setTextView(R.id.txtPraiseCount, map.get("praiseCount"), convertView);
                setTextView(R.id.txtCommentsCount, map.get("commentsCount"), convertView);
                setTextView(R.id.txtForwardCount, map.get("forwardCount"), convertView);


                LinearLayout contentPingLun = (LinearLayout) convertView.findViewById(R.id.contentPingLun);
                List<Map<String,String>> pings = pingList.get(map.get("smdId"));
                if(pings!=null && pings.size()>0){
                    contentPingLun.setVisibility(View.VISIBLE);

                    // Every LinearLayout child is hidden first, then the i-th comment fills the
                    // i-th child, so the layout needs at least as many children as there are
                    // comments; extra children stay hidden.
                    for(int i=0; i<contentPingLun.getChildCount(); i++){
                        if(contentPingLun.getChildAt(i) instanceof LinearLayout){
                            contentPingLun.getChildAt(i).setVisibility(View.GONE);
                        }
                    }

                    for(int i=0; i<pings.size(); i++){
                        View pingChild = contentPingLun.getChildAt(i);
                        Map<String,String> pingMap = pings.get(i);
                        setTextView(R.id.txtNickName, pingMap.get("userNickName")+"：", pingChild);
                        setTextView(R.id.txtComment, pingMap.get("comment"), pingChild);
                        pingChild.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    contentPingLun.setVisibility(View.GONE);
                }

                // Both comment areas open the same input for this row.
                convertView.findViewById(R.id.contentPing2).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPing(map);
                    }
                });
                convertView.findViewById(R.id.contentPing).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPing(map);
                    }
                });

                ImageView imgZan = (ImageView) convertView.findViewById(R.id.imgZan);
                // isPraise must be present in every row, as equals is called on it directly; "1"
                // picks the pressed icon.
                if( map.get("isPraise").equals("1") ){
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                }
                else{
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }

                convertView.findViewById(R.id.contentShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareData shareData = new ShareData();
                        shareData.dynamic = map;
                        new ShareView(baseActivity, shareData, new OnRefreshListListener() {
                            @Override
                            public void onRefresh(String type) {
                                // After a share action, the list refreshes through loadMoreView.
                                loadMoreView.refresh();
                            }
                        }).show();
                    }
                });

                convertView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current isPraise is passed so the server can toggle it; on success
                        // the flag flips and praiseCount moves by one, e.g. "1" with count "4"
                        // becomes "0" and "3". A count that won't parse is left as is.
                        ZanUtil.doPraise(
                                baseActivity,
                                map.get("smdId"),
                                map.get("isPraise"),
                                new ZanUtil.OnResultListener() {
                                    @Override
                                    public void onResult(boolean isTrue) {
                                        if(isTrue){
                                            if(map.get("isPraise").equals("1")){
                                                map.put("isPraise", "0");
                                                try{
                                                    map.put("praiseCount", (Integer.parseInt(map.get("praiseCount"))-1)+"");
                                                }
                                                catch(Exception e){

                                                }
                                            }
                                            else{
                                                map.put("isPraise", "1");
                                                try{
                                                    map.put("praiseCount", (Integer.parseInt(map.get("praiseCount"))+1)+"");
                                                }
                                                catch(Exception e){

                                                }
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                        else{
                                            showToast("操作失败");
                                        }
                                    }
                                }
                        );
                    }
                });

                // A tap anywhere else on the row opens the same detail screen as the text and
                // images.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetail(map);
                    }
                });

                return convertView;
            }
        };
        loadMoreView = new SmartLoadMoreView(TieZiView.this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * Routes by smdType first: 5 or 6 opens the long-graphic page, 4 the diary page; other rows
     * with smdVideo open the video preview dialog; the rest open the article page. Every row field
     * is copied as a string extra, with request code 100.
     */
    private void toDetail(Map<String,String> map) {
        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
            Intent intent = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
            startActivityForResult(intent, 100);
        }
        else if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")) {
            Intent intent = new Intent(baseActivity, DiaryDetailActivity.class);
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
            ArticleVideoPreviewDialog.start(baseActivity, map);
        } else {
            Intent intent = new Intent(baseActivity, ArticleInfoActivity.class);
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
            startActivityForResult(intent, 100);
        }
    }

    /**
     * On a posted comment, appends the current user's nickname and text to this row's pingList
     * entry, adds one to commentsCount and redraws; this relies on getData having put an entry for
     * the row's smdId.
     */
    private void showPing(final Map<String,String> map){
        PingInputView pingInputView = new PingInputView(
                baseActivity,
                null,
                map.get("smdId"),
                new PingInputView.OnPingListener() {
                    @Override
                    public void onResult(String comment, Map<String, String> ou) {
                        pingList.get(map.get("smdId")).add(
                                ToolUtil.createMap(
                                        new String[]{"userNickName", "comment"},
                                        new String[]{user.getUserNickName(), comment}
                                )
                        );
                        try{
                            map.put("commentsCount", (Integer.parseInt(map.get("commentsCount"))+1)+"");
                        }
                        catch(Exception e){

                        }
                        adapter.notifyDataSetChanged();
                    }
                }
        );
        pingInputView.show();
    }

    @Override
    public void onRefresh(){
        // Guards against a refresh before onCreate has built loadMoreView.
        if(loadMoreView!=null){
            loadMoreView.reload();
        }
    }
    /**
     * Posts the followed user as ffUserId and the current user as userId; the row map is taken
     * before the request, so the callback marks isFocus "1" on that same row, or shows the
     * server's message on failure.
     */
    private void guanzhu(final int position, String guanZhuUserId){
        final Map<String, String> item = dataList.get(position);
        Map<String,String> indata = new HashMap<>();
        indata.put("ffUserId", guanZhuUserId);
        indata.put("userId", getCurrentUserId());
        HttpUtil.doPost("apiFocusFan/saveFocusFan", indata, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    showToast("关注成功");
                    item.put("isFocus", "1");
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    @Override
    public void notifyDataSet(){
        super.notifyDataSet();
        // After the base update, shows either the list or the contentNoResult placeholder,
        // depending on whether dataList holds any rows.
        if(dataList!=null && dataList.size()>0){
            refreshLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        }
        else{
            refreshLayout.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mention names keyed by user id, added to across every fetched page and read by getView to
     * label the @ links.
     */
    Map<String,String> atUserNames = new HashMap<>();

    @Override
    public List getData(int pageIndex){
        try{
            Map inMap = new HashMap<String, String>();
            inMap.put("pageSize", SysConstant.PAGE_LIMIT);
            inMap.put("pageNum", (pageIndex+1)+"");
            inMap.put("userId", getCurrentUserId());
            inMap.put("collectType", collectType);

            ActionResult result = HttpUtil.doPost("apiCollect/getCollectByType", inMap);
            if(pageIndex==0){
                // On the first page loadMoreView gets a count of 999999.
                loadMoreView.setDataCount(999999);
            }
            if(result.getResultList()!=null && result.getResultList().size()>0){
                for(Map<String,String> map: result.getResultList()){
                    if( ToolUtil.stringNotNull(map.get("smdVideo")) ){
                        videoPathList.add(map.get("smdVideo"));
                    }
                    // Reloading a row replaces its comment list under the same smdId.
                    pingList.put(map.get("smdId"), ToolUtil.jsonToList(map.get("commentList")));

                        // Builds atUserIds from atUserVoList: ids 7 and 9 give "7,9," and the
                        // substring drops the last comma, leaving "7,9"; a missing or empty list
                        // leaves "".
                        List specialList = ToolUtil.jsonToList(map.get("atUserVoList"));
                        String userIds = "";
                        if(specialList!=null && specialList.size()>0){
                            for (int i=0; i<specialList.size(); i++) {
                                atUserNames.put((String) ((Map) specialList.get(i)).get("userId"), (String) ((Map) specialList.get(i)).get("userNickName"));
                                userIds += ((Map) specialList.get(i)).get("userId")+",";
                            }
                            userIds = userIds.substring(0, userIds.length()-1);
                        }
                        map.put("atUserIds", userIds);
                    }
            }
            // Returns the server's own list with atUserIds added to each row, or null when the
            // result carries no list.
            return result.getResultList();
        }
        catch(Exception e){
            e.printStackTrace();
            return  new ArrayList();
        }
    }
}
