/*
 * Shows a bottom popup for writing a comment on the object identified by objId, optionally with up
 * to six images and a set of mentioned friends, then submits it and hands a locally built copy of
 * the new comment back to the caller. Callers set the optional reply target, anchor view and
 * overlay view before calling show, which inflates a fresh layout and resets the image and mention
 * state each time. The OK button runs doPing, which starts SubmitTask; the task uploads images one
 * at a time and posts the comment. On success it calls OnPingListener.onResult and dismisses the
 * popup. Image and mention picks come back through callbacks that redraw their rows via
 * refreshImageList and refreshAtUserInfo.
 */
package com.lorrorix.kingsuper.activity.org.view;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.GlideRoundTransform;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgPingInputView {
    BaseActivity baseActivity;
    /**
     * Data of the item being commented on; SubmitTask takes its socId as the reply target when
     * toUser is unset, and onPostExecute reads parentId and the other reply fields from it.
     */
    Map<String,String> map;
    /**
     * Optional overlay shown while the popup is open; when it is null the activity background is
     * dimmed instead.
     */
    View toumingView;
    private OnPingListener onPingListener;
    private View  rootView;
    /**
     * Sent as objId with every comment; it is set once, in the constructor.
     */
    String objId="";
    public OrgPingInputView(BaseActivity baseActivity, Map<String, String> map, String objId, OnPingListener onPingListener ){
        this.baseActivity=baseActivity;
        this.objId=objId;
        this.map=map;
        this.onPingListener=onPingListener;
    }
    /**
     * Optional user being replied to; when set before show it supplies the input hint, and at
     * submit time it takes the place of map for toSocId and the reply fields.
     */
    Map<String,String> toUser=null;
    public void setToUser(Map<String,String> map){
        this.toUser=map;
    }
    public void setTouMingView(View view){
        this.toumingView=view;
    }

    AsyncLoader loader = null;
    PopupWindow popupWindow=null;
    View popLayout = null;
    EditText txtValue;
    /**
     * Receives the typed text and a map describing the new comment, filled with the same keys as a
     * comment entry so the caller can show it without reloading.
     */
    public interface OnPingListener{
         void onResult(String content, Map<String,String> curMap);
    }
    /**
     * Same as show(true), so the mention button is visible.
     */
    public void show(){
        show(true);
    }
    /**
     * File paths of picked images in display order; each selection replaces the whole list and the
     * remove buttons shorten it.
     */
    List<String> imageList=new ArrayList<>();
    public void show(boolean isShowAiTa) {
        // Clears the image picker's shared static selection so a new popup does not start with
        // images picked for an earlier one; any exception here is ignored.
        try{ImageSelectorActivity2.mSelectImageStatic.clear();}catch (Exception ex){}
        imageList=new ArrayList<>();
        // Mentions from a previous popup are dropped so they are not sent with this comment.
        atUserIds.clear();
        atUserNames.clear();
        loaderUserHead= new AsyncLoader(baseActivity, R.drawable.user_head_normal,true);
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01,false);
        // A fresh layout is inflated on every call, so every listener below is bound again and no
        // view carries over from an earlier popup.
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
            public void onClick(View view) {
                // Opens the picker with a limit of 6; the returned array replaces imageList rather
                // than being added to it.
                baseActivity.showSelectImage2(6, false, new OnImageSelectListener() {
                    @Override
                    public void onSelect(String[] imgs) {
                        imageList = ToolUtil.arrayToList(imgs);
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
            public void onClick(View view) {
                // The friend picker returns the full selection, which refreshAtUserInfo uses to
                // rebuild the mention row and both mention lists.
                baseActivity.selectFriend(new OnFriendSelectListener(atUserIds) {
                    @Override
                    public void onSelect(List<Map<String, String>> list) {
                        refreshAtUserInfo(list);
                    }
                });
            }
        });
        popupWindow = new PopupWindow(popLayout, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        txtValue=(EditText) popLayout.findViewById(R.id.txtValue);
        if(toUser!=null){
            txtValue.setHint("回复  "+toUser.get("userNickName")+"：");
        }
        popLayout.findViewById(R.id.btnOk).setOnClickListener((view)->{
            // Blank input is rejected with a toast and nothing is sent.
            if(ToolUtil.stringIsNull(txtValue.getText().toString())){
                baseActivity.showToast("请输入评论内容");
                return;
            }
            doPing(txtValue.getText().toString());
        });
        popupWindow.setTouchable(true);
        // The interceptor returns false, so it consumes no touch and each event goes on to the
        // popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the keyboard 200 ms after dismissal rather than at once, then undoes
                // whichever dimming show applied: the overlay is hidden, or the activity alpha
                // goes back to 1.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        baseActivity.hideInput(txtValue);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 200);
                if (toumingView != null) {
                    toumingView.setVisibility(View.GONE);
                }else{
                baseActivity.setBackgroundAlpha(1f);}
            }
        });
        // Input-needed mode with adjust-resize lets the soft keyboard open for txtValue and
        // resizes the window for it instead of letting it cover the bottom-anchored popup.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Focusable lets the EditText take typed input; together with outside-touchable and the
        // background drawable, a tap outside dismisses the popup and fires the dismiss listener
        // above.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);

        // Anchors to the view given by setRootView when there is one, else to the activity's view
        // with id rootView; either way the popup sits at the bottom centre.
        if(rootView!=null){
            popupWindow.showAtLocation(rootView,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }else {
            popupWindow.showAtLocation((View) baseActivity.findViewById(R.id.rootView),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        if (toumingView != null) {
            toumingView.setVisibility(View.VISIBLE);
        }else{
        //设置Activity的alpha值，达到弹出窗体的效果。
        baseActivity.setBackgroundAlpha(0.6f);}
        // Shows the keyboard for txtValue after a 500 ms delay instead of at once, after the popup
        // has been placed.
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
 * Optional anchor for the popup; it only takes effect if set before show.
 */
public void setRootView(View view){
        this.rootView=view;
}
    /**
     * Hides the keyboard and shows a waiting dialog before the task starts; onPostExecute hides
     * that dialog on success and on failure alike.
     */
    private void doPing(String content) {
        baseActivity.hideInput(txtValue);
        SubmitTask task = new SubmitTask(content);
        baseActivity.showWaitTranslate("正在发送评论...");
        task.execute(); }
    AsyncLoader loaderUserHead = null;
    /**
     * Ids and nicknames of mentioned friends, added in pairs by refreshAtUserInfo and removed in
     * pairs by each chip's tap handler.
     */
    ArrayList<String> atUserIds = new ArrayList<String>();
    ArrayList<String> atUserNames = new ArrayList<String>();

    /**
     * Rebuilds the mention row from the picker's full result: every child except btnAt is removed,
     * then one chip per friend is inserted at index 0, so the last friend in the list ends up
     * first; for friends A then B the row reads B, A, then btnAt.
     */
    private void refreshAtUserInfo(List<Map<String, String>> list) {
        final AutoLinefeedLayout contentAtFriendList = (AutoLinefeedLayout) popLayout.findViewById(R.id.contentAtFriendList);
        // Both lists are emptied first so they end up holding exactly the new selection.
        atUserIds.clear();
        atUserNames.clear();
        for (int i = 0; i < contentAtFriendList.getChildCount(); i++) {
            if (contentAtFriendList.getChildAt(i).getId() != R.id.btnAt) {
                contentAtFriendList.removeView(contentAtFriendList.getChildAt(i));
                // the next child has moved into this index
                i--;
            }
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final Map<String, String> map = list.get(i);
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.article_add_at_friend_item, null);
                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                // Loads the friend's avatar from the image server with centre-crop and rounded
                // corners, falling back to the default head picture on error.
                Glide.with(baseActivity)
                        .load(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("userImg"))
                        .transform(new CenterCrop(), new GlideRoundTransform(baseActivity, 4))
                        .error(R.drawable.user_head_normal)
                        .into(imgHead);
                final View finalView = view;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a chip removes it and the first matching id and nickname from
                        // the lists, so that friend is no longer sent or echoed back.
                        contentAtFriendList.removeView(finalView);
                        atUserIds.remove(map.get("userId"));
                        atUserNames.remove(map.get("userNickName"));
                    }
                });
                contentAtFriendList.addView(view,0);
                atUserIds.add(map.get("userId"));
                atUserNames.add(map.get("userNickName"));
            }
        }
        // The row is hidden when no friend is selected.
        if (atUserIds.size() > 0) {
            contentAtFriendList.setVisibility(View.VISIBLE);
        } else {
            contentAtFriendList.setVisibility(View.GONE);
        }
    }

    /**
     * Carries one submission: text is the comment, imgs collects the uploaded image URLs, and
     * actionResult keeps the comment post's response so onPostExecute can read the new comment's
     * socId.
     */
    class SubmitTask extends AsyncTask {
        String text = "";
        String imgs = "";
        public SubmitTask(String text) {
            this.text = text;
        }
        ActionResult  actionResult = null;
        @Override
        public String doInBackground(String[] params) {
            try {
                Map<String,String> keyValueMap=new HashMap<>();
                keyValueMap.put("userId",baseActivity.getCurrentUserId());
                keyValueMap.put("objId",objId);
                keyValueMap.put("comment",text);
                if(imageList!=null&&imageList.size()>0){
                    for(int i=0;i<imageList.size();i++){
                        Map<String,Object> params1=new HashMap<>();
                        params1.put("file",new File(imageList.get(i)));
                        // Each image is uploaded in its own request; the first failure ends the
                        // method with its message, so the comment itself is not posted.
                        ActionResult actionResult= HttpUtil.doPostFile("uploadFiles/uploadFileToOSS",params1);

                        if(! actionResult.isSuccess()){
                            return actionResult.getMessage();
                        }
                        // URLs are joined with a trailing comma that is cut off after the loop,
                        // e.g. urls a and b give "a,b," and then "a,b"; with no images imgs stays
                        // empty.
                        imgs=imgs+actionResult.getMapList().get("url")+",";
                    }
                    imgs=imgs.substring(0,imgs.length()-1);
                }
                keyValueMap.put("imgs",imgs);
                // The mention ids are sent in the same listToString form that onPostExecute stores
                // in the local copy.
                keyValueMap.put("atUserIds", ToolUtil.listToString(atUserIds));
                // A reply goes to the chosen user's socId; otherwise the comment targets the socId
                // of the item in map.
                if(toUser!=null){
                    keyValueMap.put("toSocId",toUser.get("socId"));
                }else{
                    keyValueMap.put("toSocId",map.get("socId"));
                }
                actionResult = HttpUtil.doPost("apiObjectComments/revertOtherComments", keyValueMap);
                if (actionResult.isSuccess()) {
                    return "success";
                }
                return actionResult.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                return "操作异常";
            }


        }

        @Override
        protected void onPostExecute(String result) {
            baseActivity.hideWait();
            // Only the exact string "success" counts; any other result, such as an upload error
            // message, is shown as a toast and the popup stays open with its text.
            if(result.equals("success")){
                baseActivity.showToast("评论成功");
               User curUser= baseActivity.getCurrentUser();
                // Builds the new comment locally from the current user's name and avatar, a zero
                // praise count, an empty reply list "[]" and the current time; only socId is read
                // from the server response.
                Map<String,String> cMap=new HashMap<>();
                cMap.put("socId",actionResult.getMapList().get("socId"));
                cMap.put("comment",text);
                cMap.put("userId",baseActivity.getCurrentUserId());
                cMap.put("createTime",System.currentTimeMillis()+"");
                cMap.put("userNickName",curUser.getUserNickName());

                cMap.put("createTimeStr",ToolUtil.timeToStr(System.currentTimeMillis()));
                cMap.put("userImg",curUser.getUserImg());
                cMap.put("praiseCount","0");
                cMap.put("atUserIds",ToolUtil.listToString(atUserIds));
                cMap.put("atUserNames",ToolUtil.listToString(atUserNames));
                cMap.put("imgs",imgs);
                cMap.put("list","[]");
                // Reply fields are copied only when map is non-empty, from toUser when it is set.
                if(map!=null&&map.size()>0){
                    Map<String,String> target=toUser!=null?toUser:map;
                    cMap.put("toSocId",target.get("socId"));
                    cMap.put("toUserId",target.get("userId"));
                    cMap.put("toUserNickName",target.get("userNickName"));
                    cMap.put("parentId",map.get("parentId"));
                }
                // A comment that got no parentId from the reply fields becomes its own parent,
                // e.g. a top-level comment with socId 57 gets parentId 57.
                if(cMap.get("parentId")==null){
                    cMap.put("parentId",cMap.get("socId"));
                }
                // The listener gets the result before the popup is dismissed; the reference is
                // then cleared and the next show builds a new popup.
                onPingListener.onResult(text,cMap);
                popupWindow.dismiss();
                popupWindow=null;
            }else{

                baseActivity.showToast(result);
            }
        }
    }


    /**
     * Redraws the image row from imageList using fixed preset slots: the counter shows the size
     * out of 6, every slot except btnAddImage is hidden, then slot i shows image i; with two
     * images the counter reads "2/6" and only slots 0 and 1 are shown.
     */
    private void refreshImageList() {

        final LinearLayout contentImageList = (LinearLayout) popLayout.findViewById(R.id.contentImageList);
        baseActivity.setTextView(R.id.txtCount, (imageList.size() + "/6"), popLayout);
        for (int i = 0; i < contentImageList.getChildCount(); i++) {
            if (contentImageList.getChildAt(i).getId() != R.id.btnAddImage) {
                contentImageList.getChildAt(i).setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < imageList.size(); i++) {
            final int index = i;
            // Expects child i to be a slot whose first child is the image and whose second is its
            // remove button; the add button is skipped if it sits at this index.
            RelativeLayout layout = (RelativeLayout) contentImageList.getChildAt(i);
            if (layout.getId() != R.id.btnAddImage) {
                ImageView imageView = (ImageView) layout.getChildAt(0);
                loader.displayImageWithFile(imageList.get(i), imageView);
                ImageView btnRemove = (ImageView) layout.getChildAt(1);
                btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops the path from imageList and from the picker's static selection,
                        // then redraws, which moves later images down one slot and rebinds each
                        // remove button to its new index.
                        ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                        refreshImageList();
                    }
                });
                layout.setVisibility(View.VISIBLE);
            }
        }
        // The add button is hidden once six images are picked, matching the picker limit of 6.
        if (imageList.size() >= 6) {
            popLayout.findViewById(R.id.btnAddImage).setVisibility(View.GONE);
        } else {
            popLayout.findViewById(R.id.btnAddImage).setVisibility(View.VISIBLE);
        }
    }

}
