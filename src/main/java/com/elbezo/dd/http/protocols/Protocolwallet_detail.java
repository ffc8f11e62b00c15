/*
 * Holds one reply of wallet account entries: a result code and message, plus a list of
 * UserAccountDetails. Each entry holds a type, amount, balance afterwards, message and creation
 * time, all as strings. No member parses or checks these values.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of wallet account entries.
 */
public class Protocolwallet_detail {
	private String resultCode;
	private String resultMsg;
	/**
	 * Starts as an empty list, and the getter returns the same instance. It is not null unless the
	 * setter is given null.
	 */
	private List<UserAccountDetails> userAccountDetails = new ArrayList<UserAccountDetails>();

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

	public List<UserAccountDetails> getUserAccountDetails() {
		return userAccountDetails;
	}

	public void setUserAccountDetails(List<UserAccountDetails> userAccountDetails) {
		this.userAccountDetails = userAccountDetails;
	}

	/**
	 * One entry.
	 */
	public static class UserAccountDetails {
		// "1" income, "2" expense
		private String type;
		/**
		 * Like the balance, this is text, so parse it into a decimal type before comparing or
		 * adding. String order is not numeric order: "10.00" sorts before "9.00".
		 */
		private String amount;
		// balance after the entry, decimal text
		private String usableAmount;
		private String msg;
		/**
		 * Stored as given; no date format is checked here.
		 */
		private String createTime;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getUsableAmount() {
			return usableAmount;
		}

		public void setUsableAmount(String usableAmount) {
			this.usableAmount = usableAmount;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
	}
}
