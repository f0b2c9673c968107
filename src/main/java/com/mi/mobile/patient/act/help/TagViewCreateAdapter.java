/*
 * Feeds TagChipAdapter's chip drawing with CodeCfgData values and replaces the single-choice check
 * with membership in a selected list that the caller owns and edits.
 */
package com.mi.mobile.patient.act.help;

import android.content.Context;

import com.mi.mobile.patient.common.TagChipAdapter;
import com.mi.mobile.patient.presenter.data.CodeCfgData;

import java.util.List;

/**
 * 发求助时的标签多选：显示 codeVal，selectedTags 中含有该 codeVal 即为选中（调用方改列表后 notifyDataSetChanged）
 */
public class TagViewCreateAdapter extends TagChipAdapter {

	private List<CodeCfgData> mList;
	private List<String> mSelectedTags;

	public TagViewCreateAdapter(Context context, List<CodeCfgData> list, List<String> selectedTags) {
		super(context);
		mList = list;
		mSelectedTags = selectedTags;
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
		// Matching is by text, so two entries with the same codeVal are always checked or
		// unchecked together; a null list leaves every chip unchecked.
		return mSelectedTags != null && mSelectedTags.contains(getText(position));
	}
}
