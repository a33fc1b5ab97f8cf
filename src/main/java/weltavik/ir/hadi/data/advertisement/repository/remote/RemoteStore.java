/*
 * Final class with no fields or methods; each AdvertisementRepository creates its own.
 */
package weltavik.ir.hadi.data.advertisement.repository.remote;

public final class RemoteStore {
    
    
}
