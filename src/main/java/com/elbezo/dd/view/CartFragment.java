package com.elbezo.dd.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.dialog.LoginDialog;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.parser.JsonParser;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart.Cartlist;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart.Cartlist.Productlist;
import com.elbezo.dd.http.protocols.ProtocolVerifyScCart;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshExpandableListView;
import com.elbezo.dd.tools.FormatUtils;
import com.elbezo.dd.utils.PrefsUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.adapter.CartListAdapter;
import com.elbezo.dd.view.cart.CartGroupSelector;
import com.elbezo.dd.view.cart.event.PriceChangeEvent;
import com.elbezo.dd.view.cart.event.ProductDeleteEvent;
import com.elbezo.dd.view.cart.event.ProductNumEvent;
import com.elbezo.dd.view.cart.event.SelectAllEvent;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shopping cart as a page of its own. A signed-in user's cart comes from the server, which
 * first takes in the products kept on the device while signed out ("cartData"); a signed-out
 * user sees and edits the device cart. The selected products' total follows the events the
 * cart adapter posts; settling checks the selection with the server and opens the order
 * confirmation. Argument "showBack" shows the back button, which closes the page.
 */
public class CartFragment extends BaseFragment {

	private static final String CART_DATA = "cartData";
	private static final String CART_URL = "https://api.shop.example/cart/";

	private RequestQueue requestQueue;
	private final List<Cartlist> cartList = new ArrayList<Cartlist>();
	private CartListAdapter cartAdapter;
	private double selectedTotal = 0;

	private PullToRefreshExpandableListView pullListView;
	private ExpandableListView cartListView;
	private TextView editButton;
	private CheckBox checkAll;
	private TextView totalText;
	private RelativeLayout settlementLayout;
	private LinearLayout chooseLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getInstance(getActivity()).getRequestQueue();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_spcart, null);
		ImageView backButton = (ImageView) view.findViewById(R.id.btn_left_img);
		TextView titleText = (TextView) view.findViewById(R.id.title_center_text);
		editButton = (TextView) view.findViewById(R.id.btn_right_text);
		checkAll = (CheckBox) view.findViewById(R.id.check_all);
		TextView settlementButton = (TextView) view.findViewById(R.id.settlement);
		totalText = (TextView) view.findViewById(R.id.total);
		chooseLayout = (LinearLayout) view.findViewById(R.id.choose_layout);
		Button chooseButton = (Button) view.findViewById(R.id.choose);
		settlementLayout = (RelativeLayout) view.findViewById(R.id.settlement_layout);
		pullListView = (PullToRefreshExpandableListView) view.findViewById(R.id.listview);

		boolean showBack = getArguments() != null && getArguments().getBoolean("showBack", false);
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
		titleText.setText(getString(R.string.fragment_shoppingcart));
		titleText.setVisibility(View.VISIBLE);
		editButton.setText(getString(R.string.edit));
		editButton.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		checkAll.setOnClickListener(clickListener);
		settlementButton.setOnClickListener(clickListener);
		chooseButton.setOnClickListener(clickListener);

		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				loadServerCart();
			}
		});
		cartListView = pullListView.getRefreshableView();
		cartListView.setGroupIndicator(null);
		cartListView.setChildDivider(new ColorDrawable(Color.LTGRAY));
		cartListView.setDividerHeight(2);
		// Groups stay expanded: a tap on a vendor does not fold it.
		cartListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		cartAdapter = new CartListAdapter(getActivity(), cartList);
		cartListView.setAdapter(cartAdapter);
		updateTotal();
		return view;
	}

	/**
	 * The cart is read again each time the page comes back, as products may have been added.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showCart(localCart());
		if (isLoggedIn()) {
			pullListView.setRefreshing();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
			case R.id.choose:
				getActivity().finish();
				break;
			case R.id.btn_right_text:
				cartAdapter.setEditMode(!cartAdapter.isEditMode());
				editButton.setText(getString(cartAdapter.isEditMode() ? R.string.complete_edit : R.string.edit));
				cartAdapter.notifyDataSetChanged();
				break;
			case R.id.check_all:
				deselectAll();
				if (checkAll.isChecked()) {
					CartGroupSelector selector = new CartGroupSelector(cartAdapter);
					for (int i = 0; i < selector.getGroupCount(); i++) {
						selector.selectGroup(i);
					}
				}
				cartAdapter.notifyDataSetChanged();
				break;
			case R.id.settlement:
				settle();
				break;
			default:
				break;
			}
		}
	};

	/** Signed-out login dialog: after a login the device cart is merged into the server's. */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LoginDialog.MSG_SUCCESS && pullListView != null) {
				pullListView.setRefreshing();
			}
		}
	};

	// Events posted by the cart adapter. Only the page on screen acts on them.

	public void onEventMainThread(PriceChangeEvent event) {
		if (!isResumed()) {
			return;
		}
		if ("-".equals(event.getAction())) {
			selectedTotal -= event.getPrice();
		} else {
			selectedTotal += event.getPrice();
		}
		updateTotal();
	}

	public void onEventMainThread(SelectAllEvent event) {
		if (isResumed()) {
			checkAll.setChecked(event.isChecked());
		}
	}

	public void onEventMainThread(ProductNumEvent event) {
		if (!isResumed()) {
			return;
		}
		Productlist product = cartList.get(event.getGroupPosition()).getProductlist()
				.get(event.getChildPosition());
		if (isLoggedIn()) {
			DDApplication app = application();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", app.getToken());
			params.put("userId", app.getUid());
			params.put("skuId", product.getSkuId());
			params.put("count", event.getCount());
			requestResult("updateScCart.modi", params, new CountChange(product, event.getCount()));
		} else {
			new CountChange(product, event.getCount()).run();
			saveLocalCart();
		}
	}

	public void onEventMainThread(ProductDeleteEvent event) {
		if (!isResumed()) {
			return;
		}
		Productlist product = cartList.get(event.getGroupPosition()).getProductlist()
				.get(event.getChildPosition());
		if (isLoggedIn()) {
			DDApplication app = application();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", app.getToken());
			params.put("userId", app.getUid());
			params.put("skuId", product.getSkuId());
			requestResult("deleteScCart.modi", params, new Removal(product));
		} else {
			new Removal(product).run();
			saveLocalCart();
		}
	}

	/** Sets a product's quantity, moving the selected total by the change. */
	private class CountChange implements Runnable {
		private final Productlist product;
		private final int count;

		CountChange(Productlist product, int count) {
			this.product = product;
			this.count = count;
		}

		@Override
		public void run() {
			if (product.isSelected()) {
				selectedTotal += product.getPrice() * (count - product.getCount());
				updateTotal();
			}
			product.setCount(count);
			cartAdapter.notifyDataSetChanged();
		}
	}

	/** Takes a product out of the cart, and its vendor group when that becomes empty. */
	private class Removal implements Runnable {
		private final Productlist product;

		Removal(Productlist product) {
			this.product = product;
		}

		@Override
		public void run() {
			if (product.isSelected()) {
				selectedTotal -= product.getGoodsTotalPrice();
				updateTotal();
			}
			for (int i = 0; i < cartList.size(); i++) {
				Cartlist cart = cartList.get(i);
				if (cart.getProductlist().remove(product)) {
					if (cart.getProductlist().isEmpty()) {
						cartList.remove(i);
					} else {
						boolean allSelected = true;
						for (Productlist p : cart.getProductlist()) {
							allSelected &= p.isSelected();
						}
						cart.setSelected(allSelected);
					}
					break;
				}
			}
			checkAll.setChecked(cartAdapter.isAllSelected());
			cartAdapter.notifyDataSetChanged();
			updateCartState();
		}
	}

	/** Settles the selected products: a signed-out user is asked to log in first. */
	private void settle() {
		if (!isLoggedIn()) {
			new LoginDialog(getActivity(), loginHandler).show();
			return;
		}
		String skuIds = "";
		String counts = "";
		String sourceUserIds = "";
		for (Cartlist cart : cartList) {
			for (Productlist product : cart.getProductlist()) {
				if (product.isSelected()) {
					skuIds = FormatUtils.append(skuIds, product.getSkuId());
					counts = FormatUtils.append(counts, "" + product.getCount());
					sourceUserIds = FormatUtils.append(sourceUserIds, product.getSourceUserId());
				}
			}
		}
		if (skuIds.length() == 0) {
			ToastUtil.show(getActivity(), R.string.cart_select_none);
			return;
		}
		DDApplication app = application();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", app.getToken());
		params.put("userId", app.getUid());
		params.put("skuIds", skuIds);
		params.put("counts", counts);
		params.put("sourceUserIds", sourceUserIds);
		showDialog();
		requestQueue.add(new ProtocolRequest<ProtocolVerifyScCart>(getActivity(), CART_URL + "verifyScCart.modi",
				params, ProtocolVerifyScCart.class, new Response.Listener<ProtocolVerifyScCart>() {
					@Override
					public void onResponse(ProtocolVerifyScCart response) {
						dismissDialog();
						if (response != null && getActivity() != null) {
							ToastUtil.show(getActivity(), response.getResultMsg());
							if ("1".equals(response.getResultCode())) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("cart", response);
								startActivity(getActivity(), OrderConfirmationActivity.class, bundle);
							}
						}
					}
				}, errorListener));
	}

	/**
	 * Asks for the signed-in user's cart, handing over the device cart, which the server keeps
	 * from then on.
	 */
	private void loadServerCart() {
		if (!isLoggedIn()) {
			pullListView.onRefreshComplete();
			return;
		}
		String sspIds = "";
		String skuIds = "";
		String counts = "";
		String sourceUserIds = "";
		ProtocolSelectScCart local = localCart();
		if (local != null) {
			for (Cartlist cart : local.getCartslist()) {
				for (Productlist product : cart.getProductlist()) {
					sspIds = FormatUtils.append(sspIds, product.getSspId());
					skuIds = FormatUtils.append(skuIds, product.getSkuId());
					counts = FormatUtils.append(counts, "" + product.getCount());
					sourceUserIds = FormatUtils.append(sourceUserIds, product.getSourceUserId());
				}
			}
		}
		DDApplication app = application();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", app.getToken());
		params.put("userId", app.getUid());
		params.put("sspIds", sspIds);
		params.put("skuIds", skuIds);
		params.put("counts", counts);
		params.put("sourceUserIds", sourceUserIds);
		requestQueue.add(new ProtocolRequest<ProtocolSelectScCart>(getActivity(), CART_URL + "selectScCart.modi",
				params, ProtocolSelectScCart.class, new Response.Listener<ProtocolSelectScCart>() {
					@Override
					public void onResponse(ProtocolSelectScCart response) {
						finishRefresh();
						if (response != null && getActivity() != null && "1".equals(response.getResultCode())) {
							PrefsUtils.putValue(getActivity(), CART_DATA, "");
							showCart(response);
						}
					}
				}, errorListener));
	}

	/**
	 * Sends a cart change; on result code "1" the change is made here too.
	 */
	private void requestResult(String path, Map<String, Object> params, final Runnable onSuccess) {
		showDialog();
		requestQueue.add(new ProtocolRequest<ProtocolResultMsg>(getActivity(), CART_URL + path, params,
				ProtocolResultMsg.class, new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						dismissDialog();
						if (response != null && getActivity() != null) {
							ToastUtil.show(getActivity(), response.getResultMsg());
							if ("1".equals(response.getResultCode())) {
								onSuccess.run();
							}
						}
					}
				}, errorListener));
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissDialog();
			finishRefresh();
			if (getActivity() == null) {
				return;
			}
			String errormsg = ErrorMessages.getErrorMessage(error, getActivity());
			if ("generic_error".equals(errormsg)) {
				ToastUtil.show(getActivity(), R.string.network_error);
			} else if ("no_internet".equals(errormsg)) {
				ToastUtil.show(getActivity(), R.string.unnetwork_connection);
			} else if ("generic_server_down".equals(errormsg)) {
				ToastUtil.show(getActivity(), R.string.network_slow);
			}
		}
	};

	/** Shows a cart with nothing selected; null leaves the list as it is. */
	private void showCart(ProtocolSelectScCart cart) {
		if (cart == null) {
			return;
		}
		cartList.clear();
		cartList.addAll(cart.getCartslist());
		deselectAll();
		checkAll.setChecked(false);
		cartAdapter.notifyDataSetChanged();
		updateCartState();
	}

	/** Clears every selection and the selected total. */
	private void deselectAll() {
		for (Cartlist cart : cartList) {
			cart.setSelected(false);
			for (Productlist product : cart.getProductlist()) {
				product.setSelected(false);
			}
		}
		selectedTotal = 0;
		updateTotal();
	}

	private void updateTotal() {
		totalText.setText(String.format(getString(R.string.order_money), FormatUtils.formatPrice(selectedTotal)));
	}

	/** An empty cart shows the "go shopping" area instead of the settlement bar. */
	private void updateCartState() {
		boolean empty = cartList.isEmpty();
		settlementLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
		chooseLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
			cartListView.expandGroup(i);
		}
	}

	private void finishRefresh() {
		if (pullListView != null) {
			pullListView.onRefreshComplete();
		}
	}

	/** The cart kept on the device, or null when there is none. */
	private ProtocolSelectScCart localCart() {
		String data = PrefsUtils.getValue(getActivity(), CART_DATA, "");
		return StringUtils.isEmpty(data) ? null : JsonParser.parse(data, ProtocolSelectScCart.class);
	}

	/** Keeps the cart on the device; an empty cart clears it. */
	private void saveLocalCart() {
		String data = "";
		if (!cartList.isEmpty()) {
			ProtocolSelectScCart cart = new ProtocolSelectScCart();
			cart.setCartslist(cartList);
			data = JSON.toJSONString(cart);
		}
		PrefsUtils.putValue(getActivity(), CART_DATA, data);
	}

	private DDApplication application() {
		return (DDApplication) getActivity().getApplication();
	}

	private boolean isLoggedIn() {
		return getActivity() != null && application().isLoggedIn();
	}
}
