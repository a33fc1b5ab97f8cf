/*
 * Sends a presenter phone number to the profile web API and turns the server's status reply into a
 * PromoterResponse. The device id and sign-in token are read once in the constructor and sent with
 * every request this instance makes. Any error in the call becomes a status -9 reply carrying the
 * error text, so the promoter screen receives failures through onNext and processResponses.
 */
package weltavik.ir.hadi.promoter;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import weltavik.ir.hadi.data.ServiceGenerator;
import weltavik.ir.hadi.data.profile.api.ProfileApi;
import weltavik.ir.hadi.data.profile.model.StatusResponse;
import weltavik.ir.hadi.data.profile.source.ProfileRepository;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Context;

public final class PromoterRemoteRepository
implements PromoterRepository
{

   private final Context context;
   private final String  deviceId;
   private final String  signInToken;
   private ProfileRepository store;

   public PromoterRemoteRepository(Context ctx)
   {
      this.context     = ctx;
      this.deviceId    = AppUtils.getDeviceId( ctx );
      this.signInToken = AppUtils.getSignInToken( ctx );
      this.store       = new ProfileRepository( ctx );
   }


   public final Observable<PromoterResponse> sendPromoter(final String phone)
   {
      // Each status maps to a result. For example, status 1 gives success true with a null
      // message, while status -3 gives success false with the server's message. In every case code
      // copies the status.
      return ServiceGenerator.createService( ProfileApi.class )
            .submitPresenter( deviceId, signInToken, phone )
            .onErrorResumeNext(new Function<Throwable, Observable<? extends StatusResponse>>()
            {
               public final
               Observable<? extends  StatusResponse> apply(
                     Throwable throwable)
               {
                  StatusResponse sr = new StatusResponse();
                  sr.status         = -9;
                  sr.message        = throwable.toString();
                  return Observable.just( sr );
               }
            } )
            .flatMap(new Function<StatusResponse,Observable<PromoterResponse> >()
            {
               public final
               Observable<PromoterResponse> apply(
                     StatusResponse response)
               {
                  PromoterResponse pr = new PromoterResponse();

                  if ( response.status == 1 )
                  {
                     pr.success = true;
                  }
                  else
                  {
                     pr.success = false;
                     pr.message = response.message;
                  }
                  pr.code = response.status;
                  return Observable.just(pr);
               }
            } );
   }
}
