/*
 * Keeps a history of visited places in its own table, stamping each insert with the current time
 * as text and listing entries newest first. Like the bookmark table, it reaches the database
 * through the shared SQLHandler. delete trims the history by a list position taken from the same
 * newest-first order that select uses.
 */
package com.peldevo.gps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SQLHistory {

    public static final String ID = "_id";
    public static final String TITLE = "title";
    public static final String SNIPPET = "snippet";
    public static final String LNG = "lng";
    public static final String LAT = "lat";
    public static final String DATE = "date";
    public static final String TYPE = "type";

    private static final String TABLE = "Historys";

    /**
     * type is the only integer column. date is text written by insert, which is why Item has no
     * date field.
     */
    private static final String SCRIPT_CREATE_DATABASE = "create table " + TABLE + " (" +
            ID + " integer primary key autoincrement, " +
            TITLE + " text not null, " +
            SNIPPET + " text not null, " +
            LNG + " text not null, " +
            LAT + " text not null,  " +
            DATE + " text not null, " +
            TYPE + " int not null " +
            " );";

    private static final String SCRIPT_DROP_DATABASE = "DROP TABLE IF EXISTS " + TABLE;

    public static class Item{
        public String id;
        public String title;
        public String snippet;
        public String lng;
        public String lat;
        public int type;
    }

    public static String getScriptCreate() {
        return SCRIPT_CREATE_DATABASE;
    }

    public static String getScriptDrop() {
        return SCRIPT_DROP_DATABASE;
    }

    SQLHandler mHandler;
    SimpleDateFormat mDateFormat;

    public SQLHistory(Context context){
        mHandler = SQLHandler.getInstance(context);
        // The pattern holds month, day, hour and minute but no year, so entries a year apart
        // format the same.
        mDateFormat = new SimpleDateFormat("MM/dd HH:mm");
    }

    /**
     * Sorting by descending autoincrement id puts the newest insert first. The caller closes the
     * cursor.
     */
    public Cursor select(){
        return mHandler.open().query(
                TABLE,
                null,
                null,
                null,
                null,
                null,
                 ID + " DESC");
    }

    public long insert(Item item) {
        ContentValues values = new ContentValues();
        values.put(TITLE, item.title);
        values.put(SNIPPET, item.snippet);
        values.put(LNG, item.lng);
        values.put(LAT, item.lat);
        values.put(TYPE, item.type);
        values.put(DATE, mDateFormat.format(new Date()));

        return mHandler.open().insert(TABLE, null, values);
    }

    // Removes the entry at the given position (newest first) and every older one
    public boolean delete(int index) {
        // Uses the same newest-first order as select, so an index taken from a list built on
        // select points at the same row here.
        Cursor cursor =  mHandler.open().query(
                TABLE,
                null,
                null,
                null,
                null,
                null,
                ID + " DESC");

        // Walk to the row at position index. For example, ids 9, 7, 4 with index 1 give maxId 7;
        // ids 7 and 4 are then deleted and 9 stays.
        int i = 0;
        int maxId = -1;
        while(cursor.moveToNext()){
            if(i == index){
                maxId = cursor.getInt(cursor.getColumnIndex(ID));
                break;
            }
            i++;
        }
        cursor.close();

        // A negative index, or one past the last row, leaves maxId at -1. Nothing is deleted, and
        // the method still returns true.
        if(maxId > -1) {
            int numRemove = mHandler.open().delete(TABLE, ID + " <= " + maxId, null);
            return numRemove > 0;
        }

        return true;
    }

    public void close() {
        mHandler.close();
    }
}
