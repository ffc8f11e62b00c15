/*
 * Holds one page of withdrawal records: a result code, a message and a list of TakeCashAudit
 * items, each with an amount, a creation time and an audit time as strings.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of withdrawal records.
 */
public class ProtocolWithdrawalResultMsg {
	private String resultCode;
	private String resultMsg;
	/**
	 * Starts empty, so a page with no records gives size 0 rather than null.
	 */
	private List<TakeCashAudit> takeCashAudits = new ArrayList<TakeCashAudit>();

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

	public List<TakeCashAudit> getTakeCashAudits() {
		return takeCashAudits;
	}

	public void setTakeCashAudits(List<TakeCashAudit> takeCashAudits) {
		this.takeCashAudits = takeCashAudits;
	}

	/**
	 * One withdrawal.
	 */
	public static class TakeCashAudit {
		// as decimal text
		private String amount;
		private String createTime;
		private String auditTime;

		/**
		 * Parse with BigDecimal rather than double to keep amounts such as "10.10" exact when
		 * summing or comparing.
		 */
		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getAuditTime() {
			return auditTime;
		}

		public void setAuditTime(String auditTime) {
			this.auditTime = auditTime;
		}
	}
}
