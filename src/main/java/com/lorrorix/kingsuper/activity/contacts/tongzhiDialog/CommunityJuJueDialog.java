package com.lorrorix.kingsuper.activity.contacts.tongzhiDialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lorrorix.kingsuper.activity.common.BaseActivity;

/**
 * Refuses a request to join a community with a reason the applicant can read later, and reports
 * onJuJue once the server has it.
 */
public class CommunityJuJueDialog {

    public interface OnJoinListener {
        void onJuJue();
    }

    public void show(final BaseActivity activity, final String applyId, final OnJoinListener onJoinListener) {
        final EditText txtReason = new EditText(activity);
        txtReason.setHint("请输入拒绝理由");
        final AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("拒绝理由")
                .setView(txtReason)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .show();
        // Set after show so that an empty reason keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = txtReason.getText().toString().trim();
                if (reason.length() == 0) {
                    activity.showToast("请输入拒绝理由");
                    return;
                }
                CommunityChuLiDialog.dispose(activity, applyId, "2", reason, new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        onJoinListener.onJuJue();
                    }
                });
            }
        });
    }
}
