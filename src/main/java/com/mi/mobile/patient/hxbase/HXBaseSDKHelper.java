/*
 * Sets up the Easemob chat SDK once per app process and routes its events to overridable hooks. A
 * subclass instance makes itself the static singleton in its constructor. onInit then checks that
 * it runs in the main app process, initialises EMChat, applies options from PreferenceUtils and
 * creates the notifier and the connection listener. Most members first check the stored logon type
 * and do nothing for type 5, so in that mode no options, notifier or listener exist and logout is
 * skipped. Subclasses supply notification providers and connection callbacks; the defaults here
 * are null or empty.
 */
package com.mi.mobile.patient.hxbase;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.PatientSDKModel;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.utils.LogUtil;

import java.util.Iterator;
import java.util.List;

public abstract class HXBaseSDKHelper {

	/**
	 * notifier
	 */
	protected HXNotifier notifier = null;
	
	
	private static final String TAG = "HXSDKHelper";

	/**
	 * EMEventListener
	 */
	protected EMEventListener eventListener = null;

	/**
	 * application context
	 */
	protected Context appContext = null;

	/**
	 * init flag: test if the sdk has been inited before, we don't need to init
	 * again
	 * 即当前程序是否要求执行了SDK的初始化过程的标识，仅初始化一次
	 */
	private boolean sdkInited = false;

	/**
	 * the global HXBaseSDKHelper instance
	 */
	private static HXBaseSDKHelper me = null;

	/**
	 * Each construction overwrites the static instance, so getInstance returns the most recently
	 * built helper, or null before any is built.
	 */
	public HXBaseSDKHelper() {
		me = this;
	}
	
	/**
	 * Created and registered by initListener; stays null when the logon type is 5.
	 */
	protected EMConnectionListener connectionListener = null;
	
	/**
	 * Changed only by setHXId and setPassword after a successful save; getHXId and getPassword
	 * read PreferenceUtils, not these fields.
	 */
	protected String hxId = null, password = null;

	/**
	 * this function will initialize the HuanXin SDK
	 * 
	 * @return boolean true if caller can continue to call HuanXin related APIs
	 *         after calling onInit, otherwise false.
	 * 
	 *         环信初始化SDK帮助函数 返回true如果正确初始化HuanXin
	 *         SDK,否则为false
	 */
	public synchronized boolean onInit(Context context) {
		// Under the lock a later call after success returns at once; a call that returned false
		// left sdkInited unset, so the next call checks the process again.
		if (sdkInited) {
			return true;
		}
		// save current context
		appContext = context;

		// appContext must be assigned before this point, because getAppName uses it to reach
		// ActivityManager and PackageManager.
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);

		Log.d(TAG, "process app name : " + processAppName);

		// 从上述获取的方法返回为null,过滤掉此进程，非默认，提供给环信其他功能使用的service进程，在此进程内不必做初始化工作
		if (processAppName == null
				|| !processAppName.equalsIgnoreCase(PatientSDKModel
						.getInstance().getAppProcessName())) {
			// 返回false值，sdk未初始化
			Log.e(TAG, "enter the service process!");

			// 则此application::onCreate 是被service 调用的，直接返回
			return false;
		}

		// 初始化环信SDK,一定要先调用init()
		EMChat.getInstance().init(context);
		// Sandbox and debug settings come from PreferenceUtils and are applied after init() and
		// before options and listeners are set up.
		if (PreferenceUtils.getInstance().isSandboxMode()) {
			EMChat.getInstance().setEnv(EMChatConfig.EMEnvMode.EMSandboxMode);
		}
		if (PreferenceUtils.getInstance().isDebugMode()) {
			// 设置该属性后，可以在logcat里看到应用和SDK的所有log
			EMChat.getInstance().setDebugMode(true);
		}

		Log.d(TAG, "initialize EMChat SDK");
		// 获取到EMChatOptions对象
		initHXOptions();
		// 设置SDK 初始化的相关listener 例如connectionlistener / notifier 等
		initListener();

		// Set only after options and listeners are in place; if either of them throws, the flag
		// stays false.
		sdkInited = true;
		return true;
	}

	public static HXBaseSDKHelper getInstance() {
		return me;
	}

	/**
	 * HuanXin SDK help function 获取环信登录用户名
	 */
	public String getHXId() {
		return PreferenceUtils.getInstance().getAccount();
	}

	/**
	 * get password
	 * 获取存储的密码
	 */
	public String getPassword() {
		return PreferenceUtils.getInstance().getPwd();
	}

	/**
	 * set HuanXin user
	 */
	public void setHXId(String hxId) {
		// The field changes only when saveAccount reports success; otherwise it keeps its old
		// value.
		if (PreferenceUtils.getInstance().saveAccount(hxId)) {
			this.hxId = hxId;
		}
	}

	/**
	 * set password
	 * 存储登录最新的密码用
	 */
	public void setPassword(String password) {
		if (PreferenceUtils.getInstance().savePassword(password)) {
			this.password = password;
		}
	}

	/**
	 * EMOptions类对象 设置此类对象以更新一些默认配置（如反向联系人系统，通知提醒，消息传输通道，加载消息量，属性扩展等等）
	 */
	protected void initHXOptions() {
		Log.d(TAG, "init HuanXin Options");
		/********************MSR端不要进行初始化环信sdk*************************/
		if (PreferenceUtils.getInstance().getLogonType() == 5)
			return;
/*****************************************************************************/
		
		// 获取到EMChatOptions对象,进行高级属性设置
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// 更新设置过的一些聊天属性
		// 收到邀请是否必须同意才能加入群
		options.setAcceptInvitationAlways(PreferenceUtils.getInstance()
				.getAcceptInvitationAlways());
		// 设置是否使用环信的通讯录
		options.setUseRoster(PreferenceUtils.getInstance().getUseHXRoster());
		// 已读回执
		options.setRequireAck(PreferenceUtils.getInstance().getRequireReadAck());
		// 送达回执 ,对方收到是否提醒一下
		options.setRequireDeliveryAck(PreferenceUtils.getInstance()
				.getRequireDeliveryAck());
		// 加载消息数
		options.setNumberOfMessagesLoaded(1);

		// The notifier is built only here, after the type-5 check, and receives the appContext
		// that onInit stored; before onInit that context is null.
		notifier = createNotifier();
		notifier.init(appContext);
		notifier.setNotificationInfoProvider(getNotificationListener());
	}

	/**
	 * 提供给外界，获取通知栏提示内容的接口，默认为null，由子类提供
	 * 
	 * @return
	 */
	protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
		// Returning null hands the notifier no info provider unless a subclass overrides this.
		return null;
	}

	/**
	 * 通知栏监听，处理通知栏
	 * 
	 * @return
	 */
	protected HXNotifier createNotifier() {
		return new HXNotifier() {

			// Every incoming message first goes to BaseApplication.handelMessage, silent ones
			// included; only after that are silent messages kept from notifying.
			@Override
			public synchronized void onNewMsg(final EMMessage message) {
				/********************MSR端不要进行reveiver*************************/
				if (PreferenceUtils.getInstance().getLogonType() == 5)
					return;
/*****************************************************************************/
				BaseApplication.getInstance().handelMessage(message);
				// 静音的消息不发通知
				if (EMChatManager.getInstance().isSlientMessage(message)) {
					return;
				}

				// For a single chat the key is the sender and for a group the message's target;
				// both cases check the same getDisabledGroups list, and a null list means no chat
				// is muted.
				String chatUsename = null;    // 可能是群名或者人名
				List<String> notNotifyIds = null;
				// 根据chatType(单聊/群聊)  获取   chatUserName和notNotifyIds
				if (message.getChatType() == EMMessage.ChatType.Chat) {
					chatUsename = message.getFrom();
					notNotifyIds = PreferenceUtils.getInstance().getDisabledGroups();
				} else {
					chatUsename = message.getTo();
					notNotifyIds = PreferenceUtils.getInstance().getDisabledGroups();
				}

				if (notNotifyIds == null
						|| !notNotifyIds.contains(chatUsename)) {
					LogUtil
							.log("i", "sendNotification------------------->>>>1",
									"----" + TAG);
					// sendNotification gets false when the app is in the background and true when
					// it is in the foreground.
					if (!EasyUtils.isAppRunningForeground(appContext)) {
						EMLog.d(TAG, "app is running in backgroud");
						sendNotification(message, false);
					} else {
						sendNotification(message, true);
					}
				}
			}
		};
	}
	
	public HXNotifier getNotifier() {
		return notifier;
	}
	
	/**
	 * 登出帮助函数，退出当前EMChatManager
	 */
	public void logout(final EMCallBack callback) {
		/********************MSR端不要logout环信（因为没有初始化）*************************/
		if (PreferenceUtils.getInstance().getLogonType() == 5)
			return;
/*****************************************************************************/
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// Each SDK callback is forwarded to the caller's callback, and a null callback is
				// tolerated; for logon type 5 the method returns before logout and no callback
				// fires.
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}

			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}

	/**
	 * proivde how OnMessageNotifyListener in opertaion: such as when assigned
	 * to a id group, the Notification will not be show
	 * 设置自定义逻辑去提醒用户新消息的到来 （例如限制了某个用户的消息不提醒等）
	 * 
	 * @return
	 */
	protected OnMessageNotifyListener getMessageNotifyListener() {
		return null;
	}

	/**
	 * 设置自定义逻辑处理通知栏点击事件，默认为null，由子类提供
	 * 
	 * @return
	 */
	protected OnNotificationClickListener getNotificationClickListener() {
		return null;
	}

	/**
	 * 注册相关listener
	 * 即注册监听连接状态的listener
	 */
	protected void initListener() {
		Log.d(TAG, "init listener");
		/********************MSR端不要reveiver*************************/
		if (PreferenceUtils.getInstance().getLogonType() == 5)
			return;
/*****************************************************************************/
		// create the global connection listener
		connectionListener = new EMConnectionListener() {

			@Override
			public void onDisconnected(int error) {
				// -1023: 账号已被移除, -1014: 账号在其他设备登录
				if (error == -1023) {
					// Each disconnect code goes to exactly one hook; any other code goes to
					// onConnectionDisconnected with the raw value.
					onCurrentAccountRemoved();
				} else if (error == -1014) {
					onConnectionConflict();
				} else {
					onConnectionDisconnected(error);
				}
			}

			@Override
			public void onConnected() {
				onConnectionConnected();
			}
		};

		// 注册连接状态监听
		EMChatManager.getInstance().addConnectionListener(
				connectionListener);

	}

	/**
	 * Empty hooks that subclasses override to react to the matching disconnect reasons.
	 */
	protected void onConnectionConflict() {
	}

	protected void onCurrentAccountRemoved() {
	}

	/**
	 * 当连接到服务器之后的相关工作处理,providing current connection state
	 */
	protected void onConnectionConnected() {
	}

	/**
	 * 当连接断开的相关工作处理,providing current connection state
	 */
	protected void onConnectionDisconnected(int error) {
	}

	/**
	 * if ever logged in
	 * 是否已经登录过
	 * @return
	 */
	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}
	
	/**
	 * Walks the running processes and returns the name of the one whose pid matches, or null if
	 * none matches or the match's lookup throws; onInit treats null as a non-app process.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = appContext.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				// A failed lookup for one entry is ignored and the loop moves on. So a secondary
				// process named with a ':' suffix, which is not a package name, makes
				// getApplicationInfo throw, the loop ends with null and onInit returns false.
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				// 忽略，继续查找下一个进程
			}
		}
		return processName;
	}

	/**
	 * 消息推送时，设置是否接收信息，是否振动，是否响铃
	 * @param msgOpen 为1时关闭消息提醒，否则开启
	 */
	public void setMessageNoticeSetting(int msgOpen){
		/********************MSR端不进行环信的推送设置*************************/
		if (PreferenceUtils.getInstance().getLogonType() == 5)
			return;
/*****************************************************************************/
		if (msgOpen == 1) {		
			// Turning notices off writes false for notification, sound and vibrate both to
			// PreferenceUtils and to the live chat options.
			PreferenceUtils.getInstance().setSettingMsgNotification(false);
			PreferenceUtils.getInstance().setSettingMsgSound(false);
			PreferenceUtils.getInstance().setSettingMsgVibrate(false);			  
			
			EMChatOptions options = EMChatManager.getInstance().getChatOptions();
			options.setNotifyBySoundAndVibrate(false);
			options.setNoticeBySound(false);
			options.setNoticedByVibrate(false);
		} else {
			// Turning notices on stores true first and then copies the stored values into the chat
			// options, so the options follow whatever PreferenceUtils returns.
			PreferenceUtils.getInstance().setSettingMsgNotification(true);
			PreferenceUtils.getInstance().setSettingMsgSound(true);
			PreferenceUtils.getInstance().setSettingMsgVibrate(true);  
				
			EMChatOptions options = EMChatManager.getInstance().getChatOptions();
			options.setNotifyBySoundAndVibrate(PreferenceUtils.getInstance().getSettingMsgNotification());
			options.setNoticeBySound(PreferenceUtils.getInstance().getSettingMsgSound());
			options.setNoticedByVibrate(PreferenceUtils.getInstance().getSettingMsgVibrate());
		}
	}
}
