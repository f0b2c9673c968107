/*
 * Robolectric tests that drive the contact and group screens against a local backend, then check
 * both the UI and the server side. The server is started once for the class, and AppRun.settle
 * runs after each test. Each test makes its accounts and friendships with helpers imported from
 * ChatRun, logs in, taps views, and polls with AppRun.waitFor until asynchronous work shows. The
 * checks read the chat service's groups and contacts, API answers fetched through AppRun.api, and
 * the request log kept by BackendServer. The helpers at the end open pages of the chat tab, answer
 * screens started for a result, and pick requests out of that log.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.mi.library.wheel.WheelView;
import com.mi.mobile.patient.act.chat.ChatActivity;
import com.mi.mobile.patient.act.chat.ExitGroupDialog;
import com.mi.mobile.patient.act.chat.GroupCardActivity;
import com.mi.mobile.patient.act.chat.GroupPickContactsActivity;
import com.mi.mobile.patient.act.chat.NewGroupActivity;
import com.mi.mobile.patient.act.contacts.AddContactActivity;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.contacts.ContactDynamicSettingActivity;
import com.mi.mobile.patient.act.contacts.ContactTipoffActivity;
import com.mi.mobile.patient.act.contacts.NewFriendsMsgActivity;
import com.mi.mobile.patient.sliderbar.SideBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static com.mi.mobile.patient.ChatRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Groups and contacts: group card and join, new group, contact list, add a friend, user card, shield, report. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	/**
	 * Runs once for the class, so server data made by one test is still there for the next.
	 */
	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/**
	 * Runs after every test, whether it passed or failed.
	 */
	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void joinAGroupFromItsCardThenItsChatOpens() throws Exception {
		JSONObject me = member();
		final String gid = "g1003"; // a circle's group from the seed: the chat service holds it too
		logIn(me);
		// The card is opened directly with its group id instead of being reached through the
		// screens.
		Activity card = open(GroupCardActivity.class, new Intent().putExtra("emGroupId", gid));
		waitText(card, "胃癌术后护理群");
		card.findViewById(R.id.add_group_ll).performClick();
		// Joining asks for confirmation; the sure button of the latest dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure_btn).performClick();
		// Waits up to 10 seconds for the activity the card starts after the join completes.
		Activity chat = AppRun.next(card, 10000);
		assertTrue(chat instanceof ChatActivity);
		assertEquals(gid, chat.getIntent().getStringExtra("groupId"));
		// Membership is checked twice: in the chat service's group and in the circle as the
		// backend reports it.
		assertTrue(EMGroupManager.getInstance().getGroup(gid).getMembers().contains(me.getString("_id")));
		assertTrue(circle(me, gid).getJSONArray("members").toString().contains(me.getString("_id")));
	}

	@Test
	public void createAGroupWithTwoPickedContacts() throws Exception {
		JSONObject me = member(), a = member("阿花"), b = member("小白");
		friends(a, me);
		friends(b, me);
		Activity main = logIn(me);
		ListView contacts = contactList(main);
		// A fixed row at the top of the contact list leads to the user's groups.
		clickRow(contacts, "我的群组");
		Activity groups = AppRun.next(main, 5000);
		ListView groupList = (ListView) groups.findViewById(R.id.group_lv);
		// The first row of the group list opens the new-group screen, as the next assertion
		// checks.
		groupList.performItemClick(null, 0, 0);
		final Activity create = AppRun.next(groups, 5000);
		assertTrue(create instanceof NewGroupActivity);
		((EditText) create.findViewById(R.id.edit_group_name)).setText("肺癌康复群");
		((EditText) create.findViewById(R.id.edit_group_introduction)).setText("一起康复");
		// the circle of the group, on the wheel
		create.findViewById(R.id.ll_choose_circle).performClick();
		// The wheel dialog appears after an asynchronous load, so this polls until the latest
		// AlertDialog is showing and holds the wheel view.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && d.getWindow().findViewById(R.id.id_dieases) != null;
			}
		}, 10000));
		AlertDialog wheelDlg = ShadowAlertDialog.getLatestAlertDialog();
		// the wheel opens on my first circle
		assertEquals(1, ((WheelView) wheelDlg.getWindow().findViewById(R.id.id_dieases)).getCurrentItem());
		wheelDlg.getWindow().findViewById(R.id.btn_confirm).performClick();
		// Confirming the wheel writes the chosen circle's name back into the create screen.
		assertEquals("肺癌", ((TextView) create.findViewById(R.id.tv_choose_circle)).getText().toString());
		clickText(create, "保存");
		// Robolectric does not start activities by itself. The test takes the intent started for a
		// result, opens the picker itself and later hands its result back by hand.
		Intent pickIntent = forResult(create);
		Activity pick = open(GroupPickContactsActivity.class, pickIntent);
		ListView pickList = (ListView) pick.findViewById(R.id.list);
		// Exactly two candidates are expected: the two friends made above.
		assertEquals(2, pickList.getAdapter().getCount());
		pickList.performItemClick(null, 0, 0);
		pickList.performItemClick(null, 1, 1);
		pick.findViewById(R.id.common_navbar_right_tv).performClick();
		// The picker's result code and data are delivered to the create screen as the system would
		// deliver them.
		Shadows.shadowOf(create).receiveResult(pickIntent, Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
		// The create screen finishes only after the group exists, so the checks below must wait
		// for that.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return create.isFinishing();
			}
		}, 10000));
		// If no group has this name, group stays null and the test fails at getMembers.
		EMGroup group = null;
		for (EMGroup g : EMGroupManager.getInstance().getAllGroups()) {
			if ("肺癌康复群".equals(g.getGroupName())) {
				group = g;
			}
		}
		List<String> members = new ArrayList<String>(group.getMembers());
		// Both lists are sorted, so the comparison ignores the order in which members are
		// returned.
		java.util.Collections.sort(members);
		List<String> expected = new ArrayList<String>(Arrays.asList(me.getString("_id"), a.getString("_id"), b.getString("_id")));
		java.util.Collections.sort(expected);
		assertEquals(expected, members);
		JSONObject circle = circle(me, group.getGroupId());
		assertEquals("肺癌康复群", circle.getString("circleName"));
		// dis1 is expected as the disease id of the circle confirmed on the wheel.
		assertEquals("dis1", circle.getString("diseaseID"));
		// Three members: the creator plus the two picked friends.
		assertEquals(3, circle.getJSONArray("members").length());
	}

	@Test
	public void contactListSortedByPinyinWithTheSideBarAndDeleteAFriend() throws Exception {
		// The three nicks fall under different letters, A, L and Z, so the pinyin order and the
		// side bar can both be checked.
		JSONObject me = member(), zhang = member("张三"), li = member("李四"), amy = member("Amy");
		friends(zhang, me);
		friends(li, me);
		friends(amy, me);
		Activity main = logIn(me);
		final ListView contacts = contactList(main);
		waitRow(contacts, "张三");
		waitRow(contacts, "李四");
		waitRow(contacts, "Amy");
		// letters and order: A, L, Z (the fixed rows first)
		assertTrue(rowOf(contacts, "Amy") < rowOf(contacts, "李四"));
		assertTrue(rowOf(contacts, "李四") < rowOf(contacts, "张三"));
		assertEquals("L", ((TextView) contacts.getAdapter().getView(rowOf(contacts, "李四"), null, contacts)
				.findViewById(R.id.catalog)).getText().toString());
		// touching "Z" on the side bar shows the letter and scrolls 张三 into view
		SideBar bar = (SideBar) main.findViewById(R.id.sidebar);
		// The y value is the middle of slot 25 when every letter gets an equal share of the bar's
		// height. Example: 27 letters on a 540-pixel bar give y = 510, inside the slot that runs
		// from 500 to 520. The test expects that slot to show Z.
		float y = bar.getHeight() * (25.5f / SideBar.LETTERS.length);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("Z", ((TextView) main.findViewById(R.id.dialog)).getText().toString());
		// Runs the pending main-thread work before the visible range is read.
		ShadowLooper.idleMainLooper();
		int zhangRow = rowOf(contacts, "张三"), first = contacts.getFirstVisiblePosition();
		// first > 0 proves the list really scrolled, and the range check proves the Z row is on
		// screen.
		assertTrue(first > 0 && first <= zhangRow && zhangRow <= contacts.getLastVisiblePosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		// the search box finds contacts by nick
		((EditText) main.findViewById(R.id.filter_edit)).setText("李四");
		// Read right after setText, so the filtering must already be applied by the time setText
		// returns.
		assertTrue(rowOf(contacts, "李四") >= 0);
		assertTrue(rowOf(contacts, "张三") < 0);
		((EditText) main.findViewById(R.id.filter_edit)).setText("");

		// delete 李四 with a long press and the confirmation
		int pos = rowOf(contacts, "李四");
		// The long-click listener is called directly with a null view, so it must work from the
		// position alone.
		contacts.getOnItemLongClickListener().onItemLongClick(contacts, null, pos, pos);
		// The confirmation is an activity started for a result. The test opens it itself and taps
		// its exit button.
		Intent confirm = forResult(main);
		Activity dialog = open(ExitGroupDialog.class, confirm);
		dialog.findViewById(R.id.btn_exit).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return rowOf(contacts, "李四") < 0;
			}
		}, 10000));
		// The contact is gone from the chat service as well as from the list.
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains(li.getString("_id")));
		// The exact query the backend must have logged for deleting this friendship.
		final String deleted = "modifyFriend?friendId=" + idOf(li) + "&userId=" + idOf(me) + "&type=delete";
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return BackendServer.requests().toString().contains(deleted);
			}
		}, 10000));
	}

	@Test
	public void searchUsersByKeywordDiseaseAndAreaThenAddOneWhoAcceptsInNewFriends() throws Exception {
		JSONObject me = member("求助者"), target = member("王搜索", "广东省", "广州市", "天河区");
		// Gives the target the disease dis3, so the disease search below can find them.
		AppRun.api("user/userAddDisease?diseaseId=dis3&diseaseName=&userID=" + target.getString("_id"), null);
		Activity main = logIn(me);
		ListView contacts = contactList(main);
		// A fixed row of the contact list opens the user search screen.
		clickRow(contacts, "查找病友");
		final Activity add = AppRun.next(main, 5000);
		assertTrue(add instanceof AddContactActivity);
		ListView found = (ListView) add.findViewById(R.id.search_mlv);
		// keyword
		((EditText) add.findViewById(R.id.edit_note)).setText("王搜索");
		add.findViewById(R.id.search_iv).performClick();
		// The keyword is matched in its percent-encoded form, as it appears in the logged request.
		searched("searchStr=%E7%8E%8B%E6%90%9C%E7%B4%A2");
		waitRow(found, "王搜索");
		// disease, as the circle chooser returns it
		((EditText) add.findViewById(R.id.edit_note)).setText("");
		// Answers the disease chooser as that screen would, without opening it.
		chooseFor(add, R.id.search_condition_diease_text, new Intent().putExtra("dieaseName", "胃癌").putExtra("dieaseId", "dis3"));
		searched("sortId=dis3");
		waitRow(found, "王搜索");
		// A seeded user who does not match the disease must not be in the results.
		assertTrue(rowOf(found, "李华") < 0);
		// area, as the area chooser returns it (after choosing no disease)
		chooseFor(add, R.id.search_condition_diease_text, new Intent().putExtra("dieaseName", "未添加").putExtra("dieaseId", ""));
		chooseFor(add, R.id.search_condition_area_text, new Intent()
				.putExtra("select_province", "广东省").putExtra("select_city", "广州市").putExtra("select_district", "天河区"));
		searched("area=%E5%A4%A9%E6%B2%B3%E5%8C%BA");
		waitRow(found, "王搜索");
		assertTrue(rowOf(found, "李华") < 0);
		// ask to be friends
		found.getAdapter().getView(rowOf(found, "王搜索"), null, found).findViewById(R.id.indicator).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return add.getString(R.string.send_successful).equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));

		// the request reaches the other one's phone; another account logged in there next does not see it
		logIn(target);
		Activity otherMain = logIn(member());
		otherMain.findViewById(R.id.tabmain_chat_rb).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(rowOf((ListView) otherMain.findViewById(R.id.chat_message_slv), "申请与通知") < 0);
		// the other one accepts in New friends
		Activity hisMain = logIn(target);
		hisMain.findViewById(R.id.tabmain_chat_rb).performClick();
		ShadowLooper.idleMainLooper();
		ListView chats = (ListView) hisMain.findViewById(R.id.chat_message_slv);
		clickRow(chats, "申请与通知");
		Activity news = AppRun.next(hisMain, 5000);
		assertTrue(news instanceof NewFriendsMsgActivity);
		ListView requests = (ListView) news.findViewById(R.id.list);
		waitRow(requests, "求助者");
		int pos = rowOf(requests, "求助者");
		// Clicking a freshly bound view works because its listener calls the activity's accept
		// with that row's message.
		requests.getAdapter().getView(pos, null, requests).findViewById(R.id.user_state).performClick();
		final String id = me.getString("_id");
		// The contact entry is written on the UI thread only after the server call succeeds, so it
		// is polled for.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return BaseApplication.getInstance().getContactList().containsKey(id);
			}
		}, 10000));
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains(id));
		// Binding the row again shows the agreed label set by setStatus.
		assertEquals("已同意", ((TextView) requests.getAdapter().getView(pos, null, requests).findViewById(R.id.user_state)).getText().toString());
	}

	@Test
	public void aUsersCardAndARemarkName() throws Exception {
		JSONObject me = member(), friend = member("赵六", "上海市", "上海市", "徐汇区");
		friends(friend, me);
		Activity main = logIn(me);
		ListView contacts = contactList(main);
		clickRow(contacts, "赵六");
		final Activity card = AppRun.next(main, 5000);
		assertTrue(card instanceof ContactCardActivity);
		// The card shows province, city and district joined by spaces.
		waitText(card, "上海市 上海市 徐汇区");
		assertEquals(card.getString(R.string.contactcard_send_message),
				((TextView) card.findViewById(R.id.contactcard_bottom_tv)).getText().toString());
		// the details: the phone number
		card.findViewById(R.id.contactcard_detail_rl).performClick();
		Activity detail = AppRun.next(card, 5000);
		// The detail screen shows the friend's mobile number exactly as the server stored it.
		assertEquals(friend.getString("mobile"), ((TextView) detail.findViewById(R.id.contactcard_telphone_tv)).getText().toString());
		card.findViewById(R.id.contactcard_remarkname_rl).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.getWindow().findViewById(R.id.tv_content1)).setText("老赵");
		// Confirms the remark-name dialog; the card must then show the new name.
		edit.getWindow().findViewById(R.id.tv_content_confirm).performClick();
		waitText(card, "老赵");
		JSONArray friends = AppRun.api("user/" + idOf(me) + "/userFriends", null).getJSONArray("socResList");
		// The remark name is also stored in the server's friend list.
		assertTrue(friends.toString().contains("\"remarkName\":\"老赵\""));
		// my contact list shows the remark name too
		waitRow(contacts, "老赵");
		// the card's button opens the chat with this friend
		card.findViewById(R.id.contactcard_bottom_ll).performClick();
		// The card's bottom button starts the chat, and the chat's extra must carry the friend's
		// id.
		Activity chat = AppRun.next(card, 5000);
		assertEquals(idOf(friend), chat.getIntent().getStringExtra("userId"));
	}

	@Test
	public void shieldAFriendsPostsAndTheyLeaveMyFeed() throws Exception {
		JSONObject me = member(), friend = member("孙七");
		friends(friend, me);
		// The friend's post is created through the API, so it is in the feed before login.
		AppRun.api("dynamic/saveDynamic", new JSONObject().put("content", "孙七今天复查顺利").put("type", 1)
				.put("userVo", new JSONObject().put("userId", idOf(friend))).toString());
		Activity main = logIn(me);
		ListView feed = (ListView) chatPage(main, 1).findViewById(R.id.dynamic_mlv);
		waitRow(feed, "孙七今天复查顺利");

		Activity card = open(ContactCardActivity.class, new Intent().putExtra("key", idOf(friend)));
		// Waits until the card has finished loading before its menu is used.
		waitGone(card, R.id.common_progressBar);
		card.findViewById(R.id.common_nvbar_right_iv).performClick();
		// The menu is a popup window; its content view is taken from the latest popup shown.
		View menu = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.contact_card_dynamic_setting_btn).performClick();
		Intent settingIntent = forResult(card);
		Activity setting = open(ContactDynamicSettingActivity.class, settingIntent);
		// The second setting shields the friend's posts. The test waits for the request and for
		// the progress dialog to close.
		setting.findViewById(R.id.dynamic_setting_2_iv).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				android.app.Dialog d = ShadowDialog.getLatestDialog();
				return BackendServer.requests().toString().contains("shieldUser?friendId=") && d != null && !d.isShowing();
			}
		}, 10000));
		// Leaving the settings screen must refresh the feed, which is checked after the main
		// looper is idled.
		setting.findViewById(R.id.common_navbar_back_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(rowOf(feed, "孙七今天复查顺利") < 0);
		// The server's own feed for this user no longer holds the shielded post either.
		JSONArray serverFeed = AppRun.api("dynamic/" + idOf(me) + "/findPage?pageSize=50&lastId=", null).getJSONArray("dynamic");
		assertFalse(serverFeed.toString().contains("孙七今天复查顺利"));
	}

	@Test
	public void reportAUserWithTextAndAnImage() throws Exception {
		JSONObject me = member(), bad = member("广告号");
		logIn(me);
		Activity tipoff = open(ContactTipoffActivity.class, new Intent().putExtra("friendId", idOf(bad)));
		tipoff.findViewById(R.id.tipoff_reason_2_rl).performClick();
		((EditText) tipoff.findViewById(R.id.tipoff_supply_et)).setText("一直发广告");
		// a picture from the album
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pic = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "report.png");
		// Writes a real image file that the report can upload.
		AppRun.png(pic);
		android.widget.GridView grid = (android.widget.GridView) tipoff.findViewById(R.id.tipoff_supply_gv);
		// The first cell of the grid opens the picture menu.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		View popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = forResult(tipoff);
		// Answers the album as it would, with the one picked path.
		Shadows.shadowOf(tipoff).receiveResult(album, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(pic.getPath()))));
		tipoff.findViewById(R.id.common_nvbar_right_iv).performClick();
		waitReported(me);
		String report = lastRequest("report/" + idOf(me) + "/save");
		// The regex needs a non-empty files value that ends with a comma. Example:
		// "files":"a.png," matches, while "files":"" does not.
		assertTrue(report, report.contains("\"content\":\"一直发广告\"") && report.contains("\"type\":\"2\"")
				&& report.contains(idOf(bad)) && report.matches("(?s).*\"files\":\"[^\"]+,\".*"));
	}

	@Test
	public void aReportWithoutTextNeedsOnlyAReason() throws Exception {
		JSONObject me = member(), bad = member();
		logIn(me);
		Activity tipoff = open(ContactTipoffActivity.class, new Intent().putExtra("friendId", idOf(bad)));
		tipoff.findViewById(R.id.common_nvbar_right_iv).performClick();
		// Sending with no reason chosen is refused with a toast.
		assertEquals("请选择举报的原因", ShadowToast.getTextOfLatestToast());
		// lastRequest gives "" when nothing matched, so no report request was sent.
		assertEquals("", lastRequest("report/" + idOf(me) + "/save"));
		tipoff.findViewById(R.id.tipoff_reason_5_rl).performClick();
		tipoff.findViewById(R.id.common_nvbar_right_iv).performClick();
		waitReported(me);
		assertTrue(lastRequest("report/" + idOf(me) + "/save").contains("\"type\":\"5\""));
	}

	/** In 查找病友 a user taps 换一批 before the first recommendations arrive: a batch shows. */
	@Test
	public void anotherBatchOfRecommendationsBeforeTheFirstArrives() throws Exception {
		Activity main = logIn(member());
		clickRow(contactList(main), "查找病友");
		Activity add;
		// AppRun.next must return while the lock is held, so it can only wait for the screen to
		// start, not for any server answer.
		synchronized (BackendServer.class) { // the server is slow: it answers nothing till the tap
			add = AppRun.next(main, 5000);
			add.findViewById(R.id.show_hint).performClick();
		}
		final ListView list = (ListView) add.findViewById(R.id.search_mlv);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// Rows are counted with HelpTest's helper, so any non-empty batch passes.
				return HelpTest.rows(list) > 0;
			}
		}, 10000));
	}

	// ------------------------------------------------------------------ helpers

	static String idOf(JSONObject u) throws Exception {
		return u.getString("_id");
	}

	/** The circle as the server shows it to the user. */
	static JSONObject circle(JSONObject u, String gid) throws Exception {
		// Reads the circles object from the server's answer for this group id.
		return AppRun.api("circle/" + idOf(u) + "/findCircleById?emGroupId=" + gid, null).getJSONObject("circles");
	}

	/** The contact list of the chat tab. */
	static ListView contactList(Activity main) {
		// Page 2 of the chat tab holds the contact list.
		return (ListView) chatPage(main, 2).findViewById(R.id.friend_lv);
	}

	/** Opens a page of the chat tab (0 messages, 1 patient circle, 2 contacts), lets the pager lay it out and returns the tab's view. */
	static View chatPage(Activity main, int page) {
		main.findViewById(R.id.tabmain_chat_rb).performClick();
		// Lets the tab's fragment be added before the fragment manager is searched.
		ShadowLooper.idleMainLooper();
		View tab = null;
		// If no fragment of that type is found, tab stays null and the click below fails.
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof com.mi.mobile.patient.fragments.TabMainChatFragment) {
				tab = f.getView();
			}
		}
		((RadioGroup) tab.findViewById(R.id.rg_nav_content)).getChildAt(page).performClick();
		final View view = tab;
		// Picks the list id that proves the chosen page has been laid out.
		final int id = page == 2 ? R.id.friend_lv : page == 1 ? R.id.dynamic_mlv : R.id.chat_message_slv;
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// Drains the main looper in short slices inside the poll so the pager can build
				// the page.
				ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
				return view.findViewById(id) != null;
			}
		}, 10000));
		return tab;
	}

	/** Taps the search condition row holding the view and answers the chooser it opens. */
	static void chooseFor(Activity act, int id, Intent result) {
		((View) act.findViewById(id).getParent()).performClick();
		// The chooser is not opened; only its intent is taken, so the result can be matched to it.
		Intent chooser = forResult(act);
		Shadows.shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, result);
	}

	static void clickText(Activity act, String text) {
		find(act.getWindow().getDecorView(), text).performClick();
	}

	static void waitGone(final Activity act, final int id) {
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				// The view must exist; only its visibility is polled.
				return act.findViewById(id).getVisibility() == View.GONE;
			}
		}, 10000));
	}

	/** Waits until the last user search asked for this and its answer is shown (the progress dialog is gone). */
	static void searched(final String query) {
		assertTrue(query, AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				android.app.Dialog d = ShadowDialog.getLatestDialog();
				// Only the latest findUser request is checked, so an older matching search cannot
				// satisfy a newer wait.
				return lastRequest("findUser").contains(query) && (d == null || !d.isShowing());
			}
		}, 10000));
	}

	/** Waits until the report is accepted: the screen thanks the user. */
	static void waitReported(JSONObject me) {
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				android.app.Dialog d = ShadowDialog.getLatestDialog();
				// Done only once a dialog showing the thank-you text is visible.
				return d != null && d.isShowing() && find(d.getWindow().getDecorView(), "我们已接收到您的举报，核实后将会尽快处理，感谢您的使用") != null;
			}
		}, 10000));
	}

	/** The last request to the server whose path contains the text, or "". */
	static String lastRequest(String path) {
		String found = "";
		// Scans the whole log and keeps the last match, so later requests win.
		for (String r : BackendServer.requests()) {
			if (r.contains(path)) {
				found = r;
			}
		}
		return found;
	}
}
