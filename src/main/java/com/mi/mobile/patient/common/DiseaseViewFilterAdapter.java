/*
 * Single-choice chips for circles: TagChipAdapter's default isChecked compares with mSelected,
 * which is set here and later by refreshAdapter.
 */
package com.mi.mobile.patient.common;

import android.content.Context;

import com.mi.mobile.patient.presenter.data.CircleData;

import java.util.List;

/**
 * 疾病（病圈）单选筛选：显示病圈名，selected 为选中的位置，-1 为不选
 */
public class DiseaseViewFilterAdapter extends TagChipAdapter {

	private List<CircleData> mList;

	public DiseaseViewFilterAdapter(Context context, List<CircleData> list, int selected) {
		super(context);
		mList = list;
		// Any value outside the list, such as -1, leaves every chip unchecked.
		mSelected = selected;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	protected String getText(int position) {
		return mList.get(position).getCircleName();
	}
}
