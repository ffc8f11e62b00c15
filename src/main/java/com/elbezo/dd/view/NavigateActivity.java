/*
 * Shows a four-page swipe guide and closes it only through a button on the last page, with the
 * listed hardware keys swallowed meanwhile. onCreate clears the "check" flag in the "checked"
 * preferences, inflates the four pages into guideViews and serves them through GuidePagerAdapter.
 * When the last page is selected, a click handler is attached that records the guide as seen in
 * the default preferences and finishes with a custom animation.
 */
package com.elbezo.dd.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.analytics.tracking.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigateActivity extends BaseActivity {

    private ViewPager pager;
    private List<View> guideViews;
    private SharedPreferences preferences;
    private String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Mode 0 is MODE_PRIVATE. The flag is written synchronously with commit before any layout
        // work.
        SharedPreferences sp = getSharedPreferences("checked", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("check", false);
        editor.commit();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        initNotificationManager();
        setContentView(R.layout.navigate);
        pager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 4 with four pages keeps every page attached to the pager once created, so the
        // views are reused rather than rebuilt.
        pager.setOffscreenPageLimit(4);
        guideViews = new ArrayList<View>();
        // If any inflate fails, the exception is swallowed. guideViews keeps the pages added so
        // far, and the page-change listener is never set.
        try {
            guideViews.add(LayoutInflater.from(this).inflate(
                    R.layout.guide_view_page1, null));
            guideViews.add(LayoutInflater.from(this).inflate(
                    R.layout.guide_view_page2, null));
            guideViews.add(LayoutInflater.from(this).inflate(
                    R.layout.guide_view_page3, null));
            guideViews.add(LayoutInflater.from(this).inflate(
                    R.layout.guide_view_page4, null));
            pager.setOnPageChangeListener(new GuidePageChangeListener());
        } catch (Exception e) {

        }
        pager.setAdapter(new GuidePagerAdapter());
    }

    private void initNotificationManager() {

        channel = ActivityUtils.getChannel(this);
    }

    /**
     * Writes the "version" preference synchronously; it is reached only from the last page's click
     * handler.
     */
    private void markGuideSeen() {
        preferences.edit().putString("version", "").commit();
    }

    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // The last guide page gets the click handler that closes the guide
            if (arg0 == guideViews.size() - 1) {
                TextView tv_splash = (TextView) findViewById(R.id.splash);
                tv_splash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markGuideSeen();
                        finish();
                        overridePendingTransition(R.anim.splash_animation_in, R.anim.splash_animation_out);
                    }
                });
            }
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guideViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(guideViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The container's own parent is checked here, not the page's.
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
                parent.removeView(guideViews.get(position));
            }
            ((ViewPager) container).addView(guideViews.get(position));
            return guideViews.get(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart("NavigateActivity");
        PageTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd("NavigateActivity");
        PageTracker.onPause(this);
    }


    // These keys are consumed while the guide is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks each listed key as handled; every other key goes to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SYM:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    protected  void onDestroy() {
        super.onDestroy();
        // Any exception while clearing the pager is ignored.
        try {
            pager.removeAllViews();
            pager = null;
        } catch (Exception e) {
        }
    }


}
