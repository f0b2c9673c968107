/*
 * Lets the user pay a fund target with love beans, which are shown as money at ten beans to one
 * yuan. On startup it reads the user's bean balance and wires the views. It then pre-fills the
 * amount with 10 beans, or with the whole balance if that is smaller. A text watcher keeps the
 * yuan label in step with the bean count and warns when the count goes over the balance. On
 * confirm, the amount is written into static fields of FundPayActivity, and a background request
 * opens AliPayResultActivity with a result code. The target's card is redrawn on every resume from
 * FundPayActivity.mFundTargetData, which other code may set.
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
import com.mi.mobile.patient.pay.alipay.AliPayResultActivity;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.service.GetLoveBeanInfoTask;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FundPayLoveBeanFragment extends Fragment {
	private ImageView mPlusIv;
	private ImageView mDelIv;
	private EditText mInputEt;
	private TextView mUnitTv;
	private TextView mRemainTv;
	private TextView mTipsTv;
	private TextView mSureTv;
	private ImageView mTargetLogoIv;
	private TextView mTargetNameTv;
	private TextView mTargetCertCodeTv;
	private TextView mTargetFPTv;
	private RelativeLayout mSupportRl;

	/**
	 * Bean balance taken once in onActivityCreated. Both the input checks and payEvent compare
	 * against this value.
	 */
	private int mTotalLoveBeanNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fund_pay_lovebean, container, false);
	}

	/**
	 * The balance must be read before setViews, because setViews uses it for the remaining-beans
	 * text and the default amount.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the user info cannot be read, the balance stays 0. The amount then starts at "0" and
		// any payment is refused.
		try {
			mTotalLoveBeanNum = BaseApplication.loginUserInfo.getLoveBean();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.log("i", "--------------->>>mTotalLoveBeanNum", "=" + mTotalLoveBeanNum);
		findViews();
		setViews();
	}

	/**
	 * Views are looked up through the activity, which works because the fragment's inflated layout
	 * is attached to it by the time onActivityCreated runs.
	 */
	private void findViews() {
		mPlusIv = (ImageView) getActivity().findViewById(R.id.pay_add_iv);
		mDelIv = (ImageView) getActivity().findViewById(R.id.pay_delete_iv);
		mInputEt = (EditText) getActivity().findViewById(R.id.pay_input_et);
		mUnitTv = (TextView) getActivity().findViewById(R.id.pay_unit_tv);
		mRemainTv = (TextView) getActivity().findViewById(R.id.pay_lovebean_info_tv);
		mTipsTv = (TextView) getActivity().findViewById(R.id.pay_lovebean_tips_tv);
		mSureTv = (TextView) getActivity().findViewById(R.id.pay_sure_tv);
		mTargetLogoIv = (ImageView) getActivity().findViewById(R.id.lovebean_pay_support_iv);
		mTargetNameTv = (TextView) getActivity().findViewById(R.id.lovebean_pay_support_1_tv);
		mTargetCertCodeTv = (TextView) getActivity().findViewById(R.id.lovebean_pay_support_2_tv);
		mTargetFPTv = (TextView) getActivity().findViewById(R.id.lovebean_pay_support_3_tv);
		mSupportRl = (RelativeLayout) getActivity().findViewById(R.id.lovebean_pay_support_rl);
	}

	private void setViews() {
		mPlusIv.setOnClickListener(onClick);
		mDelIv.setOnClickListener(onClick);
		mSureTv.setOnClickListener(onClick);
		mTipsTv.setOnClickListener(onClick);
		mTargetFPTv.setOnClickListener(onClick);
		mSupportRl.setOnClickListener(onClick);
		mRemainTv.setText(getResources().getString(R.string.fund_pay_lovebean_info, mTotalLoveBeanNum));
		// The default is 10 beans, which is 1.00 yuan, when the balance allows it; otherwise the
		// whole balance. For example, a balance of 7 gives "7" and 7/10.0 = 0.7, shown as "0.7元".
		if (mTotalLoveBeanNum >= 10) {
			mInputEt.setText("10");
			mUnitTv.setText("1.00元");
		} else {
			mInputEt.setText(new StringBuilder(String.valueOf(mTotalLoveBeanNum)).toString());
			double numCount = Math.round(mTotalLoveBeanNum)/10.0;
			mUnitTv.setText(new StringBuilder(String.valueOf(numCount)).append("元").toString());			
		}
		// The watcher is added after the default text is set, so that initial setText does not
		// trigger the balance dialog.
		mInputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String textStr = mInputEt.getText().toString();
				if (!StringUtil.isEmpty(textStr)) {
					int lovebeanNum = Integer.parseInt(mInputEt.getText().toString());
					// Going over the balance only warns. Confirming the dialog resets the field to
					// the full balance, which fires the watcher again without exceeding it.
					if (lovebeanNum > mTotalLoveBeanNum) {
						final CommonDialog dialog = new CommonDialog(getActivity(), "您当前的爱心豆余额不足");
						dialog.setTitle("提示");
						dialog.setSingleButton();
						dialog.setSureBtnText("确定");
						dialog.setSureClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mInputEt.setText(String.valueOf(mTotalLoveBeanNum));
								dialog.cancel();
							}
						});
						dialog.show();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Runs after every change, including the plus and minus buttons and the reset from
				// the dialog.
				refreshUnitUI();
			}
		});
	}

	private void refreshUnitUI() {
		String textStr = mInputEt.getText().toString();
		// An emptied field is replaced with "0". That setText re-enters the watcher once, and the
		// second pass takes the else branch, so the loop ends.
		if (StringUtil.isEmpty(textStr)) {
			mInputEt.setText("0");
			mUnitTv.setText("0.00元");
		} else {
			int lovebeanNum = Integer.parseInt(mInputEt.getText().toString());
			// Beans become yuan by dividing by 10.0. For example, 25 beans gives 2.5, shown as
			// "2.5元".
			double numCount = Math.round(lovebeanNum)/10.0;
			mUnitTv.setText(new StringBuilder(String.valueOf(numCount)).append("元").toString());
		}
	}

	/**
	 * One shared listener handles every clickable view in the fragment, switching on the view id.
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Minus stops at 0. Plus has no upper bound here; going over the balance is caught by
			// the text watcher and again in payEvent.
			case R.id.pay_delete_iv:
				int lovebeanNum = Integer.parseInt(mInputEt.getText().toString());
				if (lovebeanNum > 0) {
					lovebeanNum--;
					mInputEt.setText(new StringBuilder(String.valueOf(lovebeanNum)).toString());
				}
				break;
			case R.id.pay_add_iv:
				lovebeanNum = Integer.parseInt(mInputEt.getText().toString());
				lovebeanNum++;
				mInputEt.setText(new StringBuilder(String.valueOf(lovebeanNum)).toString());
				break;
			case R.id.pay_lovebean_tips_tv:
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("web_url", ConstData.DOU_INTRO_URL);
				intent.putExtra("web_name", resourceString(R.string.about_item_1_1));
				intent.putExtra("show_more", false);
				startActivity(intent);
				break;
			// The target card opens a page only when the target has a web URL. Otherwise the tap
			// does nothing.
			case R.id.lovebean_pay_support_rl:
				if (!StringUtil.isEmpty(FundPayActivity.mFundTargetData.getWebUrl())) {
					intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("web_url", FundPayActivity.mFundTargetData.getWebUrl());
					intent.putExtra("web_name", new StringBuilder(String.valueOf(FundPayActivity.mFundTargetData.getName())).toString());
					intent.putExtra("show_more", false);
					startActivity(intent);
				}
				break;
			case R.id.lovebean_pay_support_3_tv:
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("web_url", ConstData.BILL_INTRO_URL);
				intent.putExtra("web_name", "如何索取发票");
				intent.putExtra("show_more", false);
				startActivity(intent);
				break;
			case R.id.pay_sure_tv:
				payEvent();
				break;
			default:
				break;
			}
		}
	};

	private void payEvent() {
		// The payment type is set to 1 before the network check, so it stays set even when no
		// request is sent.
		FundPayActivity.mPayMoneyType = 1;
		if (!ListenNetState.haveInternet()) {
			Toast.makeText(getActivity(), "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else {
			int lovebeanNum = Integer.parseInt(mInputEt.getText().toString());
			// Zero and over-balance amounts are rejected with a dialog before anything is sent.
			if (lovebeanNum == 0) {
				showTipsDialog("支付金额必须大于零");
			} else if (lovebeanNum > mTotalLoveBeanNum) {
				showTipsDialog("您的爱心豆余额不足，请选择其他支付方式");
			} else {
				// Bean count and yuan string are stored on FundPayActivity for later use. With 30
				// beans, mPayAmount becomes "3.0".
				FundPayActivity.mPayLoveBeanAmount = lovebeanNum;
				double numCount = Math.round(lovebeanNum)/10.0;
				FundPayActivity.mPayAmount = new StringBuilder(String.valueOf(numCount)).toString();
				// The bean count goes to the task as a string in params[0].
				new PayLoveBeanGetAsyncTask().execute(new String[] { new StringBuilder(String.valueOf(lovebeanNum)).toString() });
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume picks up a target chosen while this screen was hidden.
		refreshTargetInfoUI();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void showTipsDialog(String content) {
		final CommonDialog dialog = new CommonDialog(getActivity(), content);
		dialog.setTitle("提示");
		dialog.setSingleButton();
		dialog.setSureBtnText("确定");
		dialog.setSureClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * The card is hidden when there is no target or the target is the default one. Any exception
	 * while filling it is swallowed, leaving the card as it was.
	 */
	public void refreshTargetInfoUI() {
		try {
			if(FundPayActivity.mFundTargetData != null){
				if(FundPayActivity.mFundTargetData.isDefault()){
					mSupportRl.setVisibility(View.GONE);
				}else{
					mSupportRl.setVisibility(View.VISIBLE);
					String photo = FundPayActivity.mFundTargetData.getLogo();
					if (photo != null && !photo.equals("")) {
						// A logo already in BaseApplication.photoHm is shown directly; otherwise
						// ImageLoader fetches it from the logo string.
						Bitmap bitmap = BaseApplication.photoHm.get(photo);
						if (bitmap != null) {
							mTargetLogoIv.setImageBitmap(bitmap);
						} else {
							imageLoader.displayImage(photo, mTargetLogoIv, DisplayImageOptionConfig.optionInfo(), new HeaderFirstDisplayListener());
						}
					} else {
						mTargetLogoIv.setImageResource(R.drawable.default_avatar);
					}
					mTargetNameTv.setText(new StringBuilder(String.valueOf(FundPayActivity.mFundTargetData.getName())).toString());
					// The registration-number line appears only when the target has a cert code.
					if(!StringUtil.isEmpty(FundPayActivity.mFundTargetData.getCertCode())){
						mTargetCertCodeTv.setVisibility(View.VISIBLE);
						mTargetCertCodeTv.setText("登记证号："+FundPayActivity.mFundTargetData.getCertCode());
					}else{
						mTargetCertCodeTv.setVisibility(View.GONE);
					}
				}
				
			}else{
				mSupportRl.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private WaitingDialog waitingDlg = null;

	/**
	 * Any open waiting dialog is closed before a new one is made, so at most one is shown from
	 * this fragment.
	 */
	public void showDialog(String message) {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(getActivity(), message);
		waitingDlg.showDlg();
	}

	public void dismissDialog() {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
	}

	/**
	 * Reads strings through the application's resources rather than the fragment's, so it does not
	 * depend on the fragment being attached.
	 */
	public String resourceString(int strId) {
		return BaseApplication.getInstance().getResources().getString(strId);
	}

	/**
	 * Sends the bean payment for FundPayActivity.mProjectNo, showing a waiting dialog until the
	 * server's answer arrives.
	 */
	private class PayLoveBeanGetAsyncTask extends AsyncTask<String, String, String> {
		FundApi restApi = new FundApi();

		protected void onPreExecute() {
			super.onPreExecute();
			showDialog("正在提交");
		}

		protected String doInBackground(String... params) {
			return restApi.fundPayLoveBeanGet(FundPayActivity.mProjectNo, params[0]);
		}

		protected void onPostExecute(String result) {
			dismissDialog();
			// "Request Success" opens the result screen with code "9001" and starts
			// GetLoveBeanInfoTask. Any other string is passed on as the reason with code "8001".
			if (result.equals("Request Success")) {
				Intent intent = new Intent(getActivity(), AliPayResultActivity.class);
				intent.putExtra("pay_result", "9001");
				getActivity().startActivity(intent);

				new GetLoveBeanInfoTask().execute(new String[0]);

			} else {
				Intent intent = new Intent(getActivity(), AliPayResultActivity.class);
				intent.putExtra("pay_result", "8001");
				intent.putExtra("pay_reason", new StringBuilder(String.valueOf(result)).toString());
				getActivity().startActivity(intent);
			}
			super.onPostExecute(result);
		}
	}

}
