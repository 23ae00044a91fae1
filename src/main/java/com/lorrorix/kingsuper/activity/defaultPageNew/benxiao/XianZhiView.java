/*
 * Hosts two listing tabs, XianZhi1View and XianZhi2View, under one filter button and keeps that
 * button in step with the visible tab. onCreate passes nearbyFlag to both children, opens tab one,
 * wires the filter popup and asynchronously fetches the idle types that fill it. A child's
 * onCreate runs only the first time setTab shows it. Picking a filter writes idleTypeId and
 * idleTypeName into the visible child and refreshes it, so each tab keeps its own filter.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew.benxiao;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XianZhiView extends BaseView {

	public XianZhiView(Context context) {
		super(context);
		baseActivity = (BaseActivity) context;
	}

	public XianZhiView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		baseActivity = (BaseActivity) context;
	}

	public XianZhiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		baseActivity = (BaseActivity) context;
	}

	BaseActivity baseActivity;
	XianZhi1View xianZhi1View;
	XianZhi2View xianZhi2View;

	int dp10, dpItemWidth;
	List<Map<String, String>> tagList = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate() {
		super.onCreate();

		dp10 = ToolUtil.dip2px(getContext(), 10);
		// The popup has four columns with five 10dp gaps; on a 1080px screen at density 3, dp10 is
		// 30 and each item is (1080 - 150) / 4 = 232px wide.
		dpItemWidth = (ToolUtil.getScreentWidth(baseActivity) - dp10 * 5) / 4;

		LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_benxiao_xianzhi_view, this);

		xianZhi1View = (XianZhi1View) findViewById(R.id.xianZhiView1);
		xianZhi2View = (XianZhi2View) findViewById(R.id.xianZhiView2);

		// The params are added before setTab below runs the first child's onCreate, since
		// XianZhi2View reads nearbyFlag there and in getData.
		xianZhi1View.addParam("nearbyFlag", params.get("nearbyFlag")); //设置是不是附近的闲置
		xianZhi2View.addParam("nearbyFlag", params.get("nearbyFlag"));

		findViewById(R.id.txtTab1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTab(R.id.txtTab1);
			}
		});

		findViewById(R.id.txtTab2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTab(R.id.txtTab2);
			}
		});

		// Showing tab one at start also creates it; tab two is created only on its first click.
		setTab(R.id.txtTab1);

		// 筛选
		findViewById(R.id.contentSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LinearLayout content = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_benxiao_xianzhi_view_shaixuan, null);
				LinearLayout itemLayout = null;
				LinearLayout.LayoutParams layoutParams = null;
				// A new row starts at every index divisible by 4, so 6 tags give rows of 4 and 2,
				// and index 0 opens the first row before its item is added. While tagList is
				// empty, the popup holds no items.
				for (int i = 0; i < tagList.size(); i++) {
					final Map<String, String> m = tagList.get(i);
					if (i % 4 == 0) {
						itemLayout = new LinearLayout(getContext());
						layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.topMargin = dp10;
						layoutParams.leftMargin = dp10;
						itemLayout.setOrientation(LinearLayout.HORIZONTAL);
						itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
						content.addView(itemLayout);
					}

					View item = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_benxiao_xianzhi_view_shaixuan_item, null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.rightMargin = dp10;
					item.setLayoutParams(params);
					item.findViewById(R.id.txtDesc).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// Only the visible child takes the new filter and reloads; the hidden
							// tab keeps its own idleTypeId.
							if (xianZhi1View.getVisibility() == View.VISIBLE) {
								xianZhi1View.idleTypeId = m.get("stId");
								xianZhi1View.idleTypeName = m.get("stName");
								xianZhi1View.onRefresh();
							}
							if (xianZhi2View.getVisibility() == View.VISIBLE) {
								xianZhi2View.idleTypeId = m.get("stId");
								xianZhi2View.idleTypeName = m.get("stName");
								xianZhi2View.onRefresh();
							}

							// popupWindow may already be null after a tap on the popup backdrop,
							// hence the check.
							if (popupWindow != null) {
								popupWindow.dismiss();
							}

							refreshSelect();
						}
					});

					setTextView(R.id.txtDesc, m.get("stName"), item);
					itemLayout.addView(item);
				}
				content.setPadding(dp10, dp10, dp10, dp10 * 3);
				content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				show(view, content, (ImageView) view.findViewById(R.id.imgJianTou));
			}
		});

		// The listener form of doPost fills tagList later, so the popup uses whatever tagList
		// holds when it is opened.
		HttpUtil.doPost("apiType/findIdleType", new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					tagList.clear();
					// On success the list is rebuilt with an "all" entry first, whose empty stId
					// clears the filter, followed by the server types. On failure the old list is
					// kept and the message is shown.
					tagList.add(ToolUtil.createMap(new String[] {
							"stId", "stName" }, new String[]{ "", "全部" }));
					tagList.addAll(result.getResultList());
				} else {
					showToast(result.getMessage());
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each child has its own try block, so an exception in one still lets the other receive
		// the result.
		try {
			xianZhi1View.onActivityResult(requestCode, resultCode, data);
		} catch (Exception ex) {
		}
		try {
			xianZhi2View.onActivityResult(requestCode, resultCode, data);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Only children whose isCreate is set are refreshed.
		if (xianZhi1View != null) {
			if (xianZhi1View.isCreate) {
				xianZhi1View.onRefresh();
			}
		}
		if (xianZhi2View != null) {
			if (xianZhi2View.isCreate) {
				xianZhi2View.onRefresh();
			}
		}
	}

	public void refreshSelect() {
		ImageView imgJianTou = (ImageView) findViewById(R.id.imgJianTou);

		// The label and arrow follow the visible child's filter. An empty idleTypeId shows the
		// default text and the plain arrow; otherwise idleTypeName is shown with the blue arrow.
		if (xianZhi1View.getVisibility() == View.VISIBLE) {
			if (ToolUtil.stringIsNull(xianZhi1View.idleTypeId)) {
				setTextView(R.id.txtSelect, "筛选");
				imgJianTou.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_3));
			} else {
				setTextView(R.id.txtSelect, xianZhi1View.idleTypeName);
				imgJianTou.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_3_blue));
			}
		}
		if (xianZhi2View.getVisibility() == View.VISIBLE) {
			if (ToolUtil.stringIsNull(xianZhi2View.idleTypeId)) {
				setTextView(R.id.txtSelect, "筛选");
				imgJianTou.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_3));
			} else {
				setTextView(R.id.txtSelect, xianZhi2View.idleTypeName);
				imgJianTou.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_3_blue));
			}
		}
	}

	public void show(View anchor, View popContentView, ImageView imgJianTou) {
		final ImageView imgJianTou_ = imgJianTou;
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// 设置弹出窗
		popLayout = LayoutInflater.from(baseActivity).inflate(R.layout.org_condition, null);
		ViewGroup contentPop = (ViewGroup) popLayout.findViewById(R.id.contentPop);
		contentPop.addView(popContentView);
		// The popup fills the space below the anchor: screen height minus anchor top minus anchor
		// height, for example 1920 - 300 - 120 = 1500px.
		popupWindow = new CustPopupWindow(baseActivity, popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ToolUtil.getScreentHeight(baseActivity) - location[1] - anchor.getHeight());

		// A tap on the popLayout backdrop dismisses the popup and clears the field.
		popLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		popupWindow.setTouchable(true);
		// Returning false lets touches reach the popup's views instead of being consumed here.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 不拦截触摸事件
				return false;
			}
		});

		// On close the arrow points down again, in blue only when its tag holds the Integer 1.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (imgJianTou_.getTag() != null) {
					if (((Integer) imgJianTou_.getTag()) == 1) {
						imgJianTou_.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_3_blue));
						return;
					}
				}

				imgJianTou_.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_3));
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(anchor);

		// 修改图片方向
		if (imgJianTou_.getTag() != null) {
			if (((Integer) imgJianTou_.getTag()) == 1) {
				imgJianTou_.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_3_blue));
				return;
			}
		}

		imgJianTou_.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_top_3_blue));

	}

	CustPopupWindow popupWindow = null;
	View popLayout = null;

	private void setTab(int tabId_) {
		// Both children are hidden and both labels reset first, so only the tab matching tabId_
		// ends up visible and highlighted.
		xianZhi1View.setVisibility(View.GONE);
		xianZhi2View.setVisibility(View.GONE);
		TextView tab1 = (TextView) findViewById(R.id.txtTab1);
		TextView tab2 = (TextView) findViewById(R.id.txtTab2);
		tab1.setTextColor(getResources().getColor(R.color.black_text));
		tab2.setTextColor(getResources().getColor(R.color.black_text));
		// TAB1
		if (tabId_ == R.id.txtTab1) {
			tab1.setTextColor(getResources().getColor(R.color.blue_text));
			xianZhi1View.setVisibility(View.VISIBLE);
			// isCreate stops onCreate from running a second time when the user switches back to a
			// tab.
			if (!xianZhi1View.isCreate) {
				xianZhi1View.onCreate();
			}
		} else if (tabId_ == R.id.txtTab2) {
			tab2.setTextColor(getResources().getColor(R.color.blue_text));
			xianZhi2View.setVisibility(View.VISIBLE);
			if (!xianZhi2View.isCreate) {
				xianZhi2View.onCreate();
			}
		}
		// Runs after the visibility change, so the filter label shows the newly visible tab's own
		// filter.
		refreshSelect();
	}

}
