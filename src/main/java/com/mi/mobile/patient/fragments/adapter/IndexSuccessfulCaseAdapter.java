/*
 * Shows one row per CaseData with a cover photo, the user's nickname with an optional age, and
 * disease text, while the live status and time views are always hidden. Row views are recycled
 * through convertView, and their ViewHolder tag avoids repeated view lookups. The list is taken as
 * given in the constructor and has no null check, so getCount needs a non-null list.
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
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class IndexSuccessfulCaseAdapter extends BaseAdapter{

    protected ImageLoader imageLoader=ImageLoader.getInstance();
    private List<CaseData> mDataList;
    private Context mContext;
    
    private LayoutInflater mInflater=null;

    public IndexSuccessfulCaseAdapter(Context context,List<CaseData> mData){
        mContext=context;
        mDataList=mData;
        mInflater=LayoutInflater.from(mContext);
    }
    
    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters here, this returns the CaseData at that position.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle; otherwise the holder saved
        // in its tag is reused.
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView=mInflater.inflate(R.layout.fragment_index_successfulcase_item, null);
            holder.headerIv=(ImageView) convertView.findViewById(R.id.case_item_header_iv);
	        holder.liveStatusTv=(TextView) convertView.findViewById(R.id.case_item_livestatus_tv);
	        holder.liveTimeTv=(TextView) convertView.findViewById(R.id.case_item_livetime_tv);
	        holder.userInfoTv=(TextView) convertView.findViewById(R.id.case_item_userinfo_tv);
	        holder.sickInfoTv=(TextView) convertView.findViewById(R.id.case_item_sickinfo_tv);
	        convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        CaseData data = mDataList.get(position);
        //header
        imageLoader.cancelDisplayTask(holder.headerIv);
        // Photo order: the photoHm cache, then the loader with icon_case_default as placeholder;
        // an empty URL shows icon_case_default directly.
        if(!StringUtil.isEmpty(data.getCoverPhoto())){
            Bitmap picbitmap=BaseApplication.photoHm.get(data.getCoverPhoto());
            if(picbitmap!=null){
                holder.headerIv.setImageBitmap(picbitmap);
            }else{
                imageLoader.displayImage(data.getCoverPhoto(), holder.headerIv,DisplayImageOptionConfig.optionInfoImage(R.drawable.icon_case_default),new HeaderFirstDisplayListener());
            }
        }else{
            holder.headerIv.setImageResource(R.drawable.icon_case_default);
        }
        // The age is appended after two spaces with the 岁 suffix: nickname abc and age 30 give the
        // text "abc  30岁". An empty age shows the nickname alone.
        if(!StringUtil.isEmpty(data.getUserAge())){
        	holder.userInfoTv.setText(data.getUserNick()+"  "+data.getUserAge()+"岁");
        }else{
        	holder.userInfoTv.setText(data.getUserNick());
        }
        holder.sickInfoTv.setText(data.getUserDiseaseInfo()+"");
        
        //live status and time are not shown
        holder.liveStatusTv.setVisibility(View.GONE);
        // Both live views are hidden on every bind, so a recycled row never shows them either.
        holder.liveTimeTv.setVisibility(View.GONE);
        
        return convertView;
    }
    
    static class ViewHolder {
        public TextView sickInfoTv,userInfoTv,liveStatusTv,liveTimeTv;
        public ImageView headerIv;
    }

}
