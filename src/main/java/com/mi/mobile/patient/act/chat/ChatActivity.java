/*
 * Shows a one-to-one or group conversation. onCreate reads the target id from the intent, builds
 * the toolbar, emoji grid and message list, and sends any pending forward once. onResume refreshes
 * the title and messages and starts listening for the refresh broadcast, which onPause stops.
 * mMessages mirrors the conversation's messages and is the only data the adapter and the
 * long-press handler read. Every outgoing message goes through sendText, which adds the sender's
 * nickname and an optional forward payload.
 */
package com.mi.mobile.patient.act.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.forward.ForwardBean;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天界面。extra "chatType" 为 2 时是群聊（"groupId" 为环信群 id），否则单聊（"userId" 为对方环信 id）。
 * "forward_msg_id" 把一条已有的文本消息转发给对方；Bundle 里的 "forwardBean" 转发动态、帮助、案例或外链，
 * 其附言 forwardContent 随后作为一条普通消息发出。消息经 EMChatManager 收发；进入界面、发送后和收到新消息时重读会话并清零未读数。
 * 群聊时可打开群资料（GroupInfoActivity）和群成员（GroupAllMemActivity）。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/** HXAlertDialog 确认时写入的消息位置 */
	public static int resendPos;

	private TextView mTopTitleTv;
	private ListView mListView;
	private PasteEditText mEditTextContent;
	private GridView mExpressionGv;
	private MessageAdapter mAdapter;
	/**
	 * refreshList clears and refills this list; list positions index straight into it.
	 */
	private List<EMMessage> mMessages = new ArrayList<EMMessage>();

	private int chatType;
	/**
	 * Holds the peer's user id in single chat or the group id in group chat. It is also the
	 * conversation key that refreshList looks up.
	 */
	private String toChatUsername;

	/** 在前台时收到新消息就重读会话 */
	private BroadcastReceiver mNewMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		// Any chatType other than 2 is treated as single chat and reads "userId".
		toChatUsername = getIntent().getStringExtra(chatType == CHATTYPE_GROUP ? "groupId" : "userId");

		((Button) findViewById(R.id.common_navbar_back_btn)).setOnClickListener(this);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		TextView topRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		topRightTv.setText(chatType == CHATTYPE_GROUP ? "群资料" : "详细资料");
		topRightTv.setOnClickListener(this);
		View groupMemTv = findViewById(R.id.chat_group_mem_tv);
		groupMemTv.setVisibility(chatType == CHATTYPE_GROUP ? View.VISIBLE : View.GONE);
		groupMemTv.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setHint("请输入聊天内容");
		((Button) findViewById(R.id.btn_send)).setOnClickListener(this);
		Button faceBtn = (Button) findViewById(R.id.btn_face);
		faceBtn.setText("表情");
		faceBtn.setOnClickListener(this);
		initExpressionPanel();

		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(onItemLongClick);

		// A missing id ends the screen before any forward is sent.
		if (StringUtil.isEmpty(toChatUsername)) {
			Toast.makeText(this, "会话不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 转发只在首次创建时发送，界面重建时不再重复
		if (savedInstanceState == null) {
			String forwardMsgId = getIntent().getStringExtra("forward_msg_id");
			if (forwardMsgId != null) {
				forwardMessage(forwardMsgId);
			}
			ForwardBean forwardBean = (ForwardBean) getIntent().getSerializableExtra("forwardBean");
			if (forwardBean != null) {
				sendForwardBean(forwardBean);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTopTitleTv.setText(getChatTitle());
		refreshList();
		// The receiver is registered here and removed in onPause, so the calls stay paired.
		// Updates arrive only while the screen is in front; the refreshList call above catches up
		// on anything missed while paused.
		registerReceiver(mNewMessageReceiver, new IntentFilter("BROADCAST_CHATMESSAGE_REFRESH"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mNewMessageReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_navbar_back_btn:
			finish();
			break;
		case R.id.common_navbar_right_tv:
			if (chatType == CHATTYPE_GROUP) {
				EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
				// The current user is compared with the group owner. A group that is not in the
				// local cache counts as not owned.
				boolean isOwner = group != null && EMChatManager.getInstance().getCurrentUser().equals(group.getOwner());
				startActivity(new Intent(this, GroupInfoActivity.class).putExtra("emGroupId", toChatUsername)
						.putExtra("isOwner", isOwner));
			} else {
				startActivity(new Intent(this, ContactCardActivity.class).putExtra("key", toChatUsername));
			}
			break;
		case R.id.chat_group_mem_tv:
			if (EMGroupManager.getInstance().getGroup(toChatUsername) == null) {
				Toast.makeText(this, "群组不存在", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(this, GroupAllMemActivity.class).putExtra("groupId", toChatUsername));
			}
			break;
		case R.id.btn_face:
			mExpressionGv.setVisibility(mExpressionGv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_send:
			String content = mEditTextContent.getText().toString();
			// 空消息不发送
			if (content.trim().length() == 0) {
				return;
			}
			// The field is cleared only when sendText accepts the message. Errors from the
			// asynchronous send arrive later as a toast.
			if (sendText(content, null)) {
				mEditTextContent.setText("");
				refreshList();
			}
			break;
		}
	}

	/** 表情面板：ee_1…ee_35，点击时在光标处插入对应的表情代码 */
	private void initExpressionPanel() {
		mExpressionGv = (GridView) findViewById(R.id.expression_gv);
		List<String> names = new ArrayList<String>();
		// Builds names ee_1 to ee_35; with 7 columns this gives five rows.
		for (int i = 1; i <= 35; i++) {
			names.add("ee_" + i);
		}
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, names);
		mExpressionGv.setNumColumns(7);
		mExpressionGv.setAdapter(expressionAdapter);
		mExpressionGv.setVisibility(View.GONE);
		mExpressionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// 表情代码是 SmileUtils 中与图片同名的字段
					String code = (String) SmileUtils.class.getField(expressionAdapter.getItem(position)).get(null);
					// getSelectionStart can return -1 when there is no cursor, so Math.max clamps
					// the insertion point to the start of the text.
					mEditTextContent.getEditableText().insert(Math.max(mEditTextContent.getSelectionStart(), 0),
							SmileUtils.getSmiledText(ChatActivity.this, code));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 长按文本消息：转发给其他好友 */
	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The position maps directly to mMessages because no header views are added to this
			// list.
			EMMessage message = mMessages.get(position);
			// Returning false for non-text messages lets the long press fall through to normal
			// handling.
			if (message.getType() != EMMessage.Type.TXT) {
				return false;
			}
			startActivity(new Intent(ChatActivity.this, ForwardMessageActivity.class).putExtra("forward_msg_id",
					message.getMsgId()));
			return true;
		}
	};

	/** 重读会话并把未读数清零 */
	private void refreshList() {
		// The conversation is looked up by toChatUsername. If it does not exist yet, the list
		// stays empty instead of failing.
		EMConversation conversation = EMChatManager.getInstance().getAllConversations().get(toChatUsername);
		mMessages.clear();
		if (conversation != null) {
			mMessages.addAll(conversation.getAllMessages());
			// The unread count is reset on every refresh, including broadcasts received while in
			// front, so messages seen here do not stay counted as unread elsewhere.
			conversation.resetUnreadMsgCount();
		}
		mAdapter.notifyDataSetChanged();
		if (!mMessages.isEmpty()) {
			// Scrolls to the newest message, at index size - 1.
			mListView.setSelection(mMessages.size() - 1);
		}
	}

	private String getChatTitle() {
		// The group title falls back from the SDK group's name to the cached circle name, and
		// finally to the raw group id.
		if (chatType == CHATTYPE_GROUP) {
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			if (group != null) {
				return group.getGroupName();
			}
			GroupData groupData = BaseApplication.getGroupInfoByKey(toChatUsername);
			return groupData != null && !StringUtil.isEmpty(groupData.getCircleName()) ? groupData.getCircleName()
					: toChatUsername;
		}
		// This id is matched case-insensitively and shown with the public account nickname.
		if ("BYB_GZH_1".equalsIgnoreCase(toChatUsername)) {
			return ConstData.PUBLIC_NO_NICK;
		}
		return getNick(toChatUsername);
	}

	/** 备注名或昵称，都没有时用环信 id */
	private String getNick(String username) {
		UserData user = BaseApplication.getNickPhotoUserByKey(username);
		String nick = user == null ? null : UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId());
		return StringUtil.isEmpty(nick) ? username : nick;
	}

	/**
	 * 发送一条文本消息，forwardJson 不为空时作为 "forward" 属性随消息发出。被禁言时不发送并返回 false。
	 */
	private boolean sendText(String content, String forwardJson) {
		// The check runs before the message is built, so a muted user sends nothing and the caller
		// keeps its text.
		if (BaseApplication.isChatForbid) {
			Toast.makeText(this, "您已被禁言，暂时不能发送消息", Toast.LENGTH_SHORT).show();
			return false;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHATTYPE_GROUP) {
			// Messages default to single chat, so only group chat needs setting.
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// Sets the recipient: a user id in single chat or a group id in group chat.
		message.setReceipt(toChatUsername);
		// 对方的通知和会话列表用 "alia" 显示发送人昵称
		message.setAttribute("alia", PreferenceUtils.getInstance().getNickName());
		if (forwardJson != null) {
			message.setAttribute("forward", forwardJson);
		}
		// sendMessage is asynchronous. onSuccess does nothing, because the list picks up the
		// message on the next refreshList. The error toast is posted through runOnUiThread because
		// the callback may arrive off the UI thread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败：" + error, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// true means the message was handed to the SDK, not that it was delivered.
		return true;
	}

	/** 在所有会话中找到该 id 的文本消息，原样发给当前聊天对象 */
	private void forwardMessage(String msgId) {
		// Searches linearly through every loaded message in every conversation. The first text
		// message with a matching id is sent again with its "forward" attribute, so a forwarded
		// card stays a card.
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			for (EMMessage message : conversation.getAllMessages()) {
				if (msgId.equals(message.getMsgId()) && message.getType() == EMMessage.Type.TXT) {
					sendText(((TextMessageBody) message.getBody()).getMessage(),
							message.getStringAttribute("forward", null));
					return;
				}
			}
		}
		// Reached only when no conversation holds a text message with this id.
		Toast.makeText(this, "要转发的消息不存在", Toast.LENGTH_SHORT).show();
	}

	/** 转发内容作为一条 "[转发]" 消息发出（完整内容放在 "forward" 属性中，键同 ParseForwardJson），附言另发一条 */
	private void sendForwardBean(ForwardBean bean) {
		// If a put fails, the error is logged and the JSON keeps the keys added before it, so the
		// message still goes out.
		JSONObject json = new JSONObject();
		try {
			json.put("id", bean.getId()).put("title", bean.getTitle()).put("content", bean.getContent())
					.put("img", bean.getImg()).put("type", bean.getType()).put("url", bean.getUrl())
					.put("isParse", bean.getIsParse());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The display title falls back to the URL when the title is empty; with both null the text
		// is "[转发] " with nothing after it.
		String title = StringUtil.isEmpty(bean.getTitle()) ? bean.getUrl() : bean.getTitle();
		// The note is sent second, and only if the card was accepted. It therefore never arrives
		// without the card, and a muted user sees only one toast.
		if (sendText("[转发] " + (title == null ? "" : title), json.toString())
				&& !StringUtil.isEmpty(bean.getForwardContent())) {
			sendText(bean.getForwardContent(), null);
		}
	}

	private class MessageAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// There are two row layouts, sent and received. getItemViewType makes ListView recycle
			// only views of the same type.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mMessages.get(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final EMMessage message = mMessages.get(position);
			boolean send = message.direct == EMMessage.Direct.SEND;
			// convertView is always from the same view type, so a recycled row already has the
			// layout that matches send.
			if (convertView == null) {
				if (send) {
					convertView = getLayoutInflater().inflate(R.layout.row_sent_message, parent, false);
				} else {
					convertView = getLayoutInflater().inflate(R.layout.row_received_message, parent, false);
				}
			}
			TextView timeTv = (TextView) convertView.findViewById(R.id.timestamp);
			ImageView headIv = (ImageView) convertView.findViewById(R.id.iv_userhead);
			TextView nickTv = (TextView) convertView.findViewById(R.id.tv_userid);
			TextView contentTv = (TextView) convertView.findViewById(R.id.tv_chatcontent);

			// 与上一条相隔 5 分钟以上才显示时间
			if (position == 0 || message.getMsgTime() - mMessages.get(position - 1).getMsgTime() > 5 * 60 * 1000) {
				timeTv.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timeTv.setVisibility(View.VISIBLE);
			} else {
				timeTv.setVisibility(View.GONE);
			}
			// 群聊中收到的消息显示发送人
			if (!send && chatType == CHATTYPE_GROUP) {
				String alia = message.getStringAttribute("alia", null);
				nickTv.setText(StringUtil.isEmpty(alia) ? getNick(message.getFrom()) : alia);
				nickTv.setVisibility(View.VISIBLE);
			} else {
				nickTv.setVisibility(View.GONE);
			}
			// Every bind sets the avatar explicitly, either a loaded image or the default, so a
			// recycled row never keeps another sender's picture.
			UserData user = BaseApplication.getNickPhotoUserByKey(message.getFrom());
			if (user != null && !StringUtil.isEmpty(user.getAvatar())) {
				imageLoader.displayImage(user.getAvatar(), headIv,
						DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),
						new HeaderFirstDisplayListener());
			} else {
				headIv.setImageResource(R.drawable.default_avatar);
			}
			if (!send) {
				// Only received rows get this listener. Because sent and received rows are
				// recycled separately, a sent row never carries one.
				headIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ChatActivity.this, ContactCardActivity.class).putExtra("key",
								message.getFrom()));
					}
				});
			}
			// Message bodies other than text show a placeholder.
			if (message.getBody() instanceof TextMessageBody) {
				contentTv.setText(SmileUtils.getSmiledText(ChatActivity.this,
						((TextMessageBody) message.getBody()).getMessage()));
			} else {
				contentTv.setText("[暂不支持的消息]");
			}
			return convertView;
		}
	}
}
