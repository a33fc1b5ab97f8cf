/*
 * Recovers from a failed profile request by turning the error into an ordinary ProfileResponse, so
 * the stream completes normally.
 */
package weltavik.ir.hadi.profile2;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.profile.model.ProfileResponse;

import java.util.ArrayList;

final class EmptyProfileOnError implements Function<Throwable, Observable<ProfileResponse>> {
    final ProfileLoader loader;

    EmptyProfileOnError(ProfileLoader loader) {
        this.loader = loader;
    }

    /**
     * The error is folded into the message with status -9 and an empty profile list, so downstream
     * sees a response instead of an error.
     */
    @Override
    public final Observable<ProfileResponse> apply(final Throwable t) {
        final ProfileResponse response = new ProfileResponse();
        response.status = -9;
        response.message = "error getting profile data " + t.toString();
        // A non-null empty list can be iterated without a null check. For example, a timeout
        // yields status -9, zero profiles, and the timeout's text after the message prefix.
        response.profiles = new ArrayList<>();
        return Observable.just(response);
    }
}
