/*
 * An immutable holder: every field is final and set only by the constructor, which accepts nulls
 * without checks.
 */
package weltavik.ir.hadi.views;

import android.view.View;

/**
 * One step of a spotlight sequence: the heading and sub-heading shown next to the target view, and
 * the usage id that keeps the step from being shown again.
 */
public final class ShowcaseItem {

    public final String title;
    public final String subtitle;
    public final String usageId;
    /**
     * Holds a reference to the view, so a kept item also keeps that view and its context
     * reachable.
     */
    public final View target;

    public ShowcaseItem(String title, String subtitle, String usageId, View target) {
        this.title = title;
        this.subtitle = subtitle;
        this.usageId = usageId;
        this.target = target;
    }
}
