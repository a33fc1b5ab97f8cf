/*
 * Source of PromoterResponse results for a submitted presenter phone number.
 */
package weltavik.ir.hadi.promoter;

import io.reactivex.Observable;

public interface PromoterRepository
{
  Observable<PromoterResponse> sendPromoter(String phone);
}
