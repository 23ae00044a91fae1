package com.lorrorix.kingsuper.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * An activity (a product with sessions) of an organisation or a sport user. Amounts are in fen.
 */
public class ProductActivity extends BaseModel {
	private String productActivityId;
	private String productId;
	private String organId;
	private String counselorId;
	private String sportUserId;
	private String userType;
	private String title;
	private String logo;
	private String banners;
	private String extAddress;//活动地点
	private String beginTime;//毫秒
	private Long price;
	private Long applyPrice;

	public ProductActivity() {
		super();
	}

	public ProductActivity(Map<String, String> map) {
		super(map);
	}

	public ProductActivity(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	/** status 0 已结束, 1 进行中, 2 未开始. */
	public static String getStatusName(String status) {
		if ("0".equals(status)) return "已结束";
		if ("1".equals(status)) return "进行中";
		if ("2".equals(status)) return "未开始";
		return "";
	}

	public String getProductActivityId() {
		return productActivityId;
	}

	public String getProductId() {
		return productId;
	}

	public String getOrganId() {
		return organId;
	}

	public String getCounselorId() {
		return counselorId;
	}

	public String getSportUserId() {
		return sportUserId;
	}

	public String getUserType() {
		return userType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBanners() {
		return banners;
	}

	public String getExtAddress() {
		return extAddress;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public Long getPrice() {
		return price == null ? 0L : price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public Long getApplyPrice() {
		return applyPrice == null ? 0L : applyPrice;
	}
}
