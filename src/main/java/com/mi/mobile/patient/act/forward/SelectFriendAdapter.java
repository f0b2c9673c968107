/*
 * Binds SortModel rows to friend list items that show a name and an avatar, and shows a letter
 * header only on the first row of each initial-letter group. getView gets the row's letter from
 * getSectionForPosition and the first row with that letter from getPositionForSection, and shows
 * the header when that first row is the row itself. Rows must already be sorted by letter;
 * otherwise a letter's later rows would lack a header.
 */
package com.mi.mobile.patient.act.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.sliderbar.SortModel;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

/**
 * 转发时选择好友的列表：按拼音首字母分组，每组第一行显示字母。
 * getPositionForSection 返回首字母为该字母的第一行，没有时返回 -1。
 */
public class SelectFriendAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Swapped wholesale by updateListView; every row needs a non-empty sort-letter string, because
	 * its first char is read.
	 */
	private List<SortModel> mList;
	/**
	 * Protected so that subclasses overriding showPhoto can load images with it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public SelectFriendAdapter(Context context, List<SortModel> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	/** 换成过滤后的数据并刷新 */
	public void updateListView(List<SortModel> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.act_select_friend_list_item, parent, false);
		}
		SortModel model = mList.get(position);
		TextView catalogTv = (TextView) convertView.findViewById(R.id.catalog);
		ImageView photoIv = (ImageView) convertView.findViewById(R.id.avatar);
		TextView nameTv = (TextView) convertView.findViewById(R.id.name);

		// Example: letters A, A, B give first positions 0, 0, 2, so rows 0 and 2 show headers and
		// row 1 does not; the else branch clears a header left on a recycled view.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalogTv.setText(model.getSortLetters());
			catalogTv.setVisibility(View.VISIBLE);
		} else {
			catalogTv.setVisibility(View.GONE);
		}
		nameTv.setText(model.getName());
		// Subclasses change where the picture comes from by overriding showPhoto.
		showPhoto(photoIv, model);
		return convertView;
	}

	/** 好友头像：昵称头像缓存中有地址时加载，否则显示默认头像 */
	protected void showPhoto(ImageView photoIv, SortModel model) {
		// A row with no user data, a user missing from the nickname cache, or an empty avatar
		// address all fall back to the default image, which also replaces a recycled view's old
		// picture.
		UserData user = model.getUserData() == null ? null
				: BaseApplication.getNickPhotoUserByKey(model.getUserData().getUsername());
		if (user != null && !StringUtil.isEmpty(user.getAvatar())) {
			imageLoader.displayImage(user.getAvatar(), photoIv,
					DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar), new HeaderFirstDisplayListener());
		} else {
			photoIv.setImageResource(R.drawable.default_avatar);
		}
	}

	/** 该行首字母的 char 值 */
	public int getSectionForPosition(int position) {
		// Uppercases with the default locale and returns the first char as an int, e.g. "b" gives
		// 66.
		return mList.get(position).getSortLetters().toUpperCase(Locale.getDefault()).charAt(0);
	}

	/** 首字母为 section 的第一行，没有时返回 -1 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, so each getView call costs time in proportion to the list
		// length; it uppercases the same way as getSectionForPosition so that the two agree.
		for (int i = 0; i < getCount(); i++) {
			if (mList.get(i).getSortLetters().toUpperCase(Locale.getDefault()).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
