/*
 * Bean for the reply listing recommended pools, filled by fastjson by setter name. Each item
 * carries a subset of the fields of ProtocolCouponPool.CouponPool, enough for a list row, and it
 * is not Serializable.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupon pools recommended next to a coupon.
 */
public class ProtocolCouponPoolList {

	private String resultCode;
	private String imagePath;
	/**
	 * The JSON key comes from the setter, couponRecommendCoupons; the spelling of the item class
	 * name does not affect parsing. The list starts empty, so a missing key still gives an empty
	 * list.
	 */
	private List<CouponRecommmendCoupons> couponRecommendCoupons = new ArrayList<CouponRecommmendCoupons>();

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public List<CouponRecommmendCoupons> getCouponRecommendCoupons() {
		return couponRecommendCoupons;
	}

	public void setCouponRecommendCoupons(List<CouponRecommmendCoupons> couponRecommendCoupons) {
		this.couponRecommendCoupons = couponRecommendCoupons;
	}

	/**
	 * One recommended pool.
	 */
	public static class CouponRecommmendCoupons {

		private String id;
		private String name;
		private String logoSmall;
		private String saleIcon;
		/**
		 * The spelling stays as it is, so the setter matches the JSON key.
		 */
		private String saleLable;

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
	}
}
