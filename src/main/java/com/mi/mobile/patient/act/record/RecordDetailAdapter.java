/*
 * Builds one detail page per record for a ViewPager, showing title, content, name, birthday, sex
 * icon, creation time and an attachment grid. instantiateItem inflates the page, adds it to the
 * pager and returns the view as the page key. isViewFromObject matches pages by identity, and
 * destroyItem removes the same view. A missing name or birthday (null, empty or the text "null")
 * is shown as "未填写".
 */
package com.mi.mobile.patient.act.record;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.common.AttachGridAdapter;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.presenter.data.RecordData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecordDetailAdapter extends PagerAdapter {
	private List<RecordData> mDataList;	
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public RecordDetailAdapter(Context cx, List<RecordData> paths) {
		mContext = cx;
		// The list is kept as passed; getCount reads its size on each call.
		mDataList = paths;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == (View) obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View cv = LayoutInflater.from(mContext).inflate(R.layout.record_detail_item, null);
		TextView titleTv = (TextView) cv.findViewById(R.id.record_item_title_tv);
		TextView contentTv = (TextView) cv.findViewById(R.id.record_item_content_tv);
		TextView nameTv = (TextView) cv.findViewById(R.id.record_item_name_tv);
		ImageView sexIv = (ImageView) cv.findViewById(R.id.record_item_sex_iv);
		TextView dateTv = (TextView) cv.findViewById(R.id.record_item_date_tv);
		TextView timeTv = (TextView) cv.findViewById(R.id.record_item_time_tv);

		RecordData info = mDataList.get(position);
		titleTv.setText(info.getTitle()+"");
		contentTv.setText(info.getContent()+"");
		if(info.getName() == null || info.getName().equals("") || info.getName().equals("null")){
			nameTv.setText("姓名: "+"未填写");
		}else{
			nameTv.setText("姓名: "+info.getName());						
		}
		if(info.getBirthday() == null || info.getBirthday().equals("") || info.getBirthday().equals("null")){
			dateTv.setText("出生日期: "+"未填写");	
		}else{
			dateTv.setText("出生日期: "+info.getBirthday());											
		}
		// Same timestamp formatting as the choose list; if parsing fails, the raw createTime
		// string is shown.
		String timeStr = info.getCreateTime();
		try {
			timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr)));
		} catch (Exception e) {
		}
		timeTv.setText("发布时间:"+timeStr);
		sexIv.setVisibility(View.VISIBLE);
		// A sex value of 2 shows the male icon; any other value, 0 included, shows the female
		// icon.
		if(info.getSex()==2){
			sexIv.setImageResource(R.drawable.sex_icon_male);
		}else{
			sexIv.setImageResource(R.drawable.sex_icon_female);
		}
		
		ExpandGridView attachExpandGridView = (ExpandGridView) cv.findViewById(R.id.attach_gridview);
		AttachGridAdapter attachGridAdapter;
		LinearLayout midAttachLL = (LinearLayout) cv.findViewById(R.id.record_item_attachment_ll);
		// The attachment section starts hidden and is shown, with a new grid adapter, only when
		// the record has at least one file.
		midAttachLL.setVisibility(View.GONE);
		if(info.getFileList() != null && info.getFileList().size()>0){
			midAttachLL.setVisibility(View.VISIBLE);
			attachGridAdapter = new AttachGridAdapter(mContext, info.getFileList());
			attachExpandGridView.setAdapter(attachGridAdapter);
		}
		
		((ViewPager) container).addView(cv, 0);
		return cv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key object is the page view itself, so removing it drops the page from the pager.
		container.removeView((View) object);
	}
}
