/*
 * Writes a states response into the local states table and re-emits it unchanged. Unless the
 * response is a -9 fallback, it first clears every row except id -1. It then inserts each state,
 * updating the row in place when its id already exists.
 */
package weltavik.ir.hadi.profile2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.signInOrUp.model.State;
import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;
import weltavik.ir.hadi.data.signInOrUp.source.SignInOrUpRepository;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

final class SaveStates implements Function<StatesResponse, Observable<StatesResponse>> {
    final ProfileLoader loader;

    SaveStates(ProfileLoader loader) {
        this.loader = loader;
    }

    // Replaces the cached states with the received ones.
    @Override
    public final Observable<StatesResponse> apply(final StatesResponse statesResponse) {
        final SignInOrUpRepository repository = loader.repository;
        final List<State> states = statesResponse.states;
        final DatabaseHelper databaseHelper = repository.localSource.databaseHelper;
        final ContentValues values = new ContentValues();
        // Every row except id -1 is removed first, so states absent from the response disappear.
        // An empty list leaves only that row, except the status -9 list of a failed fetch
        // (EmptyStatesOnError), which keeps the cached states.
        if (statesResponse.status != -9) {
            databaseHelper.getWritableDatabase().delete("states", "id != -1", null);
        }
        for (final State item : states) {
            // Only name and id are written for a state; no state_id column is involved as it is
            // for cities.
            values.put("name", item.name);
            values.put("id", item.code);
            // With CONFLICT_IGNORE, a duplicate id makes the insert
            // return -1, and the row is then updated in place. One ContentValues is reused, and
            // each item overwrites both keys.
            if (databaseHelper.getWritableDatabase().insertWithOnConflict("states", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1L) {
                new StringBuilder("saveCity: updating city ").append(item.code);
                // Here the id is passed as a bind argument; for example, code 7 becomes the string
                // "7" matched against id.
                databaseHelper.getWritableDatabase().updateWithOnConflict("states", values, "id = ?", new String[]{String.valueOf(item.code)}, SQLiteDatabase.CONFLICT_IGNORE);
            }
            else {
                new StringBuilder("saveCity: inserted ").append(item.code);
            }
        }
        // Because the response is emitted unchanged, it becomes the result of
        // FetchStatesIfNoneCached's network path, with status -9 and no states after a failed
        // fetch.
        return Observable.just(statesResponse);
    }
}
