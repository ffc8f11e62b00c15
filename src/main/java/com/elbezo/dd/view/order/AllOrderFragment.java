/*
 * Loads a signed-in user's orders page by page from the order list service and shows them in a
 * pull-to-refresh list, one row per order with its product lines nested inside. A pull from either
 * end goes through loadOrders, which is guarded by the loading flag and calls requestOrders. The
 * response listener replaces or extends the shared orders list, keeps the image base path and
 * notifies OrderAdapter, which reads the same list and imagePath while binding. Both callbacks
 * first call finishLoading. Tabs signal each other through static flags that onResume consumes.
 */
package com.elbezo.dd.view.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolProductList;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.refund.ApplyRefundActivity;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.BaseFragment;
import com.elbezo.dd.view.OrderPayActivity;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "all orders" tab of My Orders, and the base of the other tabs, which list only the orders
 * in one status (getOrderStatus). Pulling down reloads from the first order, pulling up appends
 * from the number already shown. An unpaid order can be paid from its row; a product line can
 * start a refund application, or open its refunds when some are under way.
 */
public class AllOrderFragment extends BaseFragment {

	/** Order status: waiting for payment. */
	protected static final String STATUS_NO_PAYMENT = "1";
	/** Order status: paid, waiting to be sent. */
	protected static final String STATUS_NOT_DELIVERED = "2";
	/** Order status: sent, waiting to be received. */
	protected static final String STATUS_NOT_RECEIVED = "3";
	/** Order status: received, completed. */
	protected static final String STATUS_COMPLETED = "4";

	/** Set to reload this tab the next time it is shown. */
	public static boolean shouldRefresh = false;

	private RequestQueue requestQueue;
	private PullToRefreshListView pullListView;
	private ImageView emptyView;
	private OrderAdapter adapter;
	/**
	 * Rows currently shown, in response order. The adapter reads this list directly, and its size
	 * is the start offset of the next pull-up request.
	 */
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	/**
	 * Prefix for each product's picture path. It keeps the value from the last successful response
	 * that carried one, and is "" before that.
	 */
	private String imagePath = "";
	/**
	 * True from the moment a request is queued until one of its callbacks runs. While it is true,
	 * further pulls are ignored.
	 */
	private boolean loading;
	/**
	 * Whether the request in flight is a refresh, so that its response replaces the list instead
	 * of appending to it. Only one request is ever in flight, so a single flag is enough.
	 */
	private boolean refreshing;

	/**
	 * Status of the orders this tab lists; "" lists all of them.
	 */
	protected String getOrderStatus() {
		return "";
	}

	/**
	 * Reads and clears this tab's shouldRefresh flag.
	 */
	protected boolean takeRefreshFlag() {
		// Static fields are not overridden. Each subclass therefore declares its own shouldRefresh
		// and overrides this method to read and clear that one.
		boolean flag = shouldRefresh;
		shouldRefresh = false;
		return flag;
	}

	/**
	 * Marks every tab for reloading, after an order was sent to payment or refund and may change
	 * its status.
	 */
	static void requestRefreshAll() {
		// Only flags are set here. A tab reloads at its next onResume, not immediately.
		AllOrderFragment.shouldRefresh = true;
		NoPaymentFragment.shouldRefresh = true;
		NotDeliveredFragment.shouldRefresh = true;
		NotReceivedFragment.shouldRefresh = true;
		CompletedFragment.shouldRefresh = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_list_fragment, null);
		emptyView = (ImageView) view.findViewById(R.id.order_null);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		pullListView.setPullToRefreshOverScrollEnabled(false);
		// Pull-up stays unavailable until finishLoading switches the mode to BOTH after the first
		// request ends.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView.setOnRefreshListener(refreshListener);
		pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				new SimpleDateFormat(":yy-MM HH:mm ").format(new Date()));
		ListView listView = pullListView.getRefreshableView();
		adapter = new OrderAdapter(getActivity());
		listView.setAdapter(adapter);
		// The first load starts a moment after the page is laid out.
		pullListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The view may have been destroyed during the 300 ms delay; onDestroyView nulls
				// the field, so the call is skipped then.
				if (pullListView != null) {
					pullListView.setRefreshing();
				}
			}
		}, 300);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is taken before the view check, so it is cleared even when there is no list to
		// refresh.
		if (takeRefreshFlag() && pullListView != null) {
			pullListView.setRefreshing();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that the delayed runnable and late responses, which check it for null, no
		// longer touch the destroyed list.
		pullListView = null;
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(
					new SimpleDateFormat(":今天  HH:mm ").format(new Date()));
			loadOrders(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadOrders(false);
		}
	};

	/**
	 * Asks for the orders from the first one (refresh) or from the number already shown. One
	 * request at a time; without a signed-in user nothing is asked.
	 */
	private void loadOrders(boolean refresh) {
		// This is read before the loading check. A detached fragment has no activity, so app is
		// null there and the pull is ended without a request.
		DDApplication app = getActivity() == null ? null : (DDApplication) getActivity().getApplication();
		if (loading) {
			return;
		}
		// Even without a signed-in user the pull animation is ended, so the list does not stay in
		// its refreshing state.
		if (app == null || !app.isLoggedIn()) {
			finishLoading();
			return;
		}
		loading = true;
		refreshing = refresh;
		// A refresh starts at 0. A pull-up starts at the number already shown: with 20 orders on
		// screen, start is 20 and the response is appended after them.
		requestOrders(app.getToken(), app.getUid(), refresh ? 0 : orders.size());
	}

	private void requestOrders(String token, String userId, int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		// Empty for this class, so every status is asked for. The subclasses pass their own status
		// code.
		params.put("status", getOrderStatus());
		params.put("start", start);
		ProtocolRequest<JSONObject> request = new ProtocolRequest<JSONObject>(getActivity(),
				"https://api.shop.example/order/list.modi", params, JSONObject.class,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Runs before the activity check, so the loading flag is released even
						// after the fragment has left its activity.
						finishLoading();
						if (getActivity() == null || response == null) {
							return;
						}
						// resultCode "1" means success. Any other code shows resultMsg as a toast
						// and leaves the list unchanged.
						if ("1".equals(response.getString("resultCode"))) {
							if (refreshing) {
								// The list is cleared only once new data has arrived, so a failed
								// refresh keeps the old rows on screen.
								orders.clear();
							}
							if (response.getString("imagePath") != null) {
								imagePath = response.getString("imagePath");
							}
							JSONArray list = response.getJSONArray("list");
							if (list != null) {
								for (int i = 0; i < list.size(); i++) {
									orders.add(list.getJSONObject(i));
								}
							}
							adapter.notifyDataSetChanged();
						} else {
							ToastUtil.show(getActivity(), response.getString("resultMsg"));
						}
						updateEmptyView();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						finishLoading();
						if (getActivity() == null) {
							return;
						}
						// Only these three keys produce a toast. Any other value shows nothing,
						// but the empty picture is still updated.
						String errormsg = ErrorMessages.getErrorMessage(error, getActivity());
						if ("generic_error".equals(errormsg)) {
							ToastUtil.show(getActivity(), R.string.network_error);
						} else if ("no_internet".equals(errormsg)) {
							ToastUtil.show(getActivity(), R.string.unnetwork_connection);
						} else if ("generic_server_down".equals(errormsg)) {
							ToastUtil.show(getActivity(), R.string.network_slow);
						}
						updateEmptyView();
					}
				});
		requestQueue.add(request);
	}

	/** Ends the pull animation; from now on the list can also be pulled up for more. */
	private void finishLoading() {
		loading = false;
		if (pullListView != null) {
			pullListView.onRefreshComplete();
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	private void updateEmptyView() {
		if (emptyView != null) {
			// Runs after every response, success or failure, so the empty picture shows whenever
			// no order has been loaded.
			emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** Text of an order status, as the tab titles name it. */
	private String statusText(String status) {
		if (STATUS_NO_PAYMENT.equals(status)) {
			return getString(R.string.my_order_no_payment);
		} else if (STATUS_NOT_DELIVERED.equals(status)) {
			return getString(R.string.my_order_not_delivered);
		} else if (STATUS_NOT_RECEIVED.equals(status)) {
			return getString(R.string.my_order_not_receiving);
		} else if (STATUS_COMPLETED.equals(status)) {
			return getString(R.string.my_order_accomplish);
		}
		// An unknown or missing status shows as empty text.
		return "";
	}

	/** Opens the payment page of an unpaid order. */
	private void payOrder(JSONObject order) {
		Bundle bundle = new Bundle();
		bundle.putString("orderId", order.getString("orderId"));
		// A missing or unparsable amount is logged and passed on as 0.
		double amount = 0;
		try {
			amount = Double.parseDouble(order.getString("amount"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		bundle.putDouble("orderPaid", amount);
		// The flags are set before leaving, so every tab reloads when the user comes back from
		// payment, whatever its outcome.
		requestRefreshAll();
		startActivity(getActivity(), OrderPayActivity.class, bundle);
	}

	/** Opens the refund application of one product line. */
	private void applyRefund(String orderDetailId, String productName) {
		Bundle bundle = new Bundle();
		bundle.putString("orderdetailid", orderDetailId);
		bundle.putString("productName", productName);
		// All tabs reload on return, since the refund may change the line's refundable amounts.
		requestRefreshAll();
		startActivity(getActivity(), ApplyRefundActivity.class, bundle);
	}

	/** Opens the refunds under way for one product line. */
	private void showRefunds(String orderDetailId) {
		Bundle bundle = new Bundle();
		bundle.putString("orderdetailid", orderDetailId);
		startActivity(getActivity(), RefundActivity.class, bundle);
	}

	/**
	 * One row per order: number, status, its product lines, amount and, while unpaid, a pay
	 * button. Product lines are built afresh on each bind.
	 */
	private class OrderAdapter extends BaseAdapter {

		private Context context;
		private ImageLoader imageLoader;

		OrderAdapter(Context context) {
			this.context = context;
			// One loader per adapter, built on the same request queue and ImageCacheProvider cache
			// as the rest of the view layer.
			this.imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderViewHolder viewHolder;
			// Row views are recycled. A new row is inflated, and its children cached in a holder,
			// only when none is passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
				viewHolder = new OrderViewHolder();
				viewHolder.orderNumber = (TextView) convertView.findViewById(R.id.order_number);
				viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
				viewHolder.productLayout = (LinearLayout) convertView.findViewById(R.id.product_layout);
				viewHolder.orderAmount = (TextView) convertView.findViewById(R.id.order_amount);
				viewHolder.payButton = (TextView) convertView.findViewById(R.id.order_pay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (OrderViewHolder) convertView.getTag();
			}
			// An order that fails to bind is logged, and its row is returned without the remaining
			// fields set.
			try {
				final JSONObject order = orders.get(position);
				String status = order.getString("status");
				viewHolder.orderNumber.setText(order.getString("orderId"));
				viewHolder.orderStatus.setText(statusText(status));
				viewHolder.orderAmount.setText(String.format(getString(R.string.order_money),
						order.getString("amount")));
				if (STATUS_NO_PAYMENT.equals(status)) {
					viewHolder.payButton.setVisibility(View.VISIBLE);
					viewHolder.payButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							payOrder(order);
						}
					});
				} else {
					// The listener is cleared as well, because a recycled row may still hold the
					// pay action of the unpaid order it showed before.
					viewHolder.payButton.setVisibility(View.GONE);
					viewHolder.payButton.setOnClickListener(null);
				}
				bindProducts(viewHolder.productLayout, status, order.getJSONArray("productList"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindProducts(LinearLayout productLayout, String status, JSONArray lines) {
			// A recycled row still holds the previous order's product lines, so they are removed
			// before the new ones are added.
			productLayout.removeAllViews();
			if (lines == null) {
				return;
			}
			// A refund can be asked for once the order is paid, while units remain refundable.
			boolean refundable = STATUS_NOT_DELIVERED.equals(status)
					|| STATUS_NOT_RECEIVED.equals(status) || STATUS_COMPLETED.equals(status);
			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = 0; i < lines.size(); i++) {
				JSONObject line = lines.getJSONObject(i);
				// Line fields are read through ProtocolProductList, except orderDetailId, which
				// comes from the raw JSON.
				final ProtocolProductList product = line.toJavaObject(ProtocolProductList.class);
				final String orderDetailId = line.getString("orderDetailId");
				View lineView = inflater.inflate(R.layout.order_product_line, productLayout, false);
				NetworkImageView productImage = (NetworkImageView) lineView.findViewById(R.id.product_image);
				TextView productName = (TextView) lineView.findViewById(R.id.product_name);
				TextView productAttr = (TextView) lineView.findViewById(R.id.product_attr);
				TextView productCount = (TextView) lineView.findViewById(R.id.product_count);
				TextView applyRefund = (TextView) lineView.findViewById(R.id.apply_refund);
				TextView refundDetail = (TextView) lineView.findViewById(R.id.refund_detail);
				// The placeholder shows while loading, on failure, and for lines with no picture
				// path.
				productImage.setDefaultImageResId(R.drawable.coupon_default);
				productImage.setErrorImageResId(R.drawable.coupon_default);
				if (StringUtils.isNotEmpty(product.getPicUrl())) {
					productImage.setImageUrl(imagePath + product.getPicUrl(), imageLoader);
				}
				productName.setText(product.getProductName());
				productAttr.setText(product.getAttrValues());
				productCount.setText("x" + product.getCount());
				// Both conditions are needed. A completed order (4) with a refund amount of 0
				// shows no apply button, and an unpaid order (1) never shows one.
				if (refundable && product.getRefundAmount() > 0) {
					applyRefund.setVisibility(View.VISIBLE);
					applyRefund.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							applyRefund(orderDetailId, product.getProductName());
						}
					});
				} else {
					applyRefund.setVisibility(View.GONE);
				}
				// This does not depend on the order status: any line with a locked refund amount
				// above 0 links to its refunds.
				if (product.getLockRefundAmount() > 0) {
					refundDetail.setVisibility(View.VISIBLE);
					refundDetail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showRefunds(orderDetailId);
						}
					});
				} else {
					refundDetail.setVisibility(View.GONE);
				}
				productLayout.addView(lineView);
			}
		}
	}

	/**
	 * Child views of one order row, found once per inflated row and reused on every bind.
	 */
	private final class OrderViewHolder {
		private TextView orderNumber;
		private TextView orderStatus;
		private LinearLayout productLayout;
		private TextView orderAmount;
		private TextView payButton;
	}
}
