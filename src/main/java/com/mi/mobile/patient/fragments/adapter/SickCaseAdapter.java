/*
 * Shows one row per InfomationData with a formatted creation time, title, content, a fixed author
 * label, a photo and a five-icon grade. Rows are recycled through convertView, so every bind must
 * set each view again, and a view left unset keeps the state of the row it last showed. The
 * creation time is parsed as a numeric timestamp and formatted. If that fails, the raw string is
 * shown unchanged.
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

import com.easemob.util.DateUtils;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.InfomationData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SickCaseAdapter extends BaseAdapter{
    protected ImageLoader imageLoader=ImageLoader.getInstance();
    /**
     * Held by reference; the constructor swaps null for an empty list, so getCount returns 0 in
     * that case.
     */
    private List<InfomationData> mDataList;
    private LayoutInflater mInflater=null;
    
    public SickCaseAdapter(Context context,List<InfomationData> mData){
        mInflater=LayoutInflater.from(context);
        if(mData==null){
            mDataList=new ArrayList<InfomationData>();
        }else{
            mDataList=mData;
        }
    }
    
    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the InfomationData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row and caches its eleven child views in a holder only when no recycled view
        // is passed in.
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView=mInflater.inflate(R.layout.act_mdoc_list_item, null);
            holder.timeTv=(TextView) convertView.findViewById(R.id.tabmain_document_item_time_tv);
            holder.photoIv=(ImageView) convertView.findViewById(R.id.tabmain_document_item_photo_iv);
            holder.titleTv=(TextView) convertView.findViewById(R.id.tabmain_document_item_title_tv);
            holder.contentTv=(TextView) convertView.findViewById(R.id.tabmain_document_item_content_tv);
            holder.authorTv=(TextView) convertView.findViewById(R.id.tabmain_document_item_author_tv);
            holder.grade1Iv=(ImageView) convertView.findViewById(R.id.tabmain_document_item_grade_1_iv);
            holder.grade2Iv=(ImageView) convertView.findViewById(R.id.tabmain_document_item_grade_2_iv);
            holder.grade3Iv=(ImageView) convertView.findViewById(R.id.tabmain_document_item_grade_3_iv);
            holder.grade4Iv=(ImageView) convertView.findViewById(R.id.tabmain_document_item_grade_4_iv);
            holder.grade5Iv=(ImageView) convertView.findViewById(R.id.tabmain_document_item_grade_5_iv);
            holder.lineTv=(TextView) convertView.findViewById(R.id.line_tv);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        String time;
        InfomationData info = mDataList.get(position);
        if(mDataList!=null&&!mDataList.isEmpty()){
            // The divider is hidden on the last row and shown on all others, e.g. positions 0 to 3
            // of 5 show it.
            if(position==mDataList.size()-1){
                holder.lineTv.setVisibility(View.GONE);
            }else{
                holder.lineTv.setVisibility(View.VISIBLE);
            }
        }
        time = info.getCreateTime();
        try{
        	// createTime is parsed as a long, turned into a Date by MSDateUtil, then formatted by
        	// DateUtils. A null or non-numeric value throws, is caught, and leaves time as the raw
        	// string.
        	time = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(time)));
        }catch(Exception e){
        	e.printStackTrace();
        }

		holder.timeTv.setText(time + "");
		holder.titleTv.setText(info.getTitle() + "");
		holder.contentTv.setText(info.getContent() + "");
        // The author label is the same fixed text on every row.
        holder.authorTv.setText("病友帮");
        /** load photo */
        FileData fileData = info.getFileData();
        // Cancels any load still pending for this recycled image view, so an earlier row's photo
        // cannot arrive after this row's is set.
        imageLoader.cancelDisplayTask(holder.photoIv);
        // Photo order: a non-empty mid-size URL uses the photoHm cache or else the loader with
        // signin_local_gallry as placeholder. Missing file data or an empty URL shows ic_launcher
        // instead.
        if (fileData != null) {
            // photo
            if (fileData.getMidUrl() != null&& !fileData.getMidUrl().equals("")) {
                Bitmap picbitmap = BaseApplication.photoHm.get(fileData.getMidUrl());
                if (picbitmap != null) {
                    holder.photoIv.setImageBitmap(picbitmap);
                } else {
                    imageLoader.displayImage(fileData.getMidUrl(), holder.photoIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry), new AnimateFirstDisplayListener());
                }
            } else {
                holder.photoIv.setImageResource(R.drawable.ic_launcher);
            }
        } else {
            holder.photoIv.setImageResource(R.drawable.ic_launcher);
        }

        /** set grade */
        switch (info.getGrade()) {
            // A grade of n fills the first n icons and leaves the rest empty: grade 3 sets icons 1
            // to 3 to the filled drawable and icons 4 and 5 to the empty one.
            case 0:
                holder.grade1Iv.setImageResource(R.drawable.icon_collect_no_28);
                holder.grade2Iv.setImageResource(R.drawable.icon_collect_no_28);
                holder.grade3Iv.setImageResource(R.drawable.icon_collect_no_28);
                holder.grade4Iv.setImageResource(R.drawable.icon_collect_no_28);
                holder.grade5Iv.setImageResource(R.drawable.icon_collect_no_28);
                break;
            case 1:
                holder.grade1Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade2Iv.setImageResource(R.drawable.icon_collect_no_28);
                holder.grade3Iv.setImageResource(R.drawable.icon_collect_no_28);
                holder.grade4Iv.setImageResource(R.drawable.icon_collect_no_28);
                holder.grade5Iv.setImageResource(R.drawable.icon_collect_no_28);
                break;
            case 2:
                holder.grade1Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade2Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade3Iv.setImageResource(R.drawable.icon_collect_no_28);
                holder.grade4Iv.setImageResource(R.drawable.icon_collect_no_28);
                holder.grade5Iv.setImageResource(R.drawable.icon_collect_no_28);
                break;
            case 3:
                holder.grade1Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade2Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade3Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade4Iv.setImageResource(R.drawable.icon_collect_no_28);
                holder.grade5Iv.setImageResource(R.drawable.icon_collect_no_28);
                break;
            case 4:
                holder.grade1Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade2Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade3Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade4Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade5Iv.setImageResource(R.drawable.icon_collect_no_28);
                break;
            case 5:
                holder.grade1Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade2Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade3Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade4Iv.setImageResource(R.drawable.icon_collect_yes_28);
                holder.grade5Iv.setImageResource(R.drawable.icon_collect_yes_28);
                break;
            // A grade outside 0 to 5 sets no icons, so they show whatever the view last held.
            default:
                break;
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView titleTv, authorTv, contentTv, timeTv,lineTv;
        public ImageView photoIv, grade1Iv, grade2Iv, grade3Iv, grade4Iv, grade5Iv;
    }
}
