/*
 * Binds a list of DragData records to list rows built from the act_mdrag_list_item layout.
 * getCount and getItem read from mDataList, and getView fills each row from the record at that
 * position, colouring the numeric scores by threshold and loading the photo from a shared cache or
 * through ImageLoader. Rows are recycled through a ViewHolder kept as the view's tag, so getView
 * must reset every field it sets on each call. refreshAdapter swaps in a new list and asks the
 * attached view to redraw.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.DragData;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DragAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	
	private Context mContext;
	
	private List<DragData> mDataList;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * A null list is replaced by an empty one so getCount can always call size(); a non-null list
	 * is kept by reference, not copied.
	 */
	public DragAdapter(Context context, List<DragData> dataList) {
		mInflater = LayoutInflater.from(context);
		if (dataList == null) {
			mDataList = new ArrayList<DragData>();
		} else {
			mDataList = dataList;
		}
		mContext = context;
	}
	
	
	@Override
	public int getCount() {
		
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {

		return mDataList.get(position);
	}

	/**
	 * The position itself serves as the id, so ids follow row order rather than the record.
	 */
	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; otherwise the holder saved with
		// setTag is reused and the findViewById lookups are skipped.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.act_mdrag_list_item, null);
			holder.itemRl = (RelativeLayout)convertView.findViewById(R.id.fragment_drag_item_rl);
			holder.nameTv = (TextView)convertView.findViewById(R.id.fragment_drag_item_name_tv);
			holder.photoIv = (ImageView)convertView.findViewById(R.id.fragment_drag_item_photo_iv);
			holder.goodTv = (TextView)convertView.findViewById(R.id.fragment_drag_item_effect_good_tv);
			holder.sideTv = (TextView)convertView.findViewById(R.id.fragment_drag_item_effect_side_tv);
			holder.priceTv = (TextView)convertView.findViewById(R.id.fragment_drag_item_price_tv);
			holder.goodInfoTv = (TextView)convertView.findViewById(R.id.fragment_drag_item_effect_good_info_tv);
			holder.sideInfoTv = (TextView)convertView.findViewById(R.id.fragment_drag_item_effect_side_info_tv);
			holder.priceInfoTv = (TextView)convertView.findViewById(R.id.fragment_drag_item_price_info_tv);
			holder.totalTv = (TextView)convertView.findViewById(R.id.fragment_drag_item_total_tv);
			holder.numTv = (TextView)convertView.findViewById(R.id.fragment_drag_item_numinfo_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		DragData info = (DragData)getItem(position);
		// Appending "" turns each value into text; a null value shows as the word null.
		holder.nameTv.setText(info.getTitle() + "");
		holder.goodTv.setText(info.getEffectGoodV() + "");
		holder.goodTv.setTextColor(Color.parseColor("#6fb8c1"));
		holder.sideTv.setText(info.getEffectSideV() + "");
		holder.sideTv.setTextColor(Color.parseColor("#6fb8c1"));
		holder.priceTv.setText(info.getPriceV() + "");
		holder.priceTv.setTextColor(Color.parseColor("#6fb8c1"));
		
		// Each score is converted to a number and banded: 2 or less gets the red colour, above 2
		// up to 4 the yellow one, above 4 the blue one, so 2 is red, 3.5 yellow and 4.1 blue. If
		// the conversion throws, the catch falls back to blue. The side-effect and price scores
		// below use the same bands.
		try {
			double temp = Double.valueOf(info.getEffectGoodV());
			if(temp <= 2)
				holder.goodTv.setTextColor(Color.parseColor("#e7646b"));//红色
			else if(temp > 2 && temp <= 4)
				holder.goodTv.setTextColor(Color.parseColor("#faad31"));//黄色
			else
				holder.goodTv.setTextColor(Color.parseColor("#28cbad"));//蓝色
		} catch (Exception e) {
			holder.goodTv.setTextColor(Color.parseColor("#28cbad"));
		}
		
		try {
			double temp = Double.valueOf(info.getEffectSideV());
			if(temp <= 2)
				holder.sideTv.setTextColor(Color.parseColor("#e7646b"));//红色
			else if(temp > 2 && temp <= 4)
				holder.sideTv.setTextColor(Color.parseColor("#faad31"));//黄色
			else
				holder.sideTv.setTextColor(Color.parseColor("#28cbad"));//蓝色
		} catch (Exception e) {
			holder.sideTv.setTextColor(Color.parseColor("#28cbad"));
		}
		
		try {
			double temp = Double.valueOf(info.getPriceV());
			if(temp <= 2)
				holder.priceTv.setTextColor(Color.parseColor("#e7646b"));//红色
			else if(temp > 2 && temp <= 4)
				holder.priceTv.setTextColor(Color.parseColor("#faad31"));//黄色
			else
				holder.priceTv.setTextColor(Color.parseColor("#28cbad"));//蓝色
		} catch (Exception e) {
			holder.priceTv.setTextColor(Color.parseColor("#28cbad"));
		}
		
		holder.goodInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_str_2) + ":" + info.getEffectGoodIntro() + "");
		holder.sideInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_str_3) + ":" + info.getEffectSideIntro() + "");
		holder.priceInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_str_4) + ":" + info.getPriceIntro() + "");
		holder.totalTv.setText(info.getTotalV() + "");
		
		// The total uses the same bands but switches the background drawable instead of the text
		// colour; a total of 4, for example, gets the yellow background.
		try {
			double temp = Double.valueOf(info.getTotalV());
			if(temp <= 2)
				holder.totalTv.setBackgroundResource(R.drawable.drag_item_bg_red);
			else if(temp > 2 && temp <= 4)
				holder.totalTv.setBackgroundResource(R.drawable.drag_item_bg_yellow);
			else
				holder.totalTv.setBackgroundResource(R.drawable.drag_item_bg_blue);
		} catch (Exception e) {
			holder.totalTv.setBackgroundResource(R.drawable.drag_item_bg_blue);
		}
		
		// Row numbers start at 1, so position 0 shows "1".
		holder.numTv.setText((position + 1) + "");
		
		// Cancelling any pending load first keeps a recycled row from later receiving the photo
		// requested for the row it showed before.
		imageLoader.cancelDisplayTask(holder.photoIv);
		// A bitmap already held in BaseApplication.photoHm under the photo string is shown at
		// once; otherwise ImageLoader fetches it. A null or empty photo string shows
		// icon_drag_default.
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
			holder.photoIv.setImageResource(R.drawable.icon_drag_default);
		}
		
		return convertView;
	}
	
	/**
	 * The new list is stored by reference and must not be null, since getCount calls size() on it
	 * without the constructor's null check.
	 */
	public void refreshAdapter(List<DragData> mData4Show){
		this.mDataList = mData4Show;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Holds a row's child views after the first lookup; it lives in the row view's tag.
	 */
	static class ViewHolder {
		public RelativeLayout itemRl;
		public ImageView photoIv;
		public TextView numTv;
		public TextView nameTv;
		public TextView totalTv;
		public TextView goodTv;
		public TextView sideTv;
		public TextView priceTv;
		public TextView goodInfoTv;
		public TextView sideInfoTv;
		public TextView priceInfoTv;
	}

}
