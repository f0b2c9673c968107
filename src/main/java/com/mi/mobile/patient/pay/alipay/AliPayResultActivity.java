/*
 * Shows the outcome of a payment from the "pay_result" and "pay_reason" intent extras. It reads
 * the order number, amount and recipient from static fields of FundPayActivity. On success, a
 * delayed runnable opens a FundPayMessageDialog once so the user can post a text update.
 * DynamicPostAsyncTask sends that text through FundApi.saveDynamic, and then
 * BROADCAST_FUND_DETAIL_REFRESH is broadcast. Every exit path except button one on failure also
 * finishes FundPayActivity.mInstance. PopupWindows offers a popup for the same submission and dims
 * the activity window while it is shown.
 */
package com.mi.mobile.patient.pay.alipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.fund.FundPayActivity;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.FundPayMessageDialog;

/**
 * 支付结果界面
 */

public class AliPayResultActivity extends BaseActivity {
    
    private static final String TAG = "AliPayResultActivity";
    private Button mTopBackBtn;                                     // 顶部导航

    private TextView mTopTitleTv;
    private TextView mTopRightTv;
    
    private RelativeLayout parentRL;                                // 主布局
    private ImageView mStatusIv;
    private TextView mStatusTv;
    private TextView mTip1Tv;
    private TextView mTip2Tv;
    private TextView mTip3Tv;
    private TextView mTip4Tv;
    private TextView mBtn1Tv;
    private TextView mBtn2Tv;
    
    /**
     * Read once in onCreate. "9000" and "9001" count as success, and "8000" and "8001" get their
     * own failure texts. Any other value, including null from a missing extra, gets the generic
     * failure text.
     */
    private String mResultStatus;                                   // 支付结果状态码
    /**
     * Shown verbatim only when the status is "8001"; for other codes it is ignored.
     */
    private String mResultReason;                                   // 支付失败原因
    
    /**
     * button事件
     */
    public OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.common_navbar_back_btn:                       // 返回按钮
                if (FundPayActivity.mInstance != null) FundPayActivity.mInstance.finish();
                finish();
                break;
            case R.id.pay_btn1_tv:
                // This is the same success test as setViews. On success the button reads "返回项目主页"
                // and also closes the payment screen. On failure it reads "重新支付" and closes only
                // this screen, so a still-open FundPayActivity reappears for another attempt.
                if (TextUtils.equals(mResultStatus, "9000") || TextUtils.equals(mResultStatus, "9001")) {
                    if (FundPayActivity.mInstance != null) FundPayActivity.mInstance.finish();
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.pay_btn2_tv:
                if (FundPayActivity.mInstance != null) FundPayActivity.mInstance.finish();
                finish();
                break;

            default:
                break;
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // These are read before setViews because setViews branches on them. TextUtils.equals
        // accepts null, so a missing extra leads to the failure layout.
        mResultStatus = getIntent().getStringExtra("pay_result");
        mResultReason = getIntent().getStringExtra("pay_reason");
        findViews();
        setViews();
    }
    
    private void findViews() {
        mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
        mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
        mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
        parentRL = (RelativeLayout) findViewById(R.id.pay_result_layout);
        mStatusIv = (ImageView) findViewById(R.id.pay_result_iv);
        mStatusTv = (TextView) findViewById(R.id.pay_result_tv);
        mTip1Tv = (TextView) findViewById(R.id.pay_tip1_tv);
        mTip2Tv = (TextView) findViewById(R.id.pay_tip2_tv);
        mTip3Tv = (TextView) findViewById(R.id.pay_tip3_tv);
        mTip4Tv = (TextView) findViewById(R.id.pay_tip4_tv);
        mBtn1Tv = (TextView) findViewById(R.id.pay_btn1_tv);
        mBtn2Tv = (TextView) findViewById(R.id.pay_btn2_tv);
    }
    
    private void setViews() {
        mTopTitleTv.setText("支付结果");
        mTopBackBtn.setOnClickListener(onClick);
        mTopRightTv.setVisibility(View.GONE);
        mBtn1Tv.setOnClickListener(onClick);
        mBtn2Tv.setOnClickListener(onClick);
        
        // Empty defaults keep the success text buildable when FundPayActivity.mInstance is null.
        // In that case the first tip becomes "您已向“”捐助了元".
        String mOrderNo = "";
        String amount = "";
        String targetUserName = "";
        if (FundPayActivity.mInstance != null) {
            mOrderNo = FundPayActivity.mOrderNo;
            amount = FundPayActivity.mPayAmount;
            targetUserName = FundPayActivity.mTargetUserName;
        } 
        
        // A status of "9001" takes this branch exactly like "9000".
        if (TextUtils.equals(mResultStatus, "9000") || TextUtils.equals(mResultStatus, "9001")) {
            mStatusIv.setImageResource(R.drawable.pay_status_success);
            mStatusTv.setText("支付成功");
            mTip1Tv.setText("您已向“" + targetUserName + "”捐助了" + amount + "元");
            mTip2Tv.setText("病友帮团队及受益人“" + targetUserName + "”向您表示衷心的感谢," 
                    + "我们会对病人的治疗情况进行动态跟踪,");
            mTip3Tv.setVisibility(View.GONE);
            mTip4Tv.setText("请您关注,谢谢。");
            mBtn1Tv.setVisibility(View.VISIBLE);
            mBtn1Tv.setText("返回项目主页");
            mBtn2Tv.setVisibility(View.GONE);
            
            // The dialog is posted 500 ms after layout, not shown directly. onDestroy removes this
            // callback so it cannot fire after the screen closes.
            handler.postDelayed(myRunnable, 500);
        } else {
            mStatusIv.setImageResource(R.drawable.pay_status_error);
            mStatusTv.setText("支付失败");
            mTip1Tv.setText("本次支付失败");
            mTip3Tv.setVisibility(View.GONE);
            mTip4Tv.setVisibility(View.GONE);
            mBtn1Tv.setVisibility(View.VISIBLE);
            mBtn1Tv.setText("重新支付");
            mBtn2Tv.setVisibility(View.VISIBLE);
            mBtn2Tv.setText("取消支付");
            // Only here does the reason text embed the status code itself. For example, "8000"
            // produces "失败原因：错误码8000,…".
            if (TextUtils.equals(mResultStatus, "8000")) {      // 错误码8000
                mTip2Tv.setText("失败原因：错误码" + mResultStatus 
                        + ",支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准");
            } else if (TextUtils.equals(mResultStatus, "8001")) {
                mTip2Tv.setText("失败原因：" + mResultReason);
            } else {
                mTip2Tv.setText("失败原因：用户主动取消支付，或者系统返回的错误");
            }
        }
    }
    
    private Handler handler = new Handler();
    /**
     * Flipped to false on the first run, so myRunnable shows the dialog at most once per activity
     * instance even if it is posted again.
     */
    private boolean running = true;
    /**
     * 支付成功后延时弹出动态提交对话框（只弹出一次）
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            if(running) {
                running = false;
                final FundPayMessageDialog dialog = new FundPayMessageDialog(AliPayResultActivity.this);
                dialog.getSureBtn().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input only shows a toast and leaves the dialog open. Otherwise the
                        // dialog is dismissed before the upload starts.
                        String contentStr = dialog.getInputEt().getText().toString();
                        if (StringUtil.isEmpty(contentStr)) {
                            Toast.makeText(BaseApplication.getInstance(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            new DynamicPostAsyncTask().execute(contentStr);
                        }
                    }
                });
                dialog.getCloseIv().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Closing without posting still broadcasts the refresh, so listeners of
                        // BROADCAST_FUND_DETAIL_REFRESH update after the donation either way.
                        Intent intent = new Intent("BROADCAST_FUND_DETAIL_REFRESH");
                        sendBroadcast(intent);
                    }
                });
                dialog.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the back key is consumed, with the same refresh broadcast as the
                        // close icon. Other keys return false and get default dialog handling.
                        boolean handled = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Intent intent = new Intent("BROADCAST_FUND_DETAIL_REFRESH");
                            sendBroadcast(intent);
                            dialog.dismiss();
                            handled = true;
                        }
                        return handled;
                    }
                });
                dialog.show();
            }
        }
    };
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This replaces what getIntent() returns. The status fields are filled only in onCreate,
        // so this call does not by itself redraw the result.
        setIntent(intent);
    }
    
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(myRunnable);
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the navbar back button and closes both screens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {                             // 返回按钮
            if (FundPayActivity.mInstance != null) FundPayActivity.mInstance.finish();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 显示Dialog，加载信息
     */
    @Override
    public void showDialog(String content) {
        // This delegates to the application-wide loading dialog, which DynamicPostAsyncTask shows
        // in onPreExecute and hides in onPostExecute.
        BaseApplication.getInstance().showDialog(AliPayResultActivity.this, content);
    }

    /**
     * 关闭Dialog，加载完成
     */
    @Override
    public void dismissDialog() {
        BaseApplication.getInstance().dismissDialog();
    }

    /**
     * 字符串资源转字符串
     *
     * @param resourId 字符串资源id
     * @return 对应的字符串
     */
    @Override
    public String resourceString(int resourId) {
        return BaseApplication.getInstance().getResources().getString(resourId);
    }
    
    private class DynamicPostAsyncTask extends AsyncTask<String, String, String>{
        /**
         * Each task instance creates its own FundApi.
         */
        FundApi fundApi = new FundApi();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(resourceString(R.string.tips_loading));
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the non-empty text from the dialog or popup. Only the first argument is
            // used.
            String content = params[0];
            // When mPayMoneyType is 1, the amount sent is mPayLoveBeanAmount turned into a string
            // via + "". Every other type sends mPayAmount as stored.
            if (FundPayActivity.mPayMoneyType == 1) {
                return fundApi.saveDynamic(content, FundPayActivity.mProjectNo, null, 
                        FundPayActivity.mPayMoneyType, FundPayActivity.mPayLoveBeanAmount + "");
            } else {
                return fundApi.saveDynamic(content, FundPayActivity.mProjectNo, null, 
                        FundPayActivity.mPayMoneyType, FundPayActivity.mPayAmount);
            }
            
        }
        
        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            // Only the exact string "Request Success" counts as success and triggers the refresh
            // broadcast. Any other returned string is shown to the user as a toast.
            if(result.equals("Request Success")) {
                Intent intent = new Intent("BROADCAST_FUND_DETAIL_REFRESH");
                sendBroadcast(intent);
                Toast.makeText(BaseApplication.getInstance(), resourceString(R.string.dynamic_send_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
    
    /**
     * The constructor inflates dlg_pay_message and shows the popup immediately, centred over
     * parent. Callers therefore only construct it.
     */
    public class PopupWindows extends PopupWindow {  

        public PopupWindows(Context mContext, View parent) {  
            View view = View.inflate(mContext, R.layout.dlg_pay_message, null);  
            setAnimationStyle(R.style.custom_popupwindow_push_style);  
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // getWindow() here is the activity's window. This restores the full opacity
                    // that the constructor reduced to 0.4.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();  
                    lp.alpha = 1f;  
                    getWindow().setAttributes(lp);  
                }
            });
            // Returning false lets touches reach the PopupWindow's own handling, which is what
            // allows a tap outside to dismiss it.
            setTouchInterceptor(new OnTouchListener() {  
                @Override  
                public boolean onTouch(View v, MotionEvent event) {  
                    // 这里如果返回true的话，touch事件将被拦截  
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss  
                    return false;  
                }  
            });  
            setWidth(ViewGroup.LayoutParams.FILL_PARENT);  
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
            // An outside tap can only dismiss a PopupWindow when it has a non-null background,
            // together with setOutsideTouchable(true).
            setBackgroundDrawable(new BitmapDrawable());  
            setFocusable(true); // 设置PopupWindow可获得焦点  
            setOutsideTouchable(true); // 设置PopupWindow可触摸补充框外区域  
            setTouchable(true); // 设置PopupWindow可触摸  
            setContentView(view);
            showAtLocation(parent, Gravity.CENTER, 0, 0); 
            WindowManager.LayoutParams lp = getWindow().getAttributes();  
            // This dims the whole activity behind the popup. update() after showAtLocation applies
            // the popup settings to the window that is already showing.
            lp.alpha = 0.4f;  
            getWindow().setAttributes(lp);
            update();  
            
            ImageView closeIv = (ImageView) view.findViewById(R.id.top_close_iv);
            final EditText inputEt = (EditText) view.findViewById(R.id.mid_input_et);
            TextView sureTv = (TextView) view.findViewById(R.id.bottom_sure_tv);
            closeIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            sureTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String contentStr = inputEt.getText().toString();
                    // The empty check matches the dialog flow, but with a different prompt, and
                    // the popup stays open until valid text is entered.
                    if (StringUtil.isEmpty(contentStr)) {
                        Toast.makeText(BaseApplication.getInstance(), "请填写您的治疗动态", Toast.LENGTH_SHORT).show();
                    } else {
                        // No refresh broadcast is sent on close here, unlike the dialog. The only
                        // broadcast comes from the task after a successful save.
                        new DynamicPostAsyncTask().execute(contentStr);
                        dismiss();
                    }
                }
            });
        }  
    }
    
}
