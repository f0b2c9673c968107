/*
 * Holds stateless Android helpers for the chat screens and general app code: a Chinese-character
 * check, a phone dialer, network and SD-card status checks, a one-line summary for a chat message,
 * and the class name of the foreground activity. Each method works on its own and shares no state.
 * The message summary reads display strings from resources through the getString helper. When a
 * received location message has no nickname attribute, it falls back to the nickname map held by
 * BaseApplication.
 */
package com.mi.mobile.patient.hxutils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.UserData;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具类
 *
 */
public class CommonUtils {

	/**
	 * 检测字符串中是否包含有中文
	 * 
	 * @param str
	 *            要检测的字符串
	 * @return 如果确定有中文返回true,否则返回false
	 */
	public static boolean isContainChinese(String str) {
		
		// This character range covers the common CJK unified ideographs. find() returns true as
		// soon as one such character appears anywhere, so "abc中" gives true. A null str throws
		// from matcher().
		String reg_charset = "[\u4E00-\u9FA5]";
		Pattern p = Pattern.compile(reg_charset);
        Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * 拨打一个电话方法
	 * @param context
	 * @param phoneNum
	 */
	public void dialPhoneNum(Context context, String phoneNum) {
		try {
			// Null or empty numbers show an error toast instead of dialing. Hyphens are removed so
			// that "010-1234" is dialed as "0101234".
			if (phoneNum != null && !phoneNum.equals("")) {
				if (phoneNum.contains("-")) {
					phoneNum = phoneNum.replaceAll("-", "");
				}
				Intent intent = new Intent();
				// The CALL action dials straight away, with no confirmation step. If starting the
				// activity throws, the catch below shows a failure toast instead of crashing.
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse("tel:" + phoneNum));
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "电话格式不对", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "拨号失败,请查看手机卡是否正确",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns false for a null context or when there is no active network. Otherwise the result
	 * comes from isAvailable() on the active network.
	 */
	public static boolean isNetWorkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();

			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();

			}

		}
		return false;
	}

	public static boolean isExitsSdcard() {
		// True only when the external storage state is exactly MEDIA_MOUNTED. Read-only and other
		// states count as absent.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;

	}
	
	/**
	 * 获取消息摘要
	 * 
	 * @param message
	 * @return
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			// For received location messages, the resource string is used as a format pattern, and
			// the sender's nickname is filled in.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getString(context, R.string.location_recv);
				
					String nick = "成员";
					
					try {
						// A missing "alia" attribute throws, and the code then falls back to the
						// nickname map keyed by the sender id. If neither source gives a name, the
						// default "成员" stays.
						nick = message.getStringAttribute("alia");
					} catch (Exception e) {
						UserData nickUser = BaseApplication.getNickPhotoObjHM().get(message.getFrom());
						if (nickUser != null) {
							nick = nickUser.getNick();
						}
					}
					digest = String.format(digest, nick);
				
			} else {
				digest = getString(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			digest = getString(context, R.string.picture);
			break;
		case VOICE:// 语音消息
			digest = getString(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getString(context, R.string.video);
			break;
		case TXT: // 文本消息
			// A text message with the is_voice_call flag set gets the voice-call label in front of
			// its body. Otherwise the body text is used as is.
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getString(context, R.string.voice_call)
						+ txtBody.getMessage();
			}
			break;
		case FILE: // 普通文件消息
			digest = getString(context, R.string.file);
			break;
		default:
			// Unhandled message types return "" right away, after printing an error to stderr.
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	/**
	 * Package-private shortcut that resolves a string resource through the given context.
	 */
	static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	
	/**
	 * 获取当前运行的最顶层的Activity
	 * @param context
	 * @return
	 */
	public static String getTopActivity(Context context) {
		String topActivity = "";
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Requests only the top task, and returns "" when the list is null or empty.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName topComponent = runningTaskInfos.get(0).topActivity;
			// Returns the fully qualified class name of the top activity in the most recent task.
			topActivity = topComponent.getClassName();
		}
		return topActivity;
    }

}
