/*
 * Keeps a local SQLite copy of occurrence records in the occurrences table and maps each row to
 * this class's public fields. Each instance opens its own writable database through
 * OccurrenceDatabaseHelper. The JSON constructor fills the fields and inserts a row at once. The
 * two lookup methods overwrite this same instance with a stored row and return it, or return null.
 * Rows start with status_visualizacao 0, and getNewOccurrence hands them out one at a time,
 * setting it to 1. Every query goes through the shared cursor field, which close() releases
 * together with the helper and the database.
 */
package br.com.evtatro.evtatro.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import br.com.evtatro.evtatro.helpers.OccurrenceDatabaseHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Occurrence {
    private SQLiteDatabase database;
    private OccurrenceDatabaseHelper dbHelper;
    /**
     * Every cursor read in this class uses column positions in this order: 0 is the local id, 14
     * marker_id, 17 status and 18 status_visualizacao. Inserting or moving a column shifts every
     * getLong, getString and getInt index.
     */
    private String[] allColumns = {
        "id",
        "ocorrencia_id",
        "usuario_id",
        "categoria",
        "tipo",
        "complemento",
        "titulo",
        "descricao",
        "imagem",
        "endereco",
        "latitude",
        "longitude",
        "data_cadastro",
        "data_modificacao",
        "marker_id",
        "apoios",
        "denuncias",
        "status",
        "status_visualizacao"};
    /**
     * Holds the cursor of the latest query; each query method closes it before returning.
     */
    Cursor cursor;
    Context context;
    public static final String URL_S3 = "https://storage.example/images/";

    /**
     * Local row id that insert assigns; ocorrencia_id holds the id taken from the JSON source, so
     * the two are separate keys.
     */
    public long id;
    public String ocorrencia_id;
    public String usuario_id;
    public String categoria;
    public String tipo;
    public String complemento;
    public String titulo;
    public String descricao;
    public String imagem;
    public String endereco;
    public double latitude;
    public double longitude;
    public String data_cadastro;
    public String data_modificacao;
    public String marker_id;
    public int apoios;
    public int denuncias;
    public String status;
    public int status_visualizacao;

    /**
     * Opens the database without reading or writing any row; the lookup methods then fill this
     * instance.
     */
    public Occurrence(Context context) {
        dbHelper = new OccurrenceDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        this.context = context;
    }

    /**
     * A missing key makes getString or getDouble throw JSONException, so the remaining fields stay
     * unset and newOccurrence is never reached, and no row is inserted.
     */
    public Occurrence(Context context, JSONObject occurrence) {
        dbHelper = new OccurrenceDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        this.context = context;

        try {
            // The JSON id becomes ocorrencia_id; the local id comes later from the insert in
            // newOccurrence.
            this.ocorrencia_id = occurrence.getString("id");
            this.usuario_id = occurrence.getString("usuario_id");
            this.categoria = occurrence.getString("categoria");
            this.tipo = occurrence.getString("tipo");
            this.complemento = occurrence.getString("complemento");
            this.titulo = occurrence.getString("categoria");
            this.descricao = occurrence.getString("descricao");
            this.imagem = occurrence.getString("imagem");
            this.endereco = occurrence.getString("endereco");
            this.latitude = occurrence.getDouble("latitude");
            this.longitude = occurrence.getDouble("longitude");
            this.data_cadastro = occurrence.getString("data_cadastro");
            this.data_modificacao = occurrence.getString("data_modificacao");
            // A null or empty value counts as 0; otherwise getInt also accepts a numeric string,
            // so "3" gives 3 and "" gives 0.
            if (!occurrence.isNull("apoios") && !occurrence.getString("apoios").isEmpty()) {
                this.apoios = occurrence.getInt("apoios");
            } else {
                this.apoios = 0;
            }
            if (!occurrence.isNull("denuncias") && !occurrence.getString("denuncias").isEmpty()) {
                this.denuncias = occurrence.getInt("denuncias");
            } else {
                this.denuncias = 0;
            }
            this.status = occurrence.getString("status");
            // New rows start unseen, so getNewOccurrence will return them.
            this.status_visualizacao = 0;

            newOccurrence();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any row whose local id equals the current id, then inserts the fields and keeps the
     * row id that insert returns, which is -1 if the insert fails. marker_id is not written here;
     * setMarkerId sets it later.
     */
    private void newOccurrence() {
        if (verifyIfExists(id)) {
            database.delete("occurrences", "id"
                    + " = " + id, null);
        }

        ContentValues values = new ContentValues();
        values.put("ocorrencia_id", ocorrencia_id);
        values.put("usuario_id", usuario_id);
        values.put("categoria", categoria);
        values.put("tipo", tipo);
        values.put("complemento", complemento);
        values.put("titulo", titulo);
        values.put("descricao", descricao);
        values.put("imagem", imagem);
        values.put("endereco", endereco);
        // Coordinates are stored as text and read back with getDouble by the lookup methods.
        values.put("latitude", latitude+"");
        values.put("longitude", longitude+"");
        values.put("data_cadastro", data_cadastro);
        values.put("data_modificacao", data_modificacao);
        values.put("apoios", apoios);
        values.put("denuncias", denuncias);
        values.put("status", status);
        values.put("status_visualizacao", status_visualizacao);

        id = database.insert("occurrences", null, values);
    }

    /**
     * True when at least one row has this local id; the cursor is closed before returning.
     */
    public boolean verifyIfExists(Long id) {
        boolean response = false;
        cursor = database.query("occurrences",
                allColumns,
                "id" + " = " + id,
                null,
                null,
                null,
                null);
        if (cursor.getCount() > 0) {
            response = true;
        }
        cursor.close();

        return response;
    }

    /**
     * Same check, keyed by ocorrencia_id and passed as a bound argument.
     */
    public boolean verifyIfExistsByOccurrenceId(String ocorrencia_id) {
        boolean response = false;
        cursor = database.query("occurrences",
                allColumns,
                "ocorrencia_id" + " = ?",
                new String[]{ocorrencia_id},
                null,
                null,
                null);
        if (cursor.getCount() > 0) {
            response = true;
        }
        cursor.close();

        return response;
    }

    /**
     * Loads the first unseen row the query yields into this instance, marks that row seen in the
     * database and returns this. With two unseen rows, the first call returns one, the second call
     * the other, and a third call returns null, leaving the fields unchanged.
     */
    public Occurrence getNewOccurrence() {
        Occurrence occurrence = this;
        cursor = database.query("occurrences",
                allColumns,
                "status_visualizacao" + " = 0",
                null,
                null,
                null,
                null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            occurrence.id = cursor.getLong(0);
            occurrence.ocorrencia_id = cursor.getString(1);
            occurrence.usuario_id = cursor.getString(2);
            occurrence.categoria = cursor.getString(3);
            occurrence.tipo = cursor.getString(4);
            occurrence.complemento = cursor.getString(5);
            occurrence.titulo = cursor.getString(6);
            occurrence.descricao = cursor.getString(7);
            occurrence.imagem = cursor.getString(8);
            occurrence.endereco = cursor.getString(9);
            occurrence.latitude = cursor.getDouble(10);
            occurrence.longitude = cursor.getDouble(11);
            occurrence.data_cadastro = cursor.getString(12);
            occurrence.data_modificacao = cursor.getString(13);
            occurrence.marker_id = cursor.getString(14);
            occurrence.apoios = cursor.getInt(15);
            occurrence.denuncias = cursor.getInt(16);
            occurrence.status = cursor.getString(17);
            occurrence.status_visualizacao = 1;

            ContentValues statusViewValue = new ContentValues();
            statusViewValue.put("status_visualizacao", 1);
            database.update("occurrences", statusViewValue, "id" + " = " + occurrence.id, null);
        } else {
            occurrence = null;
        }
        cursor.close();

        return occurrence;
    }

    /**
     * Looks up a row by its local id, given as a string, and fills this instance as
     * getNewOccurrence does but without any update. status_visualizacao becomes 1 only in memory,
     * whatever the stored value is.
     */
    public Occurrence getOccurrenceById(String occurId) {
        Occurrence occurrence = this;
        cursor = database.query("occurrences",
                allColumns,
                "id" + " = ?",
                new String[]{occurId},
                null,
                null,
                null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            occurrence.id = cursor.getLong(0);
            occurrence.ocorrencia_id = cursor.getString(1);
            occurrence.usuario_id = cursor.getString(2);
            occurrence.categoria = cursor.getString(3);
            occurrence.tipo = cursor.getString(4);
            occurrence.complemento = cursor.getString(5);
            occurrence.titulo = cursor.getString(6);
            occurrence.descricao = cursor.getString(7);
            occurrence.imagem = cursor.getString(8);
            occurrence.endereco = cursor.getString(9);
            occurrence.latitude = cursor.getDouble(10);
            occurrence.longitude = cursor.getDouble(11);
            occurrence.data_cadastro = cursor.getString(12);
            occurrence.data_modificacao = cursor.getString(13);
            occurrence.marker_id = cursor.getString(14);
            occurrence.apoios = cursor.getInt(15);
            occurrence.denuncias = cursor.getInt(16);
            occurrence.status = cursor.getString(17);
            occurrence.status_visualizacao = 1;
        } else {
            occurrence = null;
        }
        cursor.close();

        return occurrence;
    }

    /**
     * Returns every row when category is "Todas", otherwise the rows whose categoria matches it
     * exactly; category must not be null. Each row is reloaded by its local id into a new
     * instance, which has its own database handle.
     */
    public ArrayList<Occurrence> getAllByCategory(String category) {
        ArrayList<Occurrence> occurrencesList = new ArrayList<Occurrence>();
        if (category.equals("Todas")) {
            cursor = database.query("occurrences", allColumns, null, null, null, null, null);
        } else {
            cursor = database.query("occurrences", allColumns, "categoria"
                    + " = ?", new String[]{category}, null, null, null);
        }

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Moves forward only after the first pass, since moveToFirst already placed the cursor
            // on the first row.
            for (int i = 0; i < cursor.getCount(); i++) {
                if (i > 0) {
                    cursor.moveToNext();
                }

                JSONObject occurrenceJSONObject = new JSONObject();

                // The new instance runs its lookup on its own cursor field, so this loop's cursor
                // is not replaced. Any exception for a row silently skips that row.
                try {
                    occurrenceJSONObject.put("id", cursor.getLong(0));
                    occurrenceJSONObject.put("ocorrencia_id", cursor.getString(1));
                    occurrenceJSONObject.put("usuario_id", cursor.getString(2));
                    occurrenceJSONObject.put("categoria", cursor.getString(3));
                    occurrenceJSONObject.put("tipo", cursor.getString(4));
                    occurrenceJSONObject.put("complemento", cursor.getString(5));
                    occurrenceJSONObject.put("titulo", cursor.getString(6));
                    occurrenceJSONObject.put("descricao", cursor.getString(7));
                    occurrenceJSONObject.put("imagem", cursor.getString(8));
                    occurrenceJSONObject.put("endereco", cursor.getString(9));
                    occurrenceJSONObject.put("latitude", cursor.getDouble(10));
                    occurrenceJSONObject.put("longitude", cursor.getDouble(11));
                    occurrenceJSONObject.put("data_cadastro", cursor.getString(12));
                    occurrenceJSONObject.put("data_modificacao", cursor.getString(13));
                    occurrenceJSONObject.put("marker_id", cursor.getString(14));
                    occurrenceJSONObject.put("apoios", cursor.getInt(15));
                    occurrenceJSONObject.put("denuncias", cursor.getInt(16));
                    occurrenceJSONObject.put("status", cursor.getString(17));
                    occurrenceJSONObject.put("status_visualizacao", cursor.getString(18));

                    // Lê a linha já gravada; o construtor com JSON gravaria uma nova.
                    occurrencesList.add(new Occurrence(context).getOccurrenceById(occurrenceJSONObject.getString("id")));
                } catch (Exception e) {
                }
            }
        }
        cursor.close();

        return occurrencesList;
    }

    /**
     * Updates the field and the stored row with this local id; concatenating with an empty string
     * stores a null marker id as the text null.
     */
    public void setMarkerId(String markerId) {
        this.marker_id = markerId;

        ContentValues markerIdValue = new ContentValues();
        markerIdValue.put("marker_id", ""+this.marker_id);
        database.update("occurrences", markerIdValue, "id" + " = " + this.id, null);
    }

    /**
     * Prefixes URL_S3 to the stored image name, so imagem "a.jpg" gives URL_S3 followed by
     * "a.jpg"; returns null when there is no image name.
     */
    public String getImageUrl() {
        if (imagem != null) {
            return URL_S3 + imagem;
        } else {
            return null;
        }
    }

    /**
     * Marks the row with the current local id as seen in the database only; this instance's
     * status_visualizacao is left as it is.
     */
    public void setVisible() {
        ContentValues statusViewValue = new ContentValues();
        statusViewValue.put("status_visualizacao", 1);
        database.update("occurrences", statusViewValue, "id" + " = " + id, null);
    }

    /**
     * Updates the row whose ocorrencia_id equals id, not its local id. Coordinates are stored as
     * given, and this instance's fields are not changed.
     */
    public void saveModifications(String id, String description, String latitude, String longitude) {
        ContentValues editOccurrence = new ContentValues();
        editOccurrence.put("descricao", description);
        editOccurrence.put("latitude", latitude);
        editOccurrence.put("longitude", longitude);
        database.update("occurrences", editOccurrence, "ocorrencia_id" + " = ?", new String[]{id});
    }

    /**
     * Returns at once while rows are deleted on a background thread, so a read right after this
     * call may still see them.
     */
    public void cleanOccurrences() {
        new CleanOccurrences().execute();
    }

    /**
     * The try covers a cursor that is still null because no query ran on this instance.
     * Afterwards, any database call on this instance throws, so the instance cannot be reused.
     */
    public void close() {
        try {
            cursor.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        database.close();
    }

    class CleanOccurrences extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Deletes every row whose local id is above 0.
            database.delete("occurrences", "id" + " > 0", null);

            return null;
        }
    }
}
