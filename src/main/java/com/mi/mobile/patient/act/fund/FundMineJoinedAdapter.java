/*
 * Builds the rows of the joined-projects list from FundRecordData items. Each row shows the
 * project title, an amount, a type-specific icon and unit, a formatted time and the recipient's
 * alias. Every row's outer layout stores its position as a tag and shares one click listener. On a
 * click the listener reads the tag back to find the record and opens FundDetailActivity for that
 * project. The list is shared with the owning fragment, so the fragment's edits show up after
 * notifyDataSetChanged.
 */
package com.mi.mobile.patient.act.fund;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.FundRecordData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FundMineJoinedAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<FundRecordData> mDataList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private View.OnClickListener mOnclickListener;
	public FundMineJoinedAdapter(Context context, List<FundRecordData> dataList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// A null list is replaced by an empty one, so getCount and getView never have to check for
		// null. A non-null list is kept as the same object, not copied.
		if (dataList == null) {
			this.mDataList = new ArrayList<FundRecordData>();
		} else {
			this.mDataList = dataList;
		}
		// Field initializers run before the constructor body, so myOnClickListener is already
		// assigned at this point.
		mOnclickListener = myOnClickListener;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Returns the position itself, not the record. Callers that need the data read it from the
	 * click listener or the list.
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
		// A new row is inflated on every call, and convertView is overwritten. The holder is
		// stored as the tag but never read back here.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.fund_mine_record_list_item, null);

		holder.fundItemLayout = (RelativeLayout) convertView.findViewById(R.id.fund_mine_record_item_rl);
		holder.timeTv = (TextView) convertView.findViewById(R.id.fund_mine_record_item_time_tv);
		holder.photoIv = (ImageView) convertView.findViewById(R.id.fund_mine_record_item_icon_iv);
		holder.nameTv = (TextView) convertView.findViewById(R.id.fund_mine_record_item_name_tv);
		holder.titleTv = (TextView) convertView.findViewById(R.id.fund_mine_record_item_title_tv);
		holder.numTv = (TextView) convertView.findViewById(R.id.fund_mine_record_item_mid_tv);	
		holder.unitTv = (TextView) convertView.findViewById(R.id.fund_mine_record_item_right_tv);
		holder.lineTv = (TextView) convertView.findViewById(R.id.line_tv);

		convertView.setTag(holder);

		FundRecordData fundData = mDataList.get(position);
		
		holder.titleTv.setText(fundData.getFundTitle() + "");
		holder.numTv.setText(fundData.getAmount() + "");
		// Type 1 shows the bean icon and count unit, and type 2 shows the money icon and yuan
		// unit. Any other value leaves the layout's default icon and unit text.
		switch (fundData.getRecordType()) {
		case 1:
			holder.photoIv.setImageResource(R.drawable.icon_record_dou);
			holder.unitTv.setText("个爱心豆");
			break;
		case 2:
			holder.photoIv.setImageResource(R.drawable.icon_record_money);
			holder.unitTv.setText("元");
			break;
		default:
			break;
		}
		String timeStr = fundData.getCreateTime();
		// createTime is treated as a numeric timestamp and formatted. If it does not parse as a
		// long, the raw string is shown instead.
		try {
			timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr)));
		} catch (Exception e) {
		}
		holder.timeTv.setText(timeStr + "");

		String userAlia = fundData.getUserAlia();
		// An empty or missing alias is shown as a fixed placeholder after the recipient label.
		if (StringUtil.isEmpty(userAlia)) {
			userAlia = "未填写";
		}
		holder.nameTv.setText("受捐人：" + userAlia);
		// The position stored here is what the click listener parses back to find the record.
		holder.fundItemLayout.setTag(position);
		holder.fundItemLayout.setOnClickListener(mOnclickListener);
		
		// The divider is hidden only under the last row. With 3 items, position 2 hides it and
		// positions 0 and 1 show it.
		if (position == mDataList.size() - 1) {
			holder.lineTv.setVisibility(View.GONE);
		} else {
			holder.lineTv.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	static class ViewHolder {
		public RelativeLayout fundItemLayout;
		public TextView timeTv; // 时间
		public ImageView photoIv; // 图标
		public TextView nameTv; // 受捐人
		public TextView titleTv; // 标题
		public TextView numTv; // 数目
		public TextView unitTv; // 单位
		public TextView lineTv;
	}

	//////////////////////////////////////// 事件监听/////////////////////////////////////////start
	// 监听
		View.OnClickListener myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				int id = arg0.getId();
				switch(id){
				case R.id.fund_mine_record_item_rl:					
					// The tag is an Integer set in getView. It goes through String.valueOf and
					// parseInt to get back the index into mDataList.
					int pos = Integer.parseInt(String.valueOf(arg0.getTag()));
					FundRecordData fundData = mDataList.get(pos);
					Intent intent  = new Intent(mContext, FundDetailActivity.class);
					intent.putExtra("projectNo", fundData.getProjectNo());
					intent.putExtra("projectTitle", fundData.getFundTitle());
					mContext.startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
	//////////////////////////////////////// 事件监听/////////////////////////////////////////end

}
