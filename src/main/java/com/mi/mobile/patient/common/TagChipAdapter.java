/*
 * Draws each item of its subclasses as a rounded text chip whose look depends on isChecked.
 * Subclasses give getCount and getText, and multi-choice subclasses also override isChecked;
 * single-choice subclasses keep the default, which compares with mSelected and is changed through
 * refreshAdapter. getView rebuilds the background on every call, so a recycled chip always matches
 * its current state.
 */
package com.mi.mobile.patient.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 标签筛选类适配器的公共部分：每项是一个圆角边框的文字标签，选中时为主题色底白字。
 * 子类给出条数、文字和是否选中（显示在 widget.CustomListView 中）。
 */
public abstract class TagChipAdapter extends BaseAdapter {

	private static final int COLOR_THEME = Color.parseColor("#00bbd3");
	private static final int COLOR_TEXT = Color.parseColor("#666666");
	private static final int COLOR_BORDER = Color.parseColor("#b3b3b3");

	protected Context mContext;
	/** 单选时选中的位置，-1 为不选 */
	protected int mSelected = -1;

	public TagChipAdapter(Context context) {
		mContext = context;
	}

	/** 第 position 项显示的文字 */
	protected abstract String getText(int position);

	/** 第 position 项是否选中（默认单选，多选的子类另行判断） */
	protected boolean isChecked(int position) {
		return position == mSelected;
	}

	/** 单选：改为选中 selected 项并刷新 */
	public void refreshAdapter(int selected) {
		mSelected = selected;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return getText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a TextView can be reused, since that is the only view this adapter creates; setup
		// that never changes runs just for new views.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : null;
		float density = mContext.getResources().getDisplayMetrics().density;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// Sizes are dp times density, e.g. at density 2 the padding is 24 px across and 10 px
			// top and bottom.
			tv.setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
		}
		boolean checked = isChecked(position);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(14 * density);
		bg.setColor(checked ? COLOR_THEME : Color.WHITE);
		// The border is at least 1 px: at density 0.75 the cast gives 0, which is raised to 1.
		bg.setStroke(Math.max(1, (int) density), checked ? COLOR_THEME : COLOR_BORDER);
		tv.setBackgroundDrawable(bg);
		tv.setTextColor(checked ? Color.WHITE : COLOR_TEXT);
		tv.setSelected(checked);
		tv.setText(getText(position));
		return tv;
	}
}
