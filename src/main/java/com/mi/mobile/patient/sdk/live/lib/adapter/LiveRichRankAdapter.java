/*
 * Turns a list of wealth billboard entries into ranked rows: the first three rows show a rank
 * image, and later rows show the rank as text. Each row also shows the nickname, the medal name,
 * an optional medal background colour and an optional car icon. The car icon is decoded from a
 * cached file. When the file is missing, a background download starts, limited by threadNum and by
 * the set of paths already downloading. A successful download posts to handler, which refreshes
 * the list so getView decodes the now-present file.
 */
package com.mi.mobile.patient.sdk.live.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.sdk.live.lib.constants.DemoConstants;
import com.mi.mobile.patient.sdk.live.lib.http.download.LiveFileDownloadThread;
import com.mi.mobile.patient.sdk.live.lib.listener.LiveOnDownloadListener;
import com.mi.mobile.patient.sdk.live.lib.utils.LiveFileUtil;
import com.yunva.live.sdk.interfaces.logic.model.UserWealthBillboard;
import com.yunva.live.sdk.interfaces.util.StringUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 财富排行榜列表适配器
 */
public class LiveRichRankAdapter extends BaseAdapter {
	/**
	 * Used only to inflate row layouts.
	 */
	private Context context;

	// 列表数据
	private List<UserWealthBillboard> richLists;

	private static final String TAG = "RichRankAdapter";

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param richLists
	 */
	public LiveRichRankAdapter(Context context, List<UserWealthBillboard> richLists) {
		// The list is kept by reference, not copied, so the caller's later changes show after
		// notifyDataSetChanged.
		this.context = context;
		this.richLists = richLists;

	}

	/** {@inheritDoc} */

	@Override
	public int getCount() {
		return richLists.size();
	}

	/** {@inheritDoc} */

	@Override
	public Object getItem(int position) {
		return richLists.get(position);
	}

	/** {@inheritDoc} */

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** {@inheritDoc} */

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A row is inflated only when no recycled view is offered, and its views are looked up
		// once and kept in the tag.
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.live_sdk_rank_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.live_sdk_rank_item_iv_car = (ImageView) convertView.findViewById(R.id.live_sdk_rank_item_iv_car);
			holder.live_sdk_rank_item_iv_number = (ImageView) convertView
					.findViewById(R.id.live_sdk_rank_item_iv_number);

			holder.live_sdk_rank_item_tv_level = (TextView) convertView.findViewById(R.id.live_sdk_rank_item_tv_level);
			holder.live_sdk_rank_item_tv_username = (TextView) convertView
					.findViewById(R.id.live_sdk_rank_item_tv_username);

			holder.live_sdk_rank_item_tv_number = (TextView) convertView.findViewById(R.id.live_sdk_rank_item_tv_number);
			holder.live_sdk_car_layout = (LinearLayout) convertView.findViewById(R.id.live_sdk_car_layout);
			convertView.setTag(holder);
		}
		// The holder is read from the tag on every path, for newly inflated and recycled rows
		// alike.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		UserWealthBillboard bean = richLists.get(position);
		// Each branch sets the visibility of both the rank image and the rank text, because a
		// recycled row may still carry the other state.
		if (position == 0) {
			holder.live_sdk_rank_item_iv_number.setImageResource(R.drawable.live_sdk_rank_1);
			holder.live_sdk_rank_item_iv_number.setVisibility(View.VISIBLE);
			holder.live_sdk_rank_item_tv_number.setVisibility(View.GONE);
		} else if (position == 1) {
			holder.live_sdk_rank_item_iv_number.setImageResource(R.drawable.live_sdk_rank_2);
			holder.live_sdk_rank_item_iv_number.setVisibility(View.VISIBLE);
			holder.live_sdk_rank_item_tv_number.setVisibility(View.GONE);
		} else if (position == 2) {
			holder.live_sdk_rank_item_iv_number.setImageResource(R.drawable.live_sdk_rank_3);
			holder.live_sdk_rank_item_iv_number.setVisibility(View.VISIBLE);
			holder.live_sdk_rank_item_tv_number.setVisibility(View.GONE);
		} else if (position > 2) {
			holder.live_sdk_rank_item_iv_number.setVisibility(View.GONE);
			holder.live_sdk_rank_item_tv_number.setVisibility(View.VISIBLE);
			// This evaluates left to right as integer addition and then string conversion, so
			// position 3 shows "4" rather than "31".
			holder.live_sdk_rank_item_tv_number.setText(position + 1 + "");
		}

		// 设置用户名
		holder.live_sdk_rank_item_tv_username.setText(bean.getNickname() == null ? "" : bean.getNickname());
		// 设置勋章名称
		holder.live_sdk_rank_item_tv_level.setText(bean.getMedalName() == null ? "" : bean.getMedalName());
		// Color.parseColor throws on a string it cannot parse, and the catch then leaves the
		// background as it was.
		try {
			if (StringUtils.isNotEmpty(bean.getLevelBgColor())) {
				holder.live_sdk_rank_item_tv_level.setBackgroundColor(Color.parseColor(bean.getLevelBgColor()));
			}

		} catch (Exception e) {
		}

		if (StringUtils.isNotEmpty(bean.getLevelCarUrl())) {
			holder.live_sdk_car_layout.setVisibility(View.VISIBLE);
			// 显示座驾图标

			Bitmap iconBitmap = null;
			String medalIconUrl = bean.getLevelCarUrl();
			// The cache file sits in the SDK storage directory under a name that LiveFileUtil
			// derives from the URL; it is the same path the download below writes to.
			String filePath = DemoConstants.path + File.separator + LiveFileUtil.getNewFileNameByUrl(medalIconUrl); // 创建文件名

			try {
				// decodeFile returns null when the file is absent or cannot be decoded, and that
				// null triggers the download branch.
				iconBitmap = BitmapFactory.decodeFile(filePath);
			} catch (Exception e2) {
				Log.e(TAG, "iconBitmap" + e2.getStackTrace().toString());
			}
			if (iconBitmap == null) {
				// Because && short-circuits, the path is added to the in-flight set only after the
				// count check passes. threadNum values 0 to 3 allow a start, so at most four run
				// at once. add returns false for a path already downloading, so each path is
				// fetched once at a time.
				if (StringUtils.isNotEmpty(filePath) && threadNum <= 3 && mDownloadingPaths.add(filePath)) { // 本地没有图标时下载，同时最多4个下载线程
					threadNum++; // 做图标下载的线程数量加一
					LiveOnDownloadListener fileDownload = new LiveOnDownloadListener() {
						@Override
						public void onDownloadProgress(String serverUrl, int File_size, int Downloaded_file_size,
								int statusCode) {
						}

						@Override
						public void onDownloadFinished(int optionTypes, String result, String localUrl, int statusCode) {
							switch (optionTypes) {
							case 1: // 下载成功
								Log.d(TAG, "礼物icon下载成功：" + localUrl);

								// The count is released before the refresh is posted, so the next
								// getView can start another download.
								threadNum--;
								// The message carries no data; its arrival alone makes handler
								// refresh the list.
								Message msg = handler.obtainMessage();
								msg.sendToTarget();
								break;
							default:
								threadNum--;
								Log.d(TAG, "礼物icon下载失败：" + localUrl);

								// The failed file is deleted so a later decodeFile does not read a
								// partial image.
								LiveFileUtil.deleteDownloadFile(localUrl);
								break;
							}
							// Runs after either outcome, so the entry leaves the in-flight set
							// whether the download succeeded or failed.
							mDownloadingPaths.remove(localUrl);

						}
					}; // 创建回调对象
					new LiveFileDownloadThread("1", medalIconUrl, filePath, fileDownload, 0).start();
				}

			}

			// iconBitmap is null while the download runs, which clears the image left in a
			// recycled row until the refresh.
			holder.live_sdk_rank_item_iv_car.setImageBitmap(iconBitmap);

		} else {
			holder.live_sdk_car_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Counts downloads started but not yet finished; getView increments it and the download
	 * callbacks decrement it.
	 */
	int threadNum = 0;
	/** File paths whose icon download is started and not yet finished. */
	private final Set<String> mDownloadingPaths = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the adapter, so
	 * notifyDataSetChanged runs there rather than on the download thread.
	 */
	android.os.Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			notifyDataSetChanged();
		};
	};

	class ViewHolder {
		ImageView live_sdk_rank_item_iv_number;
		ImageView live_sdk_rank_item_iv_car;
		TextView live_sdk_rank_item_tv_level;
		TextView live_sdk_rank_item_tv_username;
		TextView live_sdk_rank_item_tv_number;
		LinearLayout live_sdk_car_layout;

	}
}
