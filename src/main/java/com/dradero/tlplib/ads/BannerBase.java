/*
 * Manages the lifecycle of one banner view over an activity. load and destroy move onto the UI
 * thread through runOnUiThread, where the subclass hook creates the view into the shared banner
 * field and addToUI lays it over the content. destroy detaches the view from its parent, and it
 * does nothing until a load has set the field.
 */
package com.dradero.tlplib.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradero.tlplib.fns.Fn1;

/**
 * A banner shown over an activity. Subclasses create the view in {@link #loadRunsOnUiThread()} and place it with
 * {@link #addToUI}; {@link #load()} and {@link #destroy()} run the hooks on the UI thread.
 */
public abstract class BannerBase<A extends View> {
    private final Activity activity;

    /** The banner view; null until the first load creates it. */
    protected A banner;

    /**
     * Placement, mode and factory describe the banner for subclasses, which build and place the view themselves
     * when it first loads; the base keeps only the activity it runs on.
     */
    protected BannerBase(Activity activity, boolean isTopBanner, BannerMode mode, Fn1<A> createBanner) {
        this.activity = activity;
    }

    protected abstract String TAG();

    protected abstract void loadRunsOnUiThread();

    /** Takes the view out of its parent. */
    protected void beforeDestroyRunsOnUiThread() {
        // The cast is needed because getParent returns a ViewParent; a view added through
        // addContentView sits in a ViewGroup.
        ViewGroup parent = (ViewGroup) banner.getParent();
        // The parent is null when the view was never added or was already removed, so a second
        // destroy removes nothing.
        if (parent != null) parent.removeView(banner);
    }

    /**
     * Adds the banner over the activity's content at its top or bottom edge, centred, in the mode's size; a hidden
     * banner is added invisible.
     */
    protected void addToUI(BannerMode mode, boolean isTopBanner, boolean hidden) {
        // INVISIBLE rather than GONE keeps the banner's layout space, so showing it later does not
        // shift the layout.
        banner.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        // Gravity flags combine by OR: for example, TOP | CENTER_HORIZONTAL centres the banner
        // along the top edge.
        int edge = isTopBanner ? Gravity.TOP : Gravity.BOTTOM;
        activity.addContentView(
                banner, new FrameLayout.LayoutParams(mode.width, mode.height, edge | Gravity.CENTER_HORIZONTAL)
        );
    }

    public void load() {
        // runOnUiThread runs the hook at once when it is called on the UI thread and posts it
        // otherwise, so subclasses may always touch views there.
        activity.runOnUiThread(this::loadRunsOnUiThread);
    }

    /** Nothing to destroy before the first load has created the view. */
    public void destroy() {
        activity.runOnUiThread(() -> {
            // The null check runs on the UI thread, after any load posted earlier, so a load
            // followed by destroy removes the view that the load created.
            if (banner != null) beforeDestroyRunsOnUiThread();
        });
    }
}
