/*
 * Static description page for one protection type, chosen by the "serviceType" int extra (default
 * 0). onCreate sets the header icon through getIcon. For types 1 to 5 it then writes a title and
 * service name onto the page and inflates item rows with fixed description texts. Type 5 adds two
 * rows, for complaints and legal aid, and types 1 to 4 add one. Any other value, including the
 * default 0, gets the fallback icon and no rows.
 */
package com.lorrorix.kingsuper.activity.userSign;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;

public class UserSignInfomationActivity extends BaseActivity {
    LinearLayout contentList;
    /**
     * Holds 0 when the intent carries no "serviceType" extra, which matches none of the branches
     * below.
     */
    int serviceType = 0;
    ImageView imgIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.user_sign_infomation);
        contentList = (LinearLayout) this.findViewById(R.id.contentList);
        imgIcon = findViewById(R.id.imgIcon);
        serviceType = this.getIntent().getIntExtra("serviceType", 0);
        imgIcon.setImageDrawable(getResources().getDrawable(getIcon(serviceType)));
        contentList.removeAllViews();
        // Set to vertical so that the two rows added for type 5 stack.
        contentList.setOrientation(LinearLayout.VERTICAL);
        if (serviceType == 1) {
            View itemView = this.getLayoutInflater().inflate(R.layout.user_sign_infomation_item, null);
            // Calls without an item view argument write to the page's own title views; the
            // description calls pass itemView and so write into the inflated row.
            this.setTextView(R.id.txtTitle, "资金托管保障");
            this.setTextView(R.id.txtServiceName, "资金托管保障");
            this.setTextView(R.id.txtServiceDesc, "平台将会托管服务款项", itemView);
            this.setTextView(R.id.txtServiceDesc2, "若机构支持资金托管，购买服务后，平台将会托管服务款项的50%", itemView);
            contentList.addView(itemView);
        } else if (serviceType == 2) {
            View itemView = this.getLayoutInflater().inflate(R.layout.user_sign_infomation_item, null);
            this.setTextView(R.id.txtTitle, "保证金保障");
            this.setTextView(R.id.txtServiceName, "保证金保障");
            this.setTextView(R.id.txtServiceDesc, "机构缴纳保证金", itemView);
            this.setTextView(R.id.txtServiceDesc2, "机构缴纳保证金，平台承诺保证学生资金安全。", itemView);
            contentList.addView(itemView);
        } else if (serviceType == 3) {
            View itemView = this.getLayoutInflater().inflate(R.layout.user_sign_infomation_item, null);
            this.setTextView(R.id.txtTitle, "私人管家服务");
            this.setTextView(R.id.txtServiceName, "专属时间规划");
            this.setTextView(R.id.txtServiceDesc, "为你量身定制时间规划", itemView);
            this.setTextView(R.id.txtServiceDesc2, "专属时间规划，保障服务健康度与服务准时率，实时监测服务进度", itemView);
            contentList.addView(itemView);
        } else if (serviceType == 4) {
            View itemView = this.getLayoutInflater().inflate(R.layout.user_sign_infomation_item, null);
            this.setTextView(R.id.txtTitle, "社交圈");
            this.setTextView(R.id.txtServiceName, "社交圈");
            this.setTextView(R.id.txtServiceDesc, "学生匿名交流群", itemView);
            this.setTextView(R.id.txtServiceDesc2, "购买服务学生可实时匿名反馈服务问题", itemView);
            contentList.addView(itemView);
        } else if (serviceType == 5) {
            // Two rows are inflated from the same layout. Each gets its own description texts
            // before both are added in order, complaint first and then legal aid.
            View itemView = this.getLayoutInflater().inflate(R.layout.user_sign_infomation_item, null);
            View itemView2 = this.getLayoutInflater().inflate(R.layout.user_sign_infomation_item, null);
            this.setTextView(R.id.txtTitle, "服务维权");
            this.setTextView(R.id.txtServiceName, "服务维权");
            this.setTextView(R.id.txtServiceDesc, "我要投诉", itemView);
            this.setTextView(R.id.txtServiceDesc2, "匿名投诉顾问、客服实时跟进", itemView);

            this.setTextView(R.id.txtServiceDesc, "法律援助", itemView2);
            this.setTextView(R.id.txtServiceDesc2, "服务维权遇到问题，向平台申请法律援助", itemView2);
            contentList.addView(itemView);
            contentList.addView(itemView2);
        }
    }

    /**
     * Maps types 1 to 5 to their header icons. Any other value falls back to the type 1 icon; for
     * example, getIcon(7) and getIcon(0) both return icon_zijintuoguan.
     */
    private int getIcon(int serviceType) {
        if (serviceType == 1) {
            return R.drawable.icon_zijintuoguan;
        } else if (serviceType == 2) {
            return R.drawable.icon_baozhengjinbaozhang;
        } else if (serviceType == 3) {
            return R.drawable.icon_jianguan_liuxueguanjia;
        } else if (serviceType == 4) {
            return R.drawable.icon_liuxuewu;
        } else if (serviceType == 5) {
            return R.drawable.icon_fuwuweiquan;
        } else {
            return R.drawable.icon_zijintuoguan;
        }
    }
}
