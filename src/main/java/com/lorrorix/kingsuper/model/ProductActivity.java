/*
 * Models an activity parsed from a string map: owner ids, text, address, start time, prices in
 * fen, organiser and audience notes, HTML detail and status. The sessions and counsellors arrive
 * as JSON text and are turned into lists of string maps by listOf, which both list getters share.
 * getStatusName is static and takes the status as a string, so the Integer from getStatus has to
 * be converted before it is passed in.
 */
package com.lorrorix.kingsuper.model;

import com.lorrorix.kingsuper.util.ToolUtil;
import com.wm.lib.common.BaseModel;

import java.util.ArrayList;
import java.util.List;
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
	private String extOrganization;//组织机构
	private String extRangeUser;//适合人群
	private String content;//详情（html）
	private Integer status;
	private String userId;
	private String userNickName;
	private String activitySessionList;//场次（json）
	private String counselorVoList;//顾问（json）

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
		// Only the exact strings "0", "1" and "2" match; null, " 1" or "01" give "".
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

	/**
	 * The start time stays text; it must be parsed to a long before it is used as milliseconds.
	 */
	public String getBeginTime() {
		return beginTime;
	}

	/**
	 * price and applyPrice both read a missing value as 0 fen.
	 */
	public Long getPrice() {
		return price == null ? 0L : price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public Long getApplyPrice() {
		return applyPrice == null ? 0L : applyPrice;
	}

	public String getExtOrganization() {
		return extOrganization;
	}

	public String getExtRangeUser() {
		return extRangeUser;
	}

	public String getContent() {
		return content;
	}

	/** See getStatusName; a missing status reads as 0. */
	public Integer getStatus() {
		// Because a missing status reads as 0, getStatusName(String.valueOf(getStatus())) shows
		// 已结束 for an activity with no status.
		return status == null ? 0 : status;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	/** The sessions, empty when none. */
	public List<Map<String, String>> getActivitySessionListForMap() {
		return listOf(activitySessionList);
	}

	/** The counsellors who serve it, empty when none. */
	public List<Map<String, String>> getCounselorVoListForModel() {
		return listOf(counselorVoList);
	}

	/**
	 * Shared parser for both JSON fields: any exception from ToolUtil.jsonToList becomes a new
	 * empty list rather than reaching the caller.
	 */
	private static List<Map<String, String>> listOf(String json) {
		try {
			return ToolUtil.jsonToList(json);
		} catch (Exception e) {
			return new ArrayList<Map<String, String>>();
		}
	}
}
