/*
 * Lists the user's vehicles, each with a name, an expiry text, and either a "use" button or an "in
 * use" button chosen by status "1". Pressing "use" sends a request through the YunvaLive instance
 * with the vehicle's id, then forwards the click to the listener passed in. Vehicle icons are
 * decoded from files under DemoConstants.path. Missing ones are downloaded in background threads,
 * capped at three by threadNum and kept to one per file path by mDownloadingPaths.
 * onDownloadFinished frees the slot and the path, and either redraws the list through mHandler or
 * deletes the failed file.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.sdk.live.lib.constants.DemoConstants;
import com.mi.mobile.patient.sdk.live.lib.http.download.LiveFileDownloadThread;
import com.mi.mobile.patient.sdk.live.lib.listener.LiveOnDownloadListener;
import com.mi.mobile.patient.sdk.live.lib.utils.LiveFileUtil;
import com.mi.mobile.patient.sdk.live.lib.utils.LiveTimeUtil;
import com.yunva.live.sdk.YunvaLive;
import com.yunva.live.sdk.interfaces.logic.model.MatInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 我正在使用中的座驾列表显示适配器 */
public class LiveMyUsingCarAdapter extends BaseAdapter implements LiveOnDownloadListener {

	private final String TAG = "CarGiftListAdapter";
	private LayoutInflater myInflater = null;
	/**
	 * Replaced by the caller's list in the constructor; a null list gives zero rows.
	 */
	private List<MatInfo> mList = new ArrayList<MatInfo>();
	private Context mContext;
	/**
	 * Count of running downloads; getView checks it against 3 before starting another.
	 */
	private int threadNum;
	/** File paths whose icon download is started and not yet finished. */
	private final Set<String> mDownloadingPaths = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Optional callback run after a use request is sent; null skips it.
	 */
	private View.OnClickListener listener;

	/**
	 * Created on the adapter's constructing thread, so notifyDataSetChanged runs on that thread's
	 * looper when a download finishes elsewhere.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			notifyDataSetChanged();
		};
	};

	public LiveMyUsingCarAdapter(Context c, List<MatInfo> list, View.OnClickListener listener) {
		mContext = c;
		myInflater = LayoutInflater.from(c);
		this.mList = list;
		this.listener = listener;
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
			convertView = myInflater.inflate(R.layout.live_sdk_using_car_list,
					null);
			holder = new ViewHolder();
			holder.live_sdk_iv_car_icon = (ImageView) convertView
					.findViewById(R.id.live_sdk_iv_car_icon);
			holder.live_sdk_txt_car_name = (TextView) convertView
					.findViewById(R.id.live_sdk_txt_car_name);
			holder.live_sdk_tv_car_usting_end_time = (TextView) convertView.findViewById(R.id.live_sdk_tv_car_usting_end_time);
			holder.live_sdk_btn_use = (Button) convertView.findViewById(R.id.live_sdk_btn_use);
			holder.live_sdk_btn_using = (Button) convertView.findViewById(R.id.live_sdk_btn_using);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Puts the default icon back before binding so recycled rows don't show another vehicle's
		// icon.
		holder.clear();

		final MatInfo bean = mList.get(position);
		holder.live_sdk_txt_car_name.setText(bean.getMatName());
		// A null expiry time shows the expired text instead of a date.
		if (bean.getExpireTime() != null) {
			holder.live_sdk_tv_car_usting_end_time.setText(LiveTimeUtil.toDateStr(bean.getExpireTime().longValue()) + "到期");
		} else {
			holder.live_sdk_tv_car_usting_end_time.setText("已过期");
		}

		if ("1".equals(bean.getStatus())) {
			holder.live_sdk_btn_use.setVisibility(View.GONE);
			holder.live_sdk_btn_using.setVisibility(View.VISIBLE);
		} else {
			holder.live_sdk_btn_use.setVisibility(View.VISIBLE);
			holder.live_sdk_btn_using.setVisibility(View.GONE);
		}

		// A new listener per bind captures this row's bean, so a recycled button always requests
		// the vehicle it now shows.
		holder.live_sdk_btn_use.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a YunvaLive instance neither the request nor the forwarded click
				// happens.
				if (null != YunvaLive.getInstance()) {
					YunvaLive.getInstance().setUserMatReq(bean.getMatId());
					if (listener != null) {
						listener.onClick(v);
					}
				}
			}
		});

		Bitmap iconBitmap = null;
		String filePath = DemoConstants.path + File.separator  + LiveFileUtil.getNewFileNameByUrl(bean.getMatUrl());
		try {
			// A missing or undecodable file gives null here and leads to the download check below.
			iconBitmap = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
			iconBitmap = null;
		}
		if (iconBitmap == null) {
			// A bind without a decodable file starts a download while fewer than three are
			// running, unless a download to the same file path is still running.
			if (bean.getMatUrl() != null
					&& bean.getMatUrl().length() > 0 && threadNum < 3
					&& mDownloadingPaths.add(filePath)) {
				try {
					threadNum++;
					Log.d(TAG, "开始下载礼物icon : " + bean.getMatUrl());
					new LiveFileDownloadThread("", bean.getMatUrl(), filePath,
							this, position).start();
				} catch (Exception e) {
					// Dropping the path lets a later bind retry when the thread could not be
					// started.
					mDownloadingPaths.remove(filePath);
					e.printStackTrace();
				}
			}
		}

		if (iconBitmap != null) {
			holder.live_sdk_iv_car_icon.setImageBitmap(iconBitmap);
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView live_sdk_iv_car_icon;
		TextView live_sdk_txt_car_name;
		TextView live_sdk_tv_car_usting_end_time;
		Button live_sdk_btn_use;
		Button live_sdk_btn_using;

		public void clear() {
			live_sdk_iv_car_icon.setImageResource(R.drawable.live_sdk_gift_default_icon);
		}
	}

	public void onDownloadProgress(String fileId, int totalSize,
			int downloadedSize, int callback) {

	}

	public void onDownloadFinished(int state, String fileId, String filePath,
			int callback) {
		// Decremented for success and failure alike, freeing a slot for the next bind.
		threadNum--;
		switch (state) {
		case 1:
			Log.d(TAG, "礼物icon下载成功：" + filePath);
			// The redraw calls getView again, which now decodes the downloaded file.
			mHandler.sendEmptyMessage(0);
			break;
		default:
			Log.d(TAG, "礼物icon下载失败：" + filePath);
			// Deleting the failed file means the next bind finds nothing to decode and, once the
			// path is cleared below, may download again.
			LiveFileUtil.deleteDownloadFile(filePath);
			break;
		}
		// Cleared after the outcome is handled so the same path can be downloaded again if its
		// file is still missing.
		mDownloadingPaths.remove(filePath);
	}

}
