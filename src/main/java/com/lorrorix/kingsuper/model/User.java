/*
 * Models a user account parsed from a string map: id, nickname, avatar, phone with its area code,
 * hashed password, type, gender, study status, official label, self-introduction and school data.
 * put lets an existing instance take in further map values through BaseModel.putAll, and setters
 * cover nickname, avatar, phone, area code, password, gender and self-introduction.
 */
package com.lorrorix.kingsuper.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * A user account: the login user (cached under SysConstant.DATA_KEY_USER) or another user's
 * public data.
 */
public class User extends BaseModel {
	private String userId;
	private String userNickName;//昵称
	private String userImg;//头像
	private String userPhone;
	private String userPhoneCode;//手机区号
	private String userPwd;//MD5 密码
	private String userType;//4、5：机构或顾问
	private String gender;//1：男，0：女
	private String isGraduation;//1：已毕业，2：就读，3：准备入学
	private String officialLabel;//官方标签
	private String selfIntroduction;
	private String schoolId;
	private String isSchoolManager;//1：学校管理员

	public User() {
		super();
	}

	public User(Map<String, String> map) {
		super(map);
	}

	public User(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	/** Fills the fields named in the map, as putAll does. */
	public void put(Map<String, String> map) {
		putAll(map);
	}

	public String getUserId() {
		return userId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserPhoneCode() {
		return userPhoneCode;
	}

	public void setUserPhoneCode(String userPhoneCode) {
		this.userPhoneCode = userPhoneCode;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getUserType() {
		return userType;
	}

	/**
	 * gender is the raw code "1" or "0"; this class has no name helper, unlike
	 * UserInfo.getGenderName.
	 */
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * UserInfo.getGraduationName turns this code into its display name; any value other than "1",
	 * "2" or "3" gives "".
	 */
	public String getIsGraduation() {
		return isGraduation;
	}

	public String getOfficialLabel() {
		return officialLabel;
	}

	public String getSelfIntroduction() {
		return selfIntroduction;
	}

	public void setSelfIntroduction(String selfIntroduction) {
		this.selfIntroduction = selfIntroduction;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getIsSchoolManager() {
		return isSchoolManager;
	}
}
