package com.tencent.imsdk.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the SDK's SQLite databases: one database file by name and schema version.
 */
public abstract class BaseDBHelper extends SQLiteOpenHelper {

    public BaseDBHelper(Context context, String name, int version) {
        // Passes no cursor factory, so queries get SQLite's default cursors.
        super(context, name, null, version);
    }
}
