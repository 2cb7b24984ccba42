/*
 * Stores string settings as key-value rows in one SQLite table of the privateImages database.
 * setValue calls getValue first and uses its result to choose between updating the existing row
 * and inserting a new one. Each call opens the database and closes it before returning, so no
 * connection is kept between calls.
 */
package com.fennelia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DictionaryOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created at a lower
	 * version.
	 */
	private static final int DATABASE_VERSION = 2;

    public DictionaryOpenHelper(Context context) {
        super(context, "privateImages", null, DATABASE_VERSION);
    }

    private static final String DICTIONARY_TABLE_NAME = "SimpleConfigDictionary";

    public static final String KEY = "key";
    public static final String VALUE = "value";

    private static final String DICTIONARY_TABLE_CREATE =
                "CREATE TABLE " + DICTIONARY_TABLE_NAME + " (" + KEY + " TEXT PRIMARY KEY, " + VALUE + " TEXT);";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the database file does not exist yet.
        db.execSQL(DICTIONARY_TABLE_CREATE);
    }

    /**
     * Nothing runs on a version change, so existing tables and rows stay as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

	public final String getValue(String key) {
		SQLiteDatabase db = this.getReadableDatabase();
        assert(db != null);
		String columns[] = new String[] {VALUE};
		// String.valueOf turns a null key into the text null, so getValue(null) looks up that
		// literal key. A missing row leaves toReturn null.
		Cursor cursor = db.query(DICTIONARY_TABLE_NAME, columns, " key = ?", new String[] {String.valueOf(key)}, null, null, null, null);
		String toReturn = null;
        try {
            if (cursor != null){
                if (cursor.moveToFirst()) {
                    toReturn = cursor.getString(0);
                }
            }
        } finally {
            if (cursor!= null) {
                cursor.close();
            }
            db.close();
        }
        return toReturn;
	}

    public final void setValue(String key, String value) {
        String oldValue = this.getValue(key);
        // getValue has already closed its database, so a fresh writable one is fetched here.
        SQLiteDatabase db = this.getWritableDatabase();
        assert(db != null);

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY, key);
        contentValues.put(VALUE, value);
        if (oldValue != null)
        {
            db.update(DICTIONARY_TABLE_NAME, contentValues, KEY + " = ?", new String[] { key});
        } else {
            db.insert(DICTIONARY_TABLE_NAME, null, contentValues);
        }
        db.close();
    }
}
