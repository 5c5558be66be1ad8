/*
 * DrawerLayout that tracks each gesture from its down point. Once a move goes right by more than
 * the touch slop, it asks its parent not to intercept touches, and any other move releases that
 * request. onInterceptTouchEvent and onTouchEvent both feed events to handleTouchMove.
 * disallowIntercept records the current request, so requestDisallowInterceptTouchEvent can keep
 * the parent blocked even when a child tries to release it.
 */
package com.velrania.gfPay.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class MyDrawerLayout extends DrawerLayout {

	public MyDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public MyDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private int touchSlop;
	/**
	 * These stay -1 until the first ACTION_DOWN records a position.
	 */
	private float downX = -1;
	private float downY = -1;
	private boolean disallowIntercept = false;
	{
		// Instance initializers run after the superclass constructor, so getContext is available.
		// The slop is in pixels, scaled for the screen.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}


	private void handleTouchMove(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_MOVE) {
			// 当移动的时候，计算当前移动多少
			float moveX = event.getX();
			float moveY = event.getY();
			float distanceX = moveX - downX;
			float distanceY = moveY - downY;
			float absDistanceX = Math.abs(distanceX);
			float absDistanceY = Math.abs(distanceY);

			// Only a rightward move beyond the slop blocks the parent. With a slop of 16, a move
			// of +20px sets the block, while -20px or +10px clears it, even in the middle of a
			// gesture.
			if(absDistanceX > touchSlop && distanceX > 0) {
				//right slide
				setDisallowIntercept(true);
			}else {
				setDisallowIntercept(false);
			}
		}
	}

	private void setDisallowIntercept(boolean disallow){
		ViewParent parent = getParent();
		if(parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
		disallowIntercept = disallow;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean handled = super.onInterceptTouchEvent(event);

		// Resetting on ACTION_DOWN, before handleTouchMove runs, starts each gesture with no block
		// and with fresh reference coordinates.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// 把在 down 的时候所有的都初始化一次。
			disallowIntercept = false;
			// 记录 down 的位置
			downX = event.getX();
			downY = event.getY();
		}
		handleTouchMove(event);
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		handleTouchMove(event);
		// If nothing consumed the down event, the parent is explicitly released so it can take the
		// gesture.
		if(!handled && event.getAction() == MotionEvent.ACTION_DOWN){
			setDisallowIntercept(false);
		}
		return handled;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		// While this layout holds a block, a child's release request is overridden: after the
		// superclass passes the release upward, the parent is asked again not to intercept.
		if(!disallowIntercept && this.disallowIntercept) {
			ViewParent parent = getParent();
			if(parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

}
