package com.mi.mobile.patient.fragments;

/**
 * 监听事件中 处理 Fragment Back事件, 在监听事件中 获取当前选中的 Fragment，并让其响应返回事件。
 */
public interface BackHandledInterface {
	/**
	 * Implementers keep this fragment so later back presses go to it.
	 */
	void setSelectedFragment(BackHandledFragment selectedFragment);

}
