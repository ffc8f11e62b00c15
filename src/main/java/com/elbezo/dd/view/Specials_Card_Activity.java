/*
 * Shows the user's bound member card, fetched from the server when the screen opens. onCreate
 * reads mile and endTime like the binding screen, keeps the default display, binds views, shows
 * the loader and calls fetchCard. On result code "1", showCard picks a card drawable from the
 * level string, and loadCardImage decodes it into the shared cardBitmap field. showCard then fills
 * number, holder and expiry and sizes the image and level layout to screen width at a 619:389
 * ratio. Any exception inside showCard is logged and reported as a network-error toast.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolZyhCard;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.MyTextView;
import com.elbezo.dd.widget.OnViewClickListener;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Specials_Card_Activity extends BaseActivity {
	private RequestQueue requestQueue;
	private ProtocolRequest<ProtocolZyhCard> cardRequest;
	private ImageView cardImage;
	private TextView cardValidity;
	private RelativeLayout cardLevelLayout;
	private MyTextView cardName;
	private TextView cardNumber;
	private TextView textNo;
	private TextView textName;
	private TextView textValidThru;
	private Display display;
	private String mile;
	private String endTime;
	/**
	 * Written only by loadCardImage and read by showCard. It is null until the first successful
	 * decode.
	 */
	private Bitmap cardBitmap = null;
	private String cardLevel;
	private String holderName;
	private String memberNumber;
	private String expires;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card);
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		DDApplication app = ((DDApplication) getApplication());
		Bundle bundle = getIntent().getExtras();
		try {
			// Same extras handling as the binding screen: a missing key gives "", and a null
			// bundle throws and is caught.
			this.mile = bundle.getString("mile", "");
			this.endTime = bundle.getString("endTime", "");
			if (savedInstanceState != null) {
				this.mile = savedInstanceState.getString("mile");
				this.endTime = savedInstanceState.getString("endTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		WindowManager windowManager = getWindowManager();
		// The display is kept so that showCard can size the card to the screen width.
		display = windowManager.getDefaultDisplay();
		initViews();
		// fetchCard's success and error callbacks both call dismissLoading.
		showLoading();
		fetchCard(app.getToken(), app.getUid());
	}

	private void initViews() {
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		cardLevelLayout = (RelativeLayout) findViewById(R.id.home_card_level);
		cardImage = (ImageView) findViewById(R.id.card_image);
		cardNumber = (TextView) findViewById(R.id.card_cardNum);
		textNo = (TextView) findViewById(R.id.text_no);
		textName = (TextView) findViewById(R.id.text_name);
		textValidThru = (TextView) findViewById(R.id.valid_thru);
		cardName = (MyTextView) findViewById(R.id.card_Name);
		cardValidity = (TextView) findViewById(R.id.card_validity);

		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setBackgroundResource(R.drawable.back);
		mTitleCenter.setText(getResources().getString(R.string.zyh_title_center));
		mBtnLeft.setOnClickListener(clickListener);
	}

	OnViewClickListener clickListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				exit();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The response values are copied into fields first, and everything below reads from them.
	 */
	private void showCard(ProtocolZyhCard response) {

		cardLevel = response.getCardLevel();
		holderName = response.getName();
		memberNumber = response.getMemberNumber();
		expires = response.getExpires();

		if (cardLevel == "Gold") {
			loadCardImage(Specials_Card_Activity.this, R.drawable.goldcard);
		} else if (cardLevel.equals("Junior")) {
			loadCardImage(Specials_Card_Activity.this, R.drawable.juniorcard);
		} else if (cardLevel.equals("Lifetime Platinum")) {
			loadCardImage(Specials_Card_Activity.this,
					R.drawable.lifetime_platinumcard);
		} else if (cardLevel.equals("Platinum")) {
			loadCardImage(Specials_Card_Activity.this, R.drawable.platinumcard);
		} else if (cardLevel.equals("Normal")) {
			loadCardImage(Specials_Card_Activity.this, R.drawable.normalcard);
		} else if (cardLevel.equals("Silver")) {
			loadCardImage(Specials_Card_Activity.this, R.drawable.silvercard);
		}

		// When nothing was decoded, for example on a first call with an unknown level, the gold
		// card is loaded as the default.
		if (cardBitmap != null) {
			cardImage.setImageBitmap(cardBitmap);
		} else {
			loadCardImage(Specials_Card_Activity.this, R.drawable.goldcard);
			cardImage.setImageBitmap(cardBitmap);
		}

		textNo.setVisibility(View.VISIBLE);
		textName.setVisibility(View.VISIBLE);
		textValidThru.setVisibility(View.VISIBLE);
		// A space follows every four-digit group that is not at the end: "123456789" becomes "1234
		// 5678 9", and "12345678" becomes "1234 5678".
		cardNumber.setText(memberNumber.replaceAll("\\d{4}(?!$)", "$0 "));
		cardValidity.setText(expires);
		// A null name throws here and is handled by the caller's catch.
		cardName.setText(holderName.trim());

		RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cardParams.width = display.getWidth();
		// Multiplying before dividing keeps integer precision, so a width of 1080 gives
		// 389*1080/619 = 678.
		cardParams.height = 389 * display.getWidth() / 619;// 389:619
		cardImage.setLayoutParams(cardParams);
		LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The level layout gets exactly the same width and height as the card image.
		levelParams.width = display.getWidth();
		levelParams.height = 389 * display.getWidth() / 619;
		this.cardLevelLayout.setLayoutParams(levelParams);
	}

	/**
	 * Decodes a drawable resource into the card bitmap as RGB_565.
	 * */
	private void loadCardImage(Context context, int imgId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four, with no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// The stream is closed in the finally block even if decoding throws. A close failure is
		// only printed.
		InputStream is = context.getResources().openRawResource(imgId);
		try {
			// decodeStream returns null for data it cannot decode, and that null triggers
			// showCard's gold fallback.
			cardBitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same request pattern as binding, with only token and userId sent. The request object is kept
	 * in cardRequest.
	 */
	private void fetchCard(String token, String userId) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("token", token);
		params.put("userId", userId);

		cardRequest = new ProtocolRequest<ProtocolZyhCard>(
				Specials_Card_Activity.this, "https://c2.api-host.example/userAccountBound/select.modi ", params,
				ProtocolZyhCard.class, new Response.Listener<ProtocolZyhCard>() {
					@Override
					public void onResponse(ProtocolZyhCard response) {
						// The loader is dismissed before the null and result-code checks.
						dismissLoading();
						if (response != null) {
							// Any result code other than "1" leaves the card views untouched and
							// shows no message.
							if (response.getResultCode().equals("1")) {
								try {
									// Exceptions from missing response fields are caught here, so
									// the app keeps running and the user sees the network-error
									// text.
									showCard(response);
								} catch (Exception e) {
									Log.e("Specials_Card_Activity", "Failed to show card", e);
									ToastUtil.showRes(Specials_Card_Activity.this,
											R.string.network_error);
								}
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Same mapping as the binding screen: three known keys show toasts, and
						// anything else is silent.
						String errormsg = ErrorMessages.getErrorMessage(error,
								Specials_Card_Activity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showRes(Specials_Card_Activity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showRes(Specials_Card_Activity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showRes(Specials_Card_Activity.this,
										R.string.network_slow);
							}
						}
						dismissLoading();
					}
				});

		requestQueue.add(cardRequest);
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// Writes the same two keys that onCreate reads from savedInstanceState.
		outState.putString("mile", mile);
		outState.putString("endTime", endTime);
	}
}
