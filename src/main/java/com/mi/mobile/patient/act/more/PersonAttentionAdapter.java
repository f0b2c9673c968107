/*
 * Feeds TagChipAdapter's chip drawing with MarkTagData names and replaces the single-choice check
 * with membership in a selected-names list that the caller keeps and edits.
 */
package com.mi.mobile.patient.act.more;

import android.content.Context;

import com.mi.mobile.patient.common.TagChipAdapter;
import com.mi.mobile.patient.presenter.data.MarkTagData;

import java.util.List;

/**
 * 个人资料的关注标签多选：显示标签名，selectedNames 中含有该标签名即为选中（调用方改列表后 notifyDataSetChanged）
 */
public class PersonAttentionAdapter extends TagChipAdapter {

	private List<MarkTagData> mList;
	private List<String> mSelectedNames;

	public PersonAttentionAdapter(Context context, List<MarkTagData> list, List<String> selectedNames) {
		super(context);
		mList = list;
		mSelectedNames = selectedNames;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	protected String getText(int position) {
		return mList.get(position).getTagName();
	}

	@Override
	protected boolean isChecked(int position) {
		// Matching is by name, so entries that share a tag name toggle together; a null list
		// leaves every chip unchecked.
		return mSelectedNames != null && mSelectedNames.contains(getText(position));
	}
}
