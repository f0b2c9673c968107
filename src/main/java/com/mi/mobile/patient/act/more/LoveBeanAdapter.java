/*
 * Backs a list of love-bean balance records. getView fills one recycled row per LoveBeanData with
 * the remark, a formatted date, a signed amount and a detail button. detailOnClick opens a detail
 * screen chosen by the record's type. Each button's tag holds its row position, so the one shared
 * listener can look the record up again in mDataList. mDataList is the caller's list itself, so
 * getCount, getItem and the listener all read the same entries by index.
 */
package com.mi.mobile.patient.act.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.dynamic.DynamicDetailActivity;
import com.mi.mobile.patient.act.help.HelpInfoDetailActivity;
import com.mi.mobile.patient.act.record.RecordOtherDetailActivity;
import com.mi.mobile.patient.presenter.data.LoveBeanData;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.List;

public class LoveBeanAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<LoveBeanData> mDataList = null;

	public LoveBeanAdapter(Context context, List<LoveBeanData> dataList) {
		super();
		this.mContext = context;
		this.mDataList = dataList;
		// Field initializers run before the constructor body, so detailOnClick is already built
		// here and this assignment is not undone by the null initializer of myDetailOnClick.
		myDetailOnClick = detailOnClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is given; the ViewHolder kept in the view's
		// tag spares the findViewById lookups on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_lovebean_list_item, null);
			holder.mItemBeanTitle = (TextView) convertView.findViewById(R.id.love_bean_item_title_tv);
			holder.mItemBeanData = (TextView) convertView.findViewById(R.id.love_bean_item_date_tv);
			holder.mItemBalance = (TextView) convertView.findViewById(R.id.love_bean_item_sigle_count);
			holder.mItemDetail = (Button) convertView.findViewById(R.id.love_bean_item_detail);
			holder.mItemDivide = convertView.findViewById(R.id.love_bean_item_divide);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LoveBeanData bean = getItem(position);
		holder.mItemBeanTitle.setText(bean.getRemark());
		String time = bean.getCreateDate();
		// createDate is expected to be a numeric timestamp string; if parsing or formatting
		// throws, the error is logged and the raw string is shown unchanged.
		try {
			time = MSDateUtil.getTimestampStrin(MSDateUtil.timeStamp2Date(Long.parseLong(time)));
		} catch (Exception e) {
			LogUtil.log("e", "patient", e.toString());
		}
		holder.mItemBeanData.setText(time);
		// Op types "1" and "4" show green with a plus sign; any other op type, null included,
		// shows red with a minus sign, e.g. num 20 becomes "+20" or "-20".
		if ("1".equals(bean.getOpType()) || "4".equals(bean.getOpType())) {
			holder.mItemBalance.setTextColor(Color.parseColor("#28cbad"));
			holder.mItemBalance.setText("+" + bean.getNum());
		} else {
			holder.mItemBalance.setTextColor(Color.parseColor("#ffff0000"));
			holder.mItemBalance.setText("-" + bean.getNum());
		}
		// Set both ways because a recycled row may come from the last position with its divider
		// hidden.
		if (position == mDataList.size() - 1) {
			holder.mItemDivide.setVisibility(View.GONE);
		} else {
			holder.mItemDivide.setVisibility(View.VISIBLE);
		}
		// Only a non-empty uuid with one of these types gets the button; INVISIBLE keeps its space
		// in the row. The tag is rewritten on every bind because a recycled button may have
		// belonged to another position.
		if (!StringUtil.isEmpty(bean.getUuid())
				&& ("4".equals(bean.getType()) 
					|| "5".equals(bean.getType()) 
					|| "10".equals(bean.getType())
					|| "11".equals(bean.getType())
					|| "9".equals(bean.getType())
					|| "13".equals(bean.getType()))) {
			holder.mItemDetail.setVisibility(View.VISIBLE);
			holder.mItemDetail.setTag(position);
			holder.mItemDetail.setOnClickListener(myDetailOnClick);
		} else {
			holder.mItemDetail.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView mItemBeanTitle;
		TextView mItemBeanData;
		TextView mItemBalance;
		Button mItemDetail;
		View mItemDivide;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public LoveBeanData getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    private View.OnClickListener myDetailOnClick = null;
	View.OnClickListener detailOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			// Routes by type: "4" opens the dynamic detail, "9" the record detail, "13" the fund
			// detail with date and amount, and any other type (of those shown by getView, "5",
			// "10" and "11") the help info detail; each gets the uuid as "remote_id".
			switch (v.getId()) {
			case R.id.love_bean_item_detail:
				// The tag was set as an Integer in getView and is read back through its string
				// form.
				int position = Integer.parseInt(String.valueOf(v.getTag()));
				String type =  mDataList.get(position).getType();
                String uuid =  mDataList.get(position).getUuid();
                if (!StringUtil.isEmpty(uuid) && !StringUtil.isEmpty(type)) {
                	if ("4".equals(type)) {
                		intent = new Intent(mContext, DynamicDetailActivity.class);
                		intent.putExtra("remote_id", uuid);
                    } else if ("9".equals(type)) {
            			intent = new Intent(mContext, RecordOtherDetailActivity.class);	
            			intent.putExtra("remote_id", uuid);
                    } else if ("13".equals(type)) {
            			intent = new Intent(mContext, LoveBeanFundDetailActivity.class);	
            			intent.putExtra("remote_id", uuid);
            			// LoveBeanFundDetailActivity parses "time" with Long.parseLong and shows
            			// it as it is if that fails. "num" must stay a String extra.
            			intent.putExtra("time", mDataList.get(position).getCreateDate());
            			intent.putExtra("num", mDataList.get(position).getNum());
            		} else {
                    	intent = new Intent(mContext, HelpInfoDetailActivity.class);
                    	intent.putExtra("remote_id", uuid);
                    }
                    mContext.startActivity(intent);
                }
				break;
			default:
				break;
			}
		}
	};

}
