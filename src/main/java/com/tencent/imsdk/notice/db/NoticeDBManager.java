/*
 * A process-wide SQLite helper for the "Notice" database, whose single notice_info table stores
 * one row per msg_id. The instance is built lazily on first use, with IMSystem's current activity
 * as its context. The schema is created on first open, and any version change in either direction
 * drops the table and recreates it, so stored notices are lost. Errors from these schema
 * statements are printed, not thrown.
 */
package com.tencent.imsdk.notice.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.imsdk.api.IMSystem;
import com.tencent.imsdk.framework.database.BaseDBHelper;

public class NoticeDBManager extends BaseDBHelper {
    // Database name
    private static final String DB_NAME = "Notice";
    // Database version
    private static final int DB_VERSION = 1;
    //instance
    private static volatile NoticeDBManager instance;

    /**
     * Double-checked locking on a volatile field builds the helper once. IMSystem must already
     * hold an activity at the first call, and later calls keep the context captured then.
     */
    public static NoticeDBManager getInstance() {
        if (instance == null) {
            synchronized (NoticeDBManager.class) {
                if (instance == null) {
                    instance = new NoticeDBManager(IMSystem.getInstance().getActivity(),
                            DB_NAME, DB_VERSION);
                }
            }
        }
        return instance;
    }

    private NoticeDBManager(Context ctx, String name, int version) {
        super(ctx, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // msg_id is the non-null primary key, so rows with the same msg_id conflict. The time
            // columns are declared TIMESTAMP, which SQLite does not enforce as a type. IF NOT
            // EXISTS makes running this again a no-op.
            String sql = "CREATE TABLE IF NOT EXISTS [notice_info] ([msg_id] NVARCHAR(32)  PRIMARY KEY NOT NULL," +
                    "[app_id] VARCHAR(256)  NULL," +
                    "[open_id] VARCHAR(256)  NULL," +
                    "[msg_url] TEXT  NULL," +
                    "[msg_type] VARCHAR(16)  NULL," +
                    "[msg_scene] VARCHAR(16)  NULL," +
                    "[start_time] TIMESTAMP  NULL," +
                    "[end_time] TIMESTAMP  NULL," +
                    "[update_time] TIMESTAMP  NULL," +
                    "[content_type] VARCHAR(16)  NULL," +
                    "[msg_content] TEXT  NULL," +
                    "[msg_title] VARCHAR(256)  NULL," +
                    "[h_img_url] VARCHAR(256)  NULL," +
                    "[h_img_hash] VARCHAR(64)  NULL," +
                    "[v_img_url] VARCHAR(256)  NULL," +
                    "[v_img_hash] VARCHAR(64)  NULL," +
                    "[web_url] VARCHAR(256)  NULL)";
            db.execSQL(sql);
        } catch (Exception e) {
            // The failure is swallowed, so the helper can open with no notice_info table and later
            // queries on it will fail.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // NOTE: version up and data will lost
            db.execSQL("DROP TABLE IF EXISTS notice_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // A lower stored version is handled the same way as an upgrade, by dropping and
            // recreating the table, so data is lost here too.
            db.execSQL("DROP TABLE IF EXISTS notice_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
