/*
 * Holds the Context that ProductShowComponent passes to each new ProductRepository.
 */
package weltavik.ir.hadi.productShow;

import android.content.Context;

public class ProductShowModule {
    Context context;
    public ProductShowModule(Context context) {
        this.context = context;
    }
}
