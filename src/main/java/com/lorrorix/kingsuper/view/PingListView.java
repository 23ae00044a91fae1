/*
 * Shows a bottom popup listing the comments on one item (identified by smdId), with up to three
 * replies under each comment, and handles replying, praising and deleting. show() inflates the
 * layout, builds a SimpleAdapter over dataList whose getView also draws the replies kept in
 * pingList under the parent's smdcId, and hands the list, adapter and this IData source to
 * SmartLoadMoreView for paging. getData fetches one page, moves each comment's nested replies into
 * pingList and fills atUserNames so getView can turn at-user ids into links. Replies and deletions
 * edit dataList and pingList in place and then refresh the adapter, so show must have run first.
 */
package com.lorrorix.kingsuper.view;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticlePingImageListView;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PingUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PingListView implements IData {
    ListView listView;
    View rootView;
    BaseActivity baseActivity;
    /**
     * The item map passed in: its smdId selects the comments, and its userId marks the owner, who
     * sees a delete button on every comment and reply.
     */
    Map<String, String> data = null;
    /**
     * Created in show and set to null by the close button, so show must run again before the popup
     * can be reused.
     */
    PopupWindow popupWindow = null;
    SimpleAdapter adapter = null;
    String smdId;
    /**
     * Root of the popup; its touming view is shared with the input and more-replies views and
     * toggled by setBackgroundAlpha.
     */
    View popLayout = null;

    /**
     * Top-level comments backing the adapter; the same list object is given to SmartLoadMoreView,
     * so both see every add and remove.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Replies keyed by parent smdcId. getData sets parentId to the comment's own smdcId for
     * top-level comments and to the parent's smdcId for replies, so addPingLunItem files a reply
     * to either one under the same top-level key.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    /**
     * Maps at-user id to nickname, collected from every page getData loads and never cleared, so
     * names from earlier pages stay available to getView.
     */
    Map<String, String> atUserNames = new HashMap<>();

    AsyncLoader loaderUserHead;
    /**
     * Kept from show and passed to PingInputView.show each time the input opens.
     */
    boolean showAiTa;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;

    /**
     * data must be non-null because smdId is read from it at once; the head loader uses
     * user_head_normal as its default image.
     */
    public PingListView(BaseActivity baseActivity, Map<String, String> data, OnPingListViewListener onPingListViewListener) {
        this.onPingListViewListener = onPingListViewListener;
        this.data = data;
        this.baseActivity = baseActivity;
        this.smdId = data.get("smdId");
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
    }

    /**
     * Same as show(rootView, true).
     */
    public View show(View rootView) {
        return show(rootView, true);
    }

    /**
     * Builds the popup, wires its controls and shows it over rootView; returns popLayout. The
     * popup height is the screen height divided by three and then doubled, e.g. 1000 px gives 333
     * * 2 = 666 px.
     */
    public View show(final View rootView, boolean showAiTa) {
        this.showAiTa = showAiTa;
        this.rootView = rootView;
        popLayout = LayoutInflater.from(baseActivity).inflate(com.lorrorix.kingsuper.R.layout.article_video_ping_list_view, null);

        // Dismissing triggers the dismiss listener below, which restores the background alpha.
        popLayout.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        listView = (ListView) popLayout.findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) popLayout.findViewById(R.id.refreshLayout);
        // Pull-to-refresh just reloads through loadMoreView, which is assigned further down in
        // this method before any pull can happen.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });

        // The three listed keys are bound to text views by SimpleAdapter; everything else in a row
        // is set by hand in getView.
        adapter = new SimpleAdapter(baseActivity,
                dataList,
                R.layout.article_info_ping_list_render,
                new String[]{"userNickName", "createTimeStr", "praiseCount"},
                new int[]{R.id.txtNickName, R.id.txtCreateTime, R.id.txtZanCount}) {
            @Override
            public View getView(final int index, View convertView, ViewGroup parent) {
                // Rows are recycled, so every view changed below is reset here or on each pass to
                // avoid showing a previous row's state.
                convertView = super.getView(index, convertView, parent);

                // Hidden first because a recycled row may have shown it; it is shown again further
                // down only for the comment's author or the item owner.
                convertView.findViewById(R.id.btnDelete).setVisibility(View.GONE);

                final Map map = dataList.get(index);

                ImageView imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                imgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity, (String) map.get("userId"));
                    }
                });
                loaderUserHead.displayImage((String) map.get("userImg"), imgHead);

                String text = (String) map.get("comment");
                // Appends one HTML link per at-user id, e.g. atUserIds "7,9" adds two links, each
                // showing @ plus the name stored in atUserNames; ids and names go through htmlText
                // before insertion.
                if (ToolUtil.stringNotNull((String) map.get("atUserIds"))) {
                    String arr[] = ((String) map.get("atUserIds")).split(",");
                    for (int i = 0; i < arr.length; i++) {
                        text += "<a href='http://userInfo?userId=" + htmlText(arr[i]) + "'>@" + htmlText(atUserNames.get(arr[i])) + "</a>";
                    }
                }
                ToolUtil.setTextViewLinkAndImage((TextView) convertView.findViewById(R.id.txtComment), text);


                ImageView imgZan = (ImageView) convertView.findViewById(R.id.imgZan);
                // isPraise "1" means the current user has praised this comment; any other value or
                // a missing key shows the normal icon.
                if (map.get("isPraise") != null && ((String) map.get("isPraise")).equals("1")) {
                    imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }
                convertView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doZanPingLun(index, map);
                    }
                });

                ArticlePingImageListView articlePingImageListView = (ArticlePingImageListView) convertView.findViewById(R.id.articlePingImageListView);
                articlePingImageListView.refresh((String) map.get("imgs"));

                // Replies come from pingList, keyed by this comment's smdcId as filled in by
                // getData or addPingLunItem.
                final List chList = pingList.get(map.get("smdcId"));

                LinearLayout contentList = (LinearLayout) convertView.findViewById(R.id.contentList);

                if (chList != null && chList.size() > 0) {
                    contentList.setVisibility(View.VISIBLE);
                    // Hides every reply slot and its delete button except the view-more button, so
                    // only the slots filled below become visible in a recycled row.
                    for (int i = 0; i < contentList.getChildCount(); i++) {
                        if (contentList.getChildAt(i).getId() != R.id.btnViewHuiFu) {
                            contentList.getChildAt(i).setVisibility(View.GONE);
                            contentList.getChildAt(i).findViewById(R.id.btnDelete).setVisibility(View.GONE);
                        }
                    }
                    convertView.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
                    // Reply i is drawn into child i of contentList.
                    for (int i = 0; i < chList.size(); i++) {
                        final Map ch = (Map) chList.get(i);
                        final View v = contentList.getChildAt(i);
                        ArticlePingImageListView chArticlePingImageListView = (ArticlePingImageListView) v.findViewById(R.id.articlePingImageListViewChild);
                        chArticlePingImageListView.refresh((String) ch.get("imgs"));

                        v.setVisibility(View.VISIBLE);
                        TextView txtComment = (TextView) v.findViewById(R.id.txtComment);
                        // The reply text starts with the replied-to nickname in blue, followed by
                        // the comment and any at-user links.
                        String comment = "回复  <font color='#33ACFD'>" + htmlText((String) ch.get("toUserNickName")) + "</font>  " + (String) ch.get("comment");
                        if (ToolUtil.stringNotNull((String) ch.get("atUserIds"))) {
                            String arr[] = ((String) ch.get("atUserIds")).split(",");
                            for (int j = 0; j < arr.length; j++) {
                                comment += "<a href='http://userInfo?userId=" + htmlText(arr[j]) + "'>@" + htmlText(atUserNames.get(arr[j])) + "</a>";
                            }
                        }
                        ToolUtil.setTextViewLinkAndImage(txtComment, comment);
                        setTextView(R.id.txtNickName, (String) ch.get("userNickName"), v);
                        setTextView(R.id.txtCreateTime, (String) ch.get("createTimeStr"), v);
                        setTextView(R.id.txtZanCount, (String) ch.get("praiseCount"), v);

                        ImageView imgChildHead = (ImageView) v.findViewById(R.id.imgHead);
                        imgChildHead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserDefaultPageActivity.start(baseActivity, (String) ch.get("userId"));
                            }
                        });
                        loaderUserHead.displayImage((String) ch.get("userImg"), imgChildHead);

                        ImageView imgChildZan = (ImageView) v.findViewById(R.id.imgZan);
                        if (ch.get("isPraise") != null && ((String) ch.get("isPraise")).equals("1")) {
                            imgChildZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                        } else {
                            imgChildZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu));
                        }
                        final int finalI = i;
                        v.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doZanPingLun(finalI, ch);
                            }
                        });
                        // The tag carries the reply map so showPing knows which reply is being
                        // answered.
                        v.findViewById(R.id.contentToDo).setTag(ch);
                        v.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                showPing(v);
                            }
                        });

                        // Delete is offered to the reply's author or to the item owner.
                        if (baseActivity.getCurrentUserId().equals(ch.get("userId"))
                                || baseActivity.getCurrentUserId().equals(data.get("userId"))) {
                            v.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    deletePing(ch);
                                }
                            });
                        }

                        // 最多直接显示三条回复，其余通过“查看更多”展示
                        if (i == 2) {
                            // The third slot ends the loop; with more than three replies a button
                            // opens PingMoreView on the full list, e.g. 5 replies shows three
                            // slots and the text 查看5条回复 >.
                            if (chList.size() > 3) {
                                convertView.findViewById(R.id.btnViewHuiFu).setVisibility(View.VISIBLE);
                                setTextView(R.id.btnViewHuiFu, "查看" + chList.size() + "条回复 >", convertView);

                                convertView.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PingMoreView pingMoreView = new PingMoreView(baseActivity, map, smdId, chList);
                                        pingMoreView.setTouMingView(popLayout.findViewById(R.id.touming));
                                        pingMoreView.show(rootView);
                                    }
                                });
                            }
                            // Leaves the loop after the third reply whether or not more exist.
                            break;
                        }
                    }
                } else {
                    contentList.setVisibility(View.GONE);
                }

                // The top-level tag lets showPing treat the reply as an answer to this comment.
                convertView.findViewById(R.id.contentToDo).setTag(map);
                convertView.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showPing(v);
                    }
                });

                if (baseActivity.getCurrentUserId().equals(map.get("userId"))
                        || baseActivity.getCurrentUserId().equals(data.get("userId"))) {
                    convertView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            deletePing(map);
                        }
                    });
                }
                return convertView;
            }
        };
        // loadMoreView receives this object as its IData source together with the shared listView,
        // adapter and dataList.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);

        popLayout.findViewById(R.id.contentPing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPing(v);
            }
        });

        // Empty-state view shown by loadMoreView when a load yields no rows.
        View noDataView = baseActivity.getLayoutInflater().inflate(R.layout.public_article_listview_no_data, null);
        loadMoreView.setNoDataView(noDataView);
        loadMoreView.init(refreshLayout);

        //实例化一个PopupWindow对象
        popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ToolUtil.getScreentHeight(baseActivity) / 3 * 2);
        listView = (ListView) popLayout.findViewById(R.id.listView);

        popupWindow.setTouchable(true);
        // Returning false lets every touch go on to normal popup handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        // Dismissal, including an outside tap, undoes the dimming applied after showAtLocation.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                baseActivity.setBackgroundAlpha(1f);
            }
        });

        //设置popWindow其他地方的单击背景为可点击
        popupWindow.setOutsideTouchable(true);
        // A transparent background drawable together with outside touchability lets taps outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);

        // Anchored to the bottom of rootView's window and centred horizontally; the activity is
        // then dimmed to 0.6.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        baseActivity.setBackgroundAlpha(0.6f);
        return popLayout;
    }

    /**
     * Reads the tagged map as the target, opens the input view for it and sends the posted reply
     * to addPingLunItem with that same map as parent.
     */
    private void showPing(View v) {
        final Map map = (Map) v.getTag();
        PingInputView pingInputView = new PingInputView(baseActivity, map, smdId, new PingInputView.OnPingListener() {
            @Override
            public void onResult(String msg, Map<String, String> ping) {
                addPingLunItem(map, ping);
            }
        });
        pingInputView.setRootView(rootView);
        pingInputView.setToUser(map);
        pingInputView.setTouMingView(popLayout.findViewById(R.id.touming));
        pingInputView.show(showAiTa);
    }

    /**
     * Told about each new comment or reply after it has been added locally.
     */
    OnPingListViewListener onPingListViewListener;

    public interface OnPingListViewListener {
        public void addPingLunItem(Map<String, String> parent, Map<String, String> ping);
    }

    /**
     * A parent that is null or empty puts ping into dataList as a new top-level comment; otherwise
     * it is appended to pingList under the parent's parentId, and the list is created on first
     * use.
     */
    private void addPingLunItem(Map<String, String> parent, Map<String, String> ping) {
        if (parent != null && parent.size() > 0) {
            if (pingList.get(parent.get("parentId")) == null) {
                List list = new ArrayList();
                pingList.put(parent.get("parentId"), list);
            }
            pingList.get(parent.get("parentId")).add(ping);
        } else {
            dataList.add(ping);
        }

        if (onPingListViewListener != null) {
            onPingListViewListener.addPingLunItem(parent, ping);
        }

        // Refreshes the rows, then calls the notifyDataSet hook.
        adapter.notifyDataSetChanged();
        notifyDataSet();
    }

    /**
     * Picks the praise or cancel endpoint from the map's current isPraise, and flips the flag and
     * count in the same map only after the server reports success.
     */
    private void doZanPingLun(final int index, final Map<String, String> map) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", baseActivity.getCurrentUserId());
        param.put("smdcId", map.get("smdcId"));

        String apiUrl = "apiMyDynamicCommentsPraise/dynamicCommentsPraise";
        // isPraise "1" means already praised, so the call cancels it.
        if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
            apiUrl = "apiMyDynamicCommentsPraise/cancelDynamicCommentsPraise";
        }

        HttpUtil.doPost(apiUrl, param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                        map.put("isPraise", "0");
                        try {
                            // e.g. praiseCount "12" becomes "11"; a missing or non-numeric count
                            // makes parseInt throw, and the catch leaves it unchanged while
                            // isPraise still flips.
                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) - 1));
                        } catch (Exception ex) {

                        }

                    } else {
                        map.put("isPraise", "1");
                        try {
                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) + 1));
                        } catch (Exception ex) {

                        }

                    }
                    adapter.notifyDataSetChanged();

                } else {
                    baseActivity.showToast(actionResult.getMessage());
                }
            }
        });
    }

    /**
     * Asks for confirmation, then deletes through PingUtil; only on success is the map removed
     * from the local lists and the rows refreshed.
     */
    public void deletePing(final Map<String, String> map) {
        baseActivity.showDialog("提示", "确定删除此条评论？", new BaseActivity.onDialogClick() {
            @Override
            public void onClick() {
                PingUtil.delete(baseActivity, map,
                        new PingUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    // Removes by identity of the map object; it matches only if
                                    // the map is in dataList.
                                    dataList.remove(map);
                                    try {
                                        // The try absorbs the case where pingList has no list
                                        // under this parentId.
                                        pingList.get(map.get("parentId")).remove(map);
                                    } catch (Exception e) {
                                    }
                                    adapter.notifyDataSetChanged();
                                    notifyDataSet();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public List getData(int index) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            param.put("pageNum", (index + 1) + "");
            param.put("smdId", smdId);
            param.put("userId", baseActivity.getCurrentUserId());

            ActionResult result = HttpUtil.doPost("apiMyDynamic/findDynamicCommentsBySmdId", param);

            if (index == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map map : result.getResultList()) {
                    // Each comment's replies arrive as a JSON string under "list"; each reply gets
                    // a formatted time, its parent's smdcId as parentId, and a comma-separated
                    // atUserIds string.
                    List chList = ToolUtil.jsonToList((String) map.get("list"));
                    if (chList != null && chList.size() > 0) {
                        for (Map li : (List<Map>) chList) {
                            li.put("createTimeStr", ToolUtil.timeToStr((String) li.get("createTime")));
                            li.put("parentId", map.get("smdcId"));
                            List list = ToolUtil.jsonToList((String) li.get("atUserVoList"));
                            String atUserIds = "";
                            if (list != null && list.size() > 0) {
                                for (int j = 0; j < list.size(); j++) {
                                    atUserNames.put((String) ((Map) list.get(j)).get("userId"), (String) ((Map) list.get(j)).get("userNickName"));
                                    atUserIds += (String) ((Map) list.get(j)).get("userId") + ",";
                                }
                                // Drops the trailing comma, e.g. ids 7 and 9 build "7,9," and end
                                // as "7,9".
                                atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                            }
                            li.put("atUserIds", atUserIds);
                        }
                    }
                    // Stored even when null or empty; getView treats both as having no replies.
                    pingList.put((String) map.get("smdcId"), chList);

                    // A top-level comment's parentId is its own smdcId, so replies posted to it
                    // land in the same pingList entry as the loaded ones.
                    map.put("parentId", map.get("smdcId"));
                    map.put("createTimeStr", ToolUtil.timeToStr((String) map.get("createTime")));

                    List list = ToolUtil.jsonToList((String) map.get("atUserVoList"));
                    String atUserIds = "";
                    if (list != null && list.size() > 0) {
                        for (int j = 0; j < list.size(); j++) {
                            atUserNames.put((String) ((Map) list.get(j)).get("userId"), (String) ((Map) list.get(j)).get("userNickName"));
                            atUserIds += (String) ((Map) list.get(j)).get("userId") + ",";
                        }
                        atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                    }
                    map.put("atUserIds", atUserIds);
                }
            }
            // Returns the server's list with each map changed in place; any exception prints its
            // stack trace and yields an empty list.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    /**
     * Removes the word null where it stands alone, e.g. "null 5" becomes " 5" while "nullable"
     * stays; text that fails stringNotNull sets an empty string, and errors such as a missing view
     * are printed.
     */
    public void setTextView(int id, String name, View view) {
        try {
            if (ToolUtil.stringNotNull(name)) {
                name = name.replaceAll("(?<![A-Za-z])null(?![A-Za-z])", "");
                ((TextView) view.findViewById(id)).setText(name);
            } else {
                ((TextView) view.findViewById(id)).setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * HTML-escapes the value for the link markup built in getView; null becomes the literal text
     * "null".
     */
    private static String htmlText(String value) {
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    /**
     * Shows the touming overlay inside the popup for any alpha other than exactly 1f and hides it
     * for 1f; popLayout must already exist.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        if (bgAlpha == 1f) {
            popLayout.findViewById(R.id.touming).setVisibility(View.GONE);
        } else {
            popLayout.findViewById(R.id.touming).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty hook; addPingLunItem and deletePing call it after each refresh.
     */
    @Override
    public void notifyDataSet() {

    }
}
