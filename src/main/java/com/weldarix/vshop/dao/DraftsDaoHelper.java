/*
 * Wraps draftsDao for the drafts table behind THDaoHelperInterface. One shared instance is created
 * lazily by getInstance, which gets the DAO from THDatabaseLoader's session. Every operation first
 * checks for a missing DAO and then returns nothing, null, false or 0 instead of touching the
 * database.
 */
package com.weldarix.vshop.dao;

import android.text.TextUtils;

import com.weldarix.vshop.util.THDatabaseLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DraftsDaoHelper implements THDaoHelperInterface {
    private draftsDao dao;

    private static DraftsDaoHelper instance = null;

    public DraftsDaoHelper() {
        // A failure to reach the session is printed and swallowed, leaving dao null for
        // the helper's whole life.
        try {
            dao = THDatabaseLoader.getDaoSession().getDraftsDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the helper on the first call and returns that same object afterwards.
     */
    public static DraftsDaoHelper getInstance() {
        if (null == instance) {
            instance = new DraftsDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T bean) {
        if (dao == null || bean == null) {
            return;
        }
        // The bean is cast to drafts, so any other type throws ClassCastException. A row with the
        // same key is replaced instead of duplicated.
        dao.insertOrReplace((drafts) bean);
    }

    @Override
    public void deleteData(String id) {
        if (dao == null || TextUtils.isEmpty(id)) {
            return;
        }
    }

    public void deleteData(long id) {
        // An id of 0 is treated as "no draft" and deletes nothing.
        if (dao == null || id == 0) {
            return;
        }
        dao.deleteByKey(id);
    }

    public void delete(drafts dra) {
        if (dao == null) {
            return;
        }
        dao.delete(dra);
    }

    @Override
    public <T> T getDataById(String id) {
        if (dao == null || TextUtils.isEmpty(id)) {
            return null;
        }
        return null;
    }

    @Override
    public <T> T getDataByKey(String key) {

        return null;
    }

    @Override
    public List getAllData() {
        // Returns null, not an empty list, when the DAO could not be obtained.
        return dao != null ? dao.loadAll() : null;
    }

    @Override
    public boolean hasKey(String id) {
        boolean flag = false;
        if (dao != null && !TextUtils.isEmpty(id)) {
            QueryBuilder<drafts> qb = dao.queryBuilder();
            // Counts the rows whose Id equals the given text and reports true for a count of one
            // or more.
            qb.where(draftsDao.Properties.Id.eq(id));
            if (qb.buildCount().count() > 0) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public long getTotalCount() {
        if (dao == null) return 0;
        QueryBuilder<drafts> qb = dao.queryBuilder();
        return qb.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (null != dao) {
            dao.deleteAll();
        }
    }

}
