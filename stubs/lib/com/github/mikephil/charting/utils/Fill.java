// Small stand-in for the chart library, written from this app's callers.
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * A bar fill: a vertical gradient from startColor (top) to endColor (bottom), solid when both
 * are the same.
 */
public class Fill {

    private final int startColor;
    private final int endColor;

    public Fill(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    /**
     * Takes a RectF and always runs the gradient top to bottom, unlike the library's fillRect,
     * which takes edges and a gradient direction.
     */
    public void fillRect(Canvas canvas, Paint paint, RectF rect) {
        paint.setStyle(Paint.Style.FILL);
        if (startColor == endColor) {
            paint.setShader(null);
            paint.setColor(startColor);
        } else {
            paint.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                    startColor, endColor, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(rect, paint);
        paint.setShader(null);
    }
}
