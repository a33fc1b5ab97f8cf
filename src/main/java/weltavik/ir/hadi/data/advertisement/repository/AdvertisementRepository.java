/*
 * Pairs a Context with a LocalStore and a RemoteStore, each created new for every repository; all
 * three are private final fields, and the class defines nothing else.
 */
package weltavik.ir.hadi.data.advertisement.repository;

import android.content.Context;

import weltavik.ir.hadi.data.advertisement.repository.local.LocalStore;
import weltavik.ir.hadi.data.advertisement.repository.remote.RemoteStore;

public final class AdvertisementRepository{
    
    private final Context context;
    
    private final LocalStore localStore;
    private final RemoteStore remoteStore;
    
    public AdvertisementRepository(Context context) {
        this.context = context;
        this.localStore = new LocalStore();
        this.remoteStore = new RemoteStore();
    }
    
}
