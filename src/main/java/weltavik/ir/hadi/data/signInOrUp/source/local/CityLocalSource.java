/*
 * Reads the cities of one state from the local SQLite table cities and wraps them in a
 * CitiesResponse with a status, a message and a list, the same shape as the server reply.
 */
package weltavik.ir.hadi.data.signInOrUp.source.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.signInOrUp.model.City;
import weltavik.ir.hadi.data.signInOrUp.model.CitiesResponse;

import java.util.ArrayList;
import java.util.List;

public final class CityLocalSource {

    /**
     * Package-private and static, so only classes in this package can call it, and it keeps no
     * instance state.
     */
    static CitiesResponse queryCities(int stateId, DatabaseHelper dataBaseHelper) {
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();

        // The selection concatenates the int into the SQL text, so stateId 5 gives state_id = 5.
        // The null projection fetches every column, and rows come back ordered by name.
        Cursor cursor = db.query(
                "cities",                  // table name
                null,       // string array of column names to fetch
                "state_id = " + stateId,    //selection
                null,
                null,
                null,
                "name");

        CitiesResponse citiesResponse = new CitiesResponse();
        List<City> cities = new ArrayList<>();

        // A null cursor takes the empty branch; the close call below then throws a
        // NullPointerException, which is caught and printed.
        if (cursor != null && cursor.getCount() > 0) {
            //  cursor size
            new StringBuilder().append("getCityFromDb: cursor size ").append(cursor.getCount());

            // If moveToFirst returns false despite a positive count, an IllegalArgumentException
            // escapes before the cursor is closed.
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    String cityName = cursor.getString(
                            cursor.getColumnIndexOrThrow("name"));

                    // The city code comes from the id column; getColumnIndexOrThrow throws an
                    // IllegalArgumentException if either the name or the id column is missing.
                    int cityCode = cursor.getInt(
                            cursor.getColumnIndexOrThrow("id"));


                    cities.add(new City(cityName, cityCode));

                    cursor.moveToNext();
                }

                // Status 1 marks that rows were read, and the empty branch below sets -1.
                citiesResponse.status = 1;
                citiesResponse.message = "successful";
            } else throw new IllegalArgumentException("can't move to the first of cursor ");
        }
        // our cursor is empty
        else {
            citiesResponse.status = -1;
            citiesResponse.message = "empty city list";
            cities = new ArrayList<>();
        }

        // Both paths reach this assignment, so cities is never null in the returned response; it
        // is an empty list when the query found no rows.
        citiesResponse.cities = cities;

        // Any exception from close, including the NullPointerException for a null cursor, is
        // printed and swallowed, so the response is still returned.
        try { cursor.close();}
        catch (Exception e) { e.printStackTrace(); }

        return citiesResponse;
    }
}
