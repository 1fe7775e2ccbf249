package timo.ecocloud.supports;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the DBHelper* classes: one table per helper, all in "DataBase.db" (the file that
 * DBHelperMedidas and DBHelperDComentarios open too). The subclasses add their fields after this
 * constructor, so the table is made when first used. Values come back as the strings stored;
 * "integer" fields are INTEGER columns (numeric order and compare), the rest TEXT.
 */
public class CustomSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "DataBase.db";

    protected List<Fields> fields = new ArrayList<>();

    private final String table;
    private String primaryKey;
    private StringBuilder where = new StringBuilder();
    private List<Object> values = new ArrayList<>();
    private String connector;
    private String order = "";

    public CustomSQLiteOpenHelper(Context context, String primaryKey, String table) {
        super(context, DATABASE_NAME, null, 1);
        this.primaryKey = primaryKey;
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Fields field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(field.name)
                    .append("integer".equalsIgnoreCase(field.type) ? " INTEGER" : " TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    private SQLiteDatabase database() {
        SQLiteDatabase db = getWritableDatabase();
        createTable(db);
        return db;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** A where clause with its own " where " and ? placeholders; setValues gives their values. */
    public void setWhere(StringBuilder where) {
        this.where = where;
    }

    public void setValues(List<Object> values) {
        this.values = values;
    }

    public CustomSQLiteOpenHelper where(String column, String operator, Object value) {
        return where(column, operator, value, null);
    }

    /** The connector joins this condition to the next one (AND when none is given). */
    public CustomSQLiteOpenHelper where(String column, String operator, Object value, String connector) {
        if (where.length() == 0) {
            where.append(" where ");
        } else {
            where.append(' ').append(this.connector == null ? "AND" : this.connector).append(' ');
        }
        where.append(column).append(' ').append(operator).append(" ?");
        values.add(value);
        this.connector = connector;
        return this;
    }

    public CustomSQLiteOpenHelper order(String column, String direction) {
        order = " order by " + column + " " + direction;
        return this;
    }

    /** The rows matching the pending where/order; the next query starts clean. */
    @SuppressWarnings("unchecked")
    public <T extends HashMap<String, String>> ArrayList<T> execute() {
        String sql = "select * from " + table + where + order;
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(values.get(i));
        }

        where = new StringBuilder();
        values = new ArrayList<>();
        connector = null;
        order = "";

        return (ArrayList<T>) query(sql, args);
    }

    public ArrayList<HashMap<String, String>> all() {
        return execute();
    }

    /** This table's rows joined to another table's, where a column of that table equals the value. */
    public ArrayList<HashMap<String, String>> getWithJoin(String joinTable, String column, String joinColumn,
                                                         String whereColumn, String whereValue, String orderColumn) {
        String sql = "select * from " + table + " inner join " + joinTable
                + " on " + table + "." + column + " = " + joinTable + "." + joinColumn
                + " where " + joinTable + "." + whereColumn + " = ?"
                + " order by " + table + "." + orderColumn;
        return query(sql, new String[]{whereValue});
    }

    private ArrayList<HashMap<String, String>> query(String sql, String[] args) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        Cursor cursor = database().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            list.add(row);
        }
        cursor.close();
        return list;
    }

    public void store(List<HashMap<String, String>> rows) {
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            for (HashMap<String, String> row : rows) {
                db.insert(table, null, toContentValues(row));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void storeEach(HashMap<String, String> row) {
        database().insert(table, null, toContentValues(row));
    }

    /** Updates the rows whose key column holds keyValue; true when some row changed. */
    public boolean update(HashMap<String, String> values, String keyValue) {
        return update(values, primaryKey + " = ?", new String[]{keyValue});
    }

    public boolean update(HashMap<String, String> values, String where, String[] args) {
        return database().update(table, toContentValues(values), where, args) > 0;
    }

    /** Deletes the rows whose key column holds keyValue. */
    public void destroy(String keyValue) {
        database().delete(table, primaryKey + " = ?", new String[]{keyValue});
    }

    public void dropTable() {
        getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + table);
    }

    private ContentValues toContentValues(HashMap<String, String> row) {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, String> entry : row.entrySet()) {
            contentValues.put(entry.getKey(), entry.getValue());
        }
        return contentValues;
    }

    public static class Fields {
        public String name;
        public String type;

        public Fields(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }
}
