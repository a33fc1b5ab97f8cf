package weltavik.ir.hadi;

import a.b.b.b_2;
import a.b.e.a.a_2;
import a.b.l;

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
    ProductRepository nearbyRepository;
    a_2 compositeDisposable;
    SignInOrUpRepository signInOrUpSource;
    a.b.b.a_2 subscriptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        itemsRepository = new CategoryRepository(this);
        nearbyRepository = new ProductRepository(this);
        compositeDisposable = new a_2();
        signInOrUpSource = new SignInOrUpRepository(this);
        subscriptions = new a.b.b.a_2();
        // Loads categories for id 0. The two scheduling calls take their m from a.b.h.a_2.b() and
        // a.b.a.b.a_2.a().
        itemsRepository.loadCategory(0).b(a.b.h.a_2.b()).a(a.b.a.b.a_2.a()).a(new l<CategoryListResponse>() {
            @Override
            public void a(b_2 d) {

            }

            @Override
            public void a_(CategoryListResponse categoryListResponse) {
                // Shows one long Toast per category, queued one after another. A null data list
                // throws while iterating.
                List<Category> categoryList = categoryListResponse.data;
                new StringBuilder("onNext: ").append(categoryListResponse.data.size());
                for ( Category category : categoryList) {
                    new StringBuilder("onNext: ").append(category.name);
                    Toast.makeText(MainActivity.this,category.name,Toast.LENGTH_LONG).show();
                }

            }

            // A failure is dropped here, so nothing is shown to the user.
            @Override
            public void a(Throwable e) {

            }

            @Override
            public void a_() {

            }
        });

        // The device id and sign-in token are read once, when the activity is created.
        nearbyRepository.fetchAndSaveProducts(AppUtils.getDeviceId(this),AppUtils.getSignInToken(this)).b(a.b.h.a_2.b()).a(a.b.a.b.a_2.a()).a(new l<ProductListResponse>() {
            @Override
            public void a(b_2 d) {

            }

            @Override
            public void a_(ProductListResponse productListResponse) {
                // Shows one long Toast per product name. A null data list throws while iterating.
                List<Product> nearbyList = productListResponse.data;
                new StringBuilder("onNext: ").append(productListResponse.message);
                for ( Product product: nearbyList ) {
                    new StringBuilder("onNext: ").append(product.name);
                    Toast.makeText(MainActivity.this,product.name,Toast.LENGTH_LONG).show();
                }

            }

            // Errors are dropped here as well, so a failed fetch shows nothing.
            @Override
            public void a(Throwable e) {

            }

            @Override
            public void a_() {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results for request code 1010 return early and skip the superclass handling. Every
            // other code is passed on.
            if (requestCode == 1010)
                return;
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
