/*
 * Shows a paged list of message rows, each with an unread dot, and sends read marks for them back
 * to the server. onCreate inflates the layout, builds a SimpleAdapter over dataList whose getView
 * fills one of two row blocks according to smSonType, and hands the adapter and the same dataList
 * to SmartLoadMoreView; getData loads one page from "apiMessage/findMessageByType". All setRead
 * overloads end in the list version, which posts the rows' smId values. The refreshListView field
 * decides whether a successful reply reloads every page or only flips smStatus on the posted rows.
 * baseActivity is assigned only in the one-argument constructor, and the adapter, dialogs and read
 * callbacks all use it.
 */
package com.lorrorix.kingsuper.activity.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.ContactsActivity;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.contacts.tongzhiDialog.CommunityChuLiDialog;
import com.lorrorix.kingsuper.activity.contacts.tongzhiDialog.CommunityJuJueDialog;
import com.lorrorix.kingsuper.activity.contacts.tongzhiDialog.CommunityJuJueViewDialog;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TongZhiView extends BaseView {

    SmartLoadMoreView loadMoreView;
    CustListView listView;
    private SmartRefreshLayout refreshLayout;
    /**
     * The adapter and SmartLoadMoreView are given this same list instance, and refreshReadStatus
     * edits the maps inside it, so rows must be changed in place rather than the field being
     * replaced.
     */
    public List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    User user;
    UserInfo userInfo;
    ContactsActivity baseActivity = null;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    /**
     * Read inside the HTTP callback when the reply arrives, not when the request is sent. A
     * setRead call made before an earlier reply returns therefore changes how that earlier reply
     * is handled.
     */
    boolean refreshListView = false;


    public TongZhiView(Context context) {
        super(context);
        // The cast requires the context to be a ContactsActivity. The two- and three-argument
        // constructors leave baseActivity null.
        this.baseActivity = (ContactsActivity) context;
    }

    public TongZhiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public TongZhiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.userInfo = getCurrentUserInfo();
        this.user = getCurrentUser();
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.contact_liaotian, this);
        this.listView = (CustListView) this.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // loadMoreView is assigned at the end of onCreate, before any pull gesture can fire this
        // listener.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        // smTimeStr does not come from the server; getData adds it to each row before the rows
        // reach this adapter.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.contact_tongzhi_list_render,
                new String[]{"smTitle", "smTimeStr", "smContent"},
                new int[]{R.id.txtTitle, R.id.txtCreateTime, R.id.txtContent}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // The base adapter binds the three text fields and may hand back a recycled view,
                // so each visibility below is reset before it is set again.
                View view = super.getView(position, convertView, parent);

                final Map<String, String> map = dataList.get(position);
                // The dot is visible only when smStatus is exactly "0". For example "1", an empty
                // value or a missing value all leave it hidden.
                view.findViewById(R.id.circle).setVisibility(View.GONE);
                if (ToolUtil.stringNotNull(map.get("smStatus"))) {
                    if (map.get("smStatus").equals("0")) {
                        view.findViewById(R.id.circle).setVisibility(View.VISIBLE);
                    }
                }

                // only unread items react to a tap, marking them read
                if (view.findViewById(R.id.circle).getVisibility() == View.VISIBLE) {
                    view.setClickable(true);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setRead(map);
                        }
                    });
                } else {
                    view.setClickable(false);
                }
                // Both blocks start hidden and only the one for the row's smSonType is shown. A
                // value other than "0" or "1" leaves both hidden. smSonType must be present on
                // every row because equals is called on it directly.
                view.findViewById(R.id.contentCommunity).setVisibility(View.GONE);
                view.findViewById(R.id.contentXiTong).setVisibility(View.GONE);

                if (map.get("smSonType").equals("1")) {
                    setCommunityView(view, map, position);
                } else if (map.get("smSonType").equals("0")) {

                    setXiTongView(view, map, position);
                }

                return view;
            }

            // Shows the system logo and block; its view button opens a tip dialog with the row's
            // title and content.
            private void setXiTongView(View view, final Map<String, String> map, int position) {

                ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
                Drawable drawable = getResources().getDrawable(R.drawable.icon_liuxue_round);
                imgLogo.setImageDrawable(drawable);
                view.findViewById(R.id.contentXiTong).setVisibility(View.VISIBLE);

                view.findViewById(R.id.btnView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        baseActivity.showDialogTip(map.get("smTitle"), map.get("smContent"), new BaseActivity.onDialogClick() {
                            @Override
                            public void onClick() {
                                // This is the single-row path, so unless the flag is already set,
                                // only this row's smStatus flips after a successful reply.
                                setRead(map);
                            }
                        });
                    }
                });


            }

            // Chooses buttons and texts from applyStatus: "0" shows the deal button, and "1" or
            // "2" show the done button with the disposer's name in a bottom tip. When inviteUserId
            // equals the current user, the row is shown to the applicant instead: the bottom tip
            // and done button are hidden and the disposer's name replaces the nickname. For "2"
            // the applicant also gets the button that shows the refusal reason.
            private void setCommunityView(View view, final Map<String, String> map, int position) {
                ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
                Drawable drawable = getResources().getDrawable(R.drawable.icon_tongzhi_round);
                imgLogo.setImageDrawable(drawable);
                view.findViewById(R.id.contentCommunity).setVisibility(View.VISIBLE);

                setTextView(R.id.txtCommunityName, map.get("scName"), view);
                setTextView(R.id.txtUserNickName, map.get("userNickName"), view);
                setTextView(R.id.txtCommunityTime, ToolUtil.timeToStr(map.get("smTime")), view);

                // All three buttons and the bottom tip are reset, so a recycled view cannot keep
                // the state of an earlier row.
                view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.GONE);
                view.findViewById(R.id.btnCommunityDeal).setVisibility(View.GONE);
                view.findViewById(R.id.btnCommunityView).setVisibility(View.GONE);

                view.findViewById(R.id.contentCommunityBottomTip).setVisibility(View.GONE);

                if (ToolUtil.stringNotNull(map.get("applyStatus"))) {
                    if (map.get("applyStatus").equals("0")) {
                        view.findViewById(R.id.btnCommunityDeal).setVisibility(View.VISIBLE);
                        setTextView(R.id.txtCommunityTopTip, "申请加入", view);
                    }
                    if (ToolUtil.stringNotNull(map.get("applyStatus")) && map.get("applyStatus").equals("1")) {

                        view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.contentCommunityBottomTip).setVisibility(View.VISIBLE);
                        setTextView(R.id.txtDisposeUserNickName, map.get("disposeUserNickName"), view);
                        setTextView(R.id.txtCommunityBottomTip, "已处理此次请求", view);

                        // inviteUserId must be present whenever applyStatus is "1" or "2", since
                        // equals is called on it directly.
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

                        if (map.get("inviteUserId").equals(getCurrentUserId())) {

                            view.findViewById(R.id.btnCommunityView).setVisibility(View.VISIBLE);

                            view.findViewById(R.id.contentCommunityBottomTip).setVisibility(View.GONE);
                            view.findViewById(R.id.btnCommunityDealComplete).setVisibility(View.GONE);
                            setTextView(R.id.txtUserNickName, map.get("disposeUserNickName"), view);
                            setTextView(R.id.txtCommunityTopTip, "已拒绝您加入", view);
                        }
                    }
                }


                // These views stay in the layout only as holders; their text is still read just
                // below to build the combined title.
                view.findViewById(R.id.txtUserNickName).setVisibility(View.GONE);
                view.findViewById(R.id.txtCommunityTopTip).setVisibility(View.GONE);
                view.findViewById(R.id.txtCommunityName).setVisibility(View.GONE);

                // the hidden text views are combined into a single styled title
                TextView txtAllTitle = (TextView) view.findViewById(R.id.txtAllTitle);
                String allTitle = getTextView(R.id.txtUserNickName, view).getText().toString();
                // Example: nickname A, top tip T and community C give "A <font
                // color='#9E9E9E'>T</font> C", which Html.fromHtml renders with T in gray.
                allTitle += " <font color='#9E9E9E'>" + getTextView(R.id.txtCommunityTopTip, view).getText().toString() + "</font> ";
                allTitle += getTextView(R.id.txtCommunityName, view).getText().toString();
                txtAllTitle.setText(Html.fromHtml(allTitle));
                // The deal dialog receives applyContent and applyId. Its cancel path opens a
                // second dialog for the same applyId, and both outcomes end in the same reloading
                // read mark.
                view.findViewById(R.id.btnCommunityDeal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new CommunityChuLiDialog().show(baseActivity, map.get("applyContent"), map.get("applyId"), new CommunityChuLiDialog.OnJoinListener() {
                            @Override
                            public void onJoin() {
                                // Passing true makes a successful reply reload all pages, so the
                                // row picks up its new applyStatus from the server instead of
                                // keeping the stale local value.
                                setRead(map, true);
                            }

                            @Override
                            public void onCancel() {
                                new CommunityJuJueDialog().show(baseActivity, map.get("applyId"), new CommunityJuJueDialog.OnJoinListener() {
                                    @Override
                                    public void onJuJue() {
                                        setRead(map, true);
                                    }
                                });
                            }
                        });
                    }
                });


                // Shows refuseReason and marks only this row read, without reloading.
                view.findViewById(R.id.btnCommunityView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CommunityJuJueViewDialog().show(baseActivity, map.get("refuseReason"));
                        setRead(map);
                    }
                });

            }
        };
        // The list, adapter and dataList given here are the same instances the rest of this class
        // updates.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }


    /**
     * Sets the flag that the reply handler reads, then takes the single-row path.
     */
    public void setRead(Map<String, String> map, boolean refreshListView) {

        this.refreshListView = refreshListView;
        setRead(map);
    }

    /**
     * Wraps one row in a list so that every read mark goes through the same request code.
     */
    public void setRead(Map<String, String> map) {
        List<Map<String, String>> list = new ArrayList<>();
        list.add(map);

        setRead(list);

    }

    /**
     * Example: rows with smId 7 and 9 build "7,9,", and the substring drops the trailing comma to
     * give "7,9". With an empty list the substring gets an end index of -1 and throws, which the
     * catch below absorbs, so no request is sent.
     */
    public void setRead(final List<Map<String, String>> list) {
        try {

            String contentId = "";
            for (int i = 0; i < list.size(); i++) {
                contentId += list.get(i).get("smId") + ",";
            }
            contentId = contentId.substring(0, contentId.length() - 1);
            Map<String, String> map = new HashMap<>();
            map.put("ids", contentId);
            map.put("userId", getCurrentUserId());
            // The reply arrives in a listener. On success it either reloads all rows (flag set) or
            // marks only the given rows read, and the unread count is taken again. On failure the
            // server's message is shown and no row changes locally.
            HttpUtil.doPost("apiMessage/clearCountMessageByType", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {

                        if (refreshListView) {
                            // The flag is cleared only here, after a successful reload; the unread
                            // count is then taken again.
                            loadMoreView.refresh();
                            refreshListView = false;
                            baseActivity.refreshUnReadCount();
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
     * Marks every row currently in dataList read and forces a full reload. Only pages already
     * loaded are included in the request.
     */
    @Override
    public void setRead() {
        super.setRead();
        this.refreshListView = true;
        setRead(dataList);
    }

    /**
     * Matches rows by smId value, not by object identity, so a row is updated even if the list
     * holds different map instances. The work grows with the number of loaded rows times the
     * number of posted rows.
     */
    public void refreshReadStatus(List<Map<String, String>> list) {
        for (Map<String, String> map1 : this.dataList) {
            Map<String, String> map2 = getMap(list, map1.get("smId"));
            if (map2 != null) {
                map1.put("smStatus", "1");
            }
        }
        adapter.notifyDataSetChanged();
        this.baseActivity.refreshUnReadCount();

    }

    /**
     * Returns the first map in list whose smId equals the given one, or null if none does. Each
     * map in list must have an smId, because equals is called on it.
     */
    private Map<String, String> getMap(List<Map<String, String>> list, String smId) {

        for (Map<String, String> map1 : list) {
            if (map1.get("smId").equals(smId)) {

                return map1;
            }
        }
        return null;
    }

    @Override
    public void onRefresh() {
        // onRefresh can be called before onCreate has created loadMoreView, so it does nothing in
        // that case.
        if (loadMoreView != null) {
            loadMoreView.refresh();
        }
    }


    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            // pageIndex counts from 0 and the server's pageNum counts from 1; for example
            // pageIndex 0 sends "1".
            map.put("pageNum", "" + (pageIndex + 1));
            map.put("type", "0");
            map.put("userId", getCurrentUserId());
            // This overload returns the result directly instead of through a listener, so getData
            // blocks until the reply arrives.
            ActionResult actionResult = HttpUtil.doPost("apiMessage/findMessageByType", map);
            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }

            // Each row gets smTimeStr so the adapter can bind the formatted time. A null result
            // list is returned unchanged.
            if (actionResult.getResultList() != null) {
                if (actionResult.getResultList().size() > 0) {
                    for (Map<String, String> map1 : actionResult.getResultList()) {
                        map1.put("smTimeStr", ToolUtil.timeToStr(map1.get("smTime")));
                    }
                }
            }
            return actionResult.getResultList();
        } catch (Exception ex) {
            // Any failure, including a null actionResult, yields an empty page instead of an
            // exception reaching the caller.
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

}
