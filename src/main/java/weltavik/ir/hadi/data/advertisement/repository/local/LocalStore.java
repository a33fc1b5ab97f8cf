/*
 * Final class with no fields or methods; each AdvertisementRepository creates its own.
 */
package weltavik.ir.hadi.data.advertisement.repository.local;

public final class LocalStore {
    
    
}
