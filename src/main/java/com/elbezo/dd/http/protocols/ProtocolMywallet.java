/*
 * Holds a wallet response: a result code, three withdrawal counts by state, an image URL, and a
 * nested UserReward with the amounts and bank account details. It carries no resultMsg. userReward
 * is not initialised, so it stays null until set, and callers must check it before reading any
 * amounts.
 */
package com.elbezo.dd.http.protocols;

/**
 * Wallet summary: withdrawal counts by state and the reward account.
 */
public class ProtocolMywallet {

	private String resultCode;
	/** Withdrawals waiting for review. */
	private String wait;
	/** Withdrawals paid. */
	private String pass;
	/** Withdrawals refused. */
	private String unpass;
	private String imageurl;
	/**
	 * Stays null until setUserReward is called. getUserReward then returns that same object.
	 */
	private UserReward userReward;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getWait() {
		return wait;
	}

	public void setWait(String wait) {
		this.wait = wait;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getUnpass() {
		return unpass;
	}

	public void setUnpass(String unpass) {
		this.unpass = unpass;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public UserReward getUserReward() {
		return userReward;
	}

	public void setUserReward(UserReward userReward) {
		this.userReward = userReward;
	}

	/**
	 * Money amounts (decimal text) and the bank account for withdrawals.
	 */
	public static class UserReward {

		/**
		 * The amounts are decimal text such as "12.50". Parsing them with BigDecimal keeps the
		 * cents exact, while float or double may not.
		 */
		private String usableReceipts;
		private String takeCashWait;
		private String takeCashSucc;
		private String userName;
		private String userIdcode;
		private String openingBank;
		/**
		 * The card number is text, so leading zeros are kept, which a numeric type would drop.
		 */
		private String bankCardnumber;

		public String getUsableReceipts() {
			return usableReceipts;
		}

		public void setUsableReceipts(String usableReceipts) {
			this.usableReceipts = usableReceipts;
		}

		public String getTakeCashWait() {
			return takeCashWait;
		}

		public void setTakeCashWait(String takeCashWait) {
			this.takeCashWait = takeCashWait;
		}

		public String getTakeCashSucc() {
			return takeCashSucc;
		}

		public void setTakeCashSucc(String takeCashSucc) {
			this.takeCashSucc = takeCashSucc;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserIdcode() {
			return userIdcode;
		}

		public void setUserIdcode(String userIdcode) {
			this.userIdcode = userIdcode;
		}

		public String getOpeningBank() {
			return openingBank;
		}

		public void setOpeningBank(String openingBank) {
			this.openingBank = openingBank;
		}

		public String getBankCardnumber() {
			return bankCardnumber;
		}

		public void setBankCardnumber(String bankCardnumber) {
			this.bankCardnumber = bankCardnumber;
		}
	}
}
