/*
 * Shows one market comment with its replies in a bottom popup and handles liking, replying to and
 * deleting those replies. show() builds the header from `data` and the list from `chList`, then
 * dims the screen behind the popup; closing the popup removes the dimming. Likes and deletes go
 * through HTTP helpers. On success they change the same maps that the header and rows read,
 * refresh both, and then update the host activity in a way that depends on its concrete class.
 * setTouMingView must be called before show() for the overlay view to be used instead of lowering
 * the activity's alpha.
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
import com.lorrorix.kingsuper.activity.market.MarketInfoActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsPingInfoActivity;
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

public class MarketPingMoreView {
    Map<String,String> toUser=null;
    PopupWindow popupWindow=null;
    SimpleAdapter adapter=null;
    ListView listView;
    BaseActivity baseActivity;
    Map<String,String> data;
    /**
     * Reply maps shared with the caller by reference, so removals made by deletePing also change
     * the caller's list.
     */
    List<Map<String,String>> chList;
    String smfId;
    View headView=null;
    View popLayout=null;
    AsyncLoader loaderUserHead;
    View rootView;
    /**
     * Optional overlay view; when it is set, it is shown and hidden in place of changing the
     * activity's background alpha.
     */
    View toumingView;
    private PingInputView.OnPingListener onPingListener;

    /**
     * Same setup as the BaseActivity overload; the avatar loader shows the default user head
     * drawable until an image loads.
     */
    public MarketPingMoreView(ArticleInfoActivity baseActivity, Map<String, String> data, String smfId, List<Map<String, String>> chList) {
        this.baseActivity = baseActivity;
        this.data = data;
        this.chList = chList;
        this.smfId = smfId;
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
    }

    public MarketPingMoreView(BaseActivity baseActivity, Map<String, String> data, String smfId, List<Map<String, String>> chList) {
        this.baseActivity = baseActivity;
        this.data = data;
        this.chList = chList;
        this.smfId = smfId;
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
    }
    public void setTouMingView(View view){
        toumingView=view;
    }
    public void setToUser(Map<String,String> map){
        this.toUser=map;
    }
    /**
     * Inflates a new header and popup on every call and shows them anchored to the bottom of
     * rootView.
     */
    public void show(View rootView){
        this.rootView=rootView;
        headView= LayoutInflater.from(baseActivity).inflate(R.layout.public_ping_more_view_head_view,null);
        ImageView headImage=(ImageView)headView.findViewById(R.id.imgHead);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDefaultPageActivity.start(baseActivity,data.get("userId"));
            }
        });
        loaderUserHead.displayImage(data.get("userImg"), headImage);
        baseActivity.setTextView(R.id.txtNickName,data.get("userNickName"),headView);
        baseActivity.setTextView(R.id.txtComment,data.get("comment"),headView);
        baseActivity.setTextView(R.id.txtCreateTime,data.get("createTimeStr"),headView);
        // Must run after headView is inflated, because it reads the count and icon views from it.
        refreshZanCount();
        headView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doZanPingLun(data);

            }
        });
        popLayout = LayoutInflater.from(baseActivity).inflate(
                R.layout.public_ping_more_view, null);
        popLayout.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Clearing the reference means the next show() has to build a new popup.
                popupWindow=null;
            }
        });
        // Integer division sets the popup height to two thirds of the screen, e.g. 1920 px gives
        // 1920/3*2 = 1280 px.
        int screenHeight=ToolUtil.getScreentHeight(baseActivity);
        popupWindow = new PopupWindow(
                popLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight/3*2);
        listView=(ListView)popLayout.findViewById(R.id.listView);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headView);
        // The from/to arrays are empty, so super.getView only inflates or recycles the row layout,
        // and all binding happens in this override.
        adapter=new SimpleAdapter(baseActivity,chList,R.layout.article_info_ping_list_render2_for_more_view,new String[]{},new int[]{}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view=super.getView(position,convertView,parent);
                // The ListView offsets positions for the header view, so position indexes chList
                // directly.
                final Map<String,String> ch=chList.get(position);
                view.setVisibility(View.VISIBLE);
                TextView txtComment=(TextView)view.findViewById(R.id.txtComment);
                // Html.fromHtml builds the line: a fixed prefix, the target user's nickname in
                // colour, then the reply text.
                txtComment.setText(Html.fromHtml("回复  <font color='#33ACFD'>" + ch.get("toUserNickName") + "</font>  " + ch.get("comment")));
                // Uses this class's setTextView, which blanks empty values and strips standalone
                // "null" tokens.
                setTextView(R.id.txtNickName,ch.get("userNickName"),view);
                setTextView(R.id.txtCreateTime,ch.get("createTimeStr"),view);
                setTextView(R.id.txtZanCount,ch.get("praiseCount"),view);
                ImageView headImage=(ImageView)view.findViewById(R.id.imgHead);
                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity,ch.get("userId"));
                    }
                });
                loaderUserHead.displayImage(ch.get("userImg"), headImage);
                ImageView zanImage=(ImageView)view.findViewById(R.id.imgZan);
                // Only an isPraise of "1" selects the pressed icon; a missing or other value
                // selects the normal one.
                if(ch.get("isPraise")!=null&&ch.get("isPraise").equals("1")){
                    zanImage.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                }else{
                    zanImage.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }
                // The row's map is stored as the tag so showPing can read the reply target from
                // the clicked view.
                view.findViewById(R.id.contentToDo).setTag(ch);
                view.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(v);
                    }
                });
                view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doZanPingLun(ch);
                    }
                });
                view.findViewById(R.id.contentToDo).setTag(ch);
                // The delete button is shown only on rows whose userId equals the current user's
                // id.
                if(baseActivity.getCurrentUserId().equals(ch.get("userId"))){
                    view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePing(ch);
                        }
                    });

                }else{
                    view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Reverses whichever dimming show() applied, based on whether toumingView is set at the
        // time of dismissal.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(toumingView!=null){
                    toumingView.setVisibility(View.GONE);
                }else{
                    baseActivity.setBackgroundAlpha(1f);
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        // Setting a background drawable lets touches outside the popup dismiss it on older
        // platforms.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if(toumingView!=null){
            toumingView.setVisibility(View.VISIBLE);
        }else{
            baseActivity.setBackgroundAlpha(0.6f);
        }
    }

    /**
     * Asks for confirmation first; only after the server reports success is the row removed and
     * the list refreshed. On failure nothing changes here.
     */
    public void deletePing(final Map<String, String> map) {
        baseActivity.showDialog("提示", "确定删除此条评论？", new BaseActivity.onDialogClick() {
            @Override
            public void onClick() {
                PingUtil.deleteByMarket(baseActivity, map, new PingUtil.OnResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            // List.remove(Object) removes the first entry equal to map.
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

    /**
     * Re-renders the header's like count and icon from `data`; used after show() and after every
     * like toggle.
     */
    private void refreshZanCount() {
        baseActivity.setTextView(R.id.txtZanCount,data.get("praiseCount"),headView);
        ImageView view=(ImageView)headView.findViewById(R.id.imgZan);
        if(data.get("isPraise")!=null&&data.get("isPraise").equals("1")){
            view.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        }else{
            view.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_list_guanzhu));
        }
    }

    /**
     * Works for both the header map and reply maps. The current isPraise picks the praise or the
     * cancel endpoint, and the map's "sfmcId" value is sent as commentId.
     */
    private void doZanPingLun(final Map<String,String> map) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", baseActivity.getCurrentUserId());
        params.put("commentId", map.get("sfmcId"));
        String url = "apiFleaMarketCommentsPraise/commentsPraise";
        if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
            url = "apiFleaMarketCommentsPraise/cancelCommentsPraise";
        }
        HttpUtil.doPost(url, params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // Flips the flag and adjusts the count in the same map, e.g. isPraise "1" and
                    // praiseCount "5" become "0" and "4".
                    if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                        map.put("isPraise", "0");
                        try{
                            // If praiseCount is not a number, the parse throws and the count stays
                            // unchanged, while the flag still flips.
                            int count= Integer.parseInt(map.get("praiseCount"))-1;
                            map.put("praiseCount",""+count);
                        }catch (Exception e){
                        }
                    } else {
                        map.put("isPraise", "1");
                        try{
                            int count= Integer.parseInt(map.get("praiseCount"))+1;
                            map.put("praiseCount",""+count);
                        }catch (Exception e){
                        }
                    }
                    // Both the list and the header are refreshed, because the changed map may be
                    // either a reply row or `data`.
                    adapter.notifyDataSetChanged();
                    refreshZanCount();
                    if (baseActivity instanceof ArticleInfoActivity) {
                        ((ArticleInfoActivity) baseActivity).initPingList();
                    } else if (baseActivity instanceof OrgGoodsPingInfoActivity) {
                        ((OrgGoodsPingInfoActivity) baseActivity).adapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the server message is shown and the map is left untouched.
                    baseActivity.showToast(result.getMessage());
                }
            }
        });

    }
    /**
     * Opens a reply input for the parent comment, with the clicked row's map as the target. Its
     * overlay is the popup's own touming view, so the dimming covers the popup.
     */
    public void showPing(View view){
        Map<String,String> map=(Map)view.getTag();
        MarketPingInputView popupDialog = new MarketPingInputView(baseActivity,data,smfId,new MarketPingInputView.OnPingListener() {
            @Override
            public void onResult(String msg, Map<String, String> newItem) {
                addPingLunItem(newItem);
            }
        });
        popupDialog.setTouMingView(popLayout.findViewById(R.id.touming));
        popupDialog.setToUser(map);
        popupDialog.show();
    }

    /**
     * Only a MarketInfoActivity host receives the new item, together with the parent comment. The
     * adapter is refreshed either way, so a new row appears only if chList itself changed.
     */
    private void addPingLunItem(Map<String, String> newItem) {
        if(baseActivity instanceof MarketInfoActivity){
            ((MarketInfoActivity)baseActivity).addPingLunItem(data,newItem);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Text that ToolUtil.stringNotNull rejects is shown as blank. Any exception, such as an id
     * missing from convertView, is printed and ignored.
     */
    public void setTextView(int id,String name, View convertView) {
        try {
            if (ToolUtil.stringNotNull(name)) {
                // Every standalone "null" is stripped, but not inside words. For example,
                // "nullify" stays.
                String showName = name.replaceAll("(?<![A-Za-z])null(?![A-Za-z])", "");
                ((TextView) convertView.findViewById(id)).setText(showName);
            } else {
                ((TextView) convertView.findViewById(id)).setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Exactly 1 hides the popup's overlay and any other value shows it; popLayout exists only
     * after show() has run.
     */
    public void setBackgroundAlpha(float vaule){
        if(vaule==1){
            popLayout.findViewById(R.id.touming).setVisibility(View.GONE);
        }else{
            popLayout.findViewById(R.id.touming).setVisibility(View.VISIBLE);
        }
    }
}
