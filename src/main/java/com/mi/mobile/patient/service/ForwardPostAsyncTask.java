/*
 * Forwards a post by sending the text in the first parameter to DynamicApi with type 2 and an
 * empty image list. A waiting dialog shows while the request runs, and a toast reports the outcome
 * afterwards.
 */
package com.mi.mobile.patient.service;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.DynamicApi;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class ForwardPostAsyncTask extends AsyncTask<String, String, String> {
	private WaitingDialog waitingDlg;
	private Context mContext;
	private DynamicApi dynamicApi = null;
	/**
	 * Creates a fresh dialog on each call; dismissDialog closes only the most recent one.
	 */
	public void showDialog(String result) {
		waitingDlg = new WaitingDialog(mContext,result);
		waitingDlg.showDlg();
	}
	public void dismissDialog() {
		if(waitingDlg != null)
			waitingDlg.closeDlg();
	}
	
	public ForwardPostAsyncTask(Context context) {
		super();
		this.mContext = context;
		dynamicApi = new DynamicApi();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showDialog(BaseApplication.getInstance().resourceString(R.string.tips_loading));
	}
	
	@Override
	protected String doInBackground(String... mParams) {
		
		//不带图片
		List<String> flist = new ArrayList<String>();
		// Only mParams[0] is read, so execute must be given at least one argument.
		String updateText=mParams[0];
		return dynamicApi.dynamicInfoPost(updateText,2,flist);
	}
	
	@Override
	protected void onPostExecute(String result) {
		// The dialog is closed before the toast in both outcomes. On failure, the toast shows the
		// raw result string as its message.
		dismissDialog();
		if(result.equals("Request Success")){
			Toast.makeText(BaseApplication.getInstance(), "转发成功", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}
}
