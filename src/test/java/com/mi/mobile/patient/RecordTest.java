/*
 * Exercises the medical record screens under Robolectric against the test backend, logged in with
 * one fixed account except where another user's records are read. createRecord() adds a record
 * with pictures by calling openCreate(), attach(), pickPictures() and submit() in that order.
 * openMyRecords() reaches the list from the Person tab, openRow() opens a row's detail and card()
 * opens a contact card. Screen state is read through rows() and shows(). request() and count()
 * read the backend's request log to prove what the app sent.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mi.mobile.patient.act.chat.ChatActivity;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.forward.SelectFriendOrGroupActivity;
import com.mi.mobile.patient.act.record.RecordCreateActivity;
import com.mi.mobile.patient.act.record.RecordDetailActivity;
import com.mi.mobile.patient.act.record.RecordEditActivity;
import com.mi.mobile.patient.act.record.RecordListActivity;
import com.mi.mobile.patient.act.record.RecordOtherDetailActivity;
import com.mi.mobile.patient.act.record.RecordOtherListActivity;
import com.mi.mobile.patient.sliderbar.SortModel;
import com.mi.mobile.patient.utils.PasswordMD5;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Medical records (H1-H4): my list and search, create, detail with edit, forward and delete, another user's records. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	@Before
	public void freshProcess() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh process: the chat data (contacts) loads once a process, and no nickname query is pending
		BaseApplication.isLoadedHXData = false;
		BaseApplication.isQuerying = false;
	}

	/** Logs in as u1 and opens 病历夹 from the Person tab of the main screen. */
	static RecordListActivity openMyRecords() {
		final Activity main = AppRun.logIn("13800000001", "123456");
		main.findViewById(R.id.tabmain_person_rb).performClick();
		// The result of this wait is not checked; if the entry never appears, the click below
		// fails instead.
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return main.findViewById(R.id.more_record_tv) != null;
			}
		}, 3000);
		main.findViewById(R.id.more_record_tv).performClick();
		final RecordListActivity list = (RecordListActivity) AppRun.next(main, 3000);
		// Waits until at least one titled row is on screen, so callers can rely on the first page
		// having loaded.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return !rows(list).isEmpty();
			}
		}, 10000));
		return list;
	}

	/** The titles of the list rows on screen. */
	static List<String> rows(Activity list) {
		// Only rows currently laid out are read, and children without a title view are skipped, so
		// the result can be shorter than the adapter's data.
		List<String> out = new ArrayList<String>();
		ListView lv = (ListView) list.findViewById(R.id.record_mlv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.record_item_title_tv);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	static boolean shows(final Activity act, final String text) {
		return AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return AppRun.texts(act).contains(text);
			}
		}, 10000);
	}

	static boolean toast(final String text) {
		return AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
	}

	/** Taps the list row whose title is the given text (the list's header takes row 0). */
	static Activity openRow(Activity list, String title) {
		ListView lv = (ListView) list.findViewById(R.id.record_mlv);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			TextView t = (TextView) row.findViewById(R.id.record_item_title_tv);
			if (t != null && title.equals(t.getText().toString())) {
				// ListView children cover only visible rows, so the adapter position is the first
				// visible position plus the child index. For example, with position 4 first on
				// screen, child 2 is position 6.
				int pos = lv.getFirstVisiblePosition() + i;
				lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
				return AppRun.next(list, 3000);
			}
		}
		// Reached only when no visible row carries the title.
		throw new AssertionError("no row " + title);
	}

	/** Opens the create screen from the list's 添加, once it has filled in my name. */
	static RecordCreateActivity openCreate(RecordListActivity list) {
		list.findViewById(R.id.common_navbar_right_tv).performClick();
		RecordCreateActivity create = (RecordCreateActivity) AppRun.next(list, 3000);
		// The create screen fills in the name asynchronously. Waiting for it ensures the name is
		// in place before the record is sent, which h2CreateWithTwoImages checks in the posted
		// body.
		assertTrue(shows(create, "王小明"));
		return create;
	}

	/** Types the title, taps the grid's add cell and a button of the menu it shows; returns what the app started. */
	static Intent attach(RecordCreateActivity create, String title, int button) {
		EditText titleEt = (EditText) create.findViewById(R.id.record_create_4_et);
		Shadows.shadowOf(create).setCurrentFocus(titleEt); // the user tapped into the title
		titleEt.setText(title);
		GridView grid = (GridView) create.findViewById(R.id.noScrollgridview);
		// The last grid cell is the add cell, so clicking position count − 1 (with a null view and
		// id 0) opens the popup menu read below.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(button).performClick();
		// The menu button starts the picker, and the intent returned here is the one pickPictures
		// answers.
		return Shadows.shadowOf(create).getNextStartedActivity();
	}

	/** Picks n new pictures in the album selector the app started. */
	static void pickPictures(Activity create, Intent album, int n) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Each file is named by nanoTime in the app's cache dir, so the pictures of one call
			// get distinct paths. Whatever AppRun.png returns is what goes into the selection.
			paths.add(AppRun.png(new File(create.getCacheDir(), System.nanoTime() + ".png")));
		}
		// The selection comes back under select_result, as if the album screen had finished with
		// RESULT_OK.
		Shadows.shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
	}

	/** Sends the record and goes back to the list, which must show it. */
	static void submit(RecordListActivity list, final RecordCreateActivity create, String title) {
		create.findViewById(R.id.common_navbar_right_tv).performClick();
		// Sending is asynchronous; the create screen finishing marks that the save has come back.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return create.isFinishing();
			}
		}, 10000));
		// The list learns of the new record only through its result, handed over here with the
		// create screen's own intent so the list's result handling reloads before the title is
		// looked for.
		Shadows.shadowOf(list).receiveResult(create.getIntent(), Activity.RESULT_OK, new Intent());
		assertTrue(shows(list, title));
	}

	/** Creates a record with n pictures through the list's 添加. */
	static void createRecord(RecordListActivity list, String title, int pictures) throws Exception {
		RecordCreateActivity create = openCreate(list);
		pickPictures(create, attach(create, title, R.id.item_popupwindows_Photo), pictures);
		submit(list, create, title);
	}

	@Test
	public void h1ListMyRecordsAndSearch() {
		final RecordListActivity list = openMyRecords();
		((EditText) list.findViewById(R.id.record_search_et)).setText("复查");
		list.findViewById(R.id.record_search_iv).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return BackendServer.requests().toString().contains("/findPage?lastId=&pageSize=10&searchStr=%E5%A4%8D%E6%9F%A5")
						&& rows(list).equals(Arrays.asList("2016年3月复查"));
			}
		}, 10000));
		((EditText) list.findViewById(R.id.record_search_et)).setText("没有这样的病历");
		list.findViewById(R.id.record_search_iv).performClick();
		assertTrue(shows(list, "暂无病历信息"));
		assertTrue(rows(list).isEmpty());
	}

	@Test
	public void h2CreateWithTwoImages() throws Exception {
		RecordListActivity list = openMyRecords();
		String title = "化疗记录" + System.nanoTime();
		// Counts the uploads already logged, so the check below holds however many earlier tests
		// uploaded.
		int uploads = count("POST /upload/image");
		createRecord(list, title, 2);
		assertEquals(uploads + 2, count("POST /upload/image"));
		// the record holds the two files the uploads answered, and my name from my profile
		String post = request("POST /api/cases/saveCases", title);
		// The pattern requires files to be two non-empty names, each followed by a comma, e.g.
		// "files":"a.jpg,b.jpg,". The body must also carry the name taken from the profile.
		assertTrue(post, post.matches(".*\"files\":\"[^,\"]+,[^,\"]+,\".*") && post.contains("\"name\":\"王小明\""));
	}

	/** The last request that starts with the given text and contains the other. */
	static String request(String start, String contains) {
		// Scanning runs to the end so the last match wins; the assertion fails if nothing matched.
		String found = null;
		for (String r : BackendServer.requests()) {
			found = r.startsWith(start) && r.contains(contains) ? r : found;
		}
		assertNotNull(found);
		return found;
	}

	@Test
	public void h2EmptyTitleIsRefused() throws Exception {
		RecordCreateActivity create = openCreate(openMyRecords());
		int posts = count("saveCases");
		create.findViewById(R.id.common_navbar_right_tv).performClick();
		// The refusal toast is checked at once, with no wait, so it must be shown during the click
		// itself.
		assertEquals(create.getString(R.string.help_input_title_empty), ShadowToast.getTextOfLatestToast());
		// A check that never holds turns waitFor into a 300 ms pause. That gives any stray request
		// time to reach the log before the counts are compared.
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return false;
			}
		}, 300);
		assertFalse(create.isFinishing());
		assertEquals(posts, count("saveCases"));
	}

	static int count(String request) {
		// Counts log entries that contain the text; an entry counts once however often the text
		// appears in it.
		int n = 0;
		for (String r : BackendServer.requests()) {
			n += r.contains(request) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void h3EditForwardAndDelete() throws Exception {
		// 李华 (u2) and I are friends on the chat service too: she asked, I accepted
		String pwd = PasswordMD5.md5s("123456");
		// u2 logs in first to send the invitation and u1 logs in last to accept it. That order
		// also leaves u1 as the logged-in chat user for the forward below.
		EMChatManager.getInstance().login("u2", pwd, null);
		EMContactManager.getInstance().addContact("u1", "");
		EMChatManager.getInstance().login("u1", pwd, null);
		EMContactManager.getInstance().acceptInvitation("u2");
		RecordListActivity list = openMyRecords();
		String title = "复诊" + System.nanoTime();
		createRecord(list, title, 2);

		// edit: the list reloads by broadcast
		Activity detail = openRow(list, title);
		assertTrue(detail instanceof RecordDetailActivity);
		assertTrue(shows(detail, title));
		detail.findViewById(R.id.common_nvbar_right_btn1_iv).performClick();
		final Activity edit = AppRun.next(detail, 3000);
		assertTrue(edit instanceof RecordEditActivity);
		((EditText) edit.findViewById(R.id.record_create_4_et)).setText(title + "改");
		edit.findViewById(R.id.common_navbar_right_tv).performClick();
		// The edited title must reach the list without any result being handed over, and the old
		// detail screen must close.
		assertTrue(shows(list, title + "改"));
		assertTrue(detail.isFinishing());

		// forward to the friend u2, once the app has loaded its chat contacts
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return BaseApplication.getInstance().getContactList().containsKey("u2");
			}
		}, 10000));
		detail = openRow(list, title + "改");
		detail.findViewById(R.id.common_nvbar_right_btn3_iv).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.forward_item_friend).performClick();
		final Activity select = AppRun.next(detail, 3000);
		assertTrue(select instanceof SelectFriendOrGroupActivity);
		final ListView friends = (ListView) select.findViewById(R.id.friend_lv);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				for (int i = 0; i < friends.getChildCount(); i++) {
					int pos = friends.getFirstVisiblePosition() + i;
					// Only visible rows are searched, each item being a SortModel, and the click
					// passes the position as the id too. The click happens inside the check, so it
					// runs once, as soon as u2's row has appeared.
					if ("u2".equals(((SortModel) friends.getItemAtPosition(pos)).getUserData().getUsername())) {
						friends.performItemClick(friends.getChildAt(i), pos, pos);
						return true;
					}
				}
				return false;
			}
		}, 3000));
		// The latest dialog is the send confirmation. Sending opens the chat, whose conversation
		// with u2 must end with the forward text.
		ShadowDialog.getLatestDialog().findViewById(R.id.forward_send).performClick();
		Activity chat = AppRun.next(select, 3000);
		assertTrue(chat instanceof ChatActivity);
		EMMessage last = EMChatManager.getInstance().getAllConversations().get("u2").getLastMessage();
		assertEquals("[转发] " + title + "改", ((TextMessageBody) last.getBody()).getMessage());

		// delete: the list drops it by broadcast
		detail.findViewById(R.id.common_nvbar_right_btn2_iv).performClick();
		// Confirms the delete started on the detail screen that was opened for the forward.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure_btn).performClick();
		assertTrue(toast("删除成功"));
		final String edited = title + "改";
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return !rows(list).contains(edited);
			}
		}, 3000));
		// The delete request in the log proves the server was asked too, not only that the list
		// changed.
		assertTrue(BackendServer.requests().toString().contains("GET /api/cases/u1/delCase?casesId="));
	}

	@Test
	public void h4AnotherUsersRecordsFromTheirCard() {
		AppRun.logIn("13800000001", "123456");
		// 李华 (u2) shows her records; 康复小助手 (u3) keeps them closed
		Activity closed = card("u3");
		// Each card is built directly with the user id in the key extra. card() waits until the
		// settings are applied, so the visibility read here is final.
		assertEquals(View.GONE, closed.findViewById(R.id.contactcard_record_rl).getVisibility());
		final Activity card = card("u2");
		assertEquals(View.VISIBLE, card.findViewById(R.id.contactcard_record_rl).getVisibility());
		card.findViewById(R.id.contactcard_record_rl).performClick();
		Activity others = AppRun.next(card, 3000);
		assertTrue(others instanceof RecordOtherListActivity);
		assertTrue(shows(others, "乳腺癌术后化疗记录"));
		Activity detail = openRow(others, "乳腺癌术后化疗记录");
		assertTrue(detail instanceof RecordOtherDetailActivity);
		assertTrue(shows(detail, "姓名: 李华"));
		assertTrue(shows(detail, "第四次化疗结束，血常规正常。"));
		// isShown is false when the view or any of its parents is hidden, so the assertion holds
		// either way.
		assertFalse(detail.findViewById(R.id.common_nvbar_right_btn2_iv).isShown()); // no edit or delete of her record
	}

	/** Opens the second of a contact's records from their card; the left arrow goes to the first. */
	@Test
	public void h4LeftArrowGoesToTheOtherUsersPreviousRecord() throws Exception {
		// An extra record for u2 ensures her list has at least two rows, whatever earlier tests
		// left.
		AppRun.api("cases/saveCases", new org.json.JSONObject().put("title", "李华复查" + System.nanoTime())
				.put("userVo", new org.json.JSONObject().put("userId", "u2")).toString());
		AppRun.logIn("13800000001", "123456");
		Activity card = card("u2");
		card.findViewById(R.id.contactcard_record_rl).performClick();
		final Activity others = AppRun.next(card, 3000);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return rows(others).size() >= 2;
			}
		}, 10000));
		// Opening the second row puts the position label at 2/N, where N is the number of rows on
		// screen. The left arrow then moves it to 1/N, e.g. from 2/3 to 1/3.
		Activity detail = openRow(others, rows(others).get(1));
		assertTrue(detail instanceof RecordOtherDetailActivity);
		TextView pos = (TextView) detail.findViewById(R.id.record_d_mid_tv);
		assertEquals("2/" + rows(others).size(), pos.getText().toString());
		detail.findViewById(R.id.record_d_left_iv).performClick();
		assertEquals("1/" + rows(others).size(), pos.getText().toString());
	}

	/** A user's card as the app opens it, once it has read the user's settings. */
	static Activity card(String userId) {
		Activity card = Robolectric.buildActivity(ContactCardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactCardActivity.class).putExtra("key", userId)).setup().get();
		final String log = "getSettingInfo?friendId=" + userId;
		// This wait only ensures the settings request went out; its result is not checked.
		AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return BackendServer.requests().toString().contains(log);
			}
		}, 10000);
		// the settings' answer is shown in onPostExecute, which then hides the progress bar
		final View progress = card.findViewById(R.id.common_progressBar);
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return progress.getVisibility() == View.GONE;
			}
		}, 10000));
		return card;
	}
}
