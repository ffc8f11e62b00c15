/*
 * Holds the user data returned by login: the result code and message, identity fields, profile
 * values, follow and fan counts, a recommendation code and a token. Every field is a String with a
 * plain getter and setter, and nothing is validated or defaulted, so any field never set stays
 * null.
 */
package com.elbezo.dd.http.protocols;

/**
 * 类名： ProtocolLogin</br> 简述：登录返回的用户信息 </br>
 */
public class ProtocolLogin {
	private String resultCode;
	private String resultMsg;
	private String userId;
	private String mobile;
	private String nickName;
	private String headIcon;
	private String job;
	/**
	 * level and userLevel are separate fields with no link between them in this class, so callers
	 * must choose which one they read.
	 */
	private String level;
	private String userLevel;
	private String honor;
	/**
	 * The counts arrive as text, so "12" must be parsed before arithmetic, and a null or
	 * non-numeric value makes Integer.parseInt throw.
	 */
	private String focusCount;
	private String fansCount;
	private String recommendedCode;
	private String token;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getHonor() {
		return honor;
	}

	public void setHonor(String honor) {
		this.honor = honor;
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

	public String getRecommendedCode() {
		return recommendedCode;
	}

	public void setRecommendedCode(String recommendedCode) {
		this.recommendedCode = recommendedCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
