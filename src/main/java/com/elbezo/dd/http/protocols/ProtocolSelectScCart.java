package com.elbezo.dd.http.protocols;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * Shopping cart: one Cartlist per vendor, each with its products. The same shape is stored
 * locally as JSON for a user who is not logged in.
 * Cartlist and Productlist are inner classes, so callers create them from an enclosing instance.
 */
public class ProtocolSelectScCart {
	private String resultCode;
	private String resultMsg;
	private List<Cartlist> cartslist = new ArrayList<Cartlist>();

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

	public List<Cartlist> getCartslist() {
		return cartslist;
	}

	public void setCartslist(List<Cartlist> cartslist) {
		this.cartslist = cartslist;
	}

	/**
	 * The products of one vendor.
	 */
	public class Cartlist {
		private String vendorName;
		// whole group checked in the cart screen
		private boolean selected;
		private List<Productlist> productlist = new ArrayList<Productlist>();

		public String getVendorName() {
			return vendorName;
		}

		public void setVendorName(String vendorName) {
			this.vendorName = vendorName;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public List<Productlist> getProductlist() {
			return productlist;
		}

		public void setProductlist(List<Productlist> productlist) {
			this.productlist = productlist;
		}

		/**
		 * One product line in the cart.
		 */
		public class Productlist {
			private String sspId;
			private String skuId;
			private String productName;
			private String picUrl;
			private String attrValues;
			// unit price
			private double price;
			private int count;
			private int stock;
			// 1 when the product can be bought
			private int status;
			private String sourceUserId;
			private boolean selected;

			public String getSspId() {
				return sspId;
			}

			public void setSspId(String sspId) {
				this.sspId = sspId;
			}

			public String getSkuId() {
				return skuId;
			}

			public void setSkuId(String skuId) {
				this.skuId = skuId;
			}

			public String getProductName() {
				return productName;
			}

			public void setProductName(String productName) {
				this.productName = productName;
			}

			public String getPicUrl() {
				return picUrl;
			}

			public void setPicUrl(String picUrl) {
				this.picUrl = picUrl;
			}

			public String getAttrValues() {
				return attrValues;
			}

			public void setAttrValues(String attrValues) {
				this.attrValues = attrValues;
			}

			public double getPrice() {
				return price;
			}

			public void setPrice(double price) {
				this.price = price;
			}

			public int getCount() {
				return count;
			}

			public void setCount(int count) {
				this.count = count;
			}

			public int getStock() {
				return stock;
			}

			public void setStock(int stock) {
				this.stock = stock;
			}

			public int getStatus() {
				return status;
			}

			public void setStatus(int status) {
				this.status = status;
			}

			public String getSourceUserId() {
				return sourceUserId;
			}

			public void setSourceUserId(String sourceUserId) {
				this.sourceUserId = sourceUserId;
			}

			public boolean isSelected() {
				return selected;
			}

			public void setSelected(boolean selected) {
				this.selected = selected;
			}

			/**
			 * Price of the whole line: unit price times count. Not stored in the JSON.
			 */
			@JSONField(serialize = false)
			public double getGoodsTotalPrice() {
				return price * count;
			}
		}
	}
}
