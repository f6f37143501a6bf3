/*
 * Keeps downloads in one SQLite table keyed by package, through a single process-wide helper built
 * on the application context. Every public method is synchronized on that helper, and all reads go
 * through query. query maps the table's seven columns by position into DownloadItem, in the order
 * onCreate declares them, so a column that is added or reordered must be matched there too. save
 * replaces any row of the same package, so each package has at most one entry.
 */
package com.ad.android.sdk.a.d;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ad.android.sdk.a.c.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/** The download list, kept in SQLite. */
public class DownloadDatabase extends SQLiteOpenHelper {
	private static DownloadDatabase instance;

	private DownloadDatabase(Context context) {
		super(context, "ad_download.db", null, 1);
	}

	public static synchronized DownloadDatabase getInstance(Context context) {
		// The application context is kept so the singleton does not hold on to an activity.
		if (instance == null)
			instance = new DownloadDatabase(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE download (package TEXT PRIMARY KEY, url TEXT, md5 TEXT, folder TEXT, file TEXT, status TEXT, length INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private List<DownloadItem> query(String where, String[] args) {
		List<DownloadItem> list = new ArrayList<DownloadItem>();
		Cursor cursor = getReadableDatabase().query("download", null, where, args, null, null, null);
		try {
			// Columns are read by index 0 to 6, relying on the null projection returning every
			// column in table order.
			while (cursor.moveToNext())
				list.add(new DownloadItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getLong(6)));
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The download of a package, or null. */
	public synchronized DownloadItem find(String packageName) {
		// package is the primary key, so the list holds zero or one row.
		List<DownloadItem> list = query("package = ?", new String[] { packageName });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every download in the list. */
	public synchronized List<DownloadItem> getAll() {
		return query(null, null);
	}

	/** Saves a download, replacing the one of the same package. */
	public synchronized void save(DownloadItem item) {
		ContentValues values = new ContentValues();
		values.put("package", item.getPackageName());
		values.put("url", item.getUrl());
		values.put("md5", item.getMd5());
		values.put("folder", item.getFolder());
		values.put("file", item.getFileName());
		values.put("status", item.getStatus());
		values.put("length", item.getLength());
		getWritableDatabase().insertWithOnConflict("download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The downloads still to fetch. */
	public synchronized List<DownloadItem> getUnfinished() {
		// A null status counts as unfinished; SQL's NOT IN gives null rather than true for a null
		// status, so the IS NULL branch is needed to match those rows.
		return query("status IS NULL OR status NOT IN (?, ?)", new String[] { "downloaded", "installed" });
	}

	public synchronized void delete(String packageName) {
		getWritableDatabase().delete("download", "package = ?", new String[] { packageName });
	}
}
