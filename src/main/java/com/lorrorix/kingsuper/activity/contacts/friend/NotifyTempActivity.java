/*
 * Opens a RongIM private chat with the user given by the "userId" and "userNickName" intent
 * extras, then finishes at once so no screen of its own remains.
 */
package com.lorrorix.kingsuper.activity.contacts.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorrorix.kingsuper.activity.common.BaseActivity;

import io.rong.imkit.RongIM;

public class NotifyTempActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RongIM.getInstance().startPrivateChat(this, getIntent().getStringExtra("userId"), getIntent().getStringExtra("userNickName"));

        finish();
    }
}
