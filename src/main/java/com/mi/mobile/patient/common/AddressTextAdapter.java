/*
 * Supplies wheel items from a list of strings and sets each item's text large or small. It
 * remembers every TextView it configures, so the caller can resize them all while the wheel
 * scrolls.
 */
package com.mi.mobile.patient.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mi.library.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

/**
 * 滚轮的文字适配器：当前项用大字号，其它项用小字号；getTestViews 返回已生成的各项 TextView，
 * 调用方滚动时按文字重新设置字号
 */
public class AddressTextAdapter extends AbstractWheelTextAdapter {

	private ArrayList<String> mList;
	private ArrayList<View> mTextViews = new ArrayList<View>();
	private int mCurrentItem;
	private int mMaxTextSize;
	private int mMinTextSize;

	public AddressTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxTextSize, int minTextSize) {
		super(context);
		mList = list;
		mCurrentItem = currentItem;
		mMaxTextSize = maxTextSize;
		mMinTextSize = minTextSize;
	}

	@Override
	public int getItemsCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return mList.get(index);
	}

	public ArrayList<View> getTestViews() {
		return mTextViews;
	}

	@Override
	protected void configureTextView(TextView view) {
		if (!mTextViews.contains(view)) {
			mTextViews.add(view);
		}
		// The current item is matched by text, not by position, and mCurrentItem is set only in
		// the constructor; an out-of-range index makes every item small, and duplicate strings all
		// get the large size.
		boolean current = mCurrentItem >= 0 && mCurrentItem < getItemsCount()
				&& mList.get(mCurrentItem).equals(view.getText().toString());
		view.setTextSize(current ? mMaxTextSize : mMinTextSize);
	}
}
