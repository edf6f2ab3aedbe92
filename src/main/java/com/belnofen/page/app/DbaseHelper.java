/*
 * Stores received push messages in the pushmessage_list SQLite database, which SQLiteOpenHelper
 * keeps in a table of eventId, text and title columns, all TEXT. insertEventInfo writes one row
 * per call and closes its handle. getEventInfo and getAllData both return a cursor over every row
 * and leave the database open for that cursor to read. Raising version makes onUpgrade drop and
 * recreate the table, which discards stored messages.
 */
package com.belnofen.page.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbaseHelper extends SQLiteOpenHelper {
	/** Database Instance */
	public SQLiteDatabase db;
	/** Database Name */
	public static String DATABASE_NAME = "pushmessage_list";
	/** Database Path */
	public String DBPath;
	/** Database Version */
	public static final int version = 1;
	/** Current Context */
	public static Context currentContext;

	/** Message Table name */
	public static String MESSAGE_TABLE_NAME = "pushmessage_list";
	/** Event Id */
	public static String MESSAGE_ID = "eventId";
	public static String MESSAGE_TITLE = "title";
	public static String MESSAGE_TEXT = "text";
	public static String MESSAGE_IMG = "m_image";

	/** Logcat tag */
	static final String TAG = "DBHelper";

public DbaseHelper(Context context) {
		// The database file is created on the first getWritableDatabase call, not by this
		// constructor.
		super(context, DATABASE_NAME, null, version);

		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The columns have no key or unique constraint, so duplicate messages are stored as
		// separate rows.
		db.execSQL("CREATE TABLE  pushmessage_list "
				+ " (eventId  TEXT , text TEXT " + " , title TEXT)");
		Log.d(TAG, "Database Created ");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME);
		onCreate(db);
	}
	
	public void insertEventInfo(String eventId, String title, String text) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(DbaseHelper.MESSAGE_ID, eventId);
		values.put(DbaseHelper.MESSAGE_TITLE, title);
		values.put(DbaseHelper.MESSAGE_TEXT, text);

		// insert reports failure by returning -1 rather than by throwing.
		db.insert(DbaseHelper.MESSAGE_TABLE_NAME, // table
				null, //nullColumnHack
				values);        // key value pairs to insert
		Log.d(TAG, "in Insert Method ");

		db.close();
	}

	public Cursor getEventInfo() {	
		SQLiteDatabase db = this.getWritableDatabase();
		return db.rawQuery("Select * from pushmessage_list " , null);
	}
	
	public Cursor getAllData() {
		SQLiteDatabase db = getWritableDatabase();
		String buildSQL = "SELECT * FROM " + MESSAGE_TABLE_NAME;
		
		Log.d(TAG, "getAllData SQL: " + buildSQL);
		
		return db.rawQuery( buildSQL, null );
		}

	
}
