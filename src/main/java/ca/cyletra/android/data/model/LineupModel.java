package ca.cyletra.android.data.model;

import ca.cyletra.android.data.BaseModel;
import ca.cyletra.android.data.contract.LineupContract.Lineup;

/**
 * The lineup table: the items of every lineup.
 */
public class LineupModel extends BaseModel {

    public LineupModel() {
        super(Lineup.TABLE_NAME, Lineup.PROJ, Lineup.TYPE);
    }
}
