package weltavik.ir.hadi.profile2;

import a.b.d.f;
import a.b.h_2;

import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;

import java.util.ArrayList;

final class ProfileLoader$7 implements f<Throwable, h_2<StatesResponse>> {
    final ProfileLoader loader;

    ProfileLoader$7(ProfileLoader loader) {
        this.loader = loader;
    }

    /**
     * A failure becomes an empty states list with status -9, so ProfileLoader$4 still runs and no
     * error reaches the subscriber.
     */
    @Override
    public final h_2<StatesResponse> a(final Throwable t) {
        final StatesResponse response = new StatesResponse();
        response.states = new ArrayList<>();
        response.message = t.toString();
        response.status = -9;
        response.baseState = "";
        return h_2.a(response);
    }
}
