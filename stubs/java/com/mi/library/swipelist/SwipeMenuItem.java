// Stand-in for the maker's UI library (com.mi.library): one button of a row's swipe menu.
package com.mi.library.swipelist;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private Context mContext;
	private String mTitle;
	private int mTitleSize = 16;
	private int mTitleColor = 0xffffffff;
	private Drawable mBackground;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	public int getTitleSize() {
		return mTitleSize;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth > 0 ? mWidth : (int) (80 * mContext.getResources().getDisplayMetrics().density);
	}
}
