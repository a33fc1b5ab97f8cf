/*
 * Stands in for the Spotlight coach-mark library (com.github.wooplr:Spotlight), which is not served
 * by the package registries. Only the members the app calls are here.
 */
package com.wooplr.spotlight;

import android.graphics.Color;

/**
 * Look and behaviour shared by every spotlight of a sequence.
 */
public class SpotlightConfig {

    boolean performClick = false;
    int headingTvColor = Color.WHITE;
    int headingTvSize = 24;
    int subHeadingTvColor = Color.WHITE;
    int subHeadingTvSize = 18;
    int maskColor = 0x70000000;
    int lineAndArcColor = Color.WHITE;
    boolean dismissOnTouch = false;
    boolean dismissOnBackpress = false;

    /**
     * When true, touching the target also clicks it.
     */
    public void setPerformClick(boolean performClick) {
        this.performClick = performClick;
    }

    public void setHeadingTvColor(int headingTvColor) {
        this.headingTvColor = headingTvColor;
    }

    /**
     * Heading text size in sp.
     */
    public void setHeadingTvSize(int headingTvSize) {
        this.headingTvSize = headingTvSize;
    }

    public void setSubHeadingTvColor(int subHeadingTvColor) {
        this.subHeadingTvColor = subHeadingTvColor;
    }

    /**
     * Sub-heading text size in sp.
     */
    public void setSubHeadingTvSize(int subHeadingTvSize) {
        this.subHeadingTvSize = subHeadingTvSize;
    }

    /**
     * ARGB colour of the mask laid over everything but the target.
     */
    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    /**
     * Colour of the ring around the target and of the line that joins it to the texts.
     */
    public void setLineAndArcColor(int lineAndArcColor) {
        this.lineAndArcColor = lineAndArcColor;
    }

    /**
     * When true, a touch anywhere dismisses the spotlight; otherwise only a touch on the target.
     */
    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    public void setDismissOnBackpress(boolean dismissOnBackpress) {
        this.dismissOnBackpress = dismissOnBackpress;
    }
}
