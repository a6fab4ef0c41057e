/*
 * Holds the table and column names shared by the cache helper's create statement and
 * CacheManager's queries, with _ID ("_id") inherited from BaseColumns.
 */
package com.weldarix.vshop.datacenter.cachemanager;

import android.provider.BaseColumns;

/**
 * Description: Column values; default column<br/>
 */
public class MisiColumens {

    public static final String TABLE_Cache = "cache";
    public static final String TABLE_SEARCH = "search_info";

    public static class CacheColumens implements BaseColumns {
        public static final String CACHE_KEY = "cachekey";
        public static final String CREATE_TIME = "createtime";
        public static final String RESPONSE_VALUE = "responsevalue";
    }
}
