/*
 * Backs an alphabetised contact list. Each SortModel row shows an avatar and a name, and fixed
 * entries stand for notices, groups, friend search and the public account, plus letter headers and
 * a total-count footer. Two lists are kept. sortModelList is the list handed to ArrayAdapter and
 * holds what is shown. copySortModelList is the full set used for section lookups, the footer
 * count and restoring an empty filter. MyFilter rewrites sortModelList in place, and the
 * notiyfyByFilter flag stops the notifyDataSetChanged override from copying a filtered result back
 * into the full set.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.util.EMLog;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.sliderbar.SortModel;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactSortAdapter extends ArrayAdapter<SortModel> implements SectionIndexer {
    private static final String TAG = "ContactAdapter";
    private LayoutInflater layoutInflater;
    private int res;
    private MyFilter myFilter;
    /**
     * True only while publishResults is inside its notifyDataSetChanged call, so that call leaves
     * copySortModelList untouched.
     */
    private boolean notiyfyByFilter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	List<SortModel> sortModelList;
	
	 /**
	  * Full, unfiltered rows, refreshed from sortModelList on every notifyDataSetChanged made
	  * outside filtering.
	  */
	 List<SortModel> copySortModelList;
	List<String> list;
	private SparseIntArray positionOfSection;
    private SparseIntArray sectionOfPosition;

    public ContactSortAdapter(Context context, int resource, List<SortModel> objects) {
        super(context, resource, objects);
        res = resource;
        // Same list object that was given to super, so clearing or refilling it changes what
        // getItem and getCount return.
        this.sortModelList = objects;
        copySortModelList = new ArrayList<SortModel>();
        copySortModelList.addAll(objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // A fresh row is inflated on every call and convertView is ignored, so no recycled state
        // carries over between rows.
        convertView = layoutInflater.inflate(res, null);
        holder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
        holder.unreadMsgView = (TextView) convertView.findViewById(R.id.unread_msg_number);
        holder.nameTextview = (TextView) convertView.findViewById(R.id.name);
        holder.tvHeader = (TextView) convertView.findViewById(R.id.header);
        holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
        holder.totalFriend = (TextView) convertView.findViewById(R.id.total_friend);
        holder.divideLine = (TextView) convertView.findViewById(R.id.divide_line);
      
        convertView.setTag(holder);
        SortModel mSortModel = getItem(position);
        if(mSortModel == null||mSortModel.getUserData()==null){
        	 Log.d(TAG, position+"");
        }
       
        UserData mUserData=mSortModel.getUserData();
        String username = mUserData.getUsername();

        holder.tvHeader.setVisibility(View.GONE);
        holder.totalFriend.setVisibility(View.GONE);
        // 申请与通知
        if (username.equals("item_new_friends")) {
            holder.nameTextview.setText("申请与通知");
            holder.avatar.setImageResource(R.drawable.con_icon_notice);
            // Whether the badge shows depends on the global count from getUnreadAddressCountTotal,
            // while the number written is this row's own unread count.
            if (getUnreadAddressCountTotal() > 0) {
                holder.unreadMsgView.setVisibility(View.VISIBLE);
                holder.unreadMsgView.setText(mUserData.getUnreadMsgCount() + "");
            } else {
                holder.unreadMsgView.setVisibility(View.INVISIBLE);
            }
            holder.divideLine.setVisibility(View.GONE);
           
        }// 群聊
        else if (username.equals("item_groups")) {
            holder.nameTextview.setText("我的群组");
            holder.avatar.setImageResource(R.drawable.group_logo);
        } 
        // 查询病友
        else if(username.equals("item_search_friends")){
        	holder.nameTextview.setText("查找病友");
            holder.avatar.setImageResource(R.drawable.con_icon_search);
        }
        else if(username.equalsIgnoreCase("BYB_GZH_1")){
            holder.nameTextview.setText(ConstData.PUBLIC_NO_NICK);
            holder.avatar.setImageResource(R.drawable.icon_chat_byb);
        }
        // 普通联系人情况
        else {
        	 // Nick and avatar come from the application-wide map keyed by username; a missing
        	 // entry leaves an empty name and the default avatar.
        	 UserData mtempData = BaseApplication.getNickPhotoObjHM().get(username);
        	 String nickStr = "";
        	 String photoStr = "";
        	 if(mtempData!=null){
        		 nickStr=UserUtils.getUserRemarkName(mtempData.getNick(), username);
        		 photoStr=mtempData.getAvatar();
        	 }
            
            holder.nameTextview.setText(nickStr);
            if (photoStr!=null&&!photoStr.equals("")) {
           	 // A bitmap already cached under the URL is shown at once; otherwise ImageLoader
           	 // fetches the URL asynchronously, with the default avatar as placeholder.
           	 Bitmap btp = BaseApplication.photoHm.get(photoStr);
                if (btp != null) {
                		holder.avatar.setImageBitmap(btp);
                } else {
               	 this.imageLoader.displayImage(photoStr,
               			 holder.avatar,
                		 DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),
                		 new HeaderFirstDisplayListener());
                }
           } else {
        	   holder.avatar.setImageResource(R.drawable.default_avatar);
           }
            if (holder.unreadMsgView != null) {
                holder.unreadMsgView.setVisibility(View.INVISIBLE);
            }
            // The footer on the last row counts the full list minus two. For example, 12 rows in
            // copySortModelList give 10位联系人 on position 11. With two or fewer rows the footer
            // stays hidden, and the count uses the unfiltered list even while a filter is active.
            if(position==copySortModelList.size()-1&&copySortModelList.size()>2){
            	holder.totalFriend.setText((copySortModelList.size()-2)+"位联系人");
            	 holder.totalFriend.setVisibility(View.VISIBLE);
            }
        }
		
		  // The section is the character code of the row's first sort letter, read from
		  // copySortModelList at the same position.
		  int section = getSectionForPosition(position);
		  
		  // For the A section the letter header goes on the row two past the section's first
		  // index. For example, if A first appears at 0, the header is drawn on row 2 and rows 0
		  // and 1 show none; those rows keep the divider as inflated.
		  if("A".equals(mSortModel.getSortLetters())){
			  if(position == getPositionForSection(section)+2){
				  holder.catalog.setVisibility(View.VISIBLE);
		        	holder.catalog.setText(mSortModel.getSortLetters());
		        	holder.divideLine.setVisibility(View.GONE);
				  
			  }
			  else{
				  holder.catalog.setVisibility(View.GONE); 
				  
			  }
		  }
		  else{
			  // Every other letter gets its header on the first row of its run, which also hides
			  // the divider; later rows in the run show the divider instead.
			  if(position == getPositionForSection(section)){
		        	holder.catalog.setVisibility(View.VISIBLE);
		        	holder.catalog.setText(mSortModel.getSortLetters());
		        	holder.divideLine.setVisibility(View.GONE);
		        	
		        }
		        else{
		        	 holder.catalog.setVisibility(View.GONE);
		        	 holder.divideLine.setVisibility(View.VISIBLE);
		        	
		        }
		  }
        
        return convertView;
    }


    private static class ViewHolder {
        RoundedImageView avatar;
        TextView unreadMsgView;
        TextView nameTextview;
        TextView tvHeader;
        TextView catalog;
        TextView totalFriend;
        TextView divideLine;
    }
    
    @Override
    public SortModel getItem(int position) {
    	return super.getItem(position);
    }
    
    @Override
    public int getCount() {
    	return super.getCount();
    }

    // 根据分类首字母的Char ascii值获取第一次出现该首字母的位置
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = copySortModelList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}

	// 根据ListView的当前位置获取分类的首字母的Char ascii值
	public int getSectionForPosition(int position) {
		
		// No upper-casing here, unlike getPositionForSection; charAt(0) throws if the sort letters
		// are empty.
		return copySortModelList.get(position).getSortLetters().charAt(0);
	}


	@Override
	public Object[] getSections() {
		// Rebuilt on each call as a single section labelled with the search header string, mapped
		// to position 0 in both directions.
		positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        list = new ArrayList<String>();
        list.add(getContext().getString(R.string.search_header));
        
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);
        
        return list.toArray(new String[list.size()]);
	}
	
	
	@Override
	public Filter getFilter() {
	    // Created once and reused. It holds a reference to sortModelList itself, not a copy.
	    if (myFilter == null) {
	        myFilter = new MyFilter(sortModelList);
	    }
	    return myFilter;
	}
	
	
	private class MyFilter extends Filter {
	    List<SortModel> mOriginalList = null;

	    public MyFilter(List<SortModel> myList) {
	        this.mOriginalList = myList;
	    }

	    
	    @Override
	    protected synchronized FilterResults performFiltering(CharSequence prefix) {
	        FilterResults results = new FilterResults();

	        if (mOriginalList == null) {
	            mOriginalList = new ArrayList<SortModel>();
	        }
	        EMLog.d(TAG, "contacts original size: " + mOriginalList.size());
	        EMLog.d(TAG, "contacts copy size: " + copySortModelList.size());

	        // An empty prefix restores the full list from copySortModelList.
	        if (prefix == null || prefix.length() == 0) {
	            results.values = copySortModelList;
	            results.count = copySortModelList.size();
	        } else {
	            String prefixString = prefix.toString();
	            // mOriginalList is the same list that publishResults rewrites, so a new prefix is
	            // tested against the rows left by the previous publish.
	            final int count = mOriginalList.size();
	            final ArrayList<SortModel> newValues = new ArrayList<SortModel>();

	            for (int i = 0; i < count; i++) {
	            	SortModel user = mOriginalList.get(i);
	            	String username = user.getUserData().getUsername();
	                // The match is case-sensitive: a row matches if the whole username, or any
	                // space-separated word of it, starts with the prefix. For example, prefix mi
	                // matches li ming through its second word, and break stops that row being
	                // added twice.
	                if(username.startsWith(prefixString)){
	                    newValues.add(user);
	                } else{
	                    final String[] words = username.split(" ");
	                    final int wordCount = words.length;
	                    
	                    for (int k = 0; k < wordCount; k++) {
	                        if (words[k].startsWith(prefixString)) {
	                            newValues.add(user);
	                            break;
	                        }
	                    }
	                }
	            }
	             
	            results.values = newValues;
	            results.count = newValues.size();
	        }
	        
	        EMLog.d(TAG, "contacts filter results size: " + results.count);
	        return results;
	    }
	    
	    

	    @Override
	    protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
	        // Rewrites the adapter's backing list in place with the results; for an empty prefix
	        // those values are copySortModelList itself.
	        sortModelList.clear();
	        sortModelList.addAll((List<SortModel>) results.values);
	        
	        EMLog.d(TAG, "publish contacts filter results size: " + results.count);
	        // The flag is raised only around this call, so the notifyDataSetChanged override skips
	        // resyncing the copy. With no results the observers are invalidated instead, which
	        // does not go through that override.
	        if (results.count > 0) {
	            notiyfyByFilter = true;
	            notifyDataSetChanged();
	            notiyfyByFilter = false;
	        } else {
	            notifyDataSetInvalidated();
	        }
	    }

	}


	@Override
	public void notifyDataSetChanged() {
		// Any change made outside filtering copies the shown list into copySortModelList, so
		// callers that edit sortModelList must notify before section lookups and the footer can
		// see it.
		super.notifyDataSetChanged();

		if (!notiyfyByFilter) {
			copySortModelList.clear();
			copySortModelList.addAll(sortModelList);
		}
	}
	/**
     * 获取申请与通知的未读条数
     *
     * @return 未读条数
     */
    public int getUnreadAddressCountTotal() {
    	int unreadAddressCountTotal = 0;
        // Reads the unread count of the item_new_friends entry in the application's contact map,
        // or 0 when the map or the entry is absent.
        if(BaseApplication.getInstance().getContactList() != null && BaseApplication.getInstance().getContactList().get("item_new_friends")!=null){
        	unreadAddressCountTotal = BaseApplication.getInstance().getContactList().get("item_new_friends").getUnreadMsgCount();
        }
        return unreadAddressCountTotal;
    }
}
