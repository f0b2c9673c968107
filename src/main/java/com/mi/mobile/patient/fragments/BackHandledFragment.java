/*
 * Each fragment hands itself to a host that implements BackHandledInterface when it starts, so the
 * host keeps the fragment that started most recently.
 */
package com.mi.mobile.patient.fragments;

import android.support.v4.app.Fragment;

/**
 * 能处理返回键的 Fragment：显示时把自己交给宿主（BackHandledInterface），宿主在返回键时先问它。
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * 处理返回键；返回 true 表示已处理，宿主不再处理
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}
}
