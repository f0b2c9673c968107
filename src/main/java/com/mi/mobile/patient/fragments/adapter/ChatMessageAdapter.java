/*
 * Fills one row of the message list with a name, an avatar, an unread badge, a last-message digest
 * and a time. Which data a row uses depends on its user name. Rows are tested in this order: the
 * chat room marker, "item_new_friends", the bottle marker, group conversations, "BYB_GZH_1", and
 * finally ordinary contacts. A name that matches an earlier test never reaches a later one. The
 * synthetic rows read their counts and messages from BaseApplication's static maps. For those rows
 * the EMConversation only carries the marker name.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.CommonUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * 消息页的会话列表。除真实的单聊/群聊会话外还有 ChatMessageFragment 造出的行：
 * 公共聊天室 "id" + "MESSAGE_TYPE_ROOM" + "名称"（最后一条消息在 BaseApplication.mRoomMessageHm），
 * "item_new_friends"（申请与通知）和 "MESSAGE_TYPE_BOTTLE"（漂流瓶，未读数在 getNewInfoHM() 的 8 号）。
 */
public class ChatMessageAdapter extends ArrayAdapter<EMConversation> {

	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The layout id passed to ArrayAdapter is not what draws the row, because getView inflates the
	 * same layout itself.
	 */
	public ChatMessageAdapter(Context context, List<EMConversation> objects) {
		super(context, R.layout.chat_message_conversition, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no view holder, so the views are looked up on every call. Reused rows stay
		// correct because every branch below overwrites the name, avatar, badge, digest and time.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chat_message_conversition, parent, false);
		}
		ImageView avatarIv = (ImageView) convertView.findViewById(R.id.avatar);
		TextView nameTv = (TextView) convertView.findViewById(R.id.name);
		TextView messageTv = (TextView) convertView.findViewById(R.id.message);
		TextView timeTv = (TextView) convertView.findViewById(R.id.time);
		TextView unreadTv = (TextView) convertView.findViewById(R.id.unread_msg_number);

		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();
		// shown is the conversation whose last message is displayed. It differs from conversation
		// only for chat room rows.
		EMConversation shown = conversation;
		String photo = null;
		int unread;
		int defaultPhoto = R.drawable.default_avatar;
		// The user name has the form id + marker + name, so splitting on the marker gives [id,
		// name]. With no name part, the id is shown instead.
		if (username.contains(BaseApplication.MESSAGE_TYPE_ROOM)) {
			String[] arr = username.split(BaseApplication.MESSAGE_TYPE_ROOM);
			nameTv.setText(arr.length > 1 ? arr[1] : arr[0]);
			photo = BaseApplication.mRoomPhotoHm.get(arr[0]);
			defaultPhoto = R.drawable.icon_chat_room;
			// Room messages are kept in a separate map keyed by room id. If the entry is missing,
			// the unread count is 0 and the digest and time are left empty.
			shown = BaseApplication.mRoomMessageHm.get(arr[0]);
			unread = shown == null ? 0 : shown.getUnreadMsgCount();
		} else if (username.equals("item_new_friends")) {
			nameTv.setText("申请与通知");
			defaultPhoto = R.drawable.con_icon_notice;
			UserData item = BaseApplication.getInstance().getContactList().get("item_new_friends");
			unread = item == null ? 0 : item.getUnreadMsgCount();
		} else if (username.equals(BaseApplication.MESSAGE_TYPE_BOTTLE)) {
			nameTv.setText(getContext().getString(R.string.bottle));
			defaultPhoto = R.drawable.bottle_group;
			// The bottle unread count is read from the shared new-info map under key 8. A missing
			// entry counts as 0.
			Integer num = BaseApplication.getNewInfoHM().get(8);
			unread = num == null ? 0 : num;
		} else if (conversation.isGroup()) {
			EMGroup group = EMGroupManager.getInstance().getGroup(username);
			GroupData groupData = BaseApplication.getGroupInfoByKey(username);
			// The name is taken from the chat SDK's group first, then from the app's circle data,
			// and finally from the raw group id.
			nameTv.setText(group != null ? group.getGroupName()
					: (groupData != null ? groupData.getCircleName() : username));
			photo = groupData == null ? null : groupData.getGroupPhoto();
			defaultPhoto = R.drawable.group_logo;
			unread = conversation.getUnreadMsgCount();
		} else if (username.equalsIgnoreCase("BYB_GZH_1")) {
			nameTv.setText(ConstData.PUBLIC_NO_NICK);
			defaultPhoto = R.drawable.icon_chat_byb;
			unread = conversation.getUnreadMsgCount();
		} else {
			// The remark name or nickname comes from UserUtils. If it is empty, the user name is
			// shown. The avatar URL comes only from cached user data.
			UserData user = BaseApplication.getNickPhotoUserByKey(username);
			String nick = user == null ? null : UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId());
			nameTv.setText(StringUtil.isEmpty(nick) ? username : nick);
			photo = user == null ? null : user.getAvatar();
			unread = conversation.getUnreadMsgCount();
		}

		// When there is no URL, the default drawable is set directly. Otherwise the same drawable
		// is given to the loader options for use while loading and on failure.
		if (StringUtil.isEmpty(photo)) {
			avatarIv.setImageResource(defaultPhoto);
		} else {
			imageLoader.displayImage(photo, avatarIv, DisplayImageOptionConfig.optionInfoImage(defaultPhoto),
					new HeaderFirstDisplayListener());
		}
		// A count of zero or less hides the badge with INVISIBLE, which still reserves its space
		// in the layout.
		if (unread > 0) {
			unreadTv.setText(String.valueOf(unread));
			unreadTv.setVisibility(View.VISIBLE);
		} else {
			unreadTv.setVisibility(View.INVISIBLE);
		}
		// The digest has its emoticon codes turned into images by SmileUtils, and the time is
		// formatted from the message's millisecond timestamp.
		EMMessage last = shown == null ? null : shown.getLastMessage();
		if (last != null) {
			messageTv.setText(SmileUtils.getSmiledText(getContext(), CommonUtils.getMessageDigest(last, getContext())));
			timeTv.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
		} else {
			messageTv.setText("");
			timeTv.setText("");
		}
		return convertView;
	}
}
