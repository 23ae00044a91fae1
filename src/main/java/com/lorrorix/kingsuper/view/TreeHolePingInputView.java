/*
 * Shows a bottom popup for writing a comment or reply on a tree-hole post, with optional images,
 * @-mentioned friends and an anonymity switch, and sends it to the server. Each show() call
 * inflates a fresh layout and popup, wires its buttons, dims the activity or shows an overlay
 * view, and opens the keyboard after a delay. Pressing send runs doPing, which starts SubmitTask
 * to upload the images one by one and then post the comment. On success the task builds a local
 * comment map for OnPingListener and dismisses the popup. The selected image paths and the @
 * friend ids and names live in fields shared by the view helpers and the task.
 */
package com.lorrorix.kingsuper.view;

import android.annotation.SuppressLint;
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树洞  输入评论
 */

@SuppressWarnings("unchecked")
public class TreeHolePingInputView {
    /**
     * Host activity, used for toasts, the wait dialog, keyboard control, image and friend pickers,
     * and the current user.
     */
    BaseActivity baseActivity;

    private OnPingListener onPingListener;

    /**
     * Called only after a successful post, with the sent text and a locally built comment map
     * shaped like a server comment row.
     */
    public interface OnPingListener{
        // 评论成功后回调发送的文本和新评论数据
        void onResult(String sendText, Map<String,String> comment);
    }

    // view
    PopupWindow popupWindow;
    View popLayout;
    EditText txtValue;

    /**
     * Checked sends anonymousFlag "0" to the server, unchecked sends "1"; show() checks it by
     * default.
     */
    SwitchButton switchButton; // 是否匿名

    // 帖子
    String thId = "";

    // 回复某人
    Map<String,String> toUser = null; // 为空，则普通输入评论

    /**
     * Comment the new entry relates to; onPostExecute reads reply-target fields and parentId from
     * it, and a null or empty map skips them.
     */
    Map<String,String> map;

    AsyncLoader loader = null;

    /**
     * Replaced as a whole by each image-picker result and trimmed by the delete buttons;
     * SubmitTask uploads these paths in order.
     */
    List<String> imageList = new ArrayList<>(); // 已选择的图片路径

    AsyncLoader loaderUserHead = null;

    /**
     * Kept as a parallel pair with the next list, one id and one nickname per chip in the @ friend
     * row; refreshAtUserInfo rebuilds both from a picker result.
     */
    ArrayList<String> atUserIds = new ArrayList<>();
    ArrayList<String> atUserNames = new ArrayList<>();

    private View rootView;

    /**
     * Only stores its arguments; no view exists until show() is called, so setToUser, setRootView
     * and setTouMingView should come first.
     */
    public TreeHolePingInputView(BaseActivity baseActivity, Map<String,String> map, String thId, OnPingListener onPingListener){
        this.baseActivity = baseActivity;
        this.thId = thId;
        this.map = map;
        this.onPingListener = onPingListener;
    }

    // 设置回复某人
    public void setToUser(Map<String,String> toUser){
        this.toUser = toUser;
    }

    public void show(){
        show(false);
    }

    // showAiTa 控制是否显示@好友按钮
    public void show(boolean showAiTa){
        try{
            // Empties the picker's static selection so an earlier popup's choices don't carry into
            // this one; any exception here is ignored.
            ImageSelectorActivity2.mSelectImageStatic.clear();
        }catch (Exception e){

        }

        // 初始化图片加载器
        loaderUserHead = new AsyncLoader(baseActivity,R.drawable.user_head_normal,true);
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        // 生成popLayout
        popLayout = LayoutInflater.from(baseActivity).inflate(R.layout.public_ping_input_view_tree_hole, null);

        switchButton = popLayout.findViewById(R.id.switchButton);
        switchButton.setChecked(true);
        // Toggles the image panel between shown and gone on each tap.
        popLayout.findViewById(R.id.btnChangeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popLayout.findViewById(R.id.contentImage).getVisibility() == View.GONE){
                    popLayout.findViewById(R.id.contentImage).setVisibility(View.VISIBLE);
                }else{
                    popLayout.findViewById(R.id.contentImage).setVisibility(View.GONE);
                }
            }
        });

        // 添加图片
        popLayout.findViewById(R.id.btnAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows up to 6 images; the result replaces imageList rather than adding to it.
                baseActivity.showSelectImage2(6, false, new OnImageSelectListener() {
                    @Override
                    public void onSelect(String[] paths) {
                        imageList = ToolUtil.arrayToList(paths);
                        refreshImageList();
                    }
                });
            }
        });

        if(showAiTa){
            popLayout.findViewById(R.id.btnAiTa).setVisibility(View.VISIBLE);
        }else {
            popLayout.findViewById(R.id.btnAiTa).setVisibility(View.GONE);
        }
        popLayout.findViewById(R.id.btnAiTa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current atUserIds to the listener, then rebuilds the @ row from the
                // whole returned list.
                baseActivity.selectFriend(new OnFriendSelectListener(atUserIds) {
                    @Override
                    public void onSelect(List<Map<String, String>> result) {
                        refreshAtUserInfo(result);
                    }
                });
            }
        });

        popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        txtValue = (EditText) popLayout.findViewById(R.id.txtValue);
        if(toUser!=null){
            // An anonymousFlag of "0" on the target gives a generic hint without the nickname; any
            // other value or none shows userNickName.
            if(toUser.get("anonymousFlag")!=null && toUser.get("anonymousFlag").equals("0")){
                txtValue.setHint("回复  某同学：");
            }else{
                txtValue.setHint("回复  "+toUser.get("userNickName")+"：");
            }
        }

        popLayout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank text is rejected before any network call; images or @ friends alone cannot
                // be sent.
                if(ToolUtil.stringIsNull(txtValue.getText().toString())){
                    baseActivity.showToast("请输入评论内容");
                    return;
                }

                doPing(txtValue.getText().toString());
            }
        });

        popupWindow.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 关闭回调
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 让输入法隐藏
                @SuppressLint("HandlerLeak") Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        // Hides the keyboard 200 ms after dismissal rather than at once.
                        baseActivity.hideInput(txtValue);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 200);

                // Undoes whichever dimming show() applied: the overlay view if one was set,
                // otherwise the window alpha back to 1.
                if(toumingView != null){
                    toumingView.setVisibility(View.GONE);
                }else{
                    baseActivity.setBackgroundAlpha(1f);
                }
            }
        });

        // The popup takes keyboard input and the window resizes for the soft keyboard, so the
        // input bar can stay above it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 其他
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background together with the focusable and outside-touchable flags lets a
        // tap outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.pop_anim);

        // Anchors to the view given by setRootView, else to the activity's view with id rootView,
        // which must then exist in its layout.
        if(rootView != null){
            popupWindow.showAtLocation(rootView,
                    Gravity.BOTTOM | Gravity.CENTER, 0, 0);
        }else{
            popupWindow.showAtLocation((View) baseActivity.findViewById(R.id.rootView),
                Gravity.BOTTOM | Gravity.CENTER, 0, 0);
        }

        if(toumingView != null){
            toumingView.setVisibility(View.VISIBLE);
        }else{
            baseActivity.setBackgroundAlpha(0.6f);
        }


        @SuppressLint("HandlerLeak") Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                baseActivity.showInput(txtValue);
            }
        };
        // Opens the keyboard on the text field 500 ms after the popup is shown, not in the same
        // call.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    View toumingView;

    public void  setTouMingView(View touMingView){
        this.toumingView = touMingView;
    }

    public void  setRootView(View rootView){
        this.rootView = rootView;
    }

    // 提交
    private void doPing(String text){
        // Hides the keyboard and shows the wait message before the task starts; onPostExecute
        // always clears the wait.
        baseActivity.hideInput(txtValue);

        SubmitTask submitTask = new SubmitTask(text);

        baseActivity.showWaitTranslate("正在发送评论...");
        submitTask.execute();
    }

    // 提交
    class SubmitTask extends AsyncTask{

        /**
         * A new task per send, so imgs starts empty each time and is then reused by onPostExecute
         * for the local comment.
         */
        String text = "";
        String imgs = "";

        public SubmitTask(String text){
            this.text = text;
        }

        /**
         * Set only by the final comment post; the upload loop uses its own local result, so on
         * success this holds the response carrying sthcId.
         */
        private ActionResult actionResult = null;

        @Override
        public String doInBackground(String... params) {
            try {
                Map<String,String> map = new HashMap<>();
                map.put("userId", baseActivity.getCurrentUserId());
                map.put("id",thId);
                map.put("comment",text);

                // 上传图片
                if(imageList != null && imageList.size() > 0) {
                    // Uploads run one after another; the first failed upload returns its message
                    // and the comment is never posted.
                    for(int i = 0 ; i < imageList.size(); i++){
                        Map<String,Object> uploadMap = new HashMap<>();
                        uploadMap.put("file",new File(imageList.get(i)));
                        ActionResult actionResult = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS",uploadMap);
                        if(actionResult.isSuccess()){
                            imgs += actionResult.getMapList().get("url")+",";
                        }else{
                            return actionResult.getMessage();
                        }
                    }
                    // Drops the trailing comma, e.g. two uploads build "u1,u2," and send "u1,u2";
                    // with no images imgs stays empty.
                    imgs = imgs.substring(0,imgs.length()-1);
                }
                map.put("imgs",imgs);

                map.put("atUserIds", ToolUtil.listToString(atUserIds));
                map.put("anonymousFlag",(switchButton.isChecked()?"0":"1"));

                String url = "apiTreeHoleComments/comments";

                // A reply is chosen only when toUser has a non-empty sthcId, which goes to the
                // server as toCommentId; otherwise it is a plain comment.
                if(toUser!=null && ToolUtil.stringNotNull(toUser.get("sthcId"))){
                    url = "apiTreeHoleComments/replyComments";
                    map.put("toCommentId",toUser.get("sthcId"));
                }

                actionResult = HttpUtil.doPost(url,map);

                if(actionResult.isSuccess()){
                    return "success";
                }
                return actionResult.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when an exception was thrown; any returned string other than "success"
            // is shown as a toast.
            return "操作异常";
        }

        @Override
        protected void onPostExecute(String result){
            baseActivity.hideWait();
            // On failure the popup stays open with its text, images and friends, so the user can
            // send again.
            if(result.equals("success")){

                baseActivity.showToast("评论成功");

                User user = baseActivity.getCurrentUser();

                Map<String,String> comment = new HashMap<>();
                comment.put("sthcId", actionResult.getMapList().get("sthcId"));
                comment.put("comment",text);
                comment.put("userId", baseActivity.getCurrentUserId());
                comment.put("createTime", System.currentTimeMillis()+"");
                comment.put("userNickName",user.getUserNickName());
                comment.put("createTimeStr", ToolUtil.timeToStr(System.currentTimeMillis()));
                comment.put("userImg",user.getUserImg());

                // Fields the server would fill are set locally: zero likes, an empty reply list
                // "[]", and the device's current time.
                comment.put("praiseCount", "0");
                comment.put("atUserIds", ToolUtil.listToString(atUserIds));
                comment.put("atUserNames",ToolUtil.listToString(atUserNames));
                comment.put("imgs",imgs);
                comment.put("list", "[]");

                // Reply-target fields come from toUser when it is set, else from the map given to
                // the constructor. A null or empty constructor map leaves them unset.
                if(TreeHolePingInputView.this.map != null && TreeHolePingInputView.this.map.size()>0){
                    Map<String,String> target = toUser!=null ? toUser : TreeHolePingInputView.this.map;
                    comment.put("toSthcId",target.get("sthcId"));
                    comment.put("toUserId",target.get("userId"));
                    comment.put("toUserNickName",target.get("userNickName"));

                    comment.put("parentId",TreeHolePingInputView.this.map.get("parentId"));
                }
                // With no parentId from the constructor map, the new comment becomes its own
                // parent, e.g. a new sthcId of "42" gives parentId "42".
                if(comment.get("parentId")==null){
                    comment.put("parentId",comment.get("sthcId"));
                }

                onPingListener.onResult(text,comment);

                popupWindow.dismiss();
                // Dismissing fires the listener above that restores the background; the next
                // show() builds a new popup.
                popupWindow = null;
            }else{
                baseActivity.showToast(result);
            }
        }
    }

    // 设置@用户的信息
    private void refreshAtUserInfo(List<Map<String,String>> list){
        // Chips are rebuilt from scratch each time, so the lists are cleared and removeAllViews
        // empties the row before new chips are added.
        AutoLinefeedLayout contentList = (AutoLinefeedLayout)popLayout.findViewById(R.id.contentAtFriendList);

        atUserIds.clear();
        atUserNames.clear();

        for(int i=0;i<contentList.getChildCount();i++){
            if(contentList.getChildAt(i).getId() != R.id.btnAt){
                contentList.removeView(contentList.getChildAt(i));
            }
        }
        contentList.removeAllViews();

        if(list != null && list.size() > 0){

            for(int i=0;i<list.size();i++){
                final Map<String,String> map = list.get(i);

                View root = (LayoutInflater.from(baseActivity).inflate(R.layout.article_add_at_friend_item, null));

                ImageView imgHead = root.findViewById(R.id.imgHead);
                // 圆角裁剪的请求选项
                Glide.with(baseActivity)
                        .load(SysConstant.SERVER_URL_SHOW_IMAGE+map.get("userImg"))
                        .transform(new CenterCrop(), new GlideRoundTransform(baseActivity,4))
                        .error(R.drawable.user_head_normal)
                        .into(imgHead);

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes one friend by value, taking the first matching id and nickname
                        // from the two lists.
                        contentList.removeView(root);
                        atUserIds.remove(map.get("userId"));
                        atUserNames.remove(map.get("userNickName"));
                    }
                });
                // Inserting at index 0 lists friends in reverse order, e.g. a result of A then B
                // shows B before A.
                contentList.addView(root,0);
                atUserIds.add(map.get("userId"));
                atUserNames.add(map.get("userNickName"));
            }
        }

        // The row is visible only while at least one friend is selected; removing chips by tapping
        // does not hide it.
        if(atUserIds.size()>0){
            contentList.setVisibility(View.VISIBLE);
        }else{
            contentList.setVisibility(View.GONE);
        }
    }

    // 刷新
    private void refreshImageList(){
        LinearLayout contentImageList = (LinearLayout) popLayout.findViewById(R.id.contentImageList);

        // Updates the counter, e.g. three images show "3/6".
        baseActivity.setTextView(R.id.txtCount,imageList.size()+"/6",popLayout);

        // Hides every image slot first, then the loop below shows only the first imageList.size()
        // slots.
        for(int i=0;i<contentImageList.getChildCount();i++){
            if(contentImageList.getChildAt(i).getId() != R.id.btnAddImage){
                contentImageList.getChildAt(i).setVisibility(View.GONE);
            }
        }

        for(int i=0;i<imageList.size();i++){
            // Slots are reused by position, so the layout must hold at least as many
            // RelativeLayout slots as images before btnAddImage; child 0 is the picture and child
            // 1 the delete button.
            RelativeLayout imageLayout = (RelativeLayout) contentImageList.getChildAt(i);
            if(imageLayout.getId() != R.id.btnAddImage){
                ImageView imageView = (ImageView) imageLayout.getChildAt(0);

                // 将该图片资源放入loader中
                loader.displayImageWithFile(imageList.get(i),imageView);

                final int index = i;
                ImageView btnDelete = (ImageView)imageLayout.getChildAt(1);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the path at this index from imageList and from the picker's
                        // static selection, then redraws, which rebinds every delete button to its
                        // new index.
                        ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
                        refreshImageList();
                    }
                });

                imageLayout.setVisibility(View.VISIBLE);
            }
        }

        // The add button is hidden once 6 images are chosen, the same limit passed to the picker.
        if(imageList.size() >= 6){
            popLayout.findViewById(R.id.btnAddImage).setVisibility(View.GONE);
        }else{
            popLayout.findViewById(R.id.btnAddImage).setVisibility(View.VISIBLE);
        }
    }
}
