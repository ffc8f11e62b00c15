/*
 * Groups a result code and message, an imagePath string and four lists: resultListshtj,
 * resultListjptj and pageImgs hold PageImgs entries, and pageRecommend holds PageRecommend
 * entries. Each list starts as an empty ArrayList, so its getter returns an empty list rather than
 * null until a setter replaces it. Setters keep the caller's list reference itself, so later
 * changes to that list show through the getter, and a null argument makes the getter return null.
 * PageImgs and PageRecommend are inner classes tied to an enclosing instance, each with eleven
 * String fields.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名： ProtocolShuffering</br> 简述：获取推销类型列表 </br>
 * 
 */
public class ProtocolShuffering {
	private String resultCode;
	private String resultMsg;
	private String imagePath;
	
	private List<PageImgs> resultListshtj = new ArrayList<PageImgs>();
	private List<PageImgs> resultListjptj = new ArrayList<PageImgs>();

	/**
	 * These accessors come before the pageRecommend declaration; a method may refer to a field
	 * declared later, and that field's initializer has already run by the time any method is
	 * called.
	 */
	public List<PageRecommend> getPageRecommend() {
		return pageRecommend;
	}

	public void setPageRecommend(List<PageRecommend> pageRecommend) {
		this.pageRecommend = pageRecommend;
	}

	/**
	 * Field initializers run in source order during construction, but none reads another, so
	 * moving these declarations changes nothing.
	 */
	private List<PageImgs> pageImgs = new ArrayList<PageImgs>();
	private List<PageRecommend> pageRecommend= new ArrayList<PageRecommend>();
	
	
	public List<PageImgs> getResultListjptj() {
		return resultListjptj;
	}

	public void setResultListjptj(List<PageImgs> resultListjptj) {
		this.resultListjptj = resultListjptj;
	}
	
	

	public List<PageImgs> getResultListshtj() {
		return resultListshtj;
	}

	public void setResultListshtj(List<PageImgs> resultListshtj) {
		this.resultListshtj = resultListshtj;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public List<PageImgs> getPageImgs() {
		return pageImgs;
	}

	public void setPageImgs(List<PageImgs> pageImgs) {
		this.pageImgs = pageImgs;
	}

	/**
	 * As a non-static inner class, each PageImgs holds a hidden reference to its
	 * ProtocolShuffering, so code outside the class creates one with outer.new PageImgs(); every
	 * field starts null and no setter checks its value.
	 */
	public class PageImgs {

		private String posid;
		private String pageId;
		private String refValue;
		private String refValueType;
		private String labelType;
		private String labelImgPath;
		private String labelText;
		private String targetType;
		private String posGroupId;
		/**
		 * Stored as a String, so comparing two sequences as text puts "10" before "9".
		 */
		private String posGroupSequence;
		private String cityId;
		public String getPosid() {
			return posid;
		}
		public void setPosid(String posid) {
			this.posid = posid;
		}
		public String getPageId() {
			return pageId;
		}
		public void setPageId(String pageId) {
			this.pageId = pageId;
		}
		public String getRefValue() {
			return refValue;
		}
		public void setRefValue(String refValue) {
			this.refValue = refValue;
		}
		public String getRefValueType() {
			return refValueType;
		}
		public void setRefValueType(String refValueType) {
			this.refValueType = refValueType;
		}
		public String getLabelType() {
			return labelType;
		}
		public void setLabelType(String labelType) {
			this.labelType = labelType;
		}
		public String getLabelImgPath() {
			return labelImgPath;
		}
		public void setLabelImgPath(String labelImgPath) {
			this.labelImgPath = labelImgPath;
		}
		public String getLabelText() {
			return labelText;
		}
		public void setLabelText(String labelText) {
			this.labelText = labelText;
		}
		public String getTargetType() {
			return targetType;
		}
		public void setTargetType(String targetType) {
			this.targetType = targetType;
		}
		public String getPosGroupId() {
			return posGroupId;
		}
		public void setPosGroupId(String posGroupId) {
			this.posGroupId = posGroupId;
		}
		public String getPosGroupSequence() {
			return posGroupSequence;
		}
		public void setPosGroupSequence(String posGroupSequence) {
			this.posGroupSequence = posGroupSequence;
		}

	

		public String getCityId() {
			return cityId;
		}

		public void setCityId(String cityId) {
			this.cityId = cityId;
		}

	
	}
	
	
	/**
	 * 类名： PageRecommend</br> 简述：一键推荐 </br>
	 */
	public class PageRecommend{

		/**
		 * These fields and accessors match PageImgs one for one, yet the two types are unrelated,
		 * so moving data between them means copying each field.
		 */
		private String posid;
		private String pageId;
		private String refValue;
		private String refValueType;
		private String labelType;
		private String labelImgPath;
		private String labelText;
		private String targetType;
		private String posGroupId;
		private String posGroupSequence;
		private String cityId;
		public String getPosid() {
			return posid;
		}
		public void setPosid(String posid) {
			this.posid = posid;
		}
		public String getPageId() {
			return pageId;
		}
		public void setPageId(String pageId) {
			this.pageId = pageId;
		}
		public String getRefValue() {
			return refValue;
		}
		public void setRefValue(String refValue) {
			this.refValue = refValue;
		}
		public String getRefValueType() {
			return refValueType;
		}
		public void setRefValueType(String refValueType) {
			this.refValueType = refValueType;
		}
		public String getLabelType() {
			return labelType;
		}
		public void setLabelType(String labelType) {
			this.labelType = labelType;
		}
		public String getLabelImgPath() {
			return labelImgPath;
		}
		public void setLabelImgPath(String labelImgPath) {
			this.labelImgPath = labelImgPath;
		}
		public String getLabelText() {
			return labelText;
		}
		public void setLabelText(String labelText) {
			this.labelText = labelText;
		}
		public String getTargetType() {
			return targetType;
		}
		public void setTargetType(String targetType) {
			this.targetType = targetType;
		}
		public String getPosGroupId() {
			return posGroupId;
		}
		public void setPosGroupId(String posGroupId) {
			this.posGroupId = posGroupId;
		}
		public String getPosGroupSequence() {
			return posGroupSequence;
		}
		public void setPosGroupSequence(String posGroupSequence) {
			this.posGroupSequence = posGroupSequence;
		}
		public String getCityId() {
			return cityId;
		}
		/**
		 * Like every setter in both inner classes, this stores the value as given, null included.
		 */
		public void setCityId(String cityId) {
			this.cityId = cityId;
		}
		
	}
	
}
