/*
 * Shows one case in detail. onCreate reads the "case_id" extra, binds the views, sets up the
 * description WebView and the emoji reply panel, then starts GetCaseDetailTask, whose result fills
 * the header, decides the friend-button state and sets the tab counts. selectTabType switches
 * between three tabs (description WebView, documents list, forum list) and records the choice in
 * mCurrentPage. The forum tab pages through GetBBSListTask, using mBBSLastId as its cursor and the
 * loading flag to keep page loads from overlapping. The tab strip moves between its in-page parent
 * and a floating top bar as the scroll offset crosses selectTypeLayoutTop, and the share popup
 * offers collecting, forwarding and sharing.
 */
package com.mi.mobile.patient.act.successcase;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.chat.ChatActivity;
import com.mi.mobile.patient.act.forward.ForwardBean;
import com.mi.mobile.patient.act.forward.SelectFriendOrGroupActivity;
import com.mi.mobile.patient.common.PVImagePagerActivity;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.hxutils.CommonUtils;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.CaseApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.sdk.live.lib.logic.LiveRespondListenerImpl;
import com.mi.mobile.patient.service.AlarmBroadcastReceiver;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.ForwardPostAsyncTask;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.share.ShareModel;
import com.mi.mobile.patient.share.ShareSdkUtil;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.ScreenUtils;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.widget.ListViewForScrollView;
import com.mi.mobile.patient.widget.ScrollViewForScroll;
import com.yunva.live.sdk.YunvaLive;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are read and written on the main thread by click listeners and AsyncTask callbacks;
 * the doInBackground bodies, the add-friend worker thread and the JavaScript bridge methods run on
 * other threads.
 */
public class SuccessfulCaseDetailActivity extends BaseActivity {

	// webview 相关参数
	private WebView mCaseDetailDesc;
	/**
	 * Set by the JavaScript bridge and cleared by myRunnableWebview, so each image tap posted from
	 * the page is acted on at most once.
	 */
	private boolean runningWebview = false;
	/**
	 * Created with the activity, so it posts to the main thread; the bridge method posts through
	 * it instead of starting an activity from the bridge thread.
	 */
	private Handler handlerWebview = new Handler();
	/**
	 * Read by myRunnableWebview: 0 does nothing and 1 opens the image preview for imageUrl.
	 */
	private int mHandleType = 0;
	// 用来保存点击后的图片 以便进入图片轮播页面
	private String imageUrl = "";

	/**
	 * Current tab: 1 description, 2 videos/articles, 3 forum. It starts at 1, so the
	 * selectTabType(mCurrentPage) call after loading returns at once and the description stays as
	 * the layout shows it.
	 */
	private int mCurrentPage = 1;
	private Button mTopBackBtn;
	private ImageView mTopDialIv;
	private RoundedImageView mHeaderIv;
	private Button mFriendBtn;
	private TextView mNameInfoTv;
	private TextView mDiseaseInfoTv;
	private TextView mMobileTv;
	private TextView mCardNoTv;
	private TextView mAddrTv;
	private TextView mDescTv;
	private TextView mJoinedNumTv;
	private Button mShowBtn;

	/**
	 * Floating bar at the top of the screen; mCaseSelectTypeLayout is moved into mTopFloat while
	 * the page is scrolled past the strip's own position.
	 */
	private RelativeLayout mTopFloatParent;
	private LinearLayout mTopFloat;
	private Button mTopFloatBackBtn;
	private TextView mTopFloatTitleTv;
	private ImageView mTopFloatRightIv;

	private ListViewForScrollView mCaseDetailListView;

	private TextView mCaseEmptyTip;
	private LinearLayout mCaseSelectParent;
	private LinearLayout mCaseSelectTypeLayout;
	private RelativeLayout mCaseTypeDescLayout;
	private RelativeLayout mCaseTypeMidLayout;
	private RelativeLayout mCaseTypeRightLayout;
	private TextView mFundTypeDescTv;
	private TextView mCaseTypeMidTv;
	private TextView mCaseTypeRightTv;
	private TextView mCaseTypeMidNum;
	private TextView mCaseTypeRightNum;
	private View mCaseTypeDescView;
	private View mCaseTypeMidView;
	private View mCaseTypeRightView;
	private ScrollViewForScroll mCaseDetailMain;

	private RelativeLayout mCaseDetailBottomLayout;
	private ImageView mTopShareIv;

	private LinearLayout mBottomReplyLL;
	private PasteEditText mEditTextContent;
	private Button buttonSend;
	private LinearLayout emojiIconContainer;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private ViewPager expressionViewpager;
	/**
	 * Emoji resource names "ee_1" to "ee_35", built by initData and split across the two emoji
	 * pages.
	 */
	private List<String> reslist;

	private String mCaseId;
	/**
	 * Starts as an empty CaseData and is replaced by the loaded one in GetCaseDetailTask, which
	 * finishes the activity if the loaded value is null.
	 */
	private CaseData mCaseDetailData = new CaseData();
	/**
	 * Changed in place with clear and addAll rather than reassigned, and passed to the adapter
	 * again on every refreshAdapter call.
	 */
	private List<DocumentData> mDocList = new ArrayList<DocumentData>();
	/**
	 * Forum items accumulated across pages: a first load replaces the contents and a "refresh"
	 * load appends to them.
	 */
	private List<DocumentData> mBBSList = new ArrayList<DocumentData>();
	private CaseDetailAdapter mCaseDetailAdapter;

	/**
	 * True from GetBBSListTask.onPreExecute until the end of its onPostExecute; the bottom
	 * listener checks it so a second page request is not started while one is running.
	 */
	private Boolean loading = false;
	/**
	 * Set in onCreate and onResume and cleared in onDestroy; listeners, tasks and dialogs use it
	 * as their Context.
	 */
	public static SuccessfulCaseDetailActivity mInstance;

	/**
	 * Remote id of the last forum item received, sent as the paging cursor. Empty means the forum
	 * has not been loaded yet, so opening tab 3 triggers a first load.
	 */
	private String mBBSLastId = "";
	/**
	 * Taken from restApi.hasNextPage() after each successful forum load; further pages are
	 * requested only while it is true.
	 */
	private Boolean mBBSHasNext = false;
	private RelativeLayout mLiveInfoRl;
	private RelativeLayout mLiveWaitRl;
	/**
	 * Scroll offset at which the tab strip starts floating. It keeps 1000 until setCaseDetailView
	 * measures the real position after layout.
	 */
	private int selectTypeLayoutTop = 1000;

	/**
	 * mAlarmManager and mPendingIntent are created lazily by startTicker or stopTicker and then
	 * reused, so cancel always targets the same PendingIntent.
	 */
	AlarmManager mAlarmManager;
	PendingIntent mPendingIntent;
	// 收藏相关
	private boolean isCollected = false;

	/**
	 * 0 means the case owner is not a contact (the button offers to add them), 1 means a contact
	 * (the button opens chat), and 2 means there is no owner id or the owner is the current user
	 * (the button is hidden).
	 */
	private int friendType = 0;
	/**
	 * Created when the show button is tapped while the case status is 2; it is destroyed on the
	 * next tap of that button and in onDestroy.
	 */
	private YunvaLive yunvaLive = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_successfulcase_detail);
		mInstance = this;
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "sucase_item_detail");
		// getStringExtra returns null when the extra is missing, and that null is passed unchanged
		// to every API call that uses mCaseId.
		mCaseId = getIntent().getStringExtra("case_id");

		// getViews must run before setViews, because setViews and everything after it dereference
		// the view fields without null checks.
		getViews();

		setViews();
		// The adapter keeps the two shared lists; later calls to refreshAdapter choose which list
		// it shows (0 documents, 1 forum).
		mCaseDetailAdapter = new CaseDetailAdapter(mInstance, mDocList, mBBSList);
		mCaseDetailListView.setAdapter(mCaseDetailAdapter);

		// Starts the detail load; the main scroll view stays invisible until setCaseDetailView
		// makes it visible.
		new GetCaseDetailTask().execute();

	}

	/**
	 * Binds every view field once. The back button, title and right icon come from the common
	 * navbar inside the floating top bar.
	 */
	private void getViews() {
		mTopBackBtn = (Button) findViewById(R.id.case_detail_back_btn);
		mTopDialIv = (ImageView) findViewById(R.id.case_detail_dail_iv);
		mTopShareIv = (ImageView) findViewById(R.id.case_detail_share_iv);
		mHeaderIv = (RoundedImageView) findViewById(R.id.case_top_header_iv);
		mFriendBtn = (Button) findViewById(R.id.case_top_friend_btn);
		mNameInfoTv = (TextView) findViewById(R.id.case_top_nameage_tv);
		mDiseaseInfoTv = (TextView) findViewById(R.id.case_top_diseaseinfo_tv);
		mMobileTv = (TextView) findViewById(R.id.case_top_mobile_tv);
		mCardNoTv = (TextView) findViewById(R.id.case_top_cardno_tv);
		mAddrTv = (TextView) findViewById(R.id.case_top_addr_tv);
		mDescTv = (TextView) findViewById(R.id.case_top_desc_tv);
		mJoinedNumTv = (TextView) findViewById(R.id.case_top_num_tv);
		mShowBtn = (Button) findViewById(R.id.case_top_show_btn);
		mLiveInfoRl = (RelativeLayout) findViewById(R.id.case_top_show_info_rl);
		mLiveWaitRl = (RelativeLayout) findViewById(R.id.case_top_show_waiting_rl);

		mTopFloatParent = (RelativeLayout) findViewById(R.id.case_detail_top_float_parent);
		mTopFloat = (LinearLayout) findViewById(R.id.case_detail_top_float);
		mTopFloatBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopFloatTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopFloatRightIv = (ImageView) findViewById(R.id.common_nvbar_right_iv);

		mCaseDetailMain = (ScrollViewForScroll) findViewById(R.id.case_detail_main);
		mCaseDetailDesc = (WebView) findViewById(R.id.case_detail_main_desc);
		mCaseDetailListView = (ListViewForScrollView) findViewById(R.id.case_detail_listview);
		mCaseDetailBottomLayout = (RelativeLayout) findViewById(R.id.case_detail_bottom);

		mBottomReplyLL = (LinearLayout) findViewById(R.id.case_detail_reply_layout);// 发送读写层
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		buttonSend = (Button) findViewById(R.id.btn_send);
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);

		expressionViewpager = (ViewPager) findViewById(R.id.vPager);

		mCaseSelectParent = (LinearLayout) findViewById(R.id.fund_select_parent);
		mCaseSelectTypeLayout = (LinearLayout) findViewById(R.id.fund_select_type_layout);

		mCaseTypeDescLayout = (RelativeLayout) findViewById(R.id.case_detail_desc_layout);
		mCaseTypeMidLayout = (RelativeLayout) findViewById(R.id.case_detail_mid_layout);
		mCaseTypeRightLayout = (RelativeLayout) findViewById(R.id.case_detail_right_layout);

		mFundTypeDescTv = (TextView) findViewById(R.id.case_detail_desc);
		mCaseTypeMidTv = (TextView) findViewById(R.id.case_detail_mid);
		mCaseTypeRightTv = (TextView) findViewById(R.id.case_detail_right);

		mCaseTypeMidNum = (TextView) findViewById(R.id.case_detail_mid_num);
		mCaseTypeRightNum = (TextView) findViewById(R.id.case_detail_right_num);

		mCaseTypeDescView = findViewById(R.id.case_detail_desc_view);
		mCaseTypeMidView = findViewById(R.id.case_detail_mid_view);
		mCaseTypeRightView = findViewById(R.id.case_detail_right_view);

		mCaseEmptyTip = (TextView) findViewById(R.id.case_detail_empty_tip);
	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(onClick);
		mTopDialIv.setOnClickListener(onClick);
		mTopShareIv.setOnClickListener(onClick);
		mFriendBtn.setOnClickListener(onClick);
		mShowBtn.setOnClickListener(onClick);

		// Hides the floating bar and the page content until data arrives; setCaseDetailView shows
		// the content, and the scroll listener shows the bar.
		mTopFloatParent.setVisibility(View.GONE);
		mCaseDetailMain.setVisibility(View.INVISIBLE);

		mTopFloatBackBtn.setOnClickListener(onClick);
		mTopFloatRightIv.setOnClickListener(onClick);
		mTopFloatRightIv.setVisibility(View.VISIBLE);
		mTopFloatRightIv.setImageResource(R.drawable.icon_share_white);
		mTopFloatTitleTv.setText("详情");

		// The bottom "publish" bar is only shown on the forum tab (see selectTabType case 3).
		mCaseDetailBottomLayout.setVisibility(View.GONE);
		mCaseDetailBottomLayout.setOnClickListener(onClick);

		// 诊断描述 WebView
		setWebview();

		mCaseTypeDescLayout.setOnClickListener(onClick);
		mCaseTypeMidLayout.setOnClickListener(onClick);
		mCaseTypeRightLayout.setOnClickListener(onClick);

		// Keeps the nested list from taking focus away from the scroll view that contains it.
		mCaseDetailListView.setFocusable(false);
		mCaseDetailListView.setFocusableInTouchMode(false);

		mCaseEmptyTip.setVisibility(View.GONE);

		// 回复控件
		buttonSend.setOnClickListener(onClick);
		iv_emoticons_normal.setOnClickListener(onClick);
		iv_emoticons_checked.setOnClickListener(onClick);

		// Tapping the text field switches from the emoji panel back to the keyboard, restoring the
		// smiley icon.
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
			}
		});

		// Any touch on the window hides the keyboard, reply bar and emoji panel. Returning false
		// lets the touch continue to normal handling, so scrolling and clicks still work.
		mInstance.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeInputMethod(v);
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});

		// 点击background时及时关闭软键盘
		mCaseDetailMain.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				closeInputMethod(v);
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});

		// The bottom callback drives forum paging, and the scroll callback moves the tab strip in
		// and out of the floating bar.
		mCaseDetailMain.setOnBottomListener(myScrollViewBottomListener);

		mCaseDetailMain.setOnScrollListener(myScrollListener);

		// Builds the emoji pages and starts the screen with the soft keyboard hidden.
		initData();
	}

	// 逻辑处理部分
	private int getReplyPosition(String remoteId) {
		// Scans mDocList in order and returns the index of the first item with the given remote
		// id. It returns 0 when nothing matches or the list is empty, so a missing id looks the
		// same as a match at the first row.
		int i = 0;
		for (i = 0; i < mDocList.size(); i++) {
			if (mDocList.get(i).getRemoteId() != null && mDocList.get(i).getRemoteId().equals(remoteId)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Opens the reply bar with an empty hint and gives the text field focus before asking for the
	 * keyboard.
	 */
	private void showCommentView() {
		mEditTextContent.setHint("");
		mBottomReplyLL.setVisibility(View.VISIBLE);
		mBottomReplyLL.requestFocus();
		mEditTextContent.requestFocus();

		// Requests the keyboard in a posted runnable, so the request comes after the reply bar has
		// been laid out and focused.
		mBottomReplyLL.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext().getSystemService(
						INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditTextContent, 0);
			}
		});
	}

	/**
	 * One listener shared by the navbar, header, tab and reply-panel views; it dispatches on the
	 * view id. Most actions first call isTouristLogonMode and stop when it returns true.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;

			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
			case R.id.case_detail_back_btn:
				mInstance.finish();
				break;
			// Opens the publish screen with request code 103; onActivityResult reloads the forum
			// from its first page when that screen returns RESULT_OK.
			case R.id.case_detail_bottom:
				if (BaseApplication.getInstance().isTouristLogonMode(mInstance, "")) {
					return;
				}
				intent = new Intent(SuccessfulCaseDetailActivity.this, BBSPublishActivity.class);
				intent.putExtra("case_id", mCaseId);
				startActivityForResult(intent, 103);
				break;
			// Both share icons open the same popup, after the guest check and after checking that
			// case data exists.
			case R.id.common_nvbar_right_iv:
			case R.id.case_detail_share_iv:
				if (!BaseApplication.getInstance().isTouristLogonMode(SuccessfulCaseDetailActivity.this, ""))  {
					if (mCaseDetailData == null) {
						Toast.makeText(BaseApplication.getInstance(), "获取病案信息失败", Toast.LENGTH_SHORT).show();
					} else {
						showSelectPopupWindow();
						UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "sucase_item_share");
					}
				}
				
				break;
			// Swaps the smiley icon for the checked icon, shows the emoji panel and hides the
			// keyboard so the two do not overlap.
			case R.id.iv_emoticons_normal:
				iv_emoticons_normal.setVisibility(View.INVISIBLE);
				iv_emoticons_checked.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.VISIBLE);
				closeInputMethod(v);
				break;
			case R.id.iv_emoticons_checked:
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
				break;
			// Stops for guests and shows a toast when the text is empty.
			case R.id.btn_send:
				if (BaseApplication.getInstance().isTouristLogonMode(mInstance, "")) {
					return;
				}
				String commentContent = mEditTextContent.getText().toString();
				if (commentContent == null || commentContent.equals("")) {
					Toast.makeText(BaseApplication.getInstance(), "内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			// Dials the case owner's mobile number through CommonUtils, or shows a toast when no
			// number is stored.
			case R.id.case_detail_dail_iv:
				if (BaseApplication.getInstance().isTouristLogonMode(SuccessfulCaseDetailActivity.this, ""))  {
					return;
				}
				if (mCaseDetailData == null) {
					Toast.makeText(BaseApplication.getInstance(), "获取病案信息失败", Toast.LENGTH_SHORT).show();
				} else {
					if (!StringUtil.isEmpty(mCaseDetailData.getUserMobile())) {
						CommonUtils commonUtils = new CommonUtils();
						commonUtils.dialPhoneNum(SuccessfulCaseDetailActivity.this, mCaseDetailData.getUserMobile());
					} else {
						Toast.makeText(BaseApplication.getInstance(), "电话号码为空", Toast.LENGTH_SHORT).show();
					}

					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "sucase_item_call");
				}
				
				break;
			// Acts on friendType: 0 asks to add the owner as a friend, 1 opens ChatActivity with
			// the owner id, and 2 does nothing because the button is hidden.
			case R.id.case_top_friend_btn:
				if (BaseApplication.getInstance().isTouristLogonMode(SuccessfulCaseDetailActivity.this, ""))  {
					return;
				}
				if (mCaseDetailData == null) {
					Toast.makeText(BaseApplication.getInstance(), "获取病案信息失败", Toast.LENGTH_SHORT).show();
				} else {
					switch (friendType) {
					case 0:
						showAddFriendDialog();
						break;
					case 1:
						startActivity(new Intent(SuccessfulCaseDetailActivity.this, ChatActivity.class).putExtra(
								"userId", mCaseDetailData.getUserId()));
						break;
					case 2:
						break;
					default:
						break;
					}
				}
				break;
			case R.id.case_top_show_btn:
				// Destroys any live SDK instance from an earlier tap before anything else, so
				// repeated taps do not keep several instances.
				if (yunvaLive != null) {
					yunvaLive.onDestroy();
				}

				if (BaseApplication.getInstance().isTouristLogonMode(SuccessfulCaseDetailActivity.this, ""))  {
					return;
				}

				if (BaseApplication.getInstance().isTouristLogonMode(SuccessfulCaseDetailActivity.this, ""))  {
					Toast.makeText(BaseApplication.getInstance(), "获取病案信息失败", Toast.LENGTH_SHORT).show();
					return;
				}

				// Status 1 joins the case once (isJoined guards against repeats). Status 2 creates
				// the live SDK instance sized to the default display's width and height.
				switch (mCaseDetailData.getStatus()) {
				case 1:
					if (!mCaseDetailData.isJoined()) {
						new JoinCaseTask().execute();
					}
					break;
				case 2:
					Display display = getWindowManager().getDefaultDisplay();
					// 初始化SDK
					yunvaLive = YunvaLive.getInstance(mInstance, "1000183", display.getWidth(), display.getHeight(),
							new LiveRespondListenerImpl(), true, false);
				default:
					break;
				}
				break;
			// Tab strip taps; the forum tab only opens when the case has a forum (isHasBBS).
			case R.id.case_detail_desc_layout:
				selectTabType(1);
				break;
			case R.id.case_detail_mid_layout:
				selectTabType(2);
				break;
			case R.id.case_detail_right_layout:
				if (mCaseDetailData == null) {
					Toast.makeText(BaseApplication.getInstance(), "获取病案信息失败", Toast.LENGTH_SHORT).show();
				} else {
					if (mCaseDetailData.isHasBBS()) {
						selectTabType(3);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loads the next forum page when the scroll view reports the bottom, only on the forum tab,
	 * only when another page exists and only when no load is running; "refresh" makes the task
	 * append instead of replace.
	 */
	ScrollViewForScroll.OnBottomListener myScrollViewBottomListener = new ScrollViewForScroll.OnBottomListener() {
		@Override
		public void onBottom(Boolean isReady) {
			if (isReady && !loading) {
				if (mCurrentPage == 3 && mBBSHasNext) {
					new GetBBSListTask().execute("refresh");
				}
			}
		}
	};

	/**
	 * t is the vertical scroll offset. With selectTypeLayoutTop at 684, t = 700 moves the strip
	 * into the floating bar and t = 600 moves it back. The parent checks make each move happen
	 * once per crossing, and a view has to be removed from one parent before it can be added to
	 * another.
	 */
	ScrollViewForScroll.OnScrollListener myScrollListener = new ScrollViewForScroll.OnScrollListener() {
		@Override
		public void onScrolld(int l, int t) {
			if (t >= selectTypeLayoutTop) {
				if (mCaseSelectTypeLayout.getParent() != mTopFloat) {
					mCaseSelectParent.removeView(mCaseSelectTypeLayout);
					mTopFloat.addView(mCaseSelectTypeLayout);
					mTopFloatParent.setVisibility(View.VISIBLE);
				}
			} else {
				if (mCaseSelectTypeLayout.getParent() != mCaseSelectParent) {
					mTopFloat.removeView(mCaseSelectTypeLayout);
					mTopFloatParent.setVisibility(View.GONE);
					mCaseSelectParent.addView(mCaseSelectTypeLayout);
				}
			}
		};
	};

	/**
	 * Does nothing when the tab is already current. Otherwise it greys all three indicators and
	 * labels, highlights the chosen one, switches between the WebView and the list, and records
	 * the tab in mCurrentPage at the end.
	 */
	protected void selectTabType(int type) {
		if (type == mCurrentPage) {
			return;
		}
		mCaseTypeDescView.setBackgroundColor(Color.parseColor("#eeeeee"));
		mCaseTypeMidView.setBackgroundColor(Color.parseColor("#eeeeee"));
		mCaseTypeRightView.setBackgroundColor(Color.parseColor("#eeeeee"));

		mFundTypeDescTv.setTextColor(Color.parseColor("#999999"));
		mCaseTypeMidTv.setTextColor(Color.parseColor("#999999"));
		mCaseTypeRightTv.setTextColor(Color.parseColor("#999999"));

		switch (type) {
		case 1:
			mCaseTypeDescView.setBackgroundColor(getResources().getColor(R.color.top_bar_normal_bg));
			mFundTypeDescTv.setTextColor(Color.parseColor("#00bbd3"));

			mCaseDetailListView.setVisibility(View.GONE);
			mCaseDetailDesc.setVisibility(View.VISIBLE);
			mCaseEmptyTip.setVisibility(View.GONE);
			showOrHideTopFloat(1);

			mCaseDetailBottomLayout.setVisibility(View.GONE);
			break;
		case 2:
			mCaseTypeMidView.setBackgroundColor(getResources().getColor(R.color.top_bar_normal_bg));
			mCaseTypeMidTv.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));

			// An empty document list still shows the list view, with the "no videos/articles" tip
			// on top of it.
			if (mDocList == null || mDocList.isEmpty()) {
				mCaseEmptyTip.setText("暂无视频/文章");
				mCaseEmptyTip.setVisibility(View.VISIBLE);
			} else {
				mCaseEmptyTip.setVisibility(View.GONE);
			}
			mCaseDetailListView.setVisibility(View.VISIBLE);
			mCaseDetailDesc.setVisibility(View.GONE);
			mCaseDetailAdapter.refreshAdapter(0, mDocList, mBBSList);
			showOrHideTopFloat(2);

			mCaseDetailBottomLayout.setVisibility(View.GONE);
			break;
		case 3:
			mCaseTypeRightView.setBackgroundColor(getResources().getColor(R.color.top_bar_normal_bg));
			mCaseTypeRightTv.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));

			// On the first visit (cursor still empty) the task loads the forum and updates the
			// list itself. Later visits show the cached mBBSList right away, in adapter mode 1.
			if (StringUtil.isEmpty(mBBSLastId)) {
				new GetBBSListTask().execute();
			} else {
				showDialog(getResources().getString(R.string.tips_loading));
				
				if (mBBSList == null || mBBSList.isEmpty()) {
					mCaseEmptyTip.setText("暂无内容");
					mCaseEmptyTip.setVisibility(View.VISIBLE);
				} else {
					mCaseEmptyTip.setVisibility(View.GONE);
				}
				mCaseDetailListView.setVisibility(View.VISIBLE);
				mCaseDetailDesc.setVisibility(View.GONE);
				mCaseDetailAdapter.refreshAdapter(1, mDocList, mBBSList);
				showOrHideTopFloat(3);
	
				dismissDialog();
			}

			// The bottom publish bar is visible only while the forum tab is selected; cases 1 and
			// 2 hide it.
			mCaseDetailBottomLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		mCurrentPage = type;
	}

	/**
	 * Fills the header and tab counts from mCaseDetailData. A case without a forum gets its forum
	 * tab hidden and labelled as not opened.
	 */
	public void setCaseDetailView() {
		if (mCaseDetailData.isHasBBS()) {
			mCaseTypeRightNum.setText("(" + mCaseDetailData.getBBSNum() + ")");
		} else {
			mCaseTypeRightNum.setText("(未开通)");
			mCaseTypeRightLayout.setVisibility(View.INVISIBLE);
			mCaseTypeRightNum.setVisibility(View.INVISIBLE);
		}
		// String concatenation turns a null value into the text "null" here and in the header
		// lines below.
		mCaseTypeMidNum.setText("(" + mCaseDetailData.getDocNum() + ")");

		// url
		mCaseDetailDesc.loadUrl(mCaseDetailData.getCaseWebUrl() + "");

		mNameInfoTv.setText(mCaseDetailData.getUserNick() + "  " + mCaseDetailData.getUserAge() + "岁");
		mDiseaseInfoTv.setText(mCaseDetailData.getUserDiseaseInfo() + "");
		mMobileTv.setText("电    话：" + mCaseDetailData.getUserMobile());
		mCardNoTv.setText("身份证：" + mCaseDetailData.getUserCardNum());
		mAddrTv.setText("地    址：" + mCaseDetailData.getUserAddr());
		// Uses the bitmap from BaseApplication.photoHm when it is cached there, otherwise loads
		// the avatar URL with the image loader, and shows the default avatar when the URL is
		// empty.
		if (mCaseDetailData.getUserAvatar() != null && !mCaseDetailData.getUserAvatar().equals("")) {
			Bitmap bitmap = BaseApplication.photoHm.get(mCaseDetailData.getUserAvatar());
			if (bitmap != null) {
				mHeaderIv.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(mCaseDetailData.getUserAvatar(), mHeaderIv,
						DisplayImageOptionConfig.optionInfo(), new HeaderFirstDisplayListener());
			}
		} else {
			mHeaderIv.setImageResource(R.drawable.default_avatar);
		}

		// Measures the strip after layout, when its screen position is known. For example, with
		// the strip at screen y 900, a status bar of 72 px and 48dp = 144 px at density 3, the
		// result is 900 - 72 - 144 = 684. Exceptions leave the earlier value in place.
		mCaseSelectTypeLayout.post(new Runnable() {
			@Override
			public void run() {
				try {
					int[] location = new int[2];
					mCaseSelectTypeLayout.getLocationOnScreen(location);
					selectTypeLayoutTop = location[1] - ScreenUtils.getStatusHeight(mInstance)
							- DensityUtil.dp2px(mInstance, 48);
				} catch (Exception e) {
				}
			}
		});

		mCaseDetailMain.setVisibility(View.VISIBLE);

		refreshLiveStatus();

		refreshFriendBtnUI();
	}

	/**
	 * 刷新用户状态
	 */
	private void refreshFriendBtnUI() {
		// Cases 0 and 1 show the same label; only friendType 2 hides the button.
		switch (friendType) {
		case 0:
			mFriendBtn.setVisibility(View.VISIBLE);
			mFriendBtn.setText("发私信");
			break;
		case 1:
			mFriendBtn.setVisibility(View.VISIBLE);
			mFriendBtn.setText("发私信");
			break;
		case 2:
			mFriendBtn.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * A case with live shows only the waiting layout; this method always hides the info layout.
	 */
	private void refreshLiveStatus() {
		if (!mCaseDetailData.isHasLive()) {
			mLiveInfoRl.setVisibility(View.GONE);
			mLiveWaitRl.setVisibility(View.GONE);
		} else {
			mLiveWaitRl.setVisibility(View.VISIBLE);
			mLiveInfoRl.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds names numbered from 1 to getSum; 35 gives "ee_1" to "ee_35", and 0 gives an empty
	 * list.
	 */
	private List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int i = 1; i <= getSum; i++) {
			String filename = "ee_" + i;

			reslist.add(filename);

		}
		return reslist;

	}

	/**
	 * Page 1 gets entries 0 to 19 and page 2 gets the remaining 15, and each page ends with a
	 * delete key. subList needs at least 20 names, or getGridChildView(1) throws.
	 */
	private void initData() {
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Inflates one emoji grid page. Tapping an emoji appends its smiley text at the end of the
	 * input; the delete key removes text just before the cursor.
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(SuccessfulCaseDetailActivity.this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);

		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// 给最后的delete_expression显示添加一个删除图标
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(SuccessfulCaseDetailActivity.this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.mi.mobile.patient.hxutils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(SuccessfulCaseDetailActivity.this,
								(String) field.get(null)));

					} else { // 删除文字或者表情

						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							// Only acts when the cursor is after the first character.
							int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText().toString();
								String tempStr = body.substring(0, selectionStart);
								// When the text from the last "[" up to the cursor is a known
								// SmileUtils key, the whole key is removed at once; otherwise only
								// the one character before the cursor is removed.
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText().delete(i, selectionStart);
									else
										mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
								} else {
									mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					// Reflection failures, such as a missing field, are printed and the tap is
					// ignored.
					e.printStackTrace();
				}
			}

		});
		return view;
	}

	/**
	 * Only acts when the strip is floating. Content too short to scroll past the strip gets the
	 * strip put back: a description WebView under 200 px (measured after layout via post), or a
	 * list with 3 or fewer items. It then scrolls to selectTypeLayoutTop so the new tab starts at
	 * the strip.
	 */
	private void showOrHideTopFloat(int type) {
		if (mCaseSelectTypeLayout.getParent() != mCaseSelectParent) {
			switch (type) {
			case 1:
				mCaseDetailDesc.post(new Runnable() {
					@Override
					public void run() {
						if (mCaseDetailDesc.getHeight() < 200) {
							mTopFloat.removeView(mCaseSelectTypeLayout);
							mTopFloatParent.setVisibility(View.GONE);
							mCaseSelectParent.addView(mCaseSelectTypeLayout);
						}
					}
				});
				break;
			case 2:
				if (mDocList == null || mDocList.isEmpty() || mDocList.size() <= 3) {
					mTopFloat.removeView(mCaseSelectTypeLayout);
					mTopFloatParent.setVisibility(View.GONE);
					mCaseSelectParent.addView(mCaseSelectTypeLayout);
				}
				break;
			case 3:
				if (mBBSList == null || mBBSList.isEmpty() || mBBSList.size() <= 3) {
					mTopFloat.removeView(mCaseSelectTypeLayout);
					mTopFloatParent.setVisibility(View.GONE);
					mCaseSelectParent.addView(mCaseSelectTypeLayout);
				}
				break;
			default:
				break;
			}
			// 滚动到选项卡所在位置
			mCaseDetailMain.scrollTo(0, selectTypeLayoutTop);
		}
	}

	/**
	 * Creating PopupWindows shows it immediately; guests get no popup.
	 */
	private void showSelectPopupWindow() {
		if (!BaseApplication.getInstance().isTouristLogonMode(mInstance, "")) {
			new PopupWindows(mInstance, mCaseDetailMain);
		}
	}

	// -------------------------------------异步任务部分---------------------------

	/**
	 * @ClassName: GetCaseDetailTask
	 * @Description: 获取病案详情
	 */
	class GetCaseDetailTask extends AsyncTask<String, String, String> {

		/**
		 * After caseDetailGet, this instance holds the parsed case and document list, which
		 * onPostExecute reads on the main thread.
		 */
		CaseApi restApi = new CaseApi();

		@Override
		protected void onPreExecute() {
			showDialog(getResources().getString(R.string.tips_loading));
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "sucase_item_videoarticle");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.caseDetailGet(mCaseId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissDialog();
			// "Request Success" is the API's success marker; any other string is shown as the
			// error toast after the activity finishes.
			if (result.equals("Request Success")) {
				// 设置病案详情显示
				mCaseDetailData = restApi.getCaseData();
				if (mCaseDetailData != null) {

					// friendType: no owner id or the current user's own id gives 2; an owner id
					// missing from the contact list gives 0; otherwise 1.
					isCollected = mCaseDetailData.isCollected();
					if (StringUtil.isEmpty(mCaseDetailData.getUserId())) {
						friendType = 2;
					} else {
						if (mCaseDetailData.getUserId().equals(PreferenceUtils.getInstance().getUserObjId())) {
							friendType = 2;
						} else if (!BaseApplication.getInstance().getContactList()
								.containsKey(mCaseDetailData.getUserId())) {
							friendType = 0;
						} else {
							friendType = 1;
						}
					}
					// Exceptions from filling the header are ignored, so the document list is
					// still refreshed below.
					try {
						setCaseDetailView();
					} catch (Exception e) {
					}

					// 设置文章/视频显示
					List<DocumentData> list = restApi.getDocList();
					// The previous document list is kept when the response has no documents.
					if (list != null && !list.isEmpty()) {
						mDocList.clear();
						mDocList.addAll(list);
					}
					mCaseDetailAdapter.refreshAdapter(0, mDocList, mBBSList);
					selectTabType(mCurrentPage);
				} else {
					Toast.makeText(mInstance, "获取数据失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				finish();
				Toast.makeText(mInstance, result, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * @ClassName: GetBBSListTask
	 * @Description: 获取论坛列表
	 */
	class GetBBSListTask extends AsyncTask<String, String, String> {

		/**
		 * Set to "refresh" only when the first execute argument is "refresh"; that makes
		 * onPostExecute append rather than replace.
		 */
		private String requestType = null;

		CaseApi restApi = new CaseApi();

		@Override
		protected void onPreExecute() {
			loading = true;
			showDialog(getResources().getString(R.string.tips_loading));
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "sucase_item_formum");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			if (params != null && params.length > 0) {
				if (params[0].equals("refresh")) {
					requestType = "refresh";
				}
			}
			// An empty cursor asks for the first page. For example, a first load returning ids a,
			// b, c sets the cursor to c; a later "refresh" sends c and appends the next page.
			return restApi.bbsListGet(mCaseId, mBBSLastId + "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("Request Success")) {
				// An empty or null page leaves both the list and the cursor unchanged. mBBSHasNext
				// is still updated, so paging can stop.
				mBBSHasNext = restApi.hasNextPage();
				List<DocumentData> list = restApi.getBBSList();
				if (list != null && !list.isEmpty()) {
					if ("refresh".equals(requestType)) {
						mBBSList.addAll(list);
					} else {
						mBBSList.clear();
						mBBSList.addAll(list);
					}
					mBBSLastId = list.get(list.size() - 1).getRemoteId();
				}
			} else {
				Toast.makeText(mInstance, result, Toast.LENGTH_SHORT).show();
			}
			// The forum list view is shown even after a failed request, with the empty tip when
			// nothing is cached; loading is cleared last, after the UI work.
			mCaseDetailListView.setVisibility(View.VISIBLE);
			mCaseDetailDesc.setVisibility(View.GONE);
			mCaseDetailAdapter.refreshAdapter(1, mDocList, mBBSList);

			if (mBBSList == null || mBBSList.isEmpty()) {
				mCaseEmptyTip.setText("暂无内容");
				mCaseEmptyTip.setVisibility(View.VISIBLE);
			} else {
				mCaseEmptyTip.setVisibility(View.GONE);
			}
			showOrHideTopFloat(3);

			dismissDialog();
			loading = false;
		}
	}

	/**
	 * @ClassName: JoinCaseTask
	 * @Description: 参与病案直播
	 */
	class JoinCaseTask extends AsyncTask<String, String, String> {

		CaseApi restApi = new CaseApi();

		@Override
		protected void onPreExecute() {
			showDialog(getResources().getString(R.string.tips_loading));
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "sucase_item_join");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.joinCaseGet(mCaseId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissDialog();
			if (result.equals("Request Success")) {
				// Marks the case as joined locally, so a later show-button tap does not join it
				// again.
				mCaseDetailData.setJoined(true);
				refreshLiveStatus();

				// The live time is stored as a string of epoch milliseconds, which startTicker
				// parses with Long.parseLong.
				String longTimeStr = mCaseDetailData.getLiveTime();
				if (!StringUtil.isEmpty(longTimeStr)) {
					startTicker();
				}
			} else {
				Toast.makeText(mInstance, result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 5 * 60 * 1000 = 300000 ms, the interval between refreshLiveStatus calls.
	 */
	private int mRefreshTime = 5 * 60 * 1000;
	private Handler handler = new Handler();
	private boolean running = true;

	/**
	 * Removes any pending run before posting, so at most one refresh is queued.
	 */
	private void startRefreshTask() {
		handler.removeCallbacks(myRunnable);
		running = true;
		handler.postDelayed(myRunnable, mRefreshTime);
	}

	private void stopRefreshTask() {
		// 停止定时刷新
		try {
			running = false;
			handler.removeCallbacks(myRunnable);
		} catch (Exception e) {
		}
	}

	/**
	 * Reposts itself while running is true; onPause sets running to false, so the next tick ends
	 * the chain.
	 */
	private Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			if (running) {
				Log.i("11---------------->>>myRunnable", "running = true");
				refreshLiveStatus();
				handler.postDelayed(myRunnable, mRefreshTime);
			}
		}
	};

	/**
	 * Code 0 parses the case's room id as a long (a non-numeric id throws) and opens
	 * CaseLiveActivity with it; code 1 shows msg.obj as the failure; code 20 sends the current
	 * user's uid and nickname as JSON to yunvaLive.binding, so it needs yunvaLive to be non-null.
	 */
	public Handler handlerInit = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				Long roomId = Long.parseLong(mCaseDetailData.getRoomId());
				Toast.makeText(mInstance, "登录账号成功.", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mInstance, CaseLiveActivity.class);
				intent.putExtra("roomId", roomId);
				startActivity(intent);
				break;
			}
			case 1:
				Toast.makeText(mInstance, "登录账号失败 : " + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 20: {
				Toast.makeText(mInstance, "SDK初始化完成.", Toast.LENGTH_SHORT).show();
				JSONObject jObj = new JSONObject();
				try {
					jObj.put("uid", PreferenceUtils.getInstance().getUserObjId());
					jObj.put("nickname", PreferenceUtils.getInstance().getNickName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				yunvaLive.binding(jObj.toString());
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		Log.i("11---------------->>>onPause", "running = false");
		running = false;
	}

	public void onResume() {
		super.onResume();
		// Points the static reference back at this activity when it returns to the foreground.
		mInstance = this;
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			// Loads a blank page, stops loading and detaches both clients before destroy, so no
			// callbacks reach the activity afterwards. Exceptions are ignored because the WebView
			// may already be gone.
			mCaseDetailDesc.clearCache(false);
			mCaseDetailDesc.loadUrl("about:blank");
			mCaseDetailDesc.stopLoading();
			mCaseDetailDesc.setWebChromeClient(null);
			mCaseDetailDesc.setWebViewClient(null);
			mCaseDetailDesc.destroy();
			mCaseDetailDesc = null;
		} catch (Exception e) {
		}
		stopRefreshTask();

		if (yunvaLive != null) {
			yunvaLive.onDestroy();
		}

		// Cleared last, after the WebView, timers and live SDK are released.
		mInstance = null;
	}

	/**
	 * Builds the alarm PendingIntent once, with the case and room ids. FLAG_UPDATE_CURRENT
	 * refreshes the extras when a matching PendingIntent already exists. The existing alarm is
	 * cancelled first, so only one stays scheduled, and an RTC_WAKEUP alarm is then set at the
	 * parsed live time.
	 */
	private void startTicker() {
		if (mPendingIntent == null) {
			Intent mIntent = new Intent(this, AlarmBroadcastReceiver.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.setAction("Action.Alarm");
			mIntent.putExtra("case_id", mCaseId);
			mIntent.putExtra("room_id", mCaseDetailData.getRoomId());

			mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		}

		mAlarmManager.cancel(mPendingIntent);

		String longTimeStr = mCaseDetailData.getLiveTime();
		if (!StringUtil.isEmpty(longTimeStr)) {
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Long.parseLong(longTimeStr), 0, mPendingIntent);
		}
	}

	/*
	 * 停止报时服务
	 */
	private void stopTicker() {
		// Uses the same receiver, action and request code 0 as startTicker. PendingIntent matching
		// ignores extras, so cancel finds the alarm even though the case id is missing here.
		if (mPendingIntent == null) {
			Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction("Action.Alarm");
			intent.putExtra("room_id", mCaseDetailData.getRoomId());
			mPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		}
		mAlarmManager.cancel(mPendingIntent);
	}

	/**
	 * The constructor builds and shows the popup, so creating an instance is what displays it. The
	 * window is dimmed to alpha 0.4 while it is open and set back to 1 on dismiss.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.forward_item_popupwindows, null);

			this.setAnimationStyle(R.style.custom_popupwindow_push_style);
			this.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			TextView shareLineTv = (TextView) view.findViewById(R.id.forward_item_share_line);
			LinearLayout shareLl = (LinearLayout) view.findViewById(R.id.forward_item_share);

			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// With a background drawable set, touches outside the popup dismiss it on older
			// platform versions.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);

			// 刷新状态
			this.update();

			LinearLayout collectLayout = (LinearLayout) view.findViewById(R.id.forward_item_collect_layout);
			collectLayout.setVisibility(View.VISIBLE);

			Button collectBtn = (Button) view.findViewById(R.id.forward_item_collect);
			// The label reflects the current state; a successful request flips isCollected through
			// myAsyncListener, so the next popup shows the other label.
			if (isCollected) {
				collectBtn.setText("取消收藏");
			} else {
				collectBtn.setText("收        藏");
			}

			collectBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					if (BaseApplication.getInstance().isTouristLogonMode(mInstance, "")) {
						return;
					}
					// The task receives the current collected state, so it can choose to collect
					// or un-collect.
					OptionAsyncTask collectAsyncTask = new OptionAsyncTask(mInstance, Boolean.valueOf(isCollected));
					collectAsyncTask.setAsyncRequestListener(myAsyncListener);
					collectAsyncTask.execute(mCaseId, "2", String.valueOf(9));
				}
			});

			Button dynamicBtn = (Button) view.findViewById(R.id.forward_item_dynamic);
			Button groupBtn = (Button) view.findViewById(R.id.forward_item_group);
			Button friendBtn = (Button) view.findViewById(R.id.forward_item_friend);
			Button cancelBtn = (Button) view.findViewById(R.id.forward_item_cancel);

			// Opens the forward-to-feed dialog with a comment box.
			dynamicBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showForwardDyn();
					dismiss();
				}
			});

			// Opens the contact picker for groups. It differs from the friend button only in
			// selectType, and both pass a ForwardBean built from the case's share fields.
			groupBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mInstance, SelectFriendOrGroupActivity.class);
					intent.putExtra("selectType", ConstData.GROUP_TYPE);
					ForwardBean forwardBean = new ForwardBean();
					forwardBean.setId(mCaseId);
					forwardBean.setTitle(mCaseDetailData.getShareTitle());
					forwardBean.setContent(mCaseDetailData.getShareContent());
					forwardBean.setUrl(mCaseDetailData.getShareUrl());
					forwardBean.setImg(mCaseDetailData.getSharePhoto());
					forwardBean.setType(String.valueOf(ConstData.SUCCESSFULCASE_TYPE));
					Bundle bundle = new Bundle();
					bundle.putSerializable("forwardBean", forwardBean);
					intent.putExtras(bundle);
					startActivity(intent);
					dismiss();
				}
			});

			friendBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mInstance, SelectFriendOrGroupActivity.class);
					intent.putExtra("selectType", ConstData.FRIEND_TYPE);
					ForwardBean forwardBean = new ForwardBean();
					forwardBean.setId(mCaseId);
					forwardBean.setTitle(mCaseDetailData.getShareTitle());
					forwardBean.setContent(mCaseDetailData.getShareContent());
					forwardBean.setUrl(mCaseDetailData.getShareUrl());
					forwardBean.setImg(mCaseDetailData.getSharePhoto());
					forwardBean.setType(String.valueOf(ConstData.SUCCESSFULCASE_TYPE));
					Bundle bundle = new Bundle();
					bundle.putSerializable("forwardBean", forwardBean);
					intent.putExtras(bundle);
					startActivity(intent);
					dismiss();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			shareLineTv.setVisibility(View.VISIBLE);
			shareLl.setVisibility(View.VISIBLE);

			// The three share icons differ only in the platform name passed to ShareSdkUtil.share:
			// "QQ", "Wechat" or "WechatMoments".
			ImageView shareQzone = (ImageView) view.findViewById(R.id.forward_to_qzone);
			shareQzone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShareModel mShareModel = new ShareModel(mCaseDetailData.getShareTitle(), mCaseDetailData
							.getShareContent(), mCaseDetailData.getShareUrl(), mCaseDetailData.getSharePhoto());
					ShareSdkUtil shareUtil = new ShareSdkUtil();
					shareUtil.share(mInstance, "QQ", mShareModel);
					dismiss();
				}
			});

			ImageView shareWechat = (ImageView) view.findViewById(R.id.forward_to_wechat);
			shareWechat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShareSdkUtil shareUtil = new ShareSdkUtil();
					ShareModel mShareModel = new ShareModel(mCaseDetailData.getShareTitle(), mCaseDetailData
							.getShareContent(), mCaseDetailData.getShareUrl(), mCaseDetailData.getSharePhoto());
					shareUtil.share(mInstance, "Wechat", mShareModel);
					dismiss();
				}
			});

			ImageView shareMoment = (ImageView) view.findViewById(R.id.forward_to_moment);
			shareMoment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShareSdkUtil shareUtil = new ShareSdkUtil();
					ShareModel mShareModel = new ShareModel(mCaseDetailData.getShareTitle(), mCaseDetailData
							.getShareContent(), mCaseDetailData.getShareUrl(), mCaseDetailData.getSharePhoto());
					shareUtil.share(mInstance, "WechatMoments", mShareModel);
					dismiss();
				}
			});

			// The fourth share slot is relabelled "more" and opens the system chooser with plain
			// text made of the share title, content and URL.
			ImageView moreIv = (ImageView) view.findViewById(R.id.forward_to_sina);
			moreIv.setImageResource(R.drawable.share_more);
			TextView moreTv = (TextView) view.findViewById(R.id.forward_to_sina_text);
			moreTv.setText(resourceString(R.string.forward_to_more));
			moreIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "@病友帮   [" + mCaseDetailData.getShareTitle() + "]"
							+ mCaseDetailData.getShareContent() + "  " + mCaseDetailData.getShareUrl());
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, "选择分享"));
					dismiss();
				}
			});
		}
	}

	/**
	 * Shows the forward dialog. Send posts a JSON body (comment, type, case id and share fields)
	 * through ForwardPostAsyncTask, and both buttons hide the keyboard and close the dialog after
	 * 200 ms.
	 */
	public void showForwardDyn() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window view = dlg.getWindow();
		view.setContentView(R.layout.act_forward);
		ImageView userPhotoId = (ImageView) view.findViewById(R.id.userPhotoId);
		TextView forwardTitleId = (TextView) view.findViewById(R.id.forwardTitleId);
		TextView forwardContentId = (TextView) view.findViewById(R.id.forwardContentId);
		final EditText forwardSayId = (EditText) view.findViewById(R.id.forwardSayId);
		TextView forwardCancel = (TextView) view.findViewById(R.id.forward_cancel);
		TextView forwardSend = (TextView) view.findViewById(R.id.forward_send);
		userPhotoId.setImageResource(R.drawable.ic_launcher);
		forwardTitleId.setText(mCaseDetailData.getUserNick());
		forwardContentId.setText(mCaseDetailData.getUserDiseaseInfo());
		forwardSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject contJsonObject = new JSONObject();
				try {
					contJsonObject.put("forwardContent", forwardSayId.getText().toString());
					contJsonObject.put("type", ConstData.SUCCESSFULCASE_TYPE);
					contJsonObject.put("id", mCaseId);
					contJsonObject.put("img", mCaseDetailData.getSharePhoto());
					contJsonObject.put("title", mCaseDetailData.getShareTitle());
					contJsonObject.put("content", mCaseDetailData.getShareContent());
					contJsonObject.put("isParse", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new ForwardPostAsyncTask(mInstance).execute(contJsonObject.toString());
				closeInputMethod(v);
				closeDialogDelay(dlg, 200);
			}
		});

		forwardCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeInputMethod(v);
				closeDialogDelay(dlg, 200);
			}
		});
		// AlertDialog windows start with these flags set, which keep the EditText from getting the
		// keyboard; clearing them lets the soft input appear.
		dlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		asyncInputMethodWindow(forwardSayId);
	}

	/**
	 * Only success changes state: it flips isCollected to match the server. Errors leave it
	 * unchanged.
	 */
	AsyncRequestListener myAsyncListener = new AsyncRequestListener() {
		public void requestSuccess(String result) {

			isCollected = !isCollected;

		};

		public void requestError(String result) {

		}

	};

	/**
	 * Called from page script through the "App" interface, on the bridge thread, so the layout
	 * change is posted to the UI thread. It turns the CSS height into pixels with the screen
	 * density: 500 at density 3 gives 1500 px, at full screen width.
	 */
	@JavascriptInterface
	public void resize(final float height) {
		runOnUiThread(new Runnable() {
			public void run() {
				mCaseDetailDesc.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
						(int) (height * getResources().getDisplayMetrics().density)));
			}
		});
	}

	/**
	 * Created by addContact and dismissed by AddFriendAsyncTask on both success and failure.
	 */
	private ProgressDialog progressDialog;

	// 添加好友
	public void addContact() {
		// Shows a progress dialog that outside touches cannot cancel while the contact request
		// runs.
		progressDialog = new ProgressDialog(this);
		String stri = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(stri);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new AddFriendAsyncTask().execute();
	}

	/**
	 * doInBackground only returns the success marker. The real request runs on a new thread
	 * started from onPostExecute, because EMContactManager.addContact blocks.
	 */
	private class AddFriendAsyncTask extends AsyncTask<String, String, String> {
		public AddFriendAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {

			return "Request Success";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				new Thread(new Runnable() {
					public void run() {
						try {
							getResources().getString(R.string.Add_a_friend);
							JSONObject jsonObj = new JSONObject();
							// The request reason carries the current user's nick and avatar when
							// they are cached under the account; otherwise an empty JSON object is
							// sent.
							UserData nickUser = BaseApplication.getNickPhotoObjHM().get(
									PreferenceUtils.getInstance().getAccount());
							if (nickUser != null) {
								jsonObj.put("reason", getResources().getString(R.string.Add_a_friend));
								jsonObj.put("nick", nickUser.getNick());
								jsonObj.put("avatar", nickUser.getAvatar());
							}
							String s = jsonObj.toString();
							EMContactManager.getInstance().addContact(mCaseDetailData.getUserId(), s);
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									String s1 = getResources().getString(R.string.send_successful);
									Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_SHORT).show();

									// After a successful request the button switches to chat mode
									// (friendType 1) and chat with the owner opens immediately.
									friendType = 1;
									refreshFriendBtnUI();
									startActivity(new Intent(SuccessfulCaseDetailActivity.this, ChatActivity.class)
											.putExtra("userId", mCaseDetailData.getUserId()));
								}
							});
						} catch (final Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									String s2 = getResources().getString(R.string.Request_add_buddy_failure);
									Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					}
				}).start();
			} else {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Exposed to page script as "androidJSI". previewImageAndroid runs on the bridge thread, so it
	 * only records the URL and posts myRunnableWebview to the main handler after 300 ms.
	 */
	public class JavaScriptObject {
		Context mContxt;

		public JavaScriptObject(Context c) {
			mContxt = c;
		}

		@JavascriptInterface
		public void previewImageAndroid(String name) {
			SuccessfulCaseDetailActivity.this.runningWebview = true;
			mHandleType = 1;
			imageUrl = name;
			handlerWebview.postDelayed(myRunnableWebview, 300);
		}

	}

	/**
	 * Runs on the main thread. It clears the pending flag before acting and opens
	 * PVImagePagerActivity with a one-element URL array at index 0, or shows a toast when the URL
	 * is empty.
	 */
	private Runnable myRunnableWebview = new Runnable() {
		@Override
		public void run() {
			if (SuccessfulCaseDetailActivity.this.runningWebview) {
				SuccessfulCaseDetailActivity.this.runningWebview = false;
				if (mHandleType == 0) {

				} else if (mHandleType == 1) {
					if (StringUtil.isEmpty(imageUrl)) {
						Toast.makeText(getApplicationContext(), "获取图片信息失败", Toast.LENGTH_SHORT).show();
					} else {
						String[] urls = { imageUrl };
						Intent intent = new Intent(mInstance, PVImagePagerActivity.class);

						intent.putExtra("image_urls", urls);
						intent.putExtra("image_index", 0);
						startActivity(intent);
					}
				}
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void setWebview() {
		// Turns on JavaScript, DOM storage and wide-viewport overview so the case page fits the
		// screen width; the app cache is off.
		mCaseDetailDesc.setScrollBarStyle(0);
		WebSettings ws = mCaseDetailDesc.getSettings();
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);// 可任意比例缩放
		ws.setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口
		ws.setDomStorageEnabled(true);
		ws.setAppCacheEnabled(false);
		ws.setSupportMultipleWindows(true);

		// Registers two bridges: the activity as "App" for resize, and JavaScriptObject as
		// "androidJSI" for image taps.
		mCaseDetailDesc.addJavascriptInterface(this, "App");
		mCaseDetailDesc.setFocusable(false);
		mCaseDetailDesc.setFocusableInTouchMode(false);
		mCaseDetailDesc.addJavascriptInterface(new JavaScriptObject(mInstance), "androidJSI");
		mCaseDetailDesc.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			};
		});

		mCaseDetailDesc.setWebViewClient(new WebViewClient() {

			// Links to the case page's host over http or https load inside the WebView; all others
			// go to openExternally. Returning true stops the WebView from loading the URL again on
			// its own.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isCaseWebHost(url)) {
					view.loadUrl(url);
				} else {
					openExternally(url);
				}
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});

	}

	/**
	 * True only when the target has the same host as the case page (compared ignoring case) and an
	 * http or https scheme. It is false for a null URL, before the case has loaded, or when either
	 * host is missing.
	 */
	private boolean isCaseWebHost(String url) {
		if (url == null || mCaseDetailData == null || mCaseDetailData.getCaseWebUrl() == null) {
			return false;
		}
		Uri base = Uri.parse(mCaseDetailData.getCaseWebUrl());
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	/**
	 * Opens the URL in another app with the browsable category; failures such as no matching app
	 * are ignored.
	 */
	private void openExternally(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the client set in setWebview, it returns false for case-host URLs after loading them.
	 * onPageFinished asks the page to report its body height through App.resize.
	 */
	public class myViewWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!isCaseWebHost(url)) {
				openExternally(url);
				return true;
			}
			view.loadUrl(url);
			return false;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			mCaseDetailDesc.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
			super.onPageFinished(view, url);

		}
	}

	/**
	 * Request 103 comes from the publish screen. Clearing the cursor makes the reload replace the
	 * forum list starting from the first page.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 103:
				mBBSLastId = "";
				new GetBBSListTask().execute();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Execute with remoteId, userId and content, in that order. pos is the index of remoteId in
	 * mDocList, or 0 when it is missing.
	 */
	class DynamicReplyPostAsyncTask extends AsyncTask<String, String, String> {

		ReplyApi replyApi = new ReplyApi();
		String remoteId;
		String userId;
		String content;
		int pos = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_item_reply");
		}

		@Override
		protected String doInBackground(String... param) {
			remoteId = param[0];
			userId = param[1];
			content = param[2];
			pos = getReplyPosition(remoteId);
			return replyApi.replyPost(remoteId, content, 2, userId);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (result.equals("Request Success")) {
				replyApi.getReplyData();
				// On success it clears the input, hides the keyboard and panels, and refreshes the
				// adapter in document mode.
				mEditTextContent.setText("");
				closeInputMethod(mEditTextContent);
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);

				mCaseDetailAdapter.refreshAdapter(0, mDocList, mBBSList);
				Toast.makeText(BaseApplication.getInstance(), "评论成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * The application-wide isShowingDialog flag keeps a second dialog from opening. Either button,
	 * or an exception while building the dialog, resets it; the confirm button then starts
	 * addContact.
	 */
	public void showAddFriendDialog() {
		if (!BaseApplication.isShowingDialog) {
			BaseApplication.isShowingDialog = true;
			try {
				final CommonDialog warningDialog = new CommonDialog(mInstance, "提示", "对方还不是您的好友,是否添加为好友?");
				warningDialog.setTitle("提示");
				warningDialog.setSureBtnText("添加好友");
				warningDialog.setSureClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						warningDialog.dismiss();
						BaseApplication.isShowingDialog = false;
						addContact();
					}
				});
				warningDialog.setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						BaseApplication.isShowingDialog = false;
						warningDialog.dismiss();
					}
				});
				warningDialog.show();
			} catch (Exception e1) {
				BaseApplication.isShowingDialog = false;
			}
		}
	}

}
