/*
 * Binds gift sub-entries to list rows with name, price and a highlight for the entry whose id
 * matches the subitem dialog's static selection. Icons are decoded from files under
 * DemoConstants.path, named from each icon URL. When a file can't be decoded, getView starts a
 * download thread, capped at three running through threadNum. onDownloadFinished then either posts
 * to mHandler so the list redraws and rebinding picks up the file, or removes the failed file.
 * Each bean's iconDownloadState keeps one bean from being downloaded twice.
 */
package com.mi.mobile.patient.sdk.live.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.sdk.live.lib.constants.DemoConstants;
import com.mi.mobile.patient.sdk.live.lib.dialog.LiveGiftSubitemMenuDialog;
import com.mi.mobile.patient.sdk.live.lib.http.download.LiveFileDownloadThread;
import com.mi.mobile.patient.sdk.live.lib.listener.LiveOnDownloadListener;
import com.mi.mobile.patient.sdk.live.lib.utils.LiveFileUtil;
import com.yunva.live.sdk.gift.protocol.GiftInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 礼物子项信息列表显示适配器 */
public class LiveGiftInfoSubitemAdapter extends BaseAdapter implements
		LiveOnDownloadListener {

	private final String TAG = "GiftInfoSubitemAdapter";
	private LayoutInflater myInflater = null;
	/**
	 * The constructor replaces this with the caller's list; null is allowed and shows no rows.
	 */
	private List<GiftInfo> mList = new ArrayList<GiftInfo>();
	private Context mContext;
	private int threadNum;

	/**
	 * Posts land on the looper of the thread that constructed the adapter, so the redraw happens
	 * there whatever thread reports a finished download.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			notifyDataSetChanged();
		};
	};

	public LiveGiftInfoSubitemAdapter(Context c, List<GiftInfo> list) {
		mContext = c;
		myInflater = LayoutInflater.from(c);
		this.mList = list;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int i) {
		// An index at or past the end yields null rather than an exception.
		return mList == null || i >= mList.size() ? null : mList.get(i);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.live_sdk_gift_list_sub_item,
					null);
			holder = new ViewHolder();
			holder.live_sdk_layout_gift_sub_item = (LinearLayout) convertView.findViewById(R.id.live_sdk_layout_gift_sub_item);
			holder.iv_gift_icon = (ImageView) convertView
					.findViewById(R.id.live_sdk_iv_gift_icon);
			holder.txt_gift_name = (TextView) convertView
					.findViewById(R.id.live_sdk_txt_gift_name);
			holder.txt_gift_price = (TextView) convertView
					.findViewById(R.id.live_sdk_txt_gift_price);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Without this reset a reused row would keep the last gift's icon until its own file
		// exists.
		holder.clear();

		final GiftInfo bean = mList.get(position);
		holder.txt_gift_name.setText(bean.getName());
		// A currency type of "1" means the price is in hundredths: intValue 599 becomes 5.99
		// before the currency name.
		if ("1".equals(bean.getCurrencyType())) {
			holder.txt_gift_price.setText(bean.getPrice()
					.intValue() / 100.0 + bean.getCurrencyName());
		} else {
			holder.txt_gift_price.setText(bean.getPrice()
					+ bean.getCurrencyName());
		}
		// Matching by id rather than by reference keeps the highlight after the list is rebuilt
		// with new GiftInfo objects.
		if (LiveGiftSubitemMenuDialog.selectGiftInfo != null && LiveGiftSubitemMenuDialog.selectGiftInfo.getId() != null
				&& LiveGiftSubitemMenuDialog.selectGiftInfo.getId().equals(bean.getId())) {
			holder.live_sdk_layout_gift_sub_item.setSelected(true);
		} else {
			holder.live_sdk_layout_gift_sub_item.setSelected(false);
		}

		Bitmap iconBitmap = null;
		String filePath = DemoConstants.path + File.separator
				+ LiveFileUtil.getNewFileNameByUrl(bean.getIconUrl());
		try {
			iconBitmap = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
			iconBitmap = null;
		}
		if (iconBitmap == null) {
			// Three conditions gate a start: state 0, a non-empty URL and fewer than three
			// running; state 2 is set before the thread starts, so repeated binds while it runs
			// start nothing.
			if (bean.iconDownloadState == 0 && bean.getIconUrl() != null
					&& bean.getIconUrl().length() > 0 && threadNum < 3) {
				bean.iconDownloadState = 2;
				try {
					threadNum++;
					Log.d(TAG, "开始下载礼物icon : " + bean.getIconUrl());
					new LiveFileDownloadThread("", bean.getIconUrl(), filePath,
							this, position).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (iconBitmap != null) {
			holder.iv_gift_icon.setImageBitmap(iconBitmap);
		}

		return convertView;
	}

	private static class ViewHolder {
		LinearLayout live_sdk_layout_gift_sub_item;
		ImageView iv_gift_icon;
		TextView txt_gift_name;
		TextView txt_gift_price;

		public void clear() {
			iv_gift_icon.setImageResource(R.drawable.live_sdk_gift_default_icon);
		}
	}

	public void onDownloadProgress(String fileId, int totalSize,
			int downloadedSize, int callback) {

	}

	public void onDownloadFinished(int state, String fileId, String filePath,
			int callback) {
		// Every finish, success or not, releases one of the three slots.
		threadNum--;
		switch (state) {
		case 1:
			Log.d(TAG, "礼物icon下载成功：" + filePath);
			mHandler.sendEmptyMessage(0);
			break;
		default:
			Log.d(TAG, "礼物icon下载失败：" + filePath);
			// Deleting the file prevents a broken file from being decoded on the next bind; the
			// bean remains in state 2.
			LiveFileUtil.deleteDownloadFile(filePath);
			break;
		}
		
	}
}
