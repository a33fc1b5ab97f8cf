package weltavik.ir.hadi.profile2;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;

final class ProfileLoader$3 implements f<StatesResponse, h_2<StatesResponse>> {
    final ProfileLoader loader;

    ProfileLoader$3(ProfileLoader loader) {
        this.loader = loader;
    }

    // With no cached states, fetches and stores the cities first, then fetches and stores the states.
    @Override
    public final h_2<StatesResponse> a(final StatesResponse statesResponse) {
        // Any cached state skips the network entirely. Cities are not refreshed in that case
        // either.
        if (statesResponse.states.size() == 0) {
            // An empty state id is sent here. States are fetched by ProfileLoader$5 only after
            // ProfileLoader$6 has stored the cities.
            return loader.repository.getCities(loader.userId, loader.token, "")
                                    .c(new ProfileLoader$8(loader))
                                    .a(new ProfileLoader$6(loader))
                                    .a(new ProfileLoader$5(loader))
                                    .a(new ProfileLoader$4(loader));
        }
        return h_2.a(statesResponse);
    }
}
