/*
 * Fills a list view with one row per DocumentData, showing a photo, title, optional catalog text,
 * view, share and reply counts, and a divider on every row but the last. Each getView call
 * inflates a new row, so no state from earlier rows can carry over into it. refreshAdapter swaps
 * in a new list and triggers a redraw.
 */
package com.mi.mobile.patient.fragments.adapter;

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
import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class IndexStoryAdapter extends BaseAdapter{

    /**
     * Fallback loader for photos that are not already held in BaseApplication.photoHm.
     */
    protected ImageLoader imageLoader=ImageLoader.getInstance();
    private List<DocumentData> mDataList;
    private Context mContext;
    
    private LayoutInflater mInflater=null;

    public IndexStoryAdapter(Context context,List<DocumentData> mData){
        mContext=context;
        mInflater=LayoutInflater.from(context);
        // A null list is replaced by an empty one, so getCount returns 0.
        if(mData==null)
        	mDataList = new ArrayList<DocumentData>();
        else
        	mDataList = mData;
    }
    
    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the DocumentData; callers look the item up in the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never used, so the holder is only
        // set as a tag.
        ViewHolder holder=new ViewHolder();
        View view=mInflater.inflate(R.layout.fragment_index_story_list_item, null);
        holder.photoIv=(ImageView) view.findViewById(R.id.story_item_photo_iv);
        holder.titleTv=(TextView) view.findViewById(R.id.story_item_title_tv);
        holder.catalogTv=(TextView) view.findViewById(R.id.story_item_catalog_tv);
        holder.viewNumTv=(TextView) view.findViewById(R.id.story_item_option_view_num_tv);
        holder.shareNumTv=(TextView) view.findViewById(R.id.story_item_option_share_num_tv);
        holder.replyNumTv=(TextView) view.findViewById(R.id.story_item_option_reply_num_tv);
        holder.lineTv=(TextView) view.findViewById(R.id.line_tv);
        view.setTag(holder);
        
    	DocumentData data=mDataList.get(position);
    	FileData fileData = data.getFileData();
    	// With no file data the photo view keeps whatever image the freshly inflated layout gives
    	// it.
    	if(fileData!=null){
            //photo
            if(fileData.getMidUrl()!=null&&!fileData.getMidUrl().equals("")){
                Bitmap picbitmap=BaseApplication.photoHm.get(fileData.getMidUrl());
                if(picbitmap!=null){
                    holder.photoIv.setImageBitmap(picbitmap);
                }else{
                    imageLoader.displayImage(fileData.getMidUrl(), holder.photoIv,DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),new AnimateFirstDisplayListener());
                }
            }else{
                holder.photoIv.setImageResource(R.drawable.signin_local_gallry);
            }
    	}
        holder.titleTv.setText(data.getTitle()+"");
        // The catalog view is removed from the layout when there is no catalog text.
        if(!StringUtil.isEmpty(data.getCatalogInfo())){
        	holder.catalogTv.setVisibility(View.VISIBLE);
        	holder.catalogTv.setText(data.getCatalogInfo()+"");
        }else{
        	holder.catalogTv.setVisibility(View.GONE);
        }
        
        holder.viewNumTv.setText(data.getViewNum()+"");
        holder.shareNumTv.setText(data.getShareNum()+"");
        holder.replyNumTv.setText(data.getReplyNum()+"");
        
        // Only the last row hides its divider; with 3 items that is position 2.
        if(position==mDataList.size()-1){
        	holder.lineTv.setVisibility(View.GONE);
        }else{
        	holder.lineTv.setVisibility(View.VISIBLE);
        }
        return view;
    }

    static class ViewHolder {
        public TextView titleTv,viewNumTv,shareNumTv,replyNumTv,catalogTv,lineTv;
        public ImageView photoIv;
    }

	/**
	 * Replaces the list reference without copying it, then notifies the list view, which calls
	 * getCount and getView again with the new data.
	 */
	public void refreshAdapter(List<DocumentData> mData4Show) {
		mDataList = mData4Show;
		notifyDataSetChanged();
	}
    
}
