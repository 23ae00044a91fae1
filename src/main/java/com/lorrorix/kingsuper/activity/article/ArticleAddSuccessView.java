/*
 * Builds and shows a full-screen popup for a newly added article. It fills the popup from the data
 * map's "userNickName", "content" and "img" values and offers share, copy and close buttons. The
 * constructor only stores the host activity, data and close listener. show inflates the layout,
 * wires every button, loads the image and anchors the popup at the bottom of the activity's
 * rootView. Every dismissal reaches OnCloseListener through the popup's dismiss listener. The
 * share methods send fixed texts through the QQ and WeChat SDKs or start WBShareActivity, whatever
 * the data map holds.
 */
package com.lorrorix.kingsuper.activity.article;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.WBShareActivity;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.WXUtil;
import com.lorrorix.kingsuper.view.share.ShareQQListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Map;

public class ArticleAddSuccessView {

    BaseActivity baseActivity;
    PopupWindow popupWindow = null;
    View popLayout;
    private OnCloseListener onCloseListener;
    Map<String, String> data;
    AsyncLoader loader;

    /**
     * Nothing is inflated here; show builds the view and popup.
     */
    public ArticleAddSuccessView(BaseActivity baseActivity, Map<String, String> data, OnCloseListener onCloseListener){
        this.baseActivity = baseActivity;
        this.data = data;
        this.onCloseListener = onCloseListener;
        this.loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
    }

    /**
     * Each call inflates a new layout and replaces popupWindow, so a second call while one is
     * showing leaves the first popup without a reference.
     */
    public void show(){
        popLayout = LayoutInflater.from(baseActivity).inflate(R.layout.article_info_add_success_view, null);
        popLayout.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss fires the OnDismissListener set below, so onClose runs before the field
                // is cleared.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        popLayout.findViewById(R.id.contentQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQQ();
            }
        });
        popLayout.findViewById(R.id.contentQQKongJian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQzone();
            }
        });
        popLayout.findViewById(R.id.contentWechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeChat();
            }
        });
        popLayout.findViewById(R.id.contentPengYouQuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePengYouQuan();
            }
        });
        popLayout.findViewById(R.id.contentWeiBo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeibo();
            }
        });
        popLayout.findViewById(R.id.contentCopyLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies data's "content" value through ToolUtil.copy and confirms it with a
                // toast.
                ToolUtil.copy(baseActivity, data.get("content"));
                baseActivity.showToast("复制成功");
            }
        });
        ImageView imgIcon = (ImageView) popLayout.findViewById(R.id.imgIcon);
        baseActivity.setTextView(R.id.txtNickName, data.get("userNickName"), popLayout);
        baseActivity.setTextView(R.id.txtContent, data.get("content"), popLayout);
        loader.displayImage(data.get("img"), imgIcon);
        popupWindow =  new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        // Returning false passes every touch on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                return false;
            }
        });
        // Runs on any dismissal, whether from the close button, an outside touch or the back key,
        // which makes onClose the single close hook.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss(){
                if(onCloseListener != null){
                    onCloseListener.onClose();
                }
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Focusable and outside-touchable together with a background let outside touches and the
        // back key dismiss the popup. The fully transparent ColorDrawable provides that background
        // without showing a color.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        // The activity must contain a view with id rootView to anchor the popup.
        popupWindow.showAtLocation((View) baseActivity.findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * No article data goes into the intent, only the share type.
     */
    private void shareWeibo() {
        Intent intent = new Intent(baseActivity, WBShareActivity.class);
        // Weibo sharing is handed to WBShareActivity with the client share type.
        intent.putExtra(WBShareActivity.KEY_SHARE_TYPE, WBShareActivity.SHARE_CLIENT);
        baseActivity.startActivity(intent);
    }

    /**
     * Creates a Tencent instance on each call and shares req_type 1 with a title, summary and
     * target page. "imageUrl" is a list holding one URL built on SERVER_URL_SHOW_IMAGE.
     * ShareQQListener receives the outcome.
     */
    public void shareQzone() {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", baseActivity);
        ShareQQListener listener = new ShareQQListener(baseActivity, "001");
        ArrayList<String> list = new ArrayList<>();
        list.add(SysConstant.SERVER_URL_SHOW_IMAGE + "15707801400324106");
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", "测试标题测试标题测试标题");
        bundle.putString("summary", "测试mContentmContent");
        bundle.putString("targetUrl", "http://www.baidu.com");
        bundle.putStringArrayList("imageUrl", list);
        mTencent.shareToQzone(baseActivity, bundle, listener);
    }

    /**
     * Uses the same bundle keys as shareQzone, except that "imageUrl" is a single string and
     * "appName" is added.
     */
    public void shareQQ() {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", baseActivity);
        ShareQQListener listener = new ShareQQListener(baseActivity, "001");
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", "测试标题测试标题测试标题");
        bundle.putString("summary", "测试mContentmContent");
        bundle.putString("targetUrl", "http://www.baidu.com");
        bundle.putString("imageUrl", SysConstant.SERVER_URL_SHOW_IMAGE + "15707801400324106");
        bundle.putString("appName", "UniHome");
        mTencent.shareToQQ(baseActivity, bundle, listener);
    }

    /**
     * Posts a WeChat webpage message, with a thumbnail made from the uz_icon drawable, to the
     * timeline scene. shareToWeChat differs only in its texts and in using the chat scene.
     */
    public void sharePengYouQuan(){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.baidu.com/";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "测试标题测试标题测试标题测试标题";
        msg.description = "测试描述测试描述测试描述测试描述测试描述";
        msg.setThumbImage(ToolUtil.drawable2Bitmap(baseActivity.getResources().getDrawable(R.drawable.uz_icon)));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // WeChat returns the transaction in its response, and the current time keeps ids apart
        // between calls.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        WXUtil.getApi(baseActivity).sendReq(req);
    }

    /**
     * Same message shape as sharePengYouQuan, sent to WXSceneSession so it goes to a chat instead
     * of the timeline.
     */
    public void shareToWeChat(){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.baidu.com/";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "测试标题测试标题测试标题";
        msg.description = "测试描述测试描述测试描述测试描述";
        msg.setThumbImage(ToolUtil.drawable2Bitmap(baseActivity.getResources().getDrawable(R.drawable.uz_icon)));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        WXUtil.getApi(baseActivity).sendReq(req);
    }

    /**
     * Called once per dismissal, from the popup's dismiss listener.
     */
    public interface OnCloseListener {
        void onClose();
    }

}
