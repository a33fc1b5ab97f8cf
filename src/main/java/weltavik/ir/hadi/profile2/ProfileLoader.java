package weltavik.ir.hadi.profile2;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.DatabaseHelper;
import weltavik.ir.hadi.data.profile.source.ProfileDataSource;
import weltavik.ir.hadi.data.signInOrUp.model.CitiesResponse;
import weltavik.ir.hadi.data.signInOrUp.model.City;
import weltavik.ir.hadi.data.signInOrUp.source.SignInOrUpDatasourceRepository;
import weltavik.ir.hadi.data.signInOrUp.source.local.CityLocalSource;
import weltavik.ir.hadi.data.signInOrUp.source.local.CityLocalSource$1;
import weltavik.ir.hadi.data.signInOrUp.source.local.SignInLocalDataSource;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

import java.util.List;

public final class ProfileLoader {
    Context context;
    final ProfileDataSource localSource;
    final SignInOrUpDatasourceRepository repository;
    String userId;
    String token;

    public ProfileLoader(Context context) {
        this.context = context;
        this.localSource = new ProfileDataSource(context);
        this.repository = new SignInOrUpDatasourceRepository(context);
        // The device id and sign-in token are read only here, so a token that changes later is not
        // seen until a new loader is built.
        this.userId = AppUtils.getDeviceId(context);
        this.token = AppUtils.getSignInToken(context);
    }

    // Reads the cities of a state from the local cache and falls back to the server when none are cached.
    public final h_2<List<City>> loadCities(final int stateId) {
        String stateIdText = String.valueOf(stateId);
        SignInLocalDataSource localDataSource = this.repository.localSource;
        CityLocalSource cityLocalSource = localDataSource.cityLocalSource;
        int parsedStateId = AppUtils.toInt(stateIdText);
        DatabaseHelper databaseHelper = localDataSource.databaseHelper;
        return h_2.a(new CityLocalSource$1(cityLocalSource, parsedStateId, databaseHelper)).a(new f<CitiesResponse, h_2<CitiesResponse>>() {
            @Override public final h_2<CitiesResponse> a(final CitiesResponse citiesResponse) {
                // Only an empty cached list triggers the server call. A single cached city is
                // enough to skip it.
                if (citiesResponse.cities.size() == 0) {
                    // The server result goes straight downstream and is not written to the cache
                    // here.
                    return repository.getCities(userId, token, "" + stateId);
                }
                return h_2.a(citiesResponse);
            }
        }).a(new f<CitiesResponse, h_2<List<City>>>() {
            @Override public final h_2<List<City>> a(final CitiesResponse citiesResponse) {
                // Callers receive only the list. The response's status and message are dropped
                // here.
                return h_2.a(citiesResponse.cities);
            }
        });
    }
}
