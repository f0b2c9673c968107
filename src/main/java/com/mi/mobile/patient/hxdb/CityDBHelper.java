/*
 * Caches a list of cities in a SQLite file under ConstData.DB_PATH_CACHE and reads it back sorted
 * by a leading letter. addCityNames wipes the table and inserts each city with a NameSort letter
 * taken from the first character of its name, and getCityNames returns every row ordered by that
 * letter. Both open the file at mDBFileName directly, call initTableData so the table is present,
 * and close the database before returning, so no connection is kept between calls. Both do nothing
 * unless external storage is mounted.
 */
package com.mi.mobile.patient.hxdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.presenter.data.CityData;
import com.mi.mobile.patient.utils.PinYinTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CityDBHelper extends SQLiteOpenHelper {
    
    public static final String DATABASE_NAME = "china_city_name.db";
    public static final String TABLE_NAME = "CITY_INFO_TABLE";
    public static final int VERSION = 1;
    
    private static final String TAG = "CityDBHelper";
    
    /**
     * Absolute path that every read and write opens; it is in the cache directory, not in the app
     * database folder that the superclass resolves DATABASE_NAME against.
     */
    private File mDBFileName = new File(ConstData.DB_PATH_CACHE + DATABASE_NAME);

    public CityDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        // Creates the cache directory and an empty file up front so later opens of mDBFileName
        // find a parent directory; a failure is only printed and the helper is still built.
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
     * Runs only when the superclass opens its own database; it repeats the directory and file
     * setup and creates the same schema that initTableData builds in the file at mDBFileName.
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
        String strSQL = "create table CITY_INFO_TABLE(_ID integer primary key autoincrement, CityId text, CityName text, NameSort text)";
        db.execSQL(strSQL);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("task_transfer.db", "onUpgrade");
    }
    
    /**
     * 
     * <p>初始化表</p>
     * @param sQLiteDb
     */
    public void initTableData(SQLiteDatabase sQLiteDb) {
        // The CREATE runs only when tabIsExist reports the table missing, so this can be called on
        // every open, including right after a DROP or on a new empty file.
        if (!tabIsExist(sQLiteDb)) {
            try {
                String strSQL = "create table "+ TABLE_NAME +"(_ID integer primary key autoincrement, " +
                        "CityId text, CityName text, NameSort text)";
                sQLiteDb.execSQL(strSQL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 获取所有城市信息
     */
    public ArrayList<CityData> getCityNames() {
        // Stays null when external storage is not mounted, so callers get null there but an empty
        // list when the table is empty or the query fails.
        ArrayList<CityData> cityModels = null;
        if (isExitsSdcard()) {
            cityModels = new ArrayList<CityData>();
            SQLiteDatabase sQLiteDb = null;
            Cursor cursor = null;
            try {
                sQLiteDb = SQLiteDatabase.openOrCreateDatabase(mDBFileName, null);
                initTableData(sQLiteDb);
                // NameSort holds the letter set in addCityNames; rows with the same letter get no
                // further order from this query.
                cursor = sQLiteDb.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY NameSort", null);
                if (cursor != null && cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        CityData cityModel = new CityData();
                        String cityId = cursor.getString(cursor.getColumnIndex("CityId"));
                        // Appending an empty string turns a null column into the text "null", so
                        // the CityData fields are never null.
                        cityModel.setCityId(cityId + "");
                        String cityName = cursor.getString(cursor.getColumnIndex("CityName"));
                        cityModel.setCityName(cityName + "");
                        cityModel.setNameSort(cursor.getString(cursor.getColumnIndex("NameSort")) + "");
                        cityModels.add(cityModel);
                    }
                }
            } catch (Exception e) {
                // An error part way through the loop leaves the rows read so far in the returned
                // list.
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (sQLiteDb != null && sQLiteDb.isOpen()) {
                    sQLiteDb.close();
                }
            }
        }
        return cityModels;
    }
    
    /**
     * 存储数据到数据库
     * 
     * @param cityModels
     */
    public void addCityNames(List<CityData> cityModels) {
        if (isExitsSdcard()) {
            SQLiteDatabase sQLiteDb = null;
            try {
                sQLiteDb = SQLiteDatabase.openOrCreateDatabase(mDBFileName, null);
                // Dropping and recreating the table makes each call replace the whole cache with
                // the given list instead of adding to it.
                String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
                sQLiteDb.execSQL(sql);
                initTableData(sQLiteDb);
                for (int i = 0; i < cityModels.size(); i++) {
                    CityData cityModel = cityModels.get(i);
                    if (null != cityModel) {
                        ContentValues cv = new ContentValues();
                        cv.put("CityId", cityModel.getCityId() + "");
                        cv.put("CityName", cityModel.getCityName() + "");
                        // A null or empty name leaves NameSort unset, so that row's column stays
                        // NULL.
                        if (cityModel.getCityName() != null && !cityModel.getCityName().equals("")) {
                            String cityName = cityModel.getCityName();
                            String nameSort = "";
                            // Names starting with these characters get a fixed letter; every other
                            // name takes PinYinTool.getSpells of its first character.
                            if (cityName.substring(0, 1).equals("亳")) {
                                nameSort = "B";
                            } else if (cityName.substring(0, 1).equals("儋")) {
                                nameSort = "D";
                            } else if (cityName.substring(0, 1).equals("漯") || cityName.substring(0, 1).equals("泸")) {
                                nameSort = "L";
                            } else if (cityName.substring(0, 1).equals("衢")) {
                                nameSort = "Q";
                            } else if (cityName.substring(0, 1).equals("濮")) {
                                nameSort = "P";
                            } else {
                                nameSort = PinYinTool.getSpells(cityModel.getCityName().substring(0, 1));
                            }
                            cv.put("NameSort", nameSort + "");
                        }
                        // Rows are inserted one at a time with no enclosing transaction, so rows
                        // written before an error stay in the table.
                        sQLiteDb.insert(TABLE_NAME, null, cv);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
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
            // Counts sqlite_master entries of type table with this name; any count above zero
            // means it exists, and an error yields false.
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
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only also returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
            return true;  
        else  
            return false;  
    }
    
}
