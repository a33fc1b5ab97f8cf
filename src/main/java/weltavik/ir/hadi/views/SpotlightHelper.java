package weltavik.ir.hadi.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightSequence;

import java.util.List;

/**
 * Shows highlights over views with the Spotlight library, either a single one or a sequence built
 * from a list. Both paths use the same heading, subheading, mask and line colours, and both turn
 * off dismissal by touch and by back press.
 */
public final class SpotlightHelper {

    /**
     * Reference to the view created by the latest showSpotlight call; each call replaces it.
     */
    private static SpotlightView currentSpotlight;

    public static void showSpotlight(Activity activity, View view, String spotlightText, String heading, String usageid) {
        // The usage id identifies this spotlight to the library. Touch and back press are both
        // disabled as ways to dismiss it.
        currentSpotlight = new SpotlightView.Builder(activity)
                .introAnimationDuration(400)
                .enableRevealAnimation(false)
                .performClick(true)
                .fadeinTextDuration(400)
                .headingTvColor(Color.parseColor("#ed4055"))
                .headingTvSize(32)
                .headingTvText(heading)
                .subHeadingTvColor(Color.parseColor("#a4f000"))
                .subHeadingTvSize(16)
                .subHeadingTvText(spotlightText)
                .maskColor(Color.parseColor("#ec1a1a18"))
                .target(view)
                .lineAnimDuration(400)
                .lineAndArcColor(Color.parseColor("#bf2739"))
                .dismissOnTouch(false)
                .dismissOnBackPress(false)
                .enableDismissAfterShown(true)
                .usageId(usageid) //UNIQUE ID
                .show();
    }

    /**
     * The context must be an Activity because it is cast for SpotlightSequence.getInstance; any
     * other context throws ClassCastException. Spotlights are added in list order and then
     * started, so the list order is the order in which they are shown.
     */
    public static void showSpotlightSequence(Context activity, List<ShowcaseItem> cases) {
        SpotlightConfig config = new SpotlightConfig();
        config.setPerformClick(false);
        config.setHeadingTvColor(Color.parseColor("#ed4055"));
        config.setHeadingTvSize(28);
        config.setSubHeadingTvColor(Color.parseColor("#a4f000"));
        config.setSubHeadingTvSize(22);
        config.setMaskColor(Color.parseColor("#ec1a1a18"));
        config.setLineAndArcColor(Color.parseColor("#bf2739"));
        config.setDismissOnTouch(false);
        config.setDismissOnBackpress(false);

        SpotlightSequence sequence = SpotlightSequence.getInstance((Activity) activity, config);

        for (ShowcaseItem showcaseItem : cases) {
            sequence.addSpotlight(showcaseItem.target, showcaseItem.title, showcaseItem.subtitle, showcaseItem.usageId);

        }
        sequence.startSequence();
    }
}
