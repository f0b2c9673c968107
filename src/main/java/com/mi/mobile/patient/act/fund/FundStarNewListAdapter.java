/*
 * Turns each FundRecordData in a list into a row showing avatar, alias, amount, partly masked
 * mobile number and formatted time. The list is held by reference, so rows added by the caller's
 * code show up once notifyDataSetChanged is called. Avatars come from the BaseApplication.photoHm
 * cache when present, otherwise from ImageLoader.
 */
package com.mi.mobile.patient.act.fund;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.FundRecordData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FundStarNewListAdapter extends BaseAdapter{

	private LayoutInflater mInflater = null;
	private List<FundRecordData> mDataList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Keeps the caller's list itself; a null list is replaced with an empty one, so getCount
	 * returns 0.
	 */
	public FundStarNewListAdapter(Context context,List<FundRecordData> dataList){
		this.mInflater = LayoutInflater.from(context);
		if(dataList == null){
			mDataList = new ArrayList<FundRecordData>();
		}else{
			mDataList = dataList ;
		}
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and looks up its views, without reusing the passed-in
		// convertView.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.fund_star_new_list_item, null);
		holder.timeTv = (TextView) convertView.findViewById(R.id.star_item_new_time_tv);
		holder.mobileTv = (TextView) convertView.findViewById(R.id.star_item_new_mobile_tv);
		holder.photoIv = (RoundedImageView) convertView.findViewById(R.id.star_item_new_header_iv);
		holder.nameTv = (TextView) convertView.findViewById(R.id.star_item_new_name_tv);
		holder.amountTv = (TextView) convertView.findViewById(R.id.star_item_new_amount_tv);
		convertView.setTag(holder);
		
		FundRecordData data = mDataList.get(position);
		String photo = data.getPhoto();
		// A cached bitmap keyed by the photo string wins. Otherwise ImageLoader fetches the image
		// with default_avatar as its placeholder. A null or empty photo shows default_avatar
		// directly.
		if(photo != null && !photo.equals("")){
			Bitmap bitmap = BaseApplication.photoHm.get(photo);
			if(bitmap != null){
				holder.photoIv.setImageBitmap(bitmap);
			}else{
				imageLoader.displayImage(photo, holder.photoIv,
						DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),
						new AnimateFirstDisplayListener());
			}
		}else{
			holder.photoIv.setImageResource(R.drawable.default_avatar);
		}
		holder.nameTv.setText(data.getUserAlia() + "");
		holder.amountTv.setText(data.getAmount() +"");
		String mobile = data.getMobile();
		if(!StringUtil.isEmpty(mobile)){
			// Numbers longer than 7 characters keep the first 3 and everything from index 7, for
			// example 12345678901 becomes 123****8901; shorter numbers are shown as they are.
			if(mobile.length() > 7){
				// mask digits 4 to 7 of the number
				mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
			}
		}
		// A null or empty number becomes an empty string before it is set.
		if(StringUtil.isEmpty(mobile)){
			mobile = "";
		}
		holder.mobileTv.setText(mobile +"");
		//将时间戳转换为时间
		String  d = data.getCreateTime();
		try{
			d = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(d)));
		}catch(Exception e){
			e.printStackTrace();
		}
		holder.timeTv.setText(d+"");
		return convertView;
	}
	
	/**
	 * Holds one row's view references and is attached to the row as its tag.
	 */
	static class ViewHolder {
		/*时间*/
		public TextView timeTv;
		/*手机号*/
		public TextView mobileTv;
		/*头像*/
		public RoundedImageView photoIv;
		/*名称*/
		public TextView nameTv;
		/*金额*/
		public TextView amountTv;
		
		
	}
}
