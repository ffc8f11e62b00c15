package com.elbezo.dd.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows a few items around the current one, which sits in the middle
 * between two lines. Dragging moves the current item one step per row height; on release the
 * wheel settles on the nearest item.
 */
public class WheelView extends View {

	private static final int TEXT_COLOR_CURRENT = 0xFF333333;
	private static final int TEXT_COLOR_OTHER = 0xFF999999;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private ListWheelAdapter<?> adapter;
	private final List<WheelChangedListener> changedListeners = new ArrayList<WheelChangedListener>();
	private int visibleItems = 5;
	private int currentItem;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;

	/** How far the items are dragged up from their rest place, in pixels. */
	private float scrollOffset;
	private float lastTouchY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		itemHeight = Math.round(textSize * 2.2f);
	}

	/** Number of rows shown; an even number is raised by one so the current item is centred. */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count | 1);
		requestLayout();
		invalidate();
	}

	/** Sets the items. The current index is kept (limited to the new item count). */
	public void setAdapter(ListWheelAdapter<?> adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addChangedListener(WheelChangedListener listener) {
		changedListeners.add(listener);
	}

	/** Moves to the item (limited to the item range) and tells the listeners if it changed. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		scrollOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (WheelChangedListener listener : new ArrayList<WheelChangedListener>(changedListeners)) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				width = Math.max(width, (int) Math.ceil(textPaint.measureText(text)));
			}
		}
		width += getPaddingLeft() + getPaddingRight() + itemHeight;
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float half = itemHeight / 2f;
		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);

		float textMiddle = (textPaint.descent() + textPaint.ascent()) / 2f;
		int range = visibleItems / 2 + 1;
		for (int i = -range; i <= range; i++) {
			String text = adapter == null ? null : adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight - scrollOffset;
			textPaint.setColor(i == 0 ? TEXT_COLOR_CURRENT : TEXT_COLOR_OTHER);
			// Rows fade out towards the top and bottom edges.
			float distance = Math.abs(y - centerY) / (itemHeight * (range + 0.5f));
			textPaint.setAlpha((int) (255 * Math.max(0.15f, 1f - distance)));
			canvas.drawText(text, centerX, y - textMiddle, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += lastTouchY - event.getY();
			lastTouchY = event.getY();
			step();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Turns whole rows of drag into item changes and stops the drag at the first and last item. */
	private void step() {
		float half = itemHeight / 2f;
		while (scrollOffset > half && currentItem < getItemsCount() - 1) {
			scrollOffset -= itemHeight;
			float offset = scrollOffset;
			setCurrentItem(currentItem + 1);
			scrollOffset = offset;
		}
		while (scrollOffset < -half && currentItem > 0) {
			scrollOffset += itemHeight;
			float offset = scrollOffset;
			setCurrentItem(currentItem - 1);
			scrollOffset = offset;
		}
		if (currentItem == 0 && scrollOffset < 0) {
			scrollOffset = Math.max(scrollOffset, -half);
		}
		if (currentItem == getItemsCount() - 1 && scrollOffset > 0) {
			scrollOffset = Math.min(scrollOffset, half);
		}
	}
}
