/*
 * Scans a code with the camera and looks up the user it names. onResume builds a CameraManager
 * sized to a crop box and opens the camera once a preview surface exists, either at once or later
 * through surfaceCreated. A CaptureActivityHandler then drives decoding and calls handleDecode. A
 * decoded text longer than seven characters has its first seven characters dropped and is sent as
 * a user search. A successful search opens UserDetailsActivity for the first match, then this
 * screen exits; a search error also exits. onPause stops the handler and closes the camera, and
 * onDestroy releases the beep player and cancels the search.
 */
package com.elbezo.dd.view;

import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.stats.agent.PageTracker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolSearch;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.zxing.camera.CameraManager;
import com.elbezo.dd.zxing.decoding.CaptureActivityHandler;
import com.elbezo.dd.zxing.decoding.InactivityTimer;
import com.elbezo.dd.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
		private CaptureActivityHandler handler;
		private ViewfinderView viewfinderView;

		/**
		 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume can open the camera
		 * directly on a surface that already exists.
		 */
		private boolean hasSurface;
		private Vector<BarcodeFormat> decodeFormats;
		private String characterSet;
		private InactivityTimer inactivityTimer;
		private MediaPlayer mediaPlayer;
		private boolean playBeep;
		private boolean vibrate;
		CameraManager cameraManager;
		private SurfaceView surfaceView;
		private int cropWidth;
		private int cropHeight;
		private RequestQueue requestQueue;
		private ProtocolRequest<ProtocolSearch> userSearchRequest;
		private DDApplication app;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.capturelayout);
			requestQueue = Volley.newRequestQueue(this);
			app = (DDApplication)getApplication();
			DisplayMetrics displaysMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
			getWindowManager().getDefaultDisplay();
			int   screenWidth  = displaysMetrics.widthPixels;
			int   screenHeight = displaysMetrics.heightPixels;
			// The crop box scales with the screen; for example a 1080 x 1920 screen gives a width
			// of 1080 / 1.8 = 600 and a height of 1920 / 3 = 640.
			this.cropWidth = (int)(screenWidth / 1.8F);
			this.cropHeight = (int)(screenHeight / 3);
			surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
			viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			hasSurface = false;
			inactivityTimer = new InactivityTimer(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			PageTracker.onPageStart("CaptureActivity");
			PageTracker.onResume(this);
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// A new CameraManager is built on every resume because onPause closes the previous
			// camera; it must exist before initCamera runs below.
			cameraManager = new CameraManager(getApplication(),cropWidth,cropHeight);

			viewfinderView.setCameraManager(cameraManager);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			// Without a surface yet, opening waits for surfaceCreated; the hasSurface check there
			// keeps the camera from being opened twice.
			if (hasSurface) {
				initCamera(surfaceHolder);
			} else {
				surfaceHolder.addCallback(this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			// Null formats and character set are passed on to the CaptureActivityHandler when it
			// is created in initCamera.
			decodeFormats = null;
			characterSet = null;
			playBeep = true;
			AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Silent and vibrate ringer modes turn the beep off, so initBeepSound then creates no
			// player.
			if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				playBeep = false;
			}
			initBeepSound();
			vibrate = true;
		}

		@Override
		protected void onPause() {
			super.onPause();
			// Quitting and clearing the handler makes restartPreviewAfterDelay a no-op until
			// initCamera builds a new one.
			if (handler != null) {
				handler.quit();
				handler = null;
			}
			PageTracker.onPageEnd("CaptureActivity");
			PageTracker.onPause(this);
			cameraManager.closeCamera();
		}


		/**
		 * If the camera fails to open, the activity shows a toast and finishes without creating a
		 * handler, so no decoding starts.
		 */
		private void initCamera(SurfaceHolder surfaceHolder) {
			try {
				cameraManager.openCamera(surfaceHolder);
			}catch (IOException ioe){
				ToastUtil.showMessage(this, "相机打开失败");
				finish();
				return;
			}catch (RuntimeException e){
				ToastUtil.showMessage(this, "相机打开失败");
				finish();
				return;
			}
			// A handler left over from an earlier open is reused rather than replaced.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (!hasSurface) {
				hasSurface = true;
				initCamera(holder);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
		}

		/**
		 * Returns the CameraManager built in the latest onResume; it is null before the first
		 * resume.
		 */
		public CameraManager initNotificationManager() {
			return cameraManager;
		}

		public ViewfinderView getViewfinderView() {
			return viewfinderView;
		}

		public Handler getHandler() {
			return handler;
		}

		public void drawViewfinder() {
			viewfinderView.drawViewfinder();
		}

		/**
		 * Each decode counts as activity for the inactivity timer; an empty text resumes scanning
		 * at once instead of searching.
		 */
		public void handleDecode(Result rawResult, Bitmap barcode) {
			inactivityTimer.onActivity();
			if (StringUtils.isNotEmpty(rawResult.getText())) {
				String d = rawResult.toString();
				playBeepSoundAndVibrate();
				searchUser(d, barcode);
			}else {
				restartPreviewAfterDelay(0L);
			}
		}

		private void searchUser(String number,Bitmap barcode){
			// Only text longer than seven characters is searched; for example "abcdefg12345"
			// yields "12345", while text of seven characters or fewer restarts the preview.
			if (StringUtils.isNotEmpty(number) && number.length() > 7){
				String finalNumber = number.substring(7);
				showLoading();
				// The search is sent with type "1" and status "2"; the loading shown above is
				// dismissed in the response or error listener.
				requestUserSearch(app.getUid(),finalNumber,"1","2");
			}else {
				restartPreviewAfterDelay(0L);
			}

		}

		/**
		 * Posts message 8 to the decode handler after the delay; when the handler is null, as
		 * after onPause, nothing is sent.
		 */
		public void restartPreviewAfterDelay(long delayMS) {
			if (handler != null) {
				handler.sendEmptyMessageDelayed(8,delayMS);
			}
		}

		private void initBeepSound() {
			if (playBeep && mediaPlayer == null) {
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnCompletionListener(beepCompletionListener);

				try {
					// Playback comes from the qrbeep.ogg asset; if reading it fails the player is
					// left null and playBeepSoundAndVibrate skips the sound.
					AssetFileDescriptor file = getAssets().openFd("qrbeep.ogg");
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
					file.close();
					mediaPlayer.setVolume(0.1f, 0.1f);
					mediaPlayer.prepare();
				} catch (IOException e) {
					mediaPlayer = null;
				}
			}
		}

		private static final long VIBRATE_DURATION = 200L;

		private void playBeepSoundAndVibrate() {
			if (playBeep && mediaPlayer != null) {
				mediaPlayer.start();
			}
			if (vibrate) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(VIBRATE_DURATION);
			}
		}

		private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Rewinds after each playback so the next start plays the beep from its beginning.
				mediaPlayer.seekTo(0);
			}
		};

		public void turnBack(View v){
			setResult(RESULT_CANCELED);
			finish();
		}

		private void requestUserSearch(String userId,String search,String type,String status){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId",userId);
			params.put("search",search);
			params.put("type",type);
			params.put("status",status);
			userSearchRequest = new ProtocolRequest<ProtocolSearch>(this,
					"http://api.service.example/user/userSearch.modi",
					params,
					ProtocolSearch.class,
					new Response.Listener<ProtocolSearch>() {
						@Override
						public void onResponse(ProtocolSearch response) {
							if (response != null) {
								dismissLoading();
								ToastUtil.showMessage(CaptureActivity.this, response.getResultMsg());
								// Result code "1" means a match; any other code simply closes the
								// screen.
								if (response.getResultCode().equals("1")) {
									if (response.getListuser()!=null){
										try {
											// A search equal to the user's own mobile is refused
											// with a toast instead of opening their own details.
											if (!app.getMobile().equals(search)){
												Bundle b = new Bundle();
												// Only the first user in the list is used; it
												// supplies the id, follow state and level that
												// UserDetailsActivity reads from the bundle.
												b.putString("userId",response.getListuser().get(0).getId());
												b.putString("CONCERN_STATE",response.getListuser().get(0).getUserfounsstatus());
												b.putString("level",response.getListuser().get(0).getLevel());
												showActivity(CaptureActivity.this, UserDetailsActivity.class,b);
											}else {
												ToastUtil.showMessage(CaptureActivity.this, "不能添加自己为关注人");
											}
										}catch (Exception e){}
									}
									exit();
								}else {
									exit();
								}
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							String errormsg = ErrorMessages.getErrorMessage(error, CaptureActivity.this);
							if (errormsg != null) {
								// Maps the three known error keys to string resources; any other
								// key shows no message but still exits.
								if (errormsg.equals("generic_error")) {
									ToastUtil.showMessageRes(CaptureActivity.this, R.string.network_error);
								}
								if (errormsg.equals("no_internet")) {
									ToastUtil.showMessageRes(CaptureActivity.this, R.string.unnetwork_connection);
								}

								if (errormsg.equals("generic_server_down")) {
									ToastUtil.showMessageRes(CaptureActivity.this, R.string.network_slow);
								}
							}
							exit();
						}
					}
			);
			requestQueue.add(userSearchRequest);

		}

		@Override
		protected void onDestroy() {
			// The cleanup is guarded so super.onDestroy always runs; cancelling the search keeps
			// its listeners from running after the activity is destroyed.
			try {
				inactivityTimer.shutdown();
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				if (userSearchRequest!=null){
					userSearchRequest.cancel();
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			super.onDestroy();
		}
	}
