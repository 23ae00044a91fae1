/*
 * Shows a paged, pull-to-refresh list of users. Each row has a follow toggle and up to three
 * preview tiles of that user's posts. getData fetches one page from the server and normalises each
 * row's follow flag. The SmartLoadMoreView built at the end of onCreate shares dataList with the
 * adapter, and refresh gestures are routed to its reload. The adapter's getView resets and rebinds
 * every row view. A tap on a tile goes to toDetail, which picks a detail screen from the post's
 * type. A tap on a follow button goes to guanzhu, which posts the change and flips the row's flag
 * in place.
 */
package com.lorrorix.kingsuper.activity.contacts.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.article.ArticleVideoPreviewDialog;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolFriendListNewActivity extends BaseActivity {
    /**
     * The list view, adapter and SmartLoadMoreView all work on this same dataList instance. Rows
     * must be changed in place, never by swapping in a new list, or the adapter would stop seeing
     * updates.
     */
    CustListView listView;
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Loader for the post preview tiles, using default_image_01 as its placeholder image.
     */
    AsyncLoader loaderImage2 = null;
    /**
     * Loader for avatars, using user_head_normal as its placeholder image.
     */
    AsyncLoader loaderUserHead = null;

    int screenWidth = 0;
    /**
     * Height in pixels of each of the three preview tile containers, computed once in onCreate.
     */
    int imageDynamicHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.school_friend_list);

        screenWidth = ToolUtil.getScreentWidth(this);
        // Three tiles share the screen width after 50dp is taken out. For example, with a width of
        // 1080 and dip2px giving 150, (1080 - 150) / 3 = 310 pixels per tile.
        imageDynamicHeight = (screenWidth - ToolUtil.dip2px(this, 50)) / 3;
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // A pull-down refresh does not fetch anything itself. It hands off to
        // loadMoreView.reload(), which is only assigned at the end of onCreate, so the listener
        // relies on onCreate having finished first.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        loaderImage2 = new AsyncLoader(this, R.drawable.default_image_01,10, true);
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);


        // SimpleAdapter binds only userNickName into txtNickName. Everything else is set by hand
        // below.
        adapter = new SimpleAdapter(this, dataList, R.layout.school_friend_list_new_render, new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(int index, View view, ViewGroup parent) {
                // Row views are recycled, so every visibility and listener set below is reset or
                // overwritten on each call. Without that, a row could show a stale state from a
                // different user.
                View cv = super.getView(index, view, parent);
                // The row's map is captured here so the click handlers act on this row's own data.
                // guanzhu then updates that same map object.
                final Map<String, String> map = dataList.get(index);

                // Both the post block and the no-post block start hidden. Exactly one is made
                // visible further down, depending on whether dynamicVoList has entries.
                cv.findViewById(R.id.contentUser).setVisibility(View.GONE);
                cv.findViewById(R.id.contentUserNoList).setVisibility(View.GONE);

                //头像
                final ImageView imgHead = cv.findViewById(R.id.imgHead);
                imgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDefaultPageActivity.start(SchoolFriendListNewActivity.this, map.get("userId"));
                    }
                });
                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                // Both follow buttons share the same handler. guanzhu decides whether to follow or
                // unfollow from the map's isFocus value, not from which button was tapped.
                final Button btnGuanZhuNo = cv.findViewById(R.id.btnGuanZhuNo);
                btnGuanZhuNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(index, map);
                    }
                });
                final Button btnGuanZhuYes = cv.findViewById(R.id.btnGuanZhuYes);
                btnGuanZhuYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(index, map);
                    }
                });
                btnGuanZhuYes.setVisibility(View.GONE);
                btnGuanZhuNo.setVisibility(View.GONE);
                // Only the exact string "1" counts as followed and shows btnGuanZhuYes. Null,
                // empty or any other value shows btnGuanZhuNo.
                if (ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {
                    btnGuanZhuYes.setVisibility(View.VISIBLE);
                } else {
                    btnGuanZhuNo.setVisibility(View.VISIBLE);
                }

                // The subtitle depends on userType. Type 1 shows the school name. Type 4 shows
                // city and organ type joined by "·". Type 3 shows keywords. Type 5 shows the organ
                // name with a suffix. For any other type this code does not set the subtitle.
                if (map.get("userType").equals("1")) {
                    setTextView(R.id.txtSchoolName, map.get("schoolName"), cv);
                } else if (map.get("userType").equals("4")){
                    setTextView(R.id.txtSchoolName, map.get("cityName") + "·" + map.get("organType"), cv);
                } else if (map.get("userType").equals("3")){
                    setTextView(R.id.txtSchoolName, map.get("keywords"), cv);
                } else if (map.get("userType").equals("5")){
                    setTextView(R.id.txtSchoolName, map.get("organName") + "·顾问", cv);
                }

                // The section header is shown only on a row whose firstItem is the string "true".
                if (ToolUtil.stringNotNull(map.get("firstItem")) && map.get("firstItem").equals("true")) {
                    cv.findViewById(R.id.contentUserTitle).setVisibility(View.VISIBLE);
                } else {
                    cv.findViewById(R.id.contentUserTitle).setVisibility(View.GONE);
                }

                //动态图片
                ImageView imgDynamic1 = cv.findViewById(R.id.imgDynamic1);
                ImageView imgDynamic2 = cv.findViewById(R.id.imgDynamic2);
                ImageView imgDynamic3 = cv.findViewById(R.id.imgDynamic3);
                ((View)imgDynamic1.getParent()).getLayoutParams().height = imageDynamicHeight;
                ((View)imgDynamic2.getParent()).getLayoutParams().height = imageDynamicHeight;
                ((View)imgDynamic3.getParent()).getLayoutParams().height = imageDynamicHeight;
                //图片文字提示
                TextView txtDynamicTip1 = cv.findViewById(R.id.txtDynamicTip1);
                TextView txtDynamicTip2 = cv.findViewById(R.id.txtDynamicTip2);
                TextView txtDynamicTip3 = cv.findViewById(R.id.txtDynamicTip3);

                // dynamicVoList is stored on the row as a JSON string and parsed into a list of
                // maps on every bind.
                List<Map<String, String>> dynamicVoList = ToolUtil.jsonToList(map.get("dynamicVoList"));

                txtDynamicTip1.setVisibility(View.GONE);
                txtDynamicTip2.setVisibility(View.GONE);
                txtDynamicTip3.setVisibility(View.GONE);

                final LinearLayout contentUserDynamic = cv.findViewById(R.id.contentUserDynamic);
                // The three tile slots are made INVISIBLE rather than GONE. They keep their layout
                // space, so when a user has one or two posts the visible tiles stay the same width
                // and stay left-aligned.
                contentUserDynamic.getChildAt(0).setVisibility(View.INVISIBLE);
                contentUserDynamic.getChildAt(1).setVisibility(View.INVISIBLE);
                contentUserDynamic.getChildAt(2).setVisibility(View.INVISIBLE);

                if (dynamicVoList != null && dynamicVoList.size() > 0) {
                    cv.findViewById(R.id.contentUser).setVisibility(View.VISIBLE);
                    Map<String, String> map1 = null;
                    // A user with fewer than three posts makes get(1) or get(2) throw, and the
                    // empty catch leaves that map null. Only the existing posts get a tile. For
                    // example, a list of size 2 fills tiles 1 and 2 and leaves tile 3 invisible.
                    try { map1 = dynamicVoList.get(0); } catch (Exception e) { }
                    Map<String, String> map2 = null;
                    try { map2 = dynamicVoList.get(1); } catch (Exception e) { }
                    Map<String, String> map3 = null;
                    try { map3 = dynamicVoList.get(2); } catch (Exception e) { }

                    if (map1 != null) {
                        contentUserDynamic.getChildAt(0).setVisibility(View.VISIBLE);
                        // The post map is stored as the tile's tag, and the click handler reads it
                        // back from the view. The click then always opens the post currently bound
                        // to that tile.
                        contentUserDynamic.getChildAt(0).setTag(map1);
                        contentUserDynamic.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toDetail((Map<String, String>) view.getTag());
                            }
                        });
                        setTextView(R.id.txtDynamic1, map1.get("jointTitle"), cv);
                        // When smdImgs is non-empty, it is treated as a comma-separated list and
                        // only the first entry is shown. For example, "a.jpg,b.jpg" displays
                        // "a.jpg". Otherwise smdMainImg is used.
                        if(ToolUtil.stringNotNull(map1.get("smdImgs"))){
                            loaderImage2.displayImage(map1.get("smdImgs").split(",")[0], imgDynamic1);
                        } else {
                            loaderImage2.displayImage(map1.get("smdMainImg"), imgDynamic1);
                        }
                        // The smdType labels here match the routing in toDetail. Types 5 and 6 are
                        // labelled as long graphic posts and type 4 as a diary. Other types get no
                        // label.
                        if (ToolUtil.stringNotNull(map1.get("smdType")) && (map1.get("smdType").equals("5") || map1.get("smdType").equals("6"))) {
                            txtDynamicTip1.setVisibility(View.VISIBLE);
                            txtDynamicTip1.setText("长图文");
                        }
                        if (ToolUtil.stringNotNull(map1.get("smdType")) && map1.get("smdType").equals("4")) {
                            txtDynamicTip1.setVisibility(View.VISIBLE);
                            txtDynamicTip1.setText("日记");
                        }
                    }
                    if (map2 != null) {
                        contentUserDynamic.getChildAt(1).setVisibility(View.VISIBLE);
                        contentUserDynamic.getChildAt(1).setTag(map2);
                        contentUserDynamic.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toDetail((Map<String, String>) view.getTag());
                            }
                        });
                        setTextView(R.id.txtDynamic2, map2.get("jointTitle"), cv);
                        if(ToolUtil.stringNotNull(map2.get("smdImgs"))){
                            loaderImage2.displayImage(map2.get("smdImgs").split(",")[0], imgDynamic2);
                        } else {
                            loaderImage2.displayImage(map2.get("smdMainImg"), imgDynamic2);
                        }
                        if (ToolUtil.stringNotNull(map2.get("smdType")) && (map2.get("smdType").equals("5") || map2.get("smdType").equals("6"))) {
                            txtDynamicTip2.setVisibility(View.VISIBLE);
                            txtDynamicTip2.setText("长图文");
                        }
                        if (ToolUtil.stringNotNull(map2.get("smdType")) && (map2.get("smdType").equals("4"))) {
                            txtDynamicTip2.setVisibility(View.VISIBLE);
                            txtDynamicTip2.setText("日记");
                        }
                    }
                    if (map3 != null) {
                        contentUserDynamic.getChildAt(2).setVisibility(View.VISIBLE);
                        contentUserDynamic.getChildAt(2).setTag(map3);
                        contentUserDynamic.getChildAt(2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toDetail((Map<String, String>) view.getTag());
                            }
                        });
                        setTextView(R.id.txtDynamic3, map3.get("jointTitle"), cv);
                        if(ToolUtil.stringNotNull(map3.get("smdImgs"))){
                            loaderImage2.displayImage(map3.get("smdImgs").split(",")[0], imgDynamic3);
                        } else {
                            loaderImage2.displayImage(map3.get("smdMainImg"), imgDynamic3);
                        }
                        if (ToolUtil.stringNotNull(map3.get("smdType")) && (map3.get("smdType").equals("5") || map3.get("smdType").equals("6"))) {
                            txtDynamicTip3.setVisibility(View.VISIBLE);
                            txtDynamicTip3.setText("长图文");
                        }
                        if (ToolUtil.stringNotNull(map3.get("smdType")) && (map3.get("smdType").equals("4"))) {
                            txtDynamicTip3.setVisibility(View.VISIBLE);
                            txtDynamicTip3.setText("日记");
                        }
                    }
                } else {
                    // Shown when the parsed list is null or empty, in place of the tile block.
                    cv.findViewById(R.id.contentUserNoList).setVisibility(View.VISIBLE);
                }

                return cv;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * Checks are made in a fixed order. smdType 5 or 6 opens the long-graphic screen, and smdType
     * 4 opens the diary screen. Otherwise, a non-empty smdVideo opens the video preview dialog,
     * and anything left opens the article screen. A video post whose type is 4, 5 or 6 therefore
     * never reaches the video branch.
     */
    public void toDetail(Map<String, String> map) {
        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
            Intent intent = new Intent(this, LongGraphicInfoNewActivity.class);
            // Every entry of the post map is copied into the intent as a string extra, so the
            // target screen receives the whole record under its original keys.
            for (String key : map.keySet())
                intent.putExtra(key, map.get(key));
            // All three screen launches use request code 100.
            startActivityForResult(intent, 100);
            return;
        }
        else if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("4"))) {
            Intent intent = new Intent(this, DiaryDetailActivity.class);
            for (String key : map.keySet())
                intent.putExtra(key, map.get(key));
            startActivityForResult(intent, 100);
            return;
        }

        //视频
        if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
            ArticleVideoPreviewDialog.start(SchoolFriendListNewActivity.this, map);
            return;
        }
        //图文
        else {
            Intent intent = new Intent(this, ArticleInfoActivity.class);
            for (String key : map.keySet())
                intent.putExtra(key, map.get(key));
            startActivityForResult(intent, 100);
        }
    }

    /*****关注*****/
    private void guanzhu(final int index, final Map<String, String> map) {
        // An isFocus of "1" means the current user already follows this row's user, so the request
        // cancels the follow. Any other value, including null, sends a follow request. ffUserId is
        // the row's user and userId is the signed-in user.
        if (map.get("isFocus") != null && map.get("isFocus").equals("1")) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("ffUserId", map.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        showToast("已取消关注");
                        // On success, only the local row is flipped and redrawn, with no reload
                        // from the server. The clicked row's own map is updated directly.
                        map.put("isFocus", "0");
                        // Redrawing is enough, because getView reads isFocus again and swaps which
                        // button is visible.
                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure isFocus is left unchanged and the server's message is shown,
                        // so the button state still matches the last confirmed value.
                        showToast(actionResult.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("ffUserId", map.get("userId"));
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        showToast("关注成功");
                        // As with cancelling, only this row's map is changed. The next bind then
                        // shows btnGuanZhuYes.
                        map.put("isFocus", "1");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        if(dataList != null && dataList.size() > 0){
            refreshLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int pageNum) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", (pageNum + 1) + "");
            params.put("userId", getCurrentUserId());

            ActionResult ts = HttpUtil.doPost("apiDynamic/schoolfellowMoreDynamic", params);
            // The data count on loadMoreView is set to 999999, and only when the first page is
            // loaded.
            if(pageNum == 0)
                loadMoreView.setDataCount(999999);

            if(ts.getResultList() != null && ts.getResultList().size() > 0){
                for(Map<String, String> tt : ts.getResultList()){
                    // Each returned row is tagged with listType "user" before it is handed back.
                    tt.put("listType", "user");

                    // When the server leaves isFocus null or empty, the row takes its isFocusOn
                    // value instead. getView and guanzhu only read isFocus, so this keeps the
                    // follow button and the toggle working for such rows.
                    if(ToolUtil.stringIsNull(tt.get("isFocus")))
                        tt.put("isFocus", tt.get("isFocusOn"));
                }
            }

            return ts.getResultList();
        } catch (Exception e) {
            // Any failure, including a network or parsing exception, is logged and turned into an
            // empty list below, so the caller never receives the exception.
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
