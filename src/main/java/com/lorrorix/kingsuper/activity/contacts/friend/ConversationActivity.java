/*
 * Shows a chat screen whose title comes from the "title" query parameter of the launching intent's
 * data URI. When that URI's path ends with "group", it reveals the group button and posts to the
 * community detail endpoint, then adds the member count to the title. Shortly after creation it
 * sends the "RONGIM_MESSAGE_READ" broadcast. The current user is kept in the static
 * SysConstant.user, which is filled from stored JSON on first use. Messages go through a single
 * reused Toast.
 */
package com.lorrorix.kingsuper.activity.contacts.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.community.CommunityInfoActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class ConversationActivity extends FragmentActivity {

    private String mTargetId;

    private Conversation.ConversationType mConversationType;
    TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);

        txtTitle=(TextView)findViewById(R.id.txtTitle);
        // The activity must be started with a data URI; getData() is read here and again below
        // without a null check.
        txtTitle.setText(getIntent().getData().getQueryParameter("title"));

        findViewById(R.id.btnGroup).setVisibility(View.GONE);
        // Only a URI path ending in "group" turns on the group button and the member-count
        // request; any other path leaves the button hidden.
        if(getIntent().getData().getPath().endsWith("group")){
            findViewById(R.id.btnGroup).setVisibility(View.VISIBLE);

            Map<String,String> map=new HashMap<>();
            map.put("scId",getIntent().getStringExtra("scId"));
            // When no user is stored, this sends an empty string, not null.
            map.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiCommunity/findDetailCommunity", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()) {
                        // The title is rebuilt from the URI parameter, not the current text, so it
                        // never gains a second count; for example, title "X" and totalCount 12
                        // give "X(12人)".
                        txtTitle.setText(getIntent().getData().getQueryParameter("title")+"("+result.getMapList().get("totalCount")+"人)");
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }

        //去除会话列表中的新消息提示
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                sendBroadcast(new Intent("RONGIM_MESSAGE_READ"));
            }
        };
        handler.sendEmptyMessageDelayed(0,400);

    }

    /**
     * The scNumber and scId extras come from the intent that started this screen and pass straight
     * through; they may be null if the caller did not set them.
     */
    public void toGroupInfo(View view){
        CommunityInfoActivity.start(this,getIntent().getStringExtra("scNumber"),getIntent().getStringExtra("scId"));

    }

    /**
     * This is a View-taking overload of finish(), so it can serve as a click handler that closes
     * the screen.
     */
    public void finish(View v){
        finish();
    }

    Toast toast;
    /**
     * 显示消息
     * @param message
     */
    public void showToast(String message) {
        // A null or empty message is replaced by a fixed network hint, so a Toast is always shown.
        if(ToolUtil.stringIsNull(message)){
            message="未知信息，请确认网络连接正常";
        }
        // The wanted duration grows with message length: under 10 chars 1000, 10–12 chars 1500,
        // 13–19 chars 2500, 20–29 chars 3000, 30 or more 4000. 3000 or more shows a long Toast.
        int len=1000;
        if(message.length()>=30){
            len=4000;
        }else if(message.length()>=20){
            len=3000;
        }else if(message.length()>=13){
            len=2500;
        }else if(message.length()>=10){
            len=1500;
        }
        // One Toast is reused, so a new message replaces the one on screen. Its duration is set
        // again for each message.
        int duration = len >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // For example, a 25-character message gives len 3000 and so LENGTH_LONG, while a
        // 12-character one gives 1500 and so LENGTH_SHORT.
        if (toast == null) {
            toast = Toast.makeText(this, message, duration);
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }
        toast.show();
    }

    /**
     * Returns "" instead of null so the id can go straight into request parameter maps.
     */
    public String getCurrentUserId(){
        User user=getCurrentUser();
        if(user!=null){
            return user.getUserId();
        }else {
            return "";
        }
    }


    /**
     * On the first call it parses the JSON stored under DATA_KEY_USER and caches the User in
     * SysConstant.user; later calls return that cached object without reading storage again. An
     * empty or missing map, or any exception while parsing, gives null and caches nothing.
     */
    public User getCurrentUser(){
        try{
            if(SysConstant.user==null){
                Map<String,String> dataMap = ToolUtil.jsonToMap(DataUtil.getString(this,SysConstant.DATA_KEY_USER));
                if(dataMap!=null&&dataMap.size()>0){
                    User user = new User();
                    user.put(dataMap);
                    SysConstant.user = user;
                    return user;
                }else{
                    return null;
                }
            }else{
                return SysConstant.user;
            }
        }catch(Exception e){
            return null;
        }
    }
}
