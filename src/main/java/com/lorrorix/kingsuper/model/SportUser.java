/*
 * Holds one sport user's profile as a BaseModel: ratings, flag values, contact and certification
 * data, counts, location and names. Education entries and personal tags arrive as raw strings.
 * getSportUserEduList parses the education text on every call, and getLastEdu scans those entries
 * for the latest end time and caches that single entry. getUserTagList parses and caches the tag
 * text, which getUserTagString then joins into one comma-separated line. The rating getters
 * default null to 0.0 and store it, while counts and location names are returned exactly as set.
 */
package com.lorrorix.kingsuper.model;

import com.lorrorix.kingsuper.util.ToolUtil;
import com.wm.lib.common.BaseModel;

import java.util.List;
import java.util.Map;

public class SportUser extends BaseModel {
	private String sportUserId;
	private String userId;
	private String adept;
	/**
	 * The three rate fields are strings here, whereas Counselor keeps its rates as Double.
	 */
	private String rateRepay;
	private String ratePraise;
	private String rateComplaint;
	private String keywords;
	private Double valProfessional;//专业
	private Double valService;//服务
	private Double valPrice;//价格
	private Double valResponse;//响应
	private Double valStar;
	private Long flagMoney;
	private Long flagMoneyEnsure;
	private String sportIntroduction;
	private String goodAtId;//擅长ID列表
	private String contactPhone;//联系方式
	private String email;//邮箱
	private String authenticationImg;//证明材料
	private Integer status;//状态
	private String statusReason;//状态说明
	private String realName;
	private String userImg;
	private String createTime;
	private Integer commentsCount;//评论数量
	private Integer fanCount;//关注（粉丝）数量
	private String educationBackground;//学历
	private Integer attentionCount;//关注的人数
	private Integer caseCount;//发布的案例数量
	private Integer reserveCount;
	private Integer serviceCount;
	private Integer servicePersonCount;
	private Integer askRanking;
	/**
	 * Raw text of the education entries; getSportUserEduList parses it anew on each call.
	 */
	private String sportUserEduVos;
	private String countryName;//国家
	private String provinceName;//省
	private String cityName;//城市
	private String disName;//县、区
	/**
	 * Raw tag text; getUserTagList caches its parsed form in userTagListTemp.
	 */
	private String sportUserTagList;//个人标签
	private List<Map<String,String>> userTagListTemp;//个人标签
    private Integer isFocus;
    /**
     * Cache filled by getLastEdu. Once set it is never cleared, and no setter writes it.
     */
    private SportUserEdu lastEdu;
	private String userName;
	private Integer isGraduation;
	private String schoolName;



    public SportUser() {
		super();
	}

	public SportUser(Map<String, String> data) {
		super(data);
	}

	public SportUser(Map<String, String> data, boolean isReal) {
		super(data, isReal);
	}

	public String getAdept() {
		return adept;
	}

	public void setAdept(String adept) {
		this.adept = adept;
	}

	/**
	 * No caching: every call runs ToolUtil.jsonToList on the current sportUserEduVos, so
	 * getLastEdu is the only place that keeps a result.
	 */
	public List<Map<String, String>> getSportUserEduList(){
		return ToolUtil.jsonToList(sportUserEduVos);
	}

	public SportUserEdu getLastEdu() {
		// The result is computed once. After the first call lastEdu is non-null, so later changes
		// to sportUserEduVos do not change what this returns.
		if(lastEdu == null){
			List<Map<String, String>> list = this.getSportUserEduList();
			if(list != null && list.size() > 0){
				// lastYear starts at 0, so only an entry whose parsed end time is above 0 can be
				// chosen.
				long lastYear = 0;
				long endTime;
				for(int i = 0;i < list.size();i++){
					SportUserEdu edu = new SportUserEdu(list.get(i));
					try {
						// An end time that is missing or not a whole number makes Long.parseLong
						// throw. The catch then counts it as 0, so that entry is never chosen.
						endTime = Long.parseLong(edu.getEndEducationTime());
					} catch (Exception e) {
						endTime = 0;
					}

					// The comparison is strictly greater, so on a tie the earlier entry stays. For
					// end times "2015", "abc" and "2019", the first becomes lastEdu, the second
					// counts as 0, and the third replaces the first.
					if(endTime > lastYear){
						lastYear = endTime;
						lastEdu = edu;
					}
				}
			}
			// With a null list, an empty list or no positive end time, an empty SportUserEdu is
			// cached instead, so callers always get a non-null object.
			if(lastEdu == null){
				lastEdu = new SportUserEdu();
			}
		}
		return lastEdu;
	}

	public String getSportUserTagList() {
		return sportUserTagList;
	}

	public void setSportUserTagList(String sportUserTagList) {
		this.sportUserTagList = sportUserTagList;
	}

	/**
	 * Same join as in Counselor, but it reads the "tagName" key of each map. Tags X and Y give
	 * "X,Y", and a null or empty list gives "".
	 */
	public String getUserTagString(){
    	List<Map<String,String>> list = this.getUserTagList();
    	String result="";
    	if(list!=null&&list.size()>0){
    		String keyword = "";
			for(int i=0;i<list.size();i++){
				String keywordOne = list.get(i).get("tagName")+",";
				keyword+=keywordOne;
			}
    		// The loop has appended at least one comma here, and only that final one is dropped.
    		result = keyword.substring(0,keyword.length()-1);
    	}
    	return result;
    }

	public List<Map<String, String>> getUserTagList() {
		// Parses again while the cache is null or empty and sportUserTagList passes
		// ToolUtil.stringNotNull. A non-empty cached list is kept even after setSportUserTagList
		// stores new text.
		if((userTagListTemp == null || userTagListTemp.size() <= 0) && ToolUtil.stringNotNull(sportUserTagList)){
			userTagListTemp = ToolUtil.jsonToList(sportUserTagList);
		}
		return userTagListTemp;
	}

	public String getSportUserId() {
		return sportUserId;
	}

	public void setSportUserId(String sportUserId) {
		this.sportUserId = sportUserId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Long getFlagMoney() {
		return flagMoney;
	}

	public void setFlagMoney(Long flagMoney) {
		this.flagMoney = flagMoney;
	}

	public Long getFlagMoneyEnsure() {
		return flagMoneyEnsure;
	}

	public void setFlagMoneyEnsure(Long flagMoneyEnsure) {
		this.flagMoneyEnsure = flagMoneyEnsure;
	}

	public Double getValProfessional() {
		// Each of the five rating getters stores 0.0 for null, so these fields are not null after
		// their first read.
		if(valProfessional == null){
			valProfessional = 0.0;
		}
		return valProfessional;
	}

	public void setValProfessional(Double valProfessional) {
		this.valProfessional = valProfessional;
	}

	public Double getValService() {
		if(valService == null){
			valService = 0.0;
		}
		return valService;
	}

	public void setValService(Double valService) {
		this.valService = valService;
	}

	public Double getValPrice() {
		if(valPrice == null){
			valPrice = 0.0;
		}
		return valPrice;
	}

	public void setValPrice(Double valPrice) {
		this.valPrice = valPrice;
	}

	public Double getValResponse() {
		if(valResponse == null){
			valResponse = 0.0;
		}
		return valResponse;
	}

	public void setValResponse(Double valResponse) {
		this.valResponse = valResponse;
	}

	public Double getValStar() {
		if(valStar == null){
			valStar = 0.0;
		}
		return valStar;
	}

	public void setValStar(Double valStar) {
		this.valStar = valStar;
	}

	public String getRatePraise() {
		return ratePraise;
	}

	public void setRatePraise(String ratePraise) {
		this.ratePraise = ratePraise;
	}

	public String getRateComplaint() {
		return rateComplaint;
	}

	public void setRateComplaint(String rateComplaint) {
		this.rateComplaint = rateComplaint;
	}

	public String getRateRepay() {
		return rateRepay;
	}

	public void setRateRepay(String rateRepay) {
		this.rateRepay = rateRepay;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getStatusReason() {
		return statusReason;
	}

	public void setStatusReason(String statusReason) {
		this.statusReason = statusReason;
	}

	public String getSportIntroduction() {
		return sportIntroduction;
	}

	public void setSportIntroduction(String sportIntroduction) {
		this.sportIntroduction = sportIntroduction;
	}

	public String getGoodAtId() {
		return goodAtId;
	}

	public void setGoodAtId(String goodAtId) {
		this.goodAtId = goodAtId;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAuthenticationImg() {
		return authenticationImg;
	}

	public void setAuthenticationImg(String authenticationImg) {
		this.authenticationImg = authenticationImg;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public Integer getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(Integer commentsCount) {
		this.commentsCount = commentsCount;
	}

	public Integer getFanCount() {
		return fanCount;
	}

	public void setFanCount(Integer fanCount) {
		this.fanCount = fanCount;
	}

	public String getEducationBackground() {
		return educationBackground;
	}

	public void setEducationBackground(String educationBackground) {
		this.educationBackground = educationBackground;
	}

	public Integer getAttentionCount() {
		return attentionCount;
	}

	public void setAttentionCount(Integer attentionCount) {
		this.attentionCount = attentionCount;
	}

	public Integer getCaseCount() {
		// Returns null when unset, whereas Counselor's getCaseCount gives 0.
		return caseCount;
	}

	public void setCaseCount(Integer caseCount) {
		this.caseCount = caseCount;
	}

	public Integer getReserveCount() {
		return reserveCount;
	}

	public void setReserveCount(Integer reserveCount) {
		this.reserveCount = reserveCount;
	}

	public Integer getServiceCount() {
		// No zero default here, unlike the serviceCount and servicePersonCount getters in
		// Counselor.
		return serviceCount;
	}

	public void setServiceCount(Integer serviceCount) {
		this.serviceCount = serviceCount;
	}

	public Integer getServicePersonCount() {
		return servicePersonCount;
	}

	public void setServicePersonCount(Integer servicePersonCount) {
		this.servicePersonCount = servicePersonCount;
	}

	public Integer getAskRanking() {
		return askRanking;
	}

	public void setAskRanking(Integer askRanking) {
		this.askRanking = askRanking;
	}

	public String getSportUserEduVos() {
		return sportUserEduVos;
	}

	public void setSportUserEduVos(String sportUserEduVos) {
		this.sportUserEduVos = sportUserEduVos;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getProvinceName() {
		// Unlike Counselor, location names are returned as set, with no empty-string default, so
		// each may be null.
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDisName() {
		return disName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
	}

	public Integer getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(Integer isFocus) {
		this.isFocus = isFocus;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getIsGraduation() {
		return isGraduation;
	}

	public void setIsGraduation(Integer isGraduation) {
		this.isGraduation = isGraduation;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
