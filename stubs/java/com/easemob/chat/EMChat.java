// Stand-in for the Easemob chat SDK: SDK entry point; keeps the init values, login state lives in EMChatManager.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	private Context mContext;
	private EMChatConfig.EMEnvMode mEnv = EMChatConfig.EMEnvMode.EMProductMode;
	private boolean mDebugMode;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setEnv(EMChatConfig.EMEnvMode mode) {
		mEnv = mode;
	}

	/**
	 * The value is only stored here; Easemob's setDebugMode also switches on its debug logging.
	 */
	public void setDebugMode(boolean debug) {
		mDebugMode = debug;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().mCurrentUser != null;
	}

	/** The context given to init, or null before init (used by PathUtil). */
	public Context getAppContext() {
		return mContext;
	}
}
