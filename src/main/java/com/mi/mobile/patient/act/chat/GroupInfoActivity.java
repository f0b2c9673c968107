/*
 * Shows a group's profile for the "emGroupId" extra and lets the owner replace the group photo.
 * loadGroup runs GroupInfoGetAsyncTask from onCreate and again from every onResume. Its result is
 * stored in groupData and rendered by refreshGroupInfo, which also hands it to
 * BaseApplication.setGroupInfo2HM. When the "isOwner" extra is true, tapping the avatar row offers
 * camera or gallery, then the system crop activity, then UploadGroupPhotoTask, which uploads the
 * file, sets it as the group photo and reloads the group. imageName is the state these
 * activity-result round trips share. The QR row shows a popup with a QR bitmap for the group id
 * and dims the window until the popup is dismissed.
 */
package com.mi.mobile.patient.act.chat;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.roundimage.RoundedImageView;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.api.GroupApi;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.utils.QrcodeBitmapUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity implements OnClickListener {
	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private TextView groupNameId;
	private TextView groupdetailId;
	private String emGroupId;
	/**
	 * Comes from the "isOwner" extra and defaults to false; only when true does the avatar row
	 * open the photo dialog.
	 */
	private boolean isOwner = false;
	private RelativeLayout re_erweima;
	private RelativeLayout re_group_avatar;
	private RoundedImageView groupPhotoIv;
	/**
	 * Built once in findViews and reused for each QR display; its dismiss listener undoes the
	 * dimming.
	 */
	@SuppressWarnings("deprecation")
	private PopupWindow mPopuWindow;
	private GroupData groupData;
	/**
	 * File name set when camera or gallery is chosen. It names the file under
	 * ConstData.IMAGE_PATH_CACHE that the camera writes, the crop writes, and the preview and
	 * upload read.
	 */
	private String imageName;
	// 结果码拍照
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	// 结果码相册
	private static final int PHOTO_REQUEST_GALLERY = 2;
	// 结果码剪切
	private static final int PHOTO_REQUEST_CUT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_groupinfo);
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "group_info_detail");
		findViews();
		emGroupId = getIntent().getStringExtra("emGroupId");
		isOwner = getIntent().getBooleanExtra("isOwner", false);
		// On first start onResume also calls loadGroup, so two fetches are started.
		loadGroup();
	}

	private void loadGroup() {
		GroupInfoGetAsyncTask groupInfoGetAsyncTask = new GroupInfoGetAsyncTask();
		groupInfoGetAsyncTask.execute(emGroupId);
	}

	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopBackBtn.setOnClickListener(this);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopTitleTv.setText("群资料");
		groupNameId = (TextView) findViewById(R.id.groupNameId);
		groupdetailId = (TextView) findViewById(R.id.groupdetail_tv);
		re_erweima = (RelativeLayout) findViewById(R.id.re_erweima);
		re_erweima.setOnClickListener(this);
		re_group_avatar = (RelativeLayout) findViewById(R.id.re_group_avatar);
		re_group_avatar.setOnClickListener(this);
		groupPhotoIv = (RoundedImageView) findViewById(R.id.groupPhotoIv);
		// Starts at fill-parent width; initQrcodePopupWindow switches it to wrap content before
		// each show.
		mPopuWindow = new PopupWindow(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		mPopuWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// 弹窗消失时背景色恢复
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Restores full window opacity, undoing the 0.4 alpha set when the QR popup is
				// shown.
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_navbar_back_btn:
			finish();
			break;
		case R.id.re_group_avatar:
			// In tourist mode, or for a non-owner, the avatar tap does nothing.
			if (!BaseApplication.getInstance().isTouristLogonMode(GroupInfoActivity.this, "")) {
				if (isOwner) {
					showPhotoDialog();
				}
			}
			break;
		case R.id.re_erweima:
			initQrcodePopupWindow(v);
			break;
		}
	}

	/**
	 * The dialog is shown first, then its window content is replaced with the alertdialog layout.
	 * The layout's title row is made visible and its two content rows become the camera and
	 * gallery choices.
	 */
	private void showPhotoDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(GroupInfoActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("群头像");
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fresh name from getNowTime; the camera writes the full image straight to that
				// file under IMAGE_PATH_CACHE.
				imageName = getNowTime() + ".png";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(ConstData.IMAGE_PATH_CACHE, imageName)));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				dlg.cancel();
			}
		});
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getNowTime();
				// The name is fixed now so the later crop writes its output to this file.
				imageName = getNowTime() + ".png";
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				dlg.cancel();
			}
		});

	}

	// 以当前时间为图片名称
	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		Date date = new Date(System.currentTimeMillis());// 获取当前时间
		// Pattern: month, day, hour, minute, second, then milliseconds printed with at least two
		// digits.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		String time = dateFormat.format(date);
		return time;
	}

	// 当调用外部相册或拍照后，重写此方法，根据返回的requestCode对照传入的requestCode，data来做相应处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancel, are ignored entirely, including the call
		// to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
				if (!StringUtil.isEmpty(imageName)) {
					// The camera's output file is handed to the crop step; an empty imageName
					// gives a retry toast instead.
					startPhotoZoom(Uri.fromFile(new File(ConstData.IMAGE_PATH_CACHE, imageName)), 480);
				} else {
					Toast.makeText(GroupInfoActivity.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
				// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常
				if (data != null) {
					// The gallery returns the chosen image's URI in data, which goes to the crop
					// step.
					startPhotoZoom(data.getData(), 480);
				}
				break;
			case PHOTO_REQUEST_CUT:// 返回的结果
				// The crop wrote its PNG to this path; it is previewed at once and then uploaded
				// from the same path.
				Bitmap bitmap = BitmapFactory.decodeFile(ConstData.IMAGE_PATH_CACHE + imageName);
				groupPhotoIv.setImageBitmap(bitmap);
				UploadGroupPhotoTask uploadGroupPhotoTask = new UploadGroupPhotoTask();
				uploadGroupPhotoTask.execute();

				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 裁剪图片方法实现
	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {
		// Asks for a square 1:1 crop scaled to 120x120 PNG, written to the imageName file instead
		// of returned in the intent. The result comes back as PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ConstData.IMAGE_PATH_CACHE, imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	protected void onResume() {
		// Reloads each time the screen returns, including after the camera, gallery or crop
		// activities.
		super.onResume();
		// 刷新群信息
		loadGroup();
	}

	/**
	 * Same lookup as on the group card: findCircleByGid fills restApi, and getGroupData is read
	 * back only on "Request Success".
	 */
	private class GroupInfoGetAsyncTask extends AsyncTask<String, String, String> {
		FcommonApi restApi = new FcommonApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = restApi.findCircleByGid(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				groupData = restApi.getGroupData();
				refreshGroupInfo();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	private class UploadGroupPhotoTask extends AsyncTask<String, String, String> {
		FcommonApi fcommonApi = new FcommonApi();
		GroupApi groupApi = new GroupApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Two steps: upload the cropped file (with type argument 2), then send {"photo": remoteId}
		 * to updateGroupInfoPost. The second call's result replaces the first, so the caller gets
		 * the message of whichever step ends the chain.
		 */
		protected String doInBackground(String... urls) {
			String result = fcommonApi.uploadFromPath(ConstData.IMAGE_PATH_CACHE + imageName, 2);
			JSONObject jObj = new JSONObject();
			if (result.equals("Request Success")) {
				try {
					jObj.put("photo", fcommonApi.getUploadFileRemoteId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result = groupApi.updateGroupInfoPost(emGroupId, jObj.toString());
			}
			return result;
		}

		protected void onPostExecute(String result) {
			// After a successful update the group is fetched again, so the view shows the server's
			// new photo.
			if (result.equals("Request Success")) {
				GroupInfoGetAsyncTask groupInfoGetAsyncTask = new GroupInfoGetAsyncTask();
				groupInfoGetAsyncTask.execute(emGroupId);
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * A null or empty photo leaves the current image, unlike the card screen, which falls back to
	 * group_logo. Any exception while rendering is printed and swallowed.
	 */
	private void refreshGroupInfo() {
		try {
			if (groupData != null) {
				if (!StringUtil.isEmpty(groupData.getCircleName())) {
					groupNameId.setText(groupData.getCircleName());
				}
				if (!StringUtil.isEmpty(groupData.getDescription())) {
					groupdetailId.setText(groupData.getDescription());
				}

				String photo = groupData.getGroupPhoto();
				if (photo != null && !"".equals(photo)) {
					Bitmap bitmap = BaseApplication.photoHm.get(photo);
					if (bitmap != null) {
						groupPhotoIv.setImageBitmap(bitmap);
					} else {
						imageLoader.displayImage(photo, groupPhotoIv,
								DisplayImageOptionConfig.optionInfoImage(R.drawable.group_logo),
								new AnimateFirstDisplayListener());
					}
				}
				// Stores the loaded data under the group id taken from the response.
				BaseApplication.setGroupInfo2HM(groupData.getEmGroupId(), groupData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the act_group_code view each time: the title is the group name, or groupcode_title if
	 * the name is empty. The QR bitmap comes from emGroupId with type "2", and a null bitmap
	 * leaves the image empty.
	 */
	@SuppressWarnings("deprecation")
	private void initQrcodePopupWindow(View v) {
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "group_QRCode");
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout contenView = (LinearLayout) inflater.inflate(R.layout.act_group_code, null, false);
		TextView groupHeadTitleTv = (TextView) contenView.findViewById(R.id.groupHeadTitle);
		ImageView groupCodeIv = (ImageView) contenView.findViewById(R.id.groupCode);
		if (groupData != null) {
			if (groupData.getCircleName() != null && !"".equals(groupData.getCircleName())) {
				groupHeadTitleTv.setText(groupData.getCircleName());
			} else {
				groupHeadTitleTv.setText(getResources().getString(R.string.groupcode_title));
			}
		}
		QrcodeBitmapUtil qrcodeUtil = new QrcodeBitmapUtil();
		Bitmap qrBitmap = qrcodeUtil.generateCodeView(this.emGroupId, "2", this);
		if (qrBitmap != null) {
			groupCodeIv.setImageBitmap(qrBitmap);
		}

		// 设置动画效果
		mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_style);
		mPopuWindow.setContentView(contenView);
		mPopuWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mPopuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopuWindow.update();
		// Color 0 is a fully transparent background for the popup.
		ColorDrawable cd = new ColorDrawable(0);
		mPopuWindow.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Dims this window to 0.4 alpha while the popup is up; the dismiss listener from findViews
		// sets it back to 1.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		mPopuWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
}
