/*
 * Fills a list with one row per FundData entry and opens a detail screen chosen by the entry's
 * status when a row is tapped. getView inflates a fresh row on each call and shows an unread
 * marker when either preference counter for the project number is positive. It then switches
 * layout by status: statuses 1 to 3 show photo, totals and progress, while 4 and 5 hide those
 * views and show a fixed icon. Each row's clickable layout carries its list position as a tag. The
 * shared click listener reads that tag back to find the entry in mDataList and passes its project
 * number and title to the opened screen.
 */
package com.mi.mobile.patient.act.fund;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FundMineListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FundData> mDataList;
	private int mType = 1;
	private LayoutInflater mInflater = null;
	private View.OnClickListener mOnclickListener;
	private PreferenceUtils preInstance = PreferenceUtils.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shared by every row. Statuses 1, 2 and 3 open FundDetailActivity, and 4 and 5 open
	 * FundPreviewDetailActivity, matching the two layouts getView draws.
	 */
	View.OnClickListener myOnClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fund_item_rl: {
				Intent intent = null;
				// The tag is the boxed Integer position set in getView, so a tag of 2 selects the
				// third entry.
				int pos = Integer.parseInt(String.valueOf(v.getTag()));
				FundData fundData = mDataList.get(pos);
				switch(fundData.getStatus()) {
				case 1:	
				case 2:	
				case 3:
					intent = new Intent(mContext, FundDetailActivity.class);
					break;
				case 4:
				case 5:
					intent = new Intent(mContext, FundPreviewDetailActivity.class);
					break;
				}
				intent.putExtra("projectNo", fundData.getProjectNo());
				intent.putExtra("projectTitle", fundData.getTitle());
				mContext.startActivity(intent);
				break;
			}
			}
		}
	};
	/**
	 * A null list is replaced by an empty one, so getCount returns 0. A non-null list is kept by
	 * reference, so the caller's later changes show after notifyDataSetChanged.
	 */
	public FundMineListAdapter(Context context, List<FundData> dataList, int type) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		if (dataList == null) {
			mDataList = new ArrayList<FundData>();
		} else {
			mDataList = dataList;
		}
		this.mType = type;
		this.mOnclickListener = myOnClickListener;
	}

	@Override
	public int getCount() {
		return this.mDataList.size();
	}

	/**
	 * Returns the position itself, not the FundData at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row and builds a new holder.
		final ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.fund_list_item, null);

		holder.fundItemLayout = (RelativeLayout) view.findViewById(R.id.fund_item_rl);

		holder.statusTv = (TextView) view.findViewById(R.id.fund_item_status_tv);
		holder.unreadIv = (ImageView) view.findViewById(R.id.fund_item_new_iv);
		holder.photoIv = (ImageView) view.findViewById(R.id.fund_item_photo_iv);
		holder.titleTv = (TextView) view.findViewById(R.id.fund_item_title_tv);
		holder.fundInfoTv = (TextView) view.findViewById(R.id.fund_item_info_tv);
		holder.contentTv = (TextView) view.findViewById(R.id.fund_item_content_tv);
		holder.totalTv = (TextView) view.findViewById(R.id.fund_item_amount_tv);
		holder.bottomLL = (LinearLayout) view.findViewById(R.id.fund_item_bottom_ll);
		holder.lineTv = (TextView) view.findViewById(R.id.line_tv);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.fund_item_progress_pb);
		holder.progressTv = (TextView) view.findViewById(R.id.fund_item_progress_tv);
		view.setTag(holder);

		FundData data = mDataList.get(position);
		// Either per-project counter above zero shows the new-item marker. Both at zero remove it
		// with GONE.
		if(preInstance.getCrowdDynNum(data.getProjectNo()) > 0 || preInstance.getCrowdDonNum(data.getProjectNo()) > 0) {
			holder.unreadIv.setVisibility(View.VISIBLE);
		} else {
			holder.unreadIv.setVisibility(View.GONE);
		}
		// A status outside 1 to 5 leaves the status text as inflated from the layout.
		switch(data.getStatus()) {
		case 1:
			holder.statusTv.setText(BaseApplication.getInstance().resourceString(R.string.fund_status_in_progress));
			break;
		case 2:
			holder.statusTv.setText(BaseApplication.getInstance().resourceString(R.string.fund_status_finished));
			break;
		case 3:
			holder.statusTv.setText(BaseApplication.getInstance().resourceString(R.string.fund_status_offline));
			break;
		case 4:
			holder.statusTv.setText(BaseApplication.getInstance().resourceString(R.string.fund_status_in_appling));
			break;
		case 5:
			holder.statusTv.setText(BaseApplication.getInstance().resourceString(R.string.fund_status_in_apply_failed));
			break;
		}
		// Appending an empty string turns a null title into the text "null" instead of throwing.
		holder.titleTv.setText(data.getTitle() + "");
		// Status 4 and 5 rows hide the money, progress and status views. INVISIBLE keeps their
		// space in the row, while GONE on the bottom block removes its space.
		if(data.getStatus() == 4 || data.getStatus() == 5) {
			holder.fundInfoTv.setVisibility(View.INVISIBLE);
			holder.bottomLL.setVisibility(View.GONE);
			holder.progressTv.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);	
			holder.statusTv.setVisibility(View.INVISIBLE);
			//draw the image's icon
			if(data.getStatus() == 4) {
				holder.photoIv.setImageResource(R.drawable.icon_fund_appling);
			} else if(data.getStatus() == 5) {
				holder.photoIv.setImageResource(R.drawable.icon_apply_fail);
			}
		} else {
			// A non-empty photo URL is looked up first in BaseApplication.photoHm, keyed by the
			// URL. Only on a miss is it fetched through the image loader, with empty_photo as the
			// placeholder.
			if (data.getPhoto() != null && !data.getPhoto().equals("")) {
				Bitmap bitmap = BaseApplication.photoHm.get(data.getPhoto());
				if (bitmap != null) {
					holder.photoIv.setImageBitmap(bitmap);
				} else {
					imageLoader.displayImage(data.getPhoto(), holder.photoIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.empty_photo), new AnimateFirstDisplayListener());
				}
			} else {
				holder.photoIv.setImageResource(R.drawable.empty_photo);
			}
			holder.contentTv.setText(data.getContent() + "");
			holder.totalTv.setText(data.getMoneyTotal() + "");
			// For example, 300 finished and 12 donors give "300 /12人".
			String fundInfo = data.getMoneyFinished() + " /" + data.getDonorNum() + "人";
			holder.fundInfoTv.setText(fundInfo);
			holder.progressTv.setText(data.getProgressNum() + "%");
			// The same progress number feeds the label and the bar, so 45 shows "45%" and sets the
			// bar to 45.
			holder.progressBar.setProgress(data.getProgressNum());	
		}
		holder.fundItemLayout.setTag(position);
		holder.fundItemLayout.setOnClickListener(mOnclickListener);

		// The divider is hidden only on the last row; with 3 entries, position 2 hides it.
		if(position == mDataList.size() -1) {
			holder.lineTv.setVisibility(View.GONE);
		} else {
			holder.lineTv.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Holds the row's child views. It is filled on each getView call and attached to the row as
	 * its tag.
	 */
	static class ViewHolder {
		public ImageView unreadIv;
		public TextView titleTv;
		public TextView statusTv;
		public ImageView photoIv;
		public RelativeLayout fundItemLayout;
		public TextView fundInfoTv;
		public TextView contentTv;
		public TextView totalTv;
		public LinearLayout bottomLL;
		public TextView lineTv;
		public ProgressBar progressBar;
		public TextView progressTv;
	}
}
