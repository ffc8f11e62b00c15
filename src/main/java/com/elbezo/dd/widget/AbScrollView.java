/*
 * Scroll view whose first child can be dragged past the top or bottom edge and springs back on
 * release. Touch events pass through onMoveEvent, which tracks the finger and scrolls by each
 * delta. At an edge it records the child's resting bounds once, then shifts the child's layout by
 * the delta. On ACTION_UP, animateBack restores those bounds and clears them. Interception is
 * declined while a gesture has moved more horizontally than vertically, leaving such gestures to
 * the children.
 */
package com.elbezo.dd.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 
 * 类名称(Use)：AbScrollView
 * 
 * 类功能描述(Instructions)：
 * 描述：滚动控件，在内层View不能处理时可以接管，具有阻尼式滚动和回弹过渡效果
 */
public class AbScrollView extends ScrollView {
    /**
     * 按下时的y坐标
     */
    private float startY = -1;

    /**
     *  目标View
     */
    private View childView;

    /**
     * 当前view的区域
     */
    private Rect originalRect = new Rect();

	/**
	 * lastX and lastY hold the previous touch point. deltaXSum and deltaYSum hold the total
	 * absolute travel on each axis since ACTION_DOWN; only onInterceptTouchEvent uses them.
	 */
	private float lastX;
	private float lastY;
	private float deltaXSum;
	private float deltaYSum;

    public AbScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
    	// Only the first child is tracked; with no child, onTouchEvent skips the drag handling
    	// entirely.
    	if (getChildCount() > 0) {
    		// 获取Child
    		childView = getChildAt(0);
    	}
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if(childView == null)
    		return super.onTouchEvent(ev);
    	else{
    		onMoveEvent(ev);    		
    		return super.onTouchEvent(ev);
    	}
    }
    

    /**
     * 滑动处理
     *
     * @param ev
     */
    public void onMoveEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            //记录按下时的y坐标
            startY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            // 手指离开后恢复view的位置
            if (isContentMoved()) {
                animateBack();
            }
            startY = -1;
            break;
        case MotionEvent.ACTION_MOVE:
            // 滑动过程中
            float preY = startY;                         //手指在上一个位置的y坐标
            float nowY = ev.getY();                      //手指当前位置的y坐标
            // 当Y轴开始未设置时，重新设置Y轴。
            if (isUnset(startY)) {
                // With no recorded start (startY is -1 before a DOWN and after an UP), the first
                // move gets a zero delta rather than a jump measured from -1.
                preY = nowY;
            }
            // Positive when the finger moves up. Going from y 100 to 110 gives -10, which scrolls
            // up by 10 and, at the top edge, lays the child out 10 px lower.
            int deltaY = (int) (preY - nowY);            //手指在y坐标上便宜的距离
            
            //在移动过程中手动设置view滑动的偏移值
            scrollBy(0, deltaY);                         
            startY = nowY;                               //记录手指偏移后的y坐标值

            // 如果滚动到边界，重新设置ChildView的布局。
            if (isAtScrollEdge()) {
                // Recorded only while empty, so the bounds from before the first shift are kept;
                // animateBack empties it again.
                if (originalRect.isEmpty()) {
                    originalRect.set(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
                }
                // 重置位置
                childView.layout(childView.getLeft(), childView.getTop() - deltaY, childView.getRight(),
                        childView.getBottom() - deltaY);
            }
            
            break;
        default:
            break;
        }
    }

    /**
     * 执行Scroll恢复动画
     */
    public void animateBack() {
        // 开始创建动画
        TranslateAnimation ta = new TranslateAnimation(0, 0, childView.getTop(), originalRect.top);
        // With the child's original top at 0, a child shifted to top 30 is drawn sliding from 30
        // px down back to its place over 200 ms, while its layout is reset to the original bounds
        // right after the start.
        ta.setDuration(200);
        childView.startAnimation(ta);
        // 重置位置
        childView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        // Emptying marks the content as unmoved, so isContentMoved stays false until the next edge
        // drag.
        originalRect.setEmpty();
    }

    /**
     * 内容View是否已被移动
     *
     * @return true 表示已记录原始区域，需要恢复
     */
    public boolean isContentMoved() {
        return !originalRect.isEmpty();
    }

    /**
     * Scroll是否滚动到边界
     *
     * @return true 表示滚动到边界
     */
    public boolean isAtScrollEdge() {
        // Largest scrollY, e.g. child 1200 and view 800 give 400. With content shorter than the
        // view it is negative, so only scrollY 0 counts as an edge.
        int offset = childView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();       
        return scrollY == 0 || scrollY == offset;
    }

    // 判断滑动状态是否是刚开始的时候。
    private boolean isUnset(float position) {
        return position == -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //初始化
                deltaXSum = 0;
                deltaYSum = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();

                deltaXSum += Math.abs(curX - lastX);
                deltaYSum += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;

                // E.g. moves of (8,2) then (6,3) total 14 against 5, so this event is left to the
                // children. The check repeats on each move, so a later vertical-dominant total
                // reaches the default interception.
                if (deltaXSum > deltaYSum) {
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
    
}
