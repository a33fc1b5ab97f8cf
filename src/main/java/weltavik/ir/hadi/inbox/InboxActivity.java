/*
 * Hosts the inbox screen. It inflates the layout, installs the toolbar as the action bar with an
 * up arrow and an empty title, then puts an InboxFragment into the container and keeps a reference
 * to it. It reuses the fragment the manager already holds, or creates a new one.
 */
package weltavik.ir.hadi.inbox;

import weltavik.ir.hadi.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class InboxActivity extends AppCompatActivity {
    private InboxFragment fragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        setTitle("");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().show();

        InboxFragment inboxFragment =
                (InboxFragment) getSupportFragmentManager().findFragmentById(R.id.inbox_fragment_container);
        if (inboxFragment == null) {
            // Create the fragment
            inboxFragment = InboxFragment.newInstance();
        }


        // The replace runs even when the fragment was found, so a restored fragment is committed
        // again into the same container.
        getSupportFragmentManager().beginTransaction().replace(R.id.inbox_fragment_container, inboxFragment).commit();
        this.fragment = inboxFragment;
    }
}
