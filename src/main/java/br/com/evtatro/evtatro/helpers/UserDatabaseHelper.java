/*
 * SQLiteOpenHelper for the on-device user database. It holds one table with a tutorial column and
 * the device id.
 */
package br.com.evtatro.evtatro.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Banco local do usuário do aparelho (tabela user).
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "evtatro_user.db";
    private static final int DATABASE_VERSION = 1;

    public UserDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY AUTOINCREMENT, tutorial INTEGER, device_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade drops the user table, so the stored tutorial value and device id are lost and
        // the table starts empty.
        database.execSQL("DROP TABLE IF EXISTS user");
        onCreate(database);
    }
}
