/*
 * Reads the local states table, ordered by name, into a StatesResponse with a status, a message
 * and a list of State objects. It follows the same steps as CityLocalSource but applies no state
 * filter.
 */
package weltavik.ir.hadi.data.signInOrUp.source.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.signInOrUp.model.State;
import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;

import java.util.ArrayList;
import java.util.List;

public final class StateLocalSource {

    static StatesResponse queryStates(DatabaseHelper dataBaseHelper) {
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

        // No row filter is given, so every row of states is fetched, with all columns, ordered by
        // name.
        Cursor cursor = db.query(
                "states",                  // table name
                null,       // string array of column names to fetch
                "",    //selection
                null,
                null,
                null,
                "name");

        StatesResponse states = new StatesResponse();
        List<State> stateList = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {

            // If moveToFirst returns false although rows exist, an IllegalArgumentException is
            // thrown and the cursor is left open.
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    String stateName = cursor.getString(
                            cursor.getColumnIndexOrThrow("name"));

                    // The id column is read as an int and stored in its string form as State.code.
                    int stateCode = cursor.getInt(
                            cursor.getColumnIndexOrThrow("id"));


                    stateList.add(new State(stateName, String.valueOf(stateCode)));

                    cursor.moveToNext();
                }

                // Status 1 is set only after at least one row has been read.
                states.status = 1;
                states.message = "successful";
            } else throw new IllegalArgumentException("can't move to the first of cursor ");
        }
        // our cursor is empty
        else
        {
            // Status -1 marks an empty or null cursor; the message text is "empty city list" even
            // though this reader loads states.
            states.status = -1;
            states.message = "empty city list";
            states.states = new ArrayList<>();
        }

        // states.states always ends up as stateList, which is empty when the cursor had no rows.
        states.states = stateList;

        // Failures in close, including a null cursor, are printed rather than rethrown.
        try { cursor.close();}
        catch (Exception e) { e.printStackTrace(); }

        return states;
    }
}
