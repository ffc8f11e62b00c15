package com.elbezo.dd.http.protocols;

/**
 * Whether the user has bound a bank card; flag is the text "true" when bound.
 */
public class ProtocolResultBindCard {
	private String resultCode;
	private String flag;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
