/*
 * Edits an existing record: the record handed over by RecordDetailActivity fills the title,
 * content, name, sex and birthday fields, and its images and voice clips are shown in a grid. The
 * user can add photos from the camera or album and record voice clips through a bottom popup; each
 * result comes back through onActivityResult and is merged into the shared lists mSelectPathList,
 * mVoiceList and mAllFileList. On submit, the input is checked first. A background task then
 * uploads local files, maps every file to a remote id in mUploadedHm and posts the record. On
 * success it closes the detail screen, broadcasts a reload and finishes.
 */
package com.mi.mobile.patient.act.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.RecordData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.DateTimePickDialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordEditActivity extends BaseActivity
{
	// view
	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView mTopRightTv;
	
	private EditText mTitleEt;
	private EditText mContentEt;
	
	private TextView mNameEt;
	private TextView mSexEt;
	private TextView mBirthdayEt;
	
	private GridView noScrollgridview;
	private RelativeLayout recordCreateNameRl;
	private RelativeLayout recordCreateSexRl;
	private RelativeLayout recordCreateBirthdayRl;
	
	private ImageSelectorGridAdapter adapter;
	/**
	 * Request codes route each child activity's result to its own branch in onActivityResult.
	 */
	private static final int VOICE_RECORD_RESULT = 2002;
	private static final int MULTISELECT_REQUEST_IMAGE = 2;
	private static final int MULTISELECT_REQUEST_PREVIEW = 3;
	
	public static final int REQUEST_CODE_CAMERA = 18;
	/**
	 * Output file for the camera app; it is saved under "camera_file" in onSaveInstanceState and
	 * restored in onCreate, so the camera result can still find it after the activity is
	 * recreated.
	 */
	private File cameraFile;
	
	/**
	 * Items in grid order. After sortFileListData, images always come before voice clips, and the
	 * grid position equal to this list's size is the add slot.
	 */
	private List<FileData> mAllFileList = new ArrayList<FileData>();
	/**
	 * Voice entries (type 1) are kept apart so that rebuilding the image entries from
	 * mSelectPathList keeps them.
	 */
	private List<FileData> mVoiceList = new ArrayList<FileData>();
	/**
	 * Image paths or URLs, exchanged with the selector and preview activities; their results
	 * replace this list object wholesale.
	 */
	private ArrayList<String> mSelectPathList = new ArrayList<String>();
	/**
	 * Maps each file's local path or URL to its remote id; it lets a retried submit skip files
	 * already uploaded and supplies the ids for the post.
	 */
	private HashMap<String, String> mUploadedHm = new HashMap<String, String>();
	
	/**
	 * The dialog sets 2 for 男 or 1 for 女; refreshSexUI shows 男 only for 2, so the default 0 shows
	 * 女.
	 */
	private int mSexFlag;
	
	/**
	 * Record being edited; its remote id identifies which record the post updates.
	 */
	RecordData mRecordData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_record_create);
		// Set only when the activity is recreated, for example while the camera app was in front.
		if (savedInstanceState != null)
		{
			String cameraPath = savedInstanceState.getString("camera_file");
			if (cameraPath != null)
			{
				cameraFile = new File(cameraPath);
			}
		}
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
				"dossier_item_edit");
		// Order matters: setViews needs the views found here, clearTmpData calls refreshAdapter,
		// which needs the adapter built in setViews, and initData must run after the clear or its
		// lists would be wiped.
		findViews();
		setViews();
		clearTmpData();
		initData();
	}
	
	private void initData()
	{
		// Relies on RecordDetailActivity having filled its static mTmpRecordData before starting
		// this screen; a null value would throw on the next line.
		mRecordData = RecordDetailActivity.mTmpRecordData;
		refreshBaseInfo(mRecordData.getUserData());
		// Appending "" shows a null title or content as the text "null".
		mTitleEt.setText(mRecordData.getTitle() + "");
		mContentEt.setText(mRecordData.getContent() + "");
		// Moves the cursor to the end of the text; the empty catch absorbs a null title or
		// content.
		try
		{
			mTitleEt.setSelection(mRecordData.getTitle().length());
			mContentEt.setSelection(mRecordData.getContent().length());
		}
		catch (Exception e)
		{
		}
		
		List<FileData> fileList = mRecordData.getFileList();
		if (fileList != null && fileList.size() != 0)
		{
			for (int i = 0; i < fileList.size(); i++)
			{
				FileData file = fileList.get(i);
				// Files from the server are not uploaded again; their URL is turned into an id by
				// splitUrlId.
				file.setFromServer(true);
				// An entry with no voice URL is an image, and its big URL is used both as the grid
				// path and as its entry in mSelectPathList, so preview and grid share one key. A
				// voice URL of 1 to 6 characters falls into neither branch and the file is
				// dropped.
				if (file.getVoiceUrl() == null
						|| file.getVoiceUrl().equals(""))
				{
					mSelectPathList.add(file.getBigUrl());
					file.setLocalPath(file.getBigUrl());
					mAllFileList.add(file);
				}
				else if (file.getVoiceUrl().length() > 6)
				{
					file.setType(1);
					mVoiceList.add(file);
					file.setLocalPath(file.getVoiceUrl());
					mAllFileList.add(file);
				}
			}
			refreshAdapter();
		}
	}
	
	private String splitUrlId(String urlStr)
	{
		String s = "";
		if (urlStr == null || urlStr.equals(""))
		{
			return s;
		}
		if (!urlStr.contains("/"))
		{
			return s;
		}
		try
		{
			String[] ss = urlStr.split("/");
			s = ss[ss.length - 2] + "/" + ss[ss.length - 1];
		}
		catch (Exception e)
		{
		}
		return s;
	}
	
	private void findViews()
	{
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
	
	private void setViews()
	{
		mTopTitleTv
				.setText(resourceString(R.string.account_add_sickbook));
		mTopBackBtn.setOnClickListener(onClick);
		
		mTopRightTv.setVisibility(View.VISIBLE);
		mTopRightTv
				.setText(resourceString(R.string.dynamic_publish_submit));
		mTopRightTv.setOnClickListener(onClick);
		recordCreateNameRl.setOnClickListener(onClick);
		recordCreateSexRl.setOnClickListener(onClick);
		recordCreateBirthdayRl.setOnClickListener(onClick);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageSelectorGridAdapter(this, noScrollgridview);
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3)
					{
						// Tapping the slot just past the last item, while fewer than 9 items
						// exist, opens the add popup. Tapping a voice item (type 1) does nothing.
						if (arg2 == mAllFileList.size()
								&& mAllFileList.size() < 9)
						{
							hideKeyboard();
							new PopupWindows(RecordEditActivity.this,
									noScrollgridview);
						}
						else
						{
							// Preview opens at the tapped image's path, which is also its entry in
							// mSelectPathList.
							if (mAllFileList.get(arg2).getType() == 0)
							{
								Intent intent = new Intent(
										RecordEditActivity.this,
										MultiImageSelectorPreviewActivity.class);
								intent.putExtra("default_list",
										mSelectPathList);
								intent.putExtra(
										"current_image",
										mAllFileList.get(arg2).getLocalPath());
								startActivityForResult(intent,
										MULTISELECT_REQUEST_PREVIEW);
							}
						}
					}
				});
		mPopuWindow = new PopupWindow(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		mPopuWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				});
		
		// Shows the default flag until initData loads the user's sex.
		refreshSexUI();
	}
	
	/**
	 * A null user leaves the fields untouched; a name or birthday that is null, empty or the text
	 * "null" is shown as empty.
	 */
	private void refreshBaseInfo(UserData user)
	{
		if (user != null)
		{
			if (user.getName() == null || user.getName().equals("")
					|| user.getName().equals("null"))
			{
				mNameEt.setText("");
			}
			else
			{
				mNameEt.setText(user.getName() + "");
			}
			
			mSexFlag = user.getSex();
			refreshSexUI();
			
			// 生日
			if (user.getBirthday() == null || user.getBirthday().equals("")
					|| user.getBirthday().equals("null"))
			{
				mBirthdayEt.setText("");
			}
			else
			{
				mBirthdayEt.setText(user.getBirthday() + "");
			}
		}
	}
	
	public View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.common_navbar_back_btn:
					finish();
					break;
				
				case R.id.record_create_name_rl:
					showEditDialog();
					break;
				
				case R.id.record_create_sex_rl:
					showSexDialog();
					break;
				// Converts the shown "yyyy-MM-dd" into the picker's form. For example,
				// "1990-05-12" gives ri "12", then yue "05" and nian "1990", so "1990年05月12日".
				// Text without a dash is passed unchanged; empty text or "未添加" starts the picker
				// at today's date.
				case R.id.record_create_birthday_rl:
				{
					String birthday = mBirthdayEt.getText().toString();
					
					if (!StringUtil.isEmpty(birthday)
							&& !"未添加".equals(birthday))
					{
						try
						{
							int num = birthday.lastIndexOf("-");
							if (num > 0)
							{
								String ri = birthday.substring(num + 1,
										birthday.length());
								birthday = birthday.substring(0, num);
								num = birthday.lastIndexOf("-");
								if (num > 0)
								{
									String yue = birthday.substring(num + 1,
											birthday.length());
									String nian = birthday.substring(0, num);
									birthday = nian + "年" + yue + "月" + ri
											+ "日";
								}
							}
						}
						catch (Exception e)
						{
							birthday = MSDateUtil.getCurrentDate2();
						}
					}
					else
					{
						birthday = MSDateUtil.getCurrentDate2();
					}
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
							RecordEditActivity.this, birthday);
					// The picker writes the chosen date back into mBirthdayEt.
					dateTimePicKDialog.dateTimePicKDialog(mBirthdayEt, 0);
				}
					break;
				
				case R.id.common_navbar_right_tv:
				{
					String titleStr = mTitleEt.getText().toString();
					String contentStr = mContentEt.getText().toString();
					String nameStr = mNameEt.getText().toString();
					String birthdayStr = mBirthdayEt.getText().toString();
					if (checkInputContent(titleStr, contentStr, nameStr,
							birthdayStr))
					{
						if ((contentStr == null) || (contentStr.equals("")))
						{
							contentStr = "";
						}
						// Parameter order matters: doInBackground reads title, content, name and
						// birthday from params[0] to params[3].
						new RecordPostAsyncTask().execute(titleStr,
								contentStr, nameStr, birthdayStr);
					}
				}
					break;
			}
		}
	};
	
	private void refreshSexUI()
	{
		if (mSexFlag == 2)
		{
			mSexEt.setText("男");
		}
		else
		{
			mSexEt.setText("女");
		}
	}
	
	/**
	 * Returns true only when name, birthday and title are all non-empty; content may be empty.
	 * Missing personal info is reported first, so only one toast appears.
	 */
	private boolean checkInputContent(String titleStr, String contentStr,
			String nameStr, String birthdayStr)
	{
		boolean goodFlag = false;
		
		if (nameStr == null || nameStr.equals("")
				|| birthdayStr == null || birthdayStr.equals(""))
		{
			Toast.makeText(BaseApplication.getInstance(), "请完善个人信息",
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (titleStr == null || titleStr.equals(""))
			{
				Toast.makeText(BaseApplication.getInstance(),
						resourceString(R.string.help_input_title_empty),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				goodFlag = true;
			}
		}
		return goodFlag;
	}
	
	/**
	 * Used before initData, after a successful post and on destroy.
	 */
	private void clearTmpData()
	{
		try
		{
			mTitleEt.setText("");
			mContentEt.setText("");
			mAllFileList.clear();
			mSelectPathList.clear();
			mUploadedHm.clear();
			mVoiceList.clear();
			refreshAdapter();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the grid list as type-0 images from mSelectPathList followed by the voice entries.
	 * Two checks are needed because "https:" contains "ttps:" but not "ttp:". Clearing mUploadedHm
	 * means local images are uploaded again on the next submit.
	 */
	private void sortFileListData()
	{
		mAllFileList.clear();
		mUploadedHm.clear();
		for (int i = 0; i < mSelectPathList.size(); i++)
		{
			FileData file = new FileData();
			file.setType(0);
			file.setLocalPath(mSelectPathList.get(i));
			if (mSelectPathList.get(i).contains("ttp:")
					|| mSelectPathList.get(i).contains("ttps:"))
			{
				file.setFromServer(true);
			}
			mAllFileList.add(file);
		}
		for (int i = 0; i < mVoiceList.size(); i++)
		{
			mAllFileList.add(mVoiceList.get(i));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed child activities leave all lists unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case MULTISELECT_REQUEST_IMAGE:
					// 选择相册
					mSelectPathList = data
							.getStringArrayListExtra("select_result");
					sortFileListData();
					refreshAdapter();
					break;
				case MULTISELECT_REQUEST_PREVIEW:
					// 预览
					mSelectPathList = data
							.getStringArrayListExtra("select_result");
					sortFileListData();
					refreshAdapter();
					break;
				// The camera writes straight to cameraFile, so success is judged by the file
				// existing rather than by the returned intent.
				case REQUEST_CODE_CAMERA:
					// 选择拍照
					if (cameraFile != null && cameraFile.exists())
					{
						String cameraPath = cameraFile.getAbsolutePath();
						FileData fileData = new FileData();
						fileData.setType(0);
						fileData.setLocalPath(cameraPath);
						// The photo is added as an image path and the list is rebuilt, so it is
						// placed before any voice clips.
						mSelectPathList.add(cameraPath);
						sortFileListData();
						refreshAdapter();
						LogUtil.log("i",
								"---------------------->>>>camera pic path",
								cameraPath + "");
					}
					else
					{
						Toast.makeText(getApplicationContext(), "图片获取失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case VOICE_RECORD_RESULT:
					String voicePath = data.getStringExtra("voice_path");
					File fileLocal = new File(voicePath);
					// Only a non-empty saved recording is kept; it is appended directly, after all
					// images, without a rebuild.
					if (fileLocal.exists() && fileLocal.length() > 0)
					{
						FileData fileData = new FileData();
						fileData.setType(1);
						fileData.setLocalPath(voicePath);
						mVoiceList.add(fileData);
						mAllFileList.add(fileData);
						refreshAdapter();
					}
					else
					{
						Toast.makeText(this, "语音保存失败", Toast.LENGTH_SHORT).show();
					}
					break;
			
			}
		}
	}
	
	/**
	 * The lists are passed again because onActivityResult replaces mSelectPathList with a new
	 * object the adapter would not otherwise see.
	 */
	private void refreshAdapter()
	{
		adapter.setAllFileList(mAllFileList, mVoiceList, mSelectPathList);
		adapter.refreshGridViewHeight();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (cameraFile != null)
		{
			outState.putString("camera_file", cameraFile.getAbsolutePath());
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		clearTmpData();
		System.gc();
	}
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void showSexDialog()
	{
		// The dialog is shown before its content view is replaced, so the custom layout takes over
		// the created window.
		final AlertDialog dlg = new AlertDialog.Builder(this)
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout llTitle = (LinearLayout) window
				.findViewById(R.id.ll_title);
		llTitle.setVisibility(View.VISIBLE);
		TextView tv = (TextView) window.findViewById(R.id.tv_title);
		tv.setText("性别");
		
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("男");
		tv_paizhao.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mSexFlag = 2;
				refreshSexUI();
				dlg.cancel();
			}
		});
		
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("女");
		tv_xiangce.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mSexFlag = 1;
				refreshSexUI();
				dlg.cancel();
			}
		});
	}
	
	private void showEditDialog()
	{
		final AlertDialog dlg = new AlertDialog.Builder(this)
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_edit_dialog);
		
		final TextView tv_title = (TextView) window
				.findViewById(R.id.tv_title);
		final EditText tv_content1 = (EditText) window
				.findViewById(R.id.tv_content1);
		tv_title.setText("姓名");
		// Names are limited to 6 characters; the current name is prefilled unless it is empty or
		// the "未添加" placeholder.
		InputFilter[] filters =
		{ new InputFilter.LengthFilter(6) };
		tv_content1.setFilters(filters);
		
		String defaultName = String.valueOf(mNameEt.getText());
		if (!"未添加".equals(defaultName)
				&& !StringUtil.isEmpty(defaultName))
		{
			tv_content1.setText(defaultName);
			tv_content1.setSelection(defaultName.length());
		}
		
		TextView tv_cancel = (TextView) window
				.findViewById(R.id.tv_content_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				closeInputMethod(v);
				closeDialogDelay(dlg, 200);
			}
		});
		
		TextView tv_confirm = (TextView) window
				.findViewById(R.id.tv_content_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String editText = tv_content1.getText().toString();
				// An empty name is rejected with a toast and the dialog stays open.
				if (StringUtil.isEmpty(editText))
				{
					Toast.makeText(RecordEditActivity.this,
							"输入不能为空", Toast.LENGTH_SHORT).show();
				}
				else
				{
					mNameEt.setText(editText);
					closeInputMethod(v);
					closeDialogDelay(dlg, 200);
				}
			}
		});
		
		// Clearing these flags lets the EditText inside the AlertDialog bring up the soft
		// keyboard.
		dlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		asyncInputMethodWindow(tv_content1);
	}
	
	/**
	 * Shows itself at the bottom of the parent as soon as it is built, dimming the activity window
	 * to 0.4 alpha until it is dismissed.
	 */
	public class PopupWindows extends PopupWindow
	{
		public PopupWindows(Context mContext, View parent)
		{
			View view = View.inflate(mContext,
					R.layout.album_item_popupwindows, null);
			setAnimationStyle(R.style.custom_popupwindow_push_style);
			
			setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			update();
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt4 = (Button) view
					.findViewById(R.id.item_popupwindows_record);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectPicFromCamera();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(RecordEditActivity.this,
							MultiImageSelectorActivity.class);
					// Caps the number of selectable images so that images plus voice clips stay at
					// most 9; with 2 clips, up to 7 images can be picked.
					intent.putExtra("max_select_count",
							9 - mVoiceList.size());
					if ((mSelectPathList != null)
							&& (mSelectPathList.size() > 0))
					{
						intent.putExtra("default_list",
								mSelectPathList);
					}
					startActivityForResult(intent,
							MULTISELECT_REQUEST_IMAGE);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
			// Opens the voice recorder; its path comes back under "voice_path" with
			// VOICE_RECORD_RESULT.
			bt4.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
					hideKeyboard();
					Intent intent = new Intent(RecordEditActivity.this,
							VoiceRecordActivity.class);
					startActivityForResult(intent, VOICE_RECORD_RESULT);
				}
			});
		}
	}	
	
	/**
	 * Requires external storage. The photo is named from the account plus the current time in
	 * milliseconds and saved in the image directory, which is created first.
	 */
	public void selectPicFromCamera()
	{
		if (!CommonUtils.isExitsSdcard())
		{
			String st = getResources().getString(
					R.string.sd_card_does_not_exist);
			Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		cameraFile = new File(PathUtil.getInstance().getImagePath(), BaseApplication
				.getInstance().getAccount()
				+ System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}
	
	private PopupWindow mPopuWindow;
	
	/**
	 * Uploads, then posts the record while a loading dialog is shown; the result text "Request
	 * Success" means success and any other text is shown as an error.
	 */
	private class RecordPostAsyncTask extends AsyncTask<String, String, String>
	{
		FcommonApi fcommonApi = new FcommonApi();
		RecordApi recordApi = new RecordApi();
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			// The first pass maps each file to an id: server files through splitUrlId, and local
			// files by uploading them (images with 1, voices with 0) unless they are already
			// mapped. The first failed upload stops the task and returns its message, but ids
			// stored so far stay in mUploadedHm for a retry.
			List<String> fileIds = new ArrayList<String>();
			if (mAllFileList.size() > 0)
			{
				for (int i = 0; i < mAllFileList.size(); i++)
				{
					FileData file = mAllFileList.get(i);
					if (file.isFromServer())
					{
						mUploadedHm.put(file.getLocalPath(),
								splitUrlId(file.getLocalPath()));
					}
					else
					{
						String result2 = "";
						// files already uploaded in an earlier attempt are skipped
						if (!mUploadedHm.containsKey(mAllFileList.get(i)
								.getLocalPath()))
						{
							if (mAllFileList.get(i).getType() == 0)
							{
								result2 = fcommonApi.uploadFromPath(
										mAllFileList.get(i).getLocalPath(), 1);
							}
							else
							{
								result2 = fcommonApi.uploadFromPath(
										mAllFileList.get(i).getLocalPath(), 0);
							}
							
							if (!result2.equals("Request Success"))
							{
								return result2;
							}
							else
							{
								mUploadedHm.put(mAllFileList.get(i).getLocalPath(),
										fcommonApi.getUploadFileRemoteId());
							}
						}
					}
				}
				
				// The second pass collects ids in grid order and skips empty ones, such as a
				// server URL that splitUrlId could not parse.
				for (int i = 0; i < mAllFileList.size(); i++)
				{
					try
					{
						String idStr = mUploadedHm.get(mAllFileList.get(i)
								.getLocalPath());
						if (idStr != null && !idStr.equals(""))
						{
							fileIds.add(idStr);
						}
					}
					catch (Exception e)
					{
					}
				}
			}			
			String title = params[0];
			String content = params[1];
			String name = params[2];
			String birthday = params[3];
			String result = recordApi.recordInfoPost(mRecordData.getRemoteId(), title, content, name, birthday, mSexFlag, fileIds);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			dismissDialog();
			// On success, the detail screen is closed and the reload broadcast tells listeners to
			// fetch the updated record.
			if (result.equals("Request Success"))
			{
				clearTmpData();
				Toast.makeText(BaseApplication.getInstance(), "修改成功",
						Toast.LENGTH_SHORT).show();
				if(RecordDetailActivity.mInstance!=null)
				{
					RecordDetailActivity.mInstance.finish();
				}
				Intent intent = new Intent("BROADCAST_RECORD_RELOAD");
				RecordEditActivity.this.sendBroadcast(intent);
				finish();
			}
			else
			{
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
