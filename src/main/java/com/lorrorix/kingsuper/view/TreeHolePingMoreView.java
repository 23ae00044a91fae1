/*
 * Shows a bottom popup with one tree-hole comment from data as the list header and its replies
 * from chList as rows, where the user can praise, reply to or delete entries. show() must run
 * first, because it builds the header, popLayout, adapter and popupWindow that refreshZanCount,
 * doZanPingLun, showPing, addPingLunItem and setBackgroundAlpha use later. Praise and delete go
 * through server calls and then change the same maps held in data and chList, so the header and
 * rows are redrawn from those maps. After a change the host activity is told to refresh, depending
 * on the action and on whether it is an ArticleInfoActivity, OrgGoodsPingInfoActivity or
 * TreeHoleInfoActivity.
 */
package com.lorrorix.kingsuper.view;

import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsPingInfoActivity;
import com.lorrorix.kingsuper.activity.treeHole.TreeHoleInfoActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PingUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeHolePingMoreView {
    BaseActivity baseActivity;
    /**
     * Parent comment shown in the header; keys read from it include anonymousFlag, userId,
     * userNickName, userImg, comment, createTimeStr, praiseCount, isPraise and sthcId.
     */
    Map<String, String> data;
    /**
     * Reply rows behind the adapter; praise toggles change entries in place and deletePing removes
     * them.
     */
    List<Map<String, String>> chList;
    /**
     * Passed unchanged to TreeHolePingInputView when replying.
     */
    String smfId;
    Map<String, String> toUser = null;
    View rootView;
    /**
     * Optional dimming overlay; when it is null, show() and the dismiss listener dim the whole
     * activity through its setBackgroundAlpha instead.
     */
    View toumingView;
    PopupWindow popupWindow = null;
    ListView listView;
    SimpleAdapter adapter = null;
    View headView = null;
    View popLayout = null;

    AsyncLoader loaderUserHead;

    private PingInputView.OnPingListener onPingListener;

    /**
     * Both constructors store the same state; the loader shows user_head_normal until a head image
     * has loaded.
     */
    public TreeHolePingMoreView(ArticleInfoActivity baseActivity, Map<String, String> data, String smfId, List<Map<String, String>> chList) {
        this.baseActivity = baseActivity;
        this.data = data;
        this.chList = chList;
        this.smfId = smfId;

        this.loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
    }

    public TreeHolePingMoreView(BaseActivity baseActivity, Map<String, String> data, String smfId, List<Map<String, String>> chList) {
        this.baseActivity = baseActivity;
        this.data = data;
        this.chList = chList;
        this.smfId = smfId;

        this.loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
    }

    public void setTouMingView(View toumingView) {
        this.toumingView = toumingView;
    }

    public void setToUser(Map<String, String> toUser) {
        this.toUser = toUser;
    }

    public void show(View rootView) {
        this.rootView = rootView;

        headView = LayoutInflater.from(baseActivity).inflate(R.layout.public_ping_more_view_head_view, null);
        final ImageView headImage = (ImageView) headView.findViewById(R.id.imgHead);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // anonymous authors must not be revealed through their profile page
                if (data.get("anonymousFlag") != null && data.get("anonymousFlag").equals("0")) {
                    return;
                }
                UserDefaultPageActivity.start(baseActivity, data.get("userId"));
            }
        });
        // Flag "0" marks an anonymous author, so the header shows a fixed placeholder nickname and
        // the user_head_man drawable instead of loading userImg.
        if (this.data.get("anonymousFlag") != null && this.data.get("anonymousFlag").equals("0")) {
            this.setTextView(R.id.txtNickName, "某同学", headView);
            headImage.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.user_head_man));
        }
        else{
            this.setTextView(R.id.txtNickName, this.data.get("userNickName"), headView);
            this.loaderUserHead.displayImage(this.data.get("userImg"), headImage);
        }
        baseActivity.setTextView(R.id.txtComment, this.data.get("comment"), headView);
        baseActivity.setTextView(R.id.txtCreateTime, this.data.get("createTimeStr"), headView);
        // Draws the header's praise count and icon from data; it runs again after each successful
        // praise toggle.
        refreshZanCount();

        headView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doZanPingLun(data);
            }
        });

        this.popLayout = LayoutInflater.from(baseActivity)
                .inflate(R.layout.public_ping_more_view, null);

        // Close dismisses and clears popupWindow; the dismiss listener still runs and undoes the
        // dimming.
        this.popLayout.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        // The height is two thirds of the screen, with the integer division done first: a 1000 px
        // screen gives 1000/3 = 333, times 2 = 666.
        this.popupWindow = new PopupWindow(this.popLayout, ViewGroup.LayoutParams.FILL_PARENT, ToolUtil.getScreentHeight(baseActivity) / 3 * 2);

        this.listView = (ListView) this.popLayout.findViewById(R.id.listView);
        // The header is added before setAdapter, which older Android versions require; it is not
        // part of chList, so adapter positions match chList indexes.
        this.listView.addHeaderView(headView);

        // Empty from/to arrays mean SimpleAdapter only inflates or recycles the row layout, and
        // every field is bound by hand in getView.
        this.adapter = new SimpleAdapter(baseActivity, chList, R.layout.article_info_ping_list_render2_for_more_view,
                new String[]{},
                new int[]{}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View vv = super.getView(position, convertView, parent);
                final Map<String, String> ch = chList.get(position);

                vv.setVisibility(View.VISIBLE);

                TextView textView = (TextView) vv.findViewById(R.id.txtComment);
                // The reply text is built as HTML: a prefix, the target nickname inside a blue
                // font tag, then the comment.
                textView.setText(Html.fromHtml("回复  <font color='#33ACFD'>" + ch.get("toUserNickName") + "</font>  " + ch.get("comment")));

                ImageView imgHead = (ImageView) vv.findViewById(R.id.imgHead);
                // Same anonymity rule as the header, but the profile tap below opens only when the
                // flag is exactly "1", so a row with no flag does not open a profile.
                if (ch.get("anonymousFlag") != null && ch.get("anonymousFlag").equals("0")) {
                    setTextView(R.id.txtNickName, "某同学", vv);
                    imgHead.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.user_head_man));
                }
                else{
                    setTextView(R.id.txtNickName, ch.get("userNickName"), vv);
                    loaderUserHead.displayImage(ch.get("userImg"), imgHead);
                }
                setTextView(R.id.txtCreateTime, ch.get("createTimeStr"), vv);
                setTextView(R.id.txtZanCount, ch.get("praiseCount"), vv);
                imgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ch.get("anonymousFlag") != null && ch.get("anonymousFlag").equals("1")) {
                            UserDefaultPageActivity.start(baseActivity, ch.get("userId"));
                        }
                    }
                });

                ImageView imgZan = (ImageView) vv.findViewById(R.id.imgZan);
                // isPraise "1" selects the pressed icon; any other or missing value shows the
                // normal one.
                if (ch.get("isPraise") != null && ch.get("isPraise").equals("1")) {
                    imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }

                // The row's map is stored as the tag so showPing can read which reply is being
                // answered.
                vv.findViewById(R.id.contentToDo).setTag(ch);
                vv.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(v);
                    }
                });

                vv.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doZanPingLun(ch);
                    }
                });

                vv.findViewById(R.id.contentToDo).setTag(ch);

                //删除评论
                if (baseActivity.getCurrentUserId().equals(ch.get("userId"))) {
                    vv.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                    vv.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePing(ch);
                        }
                    });
                } else {
                    vv.findViewById(R.id.btnDelete).setVisibility(View.GONE);
                }

                return vv;
            }
        };

        this.listView.setAdapter(this.adapter);

        popupWindow.setTouchable(true);

        // Returning false lets every touch reach the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Undoes whichever dimming show() applied; it runs whether the popup closes through the
        // close button or an outside tap.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (toumingView != null) {
                    toumingView.setVisibility(View.GONE);
                } else {
                    baseActivity.setBackgroundAlpha(1.0f);
                }
            }
        });

        popupWindow.setOutsideTouchable(true);
        // A background drawable, here fully transparent, lets outside touches dismiss the popup on
        // Android versions that need one.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.pop_anim);

        // Anchored to the bottom and centred horizontally; rootView only supplies the window to
        // attach to.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (toumingView != null) {
            toumingView.setVisibility(View.VISIBLE);
        } else {
            baseActivity.setBackgroundAlpha(0.6f);
        }
    }

    /**
     * Asks for confirmation, then deletes through PingUtil; the row is removed locally only when
     * the result is true.
     */
    public void deletePing(final Map<String, String> map) {
        baseActivity.showDialog("提示", "确定删除此条评论？", new BaseActivity.onDialogClick() {
            @Override
            public void onClick() {
                PingUtil.deleteByTreeHole(baseActivity, map, new PingUtil.OnResultListener() {
                    @Override
                    public void onResult(boolean remove) {
                        if (remove) {
                            // List.remove(Object) removes the first entry equal to map, and maps
                            // compare by their contents.
                            chList.remove(map);
                            adapter.notifyDataSetChanged();

                            if (baseActivity instanceof ArticleInfoActivity) {
                                ((ArticleInfoActivity) baseActivity).initPingList();
                            }
                        }
                    }
                });
            }
        });
    }

    private void refreshZanCount() {
        baseActivity.setTextView(R.id.txtZanCount, this.data.get("praiseCount"), headView);
        ImageView imgZan = (ImageView) headView.findViewById(R.id.imgZan);
        if (this.data.get("isPraise") != null && this.data.get("isPraise").equals("1")) {
            imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        } else {
            imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu));
        }
    }

    /**
     * Toggles the viewer's praise on the comment keyed by sthcId: isPraise "1" calls the cancel
     * endpoint and any other value calls the praise endpoint. On success the map is flipped in
     * place, so isPraise "1" with praiseCount "5" becomes "0" and "4"; a count that does not parse
     * stays as it is while the flag still flips. A failure only shows the server message.
     */
    private void doZanPingLun(final Map<String, String> map) {
        Map<String, String> params = new HashMap<>();

        params.put("userId", baseActivity.getCurrentUserId());
        params.put("commentId", map.get("sthcId"));

        String url = "";
        if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
            url = "apiTreeHoleCommentsPraise/cancelCommentsPraise";
        } else {
            url = "apiTreeHoleCommentsPraise/commentsPraise";
        }

        HttpUtil.doPost(url, params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                        map.put("isPraise", "0");
                        try {
                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) - 1));
                        } catch (Exception ex) {}
                    } else {
                        map.put("isPraise", "1");
                        try {
                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) + 1));
                        } catch (Exception ex) {}
                    }
                    // Both redraws are needed because map may be the header's data or a row from
                    // chList.
                    adapter.notifyDataSetChanged();
                    refreshZanCount();

                    if (baseActivity instanceof ArticleInfoActivity) {
                        ((ArticleInfoActivity) baseActivity).initPingList();

                    } else if (baseActivity instanceof OrgGoodsPingInfoActivity) {
                        ((OrgGoodsPingInfoActivity) baseActivity).adapter.notifyDataSetChanged();
                    }
                } else {
                    baseActivity.showToast(result.getMessage());
                }
            }
        });
    }

    public void showPing(View view) {
        // The tag is the reply map set in getView, and it becomes the input view's reply target.
        Map<String, String> toUserTag = (Map<String, String>) view.getTag();

        TreeHolePingInputView inputView = new TreeHolePingInputView(baseActivity, data, smfId, new TreeHolePingInputView.OnPingListener() {
            @Override
            public void onResult(String status, Map<String, String> map) {
                addPingLunItem(map);
            }
        });

        // The input view dims through this popup's own touming overlay rather than the activity.
        inputView.setTouMingView(this.popLayout.findViewById(R.id.touming));
        inputView.setToUser(toUserTag);
        inputView.show();
    }


    /**
     * Only a TreeHoleInfoActivity host receives the new reply together with its parent; the list
     * is then redrawn from chList.
     */
    private void addPingLunItem(Map<String, String> map) {
        if(this.baseActivity instanceof TreeHoleInfoActivity) {
            ((TreeHoleInfoActivity) baseActivity).addPingLunItem(this.data, map);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Text that ToolUtil.stringNotNull rejects clears the view instead.
     */
    public void setTextView(int id, String text, View headView) {
        try {
            if (ToolUtil.stringNotNull(text)) {
                // Every standalone "null" is removed, but not inside words, e.g. "nullable"
                // stays. A missing view or non-TextView id is logged and skipped.
                text = text.replaceAll("(?<![A-Za-z])null(?![A-Za-z])", "");
                ((TextView) headView.findViewById(id)).setText(text);
            } else {
                ((TextView) headView.findViewById(id)).setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any value other than exactly 1 shows the popup's touming overlay, and 1 hides it; no window
     * alpha is changed here.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        if (bgAlpha == 1) {
            this.popLayout.findViewById(R.id.touming).setVisibility(View.GONE);
        } else {
            this.popLayout.findViewById(R.id.touming).setVisibility(View.VISIBLE);
        }
    }
}
