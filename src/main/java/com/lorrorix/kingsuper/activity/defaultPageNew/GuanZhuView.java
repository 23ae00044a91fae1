/*
 * Shows a feed of posts by users the current user follows, under a header strip of those followed
 * users, and continues with recommended users once the followed posts run out. onCreate builds the
 * header, a SimpleAdapter whose getView draws either a post row or a recommended-user row from the
 * row's "listType" key, and a SmartLoadMoreView over the shared dataList. getData fetches each
 * page with a blocking request, first from the followed-posts endpoint and, after an empty answer,
 * from the recommendation endpoint. The fields loadUser and guanZhuPage carry that switch from one
 * page to the next, and page 0 or a refresh resets them. Like, collect, comment and follow
 * handlers send their request and, on success, edit the row map in place and redraw through
 * notifyDataSetChanged.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.article.ArticleVideoPreviewDialog;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.ImageLoaderListener;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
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
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.CustViewPagerNav;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the list state that getView, getData and the click handlers share; every row is a
 * string-to-string map taken from an HttpUtil result.
 */
public class GuanZhuView extends BaseView {

    /**
     * Built in onCreate; the toggle handlers and showPing call notifyDataSetChanged on it after
     * they edit a row map.
     */
    SimpleAdapter adapter;
    /**
     * Assigned only in onCreate, so code that uses it without a null check needs onCreate to have
     * run first.
     */
    SmartLoadMoreView loadMoreView;
    CustListView listView;
    /**
     * Backing list for both the adapter and loadMoreView; getView reads rows from this field by
     * position, so the adapter and this field must stay the same list object.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Comments per post, keyed by smdId. getData fills an entry for each post it fetches from that
     * post's commentList JSON, and showPing appends to it.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    BaseActivity baseActivity;
    User user;
    UserInfo userInfo;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderImage2 = null;
    int screenWidth = 0;
    View headView = null;
    LinearLayout contentUserList;
    /**
     * Followed users drawn in the header; each findMySelfFocusUserByUserId response replaces the
     * whole list.
     */
    List<Map<String, String>> userList = new ArrayList<>();
    /**
     * Tallest image height reported by each post row's pager, keyed by list position, so a
     * recycled row can take that height back before its images load.
     */
    Map<Integer, Integer> viewPagerHeightMap = new HashMap<>();
    /**
     * Maps user id to nickname for @-mentions. It is gathered across every fetched page and never
     * cleared here; getView uses it to rewrite mentions in a post's title.
     */
    Map<String, String> atUserNames = new HashMap<>();
    ImageView imgTopUserHead;
    /**
     * Side of each square thumbnail in a recommended-user row: a third of the screen width after
     * 50dp of margins. For a 1080px screen where 50dp is 150px, that is (1080 - 150) / 3 = 310px.
     */
    int imageDynamicHeight;
    private SmartRefreshLayout refreshLayout;

    /**
     * False while pages come from followed users' posts. It turns true once that source returns
     * nothing, and from then on getData asks only for recommendations until page 0 comes again.
     */
    boolean loadUser = false;
    /**
     * Page index at which the followed-posts source came back empty; getData subtracts it so that
     * recommendation pages are numbered from 1.
     */
    int guanZhuPage = 0;
    /**
     * Glide options for video previews: original size and no disk cache.
     */
    RequestOptions options;

    /**
     * The context must be a BaseActivity, or this cast throws; the view uses that activity for
     * navigation, role checks and the image loaders.
     */
    public GuanZhuView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached once here; the header avatar and the nickname on new comments in showPing come
        // from this user.
        user = getCurrentUser();
        userInfo = getCurrentUserInfo();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        imageDynamicHeight = (screenWidth - ToolUtil.dip2px(baseActivity, 50)) / 3;

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, 3);
        loaderImage2 = new AsyncLoader(baseActivity, R.drawable.default_image_01, 10, true);
        // Inflates the list layout into this view itself. The header is inflated unattached so
        // that it can be passed to addHeaderView later.
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_guanzhu_list_new, this);
        headView = LayoutInflater.from(baseActivity).inflate(R.layout.app_default_page_guanzhu_list_view_head_view, null);

        // Accounts for which isOrgOrCounselor is true don't get this header section.
        if (baseActivity.isOrgOrCounselor()) {
            headView.findViewById(R.id.contentFenXiangShunJian).setVisibility(GONE);
        }

        contentUserList = headView.findViewById(R.id.contentUserList);
        // Cleared here and again in initUserList, which refills it when the followed-users request
        // returns.
        contentUserList.removeAllViews();
        imgTopUserHead = headView.findViewById(R.id.imgTopUserHead);
        loaderUserHead.displayImage(user.getUserImg(), imgTopUserHead);


        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh resets both phase fields before the reload, so the next fetch starts
        // again with followed users' posts.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadUser = false;
                guanZhuPage = 0;
                loadMoreView.reload();
            }
        });
        // Pixel spacing used by the row layout math below; the type label sits two of these units
        // above the bottom of the media.
        final int dp15 = ToolUtil.dip2px(getContext(), 15);

        // Widest a video preview may be: the screen width minus 30dp of side margins.
        final int maxWidth = ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity, 30);
        final RoundedCorners roundedCorners = new RoundedCorners(ToolUtil.dip2px(getContext(), 10));

        options = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).diskCacheStrategy(DiskCacheStrategy.NONE);

        // SimpleAdapter itself binds only userNickName to txtNickName; getView sets every other
        // part of the row by hand.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.app_default_page_guanzhu_list_new_render, new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(final int index, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row and binds the nickname; the map is read
                // again from dataList so the handlers below close over this position's row.
                convertView = super.getView(index, convertView, parent);
                final Map<String, String> map = dataList.get(index);

                // Rows are recycled, so every section is hidden first and each branch shows only
                // its own parts; otherwise parts left over from the other row type would stay
                // visible.
                convertView.findViewById(R.id.contentDynamic).setVisibility(GONE);
                convertView.findViewById(R.id.contentUser).setVisibility(GONE);
                convertView.findViewById(R.id.contentUserTitle).setVisibility(GONE);
                convertView.findViewById(R.id.contentUserNoList).setVisibility(GONE);

                ImageView imgHead = convertView.findViewById(R.id.imgHead);
                // Tapping the avatar opens that user's page, in both row types.
                imgHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                    }
                });
                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                // Both follow buttons run the same guanzhu toggle, which reads isFocus to choose
                // between follow and unfollow; both buttons are then hidden.
                Button button = convertView.findViewById(R.id.btnGuanZhuNo);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(index, map);
                    }
                });
                Button button1 = convertView.findViewById(R.id.btnGuanZhuYes);
                button1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(index, map);
                    }
                });
                button1.setVisibility(GONE);
                button.setVisibility(GONE);

                // The image pager and the video preview box start hidden; the post branch shows
                // one of them.
                convertView.findViewById(R.id.contentImageTemp).setVisibility(GONE);
                final ImageView imgWebP = convertView.findViewById(R.id.imgWebP);
                ((View) imgWebP.getParent()).setVisibility(GONE);

                // getData sets listType to "dynamic" for posts and "user" for recommendations;
                // every row must carry it, because equals is called on it directly.
                if (map.get("listType").equals("dynamic")) {
                    final TextView tip = convertView.findViewById(R.id.tip);
                    tip.setVisibility(GONE);
                    convertView.findViewById(R.id.contentDynamic).setVisibility(View.VISIBLE);
                    // smdType 5 or 6 marks a long graphic post and 4 a diary, the same split
                    // toDetail and the share handler use; other types get no label.
                    if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
                        tip.setVisibility(VISIBLE);
                        tip.setText("长图文");
                    }
                    if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")) {
                        tip.setVisibility(VISIBLE);
                        tip.setText("日记");
                    }

                    //动态内容：视频
                    if (ToolUtil.stringNotNull(map.get("videoGif")) || ToolUtil.stringNotNull(map.get("smdVideo"))) {
                        ((View) imgWebP.getParent()).setVisibility(View.VISIBLE);
                        // A video with a GIF preview sizes its box from videoGifSize. Without one,
                        // smdMainImg is shown and the label sits at a fixed offset of 11 times
                        // 15dp.
                        if (ToolUtil.stringNotNull(map.get("videoGif"))) {
                            String sizeStr = map.get("videoGifSize");
                            int videoWidth = 0;
                            try {
                                // videoGifSize is read as "{width,height}": "{640, 360}" splits
                                // into "{640" and " 360}", which give 640 and 360 once the braces
                                // and spaces are stripped. A missing or malformed part leaves 0.
                                videoWidth = Integer.parseInt(sizeStr.split(",")[0].replaceAll("\\{", "").trim());
                            } catch (Exception ex) {
                            }
                            int videoHeight = 0;
                            try {
                                videoHeight = Integer.parseInt(sizeStr.split(",")[1].replaceAll("\\}", "").trim());
                            } catch (Exception ex) {
                            }
                            // Unknown dimensions fall back to maxWidth, so a size that can't be
                            // parsed at all gives a square box.
                            if (videoWidth == 0) {
                                videoWidth = maxWidth;
                            }
                            if (videoHeight == 0) {
                                videoHeight = maxWidth;
                            }

                            // Portrait clips get three quarters of maxWidth; landscape and square
                            // clips get the full width.
                            int newWidth = maxWidth;
                            if (videoHeight > videoWidth) {
                                newWidth = (int) (maxWidth * 0.75f);
                            }

                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ((View) imgWebP.getParent()).getLayoutParams();
                            // The height keeps the clip's aspect ratio, and multiplying before
                            // dividing keeps integer precision. With maxWidth 1000, a 640x360 clip
                            // gets a 1000 x 562 box and a 360x640 clip gets 750 x 1333.
                            param.height = videoHeight * newWidth / videoWidth;
                            param.width = newWidth;
                            param.leftMargin = dp15;

                            ((RelativeLayout.LayoutParams) tip.getLayoutParams()).topMargin = param.height - dp15 * 2;
                            ((View) imgWebP.getParent()).setLayoutParams(param);

                            // Loads through Glide rather than an AsyncLoader, at original size and
                            // without disk cache, and shows a video placeholder until the image
                            // arrives.
                            Glide.with(baseActivity).load(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("videoGif")).apply(options).placeholder(R.drawable.default_video_01).into(imgWebP);

                        } else {
                            ((RelativeLayout.LayoutParams) tip.getLayoutParams()).topMargin = dp15 * 11;
                            loaderImage.displayImage(map.get("smdMainImg"), imgWebP, new ImageLoaderListener(maxWidth));
                        }
                    } else {

                        //普通图片
                        convertView.findViewById(R.id.contentImageTemp).setVisibility(View.VISIBLE);
                        // Plain image posts show the comma-separated smdImgs in a pager; getData
                        // has already copied smdMainImg into smdImgs where it was empty.
                        CustListViewPager viewPager = convertView.findViewById(R.id.listViewPager);
                        String[] imgArr = map.get("smdImgs").split(",");
                        CustViewPagerNav viewPagerNav = convertView.findViewById(R.id.viewPagerNav);
                        // The pager reports its tallest image. The label is placed 30dp above that
                        // bottom edge, and the height is stored for this position.
                        viewPager.setOnMaxHeightChangeListener(new CustListViewPager.OnMaxHeightChangeListener() {
                            @Override
                            public void onMaxHeight(int height) {
                                ((RelativeLayout.LayoutParams) tip.getLayoutParams()).topMargin = height - dp15 * 2;
                                viewPagerHeightMap.put(index, height);
                            }
                        });
                        viewPager.init(loaderImage, imgArr, map, viewPagerNav, new GuanZhuImageView.OnImageClickListener() {
                            @Override
                            public void onClick(int position, ImageView v) {
                                toDetail(map);
                            }
                        });
                        // Reapplies a stored height right away, so a recycled row starts at its
                        // known height before its images load.
                        if (viewPagerHeightMap.get(index) != null && viewPagerHeightMap.get(index) > 0) {
                            viewPager.getLayoutParams().height = viewPagerHeightMap.get(index);
                        }
                    }

                    // createTime is parsed as a long for timeToStr; a missing or non-numeric value
                    // leaves the time blank while userJointData still shows.
                    String timeStr = "";
                    try {
                        timeStr += "" + ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                    } catch (Exception ex) {
                    }
                    String infoStr = timeStr + "   " + map.get("userJointData");
                    setTextView(R.id.txtSchoolName, infoStr, convertView);
                    TextView txtContent = convertView.findViewById(R.id.txtContent);
                    String jointTitle = map.get("jointTitle");
                    // atUserIds is the comma list built by getData. Each id is passed with its
                    // nickname from atUserNames, so a name recorded from any earlier page can be
                    // used.
                    if (ToolUtil.stringNotNull(map.get("atUserIds"))) {
                        String[] atUserIds = map.get("atUserIds").split(",");
                        for (int i = 0; i < atUserIds.length; i++) {
                            jointTitle = ToolUtil.getAtUserHtml(jointTitle, atUserIds[i], atUserNames.get(atUserIds[i]));
                        }
                    }
                    ToolUtil.setTextViewLinkAndImage(txtContent, jointTitle);
                    txtContent.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toDetail(map);
                        }
                    });

                    // A row with a topic shows the title wrapped in # and opens TopicPageActivity
                    // with it. A row without one hides the whole topic container, which a recycled
                    // row needs.
                    if (ToolUtil.stringNotNull(map.get("topicTitle"))) {
                        ((View) convertView.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
                        setTextView(R.id.txtTopicTitle, "#" + map.get("topicTitle") + "#", convertView);
                        convertView.findViewById(R.id.txtTopicTitle).setClickable(true);
                        convertView.findViewById(R.id.txtTopicTitle).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(baseActivity, TopicPageActivity.class);
                                intent.putExtra("topicTitle", map.get("topicTitle"));
                                startActivity(intent);
                            }
                        });
                    } else {
                        ((View) convertView.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(GONE);
                    }

                    // getData has already turned missing or zero like, comment and forward counts
                    // into empty strings; collectCount is passed on as the server sent it.
                    setTextView(R.id.txtPraiseCount, map.get("praiseCount"), convertView, true);
                    setTextView(R.id.txtCommentsCount, map.get("commentsCount"), convertView, true);
                    setTextView(R.id.txtForwardCount, map.get("forwardCount"), convertView, true);
                    setTextView(R.id.txtCollectCount, map.get("collectCount"), convertView, true);

                    LinearLayout contentPingLun = convertView.findViewById(R.id.contentPingLun);
                    // Comments come from pingList, not from the row map, so showPing can add one
                    // without a new fetch.
                    List<Map<String, String>> pingList1 = pingList.get(map.get("smdId"));
                    if (pingList1 != null && pingList1.size() > 0) {
                        contentPingLun.setVisibility(View.VISIBLE);
                        // Every LinearLayout child is hidden first, then one child row per comment
                        // is filled in order; the layout must hold at least as many child rows as
                        // the list has comments.
                        for (int i = 0; i < contentPingLun.getChildCount(); i++) {
                            if (contentPingLun.getChildAt(i) instanceof LinearLayout) {
                                contentPingLun.getChildAt(i).setVisibility(GONE);
                            }
                        }
                        for (int i = 0; i < pingList1.size(); i++) {
                            View pingView = contentPingLun.getChildAt(i);
                            Map<String, String> pingMap = pingList1.get(i);
                            setTextView(R.id.txtNickName, pingMap.get("userNickName") + "：", pingView);
                            setTextView(R.id.txtComment, pingMap.get("comment"), pingView);
                            pingView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        contentPingLun.setVisibility(GONE);
                    }

                    // Tapping the comment area opens the input dialog through showPing.
                    convertView.findViewById(R.id.contentPing2).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPing(map);
                        }
                    });

                    ImageView imgCollect = convertView.findViewById(R.id.imgCollect);
                    // isCollect and isPraise are compared with "1" directly, so every post row
                    // must carry both keys.
                    if (map.get("isCollect").equals("1")) {
                        imgCollect.setImageDrawable(getResources().getDrawable(R.drawable.icon_shoucang_100_pressed2));
                    } else {
                        imgCollect.setImageDrawable(getResources().getDrawable(R.drawable.icon_shoucang_100));
                    }

                    ImageView imgZan = convertView.findViewById(R.id.imgZan);
                    if (map.get("isPraise").equals("1")) {
                        imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                    } else {
                        imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_zan_100));
                    }

                    convertView.findViewById(R.id.contentShare).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The share payload goes into the field that matches smdType, by the
                            // same split as toDetail; after a share the callback reloads the list
                            // through loadMoreView.refresh.
                            ShareData data = new ShareData();
                            if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
                                data.longGraphic = map;
                            } else if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")) {
                                data.diary = map;
                            } else {
                                data.dynamic = map;
                            }
                            new ShareView(baseActivity, data, new OnRefreshListListener() {
                                @Override
                                public void onRefresh(String smdType) {
                                    loadMoreView.refresh();
                                }
                            }).show();
                        }
                    });

                    convertView.findViewById(R.id.contentCollect).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // FavUtil is given the current isCollect state and reports "success"
                            // or a message, which is shown as a toast.
                            FavUtil.doFav(baseActivity, map.get("smdId"), map.get("isCollect"), map.get("smdType"), new FavUtil.OnResultListener() {
                                @Override
                                public void onResult(String str) {
                                    // On success the row map is flipped in place and the count
                                    // adjusted. A count that can't be parsed becomes "" when
                                    // removing and "1" when adding; the redraw then reads the
                                    // edited map.
                                    if (str.equals("success")) {
                                        if (map.get("isCollect").equals("1")) {
                                            map.put("isCollect", "0");
                                            try {
                                                map.put("collectCount", "" + (Integer.parseInt(map.get("collectCount")) - 1));
                                            } catch (Exception ex) {
                                                map.put("collectCount", "");
                                            }
                                        } else {
                                            map.put("isCollect", "1");
                                            try {
                                                map.put("collectCount", "" + (Integer.parseInt(map.get("collectCount")) + 1));
                                            } catch (Exception ex) {
                                                map.put("collectCount", "1");
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        showToast(str);
                                    }
                                }
                            });
                        }
                    });

                    convertView.findViewById(R.id.contentZan).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On success the praise state flips in place. If the count can't be
                            // parsed, removing leaves it as it is and adding sets "1"; getData
                            // stores zero likes as "", so a first like goes from "" to "1".
                            ZanUtil.doPraise(baseActivity, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        if (map.get("isPraise").equals("1")) {
                                            map.put("isPraise", "0");
                                            try {
                                                map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) - 1));
                                            } catch (Exception ex) {
                                            }
                                        } else {
                                            map.put("isPraise", "1");
                                            try {
                                                map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) + 1));
                                            } catch (Exception ex) {
                                                map.put("praiseCount", "1");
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

                    // The whole post row opens its detail screen, as the text and the images do.
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toDetail(map);
                        }
                    });

                } else {

                    //推荐用户内容
                    if (map.get("userType").equals("1")) {
                        // The subtitle of a recommended user depends on userType: school for 1,
                        // city and organisation type for 4, keywords for 3, and organisation name
                        // with a fixed suffix for 5.
                        setTextView(R.id.txtSchoolName, map.get("schoolName"), convertView);
                    } else if (map.get("userType").equals("4")) {
                        setTextView(R.id.txtSchoolName, map.get("cityName") + "·" + map.get("organType"), convertView);
                    } else if (map.get("userType").equals("3")) {
                        setTextView(R.id.txtSchoolName, map.get("keywords"), convertView);
                    } else if (map.get("userType").equals("5")) {
                        setTextView(R.id.txtSchoolName, map.get("organName") + "·顾问", convertView);
                    }

                    // The section title shows only on the row that getData flagged with firstItem,
                    // which is the first row of the first recommendation page.
                    if (ToolUtil.stringNotNull(map.get("firstItem")) && map.get("firstItem").equals("true")) {
                        convertView.findViewById(R.id.contentUserTitle).setVisibility(View.VISIBLE);
                    }


                    // Each thumbnail box is made imageDynamicHeight tall before its image loads.
                    ImageView imgDynamic1 = convertView.findViewById(R.id.imgDynamic1);
                    ImageView imgDynamic2 = convertView.findViewById(R.id.imgDynamic2);
                    ImageView imgDynamic3 = convertView.findViewById(R.id.imgDynamic3);

                    ((View) imgDynamic1.getParent()).getLayoutParams().height = imageDynamicHeight;
                    ((View) imgDynamic2.getParent()).getLayoutParams().height = imageDynamicHeight;
                    ((View) imgDynamic3.getParent()).getLayoutParams().height = imageDynamicHeight;

                    TextView txtDynamicTip1 = convertView.findViewById(R.id.txtDynamicTip1);
                    TextView txtDynamicTip2 = convertView.findViewById(R.id.txtDynamicTip2);
                    TextView txtDynamicTip3 = convertView.findViewById(R.id.txtDynamicTip3);

                    // Up to three of the user's recent posts are shown. The slots start INVISIBLE
                    // rather than GONE, so empty slots still hold their space.
                    List<Map<String, String>> userDynamicList = ToolUtil.jsonToList(map.get("dynamicVoList"));
                    txtDynamicTip1.setVisibility(GONE);
                    txtDynamicTip2.setVisibility(GONE);
                    txtDynamicTip3.setVisibility(GONE);
                    LinearLayout contentUserDynamic = convertView.findViewById(R.id.contentUserDynamic);
                    contentUserDynamic.getChildAt(0).setVisibility(INVISIBLE);
                    contentUserDynamic.getChildAt(1).setVisibility(INVISIBLE);
                    contentUserDynamic.getChildAt(2).setVisibility(INVISIBLE);

                    if (userDynamicList != null && userDynamicList.size() > 0) {
                        convertView.findViewById(R.id.contentUser).setVisibility(View.VISIBLE);
                        Map<String, String> userDynamicMap1 = null;
                        Map<String, String> userDynamicMap2 = null;
                        Map<String, String> userDynamicMap3 = null;
                        // Reading past the end of the list throws and is caught, leaving that slot
                        // null; a list of two fills only the first two slots.
                        try {
                            userDynamicMap1 = userDynamicList.get(0);
                        } catch (Exception ex) {
                        }
                        try {
                            userDynamicMap2 = userDynamicList.get(1);
                        } catch (Exception ex) {
                        }
                        try {
                            userDynamicMap3 = userDynamicList.get(2);
                        } catch (Exception ex) {
                        }

                        if (userDynamicMap1 != null) {
                            contentUserDynamic.getChildAt(0).setVisibility(View.VISIBLE);
                            // The post map travels on the view's tag, so the listener opens
                            // whichever post the recycled slot holds at the time of the tap.
                            contentUserDynamic.getChildAt(0).setTag(userDynamicMap1);
                            contentUserDynamic.getChildAt(0).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toDetail((Map<String, String>) v.getTag());
                                }
                            });
                            setTextView(R.id.txtDynamic1, userDynamicMap1.get("jointTitle"), convertView);
                            // The thumbnail is the first entry of smdImgs, or smdMainImg when
                            // smdImgs is empty.
                            if (ToolUtil.stringNotNull(userDynamicMap1.get("smdImgs"))) {
                                loaderImage2.displayImage(userDynamicMap1.get("smdImgs").split(",")[0], imgDynamic1);
                            } else {
                                loaderImage2.displayImage(userDynamicMap1.get("smdMainImg"), imgDynamic1);
                            }
                            if (ToolUtil.stringNotNull(userDynamicMap1.get("smdType")) && (userDynamicMap1.get("smdType").equals("5") || userDynamicMap1.get("smdType").equals("6"))) {
                                txtDynamicTip1.setVisibility(VISIBLE);
                                txtDynamicTip1.setText("长图文");
                            }
                            if (ToolUtil.stringNotNull(userDynamicMap1.get("smdType")) && userDynamicMap1.get("smdType").equals("4")) {
                                txtDynamicTip1.setVisibility(VISIBLE);
                                txtDynamicTip1.setText("日记");
                            }


                        }
                        // The second slot is filled the same way as the first, from the user's
                        // second post.
                        if (userDynamicMap2 != null) {
                            contentUserDynamic.getChildAt(1).setVisibility(View.VISIBLE);
                            contentUserDynamic.getChildAt(1).setTag(userDynamicMap2);
                            contentUserDynamic.getChildAt(1).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toDetail((Map<String, String>) v.getTag());
                                }
                            });
                            setTextView(R.id.txtDynamic2, userDynamicMap2.get("jointTitle"), convertView);
                            if (ToolUtil.stringNotNull(userDynamicMap2.get("smdImgs"))) {
                                loaderImage2.displayImage(userDynamicMap2.get("smdImgs").split(",")[0], imgDynamic2);
                            } else {
                                loaderImage2.displayImage(userDynamicMap2.get("smdMainImg"), imgDynamic2);
                            }
                            if (ToolUtil.stringNotNull(userDynamicMap2.get("smdType")) && (userDynamicMap2.get("smdType").equals("5") || userDynamicMap2.get("smdType").equals("6"))) {
                                txtDynamicTip2.setVisibility(VISIBLE);
                                txtDynamicTip2.setText("长图文");
                            }
                            if (ToolUtil.stringNotNull(userDynamicMap2.get("smdType")) && userDynamicMap2.get("smdType").equals("4")) {
                                txtDynamicTip2.setVisibility(VISIBLE);
                                txtDynamicTip2.setText("日记");
                            }
                        }
                        // The third slot is filled the same way, from the user's third post.
                        if (userDynamicMap3 != null) {
                            contentUserDynamic.getChildAt(2).setVisibility(View.VISIBLE);
                            contentUserDynamic.getChildAt(2).setTag(userDynamicMap3);
                            contentUserDynamic.getChildAt(2).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toDetail((Map<String, String>) v.getTag());
                                }
                            });
                            setTextView(R.id.txtDynamic3, userDynamicMap3.get("jointTitle"), convertView);
                            if (ToolUtil.stringNotNull(userDynamicMap3.get("smdImgs"))) {
                                loaderImage2.displayImage(userDynamicMap3.get("smdImgs").split(",")[0], imgDynamic3);
                            } else {
                                loaderImage2.displayImage(userDynamicMap3.get("smdMainImg"), imgDynamic3);
                            }
                            if (ToolUtil.stringNotNull(userDynamicMap3.get("smdType")) && (userDynamicMap3.get("smdType").equals("5") || userDynamicMap3.get("smdType").equals("6"))) {
                                txtDynamicTip3.setVisibility(VISIBLE);
                                txtDynamicTip3.setText("长图文");
                            }
                            if (ToolUtil.stringNotNull(userDynamicMap3.get("smdType")) && userDynamicMap3.get("smdType").equals("4")) {
                                txtDynamicTip3.setVisibility(VISIBLE);
                                txtDynamicTip3.setText("日记");
                            }
                        }

                    } else {
                        // A recommended user with no posts shows the empty placeholder instead of
                        // the thumbnails.
                        convertView.findViewById(R.id.contentUserNoList).setVisibility(View.VISIBLE);
                    }

                    //跳转用户主页
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserDefaultPageActivity.start(getContext(), map.get("userId"));
                        }
                    });
                }

                return convertView;
            }
        };
        listView.addHeaderView(headView);

        // SmartLoadMoreView is handed this view along with the adapter and the dataList that
        // getView reads.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        Map<String, String> params = new HashMap<>();
        params.put("userId", getCurrentUserId());
        // Fetches the header strip of followed users, the same request as refreshTitle; the strip
        // is redrawn whenever a response arrives, while the first page loads separately.
        HttpUtil.doPost("apiFocusFan/findMySelfFocusUserByUserId", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    userList = result.getResultList();
                    initUserList();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
        // init runs last, after the adapter, the header and the refresh listener are all in place.
        loadMoreView.init(refreshLayout);
    }

    /**
     * Reloads the header strip of followed users; notifyDataSet calls it, so every data-set notice
     * also fetches the header again.
     */
    private void refreshTitle() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", getCurrentUserId());
        HttpUtil.doPost("apiFocusFan/findMySelfFocusUserByUserId", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    userList = result.getResultList();
                    initUserList();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    //关注 / 取消关注
    private void guanzhu(final int index, final Map<String, String> map) {
        // Chooses the request from isFocus: "1" unfollows, and any other value, including a
        // missing one, follows. ffUserId is the row's user and userId the current one. On success
        // the row's isFocus flips and the list redraws; on failure the server message is shown and
        // the row stays as it was.
        if (ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {
            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", map.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("取消关注成功");
                        map.put("isFocus", "0");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("ffUserId", map.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        map.put("isFocus", "1");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Opens the comment input for this post. On a result, the comment is appended to pingList
     * under the post's smdId with the current user's nickname, and commentsCount goes up; if the
     * count isn't a number (getData stores zero as ""), it stays unchanged while the comment still
     * appears.
     */
    private void showPing(final Map<String, String> map) {
        PingInputView pingInputView = new PingInputView(baseActivity, null, map.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String comment, Map<String, String> resultMap) {
                pingList.get(map.get("smdId")).add(ToolUtil.createMap(new String[]{"userNickName", "comment"}, new String[]{user.getUserNickName(), comment}));
                try {
                    map.put("commentsCount", "" + (Integer.parseInt(map.get("commentsCount")) + 1));
                } catch (Exception ex) {
                }
                adapter.notifyDataSetChanged();
            }
        });
        pingInputView.show();
    }

    /**
     * Routes by smdType before anything else: 5 or 6 goes to the long graphic screen and 4 to the
     * diary screen. Only after that does a non-empty smdVideo open the video preview dialog, and
     * everything else goes to the article screen, so a diary that has a video still opens as a
     * diary.
     */
    public void toDetail(Map<String, String> map) {
        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
            Intent intent;
            intent = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
            // Every map entry is copied as a string extra, so the detail screen gets the row as
            // the list holds it, including keys that getData added, such as listType and
            // atUserIds.
            for (String ps : map.keySet()) {
                intent.putExtra(ps, map.get(ps));
            }
            // All three detail screens are started with the same request code, 100.
            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")) {
            Intent intent;
            intent = new Intent(baseActivity, DiaryDetailActivity.class);
            for (String ps : map.keySet()) {
                intent.putExtra(ps, map.get(ps));
            }
            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
            ArticleVideoPreviewDialog.start(baseActivity, map);
        } else {
            Intent intent;
            intent = new Intent(baseActivity, ArticleInfoActivity.class);
            for (String ps : map.keySet()) {
                intent.putExtra(ps, map.get(ps));
            }
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Rebuilds the header strip from userList: it clears the strip, then inflates one
     * avatar-and-name view per followed user, and each view opens that user's page. A null or
     * empty list leaves the strip empty.
     */
    private void initUserList() {
        contentUserList.removeAllViews();
        if (userList != null && userList.size() > 0) {
            for (int i = 0; i < userList.size(); i++) {

                final Map<String, String> map = userList.get(i);
                View userView = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_guanzhu_list_view_head_view_user, null);
                setTextView(R.id.txtUserNickName, map.get("userNickName"), userView);
                ImageView imgHead = userView.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                userView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(getContext(), map.get("userId"));
                    }
                });

                contentUserList.addView(userView);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resets the feed phase, then asks for page 0 again once the list is built, as a
        // pull-to-refresh does.
        loadUser = false;
        guanZhuPage = 0;
        super.onRefresh();
        // loadMoreView is assigned only in onCreate, so a refresh before that only resets the
        // phase fields.
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        // Passes the notice on, then fetches the header strip of followed users again.
        super.notifyDataSet();
        refreshTitle();
    }

    @Override
    public List getData(int page) {
        // Builds one page with blocking requests and returns its rows, or an empty list on any
        // exception. While loadUser is false it asks for followed users' posts; an empty answer
        // switches this page and every later one to recommendations, until page 0 comes again.
        try {

            Map<String, String> params = new HashMap<>();
            // The server counts pages from 1, so list page 0 is sent as pageNum 1.
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", "" + (page + 1));
            params.put("userId", getCurrentUserId());
            // Page 0 means a reload: the phase goes back to followed posts, and the loader's data
            // count is set back to 999999.
            if (page == 0) {
                //page 第一页的时候，为重新加载
                loadUser = false;
                loadMoreView.setDataCount(999999);
            }

            if (!loadUser) {
                // Recorded on every followed-posts call, so after the switch it holds the page
                // index that came back empty.
                guanZhuPage = page;
                ActionResult result = HttpUtil.doPost("apiDynamic/findFocusUserDynamic", params);
                if (result.getResultList() != null && result.getResultList().size() > 0) {
                    for (Map<String, String> map : result.getResultList()) {
                        // Tags the row for getView and stores its comments by smdId for the
                        // comment block.
                        map.put("listType", "dynamic");
                        pingList.put(map.get("smdId"), ToolUtil.jsonToList(map.get("commentList")));
                        // An empty smdImgs takes smdMainImg, so the pager in getView has an image
                        // list to split.
                        if (ToolUtil.stringIsNull(map.get("smdImgs"))) {
                            map.put("smdImgs", map.get("smdMainImg"));
                        }

                        // Mentioned users go into atUserNames, and their ids are joined into
                        // atUserIds. Users 7 and 9 give "7,9,", then "7,9" once the trailing comma
                        // is cut; a post with no mentions gets "".
                        List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(map.get("atUserVoList"));
                        String atUserIds = "";
                        if (atUserVoList != null && atUserVoList.size() > 0) {
                            for (int i = 0; i < atUserVoList.size(); i++) {
                                atUserNames.put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
                                atUserIds += atUserVoList.get(i).get("userId") + ",";
                            }
                            atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                        }
                        map.put("atUserIds", atUserIds);

                        // Missing or zero counts become "", so rows show no number; the toggle
                        // handlers then fail to parse "" and use their fallbacks.
                        if (ToolUtil.stringIsNull(map.get("praiseCount")) || map.get("praiseCount").equals("0")) {
                            map.put("praiseCount", "");
                        }
                        if (ToolUtil.stringIsNull(map.get("commentsCount")) || map.get("commentsCount").equals("0")) {
                            map.put("commentsCount", "");
                        }
                        if (ToolUtil.stringIsNull(map.get("forwardCount")) || map.get("forwardCount").equals("0")) {
                            map.put("forwardCount", "");
                        }
                    }
                    return result.getResultList();
                }
            }
            List list = new ArrayList<>();
            Map<String, String> map = ToolUtil.createMap("tuijian", "true");
            list.add(map);
            // From here on every page is a recommendation page, until page 0 resets the flag.
            loadUser = true;

            // Recommendation pages count from 1 at the switch. If list page 2 of followed posts
            // came back empty, guanZhuPage is 2, so page 2 asks for pageNum 1 and page 3 for
            // pageNum 2.
            params.put("pageNum", "" + (page - guanZhuPage + 1));
            ActionResult result = HttpUtil.doPost("apiDynamic/findNoFocusUserDynamicRecommend", params);
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> map2 : result.getResultList()) {
                    // Rows are tagged "user" so getView draws them as recommendations. isFocus
                    // takes the value of isFocusOn when it is missing, so guanzhu reads one key.
                    map2.put("listType", "user");
                    if (ToolUtil.stringIsNull(map2.get("isFocus"))) {
                        map2.put("isFocus", map2.get("isFocusOn"));
                    }
                }
                // Only the first recommendation page, where page equals guanZhuPage, marks its
                // first row with firstItem, which shows the section title.
                if (page - guanZhuPage <= 0) {
                    result.getResultList().get(0).put("firstItem", "true");
                }
                return result.getResultList();
            }

        } catch (Exception ex) {
            // Any exception is only printed, and the method then returns an empty list, as it also
            // does when the recommendation source returns nothing.
            ex.printStackTrace();
        }
        return new ArrayList<Map<String, String>>();
    }


}
