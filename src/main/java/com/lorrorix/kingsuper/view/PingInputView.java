/*
 * Shows a bottom popup in which the user writes a comment on an article, optionally with up to six
 * images and mentioned friends, posts it, and hands a locally built comment record to
 * OnPingListener. Each show() inflates a fresh popup, resets the image and mention selections,
 * dims the screen through toumingView or the activity's background alpha, and opens the keyboard
 * after a delay. Sending runs SubmitTask, which uploads the images one by one before posting the
 * comment to a plain or a reply endpoint. setRootView, setTouMingView and, for the reply hint,
 * setToUser are read inside show(), so call them first.
 */
package com.lorrorix.kingsuper.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnFriendSelectListener;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.GlideRoundTransform;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PingInputView {
    BaseActivity baseActivity;
    /**
     * Sent as smdId with every comment; set from the constructor's articleId.
     */
    String smdId = "";
    /**
     * When set, show() puts its userNickName in the hint, and a non-empty smdcId makes SubmitTask
     * use the reply endpoint. It also takes precedence over the constructor map as the source of
     * reply fields in the result record.
     */
    Map<String, String> toUser = null;

    public void setToUser(Map<String, String> toUser) {
        this.toUser = toUser;
    }

    EditText txtValue;
    PopupWindow popupWindow = null;
    View popLayout = null;

    /**
     * show() resets this list and the mention lists, so each show() on the same instance starts
     * empty.
     */
    List<String> imageList = new ArrayList<>();

    /**
     * map is used only after a successful send, to fill the reply and parent fields of the record
     * passed to onPingListener.
     */
    public PingInputView(BaseActivity baseActivity, Map<String, String> map, String articleId, OnPingListener onPingListener) {
        this.baseActivity = baseActivity;
        this.smdId = articleId;
        this.map = map;
        this.onPingListener = onPingListener;
    }

    public void setTouMingView(View toumingView) {
        this.toumingView = toumingView;
    }

    public void show() {
        show(true);
    }

    public void show(boolean isShowAiTa) {
        try {
            // The selector keeps its selection in a static set shared by all instances; clearing
            // it keeps it in step with the emptied imageList. Any exception here is ignored.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        } catch (Exception ex) {}

        imageList = new ArrayList<>();
        atUserIds = new ArrayList<>();
        atUserNames = new ArrayList<>();
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        popLayout = LayoutInflater.from(baseActivity).inflate(R.layout.public_ping_input_view, null);
        popLayout.findViewById(R.id.btnChangeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popLayout.findViewById(R.id.contentImage).getVisibility() == View.GONE) {
                    popLayout.findViewById(R.id.contentImage).setVisibility(View.VISIBLE);
                } else {
                    popLayout.findViewById(R.id.contentImage).setVisibility(View.GONE);
                }
            }
        });

        popLayout.findViewById(R.id.btnAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.showSelectImage2(6, false, new OnImageSelectListener() {
                    @Override
                    public void onSelect(String[] images) {
                        // The selector's result replaces imageList as a whole rather than adding
                        // to it; up to 6 images are requested.
                        imageList = ToolUtil.arrayToList(images);
                        refreshImageList();
                    }
                });
            }
        });

        if (isShowAiTa) {
            popLayout.findViewById(R.id.btnAiTa).setVisibility(View.VISIBLE);
        } else {
            popLayout.findViewById(R.id.btnAiTa).setVisibility(View.GONE);
        }
        popLayout.findViewById(R.id.btnAiTa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current mention ids go to the friend picker, and its result replaces all
                // mentions through refreshAtUserInfo.
                baseActivity.selectFriend(new OnFriendSelectListener(atUserIds) {
                    @Override
                    public void onSelect(List<Map<String, String>> atUserList) {
                        refreshAtUserInfo(atUserList);
                    }
                });
            }
        });


        popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtValue = (EditText) popLayout.findViewById(R.id.txtValue);
        if (toUser != null) {
            txtValue.setHint("回复  " + toUser.get("userNickName") + "：");
        }
        popLayout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that ToolUtil.stringIsNull reports as empty only shows a toast; the popup
                // stays open.
                if (ToolUtil.stringIsNull(txtValue.getText().toString())) {
                    baseActivity.showToast("请输入评论内容");
                } else {
                    doPing(txtValue.getText().toString());
                }
            }
        });


        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Created on the thread running onDismiss, so hideInput runs there 200 ms later.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        baseActivity.hideInput(txtValue);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 200);

                // Undoes whichever dimming show() applied, using the same toumingView test.
                if (toumingView != null) {
                    toumingView.setVisibility(View.GONE);
                } else {
                    baseActivity.setBackgroundAlpha(1f);
                }
            }
        });
        // The popup needs the input method and the window resizes for the keyboard, so the text
        // field stays above it; being focusable lets the EditText receive typing.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // With outside touch enabled and a background drawable set, a touch outside the popup
        // dismisses it, which runs the dismiss listener above.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        // Anchors to the view given through setRootView, else to the activity's R.id.rootView
        // view, which must then exist.
        if (rootView != null) {
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            popupWindow.showAtLocation((View) baseActivity.findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        if (toumingView != null) {
            toumingView.setVisibility(View.VISIBLE);
        } else {
            baseActivity.setBackgroundAlpha(0.6f);
        }

        // The keyboard is requested 500 ms after the popup is shown rather than at once;
        // dismissing hides it again.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                baseActivity.showInput(txtValue);
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * The popup stays open while SubmitTask runs; only a successful result dismisses it.
     */
    private void doPing(String value) {
        baseActivity.hideInput(txtValue);
        SubmitTask submitTask = new SubmitTask(value);
        baseActivity.showWaitTranslate("正在发送评论...");
        submitTask.execute();
    }

    /**
     * Replaces all mentions with atUserList: the id list, the name list and every chip in
     * contentAtFriendList are cleared, then one chip is added per friend.
     */
    private void refreshAtUserInfo(List<Map<String, String>> atUserList) {
        AutoLinefeedLayout contentAtFriendList = (AutoLinefeedLayout) popLayout.findViewById(R.id.contentAtFriendList);
        atUserIds.clear();
        atUserNames.clear();
        for (int i = 0; i < contentAtFriendList.getChildCount(); i++) {
            if (contentAtFriendList.getChildAt(i).getId() != R.id.btnAt) {
                contentAtFriendList.removeView(contentAtFriendList.getChildAt(i));
            }
        }
        //rebuild
        contentAtFriendList.removeAllViews();
        if (atUserList != null && atUserList.size() > 0) {
            for (int i = 0; i < atUserList.size(); i++) {
                Map<String, String> atUserInfo = atUserList.get(i);
                View item = LayoutInflater.from(baseActivity).inflate(R.layout.article_add_at_friend_item, null);
                ImageView headView = (ImageView) item.findViewById(R.id.imgHead);
                Glide.with(baseActivity).load(SysConstant.SERVER_URL_SHOW_IMAGE + atUserInfo.get("userImg")).transform(new CenterCrop(), new GlideRoundTransform(baseActivity, 4)).error(R.drawable.user_head_normal).into(headView);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a chip removes it and drops the first equal id and the first
                        // equal nickname in add order.
                        contentAtFriendList.removeView(item);
                        atUserIds.remove(atUserInfo.get("userId"));
                        atUserNames.remove(atUserInfo.get("userNickName"));
                    }
                });

                // Chips are inserted at index 0 while ids are appended, so for friends [A, B, C]
                // the chips read C, B, A and atUserIds stays A, B, C.
                contentAtFriendList.addView(item, 0);
                atUserIds.add(atUserInfo.get("userId"));
                atUserNames.add(atUserInfo.get("userNickName"));
            }
        }
        if (atUserIds.size() > 0) {
            contentAtFriendList.setVisibility(View.VISIBLE);
        } else {
            contentAtFriendList.setVisibility(View.GONE);
        }

    }

    /**
     * Expects contentImageList to hold btnAddImage plus at least as many RelativeLayout slots as
     * images, each slot having an ImageView as child 0 and a delete control as child 1.
     */
    private void refreshImageList() {
        LinearLayout contentImageList = (LinearLayout) popLayout.findViewById(R.id.contentImageList);

        // The counter reads count over the limit, for example 2/6 after two images.
        baseActivity.setTextView(R.id.txtCount, imageList.size() + "/6", popLayout);

        // Every slot except btnAddImage is hidden first, so slots left over from a longer list
        // disappear.
        for (int i = 0; i < contentImageList.getChildCount(); i++) {
            if (contentImageList.getChildAt(i).getId() != R.id.btnAddImage) {
                contentImageList.getChildAt(i).setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < imageList.size(); i++) {
            RelativeLayout imageItem = (RelativeLayout) contentImageList.getChildAt(i);
            if (imageItem.getId() == R.id.btnAddImage) {

            } else {
                ImageView imgMain = (ImageView) imageItem.getChildAt(0);
                loader.displayImageWithFile(imageList.get(i), imgMain);

                // index is fixed per binding, so each delete calls refreshImageList to rebind with
                // fresh indices: deleting slot 1 of [a, b, c] leaves [a, c], and c moves to slot
                // 1. The path is also removed from the selector's static set.
                int index = i;
                imageItem.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                        refreshImageList();
                    }
                });

                imageItem.setVisibility(View.VISIBLE);
            }
        }

        // The add button hides once six images are chosen, matching the limit passed to the
        // selector.
        if (imageList.size() >= 6) {
            popLayout.findViewById(R.id.btnAddImage).setVisibility(View.GONE);
        } else {
            popLayout.findViewById(R.id.btnAddImage).setVisibility(View.VISIBLE);
        }
    }

    /**
     * doInBackground returns the literal "success" or a message to show; onPostExecute branches on
     * that string.
     */
    class SubmitTask extends com.lorrorix.kingsuper.task.AsyncTask {
        String comment = "";
        String imgs = "";
        ActionResult actionResult = null;
        public SubmitTask(String comment) {
            this.comment = comment;
        }

        @Override
        public String doInBackground(final String[] params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("userId", baseActivity.getCurrentUserId());
                map.put("smdId", smdId);
                map.put("comment", comment);

                // Images are uploaded before the comment is posted, and the first failed upload
                // returns its message so nothing is posted. Returned urls are joined with commas
                // and the trailing comma cut: u1 and u2 give "u1,u2," and then "u1,u2". With no
                // images, imgs stays empty.
                if (imageList != null && imageList.size() > 0) {
                    //有图片，上传图片
                    for (int i = 0; i < imageList.size(); i++) {
                        Map<String, Object> fileParams = new HashMap<>();
                        fileParams.put("file", new File(imageList.get(i)));

                        ActionResult ar = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileParams);
                        if (!ar.isSuccess()) {
                            return ar.getMessage();
                        }
                        imgs += ar.getMapList().get("url") + ",";
                    }
                    imgs = imgs.substring(0, imgs.length() - 1);
                }
                map.put("imgs", imgs);
                // Mention ids are joined by ToolUtil.listToString in the order they were added.
                map.put("atUserIds", ToolUtil.listToString(atUserIds));

                String url = "apiMyDynamicComments/commentsDynamic";
                // A reply goes to commentsDynamicComments with toSmdcId only when toUser has a
                // non-empty smdcId; otherwise the plain endpoint is used.
                if (toUser != null) {
                    if (ToolUtil.stringNotNull(toUser.get("smdcId"))) {
                        //有回复人
                        url = "apiMyDynamicComments/commentsDynamicComments";
                        map.put("toSmdcId", toUser.get("smdcId"));
                    }
                }

                actionResult = HttpUtil.doPost(url, map);
                if (actionResult.isSuccess()) {
                    return "success";
                } else {
                    return actionResult.getMessage();
                }
            } catch (Exception ex) {
                // Any exception, including one from an upload, becomes a generic message that
                // onPostExecute shows as a toast.
                ex.printStackTrace();
                return "操作异常";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            baseActivity.hideWait();
            if (result.equals("success")) {
                baseActivity.showToast("评论成功");
                // Builds a record shaped like a server comment for immediate local display. The id
                // comes from the server response, the times come from the device clock, and the
                // praise count and nested list start empty.
                User user = baseActivity.getCurrentUser();
                Map<String, String> map = new HashMap<String, String>();
                map.put("smdcId", actionResult.getMapList().get("smdcId"));
                map.put("comment", comment);
                map.put("userId", baseActivity.getCurrentUserId());
                map.put("createTime", "" + System.currentTimeMillis());
                map.put("userNickName", user.getUserNickName());
                map.put("createTimeStr", ToolUtil.timeToStr(System.currentTimeMillis()));
                map.put("userImg", user.getUserImg());
                map.put("praiseCount", "0");
                map.put("atUserIds", ToolUtil.listToString(atUserIds));
                map.put("atUserNames", ToolUtil.listToString(atUserNames));
                map.put("imgs", imgs);
                map.put("list", "[]");
                // Reply fields are copied only when the constructor map is non-empty, from toUser
                // when it is set.
                if (PingInputView.this.map != null && PingInputView.this.map.size() > 0) {
                    Map<String, String> target = toUser != null ? toUser : PingInputView.this.map;
                    map.put("toSmdcId", target.get("smdcId"));
                    map.put("toUserId", target.get("userId"));
                    map.put("toUserNickName", target.get("userNickName"));
                    map.put("parentId", PingInputView.this.map.get("parentId"));
                }
                // parentId is also missing when the constructor map is empty or has no parentId;
                // then this comment's own smdcId is used.
                if (map.get("parentId") == null) {
                    //如果无父级，当前为父级
                    map.put("parentId", map.get("smdcId"));
                }

                // onPingListener is called without a null check, so the constructor must receive
                // one.
                onPingListener.onResult(comment, map);

                // Dismissing runs the dismiss listener, which undoes the dimming and hides the
                // keyboard; popupWindow then stays null until the next show().
                popupWindow.dismiss();
                popupWindow = null;
            } else {
                baseActivity.showToast(result);
            }
        }
    }

    public interface OnPingListener {
        void onResult(String comment, Map<String, String> map);
    }

    /**
     * Ids and names are kept in the same order and reset by each show(); atUserIds is sent with
     * the comment, and both lists go into the result record.
     */
    ArrayList<String> atUserIds = new ArrayList<>();
    ArrayList<String> atUserNames = new ArrayList<>();

    /**
     * When set, this view is shown as the dimming layer instead of changing the activity's
     * background alpha.
     */
    View toumingView;

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    private View rootView;

    private OnPingListener onPingListener;

    Map<String, String> map;

    AsyncLoader loader = null;
    AsyncLoader loaderUserHead = null;
}
