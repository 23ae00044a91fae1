/*
 * Lets the user review and edit their profile (head image, nickname, gender, birthday, country,
 * school, major, entry year and education) and save it to the server. onCreate seeds the country,
 * school and major maps from the cached UserInfo. Screen pickers report back through
 * onActivityResult, sorted by result code, while dialog pickers write straight into the string
 * fields. submit builds a request from set or changed values and uploads a new head image first
 * when one was chosen. submitInfo then posts it and, on success, updates the cached User and
 * UserInfo and finishes. When isOrgOrCounselor() holds, every handler returns at once, so the page
 * is read-only.
 */
package com.lorrorix.kingsuper.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.activity.util.SelectCountryActivity;
import com.lorrorix.kingsuper.activity.util.SelectMajorActivity;
import com.lorrorix.kingsuper.activity.util.SelectSchoolActivity;
import com.lorrorix.kingsuper.activity.util.SelectXueLiActivity;
import com.lorrorix.kingsuper.activity.util.SelectYearActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 完善个人信息
 *
 */
public class UserInfoActivity extends BaseActivity {

	/**
	 * Passed to setResult after a successful save so the launching screen can tell that an update
	 * happened.
	 */
	public static final int RESULT_CODE_UPDATE_OK = 324222436;

	AsyncLoader loader=null;

	/**
	 * Cached profile objects; submit and submitInfo change them and hand them back through
	 * updateCurrentUser and updateCurrentUserInfo.
	 */
	User user;
	UserInfo userInfo;

	/**
	 * Values chosen on this screen; an empty string means not chosen, and submit sends a field
	 * only when its value is non-empty. userImg holds a local file path, not a URL.
	 */
	String userImg="";
	String sex="";
	String nickName="";
	String bitthday="";
	String xueLi="";
	String year="";


	/**
	 * Current selections: school keyed by schoolId and schoolName, major by majorName, country by
	 * id and areaName. Null marks a selection cleared after its parent choice changed.
	 */
	Map<String, String> school=null;
	Map<String, String> major=null;
	Map<String, String> country=null;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);

		loader=new AsyncLoader(this, R.drawable.user_head_normal, true);

		userInfo=getCurrentUserInfo();
		user=getCurrentUser();
		// Seeding from the stored profile lets submit's required country and school checks pass
		// without re-picking, and its id comparisons send only real changes.
		school=new HashMap<>();
		school.put("schoolId", userInfo.getSchoolId());
		major=new HashMap<>();
		major.put("majorName", userInfo.getMajor());
		country=ToolUtil.createMap(new String[]{"id", "areaName"},
				new String[]{userInfo.getCountryId(), userInfo.getCountryName()});

		initView();
		
		// Read-only mode hides the save button, the tip text and all nine row arrows; each handler
		// also checks this and returns.
		if(isOrgOrCounselor()){
			findViewById(R.id.btnSubmit).setVisibility(View.GONE);
			setTextView(R.id.txtTip1, " ");
			findViewById(R.id.listRightIcon_01).setVisibility(View.GONE);
			findViewById(R.id.listRightIcon_02).setVisibility(View.GONE);
			findViewById(R.id.listRightIcon_03).setVisibility(View.GONE);
			findViewById(R.id.listRightIcon_04).setVisibility(View.GONE);
			findViewById(R.id.listRightIcon_05).setVisibility(View.GONE);
			findViewById(R.id.listRightIcon_06).setVisibility(View.GONE);
			findViewById(R.id.listRightIcon_07).setVisibility(View.GONE);
			findViewById(R.id.listRightIcon_08).setVisibility(View.GONE);
			findViewById(R.id.listRightIcon_09).setVisibility(View.GONE);
		}
		
	}
	
	
	private void initView(){
		// The head image is fetched from the server image URL with the stored image path appended.
		loader.displayImage(SysConstant.SERVER_URL_SHOW_IMAGE+user.getUserImg(),
				(ImageView) findViewById(R.id.imgHead));
		setTextView(R.id.txtNickName, user.getUserNickName());
		setTextView(R.id.txtRealName, userInfo.getRealName());
		setTextView(R.id.txtSex, userInfo.getGenderName());
		setTextView(R.id.txtBirthday, userInfo.getBirthName());
		setTextView(R.id.txtCountryName, userInfo.getCountryName());
		setTextView(R.id.txtSchoolName, userInfo.getSchoolName());
		setTextView(R.id.txtMajorName, userInfo.getMajor());
		setTextView(R.id.txtYear, userInfo.getSchoolYear());
		setTextView(R.id.txtXueLi, userInfo.getEducationBackground());
	}
	
	/**
	 * 选择国家
	 */
	public void selectCountry(View view){
		if(isOrgOrCounselor()){
			return;
		}
		Intent intent=new Intent(this, SelectCountryActivity.class);
		// Every screen picker uses request code 100, so onActivityResult tells results apart by
		// each picker's own result code instead.
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 身份验证
	 */
	public void toIdCardAuth(View view){
		if(isOrgOrCounselor()){
			return;
		}
		Intent intent=new Intent(this, IdCardAuthActivity.class);
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 选择头像
	 */
	public void selectHead(View view){
		if(isOrgOrCounselor()){
			return;
		}
		showSelectImage(true, new OnImageSelectListener() {
			@Override
			public void onSelect(String imagePath) {
				userImg=imagePath;
				loader.displayImageWithFile(userImg, (ImageView) findViewById(R.id.imgHead));
			}
		});
	}
	
	/**
	 * 选择性别
	 */
	public void selectSex(View view){
		if(isOrgOrCounselor()){
			return;
		}
		super.selectSex(new OnSexSelectListener() {
			@Override
			public void onResult(String sex, String sexName) {
				setTextView(R.id.txtSex, sexName);
				// Qualified with the outer class because the callback parameter named sex hides
				// the field.
				UserInfoActivity.this.sex=sex;
			}
		});
	}
	
	/**
	 * 选择生日
	 */
	public void selectBirthday(View view){
		if(isOrgOrCounselor()){
			return;
		}
		showSelectDate(true, true, System.currentTimeMillis(), new OnDateSelectListener() {
			@Override
			public void onSelect(int year, int month, int day, String date) {
				setTextView(R.id.txtBirthday, date);
				// The date string is kept as given; submit appends a midnight time to it.
				bitthday=date;
			}
		});
	}
	
	/**
	 * 修改昵称
	 */
	public void updateUserName(final View view){
		if(isOrgOrCounselor()){
			return;
		}
		// The input dialog starts from the nickname currently shown.
		toInput("昵称", "请输入昵称", new OnInputListener(getTextView(R.id.txtNickName).getText().toString()) {
			@Override
			public void onInput(String result) {
				setTextView(R.id.txtNickName, result);
				nickName=result;
			}
		});
	}
	
	/**
	 * 去选择学校
	 */
	public void toSelectSchool(View view){
		if(isOrgOrCounselor()){
			return;
		}
		Intent intent=new Intent(this, SelectSchoolActivity.class);
		// Limits the school list to the selected country's id.
		intent.putExtra("schoolArea", country.get("id"));
		intent.putExtra("isShowRightButton", false);
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 去选择专业
	 */
	public void toSelectZhuanYe(View view){
		if(isOrgOrCounselor()){
			return;
		}
		// school is null after a new country was picked and before a school is chosen.
		if(school==null){
			showToast("请先选择学校");
			return;
		}
		Intent intent=new Intent(this, SelectMajorActivity.class);
		intent.putExtra("schoolId", school.get("schoolId"));
		startActivityForResult(intent, 100);
	}
	
	
	/**
	 * 选择入学年份
	 */
	public void selectYear(View view){
		if(isOrgOrCounselor()){
			return;
		}
		Intent intent=new Intent(this, SelectYearActivity.class);
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 选择学历
	 */
	public void selectXueLi(View view){
		if(isOrgOrCounselor()){
			return;
		}
		Intent intent=new Intent(this, SelectXueLiActivity.class);
		startActivityForResult(intent, 100);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// School result: show its name and clear the major, since it belonged to the old school,
		// then open the major picker for the new school.
		if(resultCode==SelectSchoolActivity.RESULT_CODE_SELECT_OK){
			school=getIntentData(data);
			if (school != null&&school.size()>0) {
				setTextView(R.id.txtSchoolName, school.get("schoolName"));
				major=null;
				setTextView(R.id.txtMajorName, "");
				toSelectZhuanYe(null);
			}
		}else if(resultCode==SelectMajorActivity.RESULT_CODE_SELECT_OK){
			major=getIntentData(data);
			setTextView(R.id.txtMajorName, major.get("majorName"));
		}else if(resultCode==SelectXueLiActivity.RESULT_CODE_SELECT_OK){
			xueLi=data.getStringExtra("data");
			setTextView(R.id.txtXueLi, xueLi);
		}else if(resultCode==SelectYearActivity.RESULT_CODE_SELECT_OK){
			year=data.getStringExtra("data");
			setTextView(R.id.txtYear, year);
		}else if(resultCode==SelectCountryActivity.RESULT_CODE_SELECT_OK){
			// Country result: school and major depend on the country, so both are cleared and the
			// school picker opens, filtered by the new id.
			country=getIntentData(data);
			setTextView(R.id.txtCountryName, country.get("areaName"));
			school=null;
			setTextView(R.id.txtSchoolName, "");
			major=null;
			setTextView(R.id.txtMajorName, "");
			toSelectSchool(null);
		}
	}
	
	
	/**
	 * 提交修改
	 */
	public void submit(View view){
		if(isOrgOrCounselor()){
			return;
		}
		final Map<String, String> map=new HashMap<>();
		map.put("userId", user.getUserId());
		// Each optional field is sent, and copied into the cached object, only when the user set
		// it on this screen.
		if(ToolUtil.stringNotNull(nickName)){
			map.put("userNickName", nickName);
			user.setUserNickName(nickName);
		}
		if(ToolUtil.stringNotNull(sex)){
			map.put("gender", sex);
			user.setGender(sex);
		}
		if(ToolUtil.stringNotNull(bitthday)){
			// The server takes a date-time: a picked date D is sent as "D 00:00:00".
			map.put("birth", bitthday +" 00:00:00");
			userInfo.setBirth(bitthday + " 00:00:00");
		}
		if(ToolUtil.stringNotNull(xueLi)){
			map.put("educationBackground", xueLi);
			userInfo.setEducationBackground(xueLi);
		}
		if(ToolUtil.stringNotNull(year)){
			map.put("schoolYear", year);
			userInfo.setSchoolYear(year);
		}
		// Country and school are required; if either is missing the save stops before any request
		// is made.
		if(country==null||country.size()<=0||ToolUtil.stringIsNull(country.get("id"))){
			showToast("请选择国家");
			return;
		}
		if(school==null||school.size()<=0||ToolUtil.stringIsNull(school.get("schoolId"))){
			showToast("请选择学校");
			return;
		}
		// Ids and major are sent only when they differ from the stored profile; a school whose
		// schoolId equals userInfo.getSchoolId() is left out.
		if(country!=null&&country.get("id")!=null&&!country.get("id").equals(userInfo.getCountryId())){
			map.put("countryId", country.get("id"));
		}
		if(school!=null&&school.get("schoolId")!=null&&!school.get("schoolId").equals(userInfo.getSchoolId())){
			map.put("schoolId", school.get("schoolId"));
		}
		if(major!=null&&major.get("majorName")!=null&&!major.get("majorName").equals(userInfo.getMajor())){
			map.put("major", major.get("majorName"));
		}
		
		// The wait indicator stays up across both requests; hideWait runs on upload failure or
		// when submitInfo's response arrives.
		showWaitTranslate("正在保存...");
		// A new head image is uploaded first, because the update request carries the returned URL,
		// not the local file.
		if(ToolUtil.stringNotNull(userImg)){
			Map<String, Object> fileMap=new HashMap<>();
			fileMap.put("file", new File(userImg));
			HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileMap, new OnHttpResultListener() {
				@Override
				public void onResult(ActionResult actionResult) {
					if(actionResult.isSuccess()){
						map.put("userImg", actionResult.getMapList().get("url"));
						user.setUserImg(actionResult.getMapList().get("url"));
						submitInfo(map);
					}else{
						hideWait();
						showToast(actionResult.getMessage());
					}
				}
			});
		}else{
			submitInfo(map);
		}
		
	}
	
	private void submitInfo(final Map<String, String> map){
		HttpUtil.doPost("apiUserInfo/updateUserInfo", map, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult actionResult) {
				hideWait();
				if(actionResult.isSuccess()){
					// The map carries only ids, so display names come from the country and school
					// selections still held in the fields.
					if(map.containsKey("countryId")){
						userInfo.setCountryId(map.get("countryId"));
						userInfo.setCountryName(country.get("areaName"));
					}
					if(map.containsKey("schoolId")){
						userInfo.setSchoolId(map.get("schoolId"));
						userInfo.setSchoolName(school.get("schoolName"));
					}
					if(map.containsKey("major")){
						userInfo.setMajor(map.get("major"));
					}
					updateCurrentUser(user);
					updateCurrentUserInfo(userInfo);
					// The broadcast lets other screens reload profile data; then the caller
					// receives RESULT_CODE_UPDATE_OK and this screen closes.
					sendBroadcast(new Intent("action.refresh.user_info"));
					showToast("保存成功");
					setResult(RESULT_CODE_UPDATE_OK);
					//返回用户界面
					finish();
				}else{
					showToast(actionResult.getMessage());
				}
			}
		});
	}
	
	
}
