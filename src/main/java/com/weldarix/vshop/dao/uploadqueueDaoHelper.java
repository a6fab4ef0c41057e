package com.weldarix.vshop.dao;

import android.text.TextUtils;

import com.weldarix.vshop.util.THDatabaseLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Wraps the greenDAO upload-queue table. When no DAO could be obtained, every method returns
 * quietly with null, false or 0.
 */
public class uploadqueueDaoHelper implements THDaoHelperInterface {

	private static uploadqueueDaoHelper instance = null;
	private uploadqueueDao userBeanDao = null;

	/**
	 * If the session lookup throws, the DAO stays null and the helper does nothing instead of
	 * failing to build.
	 */
	public uploadqueueDaoHelper() {
		try {
			userBeanDao = THDatabaseLoader.getDaoSession().getUploadqueueDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazily builds one shared helper on the first call and reuses it after that.
	 */
	public static uploadqueueDaoHelper getInstance() {
		if (instance == null) {
			instance = new uploadqueueDaoHelper();
		}
		return instance;
	}

	@Override
	public <T> void addData(T bean) {
		if (null == userBeanDao || null == bean) {
			return;
		}
		// insertOrReplace overwrites any row with the same key. A bean of another type throws
		// ClassCastException.
		userBeanDao.insertOrReplace((uploadqueue) bean);
	}

	@Override
	public void deleteData(String bean) {
		if (null == userBeanDao || TextUtils.isEmpty(bean)) {
			return;
		}

	}

	public void deleteQueue(uploadqueue queue) {
		if (null == userBeanDao || null == queue) {
			return;
		}
		userBeanDao.delete(queue);
	}

	@Override
	public <T> T getDataById(String beanid) {
		if (null == userBeanDao || TextUtils.isEmpty(beanid)) {
			return null;
		}
		return null;
	}

	/**
	 * Returns rows whose Isupload column equals 1. The result is null only without a DAO;
	 * otherwise it is a list that may be empty.
	 */
	public List getUploaddraft() {
		if (null == userBeanDao) {
			return null;
		}

		QueryBuilder<uploadqueue> qb = userBeanDao.queryBuilder();
		qb.where(uploadqueueDao.Properties.Isupload.eq(1));
		List<uploadqueue> datas = qb.list();
		return datas;
	}

	@Override
	public List getDataByKey(String user) {
		if (null == userBeanDao || TextUtils.isEmpty(user)) {
			return null;
		}
		QueryBuilder<uploadqueue> qb = userBeanDao.queryBuilder();
		qb.where(uploadqueueDao.Properties.User.eq(user));
		List<uploadqueue> datas = qb.list();
		return datas;
	}

	@Override
	public List getAllData() {
		if (null == userBeanDao) {
			return null;
		}
		return userBeanDao.loadAll();
	}

	@Override
	public boolean hasKey(String videopath) {
		boolean ret = false;
		if (null == userBeanDao || TextUtils.isEmpty(videopath)) {
			return ret;
		}
		QueryBuilder<uploadqueue> qb = userBeanDao.queryBuilder();
		qb.where(uploadqueueDao.Properties.Videopath.eq(videopath));
		// Runs a COUNT query instead of loading rows, so no entities are built just to test
		// existence.
		long count = qb.buildCount().count();
		if (count > 0) {
			ret = true;
		}
		return ret;
	}

	@Override
	public long getTotalCount() {
		long ret = 0;
		if (null == userBeanDao) {
			return ret;
		}
		QueryBuilder<uploadqueue> qb = userBeanDao.queryBuilder();
		ret = qb.buildCount().count();
		return ret;
	}

	@Override
	public void deleteAll() {
		if (null == userBeanDao) {
			return;
		}
		userBeanDao.deleteAll();
	}
}
