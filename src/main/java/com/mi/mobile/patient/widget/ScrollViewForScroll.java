/*
 * Relays ScrollView over-scroll notifications to two optional listeners. Each call reports the
 * scroll position to OnScrollListener. Any call away from the top also tells OnBottomListener
 * whether the vertical scroll was clamped at an edge.
 */
package com.mi.mobile.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewForScroll extends ScrollView {

	public ScrollViewForScroll(Context context) {
		super(context);
	}

	public ScrollViewForScroll(Context context, AttributeSet attr) {
		super(context, attr);
	}

	private OnScrollListener onScrollListener;
	private OnBottomListener onBottomListener;

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (onScrollListener != null) {
			onScrollListener.onScrolld(scrollX, scrollY);
		}
		
		// A nonzero scrollY rules out the top edge, so a true clampedY here means the content is
		// pinned at the bottom.
		if (scrollY != 0 && onBottomListener != null) {
			onBottomListener.onBottom(clampedY);
		}
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setOnBottomListener(OnBottomListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	public interface OnScrollListener {
		void onScrolld(int scrollX, int scrollY);
	}

	public interface OnBottomListener {
		void onBottom(Boolean clampedY);
	}
}
