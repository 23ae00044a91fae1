/*
 * Displays one dynamic post as a video page item with a looping player, text, @-mentions,
 * location, topic and a follow toggle. setModel must run before onCreate, because onCreate reads
 * the Dynamic built from the map. onCreate inflates the layout, sets up the loaders and the
 * player, then calls initView to fill every field from the map. The follow buttons call guanzhu,
 * which posts to the server and, on success, flips isFocus in the same map and reruns initView.
 * onResume marks this item as current, may start the video and hands the map to the hosting
 * activity.
 */
package com.lorrorix.kingsuper.activity.dynamic.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.dynamic.DynamicVideoInfoActivity;
import com.lorrorix.kingsuper.activity.topic.TopicPageActivity;
import com.lorrorix.kingsuper.model.Dynamic;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicVideoItemView extends BaseView {
    AsyncLoader loaderImage;
    AsyncLoader loaderUserHead;
    AsyncLoader loaderVideo;
    /**
     * Raw post fields, shared by reference: initView writes atUserIds into it, guanzhu writes
     * isFocus, and onResume passes it to the activity's refreshView.
     */
    Map<String, String> data;
    Dynamic model;
    JCViewDynamicInfo jcView;
    LinearLayout content;
    DynamicVideoInfoActivity baseActivity;

    /**
     * Static, so it holds the item resumed most recently across all instances, and it is never
     * cleared here.
     */
    public static DynamicVideoItemView currentItemView;

    /**
     * Returns this for chaining. It must be called before onCreate, or the model reads there fail
     * on null.
     */
    public DynamicVideoItemView setModel(Map<String, String> m) {
        data = m;
        model = new Dynamic(m);

        return this;
    }

    public DynamicVideoItemView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the view is built with a
        // DynamicVideoInfoActivity, whose setBottomVisible, atUserNames and refreshView are used
        // below.
        baseActivity = (DynamicVideoInfoActivity) context;
    }

    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_video_item_view, this);
        content = findViewById(R.id.content);
        loaderImage = new AsyncLoader(baseActivity,
                R.drawable.default_image_01, false);
        loaderUserHead = new AsyncLoader(baseActivity,
                R.drawable.user_head_normal, true);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        jcView = findViewById(R.id.jcView);
        // The video URL is the server prefix joined to the post's video path. The main image goes
        // into the player's thumbnail, with bg_video3 as the placeholder.
        jcView.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + model.getSmdVideo(), "");
        loaderVideo.displayImage(model.getSmdMainImg(), jcView.thumbImageView);
        // Tapping the player switches between two modes. If content is visible, the text and the
        // activity's bottom bar are hidden and the player's own bar is shown; otherwise the
        // reverse.
        jcView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getVisibility() == View.VISIBLE) {
                    content.setVisibility(View.GONE);
                    baseActivity.setBottomVisible(View.GONE);
                    jcView.setBottomVisible(View.VISIBLE);
                } else {
                    content.setVisibility(View.VISIBLE);
                    baseActivity.setBottomVisible(View.VISIBLE);
                    jcView.setBottomVisible(View.GONE);
                }
            }
        });
        // The item starts in content mode, so the player's bar is hidden to match the else-branch
        // state of the tap toggle.
        jcView.setBottomVisible(View.GONE);

        initView();
    }

    /**
     * Rebuilds every field from data. It runs again after a follow change, so each step resets
     * visibility before setting it. A missing or non-numeric createTime only leaves the time
     * blank; any other exception silently skips all the steps after it.
     */
    private void initView() {
        try {
            String dongTaiContent = model.getSmdContent();

            findViewById(R.id.txtDynamicTitle).setVisibility(View.GONE);
            // 标题
            if (ToolUtil.stringNotNull(data.get("title"))) {
                findViewById(R.id.txtDynamicTitle).setVisibility(View.VISIBLE);
                setTextView(R.id.txtDynamicTitle, data.get("title"));
            }

            // 已 @ 标注的用户
            TextView txtContent = findViewById(R.id.txtContent);
            // Each mentioned user's id is mapped to a nickname in the activity's atUserNames map,
            // which is shared by all items, so names learned from other posts stay available.
            List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(data.get("atUserVoList"));
            String atIds = "";
            if (atUserVoList != null && atUserVoList.size() > 0) {
                StringBuilder sbUserIds = new StringBuilder();
                for (int i = 0; i < atUserVoList.size(); i++) {
                    baseActivity.atUserNames.put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
                    sbUserIds.append(atUserVoList.get(i).get("userId") + ",");
                }
                // Drops the trailing comma. For example, ids 12 and 34 build "12,34," and become
                // "12,34".
                atIds = sbUserIds.toString().substring(0, sbUserIds.toString().length() - 1);
            }
            // Written even when empty, so a rerun after a follow change replaces any older value
            // instead of keeping it.
            data.put("atUserIds", atIds);

            // 新内容 对应 @ 标注的用户昵称，修改样式、链接
            if (ToolUtil.stringNotNull(data.get("atUserIds"))) {
                String[] ids = data.get("atUserIds").split(",");
                for (int i = 0; i < ids.length; i++) {
                    // Each id is replaced in turn with link markup for its nickname. An id absent
                    // from atUserNames passes a null name.
                    dongTaiContent = ToolUtil.getAtUserHtml(dongTaiContent, ids[i], baseActivity.atUserNames.get(ids[i]));
                }
            }
            txtContent.setVisibility(View.GONE);
            if (ToolUtil.stringNotNull(dongTaiContent)) {
                txtContent.setVisibility(View.VISIBLE);
            }
            ToolUtil.setTextViewLinkAndImage(txtContent, dongTaiContent);

            // 学校名称
            String timeStr = "";
            try {
                timeStr = ToolUtil.timeToStr(Long.parseLong(data.get("createTime")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            setTextView(R.id.txtSchoolName, timeStr + "   " + data.get("userJointData"));

            // 位置
            setTextView(R.id.txtLocation, data.get("address"));
            // The row's visibility follows what the TextView ends up showing, so an address that
            // leaves no text hides the whole location row.
            if (ToolUtil.stringIsNull(getTextView(R.id.txtLocation).getText().toString())) {
                findViewById(R.id.contentLocation).setVisibility(View.GONE);
            } else {
                findViewById(R.id.contentLocation).setVisibility(View.VISIBLE);
            }

            // 主题
            if (ToolUtil.stringNotNull(data.get("topicTitle"))) {
                ((View) findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
                setTextView(R.id.txtTopicTitle, data.get("topicTitle"));
                findViewById(R.id.txtTopicTitle).setClickable(true);
                // On each rerun of initView the click listener is set again, replacing the earlier
                // one.
                findViewById(R.id.txtTopicTitle).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(baseActivity, TopicPageActivity.class);
                        intent.putExtra("topicTitle", data.get("topicTitle"));
                        startActivity(intent);
                    }
                });
            } else {
                ((View) findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
            }

            ImageView imgHead = findViewById(R.id.imgHead);
            loaderUserHead.displayImage(data.get("userImg"), imgHead);

            Button btnGuanZhuNo = findViewById(R.id.btnGuanZhuNo);
            Button btnGuanZhuYes = findViewById(R.id.btnGuanZhuYes);
            btnGuanZhuYes.setVisibility(View.GONE);
            btnGuanZhuNo.setVisibility(View.GONE);
            // Only the exact string "1" counts as followed. Null, empty or any other value shows
            // the follow button instead.
            if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {
                // 当前用户已关注该用户
                btnGuanZhuYes.setVisibility(View.VISIBLE);
            } else {
                btnGuanZhuNo.setVisibility(View.VISIBLE);
            }
            // Both buttons call guanzhu, which decides from isFocus rather than from which button
            // was pressed.
            btnGuanZhuNo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    guanzhu(v);
                }
            });
            btnGuanZhuYes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    guanzhu(v);
                }
            });

            setTextView(R.id.txtNickName, model.getUserNickName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks cancel or save from the current isFocus. ffUserId is the post author's userId from the
     * map, and userId is the signed-in user. On success isFocus flips ("1" to "0" or back) and
     * initView swaps the buttons. On failure only the server message is shown and the map is
     * unchanged.
     */
    public void guanzhu(View v) {
        if (ToolUtil.stringNotNull(data.get("isFocus")) &&
                data.get("isFocus").equals("1")) {
            // 取消关注
            Map<String, String> param = new HashMap<>();
            param.put("ffUserId", data.get("userId"));
            param.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult r) {
                    if (r.isSuccess()) {
                        showToast("取消关注成功");
                        data.put("isFocus", "0");
                        initView();
                    } else {
                        showToast(r.getMessage());
                    }
                }
            });
        } else {
            // 关注他
            Map<String, String> param = new HashMap<>();
            param.put("ffUserId", data.get("userId"));
            param.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult r) {
                    if (r.isSuccess()) {
                        showToast("关注成功");
                        data.put("isFocus", "1");
                        initView();
                    } else {
                        showToast(r.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        currentItemView = this;
        // The video is started only when jcView exists (it does after onCreate) and its state is 0
        // or 7; any other state is left alone. The map is then handed to the activity's
        // refreshView.
        if (jcView != null && (jcView.state == 0 || jcView.state == 7)) {
            jcView.startVideoAfterPreloading();
        }

        // 刷新数据
        baseActivity.refreshView(data);
    }

}
