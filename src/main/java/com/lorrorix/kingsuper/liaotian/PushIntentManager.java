/*
 * Turns a push payload into screen navigation using two static tables keyed by push type: one
 * gives the PushIntent subclass that computes extra parameters, the other the activity to open.
 * Either constructor fixes a PushModel and a params map. open then runs GetPushParams on the app's
 * AsyncTask, whose doInBackground instantiates the builder and collects its map, and whose
 * onPostExecute merges that map into params, copies every entry into intent extras and starts the
 * activity. A type missing from either table, or a builder failure, ends in a toast instead of
 * navigation.
 */
package com.lorrorix.kingsuper.liaotian;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.community.CommunityInfoActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.market.MarketInfoActivity;
import com.lorrorix.kingsuper.activity.msg.CommunityMsgActivity;
import com.lorrorix.kingsuper.activity.msg.PingAtActivity;
import com.lorrorix.kingsuper.activity.msg.SysMessageActivity;
import com.lorrorix.kingsuper.activity.msg.ZanCollectActivity;
import com.lorrorix.kingsuper.activity.treeHole.TreeHoleInfoActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.activity.util.WebViewActivity;
import com.lorrorix.kingsuper.liaotian.pushIntent.PushIntentArticleInfoActivityParam;
import com.lorrorix.kingsuper.liaotian.pushIntent.PushIntentChouJiangParam;
import com.lorrorix.kingsuper.liaotian.pushIntent.PushIntentContactParam;
import com.lorrorix.kingsuper.liaotian.pushIntent.PushIntentGetSmdInfo;
import com.lorrorix.kingsuper.liaotian.pushIntent.PushIntentMyServiceActivity;
import com.lorrorix.kingsuper.liaotian.pushIntent.PushIntentNoneParam;
import com.lorrorix.kingsuper.liaotian.pushIntent.PushIntentUserDefaultPageActivityParam;
import com.lorrorix.kingsuper.liaotian.pushIntent.PushIntentWebViewActivity;
import com.lorrorix.kingsuper.model.sys.PushModel;
import com.lorrorix.kingsuper.model.sys.PushModelForList;
import com.lorrorix.kingsuper.task.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class PushIntentManager {

    /**
     * Push type to PushIntent subclass, filled lazily by getParamMapping, so read it only through
     * that method.
     */
    static Map<Integer,Class> paramMapping = new HashMap<>();

    /**
     * Push type to target activity, filled lazily by getTargetActivityMapping.
     */
    static Map<Integer,Class> codeMapping = new HashMap<>();

    //一些参数
    PushIntent pushIntent;
    Map<String,String> params = new HashMap<>();
    PushModel pushModel = null;
    Context context;

    /**
     * Only type, smdId, title and url are taken from the list item, and params is rebuilt from the
     * model, so other list fields never reach the intent.
     */
    public PushIntentManager(Context context, PushModelForList pushModelForList){
        this.context = context;
        this.pushModel = new PushModel();
        pushModel.setType(pushModelForList.getType());
        pushModel.setSmdId(pushModelForList.getSmdId());
        pushModel.setTitle(pushModelForList.getTitle());
        pushModel.setUrl(pushModelForList.getUrl());
        this.params = pushModel.toMap();
    }

    /**
     * The caller's map is kept by reference, so builder values merged in onPostExecute also show
     * up in it.
     */
    public PushIntentManager(Context context, Map<String,String> params){
        this.params = params;
        this.context = context;
        this.pushModel = new PushModel(params);
    }

    public void open(){
        new GetPushParams().execute();
    }

    class GetPushParams extends AsyncTask{

        Map<String,String> map = null;

        @Override
        public String doInBackground(String[] params) {
            // A type absent from the builder table returns 无页面跳转, which onPostExecute shows as a
            // toast.
            Class cls = getParamMapping().get(pushModel.getType());
            map = new HashMap<>();
            if(cls == null)
            {
                return "无页面跳转";
            }
            try {
                // newInstance needs an accessible no-argument constructor; exceptions from it or
                // from getPushParams return their message instead of success.
                PushIntent pushIntentClass = (PushIntent) cls.newInstance();
                pushIntentClass.setPushModel(pushModel);
                pushIntentClass.setContext(context);
                // The builder may return null or an empty map; onPostExecute checks for both
                // before merging.
                map = pushIntentClass.getPushParams();
                return "success";
            }catch (Exception e){
                e.printStackTrace();
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result){
            // Any result other than exactly success is shown as a toast.
            if(result.equals("success"))
            {
                // Some types have a builder but no activity, such as 1000, 9001001 and 9001002:
                // their builder still runs, then the user gets a toast and no screen opens.
                Class targetActivityCls = getTargetActivityMapping().get(pushModel.getType());

                if(targetActivityCls == null)
                {
                    Toast.makeText(context,"无需页面跳转",Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(context,targetActivityCls);

                // Builder values overwrite raw push values that share a key.
                if(map != null && map.size() > 0){
                    params.putAll(map);
                }

                // Every value is put as a String extra, so target screens receive strings only.
                for(String k : params.keySet()){
                    intent.putExtra(k,params.get(k));
                }
                // Needed because context may not be an Activity, such as a broadcast receiver's
                // context, and Android requires a new task for that.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else
            {
                Toast.makeText(context,result,Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static Map<Integer, Class> getTargetActivityMapping() {
        // Fills the table only when it is empty, so it is built once per process on first call;
        // for example type 10 maps to ArticleInfoActivity and 23 to UserDefaultPageActivity.
        if(codeMapping == null || codeMapping.size() <= 0){
            codeMapping.put(6,ArticleInfoActivity.class);
            codeMapping.put(9,ArticleInfoActivity.class);
            codeMapping.put(10,ArticleInfoActivity.class);
            codeMapping.put(1,CommunityMsgActivity.class);
            codeMapping.put(2,CommunityMsgActivity.class);
            codeMapping.put(3,CommunityInfoActivity.class);
            codeMapping.put(4,CommunityInfoActivity.class);
            codeMapping.put(20,ArticleInfoActivity.class);
            codeMapping.put(21,ArticleInfoActivity.class);
            codeMapping.put(22,ArticleInfoActivity.class);
            codeMapping.put(23, UserDefaultPageActivity.class);
            codeMapping.put(24, WebViewActivity.class);
            codeMapping.put(25, DiaryDetailActivity.class);
            codeMapping.put(26,MarketInfoActivity.class);
            codeMapping.put(30, ArticleInfoActivity.class);
            codeMapping.put(31,DiaryDetailActivity.class);
            codeMapping.put(32, LongGraphicInfoNewActivity.class);
            codeMapping.put(33, WebViewActivity.class);
            codeMapping.put(35,SysMessageActivity.class);
            codeMapping.put(40,PingAtActivity.class);
            codeMapping.put(41,MarketInfoActivity.class);
            codeMapping.put(43,ZanCollectActivity.class);
            codeMapping.put(44,ZanCollectActivity.class);
            codeMapping.put(45,ZanCollectActivity.class);
            codeMapping.put(46,TreeHoleInfoActivity.class);
            codeMapping.put(47,PingAtActivity.class);
            codeMapping.put(48,PingAtActivity.class);
            codeMapping.put(1001,WebViewActivity.class);
            codeMapping.put(1002,WebViewActivity.class);
        }
        return codeMapping;
    }

    public static Map<Integer, Class> getParamMapping() {
        // Same lazy fill; a type that should navigate needs an entry in both tables, and one
        // screen can have different builders, e.g. types 6 and 10 both open ArticleInfoActivity,
        // but 6 uses PushIntentNoneParam and 10 uses PushIntentArticleInfoActivityParam.
        if(paramMapping == null || paramMapping.size() <= 0) {
            paramMapping.put(6,PushIntentNoneParam.class);
            paramMapping.put(9,PushIntentNoneParam.class);
            paramMapping.put(10,PushIntentArticleInfoActivityParam.class);
            paramMapping.put(1,PushIntentContactParam.class);
            paramMapping.put(2,PushIntentContactParam.class);
            paramMapping.put(3,PushIntentNoneParam.class);
            paramMapping.put(4,PushIntentNoneParam.class);
            paramMapping.put(20,PushIntentNoneParam.class);
            paramMapping.put(21, PushIntentArticleInfoActivityParam.class);
            paramMapping.put(22, PushIntentArticleInfoActivityParam.class);
            paramMapping.put(23, PushIntentUserDefaultPageActivityParam.class);
            paramMapping.put(24, PushIntentChouJiangParam.class);
            paramMapping.put(25,PushIntentNoneParam.class);
            paramMapping.put(26,PushIntentNoneParam.class);
            paramMapping.put(30,PushIntentGetSmdInfo.class);
            paramMapping.put(31,PushIntentGetSmdInfo.class);
            paramMapping.put(32, PushIntentGetSmdInfo.class);
            paramMapping.put(33,PushIntentNoneParam.class);
            paramMapping.put(35,PushIntentNoneParam.class);
            paramMapping.put(40,PushIntentNoneParam.class);
            paramMapping.put(41,PushIntentNoneParam.class);
            paramMapping.put(43,PushIntentNoneParam.class);
            paramMapping.put(44,PushIntentNoneParam.class);
            paramMapping.put(45,PushIntentNoneParam.class);
            paramMapping.put(46,PushIntentNoneParam.class);
            paramMapping.put(47,PushIntentNoneParam.class);
            paramMapping.put(48,PushIntentNoneParam.class);
            paramMapping.put(9001001,PushIntentMyServiceActivity.class);
            paramMapping.put(9001002,PushIntentNoneParam.class);
            paramMapping.put(1000,PushIntentNoneParam.class);
            paramMapping.put(1001,PushIntentWebViewActivity.class);
            paramMapping.put(1002,PushIntentWebViewActivity.class);
        }
        return paramMapping;
    }
}
