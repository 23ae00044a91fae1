/*
 * Holds the login user's profile details parsed from a string map: real name, gender, birth,
 * country, school, major, entry year, education, and the identity-check state with its refusal
 * reason. The static getGraduationName and the getGenderName and getBirthName helpers turn stored
 * codes and timestamps into display text, each returning "" when its input is null. put merges
 * more map values in through BaseModel.putAll.
 */
package com.lorrorix.kingsuper.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * Profile details of the login user (cached under SysConstant.DATA_KEY_USER_INFO).
 */
public class UserInfo extends BaseModel {
	private String userId;
	private String realName;
	private String gender;//1：男，0：女
	private String birth;//yyyy-MM-dd HH:mm:ss
	private String countryId;
	private String countryName;
	private String schoolId;
	private String schoolName;
	private String major;
	private String schoolYear;//入学年份
	private String educationBackground;//学历
	private Integer isAuthentication;//身份认证：0 审核中，1 已认证，2 未通过
	private Integer isComplete;//1：资料已完善
	private String refuseReason;//认证未通过的原因

	public UserInfo() {
		super();
	}

	public UserInfo(Map<String, String> map) {
		super(map);
	}

	public UserInfo(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	/** Fills the fields named in the map, as putAll does. */
	public void put(Map<String, String> map) {
		putAll(map);
	}

	/** The study status code ("1", "2" or "3") as its name; "" for any other value. */
	public static String getGraduationName(String isGraduation) {
		if ("1".equals(isGraduation)) return "已毕业";
		if ("2".equals(isGraduation)) return "就读";
		if ("3".equals(isGraduation)) return "准备入学";
		return "";
	}

	/** "1" is 男, "0" is 女. */
	public String getGenderName() {
		// Any other value, including null, "2" or " 1", gives "".
		return "1".equals(gender) ? "男" : "0".equals(gender) ? "女" : "";
	}

	/** The date part of birth ("yyyy-MM-dd HH:mm:ss"). */
	public String getBirthName() {
		if (birth == null) return "";
		// Keeps the first ten characters, so "1999-08-15 00:00:00" becomes "1999-08-15"; a value
		// of ten characters or fewer, such as "1999-08-15", is returned as it is.
		return birth.length() > 10 ? birth.substring(0, 10) : birth;
	}

	public String getUserId() {
		return userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getSchoolYear() {
		return schoolYear;
	}

	public void setSchoolYear(String schoolYear) {
		this.schoolYear = schoolYear;
	}

	public String getEducationBackground() {
		return educationBackground;
	}

	public void setEducationBackground(String educationBackground) {
		this.educationBackground = educationBackground;
	}

	/**
	 * Returned as stored and may be null, so the 0, 1 and 2 codes from the field note apply only
	 * once a value is set.
	 */
	public Integer getIsAuthentication() {
		return isAuthentication;
	}

	public void setIsAuthentication(Integer isAuthentication) {
		this.isAuthentication = isAuthentication;
	}

	/**
	 * Also returned as stored; compare it with 1 through equals or after a null check, since
	 * unboxing a null throws.
	 */
	public Integer getIsComplete() {
		return isComplete;
	}

	public String getRefuseReason() {
		return refuseReason;
	}
}
