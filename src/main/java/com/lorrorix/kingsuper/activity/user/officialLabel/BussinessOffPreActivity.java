/*
 * Intro screen for the business label: it can show or hide a demo panel and opens
 * BussinessOffActivity for the actual application. When that form reports a successful submit,
 * this screen finishes too.
 */
package com.lorrorix.kingsuper.activity.user.officialLabel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;

public class BussinessOffPreActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_official_business_off_pre);
    }

    public void viewDemo(View v) {
        findViewById(R.id.demo1).setVisibility(View.VISIBLE);
    }

    public void closeDemo(View v) {
        findViewById(R.id.demo1).setVisibility(View.GONE);

    }


    /**
     * Request code 100 is not checked; onActivityResult reacts to the result code alone.
     */
    public void toApplyBusiness(View v) {
        startActivityForResult(new Intent(this, BussinessOffActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this step as well, so the user returns past both screens after a submit.
        if (resultCode == BussinessOffActivity.RESULT_CODE_SUBMIT_OK) {
            finish();
        }
    }
}
