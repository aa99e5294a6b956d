package ca.cyletra.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database made of the tables its subclass lists in dataModels().
 */
public abstract class BaseDatabase extends SQLiteOpenHelper {

    public BaseDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
    }

    /**
     * The tables of this database.
     */
    public abstract BaseModel[] dataModels();

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (BaseModel model : dataModels()) {
            model.create(db);
        }
    }

    /**
     * Creates the tables that are missing and keeps the stored rows (favourites are user data).
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
