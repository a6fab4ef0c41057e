/*
 * Opens the app's greenDAO database on first use and hands out a single shared DaoSession from
 * then on.
 */
package com.weldarix.vshop.util;

import com.weldarix.vshop.MisiApp;
import com.weldarix.vshop.dao.DaoMaster;
import com.weldarix.vshop.dao.DaoSession;

public class THDatabaseLoader {
    private static final String DATABASE_NAME = "vshop_db";
    private static DaoSession daoSession;

    /**
     * synchronized makes concurrent first calls create only one session and one writable database.
     */
    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(MisiApp.getApplication(), DATABASE_NAME, null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }
}
