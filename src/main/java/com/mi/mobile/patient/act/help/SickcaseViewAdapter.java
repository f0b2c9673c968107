package com.mi.mobile.patient.act.help;

import android.content.Context;

import com.mi.mobile.patient.common.TagChipAdapter;
import com.mi.mobile.patient.presenter.data.CircleData;

import java.util.List;

/**
 * 求助列表的病圈单选筛选：显示病圈名，selected 为选中的位置，-1 为不选
 */
public class SickcaseViewAdapter extends TagChipAdapter {

	private List<CircleData> mList;
	private int mSelected;

	public SickcaseViewAdapter(Context context, List<CircleData> list, int selected) {
		super(context);
		mList = list;
		mSelected = selected;
	}

	public void refreshAdapter(int selected) {
		mSelected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	protected String getText(int position) {
		return mList.get(position).getCircleName();
	}

	@Override
	protected boolean isChecked(int position) {
		return position == mSelected;
	}
}
