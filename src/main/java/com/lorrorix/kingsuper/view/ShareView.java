/*
 * Builds a bottom popup sheet that shares one content item to QQ, Qzone, WeChat chats, WeChat
 * Moments or Weibo, and offers item actions: favorite, private message, report, hide, take down
 * and delete. The constructor fills in the shared ShareData in place: the first non-empty typed
 * map, in a fixed order, sets the title, description, link and image. show() starts a thumbnail
 * download into the static imageBitmap, wires every button, picks the visible rows from the item
 * type and the current user, then shows the sheet and dims the window. A platform button records
 * its code in platForm before sharing, and the later completion callback, or WeChat broadcast,
 * reports that same code to the listener.
 */
package com.lorrorix.kingsuper.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.MainActivity;
import com.lorrorix.kingsuper.activity.article.ArticleReportActivity;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.WBShareActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.WXUtil;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.lorrorix.kingsuper.view.share.OnWBShareListener;
import com.sina.weibo.sdk.api.TextObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareView {
    /**
     * Platform codes are plain strings handed to the listener's onRequest and onRefresh; they are
     * not contiguous, since Weibo is "0" and no constant uses "3".
     */
    public static String PLATFORM_WECHAT = "1";// 微信
    public static String PLATFORM_PENGYOUQUAN = "2";// 朋友圈
    public static String PLATFORM_SINA_WEIBO = "0";// 新浪微博
    public static String PLATFORM_QQ = "4";// qq
    public static String PLATFORM_QQ_KONGJIAN = "5";// qq空间

    /**
     * Anchor for the popup; while null, show() anchors to the activity's view with id rootView
     * instead.
     */
    private View rootView;
    /**
     * Created by each show() call and nulled again by hide() or the close button, so hide() checks
     * for null before dismissing.
     */
    PopupWindow popupWindow;
    /**
     * Content of the sheet, inflated again on every show(), so listeners and row visibility are
     * rebuilt each time.
     */
    View view = null;
    BaseActivity baseActivity;
    /**
     * Code of the last platform the user picked; it stays null until a share button is pressed,
     * and the hide and take-down callbacks pass it on as it is.
     */
    public String platForm;
    /**
     * The caller's object itself, rewritten in place by the constructor, so the caller also sees
     * the derived title, link and ids.
     */
    private ShareData shareData;
    private OnRefreshListListener onRefreshListListener;

    /**
     * Latest QQ or Qzone callback; each share replaces it and also stores it on the activity's
     * uiListener field, so code there can reach the same callbacks.
     */
    IUiListener uiListener = null;

    /**
     * Registered by sharePengYouQuan and shareToWeChat for the "ACTION_WX_SHARE_SUCCESS" action,
     * so a WeChat share completes through this broadcast rather than through a callback.
     */
    BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Unregisters itself first, so each registration fires at most once; the empty
                // catch absorbs the IllegalArgumentException that Android throws when the receiver
                // is no longer registered.
                baseActivity.unregisterReceiver(this);
            } catch (Exception e) {
            }
            // Reads platForm when the broadcast arrives, which is the code of the most recent
            // share button.
            if (onRefreshListListener != null)
                onRefreshListListener.onRefresh(platForm);
        }
    };

    /**
     * shareData must be non-null, because it is dereferenced at once. The branches form an else-if
     * chain, so only the first non-empty map applies, in this order: dynamic, diary, longGraphic,
     * product, productActivity, counselor, organ, sportUser, treeHole, market.
     */
    public ShareView(BaseActivity baseActivity, ShareData shareData) {
        this.baseActivity = baseActivity;
        this.shareData = shareData;

        // Runs before the type branches, so it only matters when no typed map is set. For example,
        // a null description with the title "Spring run" becomes "Spring run", but any branch
        // below overwrites both fields.
        if (ToolUtil.stringIsNull(this.shareData.description))
            this.shareData.description = this.shareData.title;

        if (shareData.dynamic != null && shareData.dynamic.size() > 0) {
            // smdId, userId and userNickName copied here are read later by the favorite, private
            // message, hide and delete actions.
            this.shareData.smdId = shareData.dynamic.get("smdId");
            this.shareData.userId = shareData.dynamic.get("userId");
            this.shareData.userNickName = shareData.dynamic.get("userNickName");
            this.shareData.title = shareData.dynamic.get("smdContent");
            this.shareData.description = shareData.dynamic.get("smdContent");

            // The link joins the item's smdId and the current user's id. For example, smdId "42"
            // and user "7" end in "&smdid=42&userid=7".
            this.shareData.url = "http://h5.share-host.example/share/dynamicDetail?_ijt=6i6k3v20cor63mhde628o9bfc8&smdid=" + shareData.dynamic.get("smdId") + "&userid=" + baseActivity.getCurrentUserId();
            // smdImgs is a comma-separated list, and only its first entry is used: "a.jpg,b.jpg"
            // gives SERVER_URL_SHOW_IMAGE + "a.jpg". If the key is missing, the exception is
            // swallowed and imageUrl keeps the value the caller passed.
            try {
                this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.dynamic.get("smdImgs").split(",")[0];
            } catch (Exception e) {
            }
        } else if (shareData.diary != null && shareData.diary.size() > 0) {
            this.shareData.smdId = shareData.diary.get("smdId");
            this.shareData.userId = shareData.diary.get("userId");
            this.shareData.userNickName = shareData.diary.get("userNickName");
            this.shareData.title = shareData.diary.get("diaryTitle");
            // For diaries, the title comes from diaryTitle while the description is the post body
            // in smdContent.
            this.shareData.description = shareData.diary.get("smdContent");
            this.shareData.url = "http://h5.share-host.example/share/diary?smdid=" + shareData.diary.get("smdId") + "&userid=" + baseActivity.getCurrentUserId();

            try {
                this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.diary.get("smdImgs").split(",")[0];
            } catch (Exception e) {
            }

            // Falls back to the single main image when smdImgs gave nothing and the caller
            // supplied no imageUrl.
            if (ToolUtil.stringIsNull(this.shareData.imageUrl))
                this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.diary.get("smdMainImg");
        } else if (shareData.longGraphic != null && shareData.longGraphic.size() > 0) {
            this.shareData.smdId = shareData.longGraphic.get("smdId");
            this.shareData.userId = shareData.longGraphic.get("userId");
            this.shareData.userNickName = shareData.longGraphic.get("userNickName");
            this.shareData.title = shareData.longGraphic.get("diaryTitle");
            // For long graphics, the description comes from jointTitle rather than from the post
            // body.
            this.shareData.description = shareData.longGraphic.get("jointTitle");
            this.shareData.url = "http://h5.share-host.example/share/longGraphic?smdid=" + shareData.longGraphic.get("smdId") + "&userid=" + baseActivity.getCurrentUserId();

            try {
                this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.longGraphic.get("smdImgs").split(",")[0];
            } catch (Exception e) {
            }

            if (ToolUtil.stringIsNull(this.shareData.imageUrl))
                this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.longGraphic.get("smdMainImg");
        } else if (shareData.product != null && shareData.product.size() > 0) {
            // This branch and the ones after it set only the display fields (title, description,
            // link, image); smdId is never set by them, and only market copies userId and
            // userNickName, so the rest keep the caller's values.
            this.shareData.title = shareData.product.get("title");
            this.shareData.description = shareData.product.get("description");
            this.shareData.url = "http://h5.share-host.example/share/productDetail/" + shareData.product.get("productId");
            this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.product.get("logo");
        } else if (shareData.productActivity != null && shareData.productActivity.size() > 0) {
            this.shareData.title = shareData.productActivity.get("title");
            this.shareData.description = shareData.productActivity.get("extAddress");
            // An empty or missing extAddress is replaced by a fixed label, so Qzone, QQ and WeChat
            // always receive some summary text.
            if(ToolUtil.stringIsNull(this.shareData.description)){
                this.shareData.description = "线上直播";
            }
            this.shareData.url = "http://h5.share-host.example/share/activityDetail/" + shareData.productActivity.get("productActivityId");
            this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.productActivity.get("logo");
        } else if (shareData.counselor != null && shareData.counselor.size() > 0) {
            this.shareData.title = shareData.counselor.get("counselorName");
            this.shareData.description = shareData.counselor.get("organName");
            this.shareData.url = "http://h5.share-host.example/share/counselorDetail/" + shareData.counselor.get("counselorId");
            this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.counselor.get("counselorImg");
        } else if (shareData.organ != null && shareData.organ.size() > 0) {
            this.shareData.title = shareData.organ.get("name");
            this.shareData.description = shareData.organ.get("description");
            this.shareData.url = "http://h5.share-host.example/share/organDetail/" + shareData.organ.get("organId");
            this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.organ.get("logo");
        } else if (shareData.sportUser != null && shareData.sportUser.size() > 0) {
            this.shareData.title = shareData.sportUser.get("realName");
            this.shareData.description = shareData.sportUser.get("keywords");
            this.shareData.url = "http://h5.share-host.example/share/sportShopDetail/" + shareData.sportUser.get("sportUserId");
            this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.sportUser.get("userImg");
        } else if (shareData.treeHole != null && shareData.treeHole.size() > 0) {
            // For tree-hole posts, description serves as both title and text, and the link is a
            // fixed URL rather than one built from ids.
            this.shareData.title = shareData.treeHole.get("description");
            this.shareData.description = shareData.treeHole.get("description");
            this.shareData.url = "https://www.baidu.com/";
            this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.treeHole.get("userImg");
        } else if (shareData.market != null && shareData.market.size() > 0) {
            // Market copies the owner id and nickname for the private-message row but not smdId;
            // report, hide and take-down read sfmId from the map directly.
            this.shareData.userId = shareData.market.get("userId");
            this.shareData.userNickName = shareData.market.get("userNickName");
            this.shareData.title = shareData.market.get("description");
            this.shareData.description = shareData.market.get("description");
            this.shareData.url = "https://www.baidu.com/";
            this.shareData.imageUrl = SysConstant.SERVER_URL_SHOW_IMAGE + shareData.market.get("userImg");
        }
    }

    public ShareView(BaseActivity baseActivity, ShareData shareData,
                     OnRefreshListListener onRefreshListListener) {
        // Runs the full normalization first and only then attaches the listener, which receives
        // onRequest when a platform is picked and onRefresh after a share completes or a server
        // action succeeds.
        this(baseActivity, shareData);

        this.onRefreshListListener = onRefreshListListener;
    }

    /**
     * Dismissing fires the OnDismissListener set in show(), which restores the window alpha;
     * nulling the field makes a second call do nothing.
     */
    public void hide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Static, so all ShareView instances share it: show() writes it from a background thread and
     * the WeChat methods read it and may replace it with a scaled copy.
     */
    public static Bitmap imageBitmap = null;

    /**
     * The download starts before the sheet is built, so it runs while the user is choosing. If
     * WeChat is tapped before it finishes, the default app icon becomes the thumbnail.
     */
    public void show() {
        // 获取图片
        new Thread() {
            public void run() {
                // On failure, the exception is dropped and imageBitmap keeps its previous value.
                try {
                    imageBitmap = ToolUtil.getIntentImage(shareData.imageUrl);
                } catch (Exception e) {
                }
            }
        }.start();

        // Inflated without a parent, because the PopupWindow created below sets the content size
        // itself.
        view = LayoutInflater.from(baseActivity).inflate(
                R.layout.share_dialog, null);

        // 取消
        view.findViewById(R.id.imgClose).setOnClickListener(
                new View.OnClickListener() {
                    // Dismisses directly rather than through hide(), but also nulls the field and
                    // still triggers the alpha restore.
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                });

        // QQ
        view.findViewById(R.id.contentQQ).setOnClickListener(
                new View.OnClickListener() {
                    // The order matters: platForm is set before hide() and the share call, so
                    // later callbacks report the right code, and the sheet is closed before the QQ
                    // screen takes over.
                    public void onClick(View v) {
                        platForm = PLATFORM_QQ;
                        hide();
                        shareQQ();
                        if (onRefreshListListener != null)
                            onRefreshListListener.onRequest(platForm);
                    }
                });

        // QQ空间
        view.findViewById(R.id.contentQQKongJian).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        platForm = PLATFORM_QQ_KONGJIAN;
                        hide();
                        shareQzone();
                        if (onRefreshListListener != null)
                            onRefreshListListener.onRequest(platForm);
                    }
                });

        // 微信
        view.findViewById(R.id.contentWechat).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        platForm = PLATFORM_WECHAT;
                        hide();
                        shareToWeChat();
                        if (onRefreshListListener != null)
                            onRefreshListListener.onRequest(platForm);
                    }
                });

        // 朋友圈
        view.findViewById(R.id.contentPengYouQuan).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        platForm = PLATFORM_PENGYOUQUAN;
                        hide();
                        sharePengYouQuan();
                        if (onRefreshListListener != null)
                            onRefreshListListener.onRequest(platForm);
                    }
                });

        // 新浪微博
        view.findViewById(R.id.contentWeiBo).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        platForm = PLATFORM_SINA_WEIBO;
                        hide();
                        shareWeibo();
                        if (onRefreshListListener != null)
                            onRefreshListListener.onRequest(platForm);
                    }
                });

        // 删除
        view.findViewById(R.id.contentDeleteButton).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The delete only runs after the user confirms the dialog; the delete row
                        // is shown only to the item's owner, as set below.
                        baseActivity.showDialog("提示", "确定要删除吗？",
                                new BaseActivity.onDialogClick() {
                                    public void onClick() {
                                        hide();
                                        deleteSmd();
                                    }
                                });
                    }
                });


        // The favorite, message, report and hide rows stay only for dynamic items; the market
        // block further down turns some of them back on.
        if (shareData == null || shareData.dynamic == null || shareData.dynamic.size() <= 0) {
            view.findViewById(R.id.contentShouCang).setVisibility(View.GONE);
            view.findViewById(R.id.contentSiXin).setVisibility(View.GONE);
            view.findViewById(R.id.contentJuBao).setVisibility(View.GONE);
            view.findViewById(R.id.contentPingBi).setVisibility(View.GONE);
        }
        // Defaults: the general action rows are shown and delete is hidden; the owner checks below
        // swap them.
        view.findViewById(R.id.contentOther).setVisibility(View.VISIBLE);
        view.findViewById(R.id.contentDelete).setVisibility(View.GONE);

        if (shareData != null && shareData.dynamic != null && shareData.dynamic.size() > 0) {
            // Independent ifs, unlike the constructor's else-if chain. For example, a dynamic
            // userId "7" with current user "7" hides the general rows and shows delete.
            if (shareData.dynamic.get("userId").equals(baseActivity.getCurrentUserId())) {
                view.findViewById(R.id.contentOther).setVisibility(View.GONE);
                view.findViewById(R.id.contentDelete).setVisibility(View.VISIBLE);
            }
        }

        if (shareData != null && shareData.diary != null && shareData.diary.size() > 0) {
            if (shareData.diary.get("userId").equals(baseActivity.getCurrentUserId())) {
                view.findViewById(R.id.contentOther).setVisibility(View.GONE);
                view.findViewById(R.id.contentDelete).setVisibility(View.VISIBLE);
            }
        }

        if (shareData != null && shareData.longGraphic != null && shareData.longGraphic.size() > 0) {
            if (shareData.longGraphic.get("userId").equals(baseActivity.getCurrentUserId())) {
                view.findViewById(R.id.contentOther).setVisibility(View.GONE);
                view.findViewById(R.id.contentDelete).setVisibility(View.VISIBLE);
            }
        }

        // Market items relabel the hide row with a "not interested" text, hide favorite, and show
        // report and private message.
        if (shareData != null && shareData.market != null && shareData.market.size() > 0) {
            baseActivity.setTextView(R.id.txtPingBi, "不感兴趣", view);

            view.findViewById(R.id.contentShouCang).setVisibility(View.GONE);
            view.findViewById(R.id.contentJuBao).setVisibility(View.VISIBLE);
            view.findViewById(R.id.contentSiXin).setVisibility(View.VISIBLE);

            User currentUser = baseActivity.getCurrentUser();
            String manager = currentUser.getIsSchoolManager();
            view.findViewById(R.id.contentXiaJia).setVisibility(View.GONE);
            view.findViewById(R.id.contentEmpty).setVisibility(View.VISIBLE);

            // Take-down needs both school ids present and equal and the manager flag "1". With
            // school "s1" on both sides and flag "1", the take-down row replaces the empty
            // placeholder; with flag "0", the placeholder stays.
            if (currentUser.getSchoolId() != null && shareData.market.get("schoolId") != null &&
                    currentUser.getSchoolId().equals(shareData.market.get("schoolId")) && manager != null && manager.equals("1")) {
                view.findViewById(R.id.contentXiaJia).setVisibility(View.VISIBLE);
                view.findViewById(R.id.contentEmpty).setVisibility(View.GONE);
            }

            view.findViewById(R.id.contentPingBi).setVisibility(View.VISIBLE);
        }

        // 收藏
        view.findViewById(R.id.contentShouCang).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Acts only for dynamic items with a non-empty smdType, which becomes
                        // collectType; otherwise the tap does nothing. On success it toasts and
                        // closes the sheet without calling onRefresh.
                        if (shareData.dynamic != null
                                && shareData.dynamic.size() > 0) {
                            if (ToolUtil.stringNotNull(shareData.dynamic.get("smdType"))) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("collectContentId", shareData.smdId);
                                params.put("userId", baseActivity.getCurrentUserId());
                                params.put("collectType", shareData.dynamic.get("smdType"));

                                HttpUtil.doPost("apiCollect/collect", params,
                                        new OnHttpResultListener("正在收藏信息...") {
                                            public void onResult(ActionResult actionResult) {
                                                if (actionResult.isSuccess()) {
                                                    baseActivity.showToast("收藏成功");
                                                    hide();
                                                } else {
                                                    baseActivity.showToast(actionResult
                                                            .getMessage());
                                                }
                                            }
                                        });
                            }
                        }
                    }
                });


        // 私信
        view.findViewById(R.id.contentSiXin).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens a chat with the userId and nickname that the constructor copied
                        // for dynamic, diary, long graphic and market items, or else with the
                        // caller's own values.
                        RongIM.getInstance().startPrivateChat(baseActivity, shareData.userId, shareData.userNickName);
                        hide();
                    }
                });

        // 举报
        view.findViewById(R.id.contentJuBao).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(baseActivity,
                                ArticleReportActivity.class);

                        // The report target defaults to the dynamic map. Market overrides it with
                        // contentType "2" and hands its sfmId on as smdId, and treeHole is checked
                        // last, so it wins with "3" and its thId when both are set. Every entry of
                        // the chosen map is passed on as a string extra.
                        Map<String, String> map = shareData.dynamic;

                        if (shareData.market != null) {
                            map = shareData.market;
                            intent.putExtra("contentType", "2");
                            intent.putExtra("smdId", map.get("sfmId"));
                        }

                        if (shareData.treeHole != null) {
                            map = shareData.treeHole;
                            intent.putExtra("contentType", "3");
                            intent.putExtra("smdId", map.get("thId"));
                        }

                        // Runs after the overrides above, so a key in the chosen map named "smdId"
                        // or "contentType" replaces the extra just set; a dynamic report sends no
                        // contentType unless its map has one.
                        for (String key : map.keySet()) {
                            intent.putExtra(key, map.get(key));
                        }

                        baseActivity.startActivity(intent);
                        hide();
                    }
                });

        // 屏蔽
        view.findViewById(R.id.contentPingBi).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Market items post their sfmId to the flea-market endpoint and return, so
                        // the dynamic-hide request below is never also sent.
                        if (shareData.market != null && shareData.market.size() > 0) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("sfmId", shareData.market.get("sfmId"));
                            params.put("userId", baseActivity.getCurrentUserId());

                            HttpUtil.doPost("apiFleaMarket/saveNone", params,
                                    new OnHttpResultListener("正在屏蔽动态信息...") {
                                        public void onResult(ActionResult actionResult) {
                                            if (actionResult.isSuccess()) {
                                                baseActivity.showToast("屏蔽成功");

                                                if (onRefreshListListener != null)
                                                    onRefreshListListener.onRefresh(platForm);

                                                hide();
                                            } else {
                                                baseActivity.showToast(actionResult
                                                        .getMessage());
                                            }
                                        }
                                    });
                            return;
                        }
                        
                        // All other items hide by the smdId the constructor copied (dynamic, diary
                        // or long graphic) with contentType "1"; on success, like the market path,
                        // it toasts, reports onRefresh and closes.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("smdId", shareData.smdId);
                        params.put("userId", baseActivity.getCurrentUserId());
                        params.put("contentType", "1");

                        HttpUtil.doPost("apiMyDynamicNone/saveMyDynamicNone", params,
                                new OnHttpResultListener("正在屏蔽动态信息...") {
                                    public void onResult(ActionResult actionResult) {
                                        if (actionResult.isSuccess()) {
                                            baseActivity.showToast("屏蔽成功");

                                            if (onRefreshListListener != null)
                                                onRefreshListListener.onRefresh(platForm);

                                            hide();
                                        } else {
                                            baseActivity.showToast(actionResult
                                                    .getMessage());
                                        }
                                    }
                                });
                    }
                });

        // 下架
        view.findViewById(R.id.contentXiaJia).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<String, String>();

                        // sfmId and status "2" are added only for a non-empty market map; the row
                        // is only made visible for market items, and userId is always added below.
                        if (shareData.market != null && shareData.market.size() > 0) {
                            params.put("sfmId", shareData.market.get("sfmId"));
                            params.put("status", "2");
                        }
                        if (shareData.treeHole != null) {
                            shareData.treeHole.size();
                        }

                        params.put("userId", baseActivity.getCurrentUserId());

                        HttpUtil.doPost("apiFleaMarket/updateStatus", params,
                                new OnHttpResultListener("正在下架动态信息...") {
                                    public void onResult(ActionResult actionResult) {
                                        if (actionResult.isSuccess()) {
                                            baseActivity.showToast("下架成功");

                                            if (onRefreshListListener != null)
                                                onRefreshListListener.onRefresh(platForm);

                                            hide();
                                        } else {
                                            baseActivity.showToast(actionResult
                                                    .getMessage());
                                        }
                                    }
                                });
                    }
                });

        // Full-width sheet, as tall as its content.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Returning false leaves every touch to normal popup handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Restores full alpha on every dismissal, whether by a button, the back key or an outside
        // tap, so the dim from show() is always undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Focusable with outside touch enabled and a transparent background drawable, so the back
        // key and taps outside the sheet close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.pop_anim);

        // setRootView() only takes effect when called before show(), because the anchor is read
        // here.
        if (rootView != null)
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        else
            popupWindow.showAtLocation((View) baseActivity.findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dims only after the popup is shown; the dismiss listener above sets alpha back to 1.
        setBackgroundAlpha(0.6f);
    }

    /**
     * Lets callers anchor the sheet to a view of their own when the activity has no view with id
     * rootView.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Posts the owner's id and smdId; the sheet was already hidden by the confirm handler. On
     * success, it passes an empty string to onRefresh instead of platForm and shows no toast.
     */
    private void deleteSmd() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", baseActivity.getCurrentUserId());
        params.put("smdId", shareData.smdId);

        HttpUtil.doPost("apiMyDynamic/delMyDynamic", params,
                new OnHttpResultListener() {
                    public void onResult(ActionResult actionResult) {
                        if (actionResult.isSuccess()) {
                            if (onRefreshListListener != null)
                                onRefreshListListener.onRefresh("");
                        } else {
                            baseActivity.showToast(actionResult.getMessage());
                        }
                    }
                });
    }

    /**
     * Hands the whole ShareData to WBShareActivity; only its completion callback triggers
     * onRefresh with the Weibo code.
     */
    private void shareWeibo() {
        WBShareActivity.start(baseActivity, shareData, new OnWBShareListener() {
            public void onComplete() {
                if (onRefreshListListener != null)
                    onRefreshListListener.onRefresh(platForm);
            }
        });
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "分享自...";
        return textObject;
    }

    public void shareQzone() {
        // A new listener on each call replaces the last one; cancel does nothing, so only success
        // calls onRefresh.
        uiListener = new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
                if (onRefreshListListener != null)
                    onRefreshListListener.onRefresh(platForm);
            }

            @Override
            public void onError(UiError e) {
                // Errors are shown to the user and logged under the "ShareView" tag.
                baseActivity.showToast(e.errorMessage);
                Log.e("ShareView", e.errorMessage);
            }
        };
        baseActivity.uiListener = uiListener;

        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", baseActivity);
        // Qzone takes its images as a list, so the single imageUrl is wrapped in a one-element
        // list, unlike shareQQ, which passes a plain string.
        ArrayList<String> qzoneList = new ArrayList<String>();
        qzoneList.add(shareData.imageUrl);
        final Bundle params = new Bundle();
        // 图文分享
        params.putInt("req_type", 1);
        params.putString("title", shareData.title);
        params.putString("summary", shareData.description);
        params.putString("targetUrl", shareData.url);
        params.putStringArrayList("imageUrl", qzoneList);
        tencent.shareToQzone(baseActivity, params, uiListener);
    }

    /**
     * Same callback behavior as shareQzone, but shares to a QQ chat with a fixed app name added to
     * the request.
     */
    public void shareQQ() {
        uiListener = new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
                if (onRefreshListListener != null)
                    onRefreshListListener.onRefresh(platForm);
            }

            @Override
            public void onError(UiError e) {
                baseActivity.showToast(e.errorMessage);
                Log.e("ShareView", e.errorMessage);
            }
        };
        baseActivity.uiListener = uiListener;

        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", baseActivity);

        // 图文分享
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // 标题
        params.putString("title", shareData.title);
        // 分享的消息摘要
        params.putString("summary", shareData.description);
        // 这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", shareData.url);
        // 图片链接
        params.putString("imageUrl", shareData.imageUrl);
        // 应用名称
        params.putString("appName", "UniHome");
        tencent.shareToQQ(baseActivity, params, uiListener);
    }

    /**
     * Sends a link card to WeChat Moments (Timeline scene); completion arrives later through
     * wechatReceiver, not through this call.
     */
    public void sharePengYouQuan() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareData.url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareData.title;
        msg.description = shareData.description;

        if (imageBitmap != null) {
            // Only bitmaps wider than 100 px are scaled, to exactly 100x100 without keeping the
            // aspect ratio: 640x480 becomes 100x100, while 90x200 is used unchanged. The scaled
            // copy replaces the static field, so later shares reuse it.
            if (imageBitmap.getWidth() > 100) {
                imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 100, 100, true);
            }
            msg.setThumbImage(imageBitmap);
        } else {
            // Without a downloaded bitmap, the app icon drawable becomes the thumbnail.
            msg.setThumbImage(ToolUtil.drawable2Bitmap(baseActivity.getResources()
                    .getDrawable(R.drawable.uz_icon)));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds becomes the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        WXUtil.getApi(baseActivity).sendReq(req);

        // Registered after the request is sent; the receiver unregisters itself when the broadcast
        // arrives.
        IntentFilter intentFilter = new IntentFilter("ACTION_WX_SHARE_SUCCESS");
        baseActivity.registerReceiver(wechatReceiver, intentFilter);
    }

    /**
     * Same as sharePengYouQuan except that the request targets a WeChat chat (Session scene)
     * rather than Moments.
     */
    public void shareToWeChat() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareData.url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareData.title;
        msg.description = shareData.description;

        if (imageBitmap != null) {
            if (imageBitmap.getWidth() > 100) {
                imageBitmap = Bitmap.createScaledBitmap(imageBitmap, 100, 100, true);
            }
            msg.setThumbImage(imageBitmap);
        } else {
            msg.setThumbImage(ToolUtil.drawable2Bitmap(baseActivity.getResources()
                    .getDrawable(R.drawable.uz_icon)));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        WXUtil.getApi(baseActivity).sendReq(req);

        IntentFilter intentFilter = new IntentFilter("ACTION_WX_SHARE_SUCCESS");
        baseActivity.registerReceiver(wechatReceiver, intentFilter);
    }

    /**
     * Dims the window of MainActivity when this activity is hosted inside it, otherwise its own
     * window. For example, 0.6 sets alpha 0.6 and adds FLAG_DIM_BEHIND, while exactly 1 sets alpha
     * 1 and clears the flag; the exact float test holds because callers pass the literal 1f.
     */
    public void setBackgroundAlpha(float f) {
        if (baseActivity.getParent() instanceof MainActivity) {
            MainActivity parent = (MainActivity) baseActivity.getParent();

            WindowManager.LayoutParams lp = parent.getWindow().getAttributes();
            lp.alpha = f;
            if (f == 1f) {
                parent.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                parent.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            parent.getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = baseActivity.getWindow()
                    .getAttributes();
            lp.alpha = f;
            if (f == 1f) {
                baseActivity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                baseActivity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            baseActivity.getWindow().setAttributes(lp);
        }
    }
}
