/*
 * Exposes the static states query as a Callable, so it can run wherever a Callable is accepted.
 * The helper is captured at construction and passed to the query on every call, which returns the
 * query result unchanged.
 */
package weltavik.ir.hadi.data.signInOrUp.source.local;

import weltavik.ir.hadi.data.DatabaseHelper;

import java.util.concurrent.Callable;

// Runs the state query as a Callable.
public final class StatesCallable implements Callable {
    final StateLocalSource stateLocalSource;
    final DatabaseHelper databaseHelper;

    public StatesCallable(StateLocalSource stateLocalSource, DatabaseHelper databaseHelper) {
        this.stateLocalSource = stateLocalSource;
        this.databaseHelper = databaseHelper;
    }

    @Override
    public final Object call() {
        // Runs the full states query on the calling thread. queryStates is static and needs only
        // the helper.
        return StateLocalSource.queryStates(this.databaseHelper);
    }
}
