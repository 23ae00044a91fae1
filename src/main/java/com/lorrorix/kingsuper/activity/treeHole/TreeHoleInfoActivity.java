/*
 * Shows one tree hole post with its comments and lets the user praise, comment, reply, delete,
 * share, block or report. onCreate calls getDetail, which posts the thId from the launching intent
 * and, on success, stores the reply in data, renders the header through initView and starts a
 * LoadPingTask. That task fetches one page of top-level comments on a background thread via
 * loadPing, which also fills pingList with each comment's replies and atUserNames with mention
 * names. initPingList then rebuilds every comment row from dataList and pingList. Praise, new
 * comments and deletions change these maps and lists in place, then call initPingList or
 * refreshView to redraw.
 */
package com.lorrorix.kingsuper.activity.treeHole;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticlePingImageListView;
import com.lorrorix.kingsuper.activity.article.ArticleReportActivity;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.market.MarketImageContainer;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PingUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.TreeHolePingInputView;
import com.lorrorix.kingsuper.view.TreeHolePingMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeHoleInfoActivity extends BaseActivity {
    /**
     * Detail fields of the post as returned by getDetail; it starts empty and is replaced as a
     * whole on each successful fetch, while praise and comment counts are then edited in place.
     */
    Map<String, String> data = new HashMap<>();
    UserInfo userInfo;
    User user;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    /**
     * Cache from user id to nickname, filled by loadPing and by new comments in showPing, used to
     * label the @-mention links built in initPingList.
     */
    Map<String, String> atUserNames = new HashMap<>();
    int screenWidth = 0;
    /**
     * Zero-based index of the next comment page to fetch; loadPing sends it as pageNum plus one,
     * and the pull-to-refresh handler resets it to 0.
     */
    int pageIndex = 0;
    /**
     * Set while a LoadPingTask is fetching so a second task started meanwhile returns at once
     * instead of loading the same page twice.
     */
    boolean isLoadPing = false;
    /**
     * Top-level comments in display order, appended one page at a time; initPingList draws one row
     * for each entry.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    TreeHolePingInputView pingInputView = null;
    /**
     * Replies keyed by the sthcId of their top-level comment; the value may be null when a
     * comment's reply JSON could not be turned into a list.
     */
    Map<String, List<Map<String,String>>> pingList = new HashMap<String, List<Map<String,String>>>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Passed to setResult after a successful block so the activity that started this one for a
     * result can drop the post.
     */
    public static final int RESULT_CODE_UPDATE_OK = 323222;

    /**
     * Copies every entry of the list item into the intent as string extras, but only thId is read
     * back here, in getDetail; the result comes back under request code 100.
     */
    public static void start(Activity activity, Map<String,String> item){
        Intent intent = new Intent(activity, TreeHoleInfoActivity.class);
        for (String key : item.keySet()){
            intent.putExtra(key, item.get(key));
        }
        activity.startActivityForResult(intent,100);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tree_hole_info);
        // Width available to the image grid: the screen width less 15dp padding on each side, e.g.
        // if 30dp converts to 90px on a 1080px-wide screen, the grid gets 990px.
        screenWidth = ToolUtil.getScreentWidth(this) - ToolUtil.dip2px(this,15 + 15);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01,false);
        // getDetail fills data and redraws through its callback; the initView call below runs
        // against the still-empty data map, so any exception from those null fields is swallowed.
        getDetail();
        try {
            initView();
        }catch(Exception e){

        }

        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // A pull-to-refresh starts over from page 0 with an empty comment list, then getDetail
        // reloads the post and, on success, the first comment page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 0;
                dataList.clear();
                getDetail();
            }
        });
        // Marks the refresh footer as having no more data, so extra comment pages are loaded only
        // through morePing.
        refreshLayout.setNoMoreData(true);
    }

    /**
     * Draws the post header from data: text, author, images and the time and school line, then the
     * praise and comment counts through refreshView.
     */
    private void initView(){
        ImageView imgHead = (ImageView)findViewById(R.id.imgHead);
        ImageView imgHead2 = (ImageView)findViewById(R.id.imgHead2);
        setTextView(R.id.txtContent, data.get("description"));
        // An anonymousFlag of "0" hides the author behind a placeholder name and a default avatar;
        // any other value, including a missing one, shows the real nickname and avatar.
        if(data.get("anonymousFlag") != null && data.get("anonymousFlag").equals("0")){
            setTextView(R.id.txtNickName,"某同学");
            imgHead.setImageDrawable(getResources().getDrawable(R.drawable.user_head_man));
            imgHead2.setImageDrawable(getResources().getDrawable(R.drawable.user_head_man));
        }else{
            setTextView(R.id.txtNickName, data.get("userNickName"));
            loaderUserHead.displayImage(data.get("userImg"), imgHead);
            loaderUserHead.displayImage(data.get("userImg"), imgHead2);
        }

        MarketImageContainer marketImageContainer = (MarketImageContainer)findViewById(R.id.imageContainer);
        marketImageContainer.setShowAll(true);
        marketImageContainer.refresh(loaderImage, data.get("imgs"), screenWidth);

        // Both avatars open the author's page only when anonymousFlag is exactly "1", so a missing
        // flag shows the author but makes the avatars inert.
        imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data.get("anonymousFlag") != null && data.get("anonymousFlag").equals("1")){
                    UserDefaultPageActivity.start(TreeHoleInfoActivity.this, data.get("userId"));
                }
            }
        });
        imgHead2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data.get("anonymousFlag") != null && data.get("anonymousFlag").equals("1")){
                    UserDefaultPageActivity.start(TreeHoleInfoActivity.this, data.get("userId"));
                }
            }
        });

        String schoolAndTime = "";

        // If createTime is missing or not a number, the time is skipped and the line starts with
        // the three spaces before userJointData.
        try {
            schoolAndTime += ToolUtil.timeToStr(Long.parseLong(data.get("createTime")));
        }catch(Exception e){

        }

        // String concatenation turns a missing userJointData into the text "null".
        schoolAndTime += "   " + data.get("userJointData");
        setTextView(R.id.txtSchoolName, schoolAndTime);

        refreshView();
    }

    /**
     * Redraws only the parts praise and commenting change: the praise icon, chosen by isPraise
     * being "1", the praise count and the total comment tip.
     */
    private void refreshView(){
        ImageView imgZan = (ImageView)findViewById(R.id.imgZan2);
        if(data.get("isPraise") != null && data.get("isPraise").equals("1")){
            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        }else{
            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
        }
        setTextView(R.id.txtPraiseCount, data.get("praiseCount"));

        setTextView(R.id.txtCommentsCountTip, "共"+ data.get("commentCount")+"条留言");
    }



    /**
     * Loads the post for the thId in the launching intent, asking as the current user. A failed
     * call, an empty reply or one with no thId shows a toast and closes the screen; on success the
     * header is redrawn and the next comment page is fetched.
     */
    private void getDetail(){
        Map<String,String> param = new HashMap<>();
        param.put("thId", getIntent().getStringExtra("thId"));
        param.put("userId", getCurrentUserId());
        HttpUtil.doPost("apiTreeHole/findDetail",param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if(actionResult.isSuccess()){
                    data = actionResult.getMapList();
                    if(data == null || data.size() <= 0 || ToolUtil.stringIsNull(data.get("thId"))){
                        showToast("信息不存在");
                        finish();
                        return;
                    }else{
                        initView();
                        new LoadPingTask().execute();
                    }
                }else{
                    showToast(actionResult.getMessage());
                    finish();
                }

                // Ends the pull-to-refresh spinner on success and on server failure; the branch
                // for a missing post returns before reaching it.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Shares the whole detail map by placing it in ShareData.treeHole for ShareView.
     */
    public void showShare(View view){
        ShareData shareData = new ShareData();
        shareData.treeHole = data;
        new ShareView(this,  shareData).show();
    }

    public void zixun(View view){
        // Opens a RongIM private chat with the post author, using the author's id and nickname
        // from data.
        RongIM.getInstance().startPrivateChat(this, data.get("userId"), data.get("userNickName"));
    }

    public void morePing(View view){
        new LoadPingTask().execute();
    }

    /**
     * Rebuilds the whole comment list from scratch on every call: each top-level comment in
     * dataList gets a freshly inflated row, with up to three of its replies from pingList drawn
     * inside it. Every praise, new comment or delete calls this again to redraw.
     */
    public void initPingList(){
        LinearLayout contentList = (LinearLayout)findViewById(R.id.contentLongPingList);
        contentList.removeAllViews();
        // With no comments the empty-state view shows and the load-more area hides; with any
        // comments it is the other way round.
        if(dataList.size() > 0){
            findViewById(R.id.contentLongPingNoData).setVisibility(View.GONE);
            findViewById(R.id.contentMore).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.contentLongPingNoData).setVisibility(View.VISIBLE);
            findViewById(R.id.contentMore).setVisibility(View.GONE);
        }
        for(int i=0; i<dataList.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.article_info_ping_list_render, null);
            view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
            // Captured copies of the loop index and map, so each row's click listeners act on
            // their own comment.
            int index = i;
            final Map<String, String> map = dataList.get(i);
            ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
            if (map.get("anonymousFlag") != null && map.get("anonymousFlag").equals("0")) {
                setTextView(R.id.txtNickName, "某同学", view);
                imgHead.setImageDrawable(getResources().getDrawable(R.drawable.user_head_man));
            } else {
                setTextView(R.id.txtNickName, map.get("userNickName"), view);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);
            }

            imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(map.get("anonymousFlag") != null && map.get("anonymousFlag").equals("1")){
                        UserDefaultPageActivity.start(TreeHoleInfoActivity.this, map.get("userId"));
                    }
                }
            });

            // @-mentions are appended after the comment text as links, one per id in atUserIds;
            // for ids "7,9" two anchors linking userId=7 and userId=9 are added, labelled from
            // atUserNames, and an id with no cached name shows as "@null" because htmlText turns
            // null into that text.
            String contentHtml = map.get("comment");
            if(ToolUtil.stringNotNull(map.get("atUserIds"))) {
                String[] atUses = map.get("atUserIds").split(",");
                for (int i2 = 0; i2 < atUses.length; i2++) {
                    contentHtml += "<a href='http://userInfo?userId=" + htmlText(atUses[i2]) + "'>@" + htmlText(atUserNames.get(atUses[i2])) + "</a>";
                }
            }
            TextView txtComment = (TextView)view.findViewById(R.id.txtComment);
            ToolUtil.setTextViewLinkAndImage(txtComment, contentHtml);
            // Tapping the text forwards the click to its great-grandparent view, so a tap on the
            // comment acts like a tap on the enclosing row.
            txtComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((View)view.getParent().getParent().getParent()).performClick();
                }
            });

            ImageView imgZan = (ImageView) view.findViewById(R.id.imgZan);
            if(map.get("isPraise") != null && map.get("isPraise").equals("1")){
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
            }else{
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
            }

            view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doZanPingLun(index, map);
                }
            });

            setTextView(R.id.txtCreateTime, map.get("createTimeStr"), view);
            setTextView(R.id.txtZanCount, map.get("praiseCount"), view);



            ArticlePingImageListView pingImageListView = (ArticlePingImageListView)view.findViewById(R.id.articlePingImageListView);
            pingImageListView.refresh(map.get("imgs"));


            // Replies are looked up by this comment's sthcId, the key loadPing and addPingLunItem
            // store them under.
            List<Map<String, String>> childList = pingList.get(map.get("sthcId"));
            LinearLayout contentChild = (LinearLayout)view.findViewById(R.id.contentList);
            if (childList != null && childList.size() > 0){
                contentChild.setVisibility(View.VISIBLE);

                // The row layout holds template reply views; all but the view-more button are
                // hidden, along with their delete buttons, before the replies are filled in, so
                // each child other than the button must contain a btnDelete.
                for(int i2 = 0; i2 < contentChild.getChildCount(); i2++){
                    if(contentChild.getChildAt(i2).getId() != R.id.btnViewHuiFu) {
                        contentChild.getChildAt(i2).setVisibility(View.GONE);
                        contentChild.getChildAt(i2).findViewById(R.id.btnDelete).setVisibility(View.GONE);
                    }
                }
                view.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
                // Fills at most three replies, using the first three child views of contentList as
                // their rows, so those children must be reply rows in this order.
                for(int i2 = 0; i2 < childList.size() && i2 <= 2; i2++){
                    final Map<String, String> ch = childList.get(i2);
                    View childView = contentChild.getChildAt(i2);


                    ArticlePingImageListView pingImageListChild = (ArticlePingImageListView)childView.findViewById(R.id.articlePingImageListViewChild);
                    pingImageListChild.refresh(ch.get("imgs"));

                    childView.setVisibility(View.VISIBLE);

                    TextView txtCommentChild = (TextView)childView.findViewById(R.id.txtComment);
                    // The reply line names the replied-to user in blue; the nickname is
                    // HTML-escaped, while the comment text and mention links are added as they
                    // are.
                    String chHuiFu = "回复  <font color='#33ACFD'>" + htmlText(ch.get("toUserNickName")) + "</font>  " + ch.get("comment");
                    if(ToolUtil.stringNotNull(ch.get("atUserIds"))) {
                        String[] atUses = (ch.get("atUserIds")).split(",");
                        for (int j = 0; j < atUses.length; j++) {
                            chHuiFu += "<a href='http://userInfo?userId=" + htmlText(atUses[j]) + "'>@" + htmlText(atUserNames.get(atUses[j])) + "</a>";
                        }
                    }
                    ToolUtil.setTextViewLinkAndImage(txtCommentChild,chHuiFu);
                    txtCommentChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((View)view.getParent().getParent().getParent()).performClick();
                        }
                    });

                    ImageView imgHeadChild = (ImageView)childView.findViewById(R.id.imgHead);
                    if(ch.get("anonymousFlag") != null && ch.get("anonymousFlag").equals("0")){
                        setTextView(R.id.txtNickName,"某同学", childView);
                        imgHeadChild.setImageDrawable(getResources().getDrawable(R.drawable.user_head_man));
                    }else {
                        setTextView(R.id.txtNickName, ch.get("userNickName"), childView);
                        loaderUserHead.displayImage(ch.get("userImg"), imgHeadChild);
                    }

                    imgHeadChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(ch.get("anonymousFlag") != null && ch.get("anonymousFlag").equals("1")){
                                UserDefaultPageActivity.start(TreeHoleInfoActivity.this, ch.get("userId"));
                            }
                        }
                    });

                    setTextView(R.id.txtCreateTime, ch.get("createTimeStr"), childView);
                    setTextView(R.id.txtZanCount, ch.get("praiseCount"), childView);
                    ImageView imgZanChild = (ImageView) childView.findViewById(R.id.imgZan);
                    if(ch.get("isPraise") != null && ch.get("isPraise").equals("1")){
                        imgZanChild.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                    }else{
                        imgZanChild.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                    }

                    // Like the top-level row, a reply's praise toggles its own map and then the
                    // whole list is redrawn.
                    int index2 = i2;
                    childView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doZanPingLun(index2, ch);
                        }
                    });

                    // The tag hands this reply's map to showPing, so answering a reply gets the
                    // reply as its target.
                    childView.findViewById(R.id.contentToDo).setTag(ch);
                    // 数据删除权限
                    if(getCurrentUserId().equals(ch.get("userId")) || getCurrentUserId().equals(data.get("userId"))){
                        childView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                        childView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deletePing(ch);
                            }
                        });
                    }

                    // 设置查看更多回复按钮
                    if(i2 == 2) {
                        if (childList.size()>3) {
                            view.findViewById(R.id.btnViewHuiFu).setVisibility(View.VISIBLE);
                            setTextView(R.id.btnViewHuiFu, "查看" + childList.size() + "条回复 >", view);
                            view.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new TreeHolePingMoreView(TreeHoleInfoActivity.this, map, data.get("thId"), childList).show(findViewById(R.id.rootView));
                                }
                            });
                        }
                        break;
                    }
                }
            }else{
                contentChild.setVisibility(View.GONE);
            }


            // The tag hands the top-level comment's map to showPing; its parentId is its own
            // sthcId, so a reply to it lands in its reply list.
            view.findViewById(R.id.contentToDo).setTag(map);
            // 数据删除权限
            if(getCurrentUserId().equals(map.get("userId")) || getCurrentUserId().equals(data.get("userId"))){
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

    /**
     * HTML-escapes a value for the link markup; String.valueOf turns null into "null" first, so a
     * null input never throws.
     */
    private static String htmlText(String s){
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    /**
     * Toggles praise on a comment or reply: the current isPraise picks the cancel or the praise
     * endpoint, and the map is changed only after the server reports success.
     */
    private void doZanPingLun(int index, Map<String, String> map){
        Map<String, String> param = new HashMap<String,String>();
        param.put("userId", getCurrentUserId());
        param.put("commentId", map.get("sthcId") );
        String url = "";
        if(map.get("isPraise") != null && map.get("isPraise").equals("1")){
            url = "apiTreeHoleCommentsPraise/cancelCommentsPraise";
        }else{
            url = "apiTreeHoleCommentsPraise/commentsPraise";
        }
        HttpUtil.doPost(url, param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if(actionResult.isSuccess()){
                    // Flips isPraise and moves the count by one, e.g. "1" with count "4" becomes
                    // "0" with "3"; if praiseCount is not a number the count is left as it was.
                    if(map.get("isPraise") != null && map.get("isPraise").equals("1")){
                        map.put("isPraise","0");
                        try {
                            map.put("praiseCount", (Integer.parseInt(map.get("praiseCount")) - 1) + "");
                        }catch (Exception e){

                        }
                    }else{
                        map.put("isPraise","1");
                        try {
                            map.put("praiseCount", (Integer.parseInt(map.get("praiseCount")) + 1) + "");
                        }catch (Exception e){

                        }
                    }
                    initPingList();
                }else{
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    /**
     * Asks for confirmation, then deletes through PingUtil. On success the map is removed from
     * dataList by map equality and, for a reply, from its parent's list under parentId; any
     * exception there, such as a missing list, is ignored before the list is redrawn.
     */
    public void deletePing(Map<String, String> map){
        showDialog("提示", "确定删除此条评论？", new onDialogClick() {
            @Override
            public void onClick() {
                PingUtil.deleteByTreeHole(TreeHoleInfoActivity.this, map, new PingUtil.OnResultListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if(isSuccess){
                            dataList.remove(map);
                            try{
                                pingList.get(map.get("parentId")).remove(map);
                            }catch(Exception e){

                            }
                            initPingList();
                            notifyDataSet();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the bottom sheet of post actions: block, report and two ways to close.
     */
    public void showMore(View view){
        View moreView = LayoutInflater.from(this).inflate(R.layout.app_default_page_shudong_more_bottom_view,null);
        moreView.findViewById(R.id.contentPingBi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBottomView();
                // Blocking sends a copy of every detail field with userId replaced by the current
                // user; on success it sets RESULT_CODE_UPDATE_OK and closes the screen.
                Map<String, String> params = ToolUtil.copyMap(data);
                params.put("userId", getCurrentUserId());
                HttpUtil.doPost("apiTreeHole/saveNone",params, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult actionResult) {
                        if(actionResult.isSuccess()){
                            showToast("屏蔽成功");
                            setResult(RESULT_CODE_UPDATE_OK);
                            finish();
                        }else{
                            showToast(actionResult.getMessage());
                        }
                    }
                });
            }
        });
        moreView.findViewById(R.id.contentDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBottomView();
            }
        });
        moreView.findViewById(R.id.contentJuBao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBottomView();
                Intent intent = new Intent(TreeHoleInfoActivity.this, ArticleReportActivity.class);
                // A report passes the post's thId as smdId, with content type "3".
                intent.putExtra("smdId", data.get("thId"));
                intent.putExtra("contentType","3");
                startActivity(intent);
            }
        });
        moreView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBottomView();
            }
        });
        showBottomView(moreView);
    }

    /**
     * Opens the comment input aimed at the map in the clicked view's tag; a view with no tag gives
     * a null map, which addPingLunItem treats as a new top-level comment.
     */
    public void showPing(View view){
        final Map<String, String> map = (Map<String,String>)view.getTag();

        pingInputView = new TreeHolePingInputView(this, map, data.get("thId"), new TreeHolePingInputView.OnPingListener() {
            @Override
            public void onResult(String pingId, Map<String, String> item) {
                // Mention names of the new comment are cached by pairing the split atUserIds and
                // atUserNames by position, so both lists must have the same number of entries.
                if(item.get("atUserIds") != null && item.get("atUserIds").length() > 0) {
                    String[] userIds = item.get("atUserIds").split(",");
                    String[] userNames = item.get("atUserNames").split(",");
                    for (int i = 0; i < userIds.length; i++) {
                        atUserNames.put(userIds[i], userNames[i]);
                    }
                }
                addPingLunItem(map, item);
            }
        });
        pingInputView.setToUser(map);
        pingInputView.show();
    }

    /**
     * Adds a newly posted comment locally without reloading. A non-empty target map puts the item
     * under the target's parentId, which is the top-level comment's own id whether the target is
     * that comment or one of its replies; otherwise the item is appended to dataList as a
     * top-level comment.
     */
    public void addPingLunItem(Map<String, String> map, Map<String, String> item){
        if(map != null && map.size() > 0){
            if(pingList.get(map.get("parentId")) == null){
                pingList.put(map.get("parentId"), new ArrayList<Map<String, String>>());
            }
            pingList.get(map.get("parentId")).add(item);
        }else{
            dataList.add(item);
        }
        try {
            // The comment count goes up by one, e.g. "12" becomes "13"; if it is not a number the
            // count is left unchanged, and both count views show the stored value.
            data.put("commentCount", (Integer.parseInt(data.get("commentCount")) + 1) + "");
        }catch (Exception e){

        }
        setTextView(R.id.txtCommentsCount, data.get("commentCount"));
        setTextView(R.id.txtCommentsCountTip, "共"+ data.get("commentCount")+"条留言");
        initPingList();
        notifyDataSet();
    }

    /**
     * Toggles praise on the post through ZanUtil, passing the current isPraise; on success the
     * flag flips and praiseCount moves by one the same way as for comments, then refreshView
     * redraws.
     */
    public void doZan(View view){
        ZanUtil.doPraiseTreeHole(this, data.get("thId"), data.get("isPraise"), new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean isSucess) {
                if(isSucess){
                    if(data.get("isPraise").equals("1")){
                        data.put("isPraise","0");
                        try {
                            data.put("praiseCount", (Integer.parseInt(data.get("praiseCount")) - 1) + "");
                        }catch (Exception e){

                        }
                    }else{
                        data.put("isPraise","1");
                        try {
                            data.put("praiseCount", (Integer.parseInt(data.get("praiseCount")) + 1) + "");
                        }catch (Exception e){

                        }
                    }
                    refreshView();
                }else{
                    showToast("操作失败");
                }
            }
        });
    }

    /**
     * 获取评论
     */
    public List<Map<String, String>> loadPing(int pageIndex){
        // Makes a blocking request for one comment page, so it must run off the main thread as
        // LoadPingTask does; pageNum is one-based, so pageIndex 0 asks for page "1".
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            param.put("pageNum", (pageIndex + 1) + "");
            param.put("id", data.get("thId"));
            param.put("userId", getCurrentUserId());

            ActionResult actionResult = HttpUtil.doPost("apiTreeHoleComments/findCommentsById", param);
            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                // Each top-level comment carries its replies as JSON under "list", which is turned
                // into maps and given display fields before being stored.
                for (Map<String, String> map : actionResult.getResultList()) {

                    // 获取子评论
                    List<Map<String, String>> childList = ToolUtil.jsonToList(map.get("list"));
                    if(childList != null && childList.size() > 0) {
                        for (Map<String, String> m : childList) {
                            m.put("createTimeStr", ToolUtil.timeToStr(m.get("createTime")));
                            // Each reply records its top-level comment's sthcId as parentId, the
                            // key addPingLunItem and deletePing use to find its reply list.
                            m.put("parentId", map.get("sthcId"));

                            List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(m.get("atUserVoList"));
                            String atUserIds = "";
                            if(atUserVoList != null && atUserVoList.size() > 0){
                                String atUserIdStr = "";
                                for(int i1 = 0; i1 < atUserVoList.size(); i1++){
                                    atUserNames.put(atUserVoList.get(i1).get("userId"),atUserVoList.get(i1).get("userNickName"));
                                    // Mention ids are joined with a trailing comma and the last
                                    // character is cut off, e.g. users 7 and 9 give "7,9," and
                                    // then "7,9"; with no mentions atUserIds stays an empty
                                    // string.
                                    atUserIdStr += atUserVoList.get(i1).get("userId") + ",";
                                }
                                atUserIds = atUserIdStr.substring(0, atUserIdStr.length() - 1);
                            }
                            m.put("atUserIds", atUserIds);
                        }
                    }

                    // The reply list is stored even when null or empty; initPingList checks for
                    // both before drawing replies.
                    pingList.put(map.get("sthcId"), childList);

                    // A top-level comment's parentId is its own sthcId, so replying to it and
                    // replying to one of its replies both file the new item under the same key.
                    map.put("parentId", map.get("sthcId"));
                    map.put("createTimeStr", ToolUtil.timeToStr(map.get("createTime")));

                    List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(map.get("atUserVoList"));
                    String atUserIds = "";
                    if(atUserVoList != null && atUserVoList.size() > 0){
                        String atUserIdStr = "";
                        for(int i = 0; i < atUserVoList.size(); i++){
                            atUserNames.put(atUserVoList.get(i).get("userId"),atUserVoList.get(i).get("userNickName"));
                            atUserIdStr += atUserVoList.get(i).get("userId") + ",";
                        }
                        atUserIds = atUserIdStr.substring(0, atUserIdStr.length() - 1);
                    }
                    map.put("atUserIds", atUserIds);
                }
            }
            // Returns the server list with the added fields; any exception while loading or
            // parsing is printed and gives an empty list, which the task then treats as having no
            // more comments.
            return actionResult.getResultList();
        }catch (Exception e){
            e.printStackTrace();
        }
        return new ArrayList<Map<String, String>>();
    }

    /**
     * Loads the next comment page in the background and redraws the list on the main thread.
     */
    class LoadPingTask extends AsyncTask{
        List<Map<String, String>> list;
        @Override
        public String doInBackground(String[] strings) {
            // Returns an empty result while another load is running; onPostExecute then does
            // nothing, so the running load keeps the flag.
            if(isLoadPing){
                return "";
            }
            isLoadPing = true;
            list = loadPing(pageIndex);
            // The page index moves on after every finished fetch, including an empty one.
            pageIndex++;
            dataList.addAll(list);
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a load that actually ran clears the busy flag. An empty page disables the
            // load-more area and shows that there are no more comments; otherwise the whole list
            // is redrawn with the new page appended.
            if(result.equals("success")) {
                isLoadPing = false;
                if (list.size() <= 0) {
                    findViewById(R.id.contentMore).setClickable(false);
                    getTextView(R.id.txtMorePing).setTextColor(getResources().getColor(R.color.gray_text));
                    setTextView(R.id.txtMorePing, "没有更多评论了");
                    return;
                }
                initPingList();
            }
        }
    }
}
