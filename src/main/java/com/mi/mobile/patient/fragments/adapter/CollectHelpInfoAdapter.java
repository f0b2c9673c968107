/*
 * Shows HelpInfoData items as rows with the author's avatar, display name, formatted creation time
 * and title. The constructor turns a null list into an empty one. getView reuses row views through
 * a ViewHolder and cancels any pending avatar load on a recycled image view. It then chooses among
 * a default avatar, a bitmap already held in BaseApplication.photoHm, or an asynchronous load
 * through the image loader.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectHelpInfoAdapter extends BaseAdapter {

	private List<HelpInfoData> mDataList = null;
	private LayoutInflater mInflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String mRemoteId;
	private String mUserId;

	/**
	 * A null dataList becomes an empty list, so getCount returns 0 instead of throwing.
	 */
	public CollectHelpInfoAdapter(Activity act, List<HelpInfoData> dataList) {
		mInflater = LayoutInflater.from(act);
		if (dataList == null) {
			mDataList = new ArrayList<HelpInfoData>();
		} else {
			mDataList = dataList;
		}
	}

	public String getInfoRemoteId() {
		return mRemoteId;
	}

	public String getReplyUserId() {
		return mUserId;
	}

	@Override
	public int getCount() {

		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the boxed position, not the HelpInfoData element; getView reads the element from
		// mDataList itself.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.act_collect_helpinfo_list_item, null);

			holder.headerIv = (RoundedImageView) convertView
					.findViewById(R.id.tabmain_dynamic_item_header_iv);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.tabmain_dynamic_item_1_time_tv);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.tabmain_dynamic_item_1_name_tv);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.tabmain_dynamic_item_2_content_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HelpInfoData info = mDataList.get(position); 
		final UserData user = info.getUserData();
		// Cancelling first stops a late download started for this view's previous row from
		// overwriting the avatar chosen below.
		imageLoader.cancelDisplayTask(holder.headerIv);
		// Three-way choice: a null or empty avatar URL shows default_avatar; a URL already present
		// in photoHm uses that bitmap at once; any other URL is loaded asynchronously.
		if (info.getUserData().getAvatar() == null || info.getUserData().getAvatar().equals("")) {
			holder.headerIv.setImageResource(R.drawable.default_avatar);
		} else {
			Bitmap bitmap = BaseApplication.photoHm.get(info.getUserData()
					.getAvatar());
			if (bitmap != null) {
				holder.headerIv.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(info.getUserData().getAvatar(),
						holder.headerIv,
						DisplayImageOptionConfig.optionInfo(),
						new HeaderFirstDisplayListener());
			}
		}

		// createTime is expected to be a decimal millisecond string. If parsing throws, for
		// non-numeric text for example, timeStr keeps its original value and the raw text is
		// shown.
		String  timeStr = info.getCreateTime();
		try {
			timeStr = MSDateUtil.parseTimeInMillis(Long.parseLong(timeStr));
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.timeTv.setText(timeStr);
		holder.nameTv.setText(UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId()));
		holder.titleTv.setText(info.getTitle());

		return convertView;
	}

	static class ViewHolder {
		public RoundedImageView headerIv;
		public TextView nameTv;
		public TextView timeTv;
		public TextView titleTv;
		public TextView deleteTv;
	}

}
