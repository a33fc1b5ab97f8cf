/*
 * Shows the activity_main3 layout on creation and has no other behaviour.
 */
package weltavik.ir.hadi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class NoPermissionGrantedActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
    }
}
