package ca.cyletra.android.data;

/**
 * Base of the data contracts: every table has an _id and generic data1..dataN columns, which each
 * contract names for its own use.
 */
public class BaseContract {

    /**
     * The generic data1..dataN columns; each contract names the ones it uses.
     */
    public interface DataColumns {
    }

    /**
     * The row id column of every table.
     */
    public interface BaseColumns {
        String _ID = "_id";
    }

    /**
     * Builds a table's columns {"_id", "data1", ... "dataN"} and their SQL types.
     */
    public static class ProjBuilder {
        private int mDataCount;

        public static ProjBuilder init() {
            return new ProjBuilder();
        }

        /**
         * Number of data columns, data1 to dataN.
         */
        public ProjBuilder withData(int count) {
            mDataCount = count;
            return this;
        }

        public String[] buildProj() {
            String[] proj = new String[mDataCount + 1];
            proj[0] = BaseColumns._ID;
            for (int i = 1; i <= mDataCount; i++) {
                proj[i] = "data" + i;
            }
            return proj;
        }

        /**
         * Types parallel to buildProj(). Data columns get no type, so a value keeps the type it is
         * stored with and numbers sort as numbers ("data8 ASC").
         */
        public String[] buildType() {
            String[] type = new String[mDataCount + 1];
            type[0] = "INTEGER PRIMARY KEY AUTOINCREMENT";
            for (int i = 1; i <= mDataCount; i++) {
                type[i] = "";
            }
            return type;
        }
    }
}
