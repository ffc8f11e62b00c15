package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Options for a refund application: the two goods states, each with its own list of reasons,
 * and the largest amount that may be refunded.
 */
public class ProtocolRefund_Status {
	private String resultCode;
	// largest refundable count, as digits
	private String account;
	// goods received
	private RefundApplyDto goodsStatuY;
	// goods not received
	private RefundApplyDto goodsStatuN;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public RefundApplyDto getGoodsStatuY() {
		return goodsStatuY;
	}

	public void setGoodsStatuY(RefundApplyDto goodsStatuY) {
		this.goodsStatuY = goodsStatuY;
	}

	public RefundApplyDto getGoodsStatuN() {
		return goodsStatuN;
	}

	public void setGoodsStatuN(RefundApplyDto goodsStatuN) {
		this.goodsStatuN = goodsStatuN;
	}

	/**
	 * A goods state with the refund reasons that go with it.
	 */
	public static class RefundApplyDto {
		private String key;
		// label shown to the user
		private String value;
		private List<RefundApply> list = new ArrayList<RefundApply>();

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public List<RefundApply> getList() {
			return list;
		}

		public void setList(List<RefundApply> list) {
			this.list = list;
		}

		/**
		 * One refund reason.
		 */
		public static class RefundApply {
			private String key;
			private String value;

			public String getKey() {
				return key;
			}

			public void setKey(String key) {
				this.key = key;
			}

			public String getValue() {
				return value;
			}

			public void setValue(String value) {
				this.value = value;
			}
		}
	}
}
