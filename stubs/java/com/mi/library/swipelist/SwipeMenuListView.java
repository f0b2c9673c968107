// Stand-in for the maker's UI library (com.mi.library): XListView whose rows open a menu on a horizontal swipe.
package com.mi.library.swipelist;

import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.mi.library.xlistview.XListView;

public class SwipeMenuListView extends XListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int TOUCH_NONE = 0, TOUCH_X = 1, TOUCH_Y = 2;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private SwipeMenuLayout mTouchView, mOpenView;
	private float mDownX, mDownY;
	private int mTouchState = TOUCH_NONE, mStartOffset, mTouchSlop;
	private boolean mSwallow;

	public SwipeMenuListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenView = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
		boolean keepOpen = mOnMenuItemClickListener != null
				&& mOnMenuItemClickListener.onMenuItemClick(layout.mPosition, menu, index);
		if (!keepOpen) {
			layout.smoothTo(0);
			if (mOpenView == layout) {
				mOpenView = null;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_NONE;
			View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			mTouchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
			mStartOffset = mTouchView != null ? mTouchView.mOffset : 0;
			// a touch elsewhere while a menu is open only closes that menu
			mSwallow = mOpenView != null && mOpenView != mTouchView;
			if (mSwallow) {
				mOpenView.smoothTo(0);
				mOpenView = null;
			}
		}
		if (mSwallow) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mSwallow = false;
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE) {
			float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy && mTouchView != null && mTouchView.hasMenu()) {
				mTouchState = TOUCH_X;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			} else if (dy > mTouchSlop) {
				mTouchState = TOUCH_Y;
			}
		}
		if (mTouchState == TOUCH_X) {
			if (action == MotionEvent.ACTION_MOVE) {
				mTouchView.setOffset((int) (mStartOffset - (ev.getX() - mDownX)));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				boolean open = mTouchView.mOffset > mTouchView.menuWidth() / 2;
				mTouchView.smoothTo(open ? mTouchView.menuWidth() : 0);
				mOpenView = open ? mTouchView : null;
				mTouchState = TOUCH_NONE;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Row view: the adapter's own row with the menu laid out just past its right edge. */
	static class SwipeMenuLayout extends FrameLayout {
		View mContent;
		LinearLayout mMenuView;
		int mPosition;
		int mOffset;
		private Scroller mScroller;

		SwipeMenuLayout(View content, final SwipeMenu menu, final SwipeMenuListView list) {
			super(list.getContext());
			mScroller = new Scroller(getContext());
			mMenuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				final int index = i;
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.getTitle());
				tv.setTextSize(item.getTitleSize());
				tv.setTextColor(item.getTitleColor());
				if (item.getBackground() != null) {
					tv.setBackgroundDrawable(item.getBackground());
				}
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						list.onMenuItemClick(SwipeMenuLayout.this, menu, index);
					}
				});
				mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			setContent(content);
		}

		void setContent(View content) {
			if (mContent == content) {
				return;
			}
			if (mContent != null) {
				removeView(mContent);
			}
			mContent = content;
			if (content.getParent() instanceof ViewGroup) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			int height = lp != null && lp.height > 0 ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
			addView(content, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			setOffset(mOffset);
		}

		boolean hasMenu() {
			return mMenuView.getChildCount() > 0;
		}

		int menuWidth() {
			int w = mMenuView.getWidth();
			return w > 0 ? w : mMenuView.getMeasuredWidth();
		}

		void setOffset(int offset) {
			mOffset = Math.max(0, Math.min(offset, menuWidth()));
			mContent.setTranslationX(-mOffset);
			mMenuView.setTranslationX(-mOffset);
		}

		void smoothTo(int target) {
			mScroller.forceFinished(true);
			mScroller.startScroll(mOffset, 0, target - mOffset, 0, 250);
			invalidate();
		}

		void close() {
			mScroller.forceFinished(true);
			setOffset(0);
		}

		@Override
		public void computeScroll() {
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
				postInvalidate();
			}
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			int w = getWidth();
			mMenuView.layout(w, 0, w + mMenuView.getMeasuredWidth(), getHeight());
		}
	}

	/** Wraps the app's adapter; rows become SwipeMenuLayouts, positions and view types pass through. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				layout.close();
				layout.setContent(mAdapter.getView(position, layout.mContent, parent));
			} else {
				View content = mAdapter.getView(position, null, parent);
				SwipeMenu menu = new SwipeMenu(getContext());
				menu.setViewType(mAdapter.getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
			}
			layout.mPosition = position;
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
