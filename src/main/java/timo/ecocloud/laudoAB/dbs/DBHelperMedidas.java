/*
 * Keeps measurement rows in a MEDIDAS table of DataBase.db, using SQLiteOpenHelper directly rather
 * than the shared base class of the other helpers. onCreate builds the table on first access,
 * while onUpgrade and dropTable both discard it and rebuild it empty. The remaining methods
 * insert, update, delete, count and read rows. Every column is text and none is declared a key, so
 * two rows may share a MEDIDA_ID; reads return either a raw Cursor or a list of per-row maps keyed
 * by column name.
 */
package timo.ecocloud.laudoAB.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DBHelperMedidas extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "DataBase.db";
    public static final String MEDIDAS_TABLE_NAME = "MEDIDAS";

    public static final String MEDIDA_ID = "MEDIDA_ID";
    public static final String MEDIDA_NAME = "MEDIDA_NAME";
    public static final String MEDIDA_FRASE_ID = "MEDIDA_FRASE_ID";
    public static final String MEDIDA_FAIXA_ID = "MEDIDA_FAIXA_ID";
    public static final String MEDIDA_FAIXA_MIN_MASC = "MEDIDA_FAIXA_MIN_MASC";
    public static final String MEDIDA_FAIXA_MAX_MASC = "MEDIDA_FAIXA_MAX_MASC";
    public static final String MEDIDA_FAIXA_MIN_FEM = "MEDIDA_FAIXA_MIN_FEM";
    public static final String MEDIDA_FAIXA_MAX_FEM = "MEDIDA_FAIXA_MAX_FEM";
    public static final String MEDIDA_FRASE_LAUDO = "MEDIDA_FRASE_LAUDO";
    public static final String MEDIDA_FRASE_OBS = "MEDIDA_FRASE_OBS";
    public static final String MEDIDA_FRASE_IMPRESSO = "MEDIDA_FRASE_IMPRESSO";

    public DBHelperMedidas(Context context)
    {
        // Version 1 with a null cursor factory; raising this number triggers onUpgrade, which
        // wipes every stored medida.
        super(context, DATABASE_NAME , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table "+MEDIDAS_TABLE_NAME+"("+MEDIDA_ID+" text,"+MEDIDA_NAME+" text,"+MEDIDA_FRASE_ID+" text, "+MEDIDA_FAIXA_ID+" text, "+MEDIDA_FAIXA_MIN_MASC+" text," +
                ""+MEDIDA_FAIXA_MAX_MASC+" text,"+MEDIDA_FAIXA_MIN_FEM+" text,"+MEDIDA_FAIXA_MAX_FEM+" text,"+MEDIDA_FRASE_LAUDO+" text,"+MEDIDA_FRASE_OBS+" text,"+MEDIDA_FRASE_IMPRESSO+" text)");
    }

    /**
     * Drops MEDIDAS and immediately recreates it, so the net effect is an empty table with the
     * same schema.
     */
    public void dropTable(){
        SQLiteDatabase db =this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS "+MEDIDAS_TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards existing data rather than migrating it, whatever oldVersion and newVersion are.
        db.execSQL("DROP TABLE IF EXISTS "+MEDIDAS_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Values are written by column name, and faixaMaxFem comes before faixaMinFem in the argument
     * list, so swapping them at a call site stores the feminine range reversed. Always returns
     * true, since the row id or -1 reported by insert is not examined.
     */
    public boolean insertMedida (String id, String name,  String idFrase, String idFaixa, String faixaMinMasc,String faixaMaxMasc,String faixaMaxFem,String faixaMinFem,String fraseLaudo,String fraseObs,String fraseImpresso)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MEDIDA_ID, id);
        contentValues.put(MEDIDA_NAME, name);
        contentValues.put(MEDIDA_FRASE_ID, idFrase);
        contentValues.put(MEDIDA_FAIXA_ID, idFaixa);
        contentValues.put(MEDIDA_FAIXA_MIN_MASC, faixaMinMasc);
        contentValues.put(MEDIDA_FAIXA_MAX_MASC, faixaMaxMasc);
        contentValues.put(MEDIDA_FAIXA_MAX_FEM, faixaMaxFem);
        contentValues.put(MEDIDA_FAIXA_MIN_FEM, faixaMinFem);
        contentValues.put(MEDIDA_FRASE_LAUDO, fraseLaudo);
        contentValues.put(MEDIDA_FRASE_OBS, fraseObs);
        contentValues.put(MEDIDA_FRASE_IMPRESSO, fraseImpresso);
        db.insert(MEDIDAS_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Filters on MEDIDA_FRASE_ID, not MEDIDA_ID, and the caller must close the returned Cursor.
     * The column is text, so SQLite converts the numeric literal to text before comparing: id 5
     * matches a stored "5" but not "05".
     */
    public Cursor getData(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery( "select * from "+MEDIDAS_TABLE_NAME+" where MEDIDA_FRASE_ID="+id,null );
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, and the cast to int truncates counts above
        // Integer.MAX_VALUE.
        return (int) DatabaseUtils.queryNumEntries(db, MEDIDAS_TABLE_NAME);
    }

    /**
     * Takes the same argument order as insertMedida, including max before min for the feminine
     * range. Every row whose MEDIDA_ID equals id is overwritten, since the column is not unique.
     * Returns true even when no row matched.
     */
    public boolean updateMedida (String id, String name,  String idFrase, String idFaixa, String faixaMinMasc,String faixaMaxMasc,String faixaMaxFem,String faixaMinFem,String fraseLaudo,String fraseObs,String fraseImpresso)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MEDIDA_ID, id);
        contentValues.put(MEDIDA_NAME, name);
        contentValues.put(MEDIDA_FRASE_ID, idFrase);
        contentValues.put(MEDIDA_FAIXA_ID, idFaixa);
        contentValues.put(MEDIDA_FAIXA_MIN_MASC, faixaMinMasc);
        contentValues.put(MEDIDA_FAIXA_MAX_MASC, faixaMaxMasc);
        contentValues.put(MEDIDA_FAIXA_MAX_FEM, faixaMaxFem);
        contentValues.put(MEDIDA_FAIXA_MIN_FEM, faixaMinFem);
        contentValues.put(MEDIDA_FRASE_LAUDO, fraseLaudo);
        contentValues.put(MEDIDA_FRASE_OBS, fraseObs);
        contentValues.put(MEDIDA_FRASE_IMPRESSO, fraseImpresso);
        db.update(MEDIDAS_TABLE_NAME, contentValues, MEDIDA_ID +" = ? ", new String[] { id } );
        return true;
    }

    /**
     * Returns the number of rows removed, which can exceed one when several rows share the id. A
     * null id throws NullPointerException when it is unboxed for Integer.toString.
     */
    public Integer deleteMedida (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(MEDIDAS_TABLE_NAME,
                MEDIDA_ID +" = ? ",
                new String[] { Integer.toString(id) });
    }


    /**
     * Copies every row into a HashMap keyed by the column-name constants, so callers look values
     * up by the same names the schema uses.
     */
    public  ArrayList<HashMap<String, String>>  getAllMedidas()
    {
        ArrayList<HashMap<String, String>> array_list = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+MEDIDAS_TABLE_NAME , null );
        // On an empty table the cursor reports isAfterLast right away, so the loop is skipped and
        // an empty list is returned.
        res.moveToFirst();

        while(res.isAfterLast() == false){

            HashMap<String, String> hp = new HashMap<String, String>();
            hp.put(MEDIDA_ID, res.getString(res.getColumnIndex(MEDIDA_ID)));
            hp.put(MEDIDA_NAME, res.getString(res.getColumnIndex(MEDIDA_NAME)));
            hp.put(MEDIDA_FRASE_ID, res.getString(res.getColumnIndex(MEDIDA_FRASE_ID)));
            hp.put(MEDIDA_FAIXA_ID, res.getString(res.getColumnIndex(MEDIDA_FAIXA_ID)));
            hp.put(MEDIDA_FAIXA_MIN_MASC, res.getString(res.getColumnIndex(MEDIDA_FAIXA_MIN_MASC)));
            hp.put(MEDIDA_FAIXA_MAX_MASC, res.getString(res.getColumnIndex(MEDIDA_FAIXA_MAX_MASC)));
            hp.put(MEDIDA_FAIXA_MIN_FEM, res.getString(res.getColumnIndex(MEDIDA_FAIXA_MIN_FEM)));
            hp.put(MEDIDA_FRASE_LAUDO, res.getString(res.getColumnIndex(MEDIDA_FRASE_LAUDO)));
            hp.put(MEDIDA_FRASE_OBS, res.getString(res.getColumnIndex(MEDIDA_FRASE_OBS)));
            hp.put(MEDIDA_FAIXA_MAX_FEM, res.getString(res.getColumnIndex(MEDIDA_FAIXA_MAX_FEM)));
            hp.put(MEDIDA_FRASE_IMPRESSO, res.getString(res.getColumnIndex(MEDIDA_FRASE_IMPRESSO)));

            array_list.add(hp);

            res.moveToNext();
        }
        // Only the cursor is closed; the database handle stays open for the helper to reuse.
        res.close();
        return array_list;
    }

    /**
     * Returns a list rather than one map because MEDIDA_ID is not unique; an unknown id yields an
     * empty list. String.valueOf turns a null id into the text "null", and the query then searches
     * for that text.
     */
    public  ArrayList<HashMap<String, String>>  getMedidaWithId(String id)
    {
        ArrayList<HashMap<String, String>> array_list = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+MEDIDAS_TABLE_NAME +" where "+MEDIDA_ID+" = ?", new String[] { String.valueOf(id) } );
        res.moveToFirst();


        while(res.isAfterLast() == false){

            HashMap<String, String> hp = new HashMap<String, String>();
            hp.put(MEDIDA_ID, res.getString(res.getColumnIndex(MEDIDA_ID)));
            hp.put(MEDIDA_NAME, res.getString(res.getColumnIndex(MEDIDA_NAME)));
            hp.put(MEDIDA_FRASE_ID, res.getString(res.getColumnIndex(MEDIDA_FRASE_ID)));
            hp.put(MEDIDA_FAIXA_ID, res.getString(res.getColumnIndex(MEDIDA_FAIXA_ID)));
            hp.put(MEDIDA_FAIXA_MIN_MASC, res.getString(res.getColumnIndex(MEDIDA_FAIXA_MIN_MASC)));
            hp.put(MEDIDA_FAIXA_MAX_MASC, res.getString(res.getColumnIndex(MEDIDA_FAIXA_MAX_MASC)));
            hp.put(MEDIDA_FAIXA_MIN_FEM, res.getString(res.getColumnIndex(MEDIDA_FAIXA_MIN_FEM)));
            hp.put(MEDIDA_FRASE_LAUDO, res.getString(res.getColumnIndex(MEDIDA_FRASE_LAUDO)));
            hp.put(MEDIDA_FRASE_OBS, res.getString(res.getColumnIndex(MEDIDA_FRASE_OBS)));
            hp.put(MEDIDA_FAIXA_MAX_FEM, res.getString(res.getColumnIndex(MEDIDA_FAIXA_MAX_FEM)));
            hp.put(MEDIDA_FRASE_IMPRESSO, res.getString(res.getColumnIndex(MEDIDA_FRASE_IMPRESSO)));

            array_list.add(hp);

            res.moveToNext();
        }
        res.close();
        return array_list;
    }
}
