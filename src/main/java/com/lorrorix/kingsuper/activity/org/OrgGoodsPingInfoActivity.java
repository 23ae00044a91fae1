/*
 * Shows one goods comment in a list header, with its images, counts and author, and pages its
 * replies below it, each reply with up to three nested replies inline. getData fetches a page and
 * puts the top-level replies in dataList, which is the adapter's list. It puts each reply's nested
 * replies in pingList, keyed by that reply's socId, and stamps parentId so later lookups land in
 * the right bucket. getView reads both structures to draw each row. Likes, deletes and new replies
 * change those maps in place, then call notifyDataSetChanged and
 * setResult(RESULT_CODE_REFRESH_LIST); notifyDataSet also re-runs initView to redraw the header.
 */
package com.lorrorix.kingsuper.activity.org;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticlePingImageListView;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgPingInputView;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.ObjectComments;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PingUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.PingMoreView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.imageViewPager.ImageViewPager;
import com.lorrorix.kingsuper.view.imageViewPager.OnSelectListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物品评论详情信息
 */
public class OrgGoodsPingInfoActivity extends BaseActivity {

    /**
     * Result code set after any like, delete or new reply, so the launching screen knows its list
     * is out of date.
     */
    public static final int RESULT_CODE_REFRESH_LIST = 234333;

    /**
     * Fields of the top comment. It starts as the intent data and is replaced by the server copy
     * when the first page loads, with commentsCount taken from replyCount.
     */
    Map<String, String> data = new HashMap<>();// 评论主题


    ObjectComments comments;//评论实体

    /**
     * Head images fall back to the default user head; content images fall back to a default
     * picture.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    CustListView listView;
    public SimpleAdapter adapter;// 适配器

    View headView = null;//头部

    User user;
    UserInfo userInfo;

    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list shared by the SimpleAdapter and loadMoreView. Adding or removing a map here
     * changes the rows once notifyDataSetChanged runs.
     */
    List<Map<String, String>> dataList = new ArrayList<>();//数据网络集合

    /**
     * Nested replies keyed by the socId of the top-level reply they belong to. Each nested entry's
     * parentId holds that same key.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();

    LinearLayout contentImageList;
    ImageViewPager imgMore;
    int screenWidth = 0;
    String[] imageList = null;


    OrgPingInputView pingInputView = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_goods_ping_info);

        screenWidth = ToolUtil.getScreentWidth(this);
        data = getIntentData();
        // With this tag, showPing given this view receives the top comment as the reply target.
        // addPingLunItem then treats the result as a top-level reply, because its toSocId matches
        // data's socId.
        findViewById(R.id.contentBottom).setTag(data);
        comments = new ObjectComments(data);

        listView = (CustListView) findViewById(R.id.listView);

        // The header holds contentNoResult and the nickname and time fields that initView fills.
        headView = getLayoutInflater().inflate(R.layout.org_goods_ping_info_head_view, null);
        listView.addHeaderView(headView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts paging through loadMoreView instead of calling getData
                // itself.
                loadMoreView.reload();
            }
        });
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        loaderUserHead = new AsyncLoader(OrgGoodsPingInfoActivity.this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(OrgGoodsPingInfoActivity.this, R.drawable.default_image_01, false);

        contentImageList = (LinearLayout) findViewById(R.id.contentImageList);
        imgMore = (ImageViewPager) findViewById(R.id.imgMore);
        // Height equal to screen width makes the image pager square, e.g. 1080 by 1080 on a screen
        // 1080 pixels wide.
        imgMore.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth));
        // Binds nickname, time and like count by key; everything else in a row is set by hand in
        // getView.
        adapter = new SimpleAdapter(this, dataList, R.layout.article_info_ping_list_render,
                new String[]{"userNickName", "createTimeStr", "praiseCount"},
                new int[]{R.id.txtNickName, R.id.txtCreateTime, R.id.txtZanCount}) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View convertView2 = super.getView(position, convertView, parent);

                // Rows may be recycled, so the delete button is hidden first and shown again only
                // if the ownership check below passes. Otherwise a reused row could keep another
                // row's delete button.
                convertView2.findViewById(R.id.btnDelete).setVisibility(View.GONE);

                // This row's map from dataList, captured by the click listeners below.
                final Map map = dataList.get(position);
                ImageView headImage = (ImageView) convertView2.findViewById(R.id.imgHead);
                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(OrgGoodsPingInfoActivity.this, (String) map.get("userId"));
                    }
                });
                loaderUserHead.displayImage((String) map.get("userImg"), headImage);

                String conent = (String) map.get("comment");
                TextView commentText = (TextView) convertView2.findViewById(R.id.txtComment);
                ToolUtil.setTextViewLinkAndImage(commentText,
                        conent);
                commentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes a tap on the comment text to the view three levels up, so tapping
                        // the text triggers that ancestor's click handling.
                        View contentList = (View) v.getParent().getParent().getParent();
                        contentList.performClick();
                    }
                });

                ImageView zanImage = (ImageView) convertView2.findViewById(R.id.imgZan);
                // Only the string "1" means liked; null or any other value shows the unliked icon.
                if (map.get("isPraise") != null && ((String) map.get("isPraise")).equals("1")) {
                    zanImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    zanImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }
                convertView2.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doZanPingLun(position, map);
                    }
                });

                ArticlePingImageListView articlePingImageListView = (ArticlePingImageListView) convertView2.findViewById(R.id.articlePingImageListView);
                articlePingImageListView.refresh((String) map.get("imgs"));

                // Looks up with this row's socId, the same key getData used when it stored this
                // row's nested replies.
                List<Map<String, String>> pList = pingList.get(map.get("socId"));

                LinearLayout contentList = (LinearLayout) convertView2.findViewById(R.id.contentList);
                if (pList != null && pList.size() > 0) {

                    contentList.setVisibility(View.VISIBLE);

                    // Hides every reply slot except the view-more button before filling, since a
                    // recycled row may still show replies from the row it drew before.
                    for (int i = 0; i < contentList.getChildCount(); i++) {
                        if (contentList.getChildAt(i).getId() != R.id.btnViewHuiFu) {
                            contentList.getChildAt(i).setVisibility(View.GONE);
                            contentList.getChildAt(i).findViewById(R.id.btnDelete).setVisibility(View.GONE);
                        }
                    }
                    convertView2.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);

                    // Slot i of contentList shows reply i. The loop stops after index 2, so at
                    // most three replies appear inline.
                    for (int i = 0; i < pList.size(); i++) {
                        Map<String, String> pmap = pList.get(i);

                        View cView = contentList.getChildAt(i);

                        ArticlePingImageListView articlePingImageListViewChild = (ArticlePingImageListView) cView.findViewById(R.id.articlePingImageListViewChild);
                        articlePingImageListViewChild.refresh(pmap.get("imgs"));

                        cView.setVisibility(View.VISIBLE);
                        TextView txtComment = (TextView) cView.findViewById(R.id.txtComment);
                        ToolUtil.setTextViewLinkAndImage(txtComment,
                                "回复  <font color='#33ACFD'>" + pmap.get("toUserNickName") + "</font>  " + pmap.get("comment"));

                        txtComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View contentList = (View) v.getParent().getParent().getParent();
                                contentList.performClick();
                            }
                        });

                        setTextView(R.id.txtNickName, pmap.get("userNickName"), cView);
                        setTextView(R.id.txtCreateTime, pmap.get("createTimeStr"), cView);
                        setTextView(R.id.txtZanCount, pmap.get("praiseCount"), cView);
                        ImageView headImage2 = (ImageView) cView.findViewById(R.id.imgHead);
                        headImage2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserDefaultPageActivity.start(OrgGoodsPingInfoActivity.this, pmap.get("userId"));
                            }
                        });
                        loaderUserHead.displayImage(pmap.get("userImg"), headImage2);


                        ImageView zanImage2 = (ImageView) cView.findViewById(R.id.imgZan);
                        if (pmap.get("isPraise") != null && pmap.get("isPraise").equals("1")) {
                            zanImage2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                        } else {
                            zanImage2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                        }
                        // Copies i so the listener can capture it, since the loop variable is not
                        // effectively final.
                        final int index2 = i;
                        cView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doZanPingLun(index2, pmap);
                            }
                        });


                        cView.findViewById(R.id.contentToDo).setTag(pmap);
                        // Delete is offered to the reply's author and to the author of the top
                        // comment.
                        if (getCurrentUserId().equals(pmap.get("userId")) || getCurrentUserId().equals(comments.getUserId())) {
                            cView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                            cView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deletePing(pmap);
                                }
                            });
                        }

                        // The loop ends at the third reply. With 5 replies, for example, the
                        // button reads the full count of 5 and opens PingMoreView with the whole
                        // list; the other two are not drawn here.
                        if (i == 2) {
                            if (pList.size() > 3) {
                                convertView2.findViewById(R.id.btnViewHuiFu).setVisibility(View.VISIBLE);
                                setTextView(R.id.btnViewHuiFu, "查看" + pList.size() + "条回复 >", convertView2);
                                convertView2.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The more-replies popup gets the row's map, the top
                                        // comment's socId and all of this row's nested replies.
                                        new PingMoreView(OrgGoodsPingInfoActivity.this, map, comments.getSocId(), pList).showByOrg(findViewById(R.id.rootView));
                                    }
                                });
                            }
                            break;
                        }
                    }


                } else {
                    contentList.setVisibility(View.GONE);
                }

                // This tag makes the row's comment the reply target when the reply action reads
                // it.
                convertView2.findViewById(R.id.contentToDo).setTag(map);
                // Same ownership rule as for nested replies: the row's author or the top comment's
                // author may delete.
                if (getCurrentUserId().equals(map.get("userId")) || getCurrentUserId().equals(comments.getUserId())) {
                    convertView2.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                    convertView2.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePing(map);
                        }
                    });
                }
                return convertView2;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        View noDataView = getLayoutInflater().inflate(R.layout.public_article_listview_no_data, null);
        loadMoreView.setNoDataView(noDataView);
        // Runs after the adapter exists, because loadMoreView was built with it just above.
        loadMoreView.init(refreshLayout);

        try {
            // Errors while filling the header are printed and ignored, so the screen still opens.
            initView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initView() {

        // With no images the pager's parent is hidden. Otherwise the comma-separated imgs string,
        // e.g. "a.jpg,b.jpg", becomes a two-item array for the pager.
        if (ToolUtil.stringNotNull(comments.getImgs())) {
            if (ToolUtil.stringNotNull(comments.getImgs())) {
                imageList = comments.getImgs().split(",");
            }
            imgMore.init(imageList, new OnSelectListener() {
                @Override
                public void onSelect(int selectPosition) {

                }
            });
        } else {
            ((View) imgMore.getParent()).setVisibility(View.GONE);
        }
        String conent = comments.getComment();
        ToolUtil.setTextViewLinkAndImage((TextView) findViewById(R.id.txtContent),
                conent);

        ImageView headImage = (ImageView) findViewById(R.id.imgHead);
        loaderUserHead.displayImage(comments.getUserImg(), headImage);

        ImageView zanImage = (ImageView) findViewById(R.id.imgZan);
        if (comments.getIsPraise().intValue() == 1) {
            zanImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        } else {
            zanImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
        }

        // Likes come from comments; reply count and forwards come from data. The reply count gets
        // a "条" suffix here, which addPingLunItem's own update leaves off until notifyDataSet
        // calls this again.
        setTextView(R.id.txtPraiseCount, "" + comments.getPraiseCount());
        setTextView(R.id.txtCommentsCount, data.get("commentsCount") + "条");
        setTextView(R.id.txtForwardCount, data.get("forwardCount"));
        setTextView(R.id.txtVisitCount, "浏览  " + comments.getVisitCount());

        setTextView(R.id.txtUserNickName, comments.getUserNickName(), headView);
        setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(comments.getCreateTime()), headView);
    }


    public void toUserDefaultPage(View view) {
        UserDefaultPageActivity.start(OrgGoodsPingInfoActivity.this, comments.getUserId());
    }


    /**
     * 点赞
     *
     * @param position int
     */
    private void doZanPingLun(final int position, final Map<String, String> map) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", getCurrentUserId());
        param.put("socId", map.get("socId"));
        String url = "apiObjectCommentsPraise/objectCommentsPraise";
        // The URL follows the current state: liked ("1") sends a cancel, and anything else sends a
        // like.
        if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
            url = "apiObjectCommentsPraise/cancelObjectCommentsPraise";
        }
        HttpUtil.doPost(url, param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // State flips only after the server confirms, e.g. "4" becomes "5" on like and
                    // "3" on cancel. A praiseCount that fails to parse keeps its old value while
                    // isPraise still flips.
                    if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                        map.put("isPraise", "0");
                        try {
                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) - 1));
                        } catch (Exception e) {
                        }
                    } else {
                        map.put("isPraise", "1");
                        try {
                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) + 1));
                        } catch (Exception e) {
                        }
                    }
                    // Marks the result so the caller refreshes, then redraws. The map is the same
                    // object held in dataList or pingList, so the rows show the new state without
                    // a reload.
                    setResult(RESULT_CODE_REFRESH_LIST);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }


    /**
     * 删除评论
     *
     * @param map
     */
    public void deletePing(final Map<String, String> map) {
        showDialog("提示", "确定删除此条评论？", new onDialogClick() {
            @Override
            public void onClick() {
                // Deletion runs only after the user confirms the dialog and the server reports
                // success.
                PingUtil.deleteByOrg(OrgGoodsPingInfoActivity.this, map, new PingUtil.OnResultListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            // Tries both places a map can live: a top-level row in dataList, or a
                            // nested reply in its parent's pingList bucket. Removing from the
                            // place that does not hold it changes nothing, and a missing bucket
                            // throws and is ignored.
                            dataList.remove(map);
                            try {
                                pingList.get(map.get("parentId")).remove(map);
                            } catch (Exception e) {
                            }
                            adapter.notifyDataSetChanged();
                            setResult(RESULT_CODE_REFRESH_LIST);
                            // notifyDataSet re-runs initView and updates the empty-result hint
                            // after the row count changed.
                            notifyDataSet();
                        }
                    }
                });
            }
        });
    }


    public void showPing(View view) {

        // The tapped view's tag, set in onCreate or getView, is the comment being replied to.
        final Map map = (Map) view.getTag();
        pingInputView = new OrgPingInputView(this, map, comments.getObjId(), new OrgPingInputView.OnPingListener() {
            @Override
            public void onResult(String id, Map<String, String> newPingLun) {
                addPingLunItem(map, newPingLun);
            }
        });
        pingInputView.setToUser(map);
        pingInputView.show(false);

    }

    /**
     * 新加的评论
     *
     * @param toMap  回复 -->> 评论
     * @param newMap 是评论
     */
    public void addPingLunItem(Map<String, String> toMap, Map<String, String> newMap) {
        // A reply that targets anything other than the top comment goes into pingList. It is filed
        // under the target's parentId, which is the top-level reply's socId both for that reply
        // and for its nested replies. Otherwise the reply is appended as a new top-level row.
        if (toMap != null && toMap.size() > 0 && !newMap.get("toSocId").equals(data.get("socId"))) {

            // The first nested reply under a parent creates its bucket.
            if (pingList.get(toMap.get("parentId")) == null) {
                List<Map<String, String>> pdataList = new ArrayList<>();
                pingList.put(toMap.get("parentId"), pdataList);
            }
            pingList.get(toMap.get("parentId")).add(newMap);

        } else {
            dataList.add(newMap);
        }

        try {
            // The count is kept as a string, e.g. "7" becomes "8"; a missing or non-numeric value
            // stays unchanged.
            data.put("commentsCount", "" + (Integer.parseInt(data.get("commentsCount")) + 1));
        } catch (Exception e) {
        }

        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));

        adapter.notifyDataSetChanged();
        setResult(RESULT_CODE_REFRESH_LIST);

        // Calls initView, which rewrites the count text just set, this time with the "条" suffix.
        notifyDataSet();

    }

    public void doZan(View view) {

        // Likes the goods entry itself, by smdId, separately from the per-reply likes in
        // doZanPingLun.
        ZanUtil.doPraise(this, data.get("smdId"), data.get("isPraise"), new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    // "1" flips to "0" and lowers praiseCount; any other value flips to "1" and
                    // raises it. A count that fails to parse stays as it was.
                    if (data.get("isPraise").equals("1")) {
                        data.put("isPraise", "0");
                        try {
                            data.put("praiseCount", "" + (Integer.parseInt(data.get("praiseCount")) - 1));
                        } catch (Exception e) {

                        }
                    } else {
                        data.put("isPraise", "1");
                        try {
                            data.put("praiseCount", "" + (Integer.parseInt(data.get("praiseCount")) + 1));
                        } catch (Exception e) {

                        }
                    }
                    // Redraws the header so the like icon and count update.
                    initView();
                } else {
                    showToast("操作失败");
                }
            }
        });
    }


    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        initView();
        // The empty-result hint inside the header shows only when there are no top-level replies.
        if (dataList.size() > 0) {
            headView.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            headView.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int page) {

        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            param.put("pageNum", "" + (page + 1));
            param.put("socId", comments.getSocId());
            param.put("userId", getCurrentUserId());
            String url = "apiObjectComments/findObjectCommentsBySocId";
            ActionResult result = HttpUtil.doPost(url, param);
            // Only the first page refreshes the top comment and sets the data count on
            // loadMoreView.
            if (page == 0) {
                loadMoreView.setDataCount(999999);
                data = ToolUtil.jsonToMap(result.getMapList().get("myDynamicCommentsVo"));
                // The header reads the reply count from commentsCount, so the server's replyCount
                // is copied there.
                data.put("commentsCount", data.get("replyCount"));
            }

            result.setResultList(ToolUtil.jsonToList(result.getMapList().get("discussCommentsList")));

            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> m : result.getResultList()) {
                    // Each top-level reply carries its nested replies as JSON under "list".
                    List<Map<String, String>> plist = ToolUtil.jsonToList(m.get("list"));

                    if (plist != null && plist.size() > 0) {
                        for (Map map : plist) {
                            map.put("createTimeStr", ToolUtil.timeToStr((String) map.get("createTime")));
                            // Nested replies get their top-level reply's socId as parentId, so
                            // deletePing and addPingLunItem can find their bucket.
                            map.put("parentId", m.get("socId"));
                        }
                    }

                    // Stored even when the parsed list is null or empty; getView then hides the
                    // nested section for that row.
                    pingList.put(m.get("socId"), plist);

                    // A top-level reply's parentId is its own socId, so replying to it files the
                    // new reply under its own bucket.
                    m.put("parentId", m.get("socId"));
                    m.put("createTimeStr", ToolUtil.timeToStr(m.get("createTime")));
                }
            }

            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any network or parse failure yields an empty page after the error is printed.
        return new ArrayList();
    }


    /**
     * 显示分享
     *
     * @param view
     */
    public void showShare(View view) {
    }

}
