/*
 * Stands in for the Spotlight coach-mark library (com.github.wooplr:Spotlight), which is not served
 * by the package registries. Only the members the app calls are here.
 */
package com.wooplr.spotlight.utils;

/**
 * Told when the user dismisses a spotlight by touching it.
 */
public interface SpotlightListener {

    /**
     * @param usageId the usage id of the dismissed spotlight
     */
    void onUserClicked(String usageId);
}
