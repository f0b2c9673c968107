/*
 * Shows the logged-in patient's profile and lets each field be edited, saving every change to the
 * server through the UserApi background tasks. onCreate first shows the cached login user, then
 * UserInfoGetAsyncTask fetches fresh data and refreshBaseInfo copies it into the views and the tag
 * list. Edits come from small dialogs, a date picker, the area chooser, or the camera, gallery and
 * crop flow. Each save runs UserInfoPutAsyncTask or AvatarPostAsyncTask, and a successful save
 * starts another fetch so the screen shows what the server stored. The shared fields imageName,
 * type and editContent carry state between dialogs, activity results and these tasks.
 */
package com.mi.mobile.patient.act.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.ChangeMobileActivity;
import com.mi.mobile.patient.common.ChooseAreaActivity;
import com.mi.mobile.patient.hxutils.CommonUtils;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.presenter.data.MarkTagData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.service.MarkTagUpdateTask;
import com.mi.mobile.patient.utils.CameraPicUtil;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.QrcodeBitmapUtil;
import com.mi.mobile.patient.utils.RegexUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.DateTimePickDialogUtil;
import com.mi.mobile.patient.widget.CustomListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen. mUserData starts as BaseApplication.loginUserInfo and is replaced by each
 * successful fetch. Tapped rows open editors, and whatever the server accepts comes back through a
 * re-fetch.
 */
public class PersonInfoActivity extends BaseActivity {
	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private ProgressBar mTopLeftPb;
	/**
	 * Profile currently shown. It may be null until the cached login info or the first fetch
	 * arrives, so most readers check for null first.
	 */
	private UserData mUserData;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private RoundedImageView iv_avatar;
	private RelativeLayout re_avatar, re_name, re_realname, re_birthday, re_sex, re_region, re_sign,re_weixin,re_mail,
	re_detailAddr;
	private TextView tv_fxid,tv_name, tv_sex, tv_birthday, tv_region, tv_sign,tv_wx,tv_mail;
	private TextView tv_detailAddr,tv_realname;
	private EditText et_illnessState;
	private RelativeLayout re_erweima;

	/**
	 * Written by UserInfoPutAsyncTask.doInBackground and read in its onPostExecute to decide
	 * whether to toast and re-fetch.
	 */
	private String type;
	private String editContent;
	/**
	 * File name, inside ConstData.IMAGE_PATH_CACHE, shared by the camera output, the crop output,
	 * the decoded preview and the upload. It is set when the camera or gallery option is chosen.
	 */
	private String imageName;
	/**
	 * Text the edit dialog was opened with. Confirm compares against it so an unchanged value is
	 * not sent.
	 */
	private String defaultTVStr;

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them to continue the
	 * avatar flow (capture or pick, then crop) or to apply a chosen area.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int CHOOSE_AREA_RESULT = 4;
	/**
	 * Last area returned by ChooseAreaActivity. UserInfoPutAsyncTask reads these fields, not its
	 * parameters, when the type is "address".
	 */
	protected String mCurrentCityName,mCurrentProviceName;
	protected String mCurrentDistrictName="";
	/**
	 * Placeholder text ("not added") shown for an empty region. Both the edit dialog and the
	 * birthday picker treat it as "no value" rather than real content.
	 */
	private String unchoice = "未添加";
	
	private CustomListView re_attention;
	private PersonAttentionAdapter attentionAdapter;
	/**
	 * Backing list for the tag adapter. It holds the user's tags. attentionSelected holds the
	 * names of the tags currently marked.
	 */
	private List<MarkTagData> attentionList = new ArrayList<MarkTagData>();
	private List<String> attentionSelected = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView calls refreshBaseInfo while mUserData is still null, so that call returns at
		// once. The real fill happens just below, once the cached user is loaded.
		setContentView(R.layout.act_personinfo);
		initView();
		mTopLeftPb.setVisibility(View.VISIBLE);
		mUserData = BaseApplication.loginUserInfo;//增加缓存进来同步
		if (mUserData != null) {
			// Fills the screen from the cached login user so fields are not blank while the
			// network fetch runs. The fetch's onPostExecute hides the progress bar.
			refreshBaseInfo();
		}
		UserInfoGetAsyncTask asyncTask = new UserInfoGetAsyncTask();
		asyncTask.execute();

		// The camera and crop intents write into this directory, so it must exist before either is
		// started.
		File cacheDirFile=new File(ConstData.IMAGE_PATH_CACHE);
		if(!cacheDirFile.exists()){
			cacheDirFile.mkdirs();
		}

	}

	/**
	 * Binds every view, gives each clickable row its own MyListener (all of them route by view
	 * id), and sets the title.
	 */
	private void initView() {
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopLeftPb = (ProgressBar) findViewById(R.id.common_progressBar);

		tv_fxid = (TextView) findViewById(R.id.tv_fxid);
		re_avatar = (RelativeLayout) findViewById(R.id.re_avatar);
		re_name = (RelativeLayout) findViewById(R.id.re_name);
		re_realname = (RelativeLayout) findViewById(R.id.re_realname);
		re_birthday = (RelativeLayout) findViewById(R.id.re_birthday);
		re_sex = (RelativeLayout) findViewById(R.id.re_sex);
		re_region = (RelativeLayout) findViewById(R.id.re_region);
		re_erweima = (RelativeLayout) findViewById(R.id.re_erweima);
		re_sign = (RelativeLayout) findViewById(R.id.re_sign);
		re_weixin=(RelativeLayout) findViewById(R.id.re_wx);
		re_mail=(RelativeLayout) findViewById(R.id.re_mail);
		re_detailAddr=(RelativeLayout) findViewById(R.id.re_detail_addr);
		re_attention = (CustomListView) findViewById(R.id.re_attention);
		
		

		iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_fxid = (TextView) findViewById(R.id.tv_fxid);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_region = (TextView) findViewById(R.id.tv_region);
		tv_wx=(TextView) findViewById(R.id.tv_wx);
		tv_mail=(TextView) findViewById(R.id.tv_mail);
		tv_detailAddr=(TextView) findViewById(R.id.tv_detail_addr);
		et_illnessState=(EditText) findViewById(R.id.et_illnessState);
		// The text here can only come from the layout, because refreshBaseInfo has not filled the
		// field yet. Moving the cursor to the end makes typing append.
		String illnessState = String.valueOf(et_illnessState.getText());
        if (!TextUtils.isEmpty(illnessState)) {
            et_illnessState.setSelection(illnessState.length());
        }

		tv_fxid.setOnClickListener(new MyListener());
		re_avatar.setOnClickListener(new MyListener());
		re_name.setOnClickListener(new MyListener());
		re_realname.setOnClickListener(new MyListener());
		re_birthday.setOnClickListener(new MyListener());
		re_sex.setOnClickListener(new MyListener());
		re_region.setOnClickListener(new MyListener());
		re_erweima.setOnClickListener(new MyListener());
		re_sign.setOnClickListener(new MyListener());
		re_weixin.setOnClickListener(new MyListener());
		re_mail.setOnClickListener(new MyListener());
		re_detailAddr.setOnClickListener(new MyListener());

		// Lets the multi-line illness text scroll inside the scrolling page. See
		// editTouchListener.
		et_illnessState.setOnTouchListener(editTouchListener);


		refreshBaseInfo();

		mTopTitleTv.setText(resourceString(R.string.personinfo_detail_title));
		mTopBackBtn.setOnClickListener(new MyListener());
	}
	/**
	 * While the illness field is being touched, stops the parent from taking over the gesture, and
	 * gives control back on ACTION_UP. Returning false leaves normal EditText handling (cursor,
	 * scrolling) in place.
	 */
	View.OnTouchListener editTouchListener = new View.OnTouchListener() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (v.getId()) {
			case R.id.et_illnessState:

				// 触摸滚动在父容器也会以滚动效果滚动，禁止父节点
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					// 允许父节点滑动
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * Rebuilds the tag list and the selected names from mUserData. If the user has no tags, the
	 * previous list is kept. The adapter and click listener are created only on the first call;
	 * later calls just notify the adapter.
	 */
	private void showAttentionListView() {
		if (mUserData != null 
				&& mUserData.getMarkTagDataList() != null 
				&& !mUserData.getMarkTagDataList().isEmpty()) {
			
			attentionList.clear();
			attentionList.addAll(mUserData.getMarkTagDataList());
		}
		if (attentionList != null && !attentionList.isEmpty()) {
			
			// Selection is rebuilt from the server's checked flag, where 1 means marked. This
			// drops any local toggles that were not confirmed by a re-fetch.
			attentionSelected.clear();
			for (MarkTagData str : attentionList) {
				
				if (str.getChecked() == 1) {
					
					attentionSelected.add(str.getTagName());
				}
			}
		}
		if (attentionAdapter != null) {
			attentionAdapter.notifyDataSetChanged();
		} else {
			attentionAdapter = new PersonAttentionAdapter(this, attentionList, attentionSelected);
			re_attention.setDividerHeight(10);  
			re_attention.setDividerWidth(10); 
			re_attention.setAdapter(attentionAdapter);
			re_attention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int actualPosition,
						long id) {
					
					// Toggles by tag name. The local selection and the adapter update at once,
					// while MarkTagUpdateTask sends "remove_tag" or "save_tag" with the tag key.
					// No re-fetch follows here.
					if (attentionSelected.contains(attentionList.get(actualPosition).getTagName())) {
						
						attentionSelected.remove(attentionList.get(actualPosition).getTagName());
						new MarkTagUpdateTask().execute("remove_tag",
								attentionList.get(actualPosition).getTagKey());
					} else {
						
						attentionSelected.add(attentionList.get(actualPosition).getTagName());
						new MarkTagUpdateTask().execute("save_tag",
								attentionList.get(actualPosition).getTagKey());
					}
					attentionAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Copies mUserData into every view. A null user returns without touching the tag list. An
	 * exception thrown while filling a field skips the remaining fields but still refreshes the
	 * tags, because that call is outside the try.
	 */
	private void refreshBaseInfo() {
		try {
			if(mUserData==null){
				return;
			}
			tv_name.setText(mUserData.getNick()+ "");
			// Type 1 (phone login) and type 5 both show the stored account. Any other login type
			// shows the fixed text "QQ".
			if (PreferenceUtils.getInstance().getLogonType() == 1) {//手机登录
				tv_fxid.setText(PreferenceUtils.getInstance().getAccount()+ "");
			}else{
				if (PreferenceUtils.getInstance().getLogonType() == 5) {
					tv_fxid.setText(PreferenceUtils.getInstance().getAccount()+ "");
				}else{
					tv_fxid.setText("QQ");
				}
			}
			// The server's sex code 2 is shown as male and 1 as female. Any other value clears the
			// label. showSexDialog sends the same codes.
			if (mUserData.getSex() == 2) {
				tv_sex.setText("男");
			} else if (mUserData.getSex() == 1) {
				tv_sex.setText("女");
			} else {
				tv_sex.setText("");
			}
			// Fields with empty server values are left unchanged, so the layout's default text (or
			// a previously shown value) stays.
			if (!StringUtil.isEmpty(mUserData.getName())) {
				tv_realname.setText(mUserData.getName());
			}

			if (!StringUtil.isEmpty(mUserData.getBirthday())){
				tv_birthday.setText(mUserData.getBirthday());
			}
			
			if(!StringUtil.isEmpty(mUserData.getAddress())){
				tv_detailAddr.setText(mUserData.getAddress());
			}
			// Builds "province city", adding the district only when it differs from the city. For
			// example, province P, city C, district C gives "P C", and district D gives "P C D".
			// An empty district, or one equal to the placeholder, shows the placeholder.
			if(!StringUtil.isEmpty(mUserData.getDistrict())&&!unchoice.equals(mUserData.getDistrict()) ){

				String address=mUserData.getProvince() + " " + mUserData.getCity();
				if(mUserData.getCity().equals(mUserData.getDistrict())){
					tv_region.setText(address);
				}else{
					tv_region.setText( address+" "+mUserData.getDistrict());
				}
			}else{
				tv_region.setText(unchoice);
			}
			String photo = mUserData.getAvatar();

			// Uses an in-memory bitmap from BaseApplication.photoHm, keyed by avatar URL, when one
			// exists. Otherwise ImageLoader loads the URL and shows default_avatar in the
			// meantime.
			if (photo != null && !photo.equals("")) {
				Bitmap bitmap = BaseApplication.photoHm.get(photo);
				if (bitmap != null) {
					iv_avatar.setImageBitmap(bitmap);
				} else {
					imageLoader.displayImage(photo, iv_avatar,
							DisplayImageOptionConfig
							.optionInfoImage(R.drawable.default_avatar),
							new AnimateFirstDisplayListener());
				}
			}

			if (!StringUtil.isEmpty(mUserData.getAccountOfQQ())){
				tv_sign.setText(mUserData.getAccountOfQQ());
			}

			if (!StringUtil.isEmpty(mUserData.getAccountOfWeChat())) {
				tv_wx.setText(mUserData.getAccountOfWeChat());
			}

			if (!StringUtil.isEmpty(mUserData.getEmail())) {
				tv_mail.setText(mUserData.getEmail());
			}

			if (!StringUtil.isEmpty(mUserData.getIllnessState())) {
				et_illnessState.setText(mUserData.getIllnessState());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		showAttentionListView();
	}

	/**
	 * Avatar source dialog. Camera writes straight to IMAGE_PATH_CACHE/imageName. Gallery only
	 * picks; its image is written to that same name later, by the crop step. Both need external
	 * storage.
	 */
	@SuppressWarnings("deprecation")
	private void showPhotoDialog(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("头像");
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				if(CommonUtils.isExitsSdcard()){
					// The name comes from the current time, pattern MMddHHmmssSS: month, day,
					// hour, minute and second as two digits each, then milliseconds.
					imageName =getNowTime()+".png";
					Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ConstData.IMAGE_PATH_CACHE, imageName)));
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					dlg.cancel();
				}
				else {
					Toast.makeText(getApplicationContext(), "SD卡不存在,不能拍照", Toast.LENGTH_SHORT).show();
				}

			}
		});
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(CommonUtils.isExitsSdcard()){
					getNowTime();
					// Set before picking because startPhotoZoom uses imageName as the crop output
					// file.
					imageName =getNowTime()+".png";
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
					dlg.cancel();
				}
				else {
					Toast.makeText(getApplicationContext(), "SD卡不存在,不能选择图片", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	/**
	 * Sex picker. The label changes immediately, but the upload is sent only when the choice
	 * differs from the stored code, or when no profile is loaded yet.
	 */
	@SuppressWarnings("deprecation")
	private void showSexDialog(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("性别");
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("男");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mUserData==null){
					tv_sex.setText("男");
					new UserInfoPutAsyncTask().execute("sex","2");
				}else if(mUserData.getSex()!=2){
					tv_sex.setText("男");
					new UserInfoPutAsyncTask().execute("sex","2");
				}
				dlg.cancel();
			}
		});
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("女");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mUserData==null){
					tv_sex.setText("女");
					new UserInfoPutAsyncTask().execute("sex","1");
				}else if(mUserData.getSex()!=1){
					tv_sex.setText("女");
					new UserInfoPutAsyncTask().execute("sex","1");
				}
				dlg.cancel();
			}
		});
	}
	/**
	 * One edit dialog serves several fields. The title string (a resource) picks the prefill
	 * source, the length filter and the validation, and it is also passed to UserInfoPutAsyncTask
	 * as the type.
	 */
	@SuppressWarnings("deprecation")
	private void showEditDialog(final String title){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_edit_dialog);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		final EditText tv_content1 = (EditText) window.findViewById(R.id.tv_content1);
		if(resourceString(R.string.contact_card_nick).equals(title)){
			defaultTVStr = tv_name.getText().toString();
			// Nickname input is capped at 12 characters here. Confirm also limits its byte length.
			InputFilter[] filters = { new InputFilter.LengthFilter(12) };
			tv_content1.setFilters(filters);
		}
		if(resourceString(R.string.contact_card_realname).equals(title)){
			defaultTVStr = tv_realname.getText().toString();
			// Real name is capped at 6 characters, tighter than the 12 that confirm's regex would
			// accept.
			InputFilter[] filters = { new InputFilter.LengthFilter(6) };
			tv_content1.setFilters(filters);
		}else if (resourceString(R.string.contact_card_tencentnum).equals(title)) {
			defaultTVStr = tv_sign.getText().toString();
			InputFilter[] filters = { new InputFilter.LengthFilter(11) };
			tv_content1.setFilters(filters);
			tv_content1.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if (resourceString(R.string.contact_card_wechatnum).equals(title)) {
			defaultTVStr = tv_wx.getText().toString();
			InputFilter[] filters = { new InputFilter.LengthFilter(20) };
			tv_content1.setFilters(filters);

		}else if (resourceString(R.string.contact_card_email).equals(title)) {
			defaultTVStr = tv_mail.getText().toString();
			InputFilter[] filters = { new InputFilter.LengthFilter(20) };
			tv_content1.setFilters(filters);

		}else if (resourceString(R.string.contact_card_detailaddr).equals(title)) {
			defaultTVStr = tv_detailAddr.getText().toString();
			InputFilter[] filters = { new InputFilter.LengthFilter(20) };
			tv_content1.setFilters(filters);

		}
		tv_title.setText(title);
		// A field still showing the placeholder opens empty instead of prefilled with the
		// placeholder text.
		if(!unchoice.equals(defaultTVStr)){
			tv_content1.setText(defaultTVStr);
			try {
				tv_content1.setSelection(defaultTVStr.length()); 
			} catch (Exception e) {
			}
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
			public void onClick(View v) {
				String editText =  tv_content1.getText().toString();
				if (StringUtil.isEmpty(editText)) {
					Toast.makeText(PersonInfoActivity.this, "信息不能为空", Toast.LENGTH_SHORT).show();
				} else if (resourceString(R.string.contact_card_realname).equals(title)&& !RegexUtil.isMatches(editText, "^[0-9a-zA-Z\u4e00-\u9fa5_]{1,12}$")) {
					Toast.makeText(PersonInfoActivity.this, resourceString(R.string.register_nick_illegal), Toast.LENGTH_SHORT).show();
				} else {
					if (resourceString(R.string.contact_card_nick).equals(title)){

						// getBytes uses Android's default charset, UTF-8, where a CJK ideograph
						// takes 3 bytes. For example, six ideographs give 18 bytes and pass; seven
						// give 21 and are rejected. Twelve ASCII letters give 12 bytes and pass.
						byte[] byte_len = editText.getBytes();
						if(byte_len.length>18){
							Toast.makeText(getApplicationContext(),
									resourceString(R.string.register_nick_illegal),
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (StringUtil.isEmpty(editText)) {
							Toast.makeText(getApplicationContext(),
									resourceString(R.string.register_nick_empty),
									Toast.LENGTH_SHORT).show();
							return;
						}
					}else if (resourceString(R.string.contact_card_detailaddr).equals(title)){
						if (editText.length() > 20) {
							Toast.makeText(PersonInfoActivity.this, "详细地址最大长度为20位", Toast.LENGTH_SHORT).show();
							return;
						}
						if (!RegexUtil.isMatches(editText, "^[0-9a-zA-Z_\u4e00-\u9fa5]+$")) {
							Toast.makeText(PersonInfoActivity.this, "请输入正确的详细地址", Toast.LENGTH_SHORT).show();
							return;
						}
					}else if (resourceString(R.string.contact_card_tencentnum).equals(title)){
						// A QQ number must be 5 to 11 digits with no leading zero. For example,
						// "10001" passes, and "01234" fails the regex.
						if (editText.length() > 11||editText.length() < 5) {
							Toast.makeText(PersonInfoActivity.this, "请输入5-11位的QQ号码", Toast.LENGTH_SHORT).show();
							return;
						}
						if (!RegexUtil.isMatches(editText, "^[1-9]\\d*$")) {
							Toast.makeText(PersonInfoActivity.this, "请输入正确的QQ号码", Toast.LENGTH_SHORT).show();
							return;
						}
					}else if (resourceString(R.string.contact_card_email).equals(title)){
						if (editText.length() > 20) {
							Toast.makeText(PersonInfoActivity.this, "邮箱最长为20位", Toast.LENGTH_SHORT).show();
							return;
						}
						// Accepts local@domain, where the domain is either dotted labels ending in
						// a 2 to 4 letter suffix, or a bracketed dotted number. Together with the
						// length check, the whole address must fit in 20 characters.
						if (!RegexUtil.isMatches(editText,"^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
							Toast.makeText(PersonInfoActivity.this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
							return;
						}
					}else if (resourceString(R.string.contact_card_wechatnum).equals(title)){
						if (editText.length() > 20||editText.length() < 2) {
							Toast.makeText(PersonInfoActivity.this, "请输入2-20位的微信号", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// An unchanged value just closes the dialog and sends nothing to the server.
					if(defaultTVStr.equals(editText)){
						closeInputMethod(v);
						closeDialogDelay(dlg, 200);
					}else{
						new UserInfoPutAsyncTask().execute(title,editText);
						closeInputMethod(v);
						closeDialogDelay(dlg, 200);
					}
				}
			}
		});
		// An AlertDialog window is not focusable for the input method by default. Clearing these
		// flags and asking for a visible soft input lets the keyboard open for the EditText.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		asyncInputMethodWindow(tv_content1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//带此标识才有效
		if(resultCode == RESULT_OK){
			// Area choice and the avatar flow run through here. The flow is capture or pick, then
			// crop (output written to imageName), then preview and upload.
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				if(!StringUtil.isEmpty(imageName)){
					// The camera has already written the photo to imageName, so the crop reads and
					// writes that same file.
					startPhotoZoom(Uri.fromFile(new File(ConstData.IMAGE_PATH_CACHE, imageName)),480);
				}else{
					Toast.makeText(PersonInfoActivity.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
				}

				break;
			case PHOTO_REQUEST_GALLERY:
				if (data != null) {
					startPhotoZoom(data.getData(),480);
				}
				break;
			case PHOTO_REQUEST_CUT:
				// Reads the cropped file at cache path plus imageName and tries an
				// orientation-corrected decode first. The plain decode is used if that returns
				// null. The upload then sends the same file.
				Bitmap photo = CameraPicUtil.rotateBitmapByPath(ConstData.IMAGE_PATH_CACHE+imageName );
				if(photo == null)
				{
					photo = BitmapFactory.decodeFile(ConstData.IMAGE_PATH_CACHE+imageName );
				}
				iv_avatar.setImageBitmap(photo);
				AvatarPostAsyncTask asyncTask = new AvatarPostAsyncTask();
				asyncTask.execute();
				break;
			case CHOOSE_AREA_RESULT:
				mCurrentProviceName = data.getStringExtra("select_province");
				mCurrentCityName = data.getStringExtra("select_city");
				mCurrentDistrictName = data.getStringExtra("select_district");
				
				// Uses the same collapse rule as refreshBaseInfo, so matching text means the area
				// did not change and no upload is made.
				String areaStr = mCurrentProviceName + " " + mCurrentCityName;
				
				if(!mCurrentCityName.equals(mCurrentDistrictName)){
					areaStr = areaStr + " " + mCurrentDistrictName;
				}
				if(!areaStr.equals(tv_region.getText().toString())){
					//非当前区域服务器更新
					new UserInfoPutAsyncTask().execute("address",String.valueOf(tv_region.getEditableText()));
				}
				tv_region.setText(areaStr);
				break;

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Starts the system crop activity on the given image with a 1:1 aspect ratio and a 120x120
	 * output. The result goes into IMAGE_PATH_CACHE/imageName as PNG, not back in the intent, and
	 * comes back as PHOTO_REQUEST_CUT.
	 */
	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri,int outputXY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", false);
		Uri mPhotoUri = Uri.fromFile( new File(ConstData.IMAGE_PATH_CACHE, imageName ) );
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection,默认值为false
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/**
	 * 根据系统时间、日期准确定义文件名
	 *
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if(PreferenceUtils.getInstance().getLogonType() == 1){//手机登录
				tv_fxid.setText(PreferenceUtils.getInstance().getAccount()+ "");
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Passes the current region text to the chooser. The answer comes back in onActivityResult
	 * under CHOOSE_AREA_RESULT.
	 */
	private void showAreaChoice() {
		Intent intent = new Intent(this, ChooseAreaActivity.class);
		intent.putExtra("select_city", tv_region.getText().toString());
		startActivityForResult(intent, CHOOSE_AREA_RESULT);
	}
	/**
	 * Pops up a centered card with the avatar, the nickname (or the mobile number if the nickname
	 * is empty) and a QR code built from the user's object id. The activity window is dimmed to
	 * alpha 0.4 while it is shown, and onDismiss restores alpha 1.0.
	 */
	private void showQrcodeWindow(final View parent){
		final PopupWindow mPopuWindow = new PopupWindow(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_style);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);// 设置PopupWindow可获得焦点
		mPopuWindow.update();
		mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		LinearLayout contenView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.act_person_code, null,false);
		contenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopuWindow.dismiss();
			}
		});
		contenView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.album_fade_in));
		// The caller in MyListener already falls back to the login cache and checks for null. This
		// repeats the fallback for any other caller.
		if(mUserData == null){
			mUserData = BaseApplication.loginUserInfo;
		}
		String accountS = mUserData.getMobile();
		String nickStr = mUserData.getNick()+"";
		// String.valueOf turns a null avatar into the text "null", which is non-empty, so it goes
		// to the cache lookup and the image loader rather than to the default image.
		String mPhotoStr = new StringBuilder(String.valueOf(mUserData.getAvatar())).toString();
		String hxId = mUserData.getUserObjId();
		RoundedImageView mHeaderIv = (RoundedImageView) contenView.findViewById(R.id.qrcode_photo_iv);
		TextView mNameTv = (TextView) contenView.findViewById(R.id.qrcode_nick_tv);

		ImageView mCodeIv = (ImageView) contenView.findViewById(R.id.qrcode_code_iv);
		if(nickStr != null && !nickStr.equals("")){
			mNameTv.setText(nickStr+"");
		}else{
			mNameTv.setText(accountS+"");
		}
		if(mPhotoStr != null && !mPhotoStr.equals("")){
			Bitmap bitmap = BaseApplication.photoHm.get(mPhotoStr);
			if (bitmap != null) {
				mHeaderIv.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(mPhotoStr, mHeaderIv,
						DisplayImageOptionConfig
						.optionInfoImage(R.drawable.default_avatar),
						new HeaderFirstDisplayListener());
			}
		}else{
			mHeaderIv.setImageResource(R.drawable.default_avatar);
		}
		QrcodeBitmapUtil qrcodeUtil = new QrcodeBitmapUtil();
		Bitmap qrBitmap = qrcodeUtil.generateCodeView(hxId, "1", PersonInfoActivity.this);
		if(qrBitmap != null){
			mCodeIv.setImageBitmap(qrBitmap);
		}
		// Any touch or click on the card dismisses it, which together with outside-touchable makes
		// it close on any tap.
		contenView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mPopuWindow.dismiss();
				return false;
			}
		});
		mPopuWindow.setContentView(contenView);
		// A background drawable, here fully transparent, must be set for outside touches to
		// dismiss the popup.
		ColorDrawable cd = new ColorDrawable(0x00000000);
		mPopuWindow.setBackgroundDrawable(cd);
		mPopuWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 显示PopupWindow
		mPopuWindow.showAtLocation(parent, Gravity.CENTER,0,0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		mPopuWindow.update();
	}
	/**
	 * Uploads the cropped avatar file and then saves the returned remote file id as the user's
	 * "photo". On success a fresh fetch redraws the screen. Any failure message is shown as a
	 * toast.
	 */
	private class AvatarPostAsyncTask extends AsyncTask<String, String, String>{
		FcommonApi fcommonApi = new FcommonApi();
		UserApi restApi = new UserApi();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String result = fcommonApi.uploadFromPath(ConstData.IMAGE_PATH_CACHE+imageName , 2);
			JSONObject jObj = new JSONObject();
			// "Request Success" is the success text the Api calls return. Any other result is
			// treated as an error message and passed through unchanged.
			if (result.equals("Request Success")) {
				try {
					jObj.put("photo", fcommonApi.getUploadFileRemoteId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtil.log("i", "==========>photo update", jObj.toString()+"");
				result = restApi.updateUserInfoPost(jObj.toString());
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				new UserInfoGetAsyncTask().execute();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends one field edit as JSON. params[0] is the field type (a title resource string, "sex",
	 * "address" or "illnessState") and params[1] is the new value. A successful result triggers a
	 * fresh fetch.
	 */
	private class UserInfoPutAsyncTask extends
	AsyncTask<String, String, String> {
		UserApi restApi = new UserApi();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jPostObj = new JSONObject();
			JSONObject jObj = new JSONObject();
			type = params[0];
			editContent = params[1];
			try {
				// Nickname goes top-level as "userAlia". Every other field goes inside a
				// "userInfo" object. A type that matches none of these sends an empty object.
				if("sex".equals(type)){
					jObj.put("sex", editContent);
					jPostObj.put("userInfo", jObj);
				}else if(resourceString(R.string.contact_card_nick).equals(type)){
					jPostObj.put("userAlia", editContent);
				}else if(resourceString(R.string.contact_card_realname).equals(type)){
					jObj.put("name", editContent);
					jPostObj.put("userInfo", jObj);
				}else if(resourceString(R.string.contact_card_detailaddr).equals(type)){
					jObj.put("address", editContent);
					jPostObj.put("userInfo", jObj);
				}else if(resourceString(R.string.contact_card_tencentnum).equals(type)){
					jObj.put("accountOfQQ", editContent);
					jPostObj.put("userInfo", jObj);
				}else if(resourceString(R.string.contact_card_wechatnum).equals(type)){
					jObj.put("accountOfWeChat", editContent);
					jPostObj.put("userInfo", jObj);
				}else if(resourceString(R.string.contact_card_email).equals(type)){
					jObj.put("email", editContent);
					jPostObj.put("userInfo", jObj);
				}else if("address".equals(type)){
					jObj.put("province", mCurrentProviceName);
					jObj.put("city", mCurrentCityName);
					jObj.put("district", mCurrentDistrictName);
					jPostObj.put("userInfo", jObj);
				}else if("illnessState".equals(type)){
					jObj.put("illnessState", editContent);
					jPostObj.put("userInfo", jObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return restApi.updateUserInfoPost(jPostObj.toString());
		}
		@Override
		protected void onPostExecute(String result) {
			// Illness-state saves happen as the screen closes, so they get no toast and no
			// re-fetch.
			if(!"illnessState".equals(type)){
				if (result.equals("Request Success")) {
					new UserInfoGetAsyncTask().execute();
					Toast.makeText(BaseApplication.getInstance(), "修改成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BaseApplication.getInstance(), result,
							Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Fetches the current profile. On success it replaces mUserData and redraws everything. In
	 * either case it hides the top progress bar that onCreate showed.
	 */
	private class UserInfoGetAsyncTask extends
	AsyncTask<String, String, String> {
		UserApi restApi = new UserApi();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return restApi.userInfoGet(null, null);
		}
		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				mUserData = restApi.getUserData();
				refreshBaseInfo();
			} else {
				Toast.makeText(BaseApplication.getInstance(),
						result, Toast.LENGTH_SHORT).show();
			}
			mTopLeftPb.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
	/**
	 * Handles all row clicks by view id. Each view gets its own instance, and the listener holds
	 * no state.
	 */
	class MyListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				closeInputMethod(v);
				try {
					// The illness text is saved only on leaving through the back button, and only
					// when it differs from the server value. Clearing text that had a value sends
					// an empty string. If mUserData is null the call throws, the catch skips the
					// save, and the screen still closes.
					String illnessState = String.valueOf(et_illnessState.getText());
					if(StringUtil.isEmpty(illnessState)){
						if(!StringUtil.isEmpty(mUserData.getIllnessState())){
							new UserInfoPutAsyncTask().execute("illnessState",illnessState);
						}
					}else{
						if(!illnessState.equals(mUserData.getIllnessState())){
							new UserInfoPutAsyncTask().execute("illnessState",illnessState);
						}
					}
				} catch (Exception e) {
				}
				finish();
				break;
			case R.id.re_erweima:
				// Falls back to the login cache when no fetch has completed yet. With neither
				// available, a network-error toast is shown instead of the card.
				mUserData = mUserData == null?BaseApplication.loginUserInfo:mUserData;
				if(mUserData == null){
					Toast.makeText(PersonInfoActivity.this, resourceString(R.string.http_network_error), Toast.LENGTH_SHORT).show();
				}else{
					showQrcodeWindow(v);
				}
				break;
			case R.id.re_avatar:
				showPhotoDialog();
				break;
			case R.id.re_name:
				// Only logon type 1 may edit the nickname. Other login types get a "not supported"
				// toast.
				if (PreferenceUtils.getInstance().getLogonType() == 1) {//普通登录
					showEditDialog(resourceString(R.string.contact_card_nick));
				}else{
					Toast.makeText(getApplicationContext(), resourceString(R.string.third_logon_unsupport_function), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.re_realname:
				showEditDialog(resourceString(R.string.contact_card_realname));
				break;
			case R.id.re_sex:
				showSexDialog();
				break;
			case R.id.re_birthday:
				// Converts the shown text "Y-M-D" into "Y年M月D日" for DateTimePickDialogUtil by
				// splitting at the last dash twice. Empty or placeholder text, or a parse
				// exception, uses MSDateUtil.getCurrentDate2() instead. Text without a dash is
				// passed through as it is.
				String birthday = tv_birthday.getText().toString();
				if(StringUtil.isEmpty(birthday) || unchoice.equals(birthday)){
					birthday = MSDateUtil.getCurrentDate2();
				}else{
					try {
						String day;
						String month;
						String year;
						int num = birthday.lastIndexOf("-");//取出最后一个符号的位置
						if(num > 0){
							day = birthday.substring(num+1, birthday.length());//2016-3-3 截取完3
							birthday = birthday.substring(0, num);//2016-03
							num = birthday.lastIndexOf("-");
							if(num > 0){
								month = birthday.substring(num+1, birthday.length());//04 ,2016-1-1
								year = birthday.substring(0, num);
								birthday = year+"年"+month+"月"+day+"日";
							}
						}
					} catch (Exception e) {
						birthday = MSDateUtil.getCurrentDate2();
					}
				}
				DateTimePickDialogUtil  dateTimePicKDialog=new DateTimePickDialogUtil(PersonInfoActivity.this,birthday);
				// The picker writes the chosen date into tv_birthday. Nothing in this class
				// uploads it.
				dateTimePicKDialog.dateTimePicKDialog(tv_birthday,1);
				break;
			case R.id.re_region:
				showAreaChoice();
				break;
			case R.id.re_detail_addr:
				showEditDialog(resourceString(R.string.contact_card_detailaddr));
				break;
			case R.id.tv_fxid:
				Intent intent = new Intent(PersonInfoActivity.this,ChangeMobileActivity.class);
				startActivity(intent);
				break;
			case R.id.re_sign:
				showEditDialog(resourceString(R.string.contact_card_tencentnum));
				break;
			case R.id.re_wx:
				showEditDialog(resourceString(R.string.contact_card_wechatnum));
				break;
			case R.id.re_mail:
				showEditDialog(resourceString(R.string.contact_card_email));
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Closes without the illness-state save that the navbar back button performs.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				closeInputMethod(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
