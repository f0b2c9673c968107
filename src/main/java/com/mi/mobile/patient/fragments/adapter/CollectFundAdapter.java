/*
 * Binds a list of FundData to list rows showing a photo, title, description and a separator line.
 * getView inflates act_collect_fund_list_item only when no recycled row is supplied, and caches
 * the four child views in a ViewHolder stored as the row's tag. It then fills those views from the
 * item at that position. refreshAdapter swaps in a new list and notifies observers so the list
 * redraws.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 基金Adapter
 */
public class CollectFundAdapter extends BaseAdapter{

	/**
	 * Held by reference and must not be null, because getCount and getView call size() on it
	 * directly.
	 */
	private List<FundData> mFundDataList = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();    // Get singleton instance
	private Context mContext = null;
	
	public CollectFundAdapter(Context mContext, List<FundData> mFundDatas){
		this.mContext = mContext;
		mFundDataList = mFundDatas;
	}
	
	@Override
	public int getCount() {
		
		return mFundDataList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mFundDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// A fresh row is inflated and its views looked up once; a recycled row reuses the holder
		// from its tag instead.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.act_collect_fund_list_item, null);
			viewHolder.mPhoto = (ImageView) convertView
					.findViewById(R.id.fund_item_photo_iv);
			viewHolder.mTitle = (TextView) convertView
					.findViewById(R.id.fund_item_title_tv);
			viewHolder.mContent = (TextView) convertView
					.findViewById(R.id.fund_item_content_tv);
			viewHolder.mLineTv = (TextView) convertView
					.findViewById(R.id.line_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		FundData fundData = (FundData) getItem(position);
		
		imageLoader.displayImage(fundData.getPhoto(), viewHolder.mPhoto, DisplayImageOptionConfig.optionInfoImage(R.drawable.empty_photo));
		viewHolder.mTitle.setText(fundData.getTitle());
		// Whatever StringUtil.isEmpty treats as empty shows fixed placeholder text, so a recycled
		// row never keeps the previous item's description.
		if (StringUtil.isEmpty(fundData.getContent())) {
			viewHolder.mContent.setText("暂无描述");
		}else{
			viewHolder.mContent.setText(fundData.getContent());
		}
		
		// Only the last row hides the separator; for example, with 5 items, position 4 hides it.
		// Both branches set visibility because a recycled row may still carry the other state.
		if (position == mFundDataList.size() - 1) {
			viewHolder.mLineTv.setVisibility(View.GONE);
		}else{
			viewHolder.mLineTv.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * 更新Adapter
	 * @param fundDatas
	 */
	public void refreshAdapter(List<FundData> fundDatas){
		// The new list replaces the old reference, and notifyDataSetChanged makes the list call
		// getCount and getView again against it.
		mFundDataList = fundDatas;
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		public ImageView mPhoto;
		public TextView mTitle;
		public TextView mContent;
		public TextView mLineTv;
	}

}
