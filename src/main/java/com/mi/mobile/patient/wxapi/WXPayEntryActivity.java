/*
 * Shows the result of a WeChat payment and lets the payer post a follow-up message after a
 * successful one. The WeChat SDK reads the incoming intent in onCreate or onNewIntent and calls
 * back onResp, which stores the error code and fills the result views. The payee name, amount and
 * project data come from static fields of FundPayActivity. On success a delayed runnable opens a
 * message dialog, and the text entered there is sent by DynamicPostAsyncTask. Closing the dialog
 * or a successful post sends the BROADCAST_FUND_DETAIL_REFRESH broadcast.
 */
package com.mi.mobile.patient.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.fund.FundPayActivity;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.FundPayMessageDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;

    private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView mTopRightTv;
	private RelativeLayout parentRL;
	private ImageView mStatusIv;
	private TextView mStatusTv;
	private TextView mTip1Tv;
	private TextView mTip2Tv;
	private TextView mTip3Tv;
	private TextView mTip4Tv;
	private TextView mBtn1Tv;
	private TextView mBtn2Tv;
	
	/**
	 * Last errCode from onResp, where 0 means success; it decides whether the first button also
	 * closes FundPayActivity. It starts at 0, so before any response arrives that button acts as
	 * it does after a success.
	 */
	private int mPayCode = 0;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result);
        // Views are looked up before the SDK handles the intent, so the view fields are set before
        // any onResp callback writes to them.
        findAndSetViews();
        
    	api = WXAPIFactory.createWXAPI(this, ConstData.APP_ID);
        
        // handleIntent parses the launch intent and dispatches it to onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
	}
	
	private void findAndSetViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		parentRL = (RelativeLayout)findViewById(R.id.pay_result_layout);
		mStatusIv = (ImageView)findViewById(R.id.pay_result_iv);
		mStatusTv = (TextView)findViewById(R.id.pay_result_tv);
		mTip1Tv = (TextView)findViewById(R.id.pay_tip1_tv);
		mTip2Tv = (TextView)findViewById(R.id.pay_tip2_tv);
		mTip3Tv = (TextView)findViewById(R.id.pay_tip3_tv);
		mTip4Tv = (TextView)findViewById(R.id.pay_tip4_tv);
		mBtn1Tv = (TextView)findViewById(R.id.pay_btn1_tv);
		mBtn2Tv = (TextView)findViewById(R.id.pay_btn2_tv);
		
		mTopTitleTv.setText("支付结果");
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.GONE);
		mBtn1Tv.setOnClickListener(onClick);
		mBtn2Tv.setOnClickListener(onClick);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the newest result, which is
		// then handled the same way as at creation.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending dialog runnable, so it cannot try to show a dialog for an activity
		// that is already destroyed.
		handler.removeCallbacks(myRunnable);
		super.onDestroy();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		this.mPayCode = resp.errCode;
		// 5: WeChat pay command type
		if (resp.getType() == 5) {
			// Empty defaults apply when FundPayActivity has no live instance, leaving the name and
			// amount blank in the success text.
			String payAmount = "";
			String targetName = "";
			if (FundPayActivity.mInstance != null) {
	    		String tempSn = FundPayActivity.mOrderNo;
				payAmount = FundPayActivity.mPayAmount;
				targetName = FundPayActivity.mTargetUserName;
			}
			if (resp.errCode == 0) {//支付成功
				mStatusIv.setImageResource(R.drawable.pay_status_success);
				mStatusTv.setText("支付成功");
				mTip1Tv.setText("您已向“" + targetName + "”捐助了" + payAmount + "元");
				mTip2Tv.setText("病友帮团队及受益人“" + targetName + "”向您表示衷心的感谢,我们会对病人的治疗情况进行动态跟踪,");
				mTip3Tv.setVisibility(View.GONE);
				mTip4Tv.setText("请您关注,谢谢。");
				mBtn1Tv.setVisibility(View.VISIBLE);
				mBtn1Tv.setText("返回项目主页");
				mBtn2Tv.setVisibility(View.GONE);
				// The dialog opens 500 ms after the success views are filled; the running flag
				// limits it to one showing per activity instance.
				handler.postDelayed(myRunnable, 500);;
			} else if (resp.errCode == -1) {//支付错误
				mStatusIv.setImageResource(R.drawable.pay_status_error);
				mStatusTv.setText("支付失败");
				mTip1Tv.setText("本次支付失败");
				mTip2Tv.setText("失败原因：错误码" + String.valueOf(resp.errCode) + ",支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准");
				mTip3Tv.setVisibility(View.GONE);
				mTip4Tv.setVisibility(View.GONE);
				mBtn1Tv.setVisibility(View.VISIBLE);
				mBtn1Tv.setText("重新支付");
				mBtn2Tv.setVisibility(View.VISIBLE);
				mBtn2Tv.setText("取消支付");
			} else if (resp.errCode == -2) {//用户取消
				mStatusIv.setImageResource(R.drawable.pay_status_error);
				mStatusTv.setText("支付取消");
				mTip1Tv.setText("本次支付取消");
				mTip2Tv.setVisibility(View.GONE);
				mTip3Tv.setVisibility(View.GONE);
				mTip4Tv.setVisibility(View.GONE);
				mBtn1Tv.setVisibility(View.VISIBLE);
				mBtn1Tv.setText("重新支付");
				mBtn2Tv.setVisibility(View.VISIBLE);
				mBtn2Tv.setText("取消支付");
			} else {//未知错误
				mStatusIv.setImageResource(R.drawable.pay_status_error);
				mStatusTv.setText("支付失败");
				mTip1Tv.setText("本次支付失败");
				mTip2Tv.setText("失败原因：错误码" + String.valueOf(resp.errCode) + ",未知");
				mTip3Tv.setVisibility(View.GONE);
				mTip4Tv.setVisibility(View.GONE);
				mBtn1Tv.setVisibility(View.VISIBLE);
				mBtn1Tv.setText("重新支付");
				mBtn2Tv.setVisibility(View.VISIBLE);
				mBtn2Tv.setText("取消支付");
			}
		}
	}
	
    /**
     * One listener serves the back button and both result buttons. The back button and the second
     * button always close FundPayActivity as well as this screen. The first button closes
     * FundPayActivity only after a success, so on failure or cancel the user returns to the
     * payment screen to pay again.
     */
    public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn: {
				if (FundPayActivity.mInstance != null) {
					FundPayActivity.mInstance.finish();
				}
				finish();
				break;
			} case R.id.pay_btn1_tv: {
				if (mPayCode == 0) {
					if (FundPayActivity.mInstance != null) {
						FundPayActivity.mInstance.finish();
					}
					finish();
				} else {
					finish();
				}
				break;
			} case R.id.pay_btn2_tv: {
				if (FundPayActivity.mInstance != null) {
					FundPayActivity.mInstance.finish();
				}
				finish();
				break;
			}
			default:
				break;
			}
		}
	};
	
	private Handler handler = new Handler();
	/**
	 * One-shot guard for myRunnable. It is never set back to true, so a second success response in
	 * the same instance shows no second dialog.
	 */
	private boolean running = true;
	
	private Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			if (running) {
				running = false;
				final FundPayMessageDialog dialog = new FundPayMessageDialog(WXPayEntryActivity.this);
				dialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String contentStr = dialog.getInputEt().getText().toString();
						// Empty input shows a toast and leaves the dialog open; only non-empty
						// text dismisses it and starts the upload.
						if (StringUtil.isEmpty(contentStr)) {
							Toast.makeText(BaseApplication.getInstance(), "输入内容不能为空", Toast.LENGTH_SHORT).show();
						} else {
							dialog.dismiss();
							new DynamicPostAsyncTask().execute(contentStr);
						}
					}
				});
				dialog.getCloseIv().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Closing without posting still broadcasts a refresh, so listeners can
						// reload the detail data after the payment.
						Intent intent = new Intent("BROADCAST_FUND_DETAIL_REFRESH");
						sendBroadcast(intent);
					}
				});
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							Intent intent = new Intent("BROADCAST_FUND_DETAIL_REFRESH");
							sendBroadcast(intent);
							dialog.dismiss();
							// Returning true consumes the back key, so it only dismisses the
							// dialog and sends the refresh; it does not close the activity
							// underneath.
							return true;
						} else {
							return false;
						}
					}
				});
				dialog.show();
			}
		}
	};
	
	/**
	 * A popup version of the message prompt, inflated from dlg_pay_message. The constructor shows
	 * it at once, centred on the parent view. It dims the activity window to alpha 0.4 while shown
	 * and restores alpha 1.0 when dismissed.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.dlg_pay_message, null);

			setAnimationStyle(R.style.custom_popupwindow_push_style);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
				}
			});
			setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves touch handling to the popup's normal dispatch.
					return false;
				}
			});

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set alongside setOutsideTouchable so a touch outside the
			// popup can dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setTouchable(true);

			setContentView(view);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			// Dimming is applied after showAtLocation, and update() refreshes the popup's own
			// layout state.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			update();

			ImageView closeIv = (ImageView)view.findViewById(R.id.top_close_iv);
			final EditText inputEt = (EditText)view.findViewById(R.id.mid_input_et);
			TextView sureTv = (TextView)view.findViewById(R.id.bottom_sure_tv);
			
			closeIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			sureTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String contentStr = inputEt.getText().toString();
					if (StringUtil.isEmpty(contentStr)) {
						Toast.makeText(BaseApplication.getInstance(), "请填写您的治疗动态", Toast.LENGTH_SHORT).show();
					} else {
						// Unlike the dialog path, the upload starts before the popup is dismissed;
						// either order leaves the dismiss listener to restore the window alpha.
						new DynamicPostAsyncTask().execute(contentStr);
						dismiss();
					}
				}
			});
		}
	}
	
	
	/**
	 * Posts the payer's message off the main thread. The shared loading dialog opens before the
	 * request and closes when it ends. The server call reuses the project number, money type and
	 * amount from FundPayActivity's static fields.
	 */
	private class DynamicPostAsyncTask extends AsyncTask<String, String, String> {

		FundApi fundApi = new FundApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String content = params[0];
			// The third argument is passed as null. The call returns a status string that
			// onPostExecute inspects.
			String result = fundApi.saveDynamic(content, FundPayActivity.mProjectNo, null, FundPayActivity.mPayMoneyType, FundPayActivity.mPayAmount);
         	return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// Only the exact string "Request Success" counts as success: it triggers the refresh
			// broadcast and a success toast. Any other returned text is shown to the user as the
			// error message.
			if (result.equals("Request Success")) {
				// 发送广播更新动态列表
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
	 * Delegates to the application singleton, which owns the loading dialog, so dismissDialog
	 * closes whichever dialog it last showed.
	 */
	public void showDialog(String message) {
		BaseApplication.getInstance().showDialog(this, message);
	}

	public void dismissDialog() {
		BaseApplication.getInstance().dismissDialog();
	}

	/**
	 * Reads strings from the application's resources rather than the activity's, so it works from
	 * the inner task classes too.
	 */
	public String resourceString(int strId) {
		Resources r = BaseApplication.getInstance().getResources();
		return r.getString(strId);
	}	
}
