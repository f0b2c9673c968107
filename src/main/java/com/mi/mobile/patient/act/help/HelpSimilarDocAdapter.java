/*
 * Builds one row per ReplyData in a list shared with its owner, showing an article icon, title,
 * time and a count, and opens a web detail screen for that article when it is tapped. Because the
 * list is held by reference, the owner's changes appear after notifyDataSetChanged.
 */
package com.mi.mobile.patient.act.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HelpSimilarDocAdapter extends BaseAdapter{

	private LayoutInflater mInflater = null;
	private List<ReplyData> mDataList;
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public HelpSimilarDocAdapter(Context context, List<ReplyData> dataList) {
		mContext=context;
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty list, so the count is 0 instead of a failure.
		if (dataList == null) {
			mDataList = new ArrayList<ReplyData>();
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
		// Returns the position itself; getView takes the ReplyData straight from mDataList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Every call inflates a new row and ignores the recycled convertView, so no view state
		// from another position is reused.
		convertView = mInflater.inflate(R.layout.help_similar_doc_list_item, null);
		holder.itemLL=(LinearLayout)convertView.findViewById(R.id.help_similar_doc_item_ll);
		holder.docNormalRl=(RelativeLayout)convertView.findViewById(R.id.doc_item_rl);
		holder.docTipRl=(RelativeLayout)convertView.findViewById(R.id.doc_item_tip_rl);
		holder.docTipTv=(TextView)convertView.findViewById(R.id.doc_item_tips_tv);
		holder.docTitleTv=(TextView)convertView.findViewById(R.id.doc_item_title_tv);
		holder.docTimeTv=(TextView)convertView.findViewById(R.id.doc_item_time_tv);
		holder.docReplyNumTv=(TextView)convertView.findViewById(R.id.doc_item_reply_tv);
		holder.docIconIv=(ImageView)convertView.findViewById(R.id.doc_item_icon_iv);
		
		
		convertView.setTag(holder);
		
		final ReplyData replyData = mDataList.get(position);
		
		// Each row hides the tip area and shows the normal article area; the tip views are bound
		// but never filled.
		holder.docTipRl.setVisibility(View.GONE);
		holder.docNormalRl.setVisibility(View.VISIBLE);
		/******************************文章载体部分**********************************************/
		Bitmap bitmap = null;
		// The icon uses a cached bitmap from BaseApplication.photoHm keyed by getTmpPhoto when one
		// exists, and otherwise is loaded asynchronously with display options built from
		// R.drawable.signin_local_gallry.
		bitmap = BaseApplication.photoHm.get(replyData.getTmpPhoto());
		if(bitmap!=null){
			holder.docIconIv.setImageBitmap(bitmap);
		}else{
			imageLoader.displayImage(replyData.getTmpPhoto(),holder.docIconIv,DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),new AnimateFirstDisplayListener());
		}
		// Concatenating with "" shows a null content as the text "null" instead of throwing.
		holder.docTitleTv.setText(replyData.getContent()+"");
		String timeStr2 = replyData.getCreateTime();
		try {
			// A numeric timestamp string is formatted for display; if parsing or formatting
			// throws, the raw createTime string stays.
			timeStr2 = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr2)));
		} catch (Exception e) {
		}
		holder.docTimeTv.setText(timeStr2);
		// getTmpNum is shown in the reply-count view.
		holder.docReplyNumTv.setText(replyData.getTmpNum()+"");
		// Only the normal area responds to taps; it passes the remote id, web URL, content as
		// "title", and ConstData.DOC_TYPE as a string under "web_type".
		holder.docNormalRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,WebDetailActivity.class);
				intent.putExtra("remote_id", replyData.getRemoteId()); 
				intent.putExtra("web_url", replyData.getTmpWebUrl());
				intent.putExtra("title", replyData.getContent());
				intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	
	/**
	 * Groups the row's views; it is set as the tag but getView always inflates again and never
	 * reads it.
	 */
	static class ViewHolder{
		public ImageView docIconIv;
		private LinearLayout itemLL;
		public RelativeLayout docNormalRl;
		public RelativeLayout docTipRl;
		public TextView docTipTv;
		public TextView docTitleTv;
		public TextView docTimeTv;
		public TextView docReplyNumTv;
	}

}
