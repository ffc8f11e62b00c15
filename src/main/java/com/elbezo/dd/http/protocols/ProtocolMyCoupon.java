/*
 * Holds one page of a user's coupons: a result code and message, an image path prefix, and a list
 * of coupon rows, each merged with data from its pool. The list starts as an empty ArrayList, so
 * an unset page reads as no coupons. The setter swaps in whatever list it is given, null included.
 * The image fields in each row are paths to be appended to imagePath.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a user's coupons (received or shared), each with its pool data.
 */
public class ProtocolMyCoupon {

	private String resultCode;
	private String resultMsg;
	/** Prefix for logoSmall and saleIcon. */
	private String imagePath;
	/**
	 * The getter returns this same list object, so adding to it changes the page held here.
	 */
	private List<CouponAndCouponPoollist> couponAndCouponPoollist = new ArrayList<CouponAndCouponPoollist>();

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

	public List<CouponAndCouponPoollist> getCouponAndCouponPoollist() {
		return couponAndCouponPoollist;
	}

	public void setCouponAndCouponPoollist(List<CouponAndCouponPoollist> couponAndCouponPoollist) {
		this.couponAndCouponPoollist = couponAndCouponPoollist;
	}

	/**
	 * One coupon joined with its pool.
	 */
	public static class CouponAndCouponPoollist {

		/**
		 * couponId, couponPoolId and couponFatherId are three separate ids kept as text. This
		 * class neither checks that they match nor links them.
		 */
		private String couponId;
		private String couponPoolId;
		private String couponFatherId;
		private String name;
		private String nickName;
		private String logoSmall;
		private String saleIcon;
		private String saleLable;
		/**
		 * status is free text, and no allowed values are enforced here.
		 */
		private String status;
		/** Epoch milliseconds as text. */
		private String created;
		/** How many times the shared coupon was taken. */
		private String getCount;

		public String getCouponId() {
			return couponId;
		}

		public void setCouponId(String couponId) {
			this.couponId = couponId;
		}

		public String getCouponPoolId() {
			return couponPoolId;
		}

		public void setCouponPoolId(String couponPoolId) {
			this.couponPoolId = couponPoolId;
		}

		public String getCouponFatherId() {
			return couponFatherId;
		}

		public void setCouponFatherId(String couponFatherId) {
			this.couponFatherId = couponFatherId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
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

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getCreated() {
			return created;
		}

		public void setCreated(String created) {
			this.created = created;
		}

		/**
		 * The getter is named getGetCount because the field itself is getCount. By the JavaBeans
		 * naming rule, a property named getCount maps to this pair of methods.
		 */
		public String getGetCount() {
			return getCount;
		}

		public void setGetCount(String getCount) {
			this.getCount = getCount;
		}
	}
}
