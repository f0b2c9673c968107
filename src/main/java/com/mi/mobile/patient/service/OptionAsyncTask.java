/*
 * Runs a like, collect or uncollect request for one remote item off the UI thread, showing a
 * waiting dialog meanwhile. execute takes three strings: the remote id, the option type and the
 * module type. doInBackground picks the OptionApi call, and onPostExecute turns its string result
 * into a toast and an optional listener callback. Only the exact text "Request Success" counts as
 * success; an empty result gets a generic failure toast, and any other text is shown as the error
 * message.
 */
package com.mi.mobile.patient.service;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.OptionApi;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

/**
 * 点赞 收藏 取消收藏
 */
public class OptionAsyncTask extends AsyncTask<String, String, String> {
    private Context mContext;
    /**
     * When true and the option type is 2, the task removes the collection instead of adding one,
     * and the toasts say so.
     */
    private Boolean isCollected = false;
    OptionApi optionApi = new OptionApi();
    WaitingDialog waitingDlg = null;
    private String remoteId;
    private int optionType;
    private int moduleType;
    private AsyncRequestListener requestListener;

    public OptionAsyncTask (Context context){
        mContext = context;
    }

    /**
     * Use this constructor when the item is already collected, so that option type 2 undoes the
     * collection.
     */
    public OptionAsyncTask (Context context,Boolean isCollected){
        mContext = context;
        this.isCollected = isCollected;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        waitingDlg = new WaitingDialog(mContext, mContext.getString(R.string.waiting_dlg_loading_text));
        waitingDlg.showDlg();
    }

    @Override
    protected String doInBackground(String... params) {
        // params must hold at least three entries, and the last two must parse as integers or
        // parseInt throws NumberFormatException.
        remoteId = params[0];
        optionType = Integer.parseInt(params[1]);
        moduleType = Integer.parseInt(params[2]);
        // For example, isCollected true with params ("42","2","1") calls collectDelete(1, "42"),
        // while the same params with isCollected false call optionGet("42", 2, 1).
        if(isCollected && optionType == 2){
            return optionApi.collectDelete(moduleType, remoteId);
        } else {
            return optionApi.optionGet(remoteId, optionType, moduleType);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The dialog is closed before any toast, so it does not stay open once the result has
        // arrived.
        if(waitingDlg != null){
            waitingDlg.closeDlg();
        }
        if(result.equals("Request Success")){
            // Option types other than 1 and 2 get no success toast but still reach the listener.
            switch(optionType){
                case 1://点赞
                    Toast.makeText(BaseApplication.getInstance(), "点赞成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2://收藏
                    if(isCollected){
                        Toast.makeText(BaseApplication.getInstance(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(BaseApplication.getInstance(), "收藏成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            if (requestListener != null){
                requestListener.requestSuccess(result);
            }

        }else{
            // An empty result gets a fixed failure message per option type; a non-empty one is
            // taken as the error text and shown as is.
            if(StringUtil.isEmpty(result)){
                switch(optionType){
                    case 1://点赞
                        Toast.makeText(BaseApplication.getInstance(), "点赞失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 2://收藏
                        if(isCollected){
                            Toast.makeText(BaseApplication.getInstance(), "取消收藏失败", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(BaseApplication.getInstance(), "收藏失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }else{
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            if (requestListener != null){
                requestListener.requestError(result);
            }
        }
        super.onPostExecute(result);
    }

    /**
     * The listener is read only in onPostExecute, so setting it any time before the task finishes
     * is enough.
     */
    public void setAsyncRequestListener(AsyncRequestListener listener){
        requestListener = listener;
    }
}
