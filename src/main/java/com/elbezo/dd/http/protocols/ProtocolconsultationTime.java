/*
 * Carries whether the service hotline is open now: a result code and message, a status string and
 * a warning message.
 */
package com.elbezo.dd.http.protocols;

/**
 * Whether the service hotline can be called now.
 */
public class ProtocolconsultationTime {
	private String resultCode;
	private String resultMsg;
	// "1" when open
	private String status;
	/**
	 * Carried next to status, but nothing here ties the two together, so the caller decides when
	 * to show it.
	 */
	private String warningMsg;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getWarningMsg() {
		return warningMsg;
	}

	public void setWarningMsg(String warningMsg) {
		this.warningMsg = warningMsg;
	}
}
