/*
 * Builds category, product and sign-in repositories on creation, then starts two independent
 * asynchronous requests: categories for id 0, and products requested with the device id and
 * sign-in token. Each request is subscribed on the io scheduler and observed on the main thread,
 * and each item's name is shown as a long toast. The two results arrive in no fixed order. The
 * only shared state is the repository and disposable fields, all assigned in onCreate before
 * either request starts.
 */
package weltavik.ir.hadi;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import weltavik.ir.hadi.data.category.model.Category;
import weltavik.ir.hadi.data.category.model.CategoryListResponse;
import weltavik.ir.hadi.data.category.CategoryRepository;
import weltavik.ir.hadi.data.model.Product;
import weltavik.ir.hadi.data.model.ProductListResponse;
import weltavik.ir.hadi.data.product.repository.ProductRepository;
import weltavik.ir.hadi.data.signInOrUp.source.SignInOrUpRepository;
import weltavik.ir.hadi.utils.AppUtils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    CategoryRepository itemsRepository;
    ProductRepository productRepository;
    ListCompositeDisposable compositeDisposable;
    SignInOrUpRepository signInOrUpSource;
    CompositeDisposable subscriptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each repository is constructed with this activity as its context.
        itemsRepository = new CategoryRepository(this);
        productRepository = new ProductRepository(this);
        compositeDisposable = new ListCompositeDisposable();
        signInOrUpSource = new SignInOrUpRepository(this);
        subscriptions = new CompositeDisposable();
        // Loads categories for id 0 on the io scheduler and delivers them on the main thread.
        itemsRepository.loadCategory(0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CategoryListResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CategoryListResponse categoryListResponse) {
                // If the response's data list is null, size() on the next line throws before any
                // toast is shown.
                List<Category> categoryList = categoryListResponse.data;
                new StringBuilder("onNext: ").append(categoryListResponse.data.size());
                for ( Category category : categoryList) {
                    new StringBuilder("onNext: ").append(category.name);
                    // One long toast is made per category. Android shows queued toasts one after
                    // another, so a list of three names shows three toasts in turn.
                    Toast.makeText(MainActivity.this,category.name,Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        // Runs alongside the category request rather than after it. Device id and sign-in token
        // are read from AppUtils at the time of the call.
        productRepository.fetchAndSaveProducts(AppUtils.getDeviceId(this),AppUtils.getSignInToken(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ProductListResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ProductListResponse productListResponse) {
                List<Product> productList = productListResponse.data;
                new StringBuilder("onNext: ").append(productListResponse.message);
                for ( Product product: productList ) {
                    new StringBuilder("onNext: ").append(product.name);
                    // The same per-item toast is shown here, one per product name.
                    Toast.makeText(MainActivity.this,product.name,Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // A result for request code 1010 is consumed here and does not reach the superclass
            // handler. Any other code falls through to the default handling.
            if (requestCode == 1010)
                return;
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
