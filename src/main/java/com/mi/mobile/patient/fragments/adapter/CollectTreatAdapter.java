/*
 * Renders TreatData rows with a photo, title, a rank line that may include a sort name, and a
 * creation time. Both constructors leave the adapter in the same state, and each turns a null list
 * into an empty one. getView reuses rows through a ViewHolder and cancels any pending image load
 * on a recycled view. It then takes the photo from a placeholder, a bitmap cached in
 * BaseApplication.photoHm, or an asynchronous load that uses the same placeholder in its options.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.data.TreatData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectTreatAdapter extends BaseAdapter {

	private List<TreatData> mDataList = null;
	private LayoutInflater mInflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String mRemoteId;
	private String mUserId;
	private Activity mAct;

	/**
	 * Builds exactly the same state as the two-argument constructor; bottomReplyLL and
	 * editTextContent are not stored.
	 */
	public CollectTreatAdapter(Activity act, List<TreatData> dataList,
			LinearLayout bottomReplyLL, PasteEditText editTextContent) {
		mInflater = LayoutInflater.from(act);
		mAct = act;
		if (dataList == null) {
			mDataList = new ArrayList<TreatData>();
		} else {
			mDataList = dataList;
		}
	}

	public CollectTreatAdapter(Activity act, List<TreatData> dataList) {
		mInflater = LayoutInflater.from(act);
		mAct = act;
		if (dataList == null) {
			mDataList = new ArrayList<TreatData>();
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

		// Returns the boxed position rather than the TreatData element; getView reads the element
		// from mDataList itself.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.act_collect_treat_list_item, null);

			holder.headerIv = (ImageView) convertView
					.findViewById(R.id.treat_item_header_iv);
			holder.topNameTv = (TextView) convertView
					.findViewById(R.id.treat_item_name_tv);
			holder.topEffectTv = (TextView) convertView
					.findViewById(R.id.treat_item_effect_tv);
			holder.topTimeTv = (TextView) convertView
					.findViewById(R.id.treat_item_time_tv);			
			holder.topItemRl = (RelativeLayout) convertView
					.findViewById(R.id.treat_item_1_rl);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TreatData info = mDataList.get(position);
		
		// Stops a late image load for this view's previous row from replacing the photo chosen
		// below.
		imageLoader.cancelDisplayTask(holder.headerIv);
		// A null or empty photo URL shows signin_local_gallry; a URL found in photoHm shows that
		// bitmap directly; otherwise the image is loaded asynchronously.
		if (info.getPhoto() == null || info.getPhoto().equals("")) {
			holder.headerIv.setImageResource(R.drawable.signin_local_gallry);
		} else {
			Bitmap bitmap = BaseApplication.photoHm.get(info.getPhoto());
			if (bitmap != null) {
				holder.headerIv.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(info.getPhoto(), holder.headerIv, 
						DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry), 
						new AnimateFirstDisplayListener());

			}
		}
		
		holder.topNameTv.setText(info.getTitle());
		// With rank "A" and no sort name the line reads "A"; with sort name "B" it reads "A  |
		// B".
		if (info.getSortName() == null || info.getSortName().equals("")) {
			holder.topEffectTv.setText(info.getRankInfo());
		} else {
			holder.topEffectTv.setText(info.getRankInfo() + "  |  " + info.getSortName());
		}
		
		// created must hold a decimal millisecond count. For null or non-numeric text the time
		// is left blank.
		try {
			holder.topTimeTv.setText(MSDateUtil.parseTimeInMillis(Long
					.parseLong(info.getCreated())));
		} catch (NumberFormatException e) {
			// Setting an empty string clears any time left over from the row this view showed
			// before.
			holder.topTimeTv.setText("");
		}


		return convertView;
	}

	static class ViewHolder {
		public ImageView headerIv;
		public TextView topNameTv;
		public TextView topEffectTv;
		public TextView topTimeTv;
		public RelativeLayout topItemRl;
	}

}
