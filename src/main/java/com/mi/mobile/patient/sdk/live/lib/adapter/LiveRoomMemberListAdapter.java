/*
 * Binds room members to rows showing their nickname and avatar. For the avatar URL, the bitmap
 * cache in BaseApplication.photoHm is tried first, then ImageLoader loads the URL with the default
 * avatar as its option. A member with no user data or an empty URL gets the default avatar
 * directly, and the catalog text is hidden on every row.
 */
package com.mi.mobile.patient.sdk.live.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yunva.live.sdk.interfaces.logic.model.mic.RoomUserInfo;

import java.util.LinkedList;

/**
 * 房间成员列表适配器
 */
public class LiveRoomMemberListAdapter extends BaseAdapter {

	/** 列表数据 */
	LinkedList<RoomUserInfo> listItems = null;
	/** 上下文 */
	private Context context;
	/** LayoutInflater */
	private LayoutInflater listContainer;
	// 网络图片工具类
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param data
	 */
	public LiveRoomMemberListAdapter(Context context, LinkedList<RoomUserInfo> data) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		// Kept by reference, so changes to the caller's LinkedList show after
		// notifyDataSetChanged.
		listItems = data;
	}

	/** {@inheritDoc} */

	@Override
	public int getCount() {
		return listItems.size();
	}

	/** {@inheritDoc} */

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	/** {@inheritDoc} */

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** {@inheritDoc} */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listItemView;

		if (convertView == null) {
			// Inflated with a null parent; the three child views are found once and stored in the
			// tag for recycling.
			convertView = listContainer.inflate(R.layout.live_sdk_room_member_list_item, null);
			listItemView = new ViewHolder();
			listItemView.live_sdk_room_member_item_photo_iv = (RoundedImageView) convertView
					.findViewById(R.id.live_sdk_room_member_item_photo_iv);
			listItemView.live_sdk_room_member_item_name_tv = (TextView) convertView
					.findViewById(R.id.live_sdk_room_member_item_name_tv);
			listItemView.live_sdk_room_member_item_catalog_tv = (TextView) convertView
					.findViewById(R.id.live_sdk_room_member_item_catalog_tv);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}
		final RoomUserInfo data = listItems.get(position);
		// The concatenation turns whatever getNickname returns into a String.
		listItemView.live_sdk_room_member_item_name_tv.setText(data.getNickname() + "");
		// 拿头像的URL

		String photo = "";
		// When user data is missing, photo stays empty and the default avatar branch is taken.
		if (data.getUserData() != null) {
			photo = data.getUserData().getHeadUrl();
		}
		// 显示头像，优先使用缓存
		if (photo != null && !photo.equals("")) {
			// The cache is keyed by the avatar URL; a hit skips ImageLoader entirely.
			Bitmap bitmap = BaseApplication.photoHm.get(photo);
			if (bitmap != null) {
				listItemView.live_sdk_room_member_item_photo_iv.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(photo, listItemView.live_sdk_room_member_item_photo_iv,
						DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),
						new AnimateFirstDisplayListener());
			}

		} else {
			// Setting the default explicitly also replaces an avatar left in a recycled row.
			listItemView.live_sdk_room_member_item_photo_iv.setImageResource(R.drawable.default_avatar);
		}
		// Hidden on every bind, so the catalog header never shows in this list.
		listItemView.live_sdk_room_member_item_catalog_tv.setVisibility(View.GONE);
		return convertView;
	}

	private class ViewHolder {
		public TextView live_sdk_room_member_item_catalog_tv;
		public TextView live_sdk_room_member_item_name_tv;
		public RoundedImageView live_sdk_room_member_item_photo_iv;
	}

}
