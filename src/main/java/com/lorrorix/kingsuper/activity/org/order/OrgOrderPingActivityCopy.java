/*
 * Collects a review for an order, with org ratings and a rating row for every counselor of the
 * ordered product, and posts it. onCreate builds an Order from the intent. It hides the price and
 * org sections when the order has no org name but has a sport-user name, then fetches the
 * counselors, and initCounselorList inflates one rating row for each. submit reads those rows back
 * by position and joins ids and ratings into comma-separated strings. It then starts SubmitTask,
 * which uploads the chosen images, posts the review and closes with RESULT_CODE_PING_SUCCESS on
 * success.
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

public class OrgOrderPingActivityCopy extends BaseActivity {

	// 提交成功时
	public final static int RESULT_CODE_PING_SUCCESS = 2131299;

	EditText txtContent;// 评论描述
	List<String> imageList = new ArrayList<String>();// 选择的图片列表
	LinearLayout contentImage;// 图片列表布局
	AsyncLoader loader;
	AsyncLoader loaderHead;

	Map<String, String> data = null;
	List<Map<String, String>> counselorList = new ArrayList<Map<String, String>>();// 顾问列表

	/**
	 * Set in submit to every counselor id in list order, e.g. "3,7".
	 */
	String counselorIds = "";// 顾问id，多个用,分割
	String fuwuIds = "";// 服务星级，多个用,分割
	String zhuanyeduIds = "";// 专业度星级，多个用,分割
	Order order;

	// 机构服务星级
	OrgStarView starOrgFuwu, starOrgJiaGe, starOrgZhuanYeDu;
	/**
	 * Holds one inflated rating row per counselorList entry in the same order; submit finds
	 * counselor i's ratings at child i.
	 */
	LinearLayout contentList;// 顾问列表

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Empties the image selector's static selection so earlier picks do not carry over;
			// any exception here is ignored.
			ImageSelectorActivity2.mSelectImageStatic.clear();
		} catch (Exception e) {
		}
		setContentView(R.layout.org_order_ping_copy);
		data = getIntentData();
		order = new Order(data);

		// In this case SubmitTask still reads starOrgFuwu and starOrgZhuanYeDu and sends their
		// values as the sport-user ratings.
		if (ToolUtil.stringIsNull(order.getOrganName()) && ToolUtil.stringNotNull(order.getSpRealName())) {// 如果没有机构名称，但是有运动用户名称，说明是为达人打分
			findViewById(R.id.contentPrice).setVisibility(View.GONE);
			findViewById(R.id.contentOrg).setVisibility(View.GONE);
			setTextView(R.id.txtTip, "为达人打分");
		}

		contentList = (LinearLayout) findViewById(R.id.contentList);
		// Cleared so the rows added later start at child 0, which keeps the row index equal to the
		// counselorList index.
		contentList.removeAllViews();
		txtContent = (EditText) findViewById(R.id.txtContent);

		starOrgFuwu = (OrgStarView) findViewById(R.id.starOrgFuwu);
		starOrgJiaGe = (OrgStarView) findViewById(R.id.starOrgJiaGe);
		starOrgZhuanYeDu = (OrgStarView) findViewById(R.id.starOrgZhuanYeDu);

		starOrgFuwu.setItemClickable(true);
		starOrgJiaGe.setItemClickable(true);
		starOrgZhuanYeDu.setItemClickable(true);

		// Every rating starts at 5 stars, so a row the user never touches submits that default.
		starOrgFuwu.setValue(5.0F, 1);
		starOrgJiaGe.setValue(5.0F, 1);
		starOrgZhuanYeDu.setValue(5.0F, 1);

		loader = new AsyncLoader(this, R.drawable.default_image_01, false);
		loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

		contentImage = (LinearLayout) findViewById(R.id.contentImage);

		Map<String, String> map = new HashMap<>();
		map.put("productId", order.getProductId());
		// Fetches the product's counselors; on success the result replaces counselorList and the
		// rows are built, and on failure the server message is shown.
		HttpUtil.doPost("apiCounselor/getCounselorListByProductId", map, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					counselorList = result.getResultList();
					initCounselorList();
				} else {
					showToast(result.getMessage());
				}
			}
		});
	}

	/**
	 * 初始化顾问列表
	 */
	private void initCounselorList() {
		// Each counselor gets a fresh row with both ratings tappable and preset, plus its name and
		// head image. A null or empty list hides the whole counselor block through contentList's
		// parent.
		if (counselorList != null && counselorList.size() > 0) {
			for (int i = 0; i < counselorList.size(); i++) {
				Map<String, String> map = counselorList.get(i);
				Counselor counselor = new Counselor(map);
				View itemView = getLayoutInflater().inflate(R.layout.org_order_ping_counselor_item, null);
				OrgStarView starCounselorFuwu = (OrgStarView) itemView.findViewById(R.id.starCounselorFuwu);
				OrgStarView starCounselorZhuanYeDu = (OrgStarView) itemView.findViewById(R.id.starCounselorZhuanYeDu);
				starCounselorFuwu.setItemClickable(true);
				starCounselorZhuanYeDu.setItemClickable(true);
				starCounselorFuwu.setValue(5.0F, 1);
				starCounselorZhuanYeDu.setValue(5.0F, 1);

				setTextView(R.id.txtCounselorName, counselor.getCounselorName(), itemView);
				ImageView imgLogo = (ImageView) itemView.findViewById(R.id.imgLogo);
				loaderHead.displayImage(counselor.getCounselorImg(), imgLogo);
				contentList.addView(itemView);
			}
		} else {// 隐藏
			((View) contentList.getParent()).setVisibility(View.GONE);
		}
	}

	public void submit(View view) {
		if (ToolUtil.stringIsNull(txtContent.getText().toString())) {
			showToast("请输入评价描述");
			return;
		}
		if (txtContent.getText().toString().length() < 5) {
			showToast("评价描述不能少于5个字");
			return;
		}

		// Walks counselors and their rows together, appending the id and both ratings each with a
		// comma, then strips the last comma, e.g. ids 3 and 7 build "3,7," which becomes "3,7".
		if (counselorList != null && counselorList.size() > 0) {
			counselorIds = "";
			fuwuIds = "";
			zhuanyeduIds = "";
			for (int i = 0; i < counselorList.size(); i++) {
				Map<String, String> map = counselorList.get(i);
				Counselor counselor = new Counselor(map);
				counselorIds += counselor.getCounselorId() + ",";
				View itemView = contentList.getChildAt(i);
				OrgStarView starCounselorFuwu = (OrgStarView) itemView.findViewById(R.id.starCounselorFuwu);
				OrgStarView starCounselorZhuanYeDu = (OrgStarView) itemView.findViewById(R.id.starCounselorZhuanYeDu);
				fuwuIds += starCounselorFuwu.getValue() + ",";
				zhuanyeduIds += starCounselorZhuanYeDu.getValue() + ",";
			}
			counselorIds = counselorIds.substring(0, counselorIds.length() - 1);
			fuwuIds = fuwuIds.substring(0, fuwuIds.length() - 1);
			zhuanyeduIds = zhuanyeduIds.substring(0, zhuanyeduIds.length() - 1);
		}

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
			public void onSelect(String[] picList) {
				imageList.clear();
				for (int i = 0; i < picList.length; i++) {
					imageList.add(picList[i]);
				}
				refreshImageList();
			}
		});
	}

	/**
	 * Hides every child, then shows the first imageList.size() slots that are not the add button,
	 * binding child 0 to the thumbnail and child 1 to the delete control.
	 */
	private void refreshImageList() {
		for (int i = 0; i < contentImage.getChildCount(); i++) {
			contentImage.getChildAt(i).setVisibility(View.GONE);
		}
		for (int i = 0; i < imageList.size(); i++) {
			if (contentImage.getChildAt(i).getId() != R.id.imgAdd) {
				final int index = i;
				ImageView imageView = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(0);
				ImageView delView = (ImageView) ((ViewGroup) contentImage.getChildAt(i)).getChildAt(1);
				delView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the path from imageList and from the selector's static set, then
						// redraws so each index is rebound.
						ImageSelectorActivity2.mSelectImageStatic.remove(imageList.remove(index));
						refreshImageList();
					}
				});
				contentImage.getChildAt(i).setVisibility(View.VISIBLE);
				loader.displayImageWithFile(imageList.get(i), imageView);
			}
		}

		// The add button is shown again on each redraw and hidden once 3 images are chosen, the
		// selector's limit.
		findViewById(R.id.imgAdd).setVisibility(View.VISIBLE);
		if (imageList.size() >= 3) {
			findViewById(R.id.imgAdd).setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the review and returns "success" or a message for onPostExecute to show.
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
				// Uploads each image in turn; the first failed upload returns its message before
				// the review is posted, and the urls are joined with commas.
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
				// Same test as in onCreate; here the org service and org major ratings are also
				// sent as sportUserService and sportUserMajor, and the endpoint switches to the
				// sport-user one.
				if (ToolUtil.stringIsNull(order.getOrganName()) && ToolUtil.stringNotNull(order.getSpRealName())) {// 如果没有机构名称，但是有运动用户名称，说明是为达人打分
					data.put("sportUserService", String.valueOf(starOrgFuwu.getValue()));
					data.put("sportUserMajor", String.valueOf(starOrgZhuanYeDu.getValue()));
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
			// Only the exact string "success" sets the result code and closes the screen; any
			// other text is shown so the user can try again.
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
