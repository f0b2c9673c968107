package com.mi.mobile.patient;

import android.app.Activity;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mi.mobile.patient.act.AppIntroActivity;
import com.mi.mobile.patient.act.AppLoadingActivity;
import com.mi.mobile.patient.act.LogonActivity;
import com.mi.mobile.patient.act.SickCircleActivity;
import com.mi.mobile.patient.act.TabMainActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: splash routing, log in with phone and password, tourist log in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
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
		Activity splash = Robolectric.buildActivity(AppLoadingActivity.class).setup().get();
		Activity intro = AppRun.next(splash, 5000);
		assertTrue(intro instanceof AppIntroActivity);
		intro.findViewById(R.id.skip_app_tv).performClick();
		assertTrue(AppRun.next(intro, 3000) instanceof LogonActivity);
		assertFalse(PreferenceUtils.getInstance().isShowIntro());
	}

	@Test
	public void logInWithPhoneAndPasswordOpensMainScreenAndChat() {
		Activity main = AppRun.logIn("13800000001", "123456");
		assertTrue(main instanceof TabMainActivity);
		assertEquals(PreferenceUtils.getInstance().getUserObjId(), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void wrongPasswordIsRefused() {
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) logon.findViewById(R.id.logon_account_et)).setText("13800000001");
		((EditText) logon.findViewById(R.id.logon_password_et)).setText("654321");
		logon.findViewById(R.id.logon_submit_btn).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 10000));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(AppRun.next(logon, 500));
	}

	@Test
	public void touristLogInSkipsChatAndOpensTheGuide() {
		Activity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		logon.findViewById(R.id.tourist_rl).performClick();
		Activity next = AppRun.next(logon, 10000);
		assertEquals(5, PreferenceUtils.getInstance().getLogonType());
		assertTrue(next instanceof SickCircleActivity || next instanceof TabMainActivity);
	}
}
