/*
 * Maps ShoppingCart objects to the SHOPPING_CART table and back for greenDAO. Properties fixes
 * each field's ordinal and column name; bindValues writes an entity into a prepared statement at
 * ordinal plus one, and the two readEntity forms read it back from a cursor at offset plus
 * ordinal. Both sides and the CREATE TABLE column order must change together. Null fields are
 * stored as SQL NULL, Booleans as 0 or 1, and the id assigned on insert is copied back into the
 * entity.
 */
package com.weldarix.vshop.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SHOPPING_CART" (greenDAO 2.1 generated form).
 */
public class ShoppingCartDao extends AbstractDao<ShoppingCart, Long> {

    public static final String TABLENAME = "SHOPPING_CART";

    /**
     * Properties of entity ShoppingCart.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary key; the column is named _id, the name Android cursor adapters
         * look for.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Hashid = new Property(1, String.class, "hashid", false, "HASHID");
        public final static Property User = new Property(2, String.class, "user", false, "USER");
        public final static Property Price = new Property(3, Double.class, "price", false, "PRICE");
        /**
         * Declared as int, the only field with no null form, matching the NOT NULL column.
         */
        public final static Property Count = new Property(4, int.class, "count", false, "COUNT");
        public final static Property Coverimg = new Property(5, String.class, "coverimg", false, "COVERIMG");
        public final static Property Ischecked = new Property(6, Boolean.class, "ischecked", false, "ISCHECKED");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        public final static Property Amount_per_user = new Property(8, String.class, "amount_per_user", false, "AMOUNT_PER_USER");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
    }

    public ShoppingCartDao(DaoConfig config) {
        super(config);
    }

    public ShoppingCartDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix goes in front of the quoted table name, giving for example CREATE TABLE IF
        // NOT EXISTS "SHOPPING_CART" (...).
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SHOPPING_CART\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"HASHID\" TEXT ," + // 1: hashid
                "\"USER\" TEXT ," + // 2: user
                "\"PRICE\" REAL ," + // 3: price
                "\"COUNT\" INTEGER NOT NULL ," + // 4: count
                "\"COVERIMG\" TEXT ," + // 5: coverimg
                "\"ISCHECKED\" INTEGER ," + // 6: ischecked
                "\"TYPE\" TEXT ," + // 7: type
                "\"AMOUNT_PER_USER\" TEXT ," + // 8: amount_per_user
                "\"TITLE\" TEXT);"); // 9: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOPPING_CART\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ShoppingCart entity) {
        // The statement is reused from one entity to the next; clearing first means a null field
        // below stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so ordinal 0 (id) goes to index 1; leaving it unbound
            // inserts NULL and SQLite assigns the next AUTOINCREMENT key.
            stmt.bindLong(1, id);
        }

        String hashid = entity.getHashid();
        if (hashid != null) {
            stmt.bindString(2, hashid);
        }

        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(3, user);
        }

        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(4, price);
        }
        // Bound without a check, since an int can't be null.
        stmt.bindLong(5, entity.getCount());

        String coverimg = entity.getCoverimg();
        if (coverimg != null) {
            stmt.bindString(6, coverimg);
        }

        Boolean ischecked = entity.getIschecked();
        if (ischecked != null) {
            // true binds 1 and false binds 0; null is left unbound and stored as NULL.
            stmt.bindLong(7, ischecked ? 1L : 0L);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }

        String amount_per_user = entity.getAmount_per_user();
        if (amount_per_user != null) {
            stmt.bindString(9, amount_per_user);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset plus 0, so a key can be loaded without building an
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ShoppingCart readEntity(Cursor cursor, int offset) {
        // offset lets a cursor with other columns in front be read; with offset 0, column 4 is
        // count. Nullable columns are checked with isNull first because getLong or getDouble would
        // turn NULL into 0. ISCHECKED reads 1 as true, 0 as false, and NULL as null.
        ShoppingCart entity = new ShoppingCart( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // hashid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // price
            cursor.getInt(offset + 4), // count
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coverimg
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // ischecked
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // amount_per_user
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // title
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ShoppingCart entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHashid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrice(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        // Read without a null check; the NOT NULL column always holds a value.
        entity.setCount(cursor.getInt(offset + 4));
        entity.setCoverimg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIschecked(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAmount_per_user(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(ShoppingCart entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ShoppingCart entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update and refresh work on these entities.
        return true;
    }

}
