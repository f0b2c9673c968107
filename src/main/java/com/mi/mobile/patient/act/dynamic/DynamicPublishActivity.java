/*
 * Lets the user compose and publish a post made of text plus up to nine attachments (images and
 * voice recordings), or text plus one shared link instead of attachments. onCreate restores a
 * pending camera file and the draft kept in slot 0. Taps on the grid open an add menu whose
 * choices start other screens, and onActivityResult folds their results into three shared lists
 * that the grid adapter renders. Submitting runs a background task that uploads each attachment
 * not yet uploaded, collects the remote ids and posts. Link mode is carried by the static
 * ImageSelectorGridAdapter.mLinkUrl, which onDestroy resets.
 */
package com.mi.mobile.patient.act.dynamic;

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
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.mi.library.albumselector.ui.MultiImageSelectorActivity;
import com.mi.library.albumselector.ui.MultiImageSelectorPreviewActivity;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.common.ImageSelectorGridAdapter;
import com.mi.mobile.patient.common.VoiceRecordActivity;
import com.mi.mobile.patient.hxutils.CommonUtils;
import com.mi.mobile.patient.presenter.api.DynamicApi;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPublishActivity extends BaseActivity {

    /**
     * Request codes for the link-share screen and the voice recorder. The voice path uses the
     * literal 2002, which equals VOICE_RECORD_RESULT.
     */
    private static final int LINK_SHARE = 1001;
    private static final int VOICE_RECORD_RESULT = 2002;
    private Context mContext;
    private Button mTopBackBtn;
    private TextView mTopTitleTv, mTopRightTv;
    private GridView noScrollgridview;
    private EditText mContentEt;
    private ImageSelectorGridAdapter adapter;
    public static final int REQUEST_CODE_CAMERA = 18;
    /**
     * Output file handed to the camera app. It is written into the saved instance state so the
     * path survives if the activity is recreated while the camera runs.
     */
    private File cameraFile;
    
    /**
     * Attachments in grid order. After sortFileListData, images come first in mSelectPathList
     * order, followed by voices. Voice recordings added later are appended at the end.
     */
    private List<FileData> mAllFileList = new ArrayList<FileData>();
    /**
     * Voice attachments only (type 1), kept apart so image lists can be rebuilt without losing
     * them.
     */
    private List<FileData> mVoiceList = new ArrayList<FileData>();
    
    // 本地文件列表
    private ArrayList<String> mSelectPathList = new ArrayList<String>();

    // 已上传的文件id列表
    private HashMap<String, String> mUploadedHm = new HashMap<String, String>();
    
    /**
     * Request codes for the multi-image picker and for its full-screen preview.
     */
    private static final int MULTISELECT_REQUEST_IMAGE = 2;
    private static final int MULTISELECT_REQUEST_PREVIEW = 3;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_dynamic_publish);
		mContext = this;
		// Recreated after a process or config change: recover the camera target so
		// REQUEST_CODE_CAMERA can still find the photo.
		if (savedInstanceState != null) {
			String cameraPath = savedInstanceState.getString("camera_file");
			if (cameraPath != null) {
				cameraFile = new File(cameraPath);
			}
		}
		
		// 新建动态发表统计
    	UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_item_add");
    	
		// Order matters: views must exist before setViews wires them, and initDraftData calls
		// refreshAdapter, which needs the adapter created in setViews.
		findViews();
		setViews();
		initDraftData();
	}
    
    // 初始化草稿箱信息
    private void initDraftData() {
    	// Draft slot 0 is the same slot that showSaveDraftDialog writes and that a successful post
    	// empties.
    	DraftJson draftJson = new DraftJson();
    	draftJson.readDraft(0);
    	String content = draftJson.getContent();
    	if(content != null && !content.equals("")) {
    		mContentEt.setText(content);
    		try {
    			// Puts the cursor after the restored text. Any failure is ignored, so the text
    			// stays even if the selection fails.
    			mContentEt.setSelection(content.length());
    		}catch(Exception e) {
    		}
    	}
    	
    	// 先初始化附件列表
    	List<FileData> fileList = draftJson.getFileList();
    	// No attachments in the draft: the text is already restored, so the grid keeps its empty
    	// state.
    	if(fileList == null || fileList.size() == 0)
    		return;
    	// 把附件按照类型分类
    	for(int i = 0; i < fileList.size(); i++) {
    		FileData file = fileList.get(i);
    		// Type 1 is voice. Every other type is treated as an image whose local path feeds the
    		// picker list. All entries keep their draft order in mAllFileList.
    		if(file.getType() == 1) {
    			mVoiceList.add(file);
    		}else {
    			mSelectPathList.add(file.getLocalPath());
    		}
    		mAllFileList.add(file);
    	}
    	refreshAdapter();
    }
    
    private void findViews() {
    	mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
    	mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
    	mTopRightTv = (TextView) this.findViewById(R.id.common_navbar_right_tv);
        // The right-hand navbar text acts as the submit button, wired in setViews.
        mTopRightTv.setVisibility(View.VISIBLE);
        mContentEt = (EditText) findViewById(R.id.dynamic_publish_5_et);
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
    }
    
    private void setViews() {
    	mTopRightTv.setText(resourceString(R.string.dynamic_publish_submit));
    	mTopTitleTv.setText(resourceString(R.string.dynamic_publish_title));
    	mTopBackBtn.setOnClickListener(onClick);
    	mTopRightTv.setOnClickListener(onClick);

        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter is given the list objects. refreshAdapter hands them over again because
        // onActivityResult can replace mSelectPathList with a new list.
        adapter = new ImageSelectorGridAdapter(this, noScrollgridview);
        adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	// Position equal to the attachment count is the cell just past the last file. With
            	// no link and fewer than nine files it opens the add menu, so with 3 files a tap
            	// on position 3 opens it.
            	if(StringUtil.isEmpty(ImageSelectorGridAdapter.mLinkUrl) && (arg2 == mAllFileList.size()) && (mAllFileList.size() < 9)) {
            		hideKeyboard();
            		new PopupWindows(DynamicPublishActivity.this, noScrollgridview);
            	}else if(StringUtil.isEmpty(ImageSelectorGridAdapter.mLinkUrl) && (mAllFileList.get(arg2).getType() == 0)) {
            		Intent intent = new Intent(DynamicPublishActivity.this, MultiImageSelectorPreviewActivity.class);
            		intent.putExtra("default_list", mSelectPathList);
            		intent.putExtra("current_image", mSelectPathList.get(arg2));
            		startActivityForResult(intent, MULTISELECT_REQUEST_PREVIEW);
            	}
            }
        });
    }
    
    /**
     * Rejects the post only when text, attachments and link are all empty; any one of them is
     * enough to publish.
     */
    private boolean checkInputContent(String contentStr) {
    	// 判断发送内容
    	if(StringUtil.isEmpty(contentStr) && (mAllFileList.size() <= 0) && StringUtil.isEmpty(ImageSelectorGridAdapter.mLinkUrl)) {
    		Toast.makeText(this, "请填写要发表的内容或上传附件", 0).show();
    		return false;
    	}else {
    		return true;
    	}
    }
    
    // 清除数据
    private void clearTmpData() {
    	// Runs after a successful post to reset text, lists and the upload cache. Exceptions are
    	// swallowed.
    	try {
    		mContentEt.setText("");
    		mAllFileList.clear();
    		mSelectPathList.clear();
    		mUploadedHm.clear();
    		mVoiceList.clear();
    		refreshAdapter();
    	}catch(Exception e) {
    	}
    }
    
    /**
     * Rebuilds mAllFileList as fresh image entries for each selected path, followed by the
     * existing voice entries. For example, paths [a, b] and voices [v] give [a, b, v]. The upload
     * cache is cleared, so the next submit uploads every file again.
     */
    private void sortFileListData() {
    	mAllFileList.clear();
    	mUploadedHm.clear();
    	for(int i = 0; i < mSelectPathList.size(); i++) {
    		FileData file = new FileData();
    		file.setType(0);
    		file.setLocalPath(mSelectPathList.get(i));
    		mAllFileList.add(file);
    	}
    	for(int i = 0; i < mVoiceList.size(); i++) {
    		mAllFileList.add(mVoiceList.get(i));
    	}
    }
    
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Cancelled or failed child screens leave all lists unchanged.
    	if (resultCode == RESULT_OK) {
    		switch (requestCode) {
    		case MULTISELECT_REQUEST_IMAGE:
    			// The picker returns the whole selection, including the preselected default_list,
    			// so it replaces the list rather than appending to it.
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
    			 // The camera writes straight to cameraFile, so the file's existence is the signal
    			 // that a photo was taken.
    			 if (cameraFile != null && cameraFile.exists()){
    				 String cameraPath = cameraFile.getAbsolutePath();
    				 FileData fileData = new FileData();
    				 fileData.setType(0);
    				 fileData.setLocalPath(cameraPath);
    				 // The new photo path is appended and sortFileListData turns it into an image
    				 // entry placed ahead of the voices.
    				 mSelectPathList.add(cameraPath);
                     sortFileListData();
                     refreshAdapter();
                     LogUtil.log("i", "---------------------->>>>camera pic path", cameraPath+"");
                 }else {
                 	Toast.makeText(getApplicationContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
                 }
    			break;
    		case LINK_SHARE:
    			String linkShare = data.getStringExtra("link_share");
    			// A non-empty link switches the grid click handling and the submit task into link
    			// mode.
    			if(!StringUtil.isEmpty(linkShare))
    				ImageSelectorGridAdapter.mLinkUrl = linkShare;
    			refreshAdapter();
    			break;
    		case 2002:
    			String voicePath =  data.getStringExtra("voice_path");
    			File fileLocal = new File(voicePath);
    			// Missing or zero-length recordings are rejected and nothing is added.
    			if (!fileLocal.exists() || fileLocal.length() <= 0) {
    				Toast.makeText(this, "语音保存失败", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			FileData fileData = new FileData();
    			fileData.setType(1);
    			fileData.setLocalPath(voicePath);
    			// Voice entries are appended directly without sortFileListData, so the upload
    			// cache survives and earlier uploaded files are not re-sent.
    			mVoiceList.add(fileData);
    			mAllFileList.add(fileData);
    			refreshAdapter();
    			break;
    		default:
    			break;
    		}
    	}
    }
    
    /**
     * Passes the current list objects, recomputes the grid height for the new item count, then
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
        // getCurrentFocus can be null here, and any resulting exception is ignored.
        try { //隐藏软键盘
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                		getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {}
    	mAllFileList.clear();
    	// The link lives in a static field, so it is cleared to keep the next publish screen out
    	// of link mode.
    	ImageSelectorGridAdapter.mLinkUrl = null;
    	mUploadedHm.clear();
    	mVoiceList.clear();
        System.gc();
    }
    
    /**
     * Uses the window token of the currently focused view to close the soft keyboard.
     */
    private void hideKeyboard() {
    	//隐藏软键盘
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * The draft prompt appears only when there is text or at least one attachment. A link alone
     * finishes without asking.
     */
    private void back2Finish() {
    	String contentStr = mContentEt.getText().toString();
    	// 如果有内容，跳出是否要保存草稿
    	if((contentStr != null && !contentStr.equals("")) || (mAllFileList.size() > 0)) {
    		showSaveDraftDialog();
    	}else {
    		finish();
    	}
    }
    
    private void showSaveDraftDialog() {
		try {
			// Confirming stores the text and attachments in slot 0. Declining overwrites slot 0
			// with empty data so an older draft does not return. If the dialog cannot be shown,
			// the screen just finishes.
			final CommonDialog warningDialog = new CommonDialog(this, resourceString(R.string.draft_save_title),
					resourceString(R.string.draft_save_content));
			warningDialog.setSureBtnText(resourceString(R.string.draft_btn_sure));
			warningDialog.setSureClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String contentStr = mContentEt.getText().toString();
			    	DraftJson draftJson = new DraftJson();
			    	draftJson.saveDraft(0, "", contentStr, mAllFileList);
					finish();
					warningDialog.dismiss();
				}
			});
			warningDialog.setCancelBtnText(resourceString(R.string.draft_btn_cancel));
			warningDialog.setCancelClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// 如果曾经保存过草稿箱，保存空的数据
					DraftJson draftJson = new DraftJson();
					draftJson.saveDraft(0, "", "", null);
					finish();
					warningDialog.dismiss();
				}
			});
			warningDialog.show();
		} catch (Exception e1) {
			finish();
		}
    }
    
    // 按返回键时先判断是否保存草稿
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// The back key is consumed and routed through the draft check; every other key goes to the
 		// default handling.
 		boolean isHandle = false;

 		if (keyCode == KeyEvent.KEYCODE_BACK) {
 			back2Finish();
 			isHandle = true;
 		} else {
 			isHandle = super.onKeyDown(keyCode, event);
 		}
 		return isHandle;
 	}
 	
    /**
	 * 拍照获取图片
	 */
	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Name is the account, the current millis and ".jpg", so account 42 at time 123 gives
		// "42123.jpg".
		cameraFile = new File(PathUtil.getInstance().getImagePath(), String.valueOf(BaseApplication.getInstance().getAccount()) + System.currentTimeMillis() + ".jpg");
		// Creates the image directory before the camera app tries to write into it.
		cameraFile.getParentFile().mkdirs();
		// EXTRA_OUTPUT makes the camera save the full photo to cameraFile, which is why the result
		// intent's data is not read.
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}
    
    private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_navbar_back_btn:
					back2Finish();
					break;
				case R.id.common_navbar_right_tv:
					 // 把所有的文字提交给接口
					String contentStr = mContentEt.getText().toString();
					// The keyboard is closed before validation so the toast or loading dialog is
					// not hidden behind it.
					closeInputMethod(v);
					if(checkInputContent(contentStr)) {
						new DynamicPostAsyncTask().execute(contentStr);
					}
					break;
			}
		}
	};
	
	/**
	 * Shows a loading dialog, uploads and posts off the main thread, then on success clears state,
	 * empties the draft and returns the post JSON to the caller via setResult.
	 */
	private class DynamicPostAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * One API instance per task, so onPostExecute reads the post JSON and message from the
		 * same dynamicApi that made the request.
		 */
		FcommonApi fcommonApi = new FcommonApi();
		DynamicApi dynamicApi = new DynamicApi();
		@Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	showDialog(resourceString(R.string.tips_loading));
        }

		@Override
		protected String doInBackground(String... params) {
			List<String> fileIds = new ArrayList<String>();
			String result;
			// 如果不是分享链接
			if(StringUtil.isEmpty(ImageSelectorGridAdapter.mLinkUrl)) {
				// 首先把文件列表上传并获得文件ids
				if(mAllFileList.size() > 0) {
					for(int i = 0; i < mAllFileList.size(); i++) {
						result  = "";
						// 已上传过的文件不再重复上传
						if(!mUploadedHm.containsKey(mAllFileList.get(i).getLocalPath())) {
							// Images upload with flag 1 and voices with flag 0.
							if(mAllFileList.get(i).getType() == 0) {
								result = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 1);
							}else {
								result = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 0);
							}
							// Any other result aborts the task, and that text becomes the error
							// toast in onPostExecute.
							if(!result.equals("Request Success"))
								return result;
							try {
								mUploadedHm.put(mAllFileList.get(i).getLocalPath(), fcommonApi.getUploadFileRemoteId());
							}catch(Exception e) {}
						}
					}
					// Second pass collects remote ids in attachment order, skipping files that
					// have no id.
					for(int i = 0; i < mAllFileList.size(); i++) {
						try {
							String idStr = mUploadedHm.get(mAllFileList.get(i).getLocalPath());
							if(idStr != null && !idStr.equals(""))
								fileIds.add(idStr);
						}catch(Exception e) {
						}
					}
				}
				// 发送内容
				String content = params[0];
				// Type 1 is the text-with-attachments post.
				result = dynamicApi.dynamicInfoPost(content, 1, fileIds);
			}else {
				// Link mode ignores attachments. The text goes in forwardContent, fileIds stays
				// empty and the post is sent as type 2.
				JSONObject contJsonObject = new JSONObject();
				try {
					contJsonObject.put("forwardContent", params[0]);
					contJsonObject.put("type", ConstData.LINK_TYPE_DYNAMIC);
					contJsonObject.put("url", ImageSelectorGridAdapter.mLinkUrl);
					contJsonObject.put("title", "分享链接");
					contJsonObject.put("content", "分享链接");
					contJsonObject.put("isParse", 2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result = dynamicApi.dynamicInfoPost(contJsonObject.toString(), 2, fileIds);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// Only the exact "Request Success" string counts as success.
			if (result.equals("Request Success")) {
				String jsonObj = dynamicApi.getDynamicPostJson();
				// 清除数据
				clearTmpData();
				// 保存到草稿箱为空
				DraftJson draftJson = new DraftJson();
				draftJson.saveEmptyDraft(0);
				Intent intent = new Intent();
				Bundle bundle2 = new Bundle();
				bundle2.putString("jsonStr", jsonObj);
				intent.putExtras(bundle2);
				setResult(RESULT_OK, intent);
				// Finishes before showing the toast, which uses the application context so it
				// still appears once the activity is gone.
				finish();
				
                String msg = dynamicApi.getResponseMsg();
                if(StringUtil.isEmpty(msg)) {
                	msg = resourceString(R.string.dynamic_send_success);
                }
                Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();

			} else {
				// On failure the lists and upload cache are kept, so a retry resumes where the
				// uploads stopped.
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Add menu shown at the bottom as soon as it is constructed. It dims the activity window to
	 * 0.4 alpha while open and restores full opacity on dismiss.
	 */
	public class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View
					.inflate(mContext, R.layout.album_item_popupwindows, null);
			setAnimationStyle(R.style.custom_popupwindow_push_style);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable is set so that touches outside the popup dismiss it.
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
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			Button bt5 = (Button) view
					.findViewById(R.id.item_popupwindows_link);
			RelativeLayout shareLinkRl = (RelativeLayout) view.findViewById(R.id.share_link_rl);
			// The link option is offered only when there are no attachments, because a link post
			// carries none.
			if(mAllFileList == null || mAllFileList.isEmpty()) {
				shareLinkRl.setVisibility(View.VISIBLE);
			}else {
				shareLinkRl.setVisibility(View.GONE);
			}
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
					}else {
						selectPicFromCamera();
						dismiss();
					}
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
					}else {
						// 打开相册选择图片
						Intent intent = new Intent(DynamicPublishActivity.this, MultiImageSelectorActivity.class);
						// 最大可选择图片数量
                        intent.putExtra("max_select_count", 9 - mVoiceList.size());
                        // 已选择的图片
                        if(mSelectPathList != null && mSelectPathList.size() > 0) {
                        	// Passing the current selection preselects it in the picker, which
                        	// then returns the complete set.
                        	intent.putExtra("default_list", mSelectPathList);
                        }
						DynamicPublishActivity.this.startActivityForResult(intent, MULTISELECT_REQUEST_IMAGE);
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
						Toast.makeText(getApplicationContext(), "SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
					}else {
						// The menu and keyboard are closed before the recorder starts. Its result
						// arrives under request code 2002.
						dismiss();
						hideKeyboard();
						Intent intent = new Intent(DynamicPublishActivity.this, VoiceRecordActivity.class);
						DynamicPublishActivity.this.startActivityForResult(intent, 2002);
					}
				}
			});
			bt5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(DynamicPublishActivity.this, LinkShareActivity.class);
					DynamicPublishActivity.this.startActivityForResult(intent, LINK_SHARE);
					dismiss();
				}
			});
		}
	}
}
