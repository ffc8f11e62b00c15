package com.elbezo.dd.pulltorefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbezo.dd.R;

/**
 * Vertical container that wraps a scrollable view of type T and lets the user pull it past its top
 * edge (header) or bottom edge (footer) to ask for a refresh.
 *
 * For list views the header is added to the list itself as its first header view, so list item
 * positions start at 1. Views declared as children of this view in a layout are passed on to the
 * refreshable view (e.g. the content of a ScrollView).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which edges may be pulled. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}

		/** Maps the ptrMode attribute value: bit 0x1 is the start edge, bit 0x2 the end edge. */
		static Mode fromAttrValue(int value) {
			switch (value & 0x3) {
			case 0x1:
				return PULL_FROM_START;
			case 0x2:
				return PULL_FROM_END;
			case 0x3:
				return BOTH;
			default:
				return DISABLED;
			}
		}
	}

	/** One callback for both edges. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Separate callbacks for the header (pull down) and the footer (pull up). */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** List style callbacks: pull down refreshes, pull up loads the next page. */
	public interface OnListRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);

		void onLoadMore(PullToRefreshBase<V> refreshView);
	}

	static final int STATE_RESET = 0;
	static final int STATE_PULLING = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;

	/** The finger moves this many times farther than the header grows. */
	private static final float FRICTION = 2.0f;

	private T refreshableView;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private boolean initialised;

	private Mode mode = Mode.PULL_FROM_START;
	private int state = STATE_RESET;
	private boolean fromStart = true;

	private int touchSlop;
	private boolean beingDragged;
	private float lastMotionX;
	private float lastMotionY;
	private float initialMotionY;

	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private OnListRefreshListener<T> onListRefreshListener;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Creates the wrapped view. Called from the constructor, so subclass fields are not yet
	 * initialised at that point.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top edge, so a pull down may start. */
	protected boolean isReadyForPullDown2() {
		return !refreshableView.canScrollVertically(-1);
	}

	/** True when the refreshable view shows its bottom edge, so a pull up may start. */
	protected boolean isReadyForPullUp2() {
		return !refreshableView.canScrollVertically(1);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);
		boolean overScroll = true;

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
				mode = Mode.fromAttrValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0));
			}
			Drawable headerBackground = a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
			if (headerBackground != null) {
				headerLayout.setBackgroundDrawable(headerBackground);
				footerLayout.setBackgroundDrawable(headerBackground.getConstantState() != null
						? headerBackground.getConstantState().newDrawable() : headerBackground);
			}
			ColorStateList textColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
			ColorStateList subTextColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor);
			headerLayout.setTextColors(textColor, subTextColor);
			footerLayout.setTextColors(textColor, subTextColor);
			Drawable viewBackground = a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground);
			if (viewBackground == null) {
				viewBackground = a.getDrawable(R.styleable.PullToRefresh_ptrAdapterViewBackground);
			}
			if (viewBackground != null) {
				refreshableView.setBackgroundDrawable(viewBackground);
			}
			overScroll = a.getBoolean(R.styleable.PullToRefresh_ptrOverScroll, true);
			a.recycle();
		}

		if (refreshableView instanceof ListView) {
			headerLayout.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0));
			((ListView) refreshableView).addHeaderView(headerLayout, null, false);
		} else {
			super.addView(headerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		}
		super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footerLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setPullToRefreshOverScrollEnabled(overScroll);
		initialised = true;
	}

	/** Children added after construction (e.g. from a layout) go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (initialised && refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	/** The header; its last-updated label is shown under the main text. */
	public LoadingLayout getLoadingLayoutProxy() {
		return headerLayout;
	}

	public void setMode(Mode mode) {
		this.mode = mode == null ? Mode.DISABLED : mode;
	}

	/**
	 * When disabled, the refreshable view shows no edge glow, so the pull header and footer are the
	 * only feedback at its edges.
	 */
	public void setPullToRefreshOverScrollEnabled(boolean enabled) {
		refreshableView.setOverScrollMode(enabled ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
		onListRefreshListener = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener = null;
		onRefreshListener2 = listener;
		onListRefreshListener = null;
	}

	public void setOnRefreshListener(OnListRefreshListener<T> listener) {
		onRefreshListener = null;
		onRefreshListener2 = null;
		onListRefreshListener = listener;
	}

	/** Shows the header in its refreshing state and calls the pull-down callback at once. */
	public void setRefreshing() {
		if (state != STATE_REFRESHING) {
			startRefreshing(true);
		}
	}

	/** Hides the header and footer again; call it when the load started by a callback ends. */
	public void onRefreshComplete() {
		state = STATE_RESET;
		beingDragged = false;
		headerLayout.setVisibleHeight(0);
		footerLayout.setVisibleHeight(0);
		headerLayout.showState(STATE_RESET);
		footerLayout.showState(STATE_RESET);
	}

	private void startRefreshing(boolean start) {
		state = STATE_REFRESHING;
		fromStart = start;
		LoadingLayout layout = start ? headerLayout : footerLayout;
		layout.setVisibleHeight(layout.getContentHeight());
		layout.showState(STATE_REFRESHING);
		if (start && refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setSelection(0);
		}
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (start) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		} else if (onListRefreshListener != null) {
			if (start) {
				onListRefreshListener.onRefresh(this);
			} else {
				onListRefreshListener.onLoadMore(this);
			}
		}
	}

	private boolean canStartPull() {
		return mode != Mode.DISABLED && state != STATE_REFRESHING && isEnabled();
	}

	/** Starts a drag when the finger moved far enough vertically towards an edge that is shown. */
	private void tryStartDrag(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		float dy = y - lastMotionY;
		float dx = x - lastMotionX;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && mode.allowsStart() && isReadyForPullDown2()) {
			beingDragged = true;
			fromStart = true;
		} else if (dy < 0 && mode.allowsEnd() && isReadyForPullUp2()) {
			beingDragged = true;
			fromStart = false;
		}
		lastMotionX = x;
		lastMotionY = y;
		if (beingDragged) {
			initialMotionY = y;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canStartPull()) {
			beingDragged = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				tryStartDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!beingDragged && !canStartPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			return isReadyForPullDown2() || isReadyForPullUp2();
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				tryStartDrag(ev);
			}
			if (beingDragged) {
				onPull(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				if (state == STATE_RELEASE_TO_REFRESH) {
					startRefreshing(fromStart);
				} else {
					onRefreshComplete();
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void onPull(float y) {
		int distance = Math.round((y - initialMotionY) / FRICTION);
		if (!fromStart) {
			distance = -distance;
		}
		distance = Math.max(0, distance);
		LoadingLayout layout = fromStart ? headerLayout : footerLayout;
		layout.setVisibleHeight(distance);
		int newState = distance >= layout.getContentHeight() ? STATE_RELEASE_TO_REFRESH : STATE_PULLING;
		if (newState != state) {
			state = newState;
			layout.showState(newState);
		}
	}

	/**
	 * Header or footer: a strip whose visible height grows while pulling, holding a progress
	 * spinner, a state text and an optional last-updated text.
	 */
	public static class LoadingLayout extends FrameLayout {

		private final boolean header;
		private final int contentHeight;
		private final ProgressBar progressBar;
		private final TextView stateText;
		private final TextView subText;

		LoadingLayout(Context context, boolean header) {
			super(context);
			this.header = header;
			contentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
					context.getResources().getDisplayMetrics());

			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.HORIZONTAL);
			content.setGravity(Gravity.CENTER);
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			progressBar.setVisibility(View.GONE);
			content.addView(progressBar, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			stateText = new TextView(context);
			stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			subText = new TextView(context);
			subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			subText.setVisibility(View.GONE);
			texts.addView(stateText);
			texts.addView(subText);
			LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textsParams.leftMargin = contentHeight / 6;
			content.addView(texts, textsParams);

			// The header shows its content from the bottom up, the footer from the top down.
			addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					contentHeight, header ? Gravity.BOTTOM : Gravity.TOP));
			showState(STATE_RESET);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			subText.setText(label);
			subText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		void setTextColors(ColorStateList main, ColorStateList sub) {
			if (main != null) {
				stateText.setTextColor(main);
				subText.setTextColor(main);
			}
			if (sub != null) {
				subText.setTextColor(sub);
			}
		}

		int getContentHeight() {
			return contentHeight;
		}

		/** Takes exactly its visible height, which a list would otherwise leave unbounded at 0. */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup.LayoutParams params = getLayoutParams();
			super.onMeasure(widthMeasureSpec, params != null && params.height >= 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : heightMeasureSpec);
		}

		void setVisibleHeight(int height) {
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params == null || params.height == height) {
				return;
			}
			params.height = height;
			setLayoutParams(params);
		}

		void showState(int state) {
			int text;
			if (state == STATE_REFRESHING) {
				text = header ? R.string.pull_to_refresh_refreshing_label
						: R.string.pull_to_refresh_from_bottom_refreshing_label;
			} else if (state == STATE_RELEASE_TO_REFRESH) {
				text = header ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_from_bottom_release_label;
			} else {
				text = header ? R.string.pull_to_refresh_pull_label
						: R.string.pull_to_refresh_from_bottom_pull_label;
			}
			stateText.setText(text);
			progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		}
	}
}
