/*
 * Keeps comment phrases in the DCOMENTARIOS table of DataBase.db through a plain SQLiteOpenHelper
 * at schema version 1. It offers insert, update and delete by FRASE_ID, a single-id lookup, a row
 * count and a read of all rows. Every column is text and no key or uniqueness is declared, so
 * several rows may share a FRASE_ID, and update and delete act on all of them.
 */
package timo.ecocloud.laudoD.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelperDComentarios extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "DataBase.db";

    public static final String DCOMENTARIOS_TABLE_NAME = "DCOMENTARIOS";

    public static final String FRASE_ID = "FRASE_ID";
    public static final String FRASE = "FRASE";
    public static final String ORDEM = "ORDEM";
    public static final String FRASE_VERSAO = "FRASE_VERSAO";

    public DBHelperDComentarios(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(
                "create table " + DCOMENTARIOS_TABLE_NAME +
                        "(" + FRASE_ID + " text," +
                        FRASE + " text," +
                        ORDEM + " text, " +
                        FRASE_VERSAO+ " text)"
        );
    }

    /**
     * Empties the table by dropping and recreating it on the writable database.
     */
    public void dropTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + DCOMENTARIOS_TABLE_NAME);
        this.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DCOMENTARIOS_TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    /**
     * The result is true in every case, whatever db.insert returns.
     */
    public boolean insertComentario(String fraseId, String frase, String ordem, String fraseVersao) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FRASE_ID, fraseId);
        contentValues.put(FRASE, frase);
        contentValues.put(ORDEM, ordem);
        contentValues.put(FRASE_VERSAO, fraseVersao);
        db.insert(DCOMENTARIOS_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * The int id is concatenated into the SQL. The returned Cursor is positioned before the first
     * row and left open for the caller to close.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from " + DCOMENTARIOS_TABLE_NAME + " where " + FRASE_ID + "=" + id, null);
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db, DCOMENTARIOS_TABLE_NAME);
    }

    public boolean updateComentario(String fraseId, String frase, String ordem, String fraseVersao) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FRASE_ID, fraseId);
        contentValues.put(FRASE, frase);
        contentValues.put(ORDEM, ordem);
        contentValues.put(FRASE_VERSAO, fraseVersao);
        // FRASE_ID is used as the match and is also rewritten with the same value, so only the
        // other three columns change in practice.
        db.update(DCOMENTARIOS_TABLE_NAME, contentValues, FRASE_ID + " = ? ", new String[]{fraseId} );
        return true;
    }

    public Integer deleteComentario(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, which is 0 when none match.
        return db.delete(DCOMENTARIOS_TABLE_NAME, FRASE_ID + " = ? ", new String[]{Integer.toString(id)});
    }

    public ArrayList<HashMap<String, String>> getAllComentarios() {
        ArrayList<HashMap<String, String>> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + DCOMENTARIOS_TABLE_NAME, null );
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();
        while(res.isAfterLast() == false){
            HashMap<String, String> map = new HashMap<>();
            map.put(FRASE_ID, res.getString(res.getColumnIndex(FRASE_ID)));
            map.put(FRASE, res.getString(res.getColumnIndex(FRASE)));
            map.put(ORDEM, res.getString(res.getColumnIndex(ORDEM)));
            map.put(FRASE_VERSAO, res.getString(res.getColumnIndex(FRASE_VERSAO)));
            array_list.add(map);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

}
