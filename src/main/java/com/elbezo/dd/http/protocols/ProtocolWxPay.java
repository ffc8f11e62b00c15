/*
 * Holds the server-prepared fields for a WeChat app payment request (app id, partner id, prepay
 * id, nonce, timestamp, package value and signature) plus a result code and message. Every field
 * is a string, so the timestamp stays as text.
 */
package com.elbezo.dd.http.protocols;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Prepared payment order for the WeChat client. The key "package" is a Java keyword, so
 * it is held in packageValue.
 */
public class ProtocolWxPay {
	private String resultCode;
	private String resultMsg;
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	/**
	 * Kept as text, not a number, so it is carried without any numeric reformatting.
	 */
	private String timestamp;
	private String packageValue;
	private String sign;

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

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@JSONField(name = "package")
	public String getPackageValue() {
		return packageValue;
	}

	/**
	 * The setter needs its own annotation. With it only on the getter, parsing would look for
	 * packageValue and leave this field null when the key is package.
	 */
	@JSONField(name = "package")
	public void setPackageValue(String packageValue) {
		this.packageValue = packageValue;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
