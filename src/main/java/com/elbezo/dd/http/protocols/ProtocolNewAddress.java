package com.elbezo.dd.http.protocols;

/**
 * Answer to adding a delivery address: the id of the new address.
 */
public class ProtocolNewAddress {

	private String resultCode;
	private String resultMsg;
	private int addressId;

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

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}
}
