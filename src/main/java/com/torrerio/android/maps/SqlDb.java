/*
 * Stores short text notes in a local SQLite table through a private SQLiteOpenHelper subclass,
 * which creates the table the first time the database file is opened. Callers must call open()
 * before any other method and close() when done, because every operation goes through the database
 * field that open() sets. Single-row operations build their WHERE clause by appending the numeric
 * row ID to the id column name. Two methods run caller-supplied SQL text as given.
 */
package com.torrerio.android.maps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

class SqlDb {

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private final static String DATABASE_NAME = "notes.db";
	private final static int DATABASE_VERSION = 1;
	private final static String TABLE_NAME = "notes";
	private Context context = null;
	public String key_id = "id";
	public String key_note = "notetext";
	public String key_create = "date";

	public SqlDb(Context context) {
		this.context = context;
	}

	public SqlDb open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		// getWritableDatabase runs onCreate on first use, so the notes table exists before the
		// same file is reopened here by its path.
		database = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		return this;
	}

	public void close() {
		database.close();
		dbHelper.close();
	}

	// 以下的方法均返回了关于notes表的操作
	public Cursor getall() { // 获得所有数据
		Cursor cursor = database.rawQuery("select * from notes", null);
		return cursor;

	}

	public long create(String notetext) { // 插入一条数据到notes表中
		Date today = new Date();
		ContentValues initialValues = new ContentValues();
		initialValues.put(key_note, notetext);
		// The creation time is stored as milliseconds since the epoch.
		initialValues.put(key_create, today.getTime());
		// SQLiteDatabase.insert returns the new row's ID, or -1 when the insert fails.
		return database.insert(TABLE_NAME, null, initialValues);

	}

	public void instert(String sql) { // 执行传入的SQL语句
		try {
			Log.i("错误！", sql);
			// Any exception from execSQL is caught and ignored, so the caller gets no signal
			// whether the statement ran.
			database.execSQL(sql);
		} catch (Exception e) {
		}

	}

	public boolean delete(long rowId) { // 删除指定ID的数据
		// For rowId 5 the clause is "id=5"; the result is true only if at least one row was
		// removed.
		return database.delete(TABLE_NAME, key_id + "=" + rowId, null) > 0;

	}

	public Cursor get(long rowId) throws SQLException { // 查询指定ID的数据
		// Runs a DISTINCT query over the three columns; when no row matches, the cursor is empty
		// rather than null.
		Cursor mCursor = database.query(true, TABLE_NAME, new String[] {
				key_id, key_note, key_create }, key_id + "=" + rowId, null,
				null, null, null, null);
		return mCursor;

	}

	public boolean update(long rowId, String notetext) { // 修改指定ID的数据
		ContentValues args = new ContentValues();
		args.put(key_note, notetext);
		return database.update(TABLE_NAME, args, key_id + "=" + rowId, null) > 0;
	}

	public void updateBySql(String sql) {
		try {
			Log.i("", sql);
			database.execSQL(sql);
		} catch (Exception e) {
		}
	}

	public static void main(String[] args) {

	}

	private static class DatabaseHelper extends SQLiteOpenHelper { // 内部私有类

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) { // 初始化数据库
			// The columns have no declared types, so SQLite stores whatever value type each insert
			// supplies.
			db.execSQL("create table notes(id,notetext,date" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
