/*
 * Holds one service item of a guarantee, its name, description and type, built from a string map,
 * as UserSignRelation does for each entry of its userSignServiceVos list.
 */
package com.lorrorix.kingsuper.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * One service item of a signed guarantee.
 */
public class UserSignService extends BaseModel {
	private String serviceName;
	private String serviceDesc;
	private Integer serviceType;

	public UserSignService() {
		super();
	}

	public UserSignService(Map<String, String> map) {
		super(map);
	}

	public UserSignService(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getServiceDesc() {
		return serviceDesc;
	}

	public Integer getServiceType() {
		return serviceType;
	}
}
