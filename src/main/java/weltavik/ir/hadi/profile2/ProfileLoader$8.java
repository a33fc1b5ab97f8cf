package weltavik.ir.hadi.profile2;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.signInOrUp.model.CitiesResponse;

import java.util.ArrayList;

final class ProfileLoader$8 implements f<Throwable, h_2<CitiesResponse>> {
    final ProfileLoader loader;

    ProfileLoader$8(ProfileLoader loader) {
        this.loader = loader;
    }

    /**
     * A failure becomes an empty cities list with status -9, so the chain continues to the states
     * request.
     */
    @Override
    public final h_2<CitiesResponse> a(final Throwable t) {
        final CitiesResponse response = new CitiesResponse();
        response.cities = new ArrayList<>();
        response.status = -9;
        response.message = t.toString();
        return h_2.a(response);
    }
}
