package com.jalnovia.showcaseview.targets;

import android.graphics.Point;

/**
 * The place on screen that a ShowcaseView points at.
 */
public interface Target {

    Point getPoint();
}
