/*
 * An Android screen where the user writes a text update for the project whose number arrives in
 * the intent, attaches photos and voice recordings, and posts it. The camera, album picker, image
 * preview and voice recorder are started with startActivityForResult, and onActivityResult merges
 * what they return into three shared lists: image paths, voice entries, and the combined list the
 * grid shows and the upload walks. Leaving with unsent text or attachments offers to keep a draft
 * under key 5, which initDraftData reloads when the screen is next created. Posting runs an
 * AsyncTask that uploads each attachment not yet recorded in the uploaded-id map, gathers the
 * remote ids in list order, saves the update and hands its JSON back to the caller.
 */
package com.mi.mobile.patient.act.fund;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.mi.library.albumselector.ui.MultiImageSelectorActivity;
import com.mi.library.albumselector.ui.MultiImageSelectorPreviewActivity;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.common.ImageSelectorGridAdapter;
import com.mi.mobile.patient.common.VoiceRecordActivity;
import com.mi.mobile.patient.hxutils.CommonUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.json.DraftJson;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 跟踪项目动态发表.
 */
public class FundDynamicPublishActivity extends BaseActivity {

	/**
	 * Set in onCreate and used as the Context for toasts, the draft dialog, the popup and the
	 * picker intents.
	 */
	private FundDynamicPublishActivity mInstance;

	/**
	 * Request code for the album picker; its result replaces the whole image path list.
	 */
	private static final int MULTISELECT_REQUEST_IMAGE = 2;

	// 图片预览选中图片
	private static final int MULTISELECT_REQUEST_PREVIEW = 3;

	// 录音界面返回
	private static final int VOICE_RECORD_RESULT = 1001;

	// 调用照相机
	private static final int REQUEST_CODE_CAMERA = 1002;

	// 项目编号
	private String projectNo;

	private TextView mTopTitleTv;

	private Button mTopBackBtn;

	private TextView mTopRightTv;

	private EditText mContentEt;

	private GridView noScrollgridview;

	private ImageSelectorGridAdapter adapter;

	/**
	 * Output file handed to the camera app; onSaveInstanceState stores its path so the photo can
	 * still be found if the activity is recreated while the camera is open.
	 */
	private File cameraFile;

	/**
	 * Combined list in display and upload order. Grid position i shows element i, and position
	 * size() is the add tile.
	 */
	private List<FileData> mAllFileList = new ArrayList<FileData>();

	/**
	 * Voice entries (type 1), kept apart because sortFileListData rebuilds the combined list from
	 * the image paths and then appends these.
	 */
	private List<FileData> mVoiceList = new ArrayList<FileData>();

	/**
	 * Image paths (type 0); picker and preview results replace this reference with a new list.
	 */
	private ArrayList<String> mSelectPathList = new ArrayList<String>();

	/**
	 * Maps a local path to the remote id returned by its upload. Files already in it are skipped
	 * when the post is retried.
	 */
	private HashMap<String, String> mUploadedHm = new HashMap<String, String>();

	private String contentStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_fund_dynamic_publish);
		// Restores the camera target saved by onSaveInstanceState, so a REQUEST_CODE_CAMERA result
		// after recreation still finds its file.
		if (savedInstanceState != null) {
			String cameraPath = savedInstanceState.getString("camera_file");
			if (cameraPath != null) {
				cameraFile = new File(cameraPath);
			}
		}
		mInstance = this;
		
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_item_dynamic_add");

		// Passed to saveDynamic when posting; it is null if the caller sent no "projectNo" extra.
		this.projectNo = getIntent().getStringExtra("projectNo");

		findViews();
		setViews();
		
		// Must run after setViews, because it ends with refreshAdapter, which uses the adapter
		// created there.
		initDraftData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("camera_file", cameraFile.getAbsolutePath());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeInputMethod(mContentEt);
		mAllFileList.clear();
		mSelectPathList.clear();
		mUploadedHm.clear();
		mVoiceList.clear();
		System.gc();
	}

	private void findViews() {
		mTopTitleTv = (TextView) this.findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) this.findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView) this
				.findViewById(R.id.common_navbar_right_tv);
		mTopRightTv.setVisibility(View.VISIBLE);
		mContentEt = (EditText) this
				.findViewById(R.id.fund_dynamic_publish_edittext);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
	}

	private void setViews() {
		mTopRightTv.setText(resourceString(R.string.dynamic_publish_submit));
		mTopTitleTv.setText(resourceString(R.string.fund_dynamic_publish_title));

		mTopBackBtn.setOnClickListener(mOnclickListener);
		mTopRightTv.setOnClickListener(mOnclickListener);

		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter receives the same list objects this activity mutates, so in-place changes
		// show after notifyDataSetChanged.
		adapter = new ImageSelectorGridAdapter(this, noScrollgridview);
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// With 3 attachments, positions 0 to 2 are items and position 3 is the add tile,
				// which opens the source popup only while there are fewer than 9.
				if (position == mAllFileList.size()
						&& mAllFileList.size() < 9) {
					closeInputMethod(noScrollgridview);
					
					new PopupWindows(mInstance, noScrollgridview);
				} else if (mAllFileList.get(position).getType() == 0) {
					Intent intent = new Intent(FundDynamicPublishActivity.this,
							MultiImageSelectorPreviewActivity.class);
					intent.putExtra("default_list",
							mSelectPathList);
					intent.putExtra("current_image", mSelectPathList
							.get(position));
					startActivityForResult(intent, MULTISELECT_REQUEST_PREVIEW);
				}
			}
		});
	}
	
	private void initDraftData()
	{
		// 草稿箱获取文件等数据
		DraftJson draftJson = new DraftJson();
		// Key 5 is the same one used by saveDraft and saveEmptyDraft below, so this screen reads
		// back only what it stored itself.
		draftJson.readDraft(5);
		String content = draftJson.getContent();
		if (!TextUtils.isEmpty(content)) {
			mContentEt.setText(content);
			mContentEt.setSelection(content.length());
		}

		List<FileData> fileList = draftJson.getFileList();
		if (fileList == null || fileList.size() == 0) return;

		for (int i = 0; i < fileList.size(); i++) {
			FileData file = fileList.get(i);
			// Voice entries go to the voice list and anything else counts as an image path. Every
			// entry is also added to the combined list in draft order.
			if (file.getType() == 1)
				mVoiceList.add(file);
			else
				mSelectPathList.add(file.getLocalPath());
			mAllFileList.add(file);
		}
		refreshAdapter();
	}

	/**
	 * 检查输入内容,输入有效返回true
	 */
	private boolean checkInputContent(String contentStr) {
		boolean isValid = false;
		// Only the text is checked, so attachments alone cannot be posted.
		if (StringUtil.isEmpty(contentStr)) {
			Toast.makeText(mInstance, "请填写您的治疗动态", Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 保存草稿框提示
	 */
	private void showSaveDraftDialog() {
		try {
			// The sure button stores the text and all attachments under key 5. Cancel overwrites
			// that key with an empty draft, discarding them. Both finish the activity, and if the
			// dialog cannot be built the activity finishes without saving.
			final CommonDialog warningDialog = new CommonDialog(mInstance,
					resourceString(R.string.draft_save_title),
					resourceString(R.string.draft_save_content));
			warningDialog.setSureBtnText(resourceString(R.string.draft_btn_sure));
			warningDialog.setSureClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String contentStr = mContentEt.getText().toString();
					DraftJson draftJson = new DraftJson();
					draftJson.saveDraft(5,
							"", contentStr, mAllFileList);
					FundDynamicPublishActivity.this.finish();
					warningDialog.dismiss();
				}
			});
			warningDialog.setCancelBtnText(resourceString(R.string.draft_btn_cancel));
			warningDialog.setCancelClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					DraftJson draftJson = new DraftJson();
					draftJson.saveEmptyDraft(5);
					FundDynamicPublishActivity.this.finish();
					warningDialog.dismiss();
				}
			});
			warningDialog.show();
		} catch (Exception e) {
			FundDynamicPublishActivity.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes at once only when both the text and the attachment list are empty. Otherwise it
		// shows the save-draft dialog and returns false, so the dialog decides when the screen
		// closes.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			contentStr = mContentEt.getText().toString();
			if (contentStr == null || contentStr.equals("")) {
				if (mAllFileList.size() > 0) {
					showSaveDraftDialog();
					return false;
				}
				finish();
				return true;
			}
			showSaveDraftDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	OnClickListener mOnclickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_navbar_back_btn:
				contentStr = mContentEt.getText().toString();
				// Same exit rule as the hardware back key.
				if (TextUtils.isEmpty(contentStr) && (mAllFileList.size() <= 0)) {
					finish();
				} else {
					showSaveDraftDialog();
				}
				break;
			case R.id.common_navbar_right_tv:
				contentStr = mContentEt.getText().toString();
				closeInputMethod(view);
				// Uploading and saving run off the UI thread in DynamicPostAsyncTask, which
				// finishes the screen on success.
				if (checkInputContent(contentStr)) {
					new DynamicPostAsyncTask().execute(contentStr);
				}
				break;
			}
		}
	};

	/**
	 * 从照相机选取图片
	 */
	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, 0).show();
			return;
		}
		// The file name joins the account and the current time in milliseconds, and mkdirs creates
		// the image folder, so the camera has a fresh, writable target for EXTRA_OUTPUT.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), BaseApplication.getInstance().getAccount() + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}

	/**
	 * 清除数据
	 */
	private void clearTmpData() {
		// Called only after a successful post. It resets the text and every attachment list and
		// redraws the grid.
		try {
			mContentEt.setText("");
			mAllFileList.clear();
			mSelectPathList.clear();
			mUploadedHm.clear();
			mVoiceList.clear();
			refreshAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, which leaves the lists unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MULTISELECT_REQUEST_IMAGE:
				// The picker returns the full selection, including paths that were pre-checked
				// through default_list, so replacing the list and rebuilding keeps the grid
				// consistent.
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
			case VOICE_RECORD_RESULT:
				String voicePath = data.getStringExtra("voice_path");
				File fileLocal = new File(voicePath);
				// A recording is kept only if its file exists and is non-empty. It is appended at
				// the end of the combined list without a rebuild, so images stay first and the
				// uploaded map is left intact.
				if (fileLocal.exists() && fileLocal.length() > 0) {
					FileData fileData = new FileData();
					fileData.setType(1);
					fileData.setLocalPath(voicePath);

					mVoiceList.add(fileData);
					mAllFileList.add(fileData);
					refreshAdapter();
				} else {
					Toast.makeText(getApplicationContext(), "存储卡被占用,文件存储失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_CODE_CAMERA:
				if (cameraFile != null && cameraFile.exists()) {
					String cameraPath = cameraFile.getAbsolutePath();
					FileData fileData = new FileData();
					fileData.setType(0);
					fileData.setLocalPath(cameraPath);

					// The new photo path is added after the existing images, and the rebuild
					// places it before the voice entries.
					mSelectPathList.add(cameraPath);
					sortFileListData();
					refreshAdapter();
				} else {
					Toast.makeText(getApplicationContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 待提交文件列表整理，按先照片/相册，后录音顺序
	 */
	private void sortFileListData() {
		// Clearing the uploaded map means every file is uploaded again after any change to the
		// images. Example: two image paths and one voice entry give [image0, image1, voice0].
		mAllFileList.clear();
		mUploadedHm.clear();

		for (int i = 0; i < mSelectPathList.size(); i++) {
			FileData fileData = new FileData();
			fileData.setType(0);
			fileData.setLocalPath(mSelectPathList.get(i));
			mAllFileList.add(fileData);
		}

		for (int i = 0; i < mVoiceList.size(); i++) {
			mAllFileList.add(mVoiceList.get(i));
		}
	}

	private void refreshAdapter() {
		// The references are passed again because onActivityResult may have replaced
		// mSelectPathList with a new list object.
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		adapter.refreshGridViewHeight();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 选择相册照片
	 *
	 * @ClassName: PopupWindows
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Bottom sheet offering camera, album, voice recording or cancel. The window is dimmed to
		 * alpha 0.4 while it shows, and its dismiss listener restores full opacity.
		 */
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.album_item_popupwindows, null);

			this.setAnimationStyle(R.style.custom_popupwindow_push_style);

			this.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			this.update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_record);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", 0).show();
					} else {
						selectPicFromCamera();
						dismiss();
					}
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", 0).show();
					} else {
						Intent intent = new Intent(mInstance, MultiImageSelectorActivity.class);
						// Images and voices share the nine-item limit. With 2 recordings, up to 7
						// images can be picked.
						intent.putExtra("max_select_count",
								9-mVoiceList.size());
						if (mSelectPathList != null && mSelectPathList.size() > 0) {
							intent.putExtra("default_list", mSelectPathList);
						}
						startActivityForResult(intent, MULTISELECT_REQUEST_IMAGE);
						dismiss();
					}
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			bt4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", 0).show();
					} else {
						// Closes the popup and the keyboard before opening the recorder, whose
						// path comes back under VOICE_RECORD_RESULT.
						dismiss();
						closeInputMethod(mContentEt);
						Intent intent = new Intent(mInstance, VoiceRecordActivity.class);
						startActivityForResult(intent, VOICE_RECORD_RESULT);
					}
				}
			});
		}
	}

	/**
	 * 动态提交
	 *
	 * @ClassName: DynamicPostAsyncTask
	 */
	private class DynamicPostAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Holds the upload state, and getUploadFileRemoteId is read right after each upload. The
		 * save call's JSON is read later in onPostExecute.
		 */
		FcommonApi fcommonApi = new FcommonApi();

		FundApi fundApi = new FundApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FundDynamicPublishActivity.this.showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// Phase one uploads each attachment whose path is not yet in the map, passing 1 for
			// images and 0 otherwise. The first result other than "Request Success" is returned at
			// once, and files already uploaded stay in the map, so a retry skips them. If reading
			// the remote id throws, that path is not recorded.
			String resultStr = "";
			List<String> fileIds = new ArrayList<String>();

			if (mAllFileList.size() > 0) {

				for (int i = 0; i < mAllFileList.size(); i++) {
					resultStr = "";
					// 已上传过的文件不再重复上传
					if (!mUploadedHm.containsKey(mAllFileList.get(i).getLocalPath())) {
						if (mAllFileList.get(i).getType() == 0)
							resultStr = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 1);
						else
							resultStr = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 0);

						if (resultStr.equals("Request Success")) {
							try {
								mUploadedHm.put(mAllFileList.get(i).getLocalPath(), fcommonApi.getUploadFileRemoteId());
							} catch (Exception e) {
							}
						} else {
							return resultStr;
						}
					}
				}

				// Phase two collects the remote ids in combined-list order and skips paths with a
				// missing or empty id.
				for (int i = 0; i < mAllFileList.size(); i++) {
					try {
						String idStr = mUploadedHm.get(mAllFileList.get(i).getLocalPath());
						if (idStr != null) {
							if (!idStr.equals("")) fileIds.add(idStr);
						}
					} catch (Exception e) {
					}
				}
			}

			String content = params[0];

			// Called even with no attachments, in which case fileIds is empty.
			resultStr = fundApi.saveDynamic(content, projectNo, fileIds, 0, "");
			return resultStr;
		}

		@Override
		protected void onPostExecute(String resultStr) {
			FundDynamicPublishActivity.this.dismissDialog();
			// On success the form is cleared and the draft under key 5 is emptied. The update's
			// JSON is returned to the caller in the "jsonStr" extra with RESULT_OK before
			// finishing. Any other result string is shown as the error toast.
			if (resultStr.equals("Request Success")) {
				String jsonObj = fundApi.getDynamicPostJson();
				clearTmpData();
				
				DraftJson draftJson = new DraftJson();
				draftJson.saveEmptyDraft(5);
				
				Intent intent = new Intent();
				Bundle bundle2=new Bundle();  
				bundle2.putString("jsonStr", jsonObj);
				intent.putExtras(bundle2);
				FundDynamicPublishActivity.this.setResult(RESULT_OK, intent);
				FundDynamicPublishActivity.this.finish();
				Toast.makeText(BaseApplication.getInstance(), resourceString(R.string.dynamic_send_success), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseApplication.getInstance(), resultStr, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(resultStr);
		}
	}

}
