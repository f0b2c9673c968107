package com.mi.mobile.patient.fragments.adapter;

import android.content.Context;

import com.mi.mobile.patient.presenter.data.DocumentData;

import java.util.List;

/**
 * 文档列表（搜索文档页用），行的显示与 DocumentAdapter 相同。
 */
public class TabMainDocumentAdapter extends DocumentAdapter {

	public TabMainDocumentAdapter(Context context, List<DocumentData> list) {
		super(context, list);
	}
}
