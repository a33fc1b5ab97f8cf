/*
 * Recovers from a failed cities request in the profile loading chain. Any error is replaced by a
 * cities response that still flows on through SaveCities.
 */
package weltavik.ir.hadi.profile2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.signInOrUp.model.CitiesResponse;

import java.util.ArrayList;

final class EmptyCitiesOnError implements Function<Throwable, Observable<CitiesResponse>> {
    final ProfileLoader loader;

    EmptyCitiesOnError(ProfileLoader loader) {
        this.loader = loader;
    }

    /**
     * A failure becomes an empty cities list with status -9, so the chain continues to the states
     * request.
     */
    @Override
    public final Observable<CitiesResponse> apply(final Throwable t) {
        final CitiesResponse response = new CitiesResponse();
        response.cities = new ArrayList<>();
        // SaveCities checks for -9 to skip clearing its table, so this value must match that
        // check.
        response.status = -9;
        response.message = t.toString();
        return Observable.just(response);
    }
}
