/*
 * Exercises the notice SQLite database that NoticeDBManager opens once IMSDKApi.onCreate has seen
 * an activity, using Robolectric's SQLite. setUp clears the singleton by reflection and builds a
 * new activity, so each test opens the database against its own context. The tests check that the
 * table exists under the Notice database path, that a file left at another schema version is
 * rebuilt empty, and that onUpgrade drops stored rows.
 */
package com.tencent.imsdk.notice.db;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.imsdk.api.IMSDKApi;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeDBManagerTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// the manager keeps the first activity for the process: give each test its own
		Field instance = NoticeDBManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		IMSDKApi.onCreate(activity);
	}

	/**
	 * Runs a single-value query and reads its first column as a long. It assumes a row comes back,
	 * as count(*) does; try-with-resources closes the cursor.
	 */
	private static long count(SQLiteDatabase db, String sql, String... args) {
		try (Cursor c = db.rawQuery(sql, args)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	/**
	 * Sets only msg_id; insertOrThrow raises an exception instead of returning -1 if the row is
	 * refused.
	 */
	private static void insert(SQLiteDatabase db, String id) {
		ContentValues row = new ContentValues();
		row.put("msg_id", id);
		db.insertOrThrow("notice_info", null, row);
	}

	/**
	 * Counts tables with the given name in sqlite_master, so 1 means the table is present and 0
	 * means it is absent.
	 */
	private static final String TABLES = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";

	@Test
	public void onCreateOfTheSdkMakesTheNoticeTable() {
		SQLiteDatabase db = NoticeDBManager.getInstance().getWritableDatabase();
		assertEquals(1, count(db, TABLES, "notice_info"));
		insert(db, "m1");
		assertEquals(1, count(db, "SELECT count(*) FROM notice_info WHERE msg_id=?", "m1"));
		// The file sits at the activity's database path under the name Notice.
		assertEquals(activity.getDatabasePath("Notice").getPath(), db.getPath());
	}

	@Test
	public void anotherVersionRebuildsTheTableEmpty() {
		// Creates the Notice file at version 2 with an extra column and one row, so the manager
		// below opens a database at a version other than its own.
		SQLiteDatabase newer = new SQLiteOpenHelper(activity, "Notice", null, 2) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE notice_info (msg_id TEXT, extra TEXT)");
				db.execSQL("INSERT INTO notice_info VALUES ('old', 'x')");
			}
			public void onUpgrade(SQLiteDatabase db, int o, int n) {
			}
		}.getWritableDatabase();
		newer.close();

		NoticeDBManager manager = NoticeDBManager.getInstance();
		SQLiteDatabase db = manager.getWritableDatabase();
		// The manager reopened the version-2 file at version 1 and recreated the table. The old
		// row and the extra column are gone, and web_url is present.
		assertEquals(1, db.getVersion());
		assertEquals(0, count(db, "SELECT count(*) FROM notice_info"));
		assertEquals(0, count(db, "SELECT count(*) FROM pragma_table_info('notice_info') WHERE name=?", "extra"));
		assertEquals(1, count(db, "SELECT count(*) FROM pragma_table_info('notice_info') WHERE name=?", "web_url"));

		insert(db, "m1");
		// Calling onUpgrade directly empties the table but leaves it in place.
		manager.onUpgrade(db, 1, 2);
		assertEquals(0, count(db, "SELECT count(*) FROM notice_info"));
		assertEquals(1, count(db, TABLES, "notice_info"));
	}
}
