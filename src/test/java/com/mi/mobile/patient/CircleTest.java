/*
 * Robolectric tests of disease circles against the test server, which starts once per class, each
 * with a newly registered user. Each test drives the circle screens by their visible texts: it
 * finds a label with find, climbs to a clickable view or list cell, and confirms dialogs through
 * the latest shown dialog. Results are checked both on screen and through the server's
 * user-disease and circle endpoints. Screens started for a result get their result delivered by
 * hand with receiveResult.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.mi.mobile.patient.act.PatientCircleActivity;
import com.mi.mobile.patient.act.SickCircleActivity;
import com.mi.mobile.patient.act.TabMainActivity;
import com.mi.mobile.patient.act.more.MineDieaseActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Disease circles: join one during onboarding, join chat groups of a circle, manage my circles. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void newUserSearchesJoinsACircleAndLandsOnTheMainScreen() throws Exception {
		JSONObject u = AppRun.newUser("123456");
		// A user with no circles lands on SickCircleActivity as an onboarding guide, where back is
		// hidden.
		final Activity guide = AppRun.logIn(u.getString("account"), "123456");
		assertTrue(guide instanceof SickCircleActivity);
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.common_navbar_back_btn).getVisibility());
		waitText(guide, "肺癌");

		// A category word filters the list down to that category's diseases, so 肺癌 goes and 胃癌
		// stays.
		search(guide, "消化系统");
		waitGone(guide, "肺癌");
		assertTrue(AppRun.texts(guide).contains("胃癌"));
		search(guide, "白血病");
		// A word with no match shows the empty view and hides the earlier results.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return guide.findViewById(R.id.common_empty_rl).getVisibility() == View.VISIBLE;
			}
		}, 10000));
		assertFalse(AppRun.texts(guide).contains("胃癌"));

		search(guide, "胃癌");
		waitText(guide, "消化系统肿瘤");
		// Picking a disease opens a confirm dialog; confirming adds dis3 and moves on to the main
		// screen with the guide turned off.
		click(guide, "胃癌");
		sure();
		Activity main = AppRun.next(guide, 10000);
		assertTrue(main instanceof TabMainActivity);
		assertFalse(PreferenceUtils.getInstance().isShowGuide());
		assertEquals("[dis3]", diseases(u));
	}

	@Test
	public void memberJoinsAChatGroupOfACircle() throws Exception {
		JSONObject u = member("dis1");
		// another member has made a group of the circle, as NewGroupActivity does: on the chat service, then on the app server
		EMChatManager.getInstance().login("u2", "", null);
		String name = "病友群" + System.nanoTime() % 100000;
		EMGroup group = EMGroupManager.getInstance().createPublicGroup(name, "", new String[0], true);
		AppRun.api("circle/saveCircle", new JSONObject().put("diseaseId", "dis1").put("diseaseName", "肺癌").put("circleName", name)
				.put("memberStr", "u2").put("emGroup", new JSONObject().put("emGroupId", group.getGroupId()).put("owner", "u2")).toString());
		AppRun.logIn(u.getString("account"), "123456");
		// the intent SickCircleActivity (outside the guide) opens a circle's groups with
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientCircleActivity.class)
				.putExtra("s_circle_id", "dis1").putExtra("s_circle_name", "肺癌");
		// The screen is built with this intent and not through AppRun.next, as no earlier screen
		// starts it here.
		Activity groups = Robolectric.buildActivity(PatientCircleActivity.class, intent).setup().get();
		waitText(groups, name);
		final TextView join = (TextView) item(groups, name).findViewById(R.id.pcircle_item_right_btn);
		// Before joining, the row's right button shows the join text; after join and confirm it
		// changes to the start-chat text.
		assertEquals(groups.getString(R.string.patientcircle_item_join), join.getText().toString());
		join.performClick();
		sure();
		final String chat = groups.getString(R.string.start_group_chat);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return chat.equals(join.getText().toString());
			}
		}, 10000));
		// Both the chat-service group and the server circle must list the new member.
		assertTrue(group.getMembers().contains(u.getString("_id")));
		assertTrue(AppRun.api("circle/" + u.getString("_id") + "/findCircleById?emGroupId=" + group.getGroupId(), null)
				.getJSONObject("circles").toString().contains(u.getString("_id")));
	}

	@Test
	public void listLeaveAndAddMyCircles() throws Exception {
		JSONObject u = member("dis1", "dis2");
		Activity main = AppRun.logIn(u.getString("account"), "123456");
		main.findViewById(R.id.tabmain_person_rb).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.more_diease_tv).performClick();
		Activity mine = AppRun.next(main, 5000);
		assertTrue(mine instanceof MineDieaseActivity);
		waitText(mine, "乳腺癌");
		assertTrue(AppRun.texts(mine).contains("肺癌"));

		// leave: the delete button puts a badge on each circle
		item(mine, "删除").findViewById(R.id.sickcircle_item_photo_iv).performClick();
		ShadowLooper.idleMainLooper();
		item(mine, "乳腺癌").findViewById(R.id.badge_delete).performClick();
		waitGone(mine, "乳腺癌");
		assertEquals("[dis1]", diseases(u));

		// add: the circle picked on the circle screen comes back to the list
		item(mine, "新增").findViewById(R.id.sickcircle_item_photo_iv).performClick();
		final Activity pick = AppRun.next(mine, 5000);
		assertTrue(pick instanceof SickCircleActivity);
		waitText(pick, "胃癌");
		click(pick, "胃癌");
		sure();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// The picker finishes itself after the confirmed pick, and its result is read only
				// then.
				return pick.isFinishing();
			}
		}, 10000));
		// The picker's own intent stands in as the requested intent, so the list screen gets the
		// picked circle and adds it.
		Shadows.shadowOf(mine).receiveResult(pick.getIntent(), Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
		waitText(mine, "胃癌");
		assertEquals("[dis1, dis3]", diseases(u));
	}

	/** A new user who has joined the given disease circles. */
	private static JSONObject member(String... diseaseIds) throws Exception {
		JSONObject u = AppRun.newUser("123456");
		for (String d : diseaseIds) {
			AppRun.api("user/userAddDisease?diseaseId=" + d + "&diseaseName=&userID=" + u.getString("_id"), null);
		}
		return u;
	}

	/**
	 * Returns the user's disease ids in server order in List form, e.g. "[dis1, dis3]".
	 */
	private static String diseases(JSONObject u) throws Exception {
		java.util.List<String> ids = new java.util.ArrayList<String>();
		org.json.JSONArray a = AppRun.api("user/getUserDisease?userID=" + u.getString("_id"), null).getJSONArray("disease");
		for (int i = 0; i < a.length(); i++) {
			ids.add(a.getJSONObject(i).getString("diseaseId"));
		}
		return ids.toString();
	}

	/**
	 * Sets the search field and taps its button; the filtering screen loads asynchronously, so
	 * callers wait for texts afterwards.
	 */
	private static void search(Activity act, String word) {
		((EditText) act.findViewById(R.id.sicksort_input_et)).setText(word);
		act.findViewById(R.id.sicksort_input_btn).performClick();
	}

	private static void waitText(final Activity act, final String text) {
		assertTrue(text, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return AppRun.texts(act).contains(text);
			}
		}, 10000));
	}

	private static void waitGone(final Activity act, final String text) {
		assertTrue(text, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return !AppRun.texts(act).contains(text);
			}
		}, 10000));
	}

	/** Clicks the nearest clickable view holding the visible text. */
	private static void click(Activity act, String text) {
		// Climbs from the matching label to the first clickable ancestor, as a tap on the label
		// reaches the row or button around it.
		View v = find(act.getWindow().getDecorView(), text);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The row or cell of a list or grid that shows the text. */
	private static View item(Activity act, String text) {
		// Climbs until the parent is an AdapterView, giving the row or grid cell that holds the
		// label.
		View v = find(act.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// EditText is skipped so the search field's own text never matches, e.g. 胃癌 after
		// searching for it.
		if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Confirms the dialog on top. */
	private static void sure() {
		// Taps the confirm button of the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure_btn).performClick();
	}
}
