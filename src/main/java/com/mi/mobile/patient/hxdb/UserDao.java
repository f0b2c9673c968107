/*
 * Keeps the chat contact list in table users, keyed by user name. It also owns DbOpenHelper, whose
 * database holds InviteMessgeDao's table too. The helper is a single shared instance that is
 * rebuilt whenever the logged-in user name changes, so each account gets its own file named with
 * "_patient_hx.db" after the user name. saveContactList replaces the whole table in one
 * transaction, so a failure part way leaves the old list in place.
 */
package com.mi.mobile.patient.hxdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.UserData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环信好友列表的本地数据库（表 users，以环信用户名为主键）
 */
public class UserDao {
	static final String TABLE_NAME = "users";
	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 用 users 替换库中的全部好友
	 */
	public synchronized void saveContactList(List<UserData> users) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			for (UserData user : users) {
				ContentValues values = new ContentValues();
				values.put("username", user.getUsername());
				values.put("nick", user.getNick());
				values.put("avatar", user.getAvatar());
				values.put("objId", user.getUserObjId());
				// replace is used instead of insert, so a user name repeated in the input keeps
				// its last entry instead of failing on the primary key.
				db.replace(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 库中的全部好友，以环信用户名为 key
	 */
	public synchronized Map<String, UserData> getContactList() {
		Map<String, UserData> users = new HashMap<String, UserData>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select username, nick, avatar, objId from " + TABLE_NAME, null);
		while (cursor.moveToNext()) {
			UserData user = new UserData();
			user.setUsername(cursor.getString(0));
			user.setNick(cursor.getString(1));
			user.setAvatar(cursor.getString(2));
			user.setUserObjId(cursor.getString(3));
			// The primary key on username means each key in the map appears only once.
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}

	/**
	 * 从库中删除一个好友
	 */
	public synchronized void deleteContact(String username) {
		dbHelper.getWritableDatabase().delete(TABLE_NAME, "username = ?", new String[] { username });
	}

	/**
	 * 好友与好友申请两张表共用的数据库，每个登录的环信账号一个
	 */
	static class DbOpenHelper extends SQLiteOpenHelper {
		private static DbOpenHelper instance;

		private DbOpenHelper(Context context, String name) {
			super(context, name, null, 1);
		}

		static synchronized DbOpenHelper getInstance(Context context) {
			String name = PreferenceUtils.getInstance().getHXUserName() + "_patient_hx.db";
			// Compares the file name with the cached instance. For example, after switching from
			// account a to account b, the next call opens b's file instead of a's.
			if (instance == null || !name.equals(instance.getDatabaseName())) {
				// The application context is used because the helper outlives any single screen.
				instance = new DbOpenHelper(context.getApplicationContext(), name);
			}
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE_NAME + " (username text primary key, nick text, avatar text, objId text)");
			db.execSQL("create table " + InviteMessgeDao.TABLE_NAME + " (_id integer primary key autoincrement, "
					+ "username text, reason text, time integer, status integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
