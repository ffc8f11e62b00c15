/*
 * Application object that keeps the signed-in user's profile and session values in memory and lets
 * every screen reach them through a static instance. onCreate stores the instance, then prepares
 * storage directories and checks the database. Values are plain fields set and read through
 * accessors, and this class keeps them only in memory. logout sets the flag to false and every
 * other field to null.
 */
package com.elbezo.dd.view.components;

import android.app.Application;

import com.elbezo.dd.account.DbHelper;
import com.elbezo.dd.http.protocols.ProtocolFindPoint;
import com.elbezo.dd.storage.StorageUtils;

/**
 * 应用对象：保存当前登录用户的信息，供各界面读写。
 */
public class DDApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static DDApplication instance;

	/**
	 * Changed only by setLoggedIn and logout; setting user fields does not change it.
	 */
	private boolean loggedIn;
	private String userId;
	private String mobile;
	private String password;
	private String nickName;
	private String headIcon;
	private String job;
	private String level;
	private String userLevel;
	private String honor;
	private String focusCount;
	private String fansCount;
	private String shareCount;
	private String couponCount;
	private String recommendedCode;
	private String token;
	private String loginType;
	private String verificationCode;
	private String messageNum;
	private String messageContent;
	private String flag;
	private String diySign;
	private String realName;
	private String updateRealName;
	private String wxAppId;
	private ProtocolFindPoint findPoint;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance already works while the storage and database calls below
		// run.
		instance = this;
		StorageUtils.initDirectories(this);
		DbHelper.checkDatabase(this);
	}

	public static DDApplication getInstance() {
		return instance;
	}

	/** 退出登录：清除当前用户的全部信息 */
	public void logout() {
		loggedIn = false;
		// Each field is cleared by hand here, so any user field added later must also be added to
		// these lines or it survives logout.
		userId = mobile = password = nickName = headIcon = job = level = userLevel = honor = null;
		focusCount = fansCount = shareCount = couponCount = recommendedCode = token = null;
		loginType = verificationCode = messageNum = messageContent = flag = diySign = null;
		realName = updateRealName = wxAppId = null;
		findPoint = null;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * Returns the value stored by setUserId.
	 */
	public String getUid() {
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}

	public void setCouponCount(String couponCount) {
		this.couponCount = couponCount;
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

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public String getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(String messageNum) {
		this.messageNum = messageNum;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setDiySign(String diySign) {
		this.diySign = diySign;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setUpdateRealName(String updateRealName) {
		this.updateRealName = updateRealName;
	}

	public void setWxAppId(String wxAppId) {
		this.wxAppId = wxAppId;
	}

	public ProtocolFindPoint getFindPoint() {
		return findPoint;
	}

	public void setFindPoint(ProtocolFindPoint findPoint) {
		this.findPoint = findPoint;
	}
}
