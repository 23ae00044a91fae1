/*
 * Shows the detail page of one post identified by the smdId extra: an image pager with tag
 * overlays and a thumbnail strip, the text with @-mention links, author and topic rows,
 * follow/praise/collect toggles, paged comments with nested replies, and a recommended list.
 * onCreate first renders from the intent extras, then getDetail posts for fresh data, replaces
 * `data`, rebuilds through initView, resets comment paging and starts LoadPingTask, and finally
 * starts TuiJianTask. The `data` map holds the flags and counters; each toggle changes it only
 * after the server reports success, then redraws through initView or refreshView. Top-level
 * comments live in dataList, replies in pingList keyed by their thread's smdcId, and atUserNames
 * collects id-to-nickname pairs from every load so mention links can be rendered.
 */
package com.lorrorix.kingsuper.activity.article;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicRecycleViewItem;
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
import com.lorrorix.kingsuper.view.RecycleViewLayout;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.pictag.ImageTag;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleInfoActivity extends BaseActivity {
    /**
     * Passed to setResult when the share view reports a refresh, so the activity that called start
     * with request code 100 receives it.
     */
    public final static int RESULT_CODE_REFRESH_LIST = 234333;

    /**
     * Copies every entry of the map into a string extra and launches for result with request code
     * 100; getIntentData in onCreate and getDetail (which reads smdId) read these extras back.
     */
    public static void start(Activity oAct, Map<String, String> data) {
        Intent intent = new Intent(oAct, ArticleInfoActivity.class);
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        oAct.startActivityForResult(intent, 100);
    }


    /**
     * The post's fields as strings: first the intent extras, then replaced whole by each
     * successful detail fetch, and changed in place by the follow, praise and collect toggles.
     */
    Map<String, String> data = new HashMap<>();
    Dynamic dynamic;
    CustViewPager imgMore;
    View headView = null;
    /**
     * The pager is first sized as a square of this width, and image heights are scaled to it.
     */
    int screenWidth = 0;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    List<Map<String, String>> dynamicList = new ArrayList<>();
    RecycleViewLayout contentDynamicList;
    /**
     * One DealImagePagerView per image, kept in the same order as imageList so a pager position
     * indexes both this list and tagListMap.
     */
    List<BaseView> viewList = new ArrayList<>();
    LinearLayout contentImageList;
    /**
     * Split from the comma-separated smdImgs value; it is only assigned when that value is
     * non-empty.
     */
    String[] imageList = null;
    /**
     * Zero-based count of comment pages already requested; loadPing sends it plus one as pageNum,
     * so the first request asks for page 1.
     */
    int pageIndex = 0;
    /**
     * Set while LoadPingTask is fetching so a second task started meanwhile returns "" at once and
     * changes nothing.
     */
    boolean isLoadPing = false;
    /**
     * Top-level comments from every page loaded so far, plus comments posted here; initPingList
     * redraws from this list.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    PingInputView pingInputView = null;

    UserInfo userInfo;
    User user;
    /**
     * Reply lists keyed by the smdcId of the top-level comment they belong to.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    /**
     * User id to nickname, filled from the post, every comment page, the recommendations and newly
     * posted comments; used wherever an @-mention link is built.
     */
    Map<String, String> atUserNames = new HashMap<>();


    /**
     * Replaced by TuiJianTask and drawn by initTuiJian.
     */
    List<Map<String, String>> tuijianList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_info);

        headView = findViewById(R.id.headView);

        screenWidth = ToolUtil.getScreentWidth(this);
        // Rendering starts from the extras the caller passed, so the page shows content before the
        // detail request returns.
        data = getIntentData();
        ZuJiUtil.insert(this, data);
        dynamic = new Dynamic(data);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        loaderUserHead = new com.lorrorix.kingsuper.util.AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new com.lorrorix.kingsuper.util.AsyncLoader(this, R.drawable.default_image_01, false);

        contentImageList = (LinearLayout) findViewById(R.id.contentImageList);
        imgMore = (CustViewPager) findViewById(R.id.imgMore);
        // Square until the first image reports its bitmap size, after which the load listener in
        // initView sets the real height.
        imgMore.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth));
        // Asynchronous; its success callback calls initView again with the server's data.
        getDetail();
        try {
            // Runs on the intent extras, which may lack fields initView parses, such as createTime
            // for Long.parseLong; the catch lets the page open and wait for the server data
            // instead.
            initView();
        } catch (Exception e) {

        }
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getDetail();
            }
        });
        // Marks the layout as having no more data to load, so only pull-down refresh is used;
        // further comment pages come through morePing instead.
        refreshLayout.setNoMoreData(true);

    }

    /**
     * Posts smdId and the current user id; on success replaces `data` and `dynamic` and rebuilds
     * the page, on failure shows the server message and closes. Both branches stop the refresh
     * spinner and reload the recommendations.
     */
    private void getDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("smdId", getIntent().getStringExtra("smdId"));
        params.put("userId", getCurrentUserId());
        HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", params, new com.lorrorix.kingsuper.pub.OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data = result.getMapList();
                    dynamic = new Dynamic(data);
                    initView();
                    // pageIndex and dataList are reset here, so each refresh reloads comments from
                    // the first page.
                    pageIndex = 0;
                    dataList.clear();
                    new LoadPingTask().execute();
                } else {
                    showToast(result.getMessage());
                    finish();
                }
                // Runs on both branches so a pull-down refresh never leaves the spinner running.
                refreshLayout.finishRefresh();
                new TuiJianTask().execute();
            }
        });
    }


    /**
     * Animates the pager height over 500 ms to the selected image's height scaled to screen width:
     * a 1080 px screen and an 800x600 bitmap give 1080 * 600 / 800 = 810. Multiplying before
     * dividing keeps integer precision; position must index viewList.
     */
    private void animToImageIndex(int position) {
        DealImagePagerView view = (DealImagePagerView) viewList.get(position);
        int itemHeight = screenWidth * view.getBitmapHeight() / view.getBitmapWidth();
        // Starts from the current layout height, so switching pages morphs smoothly from whatever
        // height is shown.
        ValueAnimator animator = ValueAnimator.ofInt(imgMore.getLayoutParams().height, itemHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                Log.e("value", value + "");
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgMore.getLayoutParams();
                lp.height = value;
                imgMore.setLayoutParams(lp);
            }
        });

        animator.setDuration(500);
        animator.start();
    }


    /**
     * Page index to the tags for that image; filled in initView and drawn only when a page is
     * selected or by the delayed handler for page 0.
     */
    Map<Integer, List<ImageTag>> tagListMap = new HashMap<>();

    /**
     * 从动态图片列表中查询 指定图片的 标签列表
     *
     * @param image
     * @param list
     * @return
     */
    private Map<String, String> getDynamicImgRelation(String image, List<Map<String, String>> list) {
        // Returns the first entry whose imgUrl equals the image path. A null list or an entry
        // without imgUrl throws inside the loop, is caught, and yields null, which initView treats
        // as an image with no tags.
        try {
            for (Map<String, String> item : list) {
                if (item.get("imgUrl").equals(image)) {
                    return item;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Rebuilds the whole header from `data`: pager and thumbnails, title, mention-linked text,
     * time and location, topic, avatars, follow button, then the counters via refreshView. Called
     * on open, after each detail fetch and after a follow toggle.
     */
    private void initView() {
        // Cleared first so repeated calls do not stack a second set of thumbnails.
        contentImageList.removeAllViews();
        if (ToolUtil.stringNotNull(data.get("smdImgs"))) {
            imageList = data.get("smdImgs").split(",");
        }
        // Both hidden by default; they become visible only when the post has no video and at least
        // one image.
        imgMore.setVisibility(View.GONE);
        findViewById(R.id.contentImageListScroll).setVisibility(View.GONE);
        // A post with a smdVideo value gets no image pager at all.
        if (!ToolUtil.stringNotNull(data.get("smdVideo"))) {
            if (imageList != null && imageList.length > 0) {
                // Cleared before rebuilding so positions stay aligned with imageList.
                viewList.clear();
                imgMore.setVisibility(View.VISIBLE);
                for (int index = 0; index < imageList.length; index++) {
                    List<ImageTag> tagList = new ArrayList<>();
                    // The relations JSON is parsed on each pass and matched to the current image
                    // by URL through getDynamicImgRelation.
                    List<Map<String, String>> dynamicImgRelations = ToolUtil.jsonToList(data.get("dynamicImgRelations"));
                    Map<String, String> dynamicImg = getDynamicImgRelation(imageList[index], dynamicImgRelations);
                    if (dynamicImg != null && dynamicImg.size() > 0) {
                        SsDynamicImgRelation relation = new SsDynamicImgRelation(dynamicImg);
                        for (SsDynamicImgTagRelation item : relation.getTagRelationList()) {
                            ImageTag tag = new ImageTag();
                            tag.lat = item.getLat();
                            tag.lng = item.getLng();
                            // Positions arrive as decimal strings and are truncated to int, so
                            // "12.7" becomes 12; a non-numeric value throws NumberFormatException
                            // out of initView.
                            tag.x = (int) Double.parseDouble(item.getPx());
                            tag.y = (int) Double.parseDouble(item.getPy());
                            tag.type = item.getType();
                            tag.dataId = item.getDataId();
                            tag.text = item.getDataName();
                            tag.direction = item.getDirectionFlag();
                            tagList.add(tag);
                        }
                    }
                    DealImagePagerView view = (DealImagePagerView) new DealImagePagerView(this).addParam("imagePath", imageList[index]).addParam("isTouch", "false");
                    // Only the first page gets a load listener: once its bitmap size is known the
                    // pager height is set to screenWidth * height / width, because
                    // animToImageIndex runs only on page changes.
                    if (index == 0) {
                        view.setOnImageLoadListener(new DealImagePagerView.OnImageLoadListener() {
                            @Override
                            public void onLoadComplete() {
                                try {
                                    DealImagePagerView view = (DealImagePagerView) viewList.get(0);
                                    int itemHeight = screenWidth * view.getBitmapHeight() / view.getBitmapWidth();
                                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgMore.getLayoutParams();
                                    lp.height = itemHeight;
                                    imgMore.setLayoutParams(lp);
                                } catch (Exception e) {

                                }

                            }
                        });
                    }
                    // Tags are stored, not drawn, here; DealImagePagerView.refresh draws them
                    // later.
                    tagListMap.put(index, tagList);
                    viewList.add(view);
                    view.onCreate();
                }
                // On each page change the height animates to that image, its thumbnail is
                // highlighted and its tags are drawn.
                imgMore.init(viewList, new CustViewPager.OnPageListener() {
                    @Override
                    public void onPageSelected(int position) {
                        animToImageIndex(position);
                        setSelectImage(position);
                        ((DealImagePagerView) viewList.get(position)).refresh(tagListMap.get(position));
                    }
                });

                // The thumbnail strip appears only with two or more images; each thumbnail click
                // highlights itself and moves the pager.
                if (imageList.length > 1) {
                    findViewById(R.id.contentImageListScroll).setVisibility(View.VISIBLE);
                    for (int i = 0; i < imageList.length; i++) {
                        View contentImage = getLayoutInflater().inflate(R.layout.article_info_image_item, null);
                        ImageView imgIcon = (ImageView) contentImage.findViewById(R.id.imgIcon);
                        loaderImage.displayImage(imageList[i], imgIcon);
                        // Copied into a final local so each click listener keeps its own position.
                        final int index = i;
                        contentImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setSelectImage(index);
                                imgMore.setCurrentItem(index);
                            }
                        });
                        contentImageList.addView(contentImage);
                    }
                    // Starts with the first thumbnail highlighted and the pager on page 0.
                    setSelectImage(0);
                    imgMore.setCurrentItem(0);
                }
            }
        }
        // Newlines become <br/> because the text is rendered as HTML by setTextViewLinkAndImage.
        String content = dynamic.getSmdContent();
        if (content != null) {
            content = content.replaceAll("\n", "<br/>");
        }

        findViewById(R.id.txtDynamicTitle).setVisibility(View.GONE);
        if (ToolUtil.stringNotNull(data.get("title"))) {
            findViewById(R.id.txtDynamicTitle).setVisibility(View.VISIBLE);
            setTextView(R.id.txtDynamicTitle, data.get("title"));
        }
        // Records each mentioned user's nickname and joins their ids with commas, dropping the
        // trailing one: ids 7 and 9 give "7,9".
        List<Map<String, String>> atUserList = ToolUtil.jsonToList(data.get("atUserVoList"));
        String atUser = "";
        if (atUserList != null && atUserList.size() > 0) {
            for (int i = 0; i < atUserList.size(); i++) {
                atUserNames.put(atUserList.get(i).get("userId"), atUserList.get(i).get("userNickName"));
                atUser += atUserList.get(i).get("userId") + ",";
            }
            atUser = atUser.substring(0, atUser.length() - 1);
        }
        // Rewritten on every call; an empty string when nobody is mentioned, which makes the next
        // check skip the link step.
        data.put("atUserIds", atUser);
        if (ToolUtil.stringNotNull(data.get("atUserIds"))) {
            String[] atUserIds = data.get("atUserIds").split(",");
            for (int i = 0; i < atUserIds.length; i++) {
                // Each mentioned id is turned into a link inside the content, using the nickname
                // collected above.
                content = ToolUtil.getAtUserHtml(content, atUserIds[i], atUserNames.get(atUserIds[i]));
            }
        }
        TextView txtContent = (TextView) findViewById(R.id.txtContent);
        txtContent.setVisibility(View.GONE);
        // Visibility depends on the raw content, not on the converted HTML.
        if (ToolUtil.stringNotNull(dynamic.getSmdContent())) {
            txtContent.setVisibility(View.VISIBLE);
            ToolUtil.setTextViewLinkAndImage(txtContent, content);
        }


        // createTime must be a numeric string; a missing or non-numeric value throws
        // NumberFormatException here.
        setTextView(R.id.txtSchoolName, ToolUtil.timeToStr(Long.parseLong(data.get("createTime"))) + "   " + data.get("userJointData"));
        setTextView(R.id.txtLocation, data.get("address"));

        // Checks the text just set, so a null or empty address hides the whole location row.
        if (ToolUtil.stringIsNull(getTextView(R.id.txtLocation).getText().toString())) {
            ((View) headView.findViewById(R.id.contentLocation).getParent()).setVisibility(View.GONE);
        } else {
            ((View) headView.findViewById(R.id.contentLocation).getParent()).setVisibility(View.VISIBLE);
        }

        // With a topicTitle the row is shown and opens TopicPageActivity for that title; otherwise
        // the row is hidden.
        if (ToolUtil.stringNotNull(data.get("topicTitle"))) {
            ((View) findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
            setTextView(R.id.txtTopicTitle, data.get("topicTitle"));
            findViewById(R.id.txtTopicTitle).setClickable(true);
            findViewById(R.id.txtTopicTitle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ArticleInfoActivity.this, TopicPageActivity.class);
                    intent.putExtra("topicTitle", data.get("topicTitle"));
                    startActivity(intent);
                }
            });
        } else {
            ((View) findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
        }


        ImageView imgHead = (ImageView) findViewById(R.id.imgHead);
        ImageView imgHead2 = (ImageView) headView.findViewById(R.id.imgHead2);
        loaderUserHead.displayImage(data.get("userImg"), imgHead);
        // The second avatar shows the signed-in user, not the post's author.
        loaderUserHead.displayImage(user.getUserImg(), imgHead2);

        Button btnGuanZhuNo = (Button) findViewById(R.id.btnGuanZhuNo);
        Button btnGuanZhuYes = (Button) findViewById(R.id.btnGuanZhuYes);
        btnGuanZhuYes.setVisibility(View.GONE);
        btnGuanZhuNo.setVisibility(View.GONE);
        // Exactly one of the two buttons is visible: the "yes" button only when isFocus is "1".
        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {
            btnGuanZhuYes.setVisibility(View.VISIBLE);
        } else {
            btnGuanZhuNo.setVisibility(View.VISIBLE);
        }

        setTextView(R.id.txtForwardCount, data.get("forwardCount"));
        setTextView(R.id.txtNickName, dynamic.getUserNickName());
        // Draws page 0's tags one second later on the main thread's looper. With no images
        // viewList is empty, get(0) throws, and the catch makes this a no-op.
        new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                try {
                    ((DealImagePagerView) viewList.get(0)).refresh(tagListMap.get(0));
                } catch (Exception e) {

                }

            }
        }.sendEmptyMessageDelayed(0, 1000);

        // The counters and toggle icons are drawn separately so toggles can redraw them without
        // rebuilding the pager.
        refreshView();
    }

    /**
     * Redraws only the praise and collect icons and the four counters from `data`; the praise and
     * collect toggles call this instead of initView.
     */
    private void refreshView() {
        ImageView imgZan2 = (ImageView) findViewById(R.id.imgZan2);
        // Only the exact value "1" shows the pressed icon; null, empty or "0" all show the normal
        // one.
        if (ToolUtil.stringNotNull(data.get("isPraise")) && data.get("isPraise").equals("1")) {
            imgZan2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        } else {
            imgZan2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
        }

        ImageView imgFav = (ImageView) findViewById(R.id.imgFav);
        if (ToolUtil.stringNotNull(data.get("isCollect")) && data.get("isCollect").equals("1")) {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
        } else {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_02));
        }

        setTextView(R.id.txtPraiseCount, data.get("praiseCount"));
        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
        // The same comment count is shown a second time inside headView.
        setTextView(R.id.txtCommentsCountTip, "共" + data.get("commentsCount") + "条评论", headView);
        setTextView(R.id.txtCollectCount, data.get("collectCount"));
    }

    /**
     * Toggles following the post's author based on isFocus, sending the author as ffUserId and the
     * current user as userId. On success the local flag is flipped and initView swaps the visible
     * button; on failure only the server message is shown.
     */
    public void guanzhu(View view) {
        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {
            //取消关注
            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", params, new com.lorrorix.kingsuper.pub.OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("取消关注成功");
                        data.put("isFocus", "0");
                        initView();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {
            //关注
            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new com.lorrorix.kingsuper.pub.OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        data.put("isFocus", "1");
                        initView();
                    } else {
                        showToast(result.getMessage());
                    }

                }
            });
        }


    }

    /**
     * Hands the whole `data` map to the share view; when it reports a refresh, the result code
     * tells the caller to refresh its list.
     */
    public void showShare(View view) {
        ShareData shareData = new ShareData();
        shareData.dynamic = data;
        new ShareView(this, shareData, new OnRefreshListListener() {
            @Override
            public void onRefresh(String type) {
                setResult(RESULT_CODE_REFRESH_LIST);
            }
        }).show();
    }

    public void toUserDefaultPage(View view) {
        UserDefaultPageActivity.start(this, data.get("userId"));
    }

    /**
     * Resets every thumbnail background to white, then marks the given one blue; position must be
     * below the thumbnail count.
     */
    private void setSelectImage(int position) {
        for (int i = 0; i < contentImageList.getChildCount(); i++) {
            LinearLayout contentImage = (LinearLayout) contentImageList.getChildAt(i).findViewById(R.id.contentImage);
            contentImage.setBackgroundColor(getResources().getColor(R.color.white));
        }
        LinearLayout contentImage = (LinearLayout) contentImageList.getChildAt(position).findViewById(R.id.contentImage);
        contentImage.setBackgroundColor(getResources().getColor(R.color.blue_text));
    }


    /**
     * Each call requests the next comment page.
     */
    public void morePing(View view) {
        new LoadPingTask().execute();
    }

    /**
     * Fetches one comment page off the main thread and appends it to dataList. An empty page
     * disables the "more" row and changes its text to the no-more message; a non-empty page
     * redraws the list.
     */
    class LoadPingTask extends AsyncTask {
        List<Map<String, String>> list;

        @Override
        public String doInBackground(String[] strings) {
            // An earlier task is still loading; the "" result makes onPostExecute do nothing.
            if (isLoadPing) {
                return "";
            }
            isLoadPing = true;
            list = loadPing(pageIndex);
            // Advances even when the request fails, since loadPing then returns an empty list,
            // which onPostExecute treats like the last page.
            pageIndex++;
            dataList.addAll(list);

            return "success";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // isLoadPing is cleared only here; the "" path never set it.
            if (s.equals("success")) {
                isLoadPing = false;
                if (list.size() > 0) {
                    initPingList();
                } else {
                    headView.findViewById(R.id.contentMore).setClickable(false);
                    getTextView(R.id.txtMorePing, headView).setTextColor(getResources().getColor(R.color.gray_text));
                    setTextView(R.id.txtMorePing, "没有更多评论了", headView);
                }

            }
        }
    }

    /**
     * Rebuilds the whole comment list from dataList: author, mention-linked text, praise icon,
     * images, up to three replies with a "view all" button beyond that, and a delete button for
     * the comment's author or the post's author.
     */
    public void initPingList() {
        LinearLayout contentLongPingList = (LinearLayout) headView.findViewById(R.id.contentLongPingList);
        contentLongPingList.removeAllViews();
        // With no comments, the empty placeholder shows and the "more" row is hidden.
        if (dataList.size() > 0) {
            headView.findViewById(R.id.contentLongPingNoData).setVisibility(View.GONE);
            headView.findViewById(R.id.contentMore).setVisibility(View.VISIBLE);
        } else {
            headView.findViewById(R.id.contentLongPingNoData).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.contentMore).setVisibility(View.GONE);
        }
        for (int i = 0; i < dataList.size(); i++) {
            View child = getLayoutInflater().inflate(R.layout.article_info_ping_list_render, null);
            child.findViewById(R.id.btnDelete).setVisibility(View.GONE);
            final Map<String, String> map = dataList.get(i);
            setTextView(R.id.txtNickName, map.get("userNickName"), child);
            ImageView imgHead = (ImageView) child.findViewById(R.id.imgHead);
            imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDefaultPageActivity.start(ArticleInfoActivity.this, map.get("userId"));
                }
            });
            loaderUserHead.displayImage(map.get("userImg"), imgHead);

            String comment = map.get("comment");
            // Mention links are appended after the comment text, one anchor per id, with the
            // nickname taken from atUserNames.
            if (ToolUtil.stringNotNull(map.get("atUserIds"))) {
                String[] atUserIds = map.get("atUserIds").split(",");
                for (int ii = 0; ii < atUserIds.length; ii++) {
                    comment += "<a href='http://userInfo?userId=" + atUserIds[ii] + "'>@" + atUserNames.get(atUserIds[ii]) + "</a>";
                }
            }
            TextView txtComment = (TextView) child.findViewById(R.id.txtComment);
            ToolUtil.setTextViewLinkAndImage(txtComment, comment);
            // Forwards a tap on the text to the view three levels up, so tapping the text runs
            // that ancestor's click handler.
            txtComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((View) view.getParent().getParent().getParent()).performClick();
                }
            });

            ImageView imgZan = (ImageView) child.findViewById(R.id.imgZan);
            if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
            } else {
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
            }

            final int index = i;
            child.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row's own map, so a successful toggle updates the object held in
                    // dataList.
                    doZanPingLun(index, map);
                }
            });


            setTextView(R.id.txtCreateTime, map.get("createTimeStr"), child);
            setTextView(R.id.txtZanCount, map.get("praiseCount"), child);

            ArticlePingImageListView articlePingImageListView = (ArticlePingImageListView) child.findViewById(R.id.articlePingImageListView);
            articlePingImageListView.refresh(map.get("imgs"));

            // The replies stored under this comment's smdcId by loadPing or addPingLunItem.
            final List<Map<String, String>> chList = pingList.get(map.get("smdcId"));
            LinearLayout contentList = (LinearLayout) child.findViewById(R.id.contentList);
            if (chList != null && chList.size() > 0) {
                contentList.setVisibility(View.VISIBLE);
                // Reply rows are the layout's existing children of contentList, reused by position
                // rather than inflated; all but the "view replies" button are hidden before being
                // filled.
                for (int ci = 0; ci < contentList.getChildCount(); ci++) {
                    if (contentList.getChildAt(ci).getId() != R.id.btnViewHuiFu) {
                        contentList.getChildAt(ci).setVisibility(View.GONE);
                        contentList.getChildAt(ci).findViewById(R.id.btnDelete).setVisibility(View.GONE);
                    }
                }
                child.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);


                for (int ci = 0; ci < chList.size(); ci++) {
                    final Map<String, String> ch = chList.get(ci);
                    View contentChild = contentList.getChildAt(ci);

                    ArticlePingImageListView articlePingImageListViewChild = (ArticlePingImageListView) contentChild.findViewById(R.id.articlePingImageListViewChild);
                    articlePingImageListViewChild.refresh(ch.get("imgs"));
                    contentChild.setVisibility(View.VISIBLE);
                    TextView txtComment2 = (TextView) contentChild.findViewById(R.id.txtComment);
                    // A reply starts with the fixed prefix and the colored nickname of the person
                    // replied to, followed by its text.
                    String comment2 = "回复" + "  <font color='#33ACFD'>" + ch.get("toUserNickName") + "</font>" + "  " + ch.get("comment");
                    if (ToolUtil.stringNotNull(ch.get("atUserIds"))) {
                        String[] atUserIds = ch.get("atUserIds").split(",");
                        for (int ii = 0; ii < atUserIds.length; ii++) {
                            comment2 += "<a href='http://userInfo?userId=" + atUserIds[ii] + "'>@" + atUserNames.get(atUserIds[ii]) + "</a>";
                        }
                    }
                    ToolUtil.setTextViewLinkAndImage(txtComment2, comment2);
                    txtComment2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((View) view.getParent().getParent().getParent()).performClick();
                        }
                    });

                    setTextView(R.id.txtNickName, ch.get("userNickName"), contentChild);
                    setTextView(R.id.txtCreateTime, ch.get("createTimeStr"), contentChild);
                    setTextView(R.id.txtZanCount, ch.get("praiseCount"), contentChild);
                    ImageView imgHead2 = (ImageView) contentChild.findViewById(R.id.imgHead);
                    imgHead2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserDefaultPageActivity.start(ArticleInfoActivity.this, ch.get("userId"));
                        }
                    });
                    loaderUserHead.displayImage(ch.get("userImg"), imgHead2);

                    ImageView imgZan2 = (ImageView) contentChild.findViewById(R.id.imgZan);
                    if (ch.get("isPraise") != null && ch.get("isPraise").equals("1")) {
                        imgZan2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                    } else {
                        imgZan2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                    }
                    final int index2 = ci;
                    contentChild.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doZanPingLun(index2, ch);
                        }
                    });

                    // showPing reads this tag, so answering a reply passes the reply's map, whose
                    // parentId points at its thread.
                    contentChild.findViewById(R.id.contentToDo).setTag(ch);

                    // Delete is offered to the reply's author and to the post's author.
                    if (getCurrentUserId().equals(ch.get("userId")) || getCurrentUserId().equals(data.get("userId"))) {
                        //删除
                        contentChild.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                        contentChild.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deletePing(ch);
                            }
                        });
                    }


                    // Stops after the third reply. With more than three, the button shows the
                    // total and opens PingMoreView with the full list; five replies give three
                    // rows and a button showing 5.
                    if (ci == 2) {
                        if (chList.size() > 3) {
                            child.findViewById(R.id.btnViewHuiFu).setVisibility(View.VISIBLE);
                            setTextView(R.id.btnViewHuiFu, "查看" + chList.size() + "条回复 >", child);
                            child.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new PingMoreView(ArticleInfoActivity.this, map, data.get("smdId"), chList).show(findViewById(R.id.rootView));
                                }
                            });
                        }
                        break;
                    }
                }

            } else {
                contentList.setVisibility(View.GONE);
            }


            // The tag showPing reads when this comment is answered.
            child.findViewById(R.id.contentToDo).setTag(map);

            if (getCurrentUserId().equals(map.get("userId")) || getCurrentUserId().equals(data.get("userId"))) {
                //删除
                child.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                child.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deletePing(map);
                    }
                });
            }

            contentLongPingList.addView(child);

        }
    }


    /**
     * FavUtil receives the current isCollect to pick the action. On "success" the flag flips and
     * collectCount moves by one (a non-numeric count is left unchanged); any other result string
     * is shown as the toast.
     */
    public void doFav(View view) {
        FavUtil.doFav(this, data.get("smdId"), data.get("isCollect"), data.get("smdType"), new FavUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                if (result.equals("success")) {
                    if ("1".equals(data.get("isCollect"))) {
                        data.put("isCollect", "0");
                        try {
                            data.put("collectCount", (Integer.parseInt(data.get("collectCount")) - 1) + "");
                        } catch (Exception e) {

                        }
                    } else {
                        data.put("isCollect", "1");
                        try {
                            data.put("collectCount", (Integer.parseInt(data.get("collectCount")) + 1) + "");
                        } catch (Exception e) {
                        }
                    }
                    refreshView();
                } else {
                    showToast(result);
                }
            }
        });
    }


    /**
     * Picks the cancel or add endpoint from the comment's own isPraise. On success it changes that
     * same map, which is also held in dataList or pingList, so initPingList redraws with the new
     * state: praiseCount "4" becomes "5" on add.
     */
    private void doZanPingLun(final int index, final Map<String, String> map) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", getCurrentUserId());
        params.put("smdcId", map.get("smdcId"));
        String url = "";
        if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
            //取消点赞
            url = "apiMyDynamicCommentsPraise/cancelDynamicCommentsPraise";
        } else {
            url = "apiMyDynamicCommentsPraise/dynamicCommentsPraise";
        }
        HttpUtil.doPost(url, params, new com.lorrorix.kingsuper.pub.OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                        map.put("isPraise", "0");
                        try {
                            map.put("praiseCount", (Integer.parseInt(map.get("praiseCount")) - 1) + "");
                        } catch (Exception e) {

                        }
                    } else {
                        map.put("isPraise", "1");
                        try {
                            map.put("praiseCount", (Integer.parseInt(map.get("praiseCount")) + 1) + "");
                        } catch (Exception e) {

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
     * Asks for confirmation, then deletes through PingUtil. On success the map leaves dataList and
     * the reply list under its parentId. A top-level comment's parentId is its own smdcId, so the
     * second removal finds nothing, and a missing key throws and is caught.
     */
    public void deletePing(final Map<String, String> map) {
        showDialog("提示", "确定删除此条评论？", new onDialogClick() {
            @Override
            public void onClick() {
                PingUtil.delete(ArticleInfoActivity.this, map, new PingUtil.OnResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            dataList.remove(map);
                            try {
                                pingList.get(map.get("parentId")).remove(map);
                            } catch (Exception e) {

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
     * The tapped view's tag is the comment being answered. The input view's callback stores any
     * new mention names, then adds the new comment through addPingLunItem.
     */
    public void showPing(View view) {
        final Map<String, String> map = (Map<String, String>) view.getTag();
        pingInputView = new PingInputView(this, map, data.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String s, Map<String, String> mm) {
                if (mm.get("atUserIds") != null && mm.get("atUserIds").length() > 0) {
                    // The id and name lists are paired by position, so atUserNames needs at least
                    // as many entries as atUserIds.
                    String[] temp = mm.get("atUserIds").split(",");
                    String[] temp2 = mm.get("atUserNames").split(",");
                    for (int i = 0; i < temp.length; i++) {
                        atUserNames.put(temp[i], temp2[i]);
                    }
                }
                addPingLunItem(map, mm);
            }
        });
        pingInputView.setToUser(map);
        pingInputView.show();
    }

    /**
     * Answering a comment files the new item under the target's parentId, which for a top-level
     * comment is its own smdcId and for a reply is its thread's, so all answers in a thread share
     * one flat list. Without a target the item is appended to dataList. Then the comment count
     * goes up by one and the list is redrawn.
     */
    public void addPingLunItem(Map<String, String> oldMap, Map<String, String> map) {
        if (oldMap != null && oldMap.size() > 0) {
            if (pingList.get(oldMap.get("parentId")) == null) {
                pingList.put(oldMap.get("parentId"), new ArrayList<Map<String, String>>());
            }
            pingList.get(oldMap.get("parentId")).add(map);
        } else {
            dataList.add(map);
        }
        try {
            // A missing or non-numeric count is left as it was.
            data.put("commentsCount", (Integer.parseInt(data.get("commentsCount")) + 1) + "");
        } catch (Exception e) {

        }
        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
        setTextView(R.id.txtCommentsCountTip, "共" + data.get("commentsCount") + "条评论", headView);
        initPingList();
        notifyDataSet();
    }


    /**
     * Same flow as doFav for praise: ZanUtil gets the current isPraise; on success the flag flips,
     * praiseCount moves by one and refreshView redraws; on failure a fixed toast is shown.
     */
    public void doZan(View view) {
        ZanUtil.doPraise(this, data.get("smdId"), data.get("isPraise"), new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    if ("1".equals(data.get("isPraise"))) {
                        data.put("isPraise", "0");
                        try {
                            data.put("praiseCount", (Integer.parseInt(data.get("praiseCount")) - 1) + "");
                        } catch (Exception e) {
                        }
                    } else {
                        data.put("isPraise", "1");
                        try {
                            data.put("praiseCount", (Integer.parseInt(data.get("praiseCount")) + 1) + "");
                        } catch (Exception e) {
                        }
                    }
                    refreshView();
                } else {
                    showToast("操作失败");
                }
            }
        });
    }

    /**
     * Blocking request, so it is called from LoadPingTask's background thread. Sends pageNum as
     * index + 1. Each top-level comment's replies are parsed from its "list" JSON and annotated,
     * mention names are collected, and any exception yields an empty list.
     */
    public List<Map<String, String>> loadPing(int index) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", (index + 1) + "");
            params.put("smdId", dynamic.getSmdId());
            params.put("userId", getCurrentUserId());
            ActionResult result = HttpUtil.doPost("apiMyDynamic/findDynamicCommentsBySmdId", params);
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> aa : result.getResultList()) {
                    List<Map<String, String>> chlist = ToolUtil.jsonToList(aa.get("list"));
                    if (chlist != null && chlist.size() > 0) {
                        for (Map<String, String> m : chlist) {
                            // Each reply gets a display time, its thread id in parentId, and a
                            // comma-joined atUserIds, empty when there are no mentions.
                            m.put("createTimeStr", ToolUtil.timeToStr(m.get("createTime")));
                            m.put("parentId", aa.get("smdcId"));
                            List<Map<String, String>> tempList = ToolUtil.jsonToList(m.get("atUserVoList"));
                            String atUserIds = "";
                            if (tempList != null && tempList.size() > 0) {

                                for (int i = 0; i < tempList.size(); i++) {
                                    atUserNames.put(tempList.get(i).get("userId"), tempList.get(i).get("userNickName"));
                                    atUserIds += tempList.get(i).get("userId") + ",";
                                }
                                atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                            }
                            m.put("atUserIds", atUserIds);
                        }
                    }
                    // Replaces the thread's stored replies on every load, even with null, which
                    // initPingList treats as no replies.
                    pingList.put(aa.get("smdcId"), chlist);

                    // A top-level comment is its own parent, so answering it and answering any of
                    // its replies both land in the same pingList entry.
                    aa.put("parentId", aa.get("smdcId"));
                    aa.put("createTimeStr", ToolUtil.timeToStr(aa.get("createTime")));
                    List<Map<String, String>> tempList = ToolUtil.jsonToList(aa.get("atUserVoList"));
                    String atUserIds = "";
                    if (tempList != null && tempList.size() > 0) {

                        for (int i = 0; i < tempList.size(); i++) {
                            atUserNames.put(tempList.get(i).get("userId"), tempList.get(i).get("userNickName"));
                            atUserIds += tempList.get(i).get("userId") + ",";
                        }
                        atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                    }
                    aa.put("atUserIds", atUserIds);
                }
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Hides the recommendation section when the list is empty; otherwise binds the list and
     * atUserNames into the recycler view and refreshes it.
     */
    private void initTuiJian() {
        if (tuijianList == null || tuijianList.size() <= 0) {
            findViewById(R.id.contentTuiJian).setVisibility(View.GONE);
        } else {
            findViewById(R.id.contentTuiJian).setVisibility(View.VISIBLE);
            contentDynamicList = (RecycleViewLayout) findViewById(R.id.contentDynamicList);
            new DynamicRecycleViewItem(this).init(contentDynamicList, tuijianList, atUserNames);
            contentDynamicList.refresh();
        }
    }


    /**
     * Fetches page 1 of recommended posts off the main thread. The reply's dynamicVos list becomes
     * the result list, and a non-empty ssTopic is appended at the end with isTopic set to "true".
     * Any exception returns an error message that onPostExecute shows.
     */
    class TuiJianTask extends AsyncTask {

        @Override
        public String doInBackground(String[] strings) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("pageSize", SysConstant.PAGE_LIMIT);
                map.put("pageNum", "1");
                map.put("userId", getCurrentUserId());
                map.put("stId", "");
                ActionResult result = HttpUtil.doPost("apiDynamic/findDynamicRecommend", map);
                // The list comes from the dynamicVos field of the result map, replacing whatever
                // result list the response carried.
                result.setResultList(ToolUtil.jsonToList(result.getMapList().get("dynamicVos")));
                Map<String, String> topic = ToolUtil.jsonToMap(result.getMapList().get("ssTopic"));
                if (topic != null && topic.size() > 0) {
                    topic.put("isTopic", "true");
                    result.getResultList().add(topic);
                }

                for (Map<String, String> item : result.getResultList()) {
                    List<Map<String, String>> tempList = ToolUtil.jsonToList(item.get("atUserVoList"));
                    // atUserIds is set only on items that mention someone; other items keep
                    // whatever value they arrived with.
                    if (tempList != null && tempList.size() > 0) {
                        String atUserIds = "";
                        for (int i = 0; i < tempList.size(); i++) {
                            atUserNames.put(tempList.get(i).get("userId"), tempList.get(i).get("userNickName"));
                            atUserIds += tempList.get(i).get("userId") + ",";
                        }
                        atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                        item.put("atUserIds", atUserIds);
                    }
                }
                tuijianList = result.getResultList();


                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "获取推荐动态列表失败";
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only the exact "success" marker draws the list; any other string is the error text
            // shown as a toast.
            if (s.equals("success")) {
                initTuiJian();
            } else {
                showToast(s);
            }
        }
    }

}
