/*
 * Shows a paged list of like and collect notifications for the current user. Tapping a row opens
 * the item it refers to, and loaded notifications are marked as read. getData, an override of
 * BaseActivity, fetches one page and adds a display time to each row. The shared dataList is
 * rendered by the adapter and also handed to SmartLoadMoreView. Row taps go through toDetail,
 * which picks by objType either a screen opened directly or a detail request whose response opens
 * one. Type "0" goes on to toInfo. After each non-empty page, yiduHandler posts every id gathered
 * so far to setRead.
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
import com.lorrorix.kingsuper.activity.treeHole.TreeHoleInfoActivity;
import com.lorrorix.kingsuper.activity.user.userPage.UserPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 赞过和收藏的消息列表
public class ZanCollectActivity extends BaseActivity {

    /**
     * The same list object is given to the SimpleAdapter and to SmartLoadMoreView, so it must be
     * changed in place; assigning a new list here would leave both of them holding the old one.
     */
    List<Map<String, String>> dataList = new ArrayList<>();  // 数据集合列表初始化
    CustListView listView;  // 自定义lisView
    SimpleAdapter adapter;  // 简单适配器
    SmartLoadMoreView loadMoreView;  // 智能化加载更多视图
    SmartRefreshLayout refreshLayout;  // 智能化刷新页面

    /**
     * Both loaders are created in onCreate before the adapter exists, so they are ready before any
     * getView call; each is given the drawable it uses as its default image.
     */
    AsyncLoader loaderUserHead = null;  // 异步加载头像
    AsyncLoader loaderImage = null;  // 异步加载图片

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the layout must be set before findViewById, and the adapter must
        // exist before SmartLoadMoreView is built from it.
        super.onCreate(savedInstanceState);
        //设置内容的视图
        setContentView(R.layout.app_msg_zan_collect_list);

        //初始化控件
        this.listView = (CustListView) this.findViewById(R.id.listView);  // 控件与布局中的控件绑定
        this.refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);  // 控件与布局中的控件绑定
        //异步加载用户头像
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        //异步加载图片（小图）
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, 3);

        // 设置简单适配器
        this.adapter = new SimpleAdapter(ZanCollectActivity.this, dataList, R.layout.app_msg_zan_collect_list_render,
                new String[]{"userNickName"}, new int[]{R.id.txtNickName}){
            // SimpleAdapter's from/to arrays bind only userNickName; every other field is filled
            // here after super.getView. Row views are recycled, so each optional part is hidden
            // first and shown only when this row has data. The click listeners are replaced on
            // every bind so that they capture this row's map.
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position,convertView,parent);

                // position indexes dataList directly, the same list the adapter was built over, so
                // both always agree on the row count.
                final Map<String, String> map = dataList.get(position);

                String snType = map.get("snType");
                String objType = map.get("objType");
                String remindContent = map.get("remindContent");

                setTextView(R.id.txtStr, remindContent, view);
                setTextView(R.id.txtCreateTime, map.get("createTimeStr"), view);
                setTextView(R.id.txtUserNickName, map.get("userNickName"), view);

                ImageView imgRight = (ImageView) view.findViewById(R.id.imgRight);
                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                // Hiding comes first because a recycled view may still show the last row's image;
                // for example, a row with mainImg followed by a row without it that reuses the
                // same view would otherwise keep the old picture.
                imgRight.setVisibility(View.GONE);
                if (ToolUtil.stringNotNull(map.get("mainImg"))) {
                    loaderImage.displayImage(map.get("mainImg"), imgRight);
                    imgRight.setVisibility(View.VISIBLE);
                }

                // The comment line follows the same hide-then-show rule, so a row whose
                // commentContent is empty never shows text left over from another row.
                view.findViewById(R.id.txtComment).setVisibility(View.GONE);
                //根据回复内容设置回复信息
                if (ToolUtil.stringNotNull(map.get("commentContent"))) {
                    view.findViewById(R.id.txtComment).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtComment, map.get("commentContent"), view);
                }

                // The head image opens the profile of the user stored in this row's userId.
                imgHead.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        //点击按钮跳转到用户界面
                        UserPageActivity.start(ZanCollectActivity.this, map.get("userId"));
                    }
                });
                // A tap anywhere else on the row hands the captured row map to toDetail.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        toDetail(map);
                    }
                });

                return view;
            }

            // 根据客体类型跳转至详细信息界面
            private void toDetail(Map<String, String> map) {
                map = new HashMap<>(map);
                final String objType = map.get("objType");
                // A row with no objType does nothing, and any value not matched in the chain
                // below, such as "3", also does nothing.
                if (objType == null) return;
                // For type "0" the target screen is not known in advance: the detail is fetched
                // first, and toInfo then chooses a screen from smdType and smdVideo in the
                // response.
                if (objType.equals("0")) {
                    // These puts write into a copy of the row's map, which is the request body.
                    // The row's own userId is kept, and the head click on this row reads that key.
                    map.put("smdId", map.get("objId"));
                    map.put("userId", getCurrentUserId());
                    HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", map, new OnHttpResultListener("正在获取数据...") {
                        public void onResult(ActionResult action) {
                            if (action.isSuccess()) {
                                toInfo(action.getMapList());
                            } else {
                                showToast(action.getMessage());
                            }
                        }
                    });
                } else if (objType.equals("1")) {   //动态
                    String action = "";
                    action += "的动态";

                    map.put("smdId", map.get("objId"));
                    map.put("userId", getCurrentUserId());
                    HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", map, new OnHttpResultListener("正在获取数据...") {
                        public void onResult(ActionResult action) {
                            if (action.isSuccess()) {
                                ArticleInfoActivity.start(ZanCollectActivity.this, action.getMapList());
                            } else {
                                showToast(action.getMessage());
                            }
                        }
                    });
                } else if (objType.equals("2")) {   //动态
                    String action = "";
                    action += "的动态";

                    map.put("smdId", map.get("objId"));
                    map.put("userId", getCurrentUserId());
                    HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", map, new OnHttpResultListener("正在获取数据...") {
                        public void onResult(ActionResult action) {
                            if (action.isSuccess()) {
                                ArticleInfoActivity.start(ZanCollectActivity.this, action.getMapList());
                            } else {
                                showToast(action.getMessage());
                            }
                        }
                    });
                } else if (objType.equals("4")) {   //日记
                    String action = "";
                    action += "的日记";

                    map.put("smdId", map.get("objId"));
                    map.put("userId", getCurrentUserId());
                    HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", map, new OnHttpResultListener("正在获取数据...") {
                        public void onResult(ActionResult action) {
                            if (action.isSuccess()) {
                                DiaryDetailActivity.start(ZanCollectActivity.this, action.getMapList());
                            } else {
                                showToast(action.getMessage());
                            }
                        }
                    });
                } else if (objType.equals("5")) {   //长图文
                    String action = "";
                    action += "的长图文";

                    map.put("smdId", map.get("objId"));
                    map.put("userId", getCurrentUserId());
                    HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", map, new OnHttpResultListener("正在获取数据...") {
                        public void onResult(ActionResult action) {
                            if (action.isSuccess()) {
                                LongGraphicInfoNewActivity.start(ZanCollectActivity.this, action.getMapList());
                            } else {
                                showToast(action.getMessage());
                            }
                        }
                    });
                } else if (objType.equals("6")) {   //长图文
                    String action = "";
                    action += "的长图文";

                    map.put("smdId", map.get("objId"));
                    map.put("userId", getCurrentUserId());
                    HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", map, new OnHttpResultListener("正在获取数据...") {
                        public void onResult(ActionResult action) {
                            if (action.isSuccess()) {
                                LongGraphicInfoNewActivity.start(ZanCollectActivity.this, action.getMapList());
                            } else {
                                showToast(action.getMessage());
                            }
                        }
                    });
                } else if (objType.equals("7")) {   //商品
                    String action = "";
                    action += "的商品";

                    OrgGoodsInfoActivity.start(ZanCollectActivity.this, map.get("objId"));
                } else if (objType.equals("8")) {   //活动
                    String action = "";
                    action += "的活动";

                    ProductActivityInfoActivity.start(ZanCollectActivity.this, map.get("objId"));
                } else if (objType.equals("9")) {   //店铺
                    String action = "";
                    action += "的店铺";

                    OrgSportUserShopInfoActivity.start(ZanCollectActivity.this, map.get("objId"));
                } else if (objType.equals("10")) {   //机构
                    String action = "";
                    action += "的机构";

                    OrganInfoActivity.start(ZanCollectActivity.this, map.get("objId"));
                } else if (objType.equals("11")) {   //咨询师
                    String action = "";
                    action += "";

                    OrgCounselorInfoActivity.start(ZanCollectActivity.this, map.get("objId"));
                } else if (objType.equals("12")) {   //视频
                    String action = "";
                    action += "发布的视频";

                    map.put("smdId", map.get("objId"));
                    map.put("userId", getCurrentUserId());
                    HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", map, new OnHttpResultListener("正在获取数据...") {
                        public void onResult(ActionResult action) {
                            if (action.isSuccess()) {
                                ArticleVideoPreviewDialog.start(ZanCollectActivity.this, action.getMapList());
                            } else {
                                showToast(action.getMessage());
                            }
                        }
                    });
                } else if (objType.equals("13")) {   //跳蚤市场
                    String action = "";
                    action += "跳蚤市场";

                    map.put("sfmId", map.get("objId"));
                    map.put("userId", getCurrentUserId());
                    HttpUtil.doPost("apiFleaMarket/findDetail", map, new OnHttpResultListener("正在获取数据...") {
                        public void onResult(ActionResult action) {
                            if (action.isSuccess()) {
                                MarketInfoActivity.start(ZanCollectActivity.this, action.getMapList());
                            } else {
                                showToast(action.getMessage());
                            }
                        }
                    });
                } else if (objType.equals("14")) {   //树洞动态
                    String action = "";
                    action += "树洞动态";

                    map.put("thId", map.get("objId"));
                    map.put("userId", getCurrentUserId());
                    HttpUtil.doPost("apiTreeHole/findDetail", map, new OnHttpResultListener("正在获取数据...") {
                        public void onResult(ActionResult action) {
                            if (action.isSuccess()) {
                                TreeHoleInfoActivity.start(ZanCollectActivity.this, action.getMapList());
                            } else {
                                showToast(action.getMessage());
                            }
                        }
                    });
                }

            }

        };

        // Built last because it needs the adapter; it shares dataList with it, and init then
        // attaches it to the refresh layout.
        this.loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        this.loadMoreView.init(refreshLayout);
    }

    /**
     * 根据用户（浏览者）选择的不同条目进入不同的详细信息界面
     */
    private void toInfo(Map<String, String> data) {
        // Checks run in this order: smdType "5" or "6" opens the long graphic screen, "4" opens
        // the diary, then a non-empty smdVideo opens the video dialog, and anything else opens the
        // article. So a response with smdType "4" and a video still goes to the diary. The first
        // two use request code 100; the article is started without a result.
        if (ToolUtil.stringNotNull(data.get("smdType")) && (data.get("smdType").equals("5") || data.get("smdType").equals("6"))) {
            Intent it = new Intent(this, LongGraphicInfoNewActivity.class);
            // Every key of the response is copied as a string extra, so the target screen receives
            // all fields the server returned.
            for (String key : data.keySet()) {
                it.putExtra(key, data.get(key));
            }
            startActivityForResult(it, 100);
        } else if (ToolUtil.stringNotNull(data.get("smdType")) && data.get("smdType").equals("4")) {
            Intent it = new Intent(this, DiaryDetailActivity.class);
            for (String key : data.keySet()) {
                it.putExtra(key, data.get(key));
            }
            startActivityForResult(it, 100);
        } else if (ToolUtil.stringNotNull(data.get("smdVideo"))) {
            ArticleVideoPreviewDialog.start(this, data);
        } else {
            Intent it = new Intent(this, ArticleInfoActivity.class);
            for (String key : data.keySet()) {
                it.putExtra(key, data.get(key));
            }
            startActivity(it);
        }
    }

    /**
     * 从服务器获取数据列表
     */
    @Override
    public List getData(int page) {
        // page counts from zero on this side.
        try {
            //初始化HashMap
            Map map = new HashMap();
            map.put("limit", SysConstant.PAGE_LIMIT);
            // The server counts pages from one, so page 0 is sent as "1".
            map.put("page", "" + (page + 1));
            map.put("userId", getCurrentUserId());
            //从服务器获取相应的数据
            ActionResult action = HttpUtil.doPost("apiNotification/findZanCollect", map);

            // Only the first page resets the load-more view's data count, and this happens before
            // the result is checked.
            if (page == 0) {
                loadMoreView.setDataCount(999999);
            }

            // A null or empty result skips the time formatting and the read marking.
            if (action.getResultList() != null && action.getResultList().size() > 0) {
                String ids = "";   //初始化id
                //循环获取相关数据
                for (Map m : action.getResultList()) {
                    // createTimeStr is added to each row here, and getView later shows it in
                    // txtCreateTime.
                    m.put("createTimeStr", ToolUtil.timeToStr((String) m.get("createTime")));
                    // Each id is followed by a comma and the last comma is cut after the loop: for
                    // snIds "a" and "b", ids goes from "a,b," to "a,b". The non-empty check above
                    // ensures there is at least one comma to cut.
                    ids += (String) m.get("snId") + ",";
                }
                //设置id，字符串的切割
                ids = ids.substring(0, ids.length() - 1);
                // 累加到已读id列表，页之间用逗号分隔
                yiduId = yiduId.length() > 0 ? yiduId + "," + ids : ids;
                // The Handler was created without a looper argument while the activity was being
                // built, so setRead is sent from that thread's looper rather than from the thread
                // running getData.
                yiduHandler.sendEmptyMessage(0);
            }


            // The server list is returned as it is, so a null list comes back as null; only an
            // exception produces the empty ArrayList below.
            return action.getResultList();
        }
        catch (Exception e) {
            // A failed request or a bad row, such as a non-String createTime, ends up here, and
            // the page is then treated as empty.
            e.printStackTrace();
        }
        return new ArrayList();
    }

    /**
     * 将已加载的消息标记为已读
     */
    Handler yiduHandler = new Handler() {
        // The message contents are ignored; every message sends the whole yiduId string, so ids
        // from earlier pages are sent again with each new page.
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // The result code is set on every run, so the screen that started this one receives
            // that code when this one finishes.
            setResult(324222);
            Map<String, String> map = new HashMap<>();
            map.put("snIds", yiduId);
            map.put("userId", getCurrentUserId());
            // The setRead response changes nothing on screen: success and failure are handled the
            // same way.
            HttpUtil.doPost("apiNotification/setRead", map, new OnHttpResultListener() {
                public void onResult(ActionResult action) {
                    action.isSuccess();
                }
            });
        }
    };
    /**
     * Holds the ids of all loaded pages, separated by commas; after pages with "a,b" and then "c",
     * it holds "a,b,c".
     */
    String yiduId = "";
}
