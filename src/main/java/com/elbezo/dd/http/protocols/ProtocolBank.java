/*
 * Bean for the reply listing banks a card can be bound to. fastjson fills it by setter name,
 * including bankDataList from a JSON array of bankList objects.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Banks that a card can be bound to. imagePath is the prefix for bankIcon.
 */
public class ProtocolBank {

	private String resultCode;
	private String imagePath;
	/**
	 * Starts empty, so a reply without this key still gives a list to iterate.
	 */
	private List<bankList> bankDataList = new ArrayList<bankList>();

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public List<bankList> getBankDataList() {
		return bankDataList;
	}

	public void setBankDataList(List<bankList> bankDataList) {
		this.bankDataList = bankDataList;
	}

	/**
	 * One bank.
	 */
	public static class bankList {

		private String bankName;
		/**
		 * Relative to imagePath: imagePath "img/" with bankIcon "a.png" gives "img/a.png".
		 */
		private String bankIcon;

		public String getBankName() {
			return bankName;
		}

		public void setBankName(String bankName) {
			this.bankName = bankName;
		}

		public String getBankIcon() {
			return bankIcon;
		}

		public void setBankIcon(String bankIcon) {
			this.bankIcon = bankIcon;
		}
	}
}
