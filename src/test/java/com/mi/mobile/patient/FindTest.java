/*
 * Robolectric tests that drive the patient app's Find and search screens against the backend
 * server that server() starts once per class. Each test logs in through AppRun, clicks views,
 * polls for a condition, and then checks both the texts on screen and the request strings
 * BackendServer recorded. The helpers build on each other: openFind and open reach a screen
 * through AppRun.next, shows and scrolledTo poll for a text, filter and pickCity work the list
 * screens' popup, and rowAt, clickRow and row find a list row by the text it shows. newUser
 * registers fresh accounts through the API for tests that add or need their own data.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mi.mobile.patient.act.more.FindActivity;
import com.mi.mobile.patient.act.search.MDocActivity;
import com.mi.mobile.patient.act.search.MHospitalActivity;
import com.mi.mobile.patient.act.search.SearchChatActivity;
import com.mi.mobile.patient.act.search.SearchChatMoreActivity;
import com.mi.mobile.patient.act.search.SearchFindActivity;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.common.CitiesChooseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Find and search: knowledge lists, knowledge search, chat search. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

	/**
	 * Runs once before any test of the class, so every test talks to the same server instance.
	 */
	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/**
	 * Runs after every test, pass or fail, before the next test logs in again.
	 */
	@After
	public void settle() {
		AppRun.settle();
	}

	/** Logs in, then Person tab → 发现. */
	static Activity openFind(String account) {
		// Every account used here shares this password; newUser registers its accounts with it
		// too.
		final Activity main = AppRun.logIn(account, "123456");
		main.findViewById(R.id.tabmain_person_rb).performClick();
		// The Person tab fills in after the click, so this polls up to 3000 ms for more_find_tv.
		// The result is not asserted, so a missing view shows up as a NullPointerException on the
		// click below.
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return main.findViewById(R.id.more_find_tv) != null;
			}
		}, 3000);
		main.findViewById(R.id.more_find_tv).performClick();
		// AppRun.next hands back the screen started from main within 3000 ms; the instanceof check
		// fails the test if it is anything but FindActivity.
		Activity find = AppRun.next(main, 3000);
		assertTrue(find instanceof FindActivity);
		return find;
	}

	/** Clicks a view of the screen and brings up the screen it starts. */
	static Activity open(Activity from, int id) {
		// The id must exist on the screen: findViewById returns null otherwise, and the click
		// throws.
		from.findViewById(id).performClick();
		return AppRun.next(from, 3000);
	}

	/** Waits until the screen shows (or, with shown false, no longer shows) a text. */
	static boolean shows(final Activity act, final String text, final boolean shown) {
		return AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// Comparing contains(text) with shown lets one check wait for a text both to
				// appear and to vanish. With shown false it succeeds at once when the text was
				// never there.
				return AppRun.texts(act).contains(text) == shown;
			}
		}, 10000);
	}

	/** Scrolls the list row by row until one of its rows shows the text. */
	static boolean scrolledTo(final ListView list, final String text) {
		// getCount counts adapter items, not the rows on screen. setSelection(i) brings item i
		// into view so that its row view exists for find to search. Each item gets 200 ms, so a
		// miss across 10 items costs about 2 s.
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			if (AppRun.waitFor(new AppRun.Check() {
				public boolean ok() {
					return find(list, text) != null;
				}
			}, 200)) {
				return true;
			}
		}
		return false;
	}

	/** Opens the filter popup of a list screen and clicks its entry with the given text. */
	static void filter(Activity list, String entry) {
		// On every list screen this helper is used on (documents, cases, drugs, hospitals,
		// experts), city_ll opens the filter popup.
		list.findViewById(R.id.city_ll).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// Only the latest popup of the application is looked at, and it must also be
				// showing, so a popup dismissed earlier does not count.
				return latestPopup() != null && latestPopup().isShowing();
			}
		}, 10000));
		// find returns the first view whose text contains the entry, so the entry's text should
		// not also be part of an earlier text in the popup.
		View v = find(latestPopup().getContentView(), entry);
		assertNotNull(entry, v);
		// The matched view is usually a label inside the clickable item. This walks up the parents
		// to the first one with a click listener, so the entry must sit under such a view.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	static PopupWindow latestPopup() {
		// Robolectric's shadow of the application records the PopupWindow shown most recently.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static View find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches by case-insensitive containment, and results come in tree
		// order, so the first hit is the topmost match under root.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The index among the list's children of the row that shows the text. */
	static int rowAt(ListView list, String text) {
		// Only the laid-out children are searched, so the row must be on screen. The index
		// returned is a child index, not an adapter position.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return i;
			}
		}
		// The failure names the missing text, so a missing row fails the test with a readable
		// message.
		throw new AssertionError("no row " + text);
	}

	/** Clicks the list row that shows the text, as a tap on the row would. */
	static void clickRow(ListView list, String text) {
		// Adapter position = first visible position + child index. For example, with item 3 at the
		// top and the text in child 2, pos is 5, and the id comes from the adapter at that
		// position.
		int i = rowAt(list, text), pos = list.getFirstVisiblePosition() + i;
		// performItemClick calls the list's item-click listener with the same view, position and
		// id a real tap would give.
		list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
	}

	/** The row of the list with the given id that shows the text. */
	static ViewGroup row(Activity act, int listId, String text) {
		ListView list = (ListView) act.findViewById(listId);
		return (ViewGroup) list.getChildAt(rowAt(list, text));
	}

	/**
	 * True if any recorded request contains the path as a substring, whichever test or screen sent
	 * it.
	 */
	static boolean asked(String path) {
		for (String r : BackendServer.requests()) {
			if (r.contains(path)) {
				return true;
			}
		}
		return false;
	}

	/** A new user in the lung cancer circle. */
	static String newUser(String alia) throws Exception {
		// The number is "137" plus eight digits: the microsecond count modulo 10^8, padded with
		// zeros by %08d. For example, 12345 µs gives 13700012345, which keeps numbers apart across
		// calls.
		String phone = String.format("137%08d", (System.nanoTime() / 1000) % 100000000);
		// Asks for an auth code of type "1" for the new number. optString yields an empty string
		// if the answer lacks authCode, and then the registration below gets that empty code.
		String code = AppRun.api("sys/authCode", "{\"mobile\":\"" + phone + "\",\"type\":\"1\"}").optString("authCode");
		// alia goes into the JSON as it is, without escaping, so it must not contain quotes or
		// backslashes.
		JSONObject u = AppRun.api("sys/register", "{\"account\":\"" + phone + "\",\"userPwd\":\"123456\",\"authCode\":\"" + code
				+ "\",\"userAlia\":\"" + alia + "\"}").getJSONObject("user");
		// Adds the new user to disease dis1 with an empty diseaseName, which places them in the
		// lung cancer circle the javadoc names.
		AppRun.api("user/userAddDisease?diseaseId=dis1&diseaseName=&userID=" + u.getString("_id"), null);
		return phone;
	}

	/** J1: documents, sick cases and drugs, each filtered by a disease circle of the user; a document opens. */
	@Test
	public void diseaseListsFilteredThenOpened() {
		Activity find = openFind("13800000001");
		// entry, a breast cancer item, a lung cancer item
		Object[][] lists = {{R.id.tabmain_search_2_1_rl, "乳腺癌术后康复锻炼指南", "肺癌靶向治疗常见问题解答"},
				{R.id.tabmain_search_2_6_rl, "三阴性乳腺癌新辅助化疗病例", "晚期肺腺癌EGFR突变病例分析"},
				{R.id.tabmain_search_2_3_rl, "他莫昔芬片", "吉非替尼片"}};
		Activity docs = null;
		// Each entry holds the button id, a breast cancer item and a lung cancer item. Both items
		// must show unfiltered; after picking 肺癌 only the lung cancer item may remain.
		for (Object[] l : lists) {
			Activity list = open(find, (Integer) l[0]);
			// Keeps only the first screen opened (the documents list) for the click at the end.
			docs = docs == null ? list : docs;
			assertTrue(shows(list, (String) l[1], true));
			assertTrue(AppRun.texts(list).contains((String) l[2]));
			filter(list, "肺癌");
			// Waits for the breast cancer item to disappear; the lung cancer item is checked right
			// after, with no further wait.
			assertTrue(shows(list, (String) l[1], false));
			assertTrue(AppRun.texts(list).contains((String) l[2]));
		}
		// The disease filter sends a first page: empty lastId, page size 10, empty search string
		// and diseaseId dis1.
		assertTrue(asked("findPage?lastId=&pageSize=10&searchStr=&diseaseId=dis1"));

		assertTrue(docs instanceof MDocActivity);
		clickRow((ListView) docs.findViewById(R.id.document_mlv), "肺癌靶向治疗常见问题解答");
		Activity article = AppRun.next(docs, 3000);
		assertTrue(article instanceof WebDetailActivity);
		// The detail screen receives the document's id in the remote_id extra.
		assertEquals("doc1", article.getIntent().getStringExtra("remote_id"));
	}

	/** J1: hospitals by city (from the city list) and district; experts by city; a hospital opens. */
	@Test
	public void hospitalsAndExpertsByCityAndDistrict() {
		Activity find = openFind("13800000001");
		Activity hosp = open(find, R.id.tabmain_search_2_5_rl);
		assertTrue(hosp instanceof MHospitalActivity);
		assertTrue(shows(hosp, "广州市肿瘤专科医院", true));

		// Switching the city through the city list replaces the default city's hospitals with
		// Beijing's.
		pickCity(hosp, "北京市");
		assertTrue(shows(hosp, "北京市第一肿瘤医院", true));
		assertFalse(AppRun.texts(hosp).contains("广州市肿瘤专科医院"));
		// The hospital is not listed under 东城区, so it disappears; under 朝阳区 it shows again.
		filter(hosp, "东城区");
		assertTrue(shows(hosp, "北京市第一肿瘤医院", false));
		// Picking from the district popup caused a district request for the parent area 110100.
		assertTrue(asked("area/findAreas?parentId=110100"));
		filter(hosp, "朝阳区");
		assertTrue(shows(hosp, "北京市第一肿瘤医院", true));
		// The filter bar's label takes the district picked last.
		assertEquals("朝阳区", ((TextView) hosp.findViewById(R.id.city_tv)).getText().toString());
		clickRow((ListView) hosp.findViewById(R.id.expert_mlv), "北京市第一肿瘤医院");
		Activity detail = AppRun.next(hosp, 3000);
		assertTrue(detail instanceof WebDetailActivity);
		assertEquals("hp1", detail.getIntent().getStringExtra("remote_id"));

		// find is still open under the hospital screen, so the experts list is reached from the
		// same Find screen.
		Activity experts = open(find, R.id.tabmain_search_2_4_rl);
		pickCity(experts, "上海市");
		assertTrue(shows(experts, "陈丽", true));
		// The expert from the other city must be gone once 上海市 is picked.
		assertFalse(AppRun.texts(experts).contains("王建国"));
	}

	/** Popup → 切换城市 → the city list → a city, handed back to the list screen. */
	static void pickCity(Activity list, String city) {
		// The popup entry 切换城市 starts the city list instead of filtering in place.
		filter(list, "切换城市");
		Activity cities = AppRun.next(list, 3000);
		assertTrue(cities instanceof CitiesChooseActivity);
		assertTrue(shows(cities, city, true));
		clickRow((ListView) cities.findViewById(R.id.citychoose_lv), city);
		// Clicking a city finishes the city list; its result is set but not yet delivered.
		assertTrue(cities.isFinishing());
		// Robolectric does not route the result by itself. receiveResult hands the city screen's
		// result code and intent to list's onActivityResult, matched through the intent that
		// started the city screen.
		Shadows.shadowOf(list).receiveResult(cities.getIntent(), Shadows.shadowOf(cities).getResultCode(),
				Shadows.shadowOf(cities).getResultIntent());
	}

	/** J1: a treatment is praised, replied to, and the reply deleted by its author. */
	@Test
	public void treatmentPraisedRepliedAndReplyDeleted() throws Exception {
		// A fresh user, so the praise adds exactly one and the reply belongs to this user, who may
		// then delete it.
		Activity find = openFind(newUser("疗法友"));
		final Activity treats = open(find, R.id.tabmain_search_2_2_rl);
		assertTrue(shows(treats, "肺癌EGFR靶向治疗方案", true));

		ViewGroup row = row(treats, R.id.treat_mlv, "肺癌EGFR靶向治疗方案");
		// The label reads 有效(n); stripping non-digits gives n. For example, "有效(7)" gives 7, so
		// "有效(8)" is awaited after the click.
		String before = ((TextView) row.findViewById(R.id.treat_item_btn_1_tv)).getText().toString(); // 有效(n)
		int n = Integer.parseInt(before.replaceAll("\\D", ""));
		row.findViewById(R.id.treat_item_btn_1_ll).performClick();
		// After the click, the praised count shows one higher and the interact request for t1 with
		// type 1 has gone out.
		assertTrue(shows(treats, "有效(" + (n + 1) + ")", true));
		assertTrue(asked("interact?id=t1&type=1"));

		// The row is looked up again because the list may have rebuilt its rows after the praise.
		row(treats, R.id.treat_mlv, "肺癌EGFR靶向治疗方案").findViewById(R.id.treat_item_reply_6_reply_btn).performClick();
		// The reply button opens the bottom reply bar at once, before anything is sent.
		assertEquals(View.VISIBLE, treats.findViewById(R.id.bottom_reply_ll).getVisibility());
		((EditText) treats.findViewById(R.id.et_sendmessage)).setText("按时复查很重要");
		treats.findViewById(R.id.btn_send).performClick();
		// The bar hides once the send completes, and then the reply text appears in the list.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return treats.findViewById(R.id.bottom_reply_ll).getVisibility() == View.GONE;
			}
		}, 10000));
		assertTrue(shows(treats, "按时复查很重要", true));

		// a long press on one's own reply offers 删除
		View reply = find(row(treats, R.id.treat_mlv, "肺癌EGFR靶向治疗方案"), "按时复查很重要");
		// DOWN and UP are sent with the same down time, 600 ms apart in both event time and real
		// time, so the press is held past the default long-press timeout and is not taken as a
		// click.
		long t = SystemClock.uptimeMillis();
		reply.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(600);
		reply.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 1, 1, 0));
		// The dialog that the long press opens on one's own reply holds the delete button.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete).performClick();
		assertTrue(shows(treats, "按时复查很重要", false));
		assertTrue(asked("delReply?"));
	}

	/** J2: knowledge search for a matching and a non-matching word, then the 医院 tab. */
	@Test
	public void knowledgeSearchAllThenHospitalTab() {
		// The right icon of Find's navigation bar opens the knowledge search.
		Activity search = open(openFind("13800000001"), R.id.common_nvbar_right_iv);
		assertTrue(search instanceof SearchFindActivity);
		EditText input = (EditText) search.findViewById(R.id.search_input_et);
		input.setText("肺癌");
		search.findViewById(R.id.search_event_tv).performClick();
		assertTrue(shows(search, "肺癌靶向治疗常见问题解答", true));
		ListView list = (ListView) search.findViewById(R.id.data_mlv);
		// Results come in sections with headings; each heading and item is scrolled into view,
		// because the list lays out only the rows on screen.
		for (String t : new String[]{"资料", "专家", "王建国", "疗法", "肺癌EGFR靶向治疗方案"}) {
			assertTrue(t, scrolledTo(list, t));
		}

		input.setText("无此关键词");
		search.findViewById(R.id.search_event_tv).performClick();
		// A word with no match shows 暂无数据信息, and the earlier results must be gone.
		assertTrue(shows(search, "暂无数据信息", true));
		assertFalse(AppRun.texts(search).contains("肺癌靶向治疗常见问题解答"));

		// Clears the input, then picks the 医院 tab (search_8_rl), so the next search asks with
		// docType=HOSPITAL.
		search.findViewById(R.id.search_clear_iv).performClick();
		search.findViewById(R.id.search_8_rl).performClick();
		input.setText("肿瘤");
		search.findViewById(R.id.search_event_tv).performClick();
		assertTrue(shows(search, "广州市肿瘤专科医院", true));
		assertTrue(AppRun.texts(search).contains("北京市第一肿瘤医院"));
		assertTrue(asked("docType=HOSPITAL"));
		clickRow((ListView) search.findViewById(R.id.data_mlv), "北京市第一肿瘤医院");
		Activity detail = AppRun.next(search, 3000);
		assertTrue(detail instanceof WebDetailActivity);
		assertEquals("hp1", detail.getIntent().getStringExtra("remote_id"));
	}

	/** K1: chat search finds friends, groups, rooms and posts; "more" lists the other matching people too. */
	@Test
	public void chatSearchAllKindsThenMore() throws Exception {
		// Three new users whose aliases contain the word, so more people match than the first
		// result list shows, and the "more" link appears.
		String word = "康复";
		for (int i = 0; i < 3; i++) {
			newUser(word + "友" + i);
		}
		final Activity main = AppRun.logIn("13800000001", "123456");
		main.findViewById(R.id.tabmain_chat_rb).performClick();
		// The chat tab fills in after the click; unlike openFind, this wait is asserted.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return main.findViewById(R.id.chat_search_iv) != null;
			}
		}, 3000));
		Activity search = open(main, R.id.chat_search_iv);
		assertTrue(search instanceof SearchChatActivity);
		((EditText) search.findViewById(R.id.search_input_et)).setText(word);
		search.findViewById(R.id.search_event_tv).performClick();
		assertTrue(shows(search, "康复友0", true));
		ListView list = (ListView) search.findViewById(R.id.data_mlv);
		for (String t : new String[]{"乳腺癌康复交流群", "康复经验分享室", "分享一个康复食谱：山药小米粥，养胃又好消化。"}) {
			assertTrue(t, scrolledTo(list, t));
		}
		// Back to the top of the list, where the "more" link sits under the people results.
		list.setSelection(0);
		assertTrue(shows(search, "查看更多病友搜索结果", true));

		// The link's own TextView is clicked, not a list item.
		find(list, "查看更多病友搜索结果").performClick();
		Activity more = AppRun.next(search, 3000);
		assertTrue(more instanceof SearchChatMoreActivity);
		// The search word is handed to the "more" screen in the keyword extra.
		assertEquals(word, more.getIntent().getStringExtra("keyword"));
		assertTrue(shows(more, word + "友2", true));
		assertTrue(AppRun.texts(more).contains("康复小助手"));
		assertTrue(asked("chatType=FRIEND"));
	}
}
