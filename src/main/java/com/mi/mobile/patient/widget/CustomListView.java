/*
 * A ViewGroup that lays out adapter items in wrapping rows. bindViews rebuilds the children
 * whenever the adapter is set or reports a change. onMeasure and onLayout apply the same wrapping
 * rule, so the measured height matches the placement. Gaps between items are given in pixels
 * through the setters. Clicks go to an OnItemClickListener with a null parent.
 */
package com.mi.mobile.patient.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * 流式布局的标签列表：按适配器生成子项，一行放不下就换行；
 * setDividerWidth / setDividerHeight 为子项之间的横向、纵向间距(px)
 */
public class CustomListView extends ViewGroup {

	private BaseAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private int mDividerWidth = 0;
	private int mDividerHeight = 0;

	/**
	 * Both a change and an invalidation rebuild every child.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Unregistering the old adapter stops its later changes from rebuilding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		bindViews();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		requestLayout();
	}

	public void setDividerHeight(int height) {
		mDividerHeight = height;
		requestLayout();
	}

	// 重新生成子项，旧的子项作为 convertView 复用
	private void bindViews() {
		// Old children are collected before removeAllViews, so the adapter can reuse them by
		// position: new child i receives old child i as its convertView.
		int oldCount = getChildCount();
		View[] old = new View[oldCount];
		for (int i = 0; i < oldCount; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			final View child = mAdapter.getView(i, i < oldCount ? old[i] : null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						// The parent argument is null because this is not an AdapterView, so
						// listeners must not use it.
						mOnItemClickListener.onItemClick(null, child, position, mAdapter.getItemId(position));
					}
				}
			});
			addView(child);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an unspecified width the line is unlimited, so all items stay on one row.
		int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
		int x = 0, lineHeight = 0, height = 0, maxWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			// x > 0 makes the first item of a row always stay on that row, even when it is wider
			// than the line, so no empty row is produced.
			if (x > 0 && x + cw > maxLine) {
				height += lineHeight + mDividerHeight;
				x = 0;
				lineHeight = 0;
			}
			x += cw + mDividerWidth;
			maxWidth = Math.max(maxWidth, x - mDividerWidth);
			lineHeight = Math.max(lineHeight, ch);
		}
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// An exact width is used as given; otherwise the widest row plus padding is used, capped
		// at the limit for AT_MOST.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : maxWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// maxLine is the right edge in local coordinates while x starts at the left padding, so
		// this test matches the line width used in onMeasure.
		int maxLine = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + cw > maxLine) {
				y += lineHeight + mDividerHeight;
				x = getPaddingLeft();
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + mDividerWidth;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
