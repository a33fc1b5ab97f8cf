/*
 * Holds a context, a TimedDialog built from it, and a listener cast to the empty
 * ProfilePresenterListener interface; a listener argument that does not implement that interface
 * throws ClassCastException in the constructor.
 */
package weltavik.ir.hadi.profile;

import weltavik.ir.hadi.views.TimedDialog;

import android.content.Context;

public final class ProfilePresenter {
    TimedDialog loadingDialog;
    ProfilePresenterListener listener ;
    Context context;
    public ProfilePresenter(Context context ,
                            Object listener) {
        this.context = context;

        loadingDialog = new TimedDialog(context);

        this.listener = (ProfilePresenterListener) listener ;
    }
    interface ProfilePresenterListener{

    }
}
