/*
 * Binds search hits to list rows, each with a photo, a title, an optional catalog line and a
 * divider. The list passed in is held by reference, so a caller that changes it and then calls
 * notifyDataSetChanged sees the change in the rows; a null list becomes an empty one. Photos come
 * first from BaseApplication.photoHm, keyed by the photo string, and otherwise from the image
 * loader.
 */
package com.mi.mobile.patient.act.search.index;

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
import com.mi.mobile.patient.presenter.data.SearchIndexData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class IndexSearchCommonAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<SearchIndexData> mDataList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int mFilterType = 4;
	
	public IndexSearchCommonAdapter(Context context, List<SearchIndexData> dataList, int filterType) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (dataList == null) {
			mDataList = new ArrayList<SearchIndexData>();
		} else {
			mDataList = dataList;
		}
		mFilterType = filterType;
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
		// Every call inflates a fresh row and fills a new holder; the convertView passed in is not
		// reused.
		ViewHolder holder = new ViewHolder();
		SearchIndexData sData = mDataList.get(position);
		convertView = mInflater.inflate(R.layout.index_search_list_item, null);

		holder.photoIv = (ImageView) convertView.findViewById(R.id.index_search_item_photo_iv);
		holder.titleTv = (TextView) convertView.findViewById(R.id.index_search_item_title_tv);
		holder.catalogTv = (TextView) convertView.findViewById(R.id.index_search_item_catalog_tv);
		holder.lineTv = (TextView) convertView.findViewById(R.id.line_tv);

		convertView.setTag(holder);
		
		// A null or empty photo shows the empty_photo drawable. Otherwise a cached bitmap is used,
		// and only on a cache miss does the image loader fetch the photo, with empty_photo as its
		// placeholder option.
		if (sData.getPhoto() != null && !sData.getPhoto().equals("")) {
			Bitmap bitmap = BaseApplication.photoHm.get(sData.getPhoto());
			if (bitmap != null) {
				holder.photoIv.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(sData.getPhoto(), holder.photoIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.empty_photo), new AnimateFirstDisplayListener());
			}
		} else {
			holder.photoIv.setImageResource(R.drawable.empty_photo);
		}
		
		// StringBuilder.append turns a null title into the text "null" instead of throwing.
		holder.titleTv.setText(new StringBuilder().append(sData.getTitle()).toString());
		// The catalog view is set to GONE rather than INVISIBLE, so an empty catalog takes no
		// space.
		if (StringUtil.isEmpty(sData.getCatalog())) {
			holder.catalogTv.setVisibility(View.GONE);
		} else {
			holder.catalogTv.setVisibility(View.VISIBLE);
			holder.catalogTv.setText(new StringBuilder().append(sData.getCatalog()).toString());
		}
		
		// The divider is hidden under the last row only. With 3 items, position 2 hides it and
		// positions 0 and 1 show it.
		if (position == mDataList.size() - 1) {
			holder.lineTv.setVisibility(View.GONE);
		} else {
			holder.lineTv.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds the four views found in one inflated row.
	 */
	static class ViewHolder {
		public ImageView photoIv;
		public TextView titleTv;
		public TextView catalogTv;
		public TextView lineTv;
	}

}
