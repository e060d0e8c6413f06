/*
 * Draws a progress ball in onDraw: a full circle in the out colour, then a wave-topped fill in the
 * in colour clipped to a circle of the same radius, then the centred percentage. startProgress and
 * setColor only store state and call invalidate. All geometry is recomputed on every draw from the
 * current size and padding.
 */
package com.valdetra.smartmeter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valdetra.smartmeter.R;

/**
 * 水波进度球: a ball filled up to the progress with a wavy surface, the percentage in the middle.
 */
public class WaveBallProgress extends View {

    Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);   //球的底色
    Paint inPaint = new Paint(Paint.ANTI_ALIAS_FLAG);    //水的颜色
    Paint txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);   //百分比文字
    /**
     * Reused every draw and reset before use, so onDraw allocates no new paths.
     */
    Path wavePath = new Path();
    Path ballPath = new Path();
    /**
     * Starts at 0, an empty ball; startProgress keeps it in 0..100.
     */
    int progress = 0;

    public WaveBallProgress(Context context) {
        this(context, null);
    }

    public WaveBallProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        txtPaint.setTextAlign(Paint.Align.CENTER);
        txtPaint.setFakeBoldText(true);
        // Default colours, so the view draws before any setColor call.
        setColor(context, R.color.waveball_color_purple_in, R.color.waveball_color_purple_out,
                R.color.waveball_color_purple_txt);
    }

    /**
     * Shows percent (clamped to 0..100).
     */
    public void startProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /**
     * Colour resource ids of the water, of the rest of the ball and of the text.
     */
    public void setColor(Context context, int inColor, int outColor, int txtColor) {
        inPaint.setColor(ContextCompat.getColor(context, inColor));
        outPaint.setColor(ContextCompat.getColor(context, outColor));
        txtPaint.setColor(ContextCompat.getColor(context, txtColor));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ball fits the smaller side of the padded area: a 300×200 px content area gives r =
        // 100.
        float r = Math.min(w, h) / 2;
        // A zero or negative size, as before layout or with padding larger than the view, draws
        // only what super drew.
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        canvas.drawCircle(cx, cy, r, outPaint);

        // 水面: a sine wave at the height of the progress, clipped to the ball
        float level = cy + r - 2 * r * progress / 100f;
        // No wave at 0% or 100%: the surface lies flat on the bottom or top. In between, the crest
        // height is r/12, about 8.3 px for r = 100.
        float amplitude = progress == 0 || progress == 100 ? 0 : r / 12;
        wavePath.reset();
        // The shape starts at the ball's bottom-left, runs along the surface and comes back along
        // the bottom, so closing it fills everything below the wave. level goes from cy + r at 0%
        // through cy at 50% to cy - r at 100%.
        wavePath.moveTo(cx - r, cy + r);
        // One point every 2 px. The phase (x - cx + r) / r · 2π runs from 0 to 4π across the
        // diameter, so two full waves show. If a step misses cx + r, the lineTo after the loop
        // reaches the edge.
        for (float x = cx - r; x <= cx + r; x += 2) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin((x - cx + r) / r * 2 * Math.PI));
        }
        wavePath.lineTo(cx + r, cy + r);
        wavePath.close();
        ballPath.reset();
        ballPath.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        // The clip trims the path's square bottom corners and any crest outside the ball.
        // save/restore removes the clip before the text is drawn.
        canvas.clipPath(ballPath);
        canvas.drawPath(wavePath, inPaint);
        canvas.restore();

        // The text scales with the ball: r = 100 gives 40 px.
        txtPaint.setTextSize(r / 2.5f);
        Paint.FontMetrics fm = txtPaint.getFontMetrics();
        // ascent is negative and descent positive. Subtracting their half-sum puts the glyphs'
        // vertical middle on cy.
        canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, txtPaint);
    }
}
