/*
 * Holds the bound card's data: a result code and message, the card level, the holder's name, the
 * member number and the expiry, all as strings.
 */
package com.elbezo.dd.http.protocols;

/**
 * The bound membership card.
 */
public class ProtocolZyhCard {
	private String resultCode;
	private String resultMsg;
	// Gold, Junior, Lifetime Platinum, Platinum, Normal or Silver
	private String cardLevel;
	private String name;
	private String memberNumber;
	/**
	 * Text in whatever format the server sends; parse it before comparing it with another time.
	 */
	private String expires;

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

	/**
	 * Matching against the listed levels with equals is exact and case-sensitive, so "gold" does
	 * not match "Gold".
	 */
	public String getCardLevel() {
		return cardLevel;
	}

	public void setCardLevel(String cardLevel) {
		this.cardLevel = cardLevel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}
}
