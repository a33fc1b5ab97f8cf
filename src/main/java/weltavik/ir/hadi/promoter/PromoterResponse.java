/*
 * Status holder read by the promoter screen; message is filled only on failure.
 */
package weltavik.ir.hadi.promoter;

public final class PromoterResponse {
   boolean success;
   String message;
   int code;
}
