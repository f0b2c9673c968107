/*
 * Lists chat groups under two fixed action rows: position 0 is "create group" and position 1 is
 * "find group". Positions 2 and above map to groupList index position − 2, which is why getCount
 * adds 2. Three view types keep separate recycling pools, so a header row is never handed back as
 * convertView for a group row. Group rows pick an avatar through BaseApplication's group info and
 * photo cache. They also use the SectionIndexer methods to show a letter header on the first row
 * of each sort letter. When showType is "1", the last group row shows the total count, and the
 * group_rl area of both header rows is made visible.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.sliderbar.SortModel;

import java.util.List;
import java.util.Locale;

public class CommunityAdapter extends ArrayAdapter<SortModel> implements SectionIndexer {
	
	private LayoutInflater inflater;
	/**
	 * The same list passed to super, which the section methods and the count label read directly.
	 */
	List<SortModel> groupList;
	private String showType;

	public CommunityAdapter(Context context, int res, List<SortModel> groups) {
		super(context, res, groups);
		inflater = LayoutInflater.from(context);
		groupList = groups;
	}
	
	public CommunityAdapter(Context context, int res, List<SortModel> groups, String showType) {
		super(context, res, groups);
		inflater = LayoutInflater.from(context);
		groupList = groups;
		this.showType = showType;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, position 0 gives type 0, position 1 gives type 1, and position 5 gives type
		// 2.
		return position == 0 ? 0 : (position == 1 ? 1 : 2);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) { //新建群组
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_add_group, null);
			}
			ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.avatar);
			iv_avatar.setImageResource(R.drawable.con_icon_create_g);
			TextView textView = (TextView)convertView.findViewById(R.id.name);
			textView.setText("新建群组");
			
			RelativeLayout groupRl = (RelativeLayout)convertView.findViewById(R.id.group_rl);
			// Only the exact string "1" shows group_rl; any other value, including null, hides it,
			// since equals is called on the constant.
			if ("1".equals(showType)) {
				groupRl.setVisibility(View.VISIBLE);
			} else {
				groupRl.setVisibility(View.GONE);
			}
			
			TextView divideLine = (TextView)convertView.findViewById(R.id.divide_line); //分割线
			// The divider is hidden under the first header row and shown under the second.
			divideLine.setVisibility(View.GONE);
		} else if (getItemViewType(position) == 1) { //找群
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_add_group, null);
			}
			ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.avatar);
			iv_avatar.setImageResource(R.drawable.con_icon_search_g);
			TextView textView = (TextView)convertView.findViewById(R.id.name);
			textView.setText("找群");
			
			RelativeLayout groupRl = (RelativeLayout)convertView.findViewById(R.id.group_rl);
			if ("1".equals(showType)) {
				groupRl.setVisibility(View.VISIBLE);
			} else {
				groupRl.setVisibility(View.GONE);
			}
			
			TextView divideLine = (TextView)convertView.findViewById(R.id.divide_line); //分割线
			divideLine.setVisibility(View.VISIBLE);
			
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_group, null);
			}
			// Offsets by 2 for the two header rows; position 2 reads the first element.
			SortModel contact = getItem(position - 2);
			EMGroup group = contact.getEMGroup();
			// Avatar fallback: group_logo is shown unless group info exists, has a non-empty photo
			// URL, and that URL already has a bitmap in photoHm. Nothing is downloaded here.
			GroupData groupData = BaseApplication.getGroupInfoByKey(group.getGroupId());
			if (groupData != null) {
				if(groupData.getGroupPhoto() != null && !"".equals(groupData.getGroupPhoto())) {
					Bitmap bitmap = BaseApplication.photoHm.get(groupData.getGroupPhoto());
					if (bitmap != null) {
						((RoundedImageView)convertView.findViewById(R.id.groupAvatar)).setImageBitmap(bitmap);
					} else {
						((RoundedImageView)convertView.findViewById(R.id.groupAvatar)).setImageResource(R.drawable.group_logo);
					}
				} else {
					((RoundedImageView)convertView.findViewById(R.id.groupAvatar)).setImageResource(R.drawable.group_logo);
				}
			} else {
				((RoundedImageView)convertView.findViewById(R.id.groupAvatar)).setImageResource(R.drawable.group_logo);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(group.getGroupName());
			
			// The section is the character code of this row's first sort letter. The catalog
			// header appears only when this row is the first with that letter. For example, with
			// letters A, A, B at positions 2, 3 and 4, position 3 maps to section 65,
			// getPositionForSection(65) returns 2, and so position 3 hides the header while
			// position 4 shows "B".
			int section = getSectionForPosition(position);
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			TextView divideLine = (TextView) convertView.findViewById(R.id.divide_line);
			if (position == getPositionForSection(section)) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(contact.getSortLetters());
				divideLine.setVisibility(View.GONE);
			} else {
				catalog.setVisibility(View.GONE);
				divideLine.setVisibility(View.VISIBLE);
			}
			
			TextView totalFriend = (TextView) convertView.findViewById(R.id.total_friend);
			// The last group row sits at groupList.size() + 1; with 3 groups, position 4 shows
			// "3个群组" when showType is "1".
			if (position == groupList.size() + 1 && "1".equals(showType)) {
				totalFriend.setText(groupList.size() + "个群组");
				totalFriend.setVisibility(View.VISIBLE);
			} else {
				totalFriend.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// Two extra rows for the create and find actions, ahead of the groups.
		return super.getCount() + 2;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans group rows in order and returns the first position whose upper-cased first sort
		// character equals the section, or -1 if none does. Every sortLetters value must be
		// non-empty, or charAt(0) throws.
		for (int i = 2; i < getCount(); i++) {
			String sortStr = groupList.get(i - 2).getSortLetters();
			char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Valid only for positions of 2 and above; position 0 or 1 would index the list at −2 or
		// −1.
		return groupList.get(position - 2).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; sections here are only character codes used inside this
		// adapter.
		return null;
	}
}
