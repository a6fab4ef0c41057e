/*
 * Maps uploadqueuefailed entities to rows of the UPLOADQUEUEFAILED SQLite table for greenDAO's
 * AbstractDao, which drives insert, load and update through the overrides here. Column order must
 * agree in several places: the Property ordinals, the CREATE TABLE column list, the bind indexes
 * (ordinal + 1) and the cursor positions (offset + ordinal). The id is the Long primary key. When
 * the id is null, SQLite assigns one through AUTOINCREMENT, and updateKeyAfterInsert writes it
 * back into the entity. The Boolean isupload is stored as an INTEGER holding 0 or 1.
 */
package com.weldarix.vshop.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "UPLOADQUEUEFAILED" (greenDAO 2.1 generated form).
 */
public class uploadqueuefailedDao extends AbstractDao<uploadqueuefailed, Long> {

    /**
     * Table name that AbstractDao uses in the SQL it builds; it must match the quoted name in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "UPLOADQUEUEFAILED";

    /**
     * Properties of entity uploadqueuefailed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and flagged as the primary key; each Property's ordinal equals its column
         * position in createTable and its cursor position in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Bookmarks = new Property(1, String.class, "bookmarks", false, "BOOKMARKS");
        public final static Property Bookmartrect = new Property(2, String.class, "bookmartrect", false, "BOOKMARTRECT");
        public final static Property User = new Property(3, String.class, "user", false, "USER");
        public final static Property Videopath = new Property(4, String.class, "videopath", false, "VIDEOPATH");
        public final static Property Videothumb = new Property(5, String.class, "videothumb", false, "VIDEOTHUMB");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Product = new Property(7, String.class, "product", false, "PRODUCT");
        public final static Property Percent = new Property(8, String.class, "percent", false, "PERCENT");
        /**
         * Declared Boolean but stored as INTEGER: bindValues writes 1 or 0, and readEntity turns
         * any nonzero value into true.
         */
        public final static Property Isupload = new Property(9, Boolean.class, "isupload", false, "ISUPLOAD");
    }

    public uploadqueuefailedDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used when the DAO belongs to a DaoSession; the session is handed on to AbstractDao.
     */
    public uploadqueuefailedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes "CREATE TABLE IF NOT EXISTS ...", so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"UPLOADQUEUEFAILED\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOKMARKS\" TEXT ," + // 1: bookmarks
                "\"BOOKMARTRECT\" TEXT ," + // 2: bookmartrect
                "\"USER\" TEXT ," + // 3: user
                "\"VIDEOPATH\" TEXT ," + // 4: videopath
                "\"VIDEOTHUMB\" TEXT ," + // 5: videothumb
                "\"TITLE\" TEXT ," + // 6: title
                "\"PRODUCT\" TEXT ," + // 7: product
                "\"PERCENT\" TEXT ," + // 8: percent
                "\"ISUPLOAD\" INTEGER);"); // 9: isupload
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPLOADQUEUEFAILED\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, uploadqueuefailed entity) {
        // The statement is reused across calls, so old bindings are cleared first; a null field is
        // then left unbound, which SQLite stores as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Index 1 is _id; leaving it unbound for a null id lets SQLite choose the next
            // AUTOINCREMENT key.
            stmt.bindLong(1, id);
        }

        String bookmarks = entity.getBookmarks();
        if (bookmarks != null) {
            stmt.bindString(2, bookmarks);
        }

        String bookmartrect = entity.getBookmartrect();
        if (bookmartrect != null) {
            stmt.bindString(3, bookmartrect);
        }

        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(4, user);
        }

        String videopath = entity.getVideopath();
        if (videopath != null) {
            stmt.bindString(5, videopath);
        }

        String videothumb = entity.getVideothumb();
        if (videothumb != null) {
            stmt.bindString(6, videothumb);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }

        String product = entity.getProduct();
        if (product != null) {
            stmt.bindString(8, product);
        }

        String percent = entity.getPercent();
        if (percent != null) {
            stmt.bindString(9, percent);
        }

        Boolean isupload = entity.getIsupload();
        if (isupload != null) {
            // true binds 1 and false binds 0; null stays unbound, so the column stays NULL and
            // reads back as null rather than false.
            stmt.bindLong(10, isupload ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so one row can hold
        // several entities; column offset+0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public uploadqueuefailed readEntity(Cursor cursor, int offset) {
        // Arguments follow constructor order, which must match the column order; each NULL column
        // becomes a null field, not 0 or an empty string.
        uploadqueuefailed entity = new uploadqueuefailed( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookmarks
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bookmartrect
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // videopath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // videothumb
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // product
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // percent
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // isupload
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, uploadqueuefailed entity, int offset) {
        // Refills an existing entity in place, with the same columns and null handling as the
        // other readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookmarks(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBookmartrect(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVideopath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVideothumb(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProduct(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPercent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // A stored 1 gives true, 0 gives false, NULL gives null.
        entity.setIsupload(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(uploadqueuefailed entity, long rowId) {
        // For an INTEGER PRIMARY KEY the SQLite rowid is the _id, so storing rowId gives the
        // entity the key of its new row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(uploadqueuefailed entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
