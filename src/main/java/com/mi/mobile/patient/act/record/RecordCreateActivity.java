/*
 * Lets the user compose a new record entry with a title, body text, name, sex, birthday and up to
 * nine image or voice attachments, then uploads it. On start it restores any saved draft from slot
 * 2 and fetches the user's profile in the background to fill the name, sex and birthday fields.
 * Attachments come back through onActivityResult from the album picker, its preview screen, the
 * camera and the voice recorder, and each path rebuilds the shared lists and refreshes the grid
 * adapter. Submitting runs RecordPostAsyncTask, which uploads every attachment not yet uploaded,
 * collects the remote ids and posts the record. Leaving with unsaved input offers to keep it as a
 * draft.
 */
package com.mi.mobile.patient.act.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.mi.mobile.patient.presenter.api.RecordApi;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.presenter.json.DraftJson;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.DateTimePickDialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordCreateActivity extends BaseActivity {

	/**
	 * Request codes for the album picker and its preview screen; both results are handled the same
	 * way, by replacing the image path list.
	 */
	private static final int MULTISELECT_REQUEST_IMAGE = 2;
	private static final int MULTISELECT_REQUEST_PREVIEW = 3;

	/**
	 * Also saved in onSaveInstanceState so the camera target survives the activity being recreated
	 * while the camera app is open.
	 */
	public static final int REQUEST_CODE_CAMERA = 18; // 拍照图片的返回码
	/**
	 * Request code for VoiceRecordActivity; it only needs to differ from the other request codes.
	 */
	private static final int VOICE_RECORD_RESULT = 0x7D2;

	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView mTopRightTv;

	private EditText mTitleEt;
	private EditText mContentEt;
	private TextView mNameEt;
	private TextView mSexEt;
	private TextView mBirthdayEt;

	private GridView noScrollgridview;
	private ImageSelectorGridAdapter adapter;

	private RelativeLayout recordCreateNameRl;
	private RelativeLayout recordCreateSexRl;
	private RelativeLayout recordCreateBirthdayRl;

	/**
	 * Every attachment shown in the grid, with images (type 0) and voices (type 1) in one list;
	 * its size drives the nine-item limit and the add cell.
	 */
	private List<FileData> mAllFileList = new ArrayList<FileData>();
	/**
	 * Voice attachments only; kept separately so image reselection can rebuild mAllFileList
	 * without losing recordings.
	 */
	private List<FileData> mVoiceList = new ArrayList<FileData>();
	/**
	 * Local paths of the selected images, in grid order; onActivityResult may replace this with a
	 * new list, so refreshAdapter hands the current references to the adapter each time.
	 */
	private ArrayList<String> mSelectPathList = new ArrayList<String>();

	/**
	 * Set from the profile or the sex dialog, where male stores 2 and female stores 1; the default
	 * 0 therefore displays as female.
	 */
	private int mSexFlag; // 2->男 其他->女
	private File cameraFile; // 拍照返回文件

	/**
	 * Maps a local file path to the remote id returned by its upload, letting a retried submit
	 * skip files that already uploaded.
	 */
	private HashMap<String, String> mUploadedHm = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		super.setContentView(R.layout.act_record_create);
		// A saved state only exists after recreation, and it only carries the camera path if a
		// capture was started.
		if (arg0 != null) {
			String cameraPath = arg0.getString("camera_file");
			if (cameraPath != null) {
				cameraFile = new File(cameraPath);
			}
		}
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dossier_item_add");

		// Views must be looked up before setViews wires listeners and creates the adapter, which
		// clearTmpData and initDraftData then refresh.
		findViews();
		setViews();
		// Resets the form before the draft is loaded, so the draft is the only source of initial
		// text and attachments.
		clearTmpData();

		new UserInfoGetAsyncTask().execute();
		initDraftData();
	}

	private void initDraftData() {
		DraftJson draftJson = new DraftJson();
		// Slot 2 is the draft slot used for this screen; saveDraft and saveEmptyDraft below write
		// the same slot.
		draftJson.readDraft(2);

		String dTitle = draftJson.getTitle();
		if (dTitle != null && !dTitle.equals("")) {
			mTitleEt.setText(dTitle);
			// Moves the cursor to the end of the restored text; any failure is ignored so a bad
			// draft cannot stop the screen from opening.
			try {
				mTitleEt.setSelection(dTitle.length());
			} catch (Exception e) {
			}
		}

		String dContent = draftJson.getContent();
		if (dContent != null && !dContent.equals("")) {
			mContentEt.setText(dContent);
			try {
				mContentEt.setSelection(dContent.length());
			} catch (Exception e) {
			}
		}

		List<FileData> DFileList = draftJson.getFileList();
		if (DFileList != null && DFileList.size() != 0) {
			for (int i = 0; i < DFileList.size(); i++) {
				FileData file = DFileList.get(i);
				// Type 1 entries are voices; every other type is treated as an image and only its
				// path goes into the picker list.
				if (file.getType() == 1) {
					mVoiceList.add(file);
				} else {
					mSelectPathList.add(file.getLocalPath());
				}
				mAllFileList.add(file);
			}

			refreshAdapter();
		}
	}

	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);

		mTitleEt = (EditText) findViewById(R.id.record_create_4_et);
		mContentEt = (EditText) findViewById(R.id.record_create_5_et);
		mNameEt = (TextView) findViewById(R.id.record_create_name_et);
		mSexEt = (TextView) findViewById(R.id.record_create_sex_et);
		mBirthdayEt = (TextView) findViewById(R.id.record_create_birthday_et);

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		recordCreateNameRl = (RelativeLayout) findViewById(R.id.record_create_name_rl);
		recordCreateSexRl = (RelativeLayout) findViewById(R.id.record_create_sex_rl);
		recordCreateBirthdayRl = (RelativeLayout) findViewById(R.id.record_create_birthday_rl);
	}

	private void setViews() {
		mTopTitleTv.setText(resourceString(R.string.account_add_sickbook));
		mTopBackBtn.setOnClickListener(onClick);

		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv.setText(resourceString(R.string.dynamic_publish_submit));
		mTopRightTv.setOnClickListener(onClick);

		recordCreateNameRl.setOnClickListener(onClick);
		recordCreateSexRl.setOnClickListener(onClick);
		recordCreateBirthdayRl.setOnClickListener(onClick);

		noScrollgridview.setSelector(new ColorDrawable(0));
		adapter = new ImageSelectorGridAdapter(this, noScrollgridview);
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The cell just past the last attachment is the add button, shown only while fewer
				// than nine attachments exist; e.g. with 3 items, position 3 opens the popup.
				if (arg2 == mAllFileList.size() && mAllFileList.size() < 9) { // 添加
					hideKeyboard();
					new PopupWindows(RecordCreateActivity.this, noScrollgridview);
				} else {
					// Voice cells do nothing here; image cells open the preview, which relies on
					// images occupying the first positions so the grid index matches
					// mSelectPathList, as sortFileListData arranges.
					if (mAllFileList.get(arg2).getType() == 0) {
						Intent intent = new Intent(RecordCreateActivity.this, MultiImageSelectorPreviewActivity.class);
						intent.putExtra("default_list", mSelectPathList);
						intent.putExtra("current_image", mSelectPathList.get(arg2));
						startActivityForResult(intent, MULTISELECT_REQUEST_PREVIEW);
					}
				}
			}
		});

		refreshSexUI();
	}

	private void refreshBaseInfo(UserData user) {
		// The profile may carry the literal text "null", which is treated the same as a missing
		// name; the birthday check below does the same.
		if (user.getName() != null && !user.getName().equals("") && !user.getName().equals("null")) {
			mNameEt.setText("" + user.getName());
		} else {
			mNameEt.setText("");
		}

		mSexFlag = user.getSex();
		refreshSexUI();

		if (user.getBirthday() != null && !user.getBirthday().equals("") && !user.getBirthday().equals("null")) {
			mBirthdayEt.setText("" + user.getBirthday());
		} else {
			mBirthdayEt.setText("");
		}
	}

	private void refreshSexUI() {
		if (mSexFlag == 2)
			mSexEt.setText("男");
		else
			mSexEt.setText("女");

	}

	/**
	 * Shared click handler for the back button, the three profile rows and the submit text,
	 * dispatched by view id.
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.common_navbar_back_btn:
				back2Finish();
				break;
			case R.id.record_create_name_rl:
				showEditDialog();
				break;

			case R.id.record_create_sex_rl:
				showSexDialog();
				break;

			case R.id.record_create_birthday_rl:
				String currentDate = mBirthdayEt.getText().toString();
				// An empty birthday or the placeholder text starts the picker at today's date
				// instead of parsing.
				if (StringUtil.isEmpty(currentDate) || "未添加".equals(currentDate)) {
					currentDate = MSDateUtil.getCurrentDate2();
				} else {
					try {
						// Converts a dashed date into the picker's format by peeling parts from
						// the right; e.g. "1990-05-12" gives g=7, date "12日", then k=4, date
						// "05月12日", and finally "1990年05月12日". Text without a dash is passed on
						// unchanged.
						int g = currentDate.lastIndexOf("-");
						String date = "";
						if (g > 0) {
							date = currentDate.substring(g + 1, currentDate.length()) + "日";
							currentDate = currentDate.substring(0, g);
							int k = currentDate.lastIndexOf("-");
							if (k > 0) {
								date = currentDate.substring(k + 1, currentDate.length()) + "月" + date;
								currentDate = currentDate.substring(0, k);
								date = currentDate + "年" + date;
								currentDate = date;
							}
						}
					} catch (Exception e) {
						currentDate = MSDateUtil.getCurrentDate2();
					}

				}
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(RecordCreateActivity.this,
						currentDate);
				dateTimePicKDialog.dateTimePicKDialog(mBirthdayEt, 0);
				break;

			case R.id.common_navbar_right_tv:
				String titleStr = mTitleEt.getText().toString();
				String contentStr = mContentEt.getText().toString();
				String nameStr = mNameEt.getText().toString();
				String birthdayStr = mBirthdayEt.getText().toString();
				// Content is optional; only name, birthday and title are required before the
				// background post starts.
				if (checkInputContent(titleStr, contentStr, nameStr, birthdayStr)) {
					if (contentStr == null || contentStr.equals("")) {
						contentStr = "";
					}
					new RecordPostAsyncTask().execute(titleStr, contentStr, nameStr, birthdayStr);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks in a fixed order, profile fields before title, so only one message is shown per
	 * attempt; returns true only when all three required fields are non-empty.
	 */
	private boolean checkInputContent(String titleStr, String contentStr, String nameStr, String birthdayStr) {
		boolean pass = false;
		if (nameStr == null || nameStr.equals("") || birthdayStr == null || birthdayStr.equals("")) {
			Toast.makeText(BaseApplication.getInstance(), "请完善个人信息", Toast.LENGTH_SHORT).show();
		} else {
			if (titleStr == null || titleStr.equals("")) {
				Toast.makeText(BaseApplication.getInstance(), resourceString(R.string.help_input_title_empty),
						Toast.LENGTH_SHORT).show();
			} else {
				pass = true; // 标题不为空
			}
		}
		return pass;
	}

	/**
	 * Called both on creation and on destroy; the try keeps a failure in the adapter refresh from
	 * breaking either lifecycle step.
	 */
	private void clearTmpData() {
		try {
			mTitleEt.setText("");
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

	/**
	 * Rebuilds the combined list with images first and voices after; clearing mUploadedHm means
	 * every file, including unchanged ones, is uploaded again on the next submit.
	 */
	private void sortFileListData() {
		mAllFileList.clear();
		mUploadedHm.clear();
		for (int i = 0; i < mSelectPathList.size(); i++) {
			FileData file = new FileData();
			file.setType(0);
			file.setLocalPath(mSelectPathList.get(i));
			mAllFileList.add(file);
		}
		for (int i = 0; i < mVoiceList.size(); i++) {
			mAllFileList.add(mVoiceList.get(i));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the current attachments as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MULTISELECT_REQUEST_IMAGE:
				mSelectPathList = data.getStringArrayListExtra("select_result");
				sortFileListData();
				refreshAdapter();
				break;
			case MULTISELECT_REQUEST_PREVIEW:
				mSelectPathList = data.getStringArrayListExtra("select_result");
				sortFileListData();
				refreshAdapter();
				break;
			case REQUEST_CODE_CAMERA:
				// The camera writes to cameraFile itself, so success is judged by the file
				// existing rather than by data in the returned intent.
				if (cameraFile != null && cameraFile.exists()) {
					String cameraPath = cameraFile.getAbsolutePath();
					FileData fileData = new FileData();
					fileData.setType(0);
					fileData.setLocalPath(cameraPath);
					mSelectPathList.add(cameraPath);
					sortFileListData();
					refreshAdapter();
					LogUtil.log("i", "---------------------->>>>camera pic path", cameraPath + "");
				} else {
					Toast.makeText(getApplicationContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
				}
				break;

			case VOICE_RECORD_RESULT:
				String voiceFilepath = data.getStringExtra("voice_path");
				File voiceFile = new File(voiceFilepath);
				// A missing or zero-length recording counts as a failed save and is not attached.
				if (!voiceFile.exists() || voiceFile.length() <= 0) {
					Toast.makeText(this, "语音保存失败", Toast.LENGTH_SHORT).show();
				} else {
					FileData fileData = new FileData();
					fileData.setType(1);
					fileData.setLocalPath(voiceFilepath);
					// Voices are appended to both lists directly instead of rebuilding, so
					// existing upload ids in mUploadedHm are kept.
					mVoiceList.add(fileData);
					mAllFileList.add(fileData);
					refreshAdapter();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Pushes the current list references to the adapter, resizes the grid to fit its rows, then
	 * redraws.
	 */
	private void refreshAdapter() {
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		adapter.refreshGridViewHeight();
		adapter.notifyDataSetChanged();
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the in-memory attachment lists and upload ids once the screen is gone.
		clearTmpData();
		System.gc();
	}

	/**
	 * Runs the submit: shows a loading dialog, uploads attachments and posts the record off the
	 * main thread, then reports the server's message on the main thread.
	 */
	private class RecordPostAsyncTask extends AsyncTask<String, String, String> {

		FcommonApi fcommonApi = new FcommonApi();
		RecordApi recordApi = new RecordApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... arg) {
			List<String> fileIds = new ArrayList<String>();

			String uploadResult = "";
			String uploadState = "Request Success";
			if (mAllFileList.size() > 0) {
				for (int i = 0; i < mAllFileList.size(); i++) {
					uploadResult = "";
					// files uploaded by an earlier attempt keep their remote id
					if (!mUploadedHm.containsKey(mAllFileList.get(i).getLocalPath())) {
						// Images are uploaded with kind 1 and voices with kind 0; any result other
						// than the success string aborts the submit and returns that message for
						// display.
						if (mAllFileList.get(i).getType() == 0) {
							uploadResult = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 1);
						} else {
							uploadResult = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 0);
						}
						if (uploadResult.equals(uploadState)) {
							mUploadedHm.put(mAllFileList.get(i).getLocalPath(), fcommonApi.getUploadFileRemoteId());
						} else {
							return uploadResult;
						}
					}
				}

				// Collects remote ids in grid order, skipping entries with no recorded id.
				for (int i = 0; i < mAllFileList.size(); i++) {
					try {
						String idStr = mUploadedHm.get(mAllFileList.get(i).getLocalPath());
						if (idStr != null && !idStr.equals("")) {
							fileIds.add(idStr);
						}
					} catch (Exception e) {
					}
				}
			}

			String pid = "";

			String title = arg[0];
			String content = arg[1];
			String name = arg[2];
			String birthday = arg[3];
			String result = "";
			// The record is posted with an empty pid, the current sex flag and the collected ids,
			// which stay empty when there are no attachments.
			result = recordApi.recordInfoPost(pid, title, content, name, birthday, mSexFlag, fileIds);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// On success the form and its draft slot are emptied and RESULT_OK is returned to the
			// caller; the server's message is preferred over the default success text.
			if (result.equals("Request Success")) {
				// 清空数据
				clearTmpData();
				new DraftJson().saveEmptyDraft(2);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				String mitype = recordApi.getResponseMsg();
				if (StringUtil.isEmpty(mitype)) {
					mitype = "添加病历成功";
				}
				Toast.makeText(BaseApplication.getInstance(), mitype, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the current user's profile with both ids left null, and on success fills the name,
	 * sex and birthday rows; failures only show the returned message.
	 */
	private class UserInfoGetAsyncTask extends AsyncTask<String, String, String> {

		UserApi restApi = new UserApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String userId = null;
			String fromUserId = null;
			String result = restApi.userInfoGet(userId, fromUserId);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("Request Success")) {
				UserData mUserData = restApi.getUserData();
				refreshBaseInfo(mUserData);
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 隐藏虚拟键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Shows a two-choice dialog using a custom layout set after show(); picking male stores 2 and
	 * female stores 1, then updates the label and closes.
	 */
	private void showSexDialog() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// *** 主要就是在这里实现这种效果的.
		window.setContentView(R.layout.alertdialog);

		LinearLayout ll_title = ((LinearLayout) window.findViewById(R.id.ll_title));
		ll_title.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("性别");

		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("男");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSexFlag = 2;
				refreshSexUI();
				dlg.cancel();
			}
		});
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("女");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSexFlag = 1;
				refreshSexUI();
				dlg.cancel();
			}
		});
	}

	/**
	 * Edits the name in a dialog limited to six characters, prefilled with the current name unless
	 * it is empty or the placeholder text.
	 */
	private void showEditDialog() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// *** 主要就是在这里实现这种效果的.
		window.setContentView(R.layout.alert_edit_dialog);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		final EditText tv_content1 = (EditText) window.findViewById(R.id.tv_content1);

		tv_title.setText("姓名");

		InputFilter[] filters = { new InputFilter.LengthFilter(6) };
		tv_content1.setFilters(filters);

		String defaultName = String.valueOf(mNameEt.getText());
		if (!"未添加".equals(defaultName) && !StringUtil.isEmpty(defaultName)) {
			tv_content1.setText(defaultName);
			tv_content1.setSelection(defaultName.length());
		}

		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_content_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInputMethod(v);
				closeDialogDelay(dlg, 200);
			}
		});

		TextView tv_confirm = (TextView) window.findViewById(R.id.tv_content_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String editText = tv_content1.getText().toString();
				// An empty entry keeps the dialog open; otherwise the name is copied to the row
				// and the keyboard is closed before the dialog goes away.
				if (StringUtil.isEmpty(editText)) {
					Toast.makeText(RecordCreateActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
				} else {
					mNameEt.setText(editText);
					closeInputMethod(v);
					closeDialogDelay(dlg, 200);
				}
			}
		});

		// AlertDialog windows block the soft keyboard by default; clearing these flags and
		// requesting a visible input state lets the EditText receive typing.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		asyncInputMethodWindow(tv_content1);
	}

	/**
	 * Finishes at once when there is no title, no content and no attachment; otherwise asks
	 * whether to keep a draft.
	 */
	private void back2Finish() {
		String titleStr = mTitleEt.getText().toString();
		String contentStr = mContentEt.getText().toString();
		if ((titleStr == null || titleStr.equals("")) && (contentStr == null || contentStr.equals(""))
				&& mAllFileList.size() <= 0) {
			finish();
		} else {
			showSaveDraftDialog();
		}
	}

	/**
	 * Confirming saves the title, content and attachment list to slot 2; declining overwrites the
	 * slot with an empty draft, so the previous draft is lost. If the dialog cannot be built, the
	 * screen simply closes.
	 */
	private void showSaveDraftDialog() {
		try {
			final CommonDialog warningDialog = new CommonDialog(RecordCreateActivity.this,
					resourceString(R.string.draft_save_title), resourceString(R.string.draft_save_content));
			warningDialog.setSureBtnText(resourceString(R.string.draft_btn_sure));
			warningDialog.setSureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String title = mTitleEt.getText().toString();
					String content = mContentEt.getText().toString();
					DraftJson draftJson = new DraftJson();
					draftJson.saveDraft(2, title, content, mAllFileList);
					finish();
					warningDialog.dismiss();
				}
			});

			warningDialog.setCancelBtnText(resourceString(R.string.draft_btn_cancel));
			warningDialog.setCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new DraftJson().saveDraft(2, "", "", null);
					finish();
					warningDialog.dismiss();
				}
			});

			warningDialog.show();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same draft check as the navigation bar button, and
		// returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back2Finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bottom sheet offering camera, voice recording, album and cancel; it dims the activity window
	 * to 0.4 alpha while open and restores full opacity when dismissed by any route.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.album_item_popupwindows, null);

			setAnimationStyle(R.style.custom_popupwindow_push_style);

			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);

			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_record);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View c) {
					// Each source first checks for external storage, since picked, captured and
					// recorded files are read from or written to it.
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
					} else {
						selectPicFromCamera();
						dismiss();
					}
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(RecordCreateActivity.this, MultiImageSelectorActivity.class);
						// max select image amount
						intent.putExtra("max_select_count", 9 - mVoiceList.size());
						// Passing the current selection lets the picker show already chosen images
						// as selected, and its result replaces the whole list.
						if (mSelectPathList != null && mSelectPathList.size() > 0)
							intent.putExtra("default_list", mSelectPathList);
						startActivityForResult(intent, MULTISELECT_REQUEST_IMAGE);
						dismiss();
					}
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

			bt4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
					} else {
						dismiss();
						Intent intent = new Intent(RecordCreateActivity.this, VoiceRecordActivity.class);
						startActivityForResult(intent, VOICE_RECORD_RESULT);
					}
				}
			});
		}
	}

	/**
	 * Builds a unique image file from the account and the current time, makes its folder, and asks
	 * the camera app to write the photo there; onActivityResult then checks that file.
	 */
	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
			return;
		}

		cameraFile = new File(PathUtil.getInstance().getImagePath(),
				BaseApplication.getInstance().getAccount() + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
	}
}
