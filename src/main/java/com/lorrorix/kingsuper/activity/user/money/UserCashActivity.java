/*
 * Withdrawal screen. onCreate fetches the user's cash info into the shared data map, shows the
 * balance as the amount hint and fills the account fields. If no account is stored, it opens
 * SelectCashAccountActivity straight away, and that screen's result is merged into data. submit
 * sends the typed amount, the shown account and name, and the type held in data. refreshAccount,
 * setAllMoney, submit and onActivityResult all read the same data map, so its contents depend on
 * which of the fetch or a selection came last.
 */
package com.lorrorix.kingsuper.activity.user.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class UserCashActivity extends BaseActivity {
    TextView txtAccount,txtRealName;
    EditText txtMoney;
    /**
     * Holds the server's cash info (balance, account, realName, type). Extras from the account
     * selector overwrite keys in it.
     */
    Map<String,String> data=new HashMap<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_cash);
        txtAccount=(TextView)findViewById(R.id.txtAccount);
        txtRealName=(TextView)findViewById(R.id.txtRealName);
        txtMoney=(EditText)findViewById(R.id.txtMoney);

        Map<String,String> params=new HashMap<>();
        params.put("userId",getCurrentUserId());
        HttpUtil.doPost("apiUserCash/getMyCashInfo", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    // Replaces the whole map, so refreshAccount next sees only what the server
                    // returned.
                    data=result.getMapList();
                   txtMoney.setHint("可提现金额："+ ToolUtil.getMoneyName(result.getMapList().get("balance"))+"元");
                    refreshAccount();
                }else {
                    showToast(result.getMessage());
                    // When the fetch fails, the screen closes because there is no balance or
                    // account to show.
                    finish();
                }
            }
        });

    }

    public void changeAccount(View view){
        // Request code 100 is never checked; onActivityResult decides on resultCode alone.
        startActivityForResult(new Intent(this,SelectCashAccountActivity.class),100);
    }

    private void refreshAccount(){
        if(ToolUtil.stringNotNull(data.get("account"))){
                txtAccount.setText(data.get("account"));
                txtRealName.setText(data.get("realName"));
        }else {
                // With no stored account the selector opens at once. Backing out of it ends this
                // screen through the else branch of onActivityResult.
                changeAccount(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==SelectCashAccountActivity.RESULT_CODE_SELECT_OK){
            // Merging instead of replacing keeps balance from the fetch, while account, realName
            // and type come from the selection. That type is later sent as cashType.
            this.data.putAll(getIntentData(data));
            refreshAccount();
        }else{
            // Any other result, including cancel, closes the withdrawal screen.
            finish();
        }
    }

    public void setAllMoney(View view){
        // Fills the amount field with the whole balance, formatted the same way as the hint.
        setTextView(R.id.txtMoney,ToolUtil.getMoneyName(data.get("balance")));
    }

    public void submit(View view){
        // Only the account is checked before sending. The amount text is passed exactly as typed.
        if(ToolUtil.stringIsNull(txtAccount.getText().toString())){
            showToast("请输入提现账号");
        }else {
            Map<String,String> params=new HashMap<>();
            params.put("money",txtMoney.getText().toString());
            params.put("userId",getCurrentUserId());
            params.put("cashType",data.get("type"));
            params.put("desc","");
            params.put("account",txtAccount.getText().toString());
            params.put("realName",txtRealName.getText().toString());
            HttpUtil.doPost("apiUserCash/submitCash", params, new OnHttpResultListener("正在提交提现申请...") {
                @Override
                public void onResult(ActionResult result) {
                     if(result.isSuccess()){
                         showToast("提现申请已提交，等待后台审核");
                         // UserMoneyActivity reloads its lists when it receives this code.
                         setResult(RESULT_CODE_CASH_OK);
                         finish();
                     }else {
                         showToast(result.getMessage());
                     }
                }
            });

        }
    }

    public final static int RESULT_CODE_CASH_OK = 2374830;
}
