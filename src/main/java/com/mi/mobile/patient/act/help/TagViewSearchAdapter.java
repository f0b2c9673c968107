package com.mi.mobile.patient.act.help;

import android.content.Context;

import com.mi.mobile.patient.common.TagChipAdapter;
import com.mi.mobile.patient.presenter.data.CodeCfgData;

import java.util.List;

/**
 * 求助列表的标签单选筛选：显示 codeVal，selected 为选中的位置，-1 为不选
 */
public class TagViewSearchAdapter extends TagChipAdapter {

	private List<CodeCfgData> mList;
	private int mSelected;

	public TagViewSearchAdapter(Context context, List<CodeCfgData> list, int selected) {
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
		return mList.get(position).getCodeVal();
	}

	@Override
	protected boolean isChecked(int position) {
		return position == mSelected;
	}
}
