/*
 * Lets the user apply for the plus-V certification with a real name and a job chosen from a list
 * loaded from the server. onCreate reads the realname and job extras, sets up the form from them,
 * and starts loading the job list. A tap on the add row opens the picker at once if names are
 * already loaded; otherwise it reloads the list and opens the picker when the response arrives.
 * jobList and jobNames are filled together in the same order, so one picker position indexes both.
 * Pending requests are cancelled and the queue is stopped in onDestroy.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.PageTracker;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolJob;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.elbezo.dd.widget.JobPickerPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加入超级达人
 */
public class PlusVCertificationActivity extends BaseActivity {
	private ImageView backButton, arrowIcon;
	private Button applyButton;
	private EditText realNameInput;
	private RelativeLayout addButtonLayout;
	private RequestQueue requestQueue;
	private TextView titleView;

	private String jobName;// 职业
	private String realName; // 真实的名字
	/**
	 * Starts empty, so the apply check rejects a submission until a job is picked in the popup.
	 */
	private String selectedJobId = ""; // 选中的职业id

	// 是否等加载职业列表成功，然后再弹出菜单。
	private boolean showPopupAfterLoad = false;
	private DDApplication app;

	private ProtocolRequest<ProtocolResultMsg> submitRequest;
	
	/**
	 * Holds the job objects from the last successful load; a new load replaces it rather than
	 * adding to it.
	 */
	private List<ProtocolJob.JobList> jobList = new ArrayList<ProtocolJob.JobList>();

	/**
	 * Display names taken from jobList in the same order; when it is empty, a tap on the add row
	 * reloads the list before showing the picker.
	 */
	List<String> jobNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plus_v_certification);
		// One queue for this activity; onDestroy cancels its requests and stops it.
		requestQueue = Volley.newRequestQueue(this);

		// 取出两个参数
		try {
			// Missing extras make b null; the exception is swallowed, and realName and jobName
			// stay null.
			Bundle b = getIntent().getExtras();
			realName = b.getString("realname");
			jobName = b.getString("job");
		} catch (Exception e) {
		}

		initNotificationManager();
		app = (DDApplication) getApplication();

		// Each listener of loadJobList calls dismissLoading, which clears this indicator.
		showLoading();
		if (app != null) {
			loadJobList(app.getUid());
		}
	}

	private void initNotificationManager() {
		realNameInput = (EditText) findViewById(R.id.Experts_certification);// 真实名字
		backButton = (ImageView) findViewById(R.id.back);
		arrowIcon = (ImageView) findViewById(R.id.celebrity_arrow);
		addButtonLayout = (RelativeLayout) findViewById(R.id.plus_v_add);
		titleView = (TextView) findViewById(R.id.choice_of_occupation);
		applyButton = (Button) findViewById(R.id.apply);

		try {
			// An extra of "2" or empty keeps the name editable and shows the arrow. Any other
			// value is shown read-only, and the job extra fills the title. A null realName or
			// jobName throws here, the catch skips the rest of this block, and the listeners below
			// are still attached.
			if (realName.equals("2") || realName.equals("")) {
				realNameInput.setEnabled(true);
				arrowIcon.setVisibility(View.VISIBLE);
				realNameInput.setTextColor(getResources().getColor(
						R.color.text_auxiliary_color));// 默认为辅文字色值
			} else {
				realNameInput.setTextColor(getResources().getColor(
						R.color.text_main_color));// 设为主文字色值
				realNameInput.setText(realName);
				realNameInput.setEnabled(false);
				realNameInput.setFocusable(false);
				arrowIcon.setVisibility(View.GONE);
				if ((!jobName.equals(""))) {
					titleView.setTextColor(getResources().getColor(
							R.color.text_main_color));// 设为主文字色值
					titleView.setText(jobName);
				} else {
					titleView.setTextColor(getResources().getColor(
							R.color.text_auxiliary_color));// 默认为辅文字色值
				}
			}
		} catch (Exception e) {
		}

		backButton.setOnClickListener(clickListener);
		addButtonLayout.setOnClickListener(clickListener);
		applyButton.setOnClickListener(clickListener);
	}

	DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.plus_v_add:
				if (jobNames.size() > 0) {
					showJobPopup();
				} else {
					// Tells the load callback to open the picker once the names arrive.
					showPopupAfterLoad = true;

					showLoading();
					if (app != null) {
						loadJobList(app.getUid());
					}
				}
				break;
			case R.id.apply:
				String my_certification_name = realNameInput.getText()
						.toString();

				// Checks run in order, name first and then job; each failure shows a toast and
				// returns without sending a request.
				if (StringUtils.isEmpty(my_certification_name)) {
					showToast(R.string.name_unnull);
					return;
				}

				if (StringUtils.isEmpty(selectedJobId)) {
					showToast(R.string.please_select_job);
					return;
				}

				// Cleared by either listener in submitCertification.
				showLoading();

				if (app != null) {
					submitCertification(app.getUid(), selectedJobId,
							my_certification_name);
				}

				break;
			}
		}
	};

	/**
	 * Builds a new picker over jobNames on each call. The selection callback maps the position
	 * back into jobList, which works because both lists are filled in the same order: position 2
	 * gives jobList.get(2), whose name is jobNames.get(2).
	 */
	private void showJobPopup() {
		JobPickerPopup job = new JobPickerPopup(this, jobNames);
		job.setOnJobSelectedListener(new JobPickerPopup.OnJobSelectedListener() {
			@Override
			public void onJobSelected(int position) {
				ProtocolJob.JobList jobName = jobList.get(position);

				titleView.setText(jobName.getName());
				selectedJobId = jobName.getId();
			}
		});
		job.reload();
		if (job.isShowing()) {
			job.dismiss();
		} else {
			job.setAnimationStyle(R.style.PopupAnimation);
			job.showAtLocation((View) findViewById(R.id.plus_v_add), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Posts userId, realName and jobId. A non-null response always toasts the server message, and
	 * resultCode "1" calls exit(); any other code keeps the form for another try.
	 */
	private void submitCertification(String userId, String jobId,
			String realName) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("userId", userId);
		info.put("realName", realName);
		info.put("jobId", jobId);

		submitRequest = new ProtocolRequest<ProtocolResultMsg>(this,
				"http://api.example/auditUserLevel/addV.modi", info, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {

					@Override
					public void onResponse(ProtocolResultMsg response) {
						dismissLoading();
						if (response != null) {
							ToastUtil.show(PlusVCertificationActivity.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								exit();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// ErrorMessages maps the error to a key. Only generic_error, no_internet
						// and generic_server_down produce a toast, and any other key gets none;
						// dismissLoading runs in every case.
						String errormsg = ErrorMessages.getErrorMessage(error,
								PlusVCertificationActivity.this);
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(PlusVCertificationActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.show(PlusVCertificationActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.show(PlusVCertificationActivity.this,
									R.string.network_slow);
						}
						dismissLoading();
					}
				});
		requestQueue.add(submitRequest);
	}

	/**
	 * Fetches the jobs for the user. The server message is toasted on any non-null response, but
	 * the lists change only when resultCode is "1" and the list is non-empty, so an empty result
	 * keeps any names already loaded.
	 */
	private void loadJobList(String userId) {

		Map<String, Object> info = new HashMap<String, Object>();
		info.put("userId", userId);

		ProtocolRequest<ProtocolJob> http = new ProtocolRequest<ProtocolJob>(
				this, "http://api.example/job/joblist.modi", info, ProtocolJob.class,
				new Response.Listener<ProtocolJob>() {
					@Override
					public void onResponse(ProtocolJob response) {
						dismissLoading();
						if (response != null) {
							ToastUtil.show(PlusVCertificationActivity.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {

								if (response.getJobList().size() > 0) {
									jobList = response.getJobList();
									// Cleared before refilling so that a reload does not append
									// duplicate names.
									jobNames.clear();

									for (int i = 0; i < jobList.size(); i++) {
										jobNames.add(jobList.get(i).getName());
									}

									if (showPopupAfterLoad && jobNames.size() > 0) {
										showJobPopup();
									}
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,
								PlusVCertificationActivity.this);
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(PlusVCertificationActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.show(PlusVCertificationActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.show(PlusVCertificationActivity.this,
									R.string.network_slow);
						}
						dismissLoading();
					}
				});

		requestQueue.add(http);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end, and resume and pause, are reported in pairs across onResume and
		// onPause.
		PageTracker.trackPageStart("PlusVCertificationActivity");
		PageTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.trackPageEnd("PlusVCertificationActivity");
		PageTracker.trackPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the tracked submit and then every queued request stops Volley from delivering
		// responses to the listeners of a destroyed activity; stop() then halts the queue's
		// dispatch threads.
		if (submitRequest != null) {
			submitRequest.cancel();
		}
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		requestQueue.stop();
	}
}
