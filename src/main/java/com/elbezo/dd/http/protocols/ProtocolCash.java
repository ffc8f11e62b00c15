package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Account kinds the wallet detail can be filtered by.
 */
public class ProtocolCash {

	private String resultCode;
	private List<JobList> cashList = new ArrayList<JobList>();

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public List<JobList> getCashList() {
		return cashList;
	}

	public void setCashList(List<JobList> cashList) {
		this.cashList = cashList;
	}

	/**
	 * One account kind: its id is sent back as the detail type.
	 */
	public static class JobList {

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
