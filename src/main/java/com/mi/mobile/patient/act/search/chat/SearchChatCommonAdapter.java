/*
 * Binds chat search results to list rows, choosing the avatar and whether the message line shows
 * from each item's data type. For each call, getView inflates a fresh row, fills a ViewHolder with
 * its views and reads the item at that position from the list given to the constructor.
 */
package com.mi.mobile.patient.act.search.chat;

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
import com.mi.mobile.patient.presenter.data.SearchChatData;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchChatCommonAdapter extends BaseAdapter{
	//activity 传过来的context
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<SearchChatData> mDataList = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public SearchChatCommonAdapter(Context context, List<SearchChatData> dataList, int type){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// A null list becomes an empty one, so getCount returns 0. Otherwise the caller's list is
		// kept, so later changes to it appear after notifyDataSetChanged.
		if (dataList == null) {
			mDataList = new ArrayList<SearchChatData>();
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
		return position;
	}

	@Override
	public long getItemId(int position){
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=new ViewHolder();
		View layout = null;
		layout = mInflater.inflate(R.layout.fragment_search_chat_common_list_item, null);
		holder.photoIv =(ImageView)layout.findViewById(R.id.avatar);
		holder.titleTv=(TextView)layout.findViewById(R.id.name);
		holder.contentTv=(TextView)layout.findViewById(R.id.message);
		holder.lineTv=(TextView)layout.findViewById(R.id.line_tv);
		layout.setTag(holder);
		
		SearchChatData chatData= mDataList.get(position);
		// The message is reset to visible first because cases 1 and 3 hide it. Type 2 and unknown
		// types keep it shown.
		holder.contentTv.setVisibility(View.VISIBLE);
		switch (chatData.getDataType()) {
		case 1:
			holder.contentTv.setVisibility(View.GONE);
			// With no photo the row gets the default avatar. Otherwise a cached bitmap keyed by
			// the photo string is used if present, else the image loads asynchronously with the
			// default avatar as placeholder.
			if (chatData.getPhoto()==null || chatData.getPhoto().equals("")) {
				holder.photoIv.setImageResource(R.drawable.default_avatar);
			}else {
				Bitmap bitmap = BaseApplication.photoHm.get(chatData.getPhoto());
				if(bitmap != null){
					holder.photoIv.setImageBitmap(bitmap);
				} else {
					imageLoader.displayImage(chatData.getPhoto(), holder.photoIv,DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar), new AnimateFirstDisplayListener());
				}
			}
			break;
		case 2:
			holder.photoIv.setImageResource(R.drawable.group_logo);
			break;
		case 3:
			holder.contentTv.setVisibility(View.GONE);
			holder.photoIv.setImageResource(R.drawable.icon_chat_room);
			break;
		default:
			break;
		}
		// Concatenating with an empty string turns a null title or content into the text "null"
		// instead of throwing.
		holder.titleTv.setText(""+chatData.getTitle());
		holder.contentTv.setText(""+chatData.getContent());
		// no divider line under the last item
		if (position == mDataList.size()-1) {
			holder.lineTv.setVisibility(View.GONE);
		} else {
			holder.lineTv.setVisibility(View.VISIBLE);
		}
		return layout;
	}
	
	static class ViewHolder
	{
		public ImageView photoIv;
		public TextView titleTv;
		public TextView contentTv;
		public TextView lineTv;
	}

}
