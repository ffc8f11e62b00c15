/*
 * Lays out adapter views in one row in content coordinates. currentX is the scroll position, and
 * firstPosition and firstLeft anchor the first attached child. Each layout pass applies any
 * pending data change, reads the fling position, clamps to [0, maxX], recycles children that left
 * either edge, adds children to the right and then to the left, and shifts all of them by
 * currentX. Touch handling only changes currentX or starts the scroller and then requests a
 * layout. maxX stays unknown (Integer.MAX_VALUE) until the last item has been placed.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向列表：子项从左到右排列，手指拖动/甩动横向滚动，只创建可见的子项并复用移出的子项。
 * 点击子项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** 第一个可见子项的位置 */
	private int firstPosition;
	/** 第一个可见子项左边相对内容起点的偏移（内容坐标） */
	private int firstLeft;
	/** 当前滚动量（内容坐标中视图左边的位置） */
	private int currentX;
	/** 最大滚动量，排到最后一项时才确定 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * Set by the observer; the next onLayout drops all children and rebuilds from position 0 while
	 * keeping currentX.
	 */
	private boolean dataChanged;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * Views taken out of the row, plus the one measured in onMeasure, handed back to
	 * adapter.getView as convertView, oldest first.
	 */
	private final LinkedList<View> recycled = new LinkedList<View>();
	/**
	 * Reused for every tap test instead of allocating a Rect per child.
	 */
	private final Rect hitRect = new Rect();

	/**
	 * onChanged keeps the scroll position and rebuilds on the next layout, while onInvalidated
	 * returns to the start with the end unknown again.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
			invalidate();
		}
	};

	/**
	 * Posted while the scroller runs, so each frame triggers another layout that reads the next
	 * scroller position.
	 */
	private final Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// 横向列表没有选中项
	}

	/**
	 * Drops children and recycled views, returns to the start and stops any fling; used for a new
	 * adapter and for invalidated data.
	 */
	private void reset() {
		removeAllViewsInLayout();
		recycled.clear();
		firstPosition = 0;
		firstLeft = 0;
		currentX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		dataChanged = false;
	}

	/**
	 * When height is not exact, the first item's height plus vertical padding is used, capped by
	 * an AT_MOST limit; e.g. item 120, padding 8+8, AT_MOST 100 gives 100.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不固定时，用第一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
				&& adapter.getCount() > 0) {
			View child = obtainView(0);
			measureItem(child, MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec),
					MeasureSpec.getMode(heightMeasureSpec));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			// The measuring view goes into the recycle queue, so the first layout can reuse it
			// instead of inflating another.
			recycled.add(child);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	/**
	 * Width is exact for a fixed size, otherwise unconstrained so items take their natural width.
	 * Height is exact for a fixed size and free under an unspecified parent. Otherwise it is
	 * limited to the space inside the padding, and is exact only for MATCH_PARENT under an exact
	 * parent.
	 */
	private void measureItem(View child, int width, int height, int heightMode) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		if (lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (heightMode == MeasureSpec.UNSPECIFIED) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			int available = Math.max(0, height - getPaddingTop() - getPaddingBottom());
			heightSpec = MeasureSpec.makeMeasureSpec(available,
					lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY
							? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	private View obtainView(int position) {
		View convert = recycled.isEmpty() ? null : recycled.removeFirst();
		return adapter.getView(position, convert, this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// 数据变化：按原滚动位置重新排列
			int keepX = currentX;
			removeAllViewsInLayout();
			firstPosition = 0;
			firstLeft = 0;
			maxX = Integer.MAX_VALUE;
			currentX = keepX;
			dataChanged = false;
		}
		// While a fling runs, the scroller supplies the new position.
		if (scroller.computeScrollOffset()) {
			currentX = scroller.getCurrX();
		}
		// Clamping stops a fling at either end; the right end only applies once fill has found
		// maxX.
		if (currentX > maxX) {
			currentX = maxX;
			scroller.forceFinished(true);
		}
		if (currentX < 0) {
			currentX = 0;
			scroller.forceFinished(true);
		}
		removeInvisible();
		fill();
		positionChildren();
		// Reposting keeps layouts coming until the fling finishes.
		if (!scroller.isFinished()) {
			post(layoutRunnable);
		}
	}

	private int contentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/** 移除完全滑出可见区的子项，放入复用队列 */
	private void removeInvisible() {
		// A leading child leaves once its right edge is at or left of currentX. firstLeft and
		// firstPosition move past it so the anchor still names the first attached child.
		while (getChildCount() > 0) {
			View child = getChildAt(0);
			if (firstLeft + child.getMeasuredWidth() > currentX) {
				break;
			}
			firstLeft += child.getMeasuredWidth();
			firstPosition++;
			recycled.add(child);
			removeViewInLayout(child);
		}
		// Trailing children whose left edge is at or past the right side of the window leave;
		// firstPosition is unaffected because they come after it.
		while (getChildCount() > 0) {
			int lastIndex = getChildCount() - 1;
			View child = getChildAt(lastIndex);
			if (childLeft(lastIndex) < currentX + contentWidth()) {
				break;
			}
			recycled.add(child);
			removeViewInLayout(child);
		}
	}

	private int childLeft(int index) {
		// Sums widths from firstLeft; with index equal to the child count it gives the right edge
		// of the last child.
		int x = firstLeft;
		for (int i = 0; i < index; i++) {
			x += getChildAt(i).getMeasuredWidth();
		}
		return x;
	}

	/** 向右、向左补足可见区的子项 */
	private void fill() {
		int count = adapter.getCount();
		// If the data shrank below the anchor, the row starts again from position 0.
		if (firstPosition >= count) {
			removeAllViewsInLayout();
			firstPosition = 0;
			firstLeft = 0;
			currentX = 0;
		}
		int right = childLeft(getChildCount());
		int position = firstPosition + getChildCount();
		// Appends until the right edge covers the window or the items run out.
		while (right < currentX + contentWidth() && position < count) {
			View child = obtainView(position);
			addAndMeasure(child, -1);
			right += child.getMeasuredWidth();
			position++;
		}
		// Example: right edge 1500 and content width 400 give maxX 1100; a row narrower than the
		// view gives 0.
		if (position >= count) {
			// 最后一项已排好，确定最大滚动量
			maxX = Math.max(0, right - contentWidth());
			if (currentX > maxX) {
				currentX = maxX;
			}
		}
		// Prepends items when the view has scrolled left of the first child, e.g. when dragging
		// back; each one moves firstLeft left by its width.
		while (firstLeft > currentX && firstPosition > 0) {
			firstPosition--;
			View child = obtainView(firstPosition);
			addAndMeasure(child, 0);
			firstLeft -= child.getMeasuredWidth();
		}
	}

	private void addAndMeasure(View child, int index) {
		// Index -1 appends and 0 prepends; passing EXACTLY with getHeight() lets MATCH_PARENT
		// items fill the height inside the padding.
		measureItem(child, getWidth(), getHeight(), MeasureSpec.EXACTLY);
		addViewInLayout(child, index, child.getLayoutParams(), true);
	}

	private void positionChildren() {
		// Example: firstLeft 300, currentX 350 and left padding 10 place the first child at x =
		// -40.
		int x = firstLeft - currentX + getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, top, x + w, top + child.getMeasuredHeight());
			x += w;
		}
	}

	private void scrollByX(int dx) {
		// No clamping here; onLayout clamps on the next pass.
		currentX += dx;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event, even ones a child consumed, so a drag that starts on a
		// clickable item still scrolls.
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}

	private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any fling, and returning true lets the detector report the later
			// scroll, fling and tap.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
				// 横向拖动时不让外层的纵向滚动容器抢走事件
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is positive when the finger moves left, which advances the row.
			scrollByX((int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Half of Integer.MAX_VALUE bounds the fling until maxX is known. Velocity is negated
			// because a leftward fling must increase currentX.
			int limit = maxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : maxX;
			scroller.fling(currentX, 0, (int) -velocityX, 0, 0, limit, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(hitRect);
				if (hitRect.contains((int) e.getX(), (int) e.getY())) {
					// The adapter position is the anchor position plus the child's index in the
					// row.
					int position = firstPosition + i;
					performItemClick(child, position, adapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	};
}
