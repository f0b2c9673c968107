/*
 * Binds gift entries to list rows, showing name, price, a parent marker for entries whose node is
 * "1", and a highlight for the entry matching the main menu dialog's static selection. Each icon
 * is read from a local file under DemoConstants.path. When that file can't be decoded, getView
 * starts a background download, at most three at a time. onDownloadFinished then either refreshes
 * the list through mHandler so the next bind finds the file, or deletes the file on failure.
 * threadNum and each bean's iconDownloadState carry the state between binding and the download
 * callbacks.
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
import com.mi.mobile.patient.sdk.live.lib.dialog.LiveGiftMainMenuDialog;
import com.mi.mobile.patient.sdk.live.lib.http.download.LiveFileDownloadThread;
import com.mi.mobile.patient.sdk.live.lib.listener.LiveOnDownloadListener;
import com.mi.mobile.patient.sdk.live.lib.utils.LiveFileUtil;
import com.yunva.live.sdk.gift.protocol.GiftInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 礼物信息列表显示适配器 */
public class LiveGiftInfoAdapter extends BaseAdapter implements
		LiveOnDownloadListener {

	private final String TAG = "GiftInfoAdapter";
	private LayoutInflater myInflater = null;
	/**
	 * Holds the caller's list itself, so a null list makes getCount return 0.
	 */
	private List<GiftInfo> mList = new ArrayList<GiftInfo>();
	private Context mContext;
	/**
	 * Downloads started by getView and not yet reported finished; no new one starts while this is
	 * 3 or more.
	 */
	private int threadNum;

	/**
	 * The no-argument constructor binds it to the looper of the thread that built the adapter, so
	 * any message redraws the list on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			notifyDataSetChanged();
		};
	};

	public LiveGiftInfoAdapter(Context c, List<GiftInfo> list) {
		mContext = c;
		myInflater = LayoutInflater.from(c);
		this.mList = list;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int i) {
		return mList == null || i >= mList.size() ? null : mList.get(i);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = myInflater
					.inflate(R.layout.live_sdk_gift_list_item, null);

			holder = new ViewHolder();
			holder.live_sdk_layout_gift_item = (LinearLayout) convertView
					.findViewById(R.id.live_sdk_layout_gift_item);
			holder.iv_gift_icon = (ImageView) convertView
					.findViewById(R.id.live_sdk_iv_gift_icon);
			holder.iv_parent_icon = (ImageView) convertView
					.findViewById(R.id.live_sdk_iv_parent_icon);
			holder.txt_gift_name = (TextView) convertView
					.findViewById(R.id.live_sdk_txt_gift_name);
			holder.txt_gift_price = (TextView) convertView
					.findViewById(R.id.live_sdk_txt_gift_price);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Resets to the default icon first so a recycled row never keeps the previous gift's icon.
		holder.clear();

		final GiftInfo bean = mList.get(position);
		holder.txt_gift_name.setText(bean.getName());

		// Node "1" rows show the parent marker and a prompt instead of a price, and skip the
		// selection highlight.
		if ("1".equals(bean.getNode())) {
			holder.iv_parent_icon.setVisibility(View.VISIBLE);
			holder.txt_gift_price.setText("选择类型");
		} else {
			holder.iv_parent_icon.setVisibility(View.GONE);
			// Currency type "1" treats the price as hundredths: 1250 shows as 12.5 followed by the
			// currency name.
			if ("1".equals(bean.getCurrencyType())) {
				holder.txt_gift_price.setText(bean.getPrice()
						.intValue() / 100.0 + bean.getCurrencyName());
			} else {
				holder.txt_gift_price.setText(bean.getPrice()
						+ bean.getCurrencyName());
			}

			if (LiveGiftMainMenuDialog.selectGiftInfo != null && LiveGiftMainMenuDialog.selectGiftInfo.getId() != null
					&& LiveGiftMainMenuDialog.selectGiftInfo.getId().equals(bean.getId())) {
				holder.live_sdk_layout_gift_item.setSelected(true);
			} else {
				holder.live_sdk_layout_gift_item.setSelected(false);
			}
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
			// Only state 0 starts a download, and setting 2 first stops later binds of the same
			// bean from starting another; a bind refused by the cap leaves state 0 for a later
			// retry.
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
		LinearLayout live_sdk_layout_gift_item;
		ImageView iv_gift_icon;
		ImageView iv_parent_icon;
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
		// Decremented on every outcome, so a failure also frees its slot.
		threadNum--;
		switch (state) {
		case 1:
			Log.d(TAG, "礼物icon下载成功：" + filePath);
			// The redraw reruns getView, which now decodes the written file.
			mHandler.sendEmptyMessage(0);
			break;
		default:
			Log.d(TAG, "礼物icon下载失败：" + filePath);
			// The bean stays in state 2, so this adapter starts no further download for it.
			LiveFileUtil.deleteDownloadFile(filePath);
			break;
		}
		
	}

}
