/*
 * Holds the reply for one shared coupon: a result code and message, an image path, a status
 * string, the coupon's own data in CouponPool, the share it came from in CouponFather, and the
 * receivers as a list of User. The nested types are static, so a parser or caller can build them
 * without an outer instance. Apart from the nested objects, every field is text, so counts and
 * times arrive as strings and must be parsed where they are used.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of a shared coupon with the list of users who received it.
 */
public class ProtocolShareCouponDetails {
	private String resultCode;
	private String resultMsg;
	private String imagePath;
	// "3" expired, "4" ended, "5" sold out
	private String couponStatus;
	/**
	 * Stays null until set, so a reply without this object leaves it null; read its fields only
	 * after a null check.
	 */
	private CouponPool couponPool;
	/**
	 * The accessors are getCouponfather and setCouponfather, so the bean property is couponfather
	 * with a lower-case f; renaming the accessors changes the property name a bean-based mapper
	 * looks for.
	 */
	private CouponFather couponfather;
	/**
	 * Starts as an empty list, so a coupon with no receivers gives size 0 instead of null, unless
	 * the setter is later called with null.
	 */
	private List<User> couponAndUserlist = new ArrayList<User>();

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

	public String getCouponStatus() {
		return couponStatus;
	}

	public void setCouponStatus(String couponStatus) {
		this.couponStatus = couponStatus;
	}

	public CouponPool getCouponPool() {
		return couponPool;
	}

	public void setCouponPool(CouponPool couponPool) {
		this.couponPool = couponPool;
	}

	public CouponFather getCouponfather() {
		return couponfather;
	}

	public void setCouponfather(CouponFather couponfather) {
		this.couponfather = couponfather;
	}

	public List<User> getCouponAndUserlist() {
		return couponAndUserlist;
	}

	public void setCouponAndUserlist(List<User> couponAndUserlist) {
		this.couponAndUserlist = couponAndUserlist;
	}

	/**
	 * The coupon itself.
	 */
	public static class CouponPool {
		private String name;
		private String saleLable;
		private String logo;
		private String saleIcon;
		/**
		 * Separate from the outer couponStatus; nothing here keeps the two in step, so read the
		 * one the screen needs.
		 */
		private String status;
		// yyyy-MM-dd HH:mm:ss
		private String startValidityPeriod;
		// yyyy-MM-dd HH:mm:ss
		private String endValidityPeriod;
		private String limitCondition;
		private String useMethod;
		private String note;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSaleLable() {
			return saleLable;
		}

		public void setSaleLable(String saleLable) {
			this.saleLable = saleLable;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getSaleIcon() {
			return saleIcon;
		}

		public void setSaleIcon(String saleIcon) {
			this.saleIcon = saleIcon;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getStartValidityPeriod() {
			return startValidityPeriod;
		}

		public void setStartValidityPeriod(String startValidityPeriod) {
			this.startValidityPeriod = startValidityPeriod;
		}

		public String getEndValidityPeriod() {
			return endValidityPeriod;
		}

		public void setEndValidityPeriod(String endValidityPeriod) {
			this.endValidityPeriod = endValidityPeriod;
		}

		public String getLimitCondition() {
			return limitCondition;
		}

		public void setLimitCondition(String limitCondition) {
			this.limitCondition = limitCondition;
		}

		public String getUseMethod() {
			return useMethod;
		}

		public void setUseMethod(String useMethod) {
			this.useMethod = useMethod;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}
	}

	/**
	 * The share the coupon came from.
	 */
	public static class CouponFather {
		// user who shared it
		private String sourceUserId;
		// how many were received
		private String getCount;

		public String getSourceUserId() {
			return sourceUserId;
		}

		public void setSourceUserId(String sourceUserId) {
			this.sourceUserId = sourceUserId;
		}

		/**
		 * A field named getCount yields a getter named getGetCount, while the bean property stays
		 * getCount. The value is text, so a count such as "12" needs Integer.parseInt, which
		 * throws NumberFormatException on null or on non-digits.
		 */
		public String getGetCount() {
			return getCount;
		}

		public void setGetCount(String getCount) {
			this.getCount = getCount;
		}
	}

	/**
	 * A user who received the coupon.
	 */
	public static class User {
		private String nickName;
		private String headIcon;
		private String level;
		private String job;
		// receive time, yyyy-MM-dd HH:mm:ss
		private String created;
		// "2" when used
		private String status;

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getHeadIcon() {
			return headIcon;
		}

		public void setHeadIcon(String headIcon) {
			this.headIcon = headIcon;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getJob() {
			return job;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public String getCreated() {
			return created;
		}

		public void setCreated(String created) {
			this.created = created;
		}

		/**
		 * Compare with equals: the value is a String, and == against a literal tests identity, not
		 * content.
		 */
		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
