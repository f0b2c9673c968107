/*
 * Builds one list row for each FundRecordData in the list it is given. Positions 0–2 get medal
 * images, and later rows show their 1-based position as text. Each row also gets an avatar (memory
 * cache, asynchronous load or default image), the user alias, the amount and 0–5 grade icons. The
 * list reference is kept rather than copied, so the count and rows follow the caller's list after
 * notifyDataSetChanged.
 */
package com.mi.mobile.patient.act.fund;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.FundRecordData;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FundStarRankListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	
	private List<FundRecordData> mDataList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	public FundStarRankListAdapter(Context context,List<FundRecordData> dataList){
		this.mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if(dataList == null){
			mDataList = new ArrayList<FundRecordData>();
		}else{
			// The caller's list is kept by reference, so rows added or removed there show up on
			// the next notifyDataSetChanged.
			mDataList = dataList;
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
		ViewHolder holder;
		holder = new ViewHolder();
		// A new row is inflated on every call and convertView is not reused, so every holder
		// starts from the layout's defaults.
		convertView = mInflater.inflate(R.layout.fund_star_rank_list_item, null);
		holder.rankIv = (ImageView)convertView.findViewById(R.id.star_item_rank_iv);
		holder.rankTv = (TextView) convertView.findViewById(R.id.star_item_rank_tv);
		holder.photoIv = (RoundedImageView)convertView.findViewById(R.id.star_item_header_iv);
		holder.nameTv = (TextView) convertView.findViewById(R.id.star_item_name_tv);
		holder.amountTv = (TextView) convertView.findViewById(R.id.star_item_amount_tv);
		holder.grade1Iv = (ImageView)convertView.findViewById(R.id.star_item_grade_1_iv);
		holder.grade2Iv = (ImageView)convertView.findViewById(R.id.star_item_grade_2_iv);
		holder.grade3Iv = (ImageView)convertView.findViewById(R.id.star_item_grade_3_iv);
		holder.grade4Iv = (ImageView)convertView.findViewById(R.id.star_item_grade_4_iv);
		holder.grade5Iv = (ImageView)convertView.findViewById(R.id.star_item_grade_5_iv);
		
		convertView.setTag(holder);
		
		FundRecordData rec = mDataList.get(position);
		// The rank shown comes from the list position, not from a field of the record. For
		// example, position 3 falls to default and shows "4", while positions 0–2 show medal
		// images instead of a number.
		switch (position) {
		case 0:
			holder.rankTv.setVisibility(View.GONE);
			holder.rankIv.setVisibility(View.VISIBLE);
			holder.rankIv.setImageResource(R.drawable.fund_star_no1);
			break;
		case 1:
			holder.rankTv.setVisibility(View.GONE);
			holder.rankIv.setVisibility(View.VISIBLE);
			holder.rankIv.setImageResource(R.drawable.fund_star_no2);
			break;
		case 2:
			holder.rankTv.setVisibility(View.GONE);
			holder.rankIv.setVisibility(View.VISIBLE);
			holder.rankIv.setImageResource(R.drawable.fund_star_no3);
			break;
		default:
			holder.rankIv.setVisibility(View.GONE);
			holder.rankTv.setVisibility(View.VISIBLE);
			holder.rankTv.setText((position+1)+"");
			break;
		}
		
		// Same avatar order as the fragment: cached bitmap, then ImageLoader with default_avatar
		// as its placeholder option, then default_avatar when there is no URL.
		String photoStr = rec.getPhoto();
		if (photoStr != null&&!photoStr.equals("")) {
			Bitmap bitmap = BaseApplication.photoHm.get(photoStr);
			if (bitmap != null) {
				holder.photoIv.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(photoStr, holder.photoIv,
						DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),
						new AnimateFirstDisplayListener());
			}
		} else {
			holder.photoIv.setImageResource(R.drawable.default_avatar);
		}
		
		holder.nameTv.setText(rec.getUserAlia()+"");
		holder.amountTv.setText(rec.getAmount()+"");
		
		// Every icon is reset to visible before the switch, so a grade outside 0–5 shows all five.
		// For example, grade 2 hides icons 3 to 5.
		holder.grade1Iv.setVisibility(View.VISIBLE);
		holder.grade2Iv.setVisibility(View.VISIBLE);
		holder.grade3Iv.setVisibility(View.VISIBLE);
		holder.grade4Iv.setVisibility(View.VISIBLE);
		holder.grade5Iv.setVisibility(View.VISIBLE);
		
		switch (rec.getGrade()) {
		case 0:
			holder.grade1Iv.setVisibility(View.GONE);
			holder.grade2Iv.setVisibility(View.GONE);
			holder.grade3Iv.setVisibility(View.GONE);
			holder.grade4Iv.setVisibility(View.GONE);
			holder.grade5Iv.setVisibility(View.GONE);
			break;
		case 1:
			holder.grade1Iv.setVisibility(View.VISIBLE);
			holder.grade2Iv.setVisibility(View.GONE);
			holder.grade3Iv.setVisibility(View.GONE);
			holder.grade4Iv.setVisibility(View.GONE);
			holder.grade5Iv.setVisibility(View.GONE);
			break;
		case 2:
			holder.grade1Iv.setVisibility(View.VISIBLE);
			holder.grade2Iv.setVisibility(View.VISIBLE);
			holder.grade3Iv.setVisibility(View.GONE);
			holder.grade4Iv.setVisibility(View.GONE);
			holder.grade5Iv.setVisibility(View.GONE);
			break;
		case 3:
			holder.grade1Iv.setVisibility(View.VISIBLE);
			holder.grade2Iv.setVisibility(View.VISIBLE);
			holder.grade3Iv.setVisibility(View.VISIBLE);
			holder.grade4Iv.setVisibility(View.GONE);
			holder.grade5Iv.setVisibility(View.GONE);
			break;
		case 4:
			holder.grade1Iv.setVisibility(View.VISIBLE);
			holder.grade2Iv.setVisibility(View.VISIBLE);
			holder.grade3Iv.setVisibility(View.VISIBLE);
			holder.grade4Iv.setVisibility(View.VISIBLE);
			holder.grade5Iv.setVisibility(View.GONE);
			break;
		case 5:
			holder.grade1Iv.setVisibility(View.VISIBLE);
			holder.grade2Iv.setVisibility(View.VISIBLE);
			holder.grade3Iv.setVisibility(View.VISIBLE);
			holder.grade4Iv.setVisibility(View.VISIBLE);
			holder.grade5Iv.setVisibility(View.VISIBLE);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views, looked up once per inflated row and stored as the row's tag.
	 */
	static class ViewHolder {
		public ImageView rankIv;
		public TextView rankTv;
		public RoundedImageView photoIv;
		public TextView nameTv;
		public TextView amountTv;
		public ImageView grade1Iv,grade2Iv,grade3Iv,grade4Iv,grade5Iv;
	}
}
