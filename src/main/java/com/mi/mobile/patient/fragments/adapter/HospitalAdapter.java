/*
 * Fills list rows from HospitalData records using the act_mhospital_list_item layout: name, rank
 * info, phone, address and a photo. Rows are recycled through a ViewHolder stored as the view's
 * tag, and getView reads the record from mDataList by position.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.HospitalData;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HospitalAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	
	private List<HospitalData> mDataList;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * A null list is swapped for an empty one so getCount can always call size(); a given list is
	 * kept by reference, so later changes to it show once notifyDataSetChanged is called.
	 */
	public HospitalAdapter(Context context, List<HospitalData> dataList) {
		mInflater = LayoutInflater.from(context);
		if (dataList == null) {
			mDataList = new ArrayList<HospitalData>();
		} else {
			mDataList = dataList;
		}
	}
	
	
	@Override
	public int getCount() {
		
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the HospitalData record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A fresh row is inflated and its child views looked up once; a recycled row hands back
		// its holder from getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.act_mhospital_list_item, null);
			holder.nameTv = (TextView)convertView.findViewById(R.id.fragment_hospital_item_name_tv);
			holder.photoIv = (ImageView)convertView.findViewById(R.id.fragment_hospital_item_photo_iv);
			holder.rankTv = (TextView)convertView.findViewById(R.id.fragment_hospital_item_rank_tv);
			holder.telTv = (TextView)convertView.findViewById(R.id.fragment_hospital_item_tel_tv);
			holder.addressTv = (TextView)convertView.findViewById(R.id.fragment_hospital_item_address_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		HospitalData info = mDataList.get(position);
		// Appending "" converts each value to text, so a null field appears as the word null.
		holder.nameTv.setText(info.getName() + "");
		holder.rankTv.setText(info.getRankInfo() + "");
		holder.telTv.setText(info.getTelPhone() + "");
		holder.addressTv.setText(info.getAddress() + "");
		
		// Cancelling a pending load first stops an image requested for the row's previous position
		// from landing here after recycling.
		imageLoader.cancelDisplayTask(holder.photoIv);
		// A bitmap cached in BaseApplication.photoHm under the photo string is shown directly;
		// otherwise ImageLoader loads it. With no photo string the image view is cleared.
		if (info.getPhoto() != null && !info.getPhoto().equals("")) {
			Bitmap b = BaseApplication.photoHm.get(info.getPhoto());
			if (b != null) {
				holder.photoIv.setImageBitmap(b);
			} else {
				imageLoader.displayImage(info.getPhoto() + "",
						holder.photoIv,
						DisplayImageOptionConfig.optionInfo(),
						new AnimateFirstDisplayListener());
			}
		} else {
			// Clearing matters because the view may be recycled and would otherwise keep the
			// previous hospital's photo.
			holder.photoIv.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		public ImageView photoIv;
		public TextView nameTv;
		public TextView rankTv;
		public TextView telTv;
		public TextView addressTv;
	}

}
