/*
 * Creates the local SQLite database with a single my_playlist table keyed by idMusic, holding two
 * singer columns, two title columns and a playOrder. onUpgrade is empty, so a higher version
 * number leaves existing data as it is.
 */
package id.co.solnoren.android.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database "solnoren.db", schema version 1.
 */
public class SQLHelper extends SQLiteOpenHelper {
	public SQLHelper(Context context) {
		super(context, "solnoren.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE my_playlist (idMusic INTEGER PRIMARY KEY, singer1 TEXT, singer2 TEXT, title1 TEXT, title2 TEXT, playOrder INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
