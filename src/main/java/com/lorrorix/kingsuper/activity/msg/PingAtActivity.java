/*
 * Lists the current user's comment and @-mention notifications one page at a time, and lets the
 * user like, reply to, open or report each entry. getData fetches a page from
 * apiNotification/findCommentAt, adds a formatted time to each row and queues the row ids so
 * yiduHandler can post them to apiNotification/setRead. Each row is a Map<String, String> held in
 * dataList, which the adapter, loadMoreView and the click handlers all share. showPing and
 * doZanPingLun write extra id keys into that same map, and a successful like flips its isPraise
 * and praiseCount before the list redraws. The row's objType picks the menu label, the screen to
 * open, the reply input view, the like endpoint and the report commentType.
 */
package com.lorrorix.kingsuper.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.article.ArticleVideoPreviewDialog;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.market.MarketInfoActivity;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgPingInputView;
import com.lorrorix.kingsuper.activity.treeHole.TreeHoleInfoActivity;
import com.lorrorix.kingsuper.activity.user.userPage.UserPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.MarketPingInputView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.TreeHolePingInputView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uses inherited helpers (showToast, showBottomMenu, setTextView, getTextView, getCurrentUserId)
 * and overrides getData to supply each page of rows.
 */
public class PingAtActivity extends BaseActivity {
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    SmartRefreshLayout refreshLayout;
    /**
     * Row store shared by reference with the adapter and loadMoreView; click handlers hold these
     * same map objects, so any edit to a row map shows on the next redraw.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;


    /**
     * Created in onCreate before the adapter: one loader for avatars with the default head image,
     * one for row pictures with a default picture.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    /**
     * Report reasons, each read through its stName key. The list is replaced wholesale when the
     * reasons request succeeds and stays empty until then, in which case the report menu has no
     * entries.
     */
    List<Map<String, String>> jubaoList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_msg_ping_at_list);

        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, 3);

        // SimpleAdapter itself binds only userNickName to txtNickName; getView fills every other
        // field by hand from the row map.
        adapter = new SimpleAdapter(this, dataList, R.layout.app_msg_ping_at_list_render, new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                // Captured by the listeners below, so each click acts on the row drawn here even
                // though listeners are set again every time a view is reused.
                Map<String, String> map = dataList.get(position);

                // The same text goes into txtStr and txtStr2; which of the two is visible is
                // decided further down by toCommentContent.
                String str = map.get("remindContent");
                setTextView(R.id.txtStr, str, view);
                setTextView(R.id.txtStr2, str, view);

                setTextView(R.id.txtCreateTime, map.get("createTimeStr"), view);

                setTextView(R.id.txtUserNickName, map.get("userNickName"), view);
                setTextView(R.id.txtPraiseCount, map.get("praiseCount"), view);

                ImageView imgRight = view.findViewById(R.id.imgRight);
                ImageView imgHead = view.findViewById(R.id.imgHead);

                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                imgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(PingAtActivity.this, map.get("userId"));
                    }
                });

                // Hidden first and shown only when there is an image, because a recycled
                // convertView may still show the previous row's picture.
                imgRight.setVisibility(View.GONE);
                if (ToolUtil.stringNotNull(map.get("mainImg"))) {
                    loaderImage.displayImage(map.get("mainImg"), imgRight);
                    imgRight.setVisibility(View.VISIBLE);
                }

                // txtComment shows only for rows with commentContent. When isDelete is "1" a
                // deleted-note suffix is appended and the text is grey; otherwise it is drawn in
                // black.
                view.findViewById(R.id.txtComment).setVisibility(View.GONE);
                if (ToolUtil.stringNotNull(map.get("commentContent"))) {
                    view.findViewById(R.id.txtComment).setVisibility(View.VISIBLE);


                    if (map.get("isDelete") != null && map.get("isDelete").equals("1")) {
                        setTextView(R.id.txtComment, map.get("commentContent") + "（该评论已删除）", view);
                        getTextView(R.id.txtComment, view).setTextColor(getResources().getColor(R.color.gray_text));
                    } else {
                        setTextView(R.id.txtComment, map.get("commentContent"), view);
                        getTextView(R.id.txtComment, view).setTextColor(getResources().getColor(R.color.black_text));
                    }
                }

                // Defaults for a plain row: txtStr shown, txtStr2 and txtComment2 hidden. They are
                // reset on every call so a reused view does not keep the layout of a reply row.
                view.findViewById(R.id.txtStr).setVisibility(View.VISIBLE);
                view.findViewById(R.id.txtStr2).setVisibility(View.GONE);
                view.findViewById(R.id.txtComment2).setVisibility(View.GONE);

                // A row with toCommentContent switches to the reply layout: txtStr2 and
                // txtComment2 show and txtStr hides. txtComment2 carries the other comment with
                // the same deleted styling, and txtComment is rewritten with a prefix before the
                // row's own commentContent. If commentContent is empty, txtComment stays hidden
                // from the step above even though its text is set.
                if (ToolUtil.stringNotNull(map.get("toCommentContent"))) {
                    view.findViewById(R.id.txtStr).setVisibility(View.GONE);
                    view.findViewById(R.id.txtComment2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.txtStr2).setVisibility(View.VISIBLE);


                    if (map.get("isDelete") != null && map.get("isDelete").equals("1")) {
                        setTextView(R.id.txtComment2, map.get("toCommentContent") + "（该评论已删除）", view);
                        getTextView(R.id.txtComment2, view).setTextColor(getResources().getColor(R.color.gray_text));
                    } else {
                        setTextView(R.id.txtComment2, map.get("toCommentContent"), view);
                        getTextView(R.id.txtComment2, view).setTextColor(getResources().getColor(R.color.black_text));
                    }


                    setTextView(R.id.txtComment, "我的评论：" + map.get("commentContent"), view);
                }

                // Tapping the row body opens the action menu built from this row's map.
                view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Deleted rows open no menu at all, only a toast.
                        if (map.get("isDelete") != null && map.get("isDelete").equals("1")) {
                            showToast("该评论已删除");
                            return;
                        }

                        // The like label is the plain form or the cancel form depending on
                        // isPraise; both end with the same character, which the menu dispatch
                        // below tests with endsWith.
                        String zanStr = "赞";
                        if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                            zanStr = "取消赞";
                        }
                        // objType picks the view label, and 1 and 2 share one label, as do 5 and
                        // 6. Any other value, for example "3", leaves seeStr empty, so the menu
                        // gets no view entry.
                        String seeStr = "";
                        final String objType = map.get("objType");
                        if (objType.equals("1")) {
                            seeStr += "查看动态";
                        } else if (objType.equals("2")) {
                            seeStr += "查看动态";

                        } else if (objType.equals("4")) {
                            seeStr += "查看日记";

                        } else if (objType.equals("5")) {
                            seeStr += "查看长图文";

                        } else if (objType.equals("6")) {
                            seeStr += "查看长图文";

                        } else if (objType.equals("7")) {
                            seeStr += "查看商品";

                        } else if (objType.equals("8")) {
                            seeStr += "查看活动";

                        } else if (objType.equals("9")) {
                            seeStr += "查看店铺";

                        } else if (objType.equals("10")) {
                            seeStr += "查看机构";

                        } else if (objType.equals("11")) {
                            seeStr += "查看顾问";


                        } else if (objType.equals("12")) {
                            seeStr += "查看视频";

                        } else if (objType.equals("13")) {
                            seeStr += "查看详情";

                        } else if (objType.equals("14")) {
                            seeStr += "查看树洞详情";

                        }


                        // Menu order is like, reply, optional view, report: four items with a view
                        // entry, three without. zanStr is never empty, so this length check always
                        // passes.
                        List<String> strList = new ArrayList<>();
                        if (zanStr.length() > 0) {
                            strList.add(zanStr);
                        }

                        strList.add("回复");

                        if (seeStr != null && seeStr.length() > 0) {
                            strList.add(seeStr);
                        }
                        strList.add("举报");


                        // Selection is matched on the label text rather than the index, because
                        // the optional view entry shifts the position of report.
                        showBottomMenu(1, ToolUtil.listToArray(strList), new OnMenuSelectListener() {
                            @Override
                            public void onSelect(int index, String str) {
                                // One endsWith test covers both like and cancel; doZanPingLun
                                // decides again between them from isPraise.
                                if (str.endsWith("赞")) {
                                    doZanPingLun(map);
                                } else if (str.equals("回复")) {


                                    showPing(map);
                                } else if (str.startsWith("查看")) {
                                    // Dynamic-type objects (1, 2, 4, 5, 6) need the full record
                                    // first: it is fetched by smdId and handed to toInfo, which
                                    // picks the screen from smdType.
                                    if (objType.equals("1") || objType.equals("2") || objType.equals("4") || objType.equals("5") || objType.equals("6")) {
                                        Map<String, String> p = new HashMap<>();
                                        p.put("smdId", map.get("objId"));
                                        p.put("userId", getCurrentUserId());

                                        HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", p, new OnHttpResultListener("正在获取数据...") {
                                            @Override
                                            public void onResult(ActionResult result) {
                                                if (result.isSuccess()) {
                                                    toInfo(result.getMapList());
                                                } else {
                                                    showToast(result.getMessage());
                                                }
                                            }
                                        });
                                    } else if (objType.equals("7")) {
                                        // Goods, activity, shop, organisation and counselor
                                        // screens (7 to 11) take objId directly, with no request
                                        // beforehand.
                                        OrgGoodsInfoActivity.start(PingAtActivity.this, map.get("objId"));

                                    } else if (objType.equals("8")) {
                                        ProductActivityInfoActivity.start(PingAtActivity.this, map.get("objId"));

                                    } else if (objType.equals("9")) {
                                        OrgSportUserShopInfoActivity.start(PingAtActivity.this, map.get("objId"));
                                    } else if (objType.equals("10")) {
                                        OrganInfoActivity.start(PingAtActivity.this, map.get("objId"));

                                    } else if (objType.equals("11")) {
                                        OrgCounselorInfoActivity.start(PingAtActivity.this, map.get("objId"));

                                    } else if (objType.equals("12")) {

                                        // objType 12 uses the same detail request as the dynamic
                                        // types but always opens the video preview dialog instead
                                        // of going through toInfo.
                                        Map<String, String> map2 = new HashMap<>();
                                        map2.put("smdId", map.get("objId"));
                                        map2.put("userId", getCurrentUserId());

                                        HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", map2, new OnHttpResultListener("正在获取数据...") {
                                            @Override
                                            public void onResult(ActionResult result) {
                                                if (result.isSuccess()) {
                                                    ArticleVideoPreviewDialog.start(PingAtActivity.this, result.getMapList());
                                                } else {
                                                    showToast(result.getMessage());
                                                }
                                            }
                                        });

                                    } else if (objType.equals("13")) {
                                        Map<String, String> map2 = new HashMap<>();
                                        map2.put("sfmId", map.get("objId"));
                                        map2.put("userId", getCurrentUserId());

                                        // Market items (13) and tree-hole posts (14) load their
                                        // detail from their own endpoints, keyed sfmId and thId,
                                        // before the detail screen opens.
                                        HttpUtil.doPost("apiFleaMarket/findDetail", map2, new OnHttpResultListener() {
                                            @Override
                                            public void onResult(ActionResult result) {
                                                if (result.isSuccess()) {

                                                    MarketInfoActivity.start(PingAtActivity.this, result.getMapList());

                                                } else {
                                                    showToast(result.getMessage());
                                                }
                                            }
                                        });
                                    } else if (objType.equals("14")) {
                                        Map<String, String> map2 = new HashMap<>();
                                        map2.put("thId", map.get("objId"));
                                        map2.put("userId", getCurrentUserId());

                                        HttpUtil.doPost("apiTreeHole/findDetail", map2, new OnHttpResultListener() {
                                            @Override
                                            public void onResult(ActionResult result) {
                                                if (result.isSuccess()) {

                                                    TreeHoleInfoActivity.start(PingAtActivity.this, result.getMapList());

                                                } else {
                                                    showToast(result.getMessage());
                                                }
                                            }
                                        });

                                    }

                                } else if (str.equals("举报")) {
                                    // Builds the menu labels from jubaoList; the chosen label
                                    // itself is sent as the report description.
                                    String[] strs = new String[jubaoList.size()];
                                    for (int i = 0; i < jubaoList.size(); i++) {
                                        strs[i] = jubaoList.get(i).get("stName");
                                    }
                                    showBottomMenu(strs, new OnMenuSelectListener() {
                                        @Override
                                        public void onSelect(int index, String str) {
                                            final Map<String, String> mapReport = new HashMap<>();
                                            mapReport.put("description", str);
                                            mapReport.put("userId", getCurrentUserId());

                                            // commentType is "1" for the dynamic family including
                                            // video (12), "3" for market, "4" for tree hole and
                                            // "2" for everything else, such as goods or
                                            // organisations.
                                            if (objType.equals("1") || objType.equals("2") || objType.equals("4") || objType.equals("5") || objType.equals("6") || objType.equals("12")) {
                                                mapReport.put("commentType", "1");
                                            } else if (objType.equals("13")) {
                                                mapReport.put("commentType", "3");
                                            } else if (objType.equals("14")) {
                                                mapReport.put("commentType", "4");
                                            } else {
                                                mapReport.put("commentType", "2");
                                            }

                                            // The reported comment is toCommentId when present,
                                            // else commentId; if both are empty the request is
                                            // sent with no commentId.
                                            if (map.get("toCommentId") != null && map.get("toCommentId").length() > 0) {
                                                mapReport.put("commentId", map.get("toCommentId"));
                                            } else if (map.get("commentId") != null && map.get("commentId").length() > 0) {
                                                mapReport.put("commentId", map.get("commentId"));
                                            }

                                            HttpUtil.doPost("apiCommentReport/reportComment", mapReport, new OnHttpResultListener("正在举报，请稍后...") {
                                                @Override
                                                public void onResult(ActionResult result) {
                                                    if (result.isSuccess()) {
                                                        showToast("举报成功");
                                                    } else {
                                                        showToast(result.getMessage());
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

                // The icon follows isPraise; doZanPingLun updates that key, so the next redraw
                // switches the icon.
                ImageView imgZan = view.findViewById(R.id.imgZan);
                if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));

                } else {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));

                }


                // The like area and the reply button call the same methods as the menu, so the
                // deleted-comment and own-comment checks inside them apply here too.
                view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doZanPingLun(map);
                    }
                });

                view.findViewById(R.id.btnPing).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });

                return view;
            }
        };


        // Given the same adapter and dataList that getView reads, so the rows it manages are the
        // ones drawn above.
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);

        loadMoreView.init(refreshLayout);


        // Loads report reasons once per activity creation; on failure it only shows a toast, and
        // jubaoList stays empty.
        HttpUtil.doPost("apiType/findCommentReportDescription", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    jubaoList = result.getResultList();
                } else {
                    showToast(result.getMessage());
                }

            }
        });
    }

    /**
     * Opens a reply box for a row, refusing deleted rows and the user's own comments. The reply
     * target id goes into the row map under a key chosen by objType (socId for 7 to 11, sfmcId for
     * 13, sthcId for 14, smdcId otherwise), preferring toCommentId over commentId. The map is then
     * passed to the input view as both data and reply target, and these keys stay in the row map
     * afterwards.
     */
    private void showPing(final Map<String, String> map) {
        if (map.get("isDelete") != null && map.get("isDelete").equals("1")) {
            showToast("该评论已删除");
            return;
        }

        // Compares the comment author's userId with the current user; a null userId skips this
        // check.
        if (map.get("userId") != null && map.get("userId").equals(getCurrentUserId())) {
            showToast("无法回复自己的评论");
            return;
        }
        String objType = map.get("objType");

        if (objType.equals("7") || objType.equals("8") || objType.equals("9") || objType.equals("10") || objType.equals("11")) {
            if (map.get("toCommentId") != null && map.get("toCommentId").length() > 0) {
                map.put("socId", map.get("toCommentId"));
            } else if (map.get("commentId") != null && map.get("commentId").length() > 0) {
                map.put("socId", map.get("commentId"));
            }
            OrgPingInputView pingInputView = new OrgPingInputView(PingAtActivity.this, map, map.get("objId"), new OrgPingInputView.OnPingListener() {
                @Override
                public void onResult(String msg, Map<String, String> msgMap) {

                }
            });
            pingInputView.setToUser(map);

            pingInputView.show();
        } else if (objType.equals("13")) {
            if (map.get("toCommentId") != null && map.get("toCommentId").length() > 0) {
                map.put("sfmcId", map.get("toCommentId"));
            } else if (map.get("commentId") != null && map.get("commentId").length() > 0) {
                map.put("sfmcId", map.get("commentId"));
            }

            // Besides the comment id, market and tree-hole replies also need the parent object id
            // copied into sfmId or thId.
            map.put("sfmId", map.get("objId"));

            MarketPingInputView view = new MarketPingInputView(PingAtActivity.this, map, map.get("objId"), new MarketPingInputView.OnPingListener() {
                @Override
                public void onResult(String msg, Map<String, String> msgMap) {


                }
            });

            view.setToUser(map);

            view.show();
        } else if (objType.equals("14")) {
            if (map.get("toCommentId") != null && map.get("toCommentId").length() > 0) {
                map.put("sthcId", map.get("toCommentId"));
            } else if (map.get("commentId") != null && map.get("commentId").length() > 0) {
                map.put("sthcId", map.get("commentId"));
            }

            map.put("thId", map.get("objId"));

            TreeHolePingInputView view = new TreeHolePingInputView(PingAtActivity.this, map, map.get("objId"), new TreeHolePingInputView.OnPingListener() {
                @Override
                public void onResult(String msg, Map<String, String> msgMap) {


                }
            });

            view.setToUser(map);

            view.show();
        } else {
            if (map.get("toCommentId") != null && map.get("toCommentId").length() > 0) {
                map.put("smdcId", map.get("toCommentId"));
            } else if (map.get("commentId") != null && map.get("commentId").length() > 0) {
                map.put("smdcId", map.get("commentId"));
            }

            map.put("smdId", map.get("objId"));

            // The default branch covers the dynamic family and any other objType, passing smdId
            // (just copied from objId) as the object id.
            PingInputView pingInputView = new PingInputView(PingAtActivity.this, map, map.get("smdId"), new PingInputView.OnPingListener() {
                @Override
                public void onResult(String msg, Map<String, String> msgMap) {

                }
            });
            pingInputView.setToUser(map);

            pingInputView.show();
        }


    }

    /**
     * Opens the detail screen for a record returned by the dynamic detail request, copying every
     * key of the map into Intent extras for the activity screens. smdType 5 or 6 opens
     * LongGraphicInfoNewActivity and 4 opens DiaryDetailActivity, both with request code 100. Any
     * other smdType, including a missing one, opens the video preview when smdVideo is set and
     * ArticleInfoActivity otherwise.
     */
    private void toInfo(Map<String, String> mainMap) {

        if (ToolUtil.stringNotNull(mainMap.get("smdType")) && (mainMap.get("smdType").equals("5") || mainMap.get("smdType").equals("6"))) {
            Intent intent = new Intent(this, LongGraphicInfoNewActivity.class);

            // The raw Set and Iterator force each key to be cast back to String; values go in as
            // String extras.
            Set mSet = mainMap.keySet();
            Iterator iterator = mSet.iterator();

            while (iterator.hasNext()) {
                Object key = iterator.next();
                intent.putExtra((String) key, mainMap.get(key));
            }

            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(mainMap.get("smdType")) && (mainMap.get("smdType").equals("4"))) {

            Intent intent = new Intent(this, DiaryDetailActivity.class);

            Set mSet = mainMap.keySet();
            Iterator iterator = mSet.iterator();

            while (iterator.hasNext()) {
                Object key = iterator.next();
                intent.putExtra((String) key, mainMap.get(key));
            }

            startActivityForResult(intent, 100);

        } else {
            if (ToolUtil.stringNotNull(mainMap.get("smdVideo"))) {
                ArticleVideoPreviewDialog.start(this, mainMap);
            } else {
                Intent intent = new Intent(this, ArticleInfoActivity.class);

                Set mSet = mainMap.keySet();
                Iterator iterator = mSet.iterator();

                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    intent.putExtra((String) key, mainMap.get(key));
                }

                startActivity(intent);
            }
        }


    }

    /**
     * Toggles a like on a row, and only after the server accepts it flips isPraise and adjusts
     * praiseCount in the same row map. For the dynamic family, snType decides whether the dynamic
     * itself or a comment is liked. 1 and 8 mean the dynamic itself. 2, 5, 6 and 7 set smdcId from
     * commentId or else toCommentId. 3, 4 and unknown or missing snType count as a comment like.
     */
    private void doZanPingLun(final Map<String, String> map) {
        if (map.get("isDelete") != null && map.get("isDelete").equals("1")) {
            showToast("该评论已删除");
            return;
        }

        // smdId is set for every row before the snType checks, so the request copy below always
        // carries it.
        map.put("smdId", map.get("objId"));


        boolean isZanSelf = true;
        if (map.get("snType") != null) {
            if (map.get("snType").equals("1")) {
                map.put("smdId", map.get("objId"));

                isZanSelf = true;
            } else if (map.get("snType").equals("2")) {
                if (ToolUtil.stringNotNull(map.get("commentId"))) {
                    map.put("smdcId", map.get("commentId"));
                } else {
                    map.put("smdcId", map.get("toCommentId"));
                }
                isZanSelf = false;
            } else if (map.get("snType").equals("3")) {
                map.put("smdId", map.get("objId"));
                isZanSelf = false;
            } else if (map.get("snType").equals("4")) {

                isZanSelf = false;

            } else if (map.get("snType").equals("5")) {
                if (ToolUtil.stringNotNull(map.get("commentId"))) {
                    map.put("smdcId", map.get("commentId"));
                } else {
                    map.put("smdcId", map.get("toCommentId"));
                }
                isZanSelf = false;
            } else if (map.get("snType").equals("6")) {
                if (ToolUtil.stringNotNull(map.get("commentId"))) {
                    map.put("smdcId", map.get("commentId"));
                } else {
                    map.put("smdcId", map.get("toCommentId"));
                }
                isZanSelf = false;
            } else if (map.get("snType").equals("7")) {
                if (ToolUtil.stringNotNull(map.get("commentId"))) {
                    map.put("smdcId", map.get("commentId"));
                } else {
                    map.put("smdcId", map.get("toCommentId"));
                }
                isZanSelf = false;
            } else if (map.get("snType").equals("8")) {
                map.put("smdId", map.get("objId"));
                isZanSelf = true;
            } else {
                isZanSelf = false;
            }
        } else {
            isZanSelf = false;
        }

        // p is copied after the snType keys are written but before the objType branch, so the
        // socId written into map below has to be added to p separately.
        Map<String, String> p = ToolUtil.copyMap(map);
        p.put("userId", getCurrentUserId());

        String url = "";
        String objType = map.get("objType");

        // Goods, activity, shop, organisation and counselor rows (7 to 11) use the object-comment
        // praise endpoints keyed by socId, in cancel form when isPraise is "1".
        if (objType.equals("7") || objType.equals("8") || objType.equals("9") || objType.equals("10") || objType.equals("11")) {
            if (map.get("toCommentId") != null && map.get("toCommentId").length() > 0) {
                map.put("socId", map.get("toCommentId"));
            } else if (map.get("commentId") != null && map.get("commentId").length() > 0) {
                map.put("socId", map.get("commentId"));
            }
            p.put("socId", map.get("socId"));
            if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                url = "apiObjectCommentsPraise/cancelObjectCommentsPraise";
            } else {
                url = "apiObjectCommentsPraise/objectCommentsPraise";
            }
        } else if (objType.equals("13")) {
            // Market (13) and tree-hole (14) rows send the target comment as commentId on p only,
            // preferring toCommentId; isPraise "1" selects the cancel endpoint.
            if (map.get("toCommentId") != null && map.get("toCommentId").length() > 0) {
                p.put("commentId", map.get("toCommentId"));
            } else if (map.get("commentId") != null && map.get("commentId").length() > 0) {
                p.put("commentId", map.get("commentId"));
            }

            if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                url = "apiFleaMarketCommentsPraise/cancelCommentsPraise";
            } else {
                url = "apiFleaMarketCommentsPraise/commentsPraise";
            }
        } else if (objType.equals("14")) {
            if (map.get("toCommentId") != null && map.get("toCommentId").length() > 0) {
                p.put("commentId", map.get("toCommentId"));
            } else if (map.get("commentId") != null && map.get("commentId").length() > 0) {
                p.put("commentId", map.get("commentId"));
            }

            if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                url = "apiTreeHoleCommentsPraise/cancelCommentsPraise";
            } else {
                url = "apiTreeHoleCommentsPraise/commentsPraise";
            }
        } else {
            // For the remaining objTypes, isZanSelf picks the dynamic-praise endpoints and
            // otherwise the dynamic-comment-praise endpoints, each in cancel or save form by
            // isPraise. Example: snType "2" with isPraise "0" posts to
            // apiMyDynamicCommentsPraise/dynamicCommentsPraise.
            if (isZanSelf) {
                if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                    url = "apiMyDynamicPraise/cannelMyDynamicPraise";
                } else {
                    url = "apiMyDynamicPraise/saveMyDynamicPraise";
                }
            } else {
                if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                    url = "apiMyDynamicCommentsPraise/cancelDynamicCommentsPraise";
                } else {
                    url = "apiMyDynamicCommentsPraise/dynamicCommentsPraise";
                }
            }
        }


        HttpUtil.doPost(url, p, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {

                    // Example: isPraise "1" with praiseCount "5" becomes "0" and "4". A missing or
                    // unparsable count is left unchanged while isPraise still flips.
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

                    // Redraws so getView picks up the new icon and count from the changed row map.
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    // Marks the loaded notifications as read
    Handler yiduHandler = new Handler() {
        // Runs on the looper of the thread that created the activity and sends the ids collected
        // in yiduId to apiNotification/setRead; nothing is done with that request's result.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Sets the activity result code each time a page of notifications is marked read.
            setResult(324222);

            Map<String, String> p = new HashMap<>();
            p.put("snIds", yiduId);
            p.put("userId", getCurrentUserId());

            HttpUtil.doPost("apiNotification/setRead", p, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    result.isSuccess();
                }
            });
        }
    };

    /**
     * Comma-separated snId list. It only ever grows as pages load, so each setRead call also
     * resends the ids of earlier pages.
     */
    String yiduId = "";

    /**
     * Loads one page: tag is the zero-based page index, so tag 0 requests page "1". This doPost
     * form returns the ActionResult directly instead of taking a listener. Any exception is
     * printed and yields an empty list.
     */
    @Override
    public List getData(int tag) {
        try {
            Map<String, String> p = new HashMap<>();
            p.put("limit", SysConstant.PAGE_LIMIT);
            p.put("page", (tag + 1) + "");
            p.put("userId", getCurrentUserId());

            ActionResult result = HttpUtil.doPost("apiNotification/findCommentAt", p);


            // Only on the first page is the load-more counter set to this fixed value.
            if (tag == 0) {
                loadMoreView.setDataCount(999999);
            }

            if (result.getResultList() != null && result.getResultList().size() > 0) {
                // A separator is needed only when ids from earlier pages are already in yiduId.
                if (yiduId.length() > 0) {
                    yiduId += ",";
                }
                for (Map<String, String> map : result.getResultList()) {
                    map.put("createTimeStr", ToolUtil.timeToStr(map.get("createTime")));
                    yiduId += map.get("snId") + ",";
                }
                // Trims the trailing comma left by the loop. Example: yiduId "a" and a page with
                // snIds b and c becomes "a,", then "a,b,c,", and finally "a,b,c".
                yiduId = yiduId.substring(0, yiduId.length() - 1);

                // Marking as read is deferred through yiduHandler instead of being called here,
                // and happens only when the page had rows.
                yiduHandler.sendEmptyMessage(0);
            }

            // Returns the server list itself with createTimeStr added to each row; when
            // getResultList is null, null is returned.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }
}
