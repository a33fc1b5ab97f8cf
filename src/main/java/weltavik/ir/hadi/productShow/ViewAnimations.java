/*
 * Static helpers that fade views in or out, or zoom them in, with Android view animations whose
 * fill-after setting keeps the final alpha or scale. Each fade posts its AlphaAnimation through a
 * Handler, and the fade-ins also start it directly. A second, delayed post then fixes the final
 * visibility (GONE, INVISIBLE or VISIBLE) a little after the fade's duration. Fade-ins return
 * early when the view is already VISIBLE and fade-outs when it is already GONE, so repeated calls
 * don't restart an animation. Each new Handler binds to the calling thread's Looper, so calls
 * belong on a thread that has one, normally the main thread.
 */
package weltavik.ir.hadi.productShow;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Fade and zoom animations for views.
 * */
public final class ViewAnimations {

    /**
     * Fades from opaque to transparent over 750 ms, then sets GONE 850 ms after the call, about
     * 100 ms after the fade ends. The fade itself starts on the next pass of the message loop, not
     * immediately.
     */
    public static void fadeOutAndHide(final View view){

        // An already GONE view is left alone, so no fade plays on something that isn't shown.
        if(view.getVisibility() == View.GONE)
            return;
        
        try {
            final AlphaAnimation fadeInAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeInAnimation.setDuration(750);
            fadeInAnimation.setFillAfter(true);
            // new Handler() needs a Looper on the current thread; without one it throws, and the
            // empty catch drops the whole call.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.startAnimation(fadeInAnimation);

                }
            });
            handler = new Handler();
            // The 850 ms delay outlasts the 750 ms fade, so the fade finishes drawing before the
            // view leaves the layout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);

                }
            }, 850);
        }catch (Exception e){}
    }

    /**
     * Fades the view in over the given duration, VISIBLE from the start. Returns if the view is
     * null or already VISIBLE.
     */
    public static void fadeInWithDuration(final View view, int duration){
        if(view == null)
            return;
        if(view.getVisibility() == View.VISIBLE)
            return;

        try {
            // Shown from the start, so the fade is drawn as its alpha runs from 0.
            view.setVisibility(View.VISIBLE);
            final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(duration);
            fadeInAnimation.setFillAfter(true);
            // The fade starts here and again from the posted runnable, so it restarts from alpha 0
            // once the message loop runs.
            view.startAnimation(fadeInAnimation);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.startAnimation(fadeInAnimation);
                }
            });

            handler = new Handler();
            // Sets VISIBLE again at duration + 100 ms, e.g. 500 ms for a 400 ms fade; the view was
            // already made VISIBLE above, so this only changes something if the view was hidden in
            // between.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);

                }
            }, duration+100);
        }catch (Exception e){}
    }

    /**
     * Fades from opaque to transparent over duration ms, then at duration + 150 ms sets GONE when
     * gone is true, which frees the layout space, or INVISIBLE otherwise, which keeps it; e.g.
     * duration 400 hides the view at 550 ms. Null or already GONE views return at once, but an
     * INVISIBLE view still fades.
     */
    public static void fadeOutWithOption(final View view, boolean gone, int duration){
        if(view == null)
            return;
        if(view.getVisibility() == View.GONE)
            return;
        try {
            final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(duration);
            fadeOutAnimation.setFillAfter(true);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.startAnimation(fadeOutAnimation);
                    
                }
            });

            // Both branches use the same delay and differ only in the final visibility.
            if(gone) {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);

                    }
                }, duration+150);
            }else {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);

                    }
                }, duration+150);
            }
        }catch (Exception e){}
    }


    /**
     * Same as fadeInWithDuration with a fixed 750 ms fade.
     */
    public static void fadeInAndShow(final View view){
        if(view == null)
            return;
        if(view.getVisibility() == View.VISIBLE)
            return;

        try {
            // Shown from the start, so the fade is drawn as its alpha runs from 0.
            view.setVisibility(View.VISIBLE);
            final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(750);
            fadeInAnimation.setFillAfter(true);
            view.startAnimation(fadeInAnimation);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.startAnimation(fadeInAnimation);
                }
            });

            handler = new Handler();
            // VISIBLE is set again at 780 ms, 30 ms after the 750 ms fade ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);

                }
            }, 780);
        }catch (Exception e){}
    }

    /**
     * Scales the view from 10% to full size around its centre over duration ms and makes it
     * VISIBLE; fill-after keeps it at full scale.
     */
    public static void zoomIn(final View v, int duration){
        final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(duration);
        fadeInAnimation.setFillAfter(true);

        ScaleAnimation a = new ScaleAnimation(.1f, 1.0f, .1f, 1.0f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        a.setFillAfter(true);
        a.setDuration(duration);
        // OvershootInterpolator lets the scale pass 1.0 briefly before it settles at full size.
        a.setInterpolator(new OvershootInterpolator());

        AnimationSet as = new AnimationSet(true);
        as.addAnimation(a);
        as.addAnimation(fadeInAnimation);

        v.startAnimation(a);
        v.setVisibility(View.VISIBLE);

        }
    }
