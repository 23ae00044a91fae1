/*
 * Shows one market post's details and its comment thread, and lets the viewer act on the post.
 * onCreate sets up the image loaders and calls getDetail. getDetail posts to the detail endpoint,
 * replaces the shared data map with the reply, re-renders through initView and starts a
 * LoadPingTask. That task gets one page of comments from loadPing, which also fills pingList with
 * each comment's replies and atUserNames with the names of mentioned users. initPingList rebuilds
 * every comment row from dataList and pingList. The price, status, favourite, praise, comment and
 * delete actions each post a request; on success they patch data, dataList or pingList in place
 * and redraw, and the owner's edits also set RESULT_CODE_UPDATE_OK for the caller.
 */
package com.lorrorix.kingsuper.activity.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticlePingImageListView;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PingUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.MarketPingInputView;
import com.lorrorix.kingsuper.view.MarketPingMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketInfoActivity extends BaseActivity {

    /**
     * Result code set after a successful price or status change, so an activity that launched this
     * screen through start (request code 100) can tell that the post changed.
     */
    public static final int RESULT_CODE_UPDATE_OK = 323222;
    private SmartRefreshLayout refreshLayout;
    /**
     * Field set of the current post, with every value held as a string. It starts empty, is
     * replaced as a whole by getDetail, and is then patched in place by the action callbacks.
     * Counts are parsed, adjusted by one and turned back into strings.
     */
    Map<String,String> data = new HashMap<>();
    /**
     * Loader for avatars, with user_head_normal as its placeholder; it is used for the poster,
     * commenters and repliers.
     */
    AsyncLoader loaderUserHead = null;
    /**
     * Loader for post pictures, with default_image_01 as its placeholder; it is passed to the
     * image container in initView.
     */
    AsyncLoader loaderImage = null;
    /**
     * Maps a user id to a nickname for @ mentions. loadPing and showPing write to it, and
     * initPingList reads it to build the mention links; it is wrapped in a synchronized map.
     */
    Map<String,String> atUserNames = Collections.synchronizedMap(new HashMap<>());
    /**
     * Width in pixels given to the image container: the screen width minus 30dp converted to
     * pixels. For example, a 1080px screen where 30dp converts to 90px gives 990.
     */
    int screenWidth = 0;
    /**
     * Price field inside the price dialog. It is rebound each time setPrice inflates the dialog,
     * and it is read again in the success callback to patch data.
     */
    EditText txtPrice;

    /**
     * Copies every map entry into the intent as a string extra. Of these extras, the shown code
     * reads back only sfmId, in getDetail.
     */
    public static void start(Activity activity, Map<String, String> data){
        Intent intent = new Intent(activity,MarketInfoActivity.class);
        for (String key :
                data.keySet()) {
            intent.putExtra(key,data.get(key));
        }
        activity.startActivityForResult(intent,100);
    }

    UserInfo userInfo;
    User user;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_info);
        screenWidth = ToolUtil.getScreentWidth(this) - ToolUtil.dip2px(this,30);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        loaderUserHead = new AsyncLoader(this,R.drawable.user_head_normal,true);
        loaderImage = new AsyncLoader(this,R.drawable.default_image_01,false);
        // getDetail returns its result through a callback. The initView call just below therefore
        // runs against whatever data holds at that moment, and the empty map is the starting
        // value.
        getDetail();
        // initView dereferences keys such as sfmType without null checks. Any exception it throws
        // here is swallowed, so onCreate still goes on to wire the refresh layout. The callback in
        // getDetail calls initView again once data is filled.
        try {
            initView();
        }catch (Exception ex){

        }

        // getDetail's callback calls refreshLayout.finishRefresh, so that callback must arrive
        // after this assignment runs.
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull-to-refresh resets paging, so the LoadPingTask started by getDetail
                // fetches page 1 into an empty list. pingList is not cleared; loadPing overwrites
                // its entries per comment id.
                pageIndex = 0;
                dataList.clear();
                getDetail();
            }
        });
        // Load-more is turned off at the layout level; further comment pages come only from
        // morePing.
        refreshLayout.setNoMoreData(true);
    }


    /**
     * The tag holds the phone number that initView sets only when contactType is "1"; when the tag
     * is missing or blank, the tap does nothing. ACTION_DIAL opens the dialer with the number
     * filled in and does not place the call.
     */
    public void toTel(View view){
        if(view.getTag()==null|| ToolUtil.stringIsNull(view.getTag().toString())){
            return;
        }
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+view.getTag().toString())));
    }

    /**
     * Keyed by a top-level comment's sfmcId, with the list of its replies as the value. Each reply
     * carries a parentId equal to its key, and addPingLunItem and deletePing use that parentId to
     * find the list.
     */
    Map<String,List<Map<String,String>>> pingList = Collections.synchronizedMap(new HashMap<>());


    /**
     * Zero-based index of the next comment page to fetch; loadPing sends pageIndex + 1 as pageNum,
     * so index 0 requests page 1.
     */
    int pageIndex = 0;
    /**
     * Set while a LoadPingTask is fetching, so that a second task started meanwhile skips its
     * request.
     */
    boolean isLoadPing = false;
    /**
     * Top-level comments gathered across all loaded pages, plus any new ones added locally;
     * initPingList draws exactly this list.
     */
    List<Map<String,String>> dataList = new ArrayList<>();
    MarketPingInputView pingInputView = null;
    /**
     * Can be called repeatedly: it runs after each detail load and after each price or status
     * change. Most views are set both ways, so a redraw follows the current data.
     */
    private void initView(){

        // When contactFlag is "1", the contact row is shown and contactType picks its label. Only
        // type "1" also stores the detail as the tag that toTel dials. In this branch contactType
        // must be present, or equals throws.
        if(data.get("contactFlag")!=null&&data.get("contactFlag").equals("1")){
            findViewById(R.id.txtPhone).setVisibility(View.VISIBLE);
            if(data.get("contactType").equals("1")){
                findViewById(R.id.txtPhone).setTag(data.get("contactDetail"));
                setTextView(R.id.txtPhone,"\u6709\u5174\u8da3\u5c31\u8054\u7cfb\u6211\u5427\uff0c\u624b\u673a\u53f7\uff1a"+data.get("contactDetail"));
            }else if( data.get("contactType").equals("2")){
                setTextView(R.id.txtPhone,"\u6709\u5174\u8da3\u5c31\u8054\u7cfb\u6211\u5427\uff0c\u5fae\u4fe1\u53f7\uff1a"+data.get("contactDetail"));
            }else if( data.get("contactType").equals("3")){
                setTextView(R.id.txtPhone,"\u6709\u5174\u8da3\u5c31\u8054\u7cfb\u6211\u5427\uff0cQQ\u53f7\uff1a"+data.get("contactDetail"));
            }
        }


        // sfmType "1" and "2" each pick their own button and hint labels, and any other value
        // falls to the third pair. The same key later gates the owner panels and the price row.
        if(data.get("sfmType").equals("1")){
            setTextView(R.id.btnContact,"\u8054\u7cfb\u5356\u5bb6");
            setTextView(R.id.txtPingHint,"\u7ed9\u5356\u5bb6\u7559\u4e2a\u8a00\u5427");
        }else if(data.get("sfmType").equals("2")){
            setTextView(R.id.btnContact,"\u8054\u7cfb\u4e70\u5bb6");
            setTextView(R.id.txtPingHint,"\u7ed9\u4e70\u5bb6\u7559\u4e2a\u8a00\u5427");
        }else{
            setTextView(R.id.btnContact,"\u8054\u7cfb\u697c\u4e3b");
            setTextView(R.id.txtPingHint,"\u7ed9\u697c\u4e3b\u7559\u4e2a\u8a00\u5427");
        }

        // All three action panels are hidden first, then at most one is shown again. The poster
        // sees contentSelf for type "1" or contentHuoDe for type "2", and neither for other types;
        // every other viewer sees contentContact.
        findViewById(R.id.contentSelf).setVisibility(View.GONE);
        findViewById(R.id.contentContact).setVisibility(View.GONE);
        findViewById(R.id.contentHuoDe).setVisibility(View.GONE);
        if (getCurrentUserId().equals(data.get("userId"))){
            if(data.get("sfmType").equals("1")) {
                findViewById(R.id.contentSelf).setVisibility(View.VISIBLE);
            }
            if(data.get("sfmType").equals("2")){
                findViewById(R.id.contentHuoDe).setVisibility(View.VISIBLE);
            }
        }else{
            findViewById(R.id.contentContact).setVisibility(View.VISIBLE);
        }
        setTextView(R.id.txtContent,data.get("description"));
        setTextView(R.id.txtNickName,data.get("userNickName"));
        // The container gets the raw imgs string and the computed width, with setShowAll(true) so
        // that it is not limited to a preview.
        MarketImageContainer imageContainer = (MarketImageContainer)findViewById(R.id.imageContainer);
        imageContainer.setShowAll(true);
        imageContainer.refresh(loaderImage,data.get("imgs"),screenWidth);

        // Both avatar views open the poster's profile page and load the same userImg URL.
        ImageView imgHead = (ImageView)findViewById(R.id.imgHead);
        ImageView imgHead2 = (ImageView)findViewById(R.id.imgHead2);
        imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDefaultPageActivity.start(MarketInfoActivity.this,data.get("userId"));
            }
        });
        imgHead2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDefaultPageActivity.start(MarketInfoActivity.this,data.get("userId"));
            }
        });
        loaderUserHead.displayImage(data.get("userImg"),imgHead);
        loaderUserHead.displayImage(data.get("userImg"),imgHead2);

        // createTime is read as a long epoch value. If it is missing or not numeric, the parse
        // throws and the prefix stays empty, leaving only the spaces before userJointData.
        String createTimeStr = "";
        try {
            createTimeStr+=ToolUtil.timeToStr(Long.parseLong(data.get("createTime")));
        }catch (Exception ex){}
        setTextView(R.id.txtSchoolName,createTimeStr+"   "+data.get("userJointData"));
        if(data.get("sfmType").equals("1")) {
            findViewById(R.id.contentPrice).setVisibility(View.VISIBLE);
            setTextView(R.id.txtPrice, data.get("price"));
        }
        // stName is an optional tag: the row is shown only when it is non-blank and hidden
        // otherwise, so a redraw clears an old tag.
        if(ToolUtil.stringNotNull(data.get("stName"))) {
            findViewById(R.id.txtType).setVisibility(View.VISIBLE);
            setTextView(R.id.txtType, data.get("stName"));
        }else{
            findViewById(R.id.txtType).setVisibility(View.GONE);
        }



        // idleStatus "0" and "2" grey out both txtStatus and txtHuoDe, while "1" styles txtHuoDe
        // blue and leaves txtStatus's colours as they were. A missing or other value changes
        // neither view. setPrice, setStatus and setStatus2 act only when the value is "1".
        TextView txtStatus = (TextView)findViewById(R.id.txtStatus);
        TextView txtHuoDe =  (TextView)findViewById(R.id.txtHuoDe);
        if(data.get("idleStatus")!=null&&data.get("idleStatus").equals("0")) {
            txtStatus.setText("\u5df2\u51fa\u552e");
            txtStatus.setTextColor(getResources().getColor(R.color.gray_text));
            txtStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_border_touming_15dp_normal));
            txtHuoDe.setTextColor(getResources().getColor(R.color.gray_text));
            txtHuoDe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_border_touming_15dp_normal));
        }else if(data.get("idleStatus")!=null&&data.get("idleStatus").equals("1")){
            txtStatus.setText("\u5df2\u51fa\u552e");
            txtHuoDe.setTextColor(getResources().getColor(R.color.blue_text));
            txtHuoDe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_corner_border_15dp_normal));
        }else if(data.get("idleStatus")!=null&&data.get("idleStatus").equals("2")){
            txtStatus.setText("\u5df2\u51fa\u552e");
            txtStatus.setTextColor(getResources().getColor(R.color.gray_text));
            txtStatus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_border_touming_15dp_normal));
            txtHuoDe.setTextColor(getResources().getColor(R.color.gray_text));
            txtHuoDe.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_border_touming_15dp_normal));
        }

        // refreshView draws the parts that doFav and doZan also change, so those callbacks can
        // redraw without a full initView.
        refreshView();
    }

    /**
     * Picks the favourite icon from isCollect, where "1" means collected, and writes the
     * comment-count tip from commentsCount.
     */
    private void refreshView(){
        ImageView imgFav = (ImageView)findViewById(R.id.imgFav);
        if(ToolUtil.stringNotNull(data.get("isCollect"))&&data.get("isCollect").equals("1")){
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
        }else{
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_02));
        }

        setTextView(R.id.txtCommentsCountTip,"\u5171"+data.get("commentsCount")+"\u6761\u7559\u8a00");
    }


    /**
     * sfmId is taken from the launch intent, not from data, so a refresh still works after data
     * has been replaced.
     */
    private void getDetail(){
        Map<String,String> param = new HashMap<>();
        param.put("sfmId",getIntent().getStringExtra("sfmId"));
        param.put("userId",getCurrentUserId());
        HttpUtil.doPost("apiFleaMarket/findDetail", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()) {
                    data = result.getMapList();
                    // A successful reply with no fields, or with a blank sfmId, is treated as a
                    // missing post: a toast is shown and the screen closes.
                    if(data==null||data.size()<=0|| ToolUtil.stringIsNull(data.get("sfmId"))){
                        showToast("\u4fe1\u606f\u4e0d\u5b58\u5728");
                        finish();
                        return;
                    }
                    // initView is redrawn before comments load, so the header shows even while the
                    // comment page is still pending.
                    initView();
                    (new LoadPingTask()).execute();
                }else{
                    showToast(result.getMessage());
                    finish();
                }
                // Stops the refresh spinner. The not-found branch returns before reaching this,
                // because finish already closes the screen.
                refreshLayout.finishRefresh();
            }
        });
    }


    Dialog dialog = null;
    /**
     * Acts only when idleStatus is "1"; in other states the tap is ignored. The dialog shows the
     * old price after a fixed prefix character.
     */
    public void setPrice(View v){
        if(data.get("idleStatus")!=null&&data.get("idleStatus").equals("1")) {
            View contentView = getLayoutInflater().inflate(R.layout.market_info_set_price,null);
            txtPrice = (EditText)contentView.findViewById(R.id.txtPrice);

            setTextView(R.id.txtOldPrice,"\uffe5"+data.get("price"),contentView);

            contentView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only blank input is rejected; any other text is sent unchanged as the new
                    // price.
                    if(ToolUtil.stringIsNull(txtPrice.getText().toString())){
                        showToast("\u8bf7\u8f93\u5165\u4ef7\u683c");
                        return;
                    }
                    Map<String,String> param = new HashMap<>();
                    param.put("sfmId",data.get("sfmId"));
                    param.put("userId",getCurrentUserId());
                    param.put("price",txtPrice.getText().toString());

                    HttpUtil.doPost("apiFleaMarket/updatePrice", param, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if(result.isSuccess()) {
                                showToast("\u4ef7\u683c\u4fee\u6539\u6210\u529f");
                                // The price is patched locally from the same EditText and then
                                // redrawn by initView, without another detail request.
                                data.put("price",txtPrice.getText().toString());
                                initView();
                                setResult(RESULT_CODE_UPDATE_OK);
                                // The dialog is dismissed only on success, so after a failure the
                                // user can correct the price and submit again.
                                if(dialog!=null&&dialog.isShowing()){
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }else{
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            });

            // The returned Dialog is kept so that the success callback can dismiss it.
            dialog = showDialog(contentView);

        }
    }

    /**
     * After confirmation, posts idleStatus "0" for this post. On success the local copy is set to
     * "0" and the screen is redrawn, which greys the status views and makes later price or status
     * taps do nothing.
     */
    public void setStatus(View v){
        if(data.get("idleStatus")!=null&&data.get("idleStatus").equals("1")) {
            showDialog("\u63d0\u793a", "\u786e\u8ba4\u5df2\u51fa\u552e\u5417\uff1f\n\u786e\u8ba4\u552e\u51fa\u540e\uff0c\u8be5\u5546\u54c1\u5c06\u4e0d\u4f1a\u51fa\u73b0\u5728\u95f2\u7f6e\u91cc", new onDialogClick() {
                @Override
                public void onClick() {
                    Map<String, String> param = new HashMap<>();
                    param.put("sfmId", data.get("sfmId"));
                    param.put("userId", getCurrentUserId());
                    param.put("idleStatus", "0");

                    HttpUtil.doPost("apiFleaMarket/updateIdleStatus", param, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("\u4fee\u6539\u6210\u529f");
                                data.put("idleStatus", "0");
                                initView();
                                setResult(RESULT_CODE_UPDATE_OK);
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * Sends the same idleStatus "0" update as setStatus, for the same "1" state, and differs from
     * it only in the confirmation text.
     */
    public void setStatus2(View v){
        if(data.get("idleStatus")!=null&&data.get("idleStatus").equals("1")) {
            showDialog("\u63d0\u793a", "\u786e\u8ba4\u5df2\u83b7\u5f97\u6b64\u5546\u54c1\u5417\uff1f\n\u786e\u8ba4\u83b7\u5f97\u540e\uff0c\u8be5\u5546\u54c1\u5c06\u4e0d\u4f1a\u51fa\u73b0\u5728\u95f2\u7f6e\u91cc", new onDialogClick() {
                @Override
                public void onClick() {
                    Map<String, String> param = new HashMap<>();
                    param.put("sfmId", data.get("sfmId"));
                    param.put("userId", getCurrentUserId());
                    param.put("idleStatus", "0");

                    HttpUtil.doPost("apiFleaMarket/updateIdleStatus", param, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("\u4fee\u6539\u6210\u529f");
                                data.put("idleStatus", "0");
                                initView();
                                setResult(RESULT_CODE_UPDATE_OK);
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Opens a RongIM private chat whose target id is the poster's userId and whose title is the
     * poster's nickname.
     */
    public void zixun(View v){
        RongIM.getInstance().startPrivateChat(this, data.get("userId"), data.get("userNickName"));
    }

    /**
     * Fetches the page that pageIndex points to; an earlier empty page has already made
     * contentMore unclickable.
     */
    public void morePing(View view){
        (new LoadPingTask()).execute();
    }

    /**
     * A full rebuild: every row is removed and inflated again from dataList and pingList. Callers
     * therefore change those collections first and then call this.
     */
    public void initPingList(){
        LinearLayout contentLongPingList = (LinearLayout)findViewById(R.id.contentLongPingList);
        contentLongPingList.removeAllViews();
        if(dataList.size()>0){
            findViewById(R.id.contentLongPingNoData).setVisibility(View.GONE);
            findViewById(R.id.contentMore).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.contentLongPingNoData).setVisibility(View.VISIBLE);
            findViewById(R.id.contentMore).setVisibility(View.GONE);
        }
        for(int i=0;i<dataList.size();i++){
            View item = getLayoutInflater().inflate(R.layout.article_info_ping_list_render,null);
            item.findViewById(R.id.btnDelete).setVisibility(View.GONE);
            Map<String,String> ping = dataList.get(i);
            setTextView(R.id.txtNickName,ping.get("userNickName"),item);

            ImageView imgHead = (ImageView)item.findViewById(R.id.imgHead);
            imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDefaultPageActivity.start(MarketInfoActivity.this,ping.get("userId"));
                }
            });
            loaderUserHead.displayImage(ping.get("userImg"),imgHead);

            String comment = ping.get("comment");
            // atUserIds is a comma-separated id list, and each id adds an anchor whose href
            // carries the id and whose text is "@" plus the stored name. For example, "7,9" with
            // names A and B appends links @A and @B. An id without a stored name shows as @null
            // through htmlText.
            if(ToolUtil.stringNotNull(ping.get("atUserIds"))) {
                String[] atUserIds = ping.get("atUserIds").split(",");
                for (int m = 0; m < atUserIds.length; m++) {
                    comment += "<a href='http://userInfo?userId=" + htmlText(atUserIds[m]) + "'>@" + htmlText(atUserNames.get(atUserIds[m])) + "</a>";
                }
            }
            TextView txtComment = (TextView)item.findViewById(R.id.txtComment);
            ToolUtil.setTextViewLinkAndImage(txtComment,comment);
            // A tap on the comment text is handed to the view three levels up, so it acts like a
            // tap on that container.
            txtComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((View)v.getParent().getParent().getParent()).performClick();
                }
            });
            // isPraise "1" shows the pressed icon; any other value shows the normal one.
            ImageView imgZan = (ImageView)item.findViewById(R.id.imgZan);
            if(ping.get("isPraise")!=null&&ping.get("isPraise").equals("1")){
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
            }else {
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
            }
            final int index = i;
            item.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doZanPingLun(index,ping);
                }
            });
            setTextView(R.id.txtCreateTime,ping.get("createTimeStr"),item);
            setTextView(R.id.txtZanCount,ping.get("praiseCount"),item);

            ArticlePingImageListView articlePingImageListView = (ArticlePingImageListView)item.findViewById(R.id.articlePingImageListView);
            articlePingImageListView.refresh(ping.get("imgs"));

            // Replies are looked up by this comment's sfmcId, the same key that loadPing and
            // addPingLunItem use.
            List<Map<String,String>> pingLunList = pingList.get(ping.get("sfmcId"));
            LinearLayout contentList = (LinearLayout)item.findViewById(R.id.contentList);
            // contentList's children come from the row layout and are reused by position as reply
            // rows. Every child except btnViewHuiFu is hidden first, together with its delete
            // button, so that rows left from another comment do not show.
            if(pingLunList!=null&&pingLunList.size()>0){
                contentList.setVisibility(View.VISIBLE);
                for(int m=0;m<contentList.getChildCount();m++){
                    if(contentList.getChildAt(m).getId()!=R.id.btnViewHuiFu) {
                        contentList.getChildAt(m).setVisibility(View.GONE);
                        contentList.getChildAt(m).findViewById(R.id.btnDelete).setVisibility(View.GONE);
                    }
                }
                // The view-all button stays hidden unless the loop below finds more than three
                // replies.
                item.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
                for(int m=0;m<pingLunList.size();m++){
                    final Map<String,String> pingLun = pingLunList.get(m);
                    View pingLunItem = contentList.getChildAt(m);

                    ArticlePingImageListView articlePingImageListViewChild = (ArticlePingImageListView)pingLunItem.findViewById(R.id.articlePingImageListViewChild);
                    articlePingImageListViewChild.refresh(pingLun.get("imgs"));

                    pingLunItem.setVisibility(View.VISIBLE);
                    TextView txtCommentLun = (TextView)pingLunItem.findViewById(R.id.txtComment);
                    // The reply text is a fixed label, then the replied-to nickname in blue, then
                    // the comment. The nickname and the mention parts are escaped by htmlText,
                    // while the comment text is inserted as it is.
                    String commentLun = "\u56de\u590d  <font color='#33ACFD'>"+htmlText(pingLun.get("toUserNickName"))+"</font>  "+pingLun.get("comment");
                    if(ToolUtil.stringNotNull(pingLun.get("atUserIds"))) {
                        String[] atUserIds = pingLun.get("atUserIds").split(",");
                        for (int n = 0; n < atUserIds.length; n++) {
                            commentLun += "<a href='http://userInfo?userId=" + htmlText(atUserIds[n]) + "'>@" + htmlText(atUserNames.get(atUserIds[n])) + "</a>";
                        }
                    }
                    ToolUtil.setTextViewLinkAndImage(txtCommentLun,commentLun);
                    txtCommentLun.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((View)v.getParent().getParent().getParent()).performClick();
                        }
                    });


                    setTextView(R.id.txtNickName,pingLun.get("userNickName"),pingLunItem);
                    setTextView(R.id.txtCreateTime,pingLun.get("createTimeStr"),pingLunItem);
                    setTextView(R.id.txtZanCount,pingLun.get("praiseCount"),pingLunItem);


                    ImageView imgHeadLun = (ImageView)pingLunItem.findViewById(R.id.imgHead);
                    imgHeadLun.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserDefaultPageActivity.start(MarketInfoActivity.this,pingLun.get("userId"));
                        }
                    });
                    loaderUserHead.displayImage(pingLun.get("userImg"),imgHeadLun);

                    ImageView imgZanLun = (ImageView)pingLunItem.findViewById(R.id.imgZan);
                    if(pingLun.get("isPraise")!=null&&pingLun.get("isPraise").equals("1")){
                        imgZanLun.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                    }else {
                        imgZanLun.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                    }

                    final int index2 = m;
                    pingLunItem.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doZanPingLun(index2, pingLun);
                        }
                    });

                    // The tag carries the reply map, which showPing reads from the clicked view as
                    // the comment being answered.
                    pingLunItem.findViewById(R.id.contentToDo).setTag(pingLun);
                    // The delete button is shown to the reply's author or to the post's owner; for
                    // anyone else it stays hidden from the reset above.
                    if(getCurrentUserId().equals(pingLun.get("userId"))||getCurrentUserId().equals(data.get("userId"))){
                        pingLunItem.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                        pingLunItem.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletePing(pingLun);
                            }
                        });
                    }

                    // only the first three replies are shown inline
                    if(m==2&&pingLunList.size()>3){
                        item.findViewById(R.id.btnViewHuiFu).setVisibility(View.VISIBLE);
                        setTextView(R.id.btnViewHuiFu,"\u67e5\u770b"+pingLunList.size()+"\u6761\u56de\u590d >",item);
                        item.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new MarketPingMoreView(MarketInfoActivity.this,ping,data.get("sfmId"),pingLunList).show(findViewById(R.id.rootView));
                            }
                        });
                        break;
                    }
                }

            }else{
                contentList.setVisibility(View.GONE);
            }

            // The tag and delete rule are the same as for replies: the comment's author or the
            // post's owner may delete.
            item.findViewById(R.id.contentToDo).setTag(ping);
            if(getCurrentUserId().equals(ping.get("userId"))||getCurrentUserId().equals(data.get("userId"))){
                item.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                item.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePing(ping);
                    }
                });
            }
            contentLongPingList.addView(item);
        }
    }

    /**
     * String.valueOf turns a null into the text "null" before encoding, so a missing value renders
     * as that word instead of throwing. htmlEncode escapes characters such as <, >, & and quotes.
     */
    private static String htmlText(String value){
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Passes the current isCollect and the type code "13" to FavUtil. The result "success" flips
     * isCollect and moves collectCount by one; a non-numeric count is left as it is. Any other
     * result string is shown as a toast.
     */
    public void doFav(View view){
        FavUtil.doFav(this, data.get("sfmId"), data.get("isCollect"), "13", new FavUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                if(result.equals("success")){
                    if(data.get("isCollect").equals("1")){
                        data.put("isCollect","0");
                        try {
                            data.put("collectCount",""+(Integer.parseInt(data.get("collectCount"))-1));
                        }catch (Exception ex){}
                    }else{
                        data.put("isCollect","1");
                        try {
                            data.put("collectCount",""+(Integer.parseInt(data.get("collectCount"))+1));
                        }catch (Exception ex){}
                    }
                    refreshView();
                }else{
                    showToast(result);
                }
            }
        });
    }

    /**
     * The endpoint is chosen from the current flag: "1" cancels the praise, and anything else adds
     * one. On success the same map object held in dataList or pingList is flipped, so initPingList
     * shows the change; for example isPraise "1" with praiseCount "4" becomes "0" and "3".
     */
    private void doZanPingLun(int index,Map<String,String> ping){
        Map<String,String> param = new HashMap<>();
        param.put("userId",getCurrentUserId());
        param.put("commentId",ping.get("sfmcId"));
        String url = "";
        if(ping.get("isPraise")!=null&&ping.get("isPraise").equals("1")){
            url = "apiFleaMarketCommentsPraise/cancelCommentsPraise";
        }else{
            url = "apiFleaMarketCommentsPraise/commentsPraise";
        }
        HttpUtil.doPost(url, param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()) {
                    if(ping.get("isPraise")!=null&&ping.get("isPraise").equals("1")){
                        ping.put("isPraise","0");
                        try {
                            ping.put("praiseCount",""+(Integer.parseInt(ping.get("praiseCount"))-1));
                        }catch (Exception ex){}
                    }else{
                        ping.put("isPraise","1");
                        try {
                            ping.put("praiseCount",""+(Integer.parseInt(ping.get("praiseCount"))+1));
                        }catch (Exception ex){}
                    }
                    initPingList();
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * After confirmation and a successful delete, the comment is removed from dataList and from
     * the reply list under its parentId. The try block covers a missing list, and the rows are
     * then rebuilt.
     */
    public void deletePing(Map<String,String> ping){
        showDialog("\u63d0\u793a", "\u786e\u5b9a\u5220\u9664\u6b64\u6761\u8bc4\u8bba\uff1f", new onDialogClick() {
            @Override
            public void onClick() {
                PingUtil.deleteByMarket(MarketInfoActivity.this, ping, new PingUtil.OnResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        if(success){
                            dataList.remove(ping);
                            try {
                                pingList.get(ping.get("parentId")).remove(ping);
                            }catch (Exception ex){}
                            initPingList();
                            notifyDataSet();
                        }
                    }
                });
            }
        });
    }

    /**
     * The clicked view's tag is the comment being replied to; when the tag is null or empty,
     * addPingLunItem adds a new top-level comment.
     */
    public void showPing(View view){
        final Map<String,String> replyTo = (Map<String,String>)view.getTag();
        pingInputView = new MarketPingInputView(this, replyTo, data.get("sfmId"), new MarketPingInputView.OnPingListener() {
            @Override
            public void onResult(String pingText, Map<String, String> pingItem) {
                // remember the names of the mentioned users
                if(pingItem.get("atUserIds")!=null&&pingItem.get("atUserIds").length()>0){
                    // Ids and names are paired by position, so atUserNames must have at least as
                    // many comma-separated entries as atUserIds.
                    String[] atUserIds = pingItem.get("atUserIds").split(",");
                    String[] atUserNames = pingItem.get("atUserNames").split(",");
                    for(int i=0;i<atUserIds.length;i++){
                        MarketInfoActivity.this.atUserNames.put(atUserIds[i],atUserNames[i]);
                    }
                }
                addPingLunItem(replyTo,pingItem);
            }
        });
        pingInputView.setToUser(replyTo);
        pingInputView.show();
    }

    /**
     * A reply goes into the list under the target's parentId. For a top-level target that is its
     * own id, and for a reply it is the parent's id, so all replies stay one level deep under a
     * top-level comment.
     */
    public void addPingLunItem(Map<String,String> reply,Map<String,String> pingItem){
        if(reply!=null&&reply.size()>0){

            if(pingList.get(reply.get("parentId"))==null){
                pingList.put(reply.get("parentId"),new ArrayList<>());
            }
            pingList.get(reply.get("parentId")).add(pingItem);
        }else{
            dataList.add(pingItem);
        }

        // commentsCount goes up by one, for example "12" becomes "13". If it is not a number, it
        // keeps its old value and both count views show that value.
        try {
            data.put("commentsCount",""+(Integer.parseInt(data.get("commentsCount"))+1));
        }catch (Exception ex){

        }
        setTextView(R.id.txtCommentsCount,data.get("commentsCount"));
        setTextView(R.id.txtCommentsCountTip,"\u5171"+data.get("commentsCount")+"\u6761\u7559\u8a00");
        initPingList();
        notifyDataSet();
    }

    /**
     * ZanUtil receives the current isPraise. On success the flag flips and praiseCount moves by
     * one in the same way as doFav; any failure shows one generic toast.
     */
    public void doZan(View view){
        ZanUtil.doPraise(this, data.get("sfmId"), data.get("isPraise"), new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean success) {
                if(success){
                    if(data.get("isPraise").equals("1")){
                        data.put("isPraise","0");
                        try {
                            data.put("praiseCount",""+(Integer.parseInt(data.get("praiseCount"))-1));
                        }catch (Exception ex){}
                    }else{
                        data.put("isPraise","1");
                        try {
                            data.put("praiseCount",""+(Integer.parseInt(data.get("praiseCount"))+1));
                        }catch (Exception ex){}
                    }
                    refreshView();
                }else{
                    showToast("\u64cd\u4f5c\u5931\u8d25");
                };
            }
        });
    }

    /**
     * Makes a blocking HttpUtil.doPost that returns the result directly, and is called from
     * LoadPingTask.doInBackground. It returns the server's list after decorating each entry, or an
     * empty list if anything throws.
     */
    public List<Map<String,String>> loadPing(int pageIndex){
        List<Map<String,String>> listData = new ArrayList<>();
        try {
            Map<String, String> param = new HashMap<>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            param.put("pageNum", (pageIndex + 1) + "");
            param.put("id", data.get("sfmId"));
            param.put("userId", getCurrentUserId());

            ActionResult result = HttpUtil.doPost("apiFleaMarketComments/findCommentsById", param);
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> pingLun : result.getResultList()) {
                    // Each top-level comment's "list" field is JSON holding its replies. Every
                    // reply gets a display time, a parentId set to the comment's sfmcId and a flat
                    // atUserIds string.
                    List<Map<String, String>> huiFuList = ToolUtil.jsonToList(pingLun.get("list"));
                    if(huiFuList!=null&&huiFuList.size()>0) {
                        for (Map<String, String> item : huiFuList) {
                            item.put("createTimeStr", ToolUtil.timeToStr(item.get("createTime")));
                            item.put("parentId", pingLun.get("sfmcId"));
                            List<Map<String,String>> atUserList = ToolUtil.jsonToList(item.get("atUserVoList"));
                            String atUserIds = "";
                            if(atUserList!=null&&atUserList.size()>0){
                                String atUserIdsStr = "";
                                for (int m=0;m<atUserList.size();m++){
                                    atUserNames.put(atUserList.get(m).get("userId"),atUserList.get(m).get("userNickName"));
                                    atUserIdsStr+=atUserList.get(m).get("userId")+",";
                                }
                                // The last character, the trailing comma, is cut off: ids 7 and 9
                                // build "7,9," and store "7,9". With no mentions the value stays
                                // the empty string.
                                atUserIds = atUserIdsStr.substring(0,atUserIdsStr.length()-1);
                            }
                            item.put("atUserIds",atUserIds);
                        }
                    }
                    // This runs even when no replies were parsed, so a reload replaces any replies
                    // cached earlier for this comment.
                    this.pingList.put(pingLun.get("sfmcId"), huiFuList);
                    // A top-level comment's parentId is its own id, so replying to it in
                    // addPingLunItem files the reply under that comment.
                    pingLun.put("parentId", pingLun.get("sfmcId"));
                    pingLun.put("createTimeStr", ToolUtil.timeToStr(pingLun.get("createTime")));

                    List<Map<String,String>> atUserList = ToolUtil.jsonToList(pingLun.get("atUserVoList"));
                    String atUserIds = "";
                    if(atUserList!=null&&atUserList.size()>0){
                        String atUserIdsStr = "";
                        for (int m=0;m<atUserList.size();m++){
                            atUserNames.put(atUserList.get(m).get("userId"),atUserList.get(m).get("userNickName"));
                            atUserIdsStr+=atUserList.get(m).get("userId")+",";
                        }
                        atUserIds = atUserIdsStr.substring(0,atUserIdsStr.length()-1);
                    }
                    pingLun.put("atUserIds",atUserIds);
                }
            }
            return result.getResultList();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return listData;
    }


    /**
     * doInBackground fetches one page into pingPage, and onPostExecute appends that page to
     * dataList and draws it.
     */
    class LoadPingTask extends AsyncTask {
        List<Map<String,String>> pingPage;
        @Override
        public String doInBackground(String[] lists){
            // While a fetch is in flight, a second task returns "" and its onPostExecute ignores
            // it, so the same page is not fetched twice. The flag is cleared only when a "success"
            // result is applied.
            if(isLoadPing){
                return "";
            }
            isLoadPing = true;
            pingPage = loadPing(pageIndex);
            return "success";
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result.equals("success")){
                isLoadPing = false;
                // The index advances after every applied page, even an empty one.
                pageIndex++;
                dataList.addAll(pingPage);
                if(pingPage.size()>0){
                    initPingList();
                }else{
                    // An empty page means no more comments: the more row stops taking clicks, and
                    // its label is greyed and replaced.
                    findViewById(R.id.contentMore).setClickable(false);
                    getTextView(R.id.txtMorePing).setTextColor(getResources().getColor(R.color.gray_text));
                    setTextView(R.id.txtMorePing,"\u6ca1\u6709\u66f4\u591a\u8bc4\u8bba\u4e86");
                }
            }
        }
    }
}
