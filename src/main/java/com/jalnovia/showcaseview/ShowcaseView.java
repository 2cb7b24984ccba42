/*
 * Draws a hint over a whole activity. insertShowcaseView inflates the layout, fills the title and
 * detail, wires the button to hide the hint and posts the hint's addition to the window's decor
 * view. Each draw dims everything with translucent black, strokes a white ring around the point
 * the Target reports at that moment, and then draws the child views on top.
 */
package com.jalnovia.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennelia.privateimages.R;
import com.jalnovia.showcaseview.targets.Target;

/**
 * A hint laid over the whole activity: it dims the screen, rings its target and shows a title and a
 * detail text until it is hidden.
 */
public class ShowcaseView extends LinearLayout {

    /**
     * Ring radius in dp; at density 2 and multiplier 1 the ring is drawn with a radius of 188 px.
     */
    private static final float RING_RADIUS_DP = 94f;

    private Target target;
    private float scaleMultiplier = 1f;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is six dp, turned into pixels by the screen density.
        ringPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.WHITE);
    }

    public static class ConfigOptions {
        public boolean noButton = false;
    }

    public static ShowcaseView insertShowcaseView(Target target, Activity activity, int title, int detail,
                                                  ConfigOptions options) {
        // Inflated with no parent, because the posted runnable below attaches it to the decor
        // view.
        final ShowcaseView showcaseView = (ShowcaseView) activity.getLayoutInflater().inflate(R.layout.showcase, null);
        showcaseView.target = target;
        ((TextView) showcaseView.findViewById(R.id.showcase_title)).setText(title);
        ((TextView) showcaseView.findViewById(R.id.showcase_detail)).setText(detail);
        View button = showcaseView.findViewById(R.id.showcase_button);
        // With noButton set, the hint can only be hidden by a call to hide from code.
        button.setVisibility(options.noButton ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
            }
        });
        // Added after the layout pass that may be running, so that the next pass lays it out.
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                decor.addView(showcaseView);
            }
        });
        return showcaseView;
    }

    public final void setScaleMultiplier(float scaleMultiplier) {
        this.scaleMultiplier = scaleMultiplier;
        invalidate();
    }

    public final void hide() {
        // The view is only hidden and stays a child of the decor view.
        setVisibility(View.GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(0xB0000000);
        // The point is read on each draw, so a target view that moves carries the ring along with
        // it.
        Point point = target.getPoint();
        canvas.drawCircle(point.x, point.y,
                RING_RADIUS_DP * scaleMultiplier * getResources().getDisplayMetrics().density, ringPaint);
        // Children are drawn last so that the texts and the button stay above the dim layer.
        super.dispatchDraw(canvas);
    }
}
