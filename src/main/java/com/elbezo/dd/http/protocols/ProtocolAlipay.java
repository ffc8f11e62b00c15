/*
 * Bean for the server's signed Alipay order, filled by fastjson by setter name. Every field is a
 * string, so each value reaches the order string exactly as the server wrote it.
 */
package com.elbezo.dd.http.protocols;

/**
 * Signed Alipay order returned by the server. The order fields are joined into
 * the order string and sign is appended to it before the payment is started.
 */
public class ProtocolAlipay {

	private String resultCode;
	private String resultMsg;
	private String partner;
	private String sellerId;
	private String outTradeNo;
	private String subject;
	private String body;
	/**
	 * Kept as a string, so an amount like "0.10" keeps its digits instead of passing through
	 * floating point.
	 */
	private String totalFee;
	private String notifyUrl;
	/**
	 * Taken from the reply as given; the client only appends it and never computes it.
	 */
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

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
