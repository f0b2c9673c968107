/*
 * A banner carousel: a FrameLayout holding a ViewPager with a row of dots at the bottom.
 * setImageResources copies the list, rebuilds the dots and restarts the timer. mCycleTask moves
 * one page forward every CYCLE_DELAY and re-posts itself, but only while the view is attached and
 * there is more than one image. A touch listener pauses the advance and tells the
 * OnImageCycleViewPaperTouchListner to turn the parent's swipe refresh off and back on. Image
 * loading and clicks are handled by the ImageCycleViewListener passed in with the data.
 */
package com.mi.mobile.patient.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mi.mobile.patient.presenter.data.BannerImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：ViewPager + 底部圆点，显示在窗口上时每 4 秒自动翻到下一张（最后一张后回到第一张）。
 * 图片的加载和点击交给 ImageCycleViewListener；手指按住时暂停轮播，并通知上层关闭下拉刷新。
 */
public class ImageCycleView extends FrameLayout {

	private static final long CYCLE_DELAY = 4000;

	private ViewPager mViewPager;
	private LinearLayout mDotsLayout;
	/**
	 * Holds its own copy of the images, so later changes to the caller's list only reach the pager
	 * through another setImageResources call.
	 */
	private final List<BannerImage> mImageList = new ArrayList<BannerImage>();
	private ImageCycleViewListener mImageCycleViewListener;
	private OnImageCycleViewPaperTouchListner mTouchListner;
	/**
	 * Bound to the main looper, so page changes run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only while attached does startCycle post the timer, so a detached view does not keep
	 * ticking.
	 */
	private boolean mAttached = false;
	private boolean mTouching = false;

	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener != null) {
						mImageCycleViewListener.onImageClick(position, v);
					}
				}
			});
			// Pages are loaded only if the listener is already set; setImageResources stores it
			// before notifying the adapter.
			if (mImageCycleViewListener != null) {
				mImageCycleViewListener.displayImage(position, imageView);
			}
			container.addView(imageView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
			// so new data replaces the old images.
			return POSITION_NONE;
		}
	};

	private final Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			int count = mImageList.size();
			// While a finger is down the step is skipped but the task is still re-posted, so
			// cycling resumes at most 4 seconds after release. Example: with 3 images, page 2
			// moves to (2 + 1) % 3 = 0.
			if (count > 1 && !mTouching) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
			}
			startCycle();
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mAdapter);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDotsLayout = new LinearLayout(context);
		mDotsLayout.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(6);
		mDotsLayout.setPadding(pad, pad, pad, pad);
		addView(mDotsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Returning false lets the ViewPager still handle every event for paging.
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					mTouching = true;
					notifyTouch(false);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mTouching = false;
					notifyTouch(true);
				}
				return false;
			}
		});
	}

	/**
	 * 设置轮播数据
	 * 
	 * @param imageList 广告列表
	 * @param type 轮播类型（"1" 资讯，"2" 众筹），两种显示相同
	 * @param listener 加载与点击回调
	 */
	public void setImageResources(List<BannerImage> imageList, String type, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		mImageList.clear();
		if (imageList != null) {
			mImageList.addAll(imageList);
		}
		mAdapter.notifyDataSetChanged();
		int dotSize = dp(7);
		mDotsLayout.removeAllViews();
		// The size check in the loop condition means a single image gets no dots at all.
		for (int i = 0; mImageList.size() > 1 && i < mImageList.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.leftMargin = lp.rightMargin = dotSize / 2;
			mDotsLayout.addView(dot, lp);
		}
		// Jumps back to the first page without animation.
		mViewPager.setCurrentItem(0, false);
		updateDots(0);
		startCycle();
	}

	/**
	 * 停止轮播并刷新页面（重新设置数据前调用）
	 */
	public void refreshAdapter() {
		// This only stops the timer; setImageResources or attaching to a window starts it again.
		mHandler.removeCallbacks(mCycleTask);
		mAdapter.notifyDataSetChanged();
	}

	public void setOnImageCycleViewPaperTouchListner(OnImageCycleViewPaperTouchListner listner) {
		mTouchListner = listner;
	}

	private void notifyTouch(boolean enable) {
		if (mTouchListner != null) {
			mTouchListner.onParentSwipeRefreshEnabled(enable);
		}
	}

	private void updateDots(int selected) {
		for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
			mDotsLayout.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	private void startCycle() {
		// Removing before posting keeps at most one pending tick.
		mHandler.removeCallbacks(mCycleTask);
		if (mAttached && mImageList.size() > 1) {
			mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The tick is cancelled before super runs, so none fires after detach.
		mAttached = false;
		mHandler.removeCallbacks(mCycleTask);
		super.onDetachedFromWindow();
	}

	/**
	 * Same dp-to-pixel rounding as WXUtil.dip2px.
	 */
	private int dp(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 图片加载与点击回调
	 */
	public interface ImageCycleViewListener {
		/** 加载第 position 张图片到 imageView */
		public void displayImage(int position, ImageView imageView);

		/** 点击第 position 张图片 */
		public void onImageClick(int position, View imageView);
	}

	/**
	 * 轮播被按住时通知上层关闭（false）或恢复（true）下拉刷新
	 */
	public interface OnImageCycleViewPaperTouchListner {
		/**
		 * Called with false while the banner is being touched and with true on release or cancel.
		 */
		public void onParentSwipeRefreshEnabled(Boolean isEnable);
	}
}
