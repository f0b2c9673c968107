/*
 * Lists the stored friend requests and group invitations, each with an agree and a refuse button.
 * The list is read once into mMessages when the screen is created, and MsgAdapter draws rows
 * straight from that list. Agreeing goes through accept, which calls the chat service off the UI
 * thread for friend requests only. For a friend request it then also records the new friend
 * locally. Both agree and refuse end in setStatus, which writes the status to the DAO, changes the
 * in-memory message and redraws, so the row's buttons switch from their pending state to a final
 * label.
 */
package com.mi.mobile.patient.act.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.fragments.child.FriendFragment;
import com.mi.mobile.patient.hxdb.InviteMessgeDao;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.data.InviteMessage;
import com.mi.mobile.patient.presenter.data.InviteMessage.InviteMesageStatus;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 申请与通知：列出 InviteMessgeDao 中的好友申请/群邀请。同意好友申请时经 EMContactManager 成为好友、
 * 加入内存联系人列表并广播刷新好友列表；同意或拒绝后都把状态写回数据库。
 * 申请的 reason 可能是 AddContactActivity 发出的 JSON {reason, nick, avatar}。
 */
public class NewFriendsMsgActivity extends BaseActivity {

	/**
	 * Filled only in onCreate and never reloaded here, so row positions index straight into it in
	 * the order the DAO returned.
	 */
	private List<InviteMessage> mMessages = new ArrayList<InviteMessage>();
	/**
	 * Created in onCreate before the adapter; setStatus relies on it, so no status can change
	 * before onCreate has run.
	 */
	private InviteMessgeDao mDao;
	private MsgAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_new_friends_notice);
		((Button) findViewById(R.id.common_navbar_back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.common_navbar_title_tv)).setText("申请与通知");
		ListView listView = (ListView) findViewById(R.id.list);
		TextView emptyTv = (TextView) findViewById(R.id.common_empty_tv);
		emptyTv.setText("暂无申请与通知");
		listView.setEmptyView(emptyTv);

		mDao = new InviteMessgeDao(this);
		// Each element is iterated as a plain Object and cast, so the DAO's list must hold only
		// InviteMessage instances.
		for (Object obj : mDao.getMessagesList()) {
			mMessages.add((InviteMessage) obj);
		}
		// Built after mMessages is filled, so the first layout already sees every stored message.
		mAdapter = new MsgAdapter();
		listView.setAdapter(mAdapter);
	}

	/** reason 为 JSON 时取其中的字段，否则 key 为 "reason" 时返回原文 */
	private static String reasonField(InviteMessage msg, String key) {
		// A null reason becomes "". new JSONObject("") throws, so for an absent reason every key
		// yields "". Example: the reason hi is not JSON, so the key reason gives hi and the key
		// nick gives "".
		String reason = msg.getReason() == null ? "" : msg.getReason();
		try {
			// optString gives "" for a missing key. A JSON reason that carries only nick and
			// avatar therefore shows no text, and the row falls back to its default wording.
			return new JSONObject(reason).optString(key);
		} catch (Exception e) {
			return "reason".equals(key) ? reason : "";
		}
	}

	/** The server call runs on its own thread; the lists and the screen are updated on the UI thread. */
	private void accept(final InviteMessage msg) {
		// Captured as a final local so both the worker thread and the UI runnable use the same
		// sender id.
		final String from = msg.getFrom();
		// 群邀请消息不带群 id，只记为已同意
		final boolean friendRequest = msg.getStatus() == InviteMesageStatus.BEAPPLYED;
		// Anything that touches views or mAdapter must not run on this thread; only the server
		// call does.
		new Thread(new Runnable() {
			public void run() {
				try {
					if (friendRequest) {
						// This call can block and can throw. A failure skips the runnable below,
						// so the message stays pending and the agree button stays usable.
						EMContactManager.getInstance().acceptInvitation(from);
					}
					// Posted only after the call returned, or at once for a group invitation, so
					// the local state never records an acceptance the server did not take.
					runOnUiThread(new Runnable() {
						public void run() {
							if (friendRequest) {
								// Nick and avatar come only from the request's reason JSON. A
								// plain-text reason gives an empty nick and an empty avatar.
								UserData user = new UserData();
								user.setUsername(from);
								user.setNick(reasonField(msg, "nick"));
								user.setAvatar(reasonField(msg, "avatar"));
								// Keyed by the sender id, so an existing entry for the same id is
								// replaced.
								BaseApplication.getInstance().getContactList().put(from, user);
								// Tells the friend list to reload so the new contact shows without
								// reopening it.
								sendBroadcast(new Intent(FriendFragment.REFRESH_FRIEND_LIST_ACTION));
							}
							setStatus(msg, InviteMesageStatus.AGREED);
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							// String concatenation turns a null message into the text null after
							// the prefix.
							Toast.makeText(NewFriendsMsgActivity.this, "同意失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Must run on the UI thread because it calls notifyDataSetChanged. accept reaches it through
	 * runOnUiThread, and the refuse button calls it from a click.
	 */
	private void setStatus(InviteMessage msg, InviteMesageStatus status) {
		// The database side is identified by the sender id alone, while only this one in-memory
		// message object is changed.
		mDao.updateStatus(msg.getFrom(), status);
		msg.setStatus(status);
		mAdapter.notifyDataSetChanged();
	}

	private class MsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable if mMessages changes order.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Every view below is set again on each bind, so a reused row never
			// keeps another message's text, state or listeners.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_invite_msg, parent, false);
			}
			final InviteMessage msg = mMessages.get(position);
			ImageView avatarIv = (ImageView) convertView.findViewById(R.id.avatar);
			TextView nameTv = (TextView) convertView.findViewById(R.id.name);
			TextView reasonTv = (TextView) convertView.findViewById(R.id.message);
			Button agreeBtn = (Button) convertView.findViewById(R.id.user_state);
			Button refuseBtn = (Button) convertView.findViewById(R.id.user_state_refuse);

			UserData user = BaseApplication.getNickPhotoUserByKey(msg.getFrom());
			// The name comes first from a remark name of a user already known locally, then from
			// the nick in the reason, then from the raw sender id. Example: an unknown user whose
			// reason is plain text is shown by their id.
			String name = user == null ? null : UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId());
			if (StringUtil.isEmpty(name)) {
				name = reasonField(msg, "nick");
			}
			nameTv.setText(StringUtil.isEmpty(name) ? msg.getFrom() : name);
			String reason = reasonField(msg, "reason");
			reasonTv.setText(StringUtil.isEmpty(reason)
					? (msg.getStatus() == InviteMesageStatus.BEINVITEED ? "邀请你加入群聊" : "请求加你为好友") : reason);
			// A locally known avatar wins over the one sent in the request; with neither, the
			// default drawable is set directly.
			String avatar = user != null && !StringUtil.isEmpty(user.getAvatar()) ? user.getAvatar()
					: reasonField(msg, "avatar");
			if (StringUtil.isEmpty(avatar)) {
				avatarIv.setImageResource(R.drawable.default_avatar);
			} else {
				imageLoader.displayImage(avatar, avatarIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),
						new HeaderFirstDisplayListener());
			}
			// Listeners are set again on every bind so they hold this row's current msg rather
			// than one from a recycled row.
			avatarIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(NewFriendsMsgActivity.this, ContactCardActivity.class)
							.putExtra("key", msg.getFrom()).putExtra("detailType", "NEWFRIEND_MSG"));
				}
			});

			// Only these two states count as pending. Any other status disables agree and labels
			// it agreed for AGREED, or refused for any remaining status.
			boolean pending = msg.getStatus() == InviteMesageStatus.BEAPPLYED
					|| msg.getStatus() == InviteMesageStatus.BEINVITEED;
			agreeBtn.setEnabled(pending);
			agreeBtn.setText(pending ? "同意" : (msg.getStatus() == InviteMesageStatus.AGREED ? "已同意" : "已拒绝"));
			refuseBtn.setVisibility(pending ? View.VISIBLE : View.GONE);
			refuseBtn.setText("拒绝");
			agreeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accept(msg);
				}
			});
			refuseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refusing only records the status locally; no chat service call is made.
					setStatus(msg, InviteMesageStatus.REFUSED);
				}
			});
			return convertView;
		}
	}
}
