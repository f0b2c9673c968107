/*
 * Runs the screen for reporting a contact. The user picks one of five reasons, may type extra text
 * and attach images from the camera or an album picker, then submits. onCreate stores the friendId
 * extra as the reported user, then findViews and setViews wire up the listeners. Grid taps open
 * the add-file popup or an image preview, and onActivityResult rebuilds the attachment lists from
 * the returned paths. Submitting runs tipoffUserTask, which uploads each file not yet uploaded and
 * caches its remote id in mUploadedHm under its local path. It then sends the report with those
 * ids, so mSelectPathList, mAllFileList and mUploadedHm must stay in step.
 */
package com.mi.mobile.patient.act.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.albumselector.ui.MultiImageSelectorActivity;
import com.mi.library.albumselector.ui.MultiImageSelectorPreviewActivity;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.common.ImageSelectorGridAdapter;
import com.mi.mobile.patient.hxutils.CommonUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.api.FriendApi;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactTipoffActivity extends BaseActivity {

	/* header */
	private Activity mContext;
	private Button mTopBackBtn;
	private TextView mTopTitleTv;// 标题
	private ImageView mTopRightIv;

	private EditText mContentEt;
	private GridView noScrollgridview;

	private RelativeLayout tipoffReasonRl1;
	private RelativeLayout tipoffReasonRl2;
	private RelativeLayout tipoffReasonRl3;
	private RelativeLayout tipoffReasonRl4;
	private RelativeLayout tipoffReasonRl5;

	/**
	 * One check image per reason row, at index reason number minus one; refreshTipoffImage shows
	 * only the chosen one.
	 */
	private ImageView[] imageViews;

	private UserData reportUserVo;

	/**
	 * Attachment entries built from mSelectPathList in the same order; type 0 marks an image.
	 */
	private List<FileData> mAllFileList = new ArrayList<FileData>();
	private List<FileData> mVoiceList = new ArrayList<FileData>();
	private ArrayList<String> mSelectPathList = new ArrayList<String>();

	private ImageSelectorGridAdapter adapter;

	/**
	 * Maps a local path to the remote id returned by its upload, so a repeated submit skips files
	 * already uploaded.
	 */
	private HashMap<String, String> mUploadedHm = new HashMap<String, String>();

	/**
	 * Null until a reason row is tapped, then one of "1" to "5"; tipoffUser refuses to submit
	 * while it is empty.
	 */
	private String tipoffType;

	/**
	 * Request codes that onActivityResult uses to tell camera, album picker and preview results
	 * apart.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private static final int MULTISELECT_REQUEST_IMAGE = 0x000002;
	private static final int MULTISELECT_REQUEST_PREVIEW = 0x000003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_contact_tipoff);
		mContext = this;

		Intent intent = getIntent();

		reportUserVo = new UserData();
		// The reported user is identified only by this id taken from the launching intent.
		reportUserVo.setUserObjId(intent.getStringExtra("friendId"));

		findViews();
		setViews();

	}

	private void findViews() {
		/* header */
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightIv = (ImageView) findViewById(R.id.common_nvbar_right_iv);
		tipoffReasonRl1 = (RelativeLayout) findViewById(R.id.tipoff_reason_1_rl);
		tipoffReasonRl2 = (RelativeLayout) findViewById(R.id.tipoff_reason_2_rl);
		tipoffReasonRl3 = (RelativeLayout) findViewById(R.id.tipoff_reason_3_rl);
		tipoffReasonRl4 = (RelativeLayout) findViewById(R.id.tipoff_reason_4_rl);
		tipoffReasonRl5 = (RelativeLayout) findViewById(R.id.tipoff_reason_5_rl);

		imageViews = new ImageView[5];
		imageViews[0] = (ImageView) findViewById(R.id.tipoff_reason_1_iv);
		imageViews[1] = (ImageView) findViewById(R.id.tipoff_reason_2_iv);
		imageViews[2] = (ImageView) findViewById(R.id.tipoff_reason_3_iv);
		imageViews[3] = (ImageView) findViewById(R.id.tipoff_reason_4_iv);
		imageViews[4] = (ImageView) findViewById(R.id.tipoff_reason_5_iv);

		mContentEt = (EditText) findViewById(R.id.tipoff_supply_et);
		noScrollgridview = (GridView) findViewById(R.id.tipoff_supply_gv);

	}

	private void setViews() {
		/* header */
		mTopBackBtn.setOnClickListener(onClick);
		mTopTitleTv.setText(resourceString(R.string.contact_card_tipoff));
		mTopRightIv.setImageResource(R.drawable.help_send);
		mTopRightIv.setVisibility(View.VISIBLE);

		tipoffReasonRl1.setOnClickListener(onClick);
		tipoffReasonRl2.setOnClickListener(onClick);
		tipoffReasonRl3.setOnClickListener(onClick);
		tipoffReasonRl4.setOnClickListener(onClick);
		tipoffReasonRl5.setOnClickListener(onClick);

		mTopRightIv.setOnClickListener(onClick);

		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageSelectorGridAdapter(this, noScrollgridview);
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		noScrollgridview.setAdapter(adapter);

		// 处理上传文件网格列表的点击事件
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// A tap at the position equal to the file count opens the popup when fewer than
				// nine files are attached; for example, with 3 files, position 3 opens it.
				if (arg2 == mAllFileList.size()
						&& mAllFileList.size() < 9) {
					closeInputMethod(view);
					new PopupWindows(mContext, noScrollgridview);
				} else {
					// The preview is given the same index into mSelectPathList, which works
					// because both lists are built in the same order.
					if (mAllFileList.get(arg2).getType() == 0) {
						Intent intent = new Intent(mContext,
								MultiImageSelectorPreviewActivity.class);
						intent.putExtra("default_list", mSelectPathList);
						intent.putExtra("current_image",
								mSelectPathList.get(arg2));
						startActivityForResult(intent,
								MULTISELECT_REQUEST_PREVIEW);
					}
				}
			}
		});
	}

	OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_navbar_back_btn:
				mContext.finish();
				break;
			case R.id.tipoff_reason_1_rl:
				refreshTipoffImage(1);
				tipoffType = "1";
				break;
			case R.id.tipoff_reason_2_rl:
				refreshTipoffImage(2);
				tipoffType = "2";
				break;
			case R.id.tipoff_reason_3_rl:
				refreshTipoffImage(3);
				tipoffType = "3";
				break;
			case R.id.tipoff_reason_4_rl:
				refreshTipoffImage(4);
				tipoffType = "4";
				break;
			case R.id.tipoff_reason_5_rl:
				refreshTipoffImage(5);
				tipoffType = "5";
				break;
			case R.id.common_nvbar_right_iv:// 提交
				// Submission goes ahead only when isTouristLogonMode returns false.
				if (!BaseApplication.getInstance().isTouristLogonMode(
						ContactTipoffActivity.this, "")) {
					tipoffUser();
				}
				break;
			}
		}
	};

	/**
	 * position must be 1 to 5; all five images are hidden first so exactly one stays visible.
	 */
	private void refreshTipoffImage(int position) {
		for (int i = 0; i < 5; i++) {
			imageViews[i].setVisibility(View.GONE);
		}
		imageViews[position - 1].setVisibility(View.VISIBLE);
	}

	private void tipoffUser() {
		closeInputMethod(mTopRightIv);
		// Without a chosen reason a toast is shown and nothing is sent, even if text or files are
		// present.
		if (StringUtil.isEmpty(tipoffType)) {
			Toast.makeText(mContext, "请选择举报的原因", Toast.LENGTH_SHORT).show();
			return;
		} else {
			new tipoffUserTask().execute();
		}
	}

	/**
	 * Uploads the attachments, then files the report off the UI thread; onPostExecute shows the
	 * outcome.
	 */
	public class tipoffUserTask extends AsyncTask<String, String, String> {
		FriendApi friendApi = null;
		FcommonApi fcommonApi = null;

		@Override
		protected void onPreExecute() {
			// Both API objects are created on the UI thread before doInBackground uses them.
			friendApi = new FriendApi();
			fcommonApi = new FcommonApi();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			List<String> fileIds = new ArrayList<String>();
			String result = "";

			// The upload stops at the first failure and returns that message, which onPostExecute
			// shows as a toast. Ids already cached stay in mUploadedHm for the next attempt.
			if (mAllFileList.size() > 0) {
				for (int i = 0; i < mAllFileList.size(); i++) {
					result = "";
					// 已上传过的文件不再重复上传
					if (!mUploadedHm.containsKey(mAllFileList.get(i)
							.getLocalPath())) {
						// Images are uploaded with second argument 1 and any other type with 0.
						if (mAllFileList.get(i).getType() == 0) {
							result = fcommonApi.uploadFromPath(mAllFileList
									.get(i).getLocalPath(), 1);
						} else {
							result = fcommonApi.uploadFromPath(mAllFileList
									.get(i).getLocalPath(), 0);
						}

						// Only this exact result string counts as success; the remote id is read
						// from fcommonApi right after the call.
						if (result.equals("Request Success")) {
							mUploadedHm.put(mAllFileList.get(i).getLocalPath(),
									fcommonApi.getUploadFileRemoteId());
						} else {
							return result;
						}
					}

				}

				// A second pass collects the ids in attachment order and skips any path whose
				// cached id is empty.
				for (int i = 0; i < mAllFileList.size(); i++) {
					try {
						String str = mUploadedHm.get(mAllFileList.get(i)
								.getLocalPath());
						if (!StringUtil.isEmpty(str)) {
							fileIds.add(str);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			// The report is sent even with no attachments, in which case fileIds is empty.
			result = friendApi.reportUser(String.valueOf(mContentEt.getText()),
					reportUserVo, fileIds, tipoffType);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success a single-button dialog is shown, and its button finishes this screen.
			if ("Request Success".equals(result)) {
				final CommonDialog dialog = new CommonDialog(mContext, "提示",
						"我们已接收到您的举报，核实后将会尽快处理，感谢您的使用");
				dialog.setSingleButton();
				dialog.setSureBtnText("关闭并返回上一级");
				dialog.setSureClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						mContext.finish();
						dialog.dismiss();
					}
				});
				dialog.show();

			} else {
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 整理文件列表数据内容
	 */
	private void sortFileListData() {
		// Rebuilds every entry as an image from the path list. Clearing mUploadedHm means every
		// file is uploaded again on the next submit, even ones sent before.
		mAllFileList.clear();
		mUploadedHm.clear();
		for (int i = 0; i < mSelectPathList.size(); i++) {
			FileData file = new FileData();
			file.setType(0);
			file.setLocalPath(mSelectPathList.get(i));
			mAllFileList.add(file);
		}

	}

	/**
	 * Holds the camera output path between photo() and the TAKE_PICTURE result.
	 */
	private String path = "";

	private void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String cachePath = ConstData.IMAGE_PATH_CACHE;

		File cacheDir = new File(cachePath);
		// mkdir creates only the last folder, so this assumes the parent of the cache path exists.
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		// Each capture gets a new file named from the current time in milliseconds, so earlier
		// photos are not overwritten.
		File file = new File(cachePath, String.valueOf(System
				.currentTimeMillis())
				+ ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);

		// The camera writes the full image to this file, so the result intent's data is not read.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is handled; a cancelled camera or picker leaves the lists unchanged.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case TAKE_PICTURE:

				FileData fileData = new FileData();
				fileData.setType(0);
				fileData.setLocalPath(path);
				// A photo is appended to both lists without clearing mUploadedHm, so files
				// uploaded earlier are reused.
				mSelectPathList.add(path);
				mAllFileList.add(fileData);
				refreshAdapter();

				break;
			case MULTISELECT_REQUEST_IMAGE:
				// The picker returns the whole selection, which replaces the list object;
				// sortFileListData then rebuilds mAllFileList from it.
				mSelectPathList = data
						.getStringArrayListExtra("select_result");
				sortFileListData();
				refreshAdapter();
				break;
			case MULTISELECT_REQUEST_PREVIEW:
				mSelectPathList = data
						.getStringArrayListExtra("select_result");
				sortFileListData();
				refreshAdapter();
				break;
			}

		}

	}

	/**
	 * The lists are passed to the adapter again because a picker result replaces mSelectPathList
	 * with a new object.
	 */
	private void refreshAdapter() {
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		adapter.refreshGridViewHeight();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 选择文件形式弹窗
	 * 
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext,
					R.layout.album_item_popupwindows, null);

			this.setAnimationStyle(R.style.custom_popupwindow_push_style);

			// Restores the window alpha that the constructor dims to 0.4 while the popup is open.
			this.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);

				}
			});

			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// On older platform versions a background drawable is needed for outside touches to
			// dismiss the popup.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);

			this.update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);

			// The share and record rows are hidden, leaving camera, album and cancel.
			RelativeLayout shareLinkRl = (RelativeLayout) view
					.findViewById(R.id.share_link_rl);
			shareLinkRl.setVisibility(View.GONE);

			RelativeLayout recordRl = (RelativeLayout) view
					.findViewById(R.id.popupwindows_record_rl);
			recordRl.setVisibility(View.GONE);

			bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The camera and album choices both need external storage; without it, a toast
					// is shown and the popup stays open.
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(ContactTipoffActivity.this,
								"SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
					} else {
						photo();
						dismiss();
					}
				}
			});

			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(ContactTipoffActivity.this,
								"SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(ContactTipoffActivity.this,
								MultiImageSelectorActivity.class);

						// The current selection is passed so the picker opens with those images
						// already selected.
						if ((mSelectPathList != null)
								&& (mSelectPathList.size() > 0)) {
							intent.putExtra("default_list", mSelectPathList);
						}

						startActivityForResult(intent,
								MULTISELECT_REQUEST_IMAGE);
						dismiss();
					}
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the attachment lists and the upload cache when the screen is destroyed.
		mAllFileList.clear();
		mUploadedHm.clear();
		System.gc();
	}
}
