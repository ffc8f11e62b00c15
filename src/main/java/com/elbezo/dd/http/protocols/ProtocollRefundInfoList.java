/*
 * Holds a refund list result: a result code and message, a courier name, an image path, and a list
 * of RefundList entries, each with its own product lines. Both lists start empty rather than null.
 * The getters return the stored list itself, so changes a caller makes to it show in this object.
 * The setters accept any list, including null, which replaces the empty default.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

public class ProtocollRefundInfoList {

	private String resultCode;
	private String resultMsg;
	private String courierName;
	private String imagePath;
	/**
	 * This initialiser keeps getList from returning null until setList stores something else.
	 */
	private List<RefundList> list = new ArrayList<>();


	public String getCourierName() {
		return courierName;
	}

	public void setCourierName(String courierName) {
		this.courierName = courierName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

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

	public List<RefundList> getList() {
		return list;
	}

	public void setList(List<RefundList> list) {
		this.list = list;
	}

	/**
	 * RefundList is a non-static inner class, so each instance needs an enclosing
	 * ProtocollRefundInfoList, as in info.new RefundList().
	 */
	public class RefundList {
		private String refundapplyId;
		/**
		 * The refund money is a string here, unlike the int amounts in ProtocolProductList and the
		 * double amounts in ScRefundApply.
		 */
		private String refundMoney;
		private String refundStatus;
		private String refundWay;
		/**
		 * refundReasons and refundReason are two distinct fields, and neither accessor reads or
		 * falls back to the other.
		 */
		private String refundReasons;
		private String refundReason;
		private String fillstatis;// 控制状态
		/**
		 * The product list starts empty, and setProductList can replace it with any list,
		 * including null.
		 */
		private List<ProtocolProductList> productList = new ArrayList<>();

		public String getFillstatis() {
			return fillstatis;
		}

		public void setFillstatis(String fillstatis) {
			this.fillstatis = fillstatis;
		}

		public String getRefundapplyId() {
			return refundapplyId;
		}

		public void setRefundapplyId(String refundapplyId) {
			this.refundapplyId = refundapplyId;
		}

		public String getRefundMoney() {
			return refundMoney;
		}

		public void setRefundMoney(String refundMoney) {
			this.refundMoney = refundMoney;
		}

		public String getRefundStatus() {
			return refundStatus;
		}

		public void setRefundStatus(String refundStatus) {
			this.refundStatus = refundStatus;
		}

		public String getRefundWay() {
			return refundWay;
		}

		public void setRefundWay(String refundWay) {
			this.refundWay = refundWay;
		}

		public String getRefundReasons() {
			return refundReasons;
		}

		public void setRefundReasons(String refundReasons) {
			this.refundReasons = refundReasons;
		}

		public String getRefundReason() {
			return refundReason;
		}

		public void setRefundReason(String refundReason) {
			this.refundReason = refundReason;
		}

		public List<ProtocolProductList> getProductList() {
			return productList;
		}

		public void setProductList(List<ProtocolProductList> productList) {
			this.productList = productList;
		}
	}
}
