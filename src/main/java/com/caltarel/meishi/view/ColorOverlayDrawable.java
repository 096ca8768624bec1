package com.caltarel.meishi.view;

import android.graphics.drawable.GradientDrawable;

/**
 * A rounded rectangle filled with one colour: tag and tab backgrounds, and the translucent mask
 * laid over video covers.
 */
public class ColorOverlayDrawable extends GradientDrawable {

    /**
     * Shape, corner radius in pixels and a single fill colour are set once; an alpha in the colour
     * makes the overlay translucent.
     */
    public ColorOverlayDrawable(float radius, int color) {
        setShape(RECTANGLE);
        setCornerRadius(radius);
        setColor(color);
    }
}
