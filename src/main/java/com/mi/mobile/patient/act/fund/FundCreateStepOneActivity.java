/*
 * Runs the first step of creating a fundraising project: the applicant's contact details, a title,
 * a reason, and up to nine attached images and voice clips. On start it restores the fields and
 * attachments from draft slot 3. The grid's add cell opens a bottom popup for camera, gallery or
 * voice recording, and onActivityResult merges what those screens return into the attachment
 * lists. Leaving through back either finishes at once or asks whether to save the draft. Leaving
 * through next validates the input, copies everything into the shared
 * BaseApplication.mFundPrjectDataTmp, saves the draft and opens step two.
 */
package com.mi.mobile.patient.act.fund;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.mi.mobile.patient.common.ChooseAreaActivity;
import com.mi.mobile.patient.common.ImageSelectorGridAdapter;
import com.mi.mobile.patient.common.VoiceRecordActivity;
import com.mi.mobile.patient.hxutils.CommonUtils;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.FundProjectData;
import com.mi.mobile.patient.presenter.json.DraftJson;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.RegexUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 众筹创建步骤一：基础信息、理由
 * 
 */
public class FundCreateStepOneActivity extends BaseActivity {

	/**
	 * 选择照片后结果
	 */
	private static final int MULTISELECT_REQUEST_IMAGE = 2;

	/**
	 * 预览
	 */
	private static final int MULTISELECT_REQUEST_PREVIEW = 3;

	/**
	 * 照相获取图片
	 */
	public static final int REQUEST_CODE_CAMERA = 18;

	/**
	 * Request code for ChooseAreaActivity, whose result fills mAreaEt and areaId.
	 */
	private static final int CHOOSE_AREA_RESULT = 2001;

	/**
	 * Request code for VoiceRecordActivity, which returns the recorded file path in "voice_path".
	 */
	private static final int VOICE_RECORD_RESULT = 2002;

	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView mTopRightTv;
	private TextView mCurrentStepTv;
	private EditText mNameEt;
	private EditText mMobileEt;
	private EditText mCardNoEt;
	private TextView mAreaEt;
	private EditText mAddrEt;
	private EditText mTitleEt;
	private EditText mContentEt;
	private GridView noScrollgridview;

	/**
	 * Grid adapter that is given the three lists below on every refresh.
	 */
	private ImageSelectorGridAdapter adapter;
	// 多媒体文件列表
	private List<FileData> mAllFileList = new ArrayList<FileData>();
	// 图片列表
	private ArrayList<String> mSelectPathList = new ArrayList<String>();
	// 语音列表
	private List<FileData> mVoiceList = new ArrayList<FileData>();

	/**
	 * Target file for the camera capture, kept between starting the camera and its result, and
	 * saved in onSaveInstanceState.
	 */
	private File cameraFile;
	/**
	 * Area ids joined as province-city-district, set from the area chooser or from the draft, and
	 * stored with the draft and project data.
	 */
	private String areaId = "";

	/**
	 * Static reference set in onCreate and cleared in onDestroy.
	 */
	public static FundCreateStepOneActivity mInstance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findView looks up the views.
		setContentView(R.layout.act_fund_create_1);// 设置页面
		// Restores the pending camera path so a capture still lands if the activity was recreated
		// while the camera app was in front.
		if (savedInstanceState != null) {
			String cameraPath = savedInstanceState.getString("camera_file");
			if (cameraPath != null) {
				cameraFile = new File(cameraPath);
			}
		}
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_item_add");

		// Publishes this activity through the static mInstance field.
		mInstance = this;

		// Creates the shared project holder only if none exists yet; the next button writes into
		// it and the exit paths set it back to null.
		if (BaseApplication.mFundPrjectDataTmp == null) {
			BaseApplication.mFundPrjectDataTmp = new FundProjectData();
		}

		// Order matters: views must be found before setViews builds the adapter, and the adapter
		// must exist before initDraftData calls refreshAdapter.
		findView();
		setViews();
		initDraftData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("camera_file", cameraFile.getAbsolutePath());
		}
	}

	/**
	 * Fills the form from draft slot 3, the same slot that saveDraft writes and the cancel path of
	 * the save dialog empties.
	 */
	private void initDraftData() {
		DraftJson draftJson = new DraftJson();
		draftJson.readDraft(3);

		String title = draftJson.getTitle();
		if (title != null && !title.equals("")) {
			mTitleEt.setText(title);
			// Moves the cursor to the end of the restored text; any failure is ignored so one
			// field cannot stop the rest from loading.
			try {
				mTitleEt.setSelection(title.length());
			} catch (Exception e) {
			}
		}

		String content = draftJson.getContent();
		if (content != null && !content.equals("")) {
			mContentEt.setText(content);
			try {
				mContentEt.setSelection(content.length());
			} catch (Exception e) {
			}
		}

		String name = draftJson.getName();
		if (name != null && !name.equals("")) {
			mNameEt.setText(name);
			try {
				mNameEt.setSelection(name.length());
			} catch (Exception e) {
			}
		}

		String mobile = draftJson.getMobile();
		if (mobile != null && !mobile.equals("")) {
			mMobileEt.setText(mobile);
			try {
				mMobileEt.setSelection(mobile.length());
			} catch (Exception e) {
			}
		}

		String cardNo = draftJson.getCardNo();
		if (cardNo != null && !cardNo.equals("")) {
			mCardNoEt.setText(cardNo);
			try {
				mCardNoEt.setSelection(cardNo.length());
			} catch (Exception e) {
			}
		}

		String area = draftJson.getArea();
		if (area != null && !area.equals("")) {
			// mAreaEt is a TextView filled only by the chooser, so no cursor is placed.
			mAreaEt.setText(area);
		}
		// Copied even when the area text is empty, so the id stays paired with what the draft
		// held.
		areaId = draftJson.getAreaId();

		String address = draftJson.getAddress();
		if (address != null && !address.equals("")) {
			mAddrEt.setText(address);
			try {
				mAddrEt.setSelection(address.length());
			} catch (Exception e) {
			}
		}

		// Type 1 entries are voice clips. Every other entry is treated as an image, and its path
		// goes into mSelectPathList. Every entry also goes into mAllFileList in draft order.
		List<FileData> fileList = draftJson.getFileList();
		if (fileList != null && fileList.size() != 0) {
			for (int i = 0; i < fileList.size(); i++) {
				FileData file = fileList.get(i);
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

	private void findView() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		mCurrentStepTv = (TextView) findViewById(R.id.fund_create_header_left_tv);
		mNameEt = (EditText) findViewById(R.id.fund_c_1_name_et);
		mMobileEt = (EditText) findViewById(R.id.fund_c_1_mobile_et);
		mCardNoEt = (EditText) findViewById(R.id.fund_c_1_cardno_et);
		mAreaEt = (TextView) findViewById(R.id.fund_c_1_area_et);
		mAddrEt = (EditText) findViewById(R.id.fund_c_1_addr_et);
		mTitleEt = (EditText) findViewById(R.id.fund_c_1_title_et);
		mContentEt = (EditText) findViewById(R.id.fund_c_1_content_et);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
	}

	private void setViews() {
		mTopTitleTv.setText(resourceString(R.string.fund_create_1_title));
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv.setText(resourceString(R.string.fund_create_1_next));
		mTopRightTv.setOnClickListener(onClick);
		mCurrentStepTv.setTextColor(0xFFFFFFFF);
		mCurrentStepTv.setBackgroundResource(R.drawable.fund_header_selected);
		mAreaEt.setOnClickListener(onClick);

		// A transparent selector hides the default highlight when a grid cell is pressed.
		noScrollgridview.setSelector(new ColorDrawable(0));
		adapter = new ImageSelectorGridAdapter(FundCreateStepOneActivity.this,
				noScrollgridview);
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// A tap at the position equal to the file count opens the source popup,
						// but only while fewer than nine files exist. For example, with 3 files,
						// position 3 opens it. Taps on voice cells do nothing.
						if (arg2 == mAllFileList.size() && mAllFileList.size() < 9) {
							hideKeyboard();
							showAlbumWindow(noScrollgridview);
						} else if (mAllFileList.get(arg2).getType() == 0) {
							// 点击跳转到图片预览界面
							Intent intent = new Intent(
									FundCreateStepOneActivity.this,
									MultiImageSelectorPreviewActivity.class);
							// Indexing mSelectPathList by the grid position relies on the images
							// coming first in mAllFileList, which sortFileListData ensures.
							intent.putExtra("default_list", mSelectPathList);
							intent.putExtra("current_image",
									mSelectPathList.get(arg2));
							startActivityForResult(intent,
									MULTISELECT_REQUEST_PREVIEW);
						}
					}
				});
	}

	/**
	 * Empties the title, reason and attachments, but not the contact or area fields. It runs after
	 * the next step has been handed its data, and again in onDestroy.
	 */
	private void clearTmpData() {
		try {
			mTitleEt.setText("");
			mContentEt.setText("");
			mAllFileList.clear();
			mSelectPathList.clear();
			mVoiceList.clear();
			refreshAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分别加图片和录音到列表 应该在刷新列表前调用
	 */
	private void sortFileListData() {
		// Rebuilds the combined list with every image first and every voice clip after it. For
		// example, images [a, b] and one clip v give [a, b, v]. This keeps grid positions of
		// images equal to their indices in mSelectPathList.
		mAllFileList.clear();

		int i = 0;
		for (i = 0; i < mSelectPathList.size(); i++) {
			FileData file = new FileData();
			file.setType(0);
			file.setLocalPath(mSelectPathList.get(i));
			mAllFileList.add(file);
		}

		for (i = 0; i < mVoiceList.size(); i++) {
			mAllFileList.add(mVoiceList.get(i));
		}
	}

	/**
	 * 弹出窗口和部分事件实现
	 * 
	 * @param parent
	 */
	private void showAlbumWindow(View parent) {
		// Bottom popup offering camera, gallery, voice recording or cancel. It takes focus and
		// closes on an outside touch.
		final PopupWindow mPopuWindow = new PopupWindow(
				ActionBar.LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_push_style);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		// Restores full window opacity when the popup closes, undoing the 0.4 dimming applied
		// after it is shown.
		mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// 响应点击事件
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.album_item_popupwindows, null, false);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_record);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// 从相机选择
		bt1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!CommonUtils.isExitsSdcard()) {
					Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态",
							Toast.LENGTH_SHORT).show();
				} else {
					selectPicFromCamera();
					mPopuWindow.dismiss();
				}
			}
		});
		// 从相册选择
		bt2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!CommonUtils.isExitsSdcard()) {
					Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(
							FundCreateStepOneActivity.this,
							MultiImageSelectorActivity.class);

					// The gallery limit leaves room for existing voice clips: with 2 clips, at
					// most 7 images can be picked. The nine-file total is shared between both
					// kinds.
					intent.putExtra("max_select_count", 9 - mVoiceList.size());

					if (mSelectPathList != null
							&& mSelectPathList.size() > 0) {
						// Current images are passed as preselected, so the result is the whole new
						// image selection, which replaces mSelectPathList rather than adding to
						// it.
						intent.putExtra("default_list",
								mSelectPathList);
					}
					startActivityForResult(intent, MULTISELECT_REQUEST_IMAGE);
					mPopuWindow.dismiss();
				}
			}
		});
		// 取消
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopuWindow.dismiss();
			}
		});

		// 录制声音
		bt4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This button closes the popup before the SD card check, so the popup is gone even
				// when the toast is shown.
				mPopuWindow.dismiss();
				if (!CommonUtils.isExitsSdcard()) {
					Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态",
							Toast.LENGTH_SHORT).show();
				} else {
					hideKeyboard();
					Intent intent = new Intent(FundCreateStepOneActivity.this,
							VoiceRecordActivity.class);
					startActivityForResult(intent, VOICE_RECORD_RESULT);
				}
			}
		});
		mPopuWindow.setContentView(view);
		ColorDrawable cd = new ColorDrawable(0x00000);
		mPopuWindow.setBackgroundDrawable(cd);
		mPopuWindow.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
		mPopuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// Anchors the popup at the bottom of the window that holds the grid, then dims the window
		// behind it.
		mPopuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		mPopuWindow.update();
	}

	/**
	 * 从相机获取
	 */
	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
			return;
		}

		// The file name is the account plus the current time in milliseconds, for example account
		// plus 1700000000000 plus ".jpg". The camera writes the photo to this file through
		// EXTRA_OUTPUT.
		cameraFile = new File(PathUtil.getInstance().getImagePath(),
				BaseApplication.getInstance().getAccount() + System.currentTimeMillis() + ".jpg");
		// Creates the image directory if needed, so the camera app has somewhere to write.
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 输入检测
	 * @return
	 */
	private boolean checkInput() {
		// Checks fields in the order name, mobile, mobile format, title. It stops at the first
		// failure with a toast and returns false. Card number, area, address, reason and
		// attachments are not checked.
		boolean ret = false;
		String name = mNameEt.getText().toString();
		// 姓名不能为空
		if (StringUtil.isEmpty(name)) {
			Toast.makeText(getApplicationContext(),
					resourceString(R.string.fund_toast_name_empty),
					Toast.LENGTH_SHORT).show();
			return ret;
		}
		String mobile = mMobileEt.getText().toString();
		// 手机号不能为空
		if (StringUtil.isEmpty(mobile)) {
			Toast.makeText(getApplicationContext(),
					resourceString(R.string.fund_toast_mobile_empty),
					Toast.LENGTH_SHORT).show();
			return ret;
		}
		// 请检查手机号的合法性（格式为：13*，15*，18*或者147，145，178开头的11位号码）
		String MOBILE_PHONE_NO_REGULAR = "^((13[0-9])|(15[0-9])|(18[0-9])|(147)|(145)|(178))\\d{8}$";
		if (!RegexUtil.isMatches(mobile, MOBILE_PHONE_NO_REGULAR)) {
			Toast.makeText(getApplicationContext(),
					resourceString(R.string.register_account_illegal),
					Toast.LENGTH_SHORT).show();
			return ret;
		}
		String title = mTitleEt.getText().toString();
		// 项目名称不能为空
		if (StringUtil.isEmpty(title)) {
			Toast.makeText(getApplicationContext(),
					resourceString(R.string.fund_toast_title_empty),
					Toast.LENGTH_SHORT).show();
			return ret;
		}

		ret = true;
		return ret;
	}

	/**
	 * Handles the back button. If every text field checked here is empty and no files are
	 * attached, it drops the shared project data and finishes without a prompt. Otherwise it asks
	 * about saving a draft.
	 */
	private void back2Finish() {
		String titleStr = mTitleEt.getText().toString();
		String contentStr = mContentEt.getText().toString();
		String name = mNameEt.getText().toString();
		String mobile = mMobileEt.getText().toString();
		String area = mAreaEt.getText().toString();
		String address = mAddrEt.getText().toString();

		if (StringUtil.isEmpty(titleStr)
				&& StringUtil.isEmpty(contentStr)
				&& StringUtil.isEmpty(name)
				&& StringUtil.isEmpty(mobile)
				&& StringUtil.isEmpty(area)
				&& StringUtil.isEmpty(address)
				&& mAllFileList.size() <= 0) {
			hideKeyboard();
			BaseApplication.mFundPrjectDataTmp = null;
			finish();
		} else {
			showSaveDraftDialog();
		}
	}

	/**
	 * 保存草稿提示
	 */
	private void showSaveDraftDialog() {
		// If building or showing the dialog throws, the screen simply finishes and nothing is
		// saved.
		try {
			final CommonDialog warningDialog = new CommonDialog(
					FundCreateStepOneActivity.this, resourceString(R.string.draft_save_title),
					resourceString(R.string.draft_save_content));
			warningDialog.setSureBtnText(resourceString(R.string.draft_btn_sure));
			OnClickListener sureClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the current form to slot 3 before finishing, so the next visit
					// restores it.
					saveDraft();
					BaseApplication.mFundPrjectDataTmp = null;
					finish();
					warningDialog.dismiss();
				}
			};
			warningDialog.setSureClickListener(sureClick);
			warningDialog.setCancelBtnText(resourceString(R.string.draft_btn_cancel));
			OnClickListener cancelClick = new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Declining overwrites slot 3 with an empty draft, so old content is not
					// restored on the next visit.
					DraftJson json = new DraftJson();
					json.saveEmptyDraft(3);
					BaseApplication.mFundPrjectDataTmp = null;
					finish();
					warningDialog.dismiss();
				}
			};
			warningDialog.setCancelClickListener(cancelClick);
			warningDialog.show();
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * 保存草稿
	 */
	private void saveDraft() {
		String name = mNameEt.getText().toString();
		String mobile = mMobileEt.getText().toString();
		String cardNo = mCardNoEt.getText().toString();
		String area = mAreaEt.getText().toString();
		if (StringUtil.isEmpty(area)) {
			area = "";
		}
		String address = mAddrEt.getText().toString();
		if (StringUtil.isEmpty(address)) {
			address = "";
		}
		String title = mTitleEt.getText().toString();
		String content = mContentEt.getText().toString();
		if (StringUtil.isEmpty(content)) {
			content = "";
		}
		DraftJson draftJson = new DraftJson();
		draftJson.saveFundProjectDraft(3, title, content,
				name, mobile, cardNo, area, areaId, address, mAllFileList);
	}

	/**
	 * 点击事件
	 */
	public OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				back2Finish();
				break;
			case R.id.common_navbar_right_tv:
				// Next proceeds only after checkInput passes, then hands the form to step two
				// through the shared project holder.
				if (checkInput()) {
					String name = mNameEt.getText().toString();
					String mobile = mMobileEt.getText().toString();
					String cardNo = mCardNoEt.getText().toString();
					String area = mAreaEt.getText().toString();
					if (StringUtil.isEmpty(area)) {
						area = "";
					}
					String address = mAddrEt.getText().toString();
					if (StringUtil.isEmpty(address)) {
						address = "";
					}
					String title = mTitleEt.getText().toString();
					String content = mContentEt.getText().toString();
					if (StringUtil.isEmpty(content)) {
						content = "";
					}
					BaseApplication.mFundPrjectDataTmp.setName(name);
					BaseApplication.mFundPrjectDataTmp.setMobile(mobile);
					BaseApplication.mFundPrjectDataTmp.setCardNo(cardNo);
					BaseApplication.mFundPrjectDataTmp.setArea(area);
					BaseApplication.mFundPrjectDataTmp.setAreaId(areaId);
					BaseApplication.mFundPrjectDataTmp.setAddress(address);
					BaseApplication.mFundPrjectDataTmp.setTitle(title);
					BaseApplication.mFundPrjectDataTmp.setReason(content);

					// Copies the list into a new one, because clearTmpData below clears
					// mAllFileList; the copy handed to step two keeps its items.
					List<FileData> files = new ArrayList<FileData>();
					for (int i = 0; i < mAllFileList.size(); i++) {
						files.add(mAllFileList.get(i));
					}
					BaseApplication.mFundPrjectDataTmp.setReasonFiles(files);
					// Saves the draft before clearTmpData empties the title, reason and attachment
					// lists that saveDraft reads.
					saveDraft();
					clearTmpData();
					intent = new Intent(FundCreateStepOneActivity.this,
							FundCreateStepTwoActivity.class);
					startActivity(intent);
					// This screen closes after opening step two, and onDestroy then runs
					// clearTmpData again.
					finish();
				}
				break;
			case R.id.fund_c_1_area_et:
				intent = new Intent(FundCreateStepOneActivity.this,
						ChooseAreaActivity.class);
				// Sends the current area text so the chooser can start from it.
				intent.putExtra("select_city", mAreaEt.getText().toString());
				startActivityForResult(intent, CHOOSE_AREA_RESULT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely. The superclass is also called only
		// inside this branch.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// There is no break here, so a gallery result goes through the preview code below.
			// Both return the full selected path list in "select_result".
			case MULTISELECT_REQUEST_IMAGE:

			case MULTISELECT_REQUEST_PREVIEW:
				// This assigns a new list object, so refreshAdapter must pass the lists to the
				// adapter again or it would keep showing the old one.
				mSelectPathList = data
						.getStringArrayListExtra("select_result");

				sortFileListData();
				refreshAdapter();
				break;
			case REQUEST_CODE_CAMERA: // 发送照片
				// The photo is accepted only if the camera actually wrote the file. The path is
				// appended to the images, and the combined list is rebuilt so the photo sits
				// before any voice clips.
				if (cameraFile != null && cameraFile.exists()) {
					String cameraPath = cameraFile.getAbsolutePath();
					FileData fileData = new FileData();
					fileData.setType(0);
					fileData.setLocalPath(cameraPath);
					mSelectPathList.add(cameraPath);

					sortFileListData();
					refreshAdapter();
					LogUtil.log("i",
							"---------------------->>>>camera pic path",
							cameraPath + "");
				} else {
					Toast.makeText(getApplicationContext(), "图片获取失败",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case CHOOSE_AREA_RESULT:
				String selectProvince = data.getStringExtra("select_province");
				String selectCity = data.getStringExtra("select_city");
				String selectDistrict = data.getStringExtra("select_district");
				String selectProvinceId = data.getStringExtra("select_province_id");
				String selectCityId = data.getStringExtra("select_city_id");
				String selectDistrictId = data.getStringExtra("select_district_id");
				// For example, ids 11, 1101 and 110105 give "11-1101-110105". The id is stored
				// even when the province is blank or "未添加".
				areaId = selectProvinceId + "-" + selectCityId + "-" + selectDistrictId;
				// A blank province or "未添加" clears the shown area and restores the hint text.
				if (!TextUtils.isEmpty(selectProvince)
						&& !"未添加".equals(selectProvince)) {
					mAreaEt.setText(selectProvince + " " + selectCity + " "
							+ selectDistrict);
				} else {
					mAreaEt.setText("");
					mAreaEt.setHint("点击选择所在地区");
				}

				break;
			case VOICE_RECORD_RESULT:
				String voicePath = data.getStringExtra("voice_path");
				File fileLocal = new File(voicePath);
				// A clip is kept only if its file exists and is not empty. It is appended to both
				// lists without re-sorting, since voice clips already come after all images.
				if (fileLocal.exists() && fileLocal.length() > 0) {
					FileData fileData = new FileData();
					fileData.setType(1);
					fileData.setLocalPath(voicePath);
					mVoiceList.add(fileData);

					mAllFileList.add(fileData);
					refreshAdapter();
				} else {
					Toast.makeText(getApplicationContext(), "存储卡被占用,文件存储失败",
							Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Re-passes all three lists, because onActivityResult may have replaced mSelectPathList. Then
	 * it resizes the grid height and redraws it.
	 */
	private void refreshAdapter() {
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		adapter.refreshGridViewHeight();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 收起键盘
	 */
	private void hideKeyboard() {
		// getCurrentFocus can return null when no view has focus. The resulting exception is
		// swallowed, so hiding the keyboard never interrupts the flow that called it.
		try {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the title, reason and attachment lists when the activity is destroyed by any
		// route.
		clearTmpData();

		// Drops the static reference to this activity.
		if (null != mInstance) {
			mInstance = null;
		}
		System.gc();
	}
}
