/*
 * Keeps server responses in a local SQLite table, keyed by each request's cache key and stamped
 * with the time they were written. saveCache updates or inserts the row for a key, and getCache
 * returns the stored text only while it is younger than the request's valid time. deleteCache
 * removes one key and clearCache removes every row. All instances share one static open helper,
 * and each method opens the database, works on it and closes it before returning.
 */
package com.weldarix.vshop.datacenter.cachemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.weldarix.vshop.MisiApp;
import com.weldarix.vshop.datacenter.DataRepeater;

import org.json.JSONArray;

/**
 * Description: 缓存管理<br/>
 */
@SuppressLint("SimpleDateFormat")
public class CacheManager {

    public static final String TAG = "CacheManager";
    private SQLiteDatabase db;
    /**
     * Static, so later constructors skip creating it and reuse the first helper and its context.
     */
    private static CacheSQLiteOpenHelper cacheHelper;
    private static CacheManager mCacheManager;

    public CacheManager(Context context) {
        if (cacheHelper == null) {
            cacheHelper = new CacheSQLiteOpenHelper(context, "cache_db", 1);
        }
    }
    public static CacheManager getCacheManager() {
        if (mCacheManager == null) {
            mCacheManager = new CacheManager(MisiApp.getApplication());
        }
        return mCacheManager;
    }


    /**
     * 保存缓存数据
     */
    public void saveCache(DataRepeater repeater) {
        db = cacheHelper.getReadableDatabase();
        boolean hasData = false;
        // The text comes from getUpdateDataSource, which RequestManager.setResult fills only for
        // repeaters marked to save cache.
        String valuse = repeater.getUpdateDataSource();
        JSONArray array = null;
        // A value that is not a JSON array, such as an object {"a":1}, throws here and leaves
        // array null, so it is still saved. Only a null or empty string, or an array of length 0
        // such as [], drops the key instead.
        try {
            array = new JSONArray(valuse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(valuse) || (array != null && array.length() < 1)) {
            deleteCache(repeater.getCacheKey());
            return;
        }
        Cursor cursor = queryCache(repeater.getCacheKey(), new String[]{MisiColumens.CacheColumens.RESPONSE_VALUE},
                db);

        // The table has no unique constraint on the key, so this lookup is what keeps saves to one
        // row per key.
        if (cursor.moveToFirst()) {
            hasData = true;
        }
        cursor.close();
        if (hasData) {
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ");
            sql.append(MisiColumens.TABLE_Cache);
            sql.append(" SET ");
            sql.append(MisiColumens.CacheColumens.RESPONSE_VALUE);
            sql.append("=?,");
            sql.append(MisiColumens.CacheColumens.CREATE_TIME);
            sql.append("=? WHERE ");
            sql.append(MisiColumens.CacheColumens.CACHE_KEY);
            sql.append("=?");
            // Rewriting the time as well as the value restarts the validity window that getCache
            // checks.
            db.execSQL(sql.toString(),
                    new Object[]{repeater.getUpdateDataSource(), System.currentTimeMillis(), repeater.getCacheKey()});
        } else {
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO ");
            sql.append(MisiColumens.TABLE_Cache);
            // Values are positional: null lets _id autoincrement, then key, time and value follow
            // the column order from CacheSQLiteOpenHelper.onCreate. Reordering those columns would
            // put the data in the wrong ones.
            sql.append(" VALUES (null,?,?,?)");
            db.execSQL(sql.toString(),
                    new Object[]{repeater.getCacheKey(), System.currentTimeMillis(), repeater.getUpdateDataSource()});
        }

        db.close();

    }

    /**
     * 获取缓存数据
     */
    public String getCache(DataRepeater repeater) {
        db = cacheHelper.getReadableDatabase();
        String values = null;
        Cursor cursor = queryCache(repeater.getCacheKey(), new String[]{MisiColumens.CacheColumens.CREATE_TIME,
                MisiColumens.CacheColumens.RESPONSE_VALUE}, db);
        // Example: a value saved at time T with a valid time of 60000 ms is returned by a read at
        // T+30000, but a read at T+60000 or later gets null. The expired row stays in the table.
        if (cursor.moveToFirst()) {
            // 缓存有效
            if (System.currentTimeMillis() - cursor.getLong(0) < repeater.getCacheValidTime()) {
                values = cursor.getString(1);
            }
        }
        cursor.close();
        db.close();
        return values;
    }

    /**
     * 删除缓存数据
     */
    public void deleteCache(String key) {
        db = cacheHelper.getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ");
        sql.append(MisiColumens.TABLE_Cache);
        sql.append(" where ");
        sql.append( MisiColumens.CacheColumens.CACHE_KEY);
        sql.append("=?");
        db.execSQL(sql.toString(), new Object[]{key});
        db.close();
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        db = cacheHelper.getReadableDatabase();
        db.execSQL("delete from " + MisiColumens.TABLE_Cache);
        db.close();
    }

    /**
     * 按键值查询缓存数据
     */
    private Cursor queryCache(String cacheKey, String[] clumnNames, SQLiteDatabase db) {
        // The key is bound as a parameter, so any key text is matched literally. The caller must
        // close the returned cursor.
        return db.query(MisiColumens.TABLE_Cache, clumnNames, MisiColumens.CacheColumens.CACHE_KEY + "=?",
                new String[]{cacheKey}, null, null, null);
    }

}
