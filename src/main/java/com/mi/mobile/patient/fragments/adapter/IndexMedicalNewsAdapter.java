/*
 * Feeds a list view whose row 0 is a rotating banner built from the BannerImage list, while every
 * other row shows one InfomationData news item at the same position. The constructor swaps null
 * lists for empty ones, so the later methods never see null. The row count comes from the news
 * list alone. As a result the banner takes the slot of news item 0, which is never drawn, and an
 * empty news list shows no rows at all, not even the banner. Banner taps open WebDetailActivity,
 * and the banner's swipe state is passed on to the OnBannerTouchListner, if one is set.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.presenter.data.BannerImage;
import com.mi.mobile.patient.presenter.data.InfomationData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.widget.ImageCycleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class IndexMedicalNewsAdapter extends BaseAdapter{

    /**
     * Shared image loader, used only when a URL has no bitmap already held in
     * BaseApplication.photoHm.
     */
    protected ImageLoader imageLoader=ImageLoader.getInstance();
    /**
     * Both lists are kept by reference when non-null, not copied, so getView reads whatever the
     * caller's lists hold at draw time.
     */
    private List<InfomationData> mDataList;
    private List<BannerImage> mBannerList;
    private Context mContext;
    
    private LayoutInflater mInflater=null;

    public IndexMedicalNewsAdapter(Context context,List<InfomationData> mData,List<BannerImage> mBanner){
        mContext=context;
        mInflater=LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if(mData==null){
        	mDataList = new ArrayList<InfomationData>();
        }else{
        	mDataList = mData;
        }
        
        if(mBanner==null){
        	mBannerList = new ArrayList<BannerImage>();
        }else{
        	mBannerList = mBanner;
        }
    }
    
    @Override
    public int getCount() {
        // Only news items are counted; with 6 news items, positions 0 to 5 exist and position 0
        // shows the banner.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the data object; callers must
        // index the lists themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored: each call inflates a new row and looks its views up again, so
        // the tag set below is never read back here.
        ViewHolder holder=new ViewHolder();
        View view=mInflater.inflate(R.layout.fragment_index_medicalnews_list_item, null);
        holder.itemLayout=(RelativeLayout)view.findViewById(R.id.list_item_layout_news);
        holder.photoIv=(ImageView) view.findViewById(R.id.medicalnews_item_photo_iv);
        holder.titleTv=(TextView) view.findViewById(R.id.medicalnews_item_title_tv);
        holder.catalogTv=(TextView) view.findViewById(R.id.medicalnews_item_catalog_tv);
        holder.viewNumTv=(TextView) view.findViewById(R.id.news_item_option_view_num_tv);
        holder.shareNumTv=(TextView) view.findViewById(R.id.news_item_option_share_num_tv);
        holder.replyNumTv=(TextView) view.findViewById(R.id.news_item_option_reply_num_tv);
        holder.lineTv=(TextView) view.findViewById(R.id.line_tv);
        //roll banner
        holder.fundBannerLayout = (RelativeLayout)view.findViewById(R.id.list_item_banner_rl);
		holder.bannerCycleView = (ImageCycleView) view.findViewById(R.id.cycle_banner_view);
		
        view.setTag(holder);
        // Position 0 hides the news layout and the divider and shows only the banner.
        if(position==0){
        	holder.lineTv.setVisibility(View.GONE);
        	holder.itemLayout.setVisibility(View.GONE);
        	holder.fundBannerLayout.setVisibility(View.VISIBLE);
        	holder.bannerCycleView.refreshAdapter();
        	
        	holder.bannerCycleView.setImageResources(mBannerList, "1",new ImageCycleView.ImageCycleViewListener() {
            	
            	@Override
    			public void onImageClick(int index, View imageView) {
    				//open the banner's web page
    				BannerImage banner = mBannerList.get(index);
    				if(!StringUtil.isEmpty(banner.getWebUrl())){
	    				// The banner's id, URL and title are passed as extras, with the web_type
	    				// extra taken from ConstData.DOC_TYPE as text.
	    				Intent intent = new Intent(mContext,WebDetailActivity.class);
						intent.putExtra("remote_id", banner.getDocId());
						intent.putExtra("web_url", banner.getWebUrl());
						intent.putExtra("title", banner.getTitle());
						intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
						mContext.startActivity(intent);
    				}
    			}
    			@Override
    			public void displayImage(int index, ImageView imageView) {
    				// A cached bitmap is used first; otherwise the loader fetches the URL and
    				// shows default_banner as the placeholder. A null entry or an empty URL gets
    				// default_banner as the background instead.
    				if(mBannerList.get(index)!=null&&!StringUtil.isEmpty(mBannerList.get(index).getImageUrl())){
						Bitmap picbitmap = BaseApplication.photoHm.get(mBannerList.get(index).getImageUrl());
						if(picbitmap!=null)
							imageView.setImageBitmap(picbitmap);
						else
							imageLoader.displayImage(mBannerList.get(index).getImageUrl(), imageView,DisplayImageOptionConfig.optionInfoImage(R.drawable.default_banner),new AnimateFirstDisplayListener());
					}else{
						imageView.setBackgroundResource(R.drawable.default_banner);
					}
    			}
    		});
        	// The listener field is read when the event fires, not when the row is built, so a
        	// listener set after this row was drawn still receives the event.
        	holder.bannerCycleView.setOnImageCycleViewPaperTouchListner(new ImageCycleView.OnImageCycleViewPaperTouchListner() {
				@Override
				public void onParentSwipeRefreshEnabled(Boolean isEnable) {
					//pass the banner's swipe state on to the parent refresh layout
					if(onBannerTouchListner!=null){
						onBannerTouchListner.onSwipeRefreshEnabled(isEnable);
					}
				}
			});
        }else{
        	holder.itemLayout.setVisibility(View.VISIBLE);
        	holder.fundBannerLayout.setVisibility(View.GONE);
        	// Fills the item's own layout and hides the banner, since this row view carries both.
        	InfomationData data=mDataList.get(position);
            //photo
            if(data.getTmpPhoto()!=null&&!data.getTmpPhoto().equals("")){
                Bitmap picbitmap=BaseApplication.photoHm.get(data.getTmpPhoto());
                if(picbitmap!=null){
                    holder.photoIv.setImageBitmap(picbitmap);
                }else{
                    imageLoader.displayImage(data.getTmpPhoto(), holder.photoIv,DisplayImageOptionConfig.optionInfoImage(R.drawable.empty_photo),new AnimateFirstDisplayListener());
                }
            }else{
                holder.photoIv.setImageResource(R.drawable.empty_photo);
            }
            
            // Appending an empty string turns any value, null included, into text before it is
            // set.
            holder.titleTv.setText(data.getTitle()+"");
            // The catalog line is shown only when it has text; otherwise it is removed from the
            // layout.
            if(!StringUtil.isEmpty(data.getCatalogInfo())){
            	holder.catalogTv.setVisibility(View.VISIBLE);
            	holder.catalogTv.setText(data.getCatalogInfo()+"");
            }else{
            	holder.catalogTv.setVisibility(View.GONE);
            }
            
            holder.viewNumTv.setText(data.getViewNum()+"");
            holder.shareNumTv.setText(data.getShareNum()+"");
            holder.replyNumTv.setText(data.getReplyNum()+"");
            
            // The last row drops its divider; with 5 news items, only position 4 hides it.
            if(position==mDataList.size()-1){
            	holder.lineTv.setVisibility(View.GONE);
            }else{
            	holder.lineTv.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    static class ViewHolder {
    	public RelativeLayout itemLayout;
        public TextView titleTv,viewNumTv,shareNumTv,replyNumTv,catalogTv,lineTv;
        public ImageView photoIv;
        public RelativeLayout fundBannerLayout;
        public ImageCycleView bannerCycleView;
    }
    
	/**
	 * Optional receiver of the banner's swipe state; it stays null until setOnBannerTouchListner
	 * is called.
	 */
	private OnBannerTouchListner onBannerTouchListner;
	
	public void setOnBannerTouchListner(OnBannerTouchListner onBannerTouchListner){
		this.onBannerTouchListner=onBannerTouchListner;
	}
	
	public interface OnBannerTouchListner {
		public void onSwipeRefreshEnabled(Boolean isEnable);
	}
}
