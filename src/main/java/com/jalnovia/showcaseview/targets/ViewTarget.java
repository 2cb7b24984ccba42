package com.jalnovia.showcaseview.targets;

import android.graphics.Point;
import android.view.View;

/**
 * A Target representing the centre of a view, in window coordinates.
 */
public final class ViewTarget implements Target {

    private final View mView;

    public ViewTarget(View view) {
        mView = view;
    }

    @Override
    public final Point getPoint() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Point(location[0] + mView.getWidth() / 2, location[1] + mView.getHeight() / 2);
    }
}
