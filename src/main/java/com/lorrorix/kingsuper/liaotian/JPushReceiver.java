/*
 * Receives JPush broadcasts and branches on the intent action. Registration, custom message,
 * rich-push and connection events are only logged, while notification events drive navigation.
 * When a notification arrives, its nested extra JSON is parsed and cached in extraData under the
 * message ID. When that notification is opened, all string extras plus the cached entry go to
 * PushIntentManager, which picks the screen. The cached part therefore depends on the received
 * broadcast coming before the opened one for the same message ID in the same process.
 */
package com.lorrorix.kingsuper.liaotian;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.model.sys.PushModel;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.NotifyUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送消息接收广播
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    /**
     * Message ID to parsed extra parameters, written on NOTIFICATION_RECEIVED and read on
     * NOTIFICATION_OPENED; being static, it lasts only as long as the process.
     */
    static Map<String,Map<String,String>> extraData = new HashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception in the branches is printed and swallowed, so the receiver returns
        // normally; a missing extras bundle makes printBundle or a getString call throw, for
        // example.
        try {
            Bundle bundle = intent.getExtras();
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

                // 缓存通知的附加参数，点击通知时按消息ID取回
                String key = bundle.getString("cn.jpush.android.MSG_ID");
                // EXTRA holds JSON whose "extra" field is itself a JSON string, so it is parsed
                // twice: an EXTRA of {"extra":"{\"id\":\"5\"}"} first gives a map with key extra,
                // then the inner map {id=5}, which is what gets cached.
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                if(ToolUtil.stringNotNull(extra)) {
                    // If either parse throws, the empty catch caches nothing, and opening uses the
                    // raw extras alone.
                    try {
                        Map<String,String> map = ToolUtil.jsonToMap(extra);
                        map = ToolUtil.jsonToMap(map.get("extra"));
                        extraData.put(key, map);
                    }catch (Exception e){}
                }

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                // Extras are copied with getStringExtra, so non-string values such as the int
                // notification ID arrive as null; an exception mid-loop keeps what was copied
                // before it.
                Map<String, String> params = new HashMap<>();
                try {
                    for (String key : intent.getExtras().keySet()) {
                        params.put(key, intent.getStringExtra(key));
                    }
                }catch (Exception e){}
                int notifactionId2 = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                String key = bundle.getString("cn.jpush.android.MSG_ID");
                // Cached values are merged last, so they replace raw extras that share a key.
                Map<String,String> extra = extraData.get(key);
                if(extra != null && extra.size() > 0){
                    params.putAll(extra);
                }
                Intent intent1 = new Intent("RONGIM_MESSAGE_READ");
                context.sendBroadcast(intent1);

                // The manager builds its PushModel from these same params, and open resolves the
                // push type to a builder and a target screen asynchronously.
                PushIntentManager pushIntentManager = new PushIntentManager(context, params);
                pushIntentManager.open();


            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Non-string values are read with the matching typed getter; EXTRA becomes one line per
        // top-level JSON key, and every other key goes through the untyped get.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or absent EXTRA is logged and skipped, so no line is written for it.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    // Nested objects come out as JSON text through optString; a malformed EXTRA is
                    // logged and left out while the loop continues with other keys.
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }

    /**
     * Resolves a builder for the push type as PushIntentManager's task does, but merges its output
     * into a caller-supplied map and posts a system notification instead of starting the screen.
     */
    class GetPushParams extends AsyncTask{

        Map<String,String> map = null;
        Context context;
        PushModel pushModel;

        public GetPushParams(Context context,PushModel pushModel,Map<String,String> map){
            this.context = context;
            this.pushModel = pushModel;
            this.map = map;
        }

        @Override
        public String doInBackground(String[] params) {
            // Unknown types stop here with a message that onPostExecute shows as a toast.
            Class cls = PushIntentManager.getParamMapping().get(pushModel.getType());
            if(cls == null)
            {
                return "暂不支持此类型的页面跳转";
            }
            try {
                // newInstance needs an accessible no-argument constructor; any failure, including
                // from getPushParams, returns the exception message instead of success.
                PushIntent pushIntentClass = (PushIntent) cls.newInstance();
                pushIntentClass.setPushModel(pushModel);
                pushIntentClass.setContext(context);
                map.putAll(pushIntentClass.getPushParams());
                return "success";
            }catch (Exception e){
                e.printStackTrace();
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result){
            // Only the exact string success leads to the notification; any other result is shown
            // as is.
            if(result.equals("success"))
            {
                // A type can have a builder but no target, such as 1000 in PushIntentManager's
                // tables, and then the user only sees a toast.
                Class targetActivityCls = PushIntentManager.getTargetActivityMapping().get(pushModel.getType());

                if(targetActivityCls == null)
                {
                    Toast.makeText(context,"暂不支持此跳转",Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(context,targetActivityCls);
                for(String k : map.keySet()){
                    intent.putExtra(k,map.get(k));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                for(String k : map.keySet()){
                    intent.putExtra(k, map.get(k));
                }
                // With fixed request code 100 and FLAG_UPDATE_CURRENT, a later notification for
                // the same activity reuses this PendingIntent and replaces its extras, since
                // Android ignores extras when matching pending intents.
                PendingIntent ppIntent = PendingIntent.getActivity(context,100,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                NotifyUtil nu = new NotifyUtil(context,1);
                // Title and body come from the JPush TITLE and MESSAGE keys, so they are null
                // unless the supplied map or the builder's params contain them.
                nu.notify_normal_singline(ppIntent, R.drawable.uz_icon,"UniHome",map.get("cn.jpush.android.TITLE"),map.get("cn.jpush.android.MESSAGE"),true, true, false);
            }
            else
            {
                Toast.makeText(context,result,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
