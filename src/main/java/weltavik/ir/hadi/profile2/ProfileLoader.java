/*
 * Builds the reactive streams behind the profile screen: loadProfile pairs a server profile
 * request with the locally cached list of states, and loadCities reads a state's cached cities
 * with a server fallback. Local reads go through the sign-in repository's local data source and
 * its database helper. Server calls use the device id and sign-in token read in the constructor.
 */
package weltavik.ir.hadi.profile2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.profile.source.ProfileRepository;
import weltavik.ir.hadi.data.signInOrUp.model.CitiesResponse;
import weltavik.ir.hadi.data.signInOrUp.model.City;
import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;
import weltavik.ir.hadi.data.signInOrUp.source.SignInOrUpRepository;
import weltavik.ir.hadi.data.signInOrUp.source.local.CityLocalSource;
import weltavik.ir.hadi.data.signInOrUp.source.local.CitiesCallable;
import weltavik.ir.hadi.data.signInOrUp.source.local.SignInLocalDataSource;
import weltavik.ir.hadi.data.signInOrUp.source.local.StatesCallable;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

import java.util.List;

public final class ProfileLoader {
    Context context;
    final ProfileRepository localSource;
    final SignInOrUpRepository repository;
    String userId;
    String token;

    public ProfileLoader(Context context) {
        this.context = context;
        this.localSource = new ProfileRepository(context);
        this.repository = new SignInOrUpRepository(context);
        // Read once here, then passed to every server request below.
        this.userId = AppUtils.getDeviceId(context);
        this.token = AppUtils.getSignInToken(context);
    }

    /**
     * The profile paired with the cached states. With no states cached, the cities and then the
     * states are fetched and stored first. A failed profile request gives an empty profile list.
     */
    public final Observable<ProfileResult> loadProfile() {
        SignInLocalDataSource localDataSource = this.repository.localSource;
        // fromCallable defers the database read until the returned stream is subscribed, not when
        // loadProfile is called.
        Observable<StatesResponse> states = Observable.fromCallable(new StatesCallable(localDataSource.stateLocal, localDataSource.databaseHelper))
                .flatMap(new FetchStatesIfNoneCached(this));
        // zip waits for one item from each source before building a ProfileResult. Only the
        // profile source has an error fallback here.
        return Observable.zip(ProfileRepository.getProfile(userId, token).onErrorResumeNext(new EmptyProfileOnError(this)),
                states, new PairProfileWithStates(this));
    }

    // Reads the cities of a state from the local cache and falls back to the server when none are cached.
    public final Observable<List<City>> loadCities(final int stateId) {
        String stateIdText = String.valueOf(stateId);
        SignInLocalDataSource localDataSource = this.repository.localSource;
        CityLocalSource cityLocalSource = localDataSource.cityLocal;
        // The state id goes through its text form before reaching the cache query. The server call
        // below sends the same text.
        int parsedStateId = AppUtils.parseIntSafe(stateIdText);
        DatabaseHelper databaseHelper = localDataSource.databaseHelper;
        return Observable.fromCallable(new CitiesCallable(cityLocalSource, parsedStateId, databaseHelper)).flatMap(new Function<CitiesResponse, Observable<CitiesResponse>>() {
            @Override public final Observable<CitiesResponse> apply(final CitiesResponse citiesResponse) {
                // An empty cached list counts as a cache miss. A state with no cities at all
                // therefore goes to the server on every call.
                if (citiesResponse.cities.size() == 0) {
                    return repository.getCities(userId, token, "" + stateId);
                }
                return Observable.just(citiesResponse);
            }
        }).flatMap(new Function<CitiesResponse, Observable<List<City>>>() {
            @Override public final Observable<List<City>> apply(final CitiesResponse citiesResponse) {
                // Unwraps the response so callers get only the city list.
                return Observable.just(citiesResponse.cities);
            }
        });
    }
}
