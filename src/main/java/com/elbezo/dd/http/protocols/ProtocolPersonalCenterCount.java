/*
 * Holds the personal center data in one flat object: the result code and message, profile fields,
 * a real-name state, and the counters for coupons, shares, follows, fans and messages. Every field
 * is a String with a plain getter and setter and no default, so any field never set reads as null.
 * Because level and updateRealName are text, any check on them is a string comparison.
 */
package com.elbezo.dd.http.protocols;

/**
 * Profile and counters shown in the personal center.
 */
public class ProtocolPersonalCenterCount {

	private String resultCode;
	private String resultMsg;
	private String headIcon;
	private String nickName;
	private String mobile;
	private String realName;
	/** Whether the real name was already changed. */
	private String updateRealName;
	private String job;
	/** "4" marks a verified user. */
	private String level;
	/** Personal signature. */
	private String diySign;
	private String flag;
	private String couponCount;
	private String shareCount;
	private String focusCount;
	private String fansCount;
	/**
	 * messageNum is the message count as text. Parse it before treating zero as none, because "0"
	 * is a non-empty string.
	 */
	private String messageNum;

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

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * The value is text, not a boolean, so testing it is a string comparison, and an unset value
	 * is null rather than false.
	 */
	public String getUpdateRealName() {
		return updateRealName;
	}

	public void setUpdateRealName(String updateRealName) {
		this.updateRealName = updateRealName;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getLevel() {
		return level;
	}

	/**
	 * Comparing with "4".equals(level) avoids a NullPointerException when level was never set.
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	public String getDiySign() {
		return diySign;
	}

	public void setDiySign(String diySign) {
		this.diySign = diySign;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(String couponCount) {
		this.couponCount = couponCount;
	}

	public String getShareCount() {
		return shareCount;
	}

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}

	public String getFocusCount() {
		return focusCount;
	}

	public void setFocusCount(String focusCount) {
		this.focusCount = focusCount;
	}

	public String getFansCount() {
		return fansCount;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

	public String getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(String messageNum) {
		this.messageNum = messageNum;
	}
}
