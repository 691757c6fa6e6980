/*
 * Draws a round progress wheel: a full ring as the track, an arc sized by progress / max from the
 * top, and the progress number centred inside. The setters clamp their values and call invalidate,
 * so onDraw repaints from the current fields. The three Paints and the RectF are built once and
 * reused on every draw instead of being allocated in onDraw.
 */
package com.melvolor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvolor.R;

/**
 * Round countdown wheel: an arc filled in proportion to progress / max, with the progress value
 * (e.g. the seconds left to accept a job) written in the middle.
 */
public class CustomProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stroke width and text size are given in dp and multiplied by density, e.g. 4 dp becomes 12
     * px at density 3.
     */
    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(getResources().getColor(R.color.core_progress_track));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.BLACK);
    }

    public int getMax() {
        return max;
    }

    /**
     * Values below 1 are taken as 1, so the wheel never divides by zero.
     */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Kept between 0 and max.
     */
    public void setProgress(int progress) {
        // Clamped against max as it stands at the call, so set max before progress when both
        // change; e.g. with max 100, setProgress(150) stores 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke width; without
        // it the outer half of the ring would be cut off at the view's edge.
        float inset = arcPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, trackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; e.g. progress 15 of max 60 gives
        // 360 * 15 / 60 = 90 degrees, a quarter circle. The 360f keeps the division in floating
        // point.
        canvas.drawArc(bounds, -90, 360f * progress / max, false, arcPaint);
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the digits sit centred on the oval.
        float textY = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(progress), bounds.centerX(), textY, textPaint);
    }
}
