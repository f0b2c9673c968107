/*
 * Drives the second step of creating a fund application, where the user writes a description,
 * attaches up to nine items (camera or album pictures, voice recordings, or files from a chosen
 * case record) and submits. Attachments live in three lists: picture paths or URLs in
 * mSelectPathList, voice entries in mVoiceList, and mAllFileList, which is rebuilt as pictures
 * then voices and feeds the grid through refreshAdapter. On submit, FundPostAsyncTask uploads
 * local attachments and the reason files held in the shared BaseApplication.mFundPrjectDataTmp,
 * caching returned ids so a retry skips finished uploads, then posts JSON built from that step-one
 * data plus the ids. Leaving with unsaved input offers to store the description and attachments in
 * draft slot 4, which initDraftData reloads on create.
 */
package com.mi.mobile.patient.act.fund;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.mi.library.albumselector.ui.MultiImageSelectorActivity;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.record.ChooseRecordListActivity;
import com.mi.mobile.patient.common.ImageSelectorGridAdapter;
import com.mi.mobile.patient.common.VoiceRecordActivity;
import com.mi.mobile.patient.hxutils.CommonUtils;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.api.FundApi;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.json.DraftJson;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FundCreateStepTwoActivity extends BaseActivity {

	/**
	 * Static handle to the live instance; set in onCreate and set back to null in onDestroy.
	 */
	public static FundCreateStepTwoActivity mInstance;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private static final int VOICE_RECORD_RESULT      = 2002;
	public static final int  SICKCASE_RESULT          = 2003;

	private Button            mTopBackBtn;
	private TextView          mTopTitleTv;
	private TextView          mTopRightTv;
	private TextView          mCurrentStepTv;

	private EditText     mContentEt;
	public static final int REQUEST_CODE_CAMERA = 18;
	private GridView   noScrollgridview;
	private ImageSelectorGridAdapter adapter;
	/**
	 * Target file handed to the camera app; its path is saved under "camera_file" and restored in
	 * onCreate so the capture result can still be found if the activity is recreated while the
	 * camera runs.
	 */
	private File cameraFile;
	
	/**
	 * Grid order of all attachments; the adapter cell at index size() is the add tile, and the
	 * count here is what the nine-item limit is checked against.
	 */
	private List<FileData> mAllFileList   = new ArrayList<FileData>();	
	private List<FileData> mVoiceList     = new ArrayList<FileData>();
	/**
	 * Picture paths in selection order, either local paths or server URLs; onActivityResult
	 * replaces this object with the selector's result list.
	 */
	private ArrayList<String> mSelectPathList = new ArrayList<String>();
	/**
	 * Local path to remote id for attachments already uploaded, kept after a failed submit so the
	 * next attempt skips them; cleared by sortFileListData and clearTmpData.
	 */
	private HashMap<String, String> mUploadedHm            = new HashMap<String, String>();
	/**
	 * Same cache as mUploadedHm but for the step-one reason files.
	 */
	private HashMap<String, String> mUploadedReasonFilesHm = new HashMap<String, String>();

	private static final int MULTISELECT_REQUEST_IMAGE   = 2;
	private static final int MULTISELECT_REQUEST_PREVIEW = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fund_create_2);
		if (savedInstanceState != null) {
			String cameraPath = savedInstanceState.getString("camera_file");
			if (cameraPath != null) {
				cameraFile = new File(cameraPath);
			}
		}
		mInstance = this;
		findView();
		setViews();
		// Must run after setViews, since refreshAdapter uses the adapter created there.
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
	 * Restores draft slot 4: the text with the cursor at its end, then each file by type, with
	 * type 1 going to the voice list and any other type contributing its local path to the picture
	 * list. All entries are appended to mAllFileList in draft order without being re-sorted.
	 */
	private void initDraftData() {
		DraftJson draftJson = new DraftJson();
		draftJson.readDraft(4);
		String contentDraftStr = draftJson.getContent();
		
		if(contentDraftStr != null && !contentDraftStr.equals("")) {
			mContentEt.setText(contentDraftStr);
			// Failures while placing the cursor are ignored.
			try {mContentEt.setSelection(contentDraftStr.length());} catch (Exception e) {}
		}
		List<FileData> fileDraftList = draftJson.getFileList();
		if(fileDraftList == null || fileDraftList.size() == 0) return;
		for(int i=0; i<fileDraftList.size(); i++) {
			FileData f = fileDraftList.get(i);
			if(f.getType() == 1) {
				mVoiceList.add(f);
			}else {
				mSelectPathList.add(f.getLocalPath());
			}
			mAllFileList.add(f);
		}
		refreshAdapter();
	}

	private void findView() {
		mTopBackBtn       = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv       = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightTv       = (TextView) findViewById(R.id.common_navbar_right_tv);
		mCurrentStepTv    = (TextView) findViewById(R.id.fund_create_header_mid_tv);

		mContentEt        = (EditText) findViewById(R.id.fund_c_2_content_et);
		
		noScrollgridview  = (GridView) findViewById(R.id.noScrollgridview);
	}

	private void setViews() {
		mTopTitleTv.setText(resourceString(R.string.fund_create_2_title));
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv.setText(resourceString(R.string.fund_create_2_next));
		mTopRightTv.setOnClickListener(onClick);
		mCurrentStepTv.setTextColor(0xffffffff);
		mCurrentStepTv.setBackgroundResource(R.drawable.fund_header_selected);
		
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter receives the same list objects; refreshAdapter hands them over again because
		// mSelectPathList can be replaced.
		adapter = new ImageSelectorGridAdapter(FundCreateStepTwoActivity.this, noScrollgridview);
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the trailing add tile reacts, and only below nine attachments; with nine
				// entries, tapping position 9 does nothing.
				if (arg2 == mAllFileList.size()) {
					if(mAllFileList.size() < 9) {
						hideKeyboard();
						showAlbumWindow(noScrollgridview);
					}
				}
			}
		});
	}

	public OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_navbar_back_btn:
					back2Finish();
				break;
				
				case R.id.common_navbar_right_tv:
					//next
					String body1 = generateJsonBody("", "");
					if(StringUtil.isEmpty(body1)) {
						Toast.makeText(getApplicationContext(),"输入内容错误",Toast.LENGTH_SHORT).show();
						return;
					}
					
					// At least one attachment is required before the confirm dialog appears.
					if(mAllFileList.size() == 0) {
						Toast.makeText(getApplicationContext(),"附件不能为空",Toast.LENGTH_SHORT).show();
						return;
					}
					
					final CommonDialog warningDialog = new CommonDialog(FundCreateStepTwoActivity.this, 
							"提示", 
							"您确定要提交申请?");
					warningDialog.setTitle("提示");
					warningDialog.setSureClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							warningDialog.dismiss();
							// Uploading and posting start only after the user confirms.
							new FundPostAsyncTask().execute();
						}
					});
					warningDialog.setCancelClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							warningDialog.dismiss();
						}
					});
					warningDialog.show();
					
				break;
				
				default:	
				break;
			}
		}
	};
	
	/**
	 * Resets the description, all three lists and both upload caches, then redraws the grid; any
	 * exception is printed and ignored.
	 */
	private void clearTmpData() {
		try {
			mContentEt.setText("");
			mAllFileList.clear();
			mSelectPathList.clear();
			mVoiceList.clear();
			mUploadedHm.clear();
			mUploadedReasonFilesHm.clear();
			refreshAdapter();
		}catch (Exception e) {e.printStackTrace();}
	}
	
	private void sortFileListData() {
		// A copy of the old entries is kept so server ids can be carried over through
		// keptServerId.
		List<FileData> oldList = new ArrayList<FileData>(mAllFileList);
		mAllFileList.clear();
		mUploadedHm.clear();
		mUploadedReasonFilesHm.clear();
		for(int i=0; i<mSelectPathList.size(); i++) {
			FileData f = new FileData();
			f.setType(0);
			f.setLocalPath(mSelectPathList.get(i));
			// A path holding "ttp:" or "ttps:" is treated as a server URL. It keeps the id of an
			// earlier entry with the same path, else its id is cut from the URL. It is never
			// uploaded.
			if(mSelectPathList.get(i).contains("ttp:") || mSelectPathList.get(i).contains("ttps:")){
				f.setFromServer(true);
				f.setServerId(keptServerId(oldList, mSelectPathList.get(i)));
			}
			mAllFileList.add(f);
		}
		for(int i=0; i<mVoiceList.size(); i++) {
			mAllFileList.add(mVoiceList.get(i));
		}
	}

	private String keptServerId(List<FileData> oldList, String path) {
		for(FileData old : oldList) {
			if(old.isFromServer() && path.equals(old.getLocalPath()) && !StringUtil.isEmpty(old.getServerId())) return old.getServerId();
		}
		return splitUrlId(path);
	}
	/**
	 * Shows a bottom popup offering camera, album, voice, case record and cancel. The window is
	 * dimmed to alpha 0.4 while the popup shows, and the dismiss listener restores it to 1.0.
	 */
	private void showAlbumWindow(View parent){

    	final PopupWindow mPopuWindow = new PopupWindow(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

	    mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_push_style);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		mPopuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp=getWindow().getAttributes();
				lp.alpha=1.0f;
				getWindow().setAttributes(lp);
			}
		});
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.album_item_popupwindows, null, false);
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.album_fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.album_push_bottom_in_2));
		LinearLayout recordLL = (LinearLayout)view.findViewById(R.id.item_popupwindows_sickcase_ll);
		// The case-record row is made visible for this screen.
		recordLL.setVisibility(View.VISIBLE);
		
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_record);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		Button bt5 = (Button) view.findViewById(R.id.item_popupwindows_sickcase);
		
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The popup stays open when no SD card is found, so the user sees the toast and
				// can pick another option.
				if(!CommonUtils.isExitsSdcard()){
					Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
				}else {
					selectPicFromCamera();
					mPopuWindow.dismiss();
				}
			}
		});
		
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!CommonUtils.isExitsSdcard()){
					Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(FundCreateStepTwoActivity.this, MultiImageSelectorActivity.class);
			        // Caps pictures at nine minus the voice count, e.g. 2 voices allow 7 pictures.
			        // The current selection is passed as default_list, so the selector returns the
			        // whole new list.
			        intent.putExtra("max_select_count", 9-mVoiceList.size());
			        if(mSelectPathList != null && mSelectPathList.size() > 0) {
			        	intent.putExtra("default_list", mSelectPathList);
			        }			 
			        startActivityForResult(intent, MULTISELECT_REQUEST_IMAGE);
					mPopuWindow.dismiss();
				}
			}
		});
		
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopuWindow.dismiss();
			}
		});

		// The chosen record comes back under SICKCASE_RESULT; is_from_fund is passed to the
		// chooser.
		bt5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopuWindow.dismiss();
				hideKeyboard();
				Intent intent = new Intent(FundCreateStepTwoActivity.this, ChooseRecordListActivity.class);
				intent.putExtra("is_from_fund", true);
				startActivityForResult(intent, SICKCASE_RESULT);
			}
		});
		
		// Unlike camera and album, this option dismisses the popup before the SD card check.
		bt4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopuWindow.dismiss();
				if(!CommonUtils.isExitsSdcard()){
					Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
				}else {
					hideKeyboard();
					Intent intent = new Intent(FundCreateStepTwoActivity.this, VoiceRecordActivity.class);
					startActivityForResult(intent, VOICE_RECORD_RESULT);
				}
			}
		});
	    mPopuWindow.setContentView(view);
	    // 0x000000 has zero alpha, so the popup background is fully transparent.
	    ColorDrawable cd = new ColorDrawable(0x000000);
	    mPopuWindow.setBackgroundDrawable(cd);
	    mPopuWindow.setWidth(LayoutParams.MATCH_PARENT);
	    mPopuWindow.setHeight(LayoutParams.WRAP_CONTENT);
	    mPopuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	    WindowManager.LayoutParams lp=getWindow().getAttributes();
	    lp.alpha=0.4f;
		getWindow().setAttributes(lp);
		mPopuWindow.update();
	}
	
	/**
	 * 从相机获取
	 */
	public void selectPicFromCamera() {
		// Names the file from the account plus the current time in milliseconds with a .jpg
		// suffix, creates its folders, and asks the camera app to write the full image there
		// through EXTRA_OUTPUT; the result is judged only by whether the file exists.
		if(!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
			return;
		}
		cameraFile = new File(PathUtil.getInstance().getImagePath(), BaseApplication.getInstance().getAccount() + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(cameraFile)),REQUEST_CODE_CAMERA);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Combines the step-one data, the current description and the two id lists into one JSON
	 * object. A JSONException is printed and the object built so far is returned.
	 */
	private String generateJsonBody(String fileStr, String reasonFileStr) {
		if(BaseApplication.mFundPrjectDataTmp == null) return "";
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("title", BaseApplication.mFundPrjectDataTmp.getTitle());
			jsonObj.put("content", BaseApplication.mFundPrjectDataTmp.getReason());
			jsonObj.put("applyName", BaseApplication.mFundPrjectDataTmp.getName());
			jsonObj.put("applyMobile", BaseApplication.mFundPrjectDataTmp.getMobile());
			jsonObj.put("applyCert", BaseApplication.mFundPrjectDataTmp.getCardNo());
			jsonObj.put("address", BaseApplication.mFundPrjectDataTmp.getAddress());
			String desStr = mContentEt.getText().toString();
			jsonObj.put("description", desStr);			
			// Reason-file ids go under "files" and attachment ids under "recordFiles", matching
			// the argument order used by FundPostAsyncTask.
			jsonObj.put("files", reasonFileStr);
			jsonObj.put("recordFiles", fileStr);
			
			//area
			try {
				String areaIdInfo = BaseApplication.mFundPrjectDataTmp.getAreaId();
				if(!StringUtil.isEmpty(areaIdInfo)) {
					// Splits the area id on "-", e.g. "11-1101-110105" gives province "11", city
					// "1101" and area "110105"; missing parts are left out, and any error skips
					// the area fields.
					String[] areaStrArr = areaIdInfo.split("-");
					if(areaStrArr != null && areaStrArr.length > 0) {
						String provinceId = areaStrArr[0];
						jsonObj.put("province", provinceId);
						if(areaStrArr.length > 1) {
							String cityId = areaStrArr[1];
							jsonObj.put("city", cityId);
						}
						if(areaStrArr.length > 2) {
							String districtId = areaStrArr[2];
							jsonObj.put("area", districtId);
						}
					}
				}
			} catch (Exception e) {}
			
			// The user's id and nickname from preferences are nested under "userVo".
			JSONObject userJson = new JSONObject();
			String uid = PreferenceUtils.getInstance().getUserObjId();
			userJson.put("userId", uid);
			String nickname = PreferenceUtils.getInstance().getNickName();
			userJson.put("userAlia", nickname);
			jsonObj.put("userVo", userJson);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	/**
	 * With no description and no attachments, returns to step one without asking; otherwise offers
	 * to save a draft.
	 */
	private void back2Finish() {
		String contentStr = mContentEt.getText().toString();
		if((contentStr == null || contentStr.equals("")) && mAllFileList.size() <= 0) {
			hideKeyboard();
			clearTmpData();
			Intent intent = new Intent(FundCreateStepTwoActivity.this, FundCreateStepOneActivity.class);
			startActivity(intent);
			FundCreateStepTwoActivity.this.finish();
		}else {
			showSaveDraftDialog();
		}
	}

	/**
	 * Confirming saves the description and mAllFileList into draft slot 4; cancelling writes an
	 * empty slot 4, dropping any earlier draft. Either way, step one is started again and this
	 * screen finishes. If building the dialog throws, the screen just finishes.
	 */
	private void showSaveDraftDialog() {
		try {
			final CommonDialog warningDialog = new CommonDialog(FundCreateStepTwoActivity.this, 
					resourceString(R.string.draft_save_title),
					resourceString(R.string.draft_save_content));
			warningDialog.setSureBtnText(resourceString(R.string.draft_btn_sure));
			warningDialog.setSureClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String contentStr = mContentEt.getText().toString();
					DraftJson draftJson = new DraftJson();
					draftJson.saveDraft(4, "", contentStr, mAllFileList);
					clearTmpData();
					Intent intent = new Intent(FundCreateStepTwoActivity.this, FundCreateStepOneActivity.class);
					startActivity(intent);
					FundCreateStepTwoActivity.this.finish();
					
					warningDialog.dismiss();
				}
			});
			warningDialog.setCancelBtnText(resourceString(R.string.draft_btn_cancel));
			warningDialog.setCancelClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							
							DraftJson draftJson = new DraftJson();
							draftJson.saveEmptyDraft(4);
							
							clearTmpData();
							Intent intent = new Intent(FundCreateStepTwoActivity.this, FundCreateStepOneActivity.class);
							startActivity(intent);
							FundCreateStepTwoActivity.this.finish();
							
							warningDialog.dismiss();
						}
					});
			warningDialog.show();
		}catch (Exception e) {
			FundCreateStepTwoActivity.this.finish();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, and super.onActivityResult is called only on this
		// path.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MULTISELECT_REQUEST_IMAGE:
				// The selector result replaces the picture list wholesale, then sortFileListData
				// rebuilds the combined list.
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
				// On success the new photo path is appended to the picture list and the combined
				// list is rebuilt; a missing file shows a toast instead.
				if(cameraFile != null && cameraFile.exists()) {
					String cameraPath = cameraFile.getAbsolutePath();
					FileData cameraData = new FileData();
					cameraData.setType(0);
					cameraData.setLocalPath(cameraPath);
					mSelectPathList.add(cameraPath);
					sortFileListData();
					refreshAdapter();
				}else {
					Toast.makeText(getApplicationContext(),"图片获取失败",Toast.LENGTH_SHORT).show();
				}
				break;
			case VOICE_RECORD_RESULT:
				String voiceSavePathList = data.getStringExtra("voice_path");
				File file = new File(voiceSavePathList);
				// The recording must exist and be non-empty. It is appended to both lists
				// directly, without a rebuild, so the upload caches survive and the voice still
				// sits after the pictures.
				if(!file.exists() || file.length() <=0) {
					Toast.makeText(getApplicationContext(),"存储卡被占用,文件存储失败",Toast.LENGTH_SHORT).show();
					break;
				}
				FileData voiceData = new FileData();
				voiceData.setType(1);
				voiceData.setLocalPath(voiceSavePathList);
				mVoiceList.add(voiceData);
				mAllFileList.add(voiceData);
				refreshAdapter();
				break;
			case SICKCASE_RESULT:
				// Uses the record files prepared in the shared project data. Each is marked as
				// coming from the server: pictures show their small URL and take their id from the
				// big URL, while voices use the voice URL for both.
				String contentFromServerStr = data.getStringExtra("content");

				List<FileData> recordfileList = BaseApplication.mFundPrjectDataTmp.getRecordFiles();
				if(recordfileList != null && recordfileList.size() > 0) {
					for(int i=0; i<recordfileList.size(); i++) {
						FileData f = recordfileList.get(i);
						f.setFromServer(true);
						if(f.getType() == 0) {
							LogUtil.log("i", "----------->>>>" , "file.getType() == 0");
							mSelectPathList.add(f.getSmallUrl());
							f.setLocalPath(f.getSmallUrl());
							f.setServerId(splitUrlId(f.getBigUrl()));
						}else {
							LogUtil.log("i", "----------->>>>" , "file.getType() == 1");
							f.setLocalPath(f.getVoiceUrl());
							f.setServerId(splitUrlId(f.getVoiceUrl()));
							mVoiceList.add(f);
						}
						if(mAllFileList.size() == 9) break;
					}
				}
				sortFileListData();
				if(recordfileList != null) {
					for(FileData r : recordfileList) {
						for(FileData a : mAllFileList) {
							if(r.getType() == 0 && a.isFromServer() && a.getLocalPath() != null && a.getLocalPath().equals(r.getLocalPath())) a.setServerId(r.getServerId());
						}
					}
				}
				refreshAdapter();
				
				
				String currentCon = mContentEt.getText().toString();
				// Any record text is appended to the description on a new line.
				if(!StringUtil.isEmpty(contentFromServerStr)) {
					currentCon += "\n" + contentFromServerStr;
					mContentEt.setText(currentCon);
				}
				
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Hands over the current list objects, recomputes the grid height, then notifies the adapter.
	 */
	private void refreshAdapter() {
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		adapter.refreshGridViewHeight();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Joins the last two "/" segments, e.g. "a/b/c.mp3" gives "b/c.mp3". Null, empty or slash-free
	 * input gives "". Input such as "x/" also gives "", because split drops the trailing empty
	 * piece and the resulting index error is caught.
	 */
	private String splitUrlId(String urlStr) {
		String serverId = "";
		if(urlStr == null || urlStr.equals("") || !urlStr.contains("/")) return serverId;
		try {
			String[] sArr = urlStr.split("/");
			serverId = sArr[sArr.length-2] + "/" + sArr[sArr.length-1];
		}catch (Exception e) {}
		return serverId;
	}
	
	/**
	 * Any exception is swallowed, e.g. when no view has focus and getCurrentFocus returns null.
	 */
	private void hideKeyboard() {
		try {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(FundCreateStepTwoActivity.this.getCurrentFocus().getWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {}
	}
	
	/**
	 * Shows a loading dialog, uploads what is still needed, then posts the application. Every step
	 * reports the string "Request Success" on success and any other string as a message.
	 */
	private class FundPostAsyncTask extends AsyncTask<String, String, String> {
		FcommonApi fcommonApi = new FcommonApi();
		FundApi restApi   = new FundApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			String fileIdStr = "";
			// Uploads each local attachment not yet cached, passing 1 for type 0 and 0 for any
			// other type. The first failure returns its message at once, and ids cached before it
			// are kept for the retry.
			if(mAllFileList.size() > 0) {
				for(int i=0; i<mAllFileList.size(); i++) {
					if(!mAllFileList.get(i).isFromServer()) {
						// files uploaded on an earlier attempt are skipped
						if(!mUploadedHm.containsKey(mAllFileList.get(i).getLocalPath())) {
							if(mAllFileList.get(i).getType() == 0) {
								result = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 1);
							}else{
								result = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 0);
							}
							if(!(result.equals("Request Success"))){ return result;}
							else{ mUploadedHm.put(mAllFileList.get(i).getLocalPath(), fcommonApi.getUploadFileRemoteId());}
						}
					}
				}
				// Builds a comma-separated id list in mAllFileList order: server files use their
				// server id, local files use the id returned by the upload.
				for(int j=0; j<mAllFileList.size(); j++) {
					try {
						String idStr = "";
						if(mAllFileList.get(j).isFromServer()) {
							idStr = mAllFileList.get(j).getServerId();
						}else {
							idStr = mUploadedHm.get(mAllFileList.get(j).getLocalPath());
						}
						// Entries without an id are skipped, but the separator depends on the
						// index, so ids [A, B, ""] give "A,B," while [A, "", B] give "A,B".
						if(idStr != null && !idStr.equals("")) {
							if(j == mAllFileList.size()-1) {
								fileIdStr += idStr;
							}else {
								fileIdStr += idStr + ",";
							}
						}
					}catch (Exception e) {}
				}
			}
			
			String reasonFileStr = "";
			
			// Reason files from step one are all uploaded locally, with no server check, and use
			// their own cache.
			List<FileData> fileList = BaseApplication.mFundPrjectDataTmp.getReasonFiles();
			if(fileList != null && fileList.size() > 0) {
				for(int i=0; i<fileList.size(); i++) {
					if(!mUploadedReasonFilesHm.containsKey(fileList.get(i).getLocalPath())) {
						if(fileList.get(i).getType() == 0) {
							result = fcommonApi.uploadFromPath(fileList.get(i).getLocalPath(), 1);
						}else{
							result = fcommonApi.uploadFromPath(fileList.get(i).getLocalPath(), 0);
						}
						if(!(result.equals("Request Success"))){ return result;}
						else{ mUploadedReasonFilesHm.put(fileList.get(i).getLocalPath(), fcommonApi.getUploadFileRemoteId());}
					}
				}
				for(int i=0; i<fileList.size(); i++) {
					try {
						String idStr = mUploadedReasonFilesHm.get(fileList.get(i).getLocalPath());
						// Missing ids are skipped under the same separator rule as the attachment
						// ids.
						if(idStr==null || idStr.equals("")) continue;
						if(i == fileList.size()-1) {
							reasonFileStr += idStr;
						}else {
							reasonFileStr += idStr + ",";
						}
					} catch (Exception e) {}
				}
			}
			String jsonBody = generateJsonBody(fileIdStr, reasonFileStr);
			LogUtil.log("i", "Fund Project Create---------------->>>>", jsonBody.toString());
			result = restApi.fundCreatePost(jsonBody);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// On success, finishes step one if it is still alive, drops the shared step-one data,
			// empties draft slots 3 and 4, and opens step three. On failure, the message is
			// toasted and both caches stay intact for a retry.
			if (result.equals("Request Success")) {
				if(FundCreateStepOneActivity.mInstance != null) {
					FundCreateStepOneActivity.mInstance.finish();
				}
				BaseApplication.mFundPrjectDataTmp = null;
				
				//清空草稿
				DraftJson draftJson = new DraftJson();
				draftJson.saveEmptyDraft(3);
				draftJson.saveEmptyDraft(4);
				
				Intent intent = new Intent(FundCreateStepTwoActivity.this, FundCreateStepThreeActivity.class);
				startActivity(intent);
				FundCreateStepTwoActivity.this.finish();
			}else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearTmpData();
		if(mInstance != null){mInstance = null;}
		System.gc();
	}
}
