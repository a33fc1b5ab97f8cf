package weltavik.ir.hadi;

import android.support.v4.app.Fragment;

/**
 * An empty placeholder fragment.
 */
public class PlaceholderFragment extends Fragment {
    /**
     * Public no-argument constructor so the framework can re-create the fragment.
     */
    public PlaceholderFragment() {
    }
}
