/*
 * Opens the cache database and, when it is first created, makes its single table: an autoincrement
 * _id followed by key, write time and response value.
 */
package com.weldarix.vshop.datacenter.cachemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description: 缓存的数据库操作<br/>
 */
public class CacheSQLiteOpenHelper extends SQLiteOpenHelper {

    public static final String TAG = "CacheSQLiteOpenHelper";

    public CacheSQLiteOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds "create table cache(_id integer primary key autoincrement
        // ,cachekey,createtime,responsevalue)". The last three columns have no declared type, so
        // SQLite keeps whatever is bound, such as CacheManager's long time and text value.
        StringBuilder cacheTableBuilder = new StringBuilder();
        cacheTableBuilder.append("create table ");
        cacheTableBuilder.append(MisiColumens.TABLE_Cache);
        cacheTableBuilder.append("(");
        cacheTableBuilder.append(MisiColumens.CacheColumens._ID);
        cacheTableBuilder.append(" integer primary key autoincrement ,");
        cacheTableBuilder.append(MisiColumens.CacheColumens.CACHE_KEY);
        cacheTableBuilder.append(",");
        cacheTableBuilder.append(MisiColumens.CacheColumens.CREATE_TIME);
        cacheTableBuilder.append(",");
        cacheTableBuilder.append(MisiColumens.CacheColumens.RESPONSE_VALUE).append(")");
        db.execSQL(cacheTableBuilder.toString());
    }

    /**
     * Left empty, so raising the version that CacheManager passes would keep the existing table as
     * it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
