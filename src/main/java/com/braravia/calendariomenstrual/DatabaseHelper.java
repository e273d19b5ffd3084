/*
 * Creates and resets a SQLite database of three untyped tables: Params holds integer settings by
 * key, Days holds dated entries by type, and Notes holds dated text. onCreate builds the tables on
 * first open, while onUpgrade and deleteData both drop and recreate them, so either call leaves
 * empty tables.
 */
package com.braravia.calendariomenstrual;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "MenstruacionDB";

    /**
     * Raising this number makes the next open run onUpgrade, which discards every stored row.
     */
    public static final int DATABASE_VERSION = 10;

    final String createParamsSql = "CREATE TABLE Params (key VARCHAR, value INTEGER)";
    final String createDaysSql = "CREATE TABLE Days (date INTEGER, type VARCHAR)";
    final String createNotesSql = "CREATE TABLE Notes (date INTEGER, content VARCHAR)";

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);

    }

    /**
     * Leaves all three tables in place but empty; each table is dropped before it is recreated so
     * that the CREATE cannot fail on an existing table.
     */
    public void deleteData(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Params");
        sqLiteDatabase.execSQL(createParamsSql);

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Days");
        sqLiteDatabase.execSQL(createDaysSql);

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Notes");
        sqLiteDatabase.execSQL(createNotesSql);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createParamsSql);
        db.execSQL(createDaysSql);
        db.execSQL(createNotesSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Params");
        db.execSQL(createParamsSql);
        db.execSQL("DROP TABLE IF EXISTS Days");
        db.execSQL(createDaysSql);
        db.execSQL("DROP TABLE IF EXISTS Notes");
        db.execSQL(createNotesSql);
    }


}
