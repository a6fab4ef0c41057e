/*
 * Reads and writes uploadqueuefailed rows through a greenDAO DAO that a lazily created shared
 * instance fetches once from THDatabaseLoader. If that fetch throws, dao stays null and every
 * method does nothing or returns null, false or 0. Besides the operations of uploadqueueDaoHelper
 * it deletes by primary key. getAllData keeps only the current user's rows, while getTotalCount,
 * hasKey, getUploaddraft and deleteAll cover every user.
 */
package com.weldarix.vshop.dao;

import android.text.TextUtils;

import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.THDatabaseLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class uploadqueuefailedDaoHelper implements THDaoHelperInterface {

	private static uploadqueuefailedDaoHelper instance = null;
	private uploadqueuefailedDao dao = null;

	public uploadqueuefailedDaoHelper() {
		try {
			dao = THDatabaseLoader.getDaoSession().getUploadqueuefailedDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static uploadqueuefailedDaoHelper getInstance() {
		if (instance == null) {
			instance = new uploadqueuefailedDaoHelper();
		}
		return instance;
	}

	@Override
	public <T> void addData(T bean) {
		if (null == dao || null == bean) {
			return;
		}
		// The cast is unchecked, so any other type throws ClassCastException; an existing row with
		// the same id is replaced.
		dao.insertOrReplace((uploadqueuefailed) bean);
	}

	@Override
	public void deleteData(String bean) {
		if (null == dao || TextUtils.isEmpty(bean)) {
			return;
		}

	}

	/**
	 * Deletes the row whose primary key equals id; id itself is not checked here.
	 */
	public void deleteData(Long id){
		if (null == dao){
			return ;
		}
		dao.deleteByKey(id);
	}

	public void deleteQueue(uploadqueuefailed queue) {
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

	public List getUploaddraft() {
		if (null == dao) {
			return null;
		}

		QueryBuilder<uploadqueuefailed> qb = dao.queryBuilder();
		qb.where(uploadqueuefailedDao.Properties.Isupload.eq(1));
		List<uploadqueuefailed> datas = qb.list();
		return datas;
	}

	@Override
	public List getDataByKey(String user) {
		if (null == dao || TextUtils.isEmpty(user)) {
			return null;
		}
		QueryBuilder<uploadqueuefailed> qb = dao.queryBuilder();
		qb.where(uploadqueuefailedDao.Properties.User.eq(user));
		List<uploadqueuefailed> datas = qb.list();
		return datas;
	}

	@Override
	public List getAllData() {
		if (null == dao) {
			return null;
		}
		// only the entries of the current user
		QueryBuilder<uploadqueuefailed> qb = dao.queryBuilder();
		// The user's hashid is looked up on every call, so the result follows whoever MisiHelper
		// reports at that moment; this is the only method here that depends on the current user.
		qb.where(uploadqueuefailedDao.Properties.User.eq(MisiHelper.getuser().getDetial().getHashid()));

		return qb.list();
	}

	@Override
	public boolean hasKey(String videopath) {
		boolean ret = false;
		if (null == dao || TextUtils.isEmpty(videopath)) {
			return ret;
		}
		QueryBuilder<uploadqueuefailed> qb = dao.queryBuilder();
		qb.where(uploadqueuefailedDao.Properties.Videopath.eq(videopath));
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
		QueryBuilder<uploadqueuefailed> qb = dao.queryBuilder();
		// Counts every row regardless of user, so it can be larger than getAllData().size().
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
