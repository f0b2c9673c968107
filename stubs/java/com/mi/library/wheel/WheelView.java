// Stand-in for the maker's UI library (com.mi.library): vertical picker wheel drawing the adapter's item views.
package com.mi.library.wheel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.mi.library.wheel.adapters.WheelViewAdapter;

public class WheelView extends View {

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private int mItemHeight = 0;
	private int mOffset = 0; // pixels the current item is moved down from the centre
	private boolean mScrolling;
	private int mLastScrollY;
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private final LinearLayout mParent; // parent handed to the adapter, never attached
	private final SparseArray<View> mItems = new SparseArray<View>();
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Paint mLinePaint = new Paint();
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			clearItems();
			setCurrentItem(mCurrentItem);
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mParent = new LinearLayout(context);
		mScroller = new Scroller(context);
		mLinePaint.setColor(Color.LTGRAY);
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				startScrolling();
				doScroll((int) -dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				startScrolling();
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, (int) vy, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setVisibleItems(int count) {
		mVisibleItems = Math.max(1, count);
		requestLayout();
	}

	public int getVisibleItems() {
		return mVisibleItems;
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		clearItems();
		mItemHeight = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		index = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				l.onChanged(this, old, index);
			}
		}
		mOffset = 0;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.remove(listener);
	}

	private void clearItems() {
		for (int i = 0; i < mItems.size(); i++) {
			mRecycled.add(mItems.valueAt(i));
		}
		mItems.clear();
	}

	private View itemView(int index) {
		View v = mItems.get(index);
		if (v == null && mAdapter != null) {
			v = mAdapter.getItem(index, mRecycled.poll(), mParent);
			if (v != null) {
				mItems.put(index, v);
			}
		}
		return v;
	}

	private int itemHeight() {
		if (mItemHeight > 0) {
			return mItemHeight;
		}
		int h = 0;
		int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
		for (int i = Math.max(0, mCurrentItem - mVisibleItems / 2); i < Math.min(count, mCurrentItem + mVisibleItems / 2 + 1); i++) {
			View v = itemView(i);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h = Math.max(h, v.getMeasuredHeight());
		}
		mItemHeight = h > 0 ? h : (int) (40 * getResources().getDisplayMetrics().density);
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int ih = itemHeight();
		int w = getWidth();
		int centerTop = (getHeight() - ih) / 2;
		int half = mVisibleItems / 2 + 1;
		int first = mCurrentItem - half, last = mCurrentItem + half;
		for (int i = mItems.size() - 1; i >= 0; i--) { // recycle views that left the window
			int key = mItems.keyAt(i);
			if (key < first || key > last) {
				mRecycled.add(mItems.valueAt(i));
				mItems.removeAt(i);
			}
		}
		for (int i = Math.max(0, first); i <= Math.min(last, mAdapter.getItemsCount() - 1); i++) {
			View v = itemView(i);
			if (v == null) {
				continue;
			}
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, ih);
			int save = canvas.save();
			canvas.translate(0, centerTop + (i - mCurrentItem) * ih + mOffset);
			v.draw(canvas);
			canvas.restoreToCount(save);
		}
		canvas.drawLine(0, centerTop, w, centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + ih, w, centerTop + ih, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!mGestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	private void startScrolling() {
		if (!mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	/** Moves the items by delta pixels (positive = down), changing the current item as rows pass the centre. */
	private void doScroll(int delta) {
		int ih = itemHeight();
		int count = mAdapter.getItemsCount();
		int offset = mOffset + delta;
		int steps = Math.round((float) offset / ih);
		int pos = mCurrentItem - steps;
		if (pos < 0) {
			steps = mCurrentItem;
			pos = 0;
			offset = Math.min(offset, steps * ih);
		} else if (pos >= count) {
			steps = mCurrentItem - count + 1;
			pos = count - 1;
			offset = Math.max(offset, steps * ih);
		}
		offset -= steps * ih;
		setCurrentItem(pos);
		mOffset = offset;
		invalidate();
	}

	private void justify() {
		if (mOffset != 0) {
			mLastScrollY = 0;
			mScroller.startScroll(0, 0, 0, -mOffset, 200);
			invalidate();
		} else if (mScrolling) {
			mScrolling = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollY;
			mLastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// a fling that ran into either end stops at once
			int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
			if ((mCurrentItem == 0 && delta > 0 && mOffset >= 0) || (mCurrentItem == count - 1 && delta < 0 && mOffset <= 0)) {
				mScroller.forceFinished(true);
			}
			if (mScroller.isFinished()) {
				justify();
			} else {
				postInvalidate();
			}
		}
	}
}
