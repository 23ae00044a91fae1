/*
 * Shows one dynamic post in full: an image pager with tags and a thumbnail strip, text with
 * @-mention links, follow, praise and collect state, a paged comment list with nested replies, and
 * a two-column recommendation feed. onCreate renders once from the intent data, then requests the
 * full detail by smdId; on success it replaces `data`, reruns initView and starts the first
 * comment page. Header widgets read only the shared `data` map, and each toggle writes back into
 * it before calling refreshView or initView. Comments live in dataList (top level) and pingList
 * (replies by parent id), and every loader adds to atUserNames, which link-building code reads.
 */
package com.lorrorix.kingsuper.activity.dynamic;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.lorrorix.kingsuper.activity.article.ArticlePingImageListView;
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

public class DynamicInfoActivity extends BaseActivity {
    /**
     * Set as the activity result when the share view reports a refresh, just before finish(), so
     * the caller can tell that its list should reload.
     */
    public static final int RESULT_CODE_REFRESH_LIST = 234333;

    /**
     * Model wrapper rebuilt whenever `data` is replaced; initView reads its content and nickname,
     * and loadPing reads its smdId, so it must match `data`.
     */
    Dynamic dynamic;

    /**
     * Flat string map of the post. Keys read include smdImgs, smdVideo, dynamicImgRelations,
     * title, atUserVoList, createTime, isFocus, isPraise and isCollect, plus counts. The toggle
     * handlers write new flag and count values back here.
     */
    Map<String, String> data = new HashMap<>();

    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    View headView = null;

    /**
     * Filled in onCreate before any pager sizing; every height computed here scales from it.
     */
    int screenWidth = 0;

    /**
     * Backing list for the recommendation grid, shared by the adapter and loadMoreView, so both
     * see the same items.
     */
    List<Map<String, String>> dynamicList = new ArrayList<>();

    /**
     * Pager pages in image order. tagListMap uses the same index as its key, so page i's tags are
     * always tagListMap.get(i).
     */
    List<BaseView> viewList = new ArrayList<>();
    Map<Integer, List<ImageTag>> tagListMap = new HashMap<>();

    SmartRecycleLoadMoreView loadMoreView;
    DynamicStaggeredGridAdapter adapter;
    RecyclerView listView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Comma-split smdImgs. It is only assigned when smdImgs is non-empty, so it stays null until
     * such data is seen.
     */
    String[] imageList = null;

    CustViewPager imgMore;
    LinearLayout contentImageList;

    UserInfo userInfo;
    User user;

    /**
     * Zero-based count of comment pages already loaded. loadPing sends it as pageNum + 1, and
     * LoadPingTask advances it only after a page loads without error.
     */
    int pageIndex = 0;
    /**
     * isLoadPing blocks a second LoadPingTask while one is running. loadPingFailed is reset by the
     * task and set by loadPing when the request fails or throws.
     */
    boolean isLoadPing = false;
    boolean loadPingFailed = false;
    /**
     * Top-level comments in load order, plus any the user posts. initPingList builds the comment
     * views from it.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    PingInputView pingInputView = null;

    /**
     * Replies keyed by the parent comment's smdcId. A value can be null when a comment has no
     * reply list, which initPingList treats as no replies.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();

    /**
     * userId to nickname, shared with the grid adapter. The detail, comment, recommendation and
     * new-comment paths all add to it, and mention links look names up here.
     */
    Map<String, String> atUserNames = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_info);

        // Taken before initView runs, because initView and initPingList look up several widgets
        // through headView.
        headView = findViewById(R.id.headView);

        screenWidth = ToolUtil.getScreentWidth(this);

        // Intent extras give a first draft of the post, so the page can render before the detail
        // request answers.
        data = getIntentData();
        ZuJiUtil.insert(this, data);

        // Built from the intent data so the first initView call has content and a nickname to
        // show.
        dynamic = new Dynamic(data);

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        // The two loaders differ in placeholder drawable and boolean flag: one for avatars, one
        // for post images.
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);

        contentImageList = (LinearLayout) findViewById(R.id.contentImageList);
        imgMore = (CustViewPager) findViewById(R.id.imgMore);
        // Starts the pager as a square of screen width, e.g. 1080 x 1080. The first image's load
        // listener later resizes it to that image's aspect ratio.
        imgMore.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth));

        Map<String, String> params = new HashMap<>();
        // The smdId comes from the intent extra, not from `data`, so this request works even if
        // the extras lack other fields.
        params.put("smdId", getIntent().getStringExtra("smdId"));
        params.put("userId", getCurrentUserId());
        // Callback form of doPost. The result is handled in onResult, and the code after this call
        // runs without waiting for it.
        HttpUtil
            .doPost("apiMyDynamic/findNewDynamicDetailBySmdId", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        // Replaces the whole map, so values derived in the first pass, such as
                        // atUserIds, are dropped and recomputed by the initView call that follows.
                        data = actionResult.getMapList();
                        dynamic = new Dynamic(data);
                        initView();
                        // The first comment page is loaded only now, because loadPing reads
                        // dynamic.getSmdId() from the detail data.
                        new LoadPingTask().execute();
                    } else {
                        // A failed detail request shows the server message and closes the page,
                        // whatever the first pass rendered.
                        showToast(actionResult.getMessage());
                        finish();
                    }
                }
            });

        // First pass from intent data. Any exception is swallowed, e.g. Long.parseLong on a
        // missing createTime, so onCreate still goes on to set up the grid below.
        try {
            initView();
        } catch (Exception e) {

        }
        listView = (RecyclerView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        ((DefaultItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        // With the two casts above, this turns off change animations and zeroes their duration. An
        // item change then redraws in place without the default cross-fade. Both casts assume the
        // list keeps a DefaultItemAnimator.
        listView.getItemAnimator().setChangeDuration(0);

        final StaggeredGridLayoutManager layoutManager =
            new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items between columns on its own
        // to close gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step clears the cached span of every item, so the next layout can
                // place items in either column again.
                layoutManager.invalidateSpanAssignments();
            }
        });
        listView.setLayoutManager(layoutManager);
        // Adapter and loadMoreView share dynamicList, and the adapter shares atUserNames, so names
        // added later by getData reach the grid.
        adapter = new DynamicStaggeredGridAdapter(this, dynamicList, atUserNames);
        loadMoreView = new SmartRecycleLoadMoreView(this, listView, adapter, dynamicList);
        // Loading and empty state for the grid appear inside contentNoResult. init then binds
        // paging to the refresh layout.
        loadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.contentNoResult));
        loadMoreView.init(refreshLayout);
    }

    /**
     * Height follows the target page's aspect ratio: screenWidth * bitmapHeight / bitmapWidth.
     * Example: screen 1080, bitmap 800x600 gives 1080*600/800 = 810. It animates from the current
     * height to that value over 500 ms.
     */
    private void animToImageIndex(int position) {
        DealImagePagerView dealImagePagerView =
            (DealImagePagerView) viewList.get(position);
        int height =
            screenWidth * dealImagePagerView.getBitmapHeight() / dealImagePagerView.getBitmapWidth();
        ValueAnimator animator =
            ValueAnimator.ofInt(imgMore.getLayoutParams().height, height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the value into the pager's layout params and sets them again,
                // which asks for a new layout at that height. The cast matches the LinearLayout
                // params set in onCreate.
                int height = (int) animation.getAnimatedValue();
                Log.e("value", "" + height);
                ViewGroup.LayoutParams lp = imgMore.getLayoutParams();
                (
                    (LinearLayout.LayoutParams) lp).height = height;
                imgMore.setLayoutParams(lp);
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Returns the first entry whose imgUrl equals imagePath, or null. Null also comes back when
     * list is null, or when an entry before the match has no imgUrl: the exception ends the search
     * and is caught.
     */
    private Map<String, String> getDynamicImgRelation(String imagePath, List<Map<String, String>> list) {
        try {
            for (Map<String, String> d : list) {
                if (d.get("imgUrl").equals(imagePath))
                    return d;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Rebuilds the whole header from `data`: media, title, content with mentions, meta line,
     * location, topic, avatars, follow buttons and counts. It runs on create, after the detail
     * load and after each follow change, and ends with refreshView.
     */
    private void initView() {
        // The thumbnail strip is cleared first so repeated calls do not stack duplicate
        // thumbnails.
        contentImageList.removeAllViews();
        if (ToolUtil.stringNotNull(data.get("smdImgs"))) {
            imageList = data.get("smdImgs").split(",");
        }

        // Pager and strip both start hidden. Only a post without smdVideo and with at least one
        // image shows them again.
        imgMore.setVisibility(View.GONE);
        findViewById(R.id.contentImageListScroll).setVisibility(View.GONE);
        if (!ToolUtil.stringNotNull(data.get("smdVideo"))) {
            if (imageList != null && imageList.length > 0) {
                // Cleared so pages are rebuilt from index 0 on every call. tagListMap entries are
                // overwritten under the same indexes rather than cleared.
                viewList.clear();
                imgMore.setVisibility(View.VISIBLE);
                for (int i = 0; i < imageList.length; i++) {
                    List<ImageTag> tagList = new ArrayList<>();
                    // The relation JSON is parsed again for each image, and each image is matched
                    // to its relation by URL.
                    List<Map<String, String>> dynamicImgList =
                        ToolUtil.jsonToList(data.get("dynamicImgRelations"));
                    Map<String, String> sdi = getDynamicImgRelation(imageList[i], dynamicImgList);

                    if (sdi != null && sdi.size() > 0) {
                        SsDynamicImgRelation relation = new SsDynamicImgRelation(sdi);
                        List<SsDynamicImgTagRelation> ssDynamicImgTagRelationList =
                            relation.getTagRelationList();
                        for (SsDynamicImgTagRelation d : ssDynamicImgTagRelationList) {
                            ImageTag t = new ImageTag();
                            t.lat = d.getLat();
                            t.lng = d.getLng();
                            // Tag coordinates arrive as decimal strings and are cut toward zero,
                            // e.g. "12.7" becomes 12. A non-numeric value throws here.
                            t.x = (int) Double.parseDouble(d.getPx());
                            t.y = (int) Double.parseDouble(d.getPy());
                            t.type = d.getType();
                            t.dataId = d.getDataId();
                            t.text = d.getDataName();
                            t.direction = d.getDirectionFlag();
                            tagList.add(t);
                        }
                    }

                    // Each page is given its image path and isTouch set to "false" before onCreate
                    // is called on it below.
                    DealImagePagerView v =
                        (DealImagePagerView) new DealImagePagerView(this)
                            .addParam("imagePath", imageList[i])
                            .addParam("isTouch", "false");
                    // Only the first page gets a load listener. It sets the pager height straight
                    // away from that bitmap's aspect ratio, while later pages are sized by
                    // animToImageIndex when selected.
                    if (i == 0) {
                        v.setOnImageLoadListener(new DealImagePagerView.OnImageLoadListener() {
                            @Override
                            public void onLoadComplete() {
                                DealImagePagerView dealImagePagerView =
                                    (DealImagePagerView) viewList.get(0);
                                int height =
                                    screenWidth * dealImagePagerView.getBitmapHeight() / dealImagePagerView
                                        .getBitmapWidth();
                                LinearLayout.LayoutParams lp =
                                    (LinearLayout.LayoutParams) imgMore.getLayoutParams();
                                lp.height = height;
                                imgMore.setLayoutParams(lp);
                            }
                        });
                    }
                    // Tags go in under the loop index and the page is appended at that same index,
                    // so viewList.get(i) and tagListMap.get(i) stay paired.
                    tagListMap.put(i, tagList);
                    viewList.add(v);
                    v.onCreate();
                }
                // On each page change, the pager animates to that image's height, highlights its
                // thumbnail and applies that page's tags.
                imgMore.init(viewList, new CustViewPager.OnPageListener() {
                    @Override
                    public void onPageSelected(int position) {
                        animToImageIndex(position);
                        setSelectImage(position);
                        DealImagePagerView dealImagePagerView =
                            (DealImagePagerView) viewList.get(position);
                        dealImagePagerView.refresh(tagListMap.get(position));
                    }
                });

                // The thumbnail strip is built only for two or more images. Each thumbnail loads
                // its image, and a tap highlights it and moves the pager to it.
                if (imageList.length > 1) {
                    findViewById(R.id.contentImageListScroll).setVisibility(View.VISIBLE);
                    for (int i = 0; i < imageList.length; i++) {
                        View view =
                            getLayoutInflater().inflate(R.layout.article_info_image_item, null);
                        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                        loaderImage.displayImage(imageList[i], imgIcon);
                        // A final copy of the loop index so each click listener keeps its own
                        // position.
                        final int index = i;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setSelectImage(index);
                                imgMore.setCurrentItem(index);
                            }
                        });
                        contentImageList.addView(view);
                    }
                    // Starts both the highlight and the pager at the first image after the strip
                    // is built.
                    setSelectImage(0);
                    imgMore.setCurrentItem(0);
                }
            }
        }
        String html = dynamic.getSmdContent();


        findViewById(R.id.txtDynamicTitle).setVisibility(View.GONE);
        if (ToolUtil.stringNotNull(data.get("title"))) {
            findViewById(R.id.txtDynamicTitle).setVisibility(View.VISIBLE);
            setTextView(R.id.txtDynamicTitle, data.get("title"));
        }

        TextView txtContent = (TextView) findViewById(R.id.txtContent);
        // Collects mentions into atUserNames and a comma-joined id string. Example: ids 12 and 34
        // give "12,34," and then "12,34" once the trailing comma is cut. With no mentions it stays
        // "", so the next check skips link building.
        List<Map<String, String>> atList = ToolUtil.jsonToList(data.get("atUserVoList"));
        String atUserIds = "";
        if (atList != null && atList.size() > 0) {
            for (int i = 0; i < atList.size(); i++) {
                atUserNames.put(atList.get(i).get("userId"), atList.get(i).get("userNickName"));
                atUserIds = atUserIds + atList.get(i).get("userId") + ",";
            }
            atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
        }
        data.put("atUserIds", atUserIds);
        if (ToolUtil.stringNotNull(data.get("atUserIds"))) {
            String[] atUserList = data.get("atUserIds").split(",");
            for (int i = 0; i < atUserList.length; i++) {
                // Each mentioned id and its nickname go through getAtUserHtml, and each result
                // feeds the next call, so all mentions end up in one string.
                html = ToolUtil.getAtUserHtml(html, atUserList[i], atUserNames.get(atUserList[i]));
            }
        }
        ToolUtil.setTextViewLinkAndImage(txtContent, html);

		// createTime must be a numeric string for Long.parseLong. The line shows the formatted
		// time, three spaces, then userJointData.
		setTextView(
				R.id.txtSchoolName,
				ToolUtil.timeToStr(Long.parseLong(data.get("createTime")))
						+ "   "
						+ data.get("userJointData"));

        setTextView(R.id.txtLocation, data.get("address"));
        // The location row is hidden when the text just set from address is empty.
        if (ToolUtil.stringIsNull(getTextView(R.id.txtLocation).getText().toString())) {
            headView.findViewById(R.id.contentLocation).setVisibility(View.GONE);
        } else {
            headView.findViewById(R.id.contentLocation).setVisibility(View.VISIBLE);
        }

        // The whole parent row of the topic title is shown or hidden. A tap opens the topic page,
        // passing topicTitle.
        if (ToolUtil.stringNotNull(data.get("topicTitle"))) {
            ((View) findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
            setTextView(R.id.txtTopicTitle, data.get("topicTitle"));

            findViewById(R.id.txtTopicTitle).setClickable(true);
            findViewById(R.id.txtTopicTitle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DynamicInfoActivity.this, TopicPageActivity.class);
                    intent.putExtra("topicTitle", data.get("topicTitle"));
                    startActivity(intent);
                }
            });
        } else {
            ((View) findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
        }

        ImageView imgHead = (ImageView) findViewById(R.id.imgHead);
        ImageView imgHead2 = (ImageView) headView.findViewById(R.id.imgHead2);

        // imgHead shows the post author's avatar; imgHead2 in headView shows the current user's
        // avatar.
        loaderUserHead.displayImage(data.get("userImg"), imgHead);
        loaderUserHead.displayImage(user.getUserImg(), imgHead2);

        Button btnGuanZhuNo = (Button) findViewById(R.id.btnGuanZhuNo);
        Button btnGuanZhuYes = (Button) findViewById(R.id.btnGuanZhuYes);

        // Both follow buttons are hidden first so exactly one is shown below, whatever an earlier
        // call left visible.
        btnGuanZhuYes.setVisibility(View.GONE);
        btnGuanZhuNo.setVisibility(View.GONE);

        // 1是  0否
        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {
            btnGuanZhuYes.setVisibility(View.VISIBLE);
        } else {
            btnGuanZhuNo.setVisibility(View.VISIBLE);
        }

        setTextView(R.id.txtForwardCount, data.get("forwardCount"));
        setTextView(R.id.txtNickName, dynamic.getUserNickName());

        // One second after each initView call, the first page's tags are applied. When viewList is
        // empty (video or no images) the get throws and the exception is swallowed. The Handler
        // uses the Looper of the thread that called initView.
        new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                try {
                    DealImagePagerView dealImagePagerView =
                        (DealImagePagerView) viewList.get(0);
                    dealImagePagerView.refresh(tagListMap.get(0));
                } catch (Exception e) {

                }
            }
        }.sendEmptyMessageDelayed(0, 1000);

        refreshView();
    }

    /**
     * Updates only the praise and collect icons and the counters. The praise and collect handlers
     * call this instead of the full initView after changing `data`.
     */
    private void refreshView() {
        // 1是  0否
        ImageView imgZan2 = (ImageView) findViewById(R.id.imgZan2);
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
        // The comment-count tip sits in headView, so the lookup goes through that view.
        setTextView(
            R.id.txtCommentsCountTip, "共" + data.get("commentsCount") + "条评论", headView);
        setTextView(R.id.txtCollectCount, data.get("collectCount"));
    }

    /**
     * The current isFocus picks the endpoint: cancel when it is "1", save otherwise. Both send the
     * author's userId as ffUserId plus the current user. On success the flag is flipped and
     * initView reruns to swap the buttons. On failure `data` is left unchanged.
     */
    public void guanzhu(View view) {
        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {
            Map<String, String> map = new HashMap<>();
            map.put("ffUserId", data.get("userId"));
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        showToast("取消关注成功");
                        data.put("isFocus", "0");
                        initView();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("ffUserId", data.get("userId"));
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        showToast("关注成功");
                        data.put("isFocus", "1");
                        initView();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Hands the whole post map to ShareView. When that view reports a refresh, this page sets
     * RESULT_CODE_REFRESH_LIST and closes.
     */
    public void showShare(View view) {
        ShareData shareData = new ShareData();
        shareData.dynamic = data;
        new ShareView(this, shareData, new OnRefreshListListener() {
            @Override
            public void onRefresh(String type) {
                setResult(RESULT_CODE_REFRESH_LIST);
                finish();
            }
        }).show();
    }

    public void toUserDefaultPage(View view) {
        UserDefaultPageActivity.start(this, data.get("userId"));
    }

    /**
     * Resets every thumbnail's contentImage background to white, then colours the selected one
     * blue. selectIndex must be below the strip's child count.
     */
    private void setSelectImage(int selectIndex) {
        for (int i = 0; i < contentImageList.getChildCount(); i++) {
            ((LinearLayout) contentImageList.getChildAt(i).findViewById(R.id.contentImage))
                .setBackgroundColor(getResources().getColor(R.color.white));
        }
        ((LinearLayout) contentImageList.getChildAt(selectIndex).findViewById(R.id.contentImage))
            .setBackgroundColor(getResources().getColor(R.color.blue_text));
    }

    /**
     * Asks for the next comment page. If a load is already running, the task returns at once
     * without doing anything.
     */
    public void morePing(View view) {
        new LoadPingTask().execute();
    }

    /**
     * Rebuilds every comment row from dataList and pingList on each call: after a page loads, a
     * praise, a delete or a new comment. With no comments the no-data view shows and the more
     * button is hidden.
     */
    private void initPingList() {
        LinearLayout contentLongPingList =
            (LinearLayout) headView.findViewById(R.id.contentLongPingList);

        contentLongPingList.removeAllViews();

        if (dataList.size() > 0) {
            headView.findViewById(R.id.contentLongPingNoData).setVisibility(View.GONE);
            headView.findViewById(R.id.contentMore).setVisibility(View.VISIBLE);
        } else {
            headView.findViewById(R.id.contentLongPingNoData).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.contentMore).setVisibility(View.GONE);
        }

        for (int i = 0; i < dataList.size(); i++) {
            // Each row is inflated fresh with its delete button hidden. It is shown again only
            // after the ownership check at the end of the loop.
            View view = getLayoutInflater().inflate(R.layout.article_info_ping_list_render, null);
            view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
            final Map<String, String> map = dataList.get(i);

            setTextView(R.id.txtNickName, map.get("userNickName"), view);

            final ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
            imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDefaultPageActivity.start(DynamicInfoActivity.this, map.get("userId"));
                }
            });
            loaderUserHead.displayImage(map.get("userImg"), imgHead);

			// Appends one anchor per mentioned id after the comment text. The href carries the
			// escaped id and the text is "@" plus the escaped nickname from atUserNames.
			String html = map.get("comment");
			if(ToolUtil.stringNotNull(map.get("atUserIds"))){
				String[] atUserList = map.get("atUserIds").split(",");
				for (int a = 0; a < atUserList.length; a++) {
					html = html + "<a href='http://userInfo?userId=" + htmlText(atUserList[a]) +
                            "'>@" + htmlText(atUserNames.get(atUserList[a])) + "</a>";
				}
			}
            TextView txtComment = (TextView) view.findViewById(R.id.txtComment);
			ToolUtil.setTextViewLinkAndImage(txtComment, html);
            txtComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((View) view.getParent().getParent().getParent()).performClick();
                }
            });

            final ImageView imgZan = (ImageView) view.findViewById(R.id.imgZan);

            if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
            } else {
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
            }
            final int index = i;
            view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doZanPingLun(index, map);
                }
            });

            ((ArticlePingImageListView) view.findViewById(R.id.articlePingImageListView))
                .refresh(map.get("imgs"));

            // Replies for this comment are found by its smdcId, the key loadPing and
            // addPingLunItem file them under.
            final List<Map<String, String>> chList = pingList.get(map.get("smdcId"));
            final LinearLayout contentList = (LinearLayout) view.findViewById(R.id.contentList);
            if (chList != null && chList.size() > 0) {
                contentList.setVisibility(View.VISIBLE);

                // Reply slots are children already in the inflated layout and are reused by
                // position, not inflated. All except the view-more button are hidden, with their
                // delete buttons, before filling.
                for (int a = 0; a < contentList.getChildCount(); a++) {
                    if (contentList.getChildAt(a).getId() != R.id.btnViewHuiFu) {
                        contentList.getChildAt(a).setVisibility(View.GONE);
                        contentList.getChildAt(a)
                            .findViewById(R.id.btnDelete)
                            .setVisibility(View.GONE);
                    }
                }
                view.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);

                // At most three replies are drawn, because the loop breaks at index 2. Slots 0 to
                // 2 of contentList are the only ones filled.
                for (int a = 0; a < chList.size(); a++) {
                    final Map<String, String> child = chList.get(a);
                    final View chView = contentList.getChildAt(a);

                    ((ArticlePingImageListView) chView.findViewById(R.id.articlePingImageListViewChild))
                        .refresh(child.get("imgs"));

                    chView.setVisibility(View.VISIBLE);

                    TextView chTxtComment = (TextView) chView.findViewById(R.id.txtComment);
                    // A reply line is a fixed prefix, the escaped target nickname in blue, then
                    // the reply text, followed by any mention anchors built the same way as for
                    // top-level comments.
                    String chHtml =
                        "回复  <font color='#33ACFD'>" +
                            htmlText(child.get("toUserNickName")) +
                            "</font>  " +
                            child.get("comment");

					if(ToolUtil.stringNotNull(child.get("atUserIds"))){
						String[] atUserList = child.get("atUserIds").split(",");
						for (int b = 0; b < atUserList.length; b++) {
							chHtml = chHtml + "<a href='http://userInfo?userId=" + htmlText(atUserList[b]) +
                                    "'>@" + htmlText(atUserNames.get(atUserList[b])) + "</a>";
						}
					}
					ToolUtil.setTextViewLinkAndImage(chTxtComment, chHtml);
					chTxtComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((View) view.getParent().getParent().getParent()).performClick();
                        }
                    });

                    setTextView(R.id.txtNickName, child.get("userNickName"), chView);
                    setTextView(R.id.txtCreateTime, child.get("createTimeStr"), chView);

                    setTextView(R.id.txtZanCount, child.get("praiseCount"), chView);

                    ImageView chImgHead = (ImageView) chView.findViewById(R.id.imgHead);
                    chImgHead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserDefaultPageActivity.start(DynamicInfoActivity.this, child.get("userId"));
                        }
                    });
                    loaderUserHead.displayImage(child.get("userImg"), chImgHead);

                    ImageView chImgZan = (ImageView) chView.findViewById(R.id.imgZan);

                    // The heart icon shows pressed only when this reply's isPraise is "1". A
                    // missing key shows the normal icon.
                    if (child.get("isPraise") != null && child.get("isPraise").equals("1")) {
                        chImgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                    } else {
                        chImgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                    }
                    final int index2 = a;
                    chView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doZanPingLun(index2, child);
                        }
                    });

                    // Stores the reply map as the view's tag, the form showPing reads back with
                    // view.getTag() as its reply target.
                    chView.findViewById(R.id.contentToDo).setTag(child);
                    // Delete is offered to the reply's author and to the post's owner.
                    if (getCurrentUserId().equals(child.get("userId")) ||
                        getCurrentUserId().equals(data.get("userId"))) {
                        chView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                        chView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deletePing(child);
                            }
                        });
                    }

                    // 超过3条
                    if (a == 2) {
                        if (chList.size() > 3) {
                            view.findViewById(R.id.btnViewHuiFu).setVisibility(View.VISIBLE);
                            setTextView(
                                R.id.btnViewHuiFu, "查看" + chList.size() + "条回复 >", view);
                            view
                                .findViewById(R.id.btnViewHuiFu)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new PingMoreView(
                                            DynamicInfoActivity.this,
                                            map,
                                            data.get("smdId"), chList).show(findViewById(R.id.rootView));
                                    }
                                });
                        }
                        break;
                    }
                }
            } else {
                contentList.setVisibility(View.GONE);
            }

            // The top-level comment map becomes its contentToDo tag too, so a reply can target it.
            // Delete follows the same rule as for replies.
            view.findViewById(R.id.contentToDo).setTag(map);
            if (getCurrentUserId().equals(map.get("userId")) ||
                getCurrentUserId().equals(data.get("userId"))) {
                view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deletePing(map);
                    }
                });
            }
            contentLongPingList.addView(view);
        }
    }

    private static String htmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Sends the post id, current collect flag and smdType to FavUtil. On "success" it flips
     * isCollect and moves collectCount by one, e.g. "3" becomes "4". A non-numeric count is left
     * as it is. Any other result string is shown as a toast.
     */
    public void doFav(View view) {
        FavUtil.doFav(
            this,
            data.get("smdId"),
            data.get("isCollect"), data.get("smdType"),
            new FavUtil.OnResultListener() {
                @Override
                public void onResult(String result) {
                    if (result.equals("success")) {
                        if ("1".equals(data.get("isCollect"))) {
                            data.put("isCollect", "0");
                            try {
                                data.put(
                                    "collectCount",
                                    "" + (Integer.parseInt(data.get("collectCount")) - 1));
                            } catch (Exception e) {
                            }
                        } else {
                            data.put("isCollect", "1");
                            try {
                                data.put(
                                    "collectCount",
                                    "" + (Integer.parseInt(data.get("collectCount")) + 1));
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
     * The current isPraise of the given comment or reply picks the endpoint. On success the flag
     * and praiseCount are changed in that same map object, which dataList or pingList also holds,
     * so the initPingList rebuild shows the new state.
     */
    private void doZanPingLun(final int index, final Map<String, String> map) {
        String url = "apiMyDynamicCommentsPraise/dynamicCommentsPraise";
        if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
            url = "apiMyDynamicCommentsPraise/cancelDynamicCommentsPraise";
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", getCurrentUserId());
        params.put("smdcId", map.get("smdcId"));
        HttpUtil.doPost(url, params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                        map.put("isPraise", "0");
                        try {
                            map.put(
                                "praiseCount",
                                "" + (Integer.parseInt(map.get("praiseCount")) - 1));
                        } catch (Exception e) {
                        }
                    } else {
                        map.put("isPraise", "1");
                        try {
                            map.put(
                                "praiseCount",
                                "" + (Integer.parseInt(map.get("praiseCount")) + 1));
                        } catch (Exception e) {
                        }
                    }
                    initPingList();
                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    /**
     * After the user confirms, PingUtil deletes the comment. On success the map is removed by
     * identity from dataList and from the reply list under its parentId. A top-level comment's
     * parentId is its own smdcId, so only one of the two removals matches. A missing reply list
     * throws and is swallowed.
     */
    public void deletePing(final Map<String, String> map) {
        showDialog("提示", "确定删除此条评论？", new onDialogClick() {
            @Override
            public void onClick() {
                PingUtil.delete(DynamicInfoActivity.this, map, new PingUtil.OnResultListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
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

    public void showPing(View view) {
        // The tapped view's tag is the reply target: a comment or reply map stored by
        // initPingList, or whatever tag the tapped view has.
        final Map<String, String> map = (Map<String, String>) view.getTag();
        pingInputView =
            new PingInputView(this, map, data.get("smdId"),
                new PingInputView.OnPingListener() {
                    @Override
                    public void onResult(String result, Map<String, String> tag) {
                        // The new comment's tag carries comma-separated atUserIds and atUserNames
                        // paired by position. They are added to the shared atUserNames so the new
                        // comment's mention links get names.
                        if (tag.get("atUserIds") != null &&
                            tag.get("atUserIds").length() > 0) {
                            String[] atUserIds = tag.get("atUserIds").split(",");
                            String[] atUserNames = tag.get("atUserNames").split(",");
                            for (int i = 0; i < atUserIds.length; i++) {
                                DynamicInfoActivity.this.atUserNames.put(atUserIds[i], atUserNames[i]);
                            }
                        }
                        addPingLunItem(map, tag);
                    }
                });
        pingInputView.setToUser(map);
        pingInputView.show();
    }

    /**
     * With a non-empty target, the new map joins the reply list under the target's parentId,
     * created if absent. A top-level target's parentId is its own smdcId, and a reply's is its
     * parent's, so replies always group under the top-level comment. Otherwise it is a new
     * top-level comment. commentsCount goes up by one either way.
     */
    public void addPingLunItem(Map<String, String> toUser, Map<String, String> map) {
        if (toUser != null && toUser.size() > 0) {
            if (pingList.get(toUser.get("parentId")) == null) {
                pingList.put(toUser.get("parentId"), new ArrayList<Map<String, String>>());
            }
            pingList.get(toUser.get("parentId")).add(map);
        } else {
            dataList.add(map);
        }
        try {
            data.put("commentsCount", "" + (Integer.parseInt(data.get("commentsCount")) + 1));
        } catch (Exception e) {
        }
        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
        setTextView(
            R.id.txtCommentsCountTip, "共" + data.get("commentsCount") + "条评论", headView);
        initPingList();
        notifyDataSet();
    }

    /**
     * Same toggle pattern for the post's own praise: ZanUtil gets smdId and the current flag. On
     * success isPraise flips and praiseCount moves by one before refreshView. On failure a fixed
     * toast is shown.
     */
    public void doZan(View view) {
        ZanUtil.doPraise(
            this,
            data.get("smdId"),
            data.get("isPraise"),
            new ZanUtil.OnResultListener() {
                @Override
                public void onResult(boolean isSuccess) {
                    if (isSuccess) {
                        if (data.get("isPraise").equals("1")) {
                            data.put("isPraise", "0");
                            try {
                                data.put(
                                    "praiseCount",
                                    "" +
                                        (Integer.parseInt(data.get("praiseCount")) - 1));
                            } catch (Exception e) {
                            }
                        } else {
                            data.put("isPraise", "1");
                            try {
                                data.put(
                                    "praiseCount",
                                    "" +
                                        (Integer.parseInt(data.get("praiseCount")) + 1));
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
     * Loads the next comment page. doInBackground fills `list` and appends it to dataList, and
     * onPostExecute reads `list` to decide the view update.
     */
    class LoadPingTask extends AsyncTask {
        List<Map<String, String>> list;

        @Override
        public String doInBackground(String[] p1) {
            // Returns "" when a load is already running, leaving its state alone.
            if (isLoadPing) {
                return "";
            }
            isLoadPing = true;
            loadPingFailed = false;
            list = loadPing(pageIndex);
            // On failure the guard is cleared and pageIndex is not advanced, so the next morePing
            // asks for the same page again.
            if (loadPingFailed) {
                isLoadPing = false;
                return "";
            }
            pageIndex++;
            dataList.addAll(list);
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("success")) {
                isLoadPing = false;

                // An empty page disables the more button, greys its text and shows the no-more
                // message. It returns without rebuilding, since dataList gained nothing.
                if (list.size() <= 0) {
                    headView.findViewById(R.id.contentMore).setClickable(false);
                    getTextView(R.id.txtMorePing, headView)
                        .setTextColor(getResources().getColor(R.color.gray_text));
                    setTextView(R.id.txtMorePing, "没有更多评论了", headView);
                    return;
                }
                initPingList();
            }
        }
    }

    /**
     * Synchronous doPost, with pageNum = pageIndex + 1, so index 0 asks for page 1. A failed
     * result only sets loadPingFailed, and its list is still processed and returned. Any exception
     * sets the flag and returns an empty list.
     */
    public List<Map<String, String>> loadPing(int pageIndex) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", "" + (pageIndex + 1));
            params.put("smdId", dynamic.getSmdId());
            params.put("userId", getCurrentUserId());
            ActionResult actionResult =
                HttpUtil.doPost("apiMyDynamic/findDynamicCommentsBySmdId", params);
            if (!actionResult.isSuccess()) {
                loadPingFailed = true;
            }

            // Only on the first comment page is loadMoreView's data count set, to this fixed
            // value.
            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }

            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map : actionResult.getResultList()) {
                    // Each comment's replies come as a JSON string under "list". Each reply gets a
                    // formatted time, parentId set to the parent's smdcId, and a comma-joined
                    // atUserIds built the same way as in initView.
                    List<Map<String, String>> chList = ToolUtil.jsonToList(map.get("list"));
                    if (chList != null && chList.size() > 0) {
                        for (Map<String, String> ch : chList) {
                            ch.put("createTimeStr", ToolUtil.timeToStr(ch.get("createTime")));
                            ch.put("parentId", map.get("smdcId"));
                            List<Map<String, String>> atList =
                                ToolUtil.jsonToList(ch.get("atUserVoList"));
                            String atUserIds = "";
                            if (atList != null && atList.size() > 0) {
                                for (int i = 0; i < atList.size(); i++) {
                                    atUserNames.put(
                                        atList.get(i).get("userId"),
                                        atList.get(i).get("userNickName"));
                                    atUserIds = atUserIds + atList.get(i).get("userId") + ",";
                                }
                                atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                            }
                            ch.put("atUserIds", atUserIds);
                        }
                    }
                    // The parsed reply list, null when there are none, is filed under the
                    // comment's smdcId. This replaces any list already there.
                    pingList.put(map.get("smdcId"), chList);
                    // A top-level comment's parentId is its own smdcId, which lets addPingLunItem
                    // and deletePing treat comments and replies the same way.
                    map.put("parentId", map.get("smdcId"));
                    map.put("createTimeStr", ToolUtil.timeToStr(map.get("createTime")));
                    List<Map<String, String>> atList = ToolUtil.jsonToList(map.get("atUserVoList"));
                    String atUserIds = "";
                    if (atList != null && atList.size() > 0) {
                        for (int i = 0; i < atList.size(); i++) {
                            atUserNames.put(
                                atList.get(i).get("userId"),
                                atList.get(i).get("userNickName"));
                            atUserIds = atUserIds + atList.get(i).get("userId") + ",";
                        }
                        atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                    }
                    map.put("atUserIds", atUserIds);
                }
            }
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            loadPingFailed = true;
        }
        return new ArrayList<>();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // After the base refresh, contentTuiJianTip is shown only while dataList holds at least
        // one comment.
        if (dataList != null && dataList.size() > 0) {
            findViewById(R.id.contentTuiJianTip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.contentTuiJianTip).setVisibility(View.GONE);
        }
    }

    /**
     * Sent as the stId parameter of every recommendation request; it is "" throughout this class.
     */
    private String stId = "";

    /**
     * Fetches one page of recommendations. The response's mapList holds a JSON list under
     * dynamicVos and an optional JSON map under ssTopic. A non-empty topic is added at the end
     * with isTopic set to "true". Items with mentions get atUserIds and add their names to
     * atUserNames. Exceptions give an empty list.
     */
    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", "" + (pageIndex + 1));
            params.put("userId", getCurrentUserId());
            params.put("stId", stId);
            ActionResult actionResult =
                HttpUtil.doPost("apiDynamic/findDynamicRecommend", params);

            // As in loadPing, the first page sets loadMoreView's data count to the same fixed
            // value.
            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }

            actionResult.setResultList(
                ToolUtil.jsonToList(actionResult.getMapList().get("dynamicVos")));
            Map<String, String> ssTopic =
                ToolUtil.jsonToMap(actionResult.getMapList().get("ssTopic"));
            if (ssTopic != null && ssTopic.size() > 0) {
                ssTopic.put("isTopic", "true");
                actionResult.getResultList().add(ssTopic);
            }
            for (Map<String, String> map : actionResult.getResultList()) {
                List<Map<String, String>> atList = ToolUtil.jsonToList(map.get("atUserVoList"));
                // Unlike loadPing, items without mentions get no atUserIds key at all, not an
                // empty string.
                if (atList != null && atList.size() > 0) {
                    String atUserIds = "";
                    for (int i = 0; i < atList.size(); i++) {
                        atUserNames.put(
                            atList.get(i).get("userId"),
                            atList.get(i).get("userNickName"));
                        atUserIds = atUserIds + atList.get(i).get("userId") + ",";
                    }
                    atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                    map.put("atUserIds", atUserIds);
                }
            }
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Map<String, String>>();
    }
}
