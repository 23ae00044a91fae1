package com.lorrorix.kingsuper.activity.daybook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
import com.lorrorix.kingsuper.activity.util.SelectCurrentStatusActivity;
import com.lorrorix.kingsuper.activity.util.SelectSchoolActivity;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a daybook from the study status, country, school, date and education, the same fields
 * DayBookUpdateActivity edits. On success it returns RESULT_CODE_ADD_SUCCESS with the new daybook,
 * and the manager screen goes on to its first diary.
 */
public class DayBookAddActivity extends BaseActivity {
    public static final int RESULT_CODE_ADD_SUCCESS = 22383;

    int REQUEST_CODE_STATUS = 900;
    int REQUEST_CODE_COUNTRY = 901;
    int REQUEST_CODE_SCHOOL = 902;
    Map<String, String> country = new HashMap<>();
    Map<String, String> school = new HashMap<>();
    String year;
    String xueLi;
    String isGraduation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daybook_add);

        // Starts from the user's own country, school and education, keyed as the pickers return them.
        UserInfo userInfo = getCurrentUserInfo();
        country.put("id", userInfo.getCountryId());
        country.put("areaName", userInfo.getCountryName());
        school.put("schoolId", userInfo.getSchoolId());
        school.put("schoolName", userInfo.getSchoolName());
        xueLi = userInfo.getEducationBackground();
        setTextView(R.id.txtCountryName, country.get("areaName"));
        setTextView(R.id.txtSchoolName, school.get("schoolName"));
        setTextView(R.id.txtXueLi, xueLi);
    }

    public void selectStatus(View view) {
        startActivityForResult(new Intent(this, SelectCurrentStatusActivity.class), REQUEST_CODE_STATUS);
    }

    public void selectCountry(View view) {
        startActivityForResult(new Intent(this, SelectCountryActivity.class), REQUEST_CODE_COUNTRY);
    }

    public void toSelectSchool(View view) {
        if (ToolUtil.stringIsNull(country.get("id"))) {
            showToast("请先选择国家");
        } else {
            Intent intent = new Intent(this, SelectSchoolActivity.class);
            intent.putExtra("schoolArea", country.get("id"));
            intent.putExtra("isShowRightButton", false);
            startActivityForResult(intent, REQUEST_CODE_SCHOOL);
        }
    }

    public void selectYear(View view) {
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                year = ToolUtil.getTime("yyyy-MM-dd", date);
                setTextView(R.id.txtYear, year);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setRangDate(null, Calendar.getInstance())
                .isCenterLabel(false)
                .setContentSize(16)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setDividerColor(getResources().getColor(R.color.gray_split))
                .setTextColorCenter(getResources().getColor(R.color.black_text))
                .setTitleColor(getResources().getColor(R.color.black_text))
                .setCancelColor(getResources().getColor(R.color.gray_text))
                .setSubmitColor(getResources().getColor(R.color.blue_text))
                .build();
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    public void selectXueLi(View view) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                xueLi = ToolUtil.getXueLiStringList().get(options1);
                setTextView(R.id.txtXueLi, xueLi);
            }
        }).setTitleBgColor(getResources().getColor(R.color.white))
                .setLineSpacingMultiplier(2f)
                .setDividerColor(getResources().getColor(R.color.gray_split))
                .setTextColorCenter(getResources().getColor(R.color.black_text))
                .setTitleColor(getResources().getColor(R.color.black_text))
                .setCancelColor(getResources().getColor(R.color.gray_text))
                .setSubmitColor(getResources().getColor(R.color.blue_text))
                .build();
        pvOptions.setSelectOptions(ToolUtil.getXueLiStringList().indexOf(xueLi));
        pvOptions.setPicker(ToolUtil.getXueLiStringList());
        pvOptions.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == SelectCurrentStatusActivity.RESULT_CODE_SELECT_OK) {
            // "1" has graduated and dates the daybook by graduation; "2" and "3" by the start.
            isGraduation = data.getStringExtra("data");
            setTextView(R.id.txtIsGraduation, data.getStringExtra("name"));
            getTextView(R.id.txtYear).setHint("1".equals(isGraduation) ? "请选择毕业时间" : "请选择开始时间");
        } else if (resultCode == SelectCountryActivity.RESULT_CODE_SELECT_OK) {
            String oldCountryId = country.get("id");
            country = getIntentData(data);
            setTextView(R.id.txtCountryName, country.get("areaName"));
            if (oldCountryId == null ? country.get("id") != null : !oldCountryId.equals(country.get("id"))) {
                school = new HashMap<>();
                setTextView(R.id.txtSchoolName, "");
            }
        } else if (resultCode == SelectSchoolActivity.RESULT_CODE_SELECT_OK) {
            school = getIntentData(data);
            setTextView(R.id.txtSchoolName, school.get("schoolName"));
        }
    }

    public void submit(View view) {
        if (ToolUtil.stringIsNull(isGraduation)) {
            showToast("请选择当前学习状态");
        } else if (ToolUtil.stringIsNull(country.get("id"))) {
            showToast("请选择国家");
        } else if (ToolUtil.stringIsNull(school.get("schoolId"))) {
            showToast("请选择学校");
        } else if (!isGraduation.equals("3") && ToolUtil.stringIsNull(xueLi)) {
            showToast("请选择学历");
        } else if (ToolUtil.stringIsNull(year)) {
            showToast(getTextView(R.id.txtYear).getHint().toString());
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("userId", getCurrentUserId());
            map.put("daybookCountryId", country.get("id"));
            map.put("date", year);
            map.put("daybookSchoolId", school.get("schoolId"));
            map.put("isGraduation", isGraduation);
            map.put("educationBackground", xueLi);
            HttpUtil.doPost("apiDaybook/addDaybook", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        showToast("日记本创建成功");
                        setResult(RESULT_CODE_ADD_SUCCESS, ToolUtil.getIntentByMap(actionResult.getMapList()));
                        finish();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });
        }
    }
}
