/*
 * Shows the privacy policy as HTML, reusing the legal-statement layout with its own titles. A
 * stored copy under "stPrivacyPolicy" is used when non-empty; otherwise the settings endpoint
 * apiSet/findSet is posted and the same key is read from its result map.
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

public class YinSiShuoMingActivity extends BaseActivity {

    TextView txtDesc;
    String stPrivacyPolicy = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared layout supplies txtTitle and txtTitle2, which are overwritten with the
        // privacy-policy titles.
        setContentView(R.layout.system_about_falvshuoming);

        this.setTextView(R.id.txtTitle, "隐私政策");
        this.setTextView(R.id.txtTitle2, "UniHome平台隐私政策");
        this.stPrivacyPolicy = DataUtil.getString(this, "stPrivacyPolicy");
        txtDesc = (TextView) this.findViewById(R.id.txtDesc);
        if(ToolUtil.stringNotNull(this.stPrivacyPolicy)){
            txtDesc.setText(Html.fromHtml(stPrivacyPolicy));
        }else{
            //如果没有缓存就去实时获取
            HttpUtil.doPost("apiSet/findSet", new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    // Any exception while reading or rendering the fetched value is swallowed and
                    // the text view is left as it was; a failed request shows the server message
                    // instead.
                    if(result.isSuccess()){
                        try {
                            stPrivacyPolicy = result.getMapList().get("stPrivacyPolicy");
                            txtDesc.setText(Html.fromHtml(stPrivacyPolicy));
                        }catch (Exception ex){}
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }
}
