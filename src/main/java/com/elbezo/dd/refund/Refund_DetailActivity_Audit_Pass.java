/*
 * Shows a refund request that passed review. It fetches the request with status "3", fills the
 * item list and return-address fields, and runs a countdown of the time left, which decides
 * whether the button that opens Refund_Good_Infomation is enabled. The remaining time lives on the
 * fetched ScRefundApply object: a Timer thread decrements it, and timeHandler shows it on the main
 * thread. The preference key "systemtime6" holds the second at which the next tick is expected.
 * onPause stops the timer and stores the current second, onResume restarts it so the time spent
 * away is subtracted in one step, and onDestroy removes the key. A RESULT_OK from the
 * return-details screen closes this screen with RESULT_OK too.
 */
package com.elbezo.dd.refund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ScRefundApply;
import com.elbezo.dd.utils.ListViewUtils;
import com.elbezo.dd.utils.PrefsUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.adapter.RefundDetailAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.XLHStepView;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 审核通过
 */
public class Refund_DetailActivity_Audit_Pass extends BaseActivity {
	private TextView startRefundText; // 申请退货
	private TextView auditPassText; // 审核通过
	private TextView refundGoodText; // 填写退货信息
	private TextView shopperSureText;
	private TextView refundFinishText;
	private TextView refundStateText; // 申请状态
	private TextView remainTimeText; // 剩余时间
	private TextView refundNumText; // 申请编号
	private TextView receivePersonText; // 收货人
	private TextView phoneText; // 联系电话
	private TextView zipCodeText; // 邮政编码
	private TextView receiveAddressText; // 收货地址
	private Button returnRefundButton;// 填写退货信息按钮

	private ListView listView;
	private DDApplication app;
	private RequestQueue requestQueue;
	private List<ScRefundApply.RefundDetailList> refundDetailList = new ArrayList<ScRefundApply.RefundDetailList>();
	private RefundDetailAdapter adapter;
	/**
	 * Set once the return-details screen reports RESULT_OK; it decides whether the title back
	 * image passes RESULT_OK up or just exits.
	 */
	private boolean resultOk;
	private Timer timer;
	public TimerTask timerTask;
	/**
	 * Set when the fetch succeeds and null until then; startCountdown reads it to decide whether
	 * to schedule the timer.
	 */
	private ScRefundApply refundApply;
	/**
	 * These three fields are filled from the response and handed to the return-details screen;
	 * they stay "" if the fetch fails or the button is pressed before the response arrives.
	 */
	private String courierName = "";// 物流公司
	private String auditReason = "";// 审核原因
	private String auditReasonStatus = "";// 审核状态
	private String refundApplyId = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.refund_detail_audit_pass);

		app = (DDApplication) getApplication();
		requestQueue = RequestManager.getInstance(this).getRequestQueue();

		initViews();
		initTitleBar();
		initAdapter();

		try {

			// getExtras() returns null when no extras were set; the catch then leaves the id as
			// "", and the request is still sent.
			refundApplyId = this.getIntent().getExtras()
					.getString("refundApplyId", "");
		} catch (Exception e) {
			e.printStackTrace();

		}
		showLoading();
		// "3" is the status this screen sends; the unpassed-review screen sends "2" to the same
		// endpoint.
		loadRefundDetail(app.getToken(), app.getUid(), refundApplyId, "3");
	}

	/**
	 * 初始化view实例
	 */
	private void initViews() {
		XLHStepView xView = (XLHStepView) findViewById(R.id.zidingyi);
		xView.requestFocus();
		startRefundText = (TextView) findViewById(R.id.start_refund);
		auditPassText = (TextView) findViewById(R.id.audit_pass);
		refundGoodText = (TextView) findViewById(R.id.refund_good);
		shopperSureText = (TextView) findViewById(R.id.shoper_sure);
		refundFinishText = (TextView) findViewById(R.id.refund_finish);
		refundStateText = (TextView) findViewById(R.id.refund_state);
		receivePersonText = (TextView) findViewById(R.id.receive_person);
		remainTimeText = (TextView) findViewById(R.id.reund_time);
		phoneText = (TextView) findViewById(R.id.phone);
		refundNumText = (TextView) findViewById(R.id.refund_good_num);
		receiveAddressText = (TextView) findViewById(R.id.receive_good_address);
		zipCodeText = (TextView) findViewById(R.id.zip_code);
		listView = (ListView) findViewById(R.id.listview);
		listView.setFocusable(false);
		returnRefundButton = (Button) findViewById(R.id.return_refund_bt);

		// Marks step 2 as the current step in the step indicator.
		xView.setCurrentStep(2); // 设置第几步
		returnRefundButton.setOnClickListener(buttonClickListener);
	}

	private void initAdapter() {
		adapter = new RefundDetailAdapter(this, refundDetailList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	OnViewClickListener buttonClickListener = new OnViewClickListener() {
		@Override
		public void onViewClick(View v) {
			Bundle bundle = null;
			switch (v.getId()) {
			case R.id.btn_left_img:
				// Without an earlier RESULT_OK, the back image leaves with no result set, whereas
				// the back key always sets RESULT_OK.
				if (resultOk) {
					finishWithResult();
				} else {
					exit();
				}
				break;
			case R.id.return_refund_bt:
				bundle = new Bundle();
				// The audit status and reason are sent under the keys "key" and "value"; request
				// code 11 is not checked in onActivityResult.
				bundle.putString("key", auditReasonStatus);
				bundle.putString("value", auditReason);
				bundle.putString("courierName", courierName);// 物流公司
				bundle.putString("refundApplyId", refundApplyId);// 退货申请单编号
				showActivityForResult(
						Refund_DetailActivity_Audit_Pass.this,
						Refund_Good_Infomation.class, bundle, 11);
				break;
			}
		}
	};

	private void initTitleBar() {
		// 头部设置
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);

		mBtnLeft.setBackgroundResource(R.drawable.back);

		mTitleCenter.setText(getResources().getString(
				R.string.my_order_refund_details));

		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);

		mBtnLeft.setOnClickListener(buttonClickListener);
	}

	/**
	 * 根据返回值区分处理
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Any RESULT_OK, whatever the request code, hides the button and finishes with RESULT_OK.
		case RESULT_OK:
			returnRefundButton.setVisibility(View.GONE);
			resultOk = true;
			finishWithResult();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void finishWithResult() {

		Intent data = new Intent();
		setResult(RESULT_OK, data);
		exit();
	}

	// 加载
	private void loadRefundDetail(String token, String userId,
			String refundapplyId, String refundStatus) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("refundapplyId", refundapplyId);
		params.put("refundStatus", refundStatus);
		ProtocolRequest<ScRefundApply> http = new ProtocolRequest<ScRefundApply>(
				Refund_DetailActivity_Audit_Pass.this,
				"https://c2.shop.example/refundapply/item.modi", params,
				ScRefundApply.class, new Response.Listener<ScRefundApply>() {

					@Override
					public void onResponse(ScRefundApply response) {
						dismissLoading();
						// A null response or a result code other than "1" only dismisses the
						// loading indicator, and the screen stays empty.
						if (response == null
								|| !response.getResultCode().equals("1")) {

						} else {// 成功
							refundDetailList.addAll(response
									.getRefundDetailList());
							// imagePath is static, so the value applies to every
							// RefundDetailAdapter instance, not only this one.
							RefundDetailAdapter.imagePath = response.getImagePath();
							fillRefundInfo(response);
							ListViewUtils.setListViewHeight(listView);
							adapter.notifyDataSetChanged();
							refundApply = response;
							// The response is stored before startCountdown runs, because
							// startCountdown checks refundApply rather than its argument to decide
							// whether to schedule.
							startCountdown(response);
							// 获取物流公司,审核状态,审核原因
							courierName = response.getCourierName();
							auditReason = response.getAuditReason(); // 审核原因
							auditReasonStatus = response
									.getAuditReasonStatus(); // 审核状态
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						// Only the three known error keys produce a toast; any other key, or null,
						// shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(error,
								Refund_DetailActivity_Audit_Pass.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(
										Refund_DetailActivity_Audit_Pass.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil
										.show(Refund_DetailActivity_Audit_Pass.this,
												R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(
										Refund_DetailActivity_Audit_Pass.this,
										R.string.network_slow);
							}
						}
						dismissLoading();
					}
				});
		requestQueue.add(http);
	}

	private void fillRefundInfo(ScRefundApply respons) {

		startRefundText.setText(respons.getApplyTime()); // 申请时间
		auditPassText.setText(respons.getAuditTime());
		receivePersonText.setText(respons.getReturnGoodsUser()); // 收货人
		phoneText.setText(respons.getReturnGoodsMobile());
		zipCodeText.setText(respons.getReturnGoodsCode());
		receiveAddressText.setText(respons.getReturnGoodsAddress());
		refundNumText.setText(respons.getRefundApplyId());
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// onResume also runs right after onCreate, before the fetch returns, so the null check
			// skips that first call.
			if (refundApply != null)
				startCountdown(refundApply);// 继续
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// stopCountdown also stores the current second, which the first tick after resuming
		// compares against.
		super.onPause();
		// 暂停
		stopCountdown();
	}

	Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread once per tick. It also runs once with arg1 set to 0, from
			// sendEmptyMessage, when no time remains.
			remainTimeText.setText(formatRemainTime(refundApply.getRemainTime()));
			// 当前系统时间
			int count = msg.arg1 != 0 ? msg.arg1 : Integer.parseInt(String.valueOf((new Date().getTime()
					/ (1000))));
			// Stores the tick's second (or now, for a message without one) + 1, the second the next
			// tick should land on. A tick that matches it subtracts exactly 1.
			PrefsUtils.saveInt(Refund_DetailActivity_Audit_Pass.this, "systemtime6",
					count + 1);
			// When time has run out the button is greyed and disabled; otherwise each tick enables
			// it again.
			if (refundApply.getRemainTime() <= 0) {
				returnRefundButton.setBackgroundColor(getResources().getColor(
						R.color.button_do_not_click));
				returnRefundButton.setEnabled(false);
			} else {
				returnRefundButton.setEnabled(true);
			}
		}
	};
	int counter = 0;

	/**
	 * Cancels any earlier Timer so only one ticks at a time, then schedules a task every 1000 ms
	 * starting at once. If no time remains, it skips the timer and sends a single message, so the
	 * display and the disabled button are still updated.
	 */
	public void startCountdown(final ScRefundApply respons) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				int time = Integer.parseInt(String.valueOf((new Date()
						.getTime() / (1000))));
				try {
					// Worked case: a pause at second 1000 stores 1000, and a tick at 1030 sees the
					// mismatch and subtracts 1030 minus 1000, which is 30. The handler then stores
					// 1031, so a tick at 1031 matches and subtracts 1. With nothing stored, the
					// default equals the current second, so the first tick subtracts 1.
					if (time == PrefsUtils.getInt(
							Refund_DetailActivity_Audit_Pass.this,
							"systemtime6", time)) {
						respons.setRemainTime(respons.getRemainTime() - 1);
					} else {
						// Both callers pass refundApply itself as respons, so writing through
						// either name changes the same remaining time that is shown.
						refundApply
								.setRemainTime(respons.getRemainTime()
										- (Integer.parseInt(String
												.valueOf((new Date().getTime() / (1000))))
												- PrefsUtils
														.getInt(Refund_DetailActivity_Audit_Pass.this,
																"systemtime6",
																time)));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Passes the second this tick used to the main thread in arg1.
				timeHandler.obtainMessage(1, time, 0).sendToTarget();
			}
		};

		if (refundApply.getRemainTime() > 0) {
			timer.schedule(timerTask, 0, 1000);
		} else {
			timeHandler.sendEmptyMessage(1);
		}
	}

	public void stopCountdown() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This local is separate from the counter field; storing it lets the next startCountdown
		// measure how long the screen was paused.
		int counter = Integer.parseInt(String.valueOf((new Date().getTime()
				/ (1000))));
		PrefsUtils.saveInt(this, "systemtime6", counter);
	}

	/**
	 * 格式化剩余时间为日期+时间
	 */
	public static String formatRemainTime(Long time) {
		// Splits the seconds into days, hours, minutes and seconds, and pads only the seconds to
		// two digits. For example, 90061 gives "1天1小时1:01". A negative input leaves every part at
		// 0 and gives "0天0小时0:00".
		long[] times = new long[4];
		// 天
		if (time >= 0) {
			times[0] = (time / (60 * 60 * 24));
			// 时
			times[1] = (time % (60 * 60 * 24)) / (60 * 60);
			// 分
			times[2] = ((time % (60 * 60 * 24)) % (60 * 60)) / 60;
			// 秒
			times[3] = ((time % (60 * 60 * 24)) % (60 * 60)) % 60;
		}
		if (times[3] < 10) {
			return new StringBuilder().append(times[0]).append("天")
					.append(times[1]).append("小时").append(times[2])
					.append(":").append("0").append(times[3]).toString();
		} else {
			return new StringBuilder().append(times[0]).append("天")
					.append(times[1]).append("小时").append(times[2])
					.append(":").append(times[3]).toString();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Removing the key stops a later instance of this screen from comparing against a second
		// stored by this one.
		PrefsUtils.removeKey(this, settings, "systemtime6");
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key sets RESULT_OK even when no return details were filled in, and the
			// event then still goes to the superclass.
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
