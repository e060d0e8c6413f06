/*
 * Animates a ripple: a solid centre disc with rings that grow outward and fade. onDraw redraws it
 * every 75 ms by rescheduling itself. Two parallel lists hold each ring's alpha and its offset
 * beyond the inner radius, and onDraw both draws and advances them, so each frame changes state.
 * setStop halts that loop, and clearing the flag restarts it with a redraw.
 */
package com.valdetra.smartmeter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valdetra.smartmeter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 水波扩散控件
 */
public class SpreadView extends View {

    int delayMilliseconds = 75;

    Paint centerPaint;
    Paint spreadPaint;
    int radius = 140;   //内部圆半径
    int maxRadius = 170;//扩散圆形的最大半径
    /**
     * Step used both for growing a ring's offset and for fading its alpha each frame.
     */
    int distance = 10;  //扩散圆形 变化步长

    float centerX = 100;
    float centerY = 100;

    /**
     * Entries at the same index describe the same ring; the two lists always change together and
     * never become empty.
     */
    List<Integer> alphas = new ArrayList<>();
    List<Integer> spreadRadius = new ArrayList<>();

    boolean mStop = false;

    public SpreadView(Context context) {
        super(context);
        init(context, null);
    }

    public SpreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The centre is half the measure spec sizes, divided as integers before widening to float.
        centerX = widthSize / 2;
        centerY = heightSize / 2;
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes absent from the set, or a null set, fall back to the field defaults and the
        // colour resource.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpreadView, 0, 0);
        radius = typedArray.getInt(R.styleable.SpreadView_spread_radius, radius);
        maxRadius = typedArray.getInt(R.styleable.SpreadView_spread_max_radius, maxRadius);
        int centerColor = typedArray.getColor(R.styleable.SpreadView_spread_center_color, ContextCompat.getColor(context, R.color.blue_e9f0ff));
        int spreadColor = typedArray.getColor(R.styleable.SpreadView_spread_spread_color, ContextCompat.getColor(context, R.color.blue_e9f0ff));
        distance = typedArray.getInt(R.styleable.SpreadView_spread_distance, distance);
        typedArray.recycle();

        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setAntiAlias(true);

        // One starting ring, so onDraw always has a last entry to read.
        alphas.add(255);
        spreadRadius.add(0);

        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        // setColor below replaces this alpha with the colour's own; onDraw sets alpha again for
        // each ring.
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(spreadColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mStop) {
            return;
        }

        for (int i = 0; i < spreadRadius.size(); i++) {
            if (mStop) {
                break;
            }

            int alpha = alphas.get(i);
            spreadPaint.setAlpha(alpha);
            int width = spreadRadius.get(i);
            int sradius = radius + width;
            canvas.drawCircle(centerX, centerY, sradius, spreadPaint);
            // Alpha falls by distance each frame but is floored at 1, so it stays above 0 and a
            // ring keeps growing until its offset is 300 or more.
            if (alpha > 0 && width < 300) {
                alphas.set(i, alpha - distance > 0 ? alpha - distance : 1);
                spreadRadius.set(i, width + distance);

            }
        }

        // With the defaults distance 10 and maxRadius 170, the newest ring passes 170 after 18
        // frames (offset 180), so a new ring starts about every 18 frames.
        if (spreadRadius.get(spreadRadius.size() - 1) > maxRadius) {
            spreadRadius.add(0);
            alphas.add(255);
        }

        // Once 8 rings exist the oldest is dropped, leaving 7, so the lists stay bounded and never
        // empty.
        if (spreadRadius.size() >= 8) {
            alphas.remove(0);
            spreadRadius.remove(0);
        }

        // The centre disc is drawn last so it covers the inner part of every ring.
        canvas.drawCircle(centerX, centerY, radius, centerPaint);

        // Schedules the next frame; this keeps the animation running until mStop is set.
        postInvalidateDelayed(delayMilliseconds);
    }

    public boolean isStop() {
        return mStop;
    }

    public void setStop(boolean stop) {
        mStop = stop;
        // Clearing the flag restarts the loop, since onDraw stops rescheduling itself while
        // stopped; setting it takes effect at the next frame.
        if (!mStop) {
            invalidate();
        }
    }
}
