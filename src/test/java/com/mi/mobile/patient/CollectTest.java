/*
 * Drives the favourites screens under Robolectric against a local test server. Each test makes a
 * fresh user, collects items through the server's API, then walks from the main screen's person
 * tab into the favourites hub and from there into each list. The helpers share one static user id,
 * sUid: newUser sets it, and collect and the delete-request check read it, so newUser must run
 * before any collect call. Each list opens from the hub as its own screen, so list views and empty
 * tips are looked up in that screen, not in the hub.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.mobile.patient.act.collect.CollectHelpActivity;
import com.mi.mobile.patient.act.collect.MainCollectActivity;
import com.mi.mobile.patient.act.dynamic.DynamicDetailActivity;
import com.mi.mobile.patient.act.help.HelpInfoDetailActivity;
import com.mi.mobile.patient.act.webview.WebDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.mi.mobile.patient.HelpTest.last;
import static com.mi.mobile.patient.HelpTest.othersHelp;
import static com.mi.mobile.patient.HelpTest.row;
import static com.mi.mobile.patient.HelpTest.rows;
import static com.mi.mobile.patient.HelpTest.waitRow;
import static com.mi.mobile.patient.HelpTest.waitRowGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Favourites (我的收藏): the hub's counts, the lists, opening an item, un-collecting by swipe. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@BeforeClass
	public static void server() {
		// Runs once before any test, since every newUser and collect call goes to this server.
		AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void hubCountsAndListsAfterCollectingAHelpAPostAndAnArticle() throws Exception {
		// othersHelp's array is used as an id at index 0, which collect takes, and as the row text
		// at index 1, which the lists are searched for.
		String[] help = othersHelp("收藏的求助");
		Activity main = newUser();
		// Stamps 7, 6 and 1 land under the hub's _8, _7 and _12 rows respectively, as the count
		// assertions below check; the _1 row stays at 0.
		collect(help[0], 7);
		collect("dy2", 6);
		collect("doc5", 1); // 资讯 (docType 3): the 医学资讯 list

		Activity hub = hub(main);
		assertEquals("1", count(hub, R.id.fragment_collect_8_right_tv));
		assertEquals("1", count(hub, R.id.fragment_collect_7_right_tv));
		assertEquals("1", count(hub, R.id.fragment_collect_12_right_tv));
		assertEquals("0", count(hub, R.id.fragment_collect_1_right_tv));

		// each list holds its item, and a row opens the item's screen
		ListView lv = list(hub, R.id.fragment_collect_8_rl);
		waitRow(lv, R.id.tabmain_dynamic_item_2_content_tv, help[1]);
		assertTrue(open(lv, 0) instanceof HelpInfoDetailActivity);

		lv = list(hub, R.id.fragment_collect_7_rl);
		waitRow(lv, R.id.tabmain_dynamic_item_2_content_tv, "分享一个康复食谱：山药小米粥，养胃又好消化。");
		assertTrue(open(lv, 0) instanceof DynamicDetailActivity);

		lv = list(hub, R.id.fragment_collect_12_rl);
		waitRow(lv, R.id.story_item_title_tv, "新型免疫疗法获批上市");
		assertTrue(open(lv, 0) instanceof WebDetailActivity);

		// an empty list shows the empty tip
		lv = list(hub, R.id.fragment_collect_6_rl);
		// The list's context is the screen that list() opened, so the empty tip is looked up there
		// and not in the hub.
		final Activity hospitals = (Activity) lv.getContext();
		final View empty = hospitals.findViewById(R.id.common_empty_rl);
		// The tip is polled for up to 10 seconds because it shows only once the list's load has
		// finished.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return empty.isShown();
			}
		}, 10000));
		assertEquals("暂无内容", ((TextView) hospitals.findViewById(R.id.common_empty_tv)).getText().toString());
		assertEquals(0, rows(lv));
	}

	@Test
	public void uncollectBySwipeDropsTheListAndTheCount() throws Exception {
		String[] a = othersHelp("收藏一"), b = othersHelp("收藏二");
		Activity main = newUser();
		collect(a[0], 7);
		collect(b[0], 7);
		Activity hub = hub(main);
		assertEquals("2", count(hub, R.id.fragment_collect_8_right_tv));
		ListView lv = list(hub, R.id.fragment_collect_8_rl);
		waitRow(lv, R.id.tabmain_dynamic_item_2_content_tv, a[1]);
		waitRow(lv, R.id.tabmain_dynamic_item_2_content_tv, b[1]);

		// swipe the row open and tap 删除
		int at = HelpTest.texts(lv, R.id.tabmain_dynamic_item_2_content_tv).indexOf(a[1]);
		// The test does not assume the rows follow collect order: it first finds the index of a's
		// text, then clicks the view reading exactly 删除 inside that row.
		withText(row(lv, at), "删除").performClick();
		waitRowGone(lv, R.id.tabmain_dynamic_item_2_content_tv, a[1]);
		assertEquals(1, rows(lv));
		// The server must have received the delete for a's id with type 7, the same number that
		// collect used as the stamp for it.
		assertTrue(last("GET /api/user/" + sUid + "/delUserMark").contains("markIds=" + a[0] + "&type=7"));
		// The hub is reopened so its count is read afresh, and it must drop from 2 to 1.
		assertEquals("1", count(hub(main), R.id.fragment_collect_8_right_tv));
	}

	// ---------------------------------------------------------------- helpers

	private static String sUid;

	/** A new user (with a disease circle) logged in through the log in screen: the main screen. */
	private static Activity newUser() throws Exception {
		JSONObject u = AppRun.newUser("123456");
		// Kept in sUid for collect, the delete-request path and the helpers called after this one.
		sUid = u.getString("_id");
		AppRun.api("user/userAddDisease?userID=" + sUid + "&diseaseId=dis1", null);
		return AppRun.logIn(u.getString("account"), "123456");
	}

	/** Collected earlier through the item's own screen (the collect buttons are covered with their screens). */
	private static void collect(String id, int stamp) throws Exception {
		// Asserting a result of 200 stops the test here when a collect fails, instead of at a
		// count assertion later.
		assertEquals(200, AppRun.api("marklink/" + sUid + "/interact?id=" + id + "&type=2&stamp=" + stamp, null).getInt("result"));
	}

	/** 我的 tab, then 我的收藏. */
	private static Activity hub(Activity main) {
		main.findViewById(R.id.tabmain_person_rb).performClick();
		HelpTest.idle(100);
		BaseApplication.getCollectNumHM().clear(); // counts of an earlier test's user (a static of the app)
		main.findViewById(R.id.more_collect_tv).performClick();
		// The screen started by the tap must be the favourites hub within 5 seconds.
		Activity hub = AppRun.next(main, 5000);
		assertTrue(hub instanceof MainCollectActivity);
		final Activity h = hub;
		// The hub is returned once the _1 count shows digits, which is taken as the sign that its
		// counts have arrived. The wait's result is not asserted, so a timeout shows up later at a
		// count assertion.
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return count(h, R.id.fragment_collect_1_right_tv).matches("\\d+");
			}
		}, 10000);
		return hub;
	}

	private static String count(Activity hub, int id) {
		return ((TextView) hub.findViewById(id)).getText().toString();
	}

	/** Opens one of the hub's lists; its SwipeMenuListView. */
	private static ListView list(Activity hub, int rowId) {
		hub.findViewById(rowId).performClick();
		// collect_mlv is looked up in the newly started screen, which is why callers reach that
		// screen through lv.getContext().
		return (ListView) AppRun.next(hub, 5000).findViewById(R.id.collect_mlv);
	}

	/** Taps data row i of a list; the screen it opens. */
	private static Activity open(ListView lv, int i) {
		// Header rows come before data rows in the adapter. For example, data row 0 in a list with
		// one header is adapter position 1.
		int pos = i + lv.getHeaderViewsCount();
		// The row view is built from the adapter and passed with its position and id, as a real
		// tap would supply them.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
		return AppRun.next((Activity) lv.getContext(), 5000);
	}

	/** The view in a tree that shows the given text. */
	private static View withText(View v, String s) {
		// A depth-first search with an exact text match, where the first match wins. It returns
		// null when no view in the tree matches.
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), s);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
