/*
 * Holds one user with the coupons that user shared: a follow state, a job name, a User bean with
 * id, nickname, icon and level, and a list of CouponPool items. It carries no result code or
 * message of its own. Both nested types are static, and the coupon list starts empty rather than
 * null.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * A user and the coupons they shared (one or two are shown).
 */
public class ProtocolshareCouponByNicknameDto {
	// follow state
	private String status;
	private String jobName;
	/**
	 * Null when absent; check it before reading the nickname or icon.
	 */
	private User user;
	/**
	 * Not capped: the list keeps every coupon the reply holds, so limiting what shows is up to the
	 * caller.
	 */
	private List<CouponPool> couponPool = new ArrayList<CouponPool>();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<CouponPool> getCouponPool() {
		return couponPool;
	}

	public void setCouponPool(List<CouponPool> couponPool) {
		this.couponPool = couponPool;
	}

	/**
	 * Shares its simple name with User classes in other files of this package but has other
	 * fields, so imports must name this one.
	 */
	public static class User {
		private String id;
		private String nickName;
		private String headIcon;
		private String level;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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
	}

	/**
	 * One shared coupon.
	 */
	public static class CouponPool {
		private String id;
		private String couponFatherId;
		private String name;
		private String saleLable;
		private String logoSmall;
		// milliseconds, as digits
		private String shareTime;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		/**
		 * Parse with Long.parseLong, since millisecond times exceed the int range.
		 */
		public String getShareTime() {
			return shareTime;
		}

		public void setShareTime(String shareTime) {
			this.shareTime = shareTime;
		}
	}
}
