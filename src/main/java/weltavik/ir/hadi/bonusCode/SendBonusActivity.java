/*
 * Hosts BonusCodeFragment under a toolbar that is set as the action bar.
 */
package weltavik.ir.hadi.bonusCode;

import weltavik.ir.hadi.R;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class SendBonusActivity extends AppCompatActivity {


    private BonusCodeFragment bonusFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_bonus);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        BonusCodeFragment bonusCodeFragment =
                (BonusCodeFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.activity_bonus_main_container);
        // After a recreation the fragment manager has already restored the fragment into the
        // container. A new one is added only when none is found, so the fragment is never added
        // twice.
        if (bonusCodeFragment == null) {
            // Create the fragment
            bonusCodeFragment = BonusCodeFragment.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.activity_bonus_main_container, bonusCodeFragment).commit();
        }
        bonusFragment = bonusCodeFragment;
    }

}
