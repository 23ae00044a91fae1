/*
 * Models one signed guarantee parsed from a string map: sign and order ids, product logo, service
 * title and provider name, status and server type. Its service items come as JSON text in
 * userSignServiceVos, and getUserSignServiceVosList turns each entry into a UserSignService
 * through that class's map constructor.
 */
package com.lorrorix.kingsuper.model;

import com.lorrorix.kingsuper.util.ToolUtil;
import com.wm.lib.common.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A guarantee the user signed with a service provider for an order.
 */
public class UserSignRelation extends BaseModel {
	private String signId;
	private String orderId;
	private String productLogo;
	private String serviceTitle;
	private String serviceCustomName;//服务方名称
	private Integer status;//0：未开始，1：保障中，2：已完成
	private Integer serverType;
	private String userSignServiceVos;

	public UserSignRelation() {
		super();
	}

	public UserSignRelation(Map<String, String> map) {
		super(map);
	}

	public UserSignRelation(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	/** The service items (userSignServiceVos, JSON text), empty when none. */
	public List<UserSignService> getUserSignServiceVosList() {
		List<UserSignService> list = new ArrayList<UserSignService>();
		try {
			// Two entries in the JSON give two UserSignService objects in the same order; if
			// parsing or a constructor throws, the catch keeps the items built so far.
			for (Map<String, String> map : ToolUtil.jsonToList(userSignServiceVos)) {
				list.add(new UserSignService(map));
			}
		} catch (Exception e) {
		}
		return list;
	}

	public String getSignId() {
		return signId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductLogo() {
		return productLogo;
	}

	public String getServiceTitle() {
		return serviceTitle;
	}

	public String getServiceCustomName() {
		return serviceCustomName;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getServerType() {
		return serverType;
	}
}
