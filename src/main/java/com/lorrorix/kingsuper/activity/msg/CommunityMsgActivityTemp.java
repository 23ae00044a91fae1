/*
 * Lists community notification messages one page at a time and marks them read on the server, then
 * either updates the rows locally or reloads the list. SmartLoadMoreView calls getData for each
 * page. The adapter renders each row from its map: it shows an unread dot when smStatus is "0",
 * builds a combined title, and picks the handle, handled or view-reason controls from applyStatus.
 * Every read path ends in the list form of setRead. The map form wraps one row, and the flag form
 * first sets refreshListView so the success callback reloads the list instead of setting smStatus
 * to "1" through refreshReadStatus.
 */
package com.lorrorix.kingsuper.activity.msg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class CommunityMsgActivityTemp extends BaseActivity {
    SimpleAdapter adapter;
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    SmartRefreshLayout refreshLayout;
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
        // smTimeStr is bound here but exists only because getData adds it to each row.
        adapter = new SimpleAdapter(this, dataList, R.layout.contact_tongzhi_list_render,
                new String[]{"smTitle", "smTimeStr", "smContent"},
                new int[]{R.id.txtTitle, R.id.txtCreateTime, R.id.txtContent}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                final Map<String, String> map = dataList.get(position);
                // The dot is reset for recycled rows and shown only when smStatus is exactly "0".
                view.findViewById(R.id.circle).setVisibility(View.GONE);
                if (ToolUtil.stringNotNull(map.get("smStatus"))) {
                    if (map.get("smStatus").equals("0")) {
                        view.findViewById(R.id.circle).setVisibility(View.VISIBLE);
                    }
                }
                // Clickability is read back from the dot. Unread rows mark themselves read when
                // tapped, and read rows are made unclickable.
                if (view.findViewById(R.id.circle).getVisibility() == View.VISIBLE) {
                    view.setClickable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setRead(map);
                        }
                    });
                } else {
                    view.setClickable(false);
                }

                // The row layout has a community section and a system section. Only the community
                // one is shown, with a fixed round icon.
                view.findViewById(R.id.contentCommunity).setVisibility(View.VISIBLE);
                view.findViewById(R.id.contentXiTong).setVisibility(View.GONE);
                ImageView imageView = view.findViewById(R.id.imgLogo);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_tongzhi_round));
                view.findViewById(R.id.contentCommunity).setVisibility(View.VISIBLE);
                setTextView(R.id.txtCommunityName, map.get("scName"), view);
                setTextView(R.id.txtUserNickName, map.get("userNickName"), view);
                // The time here is formatted directly from smTime, separately from the smTimeStr
                // used by the bound txtCreateTime.
                setTextView(R.id.txtCommunityTime, ToolUtil.timeToStr(map.get("smTime")), view);

                // Clears the controls a recycled row may still show before applyStatus chooses
                // them again.
                view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.GONE);
                view.findViewById(R.id.btnCommunityDeal).setVisibility(View.GONE);
                view.findViewById(R.id.btnCommunityView).setVisibility(View.GONE);
                view.findViewById(R.id.contentCommunityBottomTip).setVisibility(View.GONE);

                // Each branch checks stringNotNull first, so a missing applyStatus leaves all
                // controls hidden. Status "0" shows the handle button to every viewer.
                if (ToolUtil.stringNotNull(map.get("applyStatus")) && map.get("applyStatus").equals("0")) {
                    view.findViewById(R.id.btnCommunityDeal).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtCommunityTopTip, "申请加入", view);
                } else if (ToolUtil.stringNotNull(map.get("applyStatus")) && map.get("applyStatus").equals("1")) {
                    view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.contentCommunityBottomTip).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtDisposeUserNickName, map.get("disposeUserNickName"), view);
                    setTextView(R.id.txtCommunityBottomTip, "已处理此次请求", view);
                    // When the viewer is the invited user, the badge and bottom tip are hidden and
                    // the name becomes the handler's. The title then reads "<handler> 同意您加入
                    // <community>".
                    if (map.get("inviteUserId").equals(getCurrentUserId())) {
                        view.findViewById(R.id.contentCommunityBottomTip).setVisibility(View.GONE);
                        view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.GONE);
                        setTextView(R.id.txtUserNickName, map.get("disposeUserNickName"), view);
                        setTextView(R.id.txtCommunityTopTip, "同意您加入", view);
                    }
                } else if (ToolUtil.stringNotNull(map.get("applyStatus")) && map.get("applyStatus").equals("2")) {
                    view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.contentCommunityBottomTip).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtDisposeUserNickName, map.get("disposeUserNickName"), view);
                    setTextView(R.id.txtCommunityBottomTip, "拒绝了此次请求", view);
                    // Same as the accepted case for the invited user, plus the button that shows
                    // the refusal reason.
                    if (map.get("inviteUserId").equals(getCurrentUserId())) {
                        view.findViewById(R.id.btnCommunityView).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.contentCommunityBottomTip).setVisibility(View.GONE);
                        view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.GONE);
                        setTextView(R.id.txtUserNickName, map.get("disposeUserNickName"), view);
                        setTextView(R.id.txtCommunityTopTip, "已拒绝您加入", view);
                    }
                }

                // The three hidden texts are joined into txtAllTitle, with the tip wrapped in a
                // grey font tag. For example, nickname A, tip 申请加入 and community B give "A <font
                // …>申请加入</font> B".
                view.findViewById(R.id.txtUserNickName).setVisibility(View.GONE);
                view.findViewById(R.id.txtCommunityTopTip).setVisibility(View.GONE);
                view.findViewById(R.id.txtCommunityName).setVisibility(View.GONE);
                TextView tv = view.findViewById(R.id.txtAllTitle);
                String htmlString = getTextView(R.id.txtUserNickName, view).getText().toString() + " <font color='#9E9E9E'>" + getTextView(R.id.txtCommunityTopTip, view).getText().toString() + "</font> " + getTextView(R.id.txtCommunityName, view).getText().toString();
                tv.setText(Html.fromHtml(htmlString));

                view.findViewById(R.id.btnCommunityDeal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CommunityChuLiDialog().show(CommunityMsgActivityTemp.this, map.get("applyContent"), map.get("applyId"),
                                new CommunityChuLiDialog.OnJoinListener() {
                                    @Override
                                    public void onJoin() {
                                        // Passes true so that a successful read request reloads
                                        // the list, because handling the request changed the row
                                        // on the server.
                                        setRead(map, true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        //拒绝
                                        new CommunityJuJueDialog().show(CommunityMsgActivityTemp.this, map.get("applyId"), new CommunityJuJueDialog.OnJoinListener() {
                                            @Override
                                            public void onJuJue() {
                                                setRead(map, true);
                                            }
                                        });
                                    }
                                });
                    }
                });
                view.findViewById(R.id.btnCommunityView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CommunityJuJueViewDialog().show(CommunityMsgActivityTemp.this, map.get("refuseReason"));
                        // Reading a refusal reason marks the row read without the flag, so on
                        // success only its smStatus flips locally.
                        setRead(map);
                    }
                });

                return view;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * One-shot flag read by setRead when the request is sent. Each request captures and clears it,
     * so pending requests do not share it.
     */
    boolean refreshListView = false;

    /**
     * The field is consumed and cleared by the list form, which this call reaches directly, so the
     * flag applies only to this request.
     */
    public void setRead(Map<String, String> map, boolean refreshListView) {
        this.refreshListView = refreshListView;
        setRead(map);
    }

    public void setRead(Map<String, String> map) {
        List<Map<String, String>> list = new ArrayList<>();
        list.add(map);
        setRead(list);
    }

    /**
     * Joins the smId values with commas and cuts off the last one: ["s1","s2"] gives "s1,s2," and
     * then "s1,s2". An empty list makes substring(0, -1) throw, which the catch below prints, so
     * no request is sent.
     */
    public void setRead(final List<Map<String, String>> list) {
        final boolean refresh = refreshListView;
        refreshListView = false;
        try {
            String ids = "";
            for (int i = 0; i < list.size(); i++) {
                ids += list.get(i).get("smId") + ",";
            }
            ids = ids.substring(0, ids.length() - 1);

            Map<String, String> map = new HashMap<>();
            map.put("ids", ids);
            map.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiMessage/clearCountMessageByType", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    // On success, a flagged request reloads the list and any other request updates
                    // the matching rows in place. On failure, the server's message is shown as a
                    // toast.
                    if (result.isSuccess()) {
                        if (refresh) {
                            loadMoreView.refresh();
                            // Clears the field again after the reload request.
                            refreshListView = false;
                        } else {
                            refreshReadStatus(list);
                        }
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets smStatus to "1" on each displayed row whose smId appears in mapList.
     * notifyDataSetChanged then re-runs getView, which hides the dot and makes the row
     * unclickable. The cost is rows × listed maps.
     */
    public void refreshReadStatus(List<Map<String, String>> mapList) {
        Map<String, String> map;
        for (int i = 0; i < dataList.size(); i++) {
            map = dataList.get(i);
            if (getMap(mapList, map.get("smId")) != null) {
                map.put("smStatus", "1");
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search that returns the first map whose smId equals id, or null if none does.
     */
    private Map<String, String> getMap(List<Map<String, String>> mapList, String id) {
        for (Map<String, String> map : mapList) {
            if (map.get("smId").equals(id)) {
                return map;
            }
        }
        return null;
    }

    @Override
    public List getData(int curPage) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", "" + (curPage + 1));
            map.put("type", "0");
            map.put("userId", getCurrentUserId());
            ActionResult result = HttpUtil.doPost("apiMessage/findMessageByType", map);
            if (curPage == 0) {
                // Called only for the first page.
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> temp : result.getResultList()) {
                    temp.put("smTimeStr", ToolUtil.timeToStr(temp.get("smTime")));
                }
            }
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList();
        }
    }
}
