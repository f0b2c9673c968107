/*
 * Static helpers for Robolectric tests: they start the local backend server, run the main looper
 * while the app's AsyncTasks finish, follow the activities a screen starts, answer picker and crop
 * requests, read visible texts, draw screenshots and call the backend API directly. waitFor is the
 * polling loop that settle, next and AppLauncher build on.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Test helpers: starts the backend stand-in before the app reads its address, drives the looper
 * and the app's AsyncTasks, follows started activities and reads what a screen shows.
 */
public class AppRun {

	/** Starts the backend stand-in (once per class loader); call before BaseApplication is created. */
	public static String startServer() {
		// The seed file comes from the "seed" system property, with a default path.
		return BackendServer.start(System.getProperty("seed", "stubs/server/seed.json"));
	}

	/** Logs in through the log in screen as the app's user would and returns the screen that follows (the main screen). */
	public static Activity logIn(String account, String password) {
		Activity logon = Robolectric.buildActivity(com.mi.mobile.patient.act.LogonActivity.class).setup().get();
		((android.widget.EditText) logon.findViewById(R.id.logon_account_et)).setText(account);
		((android.widget.EditText) logon.findViewById(R.id.logon_password_et)).setText(password);
		logon.findViewById(R.id.logon_submit_btn).performClick();
		// Allows up to 10 seconds for the log in request to finish and open the next screen.
		return next(logon, 10000);
	}

	/** Writes a small PNG picture to the file, as the camera, the album or the cropper would leave one; returns its path. */
	public static String png(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(f);
		// An 8×8 blank bitmap is enough to be a valid picture file.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		return f.getPath();
	}

	/** The intent with this action that the activity started for a result. */
	public static Intent startedFor(Activity act, String action) {
		org.robolectric.shadows.ShadowActivity.IntentForResult started;
		// Each step also pops one entry from the plain started-activity queue; intents with other
		// actions are skipped and lost.
		while ((started = Shadows.shadowOf(act).getNextStartedActivityForResult()) != null) {
			Shadows.shadowOf(act).getNextStartedActivity();
			if (action.equals(started.intent.getAction())) {
				return started.intent;
			}
		}
		return null;
	}

	/** In the photo dialog the screen shows, picks a picture from the album and crops it, answering both screens. */
	public static void pickAndCrop(Activity act) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// External storage is reported as mounted before the album item of the latest alert dialog
		// is clicked.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content2).performClick();
		Intent pick = startedFor(act, Intent.ACTION_PICK);
		Shadows.shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
		Intent crop = startedFor(act, "com.android.camera.action.CROP");
		// Writes a PNG at the crop intent's output path, so the app finds a file there when the
		// result arrives.
		png(new File(((android.net.Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
		Shadows.shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Lets the app's background tasks finish and deliver, so that none lands in the next test. */
	public static void settle() {
		final java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(new Check() {
			public boolean ok() {
				// Idle means no task is running and none is queued.
				return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			}
		}, 10000);
		// A final idle delivers the onPostExecute calls posted by the tasks that just finished.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper and lets background tasks finish until the condition holds or time runs out. */
	public static boolean waitFor(Check check, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// The looper is idled before each check, so posted results run first; the check runs
			// at least once even with 0 ms. The method returns false on timeout or interrupt.
			ShadowLooper.idleMainLooper();
			if (check.ok()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// A short sleep gives background threads time to progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public interface Check {
		boolean ok();
	}

	/** Waits for the next activity that the given one starts and brings it up; null when none. */
	@SuppressWarnings("unchecked")
	public static Activity next(final Activity from, long millis) {
		final Intent[] started = new Intent[1];
		waitFor(new Check() {
			public boolean ok() {
				// getNextStartedActivity pops the intent, so each check consumes one, and the
				// first one found is used.
				started[0] = Shadows.shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		}, millis);
		if (started[0] == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
			return Robolectric.buildActivity(cls, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the visible TextViews (buttons and edits included) of a screen, in tree order. */
	public static List<String> texts(Activity act) {
		List<String> out = new ArrayList<String>();
		collect(act.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not visible is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the screen into a PNG file. */
	public static void screenshot(Activity act, File file) throws Exception {
		View root = act.getWindow().getDecorView();
		// The screen is always laid out and drawn at a fixed 480×800 pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
	}

	/** Calls the backend stand-in as the app's client would (path under api/, a JSON body or null for GET). */
	public static org.json.JSONObject api(String path, String json) throws Exception {
		// startServer is called again to get the base address; it starts the server only once per
		// class loader.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(startServer() + "api/" + path).openConnection();
		if (json != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.getOutputStream().write(json.getBytes("UTF-8"));
		}
		// The "\A" delimiter makes the whole response body a single token.
		java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new org.json.JSONObject(in.next());
	}

	/** Registers a new user on the backend stand-in (no disease circle joined yet); returns the user ({_id, account...}). */
	public static org.json.JSONObject newUser(String pwd) throws Exception {
		// Builds "139" plus 8 digits from the current microseconds modulo 100000000; for example,
		// nanoTime 123456789012 gives 123456789 and then 23456789, so the number is "13923456789".
		String phone = String.format("139%08d", (System.nanoTime() / 1000) % 100000000);
		// The code returned by the authCode call is passed straight into the register call.
		String code = api("sys/authCode", "{\"mobile\":\"" + phone + "\",\"type\":\"1\"}").optString("authCode");
		return api("sys/register", "{\"account\":\"" + phone + "\",\"userPwd\":\"" + pwd + "\",\"authCode\":\"" + code
				+ "\",\"userAlia\":\"new\"}").getJSONObject("user");
	}
}
