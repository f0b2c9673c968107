/*
 * Shows and hides the soft keyboard for an EditText: getInputManager focuses the field, puts the
 * cursor at the end of its text, toggles the input method and sets the window to keep it visible,
 * while hideSoftInput closes it through the field's window token.
 */
package com.mi.mobile.patient.sdk.live.lib.utils;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class LiveInputUtil {
	/**获取键盘***/
	public static void getInputManager(EditText editText,Window window){
		editText.requestFocus();
		String inputContent = editText.getText().toString();
		if(inputContent!=null&&inputContent.length()>0){
			editText.setSelection(inputContent.length());
		}else{
			editText.setSelection(0);
		}
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		// toggleSoftInput flips the current keyboard state rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);  
	}
	
	public static void hideSoftInput(EditText editText){
		InputMethodManager  imm = (InputMethodManager) editText.getContext()  
		        .getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	}
	
}
