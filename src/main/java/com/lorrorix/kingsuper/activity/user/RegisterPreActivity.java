/*
 * Runs the registration pre-screen as a chain of picker screens: on start it opens the status
 * picker, and each successful pick in onActivityResult opens the next step (status, then country,
 * then school, then submit). Cancelling a step reopens the one before it, and cancelling the first
 * step closes the screen. The picked values are held in shared fields: isGraduation, country,
 * school and major come from their pickers, and year and xueLi stay empty unless their pickers are
 * opened by view clicks. toFillUserInfo forwards all of them to FillUserInfoActivity, and a
 * success result from it is passed back to this screen's caller.
 */
package com.lorrorix.kingsuper.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
import com.lorrorix.kingsuper.activity.util.SelectCurrentStatusActivity;
import com.lorrorix.kingsuper.activity.util.SelectMajorActivity;
import com.lorrorix.kingsuper.activity.util.SelectSchoolActivity;
import com.lorrorix.kingsuper.activity.util.SelectXueLiActivity;
import com.lorrorix.kingsuper.activity.util.SelectYearActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.Map;

public class RegisterPreActivity extends BaseActivity {

    /**
     * Loaded in onCreate but not read anywhere in this class.
     */
    UserInfo userInfo ;
    User user;
    String year="",xueLi="",isGraduation="";

    /**
     * Each map is filled from a picker result by getIntentData; school and major are read by the
     * keys schoolId/schoolName and majorId/majorName, country by id.
     */
    Map<String,String> country,major,school;


    /**
     * Request codes used only to route cancelled results back one step; the major, year and
     * education pickers all share the literal 100 instead.
     */
    int REQUEST_CODE_STATUS = 900 ;
    int REQUEST_CODE_COUNTRY = 901;
    int REQUEST_CODE_SCHOOL = 902;
    int REQUEST_CODE_FILL_USER = 903;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_pre);
        userInfo = getCurrentUserInfo() ;
        user =    getCurrentUser() ;

        // Starts the wizard at once, so the status picker opens before the user touches this
        // screen.
        toSelectStatus(null);
    }

    public void toSelectCountry(View view){
        Intent intent = new Intent(this, SelectCountryActivity.class);
        // Status value "3" changes both the country picker's title and, in toSelectSchool, whether
        // the school picker shows its right button.
        if(isGraduation !=null && isGraduation.equals("3"))
            intent.putExtra("title","请选择想去的国家");
        else
            intent.putExtra("title","请选择大学");
        startActivityForResult(intent,REQUEST_CODE_COUNTRY);
    }

    public void toSelectStatus(View view){
        startActivityForResult(new Intent(this,SelectCurrentStatusActivity.class),REQUEST_CODE_STATUS);
    }

    public void toSelectSchool(View view){
            Intent intent = new Intent(this,SelectSchoolActivity.class);
            // The school picker is filtered by the id of the chosen country, so this needs country
            // to be set first; the wizard only reaches here after a country result or with a
            // school already chosen.
            intent.putExtra("schoolArea",country.get("id"));
            if(isGraduation !=null && isGraduation.equals("3"))
            intent.putExtra("isShowRightButton",true);
            else
                intent.putExtra("isShowRightButton",false);
            startActivityForResult(intent,REQUEST_CODE_SCHOOL);

    }
    public void toSelectZhuanYe(View view){
        // A major list only makes sense for a chosen school, so without a schoolId the picker is
        // not opened.
        if (school == null || ToolUtil.stringIsNull(school.get("schoolId"))){
            showToast("请先选择学校");
            return;
        }
        Intent intent = new Intent(this, SelectMajorActivity.class);
        intent.putExtra("schoolId",school.get("schoolId"));
        startActivityForResult(intent,100);
    }
    public void selectYear(View view){
        startActivityForResult(new Intent(this, SelectYearActivity.class),100);
    }
    public void selectXueLi(View view){
        startActivityForResult(new Intent(this, SelectXueLiActivity.class),100);
    }
    public void submit(View view){
        // Only the study status is required here; school, major, country, year and education are
        // forwarded only if set.
        if(ToolUtil.stringIsNull(isGraduation)){
            showToast("请选择当前学习状态");
            return;
        }
        toFillUserInfo();

    }


    private void toFillUserInfo(){
        Intent intent = new Intent(this,FillUserInfoActivity.class);
        // Each optional pick adds its extras only when chosen, so FillUserInfoActivity gets no
        // extra at all for a skipped step.
        if (school != null) {
            intent.putExtra("schoolId", school.get("schoolId"));
            intent.putExtra("schoolName",school.get("schoolName"));
        }
        if (major != null) {
            intent.putExtra("majorId", major.get("majorId"));
            intent.putExtra("majorName", major.get("majorName"));
        }
        if (country != null) {
            intent.putExtra("countryId", country.get("id"));
        }

        intent.putExtra("isGraduation",isGraduation);
        intent.putExtra("year",year);
        intent.putExtra("xueLi",xueLi);
        startActivityForResult(intent,REQUEST_CODE_FILL_USER);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are matched by result code before request code, so each picker's
        // RESULT_CODE_SELECT_OK must differ from the others and from cancel codes, or a pick would
        // be routed to the wrong branch.
        if(resultCode==SelectCurrentStatusActivity.RESULT_CODE_SELECT_OK) {
            isGraduation = data.getStringExtra("data");
            setTextView(R.id.txtIsGraduation, data.getStringExtra("name"));
            // Picking a status moves straight on to the country step.
            toSelectCountry(null);
        }
        else if(resultCode == SelectCountryActivity.RESULT_CODE_SELECT_OK){
            country = getIntentData(data);

            // The school picker opens automatically only while no school is chosen; changing the
            // country later just stores it.
            if (school == null || ToolUtil.stringIsNull(school.get("schoolId")))
                toSelectSchool(null);
        }
        else if(resultCode == SelectSchoolActivity.RESULT_CODE_SELECT_OK){

            school = getIntentData(data);
            if(school!=null && !ToolUtil.stringIsNull(school.get("schoolId"))) {
                setTextView(R.id.txtSchoolName, school.get("schoolName"));
                // A new school clears the major, because majors are listed per school.
                major = null;

                setTextView(R.id.txtMajorName, "");
                // Whether or not a school came back, the flow moves on to submit, which opens the
                // fill-in screen once a status is set.
                submit(null);
            }
            else
                submit(null);
        }
        else if(resultCode == SelectMajorActivity.RESULT_CODE_SELECT_OK){
            major = getIntentData(data);
            setTextView(R.id.txtMajorName, major.get("majorName"));
        }
        else if(resultCode == SelectXueLiActivity.RESULT_CODE_SELECT_OK){
            xueLi = data.getStringExtra("data");
            setTextView(R.id.txtXueLi, xueLi);
        }
        else if(resultCode==SelectYearActivity.RESULT_CODE_SELECT_OK){
            year = data.getStringExtra("data");
            setTextView(R.id.txtYear, year);
        }
        else if(resultCode==FillUserInfoActivity.RESULT_CODE_SUCCESS){
            // Passes the fill-in screen's success result and data up to this screen's caller and
            // closes.
            setResult(resultCode,data);
            finish();
        }
        else if(requestCode==REQUEST_CODE_STATUS)
            finish();
        else if(requestCode==REQUEST_CODE_COUNTRY)
            toSelectStatus(null);
        else if(requestCode==REQUEST_CODE_SCHOOL)
            toSelectCountry(null);
        else if(requestCode == REQUEST_CODE_FILL_USER){
            // Returning from the fill-in screen goes back to the school picker if a school was
            // chosen, else to the country picker.
            if(school!=null && !ToolUtil.stringIsNull(school.get("schoolId"))) {
                toSelectSchool(null);
            }
            else
                toSelectCountry(null);
        }
        else if(requestCode != 100)
            finish();
    }
}
