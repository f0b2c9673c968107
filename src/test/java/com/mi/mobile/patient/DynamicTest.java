/*
 * Robolectric tests for the patient-circle feed: praising, collecting, replying, publishing with
 * attachments, drafts, detail screens, a user's own posts, forwarding and sharing. Posts are made
 * through the backend's API by newPost, with System.nanoTime in their text so each run's rows are
 * unique on the shared server. The tests log in with a fixed account whose requests carry the id
 * u1. Views are found by text after laying the window out at a fixed size, since ListView creates
 * rows only during layout. Most checks poll AppRun.waitFor against the screen or against the
 * request lines kept by BackendServer. The small helpers here, from row and waitText to started
 * and submit, carry the steps the tests share.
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
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mi.mobile.patient.act.dynamic.DynamicPublishActivity;
import com.mi.mobile.patient.act.dynamic.LinkShareActivity;
import com.mi.mobile.patient.share.SharePlatformActionListener;
import com.mi.mobile.patient.utils.PasswordMD5;

import org.json.JSONObject;

import cn.sharesdk.framework.ShareSDK;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Patient circle: the feed, publishing, a post's detail and replies, a user's posts, forwarding and sharing. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {
	/**
	 * The base address returned by startServer. The link tests build pages served by the backend
	 * from it.
	 */
	static String sBase;

	@BeforeClass
	public static void server() {
		sBase = AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	/** Another client posts through the backend's API; returns the new post's id. */
	static String newPost(String userId, String content) throws Exception {
		// Type 1 is the default post type for plain posts.
		return newPost(userId, content, 1);
	}

	static String newPost(String userId, String content, int type) throws Exception {
		// Returns the _id of the dynamic object in the server's answer.
		return AppRun.api("dynamic/saveDynamic", new JSONObject().put("content", content).put("type", type)
				.put("userVo", new JSONObject().put("userId", userId)).toString()).getJSONObject("dynamic").getString("_id");
	}

	/** The main screen's Chat tab on its patient-circle page. */
	static Activity feed(String account) {
		final Activity main = AppRun.logIn(account, "123456");
		main.findViewById(R.id.tabmain_chat_rb).performClick();
		// The nav group exists only once the chat tab's fragment has its view.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return main.findViewById(R.id.rg_nav_content) != null;
			}
		}, 3000));
		((RadioGroup) main.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
		return main;
	}

	/** Lays the screen out and returns the list row that shows the text, waiting for it. */
	static View row(final Activity act, final int listId, final String text) {
		// A one-element array lets the anonymous Check hand the row back out.
		final View[] found = new View[1];
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// Laid out on every poll, because only laid-out rows are children of the ListView.
				// A row below the 1600-pixel height is never found.
				layout(act);
				ListView lv = (ListView) act.findViewById(listId);
				for (int i = 0; lv != null && i < lv.getChildCount(); i++) {
					if (find(lv.getChildAt(i), text) != null) {
						found[0] = lv.getChildAt(i);
						return true;
					}
				}
				return false;
			}
		}, 10000);
		// Gives null if the row did not show within 10 seconds; callers that need it assert on it.
		return found[0];
	}

	/** Waits until the row with the text shows the value in the view viewId; returns that row. */
	static View rowShowing(final Activity act, final int listId, final String text, final int viewId, final String value) {
		final View[] r = new View[1];
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// Looked up again on each poll, because a rebind can replace the row's views.
				r[0] = row(act, listId, text);
				return value.equals(((TextView) r[0].findViewById(viewId)).getText().toString());
			}
		}, 10000));
		return r[0];
	}

	static void layout(Activity act) {
		View root = act.getWindow().getDecorView();
		// A fixed 480 by 1600 screen makes row layout the same in every test.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}

	/** The first visible TextView under v whose text contains s. */
	static TextView find(View v, String s) {
		// Invisible and gone subtrees are skipped, so hidden text never counts as shown.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matching uses contains, not equals, so a single character matches any text holding it.
		// The first hit in depth-first order wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), s);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The JSON body of the last request to the backend whose line holds both parts. */
	static JSONObject body(String part, String part2) throws Exception {
		String found = null;
		for (String r : BackendServer.requests()) {
			// Keeps the last line holding both parts, which is the most recent matching request.
			if (r.contains(part) && r.contains(part2)) {
				found = r;
			}
		}
		assertNotNull(found);
		// The JSON is parsed from the first '{' in the line to its end.
		return new JSONObject(found.substring(found.indexOf('{')));
	}

	static boolean waitRequest(final String part) {
		// Gives false on timeout instead of failing, so callers wrap it in assertTrue.
		return AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				for (String r : BackendServer.requests()) {
					if (r.contains(part)) {
						return true;
					}
				}
				return false;
			}
		}, 10000);
	}

	/** Brings up the activity that the given one started last, as a controller so the test can end it. */
	static ActivityController<? extends Activity> started(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
		// next started activity.
		Intent i = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so its views are ready when
		// it returns.
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** Types into a field as the user does: the field takes the focus, then the text. */
	static void type(Activity act, int id, String text) {
		EditText et = (EditText) act.findViewById(id);
		// The field takes the focus before its text is set, because the screens act on the focused
		// field.
		et.requestFocus();
		Shadows.shadowOf(act).setCurrentFocus(et); // Robolectric keeps the activity's focus apart from the window's
		et.setText(text);
	}

	/** Opens the publish screen's attachment menu and taps one of its buttons. */
	static void attach(Activity pub, int buttonId) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its SD card
		((GridView) pub.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		// The menu is the latest popup window shown by the application.
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(buttonId).performClick();
	}

	/** Publishes from the publish screen and hands its result back to the main screen. */
	static void submit(Activity main, final Activity pub) {
		// The publish screen finishes only after its upload succeeds, so the test waits for
		// isFinishing.
		pub.findViewById(R.id.common_navbar_right_tv).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return pub.isFinishing();
			}
		}, 10000));
		// The main screen gets the publish screen's result as if that screen had returned it.
		Shadows.shadowOf(main).receiveResult(new Intent(main, DynamicPublishActivity.class), Activity.RESULT_OK,
				Shadows.shadowOf(pub).getResultIntent());
	}

	/** Waits until a visible view under viewId (0: the whole screen) shows the text (shown = true) or none does (false). */
	static TextView waitText(final Activity act, final int viewId, final String text, final boolean shown) {
		final TextView[] t = new TextView[1];
		assertTrue(text, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				layout(act);
				// viewId 0 searches the whole window.
				View v = viewId == 0 ? act.getWindow().getDecorView() : act.findViewById(viewId);
				t[0] = v == null ? null : find(v, text);
				// Comparing with shown lets one check wait for either the presence or the absence
				// of the text.
				return (t[0] != null) == shown;
			}
		}, 10000));
		return t[0];
	}

	/** Opens a post of the feed on its detail screen. */
	static Activity detail(Activity main, String text) {
		// The tap goes to the item's container, which opens the detail screen.
		row(main, R.id.dynamic_mlv, text).findViewById(R.id.tabmain_dynamic_item_item_ll).performClick();
		Activity detail = AppRun.next(main, 3000);
		waitText(detail, R.id.dynamicdetail_mlv, text, true);
		return detail;
	}

	@Test
	public void feedPraiseCollectAndDeleteMyPost() throws Exception {
		// nanoTime keeps the text unique on the server, which is shared across tests.
		String text = "D1动态" + System.nanoTime();
		String id = newPost("u1", text);
		Activity main = feed("13800000001");
		View row = row(main, R.id.dynamic_mlv, text);
		assertNotNull(row);
		row.findViewById(R.id.dynamic_item_option_praise_ll).performClick();
		// The exact praise request must appear in the log before the count is read.
		assertTrue(waitRequest("marklink/u1/interact?id=" + id + "&type=1&stamp=6"));
		// rowShowing waits for the rebound row, because the count updates after the server
		// answers.
		row = rowShowing(main, R.id.dynamic_mlv, text, R.id.dynamic_item_option_praise_num_tv, "1");
		row.findViewById(R.id.dynamic_item_option_collect_ll).performClick();
		assertTrue(waitRequest("marklink/u1/interact?id=" + id + "&type=2&stamp=6"));
		row = rowShowing(main, R.id.dynamic_mlv, text, R.id.dynamic_item_option_collect_num_tv, "1");
		// After praising, the row lists the praiser's nick.
		assertEquals("小明", ((TextView) row.findViewById(R.id.tabmain_dynamic_item_reply_praisenames_tv)).getText().toString());
		String reply = "D1回复" + System.nanoTime();
		row.findViewById(R.id.dynamic_item_option_reply_ll).performClick();
		// The reply box belongs to the main screen, not to the row.
		type(main, R.id.et_sendmessage, reply);
		main.findViewById(R.id.btn_send).performClick();
		row = rowShowing(main, R.id.dynamic_mlv, text, R.id.dynamic_item_option_reply_num_tv, "1");
		assertNotNull(find(row, reply));
		row.findViewById(R.id.dynamic_item_1_delete_tv).performClick();
		// Deleting asks for confirmation first.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure_btn).performClick();
		waitText(main, R.id.dynamic_mlv, text, false);
		assertTrue(waitRequest("POST /api/dynamic/removeDynamic/" + id));
	}

	@Test
	public void publishTextWithImageAndLinkKeepADraftAndRefuseAnEmptyPost() throws Exception {
		Activity main = feed("13800000001");
		main.findViewById(R.id.dynamic_create_btn).performClick();
		ActivityController<? extends Activity> ctl = started(main);
		Activity pub = ctl.get();
		pub.findViewById(R.id.common_navbar_right_tv).performClick();
		// An empty post is refused before any request is sent.
		assertEquals("请填写要发表的内容或上传附件", ShadowToast.getTextOfLatestToast());

		String text = "D2图文" + System.nanoTime();
		type(pub, R.id.dynamic_publish_5_et, text);
		attach(pub, R.id.item_popupwindows_Photo);
		File png = File.createTempFile("dyn", ".png");
		AppRun.png(png);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(png.getPath());
		// Takes the album intent the publish screen started for a result, so the picked file can
		// be answered to it.
		Intent album = Shadows.shadowOf(pub).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(pub).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		submit(main, pub);
		// Ends the publish screen's lifecycle before the feed is checked.
		ctl.pause().stop().destroy();
		View row = row(main, R.id.dynamic_mlv, text);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tabmain_dynamic_item_2_attachment_ll).getVisibility());
		assertTrue(waitRequest("POST /upload/image"));

		// leaving with text keeps it as a draft for the next time
		String draft = "D2草稿" + System.nanoTime();
		main.findViewById(R.id.dynamic_create_btn).performClick();
		ctl = started(main);
		type(ctl.get(), R.id.dynamic_publish_5_et, draft);
		ctl.get().findViewById(R.id.common_navbar_back_btn).performClick();
		// Confirming the dialog on leaving keeps the typed text.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure_btn).performClick();
		assertTrue(ctl.get().isFinishing());
		ctl.pause().stop().destroy();

		String say = "D2链接" + System.nanoTime();
		main.findViewById(R.id.dynamic_create_btn).performClick();
		ctl = started(main);
		pub = ctl.get();
		// The draft is restored into the text field the next time the screen opens.
		assertEquals(draft, ((EditText) pub.findViewById(R.id.dynamic_publish_5_et)).getText().toString());
		type(pub, R.id.dynamic_publish_5_et, say);
		attach(pub, R.id.item_popupwindows_link);
		// The link option starts the link screen from the publish screen.
		final Activity link = started(pub).get();
		((EditText) link.findViewById(R.id.edittext)).setText(sBase + "web/d2");
		find(link.getWindow().getDecorView(), "确定").performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return link.isFinishing();
			}
		}, 10000));
		// The link screen's result is handed to the publish screen by hand.
		Shadows.shadowOf(pub).receiveResult(new Intent(pub, LinkShareActivity.class), Activity.RESULT_OK,
				Shadows.shadowOf(link).getResultIntent());
		submit(main, pub);
		ctl.pause().stop().destroy();
		row = row(main, R.id.dynamic_mlv, say);
		assertNotNull(find(row, "分享了一个链接"));
		JSONObject body = body("saveDynamic", say);
		// A link post is saved with type 2, and its content is JSON holding the url.
		assertEquals(2, body.getInt("type"));
		assertEquals(sBase + "web/d2", new JSONObject(body.getString("content")).getString("url"));
	}

	@Test
	public void openPostReplyAndDeleteMyReply() throws Exception {
		String text = "D3动态" + System.nanoTime(), reply = "D3回复" + System.nanoTime();
		String id = newPost("u2", text);
		Activity detail = detail(feed("13800000001"), text);
		detail.findViewById(R.id.dynamic_detail_bottom_btn_2_rl).performClick();
		// The praise button's label shows the new count.
		waitText(detail, R.id.dynamic_detail_bottom_btn_2_tv, "点赞(1)", true);
		detail.findViewById(R.id.dynamicdetail_item_1_collect_tv).performClick();
		assertTrue(waitRequest("marklink/u1/interact?id=" + id + "&type=2&stamp=6"));

		detail.findViewById(R.id.dynamic_detail_bottom_btn_1_rl).performClick();
		type(detail, R.id.et_sendmessage, reply);
		detail.findViewById(R.id.btn_send).performClick();
		View item = waitText(detail, R.id.dynamicdetail_mlv, reply, true);
		assertEquals("评论(1)", ((TextView) detail.findViewById(R.id.dynamic_detail_bottom_btn_1_tv)).getText().toString());
		// The reply is saved with reply type 2 and the post's id as its parent.
		assertEquals(2, body("saveReply", reply).getInt("replyType"));
		assertEquals(id, body("saveReply", reply).getString("parentId"));

		// Climbs from the text view to the child of the reply container, the view that takes the
		// long click.
		while (((View) item.getParent()).getId() != R.id.dynamicdetail_item_reply_1_reply_ll) {
			item = (View) item.getParent();
		}
		item.performLongClick();
		// The long click opens a dialog whose delete button removes the reply.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete).performClick();
		waitText(detail, R.id.dynamicdetail_mlv, reply, false);
		assertTrue(waitRequest("/api/reply/u1/delReply?"));
	}

	@Test
	public void postsOfAUserFromTheirCardAndMineFromThePersonTab() throws Exception {
		String his = "D4他的" + System.nanoTime(), mine = "D4我的" + System.nanoTime();
		newPost("u2", his);
		newPost("u1", mine);
		Activity main = feed("13800000001");
		// Tapping the author's avatar opens the author's card.
		row(main, R.id.dynamic_mlv, his).findViewById(R.id.tabmain_dynamic_item_1_header_iv).performClick();
		final Activity card = AppRun.next(main, 3000);
		// The posts row of the card shows only after the card has loaded.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return card.findViewById(R.id.contactcard_dynamic_rl).isShown();
			}
		}, 5000));
		card.findViewById(R.id.contactcard_dynamic_rl).performClick();
		Activity posts = AppRun.next(card, 3000);
		assertNotNull(row(posts, R.id.minedynamic_mlv, his));
		// The author's post list must not hold posts by the logged-in user.
		assertNull(find(posts.findViewById(R.id.minedynamic_mlv), mine));
		assertTrue(waitRequest("/api/dynamic/u2/selfDyn?"));

		main.findViewById(R.id.tabmain_person_rb).performClick();
		// The person tab leads to the logged-in user's own posts.
		waitText(main, 0, "我的动态", true).performClick();
		posts = AppRun.next(main, 3000);
		assertNotNull(row(posts, R.id.minedynamic_mlv, mine));
		assertNull(find(posts.findViewById(R.id.minedynamic_mlv), his));
	}

	@Test
	public void forwardAPostToAFriendAndShareALinkPost() throws Exception {
		String text = "C3动态" + System.nanoTime(), say = "C3附言" + System.nanoTime();
		String id = newPost("u2", text), link = "C3链接" + System.nanoTime();
		// A link post with JSON content, saved as type 2.
		newPost("u2", new JSONObject().put("forwardContent", link).put("type", 13).put("url", sBase + "web/c3")
				.put("title", "分享链接").put("content", "分享链接").put("isParse", 2).toString(), 2);
		// 李华 (u2) and I are friends on the chat service too: she asked, I accepted
		String pwd = PasswordMD5.md5s("123456");
		// Logs in as u2 to send the invitation, then as u1 to accept it. The session ends as u1,
		// the account the app logs in with.
		EMChatManager.getInstance().login("u2", pwd, null);
		EMContactManager.getInstance().addContact("u1", "");
		EMChatManager.getInstance().login("u1", pwd, null);
		EMContactManager.getInstance().acceptInvitation("u2");
		// a fresh process: the chat data (contacts) loads once a process, and no nickname query is pending
		BaseApplication.isLoadedHXData = false;
		BaseApplication.isQuerying = false;
		Activity main = feed("13800000001");
		Activity detail = detail(main, text);
		detail.findViewById(R.id.dynamic_detail_bottom_btn_3_rl).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.forward_item_friend).performClick();
		Activity select = AppRun.next(detail, 3000);
		ListView friends = (ListView) select.findViewById(R.id.friend_lv);
		// A one-character match picks the friend's row by its nick.
		View friend = row(select, R.id.friend_lv, "李");
		friends.performItemClick(friend, friends.getPositionForView(friend), 0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.forwardSayId)).setText(say);
		dlg.findViewById(R.id.forward_send).performClick();
		// Sending from the friend picker starts the next screen, which is waited for.
		AppRun.next(select, 3000);
		EMConversation c = EMChatManager.getInstance().getAllConversations().get("u2");
		// Forwarding adds two messages: the forward second to last, carrying the post id in its
		// forward attribute, and the added text last.
		EMMessage forward = c.getAllMessages().get(c.getAllMessages().size() - 2);
		assertEquals(id, new JSONObject(forward.getStringAttribute("forward", "")).getString("id"));
		assertTrue(((TextMessageBody) c.getLastMessage().getBody()).getMessage().contains(say));
		assertTrue(waitRequest("marklink/u1/interact?id=" + id + "&type=3&stamp=6"));

		// forward to my own posts
		detail.findViewById(R.id.dynamic_detail_bottom_btn_3_rl).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.forward_item_dynamic).performClick();
		// The same forward dialog is used for forwarding to the user's own posts.
		dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.forwardSayId)).setText(say);
		dlg.findViewById(R.id.forward_send).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return "转发成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		// The forward is saved as a type 2 post whose content JSON holds the forwarded post's id.
		JSONObject post = body("saveDynamic", say);
		assertEquals(2, post.getInt("type"));
		assertEquals(id, new JSONObject(post.getString("content")).getString("id"));

		// share a link post of the feed to WeChat friends: the share service hears it
		row(main, R.id.dynamic_mlv, link).findViewById(R.id.forwardRlId).performClick();
		// The link row opens a web screen, whose share button is tapped next.
		Activity web = AppRun.next(main, 3000);
		web.findViewById(R.id.common_nvbar_right_iv).performClick();
		// Taps item 1 of the share dialog.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The last entry recorded in ShareSDK.SHARED must name the platform and end with the
		// page's address.
		assertTrue(ShareSDK.SHARED.toString(), ShareSDK.SHARED.get(ShareSDK.SHARED.size() - 1).startsWith("Wechat "));
		assertTrue(ShareSDK.SHARED.get(ShareSDK.SHARED.size() - 1).endsWith(web.getIntent().getStringExtra("web_url")));
	}

	/** The share service reports a failure from its own thread: the failure toast still shows. */
	@Test
	public void aFailedShareShowsItsToast() throws Exception {
		final SharePlatformActionListener listener = new SharePlatformActionListener(RuntimeEnvironment.getApplication(), "QQ");
		Thread service = new Thread(new Runnable() {
			public void run() {
				// The error is reported from this non-main thread.
				listener.onError(null, 9, new Exception("timeout"));
			}
		});
		service.start();
		// join makes sure the callback has returned before the main looper is drained.
		service.join();
		// Runs the work handed to the main thread, so the toast exists before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	/** A user opens a fund's progress post and forwards it to his own posts: the forward carries that post. */
	@Test
	public void forwardAFundProgressPostToMyPosts() throws Exception {
		String text = "第一笔善款已用于购买靶向药";
		// Opens a seeded fund's detail screen through FundTest's helpers.
		Activity fund = FundTest.openFund(FundTest.fundTab("13800000001"), FundTest.LAOZHANG);
		fund.findViewById(R.id.fund_detail_dynamic_layout).performClick();
		assertTrue(FundTest.waitText(fund, R.id.fund_detail_listview, text));
		FundTest.clickRow(fund, R.id.fund_detail_listview, text, R.id.fund_dynamic_item_2_content_tv);
		Activity detail = AppRun.next(fund, 3000);
		waitText(detail, R.id.dynamicdetail_mlv, text, true);
		detail.findViewById(R.id.dynamic_detail_bottom_btn_3_rl).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.forward_item_dynamic).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Forwarded without any added text.
		dlg.findViewById(R.id.forward_send).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return "转发成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000));
		// Every line contains "", so body takes the last saveDynamic request. That request must
		// carry the fund post's id dy3.
		assertEquals("dy3", new JSONObject(body("saveDynamic", "").getString("content")).optString("id"));
	}
}
