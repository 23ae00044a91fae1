/*
 * Shows one user's posts (a counselor's, or an organization member's when an organId extra is
 * present) under a profile header, with inline comments, likes, follows and sharing. onCreate
 * reads organId and dataUserId from the intent, builds the header and a SimpleAdapter over
 * dataList, and hands paging to SmartLoadMoreView, which is given the same list and adapter.
 * getData supplies each page through the blocking form of HttpUtil.doPost; loadUser fetches the
 * profile on its own and passes it to initView. getData also fills pingList and atUserNames, which
 * getView reads by smdId and user id. Click handlers change the row maps in place and then call
 * notifyDataSetChanged to redraw.
 */
package com.lorrorix.kingsuper.activity.org.counselor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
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
import com.lorrorix.kingsuper.activity.defaultPageView.ImageContainer;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.org.util.ZiXunUtil;
import com.lorrorix.kingsuper.activity.user.userPage.UserPageActivity;
import com.lorrorix.kingsuper.activity.util.ImageViewActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.BitmapBlurUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.JCView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 顾问动态2
 */
public class OrgCounselorDynamicActivity2 extends BaseActivity {
    SmartLoadMoreView loadMoreView;
    SimpleAdapter adapter;
    CustListView listView;
    private SmartRefreshLayout refreshLayout;
    List<Map<String, String>> dataList = new ArrayList<>();
    View headView;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    //屏幕宽度
    int screenWidth = 0;
    //机构id
    String organId = "";
    //顾问id
    String dataUserId;
    //UI组件
    ImageView bgMine;
    //机构信息UI
    LinearLayout contentOrg;
    //评论列表
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    //10dp的尺寸
    int dp10;
    //@用户id:用户名
    Map<String, String> atUserNames = new HashMap<>();

    /**
     * Neither start helper opens this screen: both open UserPageActivity for the given user,
     * passing the organ id and name in the extras map.
     */
    public static void startOrg(Context context, String useId, String organId, String orgName) {
        Map<String, String> param = new HashMap<>();
        param.put("organId", organId);
        param.put("organName", orgName);
        UserPageActivity.start(context, useId, param);
    }

    /**
     * Works like startOrg, but puts the id under the counselorId key, so the receiving page gets
     * no organId.
     */
    public static void startCounselor(Context context, String userId, String counselorId, String organName) {
        Map<String, String> param = new HashMap<>();
        param.put("counselorId", counselorId);
        param.put("organName", organName);
        UserPageActivity.start(context, userId, param);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // organId selects the mode: a non-empty value sets the organization title and makes
        // initView request organization details. dataUserId names the user whose profile and posts
        // are loaded, and every request sends it as toUserId or userId, whatever the extra holds.
        organId = getIntent().getStringExtra("organId");
        dataUserId = getIntent().getStringExtra("dataUserId");
        // dp10 becomes the bottom margin of the square video view in every row.
        dp10 = ToolUtil.dip2px(this, 10);
        screenWidth = ToolUtil.getScreentWidth(this);
        setContentView(R.layout.org_counselor_dynamic2);
        if (ToolUtil.stringNotNull(organId)) setTextView(R.id.txtTitle, "机构动态");
        else setTextView(R.id.txtTitle, "顾问动态");
        // user is read later in showPing to label a locally added comment with the signed-in
        // user's nickname.
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        // The header is inflated with no parent and added with addHeaderView, so its blurred
        // background, head image and organization block scroll with the rows.
        headView = getLayoutInflater().inflate(R.layout.org_counselor_dynamic2_head_view, null);
        bgMine = (ImageView) headView.findViewById(R.id.bgMine);
        contentOrg = (LinearLayout) headView.findViewById(R.id.contentOrg);
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh restarts paging through loadMoreView.reload. The field is assigned
        // further down in onCreate, before any refresh gesture can reach this listener.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        loaderUserHead = new AsyncLoader(OrgCounselorDynamicActivity2.this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(OrgCounselorDynamicActivity2.this, R.drawable.default_image_01, false);
        //创建适配器
        adapter = new SimpleAdapter(this, dataList, R.layout.app_default_page_zuixin_list_render, new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(final int index, View convertView, ViewGroup parent) {
                View view = super.getView(index, convertView, parent);
                final Map<String, String> map = dataList.get(index);
                TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
                String content = map.get("smdContent");
                // atUserIds is the comma list that getData builds. Each id is appended to the text
                // as a link labelled "@" plus the name cached in atUserNames. For example, "3,7"
                // adds two links after smdContent, and setTextViewLinkAndImage renders them.
                if (ToolUtil.stringNotNull(map.get("atUserIds"))) {
                    String[] atUsersIds = map.get("atUserIds").split(",");
                    for (int i = 0; i < atUsersIds.length; i++) {
                        content += "<a href='http://userInfo?userId=" + atUsersIds[i] + "'>@" + atUserNames.get(atUsersIds[i]) + "</a>";
                    }
                }
                ToolUtil.setTextViewLinkAndImage(txtContent, content);
                //学校名称
                String schoolName = "";
                // isGraduation picks the school line. "1", "2" and "3" each add their own phrase
                // and the school name after the formatted createTime. "3" with no school name, and
                // any other value, show only the time. createTime must parse as a long in every
                // branch.
                if (map.get("isGraduation") != null && map.get("isGraduation").equals("1")) {
                    schoolName = ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   毕业于" + map.get("schoolName");
                } else if (map.get("isGraduation") != null && map.get("isGraduation").equals("2")) {
                    schoolName = ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   来自于" + map.get("schoolName");
                } else if (map.get("isGraduation") != null && map.get("isGraduation").equals("3")) {
                    if (ToolUtil.stringNotNull(map.get("schoolName"))) {
                        schoolName = ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   想要去" + map.get("schoolName");
                    } else {
                        schoolName = ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                    }
                } else {
                    schoolName = ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                }
                setTextView(R.id.txtSchoolName, schoolName, view);
                //位置
                setTextView(R.id.txtLocation, map.get("address"), view);
                // If the address is empty, the first two children of the location view's parent
                // are set INVISIBLE, which hides them but keeps their space. Otherwise both are
                // made visible again, for recycled rows.
                if (ToolUtil.stringIsNull(getTextView(R.id.txtLocation, view).getText().toString())) {
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(0).setVisibility(View.INVISIBLE);
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
                } else {
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(0).setVisibility(View.VISIBLE);
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                }
                //话题标题
                if (ToolUtil.stringNotNull(map.get("topicTitle"))) {
                    ((View) view.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtTopicTitle, "#" + map.get("topicTitle") + "#", view);
                } else {
                    ((View) view.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
                }
                //头像
                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                // imgHead2 shows the signed-in user's picture, not the poster's.
                ImageView imgHead2 = (ImageView) view.findViewById(R.id.imgHead2);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                loaderUserHead.displayImage(getCurrentUser().getUserImg(), imgHead2);
                //关注按钮
                final Button button = (Button) view.findViewById(R.id.btnGuanZhu);
                // The listener captures the row index, and guanzhu reads dataList at that index
                // when the click happens.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(index, map.get("userId"));
                    }
                });
                // Only "1" counts as followed. The button is then made unclickable and grey,
                // although its listener stays attached.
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
                // The image grid is shown when smdImgs is non-empty or smdType is "5" or "6". For
                // those two types smdVideo is cleared in the row map itself, so the video branch
                // below does not run for them.
                final ImageContainer container = (ImageContainer) view.findViewById(R.id.imageContainer);
                container.setVisibility(View.GONE);
                if (imgs != null && imgs.length() > 0) {
                    container.setVisibility(View.VISIBLE);
                }
                if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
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
                    // A null imgs becomes "" before the split, and "".split(",") yields a single
                    // empty element, which is what ImageContainer receives.
                    container.refresh(loaderImage, (imgs == null ? "" : imgs).split(","), map);
                }
                //视频布局
                final JCView videoView = (JCView) view.findViewById(R.id.contentVideo);
                videoView.setDiaryTip(map);
                // The video area is a square as wide as the screen. For example, a 1080px screen
                // gives 1080×1080 with a dp10 bottom margin. It starts hidden on every bind and
                // appears only when smdVideo is set.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
                layoutParams.setMargins(0, 0, 0, dp10);
                videoView.setLayoutParams(layoutParams);
                videoView.setVisibility(View.GONE);
                videoView.setClickable(true);
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });
                // A non-empty smdVideo replaces the image grid. The player URL is
                // SERVER_URL_SHOW_IMAGE followed by the stored path.
                if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
                    container.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("smdVideo"), "");
                    //从diaryDetails中获取封面图
                    String videoImg = ToolUtil.getVideoCoverBySmdContent(map.get("diaryDetails"));
                    if (ToolUtil.stringNotNull(videoImg)) {
                        loaderVideo.displayImage(videoImg, videoView.thumbImageView);
                    } else {
                        loaderVideo.displayImage((imgs == null ? "" : imgs).split(",")[0], videoView.thumbImageView);
                    }
                }
                //点赞
                setTextView(R.id.txtPraiseCount, map.get("praiseCount"), view);
                //评论
                setTextView(R.id.txtCommentsCount, map.get("commentsCount"), view);
                //转发
                setTextView(R.id.txtForwardCount, map.get("forwardCount"), view);
                //评论
                LinearLayout contentPingLun = (LinearLayout) view.findViewById(R.id.contentPingLun);
                // Comments are looked up by smdId in the map getData filled. Every LinearLayout
                // child is first hidden, and then child i shows comment i, so the existing child
                // views are reused in order.
                List<Map<String, String>> pings = pingList.get(map.get("smdId"));
                if (pings != null && pings.size() > 0) {
                    contentPingLun.setVisibility(View.VISIBLE);
                    for (int i = 0; i < contentPingLun.getChildCount(); i++) {
                        if (contentPingLun.getChildAt(i) instanceof LinearLayout) {
                            contentPingLun.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                    for (int i = 0; i < pings.size(); i++) {
                        View itemPingView = contentPingLun.getChildAt(i);
                        Map<String, String> pingMap = pings.get(i);
                        setTextView(R.id.txtNickName, pingMap.get("userNickName") + "：", itemPingView);
                        setTextView(R.id.txtComment, pingMap.get("comment"), itemPingView);
                        itemPingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    contentPingLun.setVisibility(View.GONE);
                }
                //评论按钮
                view.findViewById(R.id.contentPing2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });
                view.findViewById(R.id.contentPing).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });
                //点赞
                ImageView imgZan = (ImageView) view.findViewById(R.id.imgZan);
                // isPraise must be present: "1" shows the pressed icon and any other value shows
                // the normal one.
                if (map.get("isPraise").equals("1")) {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }
                //分享
                view.findViewById(R.id.contentShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The share dialog gets the row map, and its refresh callback reloads the
                        // list through loadMoreView.refresh.
                        ShareData data = new ShareData();
                        data.dynamic = map;
                        new ShareView(OrgCounselorDynamicActivity2.this, data, new OnRefreshListListener() {
                            @Override
                            public void onRefresh(String type) {
                                loadMoreView.refresh();
                            }
                        }).show();
                    }
                });
                //赞
                view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // doPraise receives the current isPraise to decide the action. On success
                        // the flag flips and the count moves by one: "0" and "12" become "1" and
                        // "13". A count that is not a number stays as it is, but the flag still
                        // flips.
                        ZanUtil.doPraise(OrgCounselorDynamicActivity2.this, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    if (map.get("isPraise").equals("1")) {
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
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showToast("操作失败");
                                }
                            }
                        });
                    }
                });
                // A tap on the row outside the child handlers opens the same detail route as
                // images and video.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });
                return view;
            }
        };
        // SmartLoadMoreView shares dataList with the adapter. getData sets its data count on the
        // first page.
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        listView.addHeaderView(headView);
        // The title bar appears once the header's imgHead reaches or passes the top of the window
        // (y ≤ 0) and hides again below that, on every scroll change.
        listView.setScrollViewListener(new CustListView.ScrollViewListener() {
            @Override
            public void onScrollChanged(CustListView scrollView, int x, int y, int oldX, int oldY) {
                int[] location = new int[2];
                headView.findViewById(R.id.imgHead).getLocationInWindow(location);
                if (location[1] <= 0) {
                    findViewById(R.id.contentTitle).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.contentTitle).setVisibility(View.GONE);
                }
            }
        });
        // Paging starts here, and the profile request runs separately. The two responses can
        // arrive in either order.
        loadMoreView.init(refreshLayout);
        loadUser();
    }

    /**
     * Logs the four scroll coordinates at error level under the OrganInfo tag.
     */
    public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
        Log.e("OrganInfo:", x + "  " + y + "  " + oldX + "  " + oldY);

    }

    private void loadUser() {
        Map<String, String> param = new HashMap<>();
        // With type "0" and pageSize "0", this call on the post endpoint is used only for its
        // userVo entry. getData calls the same endpoint with type "3" for the posts.
        param.put("toUserId", dataUserId);
        param.put("pageSize", "0");
        param.put("pageNum", "1");
        param.put("userId", getCurrentUserId());
        param.put("type", "0");
        HttpUtil.doPost("apiMyDynamic/personalHomepage", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    String userStr = result.getMapList().get("userVo");
                    // userVo arrives as a JSON string, is converted to a flat map, and is kept in
                    // data by initView.
                    Map<String, String> map = ToolUtil.jsonToMap(userStr);
                    initView(map);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    //用户信息
    private Map<String, String> data;
    //用户
    UserInfo userInfo;
    User user;

    /**
     * showHead and toLiaoTian both read data, which is set only once loadUser has succeeded.
     */
    public void showHead(View view) {
        ImageViewActivity.start(this, view, data.get("userImg"));
    }

    public void toLiaoTian(View view) {
        // Opens a private chat with dataUserId, titled with the profile nickname, and then records
        // a consultation for organId with the value "1".
        RongIM.getInstance().startPrivateChat(this, dataUserId, data.get("userNickName"));
        //增加咨询数
        ZiXunUtil.insert(organId, "1");
    }

    //组织信息
    Map<String, String> orgData = null;

    /**
     * Fills the header from the profile map and stores it in data for showHead and toLiaoTian. The
     * blur and organization requests start from here, so they run only after the profile arrives.
     */
    private void initView(Map<String, String> data) {
        this.data = data;
        setTextView(R.id.txtNickName, data.get("userNickName"));
        if (ToolUtil.stringIsNull(data.get("schoolName"))) {
            setTextView(R.id.txtSchoolName, "学校：暂未选择");
        } else {
            setTextView(R.id.txtSchoolName, "学校：" + data.get("schoolName"));
        }
        // txtSchoolName can be written three times: the school text, then the intent's organName,
        // then the organization description if that request succeeds. The last value written is
        // the one shown.
        String organName = getIntent().getStringExtra("organName");
        setTextView(R.id.txtSchoolName, organName);
        //帖子数、关注数、粉丝数、获赞数
        setTextView(R.id.txtValue1, data.get("publishCount"));
        setTextView(R.id.txtValue2, data.get("focusCount"));
        setTextView(R.id.txtValue3, data.get("fansCount"));
        setTextView(R.id.txtValue4, data.get("praiseCount"));
        //头像
        ImageView imgHead = (ImageView) headView.findViewById(R.id.imgHead);
        loaderUserHead.displayImage(data.get("userImg"), imgHead);
        //关注
        this.findViewById(R.id.btnSiXin).setVisibility(View.VISIBLE);
        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {
            setTextView(R.id.btnGuanZhu, "已关注");
        } else {
            setTextView(R.id.btnGuanZhu, "+关注");
        }
        //模糊操作
        ImageLoader.getInstance().loadImage(SysConstant.SERVER_URL_SHOW_IMAGE + data.get("userImg"), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                if (loadedImage != null) {
                    BitmapBlurUtil.addTask(loadedImage, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            final Drawable drawable = (Drawable) msg.obj;
                            bgMine.setImageDrawable(drawable);
                            loadedImage.recycle();
                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        //机构信息
        if (ToolUtil.stringNotNull(organId)) {
            Map<String, String> param = new HashMap<>();
            param.put("userId", dataUserId);
            param.put("organId", organId);
            HttpUtil.doPost("apiOrgan/getOrganDetails", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        // orgData keeps the whole result map, and the block becomes visible only
                        // on success.
                        orgData = result.getMapList();
                        //显示机构
                        contentOrg.setVisibility(View.VISIBLE);
                        setTextView(R.id.txtSchoolName, orgData.get("description"));
                        setTextView(R.id.txtOrgName, result.getMapList().get("name"));
                        setTextView(R.id.txtAddress, result.getMapList().get("address"));
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The row map is fetched before the request is sent, so the response updates the object that
     * was clicked even if the list changes meanwhile.
     */
    private void guanzhu(final int index, String ffuserId) {
        final Map<String, String> item = dataList.get(index);
        Map<String, String> param = new HashMap<>();
        param.put("ffUserId", ffuserId);
        param.put("userId", getCurrentUserId());
        HttpUtil.doPost("apiFocusFan/saveFocusFan", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    showToast("关注成功");
                    // Only the row that was at index when clicked is marked as followed. On the
                    // next bind its button becomes unclickable and shows "已关注".
                    item.put("isFocus", "1");
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * On submit, the new comment is added locally to the list stored under the post's smdId,
     * labelled with the signed-in user's nickname. The atUserIds passed in are not used here.
     * commentsCount goes up by one when it parses as a number, and then the list redraws.
     */
    private void showPing(final Map<String, String> map) {
        PingInputView view = new PingInputView(this, null, map.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String value, Map<String, String> atUserIds) {
                pingList.get(map.get("smdId")).add(ToolUtil.createMap(new String[]{"userNickName", "comment"}, new String[]{user
                        .getUserNickName(), value}));
                try {
                    map.put("commentsCount", (Integer.parseInt(map.get("commentsCount")) + 1) + "");
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
            }
        });
        view.show();
    }

    /**
     * Routing: smdType "5" or "6" opens the long-graphic screen, "4" opens the diary detail,
     * otherwise a non-empty smdVideo opens the preview dialog, and anything else opens the article
     * page. Every map entry is copied as a string extra. Only the first two use
     * startActivityForResult, with request code 100.
     */
    private void toDetail(Map<String, String> map) {
        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
            Intent intent = new Intent(this, LongGraphicInfoNewActivity.class);
            Set<String> keys = map.keySet();
            for (String key : keys) {
                intent.putExtra(key, map.get(key));
            }
            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("4"))) {
            Intent intent = new Intent(this, DiaryDetailActivity.class);
            Set<String> keys = map.keySet();
            for (String key : keys) {
                intent.putExtra(key, map.get(key));
            }
            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
            ArticleVideoPreviewDialog.start(this, map);
        } else {
            Intent intent = new Intent(this, ArticleInfoActivity.class);
            Set<String> keys = map.keySet();
            for (String key : keys) {
                intent.putExtra(key, map.get(key));
            }
            startActivity(intent);
        }
    }

    @Override
    public List getData(int pageNum) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", (pageNum + 1) + "");
            params.put("toUserId", dataUserId);
            params.put("userId", getCurrentUserId());
            params.put("type", "3");
            ActionResult result = HttpUtil.doPost("apiMyDynamic/personalHomepage", params);
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> item : result.getResultList()) {
                    // Each post's commentList JSON is parsed and stored under its smdId. A
                    // repeated smdId replaces the earlier entry.
                    pingList.put(item.get("smdId"), ToolUtil.jsonToList(item.get("commentList")));
                    //先解析@用户
                    String atUserIds = "";
                    List<Map<String, String>> list = ToolUtil.jsonToList(item.get("atUserVoList"));
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            atUserNames.put(list.get(i).get("userId"), list.get(i).get("userNickName"));
                            atUserIds += list.get(i).get("userId") + ",";
                        }
                        // Removes the trailing comma, so "3,7," becomes "3,7". A post with no
                        // mentions keeps "", which getView treats as no links.
                        atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                    }
                    item.put("atUserIds", atUserIds);
                }
            }
            // Only the first page sets the count: 999999 if it returned anything, 0 if it was
            // empty. Later pages leave the count unchanged.
            if (pageNum == 0) {
                if (result.getResultList() != null && result.getResultList().size() > 0) {
                    loadMoreView.setDataCount(999999);
                } else {
                    loadMoreView.setDataCount(0);
                }
            }
            // The server list is returned as it is, even when it is null or empty. Any exception
            // along the way is printed and an empty list is returned instead.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
