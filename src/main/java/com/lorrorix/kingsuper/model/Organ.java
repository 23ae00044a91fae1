/*
 * Models an organisation page parsed from a string map: identity and contact data, descriptive
 * text, comma-separated image lists with flags that switch honour and environment pictures on,
 * scores, rates and counts. Two helpers parse JSON-text fields through ToolUtil: getUserTagString
 * flattens userTagList into one comma-joined string and getDynamicVoModel returns dynamicVo as a
 * list of maps, each absorbing parse exceptions. The status, flag and val getters replace a
 * missing value with zero, while the rate and count getters return the raw field, which may be
 * null.
 */
package com.lorrorix.kingsuper.model;

import com.lorrorix.kingsuper.util.ToolUtil;
import com.wm.lib.common.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An organisation (shop) with its scores, counts and pictures. Image lists are comma separated;
 * userTagList, dynamicVo and defaultCounselorVo hold JSON text.
 */
public class Organ extends BaseModel {
	private String organId;
	private String userId;
	private String name;
	private String phone;
	private String logo;
	private String address;
	private String defaultUserId;//接待用户
	private String counselorName;
	private String defaultCounselorVo;
	private String buildTime;
	private String buildArea;//服务区域
	private String description;
	private String keywords;
	private String filterDiary;
	private String filterComment;
	private String qualificationImg;
	private String businessImgs;
	private String honorImgs;
	private String envImgs;
	private Integer honorStatus;//1：展示荣誉
	private Integer envStatus;//1：展示环境
	private Long flagBusiness;
	private Long flagPhoto;
	private Long flagMoney;
	private Long flagMoneyEnsure;
	private Double valStar;
	private Double valProfessional;
	private Double valService;
	private Double valPrice;
	private Double valResponse;
	private Double ratePraise;
	private Double rateComplaint;
	private Double rateRepay;
	private Integer fanCount;
	private Integer commentsCount;
	private Integer caseCount;
	private Integer reserveCount;
	private Integer serviceCount;
	private Integer askRanking;
	private Integer counselorCount;
	private Integer productCount;
	private String userTagList;
	private String dynamicVo;

	public Organ() {
		super();
	}

	public Organ(Map<String, String> map) {
		super(map);
	}

	public Organ(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	/** The tags joined with commas, "" when none. */
	public String getUserTagString() {
		String result = "";
		try {
			// Each parsed entry adds its "tag" value; for two entries tagged "A" and "B" the first
			// pass sees an empty result and adds no comma, giving "A", and the second gives "A,B".
			for (Map<String, String> tag : ToolUtil.jsonToList(userTagList)) {
				result += (result.length() > 0 ? "," : "") + tag.get("tag");
			}
		} catch (Exception e) {
		}
		return result;
	}

	/** Its latest posts, empty when none. */
	public List<Map<String, String>> getDynamicVoModel() {
		try {
			// Any exception from jsonToList is turned into a new empty list instead of reaching
			// the caller.
			return ToolUtil.jsonToList(dynamicVo);
		} catch (Exception e) {
			return new ArrayList<Map<String, String>>();
		}
	}

	/**
	 * The getter is named getOrgId but returns organId; no getOrganId is declared.
	 */
	public String getOrgId() {
		return organId;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getLogo() {
		return logo;
	}

	public String getAddress() {
		return address;
	}

	public String getDefaultUserId() {
		return defaultUserId;
	}

	public String getCounselorName() {
		return counselorName;
	}

	public String getDefaultCounselorVo() {
		return defaultCounselorVo;
	}

	public String getBuildTime() {
		return buildTime;
	}

	public String getBuildArea() {
		return buildArea;
	}

	public String getDescription() {
		return description;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getFilterDiary() {
		return filterDiary;
	}

	public String getFilterComment() {
		return filterComment;
	}

	public String getQualificationImg() {
		return qualificationImg;
	}

	public String getBusinessImgs() {
		return businessImgs;
	}

	public String getHonorImgs() {
		return honorImgs;
	}

	public String getEnvImgs() {
		return envImgs;
	}

	/**
	 * A missing honorStatus reads as 0, which does not show the honour pictures, since per the
	 * field note only 1 shows them.
	 */
	public Integer getHonorStatus() {
		return honorStatus == null ? 0 : honorStatus;
	}

	public Integer getEnvStatus() {
		return envStatus == null ? 0 : envStatus;
	}

	public Long getFlagBusiness() {
		return flagBusiness == null ? 0L : flagBusiness;
	}

	public Long getFlagPhoto() {
		return flagPhoto == null ? 0L : flagPhoto;
	}

	public Long getFlagMoney() {
		return flagMoney == null ? 0L : flagMoney;
	}

	public Long getFlagMoneyEnsure() {
		return flagMoneyEnsure == null ? 0L : flagMoneyEnsure;
	}

	public Double getValStar() {
		return valStar == null ? 0d : valStar;
	}

	public Double getValProfessional() {
		return valProfessional == null ? 0d : valProfessional;
	}

	public Double getValService() {
		return valService == null ? 0d : valService;
	}

	public Double getValPrice() {
		return valPrice == null ? 0d : valPrice;
	}

	public Double getValResponse() {
		return valResponse == null ? 0d : valResponse;
	}

	/**
	 * From here on the getters return the field unchanged, so a missing rate or count comes back
	 * as null and unboxing it into a primitive throws NullPointerException.
	 */
	public Double getRatePraise() {
		return ratePraise;
	}

	public Double getRateComplaint() {
		return rateComplaint;
	}

	public Double getRateRepay() {
		return rateRepay;
	}

	public Integer getFanCount() {
		return fanCount;
	}

	public Integer getCommentsCount() {
		return commentsCount;
	}

	public Integer getCaseCount() {
		return caseCount;
	}

	public Integer getReserveCount() {
		return reserveCount;
	}

	public Integer getServiceCount() {
		return serviceCount;
	}

	public Integer getAskRanking() {
		return askRanking;
	}

	public Integer getCounselorCount() {
		return counselorCount;
	}

	public Integer getProductCount() {
		return productCount;
	}
}
