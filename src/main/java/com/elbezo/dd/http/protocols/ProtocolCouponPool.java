/*
 * Bean for a coupon pool reply, filled by fastjson through setter names. Only the nested
 * CouponPool is Serializable, so single pools or lists of them can go into a Bundle, while the
 * outer reply cannot. ProtocolCouponDetails and ProtocolCouponPoolDetails reuse the same
 * CouponPool type.
 */
package com.elbezo.dd.http.protocols;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of coupon pools. For a shop query, type "1" means the shop has a
 * single pool, given by couponPoolId.
 */
public class ProtocolCouponPool {

	private String resultCode;
	private String resultMsg;
	/** Prefix for the pools' logoSmall and saleIcon. */
	private String imagePath;
	/**
	 * Compared as text, so read it with "1".equals(type) rather than as a number.
	 */
	private String type;
	private String couponPoolId;
	/**
	 * Starts empty, so a reply without the key leaves an empty list rather than null.
	 */
	private List<CouponPool> couponPoolList = new ArrayList<CouponPool>();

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCouponPoolId() {
		return couponPoolId;
	}

	public void setCouponPoolId(String couponPoolId) {
		this.couponPoolId = couponPoolId;
	}

	public List<CouponPool> getCouponPoolList() {
		return couponPoolList;
	}

	public void setCouponPoolList(List<CouponPool> couponPoolList) {
		this.couponPoolList = couponPoolList;
	}

	/**
	 * A coupon pool (a kind of coupon). Serializable because lists of them are
	 * passed between activities in a Bundle. Dates are "yyyy-MM-dd..." strings.
	 */
	public static class CouponPool implements Serializable {

		/**
		 * Kept fixed so that a CouponPool written into a Bundle reads back as the same class.
		 * Every instance field is a String, so the whole object serializes.
		 */
		private static final long serialVersionUID = 1L;

		private String id;
		private String name;
		private String logo;
		private String logoSmall;
		/**
		 * Like logoSmall, this is a path joined after the outer imagePath, so "img/" plus "s.png"
		 * gives "img/s.png".
		 */
		private String saleIcon;
		/**
		 * The spelling stays as it is, because the setter name has to match the JSON key.
		 */
		private String saleLable;
		private String note;
		private String jumpUrl;
		/** "99" for pools whose coupons are used on an outside page (jumpUrl). */
		private String channelType;
		/**
		 * Dates are kept as text. The first ten characters hold the day, in the form "yyyy-MM-dd".
		 */
		private String startValidityPeriod;
		/**
		 * Uses the same text form as startValidityPeriod.
		 */
		private String endValidityPeriod;
		private String limitCondition;
		private String useMethod;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getLogoSmall() {
			return logoSmall;
		}

		public void setLogoSmall(String logoSmall) {
			this.logoSmall = logoSmall;
		}

		public String getSaleIcon() {
			return saleIcon;
		}

		public void setSaleIcon(String saleIcon) {
			this.saleIcon = saleIcon;
		}

		public String getSaleLable() {
			return saleLable;
		}

		public void setSaleLable(String saleLable) {
			this.saleLable = saleLable;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public String getJumpUrl() {
			return jumpUrl;
		}

		public void setJumpUrl(String jumpUrl) {
			this.jumpUrl = jumpUrl;
		}

		public String getChannelType() {
			return channelType;
		}

		public void setChannelType(String channelType) {
			this.channelType = channelType;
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
	}
}
