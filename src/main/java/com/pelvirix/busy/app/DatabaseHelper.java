/*
 * Stores whitelist entries and custom messages in a local SQLite database with two tables, each
 * keyed by an integer id. The SQLiteOpenHelper base class opens the database on the first
 * getWritableDatabase or getReadableDatabase call. It runs onCreate on a new database file, or
 * onUpgrade when DATABASE_VERSION is higher than the stored version. Each create, read, update and
 * delete method gets the database handle itself, builds ContentValues or a SELECT, and copies
 * cursor columns by name into Whitelist or CustomMessage objects. closeDB releases the handle
 * after a caller has finished its calls.
 */
package com.pelvirix.busy.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper {

    //Database Version
    private static final int DATABASE_VERSION = 1;
    //Database Name
    private static final String DATABASE_NAME = "busyDatabase";


    //All Table Names
    private static final String TABLE_WHITELIST = "whitelist";
    private static final String TABLE_CUSTOMMESSAGE = "custommessage";

    //ID Key
    private static final String KEY_ID = "id";

    //Table Whitelist Keys
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "number";

    //Table CustomMessage Keys
    private static final String KEY_MESSAGE = "message";

    //Whitelist table
    private static final String CREATE_TABLE_WHITELIST = "CREATE TABLE " + TABLE_WHITELIST +
            "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," +
            KEY_NUMBER + " TEXT" + ")";

    //Custom Message Table
    private static final String CREATE_TABLE_CUSTOMMESSAGE = "CREATE TABLE " + TABLE_CUSTOMMESSAGE +
            "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_NUMBER + " TEXT,"
            + KEY_MESSAGE + " TEXT" + ")";


    public DatabaseHelper(Context context)
    {
        super(context,DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        //Creating the tables.
        db.execSQL(CREATE_TABLE_WHITELIST);
        db.execSQL(CREATE_TABLE_CUSTOMMESSAGE);
    }

    /**
     * Upgrades keep no data: both tables are dropped, IF EXISTS stops a missing table from raising
     * an error, and onCreate rebuilds both tables empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WHITELIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMMESSAGE);

        // create new tables
        onCreate(db);

    }
    /***************************************************************************
     * ************************************************************************
     * **********WHITELIST TABLE**********************************************/
    //Creating WhiteList
    public long createWhitelist(Whitelist whitelist)
    {

        // Only name and number are written, so SQLite picks the id; insert returns that new row
        // id, or -1 when the insert fails.
        SQLiteDatabase db= this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, whitelist.getName());
        values.put(KEY_NUMBER, whitelist.getNumber());

        return db.insert(TABLE_WHITELIST, null, values);
    }
    public Whitelist getWhitelist(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The id is a long joined into the SQL text, so it can only add digits and a sign to the
        // query.
        String selectQuery = "SELECT  * FROM " + TABLE_WHITELIST + " WHERE "
                + KEY_ID + " = " + id;

        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null)
            c.moveToFirst();

        // The cursor has to be on a matching row here, so callers must pass an id that exists;
        // each field is found by column name, so the column order of SELECT * does not matter.
        Whitelist wl = new Whitelist();
        wl.setId(c.getInt(c.getColumnIndex(KEY_ID)));
        wl.setName(c.getString(c.getColumnIndex(KEY_NAME)));
        wl.setNumber((c.getString(c.getColumnIndex(KEY_NUMBER))));

        c.close();
        return wl;
        }
    public List<Whitelist> getAllWhitelist() {
        List<Whitelist> whitelists = new ArrayList<Whitelist>();
        String selectQuery = "SELECT  * FROM " + TABLE_WHITELIST;


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst returns false, the do-while body never runs, and an empty
        // list is returned; otherwise each row becomes one Whitelist, in cursor order.
        if (c.moveToFirst())
        {
            do
            {
                Whitelist wl = new Whitelist();
                wl.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                wl.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                wl.setNumber(c.getString(c.getColumnIndex(KEY_NUMBER)));

                whitelists.add(wl);
            } while (c.moveToNext());
        }
        c.close();
        return whitelists;
    }
    public void deleteWhitelist(long _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound to the ? placeholder as a string; an id with no matching row deletes
        // nothing.
        db.delete(TABLE_WHITELIST, KEY_ID + " = ?",
                new String[] { String.valueOf(_id) });
    }


    /**************************************************************************
     * *************************************************************************
     * *********CUSTOM MESSAGE TABLE ***************************************/
    //Updating CustomMessage
    public int updateCustomeMessage(CustomMessage customMessage)
    {
        // Overwrites every column except id from the passed object, matching the row by its
        // getId(); returns the number of rows changed, which is 0 when no row has that id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, customMessage.getName());
        values.put(KEY_NUMBER, customMessage.getNumber());
        values.put(KEY_MESSAGE, customMessage.getMessage());

        // updating row
        return db.update(TABLE_CUSTOMMESSAGE, values, KEY_ID + " = ?",
                new String[]{String.valueOf(customMessage.getId())});
    }
    //Deleting CustomMessage
    public void deleteCustomMessage(long _id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CUSTOMMESSAGE, KEY_ID + " = ?",
                new String[] { String.valueOf(_id) });
    }
    //Creating CustomMessage
    public long createCustomMessage(CustomMessage customMessage)
    {
        SQLiteDatabase db= this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, customMessage.getName());
        values.put(KEY_NUMBER, customMessage.getNumber());
        values.put(KEY_MESSAGE, customMessage.getMessage());

        // Like createWhitelist, returns the new row id, or -1 on failure.
        return db.insert(TABLE_CUSTOMMESSAGE, null, values);
    }
    //Get the CustomMessage
    public CustomMessage getCustomMessage(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Same single-row lookup as getWhitelist, with the same precondition that the id exists,
        // and it also reads the message column.
        String selectQuery = "SELECT  * FROM " + TABLE_CUSTOMMESSAGE + " WHERE "
                + KEY_ID + " = " + id;

        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null)
            c.moveToFirst();

        CustomMessage cm = new CustomMessage();
        cm.setId(c.getInt(c.getColumnIndex(KEY_ID)));
        cm.setName(c.getString(c.getColumnIndex(KEY_NAME)));
        cm.setNumber((c.getString(c.getColumnIndex(KEY_NUMBER))));
        cm.setMessage(c.getString(c.getColumnIndex(KEY_MESSAGE)));

        c.close();
        return cm;
    }
    //Get all CustomMessage
    public List<CustomMessage> getAllCustomMessage() {
        List<CustomMessage> customMessages = new ArrayList<CustomMessage>();
        String selectQuery = "SELECT  * FROM " + TABLE_CUSTOMMESSAGE;


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // Same empty-table handling as getAllWhitelist: no rows gives an empty list.
        if (c.moveToFirst())
        {
            do
            {
                CustomMessage cm = new CustomMessage();
                cm.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                cm.setName(c.getString(c.getColumnIndex(KEY_NAME)));
                cm.setNumber(c.getString(c.getColumnIndex(KEY_NUMBER)));
                cm.setMessage(c.getString(c.getColumnIndex(KEY_MESSAGE)));

                customMessages.add(cm);
            } while (c.moveToNext());
        }
        c.close();
        return customMessages;
    }

    public void closeDB()
    {
        // Gets the helper's current handle, opening it first if it is not open, and closes it; a
        // later get*Database call on the same helper opens it again.
        SQLiteDatabase db = this.getReadableDatabase();
        if(db !=null && db.isOpen())
            db.close();
    }
}
