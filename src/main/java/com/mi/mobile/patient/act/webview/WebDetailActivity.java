/*
 * Hosts one web page in a WebView and adds a title bar, a loading overlay, full-screen video,
 * collecting, copying the link and forwarding or sharing the page. onCreate reads the intent,
 * normalises the page URL around its id parameter, sets up the WebView and loads it. Page scripts
 * reach the activity through the androidJSI bridge, which only records a request and posts
 * myRunnable to the main thread. The PopupWindows sheet, the forward dialog and the collect popup
 * all read the same fields (mTitleName, mWebUrl, remoteId, mType), so titles pushed by the page
 * later show up in whatever is shared afterwards.
 */
package com.mi.mobile.patient.act.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.forward.ForwardBean;
import com.mi.mobile.patient.act.forward.SelectFriendOrGroupActivity;
import com.mi.mobile.patient.common.PVImagePagerActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.ForwardPostAsyncTask;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.share.ShareModel;
import com.mi.mobile.patient.share.ShareSdkUtil;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.ScreenUtils;
import com.mi.mobile.patient.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：通用WEBVIEW类
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebDetailActivity extends BaseActivity {
    /**
     * Points at the live instance once onCreate completes; a newly created activity finishes the
     * previous one, so at most one page stays open, and the collect task and popup offset read it.
     */
    public static WebDetailActivity mWebDetailInstance = null;

    private WebView webView;
    /**
     * Overwritten from the intent and, when the URL already contains ?id=, from the URL itself; a
     * missing extra leaves it null.
     */
    private String remoteId = "";
    private String mType;
    /**
     * Compared against 9, 10 and 11 when collecting to decide which type value is sent.
     */
    private int mItemType;
    private String mWebUrl = null;
    /**
     * Starts as the intent title, falls back to a fixed label when empty, and is replaced by each
     * non-empty page title reported by myWebChromeClient.
     */
    private String mTitleName = "";
    /**
     * Empty or null means getSharePhoto substitutes the default share image.
     */
    private String mSharePhoto = "";
    private TextView mTopTitleTv;
    private Button mTopBackBtn;
    private ImageView mTopShareIv;
    private ImageView mTopRefreshIv;
    private LinearLayout mTopLayout;//顶部控件
    private RelativeLayout mLoadingRl;
    private FrameLayout video_fullView;
    /**
     * Non-null exactly while a full-screen custom view supplied by the page is attached to
     * video_fullView; inCustomView tests this.
     */
    private View xCustomView;
    private myWebChromeClient xwebchromeclient;
    /**
     * Kept so onHideCustomView can tell the WebView the full-screen view is gone.
     */
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * Drives the collect button label and the flag sent to OptionAsyncTask; flipped only when that
     * task reports success.
     */
    private Boolean isCollected = false;
    /**
     * Used as share content; getShareContent replaces it with mWebUrl when empty.
     */
    private String mWebContent = null;
    /**
     * When true the top share icon is hidden even if mType would show it.
     */
    private boolean isPrivate = false;
    private LinearLayout mBottomTouristLL;
    private TextView mBottomTouristTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finishing the old instance before this one registers itself keeps mWebDetailInstance
        // pointing at a single visible page.
        if (null != mWebDetailInstance) {
            mWebDetailInstance.finish();
        }
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_web_detail);

        Intent intent = getIntent();
        if (intent != null) {
            isPrivate = intent.getBooleanExtra("is_private", false);
            mType = intent.getStringExtra("web_type");
            mItemType = intent.getIntExtra("web_item_type", 0);
            remoteId = intent.getStringExtra("remote_id");
            mWebUrl = intent.getStringExtra("web_url");
            mTitleName = intent.getStringExtra("title");
            mWebContent = intent.getStringExtra("web_content");
            mSharePhoto = intent.getStringExtra("share_photo");
            // Questionnaire URLs are loaded exactly as given; every other type is rebuilt so the
            // id parameter is the query. Example: web_url "a.html" with remote_id "42" becomes
            // "a.html?id=42".
            if (!String.valueOf(ConstData.QUESTIONNAIRE_TYPE).equals(mType)) {
                if (mWebUrl.indexOf("?id") < 0) {
                    mWebUrl += "?id=" + remoteId;
                } else {
                    // When the URL already carries ?id=, its id wins over the extra. Example:
                    // "a.html?id=7" gives mWebUrlTemp "a.html", arr[1] "7", remoteId "7" and
                    // mWebUrl "a.html?id=7"; anything after the first "?id=" ends up in remoteId.
                    String mWebUrlTemp = mWebUrl.substring(0, mWebUrl.indexOf("?id"));
                    String[] arr = mWebUrl.split("\\?id=");
                    remoteId = arr[1];
                    mWebUrl = mWebUrlTemp + "?id=" + remoteId;
                }
            }
            isCollected = intent.getBooleanExtra("is_collcted", false);
        }

        // A missing or empty title extra shows a fixed label until the page reports its own title.
        if (StringUtil.isEmpty(mTitleName)) {
            mTitleName = "网页链接";
        }

        // Must run after the intent is read, because visibility of the share icon and bottom bar
        // depends on mType, isPrivate and the logon type.
        findAndSetView();

        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        webView = (WebView) findViewById(R.id.appcenter_webview);
        webView.setScrollBarStyle(0);
        // JavaScript and DOM storage are needed by the pages, which call back through androidJSI.
        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        // 设置支持JavaScript
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        // 能显示自适应宽度页面需要用到
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(false);
        // 设置支持多窗口
        ws.setSupportMultipleWindows(true);

        // Page scripts call window.androidJSI.resaveFromAndroid and previewImageAndroid; see
        // JavaScriptObject.
        webView.addJavascriptInterface(new JavaScriptObject(this), "androidJSI");
        // The chrome client is kept in xwebchromeclient so hideCustomView can call its
        // onHideCustomView directly.
        webView.setWebChromeClient(xwebchromeclient = new myWebChromeClient());
        webView.setWebViewClient(new myWebViewClient());
        // For logon type 5 the URL is loaded without the user id; otherwise "&userId=" is
        // appended, joined by & to the ?id= query built above, so "a.html?id=42" becomes
        // "a.html?id=42&userId=<id>".
        if (PreferenceUtils.getInstance().getLogonType() == 5) {
            webView.loadUrl(mWebUrl);
        } else {
            webView.loadUrl(mWebUrl + "&userId=" + PreferenceUtils.getInstance().getUserObjId());
        }
        // Set last, so the previous instance is finished before this one is published.
        mWebDetailInstance = this;
    }

    /**
     * Bridge object exposed to page scripts. Its methods run on the WebView's JavaScript thread,
     * so they only store the request in fields and post myRunnable through handler; all UI work
     * then happens on the main thread 300 ms later.
     */
    @SuppressLint("JavascriptInterface")
    public class JavaScriptObject {
        Context mContxt;

        public JavaScriptObject(Context mContxt) {
            this.mContxt = mContxt;
        }

        /**
         * 转发给好友
         */
        @JavascriptInterface
        public void resaveFromAndroid(String name) {
            // running is the go-ahead that myRunnable checks and clears, so several calls within
            // the delay lead to a single action, using the last mHandleType set.
            WebDetailActivity.this.running = true;
            mHandleType = 0;
            handler.postDelayed(myRunnable, 300);
        }

        /**
         * 预览大图
         */
        @JavascriptInterface
        public void previewImageAndroid(String name) {
            // Stores the image address the page passes in name; myRunnable opens it in
            // PVImagePagerActivity or shows a toast when it is empty.
            WebDetailActivity.this.running = true;
            mHandleType = 1;
            imageUrl = name;
            handler.postDelayed(myRunnable, 300);
        }
    }

    /**
     * 初始化View，并赋事件
     */
    private void findAndSetView() {
        // Looks up the title bar views and wires them all to the shared onClick listener.
        mTopLayout = (LinearLayout) findViewById(R.id.webview_topbar_rl);
        mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
        mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
        mTopShareIv = (ImageView) findViewById(R.id.common_nvbar_right_iv);
        mTopShareIv.setOnClickListener(onClick);
        // The right icon is shown only for a non-empty type other than the questionnaire type; the
        // isPrivate check below can hide it again, so private pages never show it.
        if (!StringUtil.isEmpty(mType) && !mType.equals(String.valueOf(ConstData.QUESTIONNAIRE_TYPE))) {
            mTopShareIv.setVisibility(View.VISIBLE);
        }

        mTopRefreshIv = (ImageView) findViewById(R.id.common_nvbar_refresh_iv);
        // Passes 8 for each side of the refresh icon to expandViewTouchDelegate.
        expandViewTouchDelegate(mTopRefreshIv, 8, 8, 8, 8);
        mTopRefreshIv.setOnClickListener(onClick);

        if (isPrivate) {
            mTopShareIv.setVisibility(View.GONE);
        }
        mTopBackBtn.setOnClickListener(onClick);
        mTopTitleTv.setText(mTitleName);
        mLoadingRl = (RelativeLayout) findViewById(R.id.act_logon_progress_ll);
        mBottomTouristLL = (LinearLayout)findViewById(R.id.bottom_tourist_ll);
        mBottomTouristTv = (TextView)findViewById(R.id.bottom_tourist_tv);
        // The bottom bar is visible only for logon type 5, the same case in which onCreate loads
        // the URL without a user id.
        if (PreferenceUtils.getInstance().getLogonType() == 5) {
            mBottomTouristLL.setVisibility(View.VISIBLE);
        } else {
            mBottomTouristLL.setVisibility(View.GONE);

        }
        mBottomTouristTv.setOnClickListener(onClick);
    }


    /**
     * One listener for every title-bar and bottom-bar view, dispatched on view id.
     */
    private OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.common_navbar_back_btn:
                    // Hides the loading overlay before finishing so it is not left showing during
                    // the exit transition.
                    mLoadingRl.setVisibility(View.GONE);
                    finish();
                    break;
                case R.id.common_nvbar_right_iv_share:
                    // The share sheet opens only when isTouristLogonMode returns false.
                    if (!BaseApplication.getInstance().isTouristLogonMode(WebDetailActivity.this, "")){
                        new PopupWindows(WebDetailActivity.this, webView);
                    }
                    break;
                // The top right icon opens the collect, share and copy-link popup rather than the
                // share sheet directly.
                case R.id.common_nvbar_right_iv:
                    showSelectPopupWindow();
                    break;
                case R.id.common_nvbar_refresh_iv:
                    webView.reload();
                    break;
                case R.id.bottom_tourist_tv:
                    // Called only for its side effect; the returned boolean is ignored.
                    BaseApplication.getInstance().isTouristLogonMode(WebDetailActivity.this, "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds and shows the popup under the title bar with collect, share and copy-link actions. It
     * is rebuilt on every call, so the collect label always reflects the current isCollected.
     */
    private void showSelectPopupWindow() {
        final PopupWindow mPopuWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_more_style);
        mPopuWindow.setOutsideTouchable(true);
        mPopuWindow.setFocusable(true);
        mPopuWindow.update();

        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.act_share, null, false);
        LinearLayout forwardPopup = (LinearLayout) view.findViewById(R.id.ll_forward_popup);
        Button collectBtn = (Button) view.findViewById(R.id.collect_item_id);
        Button shareBtn = (Button) view.findViewById(R.id.share_item_id);
        // Label reflects current state: collected pages offer removal, others offer collecting.
        if (isCollected) {
            collectBtn.setText("取消收藏");
        } else {
            collectBtn.setText("收        藏");
        }
        collectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuWindow.dismiss();
                if (!BaseApplication.getInstance().isTouristLogonMode(WebDetailActivity.this, "")) {
                    // The task receives the current isCollected; the listener flips the flag only
                    // on success, so a failed request leaves both the flag and the next label
                    // unchanged.
                    OptionAsyncTask optionAsyncTask = new OptionAsyncTask(mWebDetailInstance, isCollected);
                    optionAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {

                        @Override
                        public void requestSuccess(String result) {
                            isCollected = !isCollected;
                        }

                        @Override
                        public void requestError(String message) {

                        }
                    });

                    // Item types 9, 10 and 11 send mItemType as the type; every other item type
                    // sends the string mType.
                    if (mItemType != 9
                            && mItemType != 11
                            && mItemType != 10) {
                        optionAsyncTask.execute(remoteId, "2", mType);
                    } else {
                        optionAsyncTask.execute(remoteId, "2", mItemType + "");
                    }
                }
            }
        });

        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopuWindow.dismiss();
                if (!BaseApplication.getInstance().isTouristLogonMode(WebDetailActivity.this, "")) {
                    new PopupWindows(WebDetailActivity.this, webView);
                }
            }
        });

        Button copyLinkBtn = (Button) view.findViewById(R.id.copy_link_id);
        copyLinkBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies mWebUrl as it stands, without the userId parameter added when loading.
                ClipData clip = ClipData.newPlainText("copy", mWebUrl);
                clipboard.setPrimaryClip(clip);
                mPopuWindow.dismiss();
                Toast.makeText(WebDetailActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
            }
        });
        mPopuWindow.setContentView(view);

        // A background drawable, here fully transparent, lets the focusable popup close on outside
        // touches.
        ColorDrawable cd = new ColorDrawable(0x0000);
        mPopuWindow.setBackgroundDrawable(cd);
        mPopuWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopuWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // The horizontal offset is ScreenUtils.getScreenHeight minus half of forwardPopup's
        // current width, applied when dropping down from mTopLayout.
        int xoffInPixels = ScreenUtils.getScreenHeight(mWebDetailInstance) - forwardPopup.getWidth() / 2;
        mPopuWindow.showAsDropDown(mTopLayout, xoffInPixels, 0);
        mPopuWindow.update();
    }

    /**
     * 转发动态
     */
    public void showForwardDyn() {
        // Opens the forward-to-feed dialog. The dialog must be shown before its window content is
        // replaced with act_forward, otherwise the AlertDialog installs its own layout over it.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window view = dlg.getWindow();
        view.setContentView(R.layout.act_forward);
        ImageView userPhotoId = (ImageView) view
                .findViewById(R.id.userPhotoId);
        TextView forwardTitleId = (TextView) view
                .findViewById(R.id.forwardTitleId);
        TextView forwardContentId = (TextView) view
                .findViewById(R.id.forwardContentId);
        final EditText forwardSayId = (EditText) view
                .findViewById(R.id.forwardSayId);

        TextView forwardCancel = (TextView) view
                .findViewById(R.id.forward_cancel);
        TextView forwardSend = (TextView) view.findViewById(R.id.forward_send);

        userPhotoId.setImageResource(R.drawable.ic_launcher);
        forwardTitleId.setText(mTitleName);
        // The preview shows the URL with the user id, while the posted JSON below carries mWebUrl
        // without it.
        forwardContentId.setText(mWebUrl + "&userId=" + PreferenceUtils.getInstance().getUserObjId());

        forwardSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Payload for ForwardPostAsyncTask: the user's note, type, id, URL, title, share
                // image, the title again as content, and isParse 2.
                JSONObject contJsonObject = new JSONObject();
                try {
                    contJsonObject.put("forwardContent", forwardSayId.getText().toString());
                    contJsonObject.put("type", mType);
                    contJsonObject.put("id", remoteId);
                    contJsonObject.put("url", mWebUrl);
                    contJsonObject.put("title", mTitleName);
                    contJsonObject.put("img", getSharePhoto());
                    contJsonObject.put("content", mTitleName);
                    contJsonObject.put("isParse", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ForwardPostAsyncTask forwardPostAsyncTask = new ForwardPostAsyncTask(WebDetailActivity.this);
                forwardPostAsyncTask.execute(contJsonObject.toString());
                // Both buttons pass the view to closeInputMethod and then hand the dialog to
                // closeDialogDelay with 200.
                closeInputMethod(v);
                closeDialogDelay(dlg, 200);
            }
        });

        forwardCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeInputMethod(v);
                closeDialogDelay(dlg, 200);
            }
        });

        // An AlertDialog window starts with these flags, which keep an EditText in it from getting
        // the soft keyboard; clearing them and asking for SOFT_INPUT_STATE_VISIBLE lets the note
        // field be typed into.
        dlg.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dlg.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        asyncInputMethodWindow(forwardSayId);
    }

    /**
     * 判断是否是全屏
     *
     * @return
     */
    public boolean inCustomView() {
        // True only between onShowCustomView storing a view and onHideCustomView clearing it.
        return (xCustomView != null);
    }

    /**
     * 全屏时按返加键执行退出全屏方法
     */
    public void hideCustomView() {
        // Leaves full screen through the same chrome client the WebView uses, then forces
        // portrait; any exception is swallowed.
        try {
            xwebchromeclient.onHideCustomView();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on JavaScript timers for every WebView in the process,
        // not just this one.
        webView.onResume();
        webView.resumeTimers();
        // 非横屏时切换为竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Landscape is requested only by onShowCustomView, so any other state is forced back
            // to portrait on resume.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // Pairs with resumeTimers in onResume; both lifecycle methods dereference webView.
        webView.pauseTimers();
    }

    // 释放webview占用资源，否则容易导致当前WebView仍然加载，占用CPU与流量
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Tear-down order: drop the full-screen view, blank and stop the page, detach both
            // clients so no callbacks reach this activity, then destroy. Exceptions are swallowed
            // and webView is nulled only when every step succeeds.
            webView.clearCache(false);
            video_fullView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        } catch (Exception e) {
        }
    }

    /**
     * Only the back key is handled here; the method returns false for every other key without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first leaves full-screen video and consumes the event; only a second press
            // closes the page.
            if (inCustomView()) {
                hideCustomView();
                return true;
            } else {
                // Blanks the page before finishing so audio or scripts stop at once.
                webView.loadUrl("about:blank");
                finish();
            }
        }
        return false;
    }

    /**
     * Handles full-screen video, the buffering view and page titles for the WebView.
     */
    public class myWebChromeClient extends WebChromeClient {
        private View xprogressvideo;

        /**
         * Switches to landscape and hides the page, then attaches the page's full-screen view to
         * video_fullView and keeps it and its callback for onHideCustomView. A second request
         * while one view is attached is refused at once through its callback.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // 设置横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // 如果一个视图已经存在，那么立刻终止
            webView.setVisibility(android.view.View.INVISIBLE);
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            video_fullView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            video_fullView.setVisibility(View.VISIBLE);
        }


        /***
         * 全屏播放退出
         */
        @Override
        public void onHideCustomView() {
            // Nothing to undo unless a custom view is attached.
            if (xCustomView == null)// 不是全屏播放状态
                return;
            else {
                LogUtil.log("i", "WebView---------->>>", "xCustomView == null");
            }
            // Hide the custom view.
            // 设置竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            xCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            video_fullView.removeView(xCustomView);
            // Cleared before notifying the WebView, so inCustomView is already false when the
            // callback runs.
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            // Show the content view.
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first use and reused for later videos.
            if (xprogressvideo == null) {
                LayoutInflater inflater = LayoutInflater.from(WebDetailActivity.this);
                xprogressvideo = inflater.inflate(
                        R.layout.video_loading_progress, null);
            }
            return xprogressvideo;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            LogUtil.log("i", "WebView---------->>>", title + "");
            //标题赋值
            if (!StringUtil.isEmpty(title)) {
                // Non-empty page titles replace the bar text and mTitleName, so later forwards and
                // shares use the page's own title.
                mTitleName = title;
                mTopTitleTv.setText(mTitleName);
            }
        }
    }

    /**
     * Shows the loading overlay from page start to page finish and keeps link navigation inside
     * this WebView.
     */
    public class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 询问由谁来发起URL请求，是自身还是另外一个应用程序
            view.loadUrl(url);
            // Each clicked link is loaded into the same WebView.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mLoadingRl.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoadingRl.setVisibility(View.GONE);
        }
    }

    /**
     * Built during instance creation on the main thread, so myRunnable always runs there.
     */
    private Handler handler = new Handler();
    /**
     * Set by the bridge methods and cleared by myRunnable; see JavaScriptObject.
     */
    private boolean running = false;
    private int mHandleType = 0;//0: 转发好友 1：查看大图
    /**
     * Executes the last bridge request: type 0 opens the share sheet, type 1 opens imageUrl as a
     * single image (index 0) in the pager; any other type does nothing.
     */
    private Runnable myRunnable = new Runnable() {
        public void run() {

            // Checking and clearing running makes extra posts from quick repeated calls do
            // nothing.
            if (running) {
                running = false;
                if (mHandleType == 0) {
                    new PopupWindows(WebDetailActivity.this, webView);
                } else if (mHandleType == 1) {
                    if (StringUtil.isEmpty(imageUrl)) {
                        Toast.makeText(getApplicationContext(), "获取图片信息失败", Toast.LENGTH_SHORT).show();
                    } else {
                        String[] urls = new String[1];
                        urls[0] = imageUrl;
                        Intent intent = new Intent(WebDetailActivity.this, PVImagePagerActivity.class);
                        intent.putExtra("image_urls", urls);
                        intent.putExtra("image_index", 0);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Written by previewImageAndroid and read by myRunnable.
     */
    private String imageUrl = "";

    /**
     * Bottom sheet that opens itself from the constructor: it forwards to the feed, a group or a
     * friend, shares through ShareSdkUtil, or sends plain text through the system chooser.
     */
    public class PopupWindows extends PopupWindow {

        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, View parent) {
            View view = View.inflate(mContext, R.layout.forward_item_popupwindows, null);

            setAnimationStyle(R.style.custom_popupwindow_push_style);
            // Restores full window opacity on dismiss, undoing the 0.4 dimming applied after
            // showing.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
            TextView shareLineTv = (TextView)view.findViewById(R.id.forward_item_share_line);
            LinearLayout shareLl = (LinearLayout) view.findViewById(R.id.forward_item_share);

            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // A background lets the sheet close on outside touches and the back key.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown at the bottom of parent; the window alpha can be changed only after the sheet
            // is up.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);
            this.update();

            Button dynamicBtn = (Button) view.findViewById(R.id.forward_item_dynamic);
            Button groupBtn = (Button) view.findViewById(R.id.forward_item_group);
            Button friendBtn = (Button) view.findViewById(R.id.forward_item_friend);
            Button cancelBtn = (Button) view.findViewById(R.id.forward_item_cancel);

            // Each action closes the sheet after starting its work.
            dynamicBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showForwardDyn();
                    dismiss();
                }
            });

            groupBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Group and friend forwarding differ only in selectType; both pass a
                    // serialized ForwardBean built from the current page fields with the content
                    // and image defaults applied.
                    Intent intent = new Intent(WebDetailActivity.this, SelectFriendOrGroupActivity.class);
                    intent.putExtra("selectType", ConstData.GROUP_TYPE);
                    ForwardBean forwardBean = new ForwardBean();
                    forwardBean.setTitle(mTitleName);
                    forwardBean.setContent(getShareContent());
                    forwardBean.setUrl(mWebUrl);
                    forwardBean.setType(mType);
                    forwardBean.setId(remoteId);
                    forwardBean.setImg(getSharePhoto());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("forwardBean", forwardBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    dismiss();
                }
            });

            friendBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WebDetailActivity.this, SelectFriendOrGroupActivity.class);
                    intent.putExtra("selectType", ConstData.FRIEND_TYPE);
                    ForwardBean forwardBean = new ForwardBean();
                    forwardBean.setTitle(mTitleName);
                    forwardBean.setContent(getShareContent());
                    forwardBean.setUrl(mWebUrl);
                    forwardBean.setType(mType);
                    forwardBean.setId(remoteId);
                    forwardBean.setImg(getSharePhoto());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("forwardBean", forwardBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    dismiss();
                }
            });

            cancelBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The third-party share row is always made visible.
            shareLineTv.setVisibility(View.VISIBLE);
            shareLl.setVisibility(View.VISIBLE);
            ImageView shareQzone= (ImageView)view.findViewById(R.id.forward_to_qzone);
            shareQzone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareModel shareModel = new ShareModel(mTitleName, getShareContent(), mWebUrl, getSharePhoto());
                    ShareSdkUtil shareUtil = new ShareSdkUtil();
                    // The string names the ShareSdkUtil platform; the three share icons otherwise
                    // build the same ShareModel.
                    shareUtil.share(WebDetailActivity.this, "QQ", shareModel);
                    dismiss();
                }
            });

            ImageView shareWechat = (ImageView)view.findViewById(R.id.forward_to_wechat);
            shareWechat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareSdkUtil shareUtil = new ShareSdkUtil();
                    ShareModel shareModel = new ShareModel(mTitleName, getShareContent(), mWebUrl, getSharePhoto());
                    shareUtil.share(WebDetailActivity.this, "Wechat", shareModel);
                    dismiss();
                }
            });

            ImageView shareMoment = (ImageView)view.findViewById(R.id.forward_to_moment);
            shareMoment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareSdkUtil shareUtil = new ShareSdkUtil();
                    ShareModel shareModel = new ShareModel(mTitleName, getShareContent(), mWebUrl, getSharePhoto());
                    shareUtil.share(WebDetailActivity.this, "WechatMoments", shareModel);
                    dismiss();
                }
            });

            // The fourth share slot is relabelled as "more" and opens the system chooser instead
            // of a ShareSdkUtil platform.
            ImageView moreIv = (ImageView)view.findViewById(R.id.forward_to_sina);
            moreIv.setImageResource(R.drawable.share_more);
            TextView moreTv = (TextView)view.findViewById(R.id.forward_to_sina_text);
            moreTv.setText(resourceString(R.string.forward_to_more));
            moreIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends a fixed prefix, the title and mWebUrl as one plain-text string.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "@病友帮  " + mTitleName + "  " + mWebUrl);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "选择分享"));
                    dismiss();
                }
            });
        }
    }

    /**
     * An empty or null photo becomes ConstData.DOWN_LOAD_URL_SHARE_IMG, which is stored back so
     * later calls return it directly.
     */
    private String getSharePhoto() {
        if (StringUtil.isEmpty(mSharePhoto)) {
            mSharePhoto = ConstData.DOWN_LOAD_URL_SHARE_IMG;
        }
        return mSharePhoto;
    }

    /**
     * An empty or null content becomes the page URL and is stored back in mWebContent.
     */
    private String getShareContent() {
        if (StringUtil.isEmpty(mWebContent)) {
            mWebContent = mWebUrl;
        }
        return mWebContent;
    }
}
