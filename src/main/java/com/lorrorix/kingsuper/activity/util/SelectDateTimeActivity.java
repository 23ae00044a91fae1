/*
 * Lets the user pick a date and time, starting from the "defaultTime" extra or the current time,
 * and returns the result as a Calendar. Both pickers write straight into the shared calendar field
 * through their change listeners. submit therefore only checks that calendar against the optional
 * minTime and maxTime bounds before returning it under "date".
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;

import java.util.Calendar;
import java.util.Date;

public class SelectDateTimeActivity extends BaseActivity {
    DatePicker datePicker;
    TimePicker timePicker;
    public static final int RESULT_CODE_SELECT_OK = 324234222;
    long defaultTime = 0;
    Calendar calendar = null;
    long minTime = 0;
    long maxTime = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bound of 0, which is the default when the extra is missing, turns that check off in
        // submit.
        minTime = getIntent().getLongExtra("minTime",0);
        maxTime = getIntent().getLongExtra("maxTime",0);
        defaultTime = getIntent().getLongExtra("defaultTime", System.currentTimeMillis());
        Date date = new Date(defaultTime);
        this.calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.setContentView(R.layout.public_select_date_time);
        this.setTextView(R.id.txtTitle,this.getIntent().getStringExtra("title"));
        datePicker = (DatePicker)this.findViewById(R.id.datePicker);
        timePicker = (TimePicker)this.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        // Calendar.MONTH counts from zero, as DatePicker does, so the month passes through in both
        // directions unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                // Only the picked fields change; seconds and milliseconds stay as they were in
                // defaultTime and still count in the bound checks.
                calendar.set(Calendar.YEAR,year);
                calendar.set(Calendar.MONTH,month);
                calendar.set(Calendar.DATE,day);
            }
        });

        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY,hour);
                calendar.set(Calendar.MINUTE,minute);
            }
        });
    }

    public void submit(View view){

        // A time equal to minTime passes; only strictly earlier times are refused.
        if(minTime>0){
            if(calendar.getTimeInMillis()<minTime){
                this.showToast("不能早于开始时间");
                return ;
            }
        }

        if(maxTime>0){
            if(calendar.getTimeInMillis() > maxTime){
                this.showToast("不能大于结束时间");
                return ;
            }
        }

        Intent intent = new Intent();
        // Calendar is Serializable, so the whole object goes into the intent.
        intent.putExtra("date",calendar);
        setResult(RESULT_CODE_SELECT_OK,intent);
        finish();
    }
}
