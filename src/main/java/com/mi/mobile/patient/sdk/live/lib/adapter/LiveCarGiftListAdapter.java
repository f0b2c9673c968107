/*
 * Binds GiftInfo entries to gift-list rows in two forms. An entry whose node is "1" is a parent
 * row showing its name, a parent indicator and a fixed prompt. Any other entry shows validity
 * days, a price, and a selected state matched by id against the static selection of
 * LiveGiftMainMenuDialog. Every row, parent or not, reads its icon from the cache directory, and a
 * missing icon starts a LiveFileDownloadThread, with at most three outstanding as counted by
 * threadNum. onDownloadFinished lowers the count and, on success, posts to mHandler so
 * notifyDataSetChanged redraws the rows, which then find the cached file.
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

/**
 * 礼物列表适配器
 *
 */
public class LiveCarGiftListAdapter extends BaseAdapter implements
		LiveOnDownloadListener {

	private final String TAG = "CarGiftListAdapter";

	private LayoutInflater myInflater = null;
	private Context mContext;
    /**
     * Downloads started by getView and not yet reported to onDownloadFinished; getView starts none
     * while this is 3 or more.
     */
    private int threadNum;
	private List<GiftInfo> mList = new ArrayList<GiftInfo>();

	// Handler
	private Handler mHandler =  new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Called on the looper of the thread that built the adapter, since the Handler uses
			// the no-argument constructor, rather than directly in the download callback.
			notifyDataSetChanged();
		}
	};
	
	public LiveCarGiftListAdapter(Context c, List<GiftInfo> list) {
		this.mContext = c;
		this.myInflater = LayoutInflater.from(c);
		this.mList = list;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Returns null for a null list or a position at or beyond the list size.
	 */
	public Object getItem(int position) {
		return (mList != null && position < mList.size()) ? mList
				.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.live_sdk_gift_list_item,
					null);

			holder = new ViewHolder();
			holder.live_sdk_layout_gift_item = (LinearLayout) convertView.findViewById(R.id.live_sdk_layout_gift_item);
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

		// Shows the default icon until this item's bitmap is found, so a recycled row never
		// displays another item's icon.
		holder.clear();

		final GiftInfo bean = mList.get(position);

		// Node "1" marks a parent entry. The price column shows the fixed prompt instead of a
		// price, and the selection check in the other branch is not applied.
		if("1".equals(bean.getNode()))
		{
			holder.txt_gift_name.setText(bean.getName());
			holder.iv_parent_icon.setVisibility(View.VISIBLE);
			holder.txt_gift_price.setText("选择类型");
		}
		else
		{
			holder.txt_gift_name.setText(bean.getValidTime() + "天");
			holder.iv_parent_icon.setVisibility(View.GONE);
            if ("1".equals(bean.getCurrencyType())) {
                // Currency type "1" keeps the price in hundredths, so 1500 becomes "15.0" plus the
                // currency name; any other type prints the price unchanged.
                holder.txt_gift_price.setText(bean.getPrice().intValue() / 100.0 + bean.getCurrencyName());
            } else {
                holder.txt_gift_price.setText(bean.getPrice() + bean.getCurrencyName());
            }

			// The row is selected only when the static selection exists, has a non-null id and
			// that id equals this entry's id; otherwise the state is cleared for reuse.
			if(LiveGiftMainMenuDialog.selectCarGiftInfo != null
					&& LiveGiftMainMenuDialog.selectCarGiftInfo.getId() != null
					&& LiveGiftMainMenuDialog.selectCarGiftInfo.getId().equals(bean.getId())) {
				holder.live_sdk_layout_gift_item.setSelected(true);
			} else {
				holder.live_sdk_layout_gift_item.setSelected(false);
			}
		}

		// 礼物图标路径
		String filePath = DemoConstants.path + File.separator
				+ LiveFileUtil.getNewFileNameByUrl(bean.getIconUrl());

		// 图标
		Bitmap headIcon = null;
		try {
			// A missing or undecodable file gives null here, which leads to the download branch.
			headIcon = BitmapFactory.decodeFile(filePath);
		} catch (Exception ex) {
		}
		// 如果本地不存在该图标，进行开启线程下载
		if (headIcon == null) {
			// 0 is the not-yet-requested state. Switching to 2 before the thread starts stops
			// repeated getView calls from requesting the same icon again.
			if (bean.iconDownloadState == 0) {
				// 未下载状态
				if(bean.getIconUrl() != null && bean.getIconUrl().length() > 0) {
					// Over the limit, the item keeps state 0 and is picked up by a later getView
					// after a download completes.
					if(threadNum < 3) {
                        // 添加下载标识
                        bean.iconDownloadState = 2;
                        try {
                            threadNum++;

                            Log.d(TAG, "开始下载礼物icon : " + bean.getIconUrl());

                            // The target path equals filePath, so the next getView decodes the
                            // downloaded file from the same place.
                            LiveFileDownloadThread loadThread = new LiveFileDownloadThread(
                                    "", bean.getIconUrl(), filePath, this, position);

                            loadThread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
				}
			}
		}

		if (headIcon != null) {
			holder.iv_gift_icon.setImageBitmap(headIcon);
		}

		return convertView;
	}

	public void onDownloadProgress(String sfid, int total, int got, int callback) {
	}

	public void onDownloadFinished(int status, String url, String filepath, int callback) {
		// Runs for both outcomes so the three-download limit in getView is released.
		threadNum--;

        switch (status) {
            case 1:

                Log.d(TAG, "礼物icon下载成功：" + filepath);

                // On success only a redraw is requested, and the bitmap is decoded again in
                // getView. On failure the file at filepath is deleted so it is not decoded later.
                mHandler.sendEmptyMessage(0);

                break;
            default:
                Log.d(TAG, "礼物icon下载失败：" + filepath);
                LiveFileUtil.deleteDownloadFile(filepath);
                break;
        }
	}

	/**
	 * Stored as the convertView tag; iv_parent_icon is shown only for parent entries.
	 */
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

}
