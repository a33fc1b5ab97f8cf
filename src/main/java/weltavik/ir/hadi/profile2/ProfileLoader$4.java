package weltavik.ir.hadi.profile2;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.signInOrUp.model.State;
import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;
import weltavik.ir.hadi.data.signInOrUp.source.SignInOrUpDatasourceRepository;

import android.content.ContentValues;

import java.util.List;

final class ProfileLoader$4 implements f<StatesResponse, h_2<StatesResponse>> {
    final ProfileLoader loader;

    ProfileLoader$4(ProfileLoader loader) {
        this.loader = loader;
    }

    // Replaces the cached states with the received ones.
    @Override
    public final h_2<StatesResponse> a(final StatesResponse statesResponse) {
        final SignInOrUpDatasourceRepository repository = loader.repository;
        final List<State> states = statesResponse.states;
        final DatabaseHelper databaseHelper = repository.localSource.databaseHelper;
        final ContentValues values = new ContentValues();
        // Every row except id -1 is removed first, so states absent from the response disappear.
        // An empty list leaves only that row.
        databaseHelper.getWritableDatabase().delete("states", "id != -1", null);
        for (final State item : states) {
            values.put("name", item.name);
            values.put("id", item.code);
            // Conflict mode 4 is SQLiteDatabase.CONFLICT_IGNORE. A duplicate id makes the insert
            // return -1, and the row is then updated in place. One ContentValues is reused, and
            // each item overwrites both keys.
            if (databaseHelper.getWritableDatabase().insertWithOnConflict("states", null, values, 4) == -1L) {
                new StringBuilder("saveCity: updating city ").append(item.code);
                databaseHelper.getWritableDatabase().updateWithOnConflict("states", values, "id = ?", new String[]{String.valueOf(item.code)}, 4);
            }
            else {
                new StringBuilder("saveCity: inserted ").append(item.code);
            }
        }
        return h_2.a(statesResponse);
    }
}
