/*
 * Opens the lineup database: a BaseDatabase named lineup.db at version 1 whose only table model is
 * LineupModel, which the base class gets through dataModels.
 */
package ca.cyletra.android.data.db;

import android.content.Context;

import ca.cyletra.android.data.BaseDatabase;
import ca.cyletra.android.data.BaseModel;
import ca.cyletra.android.data.model.LineupModel;

/**
 * Database of the lineup table.
 */
public class LineupDatabase extends BaseDatabase {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "lineup.db";

    /**
     * Shared by every instance; dataModels returns this same array each time.
     */
    private static final BaseModel[] MODELS = new BaseModel[]{
            new LineupModel()
    };

    public LineupDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public BaseModel[] dataModels() {
        return MODELS;
    }
}
