/*
 * Keeps received messages and saved segments in one SQLite database, through one cached helper for
 * the application context. Queries build their WHERE clause from two filters, current-only and
 * segment keys, with every value passed as a bound argument. Results are sorted newest first and
 * turned into PopinfoMessage objects, or returned as a raw cursor. ScreenAndSegmentManager reaches
 * the segments table through the same database.
 */
package jp.quavalor.popinfo.sdk.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.data.PopinfoMessage;

/**
 * The local store of received messages (and of the saved segments), newest first.
 *
 * The boolean of the queries: true keeps only current messages, those without an expiry time or
 * whose expiry time is still ahead; false returns all of them. Segment keys keep the messages sent
 * to one of those segments; a null key stands for the messages sent to everyone.
 */
public class MessageRepository {

	/**
	 * The order of these columns is the index order that toMessage and NotificationCleaner read,
	 * so both change together.
	 */
	private static final String[] COLUMNS = { "_id", "title", "content", "content_type", "url",
			"sent_time", "read" };

	private static SQLiteOpenHelper sHelper;
	private static Context sHelperContext;

	static synchronized SQLiteDatabase db(Context context) {
		Context app = context.getApplicationContext();
		// A new helper is made only on first use or when the application context differs.
		if (sHelper == null || sHelperContext != app) {
			sHelperContext = app;
			sHelper = new SQLiteOpenHelper(app, "popinfo.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// expire_time and read default to 0, which the queries read as never expiring
					// and unread.
					db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, title TEXT, content TEXT,"
							+ " content_type TEXT, url TEXT, sent_time INTEGER, expire_time INTEGER NOT NULL DEFAULT 0,"
							+ " segment TEXT, read INTEGER NOT NULL DEFAULT 0)");
					// There is no key on segments, so saveSegments has to delete a campaign's rows
					// before inserting.
					db.execSQL("CREATE TABLE segments (campaign_id TEXT, segment TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// Opens or creates the file on first call, which can be slow, and returns the helper's
		// open database afterwards.
		return sHelper.getWritableDatabase();
	}

	/**
	 * Stores a message, replacing one with the same _id.
	 */
	public static void saveMessage(Context context, ContentValues values) {
		// Rows are replaced by _id, so a row keeps no earlier read state.
		db(context).insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static Cursor queryCursor(Context context, boolean currentOnly) {
		return queryCursor(context, null, currentOnly);
	}

	public static Cursor queryCursor(Context context, String[] segKeys, boolean currentOnly) {
		List<String> where = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		if (currentOnly) {
			where.add("(expire_time = 0 OR expire_time > ?)");
			args.add(String.valueOf(System.currentTimeMillis()));
		}
		if (segKeys != null) {
			List<String> any = new ArrayList<String>();
			for (String key : segKeys) {
				if (key == null) {
					// A null key needs IS NULL, because segment = NULL never matches in SQL.
					any.add("segment IS NULL");
				} else {
					any.add("segment = ?");
					// Arguments are added in the same order as their ? placeholders, after the
					// time argument when current-only.
					args.add(key);
				}
			}
			where.add("(" + android.text.TextUtils.join(" OR ", any) + ")");
		}
		// With no filters, the selection is null and all rows come back.
		return db(context).query("messages", COLUMNS,
				where.isEmpty() ? null : android.text.TextUtils.join(" AND ", where),
				args.toArray(new String[0]), null, null, "sent_time DESC");
	}

	public static List<PopinfoMessage> queryMessages(Context context, boolean currentOnly) {
		return queryMessages(context, null, currentOnly);
	}

	public static List<PopinfoMessage> queryMessages(Context context, String[] segKeys, boolean currentOnly) {
		List<PopinfoMessage> list = new ArrayList<PopinfoMessage>();
		// The cursor is closed by try-with-resources even if reading fails.
		try (Cursor cursor = queryCursor(context, segKeys, currentOnly)) {
			while (cursor.moveToNext()) {
				list.add(toMessage(cursor));
			}
		}
		return list;
	}

	/**
	 * @return null when there is no such message
	 */
	public static PopinfoMessage findMessage(Context context, long msgId) {
		try (Cursor cursor = db(context).query("messages", COLUMNS, "_id = ?",
				new String[] { String.valueOf(msgId) }, null, null, null)) {
			// _id is the primary key, so there is at most one row.
			return cursor.moveToFirst() ? toMessage(cursor) : null;
		}
	}

	public static int countUnread(Context context) {
		// Counts every unread row, including expired ones and all segments.
		return (int) DatabaseUtils.queryNumEntries(db(context), "messages", "read = 0");
	}

	/**
	 * @return false when there is no such message
	 */
	public static boolean markRead(Context context, long msgId) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// update returns the number of rows changed, so 0 means no such id. Marking a row already
		// read still returns true.
		return db(context).update("messages", values, "_id = ?", new String[] { String.valueOf(msgId) }) > 0;
	}

	/**
	 * Column indexes follow COLUMNS, and read is any nonzero value.
	 */
	private static PopinfoMessage toMessage(Cursor c) {
		return new PopinfoMessage(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
				c.getString(4), c.getLong(5), c.getInt(6) != 0);
	}
}
