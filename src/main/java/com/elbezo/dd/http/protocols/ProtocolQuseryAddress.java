/*
 * Holds a result code, a message and a list of saved delivery addresses, each with an int id, a
 * contact name, a mobile number, the address text and a default marker. The list starts as an
 * empty ArrayList, so a fresh object holds an empty list rather than null.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Address list response; the update call answers with the same shape, list left empty.
 */
public class ProtocolQuseryAddress {
	private String resultCode;
	private String resultMsg;
	private List<AddrList> list = new ArrayList<AddrList>();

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

	public List<AddrList> getList() {
		return list;
	}

	public void setList(List<AddrList> list) {
		this.list = list;
	}

	/**
	 * One saved delivery address.
	 */
	public static class AddrList {
		/**
		 * addressId is an int, so an unset id reads as 0 rather than null. This class cannot tell
		 * an unset id from a real id of 0.
		 */
		private int addressId;
		private String name;
		private String mobile;
		// province/city/district and street, separated by spaces
		private String address;
		// "1" for the default address
		private String isDefault;

		public int getAddressId() {
			return addressId;
		}

		public void setAddressId(int addressId) {
			this.addressId = addressId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getIsDefault() {
			return isDefault;
		}

		public void setIsDefault(String isDefault) {
			this.isDefault = isDefault;
		}
	}
}
