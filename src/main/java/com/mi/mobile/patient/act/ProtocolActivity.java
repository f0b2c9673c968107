/*
 * Shows the user agreement from a bundled HTML asset in a WebView, under a navbar whose back
 * button finishes the activity. An analytics event is logged each time the activity is created.
 * findViews must run before setViews, because setViews uses the views it finds.
 */
package com.mi.mobile.patient.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;

public class ProtocolActivity extends BaseActivity {
  
  private WebView webView;
  
  private Button  mTopBackBtn;
  private TextView mTopTitleTv;
  
  /**
   * One listener switches on the view id; only the navbar back button is handled.
   */
  private View.OnClickListener onClick = new View.OnClickListener() {
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.common_navbar_back_btn:
        finish();
        break;
      }
    }
  };
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.act_protocol);
    //统计
    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_agreement");
    findViews();
    setViews();
  }
  
  private void findViews(){
    mTopBackBtn = (Button)findViewById(R.id.common_navbar_back_btn);
    mTopTitleTv = (TextView)findViewById(R.id.common_navbar_title_tv);
    
    webView = (WebView)findViewById(R.id.common_webview);
  }
  
  private void setViews(){
    mTopBackBtn.setOnClickListener(onClick);
    mTopTitleTv.setText(resourceString(R.string.register_protocol_title));
    
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格
    WebSettings ws = webView.getSettings();
    ws.setAllowFileAccess(true); // 设置允许访问文件数据
    ws.setJavaScriptEnabled(true); // 设置需要支持javascript脚本
    ws.setBuiltInZoomControls(true);// 支持缩放
    // Together with overview mode, this lays out the page at its own width and then zooms out to
    // fit the screen.
    ws.setUseWideViewPort(true);
    ws.setLoadWithOverviewMode(true);
    ws.setDomStorageEnabled(false);// 是否开启DOM缓存
    ws.setAppCacheEnabled(false);// 是否开启应用缓存
    
    webView.loadUrl("file:///android_asset/agreement.html");
  }
  
}
