/*
 * SQLiteOpenHelper for the local occurrences database. onCreate builds the single occurrences
 * table, and a version upgrade drops and rebuilds it.
 */
package br.com.evtatro.evtatro.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Banco local das ocorrências já carregadas no mapa (tabela occurrences).
 */
public class OccurrenceDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "evtatro_occurrences.db";
    private static final int DATABASE_VERSION = 1;

    public OccurrenceDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // id is a local autoincrement key. It is separate from the server's identifier, which is
        // stored as TEXT in ocorrencia_id.
        database.execSQL("CREATE TABLE occurrences ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ocorrencia_id TEXT, usuario_id TEXT, categoria TEXT, tipo TEXT, complemento TEXT, "
                + "titulo TEXT, descricao TEXT, imagem TEXT, endereco TEXT, latitude REAL, longitude REAL, "
                + "data_cadastro TEXT, data_modificacao TEXT, marker_id TEXT, apoios INTEGER, "
                + "denuncias INTEGER, status TEXT, status_visualizacao INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade discards every stored occurrence, so raising DATABASE_VERSION wipes the local
        // data and starts from an empty table.
        database.execSQL("DROP TABLE IF EXISTS occurrences");
        onCreate(database);
    }
}
