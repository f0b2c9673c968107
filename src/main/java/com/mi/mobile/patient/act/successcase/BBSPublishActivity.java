/*
 * Composes a forum post for a case from a title, content and up to nine attachments, kept in
 * mAllFileList as image paths from mSelectPathList followed by voice entries from mVoiceList. On
 * creation it fills the form from draft slot 6, and on leaving it offers to save or discard that
 * draft. A popup reached from the grid adds images through the camera or a multi-image selector,
 * and each result rebuilds mAllFileList before the grid adapter is refreshed. Posting runs
 * BBSPostAsyncTask, which uploads each attachment not already in mUploadedHm, collects the remote
 * IDs in list order and then submits the post.
 */
package com.mi.mobile.patient.act.successcase;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.mi.mobile.patient.hxutils.CommonUtils;
import com.mi.mobile.patient.presenter.api.CaseApi;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.json.DraftJson;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 论坛发表
 */
public class BBSPublishActivity extends BaseActivity {
	
	/**
	 * Request codes that onActivityResult dispatches on, distinct from REQUEST_CODE_CAMERA (18).
	 */
	private static final int MULTISELECT_REQUEST_IMAGE = 2;
	private static final int MULTISELECT_REQUEST_PREVIEW = 3;
	
	private Context mContext;
	private TextView mTopTitleTv,mTopRightTv;
	private Button mTopBackBtn;
	
	private EditText mTitleEt;
	private EditText mContentEt;
	private GridView noScrollgridview;
	private ImageSelectorGridAdapter adapter;
	private String mCaseId;
	
	public static final int REQUEST_CODE_CAMERA = 18;
	/**
	 * Target file handed to the camera app; its path is saved under "camera_file" so the result
	 * can still be found if the activity is recreated while the camera runs.
	 */
	private File cameraFile;
	
	/** 所有文件list */
	private List<FileData> mAllFileList = new ArrayList<FileData>(); 
	
	/** 语音list */
	private List<FileData> mVoiceList = new ArrayList<FileData>();
	
	/** 选择图片地址list */
	private ArrayList<String> mSelectPathList = new ArrayList<String>();
	
	/** 已上传文件列表hashmap */
	private HashMap<String,String> mUploadedHm = new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_case_bbs_publish);
		// Restores the pending camera target written by onSaveInstanceState.
		if (savedInstanceState != null) {
			String cameraPath = savedInstanceState.getString("camera_file");
			if (cameraPath != null) {
				cameraFile = new File(cameraPath);
			}
		}
		mContext = this;
		// Passed unchanged to bbsPost as the case the post belongs to.
		mCaseId = getIntent().getStringExtra("case_id");
		findViews();
		setViews();
		// Must follow findViews and setViews, because it writes into the edit texts and
		// refreshAdapter uses the adapter that setViews creates.
		initDraftData();
		
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "sucase_item_formum_add");
	}
	
	/**
	 * 加载草稿信息
	 */
	private void initDraftData(){
		DraftJson draftJson = new DraftJson();
		// Slot 6 is the same draft key used by saveDraft and saveEmptyDraft below.
		draftJson.readDraft(6);
		
		String title = draftJson.getTitle();
		if(title!=null&&!title.equals("")){
			mTitleEt.setText(title);
			try{
				// Moves the cursor to the end of the restored text; any exception is ignored.
				mTitleEt.setSelection(title.length());
			}catch(Exception e){
			}
		}
		
		String content = draftJson.getContent();
		if(content!=null&&!content.equals("")){
			mContentEt.setText(content);
			try{
				mContentEt.setSelection(content.length());
			}catch(Exception e){
			}
		}
		
		List<FileData> fileList = draftJson.getFileList();
		if(fileList==null||fileList.size()==0){
			return;
		}else{
			for(int i=0;i<fileList.size();i++){
				FileData file = fileList.get(i);
				// Type 1 entries go to the voice list, and every other type is treated as an image
				// path; each entry is also appended to mAllFileList in draft order.
				if(file.getType()==1){
					//语音
					mVoiceList.add(file);
				}else{
					mSelectPathList.add(file.getLocalPath());
				}
				mAllFileList.add(file);
			}
			// Only reached when the draft held at least one file.
			refreshAdapter();
		}
	}
	
	private void findViews(){
		mTopTitleTv = (TextView)findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button)findViewById(R.id.common_navbar_back_btn);
		mTopRightTv = (TextView)findViewById(R.id.common_navbar_right_tv);
		// The right-hand navbar text acts as the submit button.
		mTopRightTv.setVisibility(View.VISIBLE);
		
		mTitleEt = (EditText)findViewById(R.id.bbs_publish_title_et);
		mContentEt = (EditText)findViewById(R.id.bbs_publish_content_et);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
	}
	
	private void setViews(){
		mTopRightTv.setText("发表帖子");
		mTopTitleTv.setText("提交");
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setOnClickListener(onClick);
		// A transparent selector removes the pressed highlight from grid cells.
		noScrollgridview.setSelector(new ColorDrawable(0));
		adapter = new ImageSelectorGridAdapter(this,noScrollgridview);
		// The adapter is given the activity's own list objects; refreshAdapter passes them again
		// because onActivityResult can replace mSelectPathList with a new list.
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The cell at index mAllFileList.size() is the one after the last attachment; with
				// 3 attachments, tapping position 3 opens the picker popup, but only while there
				// are fewer than nine and the adapter has no link URL.
				if(StringUtil.isEmpty(adapter.mLinkUrl)&&position==mAllFileList.size()&&mAllFileList.size()<9){
                    hideKeyboard();
					new PopupWindows(BBSPublishActivity.this, noScrollgridview);
				}else {
					//大图浏览
					if(StringUtil.isEmpty(adapter.mLinkUrl)&&mAllFileList.get(position).getType()==0){
						Intent intent = new Intent(BBSPublishActivity.this, MultiImageSelectorPreviewActivity.class);
						intent.putExtra("default_list", mSelectPathList);
						intent.putExtra("current_image", mSelectPathList.get(position));
						// The preview returns the possibly reduced selection under
						// "select_result".
						startActivityForResult(intent, MULTISELECT_REQUEST_PREVIEW);
					}
				}
			}
		});
	}
	
	/**
	 * 清除上次的临时数据
	 */
	private void clearTmpData(){
		// Resets the form and all attachment state after a successful post; exceptions are
		// ignored.
		try{
			mTitleEt.setText("");
			mContentEt.setText("");
			mAllFileList.clear();
			mSelectPathList.clear();
			mUploadedHm.clear();
			mVoiceList.clear();	
			refreshAdapter();
		}catch(Exception e){
		}
	}
	
	/**
	 * 将附件统一存在allList里
	 */
	private void sortFileListData(){
		// Rebuilds the attachment list with images first and voice entries after, e.g. two paths
		// and one voice entry give [image, image, voice]; clearing mUploadedHm means every
		// attachment is uploaded again on the next post.
		mAllFileList.clear();
		mUploadedHm.clear();
		for(int i=0;i<mSelectPathList.size();i++){
			FileData fd = new FileData();
			fd.setType(0);
			fd.setLocalPath(mSelectPathList.get(i));
			mAllFileList.add(fd);
		}
		
		for(int i=0;i<mVoiceList.size();i++){
			mAllFileList.add(mVoiceList.get(i));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave all lists unchanged.
		if(resultCode == RESULT_OK){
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
			case REQUEST_CODE_CAMERA:// 发送照片
				// The camera app writes to cameraFile, so its existence shows whether a photo was
				// actually taken.
				if (cameraFile != null && cameraFile.exists()){
					String uri = cameraFile.getAbsolutePath();
					FileData fileData = new FileData();
					fileData.setType(0);
					fileData.setLocalPath(uri);
					// The new photo is appended to the selected paths and the full list is rebuilt
					// from them.
					mSelectPathList.add(uri);
					sortFileListData();
					refreshAdapter();
					LogUtil.log("i", "---------------------->>>>camera pic path",uri+"");
				}else {
					Toast.makeText(getApplicationContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			
		}
	
	}
	
	/**
	 * 刷新适配器，显示图片列表
	 */
	private void refreshAdapter(){
		// Re-binds the current lists, recomputes the grid height for the new count, then redraws.
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		adapter.refreshGridViewHeight();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path across recreation; read back in onCreate.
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
		// getCurrentFocus can return null once the activity is finishing, so the resulting
		// exception is caught and ignored.
		try {
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((getCurrentFocus().getWindowToken()),InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
		mAllFileList.clear();
		mUploadedHm.clear();
		mVoiceList.clear();
		System.gc();
	}
	
	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				back2Finish();
				break;
			case R.id.common_navbar_right_tv:
				// 发表帖子
				String titleStr = mTitleEt.getText().toString();
				// A title is required only when there are no attachments; with any attachment both
				// checks pass, even with empty text.
				if(StringUtil.isEmpty(titleStr)&&mAllFileList.size()<=0){
					Toast.makeText(BBSPublishActivity.this,"请填写标题",Toast.LENGTH_SHORT).show();
					break;
				}
				
				String contentStr = mContentEt.getText().toString();
				// Content is likewise optional when at least one attachment exists.
				if(StringUtil.isEmpty(contentStr)&&mAllFileList.size()<=0){
					Toast.makeText(BBSPublishActivity.this,"请填写要发表的内容或上传附件",Toast.LENGTH_SHORT).show();
					break;
				}else{
					closeInputMethod(v);
					// params[0] is the title and params[1] the content in doInBackground.
					new BBSPostAsyncTask().execute(titleStr,contentStr);
				}
				break;
			}
		}
	};
		
	/**
	 * Both APIs report success with the string "Request Success"; any other string is shown to the
	 * user as the error.
	 */
	private class BBSPostAsyncTask extends AsyncTask<String,String,String>{
		/**
		 * After each successful upload, fcommonApi holds the remote ID of that file, read through
		 * getUploadFileRemoteId.
		 */
		FcommonApi fcommonApi = new FcommonApi();
		CaseApi caseApi = new CaseApi();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}
		@Override
		protected String doInBackground(String... params) {
			List<String> fileIds = new ArrayList<String>();
			if(mAllFileList.size()>0){
				for (int i=0;i<mAllFileList.size();i++){
					//1、先上传所有的文件
					if(mUploadedHm.containsKey(mAllFileList.get(i).getLocalPath())){
						// 已上传过的文件不再重复上传
						continue;
					}
					String uploadResult;
					// Images (type 0) are uploaded with argument 1, and all other types with 0.
					if(mAllFileList.get(i).getType()==0){
						uploadResult = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 1);
					}else{
						uploadResult = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 0);
					}
					
					// The first failure ends the task, but files uploaded before it stay in
					// mUploadedHm; with three files where the second fails, a retry skips the
					// first unless sortFileListData has run since.
					if (!uploadResult.equals("Request Success")) { //上传失败
						return uploadResult;
					}else{
						//上传成功，记录返回的文件ID
						try{
							// Keyed by local path, so two entries sharing a path are uploaded once
							// and share one ID.
							mUploadedHm.put(mAllFileList.get(i).getLocalPath(), fcommonApi.getUploadFileRemoteId());
						}catch(Exception e){}
					}
				}
				
				// Second pass collects the IDs in mAllFileList order, so the server receives them
				// in grid order.
				for (int i=0;i<mAllFileList.size();i++){
					//2、取出所有文件的服务器端ID
					try{
						String id = mUploadedHm.get(mAllFileList.get(i).getLocalPath());
						// Missing or empty IDs are skipped, so fileIds can hold fewer IDs than
						// there are attachments.
						if(id!=null&&!id.equals("")){
							fileIds.add(id);
						}
					}catch(Exception e){}
				}
			}
			//3、发表帖子
			String bbsResult = caseApi.bbsPost(mCaseId,params[0],params[1],fileIds);
			return bbsResult;
		}
		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// On success the form is cleared, draft slot 6 is emptied, RESULT_OK is returned to
			// the caller and the activity closes.
			if (result.equals("Request Success")) {
				clearTmpData();
				
                DraftJson draftJson = new DraftJson();
                draftJson.saveEmptyDraft(6); //清空草稿保存
                
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				Toast.makeText(BaseApplication.getInstance(), "发布成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * photo select list
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			// Bottom popup offering camera, album or cancel.
			View view = View.inflate(mContext, R.layout.album_item_popupwindows, null);
			setAnimationStyle(R.style.custom_popupwindow_push_style);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Undoes the 0.4 dimming applied when the popup was shown.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// Setting a background drawable lets outside touches and the back key dismiss the
			// popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// Dims the activity window while the popup is visible.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			update();
			
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			RelativeLayout recordRl = (RelativeLayout) view.findViewById(R.id.popupwindows_record_rl);
			// The record and share-link rows are hidden, leaving only camera, album and cancel.
			recordRl.setVisibility(View.GONE);
			RelativeLayout shareLinkRl = (RelativeLayout) view.findViewById(R.id.share_link_rl);
			shareLinkRl.setVisibility(View.GONE);
			
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Without external storage nothing is opened and the popup stays.
					if(!CommonUtils.isExitsSdcard()){
						Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
					}else{
						selectPicFromCamera();
						dismiss();
					}
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(!CommonUtils.isExitsSdcard()){
						Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(BBSPublishActivity.this, MultiImageSelectorActivity.class);
						// Voice entries count toward the nine-item limit; with 2 voice entries the
						// selector allows 7 images.
						intent.putExtra("max_select_count", 9-mVoiceList.size());
		                // Passes the current selection so the selector opens with those images
		                // already checked.
		                if(mSelectPathList!=null&&mSelectPathList.size()>0){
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
		}
	}
	
	/**
	 * 拍照功能
	 */
	public void selectPicFromCamera() {
		// Checked again here because the method is public and can be called without the popup.
		if (!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(
					R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
			return;
		}
		// The file name is the account plus the current milliseconds plus ".jpg", and mkdirs
		// ensures the image directory exists before the camera writes to it.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), BaseApplication.getInstance().getAccount() + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		// EXTRA_OUTPUT makes the camera write the full image to cameraFile; the result is handled
		// in the REQUEST_CODE_CAMERA case.
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
						REQUEST_CODE_CAMERA);
	}
	
	/**
	 * Hides the soft keyboard for the focused view so it does not cover the popup.
	 */
	private void hideKeyboard() {
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((BBSPublishActivity.this.getCurrentFocus().getWindowToken()),InputMethodManager.HIDE_NOT_ALWAYS);
    }
	
	/************************************** 退出方法抽取 ****************************************/
	
	/**
	 * 退出功能
	 */
	private void back2Finish() {
		String contentStr = mContentEt.getText().toString();
		// Only content or attachments trigger the draft prompt; a title alone does not, and the
		// activity then closes without saving.
		if ((contentStr!=null && !contentStr.equals(""))||mAllFileList.size()>0){
			showSaveDraftDialog();
		} else {
			finish();
		}
	}
	
	/**
	 * 保存草稿弹窗提示
	 */
	private void showSaveDraftDialog(){
		try{
			// If the dialog cannot be built or shown, the activity closes without saving a draft.
			final CommonDialog warningDialog = new CommonDialog(BBSPublishActivity.this,resourceString(R.string.draft_save_title), resourceString(R.string.draft_save_content));
			warningDialog.setSureBtnText(resourceString(R.string.draft_btn_sure));
			warningDialog.setSureClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String titleStr = mTitleEt.getText().toString();
					String contentStr = mContentEt.getText().toString();
							
					DraftJson draftJson = new DraftJson();
					// Stores title, content and every attachment in slot 6, to be read back by
					// initDraftData.
					draftJson.saveDraft(6, titleStr, contentStr,mAllFileList);

					finish();
					warningDialog.dismiss();
				}
			});
			warningDialog.setCancelBtnText(resourceString(R.string.draft_btn_cancel));
			warningDialog.setCancelClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					//清空草稿保存
					DraftJson draftJson = new DraftJson();
					// Declining overwrites slot 6 with an empty draft, discarding any earlier one.
					draftJson.saveDraft(6, "", "", null);
					finish();
					warningDialog.dismiss();
				}
			});
			warningDialog.show();
		}catch(Exception e){
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same draft prompt as the navbar back button and is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back2Finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
