/*
 * Shows a bottom popup for writing a comment on the market item identified by sfmId, with up to
 * six images and a list of mentioned friends, and sends the comment in the background. show builds
 * the popup and wires its buttons. The image and friend pickers fill imageList and
 * atUserIds/atUserNames, and refreshImageList and refreshAtUserInfo redraw those lists. Pressing
 * OK runs doPing, whose SubmitTask uploads each image, posts the comment or a reply, and on
 * success passes a locally built comment map to OnPingListener. setRootView must be called before
 * show to change the anchor, and setToUser must be called before show for the reply hint to
 * appear.
 */
package com.lorrorix.kingsuper.view;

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
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.GlideRoundTransform;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketPingInputView {

    private OnPingListener onPingListener;

    BaseActivity baseActivity;
    /**
     * Comment being replied to, or null for a top-level comment. It sets the input hint, can
     * switch the submit to the reply endpoint, and takes precedence for the to* fields of the
     * success map.
     */
    Map<String, String> toUser = null;

    String sfmId = "";

    AsyncLoader loader = null;
    PopupWindow popupWindow = null;
    View popLayout = null;
    View toumingView;
    EditText txtValue;

    private View rootView;

    /**
     * Local file paths of the chosen images, in upload order. Each picker result replaces the list
     * wholesale, and both the picker call and the add button keep it at six or fewer.
     */
    List<String> imageList = new ArrayList<String>();
    AsyncLoader loaderUserHead = null;
    /**
     * Parallel lists of mentioned friends' ids and nicknames. refreshAtUserInfo and its remove
     * handlers keep them in step, and the id list is handed to the friend picker.
     */
    ArrayList<String> atUserIds = new ArrayList<String>();
    ArrayList<String> atUserNames = new ArrayList<String>();

    /**
     * Context of the comment being answered. When it is non-empty, it supplies parentId and,
     * without toUser, the to* fields of the success map.
     */
    Map<String,String> map;

    public void setToUser(Map<String, String> toUser) {
        this.toUser = toUser;
    }

    public void setTouMingView(View toumingView){
        this.toumingView = toumingView;
    }

    public MarketPingInputView(BaseActivity baseActivity,Map<String,String> map,String sfmId,OnPingListener onPingListener){
        this.baseActivity = baseActivity;
        this.sfmId = sfmId;
        this.map = map;
        this.onPingListener = onPingListener;
    }

    public void show(){
        show(true);
    }

    /**
     * Builds a fresh layout, popup and loaders on every call, so no widget state carries over from
     * an earlier popup. showAiTa only controls whether the mention button is visible.
     */
    public void show(boolean showAiTa){
        try{
            // Clears the image selector's shared static selection so that picks from a previous
            // popup do not carry over. Any exception from this is ignored.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        }catch(Exception e){
        }

        loaderUserHead = new AsyncLoader(this.baseActivity,R.drawable.user_head_normal,true);
        loader = new AsyncLoader(this.baseActivity,R.drawable.default_image_01,false);
        popLayout = LayoutInflater.from(this.baseActivity).inflate(R.layout.public_ping_input_view, null);
        popLayout.findViewById(R.id.btnChangeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popLayout.findViewById(R.id.contentImage).getVisibility()==View.GONE){
                    popLayout.findViewById(R.id.contentImage).setVisibility(View.VISIBLE);
                }else{
                    popLayout.findViewById(R.id.contentImage).setVisibility(View.GONE);
                }
            }
        });
        popLayout.findViewById(R.id.btnAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows up to six images. The result replaces imageList rather than appending to
                // it, and then the thumbnails are redrawn.
                baseActivity.showSelectImage2(6, false, new OnImageSelectListener() {
                    @Override
                    public void onSelect(String[] list) {
                        imageList = ToolUtil.arrayToList(list);
                        refreshImageList();
                    }
                });
            }
        });
        if(showAiTa){
            popLayout.findViewById(R.id.btnAiTa).setVisibility(View.VISIBLE);
        }else{
            popLayout.findViewById(R.id.btnAiTa).setVisibility(View.GONE);
        }
        popLayout.findViewById(R.id.btnAiTa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current atUserIds is handed to the listener, and the returned list rebuilds
                // both mention lists from scratch.
                baseActivity.selectFriend(new OnFriendSelectListener(atUserIds) {
                    @Override
                    public void onSelect(List<Map<String, String>> list) {
                        refreshAtUserInfo(list);
                    }
                });
            }
        });

        popupWindow = new PopupWindow(popLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        this.txtValue = (EditText)popLayout.findViewById(R.id.txtValue);
        if(toUser!=null){
            this.txtValue.setHint("回复  "+toUser.get("userNickName")+"：");
        }
        popLayout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input only shows a toast, so no request is made.
                if (ToolUtil.stringIsNull(txtValue.getText().toString())) {
                    baseActivity.showToast("请输入评论内容");
                    return;
                }
                doPing(txtValue.getText().toString());
            }
        });


        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the keyboard 200 ms after dismissal, then undoes whichever dimming show
                // applied: it hides the overlay view or restores full window alpha.
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        baseActivity.hideInput(txtValue);
                    }
                }.sendEmptyMessageDelayed(0, 200);
                if(toumingView!=null){
                    toumingView.setVisibility(View.GONE);
                }else{
                    baseActivity.setBackgroundAlpha(1.0f);
                }
            }
        });
        //必须加这二行代码，使得输入法把popupwindow顶起来
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
        //设置动画
        popupWindow.setAnimationStyle(R.style.pop_anim);

        // Anchors the popup at the bottom of rootView when one was set, otherwise at the
        // activity's view with id rootView.
        if(this.rootView!=null){
            popupWindow.showAtLocation(this.rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        }else{
            popupWindow.showAtLocation((View) this.baseActivity.findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        }
        // Dims the screen behind the popup, either with the caller's overlay view or by setting
        // the window alpha to 0.6.
        if(toumingView!=null){
            toumingView.setVisibility(View.VISIBLE);
        }else{
            baseActivity.setBackgroundAlpha(0.6f);
        }
        // The keyboard is requested after 500 ms, which gives the popup time to appear before
        // focus moves to txtValue.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                baseActivity.showInput(txtValue);
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    public void setRootView(View rootView){
        this.rootView = rootView;
    }

    /***
     *发送评论
     * @param str
     */
    private void doPing(String str){
        // The keyboard closes and a wait dialog shows before the task starts. onPostExecute hides
        // that dialog on both success and failure.
        this.baseActivity.hideInput(this.txtValue);
        SubmitTask task = new SubmitTask(str);
        this.baseActivity.showWaitTranslate("正在发送评论...");
        task.execute();
    }

    private void refreshAtUserInfo(List<Map<String,String>> list){
        final AutoLinefeedLayout contentAtFriendList = (AutoLinefeedLayout)this.popLayout.findViewById(R.id.contentAtFriendList);
        atUserIds.clear();
        atUserNames.clear();
        for(int i=0;i<contentAtFriendList.getChildCount();i++){
            if(contentAtFriendList.getChildAt(i).getId()!=R.id.btnAt){
                contentAtFriendList.removeView(contentAtFriendList.getChildAt(i));
            }
        }
        // Every child is removed, so the mention row is rebuilt entirely from the picker result.
        contentAtFriendList.removeAllViews();
        if(list!=null&&list.size()>0){
            for(int i=0;i<list.size();i++){
                final Map<String, String> map = list.get(i);
                final View item =  LayoutInflater.from(this.baseActivity).inflate(R.layout.article_add_at_friend_item, null);
                final ImageView imageView = (ImageView)item.findViewById(R.id.imgHead);

                ((RequestBuilder) ((RequestBuilder) Glide.with(this.baseActivity)
                        .load(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("userImg"))
                        .transform(new CenterCrop(), new GlideRoundTransform(this.baseActivity, 4)))
                        .error(R.drawable.user_head_normal))
                        .into(imageView);

                // Tapping an avatar removes it from the row and drops that id and nickname from
                // the mention lists. Row visibility is not recomputed here.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contentAtFriendList.removeView(item);
                        atUserIds.remove(map.get("userId"));
                        atUserNames.remove(map.get("userNickName"));
                    }
                });
                // Each item is inserted at index 0, so the row shows the list in reverse: picks A,
                // B, C appear as C, B, A.
                contentAtFriendList.addView(item,0);
                atUserIds.add(map.get("userId"));
                atUserNames.add(map.get("userNickName"));
            }
        }
        // The row is shown only while at least one friend is mentioned.
        if(atUserIds.size()>0){
            contentAtFriendList.setVisibility(View.VISIBLE);
        }else{
            contentAtFriendList.setVisibility(View.GONE);
        }
    }

    private void refreshImageList(){
        LinearLayout contentImageList = (LinearLayout) this.popLayout.findViewById(R.id.contentImageList);
        // The counter shows the picks out of six; for example, two images give "2/6".
        this.baseActivity.setTextView(R.id.txtCount, this.imageList.size() + "/6", this.popLayout);
        // Every slot except the add button is hidden first. Then the first imageList.size()
        // children are refilled, so with fewer images the trailing slots stay hidden.
        for(int i=0;i< contentImageList.getChildCount();i++){
            if(contentImageList.getChildAt(i).getId()!=R.id.btnAddImage){
                contentImageList.getChildAt(i).setVisibility(View.GONE);
            }
        }
        for(int i=0;i<this.imageList.size();i++){
            RelativeLayout child = (RelativeLayout) contentImageList.getChildAt(i);
            if(child.getId()!=R.id.btnAddImage){
                ImageView imageView = (ImageView)child.getChildAt(0);
                this.loader.displayImageWithFile(this.imageList.get(i), imageView);
                // The index is captured per slot. Deleting removes that path from imageList and
                // from the selector's static selection, then redraws so the remaining images shift
                // left.
                final int index = i;
                final ImageView btnDel = (ImageView)child.getChildAt(1);
                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                        refreshImageList();
                    }
                });
                child.setVisibility(View.VISIBLE);
            }
        }
        // With six images the add button disappears, which stops further picks.
        if(this.imageList.size()>=6){
            this.popLayout.findViewById(R.id.btnAddImage).setVisibility(View.GONE);
        }else{
            this.popLayout.findViewById(R.id.btnAddImage).setVisibility(View.VISIBLE);
        }
    }

    class SubmitTask extends AsyncTask { // 定义一个线程类

        String text = "";
        String imgs = "";
        ActionResult actionResult = null;

        public SubmitTask(String text){
            this.text = text;
        }
        @Override
        public String doInBackground(String... params) { // 线程需要的操作都在此完成
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", baseActivity.getCurrentUserId());
                map.put("id", sfmId);
                map.put("comment", this.text);
                // Images upload one at a time before the comment is posted. The first failed
                // upload returns its message, so no comment is sent.
                if(imageList!=null&&imageList.size()>0){
                    for (int i = 0; i < imageList.size(); i++) {
                        Map<String, Object> fileMap = new HashMap<String, Object>();
                        fileMap.put("file",new File(imageList.get(i)));
                        ActionResult actionResult = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS",fileMap);
                        if(actionResult.isSuccess()){
                            // URLs collect with a trailing comma each, for example "u1,u2,", and
                            // the final comma is cut after the loop to give "u1,u2".
                            imgs += actionResult.getMapList().get("url")+",";
                        }else{
                            //显示添加失败
                            return actionResult.getMessage();
                        }
                    }
                    imgs = imgs.substring(0,imgs.length()-1);
                }
                map.put("imgs", imgs);
                map.put("atUserIds", ToolUtil.listToString(atUserIds));
                // Every comment is sent with anonymousFlag set to "1".
                map.put("anonymousFlag","1");
                String url = "apiFleaMarketComments/comments";
                // The endpoint is chosen by toUser, and the to* fields added after success come
                // from toUser too when it is set.
                if(toUser!=null&&ToolUtil.stringNotNull(toUser.get("sfmcId"))){
                    url = "apiFleaMarketComments/replyComments";
                    map.put("toCommentId",toUser.get("sfmcId"));
                }
                this.actionResult = HttpUtil.doPost(url, map);
                if(this.actionResult.isSuccess()){
                    return "success";
                }else{
                    return this.actionResult.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "操作异常";
            }
        }

        @Override
        protected void onPostExecute(String result) { // 在doInBackground 执行完成后，onPostExecute
            // 由UI线程 调用，这里的String 参数即为
            // doInBackground 的返回值
            // 在这里更新UI
            baseActivity.hideWait();
            if (result.equals("success")) {
                baseActivity.showToast("评论成功");
                User user = baseActivity.getCurrentUser();

                // Builds a comment record for the caller from local data: the server-returned
                // sfmcId, the current user and time, a praise count of 0, the mentions, the image
                // URLs and an empty reply list.
                Map<String,String> map = new HashMap<String, String>();
                map.put("sfmcId",this.actionResult.getMapList().get("sfmcId"));
                map.put("comment",this.text);
                map.put("userId",MarketPingInputView.this.baseActivity.getCurrentUserId());
                map.put("createTime",System.currentTimeMillis()+"");
                map.put("userNickName",user.getUserNickName());
                map.put("createTimeStr", ToolUtil.timeToStr(System.currentTimeMillis()));
                map.put("userImg",user.getUserImg());
                map.put("praiseCount","0");
                map.put("atUserIds", ToolUtil.listToString(atUserIds));
                map.put("atUserNames", ToolUtil.listToString(atUserNames));
                map.put("imgs",this.imgs);
                map.put("list","[]");
                // The to* fields come from toUser when it is set, otherwise from the context map.
                // parentId always comes from the context map.
                if(MarketPingInputView.this.map!=null&&MarketPingInputView.this.map.size()>0){
                    Map<String,String> target=toUser!=null?toUser:MarketPingInputView.this.map;
                    map.put("toSfmcId",target.get("sfmcId"));
                    map.put("toUserId",target.get("userId"));
                    map.put("toUserNickName",target.get("userNickName"));
                    map.put("parentId",MarketPingInputView.this.map.get("parentId"));
                }
                // A comment with no parentId becomes its own parent, using its new sfmcId.
                if(map.get("parentId")==null){
                    map.put("parentId",map.get("sfmcId"));
                }

                onPingListener.onResult(text,map);
                // Dismissing runs the onDismiss cleanup before the reference is cleared. On
                // failure the popup stays open with its text so the user can retry.
                popupWindow.dismiss();
                popupWindow = null;
            }else {
                baseActivity.showToast(result);
            }
        }
    }

    /**
     * Receives the sent text and the locally built comment map after a successful post.
     */
    public interface OnPingListener{
        void onResult(String text,Map<String,String> map);
    }
}
