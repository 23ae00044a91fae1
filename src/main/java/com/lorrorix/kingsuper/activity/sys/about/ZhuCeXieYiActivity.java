/*
 * Shows the user agreement as HTML in the shared legal-statement layout under its own titles. A
 * non-empty stored copy under "stAgreement" is shown directly; otherwise apiSet/findSet is posted
 * and the agreement is taken from the result map.
 */
package com.lorrorix.kingsuper.activity.sys.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

public class ZhuCeXieYiActivity extends BaseActivity {

    TextView txtDesc;
    String stAgreement = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_about_falvshuoming);

        this.setTextView(R.id.txtTitle, "用户协议");
        this.setTextView(R.id.txtTitle2, "UniHome平台用户协议");
        this.stAgreement = DataUtil.getString(this, "stAgreement");
        txtDesc = (TextView) this.findViewById(R.id.txtDesc);
        if(ToolUtil.stringNotNull(this.stAgreement)){
            txtDesc.setText(Html.fromHtml(stAgreement));
        }else{
            //如果没有缓存就去实时获取
            HttpUtil.doPost("apiSet/findSet", new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if(result.isSuccess()){
                        try {
                            // If reading the map throws, stAgreement keeps its earlier value and
                            // is still rendered below.
                            stAgreement = result.getMapList().get("stAgreement");
                        }catch (Exception ex){}
                        // A missing key gives null, which is rendered as an empty string so
                        // Html.fromHtml never receives null.
                        txtDesc.setText(Html.fromHtml(stAgreement == null ? "" : stAgreement));
                    }else{
                        // On a failed request only the server message is toasted; the text is not
                        // set.
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }
}
