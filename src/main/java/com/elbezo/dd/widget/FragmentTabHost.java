/*
 * Shows each tab's content as a fragment. setup must run before addTab, because addTab uses the
 * context and FragmentManager that setup stores. Each addTab records a TabInfo in tabs and
 * registers the spec with an empty placeholder view. Every tab switch then reaches onTabChanged,
 * which finds the TabInfo by tag. In one transaction it detaches the fragment of lastTab and
 * either adds the new tab's fragment or re-attaches it.
 */
package com.elbezo.dd.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 用 Fragment 作为页签内容的 TabHost。
 * 布局里需要 TabWidget（android:id/tabs）和内容容器 FrameLayout（android:id/tabcontent）。
 * 切换页签时，上一个页签的 Fragment 被 detach，当前页签的 Fragment 第一次创建并 add 到容器，
 * 之后再切回来时 attach。
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	/**
	 * fragment is null until the tab is first shown or an existing one is found by tag. After that
	 * the same instance is detached and attached again and is never recreated.
	 */
	private static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/** 页签本身的内容是一个空视图，真正的内容由 Fragment 提供 */
	private static final class EmptyContentFactory implements TabHost.TabContentFactory {
		private final Context context;

		EmptyContentFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	/**
	 * Tabs are kept in the order they were added. onTabChanged searches them in that order, so if
	 * two tabs share a tag, the first one wins.
	 */
	private final List<TabInfo> tabs = new ArrayList<TabInfo>();
	private Context context;
	private FragmentManager fragmentManager;
	private int containerId;
	/**
	 * lastTab is null until the first selection, so the first switch detaches nothing.
	 */
	private TabInfo lastTab;

	public FragmentTabHost(Context context) {
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param containerId 放 Fragment 的容器 id（如 android.R.id.tabcontent）
	 */
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		this.context = context;
		this.fragmentManager = manager;
		this.containerId = containerId;
		// The listener is registered here, so the automatic selection of the first added tab is
		// handled in onTabChanged too.
		super.setOnTabChangedListener(this);
	}

	/**
	 * 添加页签
	 *
	 * @param clss Fragment 类，页签第一次显示时实例化
	 * @param args 传给 Fragment 的参数，可为 null
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new EmptyContentFactory(context));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clss, args);

		// 恢复状态时 FragmentManager 里可能已有该页签的 Fragment，先把它 detach，等选中时再 attach
		info.fragment = fragmentManager.findFragmentByTag(tag);
		if (info.fragment != null && !info.fragment.isDetached()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.detach(info.fragment);
			ft.commitAllowingStateLoss();
		}
		tabs.add(info);
		// The child count is taken before adding. A larger count afterwards means the indicator
		// was attached to the host itself.
		int childCount = getChildCount();
		// 第一个页签加入时 TabHost 会把它设为当前页签，并回调 onTabChanged
		addTab(tabSpec);
		// 有的 TabHost 实现（如测试环境）把页签指示视图直接加在 TabHost 上而不是 TabWidget 里；
		// 挪进 TabWidget，保证 getTabWidget().getChildAt(i) 能取到第 i 个页签
		if (getChildCount() > childCount) {
			View indicator = getChildAt(getChildCount() - 1);
			View widget = findViewById(android.R.id.tabs);
			if (widget instanceof TabWidget && indicator != widget) {
				removeView(indicator);
				indicator.setLayoutParams(new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
				((TabWidget) widget).addView(indicator);
			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		TabInfo newTab = null;
		for (TabInfo info : tabs) {
			if (info.tag.equals(tabId)) {
				newTab = info;
				break;
			}
		}
		// It returns early for an unknown tag, for reselecting the current tab, or when setup has
		// not supplied a FragmentManager.
		if (newTab == null || newTab == lastTab || fragmentManager == null) {
			return;
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (lastTab != null && lastTab.fragment != null) {
			ft.detach(lastTab.fragment);
		}
		if (newTab.fragment == null) {
			// The fragment is created by class name with args as its arguments and is tagged with
			// the tab tag, so findFragmentByTag in addTab can find it again after a restore.
			newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
			ft.add(containerId, newTab.fragment, newTab.tag);
		} else {
			ft.attach(newTab.fragment);
		}
		lastTab = newTab;
		// commitAllowingStateLoss lets the switch commit even after the activity state was saved.
		// The change may then be lost if that state is restored.
		ft.commitAllowingStateLoss();
	}
}
