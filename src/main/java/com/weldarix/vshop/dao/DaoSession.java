/*
 * Holds one DAO for each of four entity tables, all sharing a single SQLiteDatabase. The
 * constructor copies each table's DaoConfig from the supplied map and gives each copy an identity
 * scope of the requested type. It then builds each DAO on its config and registers the DAO under
 * its entity class. clear() empties those per-entity scopes without touching stored rows.
 */
package com.weldarix.vshop.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/** Master of DAO: knows all DAOs. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig shoppingCartDaoConfig;
    private final DaoConfig draftsDaoConfig;
    private final DaoConfig uploadqueueDaoConfig;
    private final DaoConfig uploadqueuefailedDaoConfig;

    private final ShoppingCartDao shoppingCartDao;
    private final draftsDao draftsDao;
    private final uploadqueueDao uploadqueueDao;
    private final uploadqueuefailedDao uploadqueuefailedDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned, so the identity scope set up here belongs to this session alone.
        // If the map has no entry for a DAO class, get returns null and the clone call throws.
        shoppingCartDaoConfig = daoConfigMap.get(ShoppingCartDao.class).clone();
        shoppingCartDaoConfig.initIdentityScope(type);

        draftsDaoConfig = daoConfigMap.get(draftsDao.class).clone();
        draftsDaoConfig.initIdentityScope(type);

        uploadqueueDaoConfig = daoConfigMap.get(uploadqueueDao.class).clone();
        uploadqueueDaoConfig.initIdentityScope(type);

        uploadqueuefailedDaoConfig = daoConfigMap.get(uploadqueuefailedDao.class).clone();
        uploadqueuefailedDaoConfig.initIdentityScope(type);

        // DAOs are created only after their configs have an identity scope, because each DAO is
        // built from its config.
        shoppingCartDao = new ShoppingCartDao(shoppingCartDaoConfig, this);
        draftsDao = new draftsDao(draftsDaoConfig, this);
        uploadqueueDao = new uploadqueueDao(uploadqueueDaoConfig, this);
        uploadqueuefailedDao = new uploadqueuefailedDao(uploadqueuefailedDaoConfig, this);

        // Registering each DAO under its entity class lets the base session route entity-level
        // calls to the right table.
        registerDao(ShoppingCart.class, shoppingCartDao);
        registerDao(drafts.class, draftsDao);
        registerDao(uploadqueue.class, uploadqueueDao);
        registerDao(uploadqueuefailed.class, uploadqueuefailedDao);
    }
    
    /**
     * Only drops the entities cached in each identity scope. Later loads read fresh from the
     * database, and no rows are deleted.
     */
    public void clear() {
        shoppingCartDaoConfig.getIdentityScope().clear();
        draftsDaoConfig.getIdentityScope().clear();
        uploadqueueDaoConfig.getIdentityScope().clear();
        uploadqueuefailedDaoConfig.getIdentityScope().clear();
    }

    public ShoppingCartDao getShoppingCartDao() {
        return shoppingCartDao;
    }

    public draftsDao getDraftsDao() {
        return draftsDao;
    }

    public uploadqueueDao getUploadqueueDao() {
        return uploadqueueDao;
    }

    public uploadqueuefailedDao getUploadqueuefailedDao() {
        return uploadqueuefailedDao;
    }

}
