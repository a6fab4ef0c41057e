/*
 * Common operations that the per-table DAO helpers implement, keyed by String ids or keys.
 */
package com.weldarix.vshop.dao;

import java.util.List;

/**
 * DAO辅助接口
 */
public interface THDaoHelperInterface {

    <T> void addData(T bean);

    void deleteData(String id);

    <T> T getDataById(String id);

    <T> T getDataByKey(String key);

    List getAllData();

    boolean hasKey(String id);

    void deleteAll();

    long getTotalCount();

}
