/*
 * Shows one web page inside the app, with a title bar, a loading spinner and an optional share
 * button. onCreate reads the extras, sets up the WebView and its two clients, then loads the
 * address; the clients keep the spinner and title in step with the page. showShareDialog reads the
 * extras again when it is tapped. mTitleName feeds both the title bar and the default share title,
 * so a page title that arrived earlier becomes that default.
 */
package com.mi.mobile.patient.act.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.share.ShareModel;
import com.mi.mobile.patient.share.ShareSdkUtil;
import com.mi.mobile.patient.utils.StringUtil;

/**
 * 描述：普通网页界面（外部链接、糖豆说明、发票说明、任务页面等）。
 * Extras: "web_url" 网页地址, "web_name" 标题, "show_more" 是否显示右上角分享按钮（默认显示）,
 * "is_fund" 众筹页面, "share_title"/"share_content"/"share_photo" 分享内容（缺省时用标题、地址和默认图片）。
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {
	private WebView mWebView;
	private TextView mTopTitleTv;
	private ProgressBar mLoadingPb;
	private String mWebUrl;
	private String mTitleName;
	private boolean mFixedTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);

		Intent intent = getIntent();
		mWebUrl = intent.getStringExtra("web_url");
		mTitleName = intent.getStringExtra("web_name");
		// A title given by the opener stays; otherwise the page title replaces "网页链接".
		mFixedTitle = !StringUtil.isEmpty(mTitleName);
		if (!mFixedTitle) {
			mTitleName = "网页链接";
		}

		Button backBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		ImageView moreIv = (ImageView) findViewById(R.id.common_nvbar_right_iv);
		mLoadingPb = (ProgressBar) findViewById(R.id.webview_loading_pb);
		mWebView = (WebView) findViewById(R.id.webview);
		mTopTitleTv.setText(mTitleName);
		backBtn.setOnClickListener(onClick);
		moreIv.setOnClickListener(onClick);
		moreIv.setVisibility(intent.getBooleanExtra("show_more", true) ? View.VISIBLE : View.GONE);

		WebSettings ws = mWebView.getSettings();
		// JavaScript and DOM storage are on for pages that need them; the wide viewport with
		// overview mode fits wide pages to the screen width when they first show.
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens in this same WebView rather than going out to another app, so
				// the in-app history that the back key walks keeps growing.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The spinner shows on every page start, including followed links, and hides when
				// a page finishes.
				mLoadingPb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mLoadingPb.setVisibility(View.GONE);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Empty titles are ignored, so the placeholder or the last good title stays.
				if (!mFixedTitle && !StringUtil.isEmpty(title)) {
					mTitleName = title;
					mTopTitleTv.setText(title);
				}
			}
		});
		// With no address the screen still opens, stays blank and only shows a toast.
		if (StringUtil.isEmpty(mWebUrl)) {
			Toast.makeText(this, "链接地址为空", Toast.LENGTH_SHORT).show();
		} else {
			mWebView.loadUrl(mWebUrl);
		}
	}

	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.common_nvbar_right_iv:
				showShareDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 分享到QQ、微信、朋友圈，或交给系统的分享
	 */
	private void showShareDialog() {
		Intent intent = getIntent();
		// Extras are read at tap time, and each missing one falls back in turn: with no
		// share_title and is_fund false the title is the current mTitleName, which may already be
		// the page title, and with no share_content the address becomes the text.
		boolean isFund = intent.getBooleanExtra("is_fund", false);
		String title = intent.getStringExtra("share_title");
		String content = intent.getStringExtra("share_content");
		String photo = intent.getStringExtra("share_photo");
		if (StringUtil.isEmpty(title)) {
			title = isFund ? ConstData.SHARE_EXTRA_TITLE_FUND : mTitleName;
		}
		if (StringUtil.isEmpty(content)) {
			content = isFund ? ConstData.SHARE_EXTRA_TITLE_FUND_CONTENT : mWebUrl;
		}
		if (StringUtil.isEmpty(photo)) {
			photo = ConstData.DOWN_LOAD_URL_SHARE_IMG;
		}
		// The shared link is always mWebUrl, the first address opened, even after the user has
		// navigated to other pages.
		final ShareModel shareModel = new ShareModel(title, content, mWebUrl, photo);
		final String[] platforms = {"QQ", "Wechat", "WechatMoments"};
		new AlertDialog.Builder(this).setTitle("分享")
				.setItems(new String[] {"QQ好友", "微信好友", "微信朋友圈", "更多"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Indexes 0 to 2 match platforms, e.g. 1 picks "Wechat"; index 3, "更多",
						// has no platform and sends plain text through the system chooser.
						if (which < platforms.length) {
							new ShareSdkUtil().share(WebViewActivity.this, platforms[which], shareModel);
						} else {
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.putExtra(Intent.EXTRA_TEXT, "@病友帮  " + shareModel.getTitle() + "  " + mWebUrl);
							sendIntent.setType("text/plain");
							startActivity(Intent.createChooser(sendIntent, "选择分享"));
						}
					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first, then closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped and the WebView released before the activity's own teardown.
		mWebView.stopLoading();
		mWebView.destroy();
		super.onDestroy();
	}
}
