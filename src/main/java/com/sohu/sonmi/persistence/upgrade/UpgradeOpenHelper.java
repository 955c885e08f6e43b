package com.sohu.sonmi.persistence.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sohu.sonmi.persistence.gen.DaoMaster;

/**
 * Opens the cache database. The tables only hold server data that is fetched again, so a new
 * schema version drops them and creates them anew.
 */
public class UpgradeOpenHelper extends DaoMaster.OpenHelper {

    public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
