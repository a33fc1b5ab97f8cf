/*
 * Keeps the DatabaseHelper given at construction in a private final field.
 */
package weltavik.ir.hadi.data.store;

import weltavik.ir.hadi.data.DatabaseHelper;

public final class DataHolder {
    private final DatabaseHelper store;

    public DataHolder(DatabaseHelper databaseHelper) {
        this.store = databaseHelper;
    }
}
