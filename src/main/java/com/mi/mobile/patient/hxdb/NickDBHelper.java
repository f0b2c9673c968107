/*
 * Persists the app-wide nickname and avatar map, plus friends' remark names, to a SQLite file in
 * ConstData.DB_PATH_CACHE and restores them into BaseApplication's maps. addNick2DB rewrites the
 * whole table from BaseApplication.getNickPhotoObjHM, storing each user id encrypted with DESUtil.
 * initNickInfoHm reads every row back, decrypts the id, and fills the nickname map and, for the
 * current account's friends, the friends map. BaseApplication.isLoadingDB is set while either
 * method runs, and initNickInfoHm returns at once when it is already set. Both need mounted
 * external storage and each opens and closes its own connection to mDBFileName.
 */
package com.mi.mobile.patient.hxdb;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.presenter.data.UserFriendsData;
import com.mi.mobile.patient.utils.DESUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class NickDBHelper extends SQLiteOpenHelper {
    
    public static final String DATABASE_NAME = "nick_cache.db";
    public static final String TABLE_NAME = "NICK_INFO_TABLE";
    public static final int VERSION = 1;
    
    /**
     * The file every read and write opens directly, in the cache directory rather than the folder
     * the superclass uses for DATABASE_NAME.
     */
    private File mDBFileName = new File(ConstData.DB_PATH_CACHE + DATABASE_NAME);

    public NickDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        // Makes the directory and an empty file ahead of the first openOrCreateDatabase; an
        // IOException is only printed.
        File file = new File(ConstData.DB_PATH_CACHE);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            if (!mDBFileName.exists()) {
                mDBFileName.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates no table; the table comes only from initTableData on a connection to mDBFileName.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        File file = new File(ConstData.DB_PATH_CACHE);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            if (!mDBFileName.exists()) {
                mDBFileName.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("task_transfer.db", "onUpgrade");
    }
    
    /**
     * 
     * <p>初始化表</p>
     * @param sqliteDB
     */
    public void initTableData(SQLiteDatabase sqliteDB) {
        // Creates the table only when tabIsExist finds it missing, so both methods can call this
        // after a DROP or on a fresh file.
        if (!tabIsExist(sqliteDB)) {
            try {
                String strSQL = "create table "+ TABLE_NAME +"(_ID integer primary key autoincrement, " +
                        "objId text, account text, nick text, photo text, remarkName text, ownerId text)";
                sqliteDB.execSQL(strSQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 
     * <p>初始化环信昵称信息</p>
     */
    public void initNickInfoHm() {
        // Returns early when a load or save has already set the flag, so overlapping calls do not
        // fill the maps twice.
        if (isExitsSdcard()) {
            if(BaseApplication.isLoadingDB) {
                return;
            } else {
                BaseApplication.isLoadingDB = true;
            }
            // Rows are put into the shared maps, replacing entries with the same key and leaving
            // other entries in place.
            Map<String, UserData> nickHm = BaseApplication.getNickPhotoObjHM();
            Map<String, UserFriendsData> friendHm = BaseApplication.getFriendsObjHm();
            SQLiteDatabase sQLiteDb = null;
            Cursor cursor = null;
            try {
                sQLiteDb = SQLiteDatabase.openOrCreateDatabase(mDBFileName, null);
                initTableData(sQLiteDb);
                cursor = sQLiteDb.rawQuery("SELECT * FROM " + TABLE_NAME, null);
                if (cursor != null && cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        UserData user = new UserData();
                        String objId = cursor.getString(cursor.getColumnIndex("objId")) + "";
                        // The stored objId is DES-encrypted text, so it is decrypted before it
                        // becomes the user id and the map key; a null column has already become
                        // the text "null" here.
                        user.setUserObjId(DESUtil.decrypt(objId));
                        
                        // 昵称赋值
                        user.setNick(cursor.getString(cursor.getColumnIndex("nick"))+"");
                        user.setAvatar(cursor.getString(cursor.getColumnIndex("photo"))+"");
                        nickHm.put(DESUtil.decrypt(objId), user);
                        
                        // A friend entry needs a non-empty remark and an ownerId equal to the
                        // logged-in user's id; for example, a row saved with ownerId A while user
                        // B is logged in fills only the nickname map.
                        if(!StringUtil.isEmpty(cursor.getString(cursor.getColumnIndex("remarkName"))) && 
                                PreferenceUtils.getInstance().getUserObjId().equals(cursor.getString(cursor.getColumnIndex("ownerId")))) { // 好友信息
                            UserFriendsData friend = new UserFriendsData();
                            friend.setRemarkName(cursor.getString(cursor.getColumnIndex("remarkName")));
                            friend.setUserId(user.getUserObjId());
                            friend.setUserAlia(user.getNick());
                            friend.setPhoto(user.getAvatar());
                            friendHm.put(friend.getUserId(), friend);
                        }
                    }
                    // The flag is cleared and BROADCAST_NICKPHOTO_REFRESH sent only when the table
                    // had rows; an empty table sends no broadcast.
                    BaseApplication.isLoadingDB = false;
                    // 发送广播刷新
                    Intent intent = new Intent("BROADCAST_NICKPHOTO_REFRESH");
                    BaseApplication.getInstance().sendBroadcast(intent);
                }
            } catch (Exception e) {
                BaseApplication.isLoadingDB = false;
                e.printStackTrace();
            } finally {
                // Clears the flag on every path, including an exception and the branch with no
                // rows.
                BaseApplication.isLoadingDB = false;
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (sQLiteDb != null && sQLiteDb.isOpen()) {
                    sQLiteDb.close();
                }
            }
            BaseApplication.isLoadingDB = false;
        }
    }
    
    /**
     * 
     * <p>添加本地数据库</p>
     */
    public void addNick2DB() {
        if (isExitsSdcard()) {
            // Sets the flag without checking it first, so saving runs even during a load, and an
            // initNickInfoHm call made meanwhile returns without loading.
            BaseApplication.isLoadingDB = true;
            SQLiteDatabase sQLiteDb = null;
            try {
                sQLiteDb = SQLiteDatabase.openOrCreateDatabase(mDBFileName, null);
                // Dropping and recreating makes each save replace the whole table with the current
                // map.
                String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
                sQLiteDb.execSQL(sql);
                initTableData(sQLiteDb);
                Map<String, UserData> nickHm = BaseApplication.getNickPhotoObjHM();
                for(Map.Entry<String, UserData> entry : nickHm.entrySet()) {
                    UserData user = entry.getValue();
                    // Users that are null or have an empty id are skipped; the id written comes
                    // from the user object, not the map key.
                    if(null != user && !StringUtil.isEmpty(user.getUserObjId())) {
                        ContentValues cv = new ContentValues();
                        cv.put("objId", DESUtil.encrypt(user.getUserObjId()) +"");
                        cv.put("nick", user.getNick() +"");
                        cv.put("photo", user.getAvatar() +"");
                        // Only users found by getFriendByKey get a remark and an ownerId; the rest
                        // leave both columns NULL, which initNickInfoHm reads as no friend.
                        if(null != BaseApplication.getFriendByKey(user.getUserObjId())) {
                            cv.put("remarkName", BaseApplication.getFriendByKey(user.getUserObjId()).getRemarkName());
                            cv.put("ownerId", PreferenceUtils.getInstance().getUserObjId());
                        }
                        // Inserts are separate with no transaction, so an error keeps the rows
                        // already written.
                        sQLiteDb.insert(TABLE_NAME, null, cv);
                    }
                }
                BaseApplication.isLoadingDB = false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BaseApplication.isLoadingDB = false;
                if (sQLiteDb != null && sQLiteDb.isOpen()) {
                    sQLiteDb.close();
                }
            }
        }
    }
    
    /**
     * 检查表是否存在
     * @param db 数据库
     * @return
     */
    public boolean tabIsExist(SQLiteDatabase db) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Any sqlite_master table entry with this name counts as existing; a query error
            // returns false.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
                    + TABLE_NAME.trim() + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
    
    /** 判断是否有SDCARD存在 
     * @return true 为存在，false 为不存在 
     */  
    public static boolean isExitsSdcard() {  
        // True only for MEDIA_MOUNTED; read-only mounted storage returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
            return true;  
        else  
            return false;  
    }
    
}
