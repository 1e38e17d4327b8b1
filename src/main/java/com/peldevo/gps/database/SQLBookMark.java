/*
 * Stores map bookmarks in one SQLite table, with title, snippet and coordinates all kept as
 * non-null text, and reads them back as cursors or as a list of Item objects. Each instance gets
 * its database from the shared SQLHandler and calls open() before every query, insert, update or
 * delete. The static create and drop scripts let the handler build or remove the table. Import and
 * Export move whole lists through insert and select.
 */
package com.peldevo.gps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SQLBookMark {

    public static final String ID = "_id";
    public static final String TITLE = "title";
    public static final String SNIPPET = "snippet";
    public static final String LNG = "lng";
    public static final String LAT = "lat";

    private static final String TABLE = "BookMarks";

    /**
     * Every column except the id is declared not null, so inserting an Item with a null field is
     * rejected by SQLite and insert returns -1.
     */
    private static final String SCRIPT_CREATE_DATABASE = "create table " + TABLE + " (" +
            ID + " integer primary key autoincrement, " +
            TITLE + " text not null, " +
            SNIPPET + " text not null, " +
            LNG + " text not null, " +
            LAT + " text not null " +
            " );";

    private static final String SCRIPT_DROP_DATABASE = "DROP TABLE IF EXISTS " + TABLE;

    /**
     * Plain holder for one row. id is kept as a string and is read only by update and delete;
     * insert leaves it out and lets SQLite assign it.
     */
    public static class Item{
        public String id;
        public String title;
        public String snippet;
        public String lng;
        public String lat;
    }

    public static String getScriptCreate() {
        return SCRIPT_CREATE_DATABASE;
    }

    public static String getScriptDrop() {
        return SCRIPT_DROP_DATABASE;
    }

    SQLHandler mHandler;

    public SQLBookMark(Context context){
        mHandler = SQLHandler.getInstance(context);
    }

    /**
     * The null arguments select every row and column with no ordering. The caller owns the
     * returned cursor and must close it.
     */
    public Cursor select(){
        return mHandler.open().query(
                TABLE,
                null,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * Matches text anywhere in the title or the snippet, so "park" finds "Central Park". The
     * leading true asks for distinct rows, and an empty text matches every row. The text is bound
     * as an argument, not pasted into the SQL.
     */
    public Cursor search(String text){
        return mHandler.open().query(
                true,
                TABLE,
                null,
                TITLE + " LIKE ? OR " + SNIPPET + " LIKE ?",
                new String[]{
                        "%" +text + "%",
                        "%" +text + "%"
                },
                null,
                null,
                null,
                null);
    }

    /**
     * Same match as search(text), with orderBy passed through as the ORDER BY clause; null leaves
     * the rows unordered.
     */
    public Cursor search(String text, String orderBy){
        return mHandler.open().query(
                true,
                TABLE,
                null,
                TITLE + " LIKE ? OR " + SNIPPET + " LIKE ?",
                new String[]{
                        "%" +text + "%",
                        "%" +text + "%"
                },
                null,
                null,
                orderBy,
                null);
    }

    /**
     * Returns the new row id, or -1 when the insert fails; Import relies on this.
     */
    public long insert(Item item) {
        ContentValues values = new ContentValues();
        values.put(TITLE, item.title);
        values.put(SNIPPET, item.snippet);
        values.put(LNG, item.lng);
        values.put(LAT, item.lat);

        return mHandler.open().insert(TABLE, null, values);
    }

    /**
     * Only the title column is written, and the row is chosen by item.id. A true result means at
     * least one row changed.
     */
    public boolean update(Item item){
        ContentValues values = new ContentValues();
        values.put(TITLE, item.title);

        int numUpdate = mHandler.open().update(TABLE, values, ID + "=" + item.id, null);
        return numUpdate > 0;
    }

    public boolean delete(Item item){
        int numRemove = mHandler.open().delete(TABLE, ID + "=" + item.id, null);
        return numRemove > 0;
    }

    /**
     * A null where clause removes all rows. The result is false when the table was already empty.
     */
    public boolean delete(){
        int numRemove = mHandler.open().delete(TABLE, null, null);
        return numRemove > 0;
    }

    public void close() {
        mHandler.close();
    }

    /**
     * Counts the items whose insert returned a positive row id. For example, a list of three where
     * one insert fails gives 2.
     */
    public int Import(List<Item> items){
        int importSuccess = 0;
        for(Item item : items){
            long result = insert(item);
            if(result > 0){
                ++importSuccess;
            }
        }
        return importSuccess;
    }

    /**
     * Reads every row through select into new Items, including the id, and closes the cursor
     * before returning. An empty table gives an empty list.
     */
    public List<Item> Export(){
        List<Item> items = new ArrayList<>();

        Cursor cursor = select();
        while(cursor.moveToNext()){
            Item item = new Item();
            item.id = cursor.getString(cursor.getColumnIndex(ID));
            item.title = cursor.getString(cursor.getColumnIndex(TITLE));
            item.snippet = cursor.getString(cursor.getColumnIndex(SNIPPET));
            item.lat = cursor.getString(cursor.getColumnIndex(LAT));
            item.lng = cursor.getString(cursor.getColumnIndex(LNG));

            items.add(item);
        }
        cursor.close();

        return items;
    }
}
