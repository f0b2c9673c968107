/*
 * Fills list rows from ExpertData records using the act_mexpert_list_item layout: name, career
 * length, title, department, hospital, praise, collect and reply counts, praise and collect icons,
 * and an avatar. getView reads the record from mDataList at the given position and reuses recycled
 * rows through a ViewHolder kept in the view's tag. The avatar comes from the
 * BaseApplication.photoHm cache when present and from ImageLoader otherwise. When the record has
 * no photo, expert_male is shown.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.ExpertData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExpertAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	
	private List<ExpertData> mDataList;
	
	private Activity mAct;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * A null list becomes an empty one so getCount can call size(); otherwise the caller's list is
	 * kept by reference.
	 */
	public ExpertAdapter(Activity act, List<ExpertData> dataList) {
		mAct = act;
		mInflater = LayoutInflater.from(act);
		if (dataList == null) {
			mDataList = new ArrayList<ExpertData>();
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
		// Returns the position index, not the record; getView reads mDataList itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and findViewById happen only for a fresh row; a recycled row supplies its
		// holder through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.act_mexpert_list_item, null);
			holder.headerIv = (ImageView)convertView.findViewById(R.id.expert_item_header_iv);
			holder.nameTv = (TextView)convertView.findViewById(R.id.expert_item_name_tv);
			holder.topCareerLifeTv = (TextView)convertView.findViewById(R.id.expert_item_careerlife_tv);
			holder.topWorktitleTv = (TextView)convertView.findViewById(R.id.expert_item_worktitle_tv);
			holder.departTv = (TextView)convertView.findViewById(R.id.expert_item_depart_tv);
			holder.topHospitalTv = (TextView)convertView.findViewById(R.id.expert_item_hospital_tv);
			holder.praiseIv = (ImageView)convertView.findViewById(R.id.expert_item_praise_iv);
			holder.collectIv = (ImageView)convertView.findViewById(R.id.expert_item_collect_iv);
			holder.praiseTv = (TextView)convertView.findViewById(R.id.expert_item_praise_tv);
			holder.collectTv = (TextView)convertView.findViewById(R.id.expert_item_collect_tv);
			holder.shareTv = (TextView)convertView.findViewById(R.id.expert_item_resave_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ExpertData info = mDataList.get(position);
		holder.nameTv.setText(info.getNickName() + "");
		// When StringUtil.isEmpty reports the career life empty, the row shows a "not filled in"
		// text; otherwise the value is wrapped, so "5" becomes 医龄5年.
		if(StringUtil.isEmpty(info.getCareerLife())){
			holder.topCareerLifeTv.setText("医龄未填写");
		} else{
			holder.topCareerLifeTv.setText("医龄" + info.getCareerLife() + "年");
		}
		holder.topWorktitleTv.setText(info.getWorkTitle());
		holder.departTv.setText(info.getDepartment() + "");
		holder.topHospitalTv.setText(info.getHospital() + "");
		holder.praiseTv.setText(info.getPraiseHNum() + "");
		holder.collectTv.setText(info.getCollectNum() + "");
		holder.shareTv.setText(info.getReplyNum() + "");
		// Both icons are set in every branch on every call, so a recycled row never keeps the
		// collected or praised state of the record it showed before.
		if(info.isCollected()){
			holder.collectIv.setImageResource(R.drawable.icon_collect_yes_39);
		} else{
			holder.collectIv.setImageResource(R.drawable.icon_collect_no_39);
		}
		if(info.isPraised()){
			holder.praiseIv.setImageResource(R.drawable.icon_praise_yes_38);
		} else{
			holder.praiseIv.setImageResource(R.drawable.icon_praise_no_38);
		}
		
		// Cancels a pending avatar load so that a recycled row does not later receive another
		// row's image.
		imageLoader.cancelDisplayTask(holder.headerIv);
		if (info.getPhoto() != null && !info.getPhoto().equals("")) {
			Bitmap b = BaseApplication.photoHm.get(info.getPhoto());
			if (b != null) {
				holder.headerIv.setImageBitmap(b);
			} else {
				imageLoader.displayImage(info.getPhoto() + "",
						holder.headerIv,
						DisplayImageOptionConfig.optionInfo(),
						new AnimateFirstDisplayListener());
			}
		} else {
			holder.headerIv.setImageResource(R.drawable.expert_male);
		}
		return convertView;
	}
	
	/**
	 * Child views are looked up once per inflated row and reused while the row is recycled.
	 */
	static class ViewHolder {
		public ImageView headerIv;
		public TextView nameTv;
		public TextView topCareerLifeTv;
		public TextView topWorktitleTv;
		public TextView departTv;
		public TextView topHospitalTv;
		public ImageView praiseIv;
		public ImageView collectIv;
		public TextView praiseTv;
		public TextView collectTv;
		public TextView shareTv;
	}

}
