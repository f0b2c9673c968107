/*
 * Single-choice chips showing CodeCfgData values; TagChipAdapter's default check draws only the
 * position in mSelected as checked, and -1 leaves every chip unchecked.
 */
package com.mi.mobile.patient.common;

import android.content.Context;

import com.mi.mobile.patient.presenter.data.CodeCfgData;

import java.util.List;

/**
 * 标签单选筛选：显示 codeVal，selected 为选中的位置，-1 为不选
 */
public class TagViewFilterAdapter extends TagChipAdapter {

	private List<CodeCfgData> mList;

	public TagViewFilterAdapter(Context context, List<CodeCfgData> list, int selected) {
		super(context);
		mList = list;
		mSelected = selected;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	protected String getText(int position) {
		return mList.get(position).getCodeVal();
	}
}
