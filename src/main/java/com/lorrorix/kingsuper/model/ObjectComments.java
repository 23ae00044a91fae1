/*
 * Carries one comment record as a BaseModel: the object it belongs to, its author, text, images,
 * ratings and counters, plus links to the comment it answers and to the root of its thread. Most
 * members are plain getters and setters. The praise, visit and rating getters turn a null field
 * into 0 or 0.0 and store it, so those fields are not null after the first read. The other numeric
 * getters return whatever was set, null included.
 */
package com.lorrorix.kingsuper.model;

import com.wm.lib.annotation.Bind;
import com.wm.lib.common.BaseModel;

import java.util.Map;

public class ObjectComments extends BaseModel{
    private String socId;
	private Integer objType;
	private String comment;
	private String userId;
	private String userNickName;
	private String userImg;
	private String createTime;
	private String objId;
	/**
	 * The to* fields describe the comment being answered and are kept on this record, so a reply
	 * carries its target's author, text and deletion flag.
	 */
	private String toUserId;//被回复者ID
	private String toUserNickName;//被回复者昵称
	private String toComment;//被回复的评论
	private Integer toIsDel;//被回复的评论是否被删除
	/**
	 * firstSocId points at the root comment of the thread, while toSocId points at the comment
	 * answered directly.
	 */
	private String firstSocId;//根节点ID
	private String toSocId;//被回复的ID
	private String imgs;
	private Integer isCheck;//是否已审核
	private Integer isPraise;//是否已点赞
	private Integer floor;//楼层
	private Integer isDel;//评论是否被删除
	private Double valStar;
	private Double valMajor;
	private Double valPrice;
	private Double valService;
	private Integer commentsCount;//评论数量
	private Integer praiseCount;//点赞数
    /**
     * Holds the comment list as a single string rather than a collection; no code in this class
     * parses it.
     */
    private String list;//评论列表
    /**
     * Carries the Bind annotation with the name "title", which differs from the field's own name.
     */
    @Bind("title")
    private String productTitle;
    private Integer visitCount;

    
	public ObjectComments() {
		super();
	}

	/**
	 * Passes the data map, and in the next form the isReal flag as well, straight to BaseModel.
	 */
	public ObjectComments(Map<String, String> data) {
		super(data);
	}

	public ObjectComments(Map<String, String> data, boolean isReal) {
		super(data, isReal);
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

	public Integer getPraiseCount() {
		// Null becomes 0 and is written back, so the field stays 0 until setPraiseCount stores
		// null again.
		if(praiseCount == null){
			praiseCount = 0;
		}
		return praiseCount;
	}

	public void setPraiseCount(Integer praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserNickName() {
		return toUserNickName;
	}

	public void setToUserNickName(String toUserNickName) {
		this.toUserNickName = toUserNickName;
	}

	public String getToComment() {
		return toComment;
	}

	public void setToComment(String toComment) {
		this.toComment = toComment;
	}

	public Integer getToIsDel() {
		// Returned without any default, unlike isPraise, so it may be null.
		return toIsDel;
	}

	public void setToIsDel(Integer toIsDel) {
		this.toIsDel = toIsDel;
	}

	public Integer getIsPraise() {
		// A missing flag reads as 0 and is stored the same way as praiseCount.
		if(isPraise == null){
			isPraise = 0;
		}
		return isPraise;
	}

	public void setIsPraise(Integer isPraise) {
		this.isPraise = isPraise;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public Double getValService() {
		// Each of the four rating getters stores 0.0 for a null rating, so a comment with no score
		// reads as 0.0 rather than null.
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

	public Double getValMajor() {
		if(valMajor == null){
			valMajor = 0.0;
		}
		return valMajor;
	}

	public void setValMajor(Double valMajor) {
		this.valMajor = valMajor;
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

	public String getSocId() {
		return socId;
	}

	public void setSocId(String socId) {
		this.socId = socId;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public Integer getObjType() {
		return objType;
	}

	public void setObjType(Integer objType) {
		this.objType = objType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getToSocId() {
		return toSocId;
	}

	public void setToSocId(String toSocId) {
		this.toSocId = toSocId;
	}

	public Integer getFloor() {
		return floor;
	}

	public void setFloor(Integer floor) {
		this.floor = floor;
	}

	public Integer getIsDel() {
		// Returned as set, with no default, so callers must allow for null.
		return isDel;
	}

	public void setIsDel(Integer isDel) {
		this.isDel = isDel;
	}

	public String getFirstSocId() {
		return firstSocId;
	}

	public void setFirstSocId(String firstSocId) {
		this.firstSocId = firstSocId;
	}

	public Integer getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(Integer isCheck) {
		this.isCheck = isCheck;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public Integer getCommentsCount() {
		// No zero default here, unlike praiseCount and visitCount.
		return commentsCount;
	}

	public void setCommentsCount(Integer commentsCount) {
		this.commentsCount = commentsCount;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public Integer getVisitCount() {
		// Same store-on-read default of 0 as praiseCount.
		if(visitCount == null){
			visitCount = 0;
		}
		return visitCount;
	}

	public void setVisitCount(Integer visitCount) {
		this.visitCount = visitCount;
	}
}
