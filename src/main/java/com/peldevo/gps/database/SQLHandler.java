/*
 * Opens the app's single SQLite database, gps.db, holding both the bookmark and history tables.
 * getInstance keeps one process-wide helper built on the application context; onCreate runs both
 * create scripts, and onUpgrade drops both tables before recreating them.
 */
package com.peldevo.gps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one open helper behind SQLBookMark and SQLHistory.
 */
public class SQLHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "gps.db";
    /**
     * Raising this runs onUpgrade, which drops and recreates both tables, so stored bookmarks and
     * history are lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static SQLHandler _instance;

    public static synchronized SQLHandler getInstance(Context context) {
        if (_instance == null) {
            _instance = new SQLHandler(context.getApplicationContext());
        }
        return _instance;
    }

    private SQLHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQLBookMark.getScriptCreate());
        db.execSQL(SQLHistory.getScriptCreate());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQLBookMark.getScriptDrop());
        db.execSQL(SQLHistory.getScriptDrop());
        onCreate(db);
    }

    public SQLiteDatabase open() {
        return getWritableDatabase();
    }
}
