/*
 * Keeps one local user record in the user table of UserDatabaseHelper's SQLite database, always
 * addressed as id 1 and holding a tutorial flag and a device id. One constructor inserts the row,
 * while the other can load it into the public fields. saveTutorialIsDone updates the row, and
 * checkIfUserRegisterExists tests whether it exists. Queries store their cursor in a shared field,
 * which closeCursor closes.
 */
package br.com.evtatro.evtatro.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.evtatro.evtatro.helpers.UserDatabaseHelper;

public class User {

    Cursor cursor;
    public long id;
    public int tutorial;
    public String deviceId;
    private String[] allColumns = {"id", "tutorial", "device_id"};
    private UserDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    Context context;

    public User(Context context, String deviceId) {
        dbHelper = new UserDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        this.context = context;
        createUserRegister(deviceId);
    }

    public User(Context context, boolean getUser) {
        dbHelper = new UserDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        this.context = context;
        if(getUser) {
            getUserData();
        }
    }

    public void getUserData() {
        // The fields are filled only when row 1 exists; otherwise they keep their defaults of 0
        // and null.
        cursor = database.query("user", allColumns, "id = " + 1, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            this.id = cursor.getLong(0);
            this.tutorial = cursor.getInt(1);
            this.deviceId = cursor.getString(2);
        }
        closeCursor();
    }

    public void createUserRegister() {
        createUserRegister("");
    }

    public void createUserRegister(String deviceId) {
        // The row id returned by insert is not read; the other methods find the record by id 1.
        this.id = 1;
        this.tutorial = 0;
        this.deviceId = deviceId;
        ContentValues newUser = new ContentValues();
        newUser.put("tutorial", 0);
        newUser.put("device_id", deviceId);
        database.insert("user", null, newUser);
    }

    public void saveTutorialIsDone() {
        this.tutorial = 1;
        ContentValues tutorialIsDone = new ContentValues();
        tutorialIsDone.put("tutorial", 1);
        // Changes only row 1; if that row is missing, nothing is updated, but the field is still
        // set to 1.
        database.update("user", tutorialIsDone, "id = " + 1, null);
    }

    public boolean checkIfUserRegisterExists() {
        cursor = database.query("user", allColumns, "id = " + 1, null, null, null, null);
        if (cursor.getCount() > 0) {
            closeCursor();
            return true;
        }
        closeCursor();
        return false;
    }

    private void closeCursor()
    {
        cursor.close();
    }

}
