package ca.cyletra.android.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * One table of a BaseDatabase: its name, columns and column types.
 */
public class BaseModel {
    private final String mTableName;
    private final String[] mColumns;
    private final String[] mTypes;

    /**
     * @param columns column names, e.g. a contract's PROJ
     * @param types   SQL types parallel to the columns, e.g. the contract's TYPE
     */
    public BaseModel(String tableName, String[] columns, String[] types) {
        mTableName = tableName;
        mColumns = columns;
        mTypes = types;
    }

    /**
     * Creates the table unless it exists, so the rows already stored are kept.
     */
    public void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(mTableName).append(" (");
        for (int i = 0; i < mColumns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(mColumns[i]).append(' ').append(mTypes[i]);
        }
        db.execSQL(sql.append(')').toString());
    }
}
