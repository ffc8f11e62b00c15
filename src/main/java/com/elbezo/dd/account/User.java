/*
 * Carries one account row from the user table as UserDao.list builds it, every field read as a
 * string. password here holds the decrypted text, while the table keeps it encrypted.
 */
package com.elbezo.dd.account;

public class User {
	
	private String userId;
	private String mobile;
	private String nickName;
	/**
	 * Filled with plain text by UserDao.list after DesCipher.decrypt; UserDao.save encrypts before
	 * writing, so this value is never stored as is.
	 */
	private String password;
	private String headIcon;
	private String job;
	private String level;
	private String userLevel;
	private String honor;
	/**
	 * These three fields have getters but no setters, and nothing in the class assigns them, so
	 * they always read null.
	 */
	private String extraOne;
	private String extraTwo;
	private String extraThree;
	/**
	 * Matches the recommendedCode column that UserDao reads and writes.
	 */
	private String recommendedCode;
	
	public String getRecommendedCode() {
		return recommendedCode;
	}
	public void setRecommendedCode(String recommendedCode) {
		this.recommendedCode = recommendedCode;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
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
	public String getExtraOne() {
		return extraOne;
	}
	public String getExtraTwo() {
		return extraTwo;
	}
	public String getExtraThree() {
		return extraThree;
	}
}
