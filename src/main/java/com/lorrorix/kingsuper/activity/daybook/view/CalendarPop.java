/*
 * Shows a month calendar popup for one daybook and marks past days as written or not written. Each
 * month that is loaded runs LoadMonthData. Its doInBackground posts the month and daybook id,
 * stores each returned diary under its midnight Calendar with flag "true", and then fills the rest
 * of that month's days, from the daybook's createTime up to now, with flag "false". onPostExecute
 * turns calendarData into the calendar's scheme dates. calendarData is shared by the task and the
 * view code, which synchronize on it. Selecting a day reports it to OnDateSetListener as numbers,
 * a zero-padded string and a Date.
 */
package com.lorrorix.kingsuper.activity.daybook.view;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.haibin.calendarview.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarPop {

    PopupWindow popupWindow;
    View view;
    BaseActivity baseActivity;
    private OnDateSetListener onDateSetListener;
    CalendarView calendarView;
    Map<String, String> daybook;
    Calendar now;
    /**
     * Keys are local-midnight Calendars with zero milliseconds, and Calendar.equals compares the
     * instant as well as settings, so a lookup only matches a Calendar built at exactly that
     * midnight.
     */
    Map<Calendar,Map<String,String>> calendarData = Collections.synchronizedMap(new HashMap<Calendar,Map<String,String>>());
    List<String > alreadyMonth = new ArrayList<>();

    public boolean hasFlag(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Map map = calendarData.get(calendar);
        // Only a stored flag equal to "true" counts. A date that is not exactly local midnight
        // finds no entry and gives false.
        if(map != null && map.get("flag") != null && map.get("flag").equals("true") ){
            return true;
        }
        return false;
    }

    private void refreshCalendarData(){
        List<com.haibin.calendarview.Calendar> yesList = new ArrayList<>();
        List<com.haibin.calendarview.Calendar> noList = new ArrayList<>();
        synchronized (calendarData) {
        Set<Calendar> calendarSet = calendarData.keySet();
        Iterator iterator = calendarSet.iterator();
        while (iterator.hasNext()){
            Calendar calendar = (Calendar)iterator.next();
            Map<String,String> data = calendarData.get(calendar);

            com.haibin.calendarview.Calendar calendar1 = new com.haibin.calendarview.Calendar();
            calendar1.setYear(calendar.get(Calendar.YEAR));
            // java.util.Calendar months start at 0 and the library's start at 1, so January goes
            // from 0 to 1.
            calendar1.setMonth(calendar.get(Calendar.MONTH)+1);
            calendar1.setDay(calendar.get(Calendar.DATE));

            // Both places that write calendarData set flag, so every entry has one.
            if(data.get("flag").equals("true")){
                yesList.add(calendar1);
            }else{
                noList.add(calendar1);
            }
        }
        }
        // These lists are published through static fields of CustMonthView, which all its
        // instances share. They are cleared when the popup is dismissed.
        CustMonthView.schemeDateYes = yesList;
        CustMonthView.schemeDateNo = noList;

        List<com.haibin.calendarview.Calendar> dataList = new ArrayList<>();
        dataList.addAll(yesList);dataList.addAll(noList);
        calendarView.setSchemeDate(dataList);
    }
    public CalendarPop(BaseActivity baseActivity,Map<String,String> daybook,OnDateSetListener onDateSetListener){
        this.daybook = daybook;
        this.baseActivity = baseActivity;
        this.onDateSetListener = onDateSetListener;
    }
    public void show(View view){

        // now tracks the month on screen and starts at the current date.
        now = Calendar.getInstance();

        this.view = LayoutInflater.from(baseActivity).inflate(R.layout.day_book_info_calendar_pop, null);
        calendarView = (CalendarView)this.view.findViewById(R.id.calendarView);

        this.view.findViewById(R.id.touming).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        this.view.findViewById(R.id.imgLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add clamps the day to the target month's length, so 31 March minus one
                // month gives the last day of February.
                now.add(Calendar.MONTH,-1);
                calendarView.scrollToCalendar(now.get(Calendar.YEAR),now.get(Calendar.MONTH)+1,now.get(Calendar.DATE),true);
            }
        });
        this.view.findViewById(R.id.imgRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                now.add(Calendar.MONTH,1);
                calendarView.scrollToCalendar(now.get(Calendar.YEAR),now.get(Calendar.MONTH)+1,now.get(Calendar.DATE),true);
            }
        });





        baseActivity.setTextView(R.id.txtDesc,now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",this.view);

        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // The day is set to 1 before month and year change, so a long month does not roll
                // into the next one. The old day is then clamped: now on 31 January moved to
                // February 2023 gives min(31,28)=28.
                int keepDay = now.get(Calendar.DATE);
                now.set(Calendar.DATE,1);
                now.set(Calendar.MONTH,month-1);
                now.set(Calendar.YEAR,year);
                now.set(Calendar.DATE,Math.min(keepDay,now.getActualMaximum(Calendar.DATE)));
                baseActivity.setTextView(R.id.txtDesc,year + "年" + month + "月",CalendarPop.this.view);

                //查询当月数据
                Calendar c = Calendar.getInstance();
                c.setTime(now.getTime());
                // c is moved to day 1 of the month after the shown one. It serves as the shown
                // month's end, compared with the daybook's creation time.
                c.add(Calendar.MONTH,1);
                c.set(Calendar.DATE,1);
                c.set(Calendar.HOUR,0);
                c.set(Calendar.MINUTE,0);
                c.set(Calendar.MILLISECOND,0);

                Date now1 = now.getTime();

                try {
                    // The load runs only if the shown month ends after the daybook was created and
                    // the day held in now, at 00:00:01, is already past. If createTime cannot be
                    // parsed, the error is logged and nothing is loaded.
                    if(c.getTimeInMillis() > Long.parseLong(daybook.get("createTime")) ){

                        now1.setHours(0);now1.setMinutes(0);now1.setSeconds(1);
                        if(now1.getTime() < System.currentTimeMillis()){
                            // The month key is unpadded year and month, such as "2024-3", which
                            // matches the "yyyy-M" pattern parsed in refreshCalendarDataByMonth.
                            new LoadMonthData(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH)+1)).execute();
                        }
                    }
                }catch (Exception e){e.printStackTrace();}

            }
        });
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(com.haibin.calendarview.Calendar calendar, boolean b) {
                // The listener acts only when the second argument is true.
                if(b){

                    if(onDateSetListener !=null){
                        // Month and day are zero-padded, so 2024, 3, 5 gives "2024-03-05". date
                        // stays null if parsing fails.
                        String month = calendar.getMonth()<10?"0"+ calendar.getMonth():calendar.getMonth()+"";
                        String day = calendar.getDay()<10?"0"+ calendar.getDay():calendar.getDay()+"";
                        String dateString = calendar.getYear() + "-" + month + "-" + day;

                        Date date = null;
                        try{
                            date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
                        }catch (Exception e){}
                        onDateSetListener.onDateSet(calendar.getYear(),calendar.getMonth(),calendar.getDay(),dateString,date);
                    }
                }
            }
        });

        popupWindow = new PopupWindow(this.view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CustMonthView.schemeDateYes = null;
                CustMonthView.schemeDateNo  = null;
            }
        });

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The popup opens below the anchor view passed to show, and the first month load starts
        // after that.
        popupWindow.showAsDropDown(view);

        // The first month load runs without the createTime and past-date checks that month changes
        // apply.
        new LoadMonthData(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1)).execute();
    }
    /**
     * hide must be called while the popup is showing, because it dismisses popupWindow and then
     * sets it to null.
     */
    public void hide(){
        popupWindow.dismiss();
        popupWindow = null;

    }

    public interface OnDateSetListener{
        void onDateSet(int year,int month,int day,String dateString,Date date);
    }

    class LoadMonthData extends AsyncTask {
        private String month;

        public LoadMonthData(String month){
            this.month = month;
        }

        @Override
        public String doInBackground(String[] params) {
            //加载本月月日记的总数
            try{

                Map<String, String> data = new HashMap<>();
                data.put("date", this.month);
                data.put("daybookId",daybook.get("daybookId"));
                data.put("userId", baseActivity.getCurrentUserId());
                ActionResult result = HttpUtil.doPost("apiDiary/selectDiaryByDaybookIdAndMonth", data);
                if (result.isSuccess()) {
                    synchronized (calendarData) {
                    // Each returned diary is marked "true" and keyed by the day of its createTime.
                    // Several diaries on the same day collapse into one entry, and the last one
                    // stored wins.
                    for(int i = 0 ; i<result.getResultList().size() ; i++){
                        Map<String,String> map = (Map)result.getResultList().get(i);
                        map.put("flag","true");
                        calendarData.put( getCalendar(map.get("createTime")),map );
                    }
                    //根据日记簿的创建时间加载未书写的日记数据
                    long createTime = Long.parseLong(daybook.get("createTime"));
                    // This runs after the written days are stored, so its containsKey check leaves
                    // those days marked "true".
                    refreshCalendarDataByMonth(createTime);

                    alreadyMonth.add(this.month);
                    }
                }else{
                    // A failed result returns the server's message. onPostExecute still refreshes
                    // from whatever calendarData already holds.
                    return result.getMessage();
                }

            }catch (Exception e){
                e.printStackTrace();
                return "获取当月数据失败";
            }

            return "success";
        }

        //设置日历控件的数据
        private void refreshCalendarDataByMonth(long createTime){

            try{
                // The days come from this.month, the month that was requested.
                Calendar monthCalendar = Calendar.getInstance();
                // Parsing "yyyy-M" gives the first day of that month, and its length decides the
                // days that are checked.
                monthCalendar.setTime(new SimpleDateFormat("yyyy-M").parse(this.month));
                List<String> dayList = getDayListOfMonth(monthCalendar);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date;
                for(String day:dayList){
                    date = sdf.parse(day);
                    // A day is kept if its last second is at or after createTime, so the creation
                    // day itself counts. For a daybook created at 10:00 on the 5th, 23:59:59 on
                    // the 5th passes. The check on the day's start then keeps today and drops
                    // future days.
                    date.setHours(23);date.setMinutes(59);date.setSeconds(59);
                    //如果在日记簿的创建时间之后
                    if( date.getTime() >= createTime ){
                        date.setHours(0);date.setMinutes(0);date.setSeconds(0);
                        if(date.getTime() < System.currentTimeMillis()){
                            //标记没有写的日记
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // Days already present, which are the written ones, keep their "true"
                            // flag.
                            if(!calendarData.containsKey(calendar)) {
                                calendarData.put(calendar, ToolUtil.createMap("flag", "false"));
                            }
                        }
                    }
                }
            }catch (Exception e){
            }
        }
        //获取某个月的天
        public List<String>  getDayListOfMonth(Calendar calendar) {
            List<String> list = new ArrayList<String>();

            // 年
            int year = calendar.get(Calendar.YEAR);
            //月
            int month = calendar.get(Calendar.MONTH) + 1;
            // 获取某月最大天数
            int lastDay = calendar.getActualMaximum(Calendar.DATE);

            // Builds zero-padded dates, so February 2024 gives "2024-02-01" through "2024-02-29".
            for (int i = 1; i <= lastDay; i++) {

                String monthS = month+"";
                if(month<10) monthS = "0" + month;
                String dayS = "" + i;
                if(i<10) dayS = "0" + i;
                list.add(year+"-"+monthS+"-"+dayS);
            }
            return list;
        }

        /**
         * Turns an epoch-millisecond string into a Calendar with hours, minutes, seconds and
         * milliseconds set to zero in local time. Returns null if the string cannot be parsed.
         */
        private Calendar getCalendar(String date){
            try{
                Calendar calendar = Calendar.getInstance();
                Date date1 = new Date(Long.parseLong(date));
                // Date's setters work in local time, and the milliseconds are cleared separately
                // on the Calendar, so keys match the midnight keys made in
                // refreshCalendarDataByMonth.
                date1.setHours(0);date1.setMinutes(0);date1.setSeconds(0);
                calendar.setTime(date1);
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar;
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs whatever the result string is, so the scheme dates always reflect the current
            // calendarData.
            refreshCalendarData();//更新日历控件数据
        }
    }
}
