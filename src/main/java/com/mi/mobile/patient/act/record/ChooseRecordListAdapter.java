/*
 * Single-choice adapter for the record list that draws each row with its time, title, content,
 * thumbnail and check mark. It also remembers which record the user tapped. Tapping either the
 * check image or the whole row stores that record's remote id and the record itself, then redraws
 * the list. After the redraw, only the row whose id matches shows the checked icon. The activity
 * reads getChooseId and getRecordData to build its result and calls resetChooseId before a new
 * search.
 */
package com.mi.mobile.patient.act.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.RecordData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChooseRecordListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * A null or empty value means no selection; otherwise it is compared with each row's remote id
	 * to draw the check mark.
	 */
	private String mChooseItemId;
	/**
	 * The last tapped record; resetChooseId leaves it in place, so callers check getChooseId
	 * before using it.
	 */
	private RecordData mRecordData;
	private List<RecordData> mDataList;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public ChooseRecordListAdapter(Context context, List<RecordData> dataList) {
		mInflater = LayoutInflater.from(context);
		// A non-null list is kept as the same object the caller passed, so the caller's changes
		// show after notifyDataSetChanged.
		if(dataList==null){
			mDataList = new ArrayList<RecordData>();
		}else{
			mDataList = dataList;			
		}
	}
	
	public String getChooseId(){
		return mChooseItemId;
	}
	
	public void resetChooseId(){
		mChooseItemId = "";
	}
	
	public RecordData getRecordData(){
		return mRecordData;
	}
	
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Returns the position itself rather than the record.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call without reusing convertView, so the holder tag set
		// below is never read back here.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.record_choose_item, null);
		holder.itemLL = (LinearLayout) convertView.findViewById(R.id.item_ll);
		holder.timeTv = (TextView) convertView.findViewById(R.id.choose_record_item_time_tv);
		holder.photoIv = (ImageView) convertView.findViewById(R.id.choose_record_item_photo_iv);
		holder.titleTv = (TextView) convertView.findViewById(R.id.choose_record_item_title_tv);
		holder.contentTv = (TextView) convertView.findViewById(R.id.choose_record_item_content_tv);
		holder.chooseCb = (ImageView) convertView.findViewById(R.id.choose_record_item_cb);
		convertView.setTag(holder);
		
		final RecordData info = mDataList.get(position);
		
		String timeStr = info.getCreateTime();
		// createTime is parsed as a numeric timestamp; if parsing or formatting throws, the raw
		// string is shown unchanged.
		try {
			timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr)));
		} catch (Exception e) {
		}
		holder.timeTv.setText(timeStr);
		holder.titleTv.setText(info.getTitle()+"");
		holder.contentTv.setText(info.getContent()+"");
		// The thumbnail comes from the in-memory bitmap map keyed by photo url, then from the
		// image loader with the record icon as its option; a missing photo shows the record icon.
		if(info.getPhoto() != null && !info.getPhoto().equals("")){
			Bitmap bitmap = BaseApplication.photoHm.get(info.getPhoto());
			if(bitmap != null){
				holder.photoIv.setImageBitmap(bitmap);
			}else{
				imageLoader.displayImage(info.getPhoto(), holder.photoIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.icon_record), new AnimateFirstDisplayListener());
			}
		}else{
			holder.photoIv.setImageResource(R.drawable.icon_record);
		}
		// Each row is reset to unchecked first and switched to checked only when its id matches
		// the stored selection.
		holder.chooseCb.setImageResource(R.drawable.btn_dx_checkbox_off);
		if(mChooseItemId != null && !mChooseItemId.equals("")&&mChooseItemId.equals(info.getRemoteId())){
			holder.chooseCb.setImageResource(R.drawable.btn_dx_checkbox_on);
		}
		
		holder.chooseCb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mChooseItemId = info.getRemoteId();
				mRecordData = info;
				 notifyDataSetChanged();
			}
		});
		
		holder.itemLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mChooseItemId = info.getRemoteId();
				mRecordData = info;
				 notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	
	static class ViewHolder {
		public LinearLayout itemLL;
		public TextView timeTv;
		public ImageView photoIv;
		public TextView titleTv;
		public TextView contentTv;
		public ImageView chooseCb;
	}
}
