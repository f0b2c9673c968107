/*
 * Shared base for fragment activities. On creation it drops the title bar and registers the
 * activity with AppManager, except for TabMainActivity. On resume it resets the chat notifier for
 * logins other than tourist type 5. It also offers helpers for reading string resources, hiding
 * the keyboard and finding an item's index.
 */
package com.mi.mobile.patient;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.mi.mobile.patient.hxbase.HXBaseSDKHelper;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;

public class BaseFragmentActivity extends FragmentActivity {
	protected final static int notifiId = 11;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// Must run before any setContentView call, so subclasses have to call super.onCreate
		// before setting their layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

		try {
			String className = this.getClass().getName();
			LogUtil.log("i", "className------------>>>>3", "" + className);
			if (!StringUtil.isEmpty(className)
					&& !className
							.equals("com.mi.mobile.patient.act.TabMainActivity")) {
				LogUtil.log("i", "className------------>>>>4", "" + className);
				AppManager.getInstance().addActivity(this);
			}
		} catch (Exception e) {
			AppManager.getInstance().addActivity(this);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//在登陆或者注册的时候不去更新界面状态信息
		if(PreferenceUtils.getInstance().getLogonType()!=5){
			// The notifier may not exist yet, hence the null check before reset.
			if(HXBaseSDKHelper.getInstance().getNotifier()!=null){
				HXBaseSDKHelper.getInstance().getNotifier().reset();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 根据从资源文件获取string
	 **/
	public String resourceString(int strId){
		return BaseApplication.getInstance().getResources().getString(strId);
	}
	
	/**
	 * 关闭输入法
	 * 
	 * @param view
	 */
	protected void closeInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// Hides the keyboard a second time when the input manager still reports it active.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}
	
	/**
	 * Returns the first index whose item equals currentItem. For {"A","B"}, "B" gives 1. Null,
	 * blank or unmatched input gives 0, which cannot be told apart from a match at index 0.
	 */
	protected int getAreaCurrentIndex(String currentItem, String[]items) {
		int index = 0;
		
		if(currentItem == null ||"".equals(currentItem.trim())) {
			return index;
		}
		
		int length = items.length;
		for(int i=0;i< length;i++) {
			if(currentItem.equals(items[i])) {
				index = i;
				break;
			}
		}
		
		return index;
	}
}
