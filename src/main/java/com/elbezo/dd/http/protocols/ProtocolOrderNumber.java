/*
 * Carries a result code and message together with three pending counts and several string values.
 * Every accessor only reads or writes its own field, with no conversion or checks, so callers see
 * exactly what was last stored.
 */
package com.elbezo.dd.http.protocols;

public class ProtocolOrderNumber {

	/**
	 * The result code and message are kept as strings, and nothing in this class compares them
	 * against expected values.
	 */
	private String resultCode;
	private String resultMsg;
	/**
	 * The three pending counts are int, so they read 0 until set and can never be null.
	 */
	private int pendingPayment;
	private int pendingShipments;
	private int pendingTake;
	/**
	 * Status, time and flag values stay as strings, and no accessor parses, trims or normalises
	 * them.
	 */
	private String appRecommendStatus;
	private String endTime;
	private String mile;
	private String isBound;
	private String closeBound;

	public String getProposal() {
		return proposal;
	}

	public void setProposal(String proposal) {
		this.proposal = proposal;
	}

	/**
	 * This field sits between its own accessors rather than with the other fields, and like every
	 * other string field it stays null until set.
	 */
	private String proposal;

	public String getAppRecommendStatus() {
		return appRecommendStatus;
	}

	public void setAppRecommendStatus(String appRecommendStatus) {
		this.appRecommendStatus = appRecommendStatus;
	}

	public String getCloseBound() {
		return closeBound;
	}

	public void setCloseBound(String closeBound) {
		this.closeBound = closeBound;
	}

	public String getIsBound() {
		return isBound;
	}

	public void setIsBound(String isBound) {
		this.isBound = isBound;
	}

	public String getMile() {
		return mile;
	}

	public void setMile(String mile) {
		this.mile = mile;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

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

	public int getPendingPayment() {
		return pendingPayment;
	}

	public void setPendingPayment(int pendingPayment) {
		this.pendingPayment = pendingPayment;
	}

	public int getPendingShipments() {
		return pendingShipments;
	}

	public void setPendingShipments(int pendingShipments) {
		this.pendingShipments = pendingShipments;
	}

	public int getPendingTake() {
		return pendingTake;
	}

	public void setPendingTake(int pendingTake) {
		this.pendingTake = pendingTake;
	}
}
