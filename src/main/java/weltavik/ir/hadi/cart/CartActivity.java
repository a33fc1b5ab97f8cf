/*
 * Shows the cart by placing a CartFragment into a placeholder, with a toolbar whose up button is
 * enabled. Two integer flags from the launching intent are passed straight into the fragment.
 */
package weltavik.ir.hadi.cart;

import weltavik.ir.hadi.R;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

public class CartActivity extends AppCompatActivity {


    /**
     * Both flags default to 0 and keep that value when the intent lacks the matching extra.
     */
    int comeFromSubscription = 0;
    int throwWawyIfEmpty = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        setTitle("");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The support action bar exists only after setSupportActionBar, so this call must stay
        // after that line.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().show();

        if (getIntent() != null) {
            // getIntExtra returns 0 for a missing key, so an intent without these extras behaves
            // the same as passing 0.
            comeFromSubscription = getIntent().getIntExtra("come_from_subscription", 0);
            throwWawyIfEmpty = getIntent().getIntExtra("extra_throw_wawy_if_empty", 0);

        }

        CartFragment cartFragment = CartFragment.newInstance(comeFromSubscription,throwWawyIfEmpty);
        FragmentManager fm = getSupportFragmentManager();
        // replace puts a new fragment into the placeholder each time onCreate runs.
        fm.beginTransaction().replace(R.id.cart_fragment_place_holder, cartFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        // The cart menu resource is inflated into the options menu before the default handling
        // runs.
        menuInflater.inflate(R.menu.cart, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
