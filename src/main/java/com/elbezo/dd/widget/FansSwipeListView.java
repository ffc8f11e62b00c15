/*
 * ListView whose rows can be dragged left to reveal a hidden right-hand area rightViewWidth wide,
 * for rows whose fan status allows it. onInterceptTouchEvent records the down point, the touched
 * row and its status. It takes over a move once the finger passes 5 px on both axes. onTouchEvent
 * then settles the direction once, scrolls the row with the finger, and on release opens or closes
 * it. Opening and closing post a message to a new SwipeAnimationHandler, which steps the row's
 * scrollX toward the target every 8 ms. lastOpenView and isRightViewOpen track a single open row.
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
import com.elbezo.dd.view.MyFansActivity;

/** 粉丝侧滑控件 */
public class FansSwipeListView extends ListView {
	private View currentView;		//当前触摸的VIEW对象
	private View lastOpenView;		//上一次选中的VIEW对象
	private boolean isRightViewOpen;// 是否展开了右侧隐藏布局
	private float downX, downY;		//点击的坐标位置

	/**
	 * Null until decideSwipeDirection settles the gesture; true means horizontal and false
	 * vertical. It is reset on each ACTION_DOWN.
	 */
	private Boolean swipeHorizontal;
	private int rightViewWidth;					//展开的右侧隐藏布局的长度，默认为200 
	/**
	 * Numerator of the animation step: the step is 8/10 of the distance measured when the
	 * animation starts.
	 */
	private final int scrollStep = 8;			//默认点击滑出隐藏布局移动的步长

	
	/*当前滑动item的position位置*/
	private int touchedPosition;
	
	/*当前滑动item对应List目标的状态*/
	private String status;
	
	/*判断当前选中位置是否允许滑动*/
	private boolean canSwipe = false;
	

	public FansSwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FansSwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		// Attribute index 0, in pixels; 200 when unset.
		rightViewWidth = (int) mTypedArray.getDimension(0, 200);
		mTypedArray.recycle();	// 回收
	}

	/** 拦截ListView内子视图的事件，当ListView拦截为true时，根据其子View的onTouchEvent来判断是否处理该事件 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 获取x,y点
		float lastX = ev.getX();
		float lastY = ev.getY();
		switch (ev.getAction()) {
		/* ACTION_DOWN：手指刚接触屏幕
		 * ACTION_MOVE：手指在屏幕上移动
		 * ACTION_UP：手指从屏幕上松开的一瞬间 
		 * ACTION_CANCEL：非人为因素，由于当前手势意图的改变，ViewGroup中断之前获取事件，并没有提供额外的事件
		 */
		case MotionEvent.ACTION_DOWN:
			swipeHorizontal = null;
			downX = lastX;
			downY = lastY;
			
			touchedPosition = pointToPosition((int) downX, (int) downY);	//pointToPosition(x, y)这个方法是获取指定坐标(x,y)处listview子View所在的position
			
			
			/*状态为1或3时，当前位置允许滑动*/
			try {
				// The list index is the position minus 1. Status "1" or "3" allows swiping. Any
				// exception, such as no item under the point, leaves status null and swiping
				// disallowed.
				status = null;
				canSwipe = false;
				status = MyFansActivity.focusList.get(touchedPosition-1).getStatus();
				if(status != null){
					if(status.equals("1")||status.equals("3")){
						canSwipe = true;
					}else{
						canSwipe = false;
					}
				}else{
					canSwipe = false;
				}
			} catch (Exception e) {
			}
			
			if (touchedPosition >= 0) {
				// Child indices count only visible rows, hence the subtraction. The previously
				// touched row becomes lastOpenView.
				View currentItemView = getChildAt(touchedPosition - getFirstVisiblePosition());
				lastOpenView = currentView;
				currentView = currentItemView;
			}
			break;
		case MotionEvent.ACTION_UP:
			// There is no break, so ACTION_UP continues into the ACTION_CANCEL check below.
			if (isRightViewOpen) {
				closeItem(lastOpenView);
			}
			// 用户抬起之后重置状态
		case MotionEvent.ACTION_CANCEL:
			if (isRightViewOpen && (lastOpenView != currentView || isInRightArea(lastX))) {
				closeItem(lastOpenView);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = lastX - downX;
			float dy = lastY - downY;
			
			/*状态为1或3时，当前位置允许滑动*/
			try {
				if(status != null){
					if(status.equals("1")||status.equals("3")){
						canSwipe = true;
					}else{
						canSwipe = false;
					}
				}else{
					canSwipe = false;
				}
			} catch (Exception e) {
			}

			// Both axes must reach 5 px. E.g. dx -12 with dy 6 intercepts, but dx -40 with dy 2
			// does not on this event.
			if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
				return true;
			}
			break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}

	/** 触摸点是否在右侧隐藏布局区域之外 */
	private boolean isInRightArea(float x) {
		// True when x lies left of the hidden area, e.g. with width 720 and rightViewWidth 200,
		// for any x below 520.
		return x < getWidth() - rightViewWidth;
	}

	/** 判断滑动方向，能够判断时返回true */
	private boolean decideSwipeDirection(float dx, float dy) {
		boolean canJudge = true;
		// Needs over 30 px on one axis and more than twice the other. E.g. dx -40 with dy 15 is
		// horizontal, while dx -40 with dy 25 is still undecided.
		if (Math.abs(dx) > 30 && (Math.abs(dx) > Math.abs(dy) * 2)) {
			swipeHorizontal = true;
		} else if (Math.abs(dy) > 30 && (Math.abs(dy) > Math.abs(dx) * 2)) {
			swipeHorizontal = false;
		} else {
			canJudge = false;
		}
		return canJudge;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		float lastX = ev.getX();
		float lastY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 收起View
			if (isRightViewOpen) {
				closeItem(lastOpenView);
			}
			break;
		case MotionEvent.ACTION_UP:
			// 收起View
			if (isRightViewOpen) {
				closeItem(lastOpenView);
			}
		case MotionEvent.ACTION_CANCEL:
			resetPressState();

			if (isRightViewOpen) {
				closeItem(lastOpenView);
			}

			if (swipeHorizontal != null && swipeHorizontal) {
				// Opens when the row is dragged left more than half the hidden width, e.g. 120 px
				// against 200 / 2; canSwipe is then cleared.
				if (downX - lastX > rightViewWidth / 2 && canSwipe) {
					openItem(currentView);
					canSwipe = false;
				} else {
					closeItem(currentView);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			try {
				float dx = lastX - downX;
				float dy = lastY - downY;

				/** 开始滑动 */
				if (swipeHorizontal == null && !decideSwipeDirection(dx, dy)) {
					break;
				}

				if (swipeHorizontal) {
					if (isRightViewOpen && lastOpenView != currentView) {// 先收起上一次的View
						closeItem(lastOpenView);
					}
					// 若只有右收缩View是展开的，则先收起，移动当前ItemView
					if (isRightViewOpen && lastOpenView == currentView) {
						// When the current row is already open, the drag is measured from its open
						// position.
						dx = dx - rightViewWidth;
					}
					// Only leftward drags shorter than the hidden width move the row, and only
					// when the row's status allows swiping.
					if (dx < 0 && dx > -rightViewWidth && canSwipe) {//letf swipe
						currentView.scrollTo((int) -dx, 0);
					}
					return true;
				}
				if (isRightViewOpen) {
					closeItem(lastOpenView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return super.onTouchEvent(ev);

	}

	// 重置事件
	private void resetPressState() {
		try {
			currentView.setPressed(false);
			this.setPressed(false);
			this.refreshDrawableState();
		} catch (Exception e) {
		}
	}

	// 展开
	private void openItem(View view) {
		Message msg = new SwipeAnimationHandler().obtainMessage();
		msg.obj = view;
		msg.arg1 = view.getScrollX();
		msg.arg2 = rightViewWidth;
		msg.sendToTarget();
		isRightViewOpen = true;
	}

	// 关闭
	private void closeItem(View view) {
		// Checks currentView, not the view passed in, so before any row is touched nothing is
		// closed.
		if (currentView == null) {
			return;
		}
		Message msg = new SwipeAnimationHandler().obtainMessage();
		msg.obj = view;
		msg.arg1 = view.getScrollX();
		msg.arg2 = 0;
		msg.sendToTarget();
		isRightViewOpen = false;
	}

	/**
	 * Each open or close creates a new instance, so step and startX belong to a single animation.
	 * The first message sets the animation up, and later empty messages carry it on.
	 */
	@SuppressLint("HandlerLeak")
	class SwipeAnimationHandler extends Handler {

		View targetView;// view to close
		int targetX;// x to go
		int step = 0;// 收起/展开 的步长
		int startX;

		SwipeAnimationHandler() {
		}

		private boolean isAnimating = false;

		private void resetAnimation() {
			isAnimating = false;
			step = 0;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (step == 0) {
				if (isAnimating) {
					return;
				} else {
					isAnimating = true;
				}
				
				targetView = (View) msg.obj;
				startX = msg.arg1;
				targetX = msg.arg2;
				// 计算每次移动的步长
				step = (int) (scrollStep * (targetX - startX) * 1.0 / 10);
				if (step < 0 && step > -1) {
					step = -1;
				} else if (step > 0 && step < 1) {
					step = 1;
				}
				// Distances under 10 px jump straight to the target with no frames.
				if (Math.abs(targetX - startX) < 10) {
					targetView.scrollTo(targetX, 0);
					return;
				}
			}

			startX = startX + step;
			boolean stop = false;
			if (step > 0 && startX > targetX || step < 0 && startX < targetX) {
				stop = true;
			}
			if (stop) {
				startX = targetX;
			}
			targetView.scrollTo(startX, 0);
			FansSwipeListView.this.invalidate();
			if (!stop) {
				this.sendEmptyMessageDelayed(0, 8);
			} else {
				resetAnimation();
			}
		}

	}

	public int getRightViewWidth() {
		return rightViewWidth;
	}

	public void setRightViewWidth(int mRightViewWidth) {
		this.rightViewWidth = mRightViewWidth;
	}

}
