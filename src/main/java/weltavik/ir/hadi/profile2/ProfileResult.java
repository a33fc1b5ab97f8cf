/*
 * Holds one profile response together with the states loaded alongside it. Neither constructor
 * sets loaded, so it starts false.
 */
package weltavik.ir.hadi.profile2;

import weltavik.ir.hadi.data.profile.model.ProfileResponse;
import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;

public final class ProfileResult {
    ProfileResponse profile;
    StatesResponse response;
    boolean loaded;

    public ProfileResult() {
    }

    public ProfileResult(final ProfileResponse profile, final StatesResponse response) {
        this.profile = profile;
        this.response = response;
    }
}
