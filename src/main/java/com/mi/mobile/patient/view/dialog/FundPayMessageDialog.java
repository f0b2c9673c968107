/*
 * Dialog in CommonDialogStyle built from dlg_pay_message that only looks up its close icon, input
 * field and confirm text; callers attach listeners and read the input through the getters.
 */
package com.mi.mobile.patient.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.mobile.patient.R;

public class FundPayMessageDialog extends Dialog {

	private ImageView closeIv;
	private EditText inputEt;
	private TextView sureTv;
	
	public FundPayMessageDialog(Context context) {
		super(context, R.style.CommonDialogStyle);
		// The content must be set before the findViewById calls below, which search it.
		super.setContentView(R.layout.dlg_pay_message);
		closeIv = (ImageView) findViewById(R.id.top_close_iv);
		inputEt = (EditText) findViewById(R.id.mid_input_et);
		sureTv = (TextView) findViewById(R.id.bottom_sure_tv);
	}
	
	public TextView getSureBtn() {
		return sureTv;
	}
	
	public ImageView getCloseIv() {
		return closeIv;
	}
	
	public EditText getInputEt() {
		return inputEt;
	}
}
