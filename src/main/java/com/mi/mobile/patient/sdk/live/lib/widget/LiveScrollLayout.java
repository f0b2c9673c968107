/*
 * Pages sideways through its children, set one layout-width apart, by changing this view's own
 * scroll offset. onInterceptTouchEvent claims a horizontal drag once it passes the touch slop.
 * onTouchEvent then follows the finger and picks a target screen on release. snapToScreen either
 * jumps there or starts the Scroller, which computeScroll advances each frame until it stops.
 * mCurScreen, mIsBeingDragged and mSnapping are shared by these paths, and onLayout reads them.
 */
package com.mi.mobile.patient.sdk.live.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页布局: each child is one screen as wide as this layout, laid side by side. A drag moves
 * the screens; on release it snaps to the next screen on a fling, otherwise to the nearest one.
 * Every snap reports onScreenChange(index) to both listeners at its start, and
 * onScreenComplete(index) to the data-load listener once the screen is in place.
 */
public class LiveScrollLayout extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);

		void onScreenComplete(int currentIndex);
	}

	/**
	 * Fling threshold in pixels per second, compared with the raw tracker velocity and not scaled
	 * by screen density.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the screen shown or being snapped to; it is set at the start of a snap, before the
	 * animation ends.
	 */
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mIsBeingDragged;
	/** true from the start of an animated snap until onScreenComplete is reported */
	private boolean mSnapping;
	private OnScreenChangeListener onScreenChangeListener;
	private OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad;

	public LiveScrollLayout(Context context) {
		this(context, null);
	}

	public LiveScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LiveScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is what the parent offers (wrap_content fills it too); the height is the
		// tallest screen's.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);
		// Forcing each child to the exact page width keeps the screens aligned with the i * width
		// slots used in onLayout.
		int childWidthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec;
		int maxWidth = 0, maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width > 0 ? width : maxWidth, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Clamped again because children may have been removed: at index 2 with one of three
		// children removed, the index drops to 1, and with no children it becomes 0.
		mCurScreen = clamp(mCurScreen);
		// The offset is moved into place only when nothing is animating or dragging, so a relayout
		// in the middle of a gesture doesn't make the page jump.
		if (mScroller.isFinished() && !mIsBeingDragged) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	private int clamp(int index) {
		return Math.max(0, Math.min(index, getChildCount() - 1));
	}

	public int getCurrentScreenIndex() {
		return mCurScreen;
	}

	/**
	 * Shows the given screen at once, without an animation and without telling the listeners.
	 */
	public void setmCurScreen(int currentScreen) {
		mCurScreen = clamp(currentScreen);
		mScroller.forceFinished(true);
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/**
	 * Snaps to the screen that covers most of the view now.
	 */
	public void snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest screen: with width 1080, scrollX 1700 gives (1700 + 540) / 1080 =
		// 2 and scrollX 1500 gives 1. Before the first layout the width is 0, so the current
		// screen is kept.
		snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : mCurScreen);
	}

	/**
	 * Does nothing while the layout has no screens.
	 */
	public void snapToScreen(int whichScreen) {
		if (getChildCount() == 0) {
			return;
		}
		whichScreen = clamp(whichScreen);
		mCurScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		if (onScreenChangeListener != null) {
			onScreenChangeListener.onScreenChange(whichScreen);
		}
		if (onScreenChangeListenerDataLoad != null) {
			onScreenChangeListenerDataLoad.onScreenChange(whichScreen);
		}
		// A hidden view isn't drawn, so computeScroll would never run to finish an animation. It
		// jumps instead and reports completion at once, as it also does when the page is already
		// in place.
		if (delta == 0 || !isShown()) {
			mScroller.forceFinished(true);
			scrollTo(whichScreen * getWidth(), 0);
			mSnapping = false;
			if (onScreenChangeListenerDataLoad != null) {
				onScreenChangeListenerDataLoad.onScreenComplete(whichScreen);
			}
		} else {
			mSnapping = true;
			// The duration is twice the distance in ms, capped at 600: 200 px takes 400 ms, and a
			// full 1080 px page takes 600 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mSnapping) {
			// Cleared before notifying so completion is reported only once per snap.
			mSnapping = false;
			if (onScreenChangeListenerDataLoad != null) {
				onScreenChangeListenerDataLoad.onScreenComplete(mCurScreen);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A press during a running snap is claimed at once, so the finger can catch the moving
			// page.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				// Restarting from here keeps the page from jumping by the slop distance.
				mLastMotionX = ev.getX();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Keeps the drag between the first and last screen: three 1080 px screens allow
			// offsets from 0 to 2160.
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			int target = Math.max(0, Math.min(maxScroll, getScrollX() + (int) (mLastMotionX - x)));
			mLastMotionX = x;
			mIsBeingDragged = true;
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			mIsBeingDragged = false;
			// Positive velocity means the finger moved right, toward the previous screen. The
			// target is counted from mCurScreen, not from the scroll position, so a fling moves at
			// most one screen. CANCEL always snaps to the nearest screen.
			if (event.getAction() == MotionEvent.ACTION_UP && velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (event.getAction() == MotionEvent.ACTION_UP && velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener onScreenChangeListener) {
		this.onScreenChangeListener = onScreenChangeListener;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad) {
		this.onScreenChangeListenerDataLoad = onScreenChangeListenerDataLoad;
	}
}
