/*
 * Shows a full-screen popup over LongGraphicPreviewActivity after a post is added, with the
 * poster's nickname, text and a local image taken from the data map. The popup offers share
 * targets and a button that copies the text. show inflates the layout, wires one click listener to
 * all seven controls, then builds and displays the PopupWindow at rootView. Closing the popup in
 * any way fires OnCloseListener. The share methods build their own requests with fixed content and
 * never read the data map.
 */
package com.lorrorix.kingsuper.activity.longGraphic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.util.WBShareActivity;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.WXUtil;
import com.lorrorix.kingsuper.view.share.ShareQQListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class LongGraphicAddSuccessView {
    LongGraphicPreviewActivity baseActivity;
    /**
     * Null until show runs, and set back to null when imgClose closes the window.
     */
    PopupWindow popupWindow = null;
    View popLayout;
    /**
     * Keys read: userNickName, content (shown and copied) and img, a local file path for the
     * picture.
     */
    Map<String, String> data  = null;

    private OnCloseListener onCloseListener;

    /**
     * Only keeps references; nothing is inflated or shown until show is called.
     */
    public LongGraphicAddSuccessView(LongGraphicPreviewActivity activity, Map<String, String> data, OnCloseListener onCloseListener){
        this.baseActivity = activity;
        this.data = data;
        this.onCloseListener = onCloseListener;
    }

    public void show(){
        final int width = WindowManager.LayoutParams.MATCH_PARENT;
        final int height = WindowManager.LayoutParams.MATCH_PARENT;
        popLayout = LayoutInflater.from(baseActivity).inflate(R.layout.long_graphic_add_success_view, null);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Dismissing still runs the dismiss listener, so onCloseListener fires before
                    // the field is cleared.
                    case R.id.imgClose:popupWindow.dismiss();popupWindow = null;break;
                    case R.id.contentQQ:shareQQ();break;
                    case R.id.contentQQKongJian:shareQzone();break;
                    case R.id.contentWechat:shareToWeChat();break;
                    case R.id.contentPengYouQuan:sharePengYouQuan();break;
                    case R.id.contentWeiBo:shareWeibo();break;
                    case R.id.contentCopyLink:
                        // 复制
                        ToolUtil.copy(baseActivity, data.get("content"));
                        baseActivity.showToast("复制成功");
                    break;
                }
            }
        };
        popLayout.findViewById(R.id.imgClose).setOnClickListener(onClick);
        popLayout.findViewById(R.id.contentQQ).setOnClickListener(onClick);
        popLayout.findViewById(R.id.contentQQKongJian).setOnClickListener(onClick);
        popLayout.findViewById(R.id.contentWechat).setOnClickListener(onClick);
        popLayout.findViewById(R.id.contentPengYouQuan).setOnClickListener(onClick);
        popLayout.findViewById(R.id.contentWeiBo).setOnClickListener(onClick);
        popLayout.findViewById(R.id.contentCopyLink).setOnClickListener(onClick);

        ImageView imageView = (ImageView) popLayout.findViewById(R.id.imgIcon);
        baseActivity.setTextView(R.id.txtNickName, data.get("userNickName"), popLayout);
        baseActivity.setTextView(R.id.txtContent, data.get("content"), popLayout);

        // img is loaded as a local File with disk caching off, so a file rewritten at the same
        // path shows its new contents rather than a cached copy.
        Glide.with(baseActivity).load(new File(data.get("img"))).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);

        popupWindow = new PopupWindow(popLayout, width, height);
        popupWindow.setTouchable(true);
        // Returning false passes every touch on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Runs for every dismissal, whether from imgClose or from a tap outside the popup, so
        // callers learn of each close.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(onCloseListener != null){
                    onCloseListener.onClose();
                }
            }
        });
        // Focusable with input method needed and adjust-resize mode, so the soft keyboard can
        // appear and the window content resizes around it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        // A non-null background with outside touch enabled lets a tap outside the content dismiss
        // the window, which also triggers onCloseListener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        // With both sizes MATCH_PARENT, the window covers the activity; the bottom-centre gravity
        // with zero offsets sets where the pop_anim animation starts from.
        popupWindow.showAtLocation((View) baseActivity.findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public interface OnCloseListener{
        void onClose();
    }

    /***
     * 分享微博
     */
    private void shareWeibo(){
        // Opens the Weibo share screen in client mode; nothing is read from data.
        Intent intent = new Intent(baseActivity, WBShareActivity.class);
        intent.putExtra(WBShareActivity.KEY_SHARE_TYPE, WBShareActivity.SHARE_CLIENT);
        baseActivity.startActivity(intent);
    }

    /**
     * Builds a Qzone share bundle with req_type 1, a fixed title, summary and target page, and one
     * image URL made from SERVER_URL_SHOW_IMAGE plus a fixed suffix. The image goes in as a string
     * list here, while shareQQ passes a single string. A new Tencent instance and ShareQQListener
     * are created on each call.
     */
    public void shareQzone() {
        String imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + "15707801400324106";
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", baseActivity);
        ShareQQListener listener = new ShareQQListener(baseActivity, "001");
        ArrayList<String> imageArray  = new ArrayList<>();
        imageArray.add(imageUrl);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "测试标题测试标题测试标题");
        params.putString("summary", "测试mContentmContent");
        params.putString("targetUrl", "http://www.baidu.com");
        params.putStringArrayList("imageUrl", imageArray);
        mTencent.shareToQzone(baseActivity, params, listener);
    }

    /**
     * Same fixed content as shareQzone, sent to a QQ chat, with the image as one URL string and an
     * extra appName entry.
     */
    public void shareQQ(){
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", baseActivity);
        ShareQQListener listener = new ShareQQListener(baseActivity, "001");
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "测试标题测试标题测试标题");
        params.putString("summary", "测试mContentmContent");
        params.putString("targetUrl", "http://www.baidu.com");
        params.putString("imageUrl", SysConstant.SERVER_URL_SHOW_IMAGE + "15707801400324106");
        params.putString("appName", "UniHome");
        mTencent.shareToQQ(baseActivity, params, listener);
    }

    /**
     * Sends a web-page message to the WeChat timeline scene with a fixed title, description and
     * the app icon as thumbnail. The transaction tag is the current time in milliseconds, so each
     * request gets its own tag.
     */
    public void sharePengYouQuan(){
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = "http://www.baidu.com/";
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = "测试标题测试标题测试标题测试标题";
        msg.description = "测试描述测试描述测试描述测试描述测试描述";
        Bitmap thumb = ToolUtil.drawable2Bitmap(this.baseActivity.getResources().getDrawable(R.drawable.uz_icon));
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        WXUtil.getApi(baseActivity).sendReq(req);
    }

    /**
     * Builds the same kind of request as sharePengYouQuan but with WXSceneSession, so it goes to a
     * chat instead of the timeline.
     */
    public void shareToWeChat(){
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = "http://www.baidu.com/";
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = "测试标题测试标题测试标题";
        msg.description = "测试描述测试描述测试描述测试描述";
        Bitmap thumb = ToolUtil.drawable2Bitmap(this.baseActivity.getResources().getDrawable(R.drawable.uz_icon));
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        WXUtil.getApi(baseActivity).sendReq(req);
    }
}
