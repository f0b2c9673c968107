/*
 * Turns each HelpInfoData in a list shared with its owner into a row showing the author's avatar,
 * display name, post time, reply count and title, and opens that post's detail screen when the row
 * is tapped. The list is held by reference, so the rows follow whatever the owner adds or clears
 * once notifyDataSetChanged is called.
 */
package com.mi.mobile.patient.act.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HelpSimilarAdapter extends BaseAdapter{

	private LayoutInflater mInflater = null;
	private List<HelpInfoData> mDataList;
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public HelpSimilarAdapter(Context context, List<HelpInfoData> dataList) {
		mContext=context;
		mInflater = LayoutInflater.from(context);
		// A null list is replaced with an empty one, so getCount and getView always have a list to
		// read.
		if (dataList == null) {
			mDataList = new ArrayList<HelpInfoData>();
		}
		else {
			mDataList = dataList;
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the HelpInfoData; getView reads rows from mDataList
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call and the passed convertView is not reused, so nothing
		// set on an earlier row carries into this one.
		convertView = mInflater.inflate(R.layout.help_similar_list_item, null);
		holder.itemLL=(LinearLayout)convertView.findViewById(R.id.help_similar_item_ll);
		holder.headerIv=(RoundedImageView)convertView.findViewById(R.id.similar_item_avatar_iv);
		holder.nickTv=(TextView)convertView.findViewById(R.id.similar_item_nick_tv);
		holder.timeTv=(TextView)convertView.findViewById(R.id.similar_item_time_tv);
		holder.numTv=(TextView)convertView.findViewById(R.id.similar_item_reply_tv);
		holder.contentTv=(TextView)convertView.findViewById(R.id.similar_item_title_tv);
		holder.lineTv=(TextView)convertView.findViewById(R.id.similar_item_line_tv);
		
		convertView.setTag(holder);
		
		holder.headerIv.setVisibility(View.VISIBLE);
		holder.nickTv.setVisibility(View.VISIBLE);
		holder.lineTv.setVisibility(View.VISIBLE);
		
		final HelpInfoData info = mDataList.get(position);
		// Avatar order: a bitmap already held in BaseApplication.photoHm under the avatar URL is
		// used directly, otherwise the image loader fetches it asynchronously, and a null or empty
		// URL gets the default avatar.
		if(info.getUserData().getAvatar()!=null && !info.getUserData().getAvatar().equals("")){
			Bitmap bitmap =BaseApplication.photoHm.get(info.getUserData().getAvatar());
			if(bitmap!=null){
				holder.headerIv.setImageBitmap(bitmap);
			}else{
				imageLoader.displayImage(info.getUserData().getAvatar(),holder.headerIv, DisplayImageOptionConfig.optionInfo(),new HeaderFirstDisplayListener());
			}
		}else{
			holder.headerIv.setImageResource(R.drawable.default_avatar);
		}
		// The shown name comes from UserUtils using the nick and the user object id, and is then
		// rendered as HTML, so markup in it is interpreted.
		String name = UserUtils.getUserRemarkName(info.getUserData().getNick(),info.getUserData().getUserObjId());
		holder.nickTv.setText(Html.fromHtml(name));
		String timeStr = info.getCreateTime();
		// createTime is expected to be a numeric timestamp string; if parsing or formatting
		// throws, the raw string is shown instead.
		try {
			timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr)));
		} catch (Exception e) {
		}
		holder.timeTv.setText(timeStr);
		// The title goes through SmileUtils so emoticon codes become spans, and SPANNABLE keeps
		// them.
		holder.contentTv.setText(SmileUtils.getSmiledText(mContext, info.getTitle()), TextView.BufferType.SPANNABLE);
		holder.numTv.setText(info.getReplyNum()+"");
		// info is final so the listener captures this row's item; a tap sends its remote id as
		// "remote_id".
		holder.itemLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,HelpInfoDetailActivity.class);
				intent.putExtra("remote_id", info.getRemoteId()); 
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * Holds the row's views; it is attached as the tag, but getView never reads it back.
	 */
	static class ViewHolder{
		private LinearLayout itemLL; 
		private RoundedImageView headerIv; 
		private TextView nickTv;
		private TextView timeTv;
		private TextView numTv;
		private TextView contentTv;
		private TextView lineTv;
		
	}

}
