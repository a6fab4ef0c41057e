/*
 * Wraps ShoppingCartDao behind THDaoHelperInterface, with one lazily created shared instance. The
 * helper adds queries scoped to a user. getDataByKey filters by a given user value, while
 * getDataByHash and CartCount read the current user's hashid from the cached "user_info" object.
 * As in the drafts helper, a DAO that could not be obtained at construction leaves every call
 * returning early.
 */
package com.weldarix.vshop.dao;

import android.text.TextUtils;

import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.THDatabaseLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ShoppingCartDaoHelper implements THDaoHelperInterface {
    private ShoppingCartDao dao;

    private static ShoppingCartDaoHelper instance = null;

    public ShoppingCartDaoHelper() {
        try {
            dao = THDatabaseLoader.getDaoSession().getShoppingCartDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ShoppingCartDaoHelper getInstance() {
        if (null == instance) {
            instance = new ShoppingCartDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T bean) {
        if (dao == null || bean == null) {
            return;
        }
        // The bean is cast to ShoppingCart. insertOrReplace overwrites any row with the same key.
        dao.insertOrReplace((ShoppingCart) bean);
    }

    @Override
    public void deleteData(String id) {
        if (dao == null || TextUtils.isEmpty(id)) {
            return;
        }
    }

    public void deleteData(Long id) {
        if (dao == null) {
            return;
        }
        // The id is passed to deleteByKey unchecked, including null.
        dao.deleteByKey(id);
    }

    @Override
    public <T> T getDataById(String id) {
        if (dao == null || TextUtils.isEmpty(id)) {
            return null;
        }
        return null;
    }

    @Override
    public List getDataByKey(String key) {
        // Returns the cart rows whose User column equals key. A missing DAO or an empty key gives
        // null.
        return dao != null && !TextUtils.isEmpty(key) ? dao.queryBuilder().where(ShoppingCartDao.Properties.User.eq(key)).list() : null;
    }

    public List getDataByHash(String hash) {
        if (dao != null && !TextUtils.isEmpty(hash)) {
            userModel user = (userModel) CacheHelper.openObject("user_info", true);
            // Matches rows on both the product hashid and the cached user's hashid, so one user's
            // cart never returns another user's rows.
            return dao.queryBuilder().where(ShoppingCartDao.Properties.Hashid.eq(hash), ShoppingCartDao.Properties.User.eq(user.getDetial().getHashid())).list();
        }
        return null;
    }

    /**
     * Sums the count field over the current user's rows. For example, rows with counts 2 and 3
     * give 5. Any exception, such as a missing cached user, is swallowed and returns the sum
     * reached so far, which is 0 if the query fails.
     */
    public int CartCount() {
        int i = 0;
        int count = 0;
        if (dao != null) {
            userModel user = (userModel) CacheHelper.openObject("user_info", true);
            try {
                List<ShoppingCart> carts = dao.queryBuilder().where(ShoppingCartDao.Properties.User.eq(user.getDetial().getHashid())).list();
                for (i = 0; i < carts.size(); i++) {
                    count += carts.get(i).getCount();
                }
            } catch (Exception e) {
            }
        }
        return count;
    }

    @Override
    public List getAllData() {
        return dao != null ? dao.loadAll() : null;
    }

    @Override
    public boolean hasKey(String id) {
        boolean flag = false;
        if (dao != null && !TextUtils.isEmpty(id)) {
            QueryBuilder<ShoppingCart> qb = dao.queryBuilder();
            qb.where(ShoppingCartDao.Properties.Id.eq(id));
            if (qb.buildCount().count() > 0) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public long getTotalCount() {
        if (dao == null) return 0;
        QueryBuilder<ShoppingCart> qb = dao.queryBuilder();
        // Counts every row in the table, for all users, unlike CartCount.
        return qb.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (null != dao) {
            dao.deleteAll();
        }
    }

    /**
     * Deletes the single row that matches the given entity.
     */
    public void deleteList(ShoppingCart shoppingCart) {
        if (null != dao) {
            dao.delete(shoppingCart);
        }
    }

}
