package weltavik.ir.hadi.data.signInOrUp.source.local;

import weltavik.ir.hadi.data.DatabaseHelper;

import java.util.concurrent.Callable;

// Runs the city query of one state as a Callable.
public final class CityLocalSource$1 implements Callable {
    final CityLocalSource cityLocalSource;
    final int stateId;
    final DatabaseHelper databaseHelper;

    /**
     * The fields are final, so the state id and helper are fixed when the task is created.
     */
    public CityLocalSource$1(CityLocalSource p, int i, DatabaseHelper databaseHelper) {
        this.cityLocalSource = p;
        this.stateId = i;
        this.databaseHelper = databaseHelper;
    }

    @Override
    public final Object call() {
        // The query runs on whichever thread invokes call(), and the readable database is opened
        // there.
        return CityLocalSource.queryCities(this.stateId, this.databaseHelper);
    }
}
