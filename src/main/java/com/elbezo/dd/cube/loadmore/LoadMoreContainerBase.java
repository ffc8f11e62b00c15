package com.elbezo.dd.cube.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbezo.dd.R;

/**
 * Container around a list (its first child in the layout) that asks a LoadMoreHandler for the next
 * page when the list is scrolled to its end. While more data may follow, a "loading" footer is
 * shown at the end of the list; tapping it also starts a load. Subclasses find the list and add or
 * remove the footer.
 */
public abstract class LoadMoreContainerBase extends LinearLayout {

	private AbsListView listView;
	private View footerView;
	private boolean footerAttached;
	private LoadMoreHandler loadMoreHandler;
	private AbsListView.OnScrollListener onScrollListener;
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean loading;
	private boolean hasMore = true;

	public LoadMoreContainerBase(Context context) {
		super(context);
	}

	public LoadMoreContainerBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Returns the list to watch; called once the layout's children are inflated. */
	protected abstract AbsListView findListView();

	protected abstract void attachFooter(View v);

	protected abstract void detachFooter(View v);

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = findListView();
		footerView = createFooterView();
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tryLoadMore();
			}
		});
		// Added before the caller sets an adapter, as older lists require.
		showFooter(true);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (state == SCROLL_STATE_IDLE && isAtEnd(view)) {
					tryLoadMore();
				}
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only scrolling by the user loads; layout passes alone do not.
				if (scrollState != SCROLL_STATE_IDLE && isAtEnd(view)) {
					tryLoadMore();
				}
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	private View createFooterView() {
		LinearLayout footer = new LinearLayout(getContext());
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		footer.setPadding(padding, padding, padding, padding);
		footer.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(getContext());
		text.setText(R.string.data_loading);
		text.setPadding(padding, 0, 0, 0);
		footer.addView(text);
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return footer;
	}

	private static boolean isAtEnd(AbsListView view) {
		int count = view.getCount();
		return count > 0 && view.getLastVisiblePosition() >= count - 1;
	}

	private void showFooter(boolean show) {
		if (show && !footerAttached) {
			attachFooter(footerView);
			footerAttached = true;
		} else if (!show && footerAttached) {
			detachFooter(footerView);
			footerAttached = false;
		}
	}

	private void tryLoadMore() {
		if (loading || !hasMore || loadMoreHandler == null) {
			return;
		}
		loading = true;
		loadMoreHandler.onLoadMore(this);
	}

	public void setLoadMoreHandler(LoadMoreHandler handler) {
		loadMoreHandler = handler;
	}

	/** The container takes the list's scroll listener; add yours here instead. */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	/**
	 * Ends a load. With no more data, or an empty result, the footer goes away and no further
	 * loads start until loadMoreFinish is called again with hasMore true.
	 */
	public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
		loading = false;
		this.hasMore = hasMore && !emptyResult;
		if (footerView != null) {
			showFooter(this.hasMore);
		}
	}
}
