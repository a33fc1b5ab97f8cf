/*
 * Hosts the promoter screen. onCreate reuses a fragment already in the container or creates a
 * PromoterFragment. The back button opens the main category screen and finishes this activity,
 * rather than returning to whatever screen came before.
 */
package weltavik.ir.hadi.promoter;

import weltavik.ir.hadi.PlaceholderFragment;
import weltavik.ir.hadi.R;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PromoterActivity extends AppCompatActivity
{
    PlaceholderFragment fragment;

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, CategoryShowMainActivityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoter);

        // After the activity is recreated, the fragment manager may already hold the fragment, so
        // it is looked up before a new one is made.
        PlaceholderFragment promoterFragment = (PlaceholderFragment) getSupportFragmentManager()
        .findFragmentById( R.id.activity_promoter_framgnet_container );

        if ( promoterFragment == null )
        {
            promoterFragment = PromoterFragment.newInstance();
        }

        getSupportFragmentManager()
        .beginTransaction()
        .replace( R.id.activity_promoter_framgnet_container, promoterFragment )
        .commit();

        fragment = promoterFragment;
    }
}
