/*
 * Shows the current user's community join-request messages as a paged, pull-to-refresh list and
 * tells the server which loaded messages have been read. SmartLoadMoreView is given the list view,
 * the adapter and the shared dataList, and calls getData for each page. getData fetches one page,
 * adds a formatted time to each row, appends the row ids to yiduId and posts to yiduHandler, which
 * sends all accumulated ids to the read endpoint. The adapter's getView builds each row from its
 * map: applyStatus and typeId choose the title text and which action buttons appear. Its buttons
 * open the handling, refusal and refusal-reason dialogs.
 */
package com.lorrorix.kingsuper.activity.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.contacts.tongzhiDialog.CommunityChuLiDialog;
import com.lorrorix.kingsuper.activity.contacts.tongzhiDialog.CommunityJuJueDialog;
import com.lorrorix.kingsuper.activity.contacts.tongzhiDialog.CommunityJuJueViewDialog;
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

public class CommunityMsgActivity extends BaseActivity {
    SimpleAdapter adapter;
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    SmartRefreshLayout refreshLayout;
    /**
     * The same list instance is handed to the SimpleAdapter and to SmartLoadMoreView, so rows the
     * loader adds are the rows the adapter renders.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_msg_sys_message_list);

        setTextView(R.id.txtTitle, "社群小助手");

        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        // Binds four map keys to their text views. getView later reads those views back to build
        // the combined title, so the keys must already be in each row map. For example,
        // applyTimeStr is only present because getData adds it.
        adapter = new SimpleAdapter(this, dataList, R.layout.app_msg_community_msg_list_render,
                new String[]{"scName", "userNickName", "applyTimeStr", "operateUserNickName"},
                new int[]{R.id.txtCommunityName, R.id.txtUserNickName, R.id.txtCreateTime, R.id.txtDealUserNickName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);

                // A recycled convertView keeps the visibility left by an earlier row, so every
                // control is hidden first and the branches below turn on only what this row needs.
                view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.GONE);
                view.findViewById(R.id.btnCommunityDeal).setVisibility(View.GONE);
                view.findViewById(R.id.btnCommunityView).setVisibility(View.GONE);
                view.findViewById(R.id.contentBottom).setVisibility(View.GONE);

                // For applyStatus "0", anyone but the applicant gets the handle button. For "1"
                // and "2", other users see the completed badge and a bottom tip, while the
                // applicant sees an outcome title instead. Any other value, or none, leaves every
                // control hidden.
                if (map.get("applyStatus") != null) {
                    if (map.get("applyStatus").equals("0")) {
                        setTextView(R.id.txtCommunityTopTip, "申请加入", view);
                        // The current id is the receiver of equals, so a row without userId counts
                        // as another user's request and still shows the handle button.
                        if (!getCurrentUserId().equals(map.get("userId"))) {
                            view.findViewById(R.id.btnCommunityDeal).setVisibility(View.VISIBLE);
                        }
                    } else if (map.get("applyStatus").equals("1")) {
                        view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.contentBottom).setVisibility(View.VISIBLE);
                        setTextView(R.id.txtDealTip, "已处理此次请求", view);
                        // The applicant of an accepted request sees neither the badge nor the
                        // bottom tip, only the acceptance title.
                        if (map.get("userId").equals(getCurrentUserId())) {
                            view.findViewById(R.id.contentBottom).setVisibility(View.GONE);
                            view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.GONE);
                            setTextView(R.id.txtCommunityTopTip, "同意您加入", view);
                        }
                    } else if (map.get("applyStatus").equals("2")) {
                        view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.contentBottom).setVisibility(View.VISIBLE);
                        setTextView(R.id.txtDealTip, "拒绝了此次请求", view);
                        if (map.get("userId").equals(getCurrentUserId())) {
                            // The applicant of a refused request gets the view button, which shows
                            // the refusal reason, instead of the badge.
                            view.findViewById(R.id.btnCommunityView).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.contentBottom).setVisibility(View.GONE);
                            view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.GONE);
                            setTextView(R.id.txtCommunityTopTip, "已拒绝您加入", view);
                        }
                    }
                }

                // Runs after the applyStatus branch, so its title text wins. Types "2" to "4" also
                // hide every control and replace the nickname with a fixed label whatever
                // applyStatus said, while type "1" changes only the title.
                String typeId = map.get("typeId");
                if (typeId != null) {
                    if (typeId.equals("1")) {
                        setTextView(R.id.txtCommunityTopTip, "申请加入", view);
                    } else if (typeId.equals("2")) {
                        setTextView(R.id.txtCommunityTopTip, "将你移除社群", view);
                        view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.GONE);
                        view.findViewById(R.id.btnCommunityDeal).setVisibility(View.GONE);
                        view.findViewById(R.id.btnCommunityView).setVisibility(View.GONE);
                        view.findViewById(R.id.contentBottom).setVisibility(View.GONE);
                        setTextView(R.id.txtUserNickName, "社长", view);
                    } else if (typeId.equals("3")) {
                        setTextView(R.id.txtCommunityTopTip, "将你添加为干事", view);
                        view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.GONE);
                        view.findViewById(R.id.btnCommunityDeal).setVisibility(View.GONE);
                        view.findViewById(R.id.btnCommunityView).setVisibility(View.GONE);
                        view.findViewById(R.id.contentBottom).setVisibility(View.GONE);
                        setTextView(R.id.txtUserNickName, "社长", view);
                    } else if (typeId.equals("4")) {
                        setTextView(R.id.txtCommunityTopTip, "将你干事撤销了", view);
                        view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.GONE);
                        view.findViewById(R.id.btnCommunityDeal).setVisibility(View.GONE);
                        view.findViewById(R.id.btnCommunityView).setVisibility(View.GONE);
                        view.findViewById(R.id.contentBottom).setVisibility(View.GONE);
                        setTextView(R.id.txtUserNickName, "社长", view);
                    }
                }

                // These three text views are filled only to be read back. They are hidden, and
                // their texts are joined into txtAllTitle. For example, nickname A, tip 申请加入 and
                // community B give "A <font …>申请加入</font> B", with the tip in a black font tag.
                view.findViewById(R.id.txtUserNickName).setVisibility(View.GONE);
                view.findViewById(R.id.txtCommunityTopTip).setVisibility(View.GONE);
                view.findViewById(R.id.txtCommunityName).setVisibility(View.GONE);
                TextView tv = view.findViewById(R.id.txtAllTitle);
                String htmlString = getTextView(R.id.txtUserNickName, view).getText().toString() + " <font color='#000000' style='font-weight:bold;'>" + getTextView(R.id.txtCommunityTopTip, view).getText().toString() + "</font> " + getTextView(R.id.txtCommunityName, view).getText().toString();
                tv.setText(Html.fromHtml(htmlString));

                // The listener is set again on every getView call so a recycled row's button acts
                // on the map captured for this position.
                view.findViewById(R.id.btnCommunityDeal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CommunityChuLiDialog().show(CommunityMsgActivity.this, map.get("applyContent"), map.get("applyId"),
                                new CommunityChuLiDialog.OnJoinListener() {
                                    @Override
                                    public void onJoin() {
                                        // After the join is accepted, loadMoreView.refresh() is
                                        // asked to reload the rows so the changed status is
                                        // fetched from the server.
                                        loadMoreView.refresh();
                                        setRead(map);
                                    }

                                    @Override
                                    public void onCancel() {
                                        //拒绝
                                        new CommunityJuJueDialog().show(CommunityMsgActivity.this, map.get("applyId"), new CommunityJuJueDialog.OnJoinListener() {
                                            @Override
                                            public void onJuJue() {
                                                loadMoreView.refresh();
                                                setRead(map);
                                            }
                                        });
                                    }
                                });
                    }
                });
                view.findViewById(R.id.btnCommunityView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the refusal reason stored in the row map.
                        new CommunityJuJueViewDialog().show(CommunityMsgActivity.this, map.get("refuseReason"));
                        setRead(map);
                    }
                });

                return view;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
    }

    @Override
    public List getData(int curPage) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("limit", SysConstant.PAGE_LIMIT);
            map.put("page", "" + (curPage + 1));
            map.put("type", "0");
            map.put("userId", getCurrentUserId());
            ActionResult result = HttpUtil.doPost("apiCommunityApply/findCommunityApply", map);
            if (curPage == 0) {
                // Called only for the first page.
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                // keep ids from earlier pages separated from this page's ids
                if (yiduId.length() > 0) {
                    yiduId += ",";
                }
                // Each id is followed by a comma and the last comma is cut off. For example, a
                // first page with ids 7 and 9 gives "7,9", and a next page with id 12 gives "7,9,"
                // then "7,9,12,", trimmed to "7,9,12". Ids from every page loaded so far therefore
                // go out in each request.
                for (Map<String, String> temp : result.getResultList()) {
                    temp.put("applyTimeStr", ToolUtil.timeToStr(temp.get("applyTime")));
                    yiduId += temp.get("id") + ",";
                }
                yiduId = yiduId.substring(0, yiduId.length() - 1);
                // Hands the read request to the handler's thread. It is only sent when this page
                // had rows, so an empty page triggers no request.
                yiduHandler.sendEmptyMessage(0);
            }
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList();
        }
    }

    /**
     * Created during field initialisation without a Looper argument, so its messages run on the
     * looper of the thread that constructed the activity.
     */
    Handler yiduHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The activity result is set on every page that has rows, before the read request is
            // sent.
            CommunityMsgActivity.this.setResult(324222);
            //未读置为已读
            Map<String, String> map = new HashMap<>();
            map.put("ids", yiduId);
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiCommunityMessage/setRead", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    result.isSuccess();
                }
            });
        }
    };
    //本页的所有未读  已读
    String yiduId = "";

    public void setRead(Map<String, String> dataMap) {
    }
}
