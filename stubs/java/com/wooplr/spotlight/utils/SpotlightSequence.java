/*
 * Stands in for the Spotlight coach-mark library (com.github.wooplr:Spotlight), which is not served
 * by the package registries. Only the members the app calls are here.
 */
package com.wooplr.spotlight.utils;

import android.app.Activity;
import android.view.View;

import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Shows spotlights one after another: the next one appears when the user dismisses the current
 * one. Spotlights whose usage id was shown before are skipped.
 */
public class SpotlightSequence {

    private static SpotlightSequence instance;

    private final Activity activity;
    private final SpotlightConfig config;
    private final Queue<SpotlightView.Builder> queue = new LinkedList<>();

    private SpotlightSequence(Activity activity, SpotlightConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /**
     * Starts a new, empty sequence for the activity with the given look.
     */
    public static SpotlightSequence getInstance(Activity activity, SpotlightConfig config) {
        instance = new SpotlightSequence(activity, config);
        return instance;
    }

    /**
     * Queues a spotlight on target with title as heading and subtitle as sub-heading.
     */
    public SpotlightSequence addSpotlight(View target, String title, String subtitle, String usageId) {
        SpotlightView.Builder builder = new SpotlightView.Builder(activity)
                .setConfiguration(config)
                .headingTvText(title)
                .subHeadingTvText(subtitle)
                .target(target)
                .usageId(usageId)
                .enableDismissAfterShown(true)
                .setListener(new SpotlightListener() {
                    @Override
                    public void onUserClicked(String usageId) {
                        showNext();
                    }
                });
        queue.add(builder);
        return this;
    }

    public void startSequence() {
        showNext();
    }

    /**
     * Shows the first queued spotlight not shown before; ends the sequence when none is left.
     */
    private void showNext() {
        while (!queue.isEmpty()) {
            SpotlightView view = queue.poll().show();
            if (view.getParent() != null) {
                return;
            }
        }
        if (instance == this) {
            instance = null;
        }
    }
}
