/*
 * Opens the SQLite file that holds the single user table, using version 1 and creating the table
 * when the file is first made. One constructor places the file directly in the app's database
 * directory; the other joins a caller-given folder in front of the file name.
 */
package com.zenrevex.core.data.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "yiyousdk.db";

	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

	public DBHelper(Context context, String dbpath) {
		// The folder and file name are joined with "/" before resolution, so dbpath "x" gives the
		// name "x/yiyousdk.db". The absolute path then makes SQLiteOpenHelper open exactly that
		// file.
		super(context, context.getDatabasePath(dbpath + "/" + DATABASE_NAME)
				.getAbsolutePath(), null, DATABASE_VERSION);
	}

	public DBHelper(Context context) {
		super(context, context.getDatabasePath(DATABASE_NAME)
				.getAbsolutePath(), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file does not exist yet.
		createUserTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void createUserTable(SQLiteDatabase db) {
		// uid is the TEXT primary key, so a second row with the same uid cannot be inserted. IF
		// NOT EXISTS makes a repeated call harmless.
		db.execSQL(CREATE_TABLE + "user" + "("
				+ "uid" + " TEXT PRIMARY KEY,"
				+ "uname" + " TEXT,"
				+ "pwd" + " TEXT,"
				+ "time" + " INTEGER" + ")");
	}
}
