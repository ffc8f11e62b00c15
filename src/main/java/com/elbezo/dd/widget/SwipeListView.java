/*
 * Lets each row slide left to show a right-side strip that is mRightViewWidth pixels wide. Touch
 * interception records the down point and the row under it, and keeps the previously touched row
 * so an open row can be closed when another one is touched. onTouchEvent settles the swipe
 * direction once the finger moves clearly. While the swipe is horizontal it drags the row with
 * scrollTo, and on release it opens or closes the row. Opening and closing go through
 * ScrollAnimHandler, which moves the row's scroll position in timed steps.
 */
package com.elbezo.dd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elbezo.dd.R;

public class SwipeListView extends ListView {

	private View mPreviousItemView;
	private View mCurrentItemView;
	
	private float mDownX;
	private float mDownY;
	/**
	 * Null until the current gesture's direction is decided; true means horizontal and false means
	 * vertical. It is reset on every intercepted ACTION_DOWN.
	 */
	private Boolean mSwipeDirection;
	/**
	 * Set by animateOpen, and cleared by animateClose only when it is given a non-null view.
	 */
	private boolean mRightViewShown;
	/**
	 * Serves as the step fraction, where a step is distance * 8 / 10, and as the delay in
	 * milliseconds between animation steps.
	 */
	private final int mScrollSpeed = 8;
	
	private int mRightViewWidth;
	
	public SwipeListView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.swipelistviewstyle);
		// Reads index 0 of the styleable array as a pixel dimension, and uses 200 when the
		// attribute is absent.
		this.mRightViewWidth = (int) mTypedArray.getDimension(0, 200);
	    mTypedArray.recycle();  

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				mSwipeDirection = null;
				mDownX = x;
				mDownY = y;
				// When no row is under the finger, pointToPosition gives a negative position, and
				// the remembered rows stay as they were.
				int motionPosition = pointToPosition((int) mDownX, (int) mDownY);
	            if(motionPosition >= 0){
	            	// getChildAt indexes visible children only, so the adapter position is offset
	            	// by the first visible position.
	            	View currentItemView = getChildAt(motionPosition - getFirstVisiblePosition());
	                mPreviousItemView = mCurrentItemView;
	                mCurrentItemView = currentItemView;
	            }
				break;
			case MotionEvent.ACTION_MOVE:
				final float dx = x - mDownX;
				final float dy = y - mDownY;
				// The list takes over the gesture here only once the finger has moved at least 5
				// px on both axes.
				if (Math.abs(dx) >= 5f && Math.abs(dy) >= 5) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(mRightViewShown){
					animateClose(mPreviousItemView);
				}
				// falls through
			case MotionEvent.ACTION_CANCEL:
				// Reached directly on cancel and by fall-through on up. It closes the open row
				// when a different row was touched or when x lies left of the right strip.
				if(mRightViewShown && ((mPreviousItemView != mCurrentItemView) || isTouchInRightArea(x))){
					animateClose(mPreviousItemView);
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * True when x is left of the strip of mRightViewWidth at the list's right edge; for example,
	 * with a width of 1080 and a strip of 200, any x below 880.
	 */
	private boolean isTouchInRightArea(float x) {
		return x < this.getWidth() - mRightViewWidth;
	}

	// Decides horizontal (true) or vertical (false) swipe once the movement is clear enough.
	private boolean judgeSwipeDirection(float dx, float dy) {
		boolean result = false;
		
		// Example: dx 40 and dy 15 is horizontal, since 40 > 30 and 40 > 30. dx 40 and dy 25
		// decides nothing, since 40 is not above 50, so the next move tries again.
		if(Math.abs(dx) > 30
				&& Math.abs(dx) > 2 * Math.abs(dy)){
			mSwipeDirection = true;
			result = true;
		}else if(Math.abs(dy) > 30
				&& Math.abs(dy) > 2 * Math.abs(dx)){
			mSwipeDirection = false;
			result = true;
		}
		return result;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		float x = ev.getX();
		float y = ev.getY();
		
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(mRightViewShown){
				animateClose(mPreviousItemView);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			try{
				final float dx = x - mDownX;
				final float dy = y - mDownY;
				
				// Direction is judged once per gesture. Until a move is clear enough, events fall
				// through to the ListView's own handling.
				if(mSwipeDirection == null) {
					if(!judgeSwipeDirection(dx,dy)){
						break;
					}
				}
				if(mSwipeDirection){
					if(mRightViewShown && mPreviousItemView!=mCurrentItemView){
						animateClose(mPreviousItemView);
					}
					float tmpdx = dx;
					// When the touched row is already open, the drag starts from the open offset.
					// Example: with a width of 200, a 50 px drag to the right gives -150, which
					// scrolls the row to 150.
					if(mRightViewShown 
							&& mPreviousItemView == mCurrentItemView){
						tmpdx = dx - mRightViewWidth;
					}
					// Offsets outside (-width, 0) are skipped, so the row keeps its last in-range
					// scroll instead of going past its rest or fully open position.
					if(tmpdx < 0 && tmpdx > -mRightViewWidth){
						mCurrentItemView.scrollTo((int)-tmpdx, 0);
					}
					// Consuming horizontal drags keeps the ListView from scrolling while a row is
					// being swiped.
					return true;
				}else{
					if(mRightViewShown){
						animateClose(mPreviousItemView);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		// There is no break here, so up continues into the cancel handling.
		case MotionEvent.ACTION_UP:
			if(mRightViewShown){
				animateClose(mPreviousItemView);
			}
		case MotionEvent.ACTION_CANCEL:
			clearPressedState();
			if(mRightViewShown){
				animateClose(mPreviousItemView);
			}
			// Opens the right view when swiped left past half its width, otherwise snaps back.
			if(mSwipeDirection != null && mSwipeDirection == true){
				// Example: with a width of 200, a release 120 px left of the down point opens the
				// row, while 80 px snaps it closed.
				if(mDownX - x > this.mRightViewWidth/2){
					animateOpen(mCurrentItemView);
				}else{
					animateClose(mCurrentItemView);
				}
				return true;
			}
			
			break;
		default:
				
		}
		
		result =  super.onTouchEvent(ev);
		return result;
	}
	
	private void clearPressedState() {
		try{
			this.mCurrentItemView.setPressed(false);
			setPressed(false);
			refreshDrawableState();
		}catch(Exception e){}
	}

	private void animateOpen(View view) {
		// Each call creates a new handler with its own step state, so separate animations do not
		// share progress.
		Message msg = new ScrollAnimHandler().obtainMessage();
		msg.obj = view;
		msg.arg1 = view.getScrollX();
		msg.arg2 = this.mRightViewWidth;
		msg.sendToTarget();
		// The open flag is set right away, before the animation ends.
		this.mRightViewShown = true;
	}

	private void animateClose(View view) {
		// Checks the view passed in.
		if(view!=null){
			ScrollAnimHandler anim = new ScrollAnimHandler();
			Message msg = anim.obtainMessage();
			msg.obj = view;
			msg.arg1 = view.getScrollX();
			msg.arg2 = 0;
			msg.sendToTarget();
			this.mRightViewShown = false;
		}
	}

	// Scrolls the target view towards the target x in steps, re-posting itself until done.
	@SuppressLint("HandlerLeak")
	class ScrollAnimHandler extends Handler{
		
		int mCurrentX;
		View mTargetView;
		/**
		 * Zero means idle, and the next message starts an animation from its obj and args. A
		 * non-zero value means the self-posted empty messages continue the current animation.
		 */
		int mStep = 0;
		int mTargetX;
		
		private boolean mAnimating = false;
		
		private void reset(){
			this.mAnimating = false;
			mStep = 0;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean msgInvokeSelf = false;
			if(mStep == 0){
				if(mAnimating)return;
				
				mAnimating = true;
				mTargetView = (View) msg.obj;
				mCurrentX = msg.arg1;
				mTargetX = msg.arg2;
				// The step is 8/10 of the distance, cut toward zero. Example: going from 0 to 200
				// gives a step of 160, so the row reaches 160, then overshoots to 320 and is
				// clamped to 200.
				mStep = (int) ((mTargetX - mCurrentX) * mScrollSpeed * 1.0 / 10);
				if(mStep < 0 && mStep > -1){
					mStep = -1;
				}else if(mStep > 0 && mStep < 1){
					mStep = 1;
				}
				// Distances under 10 px jump straight to the target. A zero step only occurs below
				// 2 px, so it never reaches the stepping code.
				if(Math.abs(mTargetX - mCurrentX) < 10){
					mTargetView.scrollTo(mTargetX, 0);
					return;
				}
			}
			mCurrentX = mCurrentX + mStep;
			
			// Overshooting in the step's direction clamps to the target and ends the animation.
			boolean shouldStop = (mStep > 0 && (mCurrentX > mTargetX))
					||(mStep < 0 && (mCurrentX < mTargetX));
			if(shouldStop){
				mCurrentX = mTargetX;
			}
			mTargetView.scrollTo(mCurrentX, 0);
			SwipeListView.this.invalidate();
			
			if(!shouldStop){
				msgInvokeSelf = true;
			}
			
			if(msgInvokeSelf){
				// Each later step is an empty message sent 8 ms later. Since mStep is non-zero, it
				// skips setup and uses the stored view and target.
				this.sendEmptyMessageDelayed(0, mScrollSpeed);
			}else{
				// Clearing the step lets the next message start a new animation.
				this.reset();
			}
		}
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	public void setRightViewWidth(int mRightViewWidth) {
		this.mRightViewWidth = mRightViewWidth;
	}
	
	/**
	 * Uses the internal close animation. A null view does nothing and leaves the open flag
	 * unchanged.
	 */
	public void closeRightView(View v){
		this.animateClose(v);
	}

}
