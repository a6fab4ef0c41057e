package com.weldarix.vshop.dao;

import android.text.TextUtils;

import com.weldarix.vshop.util.THDatabaseLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Helper over draftsDao. Every method does nothing, or returns null, false or 0, when the DAO
 * could not be obtained.
 */
public class DraftsDaoHelper implements THDaoHelperInterface {
    private draftsDao userBeanDao;

    private static DraftsDaoHelper instance = null;

    public DraftsDaoHelper() {
        // A failure to reach the session is printed and swallowed, leaving userBeanDao null for
        // the helper's whole life.
        try {
            userBeanDao = THDatabaseLoader.getDaoSession().getDraftsDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first call and then kept, so the DAO is looked up only once.
     */
    public static DraftsDaoHelper getInstance() {
        if (null == instance) {
            instance = new DraftsDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T bean) {
        if (userBeanDao == null || bean == null) {
            return;
        }
        // insertOrReplace overwrites any existing row with the same id instead of failing.
        userBeanDao.insertOrReplace((drafts) bean);
    }

    @Override
    public void deleteData(String id) {
        if (userBeanDao == null || TextUtils.isEmpty(id)) {
            return;
        }
    }

    public void deleteData(long id) {
        // An id of 0 is ignored. Any other value deletes the row with that primary key, if there
        // is one.
        if (userBeanDao == null || !(id != 0)) {
            return;
        }
        userBeanDao.deleteByKey(id);
    }

    public void delete(drafts dra) {
        if (userBeanDao == null) {
            return;
        }
        userBeanDao.delete(dra);
    }

    @Override
    public <T> T getDataById(String id) {
        if (userBeanDao == null || TextUtils.isEmpty(id)) {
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
        // Returns null rather than an empty list when there is no DAO. With a DAO, it holds every
        // draft for every user.
        return userBeanDao != null ? userBeanDao.loadAll() : null;
    }

    @Override
    public boolean hasKey(String id) {
        boolean flag = false;
        if (userBeanDao != null && !TextUtils.isEmpty(id)) {
            QueryBuilder<drafts> qb = userBeanDao.queryBuilder();
            qb.where(draftsDao.Properties.Id.eq(id));
            if (qb.buildCount().count() > 0) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public long getTotalCount() {
        // Counts all rows, whatever their user value.
        if (userBeanDao == null) return 0;
        QueryBuilder<drafts> qb = userBeanDao.queryBuilder();
        return qb.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (null != userBeanDao) {
            userBeanDao.deleteAll();
        }
    }

}
