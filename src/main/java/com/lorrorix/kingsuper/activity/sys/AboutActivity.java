/*
 * About screen. It shows the app version, then loads settings from apiSet/findSet into five string
 * fields, stores them with DataUtil and shows the hotline number. The other handlers read those
 * fields, so until a successful reply arrives they see the initial empty strings.
 */
package com.lorrorix.kingsuper.activity.sys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.sys.about.FaLvShuoMingActivity;
import com.lorrorix.kingsuper.activity.sys.about.GongNengJieShaoActivity;
import com.lorrorix.kingsuper.activity.sys.about.YinSiShuoMingActivity;
import com.lorrorix.kingsuper.activity.sys.about.ZhuCeXieYiActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;

//关于我们
public class AboutActivity extends BaseActivity {


    /**
     * Each field starts as "" and is overwritten only by a successful settings reply.
     */
    String stIntroduction = "";
    String stLegalStatement = "";
    String stAgreement = "";
    String stHotPhone = "";
    String stPrivacyPolicy = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_about);
        // If the version lookup throws, the label keeps whatever text the layout gives it.
        try {
            setTextView(R.id.txtVersionName, "当前版本 " + ToolUtil.getVersion(this));
        } catch (Exception ignored) {
        }

        // Sent with an empty parameter map. The reply is handled in the listener below.
        HttpUtil.doPost("apiSet/findSet", new HashMap(), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    // Each key is read in its own try block, so an exception on one key leaves
                    // that field at its old value while the others are still read.
                    try {
                        stIntroduction = actionResult.getMapList().get("stIntroduction");
                    } catch (Exception ignored) {

                    }
                    try {
                        stLegalStatement = actionResult.getMapList().get("stLegalStatement");
                    } catch (Exception ignored) {

                    }
                    try {
                        stPrivacyPolicy = actionResult.getMapList().get("stPrivacyPolicy");
                    } catch (Exception ignored) {

                    }
                    try {
                        stAgreement = actionResult.getMapList().get("stAgreement");
                    } catch (Exception ignored) {

                    }
                    try {
                        stHotPhone = actionResult.getMapList().get("stHotPhone");
                    } catch (Exception ignored) {
                    }

                    // The five values are stored under the same names as their response keys.
                    DataUtil.putString(AboutActivity.this, "stIntroduction", stIntroduction);
                    DataUtil.putString(AboutActivity.this, "stLegalStatement", stLegalStatement);
                    DataUtil.putString(AboutActivity.this, "stPrivacyPolicy", stPrivacyPolicy);
                    DataUtil.putString(AboutActivity.this, "stAgreement", stAgreement);
                    DataUtil.putString(AboutActivity.this, "stHotPhone", stHotPhone);
                    setTextView(R.id.txtPhone, stHotPhone);
                } else {
                    // On failure, the server's message is shown and all fields stay as they were.
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    //隐私政策
    public void toYinSiZhengCe(View view){
        // Passes the current value, so if the settings have not loaded yet the extra is "".
        Intent intent = new Intent(this,YinSiShuoMingActivity.class);
        intent.putExtra("stPrivacyPolicy",stPrivacyPolicy);
        startActivity(intent);
    }
    //注册协议
    public void toXieYi(View view){
        Intent intent = new Intent(this,ZhuCeXieYiActivity.class);
        intent.putExtra("stAgreement",stAgreement);
        startActivity(intent);
    }

    //版本检查
    public void checkVersion(View view) {

    }

    public void toTel(View view) {
        // A number that ToolUtil.stringIsNull flags gets a toast instead of an intent.
        if(ToolUtil.stringIsNull(stHotPhone)){
            showToast("手机号码错误");
            return;
        }

        // ACTION_DIAL opens the dialer with the number filled in, and the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + stHotPhone));
        startActivity(intent);
    }

    //跳转功能介绍页面
    public void toGongNengJieShao(View view) {
        startActivity(new Intent(this, GongNengJieShaoActivity.class));
    }
    //跳转法律说明页面
    public void toFaLvShuoMing(View view){
        startActivity(new Intent(this, FaLvShuoMingActivity.class));
    }
}
