/*
 * Bundles local database access for sign-in: the DatabaseHelper obtained from the given Context,
 * the city and state readers, and two empty cache objects.
 */
package weltavik.ir.hadi.data.signInOrUp.source.local;

import android.content.Context;

import weltavik.ir.hadi.data.DatabaseHelper;

public final class SignInLocalDataSource {

    private final Context context;
    public final DatabaseHelper databaseHelper;

    private final CityCache cityCache = new CityCache();
    private final StateCache stateCache = new StateCache();

    public final CityLocalSource cityLocal;
    public final StateLocalSource stateLocal;

    public SignInLocalDataSource(Context context) {
        this.cityLocal = new CityLocalSource();
        this.stateLocal = new StateLocalSource();

        this.context = context;
        // This helper is the argument that the static query methods of CityLocalSource and
        // StateLocalSource take.
        this.databaseHelper = DatabaseHelper.getInstance(context);
    }
}
