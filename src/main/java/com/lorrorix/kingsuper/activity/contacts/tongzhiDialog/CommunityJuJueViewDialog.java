package com.lorrorix.kingsuper.activity.contacts.tongzhiDialog;

import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.util.ToolUtil;

/**
 * Shows the applicant why a community refused the request to join.
 */
public class CommunityJuJueViewDialog {

    public void show(BaseActivity activity, String refuseReason) {
        activity.showDialogTip("拒绝理由", ToolUtil.stringIsNull(refuseReason) ? "未填写拒绝理由" : refuseReason);
    }
}
