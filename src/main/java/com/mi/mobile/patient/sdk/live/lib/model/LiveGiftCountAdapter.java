/*
 * Adapts a list of LiveGiftCount to rows of the live_sdk_gift_count_select_items layout. Recycled
 * row views are reused through a ViewHolder kept in the view tag. The adapter holds the caller's
 * list itself, so changes to it show after notifyDataSetChanged.
 */
package com.mi.mobile.patient.sdk.live.lib.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mi.mobile.patient.R;

import java.util.ArrayList;

/**
 * 礼物数量选择列表适配器: one row per LiveGiftCount, the count and its wish text.
 * getItem returns the LiveGiftCount itself.
 */
public class LiveGiftCountAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LiveGiftCount> list;

	public LiveGiftCountAdapter(Context context, ArrayList<LiveGiftCount> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested; getItem and getView are only
		// called for positions below this count.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the layout parameters on the row layout's root
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.live_sdk_gift_count_select_items, null);
			holder = new ViewHolder();
			holder.live_sdk_tv_gift_count = (TextView) convertView.findViewById(R.id.live_sdk_tv_gift_count);
			holder.live_sdk_tv_gift_count_name = (TextView) convertView.findViewById(R.id.live_sdk_tv_gift_count_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiveGiftCount bean = list.get(position);
		holder.live_sdk_tv_gift_count.setText(String.valueOf(bean.getCount()));
		holder.live_sdk_tv_gift_count_name.setText(bean.getName());
		return convertView;
	}

	private static class ViewHolder {
		TextView live_sdk_tv_gift_count;
		TextView live_sdk_tv_gift_count_name;
	}
}
