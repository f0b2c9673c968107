/*
 * A fragment where the user picks a whole-number amount, chooses WeChat Pay or Alipay and confirms
 * a donation to the target held in FundPayActivity's static fields. onActivityCreated looks up the
 * views in the host activity and wires one shared click listener. onResume reloads the target
 * info. On confirm, payEvent either reuses the cached order JSON in mResultInfo or runs
 * PayOrderNumGetAsyncTask, which fetches a new order off the main thread. orderPayEvent then hands
 * the order's fields to the matching payment task. Amount, order number and pay-money type pass
 * through FundPayActivity statics that the activity and the background task also read.
 */
package com.mi.mobile.patient.act.fund;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.pay.alipay.AliPayTask;
import com.mi.mobile.patient.pay.wechat.WeChatPayTask;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class FundPayCashFragment extends Fragment
{
	private TextView mSureTv;
	private ImageView mPlusIv, mDelIv;
	private EditText mInputEt;
	private TextView mUnitTv;
	private ImageView mAlipayIv, mWechatPayIv;
	private RelativeLayout mSupportRl, mAlipayRl, mWechatPayRl;
	private ImageView mTargetLogoIv;
	private TextView mTargetNameTv, mTargetCertCodeTv, mTargetFPTv;

	// 1 = WeChat Pay, 2 = Alipay
	private int mPayType = 1;
	/**
	 * Pay type and amount the cached order in mResultInfo was created for. They are set only after
	 * a successful order request.
	 */
	private int mResultPayType = 1;
	/**
	 * Compared by string equality with FundPayActivity.mPayAmount, so a cached order for "10" is
	 * reused only when the amount is again exactly "10".
	 */
	private String mResultAmount = "";
	/**
	 * Raw order JSON from FundApi.getPayResult. An empty string means no reusable order. It is
	 * cleared in onActivityCreated, before each new request and in onDestroy.
	 */
	private String mResultInfo = "";

	/**
	 * A single listener dispatches on the view id; setViews attaches it to every clickable view.
	 */
	public View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int lovebeanNum;
			switch (v.getId())
			{
				case R.id.pay_cash_delete_iv:
				// Decrements only while the value is above zero, so the amount stops at 0: "1"
				// becomes "0" and "0" stays "0". setText fires the watcher, which updates the unit
				// label.
				lovebeanNum = Integer.parseInt(mInputEt.getText().toString());
				if (lovebeanNum > 0)
				{
					mInputEt.setText(String.valueOf(--lovebeanNum));
				}
				break;
				case R.id.pay_cash_add_iv:
				lovebeanNum = Integer.parseInt(mInputEt.getText().toString());
				// Increments with no upper limit.
				mInputEt.setText(String.valueOf(++lovebeanNum));
				break;
				case R.id.pay_cash_wechat_rl:
				case R.id.pay_cash_wechat_iv:
				// Repaints only on an actual change. The cached order is kept, but payEvent
				// compares mResultPayType, so a switched channel still forces a new order.
				if (mPayType == 2)
				{
					mPayType = 1;
					refreshPayUI();
				}
				break;
				case R.id.pay_cash_alipay_rl:
				case R.id.pay_cash_alipay_iv:
				if (mPayType == 1)
				{
					mPayType = 2;
					refreshPayUI();
				}
				break;
				case R.id.lovebean_pay_support_cash_rl:
				// Opens the target's web page only when it has a URL. Appending "" turns a null
				// name into the text "null" rather than passing null.
				if (!StringUtil.isEmpty(FundPayActivity.mFundTargetData.getWebUrl()))
				{
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("web_url", FundPayActivity.mFundTargetData.getWebUrl());
					intent.putExtra("web_name", FundPayActivity.mFundTargetData.getName() + "");
					intent.putExtra("show_more", false);
					startActivity(intent);
				}
				break;
				case R.id.cash_pay_support_3_tv:
				// The invoice help text opens the fixed BILL_INTRO_URL page, whatever the target.
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("web_url", ConstData.BILL_INTRO_URL);
				intent.putExtra("web_name", "如何索取发票");
				intent.putExtra("show_more", false);
				startActivity(intent);
				break;
				case R.id.pay_cash_sure_tv:
				payEvent();
				break;
				default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The views are looked up later through getActivity().findViewById, so the lookup must
		// wait until this view is attached, which onActivityCreated guarantees.
		return inflater.inflate(R.layout.fragment_fund_pay_cash, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Clears any cached order so a newly created fragment never pays with an old order.
		mResultInfo = "";
		findViews();
		setViews();
	}

	private void findViews()
	{
		mPlusIv = (ImageView) getActivity().findViewById(R.id.pay_cash_add_iv);
		mDelIv = (ImageView) getActivity().findViewById(R.id.pay_cash_delete_iv);
		mInputEt = (EditText) getActivity().findViewById(R.id.pay_cash_input_et);
		mUnitTv = (TextView) getActivity().findViewById(R.id.pay_cash_unit_tv);
		mSureTv = (TextView) getActivity().findViewById(R.id.pay_cash_sure_tv);
		mAlipayIv = (ImageView) getActivity().findViewById(R.id.pay_cash_alipay_iv);
		mWechatPayIv = (ImageView) getActivity().findViewById(R.id.pay_cash_wechat_iv);
		mAlipayRl = (RelativeLayout) getActivity().findViewById(R.id.pay_cash_alipay_rl);
		mWechatPayRl = (RelativeLayout) getActivity().findViewById(R.id.pay_cash_wechat_rl);
		mTargetLogoIv = (ImageView) getActivity().findViewById(R.id.cash_pay_support_iv);
		mTargetNameTv = (TextView) getActivity().findViewById(R.id.cash_pay_support_1_tv);
		mTargetCertCodeTv = (TextView) getActivity().findViewById(R.id.cash_pay_support_2_tv);
		mTargetFPTv = (TextView) getActivity().findViewById(R.id.cash_pay_support_3_tv);
		mSupportRl = (RelativeLayout) getActivity().findViewById(R.id.lovebean_pay_support_cash_rl);
	}

	private void setViews()
	{
		mPlusIv.setOnClickListener(onClick);
		mDelIv.setOnClickListener(onClick);
		mSureTv.setOnClickListener(onClick);
		mAlipayIv.setOnClickListener(onClick);
		mWechatPayIv.setOnClickListener(onClick);
		mAlipayRl.setOnClickListener(onClick);
		mWechatPayRl.setOnClickListener(onClick);
		mSupportRl.setOnClickListener(onClick);
		mTargetFPTv.setOnClickListener(onClick);

		// The watcher is added only afterwards, so this initial "10" does not call refreshUnitUI
		// and the label is set by hand.
		mInputEt.setText("10");
		mUnitTv.setText("10.00元");
		// Stays hidden until refreshTargetInfoUI runs in onResume.
		mSupportRl.setVisibility(View.GONE);
		refreshPayUI();
		mInputEt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				refreshUnitUI();
			}
		});
	}

	/**
	 * Shows mPayType as checkbox images. Values other than 1 and 2 leave the images unchanged.
	 */
	private void refreshPayUI()
	{
		switch (mPayType)
		{
			case 1:
			mAlipayIv.setImageResource(R.drawable.cb_green_unchecked);
			mWechatPayIv.setImageResource(R.drawable.cb_green_checked);
			break;
			case 2:
			mAlipayIv.setImageResource(R.drawable.cb_green_checked);
			mWechatPayIv.setImageResource(R.drawable.cb_green_unchecked);
			break;
			default:
			break;
		}
	}

	private void refreshUnitUI()
	{
		String textStr = mInputEt.getText().toString();
		if (StringUtil.isEmpty(textStr))
		{
			// setText here fires afterTextChanged again. The nested call sees "0", sets "0元" and
			// returns, then this call overwrites it with "0.00元", so clearing the field ends as
			// "0" / "0.00元".
			mInputEt.setText("0");
			mUnitTv.setText("0.00元");
		}
		else
		{
			int lovebeanNum = Integer.parseInt(mInputEt.getText().toString());
			// For example, "25" shows "25元".
			mUnitTv.setText(lovebeanNum + "元");
		}
	}

	private void payEvent()
	{
		// Set on every confirm, before the network check, so it changes even when the payment
		// never starts.
		FundPayActivity.mPayMoneyType = 2;
		if (!ListenNetState.haveInternet())
		{
			Toast.makeText(getActivity(), "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		else
		{
			int lovebeanNum = Integer.parseInt(mInputEt.getText().toString());
			// Zero is rejected with a tip dialog. The buttons cannot go below zero.
			if (lovebeanNum == 0)
			{
				showTipsDialog("支付金额必须大于零");
			}
			else
			{
				if (mPayType == 1)
				{
					// Checks the WeChat app before any order request, so no order is created when
					// the app is missing.
					WeChatPayTask wechatPay = new WeChatPayTask(getActivity());
					if (!wechatPay.isWXAppInstalledAndSupported())
					{
						showTipsDialog("微信客户端未安装，请确认");
						return;
					}
				}

				// Stored in the shared static, where the background task reads it and the cache
				// check compares it.
				FundPayActivity.mPayAmount = lovebeanNum + "";
				// Reuse the last order if it was created for the same pay type and amount
				if ((mResultPayType == mPayType) && FundPayActivity.mPayAmount.equals(mResultAmount) && !StringUtil.isEmpty(mResultInfo))
				{
					LogUtil.log("i", "FUND_PAY------>>>>payEvent", "same order");
					orderPayEvent();
				}
				else
				{
					LogUtil.log("i", "FUND_PAY------>>>>payEvent", "new order");
					// Cleared before the request, so if the request fails no stale order can be
					// reused next time.
					mResultInfo = "";
					new PayOrderNumGetAsyncTask().execute();
				}
			}
		}
	}

	/**
	 * Parses the cached JSON. WeChat fields sit inside the "info" object, while Alipay has
	 * "orderNo" at the top level and "info" as a string. A JSONException from parsing or from
	 * getString on a missing key is printed, and nothing is paid.
	 */
	private void orderPayEvent()
	{
		try
		{
			JSONObject jsonObj = new JSONObject(mResultInfo);
			switch (mPayType)
			{
				case 1:
				WeChatPayTask wechatPay = new WeChatPayTask(getActivity());
				// Checked again because this path is also reached from onPostExecute.
				if (wechatPay.isWXAppInstalledAndSupported())
				{
					JSONObject obj = jsonObj.optJSONObject("info");
					FundPayActivity.mOrderNo = obj.optString("out_trade_no");
					String prepayId = obj.getString("prepay_id");
					String appSign = obj.optString("sign");
					String nonceStr = obj.optString("nonce_str");
					// The waiting dialog stays up while the payment app runs; onResume closes it
					// when the user returns.
					showDialog("正在支付订单");
					wechatPay.startPay(prepayId, appSign, nonceStr);
				}
				else
				{
					Toast.makeText(getActivity(), "微信客户端未安装，请确认", Toast.LENGTH_SHORT).show();
				}
				break;
				case 2:
				// Saved in the activity's static so code outside this fragment can read the order
				// number.
				FundPayActivity.mOrderNo = jsonObj.optString("orderNo");
				String payInfo = jsonObj.getString("info");
				LogUtil.log("i", "FUND_PAY_TYPE_ALIPAY------>>>>", payInfo + "");
				if (!StringUtil.isEmpty(payInfo))
				{
					showDialog("正在支付订单");
					AliPayTask aliPay = new AliPayTask(getActivity());
					aliPay.startPay(payInfo);
				}
				else
				{
					Toast.makeText(getActivity(), "生成订单失败", Toast.LENGTH_SHORT).show();
				}
				break;
				default:
				break;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Closes any waiting dialog left from a payment or order request and rereads the target
		// from the activity's static data on every resume.
		dismissDialog();
		refreshTargetInfoUI();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		System.gc();
		// Drops the cached order with the fragment.
		mResultInfo = "";
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/****************************************************************** 界面对话框工具处理方法 *****************************************************************************/
	/**
	 * 提示信息
	 * 
	 * @param content
	 *            提示语句
	 */
	private void showTipsDialog(String content)
	{
		// A single-button dialog whose button only closes it; showing the dialog has no other
		// effect.
		final CommonDialog dialog = new CommonDialog(getActivity(), content);
		dialog.setTitle("提示");
		dialog.setSingleButton();
		dialog.setSureBtnText("确定");
		dialog.setSureClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private class PayOrderNumGetAsyncTask extends AsyncTask<String, String, String>
	{
		/**
		 * One FundApi per task, so onPostExecute reads getPayResult from the same instance that
		 * doInBackground used.
		 */
		FundApi restApi = new FundApi();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showDialog("正在生成订单");
		}

		// 后台的异步任务的执行
		@Override
		protected String doInBackground(String... params)
		{
			// Runs off the main thread and sends the project number, amount string, pay type and
			// foundation id read from the statics.
			return restApi.fundPayInfoGet(FundPayActivity.mProjectNo, FundPayActivity.mPayAmount, mPayType, FundPayActivity.mFundTargetData.getFoundationId());
		}

		// 异步任务后的UI处理
		@Override
		protected void onPostExecute(String result)
		{
			dismissDialog();
			// Success is this exact string. Only then are the pay type, amount and JSON cached and
			// paid. Any other result text is shown as a toast if the fragment is still attached.
			if (result.equals("Request Success"))
			{
				mResultPayType = mPayType;
				mResultAmount = FundPayActivity.mPayAmount;
				mResultInfo = restApi.getPayResult();
				if (!StringUtil.isEmpty(mResultInfo))
				{
					orderPayEvent();
				}
			}
			else if (getActivity() != null)
			{
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	public void refreshTargetInfoUI()
	{
		// The Alipay row is hidden unless the target is the default one, so Alipay can be chosen
		// only for the default target.
		mAlipayRl.setVisibility(View.GONE);
		if (FundPayActivity.mFundTargetData != null)
		{
			if (FundPayActivity.mFundTargetData.isDefault())
			{
				mSupportRl.setVisibility(View.GONE);
				mAlipayRl.setVisibility(View.VISIBLE);
			}
			else
			{
				mSupportRl.setVisibility(View.VISIBLE);
				String photo = FundPayActivity.mFundTargetData.getLogo();
				if (photo != null && !photo.equals(""))
				{

					// Tries the in-memory bitmap map keyed by the logo URL first and falls back to
					// an asynchronous ImageLoader load.
					Bitmap bitmap = BaseApplication.photoHm.get(photo);
					if (bitmap != null)
					{
						mTargetLogoIv.setImageBitmap(bitmap);

					}
					else
					{
						imageLoader.displayImage(photo, mTargetLogoIv, DisplayImageOptionConfig.optionInfo(), new HeaderFirstDisplayListener());
					}
				}
				else
				{
					mTargetLogoIv.setImageResource(R.drawable.default_avatar);
				}

				mTargetNameTv.setText(FundPayActivity.mFundTargetData.getName() + "");

				// The registration-number line is shown only when a cert code exists; otherwise it
				// is removed from the layout.
				if (!StringUtil.isEmpty(FundPayActivity.mFundTargetData.getCertCode()))
				{
					mTargetCertCodeTv.setVisibility(View.VISIBLE);
					mTargetCertCodeTv.setText("登记证号：" +FundPayActivity.mFundTargetData.getCertCode() );
				}
				else
				{
					mTargetCertCodeTv.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			mSupportRl.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared Universal Image Loader singleton used for target logos.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	// 对话框
	private WaitingDialog waitingDlg = null;

	/**
	 * 显示自定义的等待框
	 * 
	 * @param message
	 */
	public void showDialog(String message)
	{
		// Closes the previous waiting dialog first, so only one is tracked and shown at a time.
		if (waitingDlg != null)
		{
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(getActivity(), message);
		waitingDlg.showDlg();
	}

	/**
	 * 等待对话框的隐藏
	 */
	public void dismissDialog()
	{
		// Closes the dialog but keeps the reference, so a later showDialog closes it again before
		// replacing it.
		if (waitingDlg != null)
		{
			waitingDlg.closeDlg();
		}
	}

	/********************************************************************* 系统资源获取方法 *********************************************************************************/

	/**
	 * 获取系统String
	 * 
	 * @param strId
	 * @return
	 */
	public String resourceString(int strId)
	{
		// Resolves the string through the BaseApplication instance's resources rather than the
		// host activity's.
		return BaseApplication.getInstance().getResources().getString(strId);
	}
}
