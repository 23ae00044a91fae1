/*
 * Opens a user's profile page. The static start helpers put the target user id, plus an optional
 * sport user id, page index or hidden tab indexes, into an Intent. onCreate re-targets that same
 * Intent to UserPageActivity and finishes, so the extras pass on unchanged. The other methods
 * drive a profile screen: loadUser posts for the profile and, when a sport user id is set, for
 * education records, and initView and initEduView show the results. The map that initView stores
 * in data backs the avatar viewer, chat and follow toggle, and a successful follow change or
 * profile edit calls loadUser again.
 */
package com.lorrorix.kingsuper.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.common.BaseVideoFragment;
import com.lorrorix.kingsuper.activity.user.fragment.DiaryFragment;
import com.lorrorix.kingsuper.activity.user.fragment.DynamicFragment;
import com.lorrorix.kingsuper.activity.user.fragment.ViewPagerAdapter;
import com.lorrorix.kingsuper.activity.user.userPage.UserPageActivity;
import com.lorrorix.kingsuper.activity.util.ImageViewActivity;
import com.lorrorix.kingsuper.model.SportUserEdu;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.BitmapBlurUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDefaultPageActivity extends BaseActivity implements OnRefreshListener,
		AppBarLayout.OnOffsetChangedListener {
	User user;
	UserInfo userInfo;
	ImageView bgMine, btnBack;
	ImageView imgHead;
	Toolbar mToolbar1;
	DiaryFragment diaryFragment;
	DynamicFragment dynamicFragment;
	private List<BaseFragment> fragmentList;
	AsyncLoader loaderHead = null;
	SmartRefreshLayout mRefreshLayout;
	ViewPagerAdapter mViewPagerAdapter;
	ViewPager viewPager;
	/**
	 * Tab indexes that startByHiddenIndex sends under the hiddenIndex extra.
	 */
	int[] hiddenIndex;

	/**
	 * Id of the user whose page is shown; it is sent as toUserId and ffUserId and used as the chat
	 * target. It starts as an empty string, not null.
	 */
	String dataUserId = "";
	/**
	 * loadUser fetches education records only when this is non-empty.
	 */
	String sportUserId = "";
	/**
	 * Profile map last passed to initView. It starts empty, so lookups such as userImg,
	 * userNickName or isFocus give null until a load succeeds.
	 */
	Map<String, String> data = new HashMap<String, String>();

	public static void start(Context context, String userId) {
		Intent intent = new Intent(context, UserDefaultPageActivity.class);
		intent.putExtra("dataUserId", userId);
		context.startActivity(intent);
	}
	
	/**
	 * The varargs indexes travel as one int[] extra; a call with no indexes stores an empty array.
	 */
	public static void startByHiddenIndex(Context context, String userId,int... index) {
		Intent intent = new Intent(context, UserDefaultPageActivity.class);
		intent.putExtra("dataUserId", userId);
		intent.putExtra("hiddenIndex", index);
		context.startActivity(intent);
	}

	/**
	 * Adds sportUserId, which makes loadUser also request that user's education records.
	 */
	public static void start(Context context, String userId, String sportUserId) {
		Intent intent = new Intent(context, UserDefaultPageActivity.class);
		intent.putExtra("dataUserId", userId);
		intent.putExtra("sportUserId", sportUserId);
		context.startActivity(intent);
	}

	int pageIndex = 0;

	public static void start(Context context, String userId, int pageIndex) {
		Intent intent = new Intent(context, UserDefaultPageActivity.class);
		intent.putExtra("dataUserId", userId);
		intent.putExtra("pageIndex", pageIndex);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The incoming Intent, with every extra the start helpers set, is reused for
		// UserPageActivity. finish() then removes this activity, so Back returns to the caller
		// instead of here.
		Intent intent = getIntent();
		intent.setClass(this, UserPageActivity.class);
		startActivity(intent);
		finish();
	}

	public void toFav(View view){
			UserFavListActivity.start(this, dataUserId);
	}
	
	public void toFans(View view){
		UserFansListActivity.start(this, dataUserId);
	}

	/**
	 * Shows the userImg value from the last loaded profile; before any load that value is null.
	 */
	public void showHead(View view) {
		ImageViewActivity.start(this, view, data.get("userImg"));
	}

	/**
	 * Posts for dataUserId's profile as seen by the current user. The reply's userVo entry becomes
	 * a map for initView, and a failure shows the server message. The local map shadows the data
	 * field, so only initView replaces the field.
	 */
	private void loadUser() {
		Map<String, String> data = new HashMap<>();
		data.put("toUserId", dataUserId);
		data.put("pageSize", "0");
		data.put("pageNum", "1");
		data.put("userId", getCurrentUserId());
		data.put("type", "0");
		HttpUtil.doPost("apiMyDynamic/personalHomepage", data,
				new OnHttpResultListener() {
					@Override
					public void onResult(ActionResult result) {
						if (result.isSuccess()) {
							initView(ToolUtil.jsonToMap(result.getMapList()
									.get("userVo")));
						} else {
							showToast(result.getMessage());
						}
					}
				});

		// The second request reuses the same map, so besides sportUserId it still carries
		// toUserId, pageSize, pageNum and type; putting userId again leaves its value the same.
		if (ToolUtil.stringNotNull(sportUserId)) {
			data.put("sportUserId", sportUserId);
			data.put("userId", getCurrentUserId());
			HttpUtil.doPost("apiSportUserEdu/getSportUserEduBySportUser",
					data, new OnHttpResultListener() {
						@Override
						public void onResult(ActionResult result) {
							if (result.isSuccess()) {
								initEduView(result.getResultList());
							} else {
								showToast(result.getMessage());
							}
						}
					});
		}
	}

	/**
	 * A null or empty list changes nothing, which keeps the tip's visibility and any rows already
	 * shown. Otherwise the old rows are removed first, so a reload does not stack duplicates, and
	 * one row is inflated per record.
	 */
	private void initEduView(List<Map<String, String>> list) {
		if (list != null && list.size() > 0) {
			findViewById(R.id.contentXiangMuTip).setVisibility(View.VISIBLE);
			LinearLayout contentLinear = (LinearLayout) findViewById(R.id.contentEduList);
			contentLinear.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				SportUserEdu sportUserEdu = new SportUserEdu(list.get(i));
				View view = getLayoutInflater().inflate(
						R.layout.org_sport_user_info_jiaoyujingli_item, null);
				// Top line is the start and end times, each formatted as yyyy.MM.dd and joined by
				// " - ".
				setTextView(
						R.id.txtTopTitle,
						ToolUtil.getTime("yyyy.MM.dd",
								sportUserEdu.getStartEducationTime())
								+ " - "
								+ ToolUtil.getTime("yyyy.MM.dd",
										sportUserEdu.getEndEducationTime()),
						view);
				// Second line joins the school name and the education background with two spaces.
				setTextView(R.id.txtDesc,
						sportUserEdu.getSchoolName() + "  "
								+ sportUserEdu.getEducationBackground(), view);
				contentLinear.addView(view);
			}
		}
	}

	/**
	 * Tab views carry their page index as a tag string, so tag "1" selects the second page. A tag
	 * that is not an integer throws NumberFormatException.
	 */
	public void setTab(View view) {
		viewPager.setCurrentItem(Integer.parseInt(view.getTag().toString()));
	}

	/**
	 * Tabs appear in two rows, txtTab and txtTabTop, and both rows are kept in step. All six
	 * labels are un-bolded and all six underlines hidden, then only the pair for index is bolded
	 * and shown. An index outside 0 to 2 leaves every tab unselected.
	 */
	private void setTab(int index) {
		TextView txtTab1 = (TextView) findViewById(R.id.txtTab1);
		TextView txtTab2 = (TextView) findViewById(R.id.txtTab2);
		TextView txtTab3 = (TextView) findViewById(R.id.txtTab3);
		TextView txtTabTop1 = (TextView) findViewById(R.id.txtTabTop1);
		TextView txtTabTop2 = (TextView) findViewById(R.id.txtTabTop2);
		TextView txtTabTop3 = (TextView) findViewById(R.id.txtTabTop3);
		setTextBold(txtTab1, false);
		setTextBold(txtTab2, false);
		setTextBold(txtTab3, false);
		setTextBold(txtTabTop1, false);
		setTextBold(txtTabTop2, false);
		setTextBold(txtTabTop3, false);
		findViewById(R.id.split1).setVisibility(View.GONE);
		findViewById(R.id.split2).setVisibility(View.GONE);
		findViewById(R.id.split3).setVisibility(View.GONE);
		findViewById(R.id.splitTop1).setVisibility(View.GONE);
		findViewById(R.id.splitTop2).setVisibility(View.GONE);
		findViewById(R.id.splitTop3).setVisibility(View.GONE);
		if (index == 0) {
			setTextBold(txtTab1, true);
			setTextBold(txtTabTop1, true);
			findViewById(R.id.split1).setVisibility(View.VISIBLE);
			findViewById(R.id.splitTop1).setVisibility(View.VISIBLE);
		} else if (index == 1) {
			setTextBold(txtTab2, true);
			setTextBold(txtTabTop2, true);
			findViewById(R.id.split2).setVisibility(View.VISIBLE);
			findViewById(R.id.splitTop2).setVisibility(View.VISIBLE);
		} else if (index == 2) {
			setTextBold(txtTab3, true);
			setTextBold(txtTabTop3, true);
			findViewById(R.id.split3).setVisibility(View.VISIBLE);
			findViewById(R.id.splitTop3).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles synthetic bold on the view's paint, which leaves the typeface as it was set.
	 */
	private void setTextBold(TextView textView, boolean flag) {
		TextPaint tp = textView.getPaint();
		tp.setFakeBoldText(flag); // 设置加粗
	}

	/**
	 * Stores the map in data so later handlers read this same profile. The follow label is 已关注
	 * only when isFocus is exactly "1"; null, empty or any other value shows +关注.
	 */
	private void initView(Map<String, String> data) {
		this.data = data;
		setTextView(R.id.txtNickName, data.get("userNickName"));
		if (ToolUtil.stringIsNull(data.get("schoolName"))) {
			setTextView(R.id.txtSchoolName, "学校：暂未选择");
		} else {
			setTextView(R.id.txtSchoolName,
					"学校：" + data.get("schoolName"));
		}
		setTextView(R.id.txtValue1, data.get("publishCount"));
		setTextView(R.id.txtValue2, data.get("focusCount"));
		setTextView(R.id.txtValue3, data.get("fansCount"));
		setTextView(R.id.txtValue4, data.get("praiseCount"));
		loaderHead.displayImage(data.get("userImg"), imgHead);
		findViewById(R.id.btnSiXin).setVisibility(View.VISIBLE);
		if (ToolUtil.stringNotNull(data.get("isFocus"))
				&& data.get("isFocus").equals("1")) {
			setTextView(R.id.btnGuanZhu, "已关注");
		} else {
			setTextView(R.id.btnGuanZhu, "+关注");
		}

		// Loads the avatar again from the full URL (server prefix plus userImg) to build the
		// blurred background. A failed or cancelled load leaves the background unchanged.
		ImageLoader.getInstance().loadImage(
				SysConstant.SERVER_URL_SHOW_IMAGE + data.get("userImg"),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
					}

					@Override
					public void onLoadingFailed(String s, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String s, View view,
							final Bitmap bitmap) {
						if (bitmap != null) {
							// The blurred result arrives in msg.obj as a Drawable. The source
							// bitmap is recycled only after that drawable is set.
							BitmapBlurUtil.addTask(bitmap, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									Drawable drawable = (Drawable) msg.obj;
									bgMine.setImageDrawable(drawable);
									bitmap.recycle();
								}
							});
						}
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
					}
				});
	}

	@Override
	public void onRefresh(@NonNull RefreshLayout refreshLayout) {
		// Pull-to-refresh goes to whichever fragment is on the current pager page.
		fragmentList.get(viewPager.getCurrentItem()).onRefresh();
	}

	public void toUserInfo(View view) {
		startActivityForResult(new Intent(this, UserInfoActivity.class), 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with RESULT_CODE_UPDATE_OK reloads the profile; requestCode is not checked.
		if (resultCode == UserInfoActivity.RESULT_CODE_UPDATE_OK) {
			loadUser();
		}
	}

	public void toLiaoTian(View view) {
		// Opens a chat with dataUserId, titled with the loaded nickname; before a load that
		// nickname is null.
		RongIM.getInstance().startPrivateChat(this, dataUserId,
				data.get("userNickName"));
	}

	public void guanzhu(View view) {
		guanzhu(dataUserId);
	}

	/**
	 * The stored isFocus decides the action: "1" cancels the follow, and anything else, including
	 * null, creates one. Success reloads the whole profile instead of flipping the flag locally,
	 * so both the label and the counts come from the server.
	 */
	private void guanzhu(String userId) {
		if (data.get("isFocus") != null && data.get("isFocus").equals("1")) {
			Map<String, String> param = new HashMap<>();
			param.put("ffUserId", userId);
			param.put("userId", getCurrentUserId());
			HttpUtil.doPost("apiFocusFan/cancelFocusFan", param,
					new OnHttpResultListener() {
						@Override
						public void onResult(ActionResult result) {
							if (result.isSuccess()) {
								showToast("已取消关注");
								loadUser();
							} else {
								showToast(result.getMessage());
							}
						}
					});
		} else {
			Map<String, String> param = new HashMap<>();
			param.put("ffUserId", userId);
			param.put("userId", getCurrentUserId());
			HttpUtil.doPost("apiFocusFan/saveFocusFan", param,
					new OnHttpResultListener() {
						@Override
						public void onResult(ActionResult result) {
							if (result.isSuccess()) {
								showToast("关注成功");
								loadUser();
							} else {
								showToast(result.getMessage());
							}
						}
					});
		}
	}

	@Override
	public void notifyDataSet() {
		super.notifyDataSet();
		// Ends the refresh spinner before passing the update to the current page's fragment.
		mRefreshLayout.finishRefresh();
		fragmentList.get(viewPager.getCurrentItem()).notifyDataSet();
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// verticalOffset runs from 0 when the bar is fully expanded down to minus the total scroll
		// range when it is collapsed. The background moves by the same amount, and the back icon
		// turns gray once the offset goes below -10.
		int AppBarScrollTotalRange = appBarLayout.getTotalScrollRange();
		float imgTowerTranslation = verticalOffset;
		bgMine.setTranslationY(imgTowerTranslation); // 讓图片跟随上滑下滑
		
		if(verticalOffset < -10){
			btnBack.setImageResource(R.drawable.back_icon_gray);
		}else{
			btnBack.setImageResource(R.drawable.icon_back_white);
		}
		// alpha = |255 / range × offset|. For example, range 300 and offset -150 give 127, and
		// range 300 and offset -100 give 85. With range 0 and offset 0 the float math gives NaN,
		// which the int cast turns into 0.
		int alpha = (int) Math.abs(255 / (float) AppBarScrollTotalRange
				* imgTowerTranslation);
		mToolbar1.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
		mToolbar1.setAlpha(alpha / 255f);
		// Below 100 the toolbar is hidden outright instead of being drawn nearly transparent, so
		// 127 shows it and 85 hides it.
		if(alpha < 100){
			mToolbar1.setVisibility(View.INVISIBLE);
		}else{
			mToolbar1.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// Only while the first page is current are key events also passed to its fragment, which
		// must be a BaseVideoFragment or the cast throws. The event then goes on to normal
		// dispatch, and that result is returned.
		if (viewPager.getCurrentItem() == 0) {
			((BaseVideoFragment) fragmentList.get(viewPager.getCurrentItem()))
					.dispatchKeyEvent(keyEvent);
		}
		return super.dispatchKeyEvent(keyEvent);
	}

	private String[] mTitles = { "帖子", "日记" };
}
