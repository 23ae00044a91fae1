/*
 * Shows the signed-in user's profile tab: the avatar, the nickname, seven content counters and
 * seven badge circles, plus tap handlers that open related screens. onCreate builds the avatar
 * loader and hides the add-article button for organisation or counselor accounts. Every onResume
 * re-reads the cached user and user info and posts one request, and its reply fills the counters
 * and badges. The handlers take the tapped View and mostly start another activity, some of them
 * for a result. onActivityResult returns to login after a password change or a logout, and the
 * back key and the add button are handed to the enclosing parent activity.
 */
package com.lorrorix.kingsuper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookManagerActivity;
import com.lorrorix.kingsuper.activity.org.ShoppingCartListActivity;
import com.lorrorix.kingsuper.activity.org.order.OrderCompleteRefundListActivity;
import com.lorrorix.kingsuper.activity.org.order.OrderListActivity;
import com.lorrorix.kingsuper.activity.sys.HelpActivity;
import com.lorrorix.kingsuper.activity.sys.SystemSettingActivity;
import com.lorrorix.kingsuper.activity.user.AccountManagerActivity;
import com.lorrorix.kingsuper.activity.user.IdCardAuthActivity;
import com.lorrorix.kingsuper.activity.user.LoginActivity;
import com.lorrorix.kingsuper.activity.user.StudentAuthActivity;
import com.lorrorix.kingsuper.activity.user.UserCollectListActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.activity.user.UserFansListActivity;
import com.lorrorix.kingsuper.activity.user.UserFavListActivity;
import com.lorrorix.kingsuper.activity.user.UserFootPrintActivity;
import com.lorrorix.kingsuper.activity.user.UserSignLogActivity;
import com.lorrorix.kingsuper.activity.user.money.UserMoneyActivity;
import com.lorrorix.kingsuper.activity.user.officialLabel.OfficialLabelPageActivity;
import com.lorrorix.kingsuper.activity.user.userPage.UserPageActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import com.lorrorix.kingsuper.activity.user.UpdatePwdActivity;

public class Mine2Activity extends BaseActivity {


	/**
	 * Created in onCreate with the default head drawable as placeholder; initView relies on it, so
	 * it must exist before the first onResume, which the Android lifecycle ensures.
	 */
	AsyncLoader loader=null;
	/**
	 * Both user and userInfo are cached in onCreate and refreshed in initView on every resume;
	 * toUserInfo and toIdCardAuth read these cached values.
	 */
	User user;
	UserInfo userInfo;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_mine2);
		loader=new AsyncLoader(this,R.drawable.user_head_normal,true);
		userInfo=getCurrentUserInfo();
		user=getCurrentUser();
		// Organisation or counselor accounts do not get the add-article button.
		if(isOrgOrCounselor()){
			findViewById(R.id.imgAddArticle).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the badge first, then shows it with the number only for a positive count; for example
	 * 3 shows "3", while 0 or a negative value leaves it hidden.
	 */
	private void setRedCircle(int count,int viewId){
		findViewById(viewId).setVisibility(View.GONE);
		if(count>0){
			findViewById(viewId).setVisibility(View.VISIBLE);
			setTextView(viewId,""+count);
		}
	}
	public void renzheng(View v){
		startActivity(new Intent(this,OfficialLabelPageActivity.class));
	}

	/**
	 * The parent is cast to MainActivity, so the add button only works while this screen is
	 * embedded in one.
	 */
	public void showAdd(View v){
		MainActivity activity=(MainActivity) getParent();
		activity.showAdd(v);
	}
	/**
	 * Gives the same visible result as setRedCircle, with show and hide handled as separate
	 * branches.
	 */
	private void setCircle(int count,int viewId){

		if(count>0){
			findViewById(viewId).setVisibility(View.VISIBLE);
			setTextView(viewId,""+count);
		}else{
			findViewById(viewId).setVisibility(View.GONE);
		}
	}

	/**
	 * The tapped view's tag carries "status|payStatus"; a tag "2|1" gives status "2" and payStatus
	 * "1", while a tag "2" alone makes tags[1] throw, which is caught and leaves payStatus empty.
	 */
	public void toOrderList(View v){
		String status=v.getTag().toString();
		String[] tags=status.split("\\|");
		status=tags[0];
		String payStatus="";
		try{
			payStatus=tags[1];
		}catch (Exception e){}
		Intent intent;
		// Statuses beginning with "6" open the completed/refund order list; any other status opens
		// the general order list, with the same two extras.
		if(status.startsWith("6")){
			intent=new Intent(this,OrderCompleteRefundListActivity.class);
			intent.putExtra("status",status);
			intent.putExtra("payStatus",payStatus);
		}else{
			intent=new Intent(this,OrderListActivity.class);
			intent.putExtra("status",status);
			intent.putExtra("payStatus",payStatus);
		}
		startActivity(intent);
	}

	/**
	 * Request code 100 is shared by every for-result launch here; onActivityResult only looks at
	 * the result code.
	 */
	public void toHelp(View v){
		startActivityForResult(new Intent(this,HelpActivity.class),100);
	}
	public void toShoppingCart(View v){
		startActivityForResult(new Intent(this,ShoppingCartListActivity.class),100);
	}
	public void toDiary(View v){
		startActivity(new Intent(this,DayBookManagerActivity.class));
	}
	/**
	 * Opens the current user's page with 0 as the last argument; toImageText opens the same page
	 * with 1.
	 */
	public void toDynamic(View v){
		UserDefaultPageActivity.start(this,getCurrentUserId(),0);
	}
	public void toImageText(View v){
		UserDefaultPageActivity.start(this,getCurrentUserId(),1);
	}
	public void toFav(View v){
		startActivity(new Intent(this, UserCollectListActivity.class));
	}
	public void toHistory(View v){
		startActivity(new Intent(this, UserFootPrintActivity.class));
	}

	public void toMyFansList(View v){
		startActivity(new Intent(this, UserFansListActivity.class));
	}
	public void toMyFavList(View v){
		startActivity(new Intent(this, UserFavListActivity.class));
	}
	public void toStudentAuth(View v){
		startActivity(new Intent(this, StudentAuthActivity.class));
	}
	/**
	 * Opens a web page in UserSignLogActivity, passing a title and a URL that carries the current
	 * user id as a query parameter.
	 */
	public void toUserSign(View v){
		Intent intent=new Intent(this, UserSignLogActivity.class);
		intent.putExtra("title","签到领钱");
		intent.putExtra("url", "http://app.example/invitHtml/index.jsp?userId="+getCurrentUserId());
		startActivity(intent);
	}

	public void toUserMoney(View v){
		startActivity(new Intent(this, UserMoneyActivity.class));
	}

	/**
	 * The header and counters are reloaded on every resume, so changes made in screens opened from
	 * here show up on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		initView();

	}

	/**
	 * Re-reads the user, sets the avatar and nickname at once, then fills the counters and badges
	 * later from the server reply.
	 */
	private void initView(){
		user=getCurrentUser();
		userInfo=getCurrentUserInfo();
		loader.displayImage(SysConstant.SERVER_URL_SHOW_IMAGE+user.getUserImg(),(ImageView)findViewById(R.id.imgHead));
		setTextView(R.id.txtNickName,user.getUserNickName());

		// The only request parameter is the current user id.
		Map map=new HashMap();
		map.put("userId",getCurrentUserId());
		HttpUtil.doPost("apiUserInfo/selectUserInfoCount", map, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if(result.isSuccess()){
					// The seven text counters take the reply strings as they are, without parsing.
					setTextView(R.id.txtValue1,result.getMapList().get("diaryCount"));
					setTextView(R.id.txtValue2,result.getMapList().get("dynamicCount"));
					setTextView(R.id.txtValue3,result.getMapList().get("longGraphicCount"));
					setTextView(R.id.txtValue4,result.getMapList().get("collectCount"));
					setTextView(R.id.txtValue5,result.getMapList().get("footprintCount"));
					setTextView(R.id.txtValue6,result.getMapList().get("focusCount"));
					setTextView(R.id.txtValue7,result.getMapList().get("fansCount"));

					// Each badge count starts at 0 and stays 0 when its key is missing or not a
					// whole number, because Integer.parseInt throws and the exception is ignored;
					// such badges end up hidden.
					int status1=0;
					try{
						status1=Integer.parseInt(result.getMapList().get("daifukuanCount"));
					}catch (Exception e){}

					int status2=0;
					try{
						status2=Integer.parseInt(result.getMapList().get("weishiyongCount"));
					}catch (Exception e){}
					int status3=0;
					try{
						status3=Integer.parseInt(result.getMapList().get("daiquerenCount"));
					}catch (Exception e){}
					int status4=0;
					try{
						status4=Integer.parseInt(result.getMapList().get("daipingjiaCount"));
					}catch (Exception e){}
					int status5=0;
					try{
						status5=Integer.parseInt(result.getMapList().get("daixierijiCount"));
					}catch (Exception e){}
					int status6=0;
					try{
						status6=Integer.parseInt(result.getMapList().get("tuikuanCount"));
					}catch (Exception e){}
					int status7=0;
					try{
						status7=Integer.parseInt(result.getMapList().get("gouwucheCount"));
					}catch (Exception e){}
					// Badges one to seven follow the order of the parsed counts above.
					setRedCircle(status1,R.id.circleTab1);
					setRedCircle(status2,R.id.circleTab2);
					setRedCircle(status3,R.id.circleTab3);
					setRedCircle(status4,R.id.circleTab4);
					setRedCircle(status5,R.id.circleTab5);
					setRedCircle(status6,R.id.circleTab6);
					setRedCircle(status7,R.id.circleTab7);
				}else{
					// On failure the server message is toasted, and the counters and badges keep
					// their previous values.
					showToast(result.getMessage());
				}
			}
		});


	}
	public void toUserInfo(View v){
		UserPageActivity.start(this,user.getUserId());
	}
	public void toIdCardAuth(View v){
		// When the authentication flag equals 1, a toast is shown and the verification screen is
		// not opened.
		if(userInfo.getIsAuthentication().equals(1)){showToast("身份已认证");return;}
		startActivityForResult(new Intent(this,IdCardAuthActivity.class),100);
	}
	public void toAccount(View v){
		startActivityForResult(new Intent(this, AccountManagerActivity.class),100);
	}
	public void toSystemSettings(View v){
		startActivityForResult(new Intent(this,SystemSettingActivity.class),100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is compared, so any screen launched from here that returns one of
		// these codes triggers it; finish() removes this screen so back does not return to it.
		super.onActivityResult(requestCode, resultCode, data);
		// Both result codes send the user back to the login screen
		if(resultCode==UpdatePwdActivity.RESULT_CODE_UPDATE_OK){
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}else if(resultCode==SystemSettingActivity.RESULT_CODE_LOGIN_OUT){
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}
	}

	String msgs="";
	/**
	 * Each message shows the current msgs text as a toast; the message's own fields are ignored.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			showToast(msgs);
		}
	};

	@Override
	public void onBackPressed() {
		// Back presses go to the parent activity that embeds this screen, which decides what back
		// does.
		this.getParent().onBackPressed();
	}
	int count1=0,count2,count3,count4,count5,count6;
}
