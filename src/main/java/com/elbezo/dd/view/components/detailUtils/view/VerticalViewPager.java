/*
 * Pages are stacked one page height apart, and the pager scrolls its own content, so a resting
 * scrollY is page index times page height. Interception decides whether a child scrolls or a drag
 * starts. A drag scrolls directly, and on release the target page comes from fling speed or a
 * half-page offset and is reached through the Scroller stepped in computeScroll. populate, run
 * from onMeasure, keeps the page objects in step with the adapter. The listener is told of
 * selection, scroll offset and drag state.
 */
package com.elbezo.dd.view.components.detailUtils.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.elbezo.dd.view.components.detailUtils.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 纵向翻页容器：详情页上下两页（商品详情 / 图文说明），上滑到底后继续上拉翻到下一页，
 * 在下一页顶部下拉回到上一页。
 * <p>
 * 页面来自 FragmentListPagerAdapter，所有页面在第一次测量时一次性创建，每页占满整个容器，
 * 自上而下排列。适配器的列表被调用方缩短（例如去掉说明页）时，下次测量会销毁多出的页面。
 * 只有当触点下的子控件在该方向已不能再滚动，且该方向还有页面时，才拦截纵向拖动。
 */
public class VerticalViewPager extends ViewGroup {

	/**
	 * 页面切换监听，与 ViewPager 的同名接口含义相同
	 */
	public interface OnPageChangeListener {
		/**
		 * @param position 当前显示在顶部的页面
		 * @param positionOffset 向下一页滑过的比例 [0, 1)
		 * @param positionOffsetPixels 向下一页滑过的像素
		 */
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	/**
	 * Upper bound in milliseconds on any settle animation.
	 */
	private static final int MAX_SETTLE_DURATION = 600;
	/**
	 * Minimum total finger travel for a release to count as a fling; with density 2 this is 50 px.
	 */
	private static final int MIN_FLING_DISTANCE_DIP = 25;

	private FragmentListPagerAdapter adapter;
	/** 已创建的页面对象，下标即页面位置 */
	private final List<Object> items = new ArrayList<Object>();
	/**
	 * The page the pager rests on or is settling toward; it can be set before the first layout,
	 * which then scrolls there.
	 */
	private int curItem;
	private OnPageChangeListener pageChangeListener;
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * True until the first onLayout; while set, page changes only record curItem and the layout
	 * does the scroll.
	 */
	private boolean firstLayout = true;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final int flingDistance;

	private float initialMotionX;
	private float initialMotionY;
	private float lastMotionY;
	private boolean isBeingDragged;
	/**
	 * Set once a gesture goes to a child or is judged horizontal; it stays until the gesture ends
	 * so the pager does not grab it midway.
	 */
	private boolean isUnableToDrag;

	/**
	 * Changes only request a layout; the next onMeasure calls populate to add or destroy pages.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		flingDistance = (int) (MIN_FLING_DISTANCE_DIP * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/**
	 * The old pages are destroyed in one update bracket and the scroll is reset before the new
	 * adapter is registered. The new adapter's pages are created on the next measure.
	 */
	public void setAdapter(FragmentListPagerAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
			adapter.startUpdate(this);
			for (int i = 0; i < items.size(); i++) {
				adapter.destroyItem(this, i, items.get(i));
			}
			adapter.finishUpdate(this);
			items.clear();
			scrollTo(0, 0);
		}
		adapter = newAdapter;
		curItem = 0;
		firstLayout = true;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		requestLayout();
	}

	public FragmentListPagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public int getCurrentItem() {
		return curItem;
	}

	public void setCurrentItem(int item) {
		// Before the first layout the change is immediate, because there is nothing on screen to
		// animate.
		setCurrentItem(item, !firstLayout);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		setCurrentItemInternal(item, smoothScroll, 0);
	}

	/**
	 * Clamps to [0, count-1]. onPageSelected fires only when the index changes, but the scroll
	 * always runs, so a release on the same page still snaps back. velocity only affects the
	 * settle duration.
	 */
	private void setCurrentItemInternal(int item, boolean smoothScroll, int velocity) {
		int count = adapter.getCount();
		if (item < 0) {
			item = 0;
		} else if (item >= count) {
			item = count - 1;
		}
		boolean changed = item != curItem;
		curItem = item;
		// Pages may not exist yet before the first measure, so setPrimaryItem is skipped then.
		if (item < items.size()) {
			adapter.setPrimaryItem(this, item, items.get(item));
		}
		if (changed && pageChangeListener != null) {
			pageChangeListener.onPageSelected(item);
		}
		int pageHeight = getPageHeight();
		if (firstLayout || pageHeight <= 0) {
			// 还没布局，布局时再滚到该页
			return;
		}
		int destY = item * pageHeight;
		if (smoothScroll) {
			smoothScrollTo(destY, velocity);
		} else {
			scroller.abortAnimation();
			scrollTo(0, destY);
			dispatchScrolled(destY);
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private int getPageHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/** 让已创建的页面与适配器的条目数一致 */
	private void populate() {
		// Destroys surplus pages from the end and creates missing ones in order, inside one
		// startUpdate/finishUpdate pair. If the current page is gone, the last page becomes
		// current. When counts already match it returns at once, so calling it on every measure is
		// cheap.
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		if (items.size() == count) {
			return;
		}
		adapter.startUpdate(this);
		while (items.size() > count) {
			int position = items.size() - 1;
			adapter.destroyItem(this, position, items.remove(position));
		}
		for (int i = items.size(); i < count; i++) {
			items.add(adapter.instantiateItem(this, i));
		}
		if (curItem >= count) {
			curItem = Math.max(0, count - 1);
		}
		if (count > 0) {
			adapter.setPrimaryItem(this, curItem, items.get(curItem));
		}
		adapter.finishUpdate(this);
	}

	/**
	 * Asks the adapter which page object owns the child, by linear search; -1 means none.
	 */
	private int positionOf(View child) {
		for (int i = 0; i < items.size(); i++) {
			if (adapter.isViewFromObject(child, items.get(i))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers and gives every visible child exactly the inner size,
		// so each page fills the container.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		populate();
		int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(widthSpec, heightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageHeight = getPageHeight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int position = adapter == null ? -1 : positionOf(child);
			if (position < 0) {
				// 不属于任何当前页面的视图不显示
				child.layout(0, 0, 0, 0);
				continue;
			}
			// Page n starts n page heights below the top padding; with a page height of 800, page
			// 1 starts at top + 800.
			int childTop = top + position * pageHeight;
			child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
		}
		// Realigns to the current page on the first layout and on size changes with no animation
		// running, so scrollY stays a multiple of the new page height.
		if (firstLayout || (changed && scroller.isFinished())) {
			scrollTo(0, curItem * pageHeight);
		}
		firstLayout = false;
	}

	private int maxScrollY() {
		int count = adapter == null ? 0 : adapter.getCount();
		// Example: 2 pages of 800 give a limit of 800.
		return Math.max(0, (count - 1) * getPageHeight());
	}

	private void setScrollState(int state) {
		// Repeated states are not reported again.
		if (scrollState == state) {
			return;
		}
		scrollState = state;
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	private void dispatchScrolled(int scrollY) {
		int pageHeight = getPageHeight();
		if (pageChangeListener == null || pageHeight <= 0) {
			return;
		}
		// Example: scrollY 1000 with page height 800 gives position 1, 200 px, and offset 0.25.
		int position = scrollY / pageHeight;
		int offsetPixels = scrollY - position * pageHeight;
		pageChangeListener.onPageScrolled(position, (float) offsetPixels / pageHeight, offsetPixels);
	}

	private void smoothScrollTo(int y, int velocity) {
		int sy = getScrollY();
		int dy = y - sy;
		// Already there, so the state goes straight to idle without an animation.
		if (dy == 0) {
			scroller.abortAnimation();
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		int pageHeight = Math.max(1, getPageHeight());
		int duration;
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			// With a release speed, the duration is four times the travel time; dy 400 at 2000
			// px/s gives 4 × 200 = 800 ms, cut to 600. Without one, it is 200 ms plus 200 ms per
			// page of distance, so half a page takes 300 ms.
			duration = 4 * Math.round(1000 * Math.abs((float) dy / velocity));
		} else {
			duration = (int) ((Math.abs((float) dy) / pageHeight + 1) * 200);
		}
		duration = Math.min(duration, MAX_SETTLE_DURATION);
		scroller.startScroll(0, sy, 0, dy, duration);
		// Requests a frame so computeScroll starts stepping the scroller.
		ViewCompat.postInvalidateOnAnimation(this);
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the scroller's position, reports the offset, and asks for another
		// frame until the scroller is done.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			if (y != getScrollY()) {
				scrollTo(0, y);
				dispatchScrolled(y);
			}
			ViewCompat.postInvalidateOnAnimation(this);
			return;
		}
		// A finished settle ends in idle; a drag state is left alone.
		if (scrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	/**
	 * 触点下的子控件能否沿手指方向继续滚动
	 *
	 * @param dy 手指移动量，向下为正
	 */
	private boolean canScroll(View v, boolean checkSelf, int dy, int x, int y) {
		// Walks the topmost-first children under the touch point, moving the point into each
		// child's coordinates including the parent's scroll. It returns true if any view on that
		// path can scroll against the finger: a finger moving down (dy > 0) asks whether it can
		// scroll up. checkSelf false leaves the pager itself out of the test.
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			int scrollX = v.getScrollX();
			int scrollY = v.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child.getVisibility() != VISIBLE) {
					continue;
				}
				int cx = x + scrollX;
				int cy = y + scrollY;
				if (cx >= child.getLeft() && cx < child.getRight() && cy >= child.getTop()
						&& cy < child.getBottom()
						&& canScroll(child, true, dy, cx - child.getLeft(), cy - child.getTop())) {
					return true;
				}
			}
		}
		return checkSelf && v.canScrollVertically(-dy);
	}

	/** 沿手指方向是否还有页面可翻 */
	private boolean hasPageInDirection(float dy) {
		// A finger moving up (dy < 0) needs a later page or room below; a finger moving down needs
		// an earlier page or room above.
		if (adapter == null) {
			return false;
		}
		if (dy < 0) {
			return curItem < adapter.getCount() - 1 || getScrollY() < maxScrollY();
		}
		return curItem > 0 || getScrollY() > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			endTouch();
			return false;
		}
		// After the down event, an earlier decision holds for the rest of the gesture.
		if (action != MotionEvent.ACTION_DOWN) {
			if (isBeingDragged) {
				return true;
			}
			if (isUnableToDrag) {
				return false;
			}
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			initialMotionX = ev.getX();
			initialMotionY = lastMotionY = ev.getY();
			isUnableToDrag = false;
			// A touch during a settle catches the page and carries on as a drag.
			if (scrollState == SCROLL_STATE_SETTLING && !scroller.isFinished()) {
				// 正在滑向某页时按下，接着拖动
				scroller.abortAnimation();
				startDrag();
			} else {
				isBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			float dy = y - lastMotionY;
			float yDiff = Math.abs(y - initialMotionY);
			float xDiff = Math.abs(x - initialMotionX);
			// dy is the step since the previous move; if any child under the finger can still
			// scroll that way, the whole gesture is left to the children.
			if (dy != 0 && canScroll(this, false, (int) dy, (int) x, (int) y)) {
				// 让子控件自己滚动
				lastMotionY = y;
				isUnableToDrag = true;
				return false;
			}
			// Starts dragging only when vertical travel past the slop outweighs horizontal travel
			// and a page exists that way; mainly horizontal travel past the slop gives the gesture
			// up.
			if (yDiff > touchSlop && yDiff > xDiff && hasPageInDirection(y - initialMotionY)) {
				startDrag();
				lastMotionY = y;
			} else if (xDiff > touchSlop) {
				isUnableToDrag = true;
			}
			break;
		default:
			break;
		}
		// Tracking starts during interception, so the release speed includes the movement before
		// the drag was taken over.
		trackVelocity(ev);
		return isBeingDragged;
	}

	/**
	 * Reached when no child consumed the down event, or after interception took over. The slop
	 * test repeats here for the first case, and returning true keeps later events coming.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			initialMotionX = ev.getX();
			initialMotionY = lastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				float yDiff = Math.abs(ev.getY() - initialMotionY);
				float xDiff = Math.abs(ev.getX() - initialMotionX);
				if (yDiff > touchSlop && yDiff > xDiff) {
					startDrag();
					lastMotionY = ev.getY();
				}
			}
			if (isBeingDragged) {
				performDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				// Pixels per second, capped at the system maximum; negative means the finger moved
				// up.
				int velocity = (int) velocityTracker.getYVelocity();
				int totalDelta = (int) (ev.getY() - initialMotionY);
				setCurrentItemInternal(determineTargetPage(velocity, totalDelta), true, velocity);
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				// A cancelled drag settles back on the current page.
				setCurrentItemInternal(curItem, true, 0);
			}
			endTouch();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Also stops ancestors from intercepting for the rest of this gesture.
	 */
	private void startDrag() {
		isBeingDragged = true;
		setScrollState(SCROLL_STATE_DRAGGING);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void performDrag(float y) {
		// A finger moving up by d pixels scrolls the content down by d, clamped to [0,
		// maxScrollY], so drags stop at the first and last pages.
		float delta = lastMotionY - y;
		lastMotionY = y;
		int newY = (int) (getScrollY() + delta);
		newY = Math.max(0, Math.min(maxScrollY(), newY));
		scrollTo(0, newY);
		dispatchScrolled(newY);
	}

	/**
	 * A release past flingDistance and faster than the minimum fling speed picks by direction.
	 * Upward goes to the page below the top edge, and downward to the page at the top edge.
	 * Otherwise the offset rounds it: scrollY 500 of 800 gives 0.625 and page 1.
	 * setCurrentItemInternal clamps the result.
	 */
	private int determineTargetPage(int velocity, int totalDelta) {
		int pageHeight = Math.max(1, getPageHeight());
		int scrollY = getScrollY();
		int position = scrollY / pageHeight;
		float offset = (float) (scrollY - position * pageHeight) / pageHeight;
		if (Math.abs(totalDelta) > flingDistance && Math.abs(velocity) > minFlingVelocity) {
			// 手指向上甩（速度为负）去下一页
			return velocity > 0 ? position : position + 1;
		}
		return offset >= 0.5f ? position + 1 : position;
	}

	private void trackVelocity(MotionEvent ev) {
		// Obtained on first use in each gesture, since endTouch recycles it.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void endTouch() {
		// Clears both drag decisions so the next down event starts fresh.
		isBeingDragged = false;
		isUnableToDrag = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
