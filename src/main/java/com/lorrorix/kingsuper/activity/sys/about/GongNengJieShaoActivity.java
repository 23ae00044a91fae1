/*
 * Shows the feature introduction saved locally under the key "stIntroduction", rendered from HTML
 * into one text view; no network request is made, so it shows only what was stored under that key
 * beforehand.
 */
package com.lorrorix.kingsuper.activity.sys.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.util.DataUtil;

public class GongNengJieShaoActivity extends BaseActivity {
    TextView txtDesc;
    String stIntroduction = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_about_gongnengjieshao);
        this.stIntroduction = DataUtil.getString(this, "stIntroduction");
        txtDesc = (TextView) this.findViewById(R.id.txtDesc);
        txtDesc.setText(Html.fromHtml(stIntroduction));
    }
}
