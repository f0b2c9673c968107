/*
 * Tracks the current network type in the static NOW_NET, which a receiver for the system's
 * CONNECTIVITY_ACTION broadcasts keeps up to date. haveInternet registers that receiver on its
 * first call, so before the first broadcast arrives NOW_NET still holds its starting value. When
 * no network is available the receiver also resets BaseApplication.isShowingDialog and tries to
 * stop VersionService.
 */
package com.mi.mobile.patient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.act.TabMainActivity;
import com.mi.mobile.patient.service.checkapp.VersionService;
import com.mi.mobile.patient.utils.LogUtil;

public class ListenNetState {

    private static final int NON_NET = -1;
    public static final int WIFI_NET = 1;
    public static final int MOBILE_NET = 2;
    /**
     * Starts as MOBILE_NET, so haveInternet reports true before any connectivity broadcast has
     * been received.
     */
    public static int NOW_NET = MOBILE_NET;
 
    private static NetCast mReceiver = null;
    
    public static boolean haveInternet(){
    	// The null check makes registration happen once; it uses the application context, so it
    	// does not depend on any activity.
    	if (mReceiver == null) {
			IntentFilter mFilter = new IntentFilter();
			mReceiver = new NetCast();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			BaseApplication.getInstance().getApplicationContext()
					.registerReceiver(mReceiver, mFilter); 
		}
    	
    	// True for WIFI_NET (1) and MOBILE_NET (2); false only for NON_NET (-1).
    	if (NOW_NET > NON_NET) {
    		return true;
    	}else {
			return false;
		}
    }
    
    static class NetCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                ConnectivityManager manager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = manager.getActiveNetworkInfo();

                // A null active network and an unavailable one are both treated as no network.
                if (networkInfo != null && networkInfo.isAvailable())
                {
                    int theName = networkInfo.getType();
                    if (theName == ConnectivityManager.TYPE_WIFI) {
                    	LogUtil.log("i", "ListenNetState====>", "当前网络名称：wifi");
                        NOW_NET = WIFI_NET;
					}else{
						LogUtil.log("i", "ListenNetState====>", "当前网络名称：手机网络");
						NOW_NET = MOBILE_NET;
					}

                }
                else
                {
                	BaseApplication.isShowingDialog = false;
             	   // Depends on TabMainActivity.mInstance; if stopping the service throws, for
             	   // instance because it is null, the exception is swallowed and NOW_NET below is
             	   // still updated.
             	   try {
					Intent intentCheckUpdate = new Intent(
							TabMainActivity.mInstance,
							VersionService.class);
					TabMainActivity.mInstance.stopService(intentCheckUpdate);
				} catch (Exception e) {
				}
                   LogUtil.log("i", "ListenNetState====>","没有可用网络");
                   NOW_NET = NON_NET;
                }
            }
        }
    
    }
    
}
