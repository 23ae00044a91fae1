/*
 * Models one order line parsed from a string map: product, organisation, counsellor and sport-user
 * data, contact details, status codes and amounts in fen. Two helpers turn the status codes into
 * usable values: getStatusName maps status and payStatus to a display label, and getPayStatusInt
 * parses payStatus for numeric checks. The Long and Integer getters return 0 in place of a missing
 * value, so arithmetic on them does not meet null, while the string getters return their field as
 * stored.
 */
package com.lorrorix.kingsuper.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * One product line of an order; lines of one checkout share orderHeaderId and orderHeaderNo.
 * Amounts are in fen.
 */
public class Order extends BaseModel {
	private String orderId;
	private String orderHeaderId;
	private String orderHeaderNo;//订单号
	private String productId;
	private String productType;//1：商品，2：活动
	private String productTitle;
	private String productLogo;
	private String productDescription;
	private String productServiceTime;//服务时长（秒）
	private String organId;
	private String organName;
	private String counselorId;
	private String counselorName;
	private String sportUserId;
	private String sportUserName;
	private String spRealName;
	private String linkName;
	private String linkPhone;
	private String applyCode;//预约码
	private String status;
	private String payStatus;//0：未支付，1：已支付，3：已付预约金，4：已退款
	private String beginTime;
	private String endTime;
	private String createTime;
	private Integer buyCount;
	private Long price;
	private Long productPrice;
	private Long applyPrice;//预约金
	private Long productApplyPrice;
	private String buyType;//0：付预约金，1：付全款
	private Long money;
	private Long payMoney;
	private Long refundMoney;
	private Long refundCutPayment;//退款扣除

	public Order() {
		super();
	}

	public Order(Map<String, String> map) {
		super(map);
	}

	public Order(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	/**
	 * The order state as shown: status 0 待付款, 1 待服务, 2 待确认, 3 待评价, 4 已完成, 5 已关闭
	 * (已退款 when payStatus is 4), 6 退款中, 7 已退款. Unknown codes give "".
	 */
	public static String getStatusName(String status, String payStatus) {
		// The refund case is checked first because status 5 alone would index 已关闭; status "5" with
		// payStatus "4" gives 已退款, while status "5" with payStatus "1" falls through to names[5],
		// 已关闭.
		if ("5".equals(status) && "4".equals(payStatus)) return "已退款";
		// The array index is the status code itself, so the order of these eight labels must match
		// the codes 0 to 7.
		String[] names = {"待付款", "待服务", "待确认", "待评价", "已完成", "已关闭", "退款中", "已退款"};
		try {
			// A null or non-numeric status makes parseInt throw, and a code outside 0..7 such as
			// "8" or "-1" makes the array access throw; both land in the catch and give "".
			return names[Integer.parseInt(status)];
		} catch (Exception e) {
			return "";
		}
	}

	/** payStatus as a number, -1 when missing. */
	public int getPayStatusInt() {
		try {
			// Any value parseInt rejects, such as null, "" or "abc", returns -1, not only a
			// missing one.
			return Integer.parseInt(payStatus);
		} catch (Exception e) {
			return -1;
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderHeaderId() {
		return orderHeaderId;
	}

	public String getOrderHeaderNo() {
		return orderHeaderNo;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public String getProductLogo() {
		return productLogo;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getProductServiceTime() {
		return productServiceTime;
	}

	public String getOrganId() {
		return organId;
	}

	public String getOrganName() {
		return organName;
	}

	public String getCounselorId() {
		return counselorId;
	}

	public void setCounselorId(String counselorId) {
		this.counselorId = counselorId;
	}

	public String getCounselorName() {
		return counselorName;
	}

	public void setCounselorName(String counselorName) {
		this.counselorName = counselorName;
	}

	public String getSportUserId() {
		return sportUserId;
	}

	public String getSportUserName() {
		return sportUserName;
	}

	public String getSpRealName() {
		return spRealName;
	}

	public String getLinkName() {
		return linkName;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public String getApplyCode() {
		return applyCode;
	}

	public String getStatus() {
		return status;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Integer getBuyCount() {
		return buyCount == null ? 0 : buyCount;
	}

	public Long getPrice() {
		return price == null ? 0L : price;
	}

	public Long getProductPrice() {
		return productPrice == null ? 0L : productPrice;
	}

	public Long getApplyPrice() {
		return applyPrice == null ? 0L : applyPrice;
	}

	public Long getMoney() {
		return money == null ? 0L : money;
	}

	public Long getPayMoney() {
		return payMoney == null ? 0L : payMoney;
	}

	public Long getRefundMoney() {
		return refundMoney == null ? 0L : refundMoney;
	}

	public Long getRefundCutPayment() {
		return refundCutPayment == null ? 0L : refundCutPayment;
	}
}
