package com.jalnovia.showcaseview.targets;

import android.graphics.Point;

/**
 * A Target representing a specific point in space.
 */
public final class PointTarget implements Target {

    private final Point mPoint = new Point(5,5);

    @Override
	public final Point getPoint() {
        return mPoint;
    }

}
