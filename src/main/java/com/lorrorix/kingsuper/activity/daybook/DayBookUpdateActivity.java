/*
 * Edits an existing daybook's country, school, date and education level, prefilled from the
 * launching intent's extras and the current user's profile. Country and school come back from
 * picker screens through onActivityResult, while the date and education level come from wheel
 * pickers. submit(View) checks the fields in a fixed order, then submit(false) hands off to
 * createDayBook. createDayBook posts the update and, on success, returns
 * RESULT_CODE_UPDATE_SUCCESS with the server's data and finishes.
 */
package com.lorrorix.kingsuper.activity.daybook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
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

public class DayBookUpdateActivity extends BaseActivity {
    /**
     * DayBookManagerActivity checks this code to pass the result upward and reload its list.
     */
    public static final int RESULT_CODE_UPDATE_SUCCESS = 22384;

    /**
     * Passed when starting the pickers, but onActivityResult tells results apart by result code,
     * not by these.
     */
    int REQUEST_CODE_COUNTRY = 901;
    int REQUEST_CODE_SCHOOL = 902;
    Map<String, String> country;
    Map<String, String> school;
    String year;
    String xueLi;
    /**
     * The launching extras, kept so that daybookId and isGraduation are posted back unchanged.
     */
    Map<String, String> data = null;
    /**
     * Stays 0 when isGraduation is missing or not a number. Value 1 asks for a graduation time, 2
     * and 3 ask for a start time, and 3 also skips the education check in submit.
     */
    int IsGraduation = 0;
    UserInfo userInfo = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_book_update);

        userInfo = getCurrentUserInfo();


        data = getIntentData();
        // The prefilled values are stored under the same keys the pickers' results are read by
        // ("id", "areaName", "schoolId", "schoolName"), so later code doesn't need to know which
        // source they came from.
        country = new HashMap<>();
        school = new HashMap<>();
        country.put("id", data.get("daybookCountryId"));
        country.put("areaName", data.get("areaName"));
        school.put("schoolId", data.get("daybookSchoolId"));
        school.put("schoolName", data.get("schoolName"));

        TextView tipView = (TextView) findViewById(R.id.txtYearTip);

        setTextView(R.id.txtCountryName, data.get("areaName"));
        setTextView(R.id.txtSchoolName, data.get("schoolName"));
        if (ToolUtil.stringNotNull(data.get("studyAbroadTime"))) {
            // When studyAbroadTime is absent, year stays null and submit asks for it.
            year = ToolUtil.getTime("yyyy-MM-dd", data.get("studyAbroadTime"));
            setTextView(R.id.txtYear, year);
        }
        // Education is taken from the user's profile, not from the daybook extras.
        xueLi = userInfo.getEducationBackground();
        setTextView(R.id.txtXueLi, userInfo.getEducationBackground());//学历

        try {
            IsGraduation = Integer.parseInt(data.get("isGraduation"));
        } catch (Exception e) {

        }
        if (IsGraduation == 1) {
            tipView.setHint("请选择毕业时间");
        } else if (IsGraduation == 2) {
            tipView.setHint("请选择开始时间");
        } else if (IsGraduation == 3) {
            tipView.setHint("请选择开始时间");
        }

    }


    public void selectCountry(View view) {
        Intent intent = new Intent(this, SelectCountryActivity.class);
        startActivityForResult(intent, REQUEST_CODE_COUNTRY);
    }

    public void toSelectSchool(View view) {
        // The school list is filtered by the chosen country id through the schoolArea extra, so a
        // country id must be set first.
        if (country == null || ToolUtil.stringIsNull(country.get("id"))) {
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
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The picker shows only year, month and day, up to today, and opens at today
                // rather than the current value.
                year = ToolUtil.getTime("yyyy-MM-dd", date);
                setTextView(R.id.txtYear, year);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setRangDate(null, Calendar.getInstance())
                .isCenterLabel(false)
                .setContentSize(16)//滚轮文字大小
                .setLineSpacingMultiplier(2f)//行距
                .setTitleBgColor(getResources().getColor(R.color.white))//标题背景颜色 Night mode
                .setDividerColor(getResources().getColor(R.color.gray_split))//分割线颜色
                .setTextColorCenter(getResources().getColor(R.color.black_text))//设置选中项的颜色
                .setTitleColor(getResources().getColor(R.color.black_text))//标题文字颜色
                .setCancelColor(getResources().getColor(R.color.gray_text))//取消按钮颜色
                .setSubmitColor(getResources().getColor(R.color.blue_text))//确定按钮文字颜色
                .build();
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    public void selectXueLi(View view) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                xueLi = ToolUtil.getXueLiStringList().get(options1);
                setTextView(R.id.txtXueLi, xueLi);
            }
        }).setTitleBgColor(getResources().getColor(R.color.white))//标题背景颜色 Night mode
                .setLineSpacingMultiplier(2f)
                .setDividerColor(getResources().getColor(R.color.gray_split))//分割线颜色
                .setTextColorCenter(getResources().getColor(R.color.black_text))//设置选中项的颜色
                .setTitleColor(getResources().getColor(R.color.black_text))//标题文字颜色
                .setCancelColor(getResources().getColor(R.color.gray_text))//取消按钮颜色
                .setSubmitColor(getResources().getColor(R.color.blue_text))//确定按钮文字颜色
                .build();
        // Preselects the current value's position in the same list the picker shows, so options1
        // maps straight back through that list.
        pvOptions.setSelectOptions(ToolUtil.getXueLiStringList().indexOf(xueLi));
        pvOptions.setPicker(ToolUtil.getXueLiStringList());
        pvOptions.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == SelectCountryActivity.RESULT_CODE_SELECT_OK) {
            String oldCountryId = country.get("id");
            country = getIntentData(data);
            setTextView(R.id.txtCountryName, country.get("areaName"));
            // The comparison is null-safe. For example, an old id "5" and a new "7" clear the
            // school, so submit demands a new one, while picking the same country keeps the
            // school.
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
        // Checks run in order and the first failure shows a toast and stops. A missing date shows
        // whatever hint tipView holds as the message.
        if (country == null || ToolUtil.stringIsNull(country.get("id"))) {
            showToast("请选择国家");
        } else if (school == null || ToolUtil.stringIsNull(school.get("schoolId"))) {
            showToast("请选择学校");
        } else if (IsGraduation != 3 && ToolUtil.stringIsNull(xueLi)) {
            showToast("请选择学历");
        } else if (ToolUtil.stringIsNull(year)) {
            showToast(getTextView(R.id.txtYearTip).getHint().toString());
        } else {
            submit(false);

        }
    }


    /**
     * With true, the profile is updated first, with schoolYear taken from the year's first four
     * characters ("2019-09-01" gives "2019"). The daybook is saved only after that update
     * succeeds.
     */
    private void submit(boolean isUpdateUserInfo) {
        if (isUpdateUserInfo) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", getCurrentUserId());
            map.put("countryId", country.get("id"));
            map.put("schoolId", school.get("schoolId"));
            map.put("schoolYear", year.substring(0, 4));
            map.put("educationBackground", xueLi);
            HttpUtil.doPost("apiUserInfo/updateUserInfo", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        createDayBook();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });
        } else {
            createDayBook();
        }

    }


    private void createDayBook() {
        Map<String, String> map = new HashMap<>();
        // Sends daybookId and isGraduation from the launch extras together with the edited values,
        // and the date as the full yyyy-MM-dd string.
        map.put("daybookId", data.get("daybookId"));
        map.put("userId", getCurrentUserId());
        map.put("daybookCountryId", country.get("id"));
        map.put("date", year);
        map.put("daybookSchoolId", school.get("schoolId"));
        map.put("isGraduation", data.get("isGraduation"));
        map.put("educationBackground", xueLi);
        HttpUtil.doPost("apiDaybook/updateDaybook", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    showToast("日记本修改成功");
                    // The server's map is turned into the result intent for the caller. On failure
                    // the server's message is shown and the screen stays open so the user can
                    // retry.
                    setResult(RESULT_CODE_UPDATE_SUCCESS, ToolUtil.getIntentByMap(actionResult.getMapList()));
                    finish();
                } else {
                    showToast(actionResult.getMessage());
                }

            }
        });

    }


}
