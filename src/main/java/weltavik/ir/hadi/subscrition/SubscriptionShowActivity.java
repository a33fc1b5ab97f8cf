/*
 * Hosts SubscriptionFragment inside a toolbar screen and chooses which variant to create from the
 * launching intent. A positive EXTRA_SUBSCRIPTION value goes to newInstance(int), where the
 * fragment uses it as the amount to pay. Otherwise, extra_come_from_products equal to 1 selects
 * the products variant. A fragment already in the container, such as one kept after recreation, is
 * reused, and back always returns to the main category screen.
 */
package weltavik.ir.hadi.subscrition;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class SubscriptionShowActivity extends AppCompatActivity {

    SubscriptionFragment fragment;
    private int subscriptionId;
    boolean comeFromProducts = false;

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, CategoryShowMainActivityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_show);

        setTitle("");

        Toolbar toolbar = findViewById(R.id.toolbar);
       setSupportActionBar(toolbar);
       try{
           // A missing action bar here is only printed, but the show() call below would still
           // throw.
           getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       }catch (Exception e){
           e.printStackTrace();
       }
        getDelegate().getSupportActionBar().show();

        // Both values are reset before reading the intent, so a missing intent gives id 0 and
        // false.
        subscriptionId = 0;
        comeFromProducts = false;
        Intent intent = getIntent();

        if (intent != null) {

            int they_subscription = intent.getIntExtra("extra_come_from_products",0);

            // The flag arrives as an int; only exactly 1 turns it on.
            if (they_subscription == 1)
                comeFromProducts = true;

            subscriptionId = intent.getIntExtra("EXTRA_SUBSCRIPTION",
                    0);

        }
        int subID = subscriptionId;
        SubscriptionFragment subscriptionFragment =
                (SubscriptionFragment) getSupportFragmentManager().findFragmentById(R.id.subscription_fragment_container);

        // A fragment found in the container is reused, so the extras are applied only when none
        // exists yet.
        if (subscriptionFragment == null) {
            if (subID > 0){
                subscriptionFragment = SubscriptionFragment.newInstance(subID);
            }else {
                subscriptionFragment = SubscriptionFragment.newInstance(comeFromProducts);
            }


        }

        // The replace runs even for a reused fragment, placing that same instance back in the
        // container.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.subscription_fragment_container,
                        subscriptionFragment).commit();

        fragment = subscriptionFragment;

    }

}
