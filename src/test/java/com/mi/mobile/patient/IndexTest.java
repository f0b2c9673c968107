/*
 * Robolectric tests that drive the index tab of the logged-in main screen against a local backend
 * and assert on screen text, toasts, popups, alarms, notifications and the backend's request log.
 * Each test logs in through AppRun and taps real views, then polls with AppRun.waitFor, because
 * answers arrive from background work. The private helpers share one pattern: gather text from a
 * view tree, or scan the request log, until a substring shows up or ten seconds pass. The server
 * is started once for the class, and AppRun.settle runs after every test.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mi.mobile.patient.act.search.SearchIndexActivity;
import com.mi.mobile.patient.act.search.SearchIndexMoreActivity;
import com.mi.mobile.patient.act.successcase.BBSPublishActivity;
import com.mi.mobile.patient.act.successcase.CaseLiveActivity;
import com.mi.mobile.patient.act.successcase.SuccessfulCaseDetailActivity;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.presenter.data.CaseData;
import com.mi.mobile.patient.service.AlarmBroadcastReceiver;
import com.mi.mobile.patient.widget.ImageCycleView;

import com.yunva.live.sdk.YunvaLive;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The index tab: successful cases (articles, sign up, forum, live room), patient stories, medical news, articles, index search. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	private static boolean has(Activity act, String text) {
		// Substring match against every text AppRun gathers from the activity, so a short word
		// also matches any longer text that contains it.
		for (String s : AppRun.texts(act)) {
			if (s.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void waitText(final Activity act, final String text) {
		// Polls for up to 10000 ms and fails with the awaited text as the message, so a failed run
		// names what never appeared.
		assertTrue(text, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return has(act, text);
			}
		}, 10000));
	}

	private static void waitRequest(final String part) {
		assertTrue(part, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// The whole request log is scanned on each poll and a substring of any request
				// line counts, so the part must be specific enough (path plus query) to pick out
				// the call under test.
				for (String r : BackendServer.requests()) {
					if (r.contains(part)) {
						return true;
					}
				}
				return false;
			}
		}, 10000));
	}

	private static void waitToast(final String text) {
		assertTrue(text, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// Only the latest toast is compared, so a different toast shown later hides an
				// earlier match.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
	}

	private static View popup() {
		// Takes whatever popup the application shadow saw last, so the caller's click that opens
		// the popup must come right before this call.
		PopupWindow w = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w.getContentView();
	}

	/** Logs in and shows the given page of the index tab (0 cases, 1 stories, 2 news). */
	private static Activity indexPage(int page) {
		// Every index test starts from a fresh log-in with the same seeded account; the page index
		// picks a child of the navigation group by position.
		Activity main = AppRun.logIn("13800000001", "123456");
		((ViewGroup) main.findViewById(R.id.rg_nav_content)).getChildAt(page).performClick();
		return main;
	}

	/** Opens the successful case with the given id from the case grid of the index tab. */
	private static Activity openCase(String caseId) {
		Activity main = indexPage(0);
		final GridView grid = (GridView) main.findViewById(R.id.case_gridview);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// More than one item is required, not just a non-empty adapter, so the grid counts
				// as loaded only once the backend's cases have arrived.
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 1;
			}
		}, 10000));
		// The scan does not stop at a match, so a duplicated id would be clicked twice; an id that
		// is absent clicks nothing, and the activity type check below then fails.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (caseId.equals(((CaseData) grid.getAdapter().getItem(i)).getRemoteId())) {
				grid.performItemClick(null, i, i);
			}
		}
		Activity detail = AppRun.next(main, 5000);
		assertTrue(detail instanceof SuccessfulCaseDetailActivity);
		return detail;
	}

	/** Clicks the row of an XListView (position 0 is its header) whose text contains the given words. */
	private static void clickRow(ListView list, String text) {
		// Only children that are laid out are searched, so a row scrolled off screen is reported
		// as missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(list.getChildAt(i), texts);
			// The joined list text, e.g. "[title, date]", is searched, so the words may span parts
			// of one text view but not two.
			if (texts.toString().contains(text)) {
				// Child indexes count from the first visible row, header included; with first
				// visible position 0 and a match at child 2, position 2 is clicked.
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void collect(View v, List<String> out) {
		// Depth-first and parent before children, so texts come in layout order; EditText and
		// Button are TextViews and are collected too.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void successfulCaseArticleSignUpForumAndLiveRoom() {
		Activity detail = openCase("sc1");
		waitText(detail, "刘阿姨");
		// an article of the case
		detail.findViewById(R.id.case_detail_mid_layout).performClick();
		ListView list = (ListView) detail.findViewById(R.id.case_detail_listview);
		// The row is built fresh from the adapter instead of taken from the screen, so its click
		// listener can be reached without layout.
		list.getAdapter().getView(0, null, list).findViewById(R.id.casedetail_doc_item_rl).performClick();
		Intent article = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		assertTrue(article.getStringExtra("web_url").contains("doc1"));
		// sign up: the backend records it and the live-start reminder is set
		detail.findViewById(R.id.case_top_show_btn).performClick();
		// Joining is checked on the backend first; the reminder is only waited for after that.
		waitRequest("/joinCase?caseId=sc1");
		final ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) detail.getSystemService(Context.ALARM_SERVICE));
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return alarms.peekNextScheduledAlarm() != null;
			}
		}, 10000));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The trigger time must match to the millisecond, so any change to how the reminder time
		// is derived shows up here.
		assertEquals(1458473400000L, alarm.getTriggerAtMs());
		// The pending intent of the alarm must carry the case id, which the receiver later uses to
		// open that case.
		assertEquals("sc1", Shadows.shadowOf(alarm.operation).getSavedIntent().getStringExtra("case_id"));
		// the forum: a post without a title is refused, one with a title is listed
		detail.findViewById(R.id.case_detail_right_layout).performClick();
		waitText(detail, "请问靶向药的皮疹怎么缓解");
		detail.findViewById(R.id.case_detail_bottom).performClick();
		Activity publish = AppRun.next(detail, 3000);
		assertTrue(publish instanceof BBSPublishActivity);
		((EditText) publish.findViewById(R.id.bbs_publish_content_et)).setText("化疗期间能吃靶向药吗");
		publish.findViewById(R.id.common_navbar_right_tv).performClick();
		// Asserted without a wait: refusing a post with no title must happen at once on the tap,
		// before any request is sent.
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.bbs_publish_title_et)).setText("化疗与靶向药同服");
		publish.findViewById(R.id.common_navbar_right_tv).performClick();
		waitToast("发布成功");
		// Robolectric does not route results between activities, so the result the publish screen
		// set is handed to the detail screen by hand.
		Shadows.shadowOf(detail).receiveResult(publish.getIntent(), Activity.RESULT_OK, Shadows.shadowOf(publish).getResultIntent());
		waitText(detail, "化疗与靶向药同服");
		// the live room of a case that is on air: the message shows at once and the live service gets it
		Activity live = openCase("sc2");
		waitText(live, "陈女士");
		live.findViewById(R.id.case_top_show_btn).performClick();
		final Activity room = AppRun.next(live, 5000);
		assertTrue(room instanceof CaseLiveActivity);
		((EditText) room.findViewById(R.id.live_sdk_edit_message)).setText("刘阿姨您好");
		room.findViewById(R.id.live_sdk_btn_send).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// Exactly one copy is required, so a message echoed back by the live service must
				// not be shown a second time.
				return Collections.frequency(AppRun.texts(room), "刘阿姨您好") == 1;
			}
		}, 10000));
		// The last text the live SDK received ends with the message after a sender prefix and a
		// colon.
		assertTrue(YunvaLive.ROOM_TEXTS.get(YunvaLive.ROOM_TEXTS.size() - 1).endsWith(": 刘阿姨您好"));
		// the live service knows the user by his own account, not by the placeholder 123
		assertNotEquals(Long.valueOf(123), YunvaLive.getInstance().getUserInfo().getYunvaId());
	}

	@Test
	public void patientStoriesFilteredByDisease() {
		final Activity main = indexPage(1);
		waitText(main, "陪妈妈走过化疗的日子");
		main.findViewById(R.id.story_filter_btn).performClick();
		View filter = popup();
		// the user's disease and the first story tag (codeCfg storyTag)
		((ViewGroup) filter.findViewById(R.id.help_sickcase_select_zone_listview)).getChildAt(0).performClick();
		((ViewGroup) filter.findViewById(R.id.help_tag_select_zone_listview)).getChildAt(0).performClick();
		filter.findViewById(R.id.help_input_tag_sure).performClick();
		// The exact query string pins the order and values of the filter parameters the story list
		// sends, including an empty lastId for the first page.
		waitRequest("docType=4&lastId=&pageSize=10&searchStr=&diseaseId=dis1&tag=1");
		// The unfiltered story must disappear first; only then is the matching story checked, so
		// the test cannot pass on the old list.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return !has(main, "陪妈妈走过化疗的日子");
			}
		}, 10000));
		assertTrue(has(main, "我与肺癌抗争的五年"));
	}

	@Test
	public void medicalNewsWithBannersOpenABanner() {
		Activity main = indexPage(2);
		waitText(main, "新型免疫疗法获批上市");
		final ListView list = (ListView) main.findViewById(R.id.medicalnews_list);
		// A one-element array lets the anonymous check hand the pager it found back to the test.
		final ViewPager[] found = new ViewPager[1];
		// the banners come from their own task (started at log in); the list shows the fallback banner till then
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				ImageCycleView banner = null;
				for (int i = 0; i < list.getChildCount() && banner == null; i++) {
					banner = (ImageCycleView) list.getChildAt(i).findViewById(R.id.cycle_banner_view);
				}
				// The banner's first child is taken to be its ViewPager.
				found[0] = banner == null ? null : (ViewPager) banner.getChildAt(0);
				// Two pages are awaited so the fallback banner, shown before the banner task ends,
				// is not mistaken for the real one.
				return found[0] != null && found[0].getAdapter().getCount() == 2;
			}
		}, 10000);
		ViewPager pager = found[0];
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		Activity web = AppRun.next(main, 3000);
		assertTrue(web instanceof WebDetailActivity);
		assertEquals("doc5", web.getIntent().getStringExtra("remote_id"));
		waitText(web, "新型免疫疗法获批上市");
	}

	@Test
	public void readAnArticleCollectAndShareIt() {
		Activity main = indexPage(1);
		waitText(main, "我与肺癌抗争的五年");
		clickRow((ListView) main.findViewById(R.id.story_list), "我与肺癌抗争的五年");
		Activity web = AppRun.next(main, 3000);
		assertTrue(web instanceof WebDetailActivity);
		web.findViewById(R.id.common_nvbar_right_iv).performClick();
		// The menu popup opened by the right icon is looked up again for each tap, since every tap
		// opens a new one.
		popup().findViewById(R.id.collect_item_id).performClick();
		waitToast("收藏成功");
		// Collecting must reach the backend as an interact call for this document, not just show
		// the toast.
		waitRequest("/interact?id=doc7&type=2&stamp=10");
		web.findViewById(R.id.common_nvbar_right_iv).performClick();
		popup().findViewById(R.id.share_item_id).performClick();
		// The share item opens a second popup, and popup now returns that one.
		popup().findViewById(R.id.forward_item_dynamic).performClick();
		Dialog forward = ShadowDialog.getLatestDialog();
		((EditText) forward.findViewById(R.id.forwardSayId)).setText("推荐大家看看");
		forward.findViewById(R.id.forward_send).performClick();
		waitToast("转发成功");
		// The text typed in the forward dialog must appear in a request sent to the backend.
		waitRequest("推荐大家看看");
	}

	@Test
	public void indexSearchMatchingAndNotMatchingThenMore() {
		Activity main = indexPage(0);
		main.findViewById(R.id.case_search_iv).performClick();
		Activity search = AppRun.next(main, 3000);
		assertTrue(search instanceof SearchIndexActivity);
		((EditText) search.findViewById(R.id.search_input_et)).setText("没有这个词");
		search.findViewById(R.id.search_event_tv).performClick();
		// A word with no match must give the empty-state text before the real search is tried.
		waitText(search, "暂无数据信息");
		((EditText) search.findViewById(R.id.search_input_et)).setText("肺癌");
		search.findViewById(R.id.search_event_tv).performClick();
		waitText(search, "新型免疫疗法获批上市");
		// the "more" link closes the news section (the list is longer than the screen)
		ListView list = (ListView) search.findViewById(R.id.data_mlv);
		View more = null;
		// Each row is built through the adapter rather than read from the screen, since rows past
		// the screen are not children of the list.
		for (int i = 0; i < list.getAdapter().getCount() && more == null; i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> texts = new ArrayList<String>();
			collect(row, texts);
			// Exact equality here, unlike has, so only the row whose text is exactly the more link
			// is used.
			more = texts.contains("查看更多医讯搜索结果") ? row.findViewById(R.id.name) : null;
		}
		more.performClick();
		Activity all = AppRun.next(search, 3000);
		assertTrue(all instanceof SearchIndexMoreActivity);
		waitText(all, "肺癌免疫治疗不良反应管理共识发布");
		// The more screen lists news only, so a story that matches the same word must not be on
		// it.
		assertFalse(has(all, "我与肺癌抗争的五年"));
	}

	/** A user who was on the 医讯 page logs in again and filters 成功病案 by his disease: only its cases are listed. */
	@Test
	public void afterLoggingInAgainTheDiseaseFilterFiltersTheCases() {
		// Leaving the user on the news page before logging in again checks that the case filter
		// works after a fresh log-in that did not start on the cases page.
		waitText(indexPage(2), "新型免疫疗法获批上市");
		final Activity main = AppRun.logIn("13800000001", "123456");
		waitText(main, "陈女士");
		main.findViewById(R.id.case_disease_tv).performClick();
		View filter = popup();
		// The case filter shows diseases only; its tag zone must stay hidden.
		assertEquals(View.GONE, filter.findViewById(R.id.help_tag_select_zone_ll).getVisibility());
		((ViewGroup) filter.findViewById(R.id.help_sickcase_select_zone_listview)).getChildAt(0).performClick();
		filter.findViewById(R.id.help_input_tag_sure).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return !has(main, "陈女士");
			}
		}, 10000));
		assertTrue(has(main, "刘阿姨"));
	}

	/** Two live reminders go off, one after the other, and the user taps the notification: it opens the later case. */
	@Test
	public void theNotificationOfTwoLiveRemindersOpensTheLaterCase() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The receiver is called directly with two alarm intents, one after the other, as the
		// alarm service would deliver them.
		new AlarmBroadcastReceiver().onReceive(app, new Intent("Action.Alarm").putExtra("case_id", "sc1").putExtra("room_id", "79001"));
		new AlarmBroadcastReceiver().onReceive(app, new Intent("Action.Alarm").putExtra("case_id", "sc2").putExtra("room_id", "79002"));
		// Both reminders are read back under the one notification id 100, where the later one is
		// expected.
		Notification shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
		// Firing the content intent lets the shadow application record the activity it starts.
		shown.contentIntent.send();
		Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SuccessfulCaseDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("sc2", opened.getStringExtra("case_id"));
	}
}
