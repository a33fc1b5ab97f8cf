/*
 * Writes a cities response into the local cities table and re-emits it so the chain can go on to
 * fetch states. Rows are replaced by clearing the table and then inserting each city, falling back
 * to an update when the id already exists. The row with id -1 is never deleted here.
 */
package weltavik.ir.hadi.profile2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.signInOrUp.model.City;
import weltavik.ir.hadi.data.signInOrUp.model.CitiesResponse;
import weltavik.ir.hadi.data.signInOrUp.source.SignInOrUpRepository;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

final class SaveCities implements Function<CitiesResponse, Observable<CitiesResponse>> {
    final ProfileLoader loader;

    SaveCities(ProfileLoader loader) {
        this.loader = loader;
    }

    // Replaces the cached cities with the received ones.
    @Override
    public final Observable<CitiesResponse> apply(final CitiesResponse citiesResponse) {
        final SignInOrUpRepository repository = loader.repository;
        final List<City> cities = citiesResponse.cities;
        // The delete and each per-city write are separate statements with no enclosing
        // transaction, so each one commits on its own.
        final DatabaseHelper databaseHelper = repository.localSource.databaseHelper;
        final ContentValues values = new ContentValues();
        // Every row except id -1 is removed before inserting, so cities missing from the response
        // are gone. After a failed fetch, EmptyCitiesOnError hands over an empty list with status -9,
        // which keeps the cached cities.
        if (citiesResponse.status != -9) {
            databaseHelper.getWritableDatabase().delete("cities", "id != -1", null);
        }
        for (final City city : cities) {
            // The table was just cleared, so the update path is taken only for id -1, for a code
            // repeated within the response, or for any cached code when the status is -9. For
            // example, a second city with code 12 overwrites the first one's name and state_id.
            values.put("id", city.code);
            values.put("name", city.name);
            values.put("state_id", city.stateId);
            // With CONFLICT_IGNORE, a duplicate id yields -1 instead of an
            // exception, and the existing row is updated instead. The reused ContentValues gets
            // all three keys on every item.
            if (databaseHelper.getWritableDatabase().insertWithOnConflict("cities", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1L) {
                new StringBuilder("saveCity: updating city ").append(city.code);
                new StringBuilder("saveCity: updating city ").append(city.stateId);
                new StringBuilder("saveCity: updating city ").append(city.name);
                // The id is placed directly in the where clause, with no bind arguments.
                databaseHelper.getWritableDatabase().updateWithOnConflict("cities", values,
                                                                          "id = " + city.code, null, SQLiteDatabase.CONFLICT_IGNORE);
            }
            else {
                new StringBuilder("saveCity: updating city ").append(city.code);
                new StringBuilder("saveCity: updating city ").append(city.stateId);
                new StringBuilder("saveCity: updating city ").append(city.name);
            }
        }
        // The response is emitted as received, so the next step sees the original status,
        // including -9.
        return Observable.just(citiesResponse);
    }
}
