/*
 * Settings screen: shows the image server host and cache size, stores the push-notification
 * switch, opens the profile, account, feedback, Q&A and about screens, and logs out. The push
 * choice is stored as the string "true" or "false" under DATA_KEY_PUSH_ENABLE and read back on
 * each create to set the switch. Logging out clears the stored login and user keys, removes the
 * push alias and returns RESULT_CODE_LOGIN_OUT to the screen that started this one.
 */
package com.lorrorix.kingsuper.activity.sys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;

import com.lorrorix.kingsuper.HRApplication;
import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.sys.feedBack.FeedBackActivity;
import com.lorrorix.kingsuper.activity.user.AccountManagerActivity;
import com.lorrorix.kingsuper.activity.user.UserInfoActivity;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataCleanManager;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SwitchButton;

public class SystemSettingActivity extends BaseActivity {

    /**
     * Result code passed to setResult on a confirmed logout, so the starting activity can tell a
     * logout from other returns.
     */
    public final static int RESULT_CODE_LOGIN_OUT = 34321944;
    SwitchButton switchButton;
    /**
     * Push switch state as text; it defaults to "true", so push shows as on until a stored value
     * says otherwise.
     */
    String checked = "true";
    /**
     * Keeps the first call of the switch listener from showing a toast; any call clears it.
     */
    boolean isFirstToastFlag = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting);
        this.isFirstToastFlag = true;

        setTextView(R.id.txtOssAddress, SysConstant.SERVER_URL_SHOW_IMAGE.replaceAll("http://",""));

        try {
            this.setTextView(R.id.txtDataSize, DataCleanManager.getTotalCacheSize(HRApplication.getInstance().getApplicationContext()));
        }catch (Exception ex){
            this.setTextView(R.id.txtDataSize, "0KB");
        }

        switchButton = (SwitchButton) this.findViewById(R.id.switchButton);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The value is saved before the toast check, so every change is stored, including
                // one made by setChecked.
                DataUtil.putString(SystemSettingActivity.this, SysConstant.DATA_KEY_PUSH_ENABLE, "" + b);
                if(!isFirstToastFlag) {
                    if (b) {
                        showToast("已打开消息推送");
                    } else {
                        showToast("已关闭消息推送");
                    }
                }
                isFirstToastFlag = false;
            }
        });
        // Only a non-empty stored value replaces the default; the listener is already attached, so
        // setChecked below may pass through it.
        if(ToolUtil.stringNotNull(DataUtil.getString(this, SysConstant.DATA_KEY_PUSH_ENABLE))){
            checked = DataUtil.getString(this, SysConstant.DATA_KEY_PUSH_ENABLE);
        }

        if(checked.equals("true")){
            switchButton.setChecked(true);
        }else{
            switchButton.setChecked(false);
        }

        if(isOrgOrCounselor()){
            this.setTextView(R.id.txtTip1,"查看个人资料");
        }
    }

    //个人资料
    public void toUserInfo(View v){
        // Profile and account screens both use request code 100.
        startActivityForResult(new Intent(this, UserInfoActivity.class), 100);
    }

    //账号管理
    public void toAccount(View v){
        startActivityForResult(new Intent(this, AccountManagerActivity.class), 100);
    }

    //意见反馈
    public void toFeedBack(View v){
        startActivity(new Intent(this, FeedBackActivity.class));
    }

    //常见问题
    public void toQA(View v){
        startActivity(new Intent(this, QAInfoActivity.class));
    }

    //清除缓存
    public void clearCache(View v){
        // The size is measured again after clearing so the label shows what remains.
        DataCleanManager.clearAllCache(HRApplication.getInstance().getApplicationContext());
        try {
            this.setTextView(R.id.txtDataSize, DataCleanManager.getTotalCacheSize(HRApplication.getInstance().getApplicationContext()));
        }catch (Exception ex){
            this.setTextView(R.id.txtDataSize, "0KB");
        }
    }

    //分享APP
    public void showShare(View v){
        ShareData shareData = new ShareData();

        shareData.title = "";
        shareData.description = "";
        shareData.url = "";
        shareData.imageUrl = "";
        new ShareView(this,shareData).show();
    }

    //关于APP
    public void toAbout(View v){
        startActivity(new Intent(this, AboutActivity.class));
    }

    //注销
    public void loginOut(View v){
        this.showDialog("提示", "确定要退出当前账号？", new onDialogClick() {
            @Override
            public void onClick() {
                // Runs only on confirm: the push alias is deleted, then the stored phone, password
                // and user data are overwritten with empty strings; setResult comes before finish
                // so the caller receives the logout code.
                JPushInterface.deleteAlias(SystemSettingActivity.this,0);
                DataUtil.putString(SystemSettingActivity.this, SysConstant.remeberLoginPhone, "");
                DataUtil.putString(SystemSettingActivity.this, SysConstant.remeberLoginPwd, "");
                DataUtil.putString(SystemSettingActivity.this, SysConstant.DATA_KEY_USER_INFO, "");
                DataUtil.putString(SystemSettingActivity.this, SysConstant.DATA_KEY_USER, "");
                setResult(RESULT_CODE_LOGIN_OUT);
                finish();
            }
        });
    }
}
