/*
 * Dialog holding two tappable text items from the textviewext_menu layout. The caller attaches a
 * listener to each through the setters, and a null listener keeps the previous one.
 */
package com.mi.mobile.patient.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mi.mobile.patient.R;

/** 
* 复制、删除操作的菜单对话框
*/
public class CommonSimpleDialog extends Dialog {

	private TextView copyTv;
	private TextView deleteTv;

	/**
	 *  
	 * @param context
	 */
	public CommonSimpleDialog(Context context) {
		super(context, R.style.CommonDialogStyle);
		super.setContentView(R.layout.textviewext_menu);
		copyTv = (TextView) findViewById(R.id.confirm_copy);
		deleteTv = (TextView) findViewById(R.id.confirm_delete);
	}
	
	public void setCopyClickListener(View.OnClickListener listener){
		if(listener != null){
			copyTv.setOnClickListener(listener);
		}
	}
	
	public void setDeleteClickListener(View.OnClickListener listener){
		if(listener != null){
			deleteTv.setOnClickListener(listener);
		}
	}
	
	/** 
	* Description 显示删除
	* 
	*/
	public void setDeleteShow() {
		// Only shows the delete item. Nothing here hides it, so its starting visibility comes from
		// the layout.
		deleteTv.setVisibility(View.VISIBLE);
	}
}
