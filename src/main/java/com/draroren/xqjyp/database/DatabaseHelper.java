/*
 * SQLiteOpenHelper that creates the two cache tables in one transaction when the database file is
 * first made.
 */
package com.draroren.xqjyp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.d("Database", "onCreate");
		// Both tables are created together or neither is. setTransactionSuccessful must run before
		// endTransaction for the work to be committed.
		db.beginTransaction();
		try
		{
			// The id columns have no key or autoincrement, so rows are not unique.
			db.execSQL("CREATE TABLE IF NOT EXISTS table_dynamic_cache (id integer, type_id integer,json_cache text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS table_comment_cache (id integer, type_id integer,childid text,json_cache text)");
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2)
	{
	}
}
