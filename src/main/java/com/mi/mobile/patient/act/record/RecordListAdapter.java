/*
 * Adapts a list of RecordData to rows showing a date and time, title, content and photo. The
 * constructor keeps the very list object it is given, or a new empty list for null, so the owner's
 * later changes appear after notifyDataSetChanged. getView builds each row, formats the record's
 * creation time through the static getStrDate and getStrTime helpers, and loads photos through the
 * shared ImageLoader, with a bundled icon when there is none.
 */
package com.mi.mobile.patient.act.record;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.RecordData;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private List<RecordData> mDataList;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    public RecordListAdapter(Context context, List<RecordData> dataList) {
        mInflater = LayoutInflater.from(context);
        if (dataList == null) {
            this.mDataList = new ArrayList<RecordData>();
        } else
            this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the RecordData, so callers wanting the record
        // read their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and fills a new holder; convertView is not used.
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.act_record_list_item, null);
        holder.dateTv = (TextView)view.findViewById(R.id.record_item_date_tv);
        holder.timeTv = (TextView)view.findViewById(R.id.record_item_time_tv);
        holder.photoIv = (ImageView)view.findViewById(R.id.record_item_photo_iv);
        holder.titleTv = (TextView)view.findViewById(R.id.record_item_title_tv);
        holder.contentTv = (TextView)view.findViewById(R.id.record_item_content_tv);
        view.setTag(holder);
        
        RecordData info = mDataList.get(position);
        
        // The first row shows a fixed red label and an empty time instead of its date; every other
        // row shows its formatted creation date and time in grey.
        if(position == 0){
            holder.dateTv.setText("最新");
            holder.dateTv.setTextColor(Color.parseColor("#ff0000"));
            holder.timeTv.setText("");
        }
        else{
            holder.dateTv.setText(getStrDate(info.getCreateTime()));
            holder.dateTv.setTextColor(Color.parseColor("#b3b3b3"));
            holder.timeTv.setText(getStrTime(info.getCreateTime()));
            holder.timeTv.setTextColor(Color.parseColor("#b3b3b3"));
        }
        // Appending an empty string makes a null title or content display as the text null.
        holder.titleTv.setText(info.getTitle()+"");
        holder.contentTv.setText(info.getContent()+"");
        
        // A null or empty photo uses the bundled icon directly; otherwise the photo address is
        // loaded asynchronously into the row's image view.
        if(info.getPhoto() == null || info.getPhoto().equals("")){
            holder.photoIv.setImageResource(R.drawable.icon_record);
        }
        else{
            imageLoader.displayImage(info.getPhoto(), holder.photoIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.icon_record), new AnimateFirstDisplayListener());
        }
        return view;
    }
    
    /**
     * Treats cc_time as milliseconds since the epoch and formats it as month-day in the default
     * time zone; a null or non-numeric value makes Long.valueOf throw, which is caught, so the
     * result stays empty.
     */
    public static String getStrDate(String cc_time) {
        String re_StrTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            long lcc_time = Long.valueOf(cc_time);
            re_StrTime = sdf.format(new Date(lcc_time));
        } catch (Exception e) {

        }
        return re_StrTime;
    }

    /**
     * Same parsing as getStrDate but with a 24-hour hour:minute pattern, so a time at 14:05 local
     * yields 14:05 and bad input yields an empty string.
     */
    public static String getStrTime(String cc_time) {
        String re_StrTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            long lcc_time = Long.valueOf(cc_time);
            re_StrTime = sdf.format(new Date(lcc_time));
        } catch (Exception e) {

        }
        return re_StrTime;
    }
    
    /**
     * view holder
     */
    static class ViewHolder {
        public TextView dateTv;
        public TextView timeTv;
        public ImageView photoIv;
        public TextView titleTv;
        public TextView contentTv;
    }
}
