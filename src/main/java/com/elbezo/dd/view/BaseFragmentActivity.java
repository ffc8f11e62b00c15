/*
 * Base activity that the app's screens extend, bundling activity launch helpers, a single loading
 * dialog, volume-key handling and login-state persistence. onCreate caches the audio service, the
 * DDApplication instance and the stored user list. Each lifecycle callback reports this activity
 * to ActivityTracker. onSaveInstanceState copies the first user returned by UserDao into the
 * outgoing bundle. onRestoreInstanceState writes those same keys back into DDApplication, relying
 * on the app field that onCreate set first.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.elbezo.dd.account.User;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.widget.LoadingDialog;
import com.elbezo.dd.widget.SearchOrBackKeyListener;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity{
	private LoadingDialog loadingDialog;
	private AudioManager audioManager;
    private DDApplication app;
	/**
	 * Writes the flag under "AUTO_LOGIN1" in the default shared preferences; commit() writes it
	 * synchronously before returning.
	 */
	public void saveAutoLogin(boolean isAutoLogin){
		 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		 settings.edit().putBoolean("AUTO_LOGIN1", isAutoLogin).commit();
	}
	
	/**
	 * Same as the three-argument form with no extras.
	 */
	public static void openActivity(Context self, Class<?> receiver) {
        openActivity(self, receiver, null);
    }

    public static void openActivity(Context self, Class<?> receiver, Bundle bundle) {
        Intent intent = new Intent(self, receiver);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        self.startActivity(intent);
    }
    
    /**
     * self must be a BaseFragmentActivity or the cast throws ClassCastException; the result is
     * then delivered to that activity's onActivityResult with requestCode.
     */
    public static void openActivityForResult(Context self, Class<?> receiver, Bundle bundle, int requestCode) {
        Intent intent = new Intent(self, receiver);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        BaseFragmentActivity activity=(BaseFragmentActivity) self;
        activity.startActivityForResult(intent, requestCode);
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 // If any step throws, the exception is printed and swallowed, and the fields assigned
		 // after that step keep their default null values.
		 try {
			 super.onCreate(savedInstanceState);
			 audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			 ActivityTracker.getInstance().onActivityResumed(this);
			 app=(DDApplication) getApplication();
			 userList=UserDao.list(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.getInstance().setCurrentActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.getInstance().clearCurrentActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTracker.getInstance().onActivityPaused(this);
	}
	
	public void showLoading() {
		showLoadingDialog(null);
	}
	
	/**
	 * Works as a toggle. The dialog is built once and keeps the message it was built with. A
	 * second call while it is showing dismisses it instead. For example, calling this with "A" and
	 * then with "B" shows "A" and then hides it; a third call builds a new dialog showing "B".
	 */
	public void showLoadingDialog(String message) {
        try {
        	if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, message);
                loadingDialog.setOnKeyListener(new SearchOrBackKeyListener());
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            } else {
                dismissLoadingDialog();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    /**
     * Nulling the field after dismissing makes the next show build a fresh dialog with the new
     * message; a dialog that exists but is hidden is left in place.
     */
    public void dismissLoadingDialog() {
    	try {
    		if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
    private User currentUser;
    private List<User> userList=new ArrayList<User>();
	@Override
	@SuppressLint("NewApi")
	public void onSaveInstanceState(Bundle outState,PersistableBundle outPersistentState) {
    	super.onSaveInstanceState(outState,outPersistentState);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        try {
        	currentUser=UserDao.list(this).get(0);
        	if (currentUser!=null) {
        		outState.putString("userId", currentUser.getUserId());
        		outState.putString("mobile", currentUser.getMobile());
        		outState.putString("password", currentUser.getPassword());
				outState.putString("nickName",currentUser.getNickName());
				outState.putString("headIcon",currentUser.getHeadIcon());
				outState.putString("job", currentUser.getJob());
				outState.putString("level", currentUser.getLevel());
				outState.putString("userLevel", currentUser.getUserLevel());
				outState.putString("honor", currentUser.getHonor());
				outState.putString("focusCount", currentUser.getExtraOne());
				outState.putString("fansCount", currentUser.getExtraTwo());
				outState.putString("shareCount",currentUser.getExtraThree());
				outState.putString("recommendedCode", currentUser.getRecommendedCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState!=null && savedInstanceState.containsKey("userId")) {
			try {
				app.setUserId(savedInstanceState.getString("userId"));
	        	app.setMobile(savedInstanceState.getString("mobile"));
	        	app.setNickName(savedInstanceState.getString("nickName"));
	        	app.setHeadIcon(savedInstanceState.getString("headIcon"));
	        	app.setJob(savedInstanceState.getString("job"));
	        	app.setLevel(savedInstanceState.getString("level"));
	        	app.setUserLevel(savedInstanceState.getString("userLevel"));
	        	app.setHonor(savedInstanceState.getString("honor"));
	        	app.setFocusCount(savedInstanceState.getString("focusCount"));
	        	app.setFansCount(savedInstanceState.getString("fansCount"));
	        	app.setShareCount(savedInstanceState.getString("shareCount"));
	        	app.setRecommendedCode(savedInstanceState.getString("recommendedCode"));
	        	app.setPassword(savedInstanceState.getString("password"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
