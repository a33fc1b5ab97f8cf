/*
 * Second network step of the profile location chain. After the cities are saved, it requests the
 * states with the loader's user id and token and turns any failure into an empty response. Its
 * output feeds SaveStates.
 */
package weltavik.ir.hadi.profile2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.signInOrUp.api.SignInOrUpApi;
import weltavik.ir.hadi.data.signInOrUp.model.CitiesResponse;
import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;
import weltavik.ir.hadi.data.signInOrUp.source.remote.SignUpRemoteSource;

final class FetchStatesAfterCities implements Function<CitiesResponse, Observable<StatesResponse>> {
    final ProfileLoader loader;

    FetchStatesAfterCities(ProfileLoader loader) {
        this.loader = loader;
    }

    /**
     * The incoming cities only order this step after the cities are stored. A failed states call
     * is turned into an empty response by EmptyStatesOnError.
     */
    @Override
    public final Observable<StatesResponse> apply(final CitiesResponse citiesResponse) {
        // The credentials are read from the loader when this step runs, not when it is
        // constructed, so they reflect the loader's values at that moment.
        final String userId = loader.userId;
        final String token = loader.token;
        final SignUpRemoteSource remoteSource = loader.repository.remoteSource;
        // This replaces the api on the shared remote source before every states request.
        remoteSource.api = ServiceGenerator.createService(SignInOrUpApi.class);
        return remoteSource.api.getStates(userId, token).onErrorResumeNext(new EmptyStatesOnError(loader));
    }
}
