// Stand-in for the maker's UI library (com.mi.library): tab strip scroller that shows its left/right arrows while more tabs lie that way.
package com.mi.library.syncscrollview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View mNavView;
	private ImageView mLeftImage;
	private ImageView mRightImage;
	private Activity mActivity;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** nav: the container holding this strip and the arrows; the arrows follow the scroll position. */
	public void setSomeParam(View nav, ImageView leftImage, ImageView rightImage, Activity activity) {
		mNavView = nav;
		mLeftImage = leftImage;
		mRightImage = rightImage;
		mActivity = activity;
		updateArrows();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateArrows();
	}

	private void updateArrows() {
		if (mActivity == null || mLeftImage == null || mRightImage == null) {
			return;
		}
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		int viewport = getWidth() > 0 || mNavView == null ? getWidth() : mNavView.getWidth();
		int range = child == null ? 0 : child.getWidth() - viewport;
		mLeftImage.setVisibility(range > 0 && getScrollX() > 0 ? View.VISIBLE : View.INVISIBLE);
		mRightImage.setVisibility(range > 0 && getScrollX() < range ? View.VISIBLE : View.INVISIBLE);
	}
}
