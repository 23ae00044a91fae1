/*
 * Holds one education record of a sport user as plain fields on top of BaseModel, and its
 * map-taking constructors pass their data straight to the BaseModel constructors. Most accessors
 * only read or write a field. getStudyStatusName turns the stored study status code into a display
 * label, and getSchoolName never returns null. Both of those getters write an empty string back
 * into the field when it is null, so after either one runs, the field and any later reader see ""
 * instead of null.
 */
package com.lorrorix.kingsuper.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

public class SportUserEdu extends BaseModel {

    private String sportUserEduId;
    private String sportUserId;
    private String schoolId;
    private String startEducationTime;
    private String endEducationTime;
    private Long certificationStatus;
    private Long status;
    private String createTime;
    private Long sort;
    private String updateTime;

    private String educationBackground;//学历
    private String studyStatus;//留学情况
    private String proveImg;// 证件信息
    private String countryId;//留学地区
    private String schoolName;

    public SportUserEdu() {
        super();
    }

    /**
     * The map and the copy flag of the next constructor are handed unchanged to BaseModel, which
     * decides how the entries reach these fields.
     */
    public SportUserEdu(Map<String, String> map) {
        super(map);
    }

    public SportUserEdu(Map<String, String> map, boolean copy) {
        super(map, copy);
    }

    public String getSportUserEduId() {
        return sportUserEduId;
    }

    public void setSportUserEduId(String sportUserEduId) {
        this.sportUserEduId = sportUserEduId;
    }

    public String getSportUserId() {
        return sportUserId;
    }

    public void setSportUserId(String sportUserId) {
        this.sportUserId = sportUserId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getStartEducationTime() {
        return startEducationTime;
    }

    public void setStartEducationTime(String startEducationTime) {
        this.startEducationTime = startEducationTime;
    }

    public String getEndEducationTime() {
        return endEducationTime;
    }

    public void setEndEducationTime(String endEducationTime) {
        this.endEducationTime = endEducationTime;
    }

    public Long getCertificationStatus() {
        return certificationStatus;
    }

    public void setCertificationStatus(Long certificationStatus) {
        this.certificationStatus = certificationStatus;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Long getSort() {
        return sort;
    }

    public void setSort(Long sort) {
        this.sort = sort;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getEducationBackground() {
        return educationBackground;
    }

    public void setEducationBackground(String educationBackground) {
        this.educationBackground = educationBackground;
    }

    public String getStudyStatus() {
        return studyStatus;
    }

    /**
     * Matches the code exactly: "1" gives "已毕业" (graduated), "2" gives "正在留学" (studying abroad
     * now) and "3" gives "准备留学" (preparing to study abroad). Anything else gives "未知状态" (unknown
     * status), including null, "" or a padded value such as " 1" or "01".
     */
    public String getStudyStatusName() {
        // Replacing null with "" lets the equals calls below run without a NullPointerException.
        // It also changes the field, so getStudyStatus returns "" rather than null once this
        // getter has run.
        if (studyStatus == null) {
            studyStatus = "";
        }
        if (studyStatus.equals("3")) {
            return "准备留学";
        } else if (studyStatus.equals("1")) {
            return "已毕业";
        } else if (studyStatus.equals("2")) {
            return "正在留学";
        }
        return "未知状态";
    }

    public void setStudyStatus(String studyStatus) {
        this.studyStatus = studyStatus;
    }

    public String getProveImg() {
        return proveImg;
    }

    public void setProveImg(String proveImg) {
        this.proveImg = proveImg;
    }

    public String getSchoolName() {
        // Uses the same lazy defaulting as the study status: the field itself becomes "" and stays
        // so until setSchoolName stores another value.
        if (schoolName == null) {
            schoolName = "";
        }
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
