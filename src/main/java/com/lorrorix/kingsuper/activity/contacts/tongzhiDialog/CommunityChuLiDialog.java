package com.lorrorix.kingsuper.activity.contacts.tongzhiDialog;

import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles a request to join a community: shows the applicant's message, accepts the request on
 * the server and reports onJoin, or on refusal reports onCancel so the caller can ask for the
 * reason with CommunityJuJueDialog.
 */
public class CommunityChuLiDialog {

    public interface OnJoinListener {
        void onJoin();

        void onCancel();
    }

    public void show(final BaseActivity activity, String applyContent, final String applyId, final OnJoinListener onJoinListener) {
        activity.showDialog("入群申请", ToolUtil.stringIsNull(applyContent) ? "申请加入社群" : applyContent, "同意", "拒绝",
                new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        dispose(activity, applyId, "1", "", new Runnable() {
                            @Override
                            public void run() {
                                onJoinListener.onJoin();
                            }
                        });
                    }
                }, new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        onJoinListener.onCancel();
                    }
                });
    }

    /**
     * Records the current user's decision on the request: applyStatus "1" accepts, "2" refuses
     * with refuseReason. onDone runs once the server has taken it; a failure shows its message.
     */
    static void dispose(final BaseActivity activity, String applyId, String applyStatus, String refuseReason, final Runnable onDone) {
        Map<String, String> map = new HashMap<>();
        map.put("applyId", applyId);
        map.put("applyStatus", applyStatus);
        map.put("refuseReason", refuseReason);
        map.put("userId", activity.getCurrentUserId());
        map.put("disposeUserId", activity.getCurrentUserId());
        map.put("disposeUserNickName", activity.getCurrentUser().getUserNickName());
        HttpUtil.doPost("apiCommunityApply/updateCommunityApply", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    onDone.run();
                } else {
                    activity.showToast(result.getMessage());
                }
            }
        });
    }
}
