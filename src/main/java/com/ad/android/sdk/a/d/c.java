package com.ad.android.sdk.a.d;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ad.android.sdk.a.c.d;

import java.util.ArrayList;
import java.util.List;

/** The download list, kept in SQLite. */
public class c extends SQLiteOpenHelper {
	private static c instance;

	private c(Context context) {
		super(context, "ad_download.db", null, 1);
	}

	public static synchronized c a(Context context) {
		if (instance == null)
			instance = new c(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE download (package TEXT PRIMARY KEY, url TEXT, md5 TEXT, folder TEXT, file TEXT, status TEXT, length INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private List<d> query(String where, String[] args) {
		List<d> list = new ArrayList<d>();
		Cursor cursor = getReadableDatabase().query("download", null, where, args, null, null, null);
		try {
			while (cursor.moveToNext())
				list.add(new d(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getLong(6)));
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The download of a package, or null. */
	public synchronized d a(String packageName) {
		List<d> list = query("package = ?", new String[] { packageName });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every download in the list. */
	public synchronized List<d> a() {
		return query(null, null);
	}

	/** Saves a download, replacing the one of the same package. */
	public synchronized void a(d item) {
		ContentValues values = new ContentValues();
		values.put("package", item.a());
		values.put("url", item.b());
		values.put("md5", item.c());
		values.put("folder", item.d());
		values.put("file", item.e());
		values.put("status", item.f());
		values.put("length", item.g());
		getWritableDatabase().insertWithOnConflict("download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The downloads still to fetch. */
	public synchronized List<d> b() {
		return query("status IS NULL OR status NOT IN (?, ?)", new String[] { "downloaded", "installed" });
	}

	public synchronized void c(String packageName) {
		getWritableDatabase().delete("download", "package = ?", new String[] { packageName });
	}
}
