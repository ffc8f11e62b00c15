/*
 * Adds a bounce to a ScrollView. When its first child is already at the top or bottom and the
 * finger keeps pulling outward, the child is laid out offset by half the drag. On release the
 * child animates back to the bounds recorded at layout. The per-gesture state is the edge flags,
 * the start Y and the moved flag, and resetPosition clears them. Without a child, touches go
 * straight to the ScrollView.
 */
package com.elbezo.dd.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class UserDefineScrollView extends ScrollView{
	private View mContentView;
	private float mTouchStartY;
	/**
	 * Holds the child bounds from the last layout pass. The bounce offsets from these bounds and
	 * restores to them.
	 */
	private Rect mOriginalRect = new Rect();
	private boolean mIsAtTop = false;
	private boolean mIsAtBottom = false;
	private boolean mIsMoved = false;

	public UserDefineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		if(getChildCount() > 0){
			mContentView = getChildAt(0);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(mContentView != null){
			mOriginalRect.set(mContentView.getLeft(),
					mContentView.getTop(),
					mContentView.getRight(),
					mContentView.getBottom());
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		
		if(mContentView == null){
			result = super.dispatchTouchEvent(ev);
		}else{
			// A touch at or beyond the view's top or bottom edge snaps the content back and is not
			// passed to the ScrollView.
			boolean outOfScrollView = ev.getY() >= this.getHeight()
					|| ev.getY() <= 0;
			
			if(outOfScrollView){
				if(mIsMoved){
					resetPosition();
				}
			}else{
				int action = ev.getAction();
				switch(action){
					case MotionEvent.ACTION_DOWN:
						mIsAtTop = isAtTop();
						mIsAtBottom = isAtBottom();
						mTouchStartY = ev.getY();
						break;
					case  MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						resetPosition();
						break;
					case MotionEvent.ACTION_MOVE:
						if(mIsAtTop || mIsAtBottom){
							float nowY = ev.getY();
							int dx = (int) (nowY - mTouchStartY);
							// Allows a pull down at the top, a pull up at the bottom, or either
							// when both flags hold, as when scrollY is 0 and the content fits the
							// view.
							boolean canDoAnim = 
									(mIsAtTop && dx > 0) 
									|| (mIsAtBottom && dx < 0)
									|| (mIsAtBottom && mIsAtTop);
							if(canDoAnim){
								// Content follows the finger at half the distance.
								dx = (int) (dx*0.5f);
								
								
								// Example: a 120 px pull down at the top lays the child out 60 px
								// below its recorded bounds.
								mContentView.layout(mOriginalRect.left,
										mOriginalRect.top + dx,
										mOriginalRect.right,
										mOriginalRect.bottom + dx);
								mIsMoved = true;
							}
						}else{
							// When the gesture started away from both edges, each move re-checks
							// them and restarts the origin, so the pull is measured from where the
							// edge was reached.
							mTouchStartY = ev.getY();
							mIsAtTop = isAtTop();
							mIsAtBottom = isAtBottom();
						}
				}

				// Every event inside the bounds still goes to the ScrollView after the bounce
				// handling.
				result = super.dispatchTouchEvent(ev);
			}
		}
		
		return result;
	}

	private void resetPosition() {
		if(mIsMoved){
			// The child is laid out back at once while the animation runs from its old offset to
			// 0, so it appears to slide back over 300 ms.
			TranslateAnimation anim1 = new TranslateAnimation(0,0,mContentView.getTop() - mOriginalRect.top,0);
			anim1.setDuration(300);
			mContentView.startAnimation(anim1);
	
			mContentView.layout(mOriginalRect.left,
					mOriginalRect.top,
					mOriginalRect.right,
					mOriginalRect.bottom);
			
			mIsAtTop = mIsAtBottom = mIsMoved = false;
		}
	}

	private boolean isAtTop() {
		// True when not scrolled, or when the visible area already reaches past the end of the
		// content.
		return getScrollY() == 0
				|| mContentView.getHeight() < getHeight() + getScrollY();
	}
	
	/**
	 * Example: with content 2000 px tall and a view 800 px tall, this holds from scrollY 1200.
	 */
	private boolean isAtBottom() {
		return mContentView.getHeight() <= getHeight() + getScrollY();
	}
}
