package com.weldarix.vshop.dao;

import android.text.TextUtils;

import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.THDatabaseLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Helper over ShoppingCartDao. Calls without a DAO do nothing, or return null, false or 0.
 */
public class ShoppingCartDaoHelper implements THDaoHelperInterface {
    private ShoppingCartDao userBeanDao;

    private static ShoppingCartDaoHelper instance = null;

    public ShoppingCartDaoHelper() {
        try {
            userBeanDao = THDatabaseLoader.getDaoSession().getShoppingCartDao();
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
        if (userBeanDao == null || bean == null) {
            return;
        }
        // A cart row with an existing id replaces that row.
        userBeanDao.insertOrReplace((ShoppingCart) bean);
    }

    @Override
    public void deleteData(String id) {
        if (userBeanDao == null || TextUtils.isEmpty(id)) {
            return;
        }
    }

    public void deleteData(Long id) {
        if (userBeanDao == null) {
            return;
        }
        userBeanDao.deleteByKey(id);
    }

    @Override
    public <T> T getDataById(String id) {
        if (userBeanDao == null || TextUtils.isEmpty(id)) {
            return null;
        }
        return null;
    }

    @Override
    public List getDataByKey(String key) {
        // Returns the cart rows whose User column equals key. It returns null, not an empty list,
        // when there is no DAO or the key is empty.
        return userBeanDao != null && !TextUtils.isEmpty(key) ? userBeanDao.queryBuilder().where(ShoppingCartDao.Properties.User.eq(key)).list() : null;
    }

    /**
     * Narrows to one product hash for the currently cached user. A logged-in user is required,
     * because a null "user_info" throws outside any try.
     */
    public List getDataByHash(String hash) {
        if (userBeanDao != null && !TextUtils.isEmpty(hash)) {
            userModel user = (userModel) CacheHelper.openObject("user_info", true);
            return userBeanDao.queryBuilder().where(ShoppingCartDao.Properties.Hashid.eq(hash), ShoppingCartDao.Properties.User.eq(user.getDetial().getHashid())).list();
        }
        return null;
    }

    /**
     * Sums quantities rather than counting rows: rows with counts 2 and 3 give 5.
     */
    public int CartCount() {
        int i = 0;
        int count = 0;
        if (userBeanDao != null) {
            userModel user = (userModel) CacheHelper.openObject("user_info", true);
            // Any exception, including no cached user, is swallowed. The result is then whatever
            // was summed so far, which is 0 if the query itself failed.
            try {
                List<ShoppingCart> carts = userBeanDao.queryBuilder().where(ShoppingCartDao.Properties.User.eq(user.getDetial().getHashid())).list();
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
        // Returns rows for every user, not just the cached one.
        return userBeanDao != null ? userBeanDao.loadAll() : null;
    }

    @Override
    public boolean hasKey(String id) {
        boolean flag = false;
        if (userBeanDao != null && !TextUtils.isEmpty(id)) {
            QueryBuilder<ShoppingCart> qb = userBeanDao.queryBuilder();
            qb.where(ShoppingCartDao.Properties.Id.eq(id));
            if (qb.buildCount().count() > 0) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public long getTotalCount() {
        // Counts rows for all users, unlike CartCount, which sums quantities for the current user
        // only.
        if (userBeanDao == null) return 0;
        QueryBuilder<ShoppingCart> qb = userBeanDao.queryBuilder();
        return qb.buildCount().count();
    }

    @Override
    public void deleteAll() {
        if (null != userBeanDao) {
            userBeanDao.deleteAll();
        }
    }

    /**
     * Deletes by the entity's key, so the passed object needs its id set.
     */
    public void deleteList(ShoppingCart shoppingCart) {
        if (null != userBeanDao) {
            userBeanDao.delete(shoppingCart);
        }
    }

}
