/*
 * Drives the love bean screens end to end under Robolectric against the backend started once for
 * the class. Each test creates its own user, uses AppRun.api so the server awards or takes beans,
 * and then opens a screen through open(), which logs in and clicks an entry of the Person tab.
 * row() and find() locate a list row by its exact text, so single items of the bean history or
 * task list can be read and clicked. waitText() checks what the screen shows and balance() checks
 * what the server holds.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mi.mobile.patient.act.help.HelpInfoDetailActivity;
import com.mi.mobile.patient.act.more.LoveBeanActivity;
import com.mi.mobile.patient.act.more.LoveBeanFundDetailActivity;
import com.mi.mobile.patient.act.more.TaskListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Love beans: balance and history, bean tasks and their rewards. */
@RunWith(RobolectricTestRunner.class)
public class LoveBeanTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void balanceAndHistoryAfterEarningAndSpendingBeans() throws Exception {
		JSONObject u = AppRun.newUser("123456");
		String uid = u.getString("_id");
		JSONObject vo = new JSONObject().put("userId", uid);
		// the server rewards a help request and a medical record; beans given to a fund are spent
		String helpId = AppRun.api("help/saveHelp", new JSONObject().put("title", "复查前要注意什么").put("content", "想了解一下")
				.put("userVo", vo).toString()).getJSONObject("helpInfo").getString("_id");
		AppRun.api("cases/saveCases", new JSONObject().put("title", "3月复查").put("userVo", vo).toString());
		// Spends 3 beans on a fund project. With the 2 and 5 rewarded above, the balance of 24
		// asserted below works out to a starting balance of 20 + 2 + 5 − 3.
		AppRun.api("pay/" + uid + "/payBeanType?projectNo=P201603010001&totalFee=3", null);

		Activity beans = open(u, R.id.more_lovebean_tv);
		assertTrue(beans instanceof LoveBeanActivity);
		// The history arrives asynchronously, so waiting for the donation entry's text first means
		// the balance and rows below are read only once the list is filled.
		waitText(beans, "爱心捐赠");
		assertEquals("24", ((TextView) beans.findViewById(R.id.love_bean_balance)).getText().toString());
		assertEquals("-3", text(row(beans, "爱心捐赠"), R.id.love_bean_item_sigle_count));
		assertEquals("+5", text(row(beans, "上传病历"), R.id.love_bean_item_sigle_count));
		assertEquals("+2", text(row(beans, "发布求助"), R.id.love_bean_item_sigle_count));

		// The help row's detail link must open that same help request, so the started intent has
		// to carry the id that saveHelp returned.
		row(beans, "发布求助").findViewById(R.id.love_bean_item_detail).performClick();
		Intent help = Shadows.shadowOf(beans).getNextStartedActivity();
		assertEquals(HelpInfoDetailActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(helpId, help.getStringExtra("remote_id"));

		row(beans, "爱心捐赠").findViewById(R.id.love_bean_item_detail).performClick();
		Activity fund = AppRun.next(beans, 5000);
		assertTrue(fund instanceof LoveBeanFundDetailActivity);
		waitText(fund, "受益人：张建国");
		assertTrue(AppRun.texts(fund).contains("项目：帮助肺癌患者老张渡过难关"));
		assertTrue(AppRun.texts(fund).contains("-3"));
	}

	@Test
	public void claimAFinishedTaskButNotAnUnfinishedOne() throws Exception {
		JSONObject u = AppRun.newUser("123456");
		String uid = u.getString("_id");
		String helpId = AppRun.api("help/saveHelp", new JSONObject().put("title", "求助").put("userVo", new JSONObject().put("userId", uid))
				.toString()).getJSONObject("helpInfo").getString("_id");

		Activity tasks = open(u, R.id.more_task_tv);
		assertTrue(tasks instanceof TaskListActivity);
		waitText(tasks, "加入一个疾病圈");
		// The profile task was never done, so its row reads 未完成 and hides its claim button.
		View open = row(tasks, "完善个人资料");
		assertEquals("未完成", text(open, R.id.task_item_status_tv));
		assertEquals(View.GONE, open.findViewById(R.id.task_item_pick_tv).getVisibility());

		// Joining a circle already happened in open(), so this task can be claimed. The claim
		// shows a popup with the 5 beans won, and the server balance becomes 20 + 2 (help request)
		// + 5 = 27.
		row(tasks, "加入一个疾病圈").findViewById(R.id.task_item_pick_tv).performClick();
		waitText(tasks, "已完成");
		PopupWindow got = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(got.isShowing());
		assertEquals("5爱心豆", text(got.getContentView(), R.id.lovebean_get_num_tv));
		assertEquals(27, balance(uid));

		// the help request is gone before its reward is claimed: the server refuses, the row keeps its button
		AppRun.api("help/deleteHelp/" + helpId, "{}");
		final View help = row(tasks, "发布一次求助");
		help.findViewById(R.id.task_item_pick_tv).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return "任务尚未完成".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		// The refused claim changes nothing: the button stays and the server balance is still 27,
		// which also shows that deleting the help request did not take back its 2 beans.
		assertEquals(View.VISIBLE, help.findViewById(R.id.task_item_pick_tv).getVisibility());
		assertEquals(27, balance(uid));
	}

	/** Logs the user in and opens an entry of the Person tab of the main screen. */
	private static Activity open(JSONObject u, int entry) throws Exception {
		// a member of a disease circle, so the log in goes to the main screen
		AppRun.api("user/userAddDisease?diseaseId=dis1&diseaseName=&userID=" + u.getString("_id"), null);
		final Activity main = AppRun.logIn(u.getString("account"), "123456");
		main.findViewById(R.id.tabmain_person_rb).performClick();
		// the tab shows the balance once the user's profile has arrived
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return ((TextView) main.findViewById(R.id.more_lovebean_num_tv)).getText().toString().startsWith("爱心豆");
			}
		}, 10000));
		main.findViewById(entry).performClick();
		return AppRun.next(main, 5000);
	}

	private static int balance(String uid) throws Exception {
		// Reads the balance straight from the server's user record, independent of what any screen
		// shows.
		return AppRun.api("user/" + uid + "/userInfo", null).getJSONObject("user").getInt("loveBean");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The text itself is the assertion message, so a failure names what never appeared within the
	 * 10 s.
	 */
	private static void waitText(final Activity act, final String text) {
		assertTrue(text, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return AppRun.texts(act).contains(text);
			}
		}, 10000));
	}

	/** The list row that shows the text. */
	private static View row(Activity act, String text) {
		// Climbs from the matching text view to the child directly under the list, which is the
		// whole row. The text must be on screen inside an AdapterView, or the climb fails.
		View v = find(act.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Depth-first search in child order for a TextView whose whole text equals the given one. It
	 * returns the first match, or null when there is none.
	 */
	private static View find(View v, String text) {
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
