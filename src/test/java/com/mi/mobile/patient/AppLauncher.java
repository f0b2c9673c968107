/*
 * A Robolectric test that starts the app the way the launcher does. It starts the local backend
 * server, finds the launcher activity in the manifest and runs the services the application
 * started. It then follows each activity the current one starts, printing its class and texts and
 * saving a screenshot. With the login system property it clicks past the intro and fills in the
 * log in form. The walk ends when no new activity starts within 5 seconds.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.mi.mobile.patient.act.AppIntroActivity;
import com.mi.mobile.patient.act.LogonActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * Starts the app the way Android does (README: the start command): the backend stand-in, the
 * application from the manifest, then the manifest's launcher activity and each activity it starts.
 * Prints each screen's class and visible texts and writes a screenshot of each (under the build directory).
 * With -Dlogin=account:password it goes past the intro and the log in screen through their views.
 * Not part of the test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/**
	 * Runs before Robolectric creates the application, so the server address is ready when the app
	 * reads it.
	 */
	@BeforeClass
	public static void server() {
		System.out.println("backend stand-in: " + AppRun.startServer());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String name = found.get(0).activityInfo.name;
		// the system runs the services the application started (BaseApplication.startMSService)
		Intent started;
		// Drains the queue of started services, creating and starting each one as the system
		// would.
		while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(started.getComponent().getClassName());
			if (Service.class.isAssignableFrom(cls)) {
				Robolectric.buildService((Class<? extends Service>) cls, started).create().startCommand(0, 1);
			}
		}
		// setup takes the activity through creation and resume, as a real launch would.
		Activity act = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), main).setup().get();
		String login = System.getProperty("login");
		int shot = 0;
		while (act != null) {
			// The check never holds, so waitFor runs the looper and background tasks for the full
			// 500 ms to let the screen settle before it is read.
			AppRun.waitFor(new AppRun.Check() {
				public boolean ok() {
					return false;
				}
			}, 500);
			System.out.println("== screen: " + act.getClass().getName());
			System.out.println("   texts: " + AppRun.texts(act));
			// Files are numbered in visit order, under the buildDir property or "target".
			File png = new File(System.getProperty("buildDir", "target") + "/screens/" + (++shot) + "-" + act.getClass().getSimpleName() + ".png");
			AppRun.screenshot(act, png);
			System.out.println("   screenshot: " + png.getPath());
			// The login value is split at the first colon only, so the password may itself contain
			// colons.
			if (login != null && act instanceof AppIntroActivity) {
				act.findViewById(R.id.skip_app_tv).performClick();
			} else if (login != null && act instanceof LogonActivity) {
				((EditText) act.findViewById(R.id.logon_account_et)).setText(login.split(":", 2)[0]);
				((EditText) act.findViewById(R.id.logon_password_et)).setText(login.split(":", 2)[1]);
				act.findViewById(R.id.logon_submit_btn).performClick();
			}
			// next returns null when no activity starts within 5 seconds, which ends the walk.
			act = AppRun.next(act, 5000);
		}
	}
}
