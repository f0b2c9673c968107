/*
 * Builds the rows of the pushed-information list from the InfomationData list that the activity
 * shares. Each row is inflated fresh with a header showing the entry's modified time, then one sub
 * view per child entry from getInfoList. A lone child gets the detailed layout with content,
 * author and a medium-size photo, while two or more children get a large first tile followed by
 * small tiles, all with small-size photos. Photos come from the BaseApplication.photoHm bitmap
 * cache when present, and otherwise from the universal image loader. Tapping a tile opens
 * WebDetailActivity for that child.
 */
package com.mi.mobile.patient.act.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.data.FileData;
import com.mi.mobile.patient.data.InfomationData;
import com.mi.mobile.patient.data.UserData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PushInfoListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater = null;
	private List<InfomationData> mDataList;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * A null list is replaced by an empty one, so getCount returns 0; otherwise the caller's list
	 * is kept by reference, so its later changes show after notifyDataSetChanged.
	 */
	public PushInfoListAdapter(Context context, List<InfomationData> dataList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (dataList == null) {
			mDataList = new ArrayList<InfomationData>();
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
		// Returns the position itself rather than the data entry; getView reads mDataList
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not used: every call inflates a new row, so each row gets its own holder.
		ViewHolder holder = new ViewHolder();
		View InfoItem = mInflater
				.inflate(R.layout.tabmain_sickcase_list_item, null);
		holder.bottomItemLL = (LinearLayout) InfoItem
				.findViewById(R.id.sickcase_item_bottom_ll);
		InfoItem.setTag(holder);
		// Empties the bottom container so that it holds only the header and the child views added
		// below.
		holder.bottomItemLL.removeAllViews();
		
		final InfomationData mInfoData = mDataList.get(position);
		
		//title
		View sub01 = mInflater.inflate(R.layout.tabmain_sickcase_list_item_sub,
				null);
		TextView sub01TopTv = (TextView) sub01
				.findViewById(R.id.sickcase_item_sub_top_01_tv);
		sub01TopTv.setVisibility(View.VISIBLE);

		String timeStr = mInfoData.getModifiedTime();
		// Parses the modified time as a numeric timestamp and formats it for display; if parsing
		// or conversion throws, the catch leaves the raw string in place.
		try {
			timeStr = DateUtils.getTimestampString(MSDateUtil
					.timeStamp2Date(Long.parseLong(timeStr)));
		} catch (Exception e) {
			
		}
		sub01TopTv.setText("" + timeStr);
		holder.bottomItemLL.addView(sub01);

		
		
		//content data list
	    List<InfomationData> dataList = mInfoData.getInfoList();
	    // Entries with a null or empty child list show only the time header.
	    if(dataList == null || dataList.size()<=0){
	    	return InfoItem;
	    }
	    
	    // Exactly one child uses the detailed single layout; two or more use the big and small
	    // tiles in the else branch.
	    if(dataList.size() == 1){
	    	final InfomationData itemData = dataList.get(0);
	    	View item0 = mInflater.inflate(R.layout.tabmain_sickcase_list_item_sub,
					null);
	    	//signal item
	        RelativeLayout signalItemRl = (RelativeLayout) item0
					.findViewById(R.id.sickcase_item_sub_mid_signal_rl);
	        RelativeLayout signalItemTimeRl = (RelativeLayout) item0
	        		.findViewById(R.id.sickcase_item_sub_mid_signal_time_rl);
	        ImageView signalItemPhotoIv = (ImageView) item0
					.findViewById(R.id.sickcase_item_sub_mid_signal_photo_iv);
	        TextView signalItemTimeTv = (TextView) item0
					.findViewById(R.id.sickcase_item_sub_mid_signal_time_tv);
	        TextView signalItemTitleTv = (TextView) item0
					.findViewById(R.id.sickcase_item_sub_mid_signal_title_tv);
	        TextView signalItemContentTv = (TextView) item0
					.findViewById(R.id.sickcase_item_sub_mid_signal_content_tv);
	        
	        //is Recom（推荐）
        	if(itemData.isRecom()){
    			// setCompoundDrawables draws with the drawable's own bounds, so the bounds are
    			// first set to its minimum size; titles that are not recommended get no left icon.
    			Drawable bmpDraw = mContext.getResources().getDrawable(R.drawable.icon_recom);
    			bmpDraw.setBounds(0,0,bmpDraw.getMinimumWidth(),bmpDraw.getMinimumHeight());
    			signalItemTitleTv.setCompoundDrawables(bmpDraw,null,null,null);
    		}else{
    			signalItemTitleTv.setCompoundDrawables(null,null,null,null);
    		}
	        signalItemTitleTv.setText(itemData.getTitle()+"");
	        signalItemContentTv.setText(itemData.getContent()+"");
	        
	        //time
	        timeStr = itemData.getCreateTime();
			try {
				timeStr = DateUtils.getTimestampString(MSDateUtil
						.timeStamp2Date(Long.parseLong(timeStr)));
			} catch (Exception e) {
				
			}
			
			//是否显示用户信息
			ImageView signalItemAuthorImgIv = (ImageView) item0
			        .findViewById(R.id.sickcase_item_sub_mid_signal_time_author_img);
			TextView signalItemAuthorTv = (TextView) item0
					.findViewById(R.id.sickcase_item_sub_mid_signal_time_author);
			final UserData userData = itemData.getUserData();
			// The author name, the avatar and the tap target are set up only for a user with a
			// non-empty name; otherwise both author views are hidden and the time area gets no
			// click handler.
			if(userData != null && !StringUtil.isEmpty(userData.getUsername()) ){
				signalItemAuthorTv.setText(userData.getUsername());
				imageLoader.displayImage(userData.getAvatar(), signalItemAuthorImgIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar));
				signalItemAuthorTv.setVisibility(View.VISIBLE);
				signalItemAuthorImgIv.setVisibility(View.VISIBLE);
				
				// Tapping the time and author area opens that user's contact card, passing the
				// user object id under "key".
				signalItemTimeRl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ContactCardActivity.class);
						intent.putExtra("key", userData.getUserObjId());
						mContext.startActivity(intent);
					}
				});
			}else{
				signalItemAuthorTv.setVisibility(View.GONE);
				signalItemAuthorImgIv.setVisibility(View.GONE);
			}
			
	        signalItemTimeTv.setText(timeStr+"");
	        
	        //photo
			FileData fileData = itemData.getFileData();
			if(fileData != null){
			    // The single layout uses the medium-size url; a bitmap already in the app cache is
			    // shown directly, otherwise the loader fetches it with a transparent placeholder.
			    Bitmap srcbmp = BaseApplication.photoHm.get(fileData.getMidUrl());
			    if (srcbmp != null) {
			    	signalItemPhotoIv.setImageBitmap(srcbmp);
			    }else{
			    	imageLoader.displayImage(fileData.getMidUrl(),
			    			signalItemPhotoIv,DisplayImageOptionConfig.optionInfoImage(R.drawable.alpha_bg),new AnimateFirstDisplayListener());
			    }
			}
			
			// Opens the web detail page with the child's remote id, url, title and the document
			// type as a string.
			signalItemRl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WebDetailActivity.class);
	            	intent.putExtra("remote_id", itemData.getRemoteId());
	            	intent.putExtra("web_url", itemData.getWebUrl());
	            	intent.putExtra("title", itemData.getTitle());
	            	intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
					mContext.startActivity(intent);
				}
			});
			// For a single child, only this block of the sub layout is made visible, after its
			// content and click handler are set.
			signalItemRl.setVisibility(View.VISIBLE);
	        
	        
			holder.bottomItemLL.addView(item0);
	    	
	    }else{
	    	// With three children, i=0 fills the big block, and i=1 and i=2 each fill a small
	    	// block; every child gets its own inflated sub view.
	    	for(int i=0;i<dataList.size();i++){
				
		    	final InfomationData itemData = dataList.get(i);
				View item0 = mInflater.inflate(R.layout.tabmain_sickcase_list_item_sub,
						null);
				
				if(i==0){
					//big
					RelativeLayout item0Rl = (RelativeLayout) item0
							.findViewById(R.id.sickcase_item_sub_mid_big_rl);
					ImageView item0PhotoIv = (ImageView) item0
							.findViewById(R.id.sickcase_item_sub_mid_photo_iv);
					TextView item0TitleTv = (TextView) item0
							.findViewById(R.id.sickcase_item_sub_mid_title_tv);
			    	
					//isRecom（推荐）
		        	if(itemData.isRecom()){
		    			Drawable bmpDraw = mContext.getResources().getDrawable(R.drawable.icon_recom);
		    			bmpDraw.setBounds(0,0,bmpDraw.getMinimumWidth(),bmpDraw.getMinimumHeight());
		    			item0TitleTv.setCompoundDrawables(bmpDraw,null,null,null);
		    		}else{
		    			item0TitleTv.setCompoundDrawables(null,null,null,null);
		    		}
					item0TitleTv.setText(itemData.getTitle()+"");
					
			    	// Big and small tiles both use the small-size url, checking the app bitmap
			    	// cache before falling back to the loader.
			    	FileData fileData = itemData.getFileData();
			    	if(fileData != null){
			    	    Bitmap srcbmp = BaseApplication.photoHm.get(fileData.getSmallUrl());
			    	    if (srcbmp != null) {
			    	    	item0PhotoIv.setImageBitmap(srcbmp);
			    	    }else{
			    	    	imageLoader.displayImage(fileData.getSmallUrl(),
			    	    			item0PhotoIv,DisplayImageOptionConfig.optionInfoImage(R.drawable.alpha_bg),new AnimateFirstDisplayListener());
			    	    }
			    	}
					
					// The click opens web detail for this child, with the same extras as in the
					// single layout.
					item0Rl.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebDetailActivity.class);
			            	intent.putExtra("remote_id", itemData.getRemoteId());
			            	intent.putExtra("web_url", itemData.getWebUrl());
			            	intent.putExtra("title", itemData.getTitle());
			            	intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
							mContext.startActivity(intent);
						}
					});
					
					item0Rl.setVisibility(View.VISIBLE);
				}else{
					//small
					RelativeLayout item1Rl = (RelativeLayout) item0
							.findViewById(R.id.sickcase_item_sub_mid_s_rl);
					ImageView item1PhotoIv = (ImageView) item0
							.findViewById(R.id.sickcase_item_sub_mid_s_photo_iv);
					TextView item1TitleTv = (TextView) item0
							.findViewById(R.id.sickcase_item_sub_mid_s_title_tv);
			    	
					// Small tiles show only the title, with no recommended icon.
					item1TitleTv.setText(itemData.getTitle()+"");
					
			    	FileData fileData = itemData.getFileData();
			    	if(fileData != null){
			    	    Bitmap srcbmp = BaseApplication.photoHm.get(fileData.getSmallUrl());
			    	    if (srcbmp != null) {
			    	    	item1PhotoIv.setImageBitmap(srcbmp);
			    	    }else{
			    	    	imageLoader.displayImage(fileData.getSmallUrl(),
			    	    			item1PhotoIv,DisplayImageOptionConfig.optionInfoImage(R.drawable.alpha_bg),new AnimateFirstDisplayListener());
			    	    }
			    	}
					
					// Each small tile's click handler captures its own child, so taps open the
					// matching detail page.
					item1Rl.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebDetailActivity.class);
			            	intent.putExtra("remote_id", itemData.getRemoteId());
			            	intent.putExtra("web_url", itemData.getWebUrl());
			            	intent.putExtra("title", itemData.getTitle());
			            	intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
							mContext.startActivity(intent);
						}
					});
					
					item1Rl.setVisibility(View.VISIBLE);
					
				}
				
				// Sub views are appended in child order under the time header.
				holder.bottomItemLL.addView(item0);
		    }
	    	
	    }
		

		return InfoItem;
	}
	
	

	/**
	 * Holds the row's bottom container; it is set as the row's tag.
	 */
	static class ViewHolder {
	    public LinearLayout bottomItemLL;
	}

}
