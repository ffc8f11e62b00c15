/*
 * Shows the shopping cart as a pull-to-refresh expandable list of seller groups with their
 * products, backed by the cartList field that CartListAdapter is built over. Each resume runs
 * reloadCart. It restores any cart JSON saved in preferences under "cartData". For a logged-in
 * user it then starts a refresh that posts those items to the select endpoint, replaces the list
 * with the server reply and clears the saved copy. Row actions come back from the adapter as
 * EventBus events for counts, deletions, prices and select-all state; each either calls the server
 * (logged in) or rewrites the saved JSON (logged out). Settlement gathers the selected products,
 * then either syncs a pending local cart or verifies the selection and opens order confirmation.
 */
package com.elbezo.dd.view.cart;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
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
import com.analytics.agent.Analytics;
import com.elbezo.dd.R;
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
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.utils.PrefsUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.OrderConfirmationActivity;
import com.elbezo.dd.view.adapter.CartListAdapter;
import com.elbezo.dd.view.cart.event.CartQuantityEvent;
import com.elbezo.dd.view.cart.event.PriceChangeEvent;
import com.elbezo.dd.view.cart.event.ProductDeleteEvent;
import com.elbezo.dd.view.cart.event.ProductNumEvent;
import com.elbezo.dd.view.cart.event.SelectAllEvent;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车界面
 */
public class SpCartActivity extends BaseActivity{

    // 购物车数据，通过Fast Json解析
    private List<Cartlist> cartList = new ArrayList<>();

    /** 是否使用的是本地购物车 */
    private boolean usingLocalCart = false;

    /**
     * Local data
     */
    private String localCartData;

    // UI
    private CartListAdapter cartAdapter;

    // 已选择总价格
    private double selectedTotal = 0;
    // 已选择商品件数
    private int selectedCount = 0;

    // 是否正在刷新
    boolean refreshing;
    /**
     * refreshing blocks a second refreshFromServer call until finishRefresh clears it;
     * refreshRequested is raised together with it in refreshFromServer.
     */
    boolean refreshRequested;

    // For selectScCart.modi
    private ProtocolRequest<ProtocolSelectScCart> selectCartRequest;
    // For verifyScCart.modi
    private ProtocolRequest<ProtocolVerifyScCart> verifyCartRequest;
    // For updateScCart.modi
    private ProtocolRequest<ProtocolResultMsg> updateCartRequest;
    // For notLoginScCart.modi
    private ProtocolRequest<ProtocolResultMsg> notLoginCartRequest;
    // For deleteScCart.modi
    private ProtocolRequest<ProtocolResultMsg> deleteCartRequest;



    // Request queue
    private RequestQueue requestQueue;

    /**
     * Shown in place of settlementLayout when the adapter has no groups; updateCartState switches
     * the two.
     */
    private LinearLayout chooseLayout; // 底部没有数据时显示
    /**
     * Routed through bottomClickListener, whose choose case leaves the screen with exit().
     */
    private Button chooseButton; // 点击返回首页
    // 标题
    private TextView editButton;
    // 全选
    private CheckBox checkAll;
    /**
     * Clicks go to the settlement case of bottomClickListener.
     */
    private TextView settlementButton;

    // 合计
    private TextView totalText;

    // 结算
    private RelativeLayout settlementLayout;
    /**下拉刷新*/
    private PullToRefreshExpandableListView listView;
    /**
     * Taken from listView in setupListView; updateCartState expands its groups and blocks
     * collapsing them.
     */
    private ExpandableListView cartListView; // the in-listview.

    /** 手动选择购物车分组实现类 */
    private CartGroupSelector groupSelector;

    /**
     * 下拉监听器
     * 下拉事件
     * */
    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>(){
        // Runs when the list is pulled down, and also when reloadCart calls setRefreshing for a
        // logged-in user, so both paths end in refreshFromServer and its one-at-a-time guard.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            //手动刷新 购物车列表
            String label = new SimpleDateFormat("").format(new Date());
            // Update the LastUpdatedLabel
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // 刷新后台数据
            refreshFromServer();
        }

        // Left empty because initViews and finishRefresh set the mode to PULL_FROM_START, so only
        // the pull-down callback is relevant.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

        }
    };

    /**
     * 底部按钮 事件监听器
    */
    OnViewClickListener bottomClickListener = new OnViewClickListener(){
        @Override
        public void onViewClick(View v) {
            // Only two ids have cases: the settlement button and the empty-cart choose button,
            // both registered in initViews.
            switch (v.getId()) {
                case R.id.settlement:
                    Analytics.onEvent(SpCartActivity.this, "ShopCart_shop_settlement");

                    // 结算方法
                    String sspIds = "";
                    String skuIds = "";
                    String counts = "";
                    String sourceUserIds = "";
                    // An exception while walking the groups is only printed; whatever was appended
                    // before it is still used by the steps below.
                    try {
                        // 收集已选中的商品
                        for (int i = 0; i < cartList.size(); i++) {
                            Cartlist cl = cartList.get(i);
                            List<Productlist> products = cl.getProductlist();
                            for (int j = 0; j < products.size(); j++) {
                                Productlist product = products.get(j);
                                if (product.isSelected()) {
                                    sspIds = FormatUtils.append(sspIds, product.getSspId());
                                    skuIds = FormatUtils.append(skuIds, product.getSkuId());
                                    counts = FormatUtils.append(counts, "" + product.getCount());
                                    sourceUserIds = FormatUtils.append(sourceUserIds, product.getSourceUserId());


                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Three outcomes: logged out opens the login dialog, logged in with nothing
                    // selected shows a toast, and logged in with a selection either syncs a
                    // pending local cart or verifies the selection.
                    DDApplication app = (DDApplication) getApplication();
                    // 当前用户已经登录
                    if (app != null && app.isLoggedIn()){
                        // 用户选择了商品
                        if(!"".equals(sspIds)){
                            // While a saved local cart is still pending, settlement first pushes
                            // it to the server; the select response only reloads the list and does
                            // not go on to verification.
                            if (usingLocalCart && !StringUtils.isEmpty(localCartData)) {
                                // 使用本地购物车数据，同步到服务器并返回同步内容
                                ProtocolSelectScCart ca = JsonParser.parse(localCartData, ProtocolSelectScCart.class);
                                if (ca != null) {
                                    List<Cartlist> cartsList = ca.getCartslist();
                                    Map<String, Object> params = new HashMap<>();

                                    // Replaces the empty map made above; requestSelectCart then
                                    // adds token and userId into this same map.
                                    params = buildCartParams(cartsList);

                                    showLoading();
                                    requestSelectCart(app.getToken(), app.getUid(), params);
                                }
                            } else {
                                // 校验所选商品后进入订单确认页
                                showLoading();
                                // Verification sends skuIds, counts and sourceUserIds; the sspIds
                                // string is used only for the emptiness check above.
                                requestVerifyCart(app.getToken(), app.getUid(), skuIds, counts, sourceUserIds);
                            }
                        }
                        else {
                            // 用户未选择商品，toast提醒
                            ToastUtil.show(SpCartActivity.this,
                                    R.string.cart_select_none);
                        }
                    }else {
                        // 当前用户尚未登录，弹出登录对话框
                        LoginDialog loginDialog = new LoginDialog(SpCartActivity.this, handler);
                        loginDialog.show();
                    }
                    break;

                case R.id.choose:
                    // Reached from the button shown when the cart has no groups.
                    exit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 接收登录对话框传递过来的消息，
     * 比如登录成功后的下一步操作
     * */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                     showLoading();
                     break;
                 case 2:
                     dismissLoading();
                     break;
                 case 3:
                     setAutoLogin(true);
                     // 同步本地购物车数据到服务器
                     if (usingLocalCart && !StringUtils.isEmpty(localCartData)) {
                         syncCartWithServer(localCartData);
                     }
                     break;
                 default:
                     break;
            }
        }
    };

    /**
     * 标题栏 事件监听器
     */
    OnViewClickListener titleClickListener = new OnViewClickListener(){
        @Override
        public void onClick(View v) {
            // Serves the back image, the edit text and the check-all box; initTitleBar and
            // initViews register it on all three.
            switch (v.getId()){
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.btn_right_text:
                    Analytics.onEvent(SpCartActivity.this, "ShopCart_editor");
                    // 编辑事件
                    if (cartAdapter.isEditMode()) {
                        cartAdapter.setEditMode(false);
                        editButton.setText(getResources().getString(R.string.edit));
                    } else {
                        cartAdapter.setEditMode(true);
                        editButton.setText(getResources().getString(R.string.complete_edit));
                    }
                    cartAdapter.notifyDataSetChanged();
                    break;
                case R.id.check_all:
                    // 全选/全不选
                    Analytics.onEvent(SpCartActivity.this, "ShopCart_Shop_allselect");
                    // Both running totals restart from zero so the label below reflects only what
                    // this select or deselect produces.
                    selectedTotal = 0;
                    selectedCount = 0;
                    // On check, selectAll flags the groups and products, then a new
                    // CartGroupSelector over the adapter has selectGroup called for every group
                    // index; the total label is written from whatever selectedTotal holds
                    // afterwards.
                    if (checkAll.isChecked()) {
                        selectAll();
                        groupSelector = new CartGroupSelector(cartAdapter);
                        for (int i = 0; i < groupSelector.getGroupCount(); i++) {
                            groupSelector.selectGroup(i);
                        }
                    } else {
                        // On uncheck every flag is cleared, and the label shows the zero set
                        // above.
                        deselectAll();
                    }
                    totalText.setText(String.format(getString(R.string.order_money), FormatUtils.formatPrice(selectedTotal)));
                    cartAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Order matters: the request queue, EventBus registration and the views built here, including
     * cartAdapter, must exist before onResume calls reloadCart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_spcart1);
        requestQueue = RequestManager.getInstance(this).getRequestQueue();
        // Registration lets the onEvent methods below receive adapter events; it is paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initTitleBar();
        initViews();
    }

    /**
     * 每次回到界面时重新加载购物车
     * */
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up cart data saved to preferences while the screen was
        // away, and re-syncs for logged-in users.
        reloadCart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery so a destroyed activity no longer receives cart events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 顶部标题栏 左中右布局
     */
    private void initTitleBar() {
        // Builds a title bar with a back image, a centered cart title and a right-hand edit text.
        ImageView btn_left = (ImageView) findViewById(R.id.btn_left_img);
        TextView center = (TextView) findViewById(R.id.title_center_text);
        btn_left.setBackgroundResource(R.drawable.back);

        editButton = (TextView) findViewById(R.id.btn_right_text);
        center.setText(getResources().getString(R.string.fragment_shoppingcart));
        editButton.setText(getResources().getString(R.string.edit));

        btn_left.setVisibility(View.VISIBLE);
        center.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);

        // 绑定标题栏的按钮点击事件监听器
        editButton.setOnClickListener(titleClickListener);
        // Back and edit share titleClickListener, which tells them apart by view id.
        btn_left.setOnClickListener(titleClickListener);
    }

    /**
     * 初始化各个控件
     */
    private void initViews() {
        // Looks up the bottom bar and list views, wires check-all to titleClickListener and
        // settlement and choose to bottomClickListener, then builds the list and shows a zero
        // total.
        checkAll = (CheckBox) findViewById(R.id.check_all);
        settlementButton = (TextView) findViewById(R.id.settlement);
        totalText = (TextView) findViewById(R.id.total);
        chooseLayout = (LinearLayout) findViewById(R.id.choose_layout);
        chooseButton = (Button) findViewById(R.id.choose);
        settlementLayout = (RelativeLayout) findViewById(R.id.settlement_layout);

        // PULL_FROM_START limits refreshing to the pull-down gesture handled by refreshListener.
        listView = (PullToRefreshExpandableListView) findViewById(R.id.listview);// 下拉刷新
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);

        // 设置监听
        checkAll.setOnClickListener(titleClickListener);
        settlementButton.setOnClickListener(bottomClickListener);
        chooseButton.setOnClickListener(bottomClickListener);

        // 设置listview
        setupListView();
        // 初始化合计金额
        updateTotalPrice(0);
    }

    // 已选商品件数变化事件
    public void onEventMainThread(CartQuantityEvent event) {
        // "+" and "-" move selectedCount by one, while "groupadd" adds the event's count, for
        // example 5 becomes 8 for a count of 3; any other action leaves it unchanged.
        if (event.getAction().equals("+")) {
            selectedCount++;
        }else if (event.getAction().equals("-")) {
            selectedCount--;
        }else if (event.getAction().equals("groupadd")) {
            selectedCount=selectedCount+event.getCount();
        }
    }

    // 删除商品 Adapter中触发事件，本界面响应事件
    public void onEventMainThread(ProductDeleteEvent event) {
        // Looks up the product by the event's group and child positions, which are assumed to
        // match cartList at this moment.
        Analytics.onEvent(this, "ShopCart_Shop_delete");
        Cartlist cart1 = cartList.get(event.getGroupPosition());
        Productlist productList1 = cart1.getProductlist().get(event.getChildPosition());

        DDApplication app = (DDApplication) getApplication();
        // 1. 当前用户已经登录，请求服务器删除
        if (app != null && app.isLoggedIn()) {
            requestDeleteCart(app.getToken(), app.getUid(), productList1.getSkuId(), event);
        } else {
            // 2. 当前用户尚未登录
            String cartData = (String) PrefsUtils.getValue(this, "cartData", "");
            if (!StringUtils.isEmpty(cartData)) {
                // 从本地购物车中删除并保存
                removeProduct(event.getGroupPosition(), event.getChildPosition());
                ProtocolSelectScCart cart = new ProtocolSelectScCart();
                if (cartList.size() > 0) {
                    cart.setCartslist(cartList);
                    String cartKeyValue = JSON.toJSONString(cart);
                    PrefsUtils.putValue(this, "cartData", cartKeyValue);
                } else {
                    PrefsUtils.putValue(this, "cartData", "");
                }
                updateCartState();
            }
        }
    }

    // 用来接EventBus中传来的价格变化事件
    // 用来更新PriceChangeEvent数据改变后关联的总价更新
    public void onEventMainThread(PriceChangeEvent event) {
        // "+" adds the price and "-" subtracts it; any other action also adds. For a total of
        // 30.0, a "-" of 12.5 leaves 17.5, which is then reformatted into the label.
        if (event.getAction().equals("+")) {
            selectedTotal += event.getPrice();
        } else if (event.getAction().equals("-")) {
            selectedTotal -= event.getPrice();
        } else {
            selectedTotal += event.getPrice();
        }
        updateTotalPrice(selectedTotal);
    }

    /**
     * 更新Total数据
     * @param money
     */
    private void updateTotalPrice(double money) {
        // Fills the order_money string template with the price formatted by
        // FormatUtils.formatPrice.
        totalText.setText(String.format(getString(R.string.order_money), FormatUtils.formatPrice(money)));
    }

    // 数量增减 Adapter中触发事件，本界面响应事件 For product count adjust.
    public void onEvent(ProductNumEvent event) {
        // Declared as onEvent rather than onEventMainThread, so it runs on whichever thread posted
        // the event; the product's count changes only after the request succeeds.
        Analytics.onEvent(this, "ShopCart_shop_num");
        Cartlist cart3 = cartList.get(event.getGroupPosition());
        Productlist productList3 = cart3.getProductlist().get(event.getChildPosition());// 选中的商品

        DDApplication app = (DDApplication) getApplication();
        // 1. 当前用户已经登录
        if (app != null && app.isLoggedIn()) {
            // Logged-in users update the server cart with token and uid; logged-out users call the
            // endpoint that needs only skuId and count.
            requestUpdateCart(app.getToken(), app.getUid(), productList3.getSkuId(), event.getCount(), productList3);
        } else {
            // 2. 当前用户尚未登录
            requestUpdateNotLoginCart(productList3.getSkuId(), event.getCount(), productList3);
        }

    }

    /**
     用来接收全选状态，同步到全选CheckBox
    */
    public void onEventMainThread(SelectAllEvent event) {
        // Keeps the check-all box in step with selection changes reported by the adapter or
        // removeProduct.
        checkAll.setChecked(event.isChecked());
    }


    /**
     * 重新加载购物车
     * 该方法被onResume()调用。
     */
    private void reloadCart() {
        // 1. 加载本地数据
        localCartData = (String) PrefsUtils.getValue(this, "cartData", "");
        // localCartData is reassigned from preferences on every reload, so it is empty again after
        // a successful server sync cleared the key.
        if (!StringUtils.isEmpty(localCartData)) {
            usingLocalCart = true;
            restoreLocalCart(localCartData);
        }
        // 2. 同步远程服务器数据
        DDApplication app = (DDApplication) getApplication();
        // Logged-in users get a refresh posted on listView after 300 ms; logged-out users keep
        // whatever restoreLocalCart showed, or get an empty list when no local cart is in use.
        if (app != null && app.isLoggedIn()) {
            // 延迟300ms触发下拉刷新
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing(); // 手动触发刷新。
                }
            }, 300);
        } else {
            // 如果没有登录且没有本地数据，清空列表。
            if(!usingLocalCart){
                cartList.clear();
                cartAdapter.notifyDataSetChanged();
                updateCartState();
            }
        }
    }

    /**
     * 配置购物车ListView
     * */
    private void setupListView() {
        // Sets the last-updated label from a SimpleDateFormat built with an empty pattern, as the
        // pull-down listener also does.
        String label = new SimpleDateFormat("").format(new Date());
        // Update the LastUpdatedLabel
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        cartListView = listView.getRefreshableView();
        cartListView.setItemsCanFocus(true);
        // Passing null hides the default group expand and collapse indicator.
        cartListView.setGroupIndicator(null); // hidden Google default.

        // Child rows are separated by a 2 pixel divider whose color is parsed from the hex string.
        cartListView.setChildDivider(new ColorDrawable(
                Color.parseColor("#e5e5e5")));
        cartListView.setDividerHeight(2);

        // 列表页-商家
        cartAdapter = new CartListAdapter(SpCartActivity.this, cartList);
        cartListView.setAdapter(cartAdapter);

        // 监听滑动事件
        cartListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                    }
                });
    }

    /**
     * 更新购物车状态
     * */
    private void updateCartState() {
        try {
            // A group count above zero shows the settlement bar; zero shows the empty-cart layout
            // with the choose button.
            int getCount = cartAdapter.getGroupCount();
            if (getCount > 0) {
                settlementLayout.setVisibility(View.VISIBLE);
                chooseLayout.setVisibility(View.GONE);
            } else {
                settlementLayout.setVisibility(View.GONE);
                chooseLayout.setVisibility(View.VISIBLE);
            }

            // Every group is expanded after each data change so all products stay visible.
            for (int i = 0; i < getCount; i++) {
                cartListView.expandGroup(i);
            }
            // 给listview分组加监听器， 不能响应展开/关闭
            cartListView
                    .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent,
                                                    View v, int groupPosition, long id) {
                            // Returning true consumes the group click, so groups cannot be
                            // collapsed by tapping their headers.
                            return true;
                        }
                    });

        } catch (Exception e) {
            // Any exception while updating the layout is only printed.
            e.printStackTrace();
        }
    }

    // 和服务器同步远程购物车内容
    private void refreshFromServer() {
        // A second pull while a sync is in flight does nothing; finishRefresh clears the flag on
        // success, on error and when the user is not logged in.
        if (!refreshing) {
            refreshing = true;
            refreshRequested = true;
            syncCartWithServer(localCartData);
        }
    }

    /*
    * 将本地缓存的购物车内容恢复到UI界面上
    * */
    private void restoreLocalCart(String cartData) {
        // Restored products always start unselected, the check-all box is cleared and the total
        // label reset to zero before the saved groups replace cartList.
        if (!StringUtils.isEmpty(cartData)) {
            ProtocolSelectScCart cart = JsonParser.parse(cartData, ProtocolSelectScCart.class); // 字符串转换为java对象。
            if (cart != null) {
                // 不选中任何商品
                for (int i = 0; i < cart.getCartslist().size(); i++) {
                    cart.getCartslist().get(i).setSelected(false);
                    List<Productlist> products = cart.getCartslist().get(i).getProductlist();
                    for (int j = 0; j < products.size(); j++) {
                        products.get(j).setSelected(false);
                    }
                }

                checkAll.setChecked(false);
                selectedTotal = 0;
                updateTotalPrice(selectedTotal);

                cartList.clear();
                cartList.addAll(cart.getCartslist());
                cartAdapter.notifyDataSetChanged();
                updateCartState();
            }
        }
    }

    /**
     * 和服务器同步购物车内容
     *
     * @param localCartData
     * */
    private void syncCartWithServer(String localCartData) {
        // With saved data, the params list every saved product; without it the map stays empty and
        // the request carries only token and userId.
        try {
            Map<String, Object> params = new HashMap<>();
            if (!StringUtils.isEmpty(localCartData)) {
                ProtocolSelectScCart cart = JsonParser.parse(localCartData, ProtocolSelectScCart.class);
                if (cart != null) {
                    List<Cartlist> cartsList = cart.getCartslist();
                    params = buildCartParams(cartsList);
                }
            }
            DDApplication app = (DDApplication) getApplication();
            if (app != null && app.isLoggedIn()) {
                requestSelectCart(app.getToken(), app.getUid(), params);
            } else {
                // A logged-out user cannot sync, so the refresh spinner is stopped and the guard
                // flag cleared right away.
                finishRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据购物车信息构造请求参数
     * @param cartsList
     * */
    private Map<String, Object> buildCartParams(List<Cartlist> cartsList){
        // Unlike settlement, this adds every product regardless of selection; groups [[A count 2],
        // [B count 1, C count 4]] give skuIds A, B, C and counts 2, 1, 4 in matching order.
        Map<String, Object> params = new HashMap<String, Object>();
        String sspIds = "";
        String skuIds = "";
        String counts = "";
        String sourceUserIds = "";
        for (int i = 0; i < cartsList.size(); i++) {
            Cartlist cartlist = cartsList.get(i);
            List<Productlist> productlist = cartlist.getProductlist();
            for (int j = 0; j < productlist.size(); j++) {
                Productlist product = productlist.get(j);
                sspIds = FormatUtils.append(sspIds, product.getSspId());
                skuIds = FormatUtils.append(skuIds, product.getSkuId());
                counts = FormatUtils.append(counts, "" + product.getCount());
                sourceUserIds = FormatUtils.append(sourceUserIds, product.getSourceUserId());
            }
        }
        params.put("sspIds", sspIds);
        params.put("skuIds", skuIds);
        params.put("counts", counts);
        params.put("sourceUserIds", sourceUserIds);
        return params;
    }

    /**
     * 全选
     * */
    public void selectAll() {
        // 轮询购物车列表
        for (int i = 0; i < cartAdapter.getCartList().size(); i++) {
            // Every group is flagged selected; the number of products in each group is added to
            // selectedCount.
            cartAdapter.getCartList().get(i).setSelected(true);
            selectedCount +=cartAdapter.getCartList().get(i).getProductlist().size();
            for (int j = 0; j < cartAdapter.getCartList().get(i).getProductlist().size(); j++) {
                Productlist goodsBean = cartAdapter.getCartList().get(i).getProductlist().get(j);
                // 只选中有库存且状态可用的商品
                if (goodsBean.getStock() > 0 && goodsBean.getStatus() == 1) {
                    goodsBean.setSelected(true);
                }
            }
        }
    }

    /**
     *全不选，取消选择所有商户分组，所有商品
     * */
    public void deselectAll() {
        // Clears the selected flag on every group and every product.
        for (int i = 0; i < cartAdapter.getCartList().size(); i++) {
            cartAdapter.getCartList().get(i).setSelected(false);
            for (int j = 0; j < cartAdapter.getCartList().get(i).getProductlist()
                    .size(); j++) {
                cartAdapter.getCartList().get(i).getProductlist().get(j)
                        .setSelected(false);
            }
        }

    }

    /**
     * 发送请求到服务器端，对购物车同步数据进行查询和刷新
     * @param token
     * @param userId
     * @param param
     * */
    private void requestSelectCart(String token, String userId, Map<String, Object> param){
        String selectCartUrl = "https://api.shop.example/cart/selectScCart.modi";
        // params is the caller's map, so token and userId are written into it rather than into a
        // copy.
        Map<String, Object> params = param;
        params.put("token", token);
        params.put("userId", userId);

        selectCartRequest = new ProtocolRequest<>(this, selectCartUrl, params, ProtocolSelectScCart.class, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ProtocolSelectScCart) o);
            }

            public void handleResponse(ProtocolSelectScCart response) {
                // Both the success and the error path hide the loading indicator and finish the
                // refresh, which clears the refreshing guard.
                dismissLoading();
                finishRefresh();
                if (response != null) {
                    // The server's message is shown for any non-null response, whatever its result
                    // code.
                    ToastUtil.show(SpCartActivity.this, response.getResultMsg());
                    // Only result code "1" replaces the list, clears the saved "cartData" and
                    // drops the local-cart flags; any other code leaves them, so the next reload
                    // retries the sync.
                    if (response.getResultCode() != null && response.getResultCode().equals("1")) {
                        checkAll.setChecked(false);
                        selectedTotal = 0;
                        updateTotalPrice(selectedTotal);

                        cartList.clear();
                        cartList.addAll(response.getCartslist());
                        cartAdapter.notifyDataSetChanged();
                        updateCartState();

                        // 清除本地缓存
                        PrefsUtils.putValue(SpCartActivity.this, "cartData", "");
                        // 重置本地购物车标记
                        usingLocalCart = false;
                        localCartData = "";
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                finishRefresh();
                // ErrorMessages maps the failure to a key; only "generic_error", "no_internet" and
                // "generic_server_down" produce a toast, and other keys show nothing.
                String errormsg = ErrorMessages.getErrorMessage(error, SpCartActivity.this);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.show(SpCartActivity.this, R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.show(SpCartActivity.this,
                                R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.show(SpCartActivity.this, R.string.network_slow);
                    }
                }

            }
        });
        requestQueue.add(selectCartRequest);
    }

    /**
     * 发送请求到服务器端，用户点击结算按钮，执行
     * @param token
     * @param userId
     * @param skuIds
     * @param counts
     * @param sourceUserIds
     * */
    private void requestVerifyCart(String token, String userId, String skuIds, String counts, String sourceUserIds) {
        String verifyCartUrl = "https://api.shop.example/cart/verifyScCart.modi";
        // 请求地址
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("skuIds", skuIds);
        params.put("counts", counts);
        params.put("sourceUserIds", sourceUserIds);

        verifyCartRequest = new ProtocolRequest<>(this, verifyCartUrl, params, ProtocolVerifyScCart.class, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ProtocolVerifyScCart) o);
            }

            // On result code "1" the whole verify response is passed as a Serializable extra under
            // "cart" to OrderConfirmationActivity.
            public void handleResponse(ProtocolVerifyScCart response) {
                dismissLoading();
                if (response != null) {
                    ToastUtil.show(SpCartActivity.this, response.getResultMsg());
                    if (response.getResultCode() != null && response.getResultCode().equals("1") && SpCartActivity.this != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cart", response);
                        showActivity(SpCartActivity.this, OrderConfirmationActivity.class, bundle);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                String errormsg = ErrorMessages.getErrorMessage(error, SpCartActivity.this);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.show(SpCartActivity.this, R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.show(SpCartActivity.this,
                                R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.show(SpCartActivity.this, R.string.network_slow);
                    }
                }

            }
        });
        requestQueue.add(verifyCartRequest);
    }

    /**
     * 发送请求到服务器端，对已登录用户的购物车同步数据进行更新
     *
     * @param token
     * @param userId
     * @param skuId
     * @param counts
     * @param  product
     * */
    private void requestUpdateCart(String token, String userId, String skuId, int counts, Productlist product) {
        // Shows loading at once; the success and error paths both hide it.
        showLoading();
        String selectCartUrl = "";
        // 请求地址
        selectCartUrl = "https://api.shop.example/cart/updateScCart.modi";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("skuId", skuId);
        params.put("count", counts);

        updateCartRequest = new ProtocolRequest<>(this, selectCartUrl, params, ProtocolResultMsg.class, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ProtocolResultMsg) o);
            }

            public void handleResponse(ProtocolResultMsg response) {
                if (response != null) {
                    ToastUtil.show(SpCartActivity.this, response.getResultMsg());
                    if (response.getResultCode() != null && response.getResultCode().equals("1")) {
                        // The old count must be read before setCount below to decide the
                        // direction; a selected product at count 2 going to 3 with price 9.9 posts
                        // "+" 9.9, and unselected products leave the total alone.
                        if (product.getCount() > counts) {
                            if (product.isSelected()) {
                                EventBus.getDefault().post(new PriceChangeEvent("-", product.getPrice()));
                            }
                        } else {
                            if (product.isSelected()) {
                                EventBus.getDefault().post(new PriceChangeEvent("+", product.getPrice()));
                            }
                        }
                        // The model changes only after the server accepts the new count, and the
                        // adapter is then redrawn.
                        product.setCount(counts);
                        cartAdapter.notifyDataSetChanged();
                    }
                }
                dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                String errormsg = ErrorMessages.getErrorMessage(error, SpCartActivity.this);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.show(SpCartActivity.this, R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.show(SpCartActivity.this, R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.show(SpCartActivity.this, R.string.network_slow);
                    }
                }

            }
        });
        requestQueue.add(updateCartRequest);
    }

    /**
     * 发送请求到服务器端，对未登录购物车同步数据进行更新
     *
     * @param skuId
     * @param counts
     * @param product*/
    private void requestUpdateNotLoginCart(String skuId, int counts, Productlist product) {
        // Sends only skuId and count, with no token or uid, because this path serves users who are
        // not logged in.
        showLoading();
        String selectCartUrl = "";
        // 请求地址
        selectCartUrl = "https://api.shop.example/cart/notLoginScCart.modi";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("skuId", skuId);
        params.put("count", counts);

        notLoginCartRequest = new ProtocolRequest<>(this, selectCartUrl, params,
                ProtocolResultMsg.class, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ProtocolResultMsg) o);
            }

            public void handleResponse(ProtocolResultMsg response) {
                if (response != null) {
                    ToastUtil.show(SpCartActivity.this, response.getResultMsg());
                    if (response.getResultCode() != null && response.getResultCode().equals("1")) {
                        if (product.getCount() > counts) {
                            if (product.isSelected()) {
                                EventBus.getDefault().post(new PriceChangeEvent("-", product.getPrice()));
                            }
                        } else {
                            if (product.isSelected()) {
                                EventBus.getDefault().post(new PriceChangeEvent("+", product.getPrice()));
                            }
                        }
                        // After the count changes, the whole cartList is written back as JSON to
                        // both localCartData and preferences so the saved cart matches the screen;
                        // an empty list is not written.
                        product.setCount(counts);
                        com.elbezo.dd.http.protocols.ProtocolSelectScCart cart = new com.elbezo.dd.http.protocols.ProtocolSelectScCart();
                        // 将修改后的购物车，更新到本地购物车
                        if (cartList.size() > 0) {
                            cart.setCartslist(cartList);
                            localCartData = JSON.toJSONString(cart);
                            PrefsUtils.putValue(SpCartActivity.this, "cartData", localCartData);
                        }
                        cartAdapter.notifyDataSetChanged();
                    }
                }
                dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                String errormsg = ErrorMessages.getErrorMessage(error, SpCartActivity.this);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.show(SpCartActivity.this, R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.show(SpCartActivity.this, R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.show(SpCartActivity.this, R.string.network_slow);
                    }
                }

            }
        });
        requestQueue.add(notLoginCartRequest);
    }

    /**
     * 发送请求到服务器端，对已登录用户的购物车同步数据进行删除
     * @param token
     * @param userId
     * @param skuId
     * @param event
     * */
    private void requestDeleteCart(String token, String userId, String skuId, ProductDeleteEvent event) {
        // The event's positions are used only when the server reports success, at which point the
        // row is removed.
        showLoading();
        String selectCartUrl = "";
        // 请求地址
        selectCartUrl = "https://api.shop.example/cart/deleteScCart.modi";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("skuId", skuId);

        deleteCartRequest = new ProtocolRequest<>(this, selectCartUrl, params,
                ProtocolResultMsg.class, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ProtocolResultMsg) o);
            }

            // A non-"1" result leaves the row in place; the toast still shows the server message.
            public void handleResponse(ProtocolResultMsg response) {
                if (response != null) {
                    ToastUtil.show(SpCartActivity.this, response.getResultMsg());
                    if (response.getResultCode() != null && response.getResultCode().equals("1")) {
                        removeProduct(event.getGroupPosition(), event.getChildPosition());
                        updateCartState();
                    }
                }
                dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                String errormsg = ErrorMessages.getErrorMessage(error, SpCartActivity.this);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.show(SpCartActivity.this, R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.show(SpCartActivity.this, R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.show(SpCartActivity.this, R.string.network_slow);
                    }
                }

            }
        });
        requestQueue.add(deleteCartRequest);
    }

    /**
     * 移除产品
     * @param groupPosition
     * @param childPosition
     * */
    private void removeProduct(int groupPosition, int childPosition) {
        // Removes one product from the adapter's list, keeping the total, the group flag and the
        // check-all box consistent.
        Cartlist shopBean = (Cartlist) cartAdapter.getCartList().get(
                groupPosition);
        Productlist goodsBean = (Productlist) cartAdapter
                .getCartList().get(groupPosition).getProductlist()
                .get(childPosition);
        // A selected product takes its goods total price off the running total before it
        // disappears.
        if (goodsBean.isSelected()) {
            EventBus.getDefault().post(
                    new PriceChangeEvent("-",
                            goodsBean.getGoodsTotalPrice()));
        }
        shopBean.getProductlist().remove(childPosition);

        // Must run before the group may be removed, since it looks the group up by groupPosition;
        // an emptied group is marked selected here and then dropped.
        refreshGroupSelection(groupPosition);

        if (shopBean.getProductlist().size() == 0) {
            cartAdapter.getCartList().remove(groupPosition);
        }
        // Reports the adapter's all-selected state, then forces false once no groups remain.
        EventBus.getDefault().post(
                new SelectAllEvent(cartAdapter.isAllSelected()));

        if (cartAdapter.getCartList().size() == 0) {
            EventBus.getDefault().post(new SelectAllEvent(false));
        }
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * 根据组内商品的选中状态刷新分组的选中状态
     * @param groupPosition
     */
    public void refreshGroupSelection(int groupPosition) {
        // Stops at the first unselected product; a group of three with the second unselected ends
        // false after checking two.
        int childrenCount = cartAdapter.getCartList().get(groupPosition).getProductlist().size();
        boolean allIsChecked = true;
        for (int i = 0; i < childrenCount; i++) {
            if (!cartAdapter.getCartList().get(groupPosition).getProductlist().get(i)
                    .isSelected()) {
                allIsChecked = false;
                break;
            }
        }
        cartAdapter.getCartList().get(groupPosition).setSelected(allIsChecked);
    }

    /**
     * 完成刷新
     * */
    private void finishRefresh() {
        // Ends the pull-to-refresh animation, restores pull-down mode and clears the refreshing
        // guard so the next pull can sync again.
        if(listView != null){
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        refreshing = false;
    }

}
