/*
 * Lets the signed-in user compose and publish a help post with a title, content, photo and voice
 * attachments, tags, an optional love-bean reward and a circle. onCreate restores a pending camera
 * path, reads the user's circles and bean balance, wires the views, empties the in-memory lists
 * and then refills them from draft slot 1. Picked photos are kept in mSelectPathList and
 * recordings in mVoiceList. sortFileListData rebuilds mAllFileList from both, and the grid adapter
 * and the uploader read that list. Submitting runs HelpPostAsyncTask, which uploads files not yet
 * recorded in mUploadedHm and then posts. Leaving with unsent input offers to save the draft or
 * empty it.
 */
package com.mi.mobile.patient.act.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.mi.library.albumselector.ui.MultiImageSelectorActivity;
import com.mi.library.albumselector.ui.MultiImageSelectorPreviewActivity;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.common.DiseaseViewFilterAdapter;
import com.mi.mobile.patient.common.ImageSelectorGridAdapter;
import com.mi.mobile.patient.common.VoiceRecordActivity;
import com.mi.mobile.patient.hxutils.CommonUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.api.HelpApi;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.presenter.data.CodeCfgData;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.json.CircleComparator;
import com.mi.mobile.patient.presenter.json.DraftJson;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.widget.CustomListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * All compose state lives in fields that are shared by the view listeners, onActivityResult and
 * the background post task.
 */
public class HelpCreateActivity extends BaseActivity {

	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView mTopRightTv;
	private EditText mTitleEt;
	private EditText mContentEt;
	private GridView noScrollgridview;
	private CustomListView mTagView;
	private ImageSelectorGridAdapter adapter;
	private File cameraFile;
	/**
	 * Request codes tell onActivityResult which started activity returned. Album, preview, camera
	 * and voice each use a different value.
	 */
	private static final int MULTISELECT_REQUEST_IMAGE = 2;
	private static final int MULTISELECT_REQUEST_PREVIEW = 3;
	public static final int REQUEST_CODE_CAMERA = 18;
	
	/**
	 * Grid positions index into this list. After sortFileListData, photos come first, so a photo's
	 * grid position is also its index in mSelectPathList.
	 */
	private List<FileData> mAllFileList = new ArrayList<FileData>();
	private List<FileData> mVoiceList = new ArrayList<FileData>();
	private ArrayList<String> mSelectPathList = new ArrayList<String>();  //all Photo path
	/**
	 * Maps a local file path to the remote id returned by its upload. It survives a failed post,
	 * so a retry skips files already sent. It is cleared whenever the file list is rebuilt.
	 */
	private HashMap<String, String> mUploadedHm = new HashMap<String, String>();
	private TagViewCreateAdapter mTagViewAdapter;
	
	private ImageView cornSelectedAdd;
	private ImageView cornSelectedDelete;
	private EditText cornSelectedNumTv;
	private TextView cornSelectedTotal;
	private TagCornGridAdapter cornAdapter;
	/**
	 * Reassigned in onCreate. Each entry's code value is the tag name that gets compared and sent.
	 */
	private List<CodeCfgData> tagList = BaseApplication.mCodeCfgDataList;
	/**
	 * Reward amount as a decimal string, where "0" means no reward. The amount field's text
	 * watcher updates it, and the post request sends it.
	 */
	private String selectedCorn = "0";
	private static final int VOICE_RECORD_RESULT = 2002;
	/**
	 * Code values of the chosen tags. The tag adapter shares this list to draw the selection. The
	 * reward tag is added or removed automatically as the reward amount changes.
	 */
	private List<String> selectedTagList = new ArrayList<String>();
	
	private List<CircleData> mSickcaseList = new ArrayList<CircleData>();
	private CustomListView mSickcaseView;
	private DiseaseViewFilterAdapter mSickcaseAdapter;
	/**
	 * Name of the chosen circle sent with the post. It stays null when the user has no circles.
	 */
	private String mSelectedSickcase;
	private LinearLayout mSickcaseLayout;
	
	/**
	 * Bean balance read when the screen opens and the upper bound for the reward. It stays 0 when
	 * the user info can't be read.
	 */
	private int totalLoveBeanNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_help_create);
		// The camera app may cause this activity to be recreated. Without restoring the path, the
		// camera result would find cameraFile null and report failure.
		if (savedInstanceState != null) {
			String cameraPath = savedInstanceState.getString("camera_file");
			if (cameraPath != null) {
				cameraFile = new File(cameraPath);
			}
		}
		// If loginUserInfo is null, the exception leaves the empty circle list and a zero balance.
		// If getCircleData returns null, showSickcaseView hides the picker.
		try {
			mSickcaseList = BaseApplication.loginUserInfo.getCircleData();
			this.totalLoveBeanNum = BaseApplication.loginUserInfo.getLoveBean();
		} catch (Exception e) {
			e.printStackTrace();
		}
		tagList = BaseApplication.mCodeCfgDataList;
		// Order matters here. setViews creates the grid adapter that clearTmpData refreshes, and
		// clearTmpData empties the fields, so it must run before initDraftData fills them.
		findViews();
		setViews();
		clearTmpData();
		initDraftData();
	}
	
	/**
	 * Draft slot 1 holds this screen's draft. Each setSelection call moves the cursor to the end
	 * of the restored text.
	 */
	private void initDraftData(){
		DraftJson draftJson = new DraftJson();
		draftJson.readDraft(1);
		String title = draftJson.getTitle();
		if (title != null && !title.equals("")){
			mTitleEt.setText(title);
			try {
				mTitleEt.setSelection(title.length());
			} catch (Exception e) {
			}
		}
		String content = draftJson.getContent();
		if (content != null && !content.equals("")){
			mContentEt.setText(content);
			try {
				mContentEt.setSelection(content.length());
			} catch (Exception e) {
			}
		}
		List<FileData> fileList = draftJson.getFileList();
		if (fileList != null && fileList.size() != 0){
			// Type 1 entries are recordings and all others are photo paths. The draft's order is
			// kept as is, and mUploadedHm stays empty, so every restored file is uploaded on
			// submit.
			for (int i=0;i<fileList.size();i++){
				FileData file = fileList.get(i);
				if (file.getType() == 1){
					mVoiceList.add(file);
				}else{
					mSelectPathList.add(file.getLocalPath());
				}
				mAllFileList.add(file);
			}
			refreshAdapter();
		}
	}
	
	private void findViews(){
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		
		mTitleEt = (EditText) findViewById(R.id.tabmain_askhelp_4_et);
		mContentEt = (EditText) findViewById(R.id.tabmain_askhelp_5_et);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		mTagView = (CustomListView) findViewById(R.id.tabmain_askhelp_tag_listview);
		cornSelectedNumTv = (EditText) findViewById(R.id.tag_corn_selected_num_tv);
		cornSelectedDelete = (ImageView) findViewById(R.id.tag_corn_selected_delete);
		cornSelectedAdd = (ImageView) findViewById(R.id.tag_corn_selected_add);
		cornSelectedTotal = (TextView) findViewById(R.id.tag_corn_selected_total);
		
		mSickcaseView = (CustomListView) findViewById(R.id.tabmain_askhelp_sickcase_listview);
		mSickcaseLayout = (LinearLayout) findViewById(R.id.tabmain_askhelp_sickcase_rl);
	}
	
	private void setViews(){
		mTopTitleTv.setText(resourceString(R.string.tabmain_item_help));
		mTopBackBtn.setOnClickListener(onClick);
		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv.setText(resourceString(R.string.dynamic_publish_submit));
		mTopRightTv.setOnClickListener(onClick);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageSelectorGridAdapter(HelpCreateActivity.this,noScrollgridview);
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		    	// The adapter appends a plus cell after the files while there are fewer than nine.
		    	// With 3 files, positions 0 to 2 are files and position 3 opens the add menu.
		    	// Tapping a voice cell (type 1) does nothing.
		    	if (position == mAllFileList.size() && mAllFileList.size()<9) { //点击+号
		    		hideKeyboard();
		    		showAlbumWindow(noScrollgridview);
		    	} else {
		    		if (mAllFileList.get(position).getType() == 0){
		    			Intent intent = new Intent(HelpCreateActivity.this, MultiImageSelectorPreviewActivity.class);
			    		intent.putExtra("default_list", mSelectPathList);
			    		intent.putExtra("current_image", mSelectPathList.get(position));
		    			startActivityForResult(intent, MULTISELECT_REQUEST_PREVIEW);
		    		}
		    	}
		    }
		});
		
		// Shows the balance from the user info, or 0 when the info is missing or the balance is
		// not positive.
		if(BaseApplication.loginUserInfo != null && BaseApplication.loginUserInfo.getLoveBean() > 0){
			cornSelectedTotal.setText(getResources().getString(R.string.help_input_tag_corn_selected_2, BaseApplication.loginUserInfo.getLoveBean()));
		}else{
			cornSelectedTotal.setText(getResources().getString(R.string.help_input_tag_corn_selected_2, 0));
		}
		
		setLoveBeanSelecte();
		showTagView();
		showSickcaseView();
	}
	
	private void showSickcaseView(){
		if (mSickcaseList != null && mSickcaseList.size()>0) {
			// The default is read after sorting, so it is the first circle the picker highlights.
			// With a single circle the picker is hidden, but its name is still sent with the post.
			Collections.sort(mSickcaseList,new CircleComparator());
			mSelectedSickcase = mSickcaseList.get(0).getCircleName();
			if (mSickcaseList.size() > 1) {
				// The adapter starts with index 0 highlighted, matching the default chosen above.
				// Each tap moves the highlight with refreshAdapter(pos) and records the tapped
				// circle's name.
				mSickcaseAdapter = new DiseaseViewFilterAdapter(this, mSickcaseList, 0);
				mSickcaseView.setDividerWidth(DensityUtil.dp2px(this, 12));
				mSickcaseView.setDividerHeight(DensityUtil.dp2px(this, 8));
				mSickcaseView.setAdapter(mSickcaseAdapter);
				mSickcaseView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,int pos, long id) {
						closeInputMethod(view);
						mSelectedSickcase = mSickcaseList.get(pos).getCircleName();
						mSickcaseAdapter.refreshAdapter(pos);
					}
				});
			}else{
				//如果只有一个病圈,不显示
				mSickcaseLayout.setVisibility(View.GONE);
			}
		}else{
			// With no circles, mSelectedSickcase stays null and is sent as such.
			mSickcaseLayout.setVisibility(View.GONE);
		}
	}

	private void showTagView(){
		mTagViewAdapter = new TagViewCreateAdapter(HelpCreateActivity.this, tagList, selectedTagList);
		mTagView.setDividerWidth(DensityUtil.dp2px(this, 12));
		mTagView.setDividerHeight(DensityUtil.dp2px(this, 8));
		mTagView.setAdapter(mTagViewAdapter);
		mTagView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int pos, long id) {
				closeInputMethod(view);
				// The reward tag is recognized by comparing its code value with a string resource.
				// With a zero balance it shows a notice and is never selected.
				String tagName = tagList.get(pos).getCodeVal();
				if (getResources().getString(R.string.help_input_tag_corn).equals(tagName)) {
					if(totalLoveBeanNum <= 0){
						final CommonDialog dialog = new CommonDialog(HelpCreateActivity.this, "您的爱心豆数量为 0 ，不能发起真金悬赏。");
						dialog.setTitle("温馨提示");
						dialog.setSingleButton();
						dialog.setSureBtnText("确定");
						dialog.setSureClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						dialog.setContentGravityLeft();
						dialog.show();
					}else{
						// Deselecting the reward tag resets the amount to "0". Selecting it
						// focuses the amount field and opens the keyboard; the focus listener then
						// clears the lone "0" so typing replaces it.
						if (selectedTagList.contains(tagName)) {
							selectedCorn = "0";
							cornSelectedNumTv.setText(selectedCorn);
							selectedTagList.remove(tagName);
							cornSelectedNumTv.setText("0");
							cornSelectedNumTv.clearFocus();
							closeInputMethod(cornSelectedNumTv);
						} else {
							selectedTagList.add(tagName);
							cornSelectedNumTv.setFocusable(true); 
							cornSelectedNumTv.setFocusableInTouchMode(true);
							cornSelectedNumTv.requestFocus();
							asyncInputMethodWindow(cornSelectedNumTv);
						}
						mTagViewAdapter.notifyDataSetChanged();
					}
				} else {
					// Ordinary tags simply toggle their membership in selectedTagList.
					if (selectedTagList.contains(tagName)) {
						selectedTagList.remove(tagName);
					} else {
						selectedTagList.add(tagName);
					}
					mTagViewAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Checks the title first, so at most one toast appears. Text made only of spaces passes,
	 * because nothing is trimmed.
	 */
	private boolean checkInputContent(String titleStr, String contentStr) {
		boolean validateCheck = false;
		if (titleStr == null || titleStr.equals("")){		
			Toast.makeText(BaseApplication.getInstance(), resourceString(R.string.help_input_title_empty), Toast.LENGTH_SHORT).show();
		}else if (contentStr == null || contentStr.equals("")){
			Toast.makeText(BaseApplication.getInstance(), resourceString(R.string.help_input_content_empty), Toast.LENGTH_SHORT).show();
		}else{
			validateCheck = true;
		}
		return validateCheck;
	}
	
	private void setLoveBeanSelecte(){
		// Enlarges the touch areas of the small plus and minus icons by 16 on every side.
		expandViewTouchDelegate(cornSelectedAdd, 16, 16, 16, 16);
		expandViewTouchDelegate(cornSelectedDelete, 16, 16, 16, 16);
		cornSelectedAdd.setOnClickListener(onClick);
		cornSelectedDelete.setOnClickListener(onClick);
		
		// A zero balance disables the plus icon and the amount field. Minus starts disabled
		// because the amount starts at zero.
		if (totalLoveBeanNum <= 0) {
			cornSelectedAdd.setClickable(false);
			cornSelectedAdd.setImageResource(R.drawable.add_corn_disable);
			cornSelectedNumTv.setFocusable(false);
		}
		cornSelectedDelete.setClickable(false);
		
		cornSelectedNumTv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An amount above the balance opens a dialog whose button clamps the text to the
				// balance. For example, with a balance of 50, typing 120 shows the dialog, and
				// pressing its button sets "50". Until then, afterTextChanged has already recorded
				// "120" in selectedCorn.
				String textStr = cornSelectedNumTv.getText().toString();
				if (!StringUtil.isEmpty(textStr)) {
					int lovebeanNum = Integer.parseInt(cornSelectedNumTv.getText().toString());
					if (lovebeanNum > totalLoveBeanNum) {
						String messageStr = "您的爱心豆余额为 " + totalLoveBeanNum + " ，不能发起 " + lovebeanNum + " 的悬赏金额。";
						final CommonDialog dialog = new CommonDialog(HelpCreateActivity.this,
								messageStr,
								String.valueOf(lovebeanNum),
								"lovebean");
						dialog.setSingleButton();
						dialog.setSureBtnText("确定");
						dialog.setSureClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								cornSelectedNumTv.setText(String.valueOf(totalLoveBeanNum));
								cornSelectedNumTv.setSelection(String.valueOf(totalLoveBeanNum).length());
								dialog.dismiss();
							}
						});
						dialog.setContentGravityLeft();
						dialog.show();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Sets the icons from the amount. At 0, minus is off and plus is on. At the
				// balance, minus is on and plus is off. Otherwise both are on. With a balance of
				// 5, an amount of 5 disables plus. An empty field sets the amount to "0" but
				// leaves the reward tag as it is.
				String textStr = cornSelectedNumTv.getText().toString();
				if (StringUtil.isEmpty(textStr)) {
					selectedCorn = "0";
					cornSelectedDelete.setClickable(false);
					cornSelectedDelete.setImageResource(R.drawable.delete_corn_disable);
				}else{
					int lovebeanNum = Integer.parseInt(cornSelectedNumTv.getText().toString());
					if (lovebeanNum == 0) {
						cornSelectedDelete.setClickable(false);
						cornSelectedDelete.setImageResource(R.drawable.delete_corn_disable);
						cornSelectedAdd.setClickable(true);
						cornSelectedAdd.setImageResource(R.drawable.add_corn_able);
					} else if (lovebeanNum == totalLoveBeanNum) {
						cornSelectedDelete.setClickable(true);
						cornSelectedDelete.setImageResource(R.drawable.delete_corn_able);
						cornSelectedAdd.setClickable(false);
						cornSelectedAdd.setImageResource(R.drawable.add_corn_disable);
					}else{
						cornSelectedDelete.setClickable(true);
						cornSelectedDelete.setImageResource(R.drawable.delete_corn_able);
						cornSelectedAdd.setClickable(true);
						cornSelectedAdd.setImageResource(R.drawable.add_corn_able);
					}
					
					// Keeps the reward tag in step with the amount: zero removes it, and any other
					// value adds it once.
					if (lovebeanNum == 0) {
						selectedTagList.remove(resourceString(R.string.help_input_tag_corn));
						mTagViewAdapter.notifyDataSetChanged();
					}else{
						if (!selectedTagList.contains(resourceString(R.string.help_input_tag_corn))) {
							selectedTagList.add(resourceString(R.string.help_input_tag_corn));
							mTagViewAdapter.notifyDataSetChanged();
						}
					}
					selectedCorn = String.valueOf(lovebeanNum);
				}
			}
		});
		
		// On focus, a lone "0" is cleared so the user types over it. On losing focus, empty text
		// becomes "0", with the cursor after that single character.
		cornSelectedNumTv.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String textStr = cornSelectedNumTv.getText().toString();
				if (hasFocus) {
					if (!StringUtil.isEmpty(textStr)) {
						if ("0".equals(textStr)) {
							cornSelectedNumTv.setText("");
						}
					}
				}else{
					if (StringUtil.isEmpty(textStr)) {
						cornSelectedNumTv.setText("0");
						cornSelectedNumTv.setSelection(1);
					}
				}
			}
		});
	}
	
	/**
	 * Empty text counts as 0. Minus acts only above 0, and plus only below the balance, so the
	 * result stays within 0 and the balance. With a balance of 3 and text "2", plus gives "3"; the
	 * watcher then disables plus, updates selectedCorn and adds the reward tag.
	 */
	protected void changeSelectedCornNum(String type) {
		int editTextNum = 0;
		String editTextStr = String.valueOf(cornSelectedNumTv.getText());
		if (!TextUtils.isEmpty(editTextStr)) {
			editTextNum = Integer.parseInt(editTextStr);
		}
		if ("delete".equals(type)) {
			if (editTextNum > 0) {
				editTextNum = editTextNum -1;
				if (editTextNum <= 0) {
					editTextNum = 0;
				}
				cornSelectedNumTv.setText(String.valueOf(editTextNum));
				cornSelectedNumTv.setSelection(String.valueOf(editTextNum).length());
			}
		}else if("add".equals(type)){
			if (editTextNum < totalLoveBeanNum) {
				editTextNum = editTextNum + 1;
				if (editTextNum >= totalLoveBeanNum) {
					editTextNum = totalLoveBeanNum;
				}
				cornSelectedNumTv.setText(String.valueOf(editTextNum));
				cornSelectedNumTv.setSelection(String.valueOf(editTextNum).length());
			}
		}
	}
	
	/**
	 * Empties the texts, the file lists and the upload map, then redraws the grid. The selected
	 * tags and the reward amount are not reset. It runs at start, after a successful post and in
	 * onDestroy.
	 */
	private void clearTmpData(){
		try {
			mTitleEt.setText("");
			mContentEt.setText("");
			mAllFileList.clear();
			mSelectPathList.clear();
			mUploadedHm.clear();
			mVoiceList.clear();
			refreshAdapter();
			if (cornAdapter!=null) {
				cornAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the title and content as its two parameters. It shows a loading dialog before work
	 * starts and dismisses it when done.
	 */
	private class HelpPostAsyncTask extends AsyncTask<String, String, String> {
		FcommonApi fcommonApi = new FcommonApi();
		HelpApi helpApi = new HelpApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(
					resourceString(R.string.tips_loading));
		}

		/**
		 * The first loop uploads each file not yet in mUploadedHm. Photos (type 0) pass 1 as the
		 * upload argument and recordings pass 0. The first upload that doesn't report "Request
		 * Success" ends the task with that message, and no post is made. The second loop gathers
		 * the stored ids in list order and skips missing or empty ones.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result;
			List<String> fileIds = new ArrayList<String>();
			if (mAllFileList.size() > 0) {
				for (int i = 0; i < mAllFileList.size(); i++) {
					result = "";
					// files already uploaded in an earlier attempt are skipped
					if (!mUploadedHm.containsKey(mAllFileList.get(i).getLocalPath())) {
						if (mAllFileList.get(i).getType() == 0) {
							result = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 1);
						} else {
							result = fcommonApi.uploadFromPath(mAllFileList.get(i).getLocalPath(), 0);
						}
						if (!result.equals("Request Success")) { // yewu ability fail
							return result;
						} else {
							mUploadedHm.put(mAllFileList.get(i).getLocalPath(), fcommonApi.getUploadFileRemoteId());
						}
					}
				}
				for (int i = 0; i < mAllFileList.size(); i++) {
					try {
						String id = mUploadedHm.get(mAllFileList.get(i).getLocalPath());
						if (id != null && !id.equals("")) {
							fileIds.add(id);
						}
					} catch (Exception e) {
					}
				}
			}
			String title = params[0];
			String content = params[1];
			// Sends the file ids together with the chosen tags, the reward string and the circle
			// name.
			result = helpApi.helpInfoPost(title, content, fileIds, selectedTagList, selectedCorn,mSelectedSickcase);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// On success the screen is cleared, draft slot 1 is emptied and the cached balance
			// drops by the reward. For example, a balance of 20 with a reward of 5 becomes 15. The
			// server's message, or a default text, is shown before returning RESULT_OK.
			if(result.equals("Request Success")){
				clearTmpData();
				DraftJson draftJson = new DraftJson();
				draftJson.saveEmptyDraft(1);
				
				if (!"0".equals(selectedCorn)) {
					int corn;
					try {
						corn = Integer.parseInt(selectedCorn);
						int totalLoveBean = BaseApplication.loginUserInfo.getLoveBean();
						BaseApplication.loginUserInfo.setLoveBean(totalLoveBean - corn);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				
				String msg = helpApi.getResponseMsg();
				if(StringUtil.isEmpty(msg)){
					msg = resourceString(R.string.help_send_success);
				}
				Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Rebuilds the list with photos first and recordings after. For example, 2 photos and 1
	 * recording give [p0, p1, v0]. Clearing the upload map means every file is uploaded again on
	 * the next submit.
	 */
	private void sortFileListData(){
		mAllFileList.clear();
		mUploadedHm.clear();
		for (int i=0;i<mSelectPathList.size();i++){
			FileData file = new FileData();
			file.setType(0);
			file.setLocalPath(mSelectPathList.get(i));
			mAllFileList.add(file);
		}
		for (int i=0;i<mVoiceList.size();i++){
			mAllFileList.add(mVoiceList.get(i));
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showAlbumWindow(View parent) {
		// Shows the add menu at the bottom of the screen and dims the window to 0.4 alpha. The
		// dismiss listener restores full opacity.
		final PopupWindow mPopuWindow = new PopupWindow(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_push_style);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		
		mPopuWindow.setOnDismissListener(new OnDismissListener() {    //设置背景恢复正常
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
			}
		});
		
		LinearLayout view = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.album_item_popupwindows, null, false);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_record);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!CommonUtils.isExitsSdcard()) {
					Toast.makeText(getApplicationContext(),
							"SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
				} else {
					selectPicFromCamera();
					mPopuWindow.dismiss();
				}
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!CommonUtils.isExitsSdcard()) {
					String st3 = "SD卡不存在,请检查sd卡状态";
					Toast.makeText(getApplicationContext(), st3, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(HelpCreateActivity.this, MultiImageSelectorActivity.class);
	                // The album may pick at most 9 minus the number of recordings. With 2
	                // recordings, up to 7 photos can be picked, and the current photos are
	                // preselected.
	                intent.putExtra("max_select_count", 9-mVoiceList.size());
	                if(mSelectPathList != null && mSelectPathList.size()>0){
		                // 默认选择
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
		
		bt4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopuWindow.dismiss();
				if (!CommonUtils.isExitsSdcard()) {
					Toast.makeText(getApplicationContext(),
							"SD卡不存在,请检查sd卡状态", Toast.LENGTH_SHORT).show();
				} else {
					hideKeyboard();
					Intent intent = new Intent(HelpCreateActivity.this,
							VoiceRecordActivity.class);
					startActivityForResult(intent, VOICE_RECORD_RESULT);
				}
			}
		});

		mPopuWindow.setContentView(view);
		// The leading zeros make this an octal literal equal to 0, so the popup background is
		// fully transparent.
		ColorDrawable cd = new ColorDrawable(0000000000);
		mPopuWindow.setBackgroundDrawable(cd);
		mPopuWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
		mPopuWindow.update();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. The album and preview results each return the full
		// selection, which replaces mSelectPathList before the file list is rebuilt.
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
				// cameraFile is set by selectPicFromCamera or restored in onCreate; if it is missing
				// or no file was written, the failure toast is shown.
				if (cameraFile != null && cameraFile.exists()) {
					String cameraPath = cameraFile.getAbsolutePath();
					FileData fileData = new FileData();
					fileData.setType(0);
					fileData.setLocalPath(cameraPath);
					// The camera photo is appended to the photo paths, so the rebuild places it
					// after the existing photos.
					mSelectPathList.add(cameraPath);
					sortFileListData();
					refreshAdapter();
					LogUtil.log("i","---------------------->>>>camera pic path",cameraPath);
				} else {
					Toast.makeText(getApplicationContext(),
							"图片获取失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case VOICE_RECORD_RESULT:
				String voicePath = data.getStringExtra("voice_path");
				File fileLocal = new File(voicePath);
				// Only a recording file that exists and is non-empty is accepted. It is appended
				// to both lists without a rebuild, so earlier upload ids are kept and recordings
				// stay after the photos.
				if (fileLocal.exists() && fileLocal.length() > 0) {
					FileData fileData = new FileData();
					fileData.setType(1);
					fileData.setLocalPath(voicePath);
					mVoiceList.add(fileData);
					mAllFileList.add(fileData);
					refreshAdapter();
				} else {
					Toast.makeText(getApplicationContext(), "语音保存失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Hands the current list objects to the adapter. This is needed because onActivityResult
	 * replaces mSelectPathList with a new list. The grid's height is then recomputed to fit its
	 * rows.
	 */
	private void refreshAdapter() {
		adapter.setAllFileList(mAllFileList,mVoiceList,mSelectPathList);
		adapter.refreshGridViewHeight();
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			// Saved under the same key that onCreate reads back, so a camera result can still find
			// its file after recreation.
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
		// Empties the lists and texts as the activity goes away.
		clearTmpData();
		System.gc();
	}

	public View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				back2Finish();
				break;
			case R.id.tag_corn_selected_delete:
				closeInputMethod(v);
				changeSelectedCornNum("delete");
				break;
			case R.id.tag_corn_selected_add:
				closeInputMethod(v);
				changeSelectedCornNum("add");
				break;
			// Submitting first validates the title and content. If the reward tag is chosen but
			// the amount is empty or "0", a dialog asks for an amount, and the break stops the
			// submission. Otherwise an event is logged and the post task starts.
			case R.id.common_navbar_right_tv:
				String titleStr = mTitleEt.getText().toString();
				String contentStr = mContentEt.getText().toString();
				
				closeInputMethod(v);
				if (checkInputContent(titleStr,contentStr)) {
					
					if (selectedTagList.contains(getResources().getString(R.string.help_input_tag_corn))) {
						if (StringUtil.isEmpty(selectedCorn) || "0".equals(selectedCorn)) {
							final CommonDialog dialog = new CommonDialog(HelpCreateActivity.this, "您选择了真金悬赏，请选择您要悬赏的爱心豆数量。");
							dialog.setTitle("请选择悬赏数量");
							dialog.setSingleButton();
							dialog.setSureBtnText("确定");
							dialog.setSureClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.cancel();
								}
							});
							dialog.setContentGravityLeft();
							dialog.show();
							break;
						}
					}
					
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_add");
					new HelpPostAsyncTask().execute(new String[]{titleStr, contentStr});
				}
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// The back key goes through the same draft check as the back button and is reported as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back2Finish();
			isKeyDown =  true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
	
	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(
					R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
			return;
		}
		// The file name joins the account with the current time in milliseconds. Parent folders
		// are created first. The camera writes to this file via EXTRA_OUTPUT, and the result
		// handler checks that the file exists.
		cameraFile = new File(PathUtil.getInstance().getImagePath(),String.valueOf(BaseApplication.getInstance().getAccount())+System.currentTimeMillis()+".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
				MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),REQUEST_CODE_CAMERA);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, the inherited isShouldHideInput decides whether to close the
		// keyboard for the focused view. The event is always passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				closeInputMethod(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void hideKeyboard() {
		try {
			// When nothing has focus, getCurrentFocus returns null, and the resulting exception is
			// swallowed.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}
	
	private void back2Finish(){
		String titleStr = mTitleEt.getText().toString();
		String contentStr = mContentEt.getText().toString();
		// Any title, content or attachment triggers the save-draft dialog. Otherwise the keyboard
		// is hidden and the screen closes.
		if((titleStr != null && !titleStr.equals("")) || 
				(contentStr != null && !contentStr.equals(""))||
				mAllFileList.size() > 0){
			showSaveDraftDialog();
		}else{
			hideKeyboard();
			finish();
		}
	}
	
	private void showSaveDraftDialog(){
		try {
			final CommonDialog warningDialog = new CommonDialog(this, resourceString(R.string.draft_save_title), resourceString(R.string.draft_save_content));
			warningDialog.setSureBtnText(resourceString(R.string.draft_btn_sure));
			// Confirming saves the current title, content and files into draft slot 1 before
			// closing.
			warningDialog.setSureClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String titleStr = mTitleEt.getText().toString();
					String contentStr = mContentEt.getText().toString();
					DraftJson draftJson = new DraftJson();
					draftJson.saveDraft(1,titleStr,contentStr,mAllFileList);
					finish();
					warningDialog.dismiss();
				}
			});
			
			warningDialog.setCancelBtnText(resourceString(R.string.draft_btn_cancel));
			// Declining overwrites draft slot 1 with an empty draft, so an earlier saved draft is
			// lost too.
			warningDialog.setCancelClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DraftJson draftJson = new DraftJson();
					draftJson.saveDraft(1,"","",null);
					finish();
					warningDialog.dismiss();
				}
			});
			warningDialog.show();
		} catch (Exception e) {
			// If the dialog can't be built or shown, the screen closes without touching the draft.
			finish();
		}
	}
}
