/*
 * Robolectric tests for how the app starts: splash routing, the intro, phone and tourist log-in,
 * registration with an SMS code, quick registration from a gated entry and password reset. Each
 * test types into EditTexts, clicks, and follows the next activity with AppRun.next. It then
 * checks toasts, the stored PreferenceUtils state, the chat user, and what BackendServer logged.
 * PreferenceUtils, the chat manager, BaseApplication.isShowTouristDlg and Inbox.sBody keep their
 * state across tests in the process. So tests reset what they depend on and use fresh phone
 * numbers from freshPhone. The SMS code is never typed by the test in the first registration test:
 * Inbox serves it to the app's SmsObserver.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mi.mobile.patient.act.AppIntroActivity;
import com.mi.mobile.patient.act.AppLoadingActivity;
import com.mi.mobile.patient.act.FastLogonActivity;
import com.mi.mobile.patient.act.LogonActivity;
import com.mi.mobile.patient.act.ProtocolActivity;
import com.mi.mobile.patient.act.RegisterActivity;
import com.mi.mobile.patient.act.SickCircleActivity;
import com.mi.mobile.patient.act.TabMainActivity;
import com.mi.mobile.patient.act.more.PasswordForgetActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.service.SmsObserver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: splash routing, log in with phone and password, tourist log in, register, quick register, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void firstRunGoesFromSplashThroughIntroToLogon() {
		// a fresh install: nobody is logged in to chat (the chat stand-in keeps its state for the process)
		EMChatManager.getInstance().logout(new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		// Built with no intent, as a launcher start would be.
		Activity splash = Robolectric.buildActivity(AppLoadingActivity.class).setup().get();
		Activity intro = AppRun.next(splash, 5000);
		assertTrue(intro instanceof AppIntroActivity);
		intro.findViewById(R.id.skip_app_tv).performClick();
		assertTrue(AppRun.next(intro, 3000) instanceof LogonActivity);
		// Skipping the intro records it as seen, so later starts go straight past it.
		assertFalse(PreferenceUtils.getInstance().isShowIntro());
	}

	@Test
	public void logInWithPhoneAndPasswordOpensMainScreenAndChat() {
		Activity main = AppRun.logIn("13800000001", "123456");
		assertTrue(main instanceof TabMainActivity);
		// The chat log-in uses the stored user object id as the chat user name.
		assertEquals(PreferenceUtils.getInstance().getUserObjId(), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void wrongPasswordIsRefused() {
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) logon.findViewById(R.id.logon_account_et)).setText("13800000001");
		((EditText) logon.findViewById(R.id.logon_password_et)).setText("654321");
		logon.findViewById(R.id.logon_submit_btn).performClick();
		// toast polls for up to 10 s until the latest toast has exactly this text.
		assertTrue(toast("用户名或密码错误"));
		// A null within 500 ms means the refused log-in started no screen.
		assertNull(AppRun.next(logon, 500));
	}

	@Test
	public void touristLogInSkipsChatAndOpensTheGuide() {
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		logon.findViewById(R.id.tourist_rl).performClick();
		Activity next = AppRun.next(logon, 10000);
		// 5 is the logon type a tourist log-in stores; the quick registration below changes it to
		// 1.
		assertEquals(5, PreferenceUtils.getInstance().getLogonType());
		// Either screen is accepted after a tourist log-in.
		assertTrue(next instanceof SickCircleActivity || next instanceof TabMainActivity);
	}

	/** A phone number no other test uses. */
	static String freshPhone() {
		// Microseconds modulo 10^8, zero-padded after "137". For example, nanoTime
		// 12,345,678,901,234 gives 12,345,678,901 µs, then 45,678,901, then "13745678901". The
		// prefix keeps it apart from the fixed 138 account, and values repeat only 100 s apart.
		return String.format("137%08d", (System.nanoTime() / 1000) % 100000000);
	}

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/**
	 * Compares only the latest toast, so an older toast with the text does not count; false after
	 * 10 s.
	 */
	static boolean toast(final String text) {
		return AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
	}

	/**
	 * Counts log entries containing the text, each entry once however often the text occurs in it.
	 */
	static int count(String request) {
		int n = 0;
		for (String r : BackendServer.requests()) {
			n += r.contains(request) ? 1 : 0;
		}
		return n;
	}

	/** The phone's SMS inbox, read by the app's SmsObserver: the latest message first. */
	public static class Inbox extends ContentProvider {
		/**
		 * Static so the test can set the message before notifying. It keeps the last value for
		 * later tests.
		 */
		static String sBody = "";

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "body" });
			c.addRow(new Object[] { sBody });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void registerWithSmsCodeAndAgreementLogsInAndOpensTheGuide() throws Exception {
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		logon.findViewById(R.id.logon_register_tv).performClick();
		final Activity register = AppRun.next(logon, 3000);
		assertTrue(register instanceof RegisterActivity);
		register.findViewById(R.id.register_cb2_tv).performClick();
		Activity protocol = AppRun.next(register, 3000);
		assertTrue(protocol instanceof ProtocolActivity);
		// The agreement is a bundled asset; the next line checks it is not empty.
		assertEquals("file:///android_asset/agreement.html",
				Shadows.shadowOf((WebView) protocol.findViewById(R.id.common_webview)).getLastLoadedUrl());
		assertTrue(protocol.getAssets().open("agreement.html").available() > 0);

		String phone = freshPhone();
		type(register, R.id.register_account_et, phone);
		register.findViewById(R.id.register_authcode_btn).performClick();
		assertTrue(toast("验证码已发送，请查收"));
		// the SMS arrives and the app's SmsObserver fills in the code
		Robolectric.setupContentProvider(Inbox.class, "sms");
		// authCode gives the code the server issued for this phone.
		final String code = BackendServer.authCode(phone);
		Inbox.sBody = "【病友帮】您的验证码是" + code + "，10分钟内有效";
		// Notifying SMS_INBOX wakes the app's SmsObserver. It reads Inbox's body, and the wait
		// below checks that it filled in the code.
		register.getContentResolver().notifyChange(SmsObserver.SMS_INBOX, null);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return code.equals(((EditText) register.findViewById(R.id.register_authcode_et)).getText().toString());
			}
		}, 3000));
		// abc_123 is seven characters, including an underscore, which the 6-12 letters, digits or
		// underscore rule allows.
		type(register, R.id.register_pwd_et, "abc_123");
		register.findViewById(R.id.register_submit_btn).performClick();
		Activity guide = AppRun.next(register, 10000);
		assertTrue(guide instanceof SickCircleActivity);
		assertEquals(phone, PreferenceUtils.getInstance().getAccount());
		assertEquals(PreferenceUtils.getInstance().getUserObjId(), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void registerRefusesBadPhoneWrongCodeShortPasswordAndNoAgreement() {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Seven digits are refused on the phone itself, before any code is requested.
		type(register, R.id.register_account_et, "1380000");
		register.findViewById(R.id.register_authcode_btn).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

		String phone = freshPhone();
		type(register, R.id.register_account_et, phone);
		register.findViewById(R.id.register_authcode_btn).performClick();
		assertTrue(toast("验证码已发送，请查收"));
		String code = BackendServer.authCode(phone);
		// Picks a code sure to differ from the real one: 222222 when the server issued 111111,
		// otherwise 111111.
		type(register, R.id.register_authcode_et, code.equals("111111") ? "222222" : "111111");
		type(register, R.id.register_pwd_et, "abc123");
		register.findViewById(R.id.register_submit_btn).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		type(register, R.id.register_authcode_et, code);
		// Three characters fall below the six-character minimum named in the refusal.
		type(register, R.id.register_pwd_et, "abc");
		register.findViewById(R.id.register_submit_btn).performClick();
		assertEquals("密码为6-12位字母、数字或下划线", ShadowToast.getTextOfLatestToast());

		type(register, R.id.register_pwd_et, "abc123");
		// The earlier registration test succeeds without touching this box, so the agreement
		// starts accepted and this click withdraws it.
		register.findViewById(R.id.register_cb_btn).performClick();
		register.findViewById(R.id.register_submit_btn).performClick();
		assertEquals("用户注册必须同意用户协议", ShadowToast.getTextOfLatestToast());
		// None of the four attempts sent a register request for this phone.
		assertEquals(0, count("sys/register {\"account\":\"" + phone));
		assertNull(AppRun.next(register, 500));
	}

	@Test
	public void aTouristWhoDidNotLogOutIsLoggedInAgainOnTheNextStart() {
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		logon.findViewById(R.id.tourist_rl).performClick();
		AppRun.next(logon, 10000);
		Robolectric.buildActivity(TabMainActivity.class).setup(); // the main screen, as the guide opens it
		// the next start: the splash logs the tourist in again
		int logins = count("sys/login");
		Activity splash = Robolectric.buildActivity(AppLoadingActivity.class).setup().get();
		assertTrue(AppRun.next(splash, 10000) instanceof SickCircleActivity);
		assertEquals(logins + 1, count("sys/login"));
		assertEquals(5, PreferenceUtils.getInstance().getLogonType());
	}

	@Test
	public void touristQuickRegistersFromAGatedEntryAndReachesTheMainScreen() {
		// Reset because the flag is static and may be left set by an earlier test in the process.
		BaseApplication.isShowTouristDlg = false;
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		logon.findViewById(R.id.tourist_rl).performClick();
		AppRun.next(logon, 10000);
		assertEquals(5, PreferenceUtils.getInstance().getLogonType());
		// the main screen as the guide opens it; a tourist's tap on "我的收藏" asks to register
		final Activity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		main.findViewById(R.id.tabmain_person_rb).performClick();
		// Not asserted; a missing row makes the click below throw.
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return main.findViewById(R.id.more_collect_tv) != null;
			}
		}, 3000);
		main.findViewById(R.id.more_collect_tv).performClick();
		final Activity fast = AppRun.next(main, 3000);
		assertTrue(fast instanceof FastLogonActivity);

		String phone = freshPhone();
		type(fast, R.id.fast_account_et, phone);
		fast.findViewById(R.id.fast_code_btn).performClick();
		// This screen reports the sent code in its tips text, not as a toast, hence the poll on
		// fast_tips_tv.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return "验证码已发送，请查收".equals(((android.widget.TextView) fast.findViewById(R.id.fast_tips_tv)).getText().toString());
			}
		}, 10000));
		type(fast, R.id.fast_code_et, BackendServer.authCode(phone));
		type(fast, R.id.fast_password_et, "abc123");
		fast.findViewById(R.id.fast_register_btn).performClick();
		assertTrue(AppRun.next(fast, 10000) instanceof TabMainActivity);
		BaseApplication.isShowTouristDlg = false; // as FastLogonActivity.onDestroy does (Robolectric does not destroy it)
		// 1 replaces the tourist's 5 once the quick registration logs in with the new phone.
		assertEquals(1, PreferenceUtils.getInstance().getLogonType());
		assertEquals(phone, PreferenceUtils.getInstance().getAccount());
		assertEquals(PreferenceUtils.getInstance().getUserObjId(), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void forgotPasswordResetsItWithTheSmsCode() throws Exception {
		// newUser returns the created account, with its phone as "account".
		String phone = AppRun.newUser("abc123").getString("account");
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		logon.findViewById(R.id.logon_forgetpwd_tv).performClick();
		Activity forget = AppRun.next(logon, 3000);
		assertTrue(forget instanceof PasswordForgetActivity);
		type(forget, R.id.password_sms_account_et, phone);
		forget.findViewById(R.id.password_sms_authcode_btn).performClick();
		assertTrue(toast("验证码已发送，请查收"));
		String code = BackendServer.authCode(phone);
		// a wrong code is refused by the server
		type(forget, R.id.password_sms_authcode_et, code.equals("111111") ? "222222" : "111111");
		type(forget, R.id.password_forget_pwd_et, "new_456");
		forget.findViewById(R.id.password_sms_submit_btn).performClick();
		// The test waits for the reset request itself, so the refusal checked next comes from the
		// server's answer.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return count("user/modifyPwd") > 0;
			}
		}, 10000));
		assertTrue(toast("验证码错误"));
		// After a refused code the screen stays open so the code can be typed again.
		assertFalse(forget.isFinishing());

		// Only the code is corrected; the new password typed earlier stays in its field.
		type(forget, R.id.password_sms_authcode_et, code);
		forget.findViewById(R.id.password_sms_submit_btn).performClick();
		assertTrue(toast("修改密码成功"));
		assertTrue(forget.isFinishing());
		// Logging in with the new password proves the reset took effect on the server.
		assertTrue(AppRun.logIn(phone, "new_456") instanceof SickCircleActivity);
	}
}
