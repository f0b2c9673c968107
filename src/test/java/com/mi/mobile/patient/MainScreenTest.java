/*
 * Checks the main screen under Robolectric against the test backend: tab switching, the Person
 * tab's profile data and entries, logout through settings, and the return to log in when the
 * server no longer knows the saved user. showsTab() and sure() are the steps that tests share.
 * Most tests start from AppRun.logIn with one fixed account. The last test builds the log in and
 * splash screens itself, so it can change the saved user id between them.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mi.mobile.patient.act.AppLoadingActivity;
import com.mi.mobile.patient.act.LogonActivity;
import com.mi.mobile.patient.act.TabMainActivity;
import com.mi.mobile.patient.act.collect.MainCollectActivity;
import com.mi.mobile.patient.act.dynamic.MineDynamicActivity;
import com.mi.mobile.patient.act.fund.FundMineActivity;
import com.mi.mobile.patient.act.help.MineHelpActivity;
import com.mi.mobile.patient.act.more.FindActivity;
import com.mi.mobile.patient.act.more.LoveBeanActivity;
import com.mi.mobile.patient.act.more.MineDieaseActivity;
import com.mi.mobile.patient.act.more.PersonInfoActivity;
import com.mi.mobile.patient.act.more.SettingActivity;
import com.mi.mobile.patient.act.more.TaskListActivity;
import com.mi.mobile.patient.act.record.RecordListActivity;
import com.mi.mobile.patient.fragments.TabMainChatFragment;
import com.mi.mobile.patient.fragments.TabMainFundFragment;
import com.mi.mobile.patient.fragments.TabMainHelpFragment;
import com.mi.mobile.patient.fragments.TabMainIndexFragment;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.view.dialog.CommonDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen: its five tabs, the Person tab and its entries, logout, a "log in again" reply. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	/** Clicks a tab and waits until a fragment of the class shows. */
	static boolean showsTab(final Activity main, int tab, final Class<?> cls) {
		// The click comes first. The check then scans every fragment the manager holds, so a
		// fragment of the class that exists but is hidden does not count, and cls.isInstance skips
		// any null entry in the list.
		main.findViewById(tab).performClick();
		return AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
					if (cls.isInstance(f) && f.isVisible()) {
						return true;
					}
				}
				return false;
			}
		}, 5000);
	}

	/** Waits for the app's dialog (a CommonDialog) and clicks its sure button. */
	static void sure(final int button) {
		// A one-slot array lets the anonymous check hand the dialog out, since it can only capture
		// final locals. The scan keeps the last showing CommonDialog among all dialogs shown so
		// far.
		final Dialog[] dlg = new Dialog[1];
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof CommonDialog && d.isShowing()) {
						dlg[0] = d;
					}
				}
				return dlg[0] != null;
			}
		}, 10000));
		// The caller names the button because the dialog may be either the two-button or the
		// single-button layout (dlg_sure_btn or dlg_sure_btn_only).
		dlg[0].findViewById(button).performClick();
	}

	@Test
	public void eachTabShowsItsFragment() {
		Activity main = AppRun.logIn("13800000001", "123456");
		assertTrue(showsTab(main, R.id.tabmain_help_rb, TabMainHelpFragment.class));
		assertTrue(showsTab(main, R.id.tabmain_fund_rb, TabMainFundFragment.class));
		assertTrue(showsTab(main, R.id.tabmain_chat_rb, TabMainChatFragment.class));
		assertTrue(showsTab(main, R.id.tabmain_person_rb, TabMainActivity.TabMainMoreFragment.class));
		assertTrue(showsTab(main, R.id.tabmain_index_rb, TabMainIndexFragment.class));
	}

	@Test
	public void personTabShowsTheUserAndEachEntryOpensItsScreen() throws Exception {
		final Activity main = AppRun.logIn("13800000001", "123456");
		assertTrue(showsTab(main, R.id.tabmain_person_rb, TabMainActivity.TabMainMoreFragment.class));
		// The expected nick and balance are read from the server, so the check holds for whatever
		// the shared account currently has.
		final JSONObject me = AppRun.api("user/" + PreferenceUtils.getInstance().getUserObjId() + "/userInfo", null).getJSONObject("user");
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return me.optString("userAlia").equals(((TextView) main.findViewById(R.id.more_nick_tv)).getText().toString())
						&& ((TextView) main.findViewById(R.id.more_lovebean_num_tv)).getText().toString().endsWith("：" + me.optInt("loveBean"));
			}
		}, 10000));
		// ids and screens are paired by index and must keep the same order and length. Each click
		// is checked against the next started intent, which getNextStartedActivity consumes, so
		// every click maps to exactly one intent.
		int[] ids = { R.id.more_personinfo_rl, R.id.more_diease_tv, R.id.more_collect_tv, R.id.more_help_tv,
				R.id.more_dynamic_tv, R.id.more_fund_tv, R.id.more_record_tv, R.id.more_lovebean_tv, R.id.more_task_tv,
				R.id.more_find_tv, R.id.more_setting_tv };
		Class<?>[] screens = { PersonInfoActivity.class, MineDieaseActivity.class, MainCollectActivity.class,
				MineHelpActivity.class, MineDynamicActivity.class, FundMineActivity.class, RecordListActivity.class,
				LoveBeanActivity.class, TaskListActivity.class, FindActivity.class, SettingActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent started = Shadows.shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void logoutFromSettingsGoesBackToLogIn() {
		final Activity main = AppRun.logIn("13800000001", "123456");
		assertTrue(showsTab(main, R.id.tabmain_person_rb, TabMainActivity.TabMainMoreFragment.class));
		main.findViewById(R.id.more_setting_tv).performClick();
		Activity setting = AppRun.next(main, 3000);
		assertTrue(setting instanceof SettingActivity);
		setting.findViewById(R.id.setting_exit_ll).performClick();
		// Confirming the exit dialog must finish both screens, open log in, mark the logout in
		// preferences and leave no current user on the chat service.
		sure(R.id.dlg_sure_btn);
		assertTrue(AppRun.next(main, 3000) instanceof LogonActivity);
		assertTrue(setting.isFinishing() && main.isFinishing());
		assertTrue(PreferenceUtils.getInstance().isLogout());
		assertEquals("", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void aReplyAskingToLogInAgainBringsBackTheLogInScreen() {
		// Logs in through the log in screen itself rather than through AppRun.logIn, and waits
		// only until that screen starts its next one.
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) logon.findViewById(R.id.logon_account_et)).setText("13800000001");
		((EditText) logon.findViewById(R.id.logon_password_et)).setText("123456");
		logon.findViewById(R.id.logon_submit_btn).performClick();
		final Activity from = logon;
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return Shadows.shadowOf(from).getNextStartedActivity() != null;
			}
		}, 10000));
		// later the app starts again (the intro was seen), but the server no longer knows this session's user
		PreferenceUtils.getInstance().resetShowIntro();
		// Overwrites the saved user id with one the server does not have. The request log check at
		// the end proves that the splash and main screens asked for this id.
		PreferenceUtils.getInstance().saveUserObjId("u-gone");
		Activity splash = Robolectric.buildActivity(AppLoadingActivity.class).setup().get();
		Activity main = AppRun.next(splash, 5000);
		assertTrue(main instanceof TabMainActivity);
		// The main screen answers that reply with a single-button dialog; confirming it must
		// finish the main screen and open log in.
		sure(R.id.dlg_sure_btn_only);
		assertTrue(AppRun.next(main, 3000) instanceof LogonActivity);
		assertTrue(main.isFinishing());
		assertTrue(BackendServer.requests().toString().contains("/u-gone/"));
	}
}
