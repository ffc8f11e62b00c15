/*
 * Scroll view with a header ImageView that stretches when pulled down and springs back on release;
 * setImageView must be called before any touch. ACTION_DOWN records the image geometry and creates
 * a calculator. Each ACTION_MOVE sets the image's layout height from the damped drag. ACTION_UP
 * starts a 500 ms Scroller, and computeScroll applies each of its steps to the image. While that
 * animation runs, events bypass the stretch handling.
 */
package com.elbezo.dd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 
 * 类名称(Use)：DampView
 * 
 * 类功能描述(Instructions)：
 * 描述：下拉阻尼效果自定义组件
 * 用法：先将ImageView对象设置进组件，再设置组件内容布局(里面除了ImageView的布局)。
 */
public class DampView extends ScrollView {
	
	/** 拉伸和复原时的动画滚动对象 */
	private Scroller scroller;
	/** 需要拉伸的ImageView */
	ImageView imageView;
	/** 拉伸因子计算器 */
	DampDragCalculator dragCalculator;
	/** 手指所在的点的值 */
	float moveX, moveY, downX, downY;
	/** 图片的左边距坐标 */
	int initialLeft;
	/** 图片的底边距坐标 */
	int initialBottom;
	/** 控件的宽高 */
	int viewWidth, viewHeight;
	/** 图片的高度*/
	int imageHeight;
	/** 标记是否在拉伸状态 */
	boolean isPulling;

	public DampView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}

	public DampView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		// 屏蔽默认滚动条的显示
		setVerticalScrollBarEnabled(false);
		// 设置禁止EdgeEffect
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public DampView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		/* 判断动画是否结束，结束了才响应最新的stop位置的拉伸效果，否则动画跳动 */
		if(!scroller.isFinished()){
			// Sends the event straight to onTouchEvent, skipping dispatch to children and the
			// stretch steps, until the Scroller finishes.
			return super.onTouchEvent(ev);
		}
		
		moveX = ev.getX();
		moveY = ev.getY();
		@SuppressWarnings("unused")
		int offsetPixels = imageView.getTop();

		switch(action){
		case MotionEvent.ACTION_DOWN:
			initialLeft = imageView.getLeft();
			initialBottom = imageView.getBottom();
			viewWidth = getWidth();
			viewHeight = getHeight();
			imageHeight = imageView.getHeight();
			downX = moveX;
			downY = moveY;
			// 布局初始化
			dragCalculator = new DampDragCalculator(imageView.getLeft(), imageView.getBottom(), imageView.getLeft(), imageView.getBottom() + 200);
			break;
		case MotionEvent.ACTION_UP:
			// 插值器放松
			isPulling = true;
			// Animates from (left, bottom) to (0, imageHeight) over 500 ms, using the height
			// recorded at ACTION_DOWN.
			scroller.startScroll(imageView.getLeft(), imageView.getBottom(), 0 - imageView.getLeft(), imageHeight - imageView.getBottom(), 500);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// 放大超过0，并且到顶了才能拉伸
			if(imageView.isShown() && imageView.getTop() >= 0){
				if(dragCalculator != null){
					// E.g. image bottom 300 and a 100 px pull give 300 + 100 / 2.5 = 340. A 600 px
					// pull gives 540, outside 300..500, so the height is left unchanged.
					int t = dragCalculator.computeDampedHeight(moveY - downY);
					/* 只在初始底边距和上限之间拉伸 */
					if(t >= initialBottom && t <= initialBottom + 200){
						ViewGroup.LayoutParams params = imageView.getLayoutParams();
						params.height = t;
						imageView.setLayoutParams(params);
					}
				}
			
				// Cleared on each qualifying move and set on ACTION_UP, so computeScroll resizes
				// the image only during a release animation.
				isPulling = false;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void computeScroll() {
		if(scroller.computeScrollOffset()){
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			// Each step lays the image out from the origin to the current scroller point. While
			// releasing, and with y above 200, the layout height also follows y.
			imageView.layout(0, 0, imageView.getWidth() + x, y);
			invalidate();
			// 单独调整Y轴
			if(!scroller.isFinished() && isPulling && y > 200){
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.height = y;
				imageView.setLayoutParams(params);
			}
		}
	}
	
	public class DampDragCalculator {
		private int startLeft;
		private int startBottom;

		public DampDragCalculator(int startX, int startY, int endX, int endY) {
			startLeft = startX;
			startBottom = startY;
		}

		public int computeDampedHeight(float dy) {
			// Divides the drag by 2.5 for the damping; only the starting bottom enters the result.
			int yy = (int) (startBottom + (dy / (float) 2.5));
			return yy;
		}
		
	}
}
