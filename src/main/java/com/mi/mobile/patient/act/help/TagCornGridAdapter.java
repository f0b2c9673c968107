/*
 * Grid adapter that shows each string over a bean image and marks one position as selected. Cell
 * size is computed from the screen width when a cell is first inflated, and refreshAdapter moves
 * the selection and redraws.
 */
package com.mi.mobile.patient.act.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.utils.DensityUtil;

import java.util.List;

public class TagCornGridAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<String> cornSections;
    /**
     * Index of the highlighted cell. A value outside 0..count-1 leaves every cell unselected.
     */
    private int mSelectPos;
    private Context mContext;
     
 
    public TagCornGridAdapter(Context context,List<String> cornSectionList,int pos){
         inflater = LayoutInflater.from(context);
         mContext = context;
         cornSections=cornSectionList;
         mSelectPos = pos;
    }
    @Override
    public int getCount() {
        return cornSections.size();
    }
    @Override
    public Object getItem(int postion) {
        return cornSections.get(postion);
    }
    @Override
    public long getItemId(int arg0) {
        // Every item reports id 0.
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.act_help_corn_item_grida, null,true);
            // mContext must be an Activity, because of this cast. Example: a 1080px-wide screen at
            // density 3 leaves 1080-192-480 = 408px. The width is 408/5 = 81 and the height is
            // (int)(81*1.3) = 105, since the integer division happens before the multiply.
            int mWindowWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
            mWindowWidth = mWindowWidth - DensityUtil.dp2px(mContext, 64) - DensityUtil.dp2px(mContext, 160);
 
            int mWindowHeight = (int)((mWindowWidth)/5*1.3);
            convertView.setLayoutParams(new AbsListView.LayoutParams(mWindowWidth/5, mWindowHeight));
            holder = new ViewHolder();
            holder.gridaImage=(ImageView)convertView.findViewById(R.id.item_grida_image);
            holder.gridaTv=(TextView)convertView.findViewById(R.id.item_grida_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.gridaTv.setText(String.valueOf(getItem(position)));
        // The selected cell uses the selected drawable and white text. Every other cell uses the
        // normal drawable and a different text color.
        if(position==mSelectPos){
        	holder.gridaImage.setBackgroundResource(R.drawable.ic_love_bean_selected);
	        holder.gridaTv.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
 	        holder.gridaImage.setBackgroundResource(R.drawable.ic_love_bean_normal);
	        holder.gridaTv.setTextColor(Color.parseColor("#FFC04D"));	        
        }
        return convertView;
    }
    public void refreshAdapter(int pos) {
		mSelectPos = pos;
		notifyDataSetChanged();
	}
	public class ViewHolder{
        public ImageView gridaImage;
        public TextView gridaTv;
    }
}
