/*
 * Collects a star rating and a written review for an order and posts them to the server. onCreate
 * builds an Order from the intent data and checks whether the order has a sport user id. If it
 * does, only the sport-user rating section is shown; otherwise the counselor, org and image
 * sections are shown. onCreate then asks the server for the product's counselors. The user may
 * pick one counselor, attach up to three images and press submit, which checks the text, turns the
 * counselor ratings into strings and starts SubmitTask. SubmitTask uploads each image, posts the
 * review and closes the screen with RESULT_CODE_PING_SUCCESS on success.
 */
package com.lorrorix.kingsuper.activity.org.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.OnImageSelectListener;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.Counselor;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.donkingliang.imageselector.ImageSelectorActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgOrderPingActivity extends BaseActivity {

	//提交成功时
	public final static int RESULT_CODE_PING_SUCCESS = 2131299;

	EditText txtContent;// 评论描述
	List<String> imageList = new ArrayList<String>();// 选择的图片列表
	LinearLayout contentImageList;// 图片列表布局
	AsyncLoader loader;
	AsyncLoader loaderHead;

	Map<String, String> data = null;
	/**
	 * Replaced wholesale by the server result; each row is read by the key counselorName and
	 * passed to Counselor.
	 */
	List<Map<String, String>> counselorList = new ArrayList<Map<String, String>>();// 顾问列表

	/**
	 * Counselor sent with the review: the first list entry when the list loads, replaced by
	 * selectCounselor, and null until the list arrives.
	 */
	Counselor counselor;
	/**
	 * In this screen submit writes exactly one id here, the selected counselor's.
	 */
	String counselorIds = "";// 顾问id，多个用,分割
	String fuwuIds = "";// 服务星级，多个用,分割
	String zhuanyeduIds = "";// 专业度星级，多个用,分割
	Order order;

	// 机构、运动用户星级
	OrgStarView starOrgFuwu, starOrgJiaGe, starOrgZhuanYeDu, starSportFuwu, starSportZhuanYeDu;
	// 顾问，服务星级，专业度
	OrgStarView starCounselorFuwu, starCounselorZhuanYeDu;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empties the image selector's static selection so picks from an earlier screen do not
		// reappear; any exception here is ignored.
		try {
			ImageSelectorActivity2.mSelectImageStatic.clear();
		} catch (Exception e) {
		}
		setContentView(R.layout.org_order_ping);
		data = getIntentData();
		order = new Order(data);

		// All four sections start hidden, then only the set that matches the order type is shown
		// below.
		findViewById(R.id.contentOrg).setVisibility(View.GONE);
		findViewById(R.id.contentSportUser).setVisibility(View.GONE);
		findViewById(R.id.contentImage).setVisibility(View.GONE);
		findViewById(R.id.contentCounselor).setVisibility(View.GONE);

		// A non-empty sport user id means the review is for a sport user, and SubmitTask later
		// switches to the sport-user endpoint on the same test.
		if (ToolUtil.stringNotNull(order.getSportUserId())) {
			findViewById(R.id.contentSportUser).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.contentCounselor).setVisibility(View.VISIBLE);
			findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
			findViewById(R.id.contentImage).setVisibility(View.VISIBLE);
		}

		txtContent = (EditText) findViewById(R.id.txtContent);

		starOrgFuwu = (OrgStarView) findViewById(R.id.starOrgFuwu);
		starOrgJiaGe = (OrgStarView) findViewById(R.id.starOrgJiaGe);
		starOrgZhuanYeDu = (OrgStarView) findViewById(R.id.starOrgZhuanYeDu);
		starSportFuwu = (OrgStarView) findViewById(R.id.starSportFuwu);
		starSportZhuanYeDu = (OrgStarView) findViewById(R.id.starSportZhuanYeDu);
		starCounselorFuwu = (OrgStarView) findViewById(R.id.starCounselorFuwu);
		starCounselorZhuanYeDu = (OrgStarView) findViewById(R.id.starCounselorZhuanYeDu);

		// Every rating row is made tappable and starts at 5 stars, so a row the user never touches
		// submits that default.
		starOrgFuwu.setItemClickable(true);
		starOrgJiaGe.setItemClickable(true);
		starOrgZhuanYeDu.setItemClickable(true);
		starSportZhuanYeDu.setItemClickable(true);
		starSportFuwu.setItemClickable(true);

		starCounselorFuwu.setItemClickable(true);
		starCounselorZhuanYeDu.setItemClickable(true);

		starOrgFuwu.setValue(5.0F, 1);
		starOrgJiaGe.setValue(5.0F, 1);
		starOrgZhuanYeDu.setValue(5.0F, 1);
		starSportZhuanYeDu.setValue(5.0F, 1);
		starSportFuwu.setValue(5.0F, 1);

		starCounselorFuwu.setValue(5.0F, 1);
		starCounselorZhuanYeDu.setValue(5.0F, 1);

		loader = new AsyncLoader(this, R.drawable.default_image_01, false);
		loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

		contentImageList = (LinearLayout) findViewById(R.id.contentImageList);

		Map<String, String> map = new HashMap<>();
		map.put("productId", order.getProductId());
		// Loads the product's counselors; the first one becomes the default choice with its name
		// shown, an empty list hides the counselor row, and a failure shows the server message.
		HttpUtil.doPost("apiCounselor/getCounselorListByProductId", map, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					counselorList = result.getResultList();
					if (counselorList != null && counselorList.size() > 0) {
						setTextView(R.id.txtCounselorName, counselorList.get(0).get("counselorName"));
						counselor = new Counselor(counselorList.get(0));
					} else {// 隐藏顾问选择条
						findViewById(R.id.contentCounselor).setVisibility(View.GONE);
					}
				} else {
					showToast(result.getMessage());
				}
			}
		});
	}

	/**
	 * Names are listed in counselorList order, so the wheel position picks the same index back out
	 * of counselorList.
	 */
	public void selectCounselor(View view) {
		String[] items = new String[counselorList.size()];
		for (int i = 0; i < counselorList.size(); i++) {
			items[i] = counselorList.get(i).get("counselorName");
		}
		showBottomWheel("请选择顾问", items, new OnMenuSelectListener() {
			@Override
			public void onSelect(int position, String menuName) {
				counselor = new Counselor(counselorList.get(position));
				setTextView(R.id.txtCounselorName, menuName);
			}
		});
	}

	/**
	 * Rejects empty text or text shorter than 5 characters before anything is sent.
	 */
	public void submit(View view) {
		if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
			showToast("请输入评价描述");
			return;
		}
		if (txtContent.getText().toString().length() < 5) {
			showToast("评价描述不能少于5个字");
			return;
		}

		// Each string is reset, gets one value plus a comma, then drops that last comma, e.g. id
		// 12 becomes "12," and then "12". With an empty list the three strings keep their previous
		// values, which start empty.
		if (counselorList != null && counselorList.size() > 0) {
			counselorIds = "";
			fuwuIds = "";
			zhuanyeduIds = "";
			counselorIds += counselor.getCounselorId() + ",";
			fuwuIds += starCounselorFuwu.getValue() + ",";
			zhuanyeduIds += starCounselorZhuanYeDu.getValue() + ",";
			counselorIds = counselorIds.substring(0, counselorIds.length() - 1);
			fuwuIds = fuwuIds.substring(0, fuwuIds.length() - 1);
			zhuanyeduIds = zhuanyeduIds.substring(0, zhuanyeduIds.length() - 1);
		}

		// The waiting overlay shown here is hidden again in onPostExecute.
		SubmitTask task = new SubmitTask();
		showWaitTranslate("正在提交评价...");
		task.execute();
	}

	/**
	 * Lets the user pick up to 3 images; the new selection replaces imageList instead of adding to
	 * it.
	 */
	public void addImage(View view) {
		showSelectImage2(3, false, new OnImageSelectListener() {
			@Override
			public void onSelect(String[] pathList) {
				imageList.clear();
				for (int i = 0; i < pathList.length; i++) {
					imageList.add(pathList[i]);
				}
				refreshImageList();
			}
		});
	}

	/**
	 * Redraws the thumbnail row: hides every child, then shows the first imageList.size() slots
	 * that are not the add button, binding child 0 to the thumbnail and child 1 to its delete
	 * control.
	 */
	private void refreshImageList() {
		for (int i = 0; i < contentImageList.getChildCount(); i++) {
			contentImageList.getChildAt(i).setVisibility(View.GONE);
		}
		for (int i = 0; i < imageList.size(); i++) {
			if (contentImageList.getChildAt(i).getId() != R.id.imgAdd) {
				final int index = i;
				ImageView imageView = (ImageView) ((ViewGroup) contentImageList.getChildAt(i)).getChildAt(0);
				ImageView delView = (ImageView) ((ViewGroup) contentImageList.getChildAt(i)).getChildAt(1);
				delView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Drops the path from both imageList and the selector's static set, then
						// redraws so every slot's index is rebound to the shortened list.
						ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
						refreshImageList();
					}
				});
				contentImageList.getChildAt(i).setVisibility(View.VISIBLE);
				loader.displayImageWithFile(imageList.get(i), imageView);
			}
		}

		// The add button comes back on each redraw and is hidden once 3 images are chosen, the
		// same limit given to the selector.
		findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
		if (imageList.size() >= 3) {
			findViewById(R.id.imgAdd).setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the review; the string it returns is either "success" or a message for onPostExecute
	 * to show.
	 */
	class SubmitTask extends AsyncTask {
		@Override
		public String doInBackground(String[] params) {
			try {
				Map data = new HashMap();
				data.put("comment", txtContent.getText().toString());
				data.put("counselorIds", counselorIds);
				data.put("orderId", order.getOrderId());
				data.put("counselorServices", fuwuIds);
				data.put("counselorMajors", zhuanyeduIds);
				data.put("organService", "" + starOrgFuwu.getValue());
				data.put("organPrice", "" + starOrgJiaGe.getValue());
				data.put("organMajor", "" + starOrgZhuanYeDu.getValue());
				// Images are uploaded one at a time before the review is posted; the first failed
				// upload returns its message and the review is not sent. The returned urls are
				// joined with commas, e.g. a and b give "a,b".
				if (imageList != null && imageList.size() > 0) {
					String urls = "";
					for (int i = 0; i < imageList.size(); i++) {
						Map<String, Object> fileMap = new HashMap<String, Object>();
						File imageFile = new File(imageList.get(i));
						fileMap.put("file", imageFile);
						ActionResult result = HttpUtil.doPostFile("uploadFiles/uploadFileToOSS", fileMap);
						if (result.isSuccess()) {
							Map map = result.getMapList();
							urls += (String) map.get("url") + ",";
						} else {
							return result.getMessage();
						}
					}
					data.put("imgs", urls.substring(0, urls.length() - 1));
				}
				data.put("userId", getCurrentUserId());
				String url = "apiObjectComments/commentsOrganOrder";// 评论机构订单
				// Sport-user orders add the two sport-user ratings and use the sport-user
				// endpoint, while the org and counselor fields are still sent.
				if (ToolUtil.stringNotNull(order.getSportUserId())) {// 评论运动用户
					data.put("sportUserService", String.valueOf(starSportFuwu.getValue()));
					data.put("sportUserMajor", String.valueOf(starSportZhuanYeDu.getValue()));
					url = "apiObjectComments/commentsSportUserOrder";// 评论运动用户订单
				}
				ActionResult result = HttpUtil.doPost(url, data);
				if (result.isSuccess()) {
					return "success";
				} else {
					return result.getMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "提交失败";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			hideWait();
			// Only the exact string "success" sets the result code and closes the screen; anything
			// else is shown and the user can submit again.
			if (result.equals("success")) {
				showToast("提交评论成功");
				setResult(RESULT_CODE_PING_SUCCESS);
				finish();
			} else {
				showToast(result);
			}
		}
	}
}
