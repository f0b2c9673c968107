/*
 * Drives the patient app's help-request screens end to end under Robolectric. Most tests first
 * seed posts or replies straight through AppRun.api, then log in, tap real views and poll with
 * AppRun.waitFor until a list, label or toast changes. Each test then checks both the screen and
 * the request log read from BackendServer.requests(). The helpers at the bottom share two
 * conventions: list rows are read by asking the adapter for fresh views by data index, and logged
 * requests are matched by a "METHOD path" prefix. Titles carry System.nanoTime() so posts seeded
 * by different tests on the same server never match each other.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.mobile.patient.act.help.HelpCreateActivity;
import com.mi.mobile.patient.act.help.HelpInfoDetailActivity;
import com.mi.mobile.patient.act.help.MineHelpActivity;
import com.mi.mobile.patient.act.search.SearchHelpActivity;
import com.mi.mobile.patient.act.TabMainActivity;
import com.mi.mobile.patient.service.ListenNetState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help requests (大家帮): browse, filter, search, publish, detail, reply, adopt, my posts, collect, forward. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * Static and run once per class, so every test shares one server and its growing request log;
	 * tests therefore compare request counts before and after an action rather than against fixed
	 * totals.
	 */
	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/**
	 * JUnit runs this after every test, including failed ones.
	 */
	@After
	public void settle() {
		AppRun.settle();
	}

	// ---------------------------------------------------------------- B1

	@Test
	public void browseFilterByTagAndDiseaseAndSearch() throws Exception {
		// The nanoTime suffix makes both titles unique, so waitRow and waitRowGone below can only
		// match these two posts.
		String n = String.valueOf(System.nanoTime()), care = "术后护理" + n, policy = "报销政策" + n;
		// This post gets tag "3", and the next one gets tag "4" with a different disease.
		// Filtering on tag 4 therefore keeps only the policy post, and adding this post's disease
		// leaves no match at all.
		help("u2", care, "3", "肺癌");
		help("u3", policy, "4", "乳腺癌");
		Activity main = helpTab();
		View tab = tab(main);
		final ListView lv = (ListView) tab.findViewById(R.id.helpinfo_mlv);
		waitRow(lv, R.id.helpinfo_item_1_title_tv, care);
		waitRow(lv, R.id.helpinfo_item_1_title_tv, policy);

		// the tag 政策咨询
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// The filter is opened only after the code-config list and login user have loaded,
				// because chip() throws if the chip text is not present yet.
				return !BaseApplication.mCodeCfgDataList.isEmpty() && BaseApplication.loginUserInfo != null;
			}
		}, 10000));
		tab.findViewById(R.id.help_filter_btn).performClick();
		View filter = popup();
		chip(filter, R.id.help_tag_select_zone_listview, "政策咨询").performClick();
		filter.findViewById(R.id.help_input_tag_sure).performClick();
		// Waiting for the tag-3 post to disappear confirms that the filtered reload has finished
		// before the remaining rows are checked.
		waitRowGone(lv, R.id.helpinfo_item_1_title_tv, care);
		assertTrue(texts(lv, R.id.helpinfo_item_1_title_tv).contains(policy));
		// The policy post was seeded with tag "4", which is the value the chosen chip must send.
		assertTrue(last("GET /api/help/").contains("helpTag=4"));

		// and the disease 肺癌 too: nothing matches both, the empty view offers a reset
		tab.findViewById(R.id.help_filter_btn).performClick();
		filter = popup();
		chip(filter, R.id.help_sickcase_select_zone_listview, "肺癌").performClick();
		filter.findViewById(R.id.help_input_tag_sure).performClick();
		// Both seeded posts must vanish here, so the check waits for an empty list instead of
		// waiting for a single title to go.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return rows(lv) == 0;
			}
		}, 10000));
		assertEquals("未查询到相关数据信息", ((TextView) tab.findViewById(R.id.common_empty_tv)).getText().toString());
		// Both filters go out together in one query; the second selection does not replace the
		// first.
		assertTrue(last("GET /api/help/").contains("helpTag=4&diseaseTag=%E8%82%BA%E7%99%8C"));
		// Reset drops both filters, so the tag-3 post that was filtered out comes back.
		tab.findViewById(R.id.common_empty_reset_tv).performClick();
		waitRow(lv, R.id.helpinfo_item_1_title_tv, care);

		// search
		tab.findViewById(R.id.help_search_iv).performClick();
		Activity search = AppRun.next(main, 5000);
		assertTrue(search instanceof SearchHelpActivity);
		((EditText) search.findViewById(R.id.search_input_et)).setText(policy);
		search.findViewById(R.id.search_event_tv).performClick();
		ListView sl = (ListView) search.findViewById(R.id.data_mlv);
		waitRow(sl, R.id.helpinfo_item_1_title_tv, policy);
		// Exactly one hit, because the searched title has a unique nanoTime suffix.
		assertEquals(1, rows(sl));
	}

	// ---------------------------------------------------------------- B2

	@Test
	public void publishWithTextAndTwoImages() throws Exception {
		Activity main = helpTabCreateClick();
		Activity create = AppRun.next(main, 5000);
		assertTrue(create instanceof HelpCreateActivity);
		Intent createIntent = forResult(main, HelpCreateActivity.class);
		String title = "术后咳嗽怎么缓解" + System.nanoTime();
		((EditText) create.findViewById(R.id.tabmain_askhelp_4_et)).setText(title);
		((EditText) create.findViewById(R.id.tabmain_askhelp_5_et)).setText("手术一个月了还总咳嗽");

		// the "+" cell opens the album popup (the SD card is in); the album returns two pictures
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GridView grid = (GridView) create.findViewById(R.id.noScrollgridview);
		// With no pictures chosen yet, position 0 is the "+" cell, which opens the picture-source
		// popup.
		grid.performItemClick(null, 0, 0);
		popup()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = forResult(create, com.mi.library.albumselector.ui.MultiImageSelectorActivity.class);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(png("a"));
		paths.add(png("b"));
		// Delivers the album's answer under the "select_result" key, as a list of two file paths.
		shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		final GridView g = grid;
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return g.getAdapter().getCount() == 3; // two pictures and the "+" cell
			}
		}, 3000));

		int uploads = count("POST /upload/image");
		create.findViewById(R.id.common_navbar_right_tv).performClick();
		final Activity c = create;
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// The create screen finishes only after publishing completes, so this wait also
				// waits for the save request.
				return c.isFinishing();
			}
		}, 10000));
		JSONObject body = body(last("POST /api/help/saveHelp"));
		assertEquals(title, body.getString("title"));
		// "files" is a comma-joined string, so two uploaded pictures give two parts.
		assertEquals(2, body.getString("files").split(",").length);
		assertEquals(uploads + 2, count("POST /upload/image"));

		// back on the help tab the list reloads with the new post first
		ListView lv = (ListView) tab(main).findViewById(R.id.helpinfo_mlv);
		// Returning RESULT_OK to main for the create intent is what makes the help tab reload its
		// list.
		shadowOf(main).receiveResult(createIntent, Activity.RESULT_OK, new Intent());
		waitRow(lv, R.id.helpinfo_item_1_title_tv, title);
		// Row 0 is the newest post; its attachment grid shows only the two pictures, with no "+"
		// cell.
		assertEquals(2, ((GridView) row(lv, 0).findViewById(R.id.attach_gridview)).getAdapter().getCount());
	}

	@Test
	public void publishRefusesEmptyTitleAndEmptyContent() {
		Activity create = AppRun.next(helpTabCreateClick(), 5000);
		// Baseline for checking, at the end, that neither refused tap sent a save request.
		int before = count("POST /api/help/saveHelp");
		create.findViewById(R.id.common_navbar_right_tv).performClick();
		// With both fields empty the title message shows, so the title is validated before the
		// content.
		assertEquals(create.getString(R.string.help_input_title_empty), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.tabmain_askhelp_4_et)).setText("只有标题");
		create.findViewById(R.id.common_navbar_right_tv).performClick();
		assertEquals(create.getString(R.string.help_input_content_empty), ShadowToast.getTextOfLatestToast());
		// A fixed pause lets any late save request reach the log before the count is compared.
		idle(300);
		assertEquals(before, count("POST /api/help/saveHelp"));
		assertFalse(create.isFinishing());
	}

	@Test
	public void rewardAboveTheBalanceIsCutToTheBalance() {
		Activity create = AppRun.next(helpTabCreateClick(), 5000);
		// The reward is checked against the logged-in user's love-bean balance; the test needs a
		// positive one.
		int balance = BaseApplication.loginUserInfo.getLoveBean();
		assertTrue(balance > 0);
		EditText num = (EditText) create.findViewById(R.id.tag_corn_selected_num_tv);
		// Example: with a balance of 120, typing 170 brings up a dialog naming 170, and confirming
		// it sets the field back to "120".
		num.setText(String.valueOf(balance + 50));
		// The dialog is read right after setText with no wait, so it has to appear synchronously
		// from the text change.
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dlg.findViewById(R.id.dlg_message_et)).getText().toString().contains("不能发起 " + (balance + 50)));
		dlg.findViewById(R.id.dlg_sure_btn_only).performClick();
		assertEquals(String.valueOf(balance), num.getText().toString());
	}

	// ---------------------------------------------------------------- B3

	@Test
	public void detailShowsRepliesSimilarPostsAndArticles() throws Exception {
		String n = String.valueOf(System.nanoTime()), title = "失眠焦虑怎么办" + n, similar = "确诊后睡不着" + n;
		String id = help("u2", title, "2", "胃癌");
		// Same tag "2" and same disease as the first post, so this one can show up among its
		// similar posts.
		help("u3", similar, "2", "胃癌");
		AppRun.api("reply/saveReply", "{\"replyType\":3,\"parentId\":\"" + id + "\",\"content\":\"可以试试冥想\",\"userVo\":{\"userId\":\"u3\"}}");
		Activity detail = openDetail(helpTab(), title);
		ListView lv = (ListView) detail.findViewById(R.id.helpdetail_mlv);
		waitRow(lv, R.id.reply_item_content_tv, "可以试试冥想");

		// The first data row carries the tab switches; the similar-post tab loads into the same
		// list.
		row(lv, 0).findViewById(R.id.similar_help_id).performClick();
		waitRow(lv, R.id.similar_item_title_tv, similar);
		// The last row holds the link that opens the full list of more similar posts.
		row(lv, rows(lv) - 1).findViewById(R.id.similar_item_tip_tv).performClick(); // 更多相关问题>>
		ListView more = (ListView) AppRun.next(detail, 5000).findViewById(R.id.help_similar_mlv);
		waitRow(more, R.id.similar_item_title_tv, similar);

		// Switching the first row to the article tab replaces the similar posts with related
		// articles.
		row(lv, 0).findViewById(R.id.helpdetail_item_reply_btn_recom_ll).performClick();
		waitRow(lv, R.id.doc_item_title_tv, "胃癌早筛新技术进入临床");
		// Row 1 is the first article. Tapping it starts the web detail screen, which is checked by
		// class name from the next started intent.
		row(lv, 1).findViewById(R.id.doc_item_rl).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.mi.mobile.patient.act.webview.WebDetailActivity", web.getComponent().getClassName());
		row(lv, rows(lv) - 1).findViewById(R.id.doc_item_tips_tv).performClick(); // 更多相关文章>>
		more = (ListView) AppRun.next(detail, 5000).findViewById(R.id.help_similar_mlv);
		waitRow(more, R.id.doc_item_title_tv, "胃癌早筛新技术进入临床");
	}

	/** Without a network the similar-help tab fails: the replies are still drawn as replies. */
	@Test
	public void aFailedSimilarTabKeepsTheReplies() throws Exception {
		String title = "化疗后没胃口" + System.nanoTime();
		String id = help("u2", title, "2", "胃癌");
		AppRun.api("reply/saveReply", "{\"replyType\":3,\"parentId\":\"" + id + "\",\"content\":\"少食多餐\",\"userVo\":{\"userId\":\"u3\"}}");
		Activity detail = openDetail(helpTab(), title);
		ListView lv = (ListView) detail.findViewById(R.id.helpdetail_mlv);
		waitRow(lv, R.id.reply_item_content_tv, "少食多餐");
		// Sets the shared static network state to "none". The finally block restores it, so later
		// tests in the same process are not left offline.
		ListenNetState.NOW_NET = -1; // a connectivity broadcast without a network
		try {
			row(lv, 0).findViewById(R.id.similar_help_id).performClick();
			assertTrue(AppRun.waitFor(new AppRun.Check() {
				public boolean ok() {
					return "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast());
				}
			}, 10000));
		} finally {
			ListenNetState.NOW_NET = ListenNetState.MOBILE_NET;
		}
		// After the failed load, the reply list is still shown.
		assertTrue(texts(lv, R.id.reply_item_content_tv).contains("少食多餐"));
	}

	// ---------------------------------------------------------------- B4

	@Test
	public void replyDeleteMyReplyAndAdopt() throws Exception {
		// my own help with an answer from 李华
		String title = "靶向药皮疹怎么办" + System.nanoTime();
		// Posted as u1, the account that logIn uses (its requests go to /u1/), so this user may
		// adopt an answer on it.
		String help = help("u1", title, "", "肺癌");
		String answer = AppRun.api("reply/saveReply", "{\"replyType\":3,\"parentId\":\"" + help + "\",\"content\":\"可以外用保湿霜\",\"userVo\":{\"userId\":\"u2\"}}")
				.getJSONObject("reply").getString("_id");

		// reply from the list's inline bar (an empty one is refused)
		Activity main = helpTab();
		View tab = tab(main);
		ListView list = (ListView) tab.findViewById(R.id.helpinfo_mlv);
		waitRow(list, R.id.helpinfo_item_1_title_tv, title);
		// A data-row index, which is what row() expects.
		int at = texts(list, R.id.helpinfo_item_1_title_tv).indexOf(title);
		row(list, at).findViewById(R.id.helpinfo_item_reply_6_reply_btn).performClick();
		assertTrue(tab.findViewById(R.id.helpinfo_bottom_reply_ll).isShown());
		// An empty send is refused with a toast and nothing is posted.
		tab.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) tab.findViewById(R.id.et_sendmessage)).setText("已经涂了药膏");
		tab.findViewById(R.id.btn_send).performClick();
		// Inline replies show as "name:content", so the match includes the sender's display name.
		waitRow(list, R.id.helpinfo_item_reply_1_content_tv, "小明:已经涂了药膏");

		// reply on the detail screen
		Activity detail = openDetail(main, title);
		final ListView lv = (ListView) detail.findViewById(R.id.helpdetail_mlv);
		waitRow(lv, R.id.reply_item_content_tv, "可以外用保湿霜");
		// The first bottom button opens the reply input on the detail screen.
		detail.findViewById(R.id.dynamic_detail_bottom_btn_1_rl).performClick();
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("谢谢，我试试");
		detail.findViewById(R.id.btn_send).performClick();
		waitRow(lv, R.id.reply_item_content_tv, "谢谢，我试试");
		assertTrue(last("POST /api/reply/saveReply").contains("谢谢，我试试"));

		// delete my reply: long press, then 删除
		int mine = texts(lv, R.id.reply_item_content_tv).indexOf("谢谢，我试试");
		// The listener gets an adapter position, so the header count is added to the data index
		// that texts() gives.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, mine + lv.getHeaderViewsCount(), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete).performClick();
		waitRowGone(lv, R.id.reply_item_content_tv, "谢谢，我试试");
		// Deletion goes out as a GET that carries the parent help's id.
		assertTrue(last("GET /api/reply/u1/delReply").contains("parentId=" + help));

		// adopt 李华's answer
		row(lv, texts(lv, R.id.reply_item_content_tv).indexOf("可以外用保湿霜")).findViewById(R.id.reply_item_header_adopt).performClick();
		// Exact prefix, so a request adopting a different reply or help does not count.
		final String adopt = "GET /api/reply/u1/adoptReply?helpId=" + help + "&replyId=" + answer;
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// last() returns "" when nothing matches, so a non-empty result means the adopt
				// request was sent.
				return last(adopt).length() > 0;
			}
		}, 10000));
		// Reads the post back from the server to confirm the adoption was stored, not just shown.
		assertEquals(1, AppRun.api("help/u1/getHelpById/" + help, null).getJSONObject("helpInfo").getInt("adoptType"));
	}

	// ---------------------------------------------------------------- B5

	@Test
	public void myHelpPostsAndDeleteOne() throws Exception {
		String title = "我的求助" + System.nanoTime();
		// No tags or diseases; this post only needs to appear in the user's own list.
		String help = help("u1", title, "", "");
		Activity main = AppRun.logIn("13800000001", "123456");
		// The "my help" entry is reached from the person tab; the pause lets that tab show.
		main.findViewById(R.id.tabmain_person_rb).performClick();
		idle(200);
		main.findViewById(R.id.more_help_tv).performClick();
		Activity mine = AppRun.next(main, 5000);
		assertTrue(mine instanceof MineHelpActivity);
		ListView lv = (ListView) mine.findViewById(R.id.helpinfo_mlv);
		waitRow(lv, R.id.helpinfo_item_1_title_tv, title);
		assertFalse(texts(lv, R.id.helpinfo_item_1_title_tv).contains("化疗后食欲不振怎么办"));

		int at = texts(lv, R.id.helpinfo_item_1_title_tv).indexOf(title);
		row(lv, at).findViewById(R.id.helpinfo_item_1_delete_tv).performClick();
		// Deletion waits for the confirm dialog; only its sure button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure_btn).performClick();
		waitRowGone(lv, R.id.helpinfo_item_1_title_tv, title);
		// requests() drops request bodies, so this is an exact match on method and path.
		assertTrue(requests().contains("POST /api/help/deleteHelp/" + help));
	}

	// ---------------------------------------------------------------- C1, C3

	@Test
	public void collectAndUncollectAHelp() throws Exception {
		// othersHelp returns {id, title}; only the title is needed to open it.
		String title = othersHelp("想收藏的求助")[1];
		Activity detail = openDetail(helpTab(), title);
		final TextView collect = (TextView) detail.findViewById(R.id.dynamic_detail_bottom_btn_2_tv);
		// The second bottom button toggles collecting. Its label gains a count "(1)" when
		// collected and returns to the plain label when uncollected.
		detail.findViewById(R.id.dynamic_detail_bottom_btn_2_rl).performClick();
		waitText(collect, "收藏(1)");
		assertTrue(last("GET /api/marklink/u1/interact").contains("type=2&stamp=7"));
		detail.findViewById(R.id.dynamic_detail_bottom_btn_2_rl).performClick();
		waitText(collect, "收藏");
		// Uncollecting uses a different endpoint from collecting, which goes through marklink
		// interact.
		assertTrue(last("GET /api/user/u1/delUserMark").contains("type=7"));
	}

	@Test
	public void forwardAHelpToMyPatientCircle() throws Exception {
		String[] help = othersHelp("想转发的求助");
		Activity detail = openDetail(helpTab(), help[1]);
		// Baseline, so the wait below fires on the new forward request only.
		final int before = count("POST /api/dynamic/saveDynamic");
		detail.findViewById(R.id.dynamic_detail_bottom_btn_3_rl).performClick();
		// The forward popup offers targets; this one posts to the user's own patient circle
		// through a text dialog.
		popup().findViewById(R.id.forward_item_dynamic).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.forwardSayId)).setText("这个问题我也想知道");
		dlg.findViewById(R.id.forward_send).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return count("POST /api/dynamic/saveDynamic") > before;
			}
		}, 10000));
		JSONObject body = body(last("POST /api/dynamic/saveDynamic"));
		assertEquals(2, body.getInt("type"));
		// "content" is a JSON string nested inside the body, so it is parsed a second time.
		JSONObject content = new JSONObject(body.getString("content"));
		// The forwarded entry refers to the help by its server id.
		assertEquals(help[0], content.getString("id"));
		assertEquals("这个问题我也想知道", content.getString("forwardContent"));
	}

	/** Searches help, taps 回复 on a result, searches for nothing, then sends the reply: it goes to that help. */
	@Test
	public void replyFromSearchAfterAnEmptySearch() throws Exception {
		String[] help = othersHelp("报销政策");
		Activity main = helpTab();
		tab(main).findViewById(R.id.help_search_iv).performClick();
		Activity search = AppRun.next(main, 5000);
		((EditText) search.findViewById(R.id.search_input_et)).setText(help[1]);
		search.findViewById(R.id.search_event_tv).performClick();
		final ListView sl = (ListView) search.findViewById(R.id.data_mlv);
		waitRow(sl, R.id.helpinfo_item_1_title_tv, help[1]);
		// Opens the reply bar for the first result, which is the seeded help.
		row(sl, 0).findViewById(R.id.helpinfo_item_reply_6_reply_btn).performClick();
		assertTrue(search.findViewById(R.id.helpinfo_bottom_reply_ll).isShown());
		((EditText) search.findViewById(R.id.search_input_et)).setText("没有这样的求助" + System.nanoTime());
		// A search for a title that cannot exist empties the result list while the reply bar stays
		// open.
		search.findViewById(R.id.search_event_tv).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return rows(sl) == 0;
			}
		}, 10000));
		((EditText) search.findViewById(R.id.et_sendmessage)).setText("我也想知道");
		search.findViewById(R.id.btn_send).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return "评论成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		assertTrue(last("POST /api/reply/saveReply").contains(help[0]));
	}

	// ---------------------------------------------------------------- helpers

	private static Activity helpTab() {
		// Logs in with a fixed account and asserts the main tab screen came back.
		Activity main = AppRun.logIn("13800000001", "123456");
		assertTrue(main instanceof TabMainActivity);
		// Switches to the help tab; the short pause lets its fragment show before tab() looks for
		// it.
		main.findViewById(R.id.tabmain_help_rb).performClick();
		idle(100);
		return main;
	}

	private static Activity helpTabCreateClick() {
		Activity main = helpTab();
		// Waits for the login user so the create screen has user data; the result of the wait is
		// not checked.
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return BaseApplication.loginUserInfo != null;
			}
		}, 10000);
		// Returns main, not the create screen; callers get that screen with AppRun.next.
		tab(main).findViewById(R.id.help_create_btn).performClick();
		return main;
	}

	static void idle(long ms) {
		// A check that never passes turns waitFor into a fixed pause of ms, letting queued UI work
		// and responses arrive.
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return false;
			}
		}, ms);
	}

	/** The intent of the next activity started for a result whose class is cls. */
	static Intent forResult(Activity from, Class<?> cls) {
		// Each call takes the next queued for-result start. Starts that do not match are skipped
		// and cannot be read again, and an empty queue ends in an AssertionError.
		for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
			// Intents without a component are skipped, since there is no class name to compare.
			if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(cls.getName())) {
				return i.intent;
			}
		}
		throw new AssertionError("not started: " + cls);
	}

	/** The help tab's view. */
	private static View tab(Activity main) {
		// Scans the support fragments for the help-tab fragment and returns its root view.
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof com.mi.mobile.patient.fragments.TabMainHelpFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no help tab");
	}

	/** Opens a help's detail screen by tapping its row on the help tab. */
	private static Activity openDetail(Activity main, String title) {
		ListView lv = (ListView) tab(main).findViewById(R.id.helpinfo_mlv);
		waitRow(lv, R.id.helpinfo_item_1_title_tv, title);
		// Taps the row's whole-item layout, which opens the detail screen.
		row(lv, texts(lv, R.id.helpinfo_item_1_title_tv).indexOf(title)).findViewById(R.id.helpinfo_item_all_ll).performClick();
		Activity detail = AppRun.next(main, 5000);
		assertTrue(detail instanceof HelpInfoDetailActivity);
		// The detail list's title row shows that the detail data has loaded.
		waitRow((ListView) detail.findViewById(R.id.helpdetail_mlv), R.id.helpdetail_item_1_title_tv, title);
		return detail;
	}

	/** The content of the popup window shown last. */
	static View popup() {
		// Takes the app-wide latest popup window, so it must be called right after the tap that
		// shows the popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Data rows of a list (header and footer left out). */
	static int rows(ListView lv) {
		// No adapter counts as empty. Example: an adapter count of 5 with one header and one
		// footer gives 3 data rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The row view the list's adapter gives for data row i. */
	static View row(ListView lv, int i) {
		// Adds the header offset and passes a null convertView, so every call builds a new view
		// from the current data. Clicks on it run the adapter's listeners even though the view is
		// not attached to the list.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static String text(View row, int id) {
		View v = row.findViewById(id);
		// Returns null when the id is missing or not a TextView, so such rows never match a text.
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/** The text of view id in each data row. */
	static List<String> texts(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		// rows(lv) is read again on each pass, because the list may change while polling.
		for (int i = 0; i < rows(lv); i++) {
			l.add(text(row(lv, i), id));
		}
		return l;
	}

	static void waitRow(final ListView lv, final int id, final String s) {
		// Polls for up to 10 s, rebuilding every row on each check; the failure message names the
		// expected text.
		assertTrue("no row " + s, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return texts(lv, id).contains(s);
			}
		}, 10000));
	}

	static void waitRowGone(final ListView lv, final int id, final String s) {
		assertTrue("still a row " + s, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return !texts(lv, id).contains(s);
			}
		}, 10000));
	}

	static void waitText(final TextView tv, final String s) {
		// The failure message includes the text shown at the moment of failure.
		assertTrue("not " + s + " but " + tv.getText(), AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return s.equals(tv.getText().toString());
			}
		}, 10000));
	}

	/** The chip with the given text in a filter popup's tag list. */
	static View chip(View popup, int listId, String s) {
		// Only direct children are searched, and they must be TextViews with exactly the given
		// text.
		ViewGroup g = (ViewGroup) popup.findViewById(listId);
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof TextView && s.equals(((TextView) g.getChildAt(i)).getText().toString())) {
				return g.getChildAt(i);
			}
		}
		throw new AssertionError("no chip " + s);
	}

	static List<String> requests() {
		List<String> l = new ArrayList<String>();
		for (String r : BackendServer.requests()) {
			// Keeps only the method and path. Example: "POST /api/help/saveHelp {...}" becomes
			// "POST /api/help/saveHelp".
			l.add(r.split(" ", 3)[0] + " " + r.split(" ", 3)[1]);
		}
		return l;
	}

	/** The latest request starting with prefix ("" when none). */
	static String last(String prefix) {
		List<String> all = BackendServer.requests();
		// Scans from the end, so the most recent matching request wins.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).startsWith(prefix)) {
				return all.get(i);
			}
		}
		return "";
	}

	static int count(String prefix) {
		int n = 0;
		for (String r : BackendServer.requests()) {
			if (r.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	static JSONObject body(String request) throws Exception {
		// The body starts after the second space. Example: "POST /api/x {\"a\":1}" yields {"a":1}.
		return new JSONObject(request.substring(request.indexOf(' ', request.indexOf(' ') + 1) + 1));
	}

	/** A new help request of 李华's: {id, title}. */
	static String[] othersHelp(String title) throws Exception {
		title += System.nanoTime();
		// Posted as u2, someone other than the logged-in u1.
		return new String[]{help("u2", title, "", "乳腺癌"), title};
	}

	/** A help request posted straight to the backend stand-in; its id. */
	static String help(String uid, String title, String tags, String diseases) throws Exception {
		// Posts with reward "0" and the given tag and disease strings, then returns helpInfo._id
		// from the reply.
		return AppRun.api("help/saveHelp", new JSONObject().put("title", title).put("content", "请大家帮帮忙").put("tags", tags)
				.put("rewardNum", "0").put("diseases", diseases).put("userVo", new JSONObject().put("userId", uid)).toString())
				.getJSONObject("helpInfo").getString("_id");
	}

	/** A small PNG picture in the app's files folder, as the album would return it. */
	static String png(String name) throws Exception {
		// The nanoTime suffix keeps each file new; the returned string goes into the album result
		// as a picture path.
		return AppRun.png(new File(BaseApplication.getInstance().getFilesDir(), name + System.nanoTime() + ".png"));
	}
}
