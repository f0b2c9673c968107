/*
 * Checks the server for a newer app version and, if the user agrees, downloads the APK and hands
 * it to the package installer. The task fetches upgrade info in the background, then shows a
 * prompt dialog on the UI thread. Accepting opens a progress dialog and starts a plain thread
 * running loadFile, which reports progress, completion or failure back through sendMsg to the
 * handler. BaseApplication.isShowingDialog is the shared guard that keeps a second check from
 * showing another prompt while one is open. A saved preference suppresses the prompt after the
 * user has put it off.
 */
package com.mi.mobile.patient.service.checkapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.AppApi;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.CommonProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckUpdate extends AsyncTask<Object, String, AppData> {
	private Context mContext;
	AppApi appApi = new AppApi();
	/**
	 * When false the check runs silently, without the "checking" and "already latest" toasts.
	 */
	private boolean mShowToastFlag = true;
	private CommonProgressDialog dialog = null;
	private ProgressBar pb;
	private TextView tv;
	/**
	 * Every download writes to this one path, truncating any earlier file, and the install intent
	 * reads the file from here.
	 */
	private String mDownloadPath = ConstData.APK_PATH_CACHE + "byb.apk";
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					// arg1 carries the percentage from loadFile, which is also stored in
					// BaseApplication.loading_process.
					pb.setProgress(msg.arg1);
					BaseApplication.loading_process = msg.arg1;
					tv.setText("已为您加载了：" + BaseApplication.loading_process + "%");
					break;
				case 2:
					// 自动更新
					try {
						if (dialog != null)
							dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					BaseApplication.isShowingDialog = false;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The installer view is started with NEW_TASK because mContext need not be an
					// Activity, and the app's own process is killed right after.
					intent.setDataAndType(Uri.fromFile(new File(mDownloadPath)), "application/vnd.android.package-archive");
					mContext.startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				case -1:
					// 下载中断
					try {
						if (dialog != null)
							dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					BaseApplication.isShowingDialog = false;
					Toast.makeText(mContext, "下载中断", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	public CheckUpdate(Context context, boolean showTodFlag) {
		mContext = context;
		mShowToastFlag = showTodFlag;
	}

	@Override
	protected void onPreExecute() {
		// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so no second
		// prompt appears while one is already showing.
		if (BaseApplication.isShowingDialog) {
			cancel(true);
		} else {
			if (mShowToastFlag)
				Toast.makeText(mContext, "正在检查更新", Toast.LENGTH_SHORT).show();
			super.onPreExecute();
		}
	}

	@Override
	protected AppData doInBackground(Object... params) {
		File dir = new File(ConstData.APK_PATH_CACHE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A null result means no update is available, which onPostExecute reports as already being
		// on the latest version.
		AppData soft = appApi.upgradeInfo();
		return soft;

	}

	@Override
	protected void onPostExecute(AppData softwareInfoBean) {
		// If the user earlier chose to postpone, the whole result is ignored, including the
		// "already latest" toast.
		if (!BaseApplication.isShowingDialog && !PreferenceUtils.getInstance().getCancledUpgradeDlg()) {
			// The flag is set before the dialog is built, so a concurrent check's onPreExecute
			// sees it. It is cleared again on null data or when building the dialog fails.
			BaseApplication.isShowingDialog = true;
			if (softwareInfoBean != null) {
				showMsg(softwareInfoBean.getUrl(), softwareInfoBean.getAppVersion(), softwareInfoBean.getDescription(), softwareInfoBean.getSize(), softwareInfoBean.isCompellent());
			} else {
				BaseApplication.isShowingDialog = false;
				if (mShowToastFlag)
					Toast.makeText(mContext, "您使用的已是最新版本", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(softwareInfoBean);
		}
	}

	private void showMsg(final String url, String vName, String msg, long size, final boolean isCompellent) {
		try {
			final CommonDialog warningDialog = new CommonDialog(mContext, "发现新版本 V" + vName, msg);
			warningDialog.setSureBtnText("马上更新");
			warningDialog.setSureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "user_appUpdate");
					BaseApplication.isShowingDialog = true;
					try {
						// VersionService is stopped first so that a download it may be running
						// does not compete with the one Beginning starts.
						Intent it = new Intent(mContext, VersionService.class);
						mContext.stopService(it);
					} catch (Exception e) {
					}
					Beginning(url, isCompellent);
					warningDialog.dismiss();
				}
			});
			// A compulsory update leaves only the update button and swallows the back key, so the
			// dialog cannot be left without updating.
			if (isCompellent) {
				warningDialog.setSingleButton();
				warningDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						} else {
							return false; // 默认返回 false
						}
					}
				});
			} else {
				warningDialog.setCancelBtnText("以后再说");
				warningDialog.setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseApplication.isShowingDialog = false;
						// Saving this preference stops later checks from prompting again.
						PreferenceUtils.getInstance().saveCancledUpgradeDlg(true);
						warningDialog.dismiss();
					}
				});
				warningDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							BaseApplication.isShowingDialog = false;
							PreferenceUtils.getInstance().saveCancledUpgradeDlg(true);
						}
						// Returning false leaves the key to the dialog's default handling once the
						// postponement has been recorded.
						return false;
					}
				});
			}
			warningDialog.setContentGravityLeft();
			warningDialog.setCanceledOnTouchOutside(false);
			warningDialog.setCancelable(false);
			warningDialog.show();
		} catch (Exception e) {
			BaseApplication.isShowingDialog = false;
		}
	}

	public void Beginning(final String downloadUrl, boolean isCompellent) {
		dialog = new CommonProgressDialog(mContext, "版本更新进度提示");
		pb = dialog.getDownPb();
		tv = dialog.getDownProgressTip();
		// Only optional updates get a button that hands the download to VersionService; the thread
		// started below keeps running either way.
		if (!isCompellent) {
			dialog.setSingleButton();
			dialog.setSureBtnText("后台下载");
			dialog.setSureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {// 使用后台服务开始下载
					Intent intent = new Intent(mContext, VersionService.class);
					try {
						mContext.stopService(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mContext.startService(intent);
					dialog.dismiss();
				}
			});
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		// 启动新线程下载软件
		new Thread() {
			@Override
			public void run() {
				loadFile(downloadUrl);
			}
		}.start();
	}

	/**
	 * Runs on the worker thread, so it must not touch views; it reports only through sendMsg.
	 */
	public void loadFile(String downloadUrl) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(downloadUrl);
		HttpResponse response;
		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();
			float length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				File file = new File(mDownloadPath);
				try {
					file.deleteOnExit();
				} catch (Exception e) {
				}
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int ch = -1;
				float count = 0;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					// Progress is the share of bytes read, in percent; for example, 1,024,000 of
					// 2,048,000 bytes gives 50.
					int process = (int) (count * 100 / length);
					sendMsg(1, process);
				}
			}
			sendMsg(2, 0);
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any network or file error becomes message -1, which closes the progress dialog and
			// shows a toast saying the download was interrupted.
			sendMsg(-1, 0);
		}
	}

	/**
	 * Message.what holds the kind (1 progress, 2 done, -1 failed) and arg1 holds the percentage,
	 * posted to the handler on the thread that created it.
	 */
	private void sendMsg(int flag, int process) {
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = process;
		handler.sendMessage(msg);
	}

	public boolean sdCardExist() {
		Boolean result = false;
		// 判断sd卡是否存在
		String storageState = Environment.getExternalStorageState();
		// Only the mounted state counts, so read-only and all other states return false.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			result = true;
		}
		return result;
	}

}
