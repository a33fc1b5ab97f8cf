/*
 * Hosts the category deletion screen: it sets the toolbar as action bar with an empty title and
 * places a DeleteContentFragment in the main container.
 */
package weltavik.ir.hadi.deleteContent;

import weltavik.ir.hadi.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class DeleteContentActivity extends AppCompatActivity {
    private DeleteContentFragment deleteFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_delete_content);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.setTitle("");
        this.getIntent();
        // After recreation the fragment manager restores the fragment, so a new one is added only
        // when none is found, which avoids a second copy.
        DeleteContentFragment fragment = (DeleteContentFragment) this.getSupportFragmentManager().findFragmentById(R.id.activity_delete_main_container);
        if (fragment == null) {
            fragment = DeleteContentFragment.newInstance();
            this.getSupportFragmentManager().beginTransaction().replace(R.id.activity_delete_main_container, fragment).commit();
        }
        this.deleteFragment = fragment;
    }
}
