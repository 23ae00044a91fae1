/*
 * Holds one counselor's profile as a BaseModel: identity, organization, location, rating figures
 * and activity counts, each behind a getter and setter. Personal tags arrive as one raw string and
 * are parsed on demand into a cached list. getUserTagString then joins that list back into
 * comma-separated text. Several getters replace a missing value with an empty string or zero, and
 * most of them also store that default in the field, so the first read changes what the field
 * holds afterwards.
 */
package com.lorrorix.kingsuper.model;

import com.lorrorix.kingsuper.util.ToolUtil;
import com.wm.lib.common.BaseModel;

import java.util.List;
import java.util.Map;

public class Counselor extends BaseModel {
	private String counselorId;
	private String userId;
	private String organId;//机构ID
	private String adept;//擅长
	private String statusReason;//状态说明
	private String counselorImg;//头像
	private String counselorName;//名字
	private String organName;//机构名
	private String lat;
	private String lng;
	private String countryName;//国家
	private String provinceName;//省
	private String cityName;//城市
	private String disName;//县、区
	/**
	 * The three rates are held as Double here, while SportUser keeps its rates as strings.
	 */
	private Double rateRepay;//复购率
	private Double ratePraise;//好评率
	private Double rateComplaint;//投诉率
	private String keywords;//关键词
	private String filterDiary;
	private String filterComment;
	/**
	 * Raw tag text as it was set; getUserTagList parses it with ToolUtil.jsonToList and keeps the
	 * result in userTagListTemp.
	 */
	private String userTagList;//个人标签
	/**
	 * Parsed form of userTagList; only getUserTagList fills it, and no setter writes it.
	 */
	private List<Map<String,String>> userTagListTemp;//个人标签
	private String dynamicVo;

	private Double valMajor;//专业
	private Double valStar;
	private Integer fanCount;//粉丝数量
	private Integer caseCount;//案例数量
	private Integer productCount;//产品总数
	private Integer diaryCount;//日志数量
	private Integer commentsCount;//评论数量
	private Long status;
	private Integer reserveCount;
	private Integer servicePersonCount;
	private Integer serviceCount;
	private Integer askRanking;
	private Double valService;//服务

	public Counselor() {
		super();
	}

	/**
	 * Hands the map to the BaseModel constructor; this class adds no handling of its own.
	 */
	public Counselor(Map<String, String> map) {
		super(map);
	}

	/**
	 * Forwards both the map and the isReal flag unchanged to BaseModel.
	 */
	public Counselor(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	public String getAdept() {
		return adept;
	}

	public void setAdept(String adept) {
		this.adept = adept;
	}

	/**
	 * Reads the "tag" entry of each map from getUserTagList, so calling this can trigger the
	 * parse. Each value is appended with a trailing comma and the last comma is then cut off, so
	 * tags A and B build "A,B," and return "A,B". A null or empty list yields "".
	 */
	public String getUserTagString(){
    	List<Map<String,String>> list = this.getUserTagList();
    	String result="";
    	if(list!=null&&list.size()>0){
    		String keyword = "";
			for(int i=0;i<list.size();i++){
				String keywordOne = list.get(i).get("tag")+",";
				keyword+=keywordOne;
			}
    		// The list is non-empty at this point, so keyword ends in a comma and dropping its
    		// last character removes exactly that comma.
    		result = keyword.substring(0,keyword.length()-1);
    	}
    	return result;
    }

	public List<Map<String, String>> getUserTagList() {
		// Parses only when no non-empty list is cached and the raw string passes
		// ToolUtil.stringNotNull; an empty cached list is parsed again on the next call.
		if((userTagListTemp == null || userTagListTemp.size() <= 0) && ToolUtil.stringNotNull(userTagList)){
			userTagListTemp = ToolUtil.jsonToList(userTagList);
		}
		// This can be null when nothing has been parsed, so callers must check it the way
		// getUserTagString does.
		return userTagListTemp;
	}

	/**
	 * Replaces only the raw text. A non-empty list already cached in userTagListTemp keeps being
	 * returned by getUserTagList after this call.
	 */
	public void setUserTagList(String userTagList) {
		this.userTagList = userTagList;
	}

	public String getCounselorId() {
		return counselorId;
	}

	public void setCounselorId(String counselorId) {
		this.counselorId = counselorId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public Double getValStar() {
		return valStar;
	}

	public void setValStar(Double valStar) {
		this.valStar = valStar;
	}

	public Double getRatePraise() {
		return ratePraise;
	}

	public void setRatePraise(Double ratePraise) {
		this.ratePraise = ratePraise;
	}

	public Double getRateComplaint() {
		return rateComplaint;
	}

	public void setRateComplaint(Double rateComplaint) {
		this.rateComplaint = rateComplaint;
	}

	public Double getRateRepay() {
		return rateRepay;
	}

	public void setRateRepay(Double rateRepay) {
		this.rateRepay = rateRepay;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public String getStatusReason() {
		return statusReason;
	}

	public void setStatusReason(String statusReason) {
		this.statusReason = statusReason;
	}

	public String getCounselorImg() {
		return counselorImg;
	}

	public void setCounselorImg(String counselorImg) {
		this.counselorImg = counselorImg;
	}

	public String getCounselorName() {
		return counselorName;
	}

	public void setCounselorName(String counselorName) {
		this.counselorName = counselorName;
	}

	public String getOrganName() {
		return organName;
	}

	public void setOrganName(String organName) {
		this.organName = organName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getProvinceName() {
		// A value rejected by ToolUtil.stringIsNull is replaced by "" and written back, so after
		// the first read the field itself holds "". getCityName and getDisName follow the same
		// rule.
		if(ToolUtil.stringIsNull(provinceName)){
			provinceName = "";
		}
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		if(ToolUtil.stringIsNull(cityName)){
			cityName = "";
		}
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDisName() {
		if(ToolUtil.stringIsNull(disName)){
			disName = "";
		}
		return disName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public Integer getServiceCount() {
		// A null count becomes 0 and is stored in the field on first read, as
		// getServicePersonCount also does.
		if(serviceCount == null){
			serviceCount = 0;
		}
		return serviceCount;
	}

	public void setServiceCount(Integer serviceCount) {
		this.serviceCount = serviceCount;
	}

	public Integer getFanCount() {
		return fanCount;
	}

	public void setFanCount(Integer fanCount) {
		this.fanCount = fanCount;
	}

	public Integer getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(Integer commentsCount) {
		this.commentsCount = commentsCount;
	}

	public Integer getCaseCount() {
		// Returns 0 for null without writing it back, unlike getServiceCount. The field stays
		// null, so later reads take this branch again.
		if(caseCount == null){
			return 0;
		}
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

	public Integer getAskRanking() {
		return askRanking;
	}

	public void setAskRanking(Integer askRanking) {
		this.askRanking = askRanking;
	}

	public String getDynamicVo() {
		return dynamicVo;
	}

	public void setDynamicVo(String dynamicVo) {
		this.dynamicVo = dynamicVo;
	}

	public Integer getProductCount() {
		return productCount;
	}

	public void setProductCount(Integer productCount) {
		this.productCount = productCount;
	}

	public Integer getDiaryCount() {
		return diaryCount;
	}

	public void setDiaryCount(Integer diaryCount) {
		this.diaryCount = diaryCount;
	}

	public String getFilterDiary() {
		return filterDiary;
	}

	public void setFilterDiary(String filterDiary) {
		this.filterDiary = filterDiary;
	}

	public String getFilterComment() {
		return filterComment;
	}

	public void setFilterComment(String filterComment) {
		this.filterComment = filterComment;
	}

	public Double getValMajor() {
		return valMajor;
	}

	public void setValMajor(Double valMajor) {
		this.valMajor = valMajor;
	}

	public Double getValService() {
		return valService;
	}

	public void setValService(Double valService) {
		this.valService = valService;
	}

	public Integer getServicePersonCount() {
		if(servicePersonCount == null){
			servicePersonCount = 0;
		}
		return servicePersonCount;
	}

	public void setServicePersonCount(Integer servicePersonCount) {
		this.servicePersonCount = servicePersonCount;
	}
}
