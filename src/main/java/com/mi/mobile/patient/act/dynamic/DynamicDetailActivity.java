/*
 * Shows one dynamic post, chosen by the "remote_id" intent extra, with its replies in a
 * pull-to-refresh list, and lets the user reply, praise and forward it. Loading is chained:
 * InfoGetAsyncTask fetches the post and, on success, starts ReplyListGetAsyncTask, whose replies
 * go into mData4Show and are attached to mInfoData before the adapter is built or notified. The
 * bottom area switches between the three action buttons (mBottomShowRl) and a reply bar with an
 * emoji pager (mBottomReplyLL), and touches on the window or list fold the bar away again. The
 * static mDynamicDetailInstance keeps a single live screen, and updateReceiver, registered in
 * onCreate and unregistered in onDestroy, raises the forward count.
 */
package com.mi.mobile.patient.act.dynamic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.forward.ForwardBean;
import com.mi.mobile.patient.act.forward.ParseForwardJson;
import com.mi.mobile.patient.act.forward.SelectFriendOrGroupActivity;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.DynamicApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.ForwardPostAsyncTask;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.view.dialog.WaitingDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener so that a pull-down reloads the post and its first reply page,
 * and a pull-up appends the next page of replies.
 */
public class DynamicDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Broadcast action that updateReceiver listens for; each broadcast received adds one to the
	 * forward count shown in the bottom bar.
	 */
	public static final String UPDATE_FORWARD_COUNT_ACTION = "update_dynamic_forward_count";
	/**
	 * Latest created screen. onCreate finishes any earlier one before replacing it, and onDestroy
	 * clears it only while it still points at itself, so a late destroy of an older screen leaves
	 * the newer reference in place.
	 */
	public static DynamicDetailActivity mDynamicDetailInstance;
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private XListView mInfoXLv;
	private Context mContext;
	/**
	 * The post being shown. It is null until InfoGetAsyncTask succeeds, and after that it is never
	 * null, because an empty DynamicData replaces a missing API result.
	 */
	private DynamicData mInfoData;
	/**
	 * Replies in display order: cleared on a full reload, appended on paging, and a newly posted
	 * reply is inserted at index 0. This same list object is handed to mInfoData.setReplyList, so
	 * the adapter sees the changes once it is notified.
	 */
	private List<ReplyData> mData4Show = new ArrayList<ReplyData>();
	private RelativeLayout mBottomReplyRl;
	private RelativeLayout mBottomPraiseRl;
	private RelativeLayout mBottomResaveRl;
	private TextView mBottomReplyTv;
	private TextView mBottomPraiseTv;
	private TextView mBottomResaveTv;
	private ImageView mBottomReplyIv;
	private ImageView mBottomPraiseIv;
	private ImageView mBottomResaveIv;
	private DynamicDetailAdapter mAdapter;
	/**
	 * Row of the three action buttons; it is visible exactly when the reply bar mBottomReplyLL is
	 * gone, and the reverse.
	 */
	private RelativeLayout mBottomShowRl;
	private LinearLayout mBottomReplyLL;
	private PasteEditText mEditTextContent;
	private Button buttonSend;// 发送按钮
	private ImageView iv_emoticons_normal;

	private ImageView iv_emoticons_checked;
	private LinearLayout emojiIconContainer;
	private ViewPager expressionViewpager;// 表情
	private InputMethodManager manager;
	private List<String> reslist;
	/**
	 * Id of the post, used by every request, by the praise broadcast and by isSameReply.
	 */
	private String mRemoteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The previous screen is finished before this one sets itself as the instance, so only one
		// detail screen stays open.
		if (null != mDynamicDetailInstance) {
			mDynamicDetailInstance.finish();
		}
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_dynamic_detail);
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
				"dynamic_item_detail");
		mContext = this;
		// Read before the views are set up and before the load task starts, because doInBackground
		// reads mRemoteId on the worker thread.
		mRemoteId = getIntent().getStringExtra("remote_id");
		findViews();
		setViews();
		// Starts the load chain: the post first, then its first page of replies.
		new InfoGetAsyncTask().execute();

		IntentFilter filter = new IntentFilter(UPDATE_FORWARD_COUNT_ACTION);
		registerReceiver(updateReceiver, filter);
		
		// Assigned last, so the check at the top of onCreate still sees the earlier screen.
		mDynamicDetailInstance = this;
	}

	/**
	 * Builds the 35 emoji names and must run before getGridChildView, which splits reslist into
	 * two pages of 20 and 15. It also hides the keyboard at start, and showCommentView opens it
	 * explicitly later.
	 */
	private void initData() {
		// 表情list
		reslist = getExpressionRes(35);
		// 初始化表情viewpager
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	private void findViews() {
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mInfoXLv = (XListView) findViewById(R.id.dynamicdetail_mlv);
		mBottomReplyRl = (RelativeLayout) findViewById(R.id.dynamic_detail_bottom_btn_1_rl);
		mBottomPraiseRl = (RelativeLayout) findViewById(R.id.dynamic_detail_bottom_btn_2_rl);
		mBottomResaveRl = (RelativeLayout) findViewById(R.id.dynamic_detail_bottom_btn_3_rl);
		mBottomReplyTv = (TextView) findViewById(R.id.dynamic_detail_bottom_btn_1_tv);
		mBottomPraiseTv = (TextView) findViewById(R.id.dynamic_detail_bottom_btn_2_tv);
		mBottomResaveTv = (TextView) findViewById(R.id.dynamic_detail_bottom_btn_3_tv);
		mBottomReplyIv = (ImageView) findViewById(R.id.dynamic_detail_bottom_btn_1_iv);
		mBottomPraiseIv = (ImageView) findViewById(R.id.dynamic_detail_bottom_btn_2_iv);
		mBottomResaveIv = (ImageView) findViewById(R.id.dynamic_detail_bottom_btn_3_iv);
		mBottomShowRl = (RelativeLayout) findViewById(R.id.helpinfo_item_reply_6_rl);
		mBottomReplyLL = (LinearLayout) findViewById(R.id.helpinfo_bottom_reply_ll);
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		buttonSend = (Button) findViewById(R.id.btn_send);
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);

	}

	@SuppressLint("ClickableViewAccessibility")
	private void setViews() {
		mTopTitleTv.setText(resourceString(R.string.help_detail_title));
		mTopBackBtn.setOnClickListener(onClick);

		// Load-more stays off until a reply page reports hasNextPage.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);

		mBottomReplyRl.setOnClickListener(onClick);
		mBottomPraiseRl.setOnClickListener(onClick);
		mBottomResaveRl.setOnClickListener(onClick);
		// initData depends on findViews having already located expressionViewpager.
		initData();
		mBottomShowRl.setOnClickListener(onClick);
		buttonSend.setOnClickListener(onClick);
		iv_emoticons_normal.setOnClickListener(onClick);
		iv_emoticons_checked.setOnClickListener(onClick);
		// Tapping the text field brings the keyboard up, so the emoji panel is hidden and the
		// toggle icon returns to its normal state.
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
			}
		});
		// A touch anywhere on the window collapses the reply bar: the keyboard closes, the action
		// buttons come back and the emoji panel hides. Returning false lets the touch carry on to
		// its normal handling.
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						closeInputMethod(v);
						mBottomShowRl.setVisibility(View.VISIBLE);
						mBottomReplyLL.setVisibility(View.GONE);
						emojiIconContainer.setVisibility(View.GONE);
						return false;
					}
				});
		// The same collapse is wired to the list, so touching or scrolling the replies also folds
		// the reply bar away.
		mInfoXLv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeInputMethod(v);
				mBottomShowRl.setVisibility(View.VISIBLE);
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.dynamic_detail_bottom_btn_1_rl:
				// When the tourist check returns true, this click does nothing more here; the same
				// guard fronts praise, forward and send.
				if(BaseApplication.getInstance().isTouristLogonMode( DynamicDetailActivity.this, "")){
					
				}else{
				// Opens the bar with an empty hint. mReplyUserId is reset to "", which is the
				// value DynamicReplyAsyncTask sends and the value showCommentView compares through
				// isSameReply.
				mReplyUserId = "";
				showCommentView("");
				}
				break;
			case R.id.dynamic_detail_bottom_btn_2_rl:
				if(BaseApplication.getInstance().isTouristLogonMode( DynamicDetailActivity.this, "")){
					
				}else{
				// Praising needs a loaded post. If the post is already praised, a toast is shown
				// and no request is sent.
				if (mInfoData == null) {
					break;
				}
				if (mInfoData.isPraised()) {
					Toast.makeText(BaseApplication.getInstance(),
							"您已赞过了", Toast.LENGTH_SHORT).show();
					break;
				}
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
						"dynamic_item_praise");
				// The task is given the static instance, which is this screen while it is the live
				// one.
				OptionAsyncTask optionAsyncTask = new OptionAsyncTask(mDynamicDetailInstance);
				optionAsyncTask.setAsyncRequestListener(new AsyncRequestListener(){

					@Override
					public void requestSuccess(String result) {
						// Runs after the server accepts the praise. It marks the post praised,
						// adds one to the count, puts the current user's nick at the head of the
						// praise list and redraws the list and the bottom bar. It then broadcasts
						// BROADCAST_UPDATE_DYNAMIC_REFRESH with remoteId and option_type 0 for any
						// receiver of that action.
						mInfoData.setPraised(true);
						mInfoData.setPraiseHNum(mInfoData.getPraiseHNum() + 1);
						UserData user = new UserData();
						user.setNick(PreferenceUtils.getInstance().getNickName());
						mInfoData.getPraiseUserList().add(0, user);
						refreshListView();
						refreshBottomView();
						Intent intent = new Intent(
								"BROADCAST_UPDATE_DYNAMIC_REFRESH");
						intent.putExtra("remoteId", mRemoteId);
						intent.putExtra("option_type", 0);
						sendBroadcast(intent);
					}

					// A failed praise changes no local state, so the button can be pressed again.
					@Override
					public void requestError(String error) {
						
					}
				    
				});
				optionAsyncTask.execute(mRemoteId, "1", "6");
				}
				break;
			case R.id.dynamic_detail_bottom_btn_3_rl:
				if(BaseApplication.getInstance().isTouristLogonMode( DynamicDetailActivity.this, "")){
					
				}else{
				
				// The keyboard is hidden before the forward popup slides up.
				closeInputMethod(v);
				if (mInfoData == null) {
					break;
				}
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
						"dynamic_item_share");
                showForwardWindow(mBottomResaveRl);
				}
				break;
			case R.id.iv_emoticons_normal: // 点击显示表情框
				// Showing the emoji panel swaps the toggle icons and closes the keyboard, so the
				// panel takes the keyboard's place.
				iv_emoticons_normal.setVisibility(View.INVISIBLE);
				iv_emoticons_checked.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.VISIBLE);
				closeInputMethod(v);
				break;
			case R.id.iv_emoticons_checked: // 点击隐藏表情框
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
				break;
			case R.id.btn_send:	
				if(BaseApplication.getInstance().isTouristLogonMode( DynamicDetailActivity.this, "")){
					
				}else{
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
						"dynamic_item_reply");
				// Only an empty string is refused, with a toast. Any other text is posted by
				// DynamicReplyAsyncTask.
				String content = mEditTextContent.getText().toString();
				if (content == null || content.equals("")) {
					Toast.makeText(BaseApplication.getInstance(),
							"内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					new DynamicReplyAsyncTask().execute(content);
				}
				}
			default:
				break;
			}
		}
	};
	/**
	 * Reply target sent with the next reply. Both the bottom reply button and a successful reply
	 * reset it to "".
	 */
	private String mReplyUserId = "";

	/**
	 * If BaseApplication.isSameReply reports a different target, the draft is cleared and the hint
	 * replaced; otherwise the draft text is kept. The reply bar then replaces the action row and
	 * takes focus. showSoftInput is posted so it runs after that visibility change has been
	 * processed.
	 */
	private void showCommentView(String hintText) {
		if (!BaseApplication.isSameReply(mRemoteId, mReplyUserId)) {
			mEditTextContent.setText("");
			if (null == hintText || hintText.equals("")) {
				mEditTextContent.setHint("");
			} else {
				mEditTextContent.setHint(hintText);
			}
		}
		mBottomShowRl.setVisibility(View.GONE);
		mBottomReplyLL.setVisibility(View.VISIBLE);
		mBottomReplyLL.requestFocus();
		mEditTextContent.requestFocus();
		mBottomReplyLL.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditTextContent
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditTextContent, 0);
			}
		});
	}

	/**
	 * Stops both list spinners and stamps the refresh time. ReplyListGetAsyncTask calls it whether
	 * its request succeeds or fails.
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		// A pull-down repeats the whole chain, fetching the post and then the reply list with type
		// "0".
		new InfoGetAsyncTask().execute();
	}

	@Override
	public void onLoadMore() {
		// The remote id of the last shown reply is the paging key. Type "2" makes
		// ReplyListGetAsyncTask append to mData4Show instead of clearing it.
		String lastId = mData4Show.get(mData4Show.size() - 1).getRemoteId();
		new ReplyListGetAsyncTask().execute(lastId, "2");
	}

	/**
	 * 刷新底部按钮的状态和数字
	 */
	private void refreshBottomView() {
		// Each label shows a count only when it is nonzero: for example, 3 replies gives "评论(3)"
		// and 0 replies gives "评论".
		if (mInfoData != null) {
			if (mInfoData.getReplyNum() == 0) {
				mBottomReplyTv.setText("评论");
			} else {
				mBottomReplyTv.setText("评论" + "(" + mInfoData.getReplyNum()
						+ ")");
			}
			if (mInfoData.getPraiseHNum() == 0) {
				mBottomPraiseTv.setText("点赞");
			} else {
				mBottomPraiseTv.setText("点赞" + "("
						+ mInfoData.getPraiseHNum() + ")");
			}
			if (mInfoData.getResaveNum() == 0) {
				mBottomResaveTv.setText("转发");
			} else {
				mBottomResaveTv.setText("转发" + "(" + mInfoData.getResaveNum()
						+ ")");
			}
			// The praise icon follows isPraised, so it flips as soon as a praise succeeds.
			if (mInfoData.isPraised()) {
				mBottomPraiseIv.setImageResource(R.drawable.icon_praise_yes_38);
			} else {
				mBottomPraiseIv.setImageResource(R.drawable.icon_praise_no_38);
			}
			mBottomResaveIv.setImageResource(R.drawable.icon_share_39);
		}
	}

	/**
	 * 刷新列表视图
	 */
	private void refreshListView() {
		// The adapter is built once, with the mInfoData of that moment, the reply bar and the text
		// field. Later calls only notify it and do not pass it a newer mInfoData object.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new DynamicDetailAdapter(this, mInfoData,
					mBottomReplyLL, mEditTextContent);
			mInfoXLv.setAdapter(mAdapter);
		}
	}

	/**
	 * 异步请求，获取动态详情
	 */
	private class InfoGetAsyncTask extends
			AsyncTask<String, String, String> {

		/**
		 * A new API object per task, because its result (getDynamicInfo, getResponseCode) is read
		 * back from the same object in onPostExecute.
		 */
		DynamicApi infoApi = new DynamicApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is dismissed in onPostExecute whatever the result.
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			return infoApi.dynamicDetailGet(mRemoteId);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// Success is the exact string "Request Success"; any other result string is shown to
			// the user as a toast.
			if (result.equals("Request Success")) {
				mInfoData = infoApi.getDynamicInfo();
				if (mInfoData == null) {
					// The empty DynamicData keeps later tasks and handlers from meeting a null
					// post after a successful load.
					mInfoData = new DynamicData();
				}
				refreshBottomView();
				// The reply list starts only after the post is in place, because its onPostExecute
				// writes into mInfoData. lastId "" with type "0" clears the list first.
				new ReplyListGetAsyncTask().execute("", "0");
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				// A response code of 500 closes the screen instead of leaving an empty detail
				// view.
				if (infoApi.getResponseCode() == 500) {
					finish();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 异步请求，获取回答列表
	 */
	private class ReplyListGetAsyncTask extends AsyncTask<String, String, String> {

		ReplyApi infoApi = new ReplyApi();
		/**
		 * Set from params[1] in doInBackground. Types 0 and 1 replace the shown replies, and any
		 * other value appends to them.
		 */
		int refreshType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			refreshType = Integer.valueOf(params[1]);
			return infoApi.replyListGet(mRemoteId,"" + lastId);
		}

		@Override
		protected void onPostExecute(String result) {
			onLoad();
			// On failure the shown list is left unchanged; onLoad has already stopped the
			// spinners.
			if (result.equals("Request Success")) {
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				default:
					break;
				}

				List<ReplyData> beans = infoApi.getReplys();
				if (beans != null && beans.size() > 0) {
					for (int i = 0; i < beans.size(); i++) {
						mData4Show.add(beans.get(i));
					}
				}
				
				// The accumulated list is reattached after every page, so mInfoData always holds
				// every reply shown.
				mInfoData.setReplyList(mData4Show);
				
				// Pull-up loading is enabled only while the server reports another page.
				if (infoApi.hasNextPage()) {
					mInfoXLv.setPullLoadEnable(true);
				} else {
					mInfoXLv.setPullLoadEnable(false);
				}
				
				refreshListView();
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 评论
	 */
	private class DynamicReplyAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * One API object per reply attempt; getReplyData is read back from it after posting.
		 */
		ReplyApi replyApi = new ReplyApi();
		WaitingDialog waitingDlg = null;
		String content = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitingDlg = new WaitingDialog(mContext, BaseApplication
					.getInstance().getResources()
					.getString(R.string.waiting_dlg_loading_text));
			waitingDlg.showDlg();
		}

		@Override
		protected String doInBackground(String... params) {
			content = params[0];
			// mReplyUserId is read on the worker thread at send time. The 2 is passed to replyPost
			// as it stands.
			return replyApi.replyPost(mRemoteId, content, 2, mReplyUserId);
		}

		@Override
		protected void onPostExecute(String result) {
			if (waitingDlg != null) {
				waitingDlg.closeDlg();
			}
			if (result.equals("Request Success")) {
				// After a successful post the target resets. The reply count rises only when the
				// server returned the new reply, and that reply is placed first in the list.
				mReplyUserId = "";
				ReplyData data = replyApi.getReplyData();
				if (data != null) {
					if (mInfoData != null) {
						mInfoData.setReplyNum(mInfoData.getReplyNum() + 1);
					}
					mData4Show.add(0, data);
				}
				if (mInfoData != null) {
					mInfoData.setReplyList(mData4Show);
				}
				// The screen returns to its resting state: keyboard closed, text cleared, action
				// row shown and emoji panel hidden.
				closeInputMethod(mEditTextContent);
				mEditTextContent.setText("");
				mBottomShowRl.setVisibility(View.VISIBLE);
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				// If the adapter exists it is notified here and again by refreshListView. If it
				// does not yet exist, refreshListView creates it as long as the post is loaded.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				if (mInfoData != null) {
					refreshListView();
				}
				refreshBottomView();
				Toast.makeText(BaseApplication.getInstance(),
						"评论成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseApplication.getInstance(),
						result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup order: clear the shown replies, stop shared playback, unregister the receiver
		// registered in onCreate, and release the static reference only if it is still this
		// screen.
		mData4Show.clear();
		try {
			if (BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		if (mDynamicDetailInstance == this) {
			mDynamicDetailInstance = null;
		}
	}

	/**
	 * Builds one emoji grid page. Page 1 gets reslist entries 0–19 (ee_1 to ee_20), page 2 gets
	 * entries 20–34 (ee_21 to ee_35), and each page ends with a "delete_expression" cell, so the
	 * pages have 21 and 16 cells. Any other i yields only the delete cell.
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// An emoji cell uses reflection to read the public static String field of
					// SmileUtils named after the cell (for example ee_1). It then appends that
					// value to the field as smiley-rendered text.
					if (filename != "delete_expression") {
						// 表情消息
						Class<?> clz = Class
								.forName("com.mi.mobile.patient.hxutils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								DynamicDetailActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						// Delete works on the text before the cursor. If the part from the last
						// "[" up to the cursor is a known smiley key, the whole token is removed;
						// otherwise one character is removed. For example, with "hi[x]" and the
						// cursor at 5, i is 2, so positions 2 to 5 go if "[x]" is a key, else only
						// position 4.
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							int selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							// With the cursor at 0 there is nothing before it to delete, so
							// nothing changes.
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent
												.getEditableText()
												.delete(i,
														selectionStart);
									else
										mEditTextContent
												.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									mEditTextContent
											.getEditableText()
											.delete(selectionStart - 1,
													selectionStart);
								}
							}
						}

					}
				} catch (Exception e) {
					// Any failure, including a missing SmileUtils field, is printed, and the tap
					// has no effect.
					e.printStackTrace();
				}

			}
		});
		return view;
	}

	/**
	 * Returns "ee_1" through "ee_" + getSum in order: 35 gives 35 names, and 0 or less gives an
	 * empty list. The local list shadows the reslist field.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}
	
	//弹出窗口
	private void showForwardWindow (View parent){
		// Full-width popup, only as tall as its content, shown at the bottom of the screen.
		int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        final PopupWindow mPopuWindow; 
        //创建PopupWindow 
        mPopuWindow = new PopupWindow(width, height); 
        mPopuWindow.setAnimationStyle(com.mi.mobile.patient.R.style.custom_popupwindow_push_style);//动画效果
        // Being outside-touchable and focusable, with the background drawable set below, lets a
        // tap outside the popup dismiss it.
        mPopuWindow.setOutsideTouchable(true);
        mPopuWindow.setFocusable(true);
        mPopuWindow.update();
        // Every way of closing the popup restores the window alpha to 1, undoing the 0.4 dim
        // applied after showing it.
        mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
        
        View view = LayoutInflater.from(this).inflate(R.layout.forward_item_popupwindows, null, false);
        
        // Tapping the popup's own root area, outside its buttons, also dismisses it.
        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopuWindow.dismiss();
			}
		});
        Button dynamicBtn=(Button)view.findViewById(R.id.forward_item_dynamic);
        Button groupBtn=(Button)view.findViewById(R.id.forward_item_group);
        Button friendBtn=(Button)view.findViewById(R.id.forward_item_friend);
        Button cancelBtn=(Button)view.findViewById(R.id.forward_item_cancel);
        
        
        // Forwarding to the user's own feed opens the in-app forward dialog, then closes the
        // popup.
        dynamicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showForwardDyn();
				mPopuWindow.dismiss();
			}
		});
      
        
        // Forwarding to a group opens SelectFriendOrGroupActivity with a serialized ForwardBean.
        groupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DynamicDetailActivity.this,SelectFriendOrGroupActivity.class);
				intent.putExtra("selectType", ConstData.GROUP_TYPE);
				ForwardBean forwardBean = null;
				// Types 1 and 3 build the bean from the post itself: content as title and content,
				// and the first file's small image if there is one. Type 2 content is a stored
				// forward that is parsed back into a bean, and a failed parse stops with a toast.
				// Any other type sends a null bean.
				if (mInfoData.getType() == 1 || mInfoData.getType() == 3) {
					forwardBean = new ForwardBean();
					forwardBean.setId(mInfoData.getRemoteId());
					forwardBean.setTitle(mInfoData.getContent());
					forwardBean.setContent(mInfoData.getContent());
					if(mInfoData.getFileList()!=null && !mInfoData.getFileList().isEmpty()){
						forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
					}
					forwardBean.setType(String.valueOf(ConstData.DYNAMIC_TYPE));
				}else if(mInfoData.getType() == 2){
				  forwardBean = ParseForwardJson.parseForwardFromStr(mInfoData.getContent());
				  if(forwardBean==null){
						Toast.makeText(DynamicDetailActivity.this, "数据已被删除，无法转发", Toast.LENGTH_SHORT).show();
						mPopuWindow.dismiss();
						return;
					}
				}
				Bundle bundle=new Bundle();
				bundle.putSerializable("forwardBean", forwardBean);
				intent.putExtras(bundle);
				DynamicDetailActivity.this.startActivity(intent);
				mPopuWindow.dismiss();
			}
		});
        
        // Same bean building as the group button, with FRIEND_TYPE as the selection type.
        friendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DynamicDetailActivity.this,SelectFriendOrGroupActivity.class);
				intent.putExtra("selectType", ConstData.FRIEND_TYPE);
				ForwardBean forwardBean = null;
				if (mInfoData.getType() == 1 || mInfoData.getType() == 3) {
					forwardBean = new ForwardBean();
					forwardBean.setId(mInfoData.getRemoteId());
					forwardBean.setTitle(mInfoData.getContent());
					forwardBean.setContent(mInfoData.getContent());
					if(mInfoData.getFileList()!=null && !mInfoData.getFileList().isEmpty()){
						forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
					}
					forwardBean.setType(String.valueOf(ConstData.DYNAMIC_TYPE));
				}else if(mInfoData.getType() == 2){
				  forwardBean = ParseForwardJson.parseForwardFromStr(mInfoData.getContent());
				  if(forwardBean==null){
						Toast.makeText(DynamicDetailActivity.this, "数据已被删除，无法转发", Toast.LENGTH_SHORT).show();
						mPopuWindow.dismiss();
						return;
					}
				}
				Bundle bundle=new Bundle();
				bundle.putSerializable("forwardBean", forwardBean);
				intent.putExtras(bundle);
				DynamicDetailActivity.this.startActivity(intent);
				mPopuWindow.dismiss();
			}
		});
        
        // Cancel closes the popup and hides the keyboard.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopuWindow.dismiss();
				closeInputMethod(v);
			}
		});
        
        //把这个View对象传入 
        mPopuWindow.setContentView(view);
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		ColorDrawable cd = new ColorDrawable(0x0000000);
		mPopuWindow.setBackgroundDrawable(cd);
		mPopuWindow.setWidth(width);
		mPopuWindow.setHeight(height);
		mPopuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		//设置背景半透明 
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The activity window is dimmed to 40% while the popup is shown.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		mPopuWindow.update();
		
	}


	/**
	 * 转发
	 */
	public void showForwardDyn() {
		// In-app forward dialog: a preview of what is forwarded plus a field for the user's own
		// words. show() comes before setContentView because the dialog window's content is
		// replaced after it is shown.
		final AlertDialog dlg = new AlertDialog.Builder(this)
				.create();
		dlg.show();
		Window view = dlg.getWindow();
		view.setContentView(R.layout.act_forward);
		ImageView userPhotoId = (ImageView) view.findViewById(R.id.userPhotoId);
		TextView forwardTitleId = (TextView) view
				.findViewById(R.id.forwardTitleId);
		TextView forwardContentId = (TextView) view
				.findViewById(R.id.forwardContentId);
		final EditText forwardSayId = (EditText) view
				.findViewById(R.id.forwardSayId);
		TextView forwardCancel = (TextView) view
				.findViewById(R.id.forward_cancel);
		TextView forwardSend = (TextView) view
				.findViewById(R.id.forward_send);
		// Types 1 and 3 preview the post itself, with its first small image or the launcher icon.
		if (mInfoData.getType() == 1 || mInfoData.getType() == 3) {
			forwardTitleId.setText(mInfoData.getContent());
			forwardContentId.setText(mInfoData.getContent());
			if (mInfoData.getFileList() != null && mInfoData.getFileList().size() > 0) {
				imageLoader.displayImage(mInfoData.getFileList().get(0)
						.getSmallUrl(), userPhotoId,
						DisplayImageOptionConfig.optionInfo(),
						new AnimateFirstDisplayListener());
			} else {
				userPhotoId.
				setImageResource(R.drawable.ic_launcher);
			}
			
		} else if (mInfoData.getType() == 2) {
			// Type 2 previews the forward stored in the post content. If parsing fails, the dialog
			// closes with a toast.
			ForwardBean forwardBean = ParseForwardJson
					.parseForwardFromStr(mInfoData.getContent());
			if (forwardBean == null) {
				Toast.makeText(DynamicDetailActivity.this, "数据已被删除，无法转发", Toast.LENGTH_SHORT).show();
				dlg.dismiss();
				return;
			}
			forwardTitleId.setText(forwardBean.getTitle());
			forwardContentId.setText(forwardBean.getContent());
			
			if (forwardBean.getImg() != null
					&& !"".equals(forwardBean.getImg())) {
				imageLoader.displayImage(forwardBean.getImg(), userPhotoId,
						DisplayImageOptionConfig.optionInfo(),
						new AnimateFirstDisplayListener());
			} else {
				userPhotoId.
				setImageResource(R.drawable.ic_launcher);
			}
		}
		// Send builds the forward JSON: id, title, the user's words as forwardContent,
		// DYNAMIC_TYPE, content, an optional img and isParse 1. For type 2 the parsed bean's id is
		// used, so a forward of a forward points at the bean's id. For any other type an empty
		// JSON object is posted.
		forwardSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject contJsonObject = new JSONObject();
				try {
					if (mInfoData.getType() == 1 || mInfoData.getType() == 3) {
						contJsonObject.put("id", mInfoData.getRemoteId());
						contJsonObject.put("title", mInfoData.getContent());
						contJsonObject.put("forwardContent", forwardSayId
								.getText().toString());
						contJsonObject.put("type", ConstData.DYNAMIC_TYPE);
						contJsonObject.put("content", mInfoData.getContent());
						if (mInfoData.getFileList() != null && mInfoData.getFileList().size() > 0) {
							contJsonObject.put("img", mInfoData.getFileList()
									.get(0).getSmallUrl());
						}
						contJsonObject.put("isParse", 1);
					} else if (mInfoData.getType() == 2) {
						ForwardBean forwardBean = ParseForwardJson
								.parseForwardFromStr(mInfoData.getContent());
						// A failed parse stops here, leaving the dialog open, and nothing is
						// posted.
						if (forwardBean == null) {
							Toast.makeText(DynamicDetailActivity.this, "数据已被删除，无法转发", Toast.LENGTH_SHORT).show();
							return;
						}
						contJsonObject.put("id", forwardBean.getId());
						contJsonObject.put("title", forwardBean.getContent());
						contJsonObject.put("forwardContent", forwardSayId
								.getText().toString());
						contJsonObject.put("type", ConstData.DYNAMIC_TYPE);
						contJsonObject.put("content", forwardBean.getContent());
						if (forwardBean.getImg() != null
								&& !"".equals(forwardBean.getImg())) {
							contJsonObject.put("img", forwardBean.getImg());
						}
						contJsonObject.put("isParse", 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 转发至动态
				new ForwardPostAsyncTask(DynamicDetailActivity.this)
						.execute(contJsonObject.toString());
			
				// The label shows the count plus one at once, without changing mInfoData; only
				// updateReceiver changes the stored forward count.
				int tmpNum = mInfoData.getResaveNum() + 1;
				mBottomResaveTv.setText("转发" + "(" + tmpNum + ")");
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
		// Clearing these window flags and asking for a visible soft input mode lets the keyboard
		// open for forwardSayId inside the AlertDialog window.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		asyncInputMethodWindow(forwardSayId);
	}
	
	/**
	 * Receives UPDATE_FORWARD_COUNT_ACTION: each broadcast adds one to the stored forward count
	 * and redraws the bottom labels.
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mInfoData.setResaveNum(mInfoData.getResaveNum()+1);
			refreshBottomView();
		}
	};
	
}
