/*
 * Holds one page of shared-coupon entries: a result code and message, an image path, and a list of
 * CouponFatherDtoList items. Each item joins the sharer's profile fields (id, nickname, icon,
 * level, job, follow value) with the coupon's display fields (name, label, small logo, icon, tips,
 * status). The item type is a static nested bean, so entries can be created directly, and the list
 * starts empty rather than null.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of coupons shared by followed users.
 */
public class ProtocolShareCouponDtoList {
	private String resultCode;
	private String resultMsg;
	private String imagePath;
	/**
	 * setCouponFatherDtoList replaces the reference, so any code still holding the old list keeps
	 * the old list; appending to the list returned by the getter keeps one shared instance.
	 */
	private List<CouponFatherDtoList> couponFatherDtoList = new ArrayList<CouponFatherDtoList>();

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

	public List<CouponFatherDtoList> getCouponFatherDtoList() {
		return couponFatherDtoList;
	}

	public void setCouponFatherDtoList(List<CouponFatherDtoList> couponFatherDtoList) {
		this.couponFatherDtoList = couponFatherDtoList;
	}

	/**
	 * One shared coupon with its sharer. showType is local state: comment expanded.
	 */
	public static class CouponFatherDtoList {
		/**
		 * The spelling couponPoolid, with a lower-case id, fixes the accessor names
		 * getCouponPoolid and setCouponPoolid. It differs from couponPoolId in
		 * ProtocolUseCouponMsg, so the two are not interchangeable property names.
		 */
		private String couponFatherId;
		private String couponPoolid;
		private String userid;
		private String nickName;
		private String headIcon;
		private String level;
		private String job;
		/**
		 * The getter and setter repeat this exact spelling; renaming the field without them leaves
		 * the bean property under the old name.
		 */
		private String userfounsstatus;
		// share time in milliseconds, as digits
		private String created;
		private String name;
		private String saleLable;
		private String logoSmall;
		private String saleIcon;
		private String tips;
		private String couponStatus;
		/**
		 * A primitive boolean, so every parsed entry starts at false unless the key is present.
		 * The value lives on the item itself, so it survives as long as the same item object is
		 * reused.
		 */
		private boolean showType;

		public String getCouponFatherId() {
			return couponFatherId;
		}

		public void setCouponFatherId(String couponFatherId) {
			this.couponFatherId = couponFatherId;
		}

		public String getCouponPoolid() {
			return couponPoolid;
		}

		public void setCouponPoolid(String couponPoolid) {
			this.couponPoolid = couponPoolid;
		}

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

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

		public String getUserfounsstatus() {
			return userfounsstatus;
		}

		public void setUserfounsstatus(String userfounsstatus) {
			this.userfounsstatus = userfounsstatus;
		}

		/**
		 * Parse with Long.parseLong before formatting. Millisecond times exceed the int range, so
		 * Integer.parseInt would throw on them.
		 */
		public String getCreated() {
			return created;
		}

		public void setCreated(String created) {
			this.created = created;
		}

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

		public String getTips() {
			return tips;
		}

		public void setTips(String tips) {
			this.tips = tips;
		}

		public String getCouponStatus() {
			return couponStatus;
		}

		public void setCouponStatus(String couponStatus) {
			this.couponStatus = couponStatus;
		}

		public boolean isShowType() {
			return showType;
		}

		public void setShowType(boolean showType) {
			this.showType = showType;
		}
	}
}
