/*
 * Shows one fundraising project, named by the "projectNo" extra, and lets the user read its
 * description, page through its activity posts and donation records, reply to posts, collect the
 * project and share or forward it. onCreate builds the views and starts getFundDetailTask, whose
 * result fills mFundDetailData and the header through setFundDetailView. Tab clicks go through
 * selectFundType, which either starts getDynamicTask or getDonationRecordTask or redraws from the
 * lists already held. Those tasks share the activity's fields: the two lists, their paging
 * cursors, the loading flag and the fundApi field, which each task reassigns before it runs. A
 * broadcast receiver reloads the detail and the open tab's list, and two scroll listeners load
 * further pages and pin the tab strip under the top bar.
 */
package com.mi.mobile.patient.act.fund;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.forward.ForwardBean;
import com.mi.mobile.patient.act.forward.SelectFriendOrGroupActivity;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.common.PVImagePagerActivity;
import com.mi.mobile.patient.fragments.TabMainFundFragment;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.BannerImage;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.presenter.data.FundRecordData;
import com.mi.mobile.patient.presenter.data.ProjectAlbumData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.presenter.json.DynamicJson;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.ForwardPostAsyncTask;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.share.ShareModel;
import com.mi.mobile.patient.share.ShareSdkUtil;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.ScreenUtils;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.widget.ImageCycleView;
import com.mi.mobile.patient.widget.ImageCycleView.ImageCycleViewListener;
import com.mi.mobile.patient.widget.LinearLayoutExt;
import com.mi.mobile.patient.widget.ListViewForScrollView;
import com.mi.mobile.patient.widget.ScrollViewForScroll;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FundDetailActivity extends BaseActivity {
	/**
	 * Self reference that inner listeners, tasks and popups use as the Context for intents, toasts
	 * and inflation.
	 */
	private FundDetailActivity mInstance;

	private RelativeLayout mTopFloatParent;
//	返回 标题 分享
	private LinearLayout mTopLayout;
	private ImageView mTopRightIv;
	private Button mTopBackBtn;
	private TextView mTopTitle;

	/**
	 * Set once from the launching intent; it keys every FundApi request, the per-project unread
	 * counts in PreferenceUtils, and the id sent when forwarding.
	 */
	private String projectNo;
	private String projectTitle;

//	滚动组件
	private ScrollViewForScroll mFundDetailMain;
//	底部操作栏
	private LinearLayout mFundDetailBottomLayout;
	private TextView mFundDetailOperation;

//	图片
	private RelativeLayout mFundBannerLayout;
	private ImageCycleView mBannerView;
//	进度
	private ProgressBar mFundProgress;
	private TextView mFundProgressNum;
	private TextView mFundProgressStatus;
	private TextView mFundProgressRemains;
//	目标
	private TextView mFundDetailAim;
	private TextView mFundDetailUse;
	private TextView mFundDetailCompletion;
	private TextView mFundDetailPerson;
//	操作区
	private RelativeLayout mFundSupportLayout;
	private TextView mFundSupport;
	private LinearLayout mFundSponsorLayout;
	private LinearLayout mFundSupportShareLayout;

//	详情-动态-记录 选项卡
	private LinearLayout mFundSelectParent;
	private LinearLayout mFundSelectTypeLayout;
	private RelativeLayout mFundTypeDescLayout;
	private RelativeLayout mFundTypeDynamicLayout;
	private RelativeLayout mFundTypeDonationLayout;
	
	private LinearLayout mTopFloat;
	
	private TextView mFundTypeDesc;
	private TextView mFundTypeDynamic;
	private TextView mFundTypeDonation;
	private TextView mFundTypeDonationNum;

	private View mFundTypeDescView;
	private View mFundTypeDynamicView;
	private View mFundTypeDonationView;
	
	private ImageView mFundDynUnread;
	private ImageView mFundDonUnread;
	
	private TextView mFundEmptyTip;

//	动态记录的组件
	private WebView mFundDetailDesc;
	private RelativeLayout mFundDetailListViewLayout;
	private TextView mFundDetailListViewViewAdminTv;
	private ListViewForScrollView mFundDetailListView;
	private FundDetailAdapter mFundDetailAdapter;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * onCreate adds one empty BannerImage before the detail arrives; setFundDetailView clears and
	 * refills the list only when the project has photos, so a project without photos keeps that
	 * single entry and its default banner.
	 */
	private List<BannerImage> mPicList = new ArrayList<BannerImage>();
	private List<DynamicData> mDynamicList = new ArrayList<DynamicData>();
	private List<FundRecordData> mDonationList = new ArrayList<FundRecordData>();
	private FundData mFundDetailData = new FundData();

	/**
	 * Open tab: 1 description, 2 posts, 3 donation records. It starts at 1 to match the initial
	 * layout, so selectFundType(1) does nothing until another tab has been chosen.
	 */
	private int mFundType = 1;
	/**
	 * Set true in onPreExecute of both list tasks and back to false at the end of their
	 * onPostExecute; the bottom-of-scroll listener checks it so only one page request starts at a
	 * time.
	 */
	private Boolean loading = false;

	/**
	 * Paging cursor for posts: the remoteId of the last post loaded. Null or empty means the next
	 * request starts from the first page, and selectFundType(2) treats an empty value as nothing
	 * loaded yet.
	 */
	private String mDynamicLastId = null;
	/**
	 * Number of donation pages loaded so far; the next request asks for this plus one, and 0 tells
	 * selectFundType(3) that nothing has been fetched yet.
	 */
	private int mDonationCurrentPage = 0;
	private Boolean mDynamicHasNext = false;
	private Boolean mDonationHasNext = false;
	/**
	 * Count of donors not yet thanked; taken from the server by getDonationRecordTask and
	 * recounted locally after a thank-you message is sent.
	 */
	private Integer mDonationUnThxNum = 0;

	/**
	 * Copied from the detail data, flipped by myAsyncListener after each successful collect
	 * request, and used to label the collect button.
	 */
	private Boolean isCollected = false;
	/**
	 * Each task puts a new FundApi here in onPreExecute and reads its result getters back from
	 * this field in onPostExecute.
	 */
	private FundApi fundApi;

	/**
	 * Scroll offset at which the tab strip moves into the floating bar; 1000 is used until
	 * setFundDetailView measures the real value.
	 */
	private int selectTypeLayoutTop = 1000;
	private PreferenceUtils preInstance = PreferenceUtils.getInstance();

	private int mDynamicViewType = 0; // 0:查看全部动态；1：查看指定用户动态(受捐人)
	private DetailRefreshRecevier mDetailRefreshRecevier = null;
	
	/* 图片预览 延迟 Handler 标识*/
	private Handler handler = new Handler();
	/**
	 * Together with mHandleType and imageUrl, this records a pending image preview that the
	 * JavaScript bridge schedules and myRunnable carries out.
	 */
	private boolean running = false;
	private int mHandleType = 0;

	/* 动态 */
	private String mRemoteId;
	private String mUserId;

	/** 表情 */
	private LinearLayout emojiIconContainer;

	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;

	private ViewPager expressionViewpager;
	private List<String> reslist;
	private PasteEditText mEditTextContent;

	/*发布回复*/
	private LinearLayout mBottomReplyLL;
	private Button buttonSend;

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the post editor and the
	 * thank-you message screen apart by these values.
	 */
	public static final int FUND_DYNAMIC_PUBLISH = 10001;
	public static final int FUND_DONATION_SMS = 10002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_fund_detail);

		mInstance = this;
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_list_item");

		// Placeholder banner entry, so the banner has one item to show before the detail request
		// returns.
		mPicList.add(new BannerImage());

		projectNo = getIntent().getStringExtra("projectNo");
		projectTitle = getIntent().getStringExtra("projectTitle");

		// The receiver is registered once here and unregistered in onDestroy; any
		// "BROADCAST_FUND_DETAIL_REFRESH" broadcast makes it reload the detail and the open list.
		if (mDetailRefreshRecevier == null) {
			IntentFilter filter = new IntentFilter("BROADCAST_FUND_DETAIL_REFRESH");
			mDetailRefreshRecevier = new DetailRefreshRecevier();
			registerReceiver(mDetailRefreshRecevier, filter);
		}
		getViews();
		setViews();

		// The adapter is built after getViews, because it is attached to mFundDetailListView. It
		// gets the same list objects the tasks fill, so refreshAdapter only has to redraw.
		mFundDetailAdapter = new FundDetailAdapter(mInstance, mFundDetailData, mDynamicList, mDonationList);
		mFundDetailAdapter.setFundDynamicReplyListener(new FundDetailAdapter.FundDynamicReplyListener() {
			@Override
			public void replyDynamic(String hintText, String remoteId, String userObjId) {
				mRemoteId = remoteId;
				mUserId = userObjId;
				showCommentView(hintText);
			}
		});
		mFundDetailAdapter.setDonationSendSmsListener(new FundDetailAdapter.DonationSendSmsListener() {
			@Override
			public void sendDonationSms(int pos) {
				Intent intentDonation = new Intent(mInstance, FundDonateSmsActivity.class);
				intentDonation.putExtra("projectNo", mDonationList.get(pos).getProjectNo());
				intentDonation.putExtra("toUserId", mDonationList.get(pos).getUserId());
				intentDonation.putExtra("projectTitle", mFundDetailData.getTitle());
				intentDonation.putExtra("type", "single");

				mInstance.startActivityForResult(intentDonation, FUND_DONATION_SMS);
			}
		});
		mFundDetailListView.setAdapter(mFundDetailAdapter);

		// The loading dialog stays up until getFundDetailTask's onPostExecute dismisses it,
		// whether the request succeeds or fails.
		showDialog(resourceString(R.string.tips_loading));
		new getFundDetailTask().execute();
	}

	private void getViews() {
		// The top layout is cast to LinearLayoutExt but stored as a LinearLayout; it is used as
		// the popup anchor in showSelectPopupWindow.
		mTopLayout = (LinearLayoutExt) findViewById(R.id.common_navbar_ext_ll);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitle = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightIv = (ImageView) findViewById(R.id.common_nvbar_right_iv_share);
		mTopFloatParent = (RelativeLayout) findViewById(R.id.fund_detail_top_float_parent);
		mTopFloat = (LinearLayout) findViewById(R.id.fund_detail_top_float);


		mFundDetailMain = (ScrollViewForScroll) findViewById(R.id.fund_detail_main);

		mFundDetailDesc = (WebView) findViewById(R.id.fund_detail_main_desc);

		mFundDetailListView = (ListViewForScrollView) findViewById(R.id.fund_detail_listview);
		mFundDetailBottomLayout = (LinearLayout) findViewById(R.id.fund_detail_bottom);
		mFundDetailOperation = (TextView) findViewById(R.id.fund_detail_bottom_operation);

		mFundDetailListViewLayout = (RelativeLayout) findViewById(R.id.fund_detail_listview_layout);
		mFundDetailListViewViewAdminTv = (TextView) findViewById(R.id.fund_detail_listview_dynamic_view_admin);
		/*回复UI*/
		mBottomReplyLL = (LinearLayout) findViewById(R.id.fund_detail_dynamic_reply_layout);
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		buttonSend = (Button) findViewById(R.id.btn_send);
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);

		mFundBannerLayout = (RelativeLayout) findViewById(R.id.fund_head_banner);
		mBannerView = (ImageCycleView) findViewById(R.id.ad_view);
		mFundProgress = (ProgressBar) findViewById(R.id.fund_detail_progress);
		mFundProgressNum = (TextView) findViewById(R.id.fund_detail_progress_num);
		mFundProgressStatus = (TextView) findViewById(R.id.fund_detail_progress_status);
		mFundProgressRemains = (TextView) findViewById(R.id.fund_detail_progress_remains);

		mFundDetailAim = (TextView) findViewById(R.id.fund_detail_aim);
		mFundDetailUse = (TextView) findViewById(R.id.fund_detail_use);
		mFundDetailCompletion = (TextView) findViewById(R.id.fund_detail_completion);
		mFundDetailPerson = (TextView) findViewById(R.id.fund_detail_person);

		mFundSupportLayout = (RelativeLayout) findViewById(R.id.fund_detail_support_layout);
		mFundSupportShareLayout = (LinearLayout) findViewById(R.id.fund_detail_support_left_layout);
		mFundSupport = (TextView) findViewById(R.id.fund_detail_support);
		mFundSponsorLayout = (LinearLayout) findViewById(R.id.fund_detail_sponsor_layout);

		mFundSelectParent = (LinearLayout) findViewById(R.id.fund_select_parent);
		mFundSelectTypeLayout = (LinearLayout) findViewById(R.id.fund_select_type_layout);
		mFundTypeDescLayout = (RelativeLayout) findViewById(R.id.fund_detail_desc_layout);
		mFundTypeDynamicLayout = (RelativeLayout) findViewById(R.id.fund_detail_dynamic_layout);
		mFundTypeDonationLayout = (RelativeLayout) findViewById(R.id.fund_detail_donation_layout);

		mFundTypeDesc = (TextView) findViewById(R.id.fund_detail_desc);
		mFundTypeDynamic = (TextView) findViewById(R.id.fund_detail_dynamic);
		mFundTypeDonation = (TextView) findViewById(R.id.fund_detail_donation);
		mFundTypeDonationNum = (TextView) findViewById(R.id.fund_detail_donation_num);

		mFundTypeDescView = findViewById(R.id.fund_detail_desc_view);
		mFundTypeDynamicView = findViewById(R.id.fund_detail_dynamic_view);
		mFundTypeDonationView = findViewById(R.id.fund_detail_donation_view);

		mFundDynUnread = (ImageView) findViewById(R.id.fund_detail_dynamic_new);
		mFundDonUnread = (ImageView) findViewById(R.id.fund_detail_donation_new);
		
		mFundEmptyTip = (TextView) findViewById(R.id.fund_detail_empty_tip);

	}

	@SuppressLint("ClickableViewAccessibility")
	private void setViews() {
		// 设置顶部信息
		mTopBackBtn.setOnClickListener(myOnClickListener);
		mTopTitle.setText(projectTitle);
		mTopRightIv.setImageResource(R.drawable.icon_toolbar_fund_more);
		mTopRightIv.setVisibility(View.VISIBLE);
		mTopRightIv.setOnClickListener(myOnClickListener);
		mTopFloatParent.setVisibility(View.GONE);

		// The scroll content stays invisible until setFundDetailView has filled it with the loaded
		// detail.
		mFundDetailMain.setVisibility(View.INVISIBLE);
		mFundBannerLayout.setVisibility(View.VISIBLE);
		
		setWebview();
		
		// The bottom action bar is hidden on the description tab; the list tabs show it with their
		// own label and action.
		mFundDetailBottomLayout.setVisibility(View.GONE);
		mFundDetailBottomLayout.setOnClickListener(myOnClickListener);

		mFundTypeDescLayout.setOnClickListener(myOnClickListener);
		mFundTypeDynamicLayout.setOnClickListener(myOnClickListener);
		mFundTypeDonationLayout.setOnClickListener(myOnClickListener);

		mFundSupportShareLayout.setOnClickListener(myOnClickListener);


		mFundDetailListViewViewAdminTv.setOnClickListener(myOnClickListener);
		// The list is embedded in the scroll view and made non-focusable, so focus does not move
		// into the list.
		mFundDetailListView.setFocusable(false);
		mFundDetailListView.setFocusableInTouchMode(false);

		mFundEmptyTip.setVisibility(View.GONE);
		
		buttonSend.setOnClickListener(myOnClickListener);
		iv_emoticons_normal.setOnClickListener(myOnClickListener);
		iv_emoticons_checked.setOnClickListener(myOnClickListener);
		// Tapping the text field switches back to keyboard input: the emoji panel closes and the
		// emoji button returns to its unchecked icon.
		mEditTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
			}
		});
		// A touch anywhere in the window closes the keyboard and hides the reply bar and emoji
		// panel. It returns false, so the touch still reaches the normal handlers.
		mInstance.getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeInputMethod(v);
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
		// The scroll view gets the same closing behaviour, because the scroll view handles touches
		// on the content itself.
		mFundDetailMain.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeInputMethod(v);
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
		
		// The bottom listener loads the next page of the open list; the scroll listener pins or
		// unpins the tab strip.
		mFundDetailMain.setOnBottomListener(myScrollViewBottomListener);
		mFundDetailMain.setOnScrollListener(myScrollListener);

		//获取初始化数据
		initData();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebview() {
		mFundDetailDesc.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings ws = mFundDetailDesc.getSettings();
		// JavaScript has to stay enabled for the "androidJSI" bridge added below, which the
		// description page calls to preview images; file access is turned off.
		ws.setAllowFileAccess(false);
		ws.setJavaScriptEnabled(true);
		// A wide viewport combined with overview mode makes the description page fit the width of
		// the view.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setDomStorageEnabled(true);
		ws.setAppCacheEnabled(false);
		ws.setSupportMultipleWindows(true);
		// Links are handled by myViewWebViewClient, which keeps http and https pages inside this
		// WebView and ignores other schemes.
		mFundDetailDesc.setWebViewClient(new myViewWebViewClient());
		mFundDetailDesc.setFocusable(false);// 防止 search 键盘调出
		mFundDetailDesc.setFocusableInTouchMode(false);
		mFundDetailDesc.addJavascriptInterface(new JavaScriptObject(mInstance), "androidJSI"); // 预览图片；
	}
	
	/**
	 * 初始化表情布局，添加数据
	 * 
	 */
	private void initData() {
		
		// Builds 35 names (ee_1 to ee_35), spread over the two emoji pages built below, and hides
		// the soft keyboard when the window opens.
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
	 * 获取表情资源名列表
	 * 
	 * @param getSum
	 * @return
	 */
	private List<String> getExpressionRes(int getSum) {
		// Returns the names "ee_1" to "ee_N" in order; getSum 0 or less gives an empty list.
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}
	
	/**
	 * 生成表情页面
	 * 
	 * @param i
	 * @return
	 */
	private View getGridChildView(int i) {
		// Page 1 shows reslist[0..20), that is 20 emoji, and page 2 shows reslist[20..35), 15
		// emoji; each page ends with a delete cell, so the pages hold 21 and 16 cells. This needs
		// reslist to hold at least 20 names.
		View view = View.inflate(mInstance, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(mInstance, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// The name is compared with the delete marker; any other name is looked up as
					// a public static field of SmileUtils.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的reflect，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.mi.mobile.patient.hxutils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(mInstance, (String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							// Deletion works on the text before the cursor. For "ab[x" with the
							// cursor at 4, the last "[" is at index 2, and "[x" is not a
							// SmileUtils key, so only the character at 3 is removed. If the span
							// from "[" to the cursor is a key, the whole token is removed in one
							// step.
							int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String tempStr = mEditTextContent.getText().toString().substring(0, selectionStart);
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
					e.printStackTrace();
				}

			}
		});
		return view;
	}

	/**
	 * Switches tabs only when type differs from mFundType. It resets all three tabs to the grey
	 * style, highlights the chosen one, and then either starts the list task or redraws from the
	 * lists already loaded. mFundType is updated at the end either way.
	 */
	protected void selectFundType(int type) {
		if(type!=mFundType){
			mFundTypeDescView.setBackgroundColor(Color.parseColor("#f3f3f3"));
			mFundTypeDynamicView.setBackgroundColor(Color.parseColor("#f3f3f3"));
			mFundTypeDonationView.setBackgroundColor(Color.parseColor("#f3f3f3"));
			
			mFundTypeDesc.setTextColor(Color.parseColor("#343434"));
			mFundTypeDynamic.setTextColor(Color.parseColor("#343434"));
			mFundTypeDonation.setTextColor(Color.parseColor("#343434"));
			
			switch (type) {
			case 1:
				mFundTypeDescView.setBackgroundColor(getResources().getColor(R.color.top_bar_normal_bg));
				mFundTypeDesc.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));
				
				mFundDetailListViewLayout.setVisibility(View.GONE);
				mFundDetailDesc.setVisibility(View.VISIBLE);
				mFundDetailBottomLayout.setVisibility(View.GONE);


				mFundEmptyTip.setVisibility(View.GONE);
				mFundDetailListViewViewAdminTv.setVisibility(View.GONE);
				
				showOrHideTopFloat(1);
				
				break;
			case 2:
				// Clears this project's unread post count before the tab is shown.
				refreshTip(2);
				mFundDetailListViewViewAdminTv.setVisibility(View.VISIBLE);
				// In the all-posts mode with no posts, the filter button is hidden; the filtered
				// mode keeps it visible so the user can switch back.
				if(mDynamicViewType == 0
						&&(mDynamicList == null || mDynamicList.size() == 0) ){
					mFundDetailListViewViewAdminTv.setVisibility(View.GONE);
				} 
				refreshViewAdminUI();

				
				mFundTypeDynamicView.setBackgroundColor(getResources().getColor(R.color.top_bar_normal_bg));
				mFundTypeDynamic.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));
				
				// An empty cursor means posts were never loaded or a reload was asked for, so they
				// are fetched. Otherwise the cached list is shown and the dialog opened here is
				// closed again before the method returns.
				if(TextUtils.isEmpty(mDynamicLastId)){
					showDialog(getResources().getString(R.string.tips_loading));
					new getDynamicTask().execute();
				}else{
					showDialog(getResources().getString(R.string.tips_loading));
					if(mDynamicList == null || mDynamicList.isEmpty()){
						mFundEmptyTip.setText("暂无数据");
						mFundEmptyTip.setVisibility(View.VISIBLE);
					}else{
						mFundEmptyTip.setVisibility(View.GONE);
					}
					
					mFundDetailListViewLayout.setVisibility(View.VISIBLE);
					mFundDetailDesc.setVisibility(View.GONE);
					
					mFundDetailAdapter.refreshAdapter(0, mFundDetailData, mDynamicList, mDonationList);
					
					mFundDetailBottomLayout.setVisibility(View.VISIBLE);
					mFundDetailOperation.setText(getResources().getString(R.string.fund_detail_dynamic_publish));
					
					showOrHideTopFloat(2);
					dismissDialog();
				}
				break;
			case 3:
				refreshTip(3);
				mFundDetailListViewViewAdminTv.setVisibility(View.GONE);

				mFundTypeDonationView.setBackgroundColor(getResources().getColor(R.color.top_bar_normal_bg));
				mFundTypeDonation.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));

				// Page 0 means no donation page has been loaded, so the first page is requested;
				// otherwise the loaded records are redrawn.
				if(mDonationCurrentPage == 0){
					showDialog(getResources().getString(R.string.tips_loading));
					new getDonationRecordTask().execute();
				}else{
					showDialog(getResources().getString(R.string.tips_loading));

					if(mDonationList == null || mDonationList.isEmpty()){
						mFundEmptyTip.setText("暂无筹款记录");
						mFundEmptyTip.setVisibility(View.VISIBLE);
					}else{
						mFundEmptyTip.setVisibility(View.GONE);
					}
					
					mFundDetailListViewLayout.setVisibility(View.VISIBLE);
					mFundDetailDesc.setVisibility(View.GONE);

					mFundDetailAdapter.setUnThxNum(mDonationUnThxNum);
					mFundDetailAdapter.refreshAdapter(1, mFundDetailData, mDynamicList, mDonationList);
					// The thank-everyone bar appears only for the project's launcher while at
					// least one donor is unthanked; its label includes that count.
					if(mFundDetailData.isLauncher() && mDonationUnThxNum > 0){
						mFundDetailBottomLayout.setVisibility(View.VISIBLE);
						mFundDetailOperation.setText(getResources().getString(R.string.fund_dynamic_donation_sms, mDonationUnThxNum));
					}else{
						mFundDetailBottomLayout.setVisibility(View.GONE);
					}
					
					showOrHideTopFloat(3);
					dismissDialog();
				}
				break;
			}
			mFundType = type;
		}
	}
	
	/**
	 * When the project has unread items for the chosen tab, their count is taken off the app-wide
	 * count and the per-project count is reset to 0. For example, a value of 5 under key 9 in the
	 * new-info map and a stored post count of 2 leave 3. The two broadcasts then let other screens
	 * refresh their badges.
	 */
	private void refreshTip(int type) {
		if(type == 2 && preInstance.getCrowdDynNum(projectNo) > 0){
			int noReadCrowdDynCount = BaseApplication.getNewInfoHM().get(9) - preInstance.getCrowdDynNum(projectNo);
			BaseApplication.getNewInfoHM().put(9, noReadCrowdDynCount);
			preInstance.saveCrowdDynNum(projectNo, 0);

			sendBroadcast(new Intent("BROADCAST_TAB_NEWINFO_REFRESH"));
			sendBroadcast(new Intent("BROADCAST_CROWD_REFRESH"));

			mFundDynUnread.setVisibility(View.GONE);
		}else if(type == 3 && preInstance.getCrowdDonNum(projectNo) > 0){
			int noReadDonationCount = BaseApplication.getNewInfoHM().get(10) - preInstance.getCrowdDonNum(projectNo);
			BaseApplication.getNewInfoHM().put(10, noReadDonationCount);
			preInstance.saveCrowdDonNum(projectNo, 0);

			sendBroadcast(new Intent("BROADCAST_TAB_NEWINFO_REFRESH"));
			sendBroadcast(new Intent("BROADCAST_CROWD_REFRESH"));

			mFundDonUnread.setVisibility(View.GONE);
		}
	}

	public void setFundDetailView(){

		// The title from the server replaces the one passed in the intent.
		mTopTitle.setText(mFundDetailData.getTitle());

		// Each album entry becomes a banner item. The image URL is set only when the file data has
		// a big URL, and the video URL becomes the tap target.
		if(mFundDetailData.getPhotoList()!=null && !mFundDetailData.getPhotoList().isEmpty()){
			mPicList.clear();

			for(ProjectAlbumData projectAlbumData : mFundDetailData.getPhotoList()){
				BannerImage bannerImage = new BannerImage();
				if(projectAlbumData.getFileData() != null && !StringUtil.isEmpty(projectAlbumData.getFileData().getBigUrl())){
					bannerImage.setImageUrl(projectAlbumData.getFileData().getBigUrl());
				}

				bannerImage.setTitle(projectAlbumData.getTitle());
				bannerImage.setWebUrl(projectAlbumData.getVideoUrl());

				mPicList.add(bannerImage);
			}
		}

		// Banner taps open WebViewActivity only for items that have a web URL; items without one
		// do nothing when tapped.
		mBannerView.setImageResources(mPicList, "2", new ImageCycleViewListener() {
			@Override
			public void onImageClick(int position, View imageView) {
				BannerImage baImage = mPicList.get(position);
				if (!StringUtil.isEmpty(baImage.getWebUrl())) {
					Intent intent = new Intent(mInstance, WebViewActivity.class);
					intent.putExtra("web_url", baImage.getWebUrl());
					mInstance.startActivity(intent);

				} 
			}

			@Override
			public void displayImage(int position, ImageView imageView) {
				// Items without an image URL get the static default banner instead of a network
				// load.
				if(mPicList.get(position) != null && !StringUtil.isEmpty(mPicList.get(position).getImageUrl())){
					ImageLoader.getInstance().displayImage(mPicList.get(position).getImageUrl(), imageView, DisplayImageOptionConfig.optionInfoImage(R.drawable.default_banner_fund_loading));
				}else{
					imageView.setBackgroundResource(R.drawable.default_banner_fund);
				}
			}
		});

		// The bar takes the numeric progress, and the label shows getProgress() followed by "%".
		mFundProgress.setProgress(mFundDetailData.getProgressNum());
		mFundProgressNum.setText(mFundDetailData.getProgress() + "%");

		// Status 1 is handled as in progress and makes the support button respond to taps. Status
		// 2 is handled as finished: the support button gets the greyed background and the
		// days-left text is made invisible. Any other status leaves both unchanged.
		switch (mFundDetailData.getStatus()) {
		case 1:
			mFundProgressStatus.setBackgroundResource(R.drawable.icon_fund_under_way);
			mFundProgressStatus.setText(getResources().getString(R.string.fund_detail_under_way));

			mFundSupport.setOnClickListener(myOnClickListener);
			break;
		case 2:
			mFundProgressStatus.setBackgroundResource(R.drawable.icon_fund_finished);
			mFundProgressStatus.setText(getResources().getString(R.string.fund_detail_finished));

			mFundSupport.setBackgroundResource(R.drawable.icon_fund_support_not);
			mFundProgressRemains.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		mFundProgressRemains.setText(getResources().getString(R.string.crowd_funding_left, mFundDetailData.getRemainDays()));

		mFundDetailAim.setText(mFundDetailData.getMoneyTotal()+"");
		mFundDetailUse.setText(mFundDetailData.getUserFor()+"");
		mFundDetailCompletion.setText(mFundDetailData.getMoneyFinished()+"");
		mFundDetailPerson.setText(mFundDetailData.getDonorNum() + "人");

		// When launch type is 1 and the current user is the launcher, the sponsor and support
		// areas are hidden.
		if(mFundDetailData.getLaunchType() == 1 && mFundDetailData.isLauncher()){
			mFundSponsorLayout.setVisibility(View.GONE);
			mFundSupportLayout.setVisibility(View.GONE);
		}

		mFundTypeDonationNum.setText("("+mFundDetailData.getDonorNum()+")");
		
		// The unread dots show only when PreferenceUtils has a positive count for this project;
		// refreshTip hides them again.
		if(preInstance.getCrowdDynNum(projectNo) > 0){
			mFundDynUnread.setVisibility(View.VISIBLE);
		}
		
		if(preInstance.getCrowdDonNum(projectNo) > 0){
			mFundDonUnread.setVisibility(View.VISIBLE);
		}
		
		try {
			// The description tab loads the page at the description URL, and any exception thrown
			// while loading is ignored.
			if (!StringUtil.isEmpty(mFundDetailData.getDescWebUrl())) {
				mFundDetailDesc.loadUrl(mFundDetailData.getDescWebUrl());
			}
		} catch (Exception e) {
		}
		
		// The position is read in a posted Runnable, after the new content has been laid out.
		mFundSelectTypeLayout.post(new Runnable() {
			
			@Override
			public void run() {
				int[]locations=new int[2];  
				mFundSelectTypeLayout.getLocationOnScreen(locations); //获取在整个屏幕内的绝对坐标
				// The threshold is the strip's screen y minus the status bar height minus 48dp.
				// For example, y 900px, status bar 60px and density 3 (48dp = 144px) give 900 − 60
				// − 144 = 696.
				selectTypeLayoutTop=locations[1] - ScreenUtils.getStatusHeight(mInstance) - DensityUtil.dp2px(mInstance, 48);
			}
		});
		
		
		//检查是否收藏
		isCollected = mFundDetailData.isCollected();
		
		mFundDetailMain.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Parses the HTML with Jsoup and gives each img tag GENERAL_URL_HOST in front of its src, plus
	 * a style that caps its width at the page width; "/a.jpg" becomes GENERAL_URL_HOST + "/a.jpg".
	 */
	private String replaceImgTagFromHTML(String html) {
        Document doc = Jsoup.parse(html);
        Elements es = doc.getElementsByTag("img");
        for (Element e : es) {
            String imgUrl = e.attr("src");
            e.attr("src", ConstData.GENERAL_URL_HOST+imgUrl);
			e.attr("style", "max-width:100%;overflow:hidden;");// 图片自定义样式
        }
        return doc.html();
    }
	
	/**
	 * Linear search by remoteId; when no post matches, it returns index 0, so the caller then
	 * updates the first post.
	 */
	private int getReplyPosition(String remoteId){
		for(int i=0; i < mDynamicList.size(); i++){
			if(mDynamicList.get(i).getRemoteId() != null && mDynamicList.get(i).getRemoteId().equals(remoteId)){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * 显示回复输入框
	 * 
	 * @param hintText
	 */
	private void showCommentView(String hintText) {
		// When BaseApplication reports the same reply target as before, the typed draft and hint
		// are kept; a new target clears the text and sets its hint, or an empty hint.
		if(!BaseApplication.isSameReply(mRemoteId, mUserId)){
			mEditTextContent.setText("");
			if(hintText != null && !hintText.equals("")){
				mEditTextContent.setHint(hintText);
			}else{
				mEditTextContent.setHint("");
			}
		}

		mBottomReplyLL.setVisibility(View.VISIBLE);
		mBottomReplyLL.requestFocus();
		mEditTextContent.requestFocus();

		// The keyboard request is posted, so it runs after the reply bar is visible and the field
		// has focus.
		mBottomReplyLL.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditTextContent, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case FUND_DYNAMIC_PUBLISH:
				// The editor returns a JSON string whose "dynamic" object is parsed into a post
				// and put at the top of the list. The empty-list tip is hidden whether or not
				// parsing worked.
				String dynamicnJson = data.getExtras().getString("jsonStr");
				LogUtil.log("i", "dynamicnJson=======>>>>>>>>>>>", dynamicnJson);
				if(dynamicnJson != null && !dynamicnJson.equals("")){
					DynamicJson json = new DynamicJson();
					try {
						DynamicData dynamic = json.paserDynamic(new JSONObject(dynamicnJson).optJSONObject("dynamic"));
						if(dynamic != null){
							mDynamicList.add(0, dynamic);
							mFundDetailAdapter.refreshAdapter(0, mFundDetailData, mDynamicList, mDonationList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mFundEmptyTip.setVisibility(View.GONE);
				break;
			case FUND_DONATION_SMS:
				String type = data.getStringExtra("type");
				String toUserId = data.getStringExtra("toUserId");
				
				// "all" marks every loaded record as thanked ("2"); otherwise only the records
				// whose user id equals toUserId are marked.
				if(type.equals("all")){
					for(FundRecordData data1: mDonationList){
						data1.setHasThx("2");
					}
				}else{
					for(FundRecordData fundRecordData: mDonationList){
						if(toUserId.equals(fundRecordData.getUserId())){
							fundRecordData.setHasThx("2");
						}
					}
				}
				
				// The unthanked count is recomputed from records still marked "1". With four
				// records "1","1","2","1", thanking the first donor leaves 2, so the bar shows 2;
				// with 0 the bar is hidden.
				int unThxNum = 0;
				for(FundRecordData data1 : mDonationList){
					if("1".equals(data1.getHasThx())){
						unThxNum++;
					}
				}
				if(unThxNum > 0){
					mFundDetailBottomLayout.setVisibility(View.VISIBLE);
					mFundDetailOperation.setText(getResources().getString(R.string.fund_dynamic_donation_sms, unThxNum));
				}else{
					mFundDetailBottomLayout.setVisibility(View.GONE);
				}
				
				mDonationUnThxNum = unThxNum;
				mFundDetailAdapter.setUnThxNum(mDonationUnThxNum);
				mFundDetailAdapter.refreshAdapter(1, mFundDetailData, mDynamicList, mDonationList);
				break;
			}
		}
	}

	/**
	 * Acts only while the tab strip sits in the floating bar. When the new content is short, it
	 * moves the strip back inline and hides the floating bar. Short means a description view under
	 * 200px high (checked after layout) or at most three list items.
	 */
	private void showOrHideTopFloat(int type){
		if(mFundSelectTypeLayout.getParent() != mFundSelectParent){
			switch (type) {
			case 1:
				mFundDetailDesc.post(new Runnable() {
					@Override
					public void run() {
						if (mFundDetailDesc.getHeight() < 200) {
							mTopFloat.removeView(mFundSelectTypeLayout);
							mTopFloatParent.setVisibility(View.GONE);
							mFundSelectParent.addView(mFundSelectTypeLayout);
						}
					}
				});
				break;
			case 2:
				if(mDynamicList == null || 
						mDynamicList.isEmpty()||mDynamicList.size() <= 3){
					mTopFloat.removeView(mFundSelectTypeLayout);
					mTopFloatParent.setVisibility(View.GONE);
					mFundSelectParent.addView(mFundSelectTypeLayout);
				}
				break;
			case 3:
				if(mDonationList == null || 
						mDonationList.isEmpty()||mDonationList.size() <= 3){
					mTopFloat.removeView(mFundSelectTypeLayout);
					mTopFloatParent.setVisibility(View.GONE);
					mFundSelectParent.addView(mFundSelectTypeLayout);
				}
				break;
			}
		}
	}

	private void showSelectPopupWindow() {
		// The popup is focusable and closes on outside touches. It holds the collect, share and
		// copy-link buttons, anchored below the top bar.
		final PopupWindow mPopuWindow = new PopupWindow(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_more_style);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();

		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.act_share, null, false);
		LinearLayout forwardPopup = (LinearLayout) view.findViewById(R.id.ll_forward_popup);
		Button collectBtn = (Button) view.findViewById(R.id.collect_item_id);
		Button shareBtn = (Button) view.findViewById(R.id.share_item_id);
		// The collect button's label follows isCollected, so it offers to remove the collection
		// when the project is already collected.
		if (isCollected) {
			collectBtn.setText("取消收藏");
		} else {
			collectBtn.setText("收        藏");
		}

		collectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopuWindow.dismiss();
				if (!BaseApplication.getInstance().isTouristLogonMode(mInstance, "")) {
					// The current isCollected is handed to OptionAsyncTask with the project's
					// remoteId and two fixed arguments; myAsyncListener flips the flag when the
					// request succeeds.
					OptionAsyncTask collectAsyncTask = new OptionAsyncTask(mInstance, isCollected);
					collectAsyncTask.setAsyncRequestListener(myAsyncListener);
					collectAsyncTask.execute(mFundDetailData.getRemoteId(), "2", String.valueOf(8));
				}
			}
		});
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopuWindow.dismiss();
				if (!BaseApplication.getInstance().isTouristLogonMode(mInstance, "")) {
					new PopupWindows(mInstance, mFundDetailMain);
				}

			}
		});

		final Button copyLinkBtn = (Button) view.findViewById(R.id.copy_link_id);
		copyLinkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The copied link is the description page URL, not the share URL.
				ClipData clip = ClipData.newPlainText("copy", mFundDetailData.getDescWebUrl());
				clipboard.setPrimaryClip(clip);

				mPopuWindow.dismiss();
				Toast.makeText(mInstance, "复制成功！", Toast.LENGTH_SHORT).show();
			}
		});

		mPopuWindow.setContentView(view);
		// A background drawable is set so the popup can be dismissed by outside touches; color 0
		// is fully transparent.
		ColorDrawable cd = new ColorDrawable(0);
		mPopuWindow.setBackgroundDrawable(cd);
		mPopuWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mPopuWindow.setHeight(LayoutParams.WRAP_CONTENT);

		// The x offset is the screen height from ScreenUtils minus half of the forward area's
		// current width.
		int xoffInPixels = ScreenUtils.getScreenHeight(mInstance) - forwardPopup.getWidth() / 2;
		mPopuWindow.showAsDropDown(mTopLayout, xoffInPixels, 0);
		mPopuWindow.update();

	}

	public void showForwardDyn() {
		// The dialog is shown before setContentView on its window, because the window's views are
		// created only once the dialog is shown.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window view = dlg.getWindow();
		view.setContentView(R.layout.act_forward);
		ImageView userPhotoId = (ImageView) view.findViewById(R.id.userPhotoId);

		final TextView forwardTitleId = (TextView) view.findViewById(R.id.forwardTitleId);

		final TextView forwardContentId = (TextView) view.findViewById(R.id.forwardContentId);

		final EditText forwardSayId = (EditText) view.findViewById(R.id.forwardSayId);

		TextView forwardCancel = (TextView) view.findViewById(R.id.forward_cancel);

		TextView forwardSend = (TextView) view.findViewById(R.id.forward_send);
		userPhotoId.setImageResource(R.drawable.ic_launcher);

		forwardTitleId.setText(mFundDetailData.getTitle());
		forwardContentId.setText(mFundDetailData.getContent());

		forwardSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The forwarded post carries the user's comment plus the project's share title,
				// text, URL and photo, tagged with FUND_LINK_TYPE and the project number. A
				// JSONException is only printed, and whatever was put so far is still sent.
				JSONObject contJsonObject = new JSONObject();
				try {
					contJsonObject.put("forwardContent", forwardSayId.getText().toString());
					contJsonObject.put("type", ConstData.FUND_LINK_TYPE);
					contJsonObject.put("url", mFundDetailData.getShareUrl());
					contJsonObject.put("title", mFundDetailData.getShareTitle());
					contJsonObject.put("id", projectNo);
					contJsonObject.put("img", mFundDetailData.getSharePhoto());
					contJsonObject.put("content", mFundDetailData.getShareContent());
					contJsonObject.put("isParse", 1);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				new ForwardPostAsyncTask(mInstance).execute(contJsonObject.toString());
				closeInputMethod(v);
				// The keyboard is closed first, and the dialog is dismissed after 200ms through
				// closeDialogDelay.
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

		// 获得dialog的window窗口
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the EditText in an
		// AlertDialog take focus and show the keyboard.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		asyncInputMethodWindow(forwardSayId);

	}
	
	/**
	 * Mode 0 shows the unselected button, which offers to filter to the recipient's posts; mode 1
	 * shows the selected style, which offers to return to all posts.
	 */
	private void refreshViewAdminUI(){
		if(mDynamicViewType == 0){
			mFundDetailListViewViewAdminTv.setText("只看受捐人");
			mFundDetailListViewViewAdminTv.setTextColor(Color.parseColor("#00bbd3"));
			mFundDetailListViewViewAdminTv.setBackgroundResource(R.drawable.btn_circle_bg);
		}else{
			mFundDetailListViewViewAdminTv.setText("查看全部");
			mFundDetailListViewViewAdminTv.setTextColor(Color.parseColor("#ffffff"));
			mFundDetailListViewViewAdminTv.setBackgroundResource(R.drawable.btn_circle_bg_seleced);
		}
	}
	
	/* 界面的点击事件监听 */
	OnClickListener myOnClickListener = new OnClickListener() {

		// One handler serves all the clickable views, dispatched on view id. Actions that change
		// server data or open the posting, payment or sharing screens first pass the tourist-login
		// check.
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			/* 返回 */
			case R.id.common_navbar_back_btn:
				mInstance.finish();
				break;
			case R.id.fund_detail_listview_dynamic_view_admin:
				// Switching filter modes empties the cursor, so getDynamicTask runs as a
				// first-page load and replaces the list.
				if(mDynamicViewType == 0){
					mDynamicViewType = 1;
				}else{
					mDynamicViewType = 0;
				}
				
				refreshViewAdminUI();
				
				mDynamicLastId = "";
				showDialog(getResources().getString(R.string.tips_loading));
				new getDynamicTask().execute();
				break;
			case R.id.fund_detail_bottom:
				if (!BaseApplication.getInstance().isTouristLogonMode(mInstance, "")) {
					// The bottom bar opens the post editor on tab 2 and the thank-everyone message
					// screen (type "all") on tab 3; on tab 1 it does nothing.
					if(mFundType == 2){
						Intent intentDynamic = new Intent(mInstance, FundDynamicPublishActivity.class);
						intentDynamic.putExtra("projectNo", projectNo);

						mInstance.startActivityForResult(intentDynamic, FUND_DYNAMIC_PUBLISH);
					}else if(mFundType == 3){
						Intent intentDonation = new Intent(mInstance, FundDonateSmsActivity.class);
						intentDonation.putExtra("projectNo", projectNo);
						intentDonation.putExtra("projectTitle", mFundDetailData.getTitle());
						intentDonation.putExtra("type", "all");

						mInstance.startActivityForResult(intentDonation, FUND_DONATION_SMS);
					}
				}
				break;
			case R.id.fund_detail_support_left_layout:
				if (!BaseApplication.getInstance().isTouristLogonMode(mInstance, "")) {
					new PopupWindows(mInstance, mFundDetailMain);
				}
				break;
			case R.id.fund_detail_support:
				if (!BaseApplication.getInstance().isTouristLogonMode(mInstance, "")) {
					// getUserVo() must be non-null here, because the launcher's name is sent to
					// the payment screen.
					Intent intentPay = new Intent(mInstance, FundPayActivity.class);
					intentPay.putExtra("projectNo", projectNo);
					intentPay.putExtra("targetUserName",mFundDetailData.getUserVo().getName());
					
					startActivity(intentPay);
				}
				break;
			case R.id.fund_detail_desc_layout:
				selectFundType(1);
				break;
			case R.id.fund_detail_dynamic_layout:
				selectFundType(2);
				break;
			case R.id.fund_detail_donation_layout:
				selectFundType(3);
				break;
			case R.id.common_nvbar_right_iv_share:// 右上角的 分享按钮
				showSelectPopupWindow();
				break;
			case R.id.iv_emoticons_normal:// 显示表情图标
				iv_emoticons_normal.setVisibility(View.INVISIBLE);
				iv_emoticons_checked.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.VISIBLE);
				closeInputMethod(view);
				break;
			case R.id.iv_emoticons_checked:// 隐藏表情图标
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
				break;
			case R.id.btn_send:// 发送回复
				if (!BaseApplication.getInstance().isTouristLogonMode(mInstance, "")) {
					// Empty text only shows a toast. Otherwise the stored target post and user,
					// plus the text, go to DynamicReplyPostAsyncTask in that order.
					String content = mEditTextContent.getText().toString();
					if (content != null && !content.equals("")) {
						new DynamicReplyPostAsyncTask().execute(mRemoteId, mUserId, content);
					} else {
						Toast.makeText(BaseApplication.getInstance(), "内容不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	/* 页面 底部 滚动的 下拉listener */
	ScrollViewForScroll.OnBottomListener myScrollViewBottomListener = new ScrollViewForScroll.OnBottomListener() {
		@Override
		public void onBottom(Boolean isBottom) {
			// Only the open tab pages, and only when the server said another page exists and no
			// list task is running; "refresh" makes the task append rather than replace.
			if(isBottom && !loading){
				if(mFundType == 2 && mDynamicHasNext){
					showDialog(getResources().getString(R.string.tips_loading));
					new getDynamicTask().execute("refresh");
				}else if(mFundType == 3 && mDonationHasNext){
					showDialog(getResources().getString(R.string.tips_loading));
					new getDonationRecordTask().execute("refresh");
				}
			}
		}
	};
	
    /* scrollview滑动 监听*/
    ScrollViewForScroll.OnScrollListener myScrollListener = new ScrollViewForScroll.OnScrollListener() {
        @Override
        public void onScrolld(int x, int y) {
        	// Once the scroll offset reaches selectTypeLayoutTop, the strip moves into the
        	// floating bar; above it, the strip goes back to its inline parent. The parent checks
        	// make sure each move happens once per crossing.
        	if (y >= selectTypeLayoutTop){
            	if(mFundSelectTypeLayout.getParent() != mTopFloat){
            		mFundSelectParent.removeView(mFundSelectTypeLayout);
            		mTopFloat.addView(mFundSelectTypeLayout);
					mTopFloatParent.setVisibility(View.VISIBLE);
            	}
            }else{
            	if(mFundSelectTypeLayout.getParent() != mFundSelectParent){
            		mTopFloat.removeView(mFundSelectTypeLayout);
					mTopFloatParent.setVisibility(View.GONE);
            		mFundSelectParent.addView(mFundSelectTypeLayout);
            	}
            }
        }
    };

	/* 获取众筹详情 */
	class getFundDetailTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// A new FundApi goes into the shared field here; onPostExecute reads the parsed
			// FundData back from it.
			fundApi = new FundApi();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return fundApi.fundDetailGet(projectNo);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissDialog();
			
			// Success is signalled by the exact string "Request Success"; any other result is
			// shown as a toast.
			if (result.equals("Request Success")) {
				mFundDetailData = fundApi.getFundData();
				if(mFundDetailData!=null){
					// The loaded detail is also kept in TabMainFundFragment's static field, for
					// use by that screen.
					TabMainFundFragment.mTmpFundData = mFundDetailData;

					setFundDetailView();
				}
			} else {
				Toast.makeText(mInstance, result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/* 获取动态 */
	class getDynamicTask extends AsyncTask<String, String, String> {
		/**
		 * "refresh" means the page is appended; anything else replaces the list.
		 */
		private String requestType = null; // 刷新、初始获取

		@Override
		protected void onPreExecute() {
			fundApi = new FundApi();
			loading = true;

			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_item_dynamic");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Only a first parameter equal to "refresh" changes the request type; no parameter
			// means a replacing load.
			if (params != null && params.length > 0) {
				if (params[0].equals("refresh")) {
					requestType = "refresh";
				}
			}
			String owerUserId = "";
			try {
				// In mode 1 the request is limited to the project launcher's posts; a missing user
				// leaves the filter empty, which asks for all posts.
				if(mDynamicViewType == 1){
					UserData owerData = mFundDetailData.getUserVo();
					if(owerData != null){
						owerUserId = owerData.getUserObjId();
					}
				}
			} catch (Exception e) {
			}
			
			// The shared cursor decides the page: null or empty requests the start, and a remoteId
			// requests the posts after it.
			return fundApi.fundDynamicListGet(projectNo, mDynamicLastId, owerUserId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("Request Success")) {
				mDynamicHasNext = fundApi.hasNextPage();
				
				List<DynamicData> dynamicDatas = fundApi.getDynamicDatas();
				// A first-page load in filtered mode clears the list even when the page comes back
				// empty, so an empty result shows the empty tip.
				if(mDynamicViewType == 1 && StringUtil.isEmpty(mDynamicLastId)){
					mDynamicList.clear();
				}
				if (dynamicDatas != null && !dynamicDatas.isEmpty()) {
					// The last post's remoteId becomes the next cursor; an empty page leaves both
					// the cursor and the list unchanged.
					mDynamicLastId = dynamicDatas.get(dynamicDatas.size()-1).getRemoteId();
					if ("refresh".equals(requestType)) {
						mDynamicList.addAll(dynamicDatas);
					} else {
						mDynamicList.clear();
						mDynamicList.addAll(dynamicDatas);
					}

				}

				mFundDetailListViewViewAdminTv.setVisibility(View.VISIBLE);
				refreshViewAdminUI();
			} else {
				Toast.makeText(mInstance, result, Toast.LENGTH_SHORT).show();
			}
			// The adapter is redrawn in mode 0 (posts) after both success and failure, so an error
			// still shows whatever list is held.
			mFundDetailAdapter.refreshAdapter(0, mFundDetailData, mDynamicList, mDonationList);
			
			try {
				mFundDetailListViewViewAdminTv.setVisibility(View.VISIBLE);
				// The filter button is hidden only in all-posts mode with no posts, the same rule
				// selectFundType applies.
				if(mDynamicViewType == 0
						&&(mDynamicList == null || mDynamicList.size() == 0) ){
					mFundDetailListViewViewAdminTv.setVisibility(View.GONE);
				}

				
				mFundDetailBottomLayout.setVisibility(View.VISIBLE);
				mFundDetailOperation.setText(getResources().getString(R.string.fund_detail_dynamic_publish));
				
				mFundDetailListViewLayout.setVisibility(View.VISIBLE);
				mFundDetailDesc.setVisibility(View.GONE);
			} catch (Exception e) {
			}

			if(mDynamicList == null || mDynamicList.isEmpty()){
				mFundEmptyTip.setText("暂无数据");
				mFundEmptyTip.setVisibility(View.VISIBLE);
			}else{
				mFundEmptyTip.setVisibility(View.GONE);
			}
			
			// After the list changes, the floating strip is returned inline if the list is now
			// three posts or fewer.
			showOrHideTopFloat(2);
			
			dismissDialog();
			loading = false;
		}
	}

	/* 获取 捐赠记录 */
	class getDonationRecordTask extends AsyncTask<String, String, String> {
		private String requestType = null; // 刷新、初始获取

		@Override
		protected void onPreExecute() {
			fundApi = new FundApi();
			loading = true;

			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_list_item_record");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			if (params != null && params.length > 0) {
				if (params[0].equals("refresh")) {
					requestType = "refresh";
				}
			}
			// The page requested is mDonationCurrentPage + 1; after the receiver resets the
			// counter to 0, that is page 1.
			return fundApi.fundRecordListGet(projectNo, mDonationCurrentPage + 1);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("Request Success")) {
				mDonationHasNext = fundApi.hasNextPage();
				// The unthanked count is replaced by the server's value on every successful page.
				mDonationUnThxNum = fundApi.getUnThxNum();
				
				List<FundRecordData> fundRecordDatas = fundApi.getFundRecordList();
				if (fundRecordDatas != null && !fundRecordDatas.isEmpty()) {
					if ("refresh".equals(requestType)) {
						mDonationList.addAll(fundRecordDatas);
					} else {
						mDonationList.clear();
						mDonationList.addAll(fundRecordDatas);
					}
					// The page counter advances only when records came back, so an empty page is
					// asked for again next time.
					mDonationCurrentPage += 1;
				}
			} else {
				Toast.makeText(mInstance, result + "", Toast.LENGTH_SHORT).show();
			}
			
			try {
				mFundDetailListViewLayout.setVisibility(View.VISIBLE);
				mFundDetailDesc.setVisibility(View.GONE);
				
				mFundDetailAdapter.setUnThxNum(mDonationUnThxNum);
				mFundDetailAdapter.refreshAdapter(1, mFundDetailData, mDynamicList, mDonationList);
				// As in selectFundType, the thank-everyone bar is only for the launcher with
				// unthanked donors; its click handler is set again here.
				if(mFundDetailData.isLauncher() && mDonationUnThxNum > 0){
					mFundDetailBottomLayout.setVisibility(View.VISIBLE);
					mFundDetailOperation.setText(getResources().getString(R.string.fund_dynamic_donation_sms, mDonationUnThxNum));
					mFundDetailBottomLayout.setOnClickListener(myOnClickListener);
				}else{
					mFundDetailBottomLayout.setVisibility(View.GONE);
				}
				
				if(mDonationList == null || mDonationList.isEmpty()){
					mFundEmptyTip.setText("暂无筹款记录");
					mFundEmptyTip.setVisibility(View.VISIBLE);
				}else{
					mFundEmptyTip.setVisibility(View.GONE);
				}
				
				showOrHideTopFloat(3);
			} catch (Exception e) {
			}

			dismissDialog();
			loading = false;
		}
	}

	/**
	 * A bottom sheet that opens as soon as it is constructed. It dims the activity to 40% opacity
	 * while open and restores full opacity in its dismiss listener.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.forward_item_popupwindows, null);
			setAnimationStyle(R.style.custom_popupwindow_push_style);
			setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);

				}
			});

			TextView shareLineTv = (TextView) view.findViewById(R.id.forward_item_share_line);
			LinearLayout shareLl = (LinearLayout) view.findViewById(R.id.forward_item_share);

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// An empty BitmapDrawable background is set so that outside touches and the back key
			// can dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			// Dimming is applied after showAtLocation, and the dismiss listener above puts alpha
			// back to 1.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			update();

			Button dynamicBtn = (Button) view.findViewById(R.id.forward_item_dynamic);
			Button groupBtn = (Button) view.findViewById(R.id.forward_item_group);
			Button friendBtn = (Button) view.findViewById(R.id.forward_item_friend);
			Button cancelBtn = (Button) view.findViewById(R.id.forward_item_cancel);
			dynamicBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the in-app forward dialog and closes this sheet.
					showForwardDyn();
					dismiss();

				}
			});
			groupBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The group and friend buttons build the same ForwardBean from the share
					// fields and the project number; only the selectType passed to
					// SelectFriendOrGroupActivity differs.
					Intent intent = new Intent(mInstance, SelectFriendOrGroupActivity.class);
					intent.putExtra("selectType", ConstData.GROUP_TYPE);
					ForwardBean forwardBean = new ForwardBean();
					forwardBean.setId(projectNo);
					forwardBean.setTitle(mFundDetailData.getShareTitle());
					forwardBean.setContent(mFundDetailData.getShareContent());
					forwardBean.setUrl(mFundDetailData.getShareUrl());
					forwardBean.setImg(mFundDetailData.getSharePhoto());
					forwardBean.setType(String.valueOf(ConstData.FUND_LINK_TYPE));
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
					Intent intent = new Intent(mInstance, SelectFriendOrGroupActivity.class);
					intent.putExtra("selectType", ConstData.FRIEND_TYPE);
					ForwardBean forwardBean = new ForwardBean();
					forwardBean.setId(projectNo);
					forwardBean.setTitle(mFundDetailData.getShareTitle());
					forwardBean.setContent(mFundDetailData.getShareContent());
					forwardBean.setUrl(mFundDetailData.getShareUrl());
					forwardBean.setImg(mFundDetailData.getSharePhoto());
					forwardBean.setType(String.valueOf(ConstData.FUND_LINK_TYPE));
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
			
			// The external share row is made visible explicitly, since this layout is shared with
			// other screens.
			shareLineTv.setVisibility(View.VISIBLE);
			shareLl.setVisibility(View.VISIBLE);
			
			ImageView shareQzone = (ImageView) view.findViewById(R.id.forward_to_qzone);
			shareQzone.setOnClickListener(
					new android.view.View.OnClickListener() {

						public void onClick(View view) {
							// Each external target builds a ShareModel from the share title, text,
							// URL and photo and passes ShareSdkUtil a platform name; the three
							// targets differ only in that name.
							ShareModel shareModel = new ShareModel(mFundDetailData.getShareTitle(), mFundDetailData.getShareContent(), mFundDetailData.getShareUrl(), mFundDetailData.getSharePhoto());
							ShareSdkUtil shareUtil = new ShareSdkUtil();
							shareUtil.share(mInstance, "QQ", shareModel);
							dismiss();
						}
					});
			
			ImageView shareWechat = (ImageView) view.findViewById(R.id.forward_to_wechat);
			shareWechat.setOnClickListener(
					new android.view.View.OnClickListener() {

						public void onClick(View view) {
							ShareSdkUtil shareUtil = new ShareSdkUtil();
							ShareModel shareModel = new ShareModel(mFundDetailData.getShareTitle(), mFundDetailData.getShareContent(), mFundDetailData.getShareUrl(), mFundDetailData.getSharePhoto());
							shareUtil.share(mInstance, "Wechat", shareModel);
							dismiss();
						}
					});
			
			ImageView shareMoment = (ImageView) view.findViewById(R.id.forward_to_moment);
			shareMoment.setOnClickListener(
					new android.view.View.OnClickListener() {

						public void onClick(View view) {
							ShareSdkUtil shareUtil = new ShareSdkUtil();
							ShareModel shareModel = new ShareModel(mFundDetailData.getShareTitle(), mFundDetailData.getShareContent(), mFundDetailData.getShareUrl(), mFundDetailData.getSharePhoto());
							shareUtil.share(mInstance, "WechatMoments", shareModel);
							dismiss();
						}
					});

			// The fourth share icon is reused as a "more" entry with its own image and label.
			ImageView moreIv = (ImageView) view.findViewById(R.id.forward_to_sina);// 其他设置
			moreIv.setImageResource(R.drawable.share_more);
			TextView moreTv = (TextView) view.findViewById(R.id.forward_to_sina_text);
			moreTv.setText(resourceString(R.string.forward_to_more));
			
			moreIv.setOnClickListener(
					new android.view.View.OnClickListener() {

						public void onClick(View view) {
							Intent sendIntent = new Intent();  
							sendIntent.setAction(Intent.ACTION_SEND);  
							// The system share chooser gets one plain-text string: a fixed prefix,
							// the share title in brackets, the share text and the share URL.
							sendIntent.putExtra(Intent.EXTRA_TEXT, "@病友帮   [" + mFundDetailData.getShareTitle() + "]" + mFundDetailData.getShareContent() + "  " + mFundDetailData.getShareUrl());  
							sendIntent.setType("text/plain");  
							startActivity(Intent.createChooser(sendIntent, "选择分享"));
							dismiss();
						}
					});

		}
	}

	// 收藏状态切换
	AsyncRequestListener myAsyncListener = new AsyncRequestListener() {

		// Flips isCollected only on success, so the next popup shows the opposite label; errors
		// leave the state unchanged.
		@Override
		public void requestSuccess(String result) {

			isCollected = !isCollected;
		}

		@Override
		public void requestError(String result) {

		}
	};
	
	public class DetailRefreshRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the detail. Then only the open list tab is reset to its first page and
			// reloaded; switching later to the other list tab shows that tab's cached data.
			new getFundDetailTask().execute();

			if(mFundType == 3){
				mDonationCurrentPage = 0;
				new getDonationRecordTask().execute();
			}else if(mFundType == 2){
				mDynamicLastId = "";
				new getDynamicTask().execute();
			}
		}
	}

	/* Webview 添加js脚本，使调用android自己提供的方法 */
	public class JavaScriptObject {
		Context mContxt;

		public JavaScriptObject(Context c) {
			mContxt = c;
		}

		/* 预览图片*/
		@JavascriptInterface
		public void previewImageAndroid(String name) {
			// Records the image URL and a pending preview; myRunnable opens it after the delay.
			// Each call sets running again, so several calls within the delay lead to previews of
			// the last URL recorded.
			running = true;
			mHandleType = 1;
			imageUrl = name;
			handler.postDelayed(myRunnable, 300); // 延迟一定时间，识别是图片单击还是双击
		}
		
	}

	private String imageUrl = "";// 图片预览

	private Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			// The running flag is cleared before use, so each scheduled run opens at most one
			// preview. An empty URL shows a failure toast instead.
			if (running) {
				running = false;
				if (mHandleType == 1) {// 预览图片
					if (StringUtil.isEmpty(imageUrl)) {
						Toast.makeText(getApplicationContext(), "获取图片信息失败", Toast.LENGTH_SHORT).show();
					} else {
						// The preview screen receives a one-item array and starts at index 0.
						String[] urls = new String[] { imageUrl };
						Intent intent = new Intent(mInstance, PVImagePagerActivity.class);
						intent.putExtra("image_urls", urls);
						intent.putExtra("image_index", 0);
						startActivity(intent);
					}
				}
			}
		}
	};

	/* 告知网站 wenview 控件各种 客户端事件*/
	public class myViewWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重载函数，使操作不发送到系统
			// Non-http(s) links, including a null URL, are consumed by returning true and never
			// loaded. http and https links are loaded into this same WebView.
			if (!isWebScheme(url)) {
				return true;
			}
			view.loadUrl(url);
			return false;
		}

		private boolean isWebScheme(String url) {
			if (url == null) {
				return false;
			}
			String scheme = Uri.parse(url).getScheme();
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	
	/* 发布对与某一动态的回复*/
	class DynamicReplyPostAsyncTask extends AsyncTask<String, String, String> {
		ReplyApi replyApi = new ReplyApi();
		String remoteId;
		String userId; // 被回复者的id
		/* 回复内容 */
		String content;
		/**
		 * Index of the replied post in mDynamicList, found in doInBackground; getReplyPosition
		 * falls back to 0 when the id is not in the list.
		 */
		int pos = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_item_reply");
		}

		@Override
		protected String doInBackground(String... params) {
			// Parameters must arrive as remoteId, replied-to user id, content; fewer than three
			// throws.
			remoteId = params[0];
			userId = params[1];
			content = params[2];
			pos = getReplyPosition(remoteId);
			// The reply is sent with the fixed type value 2 and the replied-to user id.
			return replyApi.replyPost(remoteId, content, 2, userId);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (result.equals("Request Success")) {
				ReplyData data = replyApi.getReplyData();
				if (data != null) {
					// On success, the post's reply count goes up by one and the new reply is put
					// first in its reply list, before the adapter redraws.
					mDynamicList.get(pos).setReplyNum(mDynamicList.get(pos).getReplyNum() + 1);
					mDynamicList.get(pos).getReplyList().add(0, data);
				}

				mEditTextContent.setText("");
				closeInputMethod(mEditTextContent);
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);

				mFundDetailAdapter.refreshAdapter(0, mFundDetailData, mDynamicList, mDonationList);
				
				Toast.makeText(BaseApplication.getInstance(), "发表成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells other screens to refresh the project list item once this screen is destroyed.
		Intent intent = new Intent("BROADCAST_FUND_LIESTITEM_REFRESH");
		sendBroadcast(intent);
		
		try {
			// Unregisters the receiver and then tears down the WebView: it loads a blank page,
			// stops loading, drops both clients and destroys it. Any exception here is ignored.
			unregisterReceiver(mDetailRefreshRecevier);
			
			mFundDetailDesc.clearCache(false);
			mFundDetailDesc.loadUrl("about:blank");
			mFundDetailDesc.stopLoading();
			mFundDetailDesc.setWebChromeClient(null);
			mFundDetailDesc.setWebViewClient(null);
			mFundDetailDesc.destroy();
			mFundDetailDesc = null;
		} catch (Exception e) {
		}
	}
	
}
