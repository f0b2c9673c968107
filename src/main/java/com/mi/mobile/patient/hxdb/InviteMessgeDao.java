/*
 * Stores friend-request and group-invite messages in new_friends_msgs, inside the per-account
 * database opened by UserDao.DbOpenHelper. Status is saved as the enum ordinal, so reordering the
 * InviteMesageStatus constants would change the meaning of stored rows. Every method is
 * synchronized on the DAO instance.
 */
package com.mi.mobile.patient.hxdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mi.mobile.patient.presenter.data.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友申请/群邀请消息的本地数据库（表 new_friends_msgs），status 保存 InviteMesageStatus 的 ordinal
 */
public class InviteMessgeDao {
	static final String TABLE_NAME = "new_friends_msgs";
	private UserDao.DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = UserDao.DbOpenHelper.getInstance(context);
	}

	/**
	 * 全部邀请消息（元素为 InviteMessage），新的在前
	 */
	public synchronized List<Object> getMessagesList() {
		List<Object> msgs = new ArrayList<Object>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"select username, reason, time, status from " + TABLE_NAME + " order by _id desc", null);
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setFrom(cursor.getString(0));
			msg.setReason(cursor.getString(1));
			msg.setTime(cursor.getLong(2));
			// The stored number is turned back into an enum through values(), so a number outside
			// the enum's range would throw here.
			msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(3)]);
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}

	/**
	 * 保存一条收到的邀请消息；同一人的旧消息被替换
	 */
	public synchronized void saveMessage(InviteMessage msg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Because the old row is deleted before the insert, the new row gets a higher _id and
		// sorts first in getMessagesList. Each sender has at most one row.
		db.delete(TABLE_NAME, "username = ?", new String[] { msg.getFrom() });
		ContentValues values = new ContentValues();
		values.put("username", msg.getFrom());
		values.put("reason", msg.getReason());
		values.put("time", msg.getTime());
		values.put("status", msg.getStatus().ordinal());
		db.insert(TABLE_NAME, null, values);
	}

	/**
	 * 修改某人发来的邀请消息的状态（如同意后改为 AGREED）
	 */
	public synchronized void updateStatus(String from, InviteMessage.InviteMesageStatus status) {
		ContentValues values = new ContentValues();
		values.put("status", status.ordinal());
		// Updates every row from this sender, and after saveMessage there is at most one.
		dbHelper.getWritableDatabase().update(TABLE_NAME, values, "username = ?", new String[] { from });
	}
}
