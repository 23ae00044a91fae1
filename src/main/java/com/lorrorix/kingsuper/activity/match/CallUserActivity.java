/*
 * Runs a one-to-one video call screen. It either places an outgoing call to a user id or waits for
 * an incoming call identified by a call id; the static start helpers pass these in. For an
 * outgoing call it first fetches the target's profile over HTTP, then starts a private video call
 * through RongCallClient with the current user's profile as JSON extra. Call state arrives as
 * broadcasts, registered in onCreate. "connected" switches to the in-call panel and starts a
 * one-second ticker thread, whose handler renders the running duration, and "disconnected"
 * finishes the activity. Button handlers hang up, accept, and toggle the microphone and speaker on
 * the current session.
 */
package com.lorrorix.kingsuper.activity.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频通话
 */
public class CallUserActivity extends BaseActivity {

    /**
     * Value of the "callId" extra; when userId is absent, a non-empty value selects the waiting
     * panel in onCreate.
     */
    String callId;
    AsyncLoader loader;

    /**
     * The receiver's filter matches these exact action strings, so a call-state broadcast must use
     * one of them to reach this screen.
     */
    public static final String ACTION_CALL_CONNECTED="connected";
    public static final String ACTION_CALL_DISCONNECTED="disconnected";
    /**
     * Runs on the main thread, so it may change views directly; only the duration counting is
     * moved to a worker thread.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(action.equals(ACTION_CALL_CONNECTED)){
                findViewById(R.id.contentWait).setVisibility(View.GONE);
                findViewById(R.id.contentIng).setVisibility(View.VISIBLE);
                isCalling=true;
                // Each pass sleeps one second, adds 1000 ms to duration and posts to the handler,
                // so after 65 passes the label shows 65000 ms formatted. The loop exits when the
                // activity is finishing, checked before the sleep, or when isCalling is false,
                // checked after the post.
                new Thread(){
                    public void run(){
                        while (isFinishing()==false) {
                           try {
                               Thread.sleep(1000);
                           }catch (Exception e){

                           }
                            duration +=1000;
                            // The worker thread must not touch views, so it only posts an empty
                            // message and the handler reads duration itself.
                            handler.sendEmptyMessage(0);
                            if(!isCalling) break;
                        }
                    }
                }.start();
            }else if(action.equals(ACTION_CALL_DISCONNECTED)){
               // The receiver is unregistered in onDestroy, which follows this finish.
               finish();
            }
        }
    };


    /**
     * Value of the "userId" extra; if it is non-empty it takes precedence over callId.
     */
    String targetId;
    /**
     * Elapsed call time in milliseconds; the ticker thread writes it and the handler reads it.
     */
    long duration =0;
    User targetUser=null;
    User user=null;
    /**
     * Built during field initialisation with the no-argument constructor, so it uses the looper of
     * the thread creating the activity, and handleMessage runs there.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // On every tick the label is made visible and reset from duration through
            // ToolUtil.millsToString.
            findViewById(R.id.txtDuration).setVisibility(View.VISIBLE);
            setTextView(R.id.txtDuration, ToolUtil.millsToString(duration));
        }
    };
    /**
     * Set true on the connected broadcast and false in endCall; the ticker loop stops once it sees
     * false.
     */
    boolean isCalling=false;
    /**
     * Guards onDestroy, because onCreate can finish and return before the receiver is registered.
     */
    boolean receiverRegistered=false;

    /**
     * Opens the screen in waiting mode for an incoming call with the given id.
     */
    public static void start(Context context,String callId){
        Intent intent =new Intent (context,CallUserActivity.class);
        intent.putExtra("callId",callId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in calling mode toward the given user id.
     */
    public static void startToUser(Context context,String userId){
        Intent intent =new Intent (context,CallUserActivity.class);
        intent.putExtra("userId",userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_call_user);
        loader=new AsyncLoader(this,R.drawable.user_head_normal,true);
        user=getCurrentUser();
        setTextView(R.id.txtSelfUserName,user.getUserNickName());
        loader.displayImage(user.getUserImg(),(ImageView)findViewById(R.id.imgSelf));
        targetId =getIntent().getStringExtra("userId");
        callId=getIntent().getStringExtra("callId");
        // Both panels are hidden first, so each branch below shows at most one of them.
        findViewById(R.id.contentWait).setVisibility(View.GONE);
        findViewById(R.id.contentIng).setVisibility(View.GONE);

        if(targetId !=null && targetId.length() >0){  //开始呼叫某人
            Map<String, String> params = new HashMap<>();
            params.put("toUserId", targetId);
            // Asynchronous: the call is placed only after the profile loads successfully, and on
            // failure the server message is shown and no call starts.
            HttpUtil.doPost("apiUser/findUserDetail", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        targetUser=new User(ToolUtil.jsonToMap(result.getMapList().get("user")));
                       startCall(targetId);
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
            // The in-call panel is shown at once, before the profile request returns.
            findViewById(R.id.contentIng).setVisibility(View.VISIBLE);
        }else if(callId !=null && callId.length() >0){  //等待别人呼叫
            findViewById(R.id.contentWait).setVisibility(View.VISIBLE);
        }else{
             // With neither extra set the screen closes, and the return skips receiver
             // registration.
             showToast("未知呼叫内容");
             finish();
             return;
        }
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ACTION_CALL_CONNECTED);
        intentFilter.addAction(ACTION_CALL_DISCONNECTED);
        registerReceiver(receiver,intentFilter );
        receiverRegistered=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (RongCallClient.getInstance() != null && RongCallClient.getInstance().getCallSession() != null) {
            String extra=RongCallClient.getInstance().getCallSession().getExtra();
            User target=new User(ToolUtil.jsonToMap(extra));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiverRegistered){
            unregisterReceiver(receiver);
            receiverRegistered=false;
        }
    }


    public void startCall(View view){
        startCall("2dd3af9c9f004d45a119eacd014448e7");  //调试内容
    }

    /**
     * Shows a toast and returns when the call client is not initialised, so no call is attempted.
     */
    private void startCall(String targetUserId){
        if(RongCallClient.getInstance()==null){
            showToast("实时音频服务尚未开启");
            return;
        }
        Conversation.ConversationType conversationType=Conversation.ConversationType.PRIVATE;
        List<String> uids=new ArrayList<>();
        // The participant list holds only the one target, matching the PRIVATE conversation type;
        // the second list is passed empty.
        uids.add(targetUserId);

        ArrayList<String> uids2=new ArrayList<>();

        RongCallCommon.CallMediaType callMediaType=RongCallCommon.CallMediaType.VIDEO;
        // The caller's own profile travels as the session extra, which onResume parses back into a
        // User from getExtra.
        String extra=ToolUtil.mapToJson(getCurrentUser().toMap());
        RongCallClient.getInstance().startCall(conversationType,targetUserId,uids,uids2,callMediaType,extra);
    }


    /**
     * Hangs up only if a session exists, but always clears isCalling to stop the ticker and always
     * finishes.
     */
    public void endCall(View view){
        if (RongCallClient.getInstance() != null && RongCallClient.getInstance().getCallSession() != null) {
            RongCallClient.getInstance().hangUpCall(RongCallClient.getInstance().getCallSession().getCallId());
        }
        isCalling=false;
        finish();
    }

    /**
     * No panel change happens here; the layout switches when the connected broadcast arrives.
     */
    public void acceptCall(View view){
        if (RongCallClient.getInstance() != null && RongCallClient.getInstance().getCallSession() != null) {
            RongCallClient.getInstance().acceptCall(RongCallClient.getInstance().getCallSession().getCallId());
        }
    }

    /**
     * The view's tag string holds the state; a missing tag counts as "false", so the first press
     * enables local audio.
     */
    public void changeVoice(View view){
        if(view.getTag()==null || view.getTag().toString().equals("false")){
            view.setTag("true");
            RongCallClient.getInstance().setEnableLocalAudio(true);
        }else{
            view.setTag("false");
            RongCallClient.getInstance().setEnableLocalAudio(false);
        }
    }

    /**
     * Uses the same tag toggle for the speakerphone: the tag "false" turns it on and any other tag
     * turns it off.
     */
    public void changeSound(View view){
        if(view.getTag().toString().equals("false")){
            view.setTag("true");
            RongCallClient.getInstance().setEnableSpeakerphone(true);
        }else{
            view.setTag("false");
            RongCallClient.getInstance().setEnableSpeakerphone(false);
        }
    }
}
