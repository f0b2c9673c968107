/*
 * Robolectric tests of the chat screens against the test server, which starts once per class, with
 * new users made per test so no two tests share an account. Each test first builds the other side
 * through ChatRun (friendships, groups, incoming messages), logs in as me, then clicks through
 * screens and checks both the UI and the chat-service or server state. A screen that the app
 * starts for a result is opened by hand with the recorded intent, and its result is handed back to
 * the caller with receiveResult. AppRun.settle runs after each test.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mi.mobile.patient.act.chat.ChatActivity;
import com.mi.mobile.patient.act.chat.GroupPickContactsActivity;
import com.mi.mobile.patient.act.chat.HXAlertDialog;
import com.mi.mobile.patient.sliderbar.SortModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.mi.mobile.patient.ChatRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Chat: a conversation with a friend, the ask-others inbox and recommended groups, group info and members, forwarding. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void settle() {
		AppRun.settle();
	}

	@Test
	public void sendTextAndExpressionThenReceiveAReply() throws Exception {
		JSONObject me = member(), friend = member();
		Activity main = logIn(me);
		// A userId extra alone opens a one-to-one chat with that account.
		Activity chat = open(ChatActivity.class, new Intent().putExtra("userId", friend.getString("_id")));
		send(chat, "你好");
		// The face button shows the expression grid; clicking cell 0 puts the first expression's
		// code into the input, which send(chat, null) then sends.
		chat.findViewById(R.id.btn_face).performClick();
		GridView faces = (GridView) chat.findViewById(R.id.expression_gv);
		faces.performItemClick(null, 0, 0);
		send(chat, null);
		// Conversations are keyed by the other account's id, and sent messages go into that
		// conversation in send order.
		List<EMMessage> sent = EMChatManager.getInstance().getAllConversations().get(friend.getString("_id")).getAllMessages();
		assertEquals(2, sent.size());
		assertEquals("你好", ((TextMessageBody) sent.get(0).getBody()).getMessage());
		assertEquals("[微笑]", ((TextMessageBody) sent.get(1).getBody()).getMessage());
		// the expression shows as a picture in the sent row
		TextView face = (TextView) rowView(chat, 1).findViewById(R.id.tv_chatcontent);
		// The row shows the expression code as one ImageSpan, not as its bracketed text.
		assertEquals(1, ((Spanned) face.getText()).getSpans(0, face.length(), ImageSpan.class).length);
		leave(chat);

		// The chat tab is shown before the reply arrives so the received message updates a visible
		// conversation list and badge.
		main.findViewById(R.id.tabmain_chat_rb).performClick();
		ShadowLooper.idleMainLooper();
		reply(friend, me, "收到，谢谢", null);
		final TextView unread = (TextView) main.findViewById(R.id.tabmain_chat_unread_tv);
		// On failure the message shows the badge text, the app's new-info map and the conversation
		// keys, to tell a missed receive from a missed refresh.
		assertTrue(unread.getText() + " " + BaseApplication.getNewInfoHM() + " " + EMChatManager.getInstance().getAllConversations().keySet(), AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return unread.getVisibility() == View.VISIBLE && "1".equals(unread.getText().toString());
			}
		}, 10000));
		ListView list = (ListView) main.findViewById(R.id.chat_message_slv);
		View row = waitRow(list, "收到，谢谢");
		assertEquals("1", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());
		clickRow(list, "收到，谢谢");
		// Tapping the conversation row starts ChatActivity again, and opening it marks the
		// friend's messages as read.
		Activity again = AppRun.next(main, 5000);
		assertTrue(rowOf((ListView) again.findViewById(R.id.list), "收到，谢谢") >= 0);
		assertEquals(0, EMChatManager.getInstance().getAllConversations().get(friend.getString("_id")).getUnreadMsgCount());
	}

	@Test
	public void askOthersInboxRecommendsAUserAndGroups() throws Exception {
		JSONObject me = member(), service = member(), other = member();
		// a group of its own (2 members), the newest circle: the inbox recommends the 3 newest circles I am not in,
		// and other test classes add circles of their own in front of the seed ones
		String mineName = "互助群" + System.nanoTime() % 100000;
		// The group holds service and other, so it shows as 2 members; the nanoTime suffix (0 to
		// 99999) keeps names apart between runs, since the circle stays on the server.
		group(service, mineName, other);
		Activity main = logIn(me);
		main.findViewById(R.id.tabmain_chat_rb).performClick();
		ShadowLooper.idleMainLooper();
		// The recommend JSON names other with nick name and help count, and becomes the
		// recommended-user row in the inbox.
		reply(service, me, "有病友可以帮你", "{\"userId\":\"" + other.getString("_id") + "\",\"userAlia\":\"热心病友\",\"helpNum\":3}");
		// the received ask-others message counts on the ask-others row
		ListView list = (ListView) main.findViewById(R.id.chat_message_slv);
		// Ask-others messages go to a single row labelled by R.string.bottle, not to a
		// conversation named after the sender.
		View row = waitRow(list, main.getString(R.string.bottle));
		assertEquals("1", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());
		clickRow(list, main.getString(R.string.bottle));
		Activity inbox = AppRun.next(main, 5000);
		final ListView bottles = (ListView) inbox.findViewById(R.id.bottle_list);
		waitRow(bottles, "推荐群");
		// Position above 0 means the group is listed as a row after the list's first row, under
		// the recommended groups header.
		assertTrue(rowOf(bottles, mineName + "(2人)") > 0);
		// ask the recommended user to be friends
		final int pos = rowOf(bottles, "热心病友");
		// Each check re-inflates the row, so the disabled button is read from the adapter's state
		// after the request.
		bottles.getAdapter().getView(pos, null, bottles).findViewById(R.id.addFriendBtn).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return !bottles.getAdapter().getView(pos, null, bottles).findViewById(R.id.addFriendBtn).isEnabled();
			}
		}, 10000));
		// more groups
		bottles.getAdapter().getView(rowOf(bottles, "推荐群") + 4, null, bottles).findViewById(R.id.bottleMoreTv).performClick();
		Activity recom = AppRun.next(inbox, 5000);
		// The full recommendation list also shows a seed circle that the short list left out
		// behind newer ones.
		waitRow((ListView) recom.findViewById(R.id.group_recom_mlv), "胃癌术后护理群(1人)");
	}

	@Test
	public void groupInfoMembersAddRemoveAndAvatar() throws Exception {
		JSONObject me = member(), a = member(), b = member();
		friends(a, me);
		friends(b, me);
		String gid = group(me, "康复交流群", a);
		logIn(me);
		// chatType 2 with groupId opens the group chat; the title is the group's name from the
		// chat service.
		Activity chat = open(ChatActivity.class, new Intent().putExtra("chatType", 2).putExtra("groupId", gid));
		assertEquals("康复交流群", ((TextView) chat.findViewById(R.id.common_navbar_title_tv)).getText().toString());

		// group info; the owner changes the avatar with a picture from the album
		chat.findViewById(R.id.common_navbar_right_tv).performClick();
		Activity info = AppRun.next(chat, 5000);
		waitText(info, "病友们一起交流");
		info.findViewById(R.id.re_group_avatar).performClick();
		AppRun.pickAndCrop(info);
		final String circle = "circle/" + me.getString("_id") + "/findCircleById?emGroupId=" + gid;
		// findCircleById throws while the photo or its fields are missing, and the catch turns
		// that into another poll.
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				try {
					return AppRun.api(circle, null).getJSONObject("circles").getJSONObject("photo").getString("fileBurl").length() > 0;
				} catch (Exception e) {
					return false;
				}
			}
		}, 10000));
		info.finish();

		// members: invite b from my contacts, then remove a
		chat.findViewById(R.id.chat_group_mem_tv).performClick();
		Activity mems = AppRun.next(chat, 5000);
		final GridView grid = (GridView) mems.findViewById(R.id.gridview);
		// Four cells for two members (me and a) means two control cells follow the avatars; cell 2
		// is the first of them and starts the contact picker.
		assertEquals(4, grid.getAdapter().getCount());
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.button_avatar).performClick();
		Intent pickMembers = forResult(mems);
		Activity picker = open(GroupPickContactsActivity.class, pickMembers);
		ListView contacts = (ListView) picker.findViewById(R.id.list);
		// Only b is offered, since a is already in the group.
		assertEquals(1, contacts.getAdapter().getCount());
		contacts.performItemClick(null, 0, 0);
		picker.findViewById(R.id.common_navbar_right_tv).performClick();
		// The picker's result is handed to the members screen, which adds b on the chat service
		// and reloads the grid.
		Shadows.shadowOf(mems).receiveResult(pickMembers, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
		final EMGroup g = EMGroupManager.getInstance().getGroup(gid);
		final String bid = b.getString("_id"), aid = a.getString("_id");
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return g.getMembers().contains(bid) && grid.getAdapter().getCount() == 5;
			}
		}, 10000));
		// With three members, cell 4 is the control after the add cell; clicking it puts the grid
		// in delete mode, and a's cell (its index in the group's member list) is then tapped.
		grid.getAdapter().getView(4, null, grid).findViewById(R.id.button_avatar).performClick();
		grid.getAdapter().getView(g.getMembers().indexOf(aid), null, grid).findViewById(R.id.button_avatar).performClick();
		assertTrue(AppRun.waitFor(new AppRun.Check() {
			public boolean ok() {
				return !g.getMembers().contains(aid);
			}
		}, 10000));
		// The server circle's members, in this order, show that removal reaches the app server as
		// well as the chat service.
		assertEquals("[\"" + me.getString("_id") + "\",\"" + bid + "\"]",
				AppRun.api(circle, null).getJSONObject("circles").getJSONArray("members").toString());
	}

	@Test
	public void forwardAMessageToAnotherContact() throws Exception {
		JSONObject me = member(), a = member(), b = member();
		friends(a, me);
		friends(b, me);
		logIn(me);
		Activity chat = open(ChatActivity.class, new Intent().putExtra("userId", a.getString("_id")));
		send(chat, "明天复查别忘了");
		ListView list = (ListView) chat.findViewById(R.id.list);
		// The long-click listener is called directly on row 0, the message just sent, and it opens
		// the forward contact list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Activity forward = AppRun.next(chat, 5000);
		ListView contacts = (ListView) forward.findViewById(R.id.list);
		int pos = -1;
		// Rows are SortModel items; the loop keeps the last row whose username is b's id.
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			if (((SortModel) contacts.getAdapter().getItem(i)).getUserData().getUsername().equals(b.getString("_id"))) {
				pos = i;
			}
		}
		contacts.performItemClick(null, pos, pos);
		Intent confirm = forResult(forward);
		Activity dialog = open(HXAlertDialog.class, confirm);
		dialog.findViewById(R.id.dlg_sure_btn).performClick();
		// Confirming the dialog returns its result to the forward screen, which then sends the
		// message and opens a chat with b.
		Shadows.shadowOf(forward).receiveResult(confirm, Shadows.shadowOf(dialog).getResultCode(), Shadows.shadowOf(dialog).getResultIntent());
		Activity toB = AppRun.next(forward, 5000);
		assertEquals(b.getString("_id"), toB.getIntent().getStringExtra("userId"));
		List<EMMessage> sent = EMChatManager.getInstance().getAllConversations().get(b.getString("_id")).getAllMessages();
		assertEquals("明天复查别忘了", ((TextMessageBody) sent.get(0).getBody()).getMessage());
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		JSONObject me = member(), friend = member();
		logIn(me);
		Activity chat = open(ChatActivity.class, new Intent().putExtra("userId", friend.getString("_id")));
		send(chat, "   ");
		// Whitespace-only input creates no conversation at all and stays in the field.
		assertEquals(null, EMChatManager.getInstance().getAllConversations().get(friend.getString("_id")));
		assertEquals("   ", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
	}
}
