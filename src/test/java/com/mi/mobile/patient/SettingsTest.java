/*
 * Covers the settings and profile screens under Robolectric against the test backend, each test
 * using a fresh account from freshUser() so its changes do not leak into other tests.
 * openSettings() and openProfile() walk from the main screen's Person tab to the screen under
 * test. Edits are checked twice: in the backend's request log and on a reopened screen.
 * Asynchronous results are awaited through AppRun.waitFor, while checks made right after a click
 * rely on the screen reacting synchronously.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.mi.mobile.patient.act.ChangeMobileActivity;
import com.mi.mobile.patient.act.LogonActivity;
import com.mi.mobile.patient.act.TabMainActivity;
import com.mi.mobile.patient.act.more.AboutAppActivity;
import com.mi.mobile.patient.act.more.FeedbackActivity;
import com.mi.mobile.patient.act.more.PasswordModifyActivity;
import com.mi.mobile.patient.act.more.PersonInfoActivity;
import com.mi.mobile.patient.common.ChooseAreaActivity;
import com.mi.mobile.patient.widget.CustomListView;
import com.mi.mobile.patient.act.more.SettingActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.view.dialog.CommonDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings and profile: switches, about and feedback, change password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	/** A user of its own for each test (what a test changes stays with it), already in a disease circle. */
	static String freshUser() throws Exception {
		org.json.JSONObject user = AppRun.newUser("123456");
		// Joining a disease circle makes the log in land on the main screen. The account rather
		// than the id is returned because callers log in with it.
		AppRun.api("user/userAddDisease?diseaseId=dis1&diseaseName=&userID=" + user.getString("_id"), null);
		return user.getString("account");
	}

	/** From the main screen's Person tab to the settings screen. */
	static Activity openSettings(String account, String password) {
		final Activity main = AppRun.logIn(account, password);
		main.findViewById(R.id.tabmain_person_rb).performClick();
		// The wait's result is ignored; a missing entry shows up as a failing click below.
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return main.findViewById(R.id.more_setting_tv) != null;
			}
		}, 3000);
		main.findViewById(R.id.more_setting_tv).performClick();
		return AppRun.next(main, 3000);
	}

	static boolean toast(final String text) {
		return AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
	}

	/** From the main screen's Person tab to the profile screen, once the user's data has loaded. */
	static Activity openProfile(Activity main) {
		main.findViewById(R.id.tabmain_person_rb).performClick();
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return main.findViewById(R.id.more_personinfo_rl) != null;
			}
		}, 3000);
		main.findViewById(R.id.more_personinfo_rl).performClick();
		final Activity info = AppRun.next(main, 3000);
		// The tag list filling in marks that the profile data has arrived; tests read tag state
		// from its first child.
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return ((CustomListView) info.findViewById(R.id.re_attention)).getChildCount() > 0;
			}
		}, 10000);
		return info;
	}

	@Test
	public void editNickRegionTagAndAvatarAndSeeThemAfterReopening() throws Exception {
		final Activity main = AppRun.logIn(freshUser(), "123456");
		Activity info = openProfile(main);
		assertTrue(info instanceof PersonInfoActivity);
		// nick
		final String uid = PreferenceUtils.getInstance().getUserObjId();
		info.findViewById(R.id.re_name).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.getWindow().findViewById(R.id.tv_content1)).setText("新昵称");
		edit.getWindow().findViewById(R.id.tv_content_confirm).performClick();
		// The logged update must have a body beginning with the nick field before the test goes on
		// to the other edits.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return BackendServer.requests().toString().contains("user/" + uid + "/updateUser {\"userAlia");
			}
		}, 10000));
		// region, as the area chooser returns it
		info.findViewById(R.id.re_region).performClick();
		// The area chooser is started for a result. Answering that intent with receiveResult acts
		// as the chooser returning a province, city and district.
		Intent choose = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(ChooseAreaActivity.class.getName(), choose.getComponent().getClassName());
		Shadows.shadowOf(info).receiveResult(choose, Activity.RESULT_OK, new Intent()
				.putExtra("select_province", "广东省").putExtra("select_city", "深圳市").putExtra("select_district", "南山区"));
		// a tag
		CustomListView tags = (CustomListView) info.findViewById(R.id.re_attention);
		// The first tag's state is saved before the click, so the check after reopening expects it
		// flipped, whichever way it started.
		final boolean tagWasOn = tags.getChildAt(0).isSelected();
		tags.getChildAt(0).performClick();
		// avatar: pick a picture from the album, crop it
		info.findViewById(R.id.re_avatar).performClick();
		AppRun.pickAndCrop(info);
		// The four saves run asynchronously and may finish in any order. One check therefore waits
		// for the header upload, the photo field, the tag request and the province field together.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				String log = BackendServer.requests().toString();
				return log.contains("upload/header") && log.contains("\"photo\"") && log.contains("Tag?tagKey")
						&& log.contains("\"province\"");
			}
		}, 10000));
		// Finishing the profile and opening a new one makes the checks below read what the server
		// returns, not fields left over from the edits.
		info.finish();

		final Activity again = openProfile(main);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return "新昵称".equals(((TextView) again.findViewById(R.id.tv_name)).getText().toString())
						&& ((TextView) again.findViewById(R.id.tv_region)).getText().toString().contains("深圳市")
						&& ((CustomListView) again.findViewById(R.id.re_attention)).getChildAt(0).isSelected() == !tagWasOn;
			}
		}, 10000));
		// (?s) lets . cross line breaks in the joined log; the photo value must be non-empty.
		assertTrue(BackendServer.requests().toString().matches("(?s).*\"photo\":\"[^\"]+\".*"));
	}

	@Test
	public void changeTheBoundMobileWithACode() throws Exception {
		Activity info = openProfile(AppRun.logIn(freshUser(), "123456"));
		info.findViewById(R.id.tv_fxid).performClick();
		final Activity change = AppRun.next(info, 3000);
		assertTrue(change instanceof ChangeMobileActivity);
		final TextView tips = (TextView) change.findViewById(R.id.change_mobile_tips_tv);
		((EditText) change.findViewById(R.id.change_mobile_account_et)).setText("13900000004");
		change.findViewById(R.id.change_mobile_code_btn).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return "验证码已发送，请查收".equals(tips.getText().toString());
			}
		}, 10000));
		((EditText) change.findViewById(R.id.change_mobile_code_et)).setText("000000".equals(BackendServer.authCode("13900000004")) ? "111111" : "000000");
		((EditText) change.findViewById(R.id.change_mobile_password_et)).setText("123456");
		// The code typed above always differs from the real one: if the server's code is 000000
		// the test types 111111, otherwise 000000.
		change.findViewById(R.id.change_mobile_register_btn).performClick();
		// The wrong code is refused at once, with no wait, through the tips text.
		assertEquals(change.getString(R.string.register_authcode_wrong), tips.getText().toString());

		((EditText) change.findViewById(R.id.change_mobile_code_et)).setText(BackendServer.authCode("13900000004"));
		change.findViewById(R.id.change_mobile_register_btn).performClick();
		assertTrue(toast("修改成功"));
		// The new number logs in with the old password, which shows the binding changed on the
		// server.
		assertTrue(AppRun.logIn("13900000004", "123456") instanceof TabMainActivity);
	}

	@Test
	public void aSwitchIsKeptAfterReopening() throws Exception {
		Activity setting = openSettings(freshUser(), "123456");
		assertTrue(setting instanceof SettingActivity);
		final ImageView info = (ImageView) setting.findViewById(R.id.setting_2_iv);
		// The switch state is read as the resource id its drawable was created from; the wait ends
		// once that id changes.
		final int before = Shadows.shadowOf(info.getDrawable()).getCreatedFromResId();
		info.performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return Shadows.shadowOf(info.getDrawable()).getCreatedFromResId() != before;
			}
		}, 10000));
		setting.finish();
		// A newly built settings screen must show the same drawable as the old screen's current
		// one. The save request in the log shows the choice was also sent to the server.
		Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ImageView infoAgain = (ImageView) again.findViewById(R.id.setting_2_iv);
		assertEquals(Shadows.shadowOf(info.getDrawable()).getCreatedFromResId(),
				Shadows.shadowOf(infoAgain.getDrawable()).getCreatedFromResId());
		assertTrue(BackendServer.requests().toString().contains("/save {\"personSetting\""));
	}

	@Test
	public void aboutThenFeedbackIsSentAndAnEmptyOneRefused() throws Exception {
		Activity setting = openSettings(freshUser(), "123456");
		setting.findViewById(R.id.setting_5_rl).performClick();
		Activity about = AppRun.next(setting, 3000);
		assertTrue(about instanceof AboutAppActivity);
		about.findViewById(R.id.about_item_2_rl).performClick();
		Activity feedback = AppRun.next(about, 3000);
		assertTrue(feedback instanceof FeedbackActivity);
		// Empty feedback is refused at once with a toast, so no wait is needed here.
		feedback.findViewById(R.id.common_navbar_right_tv).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_et)).setText("希望增加用药提醒");
		feedback.findViewById(R.id.common_navbar_right_tv).performClick();
		assertTrue(toast("“非常感谢您提出的宝贵意见"));
		assertTrue(BackendServer.requests().toString().contains("app/feedback"));
	}

	@Test
	public void changePasswordWithTheRightOldOneThenLogInAgain() throws Exception {
		String account = freshUser();
		Activity setting = openSettings(account, "123456");
		setting.findViewById(R.id.setting_4_rl).performClick();
		Activity modify = AppRun.next(setting, 3000);
		assertTrue(modify instanceof PasswordModifyActivity);
		((EditText) modify.findViewById(R.id.password_modify_old_et)).setText("111111");
		((EditText) modify.findViewById(R.id.password_modify_new_et)).setText("abc1234");
		// This first attempt, with 111111 as the old password, is refused at once with
		// register_password_check.
		modify.findViewById(R.id.password_modify_submit_btn).performClick();
		assertEquals(modify.getString(R.string.register_password_check), ShadowToast.getTextOfLatestToast());

		((EditText) modify.findViewById(R.id.password_modify_old_et)).setText("123456");
		modify.findViewById(R.id.password_modify_submit_btn).performClick();
		// After a successful change the app shows a CommonDialog. Its only button leads to log in,
		// where the new password must then work.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		}, 10000));
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.dlg_sure_btn_only).performClick();
		Intent next = Shadows.shadowOf(modify).getNextStartedActivity();
		assertEquals(LogonActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppRun.logIn(account, "abc1234") instanceof TabMainActivity);
	}
}
