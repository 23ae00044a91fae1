/*
 * Lets the user enter a cash-out account and the real name on it, saves both to the server, and
 * returns them to the calling screen. submit checks the two fields in order, then posts them with
 * type "1" and the current user id to apiUserCashAccount/saveOrUpdate. Only when the server
 * reports success does it pass the same values back through a result intent under
 * RESULT_CODE_SELECT_OK and close.
 */
package com.lorrorix.kingsuper.activity.user.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class SelectCashAccountActivity extends BaseActivity {
    EditText txtAccount,txtRealName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_cash_select_account);
        txtAccount=(EditText)findViewById(R.id.txtAccount);
        txtRealName=(EditText)findViewById(R.id.txtRealName);


    }

    public void submit(View view){
        // Account is checked before name, so only the first empty field gets a toast, and nothing
        // is sent until both are filled.
        if(ToolUtil.stringIsNull(txtAccount.getText().toString())){
            showToast("请输入支付宝账号");
        }else if(ToolUtil.stringIsNull(txtRealName.getText().toString())){
            showToast("请输入支付宝账号真实姓名");
        }else {
            Map<String,String> params=new HashMap<>();
            params.put("account",txtAccount.getText().toString());
            params.put("realName",txtRealName.getText().toString());
            params.put("type","1");
            params.put("userId",getCurrentUserId());
            HttpUtil.doPost("apiUserCashAccount/saveOrUpdate", params, new OnHttpResultListener("正在绑定支付宝...") {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()){
                        // The result intent uses the same account, realName and type keys as the
                        // request, so the caller can merge them straight into its own map and show
                        // the bound account without fetching again.
                        Intent it=new Intent();
                        it.putExtra("account",txtAccount.getText().toString());
                        it.putExtra("realName",txtRealName.getText().toString());
                        it.putExtra("type","1");
                        setResult(RESULT_CODE_SELECT_OK,it);
                        finish();
                    }else {
                        // On failure the screen stays open with the entered text, so the user can
                        // correct it and submit again.
                        showToast(result.getMessage());
                    }
                }
            });

        }
    }

    /**
     * UserCashActivity compares against this code, and any other result there closes that screen
     * too.
     */
    public final static int RESULT_CODE_SELECT_OK = 10023432;
}
