/*
 * Background service whose onStartCommand registers receivers for screen on/off, nickname db saves
 * and nickname/photo fetches, loads the nickname map and schedules a poll every 300 seconds. Each
 * poll starts GetNewInfoTask and GetIndexBannersAsyncTask and saves nicknames, but only while the
 * app's process is in the foreground. A poll that finds the app in the background does not
 * reschedule itself, so polling stops until the next start command. onDestroy stops the poll and
 * unregisters the receivers, ignoring failures.
 */
package com.mi.mobile.patient.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.mi.mobile.patient.hxdb.NickDBHelper;
import com.mi.mobile.patient.utils.LogUtil;

import java.util.List;

public class MSService extends Service {

	private static final String TAG = "MSService==========>";

	// 是否息屏
	public static boolean isScreenOff = false;

	private Context mContext;
	private ActivityManager mActivityManager;
	private String mPackageName;
	
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				/** 开屏 **/
				LogUtil.log("i", TAG, "ACTION_SCREEN_ON");
				isScreenOff = false;
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				/** 锁屏 **/
				LogUtil.log("i", TAG, "ACTION_SCREEN_OFF");
				isScreenOff = true;
			}
		}

	};

	private final BroadcastReceiver saveNickDBTaskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("BROADCAST_NICKDB_SAVE".equals(action)) {
				try {
					NickDBHelper db = new NickDBHelper(mContext);
					db.addNick2DB();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private final BroadcastReceiver nickPhotoTaskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("BROADCAST_NICKPHOTO_TASK".equals(action)) {
				new GetNickPhotoTask().execute();
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// NickDBHelper in the receivers and the poll is built with this context.
		mContext = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Clearing running turns an already queued run into a no-op, and removeCallbacks drops
			// a pending one.
			running = false;
			handler.removeCallbacks(myRunnable);
		} catch (Exception e) {
		}

		try {
			// Each unregister has its own try, so one failure, such as for a receiver never
			// registered because onStartCommand did not run, does not skip the others.
			unregisterReceiver(saveNickDBTaskReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(nickPhotoTaskReceiver);
		} catch (Exception e) {
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Receivers are registered here rather than in onCreate, so they exist only after the
		// service has been started.
		registerScreenActionReceiver();
		registerNickPhotoTaskReceiver();
		registerNickDBSaveTaskReceiver();

		try {
			NickDBHelper db = new NickDBHelper(mContext);
			db.initNickInfoHm();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must be set before the first poll because isAppOnForeground uses it; the delay below
		// ensures that.
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		mPackageName = getPackageName();


		// 轮循
		handler.postDelayed(myRunnable, 300 * 1000);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created during construction on the thread that builds the service, the main thread, so polls
	 * run there.
	 */
	private Handler handler = new Handler();
	private boolean running = true;

	private Runnable myRunnable = new Runnable() {

		@Override
		public void run() {

			// When the app is not in the foreground the run does nothing and does not repost,
			// ending the chain.
			if (running && isAppOnForeground()) {
				LogUtil.log("i", "Service Timer----------------->", "300000ms, get new Info, save nick db");
				
				new GetNewInfoTask().execute(1);
				// 获取首页广告
				new GetIndexBannersAsyncTask().execute();
				
				try {
					NickDBHelper db = new NickDBHelper(mContext);
					db.addNick2DB();
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.postDelayed(myRunnable, 300 * 1000);
			}
		}
	};

	private void registerNickPhotoTaskReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_NICKPHOTO_TASK");
		registerReceiver(nickPhotoTaskReceiver, filter);
	}

	private void registerNickDBSaveTaskReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_NICKDB_SAVE");
		registerReceiver(saveNickDBTaskReceiver, filter);
	}

	private void registerScreenActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
	}
	
	private boolean isAppOnForeground() {  

		boolean isOnForeground = false;

        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();  


        if (appProcesses == null) {  
            return false;  
        }  
        // Checks every process entry; the result is true if any entry named after this package has
        // IMPORTANCE_FOREGROUND.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  

            if (appProcess.processName.equals(mPackageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
            	isOnForeground = true;
            }  
        }  
        
        return isOnForeground;  
    }  
	
    private static String getTopActivityName(Context context) {    
        String topActivityClassName=null;    
        ActivityManager activityManager =    
        (ActivityManager)(context.getSystemService(android.content.Context.ACTIVITY_SERVICE )) ;    
        // Asks for at most one task, so get(0) reads the top task's top activity.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;  

        if(runningTaskInfos != null){    
            ComponentName f=runningTaskInfos.get(0).topActivity;    
            topActivityClassName=f.getClassName();    
        }  
        
        return topActivityClassName;    
    }    
  
    private static String getPackageName(Context context) {    
        String pkgName=context.getPackageName() ;    
        return pkgName;    
    } 
}
