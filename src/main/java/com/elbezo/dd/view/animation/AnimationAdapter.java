package com.elbezo.dd.view.animation;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Wraps a {@link BaseAdapter} and animates each item the first time it comes into view. Rows,
 * counts and ids all come from the wrapped adapter; subclasses only say which animators to run.
 * Items that come into view together start one after another, getAnimationDelay() apart.
 */
public abstract class AnimationAdapter extends BaseAdapter {

	private final BaseAdapter decoratedAdapter;

	private AbsListView listView;

	/** Highest position animated so far; items at or below it are shown as they are. */
	private int lastAnimatedPosition = -1;

	/** Earliest time the next animation may start, which staggers items shown together. */
	private long nextStartMillis;

	/** The animation running on each row view, ended when the view is recycled. */
	private final Map<View, Animator> runningAnimators = new WeakHashMap<View, Animator>();

	public AnimationAdapter(BaseAdapter baseAdapter) {
		this.decoratedAdapter = baseAdapter;
		// Changes announced by the wrapped adapter reach the list through this adapter.
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				resetIfEmptied();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				resetIfEmptied();
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Sets the list that shows this adapter. Until it is set, items are shown without animation.
	 */
	public void setListView(AbsListView listView) {
		this.listView = listView;
	}

	/** Delay in milliseconds between the starts of items that come into view together. */
	protected abstract long getAnimationDelay();

	/** Duration in milliseconds of one item's animation. */
	protected abstract long getAnimationDuration();

	/** The animators to play together on an item view coming into view. */
	public abstract Animator[] getAnimators(ViewGroup parent, View view);

	@Override
	public int getCount() {
		return decoratedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return decoratedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return decoratedAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return decoratedAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return decoratedAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return decoratedAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return decoratedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return decoratedAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = decoratedAdapter.getView(position, convertView, parent);
		// A recycled view may still be animating for the row it showed before; finish that first
		// so the view is back at its end state.
		Animator running = runningAnimators.remove(view);
		if (running != null) {
			running.end();
		}
		if (listView != null && position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			animate(parent, view);
		}
		return view;
	}

	private void animate(ViewGroup parent, View view) {
		Animator[] animators = getAnimators(parent, view);
		if (animators == null || animators.length == 0) {
			return;
		}
		// Put the view in its start state now, so it does not show its end state while waiting
		// for its delay.
		for (Animator animator : animators) {
			if (animator instanceof ValueAnimator) {
				((ValueAnimator) animator).setCurrentPlayTime(0);
			}
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setDuration(getAnimationDuration());
		set.setStartDelay(nextDelay());
		set.start();
		runningAnimators.put(view, set);
	}

	/**
	 * Returns how long the next item waits. Each item starts getAnimationDelay() after the one
	 * before it, or at once when nothing is queued.
	 */
	private long nextDelay() {
		long now = SystemClock.uptimeMillis();
		long start = Math.max(now, nextStartMillis);
		nextStartMillis = start + getAnimationDelay();
		return start - now;
	}

	/** After the wrapped list is emptied, its next items animate again. */
	private void resetIfEmptied() {
		if (decoratedAdapter.getCount() == 0) {
			lastAnimatedPosition = -1;
		}
	}
}
