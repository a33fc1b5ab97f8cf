package weltavik.ir.hadi.promoter;

import a.b.h_2;

public interface PromoterRepository
{
  /**
   * Submits a phone number and returns a result holding success, code and message.
   */
  h_2<PromoterResponse> sendPromoter(String phone);
}
