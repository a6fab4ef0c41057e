/*
 * Wraps the greenDAO uploadqueue DAO behind THDaoHelperInterface. A lazily created shared instance
 * looks the DAO up once from the THDatabaseLoader session, and each method then builds a query or
 * calls the DAO directly. If that lookup throws, dao stays null and every method does nothing or
 * returns null, false or 0, so those results can also mean the database was unavailable.
 */
package com.weldarix.vshop.dao;

import android.text.TextUtils;

import com.weldarix.vshop.util.THDatabaseLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class uploadqueueDaoHelper implements THDaoHelperInterface {

	/**
	 * Created on the first getInstance call and reused after that; the constructor is public, so
	 * other instances can still be made.
	 */
	private static uploadqueueDaoHelper instance = null;
	private uploadqueueDao dao = null;

	public uploadqueueDaoHelper() {
		try {
			dao = THDatabaseLoader.getDaoSession().getUploadqueueDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static uploadqueueDaoHelper getInstance() {
		if (instance == null) {
			instance = new uploadqueueDaoHelper();
		}
		return instance;
	}

	@Override
	public <T> void addData(T bean) {
		if (null == dao || null == bean) {
			return;
		}
		// The cast is unchecked, so passing any other type throws ClassCastException; a row with
		// the same primary key is overwritten rather than duplicated.
		dao.insertOrReplace((uploadqueue) bean);
	}

	@Override
	public void deleteData(String bean) {
		if (null == dao || TextUtils.isEmpty(bean)) {
			return;
		}

	}

	public void deleteQueue(uploadqueue queue) {
		if (null == dao || null == queue) {
			return;
		}
		dao.delete(queue);
	}

	@Override
	public <T> T getDataById(String beanid) {
		if (null == dao || TextUtils.isEmpty(beanid)) {
			return null;
		}
		return null;
	}

	/**
	 * Returns rows whose Isupload column equals 1, for every user.
	 */
	public List getUploaddraft() {
		if (null == dao) {
			return null;
		}

		QueryBuilder<uploadqueue> qb = dao.queryBuilder();
		qb.where(uploadqueueDao.Properties.Isupload.eq(1));
		List<uploadqueue> datas = qb.list();
		return datas;
	}

	@Override
	public List getDataByKey(String user) {
		if (null == dao || TextUtils.isEmpty(user)) {
			return null;
		}
		QueryBuilder<uploadqueue> qb = dao.queryBuilder();
		qb.where(uploadqueueDao.Properties.User.eq(user));
		List<uploadqueue> datas = qb.list();
		return datas;
	}

	@Override
	public List getAllData() {
		if (null == dao) {
			return null;
		}
		return dao.loadAll();
	}

	@Override
	public boolean hasKey(String videopath) {
		boolean ret = false;
		if (null == dao || TextUtils.isEmpty(videopath)) {
			return ret;
		}
		QueryBuilder<uploadqueue> qb = dao.queryBuilder();
		qb.where(uploadqueueDao.Properties.Videopath.eq(videopath));
		// Runs a COUNT query instead of loading entities; any count of 1 or more gives true.
		long count = qb.buildCount().count();
		if (count > 0) {
			ret = true;
		}
		return ret;
	}

	@Override
	public long getTotalCount() {
		long ret = 0;
		if (null == dao) {
			return ret;
		}
		QueryBuilder<uploadqueue> qb = dao.queryBuilder();
		ret = qb.buildCount().count();
		return ret;
	}

	@Override
	public void deleteAll() {
		if (null == dao) {
			return;
		}
		dao.deleteAll();
	}
}
