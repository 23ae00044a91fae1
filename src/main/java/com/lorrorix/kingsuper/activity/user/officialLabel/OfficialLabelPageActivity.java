/*
 * Hub for official label applications. On every resume it fetches eligibility figures (fans,
 * dynamics, real-name status) and then the latest application record, and initView uses both to
 * mark each requirement and to set the apply buttons. Record type "2" swaps in the business
 * layout. The toPersonal and toApplyBusiness methods read the same record and pass the resubmit
 * endpoint through a "url" extra when the status is "1" or "2". The other handlers open the
 * related screens or toggle the demo panel.
 */
package com.lorrorix.kingsuper.activity.user.officialLabel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.dynamic.AddDynamicActivity;
import com.lorrorix.kingsuper.activity.user.IdCardAuthActivity;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class OfficialLabelPageActivity extends BaseActivity{

    /**
     * Eligibility figures from apiUser/checkApplyForUser; they stay 0 until a response arrives,
     * and each keeps its old value if parsing fails.
     */
    int fanCount = 0;
    int isAuthentication = 0;
    int dynamicCount = 0;
    /**
     * Latest application record from findCurrentRecord; it is null until loaded, and the try
     * blocks around its reads in the click handlers absorb that.
     */
    Map<String, String> lastData = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_official_label_page);
        userInfo = this.getCurrentUserInfo();

    }

    UserInfo userInfo;

    public void toAddDynamic(View v) {
        startActivity(new Intent(this, AddDynamicActivity.class));
    }

    public void toIdCardAuth(View v) {//申请个人认证
        if (userInfo.getIsAuthentication().equals(1)) {
            showToast("身份已认证");
            return;
        }
        startActivityForResult(new Intent(this, IdCardAuthActivity.class), 100);

    }

    /**
     * Checks run in order: at least one posted dynamic, then 200 or more fans, then
     * isAuthentication equal to 1; for example, 3 dynamics and 150 fans stop at the fan check.
     */
    public void toPersonal(View v) {//申请个人账号认证
        if (dynamicCount <= 0) {
            showToast("必须发布至少一条视频动态");
            return;
        }
        if (fanCount < 200) {
            showToast("粉丝数量必须大于等于200");
            return;
        }
        if (isAuthentication != 1) {
            showToast("您还未完成实名认证");
            return;
        }
        Intent intent = new Intent(this, PersonalOffActivity.class);
        String certificationStatus = null;
        try {
            certificationStatus = lastData.get("certificationStatus");
        }catch (Exception e){}
        // Status "1" or "2" sends PersonalOffActivity to the resubmit endpoint through the "url"
        // extra; status "0", status "3" or no record keeps its default.
        if(certificationStatus!=null) {
            if (certificationStatus.equals("1")|| certificationStatus.equals("2")) {//重新认证，或者重新申请
                intent.putExtra("url", "apiOfficialCertificationLabel/resubmitPersonOfficialLabel");
            }
        }
        startActivityForResult(intent, 100);

    }

    /**
     * Unlike toPersonal, this makes no eligibility checks; it only chooses the endpoint from the
     * status of the last record.
     */
    public void toApplyBusiness(View v){
        Intent intent = new Intent(this, BussinessOffActivity.class);

        String certificationStatus = null;
        try {
            certificationStatus = lastData.get("certificationStatus");
        }catch (Exception e){}

        if(certificationStatus!=null) {
            if (certificationStatus.equals("1")|| certificationStatus.equals("2")) {//重新认证，或者重新申请
                intent.putExtra("url", "apiOfficialCertificationLabel/resubmitBusinessOfficialLabel");
            }
        }
        startActivityForResult(intent, 100);
    }

    public void toBusiness(View v){
        startActivityForResult(new Intent(this, BussinessOffPreActivity.class), 100);
    }
    public void viewDemo(View v) {
        findViewById(R.id.demo1).setVisibility(View.VISIBLE);
    }

    public void closeDemo(View v) {
        findViewById(R.id.demo1).setVisibility(View.GONE);

    }

    /**
     * Called only after both requests succeed; the requirement block runs only while the current
     * layout contains txtOff1Yes.
     */
    private void initView() {//初始化两个界面的显示
        if (this.findViewById(R.id.txtOff1Yes) != null) {//个人认证界面
            findViewById(R.id.txtOff1Yes).setVisibility(View.GONE);
            findViewById(R.id.txtOff2Yes).setVisibility(View.GONE);
            findViewById(R.id.txtOff3Yes).setVisibility(View.GONE);
            findViewById(R.id.txtOff1No).setVisibility(View.GONE);
            findViewById(R.id.txtOff2No).setVisibility(View.GONE);
            findViewById(R.id.txtOff3No).setVisibility(View.GONE);
            if (dynamicCount <= 0) {
                findViewById(R.id.txtOff1No).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.txtOff1Yes).setVisibility(View.VISIBLE);
            }
            if (fanCount < 200) {
                findViewById(R.id.txtOff2No).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.txtOff2Yes).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.txtOff3No).setVisibility(View.VISIBLE);//实名认证一直不要
            // isAuthentication 0 shows under review, 1 shows done and 2 shows not done; any other
            // value leaves txtStatus unchanged.
            if (isAuthentication == 0) {
                setTextView(R.id.txtStatus, "审核中");
            } else if (isAuthentication == 1) {
                setTextView(R.id.txtStatus, "已完成");
            } else if (isAuthentication == 2) {
                setTextView(R.id.txtStatus, "未完成");
            }
        }

        if (this.lastData != null) {
            // typeFlag "2" marks a business record: the screen is replaced by the business intro
            // layout, and btnApply then reflects the status.
            if (lastData.get("typeFlag") != null && lastData.get("typeFlag").equals("2")) {
                setContentView(R.layout.user_official_business_off_pre);
                // Statuses "0" and "3" both show under review and block clicks, while "1" and "2"
                // allow a new submission, matching the url override in toApplyBusiness.
                if (lastData.get("certificationStatus").equals("0")) {//审核中
                    setTextView(R.id.btnApply, "审核中");
                    findViewById(R.id.btnApply).setClickable(false);
                } else if (lastData.get("certificationStatus").equals("1")) {//重新认证
                    setTextView(R.id.btnApply, "重新认证");
                    findViewById(R.id.btnApply).setClickable(true);
                } else if (lastData.get("certificationStatus").equals("2")) {//重新申请
                    setTextView(R.id.btnApply, "重新申请");
                    findViewById(R.id.btnApply).setClickable(true);
                } else if (lastData.get("certificationStatus").equals("3")) {
                    setTextView(R.id.btnApply, "审核中");
                    findViewById(R.id.btnApply).setClickable(false);

                }

            } else {
                // Every record that is not a business record drives btnPersonalApply with the same
                // status mapping.
                if (lastData.get("certificationStatus").equals("0")) {//审核中
                    setTextView(R.id.btnPersonalApply, "审核中");
                    findViewById(R.id.btnPersonalApply).setClickable(false);
                } else if (lastData.get("certificationStatus").equals("1")) {//重新认证
                    setTextView(R.id.btnPersonalApply, "重新认证");
                    findViewById(R.id.btnPersonalApply).setClickable(true);
                } else if (lastData.get("certificationStatus").equals("2")) {//重新申请
                    setTextView(R.id.btnPersonalApply, "重新申请");
                    findViewById(R.id.btnPersonalApply).setClickable(true);
                } else if (lastData.get("certificationStatus").equals("3")) {
                    setTextView(R.id.btnPersonalApply, "审核中");
                    findViewById(R.id.btnPersonalApply).setClickable(false);

                }
            }
        }

    }

    /**
     * Runs on every resume, so the figures and buttons refresh after returning from any screen
     * started here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final Map<String, String> param = new HashMap();
        param.put("userId", this.getCurrentUserId());
        HttpUtil.doPost("apiUser/checkApplyForUser", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult action) {
                if (action.isSuccess()) {
                    try {
                        // Each field is parsed in its own try, so one missing or non-numeric value
                        // leaves only that field at its previous value.
                        fanCount = Integer.parseInt(action.getMapList().get("fanCount"));
                    } catch (Exception e) {
                    }
                    try {
                        isAuthentication = Integer.parseInt(action.getMapList().get("isAuthentication"));
                    } catch (Exception e) {
                    }
                    try {
                        dynamicCount = Integer.parseInt(action.getMapList().get("dynamicCount"));
                    } catch (Exception e) {
                    }

                    //是否有申请记录
                    HttpUtil.doPost("apiOfficialCertificationLabel/findCurrentRecord", param, new OnHttpResultListener() {
                        public void onResult(ActionResult action) {
                            if (action.isSuccess()) {
                                // The record is fetched only after the eligibility call succeeds,
                                // so initView always sees freshly parsed figures.
                                lastData = action.getMapList();
                                initView();
                            } else {
                                showToast(action.getMessage());
                            }

                        }
                    });
                } else {
                    showToast(action.getMessage());
                }

            }
        });
    }
}
