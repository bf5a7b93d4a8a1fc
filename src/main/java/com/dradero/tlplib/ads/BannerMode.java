/*
 * Carries the width and height that a banner's layout params are built from. The package-private
 * constructor limits modes to this package, and WrapContent is one shared instance.
 */
package com.dradero.tlplib.ads;

import android.view.ViewGroup;

/**
 * How big a banner is laid out: width and height as layout params take them.
 */
public abstract class BannerMode {
    final int width;
    final int height;

    BannerMode(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The banner takes the size of its content. */
    public static final class WrapContent extends BannerMode {
        public static final WrapContent instance = new WrapContent();

        /**
         * WRAP_CONTENT is a layout flag rather than a pixel size, so the layout sizes the banner
         * to its content.
         */
        private WrapContent() { super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); }
    }
}
