/*
 * Shows one emoticon image per grid cell by turning each file name in the list into a drawable
 * inside row_expression.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mi.mobile.patient.R;

import java.util.List;

/**
 * 表情面板一页的网格：每项是表情图片名（ee_1…ee_35，或删除键 "delete_expression"）
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	/**
	 * getView inflates row_expression itself and does not use the resource id passed to
	 * ArrayAdapter.
	 */
	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		String filename = getItem(position);
		// The delete key maps to a fixed drawable. Every other name is looked up at runtime among
		// this package's drawables, and a name with no matching drawable yields 0.
		int resId = "delete_expression".equals(filename) ? R.drawable.delete_expression
				: getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
		imageView.setImageResource(resId);
		return convertView;
	}
}
