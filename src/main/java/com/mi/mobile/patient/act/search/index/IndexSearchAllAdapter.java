/*
 * Renders a flat list of search results in which each SearchIndexData entry is a section header, a
 * result row or a "view more" link, picked by its item type, while its data type (1 to 9) picks
 * the label text and the click target. getView inflates a fresh view on every call and never
 * reuses convertView. Data type 2 is drawn as a grid that is backed by a nested
 * IndexSuccessfulCaseAdapter. Every other type is drawn as a single row that opens
 * WebDetailActivity. The "more" link opens SearchIndexMoreActivity using the static keyword of
 * IndexSearchAllFragment.
 */
package com.mi.mobile.patient.act.search.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.search.SearchIndexMoreActivity;
import com.mi.mobile.patient.act.successcase.SuccessfulCaseDetailActivity;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.fragments.adapter.IndexSuccessfulCaseAdapter;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.presenter.data.SearchIndexData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class IndexSearchAllAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context mContext;
	/**
	 * The constructor stores the caller's list reference directly, so any change the fragment
	 * makes to that list is shown after notifyDataSetChanged.
	 */
	private List<SearchIndexData> mDataList;

	/**
	 * The shared loader singleton is used only for photos that are not already in
	 * BaseApplication.photoHm.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Replaced each time a grid row is built, so it only ever refers to the most recently created
	 * grid adapter.
	 */
	private IndexSuccessfulCaseAdapter mAdapter;

	public IndexSearchAllAdapter(Context context, List<SearchIndexData> dataList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty list, so getCount returns 0 instead of throwing.
		if(dataList == null) {
			mDataList = new ArrayList<SearchIndexData>();
		}else {
			mDataList = dataList;
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the SearchIndexData at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built for each call from the entry's item type, so scrolling re-inflates
		// every row.
		SearchIndexData data = mDataList.get(position);
		// item type: 0 = section title, 1 = data row, 2 = "more" link
		switch (data.getItemType()) {
			case 0:{
				convertView = generateTitleView(data);
				break;
			}
			case 1: {
				convertView = generateDataView(data);
				break;
			}
			case 2: {
				convertView = generateMoreView(data);
				break;
			}
			default:
				break;
		}
		return convertView;
	}

	/**
	 * Data types 1 to 9 each get a fixed header label; any other type keeps whatever text the
	 * layout defines.
	 */
	private View generateTitleView(SearchIndexData data){
		ViewHolder holder = new ViewHolder();
		View convertView = mInflater.inflate(R.layout.fragment_search_chat_item_title, null);
		holder.titleTv = (TextView) convertView.findViewById(R.id.name);
		convertView.setTag(holder);
		switch (data.getDataType()){
			case 1: {
				holder.titleTv.setText("医讯");
				break;
			}
			case 2: {
				holder.titleTv.setText("成功病案");
				break;

			}
			case 3: {
				holder.titleTv.setText("经典病案");
				break;
			}
			case 4: {
				holder.titleTv.setText("资料");
				break;
			}
			case 5: {
				holder.titleTv.setText("疗法");
				break;
			}
			case 6: {
				holder.titleTv.setText("药品");
				break;
			}
			case 7: {
				holder.titleTv.setText("专家");
				break;
			}
			case 8: {
				holder.titleTv.setText("医院");
				break;
			}
			case 9: {
				holder.titleTv.setText("病友故事");
				break;
			}
		}

		return convertView;
	}

	/**
	 * Example: an entry with data type 2 becomes a grid of its case list, and tapping a cell opens
	 * SuccessfulCaseDetailActivity with "case_id". Data type 5 instead becomes a list row whose
	 * tap sends web_type THERAPY_TYPE.
	 */
	private View generateDataView(final SearchIndexData data){
		ViewHolder holder = new ViewHolder();
		View convertView = null;
		// data type 2 (successful cases) is shown as a grid
		if(data.getDataType() == 2){
			convertView = mInflater.inflate(R.layout.index_search_all_grid,null);
			holder.gridView = (ExpandGridView)convertView.findViewById(R.id.case_gridview);
			final List<CaseData> dataList = data.getCaseList();
			mAdapter = new IndexSuccessfulCaseAdapter(mContext, dataList);
			holder.gridView.setAdapter(mAdapter);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The case list captured from the entry is indexed by the grid position, and
					// null cases are skipped without opening anything.
					CaseData data = dataList.get(position);
					if(data != null){
						Intent intent = new Intent(mContext, SuccessfulCaseDetailActivity.class);
						intent.putExtra("case_id",data.getRemoteId());
						mContext.startActivity(intent);
					}

				}
			});
		}else {
			convertView = mInflater.inflate(R.layout.index_search_list_item,null);
			holder.itemRl = (RelativeLayout)convertView.findViewById(R.id.index_search_item_rl);
			holder.photoIv = (ImageView)convertView.findViewById(R.id.index_search_item_photo_iv);
			holder.titleTv = (TextView)convertView.findViewById(R.id.index_search_item_title_tv);
			holder.catalogTv = (TextView)convertView.findViewById(R.id.index_search_item_catalog_tv);
			convertView.setTag(holder);

			// A null or empty photo shows the placeholder. A bitmap cached under the photo URL is
			// used directly. Otherwise the image is loaded asynchronously with the placeholder as
			// its fallback.
			if(data.getPhoto() != null && !data.getPhoto().equals("")){
				Bitmap bitmap = BaseApplication.photoHm.get(data.getPhoto());
				if(bitmap!=null){
					holder.photoIv.setImageBitmap(bitmap);
				}else{
					imageLoader.displayImage(data.getPhoto(), holder.photoIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.empty_photo), new AnimateFirstDisplayListener());
				}
			}else{
				holder.photoIv.setImageResource(R.drawable.empty_photo);
			}

			// Concatenating with an empty string yields a String, and a null title becomes the
			// text "null".
			holder.titleTv.setText(data.getTitle()+"");
			// An empty catalog hides its TextView entirely, so the row layout closes the gap.
			if(StringUtil.isEmpty(data.getCatalog())){
				holder.catalogTv.setVisibility(View.GONE);
			}else{
				holder.catalogTv.setVisibility(View.VISIBLE);
				holder.catalogTv.setText(data.getCatalog() + "");
			}
			// The extras are filled the same way for every type, and only web_type varies. Types
			// 1, 3, 4 and 9 send DOC_TYPE, 5 sends THERAPY_TYPE, 6 DRUG_TYPE, 7 DOCTOR_TYPE and 8
			// HOSPITAL_TYPE. Any other type starts no activity.
			holder.itemRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WebDetailActivity.class);
					intent.putExtra("remote_id",data.getDocId());
					intent.putExtra("web_url",data.getWebUrl());
					intent.putExtra("title",data.getTitle());
					intent.putExtra("web_content",data.getContent() + "");
					switch (data.getDataType()) {
						case 1: {
							intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
							mContext.startActivity(intent);
							break;
						}

						case 3: {
							intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
							mContext.startActivity(intent);
							break;
						}
						case 4: {
							intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
							mContext.startActivity(intent);
							break;
						}
						case 5: {
							intent.putExtra("web_type", String.valueOf(ConstData.THERAPY_TYPE));
							mContext.startActivity(intent);
							break;
						}
						case 6: {
							intent.putExtra("web_type", String.valueOf(ConstData.DRUG_TYPE));
							mContext.startActivity(intent);
							break;
						}
						case 7: {
							intent.putExtra("web_type", String.valueOf(ConstData.DOCTOR_TYPE));
							mContext.startActivity(intent);
							break;
						}
						case 8: {
							intent.putExtra("web_type", String.valueOf(ConstData.HOSPITAL_TYPE));
							mContext.startActivity(intent);

							break;
						}
						case 9: {
							intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
							mContext.startActivity(intent);
							break;
						}

						default:
							break;

					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Builds the footer link for one section, with a label for each data type from 1 to 9.
	 */
	private View generateMoreView(final SearchIndexData data){
		ViewHolder holder = new ViewHolder();
		View convertView = mInflater.inflate(R.layout.fragment_search_chat_item_more, null);
		holder.titleTv = (TextView)convertView.findViewById(R.id.name);
		convertView.setTag(holder);
		switch (data.getDataType()){
			case 1:{
				holder.titleTv.setText("查看更多医讯搜索结果");
				break;
			}
			case 2:{
				holder.titleTv.setText("查看更多成功病案搜索结果");
				break;
			}
			case 3:{
				holder.titleTv.setText("查看更多经典病案搜索结果");
				break;
			}
			case 4:{
				holder.titleTv.setText("查看更多资料搜索结果");
				break;
			}
			case 5:{
				holder.titleTv.setText("查看更多疗法搜索结果");
				break;
			}
			case 6:{
				holder.titleTv.setText("查看更多药品搜索结果");
				break;
			}
			case 7:{
				holder.titleTv.setText("查看更多专家搜索结果");
				break;
			}
			case 8:{
				holder.titleTv.setText("查看更多医院搜索结果");
				break;
			}
			case 9:{
				holder.titleTv.setText("查看更多病友故事搜索结果");
				break;
			}
		}
		// The tap passes the data type as an int extra "type", so the next screen can search
		// within that single category.
		holder.titleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchIndexMoreActivity.class);
				intent.putExtra("type", data.getDataType());
				// The keyword is read when the link is tapped, not when the row is bound, so it
				// reflects the latest search.
				intent.putExtra("keyword", IndexSearchAllFragment.keyword);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views found while building one row and is attached as the view's tag.
	 */
	static class ViewHolder {
		public RelativeLayout itemRl;
		public TextView lineTv;
		public ImageView photoIv;
		public TextView titleTv;
		public TextView catalogTv;
		public ExpandGridView gridView;
	}

}
