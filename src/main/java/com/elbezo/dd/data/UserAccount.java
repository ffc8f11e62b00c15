/*
 * Extends User with two strings used when logging in from a saved account: the login type and a
 * verification code.
 */
package com.elbezo.dd.data;

import com.elbezo.dd.account.User;

/**
 * 保存的登录账号，带登录方式（"1" 密码登录，"2" 验证码登录）和验证码。
 */
public class UserAccount extends User {

	private String loginType;
	private String verificationCode;

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
}
