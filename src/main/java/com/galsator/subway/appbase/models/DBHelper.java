package com.galsator.subway.appbase.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database file that AppManager copied from assets into the app's databases directory.
 * The shipped files carry PRAGMA user_version = 1, the version given here, so opening them runs
 * neither onCreate nor onUpgrade and leaves their contents as they are.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Must equal the user_version of the shipped files. Raising it would run the empty onUpgrade
     * and then stamp the new version into the file.
     */
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context, String name) {
        // Nothing opens here; the file is opened on the first getReadableDatabase or
        // getWritableDatabase call.
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the copied file; nothing is created here.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A newer data file replaces the old one by copy; nothing is changed here.
    }
}
