/*
 * Renders CaseData rows for the collected success cases: a cover image, the nickname with age, and
 * the disease text. It holds the list reference passed in by the activity, and refreshAdapter
 * swaps that reference and notifies the list view. For the cover image, getView first uses a
 * bitmap cached in BaseApplication.photoHm under the cover URL, then falls back to ImageLoader
 * with a default placeholder. When a row has no cover URL, it shows the default drawable directly.
 */
package com.mi.mobile.patient.act.collect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectSuccessfulCaseAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	
	private List<CaseData> mDataList;
	private String mRemoteId;
	private String mUserId;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CollectSuccessfulCaseAdapter(Activity act, List<CaseData> dataList) {
		mInflater = LayoutInflater.from(act);
		// A null list becomes an empty one so getCount and getView never dereference null.
		if (dataList == null) {
			mDataList = new ArrayList<CaseData>();
		} else {
			mDataList = dataList;
		}
	}

	public String getInfoRemoteId() {
		return mRemoteId;
	}

	public String getReplyUserId() {
		return mUserId;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the CaseData; the activity reads rows from its own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so a recycled convertView is never reused.
		CollectSuccessfulCaseAdapter.ViewHolder holder = new CollectSuccessfulCaseAdapter.ViewHolder();
		convertView = mInflater.inflate(R.layout.act_collect_helpinfo_list_item, null);

		holder.headerIv = (RoundedImageView) convertView
				.findViewById(R.id.tabmain_dynamic_item_header_iv);
		holder.timeTv = (TextView) convertView
				.findViewById(R.id.tabmain_dynamic_item_1_time_tv);
		holder.nameTv = (TextView) convertView
				.findViewById(R.id.tabmain_dynamic_item_1_name_tv);
		holder.titleTv = (TextView) convertView
				.findViewById(R.id.tabmain_dynamic_item_2_content_tv);

		convertView.setTag(holder);
		
		CaseData info = mDataList.get(position);
		if (!StringUtil.isEmpty(info.getCoverPhoto())) {
			// Cached bitmaps are keyed by the cover photo URL.
			Bitmap bitmap = BaseApplication.photoHm.get(info.getCoverPhoto());
			if (bitmap != null) {
				holder.headerIv.setImageBitmap(bitmap);
			} else {
				HeaderFirstDisplayListener nf = new HeaderFirstDisplayListener();
				imageLoader.displayImage(info.getCoverPhoto(), holder.headerIv,
						DisplayImageOptionConfig
								.optionInfoImage(R.drawable.icon_case_default),
						nf);
			}
		} else {
			holder.headerIv.setImageResource(R.drawable.icon_case_default);
		}

		// The time field is hidden for every row.
		holder.timeTv.setVisibility(View.GONE);
		// For example, nickname "A" and age 30 produce "A  30岁", with two spaces between the two
		// parts.
		holder.nameTv.setText(info.getUserNick() + "  " + info.getUserAge() + "岁");
		// Concatenating "" makes a null disease text show as the word "null" instead of throwing.
		holder.titleTv.setText(info.getUserDiseaseInfo() + "");

		return convertView;
	}

	/**
	 * 刷新数据
	 * 
	 * @param mData4Show
	 */
	public void refreshAdapter(List<CaseData> mData4Show) {
		// Stores the caller's list object directly, so later changes to it show after the next
		// notify.
		mDataList = mData4Show;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		public TextView deleteTv;
		public RoundedImageView headerIv;
		public TextView nameTv;
		public TextView timeTv;
		public TextView titleTv;
	}
}
