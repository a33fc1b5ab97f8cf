/*
 * Defers the city lookup for one state until call() runs, so the Callable-based source or executor
 * chooses the thread. Each call repeats the same query with the same id and helper.
 */
package weltavik.ir.hadi.data.signInOrUp.source.local;

import weltavik.ir.hadi.data.DatabaseHelper;

import java.util.concurrent.Callable;

// Runs the city query of one state as a Callable.
public final class CitiesCallable implements Callable {
    final CityLocalSource cityLocalSource;
    final int stateId;
    final DatabaseHelper databaseHelper;

    /**
     * The fields are final, so the state id and helper are fixed when the task is created.
     */
    public CitiesCallable(CityLocalSource cityLocalSource, int stateId, DatabaseHelper databaseHelper) {
        this.cityLocalSource = cityLocalSource;
        this.stateId = stateId;
        this.databaseHelper = databaseHelper;
    }

    @Override
    public final Object call() {
        // The query runs on whichever thread invokes call(), and the readable database is opened
        // there.
        return CityLocalSource.queryCities(this.stateId, this.databaseHelper);
    }
}
