/*
 * Holds a context, a TimedDialog built from it, and the presenter cast to Navigator. The cast
 * throws ClassCastException for any other object.
 */
package weltavik.ir.hadi.profile2;

import weltavik.ir.hadi.views.TimedDialog;

import android.content.Context;

public final class ProfileScreen
{
    Context context;
    TimedDialog view;
    Navigator presenter;

    public ProfileScreen(final Context context, final Object presenter) {
        this.context = context;
        this.view = new TimedDialog(context);
        this.presenter = (Navigator)presenter;
    }

    public interface Navigator {
    }
}
