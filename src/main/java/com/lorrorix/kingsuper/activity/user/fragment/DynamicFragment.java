/*
 * Shows one user's post list as a paged, scrollable feed. getData posts the page request and, for
 * each returned post, stores its comments in pingList under smdId, collects mentioned users' names
 * in atUserNames and writes a comma-joined atUserIds into the post map. The adapter's getView then
 * reads these shared maps and the post map to build each row. Row clicks go to toDetail, showPing,
 * guanzhu or ZanUtil; each of these updates the post map in place and redraws through the adapter.
 * A scroll listener allows load-more only at the bottom edge and auto-plays the first video in a
 * middle band of the screen.
 */
package com.lorrorix.kingsuper.activity.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.article.ArticleVideoPreviewDialog;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseVideoFragment;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.defaultPageView.ImageContainer;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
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
import com.lorrorix.kingsuper.view.CoordListView;
import com.lorrorix.kingsuper.view.JCView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicFragment extends BaseVideoFragment {

    /**
     * Host activity, captured in onCreate. It is cast to BaseActivity wherever share, praise,
     * comment input or video preview need it.
     */
    Activity baseActivity;
    User user;
    UserInfo userInfo;

    /**
     * The given type replaces the default "1", even when it is null. dataUserId is sent as
     * toUserId in every page request made by getData.
     */
    public static DynamicFragment newInstance(String userId, String type) {
        DynamicFragment fragment = new DynamicFragment();
        fragment.dataUserId = userId;
        fragment.type = type;
        return fragment;
    }

    /**
     * Sent unchanged as the "type" parameter of each page request.
     */
    String type="1";
    String dataUserId;

    @Override
    protected void onCreate() {
        // baseActivity has to be set first, because the screen width, the dp conversion and the
        // three loaders below all take it.
        baseActivity = getActivity();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);
        // The layout has to be inflated before any findViewById call below, or those lookups would
        // find nothing.
        setContentView(R.layout.user_default_page_list1_old);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        listView = (CoordListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is switched off. The listener below closes the header whenever it is
        // being dragged, so it cannot be pulled open by hand.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener(){
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                if(isDragging){
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        // loadMoreView is only assigned further down, but this callback runs only after onCreate
        // has finished, so it is set by then.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // The base adapter binds only userNickName to txtNickName. Every other field is set by
        // hand in getView, and each setting has both branches because convertView rows are
        // recycled.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.app_default_page_zuixin_list_render, new String[]{
                "userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(final int index, View convertView, ViewGroup parent) {

                convertView = super.getView(index, convertView, parent);

                final Map<String, String> item = dataList.get(index);

                // Despite its name, this variable holds the txtContent view. It receives the post
                // text followed by one link per mentioned user.
                TextView txtNickName = (TextView) convertView.findViewById(R.id.txtContent);
                String content=item.get("smdContent");
                // atUserIds is the comma list built in getData. For example, "12,34" appends two
                // anchors, each carrying one id in its href and showing "@" plus that id's name
                // from atUserNames.
                if(ToolUtil.stringNotNull(item.get("atUserIds"))){
                    String[]atIds=item.get("atUserIds").split(",");
                    for (int i = 0; i < atIds.length; i++) {
                        content+="<a href='http://userInfo?userId="+atIds[i]+"'>"+"@"+atUserNames.get(atIds[i])+"</a>";
                    }
                }
                ToolUtil.setTextViewLinkAndImage(txtNickName, content);
                String schoolText;
                // isGraduation "1", "2" or "3" appends a different school phrase after the
                // formatted createTime. "3" also needs a non-empty schoolName. Any other value, or
                // a missing one, shows the time alone.
                if (item.get("isGraduation") != null && item.get("isGraduation").equals("1")) {
                    schoolText = ToolUtil.timeToStr(Long.parseLong(item.get("createTime"))) + "   毕业于" + item.get("schoolName");
                } else if (item.get("isGraduation") != null && item.get("isGraduation").equals("2")) {
                    schoolText = ToolUtil.timeToStr(Long.parseLong(item.get("createTime"))) + "   来自于" + item.get("schoolName");
                } else if (item.get("isGraduation") != null && item.get("isGraduation").equals("3") && ToolUtil.stringNotNull(item.get("schoolName"))) {
                    schoolText = ToolUtil.timeToStr(Long.parseLong(item.get("createTime"))) + "   想要去" + item.get("schoolName");
                } else {
                    schoolText = ToolUtil.timeToStr(Long.parseLong(item.get("createTime")));
                }
                setTextView(R.id.txtSchoolName, schoolText, convertView);
                setTextView(R.id.txtLocation, item.get("address"), convertView);

                // An empty location hides the first two children of the location's parent as
                // INVISIBLE, so the row keeps its height. Otherwise both children are shown again,
                // which a recycled row needs.
                if(ToolUtil.stringIsNull(getTextView(R.id.txtLocation, convertView).getText().toString())){
                    ((ViewGroup)getTextView(R.id.txtLocation, convertView).getParent()).getChildAt(0).setVisibility(View.INVISIBLE);
                    ((ViewGroup)getTextView(R.id.txtLocation, convertView).getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
                }else{
                    ((ViewGroup)getTextView(R.id.txtLocation, convertView).getParent()).getChildAt(0).setVisibility(View.VISIBLE);
                    ((ViewGroup)getTextView(R.id.txtLocation, convertView).getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                }

                // A topic shows its parent row as "#title#". With no topic, the whole parent row
                // is removed with GONE.
                if (ToolUtil.stringNotNull(item.get("topicTitle"))) {
                    ((View)convertView.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtTopicTitle, "#" + item.get("topicTitle") + "#", convertView);
                } else {
                    ((View)convertView.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
                }

                ImageView imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                ImageView imgHead2 = (ImageView) convertView.findViewById(R.id.imgHead2);
                loaderUserHead.displayImage(item.get("userImg"), imgHead);
                // The second head image always shows the current user's avatar, not the post
                // author's.
                loaderUserHead.displayImage(getCurrentUser().getUserImg(), imgHead2);

                Button btnGuanZhu = (Button) convertView.findViewById(R.id.btnGuanZhu);
                // The row index is passed along so that guanzhu can find this row's map in
                // dataList and mark it followed.
                btnGuanZhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(index, item.get("userId"));
                    }
                });
                // Once isFocus is "1" the button stops being clickable and turns gray. Any other
                // value makes it clickable again with blue text.
                if (ToolUtil.stringNotNull(item.get("isFocus")) && item.get("isFocus").equals("1")) {
                    btnGuanZhu.setClickable(false);
                    btnGuanZhu.setText("已关注");
                    btnGuanZhu.setTextColor(getResources().getColor(R.color.gray_text));
                } else {
                    btnGuanZhu.setClickable(true);
                    btnGuanZhu.setText("+关注");
                    btnGuanZhu.setTextColor(getResources().getColor(R.color.blue_text));
                }

                String images = item.get("smdImgs");

                ImageContainer imageContainer = (ImageContainer) convertView.findViewById(R.id.imageContainer);
                // The image container starts hidden. It is shown when smdImgs is non-empty, or
                // when smdType is "5" or "6". For those two types smdVideo is cleared in the
                // shared map itself, so the video branch below never runs for them.
                imageContainer.setVisibility(View.GONE);
                if (images != null && images.length() > 0) {
                    imageContainer.setVisibility(View.VISIBLE);
                }
                if (ToolUtil.stringNotNull(item.get("smdType"))&&(item.get("smdType").equals("5")||item.get("smdType").equals("6"))) {
                    item.put("smdVideo", "");
                    imageContainer.setVisibility(View.VISIBLE);
                }
                if (imageContainer.getVisibility() == View.VISIBLE) {
                    imageContainer.setOnImageClickListener(new ImageContainer.OnImageClickListener() {
                        @Override
                        public void onImgageClick(int position) {
                            toDetail(item);
                        }
                    });
                    // A null image string becomes "", and splitting it gives a single empty entry.
                    imageContainer.refresh(loaderImage, (images == null ? "" : images).split(","), item);
                }

                final JCView videoView = (JCView) convertView.findViewById(R.id.contentVideo);
                videoView.setDiaryTip(item);
                // The video view is square, screenWidth by screenWidth, with a dp10 bottom margin.
                // It stays hidden unless smdVideo is non-empty; in that case it replaces the image
                // container.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
                layoutParams.bottomMargin = dp10;
                videoView.setLayoutParams(layoutParams);
                videoView.setVisibility(View.GONE);
                videoView.setClickable(true);
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(item);
                    }
                });
                if (ToolUtil.stringNotNull(item.get("smdVideo"))) {
                    imageContainer.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + item.get("smdVideo"), "");
                    // The cover comes from diaryDetails when one is found. Otherwise the first
                    // smdImgs entry is used, or "" when there are no images.
                    String coverUrl = ToolUtil.getVideoCoverBySmdContent(item.get("diaryDetails"));
                    if (ToolUtil.stringNotNull(coverUrl)) {
                        loaderVideo.displayImage(coverUrl, videoView.thumbImageView);
                    } else {
                        loaderVideo.displayImage((images == null ? "" : images).split(",")[0], videoView.thumbImageView);
                    }
                }

                setTextView(R.id.txtPraiseCount,item.get("praiseCount"),convertView);//点赞
                setTextView(R.id.txtCommentsCount,item.get("commentsCount"),convertView);//评论
                setTextView(R.id.txtForwardCount,item.get("forwardCount"),convertView);//转发

                LinearLayout contentPing = (LinearLayout) convertView.findViewById(R.id.contentPingLun);
                // Comments are looked up by smdId. All LinearLayout children are hidden first,
                // then child i shows comment i; comments beyond the layout's comment rows are not
                // shown.
                List<Map<String, String>> pingListTmp = pingList.get(item.get("smdId"));
                // A post with no comment list, or an empty one, hides the whole comment block.
                if (pingListTmp != null && pingListTmp.size() > 0) {
                    contentPing.setVisibility(View.VISIBLE);
                    for (int i = 0; i < contentPing.getChildCount(); i++) {
                        if (contentPing.getChildAt(i) instanceof LinearLayout) {
                            contentPing.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                    for (int i = 0; i < pingListTmp.size(); i++) {
                        View v2 = contentPing.getChildAt(i);
                        if (!(v2 instanceof LinearLayout)) {
                            break;
                        }
                        Map<String, String> pingItem = pingListTmp.get(i);
                        setTextView(R.id.txtNickName, pingItem.get("userNickName") + "：", v2);
                        setTextView(R.id.txtComment, pingItem.get("comment"), v2);
                        v2.setVisibility(View.VISIBLE);
                    }
                } else {
                    contentPing.setVisibility(View.GONE);
                }
                // Both comment areas open the same input for this post.
                convertView.findViewById(R.id.contentPing2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(item);
                    }
                });
                convertView.findViewById(R.id.contentPing).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(item);
                    }
                });

                // isPraise "1" shows the pressed icon. Any other value shows the normal icon.
                ImageView imgZan = (ImageView) convertView.findViewById(R.id.imgZan);
                //判断是否点赞->点赞判断
                if (item.get("isPraise").equals("1")) {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }

                convertView.findViewById(R.id.contentShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareData shareData=new ShareData();
                        shareData.dynamic=item;
                        // After a share finishes, the callback refreshes the list through
                        // loadMoreView.
                        new ShareView((BaseActivity) baseActivity, shareData, new OnRefreshListListener() {
                            @Override
                            public void onRefresh(String str) {
                                loadMoreView.refresh();
                            }
                        }).show();
                    }
                });
                //点赞
                convertView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current isPraise is passed so the call knows which way to toggle. On
                        // success the flag flips and praiseCount moves by one; for example, "0"
                        // and "7" become "1" and "8". A count that cannot be parsed is left as it
                        // is. Redrawing the adapter then repaints this row from the changed map.
                        ZanUtil.doPraise((BaseActivity) baseActivity, item.get("smdId"), item.get("isPraise"), new ZanUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    if (item.get("isPraise").equals("1")) {
                                        item.put("isPraise", "0");
                                        try {
                                            item.put("praiseCount", "" + (Integer.parseInt(item.get("praiseCount")) - 1));
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        item.put("isPraise", "1");
                                        try {
                                            item.put("praiseCount", "" + (Integer.parseInt(item.get("praiseCount")) + 1));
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

                // Tapping anywhere else on the row opens the same detail screen as the media does.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(item);
                    }
                });
                return convertView;
            }
        };
        // loadMoreView is given the same dataList object the adapter renders, so any rows it adds
        // to that list appear in the view.
        loadMoreView = new SmartLoadMoreView(this, (BaseActivity) baseActivity, this.listView, adapter, dataList);
        loadMoreView.init(refreshLayout);


        // The Tmp fields keep the counts from the most recent onScroll call. autoPlayVideo reads
        // visibleItemCountTmp to know how many child rows to scan.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstVisibleItemTmp = 0;
            int visibleItemCountTmp=0;
            int totalItemCountTmp=0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // State 0 is AbsListView.SCROLL_STATE_IDLE, so auto-play is checked only once
                // scrolling stops.
                if(i == 0){
                    autoPlayVideo(absListView);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisibleItemTmp=firstVisibleItem;
                this.visibleItemCountTmp=visibleItemCount;
                this.totalItemCountTmp=totalItemCount;

                Log.d("onScroll",firstVisibleItem+"   "+visibleItemCount+"    "+totalItemCount);

                // Load-more is enabled only while the last row is fully in view. It is disabled
                // again as soon as the list scrolls away from the bottom.
                if (isListViewReachBottomEdge(view)) {
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }

            }

            // This is true only when the last adapter position is visible and its child's bottom
            // fits inside the list's height. For example, with a count of 20, last visible
            // position 19 and a child bottom of 1500 against a height of 1600, it returns true.
            public boolean isListViewReachBottomEdge(AbsListView view) {
                boolean result = false;
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    final View bottomChildView = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
                    result = bottomChildView != null && (view.getHeight() >= bottomChildView.getBottom());
                }
                return result;
            }

            // Children are scanned top to bottom. The first visible JCView whose top edge on
            // screen lies strictly inside the band is started, and the scan then returns. If no
            // video lies in the band, every video is released. For a screen height of 1920 the
            // band runs from 240 to 1370, because 1920/7 is truncated to 274 before multiplying by
            // 5.
            private void autoPlayVideo(AbsListView view) {

                int screentHeight= ToolUtil.getScreentHeight(baseActivity);

                int halfScreentHeightTop=screentHeight/8;
                int halfScreentHeightBottom=screentHeight/7*5;
                for (int i = 0; i < visibleItemCountTmp; i++) {
                    if(view==null||view.getChildAt(i)==null){
                        continue;
                    }
                    if (view.getChildAt(i).findViewById(R.id.contentVideo) != null&&
                            view.getChildAt(i).findViewById(R.id.contentVideo).getVisibility()==View.VISIBLE) {
                        JCView jcView = (JCView) view.getChildAt(i).findViewById(R.id.contentVideo);
                        int[] location = new int[2];
                        jcView.getLocationOnScreen(location);
                        if (location[1] > halfScreentHeightTop&&location[1]<halfScreentHeightBottom){
                            // start playback only from the idle (0) or error (7) state
                            if (jcView.state == 0 || jcView.state == 7) {
                                jcView.startButton.performClick();
                            }
                            return;
                        }
                    }
                }
                JCView.releaseAllVideos();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadMoreView.reload();
    }

    SmartLoadMoreView loadMoreView;
    SimpleAdapter adapter;
    CoordListView listView;
    private SmartRefreshLayout refreshLayout;
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Comments per post, keyed by smdId. getData fills it and showPing appends to it.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    List<Map<String, String>> hotList = new ArrayList<>();

    int screenWidth = 0;
    int dp10 = 0;

    /**
     * Maps a userId to a nickname. Entries pile up across pages and reloads, and later pages
     * overwrite earlier names for the same id.
     */
    Map<String,String> atUserNames=new HashMap<>();

    /**
     * page is zero-based and is sent as pageNum page+1. Any exception, including one thrown by the
     * request, is printed and an empty list is returned.
     */
    @Override
    public List getData(int page) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", "" + (page + 1));
            params.put("toUserId", dataUserId);//要访问的用户id
            params.put("userId", getCurrentUserId());
            params.put("type", type);
            String url = "apiMyDynamic/personalHomepage";
            ActionResult result = HttpUtil.doPost(url, params);

            if(result.getResultList()!=null&&result.getResultList().size()>0){
                for(Map<String, String> map: result.getResultList()){
                    pingList.put(map.get("smdId"),ToolUtil.jsonToList(map.get("commentList")));
                    List<Map<String, String>> userList=ToolUtil.jsonToList(map.get("atUserVoList"));
                    // For example, atUserVoList with ids 5 and 9 gives "5,9". A missing or empty
                    // list leaves "", which the adapter treats as no mentions.
                    String atIds="";

                    if(userList!=null&&userList.size()>0){
                        for(int i=0;i<userList.size();i++){
                            atUserNames.put(userList.get(i).get("userId"),userList.get(i).get("userNickName"));
                            atIds+=userList.get(i).get("userId")+",";
                        }
                        // Drops the trailing comma that the loop adds after the last id.
                        atIds=atIds.substring(0,atIds.length()-1);
                    }
                    map.put("atUserIds",atIds);
                }
            }

            // Only the first page sets the data count: 999999 when it returned posts, 0 when it
            // did not. Later pages leave the count unchanged.
            if(page==0){
                if(result.getResultList()!=null&&result.getResultList().size()>0){
                    loadMoreView.setDataCount(999999);
                }else{
                    loadMoreView.setDataCount(0);
                }
            }

            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        try {
            if (dataList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A sent comment is added locally under this post's smdId with the current user's nickname,
     * and commentsCount rises by one if it parses. The row is then redrawn without a reload.
     */
    private void showPing(final Map<String, String> map) {
        new PingInputView((BaseActivity) baseActivity, null, map.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String value, Map<String, String> returnMap) {
                pingList.get(map.get("smdId")).add(ToolUtil.createMap(new String[]{"userNickName", "comment"}, new String[]{user.getUserNickName(), value}));
                try {
                    map.put("commentsCount", "" + (Integer.parseInt(map.get("commentsCount")) + 1));
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    /**
     * On success only the row that was at index when clicked is marked followed. On failure the server's message is
     * shown.
     */
    private void guanzhu(final int index, String ffUserId) {
        Map<String, String> map = new HashMap<>();
        final Map<String, String> item = dataList.get(index);
        // ffUserId is the user to be followed; userId is the current user making the request.
        map.put("ffUserId", ffUserId);
        map.put("userId", getCurrentUserId());
        HttpUtil.doPost("apiFocusFan/saveFocusFan", map, new OnHttpResultListener() {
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

    /**
     * smdType "5" or "6" opens the long-graphic screen and "4" opens the diary screen, both with
     * request code 100. Otherwise a non-empty smdVideo opens the video preview dialog, and
     * anything else opens the article screen without a result. Every entry of the map is passed as
     * a string extra.
     */
    private void toDetail(Map<String, String> item) {
        if (ToolUtil.stringNotNull(item.get("smdType"))&&(item.get("smdType").equals("5")||item.get("smdType").equals("6"))) {
            //长图详情
            Intent intent = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
            for (String key : item.keySet()) intent.putExtra(key, item.get(key));
            startActivityForResult(intent, 100);
        }else if(ToolUtil.stringNotNull(item.get("smdType"))&&item.get("smdType").equals("4")) {
            //日记详情
            Intent intent = new Intent(baseActivity, DiaryDetailActivity.class);
            for (String key : item.keySet()) intent.putExtra(key, item.get(key));
            startActivityForResult(intent, 100);
        }else if (ToolUtil.stringNotNull(item.get("smdVideo"))) {
            ArticleVideoPreviewDialog.start((BaseActivity)baseActivity, item);
        } else {
            Intent intent = new Intent(baseActivity, ArticleInfoActivity.class);
            for (String key : item.keySet()) intent.putExtra(key, item.get(key));
            startActivity(intent);
        }
    }

}
