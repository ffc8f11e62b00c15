/*
 * Fills a read-only profile screen from the values DDApplication holds. onCreate inflates the
 * layout, finds the views once and builds an ImageLoader over the shared Volley request queue and
 * image cache. onResume then calls showUser, which copies each field into its view, so the screen
 * shows the application's values as they stand at each resume.
 */
package com.elbezo.dd.view;

import com.elbezo.dd.common.SensitiveInfoMasker;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.VolleyImageCache;

/**
 * Shows the logged-in user's profile as held in DDApplication: head icon, nickname, bound phone
 * (middle digits hidden), job, V certification and recommendation code. Read-only; the fields
 * are read again on every resume, so edits made elsewhere show up.
 */
public class PersonalInformationActivity extends BaseActivity {

	/** userLevel of a V-certified user. */
	private static final String LEVEL_CERTIFIED = "4";

	private NetworkImageView headIconView;
	private TextView nickNameView;
	private TextView phoneView;
	private TextView jobView;
	private TextView certificationView;
	private TextView recommendCodeView;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information);
		// One loader for the activity's life, reused by every setImageUrl call in showUser.
		imageLoader = new ImageLoader(RequestManager.getInstance(this).getRequestQueue(),
				VolleyImageCache.getInstance());

		ImageView backButton = (ImageView) findViewById(R.id.back);
		headIconView = (NetworkImageView) findViewById(R.id.headicon);
		nickNameView = (TextView) findViewById(R.id.nickname);
		phoneView = (TextView) findViewById(R.id.bind_phone);
		jobView = (TextView) findViewById(R.id.job);
		certificationView = (TextView) findViewById(R.id.application_v_state);
		recommendCodeView = (TextView) findViewById(R.id.recommend_code);

		// The same portrait shows while the head icon loads and when loading it fails.
		headIconView.setDefaultImageResId(R.drawable.head_portrait120);
		headIconView.setErrorImageResId(R.drawable.head_portrait120);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUser((DDApplication) getApplication());
	}

	private void showUser(DDApplication app) {
		headIconView.setImageUrl(app.getHeadIcon(), imageLoader);
		nickNameView.setText(orEmpty(app.getNickName()));
		// The raw mobile number goes to SensitiveInfoMasker; this screen only ever puts the masked
		// result in the view.
		phoneView.setText(SensitiveInfoMasker.maskPhone(app.getMobile()));
		jobView.setText(orEmpty(app.getJob()));
		// Only a userLevel equal to "4" reads as certified; "3", an empty string or null all show
		// 未认证.
		certificationView.setText(LEVEL_CERTIFIED.equals(app.getUserLevel()) ? "已认证" : "未认证");
		recommendCodeView.setText(orEmpty(app.getRecommendedCode()));
	}

	/**
	 * Null fields show as blank text.
	 */
	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
