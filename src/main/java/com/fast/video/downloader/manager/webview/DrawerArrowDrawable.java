/*
 * Draws a 24 dp icon that morphs from three horizontal bars into an arrow as the public `progress`
 * field goes from 0 to 1; setting that field does not redraw by itself. Each draw rebuilds one
 * reused path around the origin from lengths fixed in the constructor. It then moves the path to
 * the centre of the bounds and rotates it by an angle taken from `progress` and `flip`.
 */
package com.fast.video.downloader.manager.webview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer toggle's icon: three bars at progress 0 that turn into an arrow at progress 1 while
 * the whole icon turns half a circle. setFlip(true) makes the way back to the bars keep turning
 * the same way instead of unwinding.
 */
public class DrawerArrowDrawable extends Drawable {

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 0 shows the bars, 1 the arrow. */
    public float progress;

    private final float size;
    private final float barLength;
    private final float barGap;
    private final float headLength;
    private boolean flip;
    private final Path path = new Path();

    /**
     * All lengths are dp times the screen density: at density 2 the icon is 48 px, the bars are 36
     * px long and 10 px apart, the head's strokes reach 16 px and the stroke is 4 px wide.
     */
    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        size = 24 * density;
        barLength = 18 * density;
        barGap = 5 * density;
        headLength = 8 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float p = progress;
        float half = barLength / 2;
        // The arrow points right before the turn, so after half a circle it points left.
        float headX = half - headLength;
        // At p = 1 the shaft ends one stroke width short of the head's point: with the density-2
        // numbers, at 14 instead of 18.
        float tipX = half - p * paint.getStrokeWidth();
        path.rewind();
        // top bar -> upper stroke of the head
        path.moveTo(lerp(-half, headX, p), lerp(-barGap, -headLength, p));
        path.lineTo(half, lerp(-barGap, 0, p));
        // middle bar -> shaft
        path.moveTo(-half, 0);
        path.lineTo(tipX, 0);
        // bottom bar -> lower stroke of the head
        path.moveTo(lerp(-half, headX, p), lerp(barGap, headLength, p));
        path.lineTo(half, lerp(barGap, 0, p));

        // save and restore keep this translate and rotate from reaching whatever the caller draws
        // next on the canvas.
        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        // Without flip the angle goes from 0 to 180 as p rises; with flip it is 360 at p = 0 and
        // 180 at p = 1, so falling from 1 back to 0 keeps turning the same way.
        canvas.rotate(flip ? 360 - 180 * p : 180 * p);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) size;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Anti-aliased strokes on an empty background leave most pixels transparent, so the
        // drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
