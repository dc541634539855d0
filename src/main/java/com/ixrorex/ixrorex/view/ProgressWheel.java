/*
 * A custom view that draws a white stroked arc clockwise from the top, with text centred inside
 * it. Both setters store their value and call invalidate, so onDraw repaints with the new value.
 */
package com.ixrorex.ixrorex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: an arc of progress degrees (0 to 360) with a text in the middle.
 */
public class ProgressWheel extends View {

    /**
     * A sweep angle in degrees, not a percentage: 180 draws a half circle.
     */
    private int progress = 0;
    private String text = "";
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        // The width is in pixels, and onDraw insets the arc's box by the same amount.
        barPaint.setStrokeWidth(12);
        barPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(36);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        // null is stored as an empty string, so drawText never receives null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the full stroke width so the stroke, which is centred on the oval's edge, stays
        // inside the view.
        float inset = barPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 starts at twelve o'clock, and positive sweeps go clockwise.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // Moves the baseline by half of ascent plus descent (ascent is negative), so the middle of
        // the glyphs sits on the vertical centre.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
