/*
 * Static helpers for the chat tests that fall into three groups: making server users, acting as
 * other accounts on the chat service, and driving screens. The chat-side helpers all go through
 * the one EMChatManager instance and log in as whichever account acts. friends ends logged in as a
 * and group as the owner, while reply switches back to the recipient. So a test sets up the other
 * side first and then calls logIn, or lets reply restore its account. Row lookups inflate a fresh
 * view per adapter position and match exact visible text through find, and every wait polls
 * AppRun.waitFor for up to 10 seconds.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mi.mobile.patient.utils.PasswordMD5;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/** Helpers for the chat and contact tests: fresh users, chat-side setup as other devices would do it, list rows. */
class ChatRun {

	/** A new user who has joined a disease circle, so that logging in reaches the main screen. */
	static JSONObject member() throws Exception {
		JSONObject u = AppRun.newUser("123456");
		// Joining dis1 is what lets login skip the circle-picking guide; the empty diseaseName
		// parameter is sent as is.
		AppRun.api("user/userAddDisease?diseaseId=dis1&diseaseName=&userID=" + u.getString("_id"), null);
		return u;
	}

	/** A member with a nick name and, when given, the place {province, city, district} of the profile. */
	static JSONObject member(String alia, String... place) throws Exception {
		JSONObject u = member(), body = new JSONObject().put("userAlia", alia);
		// Any other number of place parts, including none, leaves userInfo out and only the nick
		// name is updated.
		if (place.length == 3) {
			body.put("userInfo", new JSONObject().put("province", place[0]).put("city", place[1]).put("district", place[2]));
		}
		AppRun.api("user/" + u.getString("_id") + "/updateUser", body.toString());
		return u;
	}

	/** Logs in through the app with no chat data of earlier accounts in memory, as in a new process, and the app's
	 * service running; waits for the contacts. */
	static Activity logIn(JSONObject u) throws Exception {
		// Clearing these flags and the contact map lets the app load chat data again, as if no
		// earlier test's account had been loaded.
		BaseApplication.isLoadedHXData = false;
		BaseApplication.isQuerying = false;
		BaseApplication.getInstance().resetInitData();
		BaseApplication.getInstance().setContactList(new java.util.HashMap<String, com.mi.mobile.patient.presenter.data.UserData>());
		// the system runs the service the application started (it fetches nick names and photos)
		Robolectric.buildService(com.mi.mobile.patient.service.MSService.class).create().startCommand(0, 1);
		// Pops every queued start until the queue reports null, so later reads of the queue see
		// only starts from here on.
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens started earlier in the test are not the ones this log in starts
		}
		Activity main = AppRun.logIn(u.getString("account"), "123456");
		// The contact list gains the item_search_friends key once the app has loaded contacts;
		// waiting for it keeps tests from reading an empty list.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return BaseApplication.getInstance().getContactList().containsKey("item_search_friends");
			}
		}, 10000));
		return main;
	}

	/** b asks a to be friends and a accepts, each on its own device. */
	static void friends(JSONObject b, JSONObject a) throws Exception {
		String pwd = PasswordMD5.md5s("123456");
		// b logs in and sends the invitation, then a logs in and accepts it, so the session ends
		// as a.
		EMChatManager.getInstance().login(b.getString("_id"), pwd, null);
		EMContactManager.getInstance().addContact(a.getString("_id"), "");
		EMChatManager.getInstance().login(a.getString("_id"), pwd, null);
		EMContactManager.getInstance().acceptInvitation(b.getString("_id"));
	}

	/** A chat group the owner makes on its own device, also registered as a circle on the server; returns its id. */
	static String group(JSONObject owner, String name, JSONObject... members) throws Exception {
		EMChatManager.getInstance().login(owner.getString("_id"), PasswordMD5.md5s("123456"), null);
		String[] ids = new String[members.length];
		// The owner goes last and each member is put in front, so owner o with members m1 and m2
		// gives "m2,m1,o".
		String memberStr = owner.getString("_id");
		for (int i = 0; i < members.length; i++) {
			ids[i] = members[i].getString("_id");
			memberStr = ids[i] + "," + memberStr;
		}
		// The chat service gets only the invited ids, while the server circle also records the
		// owner through memberStr and emGroup.owner.
		String gid = EMGroupManager.getInstance().createPublicGroup(name, "病友们一起交流", ids, true).getGroupId();
		AppRun.api("circle/saveCircle", new JSONObject().put("circleName", name).put("description", "病友们一起交流")
				.put("diseaseId", "dis1").put("diseaseName", "肺癌").put("memberStr", memberStr)
				.put("emGroup", new JSONObject().put("emGroupId", gid).put("owner", owner.getString("_id"))).toString());
		return gid;
	}

	/** The intent the activity started for a result last (taken off both lists of started intents). */
	static Intent forResult(Activity act) {
		// startActivityForResult records the intent on both lists, so the plain list is popped
		// first to keep the two in step for later reads.
		Shadows.shadowOf(act).getNextStartedActivity();
		return Shadows.shadowOf(act).getNextStartedActivityForResult().intent;
	}

	/** The other account, on its own device, sends a text to me (with an ask-others recommendation as that service sends). */
	static void reply(JSONObject from, JSONObject to, String text, String recommend) throws Exception {
		String pwd = PasswordMD5.md5s("123456");
		// The sender's session sends the message; the last step logs the recipient in again so the
		// app runs as that account.
		EMChatManager.getInstance().login(from.getString("_id"), pwd, null);
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.addBody(new TextMessageBody(text));
		msg.setReceipt(to.getString("_id"));
		// The app reads plp=true and the JSON in msg as an ask-others recommendation, not as plain
		// chat text.
		if (recommend != null) {
			msg.setAttribute("plp", true);
			msg.setAttribute("msg", recommend);
		}
		EMChatManager.getInstance().sendMessage(msg, null);
		EMChatManager.getInstance().login(to.getString("_id"), pwd, null);
	}

	/**
	 * Maps each screen from open() to its controller, which leave needs to run the lifecycle. Weak
	 * keys let entries go once a screen is no longer referenced.
	 */
	private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> SCREENS =
			new java.util.WeakHashMap<Activity, org.robolectric.android.controller.ActivityController<?>>();

	/** Starts a screen with the intent the app uses to open it. */
	static Activity open(Class<? extends Activity> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		// setup runs create, start, resume and visible, so the screen is ready for clicks when
		// returned.
		org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		SCREENS.put(c.get(), c);
		return c.get();
	}

	/** Leaves a screen opened with open(), as the back key does. */
	static void leave(Activity act) {
		act.finish();
		// Only works for screens opened with open(); finish marks the activity, then the
		// controller drives pause, stop and destroy.
		SCREENS.remove(act).pause().stop().destroy();
	}

	/**
	 * Sets the input (or keeps it when text is null, e.g. after inserting an expression), taps
	 * send and runs the tasks posted to the main looper.
	 */
	static void send(Activity chat, String text) {
		if (text != null) {
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		}
		chat.findViewById(R.id.btn_send).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Inflates the row at the position of the screen's R.id.list from the adapter with no recycled
	 * view, so it shows the adapter's current data.
	 */
	static View rowView(Activity act, int position) {
		ListView lv = (ListView) act.findViewById(R.id.list);
		return lv.getAdapter().getView(position, null, lv);
	}

	/**
	 * Polls for up to 10 seconds until AppRun.texts of the screen holds the text; the assertion
	 * message is the text itself.
	 */
	static void waitText(final Activity act, final String text) {
		assertTrue(text, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return AppRun.texts(act).contains(text);
			}
		}, 10000));
	}

	/** The position (as the list counts, headers included) of the first row showing the text, or -1. */
	static int rowOf(AdapterView<?> list, String text) {
		// A null adapter counts as no rows, and the result is -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (find(list.getAdapter().getView(i, null, (ViewGroup) list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** The texts of each row, for failure messages. */
	static String rows(AdapterView<?> list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, (ViewGroup) list);
			// Rows that are not view groups add an empty entry, so each position still gets its
			// own "; ".
			b.append(row instanceof ViewGroup ? texts((ViewGroup) row) : "").append("; ");
		}
		return b.toString();
	}

	/**
	 * Collects visible TextViews depth first. A child ViewGroup is searched whatever its own
	 * visibility, and a hidden TextView is skipped.
	 */
	private static String texts(ViewGroup g) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
				b.append(((TextView) v).getText()).append(' ');
			} else if (v instanceof ViewGroup) {
				b.append(texts((ViewGroup) v));
			}
		}
		return b.toString();
	}

	/** Waits for a row showing the text and returns a view of it. */
	static View waitRow(final AdapterView<?> list, final String text) {
		assertTrue(text + " not in " + rows(list), AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return rowOf(list, text) >= 0;
			}
		}, 10000));
		return list.getAdapter().getView(rowOf(list, text), null, (ViewGroup) list);
	}

	/** Clicks the row showing the text, as a tap on it would. */
	static void clickRow(AdapterView<?> list, String text) {
		// waitRow asserts the row appears first, so the second rowOf finds a position that exists.
		int pos = waitRow(list, text) == null ? -1 : rowOf(list, text);
		// The clicked view is inflated fresh; listeners get the position and the adapter's item
		// id, as a real tap gives.
		list.performItemClick(list.getAdapter().getView(pos, null, (ViewGroup) list), pos, list.getAdapter().getItemId(pos));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search for the first visible TextView, EditText included, whose whole text
	 * equals the given one. A hidden view hides its subtree, and the result is null when nothing
	 * matches.
	 */
	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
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
}
