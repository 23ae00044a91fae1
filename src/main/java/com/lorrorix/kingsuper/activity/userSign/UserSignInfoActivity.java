/*
 * Shows one signed service record, identified by the "signId" intent extra. onCreate posts that
 * id, and on success builds userSign from the returned map and calls initView. initView fills the
 * header texts, picks a status label and lock panel, chooses the org or sport-user section by
 * server type, and inflates one row per service in the returned list. userSign stays null until
 * that request succeeds, and toComplain does nothing while it is null. Otherwise toComplain
 * fetches the order details for the record's order id and passes every returned key and value as
 * extras to OrderComplainActivity.
 */
package com.lorrorix.kingsuper.activity.userSign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderComplainActivity;
import com.lorrorix.kingsuper.model.UserSignRelation;
import com.lorrorix.kingsuper.model.UserSignService;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看服务信息
 */

public class UserSignInfoActivity extends BaseActivity {
    ImageView imgProductLogo;
    AsyncLoader loader;
    LinearLayout contentList;
    String signId;
    /**
     * Stays null until the load in onCreate succeeds; toComplain checks it before using it.
     */
    UserSignRelation userSign = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_sign_info);
        this.imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);
        this.loader = new AsyncLoader(this, R.drawable.default_image_sport_user, false);
        this.contentList = (LinearLayout) findViewById(R.id.contentList);
        // Cleared before the request is sent, so no child views from the layout show while the
        // data loads.
        this.contentList.removeAllViews();
        signId = this.getIntent().getStringExtra("signId");

        Map<String, String> params = new HashMap<>();
        params.put("signId", signId);
        // The request is asynchronous. initView runs only in the success branch, and a failure
        // shows the server's message and leaves the screen unfilled.
        HttpUtil.doPost("apiUserSignService/selectUserSignServices", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    userSign = new UserSignRelation(result.getMapList());
                    initView();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    private void initView() {
        loader.displayImage(userSign.getProductLogo(), imgProductLogo);
        this.contentList.removeAllViews();
        this.setTextView(R.id.txtServiceTitle, userSign.getServiceTitle());
        this.setTextView(R.id.txtServiceTitle2, userSign.getServiceTitle());
        // The same service custom name is written to the org name, counselor name and sport user
        // name fields.
        this.setTextView(R.id.txtServiceOrgName, userSign.getServiceCustomName());
        this.setTextView(R.id.txtCounselorName, userSign.getServiceCustomName());
        this.setTextView(R.id.txtSportUserName, userSign.getServiceCustomName());
        // Both lock panels are hidden first and the status then shows one of them. Statuses 2 and
        // 0 show the lock-off panel and status 1 shows lock-on. Any other value leaves both panels
        // hidden and the status texts unchanged.
        this.findViewById(R.id.contentLockOff).setVisibility(View.GONE);
        this.findViewById(R.id.contentLockOn).setVisibility(View.GONE);
        if (userSign.getStatus() == 2) {
            this.setTextView(R.id.txtStatus, "已完成保障");
            this.setTextView(R.id.txtStatus2, "已完成保障");
            findViewById(R.id.contentLockOff).setVisibility(View.VISIBLE);
        } else if (userSign.getStatus() == 1) {
            this.setTextView(R.id.txtStatus, "已开启保障");
            this.setTextView(R.id.txtStatus2, "已开启保障");
            findViewById(R.id.contentLockOn).setVisibility(View.VISIBLE);
        } else if (userSign.getStatus() == 0) {
            this.setTextView(R.id.txtStatus, "已终止保障");
            this.setTextView(R.id.txtStatus2, "已终止保障");
            findViewById(R.id.contentLockOff).setVisibility(View.VISIBLE);
        }
        // Both sections are hidden first. Server type 1 shows the org section, and any other
        // value, including 0, shows the sport user section.
        findViewById(R.id.contentOrg).setVisibility(View.GONE);
        findViewById(R.id.contentSportUser).setVisibility(View.GONE);
        if (userSign.getServerType() == 1) {
            findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.contentSportUser).setVisibility(View.VISIBLE);
        }
        List<UserSignService> serviceList = userSign.getUserSignServiceVosList();
        if (serviceList != null && serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                final UserSignService service = serviceList.get(i);
                // Each row is inflated without a parent, and its texts are set on the row itself
                // before it is added to contentList at the end of the loop body.
                View itemView = this.getLayoutInflater().inflate(R.layout.user_sign_infomation_item, null);
                this.setTextView(R.id.txtServiceDesc, service.getServiceName(), itemView);
                this.setTextView(R.id.txtServiceDesc2, service.getServiceDesc(), itemView);
                // Service types 3 and 4 show both decoration images and respond to a tap with a
                // not-yet-available toast; type 4 also swaps imgTemp2 to the chat icon. Other
                // types get no click handler.
                if (service.getServiceType() == 3) {
                    itemView.findViewById(R.id.imgTemp1).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.imgTemp2).setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("私人管家暂未开启，敬请期待");
                        }
                    });
                } else if (service.getServiceType() == 4) {//交友群
                    itemView.findViewById(R.id.imgTemp1).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.imgTemp2).setVisibility(View.VISIBLE);
                    ((ImageView) itemView.findViewById(R.id.imgTemp2)).setImageDrawable(getResources().getDrawable(R.drawable.icon_user_sign_chat));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("社交圈准备中，敬请期待");
                        }
                    });
                }
                // This check stands apart from the if/else chain above. Only type 5 reveals the
                // contentFuwu panel, so it never combines with the type 3 or type 4 handling.
                if (service.getServiceType() == 5) {
                    itemView.findViewById(R.id.contentFuwu).setVisibility(View.VISIBLE);
                }
                this.contentList.addView(itemView);
            }
        }
    }

    //法律维权
    public void toFaLvWeiQuan(View view) {
        showToast("法律援助准备中，敬请期待");
    }

    //我要投诉
    public void toComplain(View view) {
        // Taps are ignored while the initial load is pending or has failed.
        if (userSign == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("orderId", userSign.getOrderId());
        HttpUtil.doPost("apiOrder/getOrderDetails", params, new OnHttpResultListener("正在获取数据...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    Intent intent = new Intent(UserSignInfoActivity.this, OrderComplainActivity.class);
                    Map<String, String> map = result.getMapList();
                    // Each returned field is copied as an extra under the same key it had in the
                    // result map.
                    for (String key : map.keySet()) {
                        intent.putExtra(key, map.get(key));
                    }
                    startActivity(intent);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    private int getIcon(int serviceType) {
        if (serviceType == 1) {
            return R.drawable.icon_jianguan_zijintuoguan;
        } else if (serviceType == 2) {
            return R.drawable.icon_baozhengjinbaozhang;
        } else if (serviceType == 3) {
            return R.drawable.icon_jianguan_liuxueguanjia;
        } else if (serviceType == 4) {
            return R.drawable.icon_jianguan_liuxuewu;
        } else if (serviceType == 5) {
            return R.drawable.icon_jianguan_fuwuweiquan;
        } else {
            return R.drawable.icon_jianguan_zijintuoguan;
        }
    }
}
