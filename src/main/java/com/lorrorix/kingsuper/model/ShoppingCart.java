/*
 * Holds one cart entry: the owning user, the product or activity and its session, the seller ids,
 * display data for product and organisation, contact, count, payment choice, status and prices in
 * fen. Most ids and the status have only setters, while the display fields and prices have only
 * getters, so code sets the former itself and the latter reach the object through the BaseModel
 * constructors that take a string map.
 */
package com.lorrorix.kingsuper.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * A cart entry: a product or an activity session, its count and contact. Amounts are in fen.
 */
public class ShoppingCart extends BaseModel {
	private String shoppingCartId;
	private String userId;
	private String productId;
	private String productActivityId;
	private String spasId;//活动场次
	private String organId;
	private String counselorId;
	private String sportUserId;
	private String userType;
	private String productType;//1：商品，2：活动
	private String productName;
	private String productLogo;
	private String organName;
	private String serviceTime;
	private String linkName;
	private String linkPhone;
	private Integer buyCount;
	private Integer buyType;//0：付预约金，1：付全款
	private Integer status;
	private Long productPrice;
	private Long applyPrice;

	public ShoppingCart() {
		super();
	}

	public ShoppingCart(Map<String, String> map) {
		super(map);
	}

	public ShoppingCart(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	public String getShoppingCartId() {
		return shoppingCartId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductActivityId(String productActivityId) {
		this.productActivityId = productActivityId;
	}

	public String getSpasId() {
		return spasId;
	}

	public void setSpasId(String spasId) {
		this.spasId = spasId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public void setCounselorId(String counselorId) {
		this.counselorId = counselorId;
	}

	public String getSportUserId() {
		return sportUserId;
	}

	public void setSportUserId(String sportUserId) {
		this.sportUserId = sportUserId;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getProductType() {
		return productType;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductLogo() {
		return productLogo;
	}

	public String getOrganName() {
		return organName;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		this.linkPhone = linkPhone;
	}

	/**
	 * A missing count reads as 0, so productPrice times getBuyCount is 0 for such an entry rather
	 * than throwing.
	 */
	public Integer getBuyCount() {
		return buyCount == null ? 0 : buyCount;
	}

	public void setBuyCount(Integer buyCount) {
		this.buyCount = buyCount;
	}

	/**
	 * A missing buyType reads as 0, which by the field note is the deposit option.
	 */
	public Integer getBuyType() {
		return buyType == null ? 0 : buyType;
	}

	public void setBuyType(Integer buyType) {
		this.buyType = buyType;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getProductPrice() {
		return productPrice == null ? 0L : productPrice;
	}

	/**
	 * Like productPrice, a missing applyPrice reads as 0 fen.
	 */
	public Long getApplyPrice() {
		return applyPrice == null ? 0L : applyPrice;
	}
}
