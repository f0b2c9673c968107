/*
 * Sends a fund-donation SMS record through FundApi. It reports the outcome to an optional
 * AsyncRequestListener: success with an empty string, or error with the result text.
 */
package com.mi.mobile.patient.service;

import android.os.AsyncTask;

import com.mi.mobile.patient.presenter.api.FundApi;

public class FundDonationSmsTask extends AsyncTask<String, String, String> {
	
	private FundApi fundApi;
	private AsyncRequestListener requestListner;
	
	public void setRequestListner(AsyncRequestListener asyncRquestListener){
		this.requestListner = asyncRquestListener;
	}
	
	@Override
	protected void onPreExecute() {
		fundApi = new FundApi();
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... mParams) {
		// Needs at least four parameters, passed on in order; with fewer, the array access throws
		// on the worker thread.
		return fundApi.sendRecordMsg(mParams[0], mParams[1], mParams[2], mParams[3]);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result.equals("Request Success")){
			if(requestListner!=null)
				requestListner.requestSuccess("");
		}else{
			if(requestListner!=null)
				requestListner.requestError(result);
		}
		
	}
}
