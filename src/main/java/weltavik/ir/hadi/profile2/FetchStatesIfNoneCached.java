/*
 * Decides whether the cached states are enough. States already loaded pass straight through when
 * any exist; otherwise it runs the chain that fetches and saves cities, then fetches and saves
 * states. Either way, downstream receives a StatesResponse.
 */
package weltavik.ir.hadi.profile2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;

final class FetchStatesIfNoneCached implements Function<StatesResponse, Observable<StatesResponse>> {
    final ProfileLoader loader;

    FetchStatesIfNoneCached(ProfileLoader loader) {
        this.loader = loader;
    }

    // With no cached states, fetches and stores the cities first, then fetches and stores the states.
    @Override
    public final Observable<StatesResponse> apply(final StatesResponse statesResponse) {
        // Any cached state skips the network entirely. Cities are not refreshed in that case
        // either.
        if (statesResponse.states.size() == 0) {
            // An empty state id is sent here. States are fetched by FetchStatesAfterCities only
            // after SaveCities has stored the cities.
            return loader.repository.getCities(loader.userId, loader.token, "")
                                    .onErrorResumeNext(new EmptyCitiesOnError(loader))
                                    .flatMap(new SaveCities(loader))
                                    .flatMap(new FetchStatesAfterCities(loader))
                                    .flatMap(new SaveStates(loader));
        }
        // Cached states pass through unchanged. The network path instead emits the freshly fetched
        // states, or the -9 fallback, after SaveStates has stored them.
        return Observable.just(statesResponse);
    }
}
