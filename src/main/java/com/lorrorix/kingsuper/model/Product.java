/*
 * Models a product parsed from a string map: owner ids for an organisation, counsellor or sport
 * user, its type, text and HTML detail, location, prices in fen and counts. getProductRank and
 * getCounselorVoList parse JSON-text fields through ToolUtil and fall back to new empty
 * collections on any exception. Price and count getters replace a missing value with zero, and a
 * few setters let code change the type, title, logo and price of an existing instance.
 */
package com.lorrorix.kingsuper.model;

import com.lorrorix.kingsuper.util.ToolUtil;
import com.wm.lib.common.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A product of an organisation or a sport user. Amounts are in fen; productRank and
 * counselorVoList hold JSON text.
 */
public class Product extends BaseModel {
	private String productId;
	private String organId;
	private String counselorId;
	private String sportUserId;
	private String userType;
	private Integer productType;//1：商品，2：活动
	private String title;
	private String logo;
	private String banners;//逗号分隔的图片
	private String description;
	private String content;//详情 HTML
	private String buyReason;
	private String serviceTime;//服务时长（秒）
	private String provinceName;
	private String cityName;
	private String filterComment;
	private Long price;
	private Long oldPrice;
	private Long applyPrice;//预约金
	private Integer reserveOrderCount;
	private Integer diaryCount;
	private Integer commentsCount;
	private String productRank;
	private String counselorVoList;

	public Product() {
		super();
	}

	public Product(Map<String, String> map) {
		super(map);
	}

	public Product(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	/** Its ranks (popularity, publicPraise, hotSale), empty when none. */
	public Map<String, String> getProductRank() {
		try {
			// Any exception from jsonToMap gives a new empty HashMap, so malformed rank text reads
			// as no ranks at all.
			return ToolUtil.jsonToMap(productRank);
		} catch (Exception e) {
			return new HashMap<String, String>();
		}
	}

	/** The counsellors who serve it, empty when none. */
	public List<Map<String, String>> getCounselorVoList() {
		try {
			// Each list entry is one counsellor as a string map; a parse exception gives a new
			// empty list.
			return ToolUtil.jsonToList(counselorVoList);
		} catch (Exception e) {
			return new ArrayList<Map<String, String>>();
		}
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

	/**
	 * productType is returned as stored and may be null, unlike the price and count getters.
	 */
	public Integer getProductType() {
		return productType;
	}

	public void setProductType(Integer productType) {
		this.productType = productType;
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

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public String getBuyReason() {
		return buyReason;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getFilterComment() {
		return filterComment;
	}

	/**
	 * Price is in fen, so 12800 means 128.00; a missing price reads as 0.
	 */
	public Long getPrice() {
		return price == null ? 0L : price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	/**
	 * oldPrice also defaults to 0, so code comparing it with price sees 0 when no old price is
	 * set.
	 */
	public Long getOldPrice() {
		return oldPrice == null ? 0L : oldPrice;
	}

	public Long getApplyPrice() {
		return applyPrice == null ? 0L : applyPrice;
	}

	public Integer getReserveOrderCount() {
		return reserveOrderCount == null ? 0 : reserveOrderCount;
	}

	public Integer getDiaryCount() {
		return diaryCount == null ? 0 : diaryCount;
	}

	public Integer getCommentsCount() {
		return commentsCount == null ? 0 : commentsCount;
	}
}
