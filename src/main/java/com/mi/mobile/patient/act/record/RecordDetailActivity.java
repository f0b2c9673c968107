/*
 * Shows a swipeable pager of records and offers edit, delete and forward/share actions on
 * whichever record is currently on screen. The records and the starting page are copied from
 * RecordListActivity's static fields. Editing hands the current record to RecordEditActivity
 * through the static mTmpRecordData. Deleting asks for confirmation, then runs a background task
 * that calls RecordApi, broadcasts the removed id and closes the screen. Forwarding opens a bottom
 * popup that either starts SelectFriendOrGroupActivity with a serialized ForwardBean or passes a
 * ShareModel to ShareSdkUtil or to the system share chooser.
 */
package com.mi.mobile.patient.act.record;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.api.RecordApi;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.RecordData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.share.ShareModel;
import com.mi.mobile.patient.share.ShareSdkUtil;
import com.mi.mobile.patient.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class RecordDetailActivity extends BaseActivity {
	/**
	 * Set to the running activity in onCreate, so other classes can reach this screen through a
	 * static reference.
	 */
	public static RecordDetailActivity mInstance = null;
	/**
	 * Filled with the record on the current page just before RecordEditActivity starts, so the
	 * editor gets the record through this static field rather than through an Intent extra.
	 */
	public static RecordData mTmpRecordData = null;
	private Button mTopBackBtn = null;
	private ImageView mTopRightBtn1Iv = null;
	private ImageView mTopRightBtn2Iv = null;
	private ImageView mTopRightBtn3Iv = null;
	private ViewPager mViewPager = null;
	private RecordDetailAdapter mAdapter = null;
	/**
	 * Zero-based page to open on, taken from RecordListActivity.mPosition.
	 */
	private int mInitPos = 0;
	/**
	 * Local list that backs the adapter. Page index i always maps to mData4Show.get(i), which is
	 * how every handler finds the record on screen from mViewPager.getCurrentItem().
	 */
	private List<RecordData> mData4Show = new ArrayList<RecordData>();
	/**
	 * A fresh popup is assigned here each time showForwardWindow runs, and every popup button
	 * dismisses the one currently stored.
	 */
	private PopupWindow mPopuWindow;

	private ImageView mBottomLeftIv = null;
	private ImageView mBottomRightIv = null;
	private TextView mBottomPosTv = null;
	/**
	 * One listener serves the back button, the three top-right icons and the two bottom arrows,
	 * and picks its action by the clicked view's id.
	 */
	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn: {
				finish();
			}
				break;
			case R.id.common_nvbar_right_btn1_iv: {
				// When the application reports guest mode, the handler returns at once and the
				// action does not run; the delete and forward cases below use the same guard.
				if (BaseApplication.getInstance().isTouristLogonMode(RecordDetailActivity.this, "")) {
					return;
				}
				// The current page's record is stored before the editor starts, so the editor sees
				// the record the user was looking at.
				mTmpRecordData = mData4Show.get(mViewPager.getCurrentItem());
				Intent intent = new Intent(RecordDetailActivity.this, RecordEditActivity.class);
				startActivity(intent);
			}
				break;
			case R.id.common_nvbar_right_btn2_iv: {
				if (BaseApplication.getInstance().isTouristLogonMode(RecordDetailActivity.this, "")) {
					return;
				}
				showDeleteDlg();
			}
				break;
			case R.id.common_nvbar_right_btn3_iv: {
				if (BaseApplication.getInstance().isTouristLogonMode(RecordDetailActivity.this, "")) {
					return;
				}
				showForwardWindow(RecordDetailActivity.this, mData4Show.get(mViewPager.getCurrentItem()), mTopRightBtn3Iv);
			}
				break;
			case R.id.record_d_left_iv: {
				int currentPos = mViewPager.getCurrentItem();
				// Example: on page 0 only a toast appears and the pager stays put; on page 3 the
				// pager moves to page 2.
				if (currentPos == 0) {
					Toast.makeText(getApplicationContext(), "已经是第一页了", Toast.LENGTH_SHORT).show();
					return;
				} else {
					mViewPager.setCurrentItem(currentPos - 1);
				}
			}
				break;
			case R.id.record_d_right_iv: {
				int currentPos = mViewPager.getCurrentItem();
				// Example: with 5 records the last index is 4, so on page 4 a toast appears
				// instead of a move.
				if (currentPos == mData4Show.size() - 1) {
					Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
					return;
				} else {
					mViewPager.setCurrentItem(currentPos + 1);
				}
			}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_record_detail);
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dossier_item_detail");
		// The static reference is set before the data and views are prepared.
		mInstance = this;
		// Order matters: the data must exist before setViews builds the adapter, and findView must
		// run before setViews uses the view fields.
		initData();
		findView();
		setViews();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// addAll copies the references. The RecordData objects are shared with the list screen,
		// but adding or removing entries there afterwards does not change this list.
		mInitPos = RecordListActivity.mPosition;
		mData4Show.clear();
		mData4Show.addAll(RecordListActivity.mData4Show);
	}

	/**
	 * 初始化控件
	 */
	private void findView() {

		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopRightBtn1Iv = (ImageView) findViewById(R.id.common_nvbar_right_btn1_iv);
		mTopRightBtn2Iv = (ImageView) findViewById(R.id.common_nvbar_right_btn2_iv);
		mTopRightBtn3Iv = (ImageView) findViewById(R.id.common_nvbar_right_btn3_iv);

		mViewPager = (ViewPager) findViewById(R.id.act_record_vpager);
		mBottomLeftIv = (ImageView) findViewById(R.id.record_d_left_iv);
		mBottomRightIv = (ImageView) findViewById(R.id.record_d_right_iv);
		mBottomPosTv = (TextView) findViewById(R.id.record_d_mid_tv);
	}

	/**
	 * 设置初始内容
	 */
	private void setViews() {
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightBtn1Iv.setOnClickListener(onClick);
		mTopRightBtn2Iv.setOnClickListener(onClick);
		mTopRightBtn3Iv.setOnClickListener(onClick);
		mBottomLeftIv.setOnClickListener(onClick);
		mBottomRightIv.setOnClickListener(onClick);

		// The adapter and the handlers index the same list, so the page numbers and the records
		// stay in step.
		mAdapter = new RecordDetailAdapter(this, mData4Show);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so selecting index 2 of 7 records shows "3/7".
				mBottomPosTv.setText(String.valueOf(arg0 + 1) + "/" + mData4Show.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The position is set after the adapter so it falls within range. The label is then
		// written directly because no selection callback fires when the pager starts on page 0.
		mViewPager.setCurrentItem(mInitPos);
		mBottomPosTv.setText(String.valueOf(mInitPos + 1) + "/" + mData4Show.size());
	}

	/**
	 * 展示删除病历确认框
	 */
	private void showDeleteDlg() {
		// Any exception while building or showing the dialog is swallowed, and the user then
		// simply sees no dialog.
		try {
			final CommonDialog warningDialog = new CommonDialog(this, "提示", "确定删除该病历?");
			warningDialog.setTitle("提示");
			warningDialog.setSureBtnText("删除");
			warningDialog.setSureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dossier_item_remove");
					// The task starts before the dialog closes and reads the current page itself,
					// so the record deleted is the one on screen when the user confirms.
					new RecordDelAsyncTask().execute();
					warningDialog.dismiss();
				}
			});
			warningDialog.setCancelBtnText("取消");
			warningDialog.setCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					warningDialog.dismiss();
				}
			});
			warningDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 删除病历夹
	 */
	private class RecordDelAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * A new API object is created for each task run.
		 */
		RecordApi restApi = new RecordApi();
		/**
		 * Holds the page index read in doInBackground, so onPostExecute broadcasts the id of the
		 * same record that was sent for deletion.
		 */
		int pos = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			pos = mViewPager.getCurrentItem();
			// The returned string is both the success marker and the error text shown to the user.
			return restApi.recordDelete(mData4Show.get(pos).getRemoteId());
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// Only the exact string "Request Success" counts as success; any other result is shown
			// unchanged in a toast and the screen stays open.
			if (result.equals("Request Success")) {
				// Other screens can learn about the deletion from this broadcast action, with the
				// remote id in the "record_id" extra, before this activity finishes.
				Intent intent = new Intent("BROADCAST_RECORD_DELETE");
				intent.putExtra("record_id", mData4Show.get(pos).getRemoteId());
				sendBroadcast(intent);
				finish();
				Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 转发弹出框PopupWindow形式
	 * 
	 * @param mContext
	 * @param mInfoData
	 * @param parent
	 */
	private void showForwardWindow(final Context mContext, final RecordData mInfoData, View parent) {
		// The popup spans the full width and its height wraps its content; both are set again just
		// before it is shown.
		mPopuWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // 窗口的宽度

		mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_push_style);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		// The window dims to 0.4 when the popup appears, and this listener brings it back to 1 on
		// any dismissal, whether from a button or an outside touch.
		mPopuWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		// Inflated without a parent because the view only becomes the popup's content further
		// down.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.forward_item_pop2, null, false);
		TextView shareLineTv = (TextView) view.findViewById(R.id.forward_item_share_line);
		LinearLayout shareLl = (LinearLayout) view.findViewById(R.id.forward_item_share);

		Button groupBtn = (Button) view.findViewById(R.id.forward_item_group);
		Button friendBtn = (Button) view.findViewById(R.id.forward_item_friend);
		Button cancelBtn = (Button) view.findViewById(R.id.forward_item_cancel);

		// The group and friend buttons build the same ForwardBean and differ only in the
		// selectType extra they pass to SelectFriendOrGroupActivity.
		groupBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseApplication.getInstance(), SelectFriendOrGroupActivity.class);
				intent.putExtra("selectType", ConstData.GROUP_TYPE);
				ForwardBean forwardBean = new ForwardBean();
				forwardBean.setId(mInfoData.getRemoteId());
				forwardBean.setTitle(mInfoData.getTitle());
				// The content is "来自:" followed by the record's name.
				forwardBean.setContent("来自:" + mInfoData.getName());
				// The first attached file's small image becomes the thumbnail only when the file
				// list is non-null and non-empty; otherwise no image is set on the bean.
				if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
					forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
				}
				forwardBean.setType(String.valueOf(ConstData.RECORD_TYPE));
				Bundle bundle = new Bundle();
				bundle.putSerializable("forwardBean", forwardBean);
				intent.putExtras(bundle);
				startActivity(intent);
				mPopuWindow.dismiss();
			}
		});
		friendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseApplication.getInstance(), SelectFriendOrGroupActivity.class);
				intent.putExtra("selectType", ConstData.FRIEND_TYPE);
				ForwardBean forwardBean = new ForwardBean();
				forwardBean.setId(mInfoData.getRemoteId());
				forwardBean.setTitle(mInfoData.getTitle());
				forwardBean.setContent("来自:" + mInfoData.getName());
				if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
					forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
				}
				forwardBean.setType(String.valueOf(ConstData.RECORD_TYPE));
				Bundle bundle = new Bundle();
				bundle.putSerializable("forwardBean", forwardBean);
				intent.putExtras(bundle);
				startActivity(intent);
				mPopuWindow.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopuWindow.dismiss();
			}
		});
		// Share link made of ConstData.RECORD_EXTRA_URL with the record's remote id appended. It
		// is final so the share listeners below can capture it.
		final String mWebUrl = ConstData.RECORD_EXTRA_URL + mInfoData.getRemoteId();

		// The share row is made visible here, so the popup shows both the forward buttons and the
		// share icons.
		shareLineTv.setVisibility(View.VISIBLE);
		shareLl.setVisibility(View.VISIBLE);

		ImageView shareQzone = (ImageView) view.findViewById(R.id.forward_to_qzone);
		shareQzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stays an empty string when the record has no files, so the ShareModel always
				// receives a non-null image URL.
				String imageUrl = "";
				if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
					imageUrl = mInfoData.getFileList().get(0).getSmallUrl();
				}
				ShareModel shareModel = new ShareModel(mInfoData.getTitle(), "来自:" + mInfoData.getName(), mWebUrl, imageUrl);
				ShareSdkUtil shareUtil = new ShareSdkUtil();
				// The platform key string given to ShareSdkUtil.share decides where the content
				// goes; the three share icons differ only in this key.
				shareUtil.share(RecordDetailActivity.this, "QQ", shareModel);
				mPopuWindow.dismiss();
			}
		});

		ImageView shareWechat = (ImageView) view.findViewById(R.id.forward_to_wechat);
		shareWechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String imageUrl = "";
				if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
					imageUrl = mInfoData.getFileList().get(0).getSmallUrl();
				}
				ShareSdkUtil shareUtil = new ShareSdkUtil();
				ShareModel shareModel = new ShareModel(mInfoData.getTitle(), "来自:" + mInfoData.getName(), mWebUrl, imageUrl);
				shareUtil.share(RecordDetailActivity.this, "Wechat", shareModel);
				mPopuWindow.dismiss();
			}
		});

		ImageView shareMoment = (ImageView) view.findViewById(R.id.forward_to_moment);
		shareMoment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String imageUrl = "";
				if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
					imageUrl = mInfoData.getFileList().get(0).getSmallUrl();
				}
				ShareSdkUtil shareUtil = new ShareSdkUtil();
				ShareModel shareModel = new ShareModel(mInfoData.getTitle(), "来自:" + mInfoData.getName(), mWebUrl, imageUrl);
				shareUtil.share(RecordDetailActivity.this, "WechatMoments", shareModel);
				mPopuWindow.dismiss();
			}
		});

		// The view with the forward_to_sina id is reused as a "more" button, with the share_more
		// icon and the forward_to_more label.
		ImageView moreIv = (ImageView) view.findViewById(R.id.forward_to_sina);
		moreIv.setImageResource(R.drawable.share_more);

		TextView moreTv = (TextView) view.findViewById(R.id.forward_to_sina_text);
		moreTv.setText(resourceString(R.string.forward_to_more));

		moreIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup closes first, then a plain-text ACTION_SEND goes through a chooser.
				// The text holds the title, the record name and the share link.
				mPopuWindow.dismiss();
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "[病友帮病历夹]" + mInfoData.getTitle() + " 来自:" + mInfoData.getName() + "  " + mWebUrl);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "选择分享"));
			}
		});
		mPopuWindow.setContentView(view);

		// A transparent background drawable is set before showing, which PopupWindow needs on
		// older platform versions so that outside touches and the back key dismiss it.
		ColorDrawable cd = new ColorDrawable(0);
		mPopuWindow.setBackgroundDrawable(cd);
		mPopuWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// Anchored to the bottom of the window that holds the parent view, with no offset.
		mPopuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// Dims the activity while the popup is open; the dismiss listener above restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		mPopuWindow.update();
	}

	/**
	 * A popup that builds, shows and wires itself entirely inside its constructor. Unlike
	 * showForwardWindow, it sends a text built from the current user's nickname rather than the
	 * record's name.
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Stays empty unless a nickname is found for the logged-in user.
		 */
		String content = "";

		public PopupWindows(final Context mContext, final RecordData mInfoData, View parent) {

			View view = View.inflate(mContext, R.layout.forward_item_pop2, null);
			// Plays a fade on the whole content and a slide-in on the inner panel as the popup
			// appears.
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.album_fade_in));
			LinearLayout ll_forward_popup = (LinearLayout) view.findViewById(R.id.ll_forward_popup);
			ll_forward_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.album_push_bottom_in_2));
			TextView shareLineTv = (TextView) view.findViewById(R.id.forward_item_share_line);
			LinearLayout shareLl = (LinearLayout) view.findViewById(R.id.forward_item_share);

			// This popup covers the full screen, while showForwardWindow's popup only wraps its
			// content.
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			this.setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown from inside the constructor, so creating an instance displays it at once; its
			// listeners are attached after it is already on screen.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			// Looks up the logged-in user in the application's nickname map by the stored user
			// object id. A missing entry leaves nick empty.
			UserData nickUser = BaseApplication.getNickPhotoObjHM().get(PreferenceUtils.getInstance().getUserObjId());
			String nick = "";
			if (nickUser != null) {
				nick = UserUtils.getUserRemarkName(nickUser.getNick(), nickUser.getUserObjId());
			}
			// Builds the forwarded text only for a non-null, non-empty nickname; otherwise content
			// stays an empty string.
			if (nick != null && !nick.equals("")) {
				content = nick + "转发了一条病历夹";
			}

			Button groupBtn = (Button) view.findViewById(R.id.forward_item_group);
			Button friendBtn = (Button) view.findViewById(R.id.forward_item_friend);
			Button cancelBtn = (Button) view.findViewById(R.id.forward_item_cancel);

			groupBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseApplication.getInstance(), SelectFriendOrGroupActivity.class);
					intent.putExtra("selectType", ConstData.GROUP_TYPE);
					ForwardBean forwardBean = new ForwardBean();
					forwardBean.setId(mInfoData.getRemoteId());
					forwardBean.setTitle(mInfoData.getTitle());
					// Uses the nickname-based content instead of the record's name.
					forwardBean.setContent(content);
					if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
						forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
					}
					forwardBean.setType(String.valueOf(ConstData.RECORD_TYPE));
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
					Intent intent = new Intent(BaseApplication.getInstance(), SelectFriendOrGroupActivity.class);
					intent.putExtra("selectType", ConstData.FRIEND_TYPE);
					ForwardBean forwardBean = new ForwardBean();
					forwardBean.setId(mInfoData.getRemoteId());
					forwardBean.setTitle(mInfoData.getTitle());
					forwardBean.setContent(content);
					if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
						forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
					}
					forwardBean.setType(String.valueOf(ConstData.RECORD_TYPE));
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
			final String mWebUrl = ConstData.RECORD_EXTRA_URL + mInfoData.getRemoteId();

			shareLineTv.setVisibility(View.VISIBLE);
			shareLl.setVisibility(View.VISIBLE);

			ImageView shareQzone = (ImageView) view.findViewById(R.id.forward_to_qzone);
			shareQzone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String imageUrl = "";
					if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
						imageUrl = mInfoData.getFileList().get(0).getSmallUrl();
					}
					// The description sent to the share helper is the same content, so it is empty
					// when no nickname was found.
					ShareModel shareModel = new ShareModel(mInfoData.getTitle(), content, mWebUrl, imageUrl);
					ShareSdkUtil shareUtil = new ShareSdkUtil();
					shareUtil.share(RecordDetailActivity.this, "QQ", shareModel);
					dismiss();
				}
			});

			ImageView shareWechat = (ImageView) view.findViewById(R.id.forward_to_wechat);
			shareWechat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String imageUrl = "";
					if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
						imageUrl = mInfoData.getFileList().get(0).getSmallUrl();
					}
					ShareSdkUtil shareUtil = new ShareSdkUtil();
					ShareModel shareModel = new ShareModel(mInfoData.getTitle(), content, mWebUrl, imageUrl);
					shareUtil.share(RecordDetailActivity.this, "Wechat", shareModel);
					dismiss();
				}
			});

			ImageView shareMoment = (ImageView) view.findViewById(R.id.forward_to_moment);
			shareMoment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String imageUrl = "";
					if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
						imageUrl = mInfoData.getFileList().get(0).getSmallUrl();
					}
					ShareSdkUtil shareUtil = new ShareSdkUtil();
					ShareModel shareModel = new ShareModel(mInfoData.getTitle(), content, mWebUrl, imageUrl);
					shareUtil.share(RecordDetailActivity.this, "WechatMoments", shareModel);
					dismiss();
				}
			});

			ImageView moreIv = (ImageView) view.findViewById(R.id.forward_to_sina);
			moreIv.setImageResource(R.drawable.share_more);

			TextView moreTv = (TextView) view.findViewById(R.id.forward_to_sina_text);
			moreTv.setText(resourceString(R.string.forward_to_more));

			moreIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					// Same chooser text as in showForwardWindow, with an extra "@病友帮" prefix in
					// front.
					sendIntent.putExtra(Intent.EXTRA_TEXT, "@病友帮" + "   " + "[病友帮病历夹]" + mInfoData.getTitle() + " 来自:" + mInfoData.getName() + "  " + mWebUrl);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, "选择分享"));
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks for a garbage collection after teardown; the VM may ignore the request.
		System.gc();
	}
}
