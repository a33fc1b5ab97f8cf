/*
 * Recovers from a failed states request in the profile loading chain by substituting a states
 * response that SaveStates recognizes by its status.
 */
package weltavik.ir.hadi.profile2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;

import java.util.ArrayList;

final class EmptyStatesOnError implements Function<Throwable, Observable<StatesResponse>> {
    final ProfileLoader loader;

    EmptyStatesOnError(ProfileLoader loader) {
        this.loader = loader;
    }

    /**
     * A failure becomes an empty states list with status -9, so SaveStates still runs and no
     * error reaches the subscriber.
     */
    @Override
    public final Observable<StatesResponse> apply(final Throwable t) {
        final StatesResponse response = new StatesResponse();
        response.states = new ArrayList<>();
        response.message = t.toString();
        // Status -9 makes SaveStates skip deleting cached rows, and with the empty list it then
        // inserts nothing.
        response.status = -9;
        response.baseState = "";
        return Observable.just(response);
    }
}
