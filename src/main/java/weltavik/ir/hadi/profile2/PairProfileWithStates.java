/*
 * Zips a profile response with a states response into one ProfileResult, which joins the two
 * branches of profile loading.
 */
package weltavik.ir.hadi.profile2;

import io.reactivex.functions.BiFunction;

import weltavik.ir.hadi.data.profile.model.ProfileResponse;
import weltavik.ir.hadi.data.signInOrUp.model.StatesResponse;

final class PairProfileWithStates implements BiFunction<ProfileResponse, StatesResponse, ProfileResult> {
    final ProfileLoader loader;

    PairProfileWithStates(ProfileLoader loader) {
        this.loader = loader;
    }

    /**
     * Pairs the profile with the states. The result's loaded flag stays false.
     */
    @Override
    public final ProfileResult apply(final ProfileResponse profileResponse, final StatesResponse response) {
        // Either input may be a -9 fallback response, and it is paired like any other.
        return new ProfileResult(profileResponse, response);
    }
}
