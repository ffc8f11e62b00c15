/*
 * Owns one process-wide SQLite connection to dd.db in the app's databases folder, seeded from the
 * asset of the same name. checkDatabase should run first: it copies the asset when the file is
 * missing, when its version table has no rows, or when dbversion is below 1. getInstance hands out
 * one shared helper, and insert, query and execute each reopen the static connection if it was
 * closed, so a close by any caller lasts only until the next call.
 */
package com.elbezo.dd.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.elbezo.dd.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DbHelper {

	/**
	 * On a device whose data directory is /data, this gives /data/data/com.elbezo.dd/databases.
	 */
	public final static String databasePath = "/data"
			+ Environment.getDataDirectory().getAbsolutePath()
			+ "/com.elbezo.dd/databases";
	public static DbHelper instance = null;
	static SQLiteDatabase database = null;
	static Context context = null;

	
	public static void checkDatabase(Context context){
		File file = new File(databasePath + "/" + "dd.db");
		if(file.exists()){
			String sql = "select * from version";
			DbHelper db = DbHelper.getInstance(context);
			Cursor cursor = db.query(sql);
			//假定当前版本为1
			if (cursor!=null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int dbversion = cursor.getInt(cursor.getColumnIndex("dbversion"));
				// The expected version is the literal 1, so a stored dbversion of 0 forces a fresh
				// copy, while 1 or higher keeps the file.
				if(1 > dbversion){
					StorageUtils.deleteRecursive(databasePath + "/" + "dd.db");
					copyFromAssets(context);
				}
			}else{
				copyFromAssets(context);
			}
			if (cursor != null) {
				cursor.close();
			}
			// Closes the shared static connection; the next insert, query or execute reopens it
			// through open2.
			db.close();
		}else{
			copyFromAssets(context);
		}
		
	}
	
	public static synchronized DbHelper getInstance(Context context) {
		// The static context is overwritten on every call, but the single instance is built only
		// once.
		DbHelper.context = context;
		if (instance == null) {
			instance = new DbHelper(context);
		}
		return instance;
	}

	public DbHelper(Context context) {
		open2();
	}

	public void open2() {
		// If dd.db does not exist yet, nothing is opened and database keeps its previous value.
		if (database == null || !database.isOpen()) {
			File file = new File(databasePath + "/" + "dd.db");
			if (file.exists()) {
				database = SQLiteDatabase.openDatabase(file.getPath(), null,
						SQLiteDatabase.OPEN_READWRITE);
			}
		}
	}

	public void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	public static void copyFromAssets(Context context) {
		File f = new File(databasePath);
		if (!f.exists()) {
			// mkdir creates only the last folder, so the parent data directory must already exist.
			f.mkdir();
		}

		File dbFile = new File(databasePath + "/" + "dd.db");
		InputStream inStream = null;
		FileOutputStream fout = null;
		try {
			if (dbFile.exists()) {
				dbFile.delete();
			}

			inStream = context.getAssets().open("dd.db");
			fout = new FileOutputStream(dbFile);
			byte[] buffer = new byte[1024];
			int len;
			// Copies the asset in 1024-byte chunks; an exception is printed and not rethrown, so a
			// failed copy can leave a partial file.
			while ((len = inStream.read(buffer)) != -1) {
				fout.write(buffer, 0, len);
			}
			inStream.close();
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (inStream != null) inStream.close(); } catch (Exception e) {}
			try { if (fout != null) fout.close(); } catch (Exception e) {}
		}
	}

	public long insert(String table, ContentValues values) {
		open2();
		return database.insert(table, null, values);
	}

	/**
	 * whereClause is run as a complete SQL statement, and the caller must close the returned
	 * cursor.
	 */
	public Cursor query(String whereClause) {
		open2();
		return database.rawQuery(whereClause, null);
	}

	public void execute(String whereClause){
		open2();
		database.execSQL(whereClause);
	}
}
