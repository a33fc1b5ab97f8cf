/*
 * startInit returns a Builder whose options are stored but never read; init() only sets the static
 * flag, while the real SDK also registers the device for push.
 */
package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push SDK, which is not available here. It offers only the members
 * the app calls, delivers no push messages, and only records that the SDK was started.
 */
public final class OneSignal {

    /**
     * How a notification that arrives while the app is in focus is shown.
     */
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    private static boolean initDone;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * True once a Builder's init() has run.
     */
    public static boolean isInitDone() {
        return initDone;
    }

    /**
     * Collects the start-up options; init() marks the SDK as started.
     */
    public static final class Builder {
        final Context context;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenNotificationsAreDisabled;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            this.unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            initDone = true;
        }
    }
}
