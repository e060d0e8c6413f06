/*
 * Draws a fixed seven-column chart: a green baseline, a row of date labels under it, and green
 * bars capped by circles in columns 3 and 4. A rounded bubble with a fixed label sits above column
 * 3. The size comes from the screen width minus two margins and from a dimension resource at
 * construction, not from layout measurement. The labels come from DateTimeUtil unless setDates
 * replaces them. One Paint serves every shape and text, so each step sets its colour before
 * drawing.
 */
package com.valdetra.smartmeter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.utils.DateTimeUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.ScreenUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SportPathRecordView  extends View {
    Paint mPaint;
    /**
     * Number of equal columns; every x position is a multiple of mWidth / mPer.
     */
    private static final int mPer = 7;
    List<String> dates =new ArrayList<>();
    int mHeight;
    int mWidth;
    /**
     * Twice the text height of the first date, computed once in init; it stays 0 when there are no
     * dates, which puts the baseline on the bottom edge.
     */
    int dateHeight;
    Context mContext;
    private static final int Type_Week = 1;
    private static final int Type_Month = 2;
    /**
     * Padding in dp, turned into pixels once in init by multiplying by the screen density.
     */
    int paddingCount = 10;

    public SportPathRecordView(Context context) {
        this(context, null);
    }

    public SportPathRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SportPathRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        float scaleDensity = context.getResources().getDisplayMetrics().density;
        mWidth = ScreenUtil.Companion.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.person_page_view_margWidth) * 2;
        mHeight = context.getResources().getDimensionPixelSize(R.dimen.person_page_view_height);

        dates= DateTimeUtil.getBeforeServiceData();
        LogUtil.i("--init----屏幕宽高------mWidth" + mWidth + "  mHeight=" + mHeight);
        mPaint = new Paint();
        mPaint.setColor(context.getColor(R.color.green_01c98c));
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(12*scaleDensity);

        paddingCount = (int) (paddingCount * scaleDensity);

        if (dates != null && !dates.isEmpty()) {
            dateHeight = getTextHeight(dates.get(0), mPaint) * 2;
        }
    }
    /**
     * Only swaps the list: no redraw is requested and dateHeight is not recomputed, so new labels
     * appear on the next draw with the old spacing.
     */
    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mContext.getColor(R.color.green_01c98c));
        // The baseline sits two dateHeight above the bottom, leaving room for labels whose
        // baseline is half a dateHeight above the bottom.
        int lineHeight = mHeight - dateHeight * 2;
        int lineStart = 0;
        canvas.drawLine(lineStart, lineHeight, mWidth, lineHeight, mPaint);

        mPaint.setColor(mContext.getColor(R.color.black_txt));
        int size = dates.size();
        for (int i = 0; i < size; i ++) {
            String d = dates.get(i);
            if (!StringUtils.isEmpty(d)) {
                // Labels start at their column's left edge; null or empty entries leave the column
                // blank but still take their slot.
                canvas.drawText(d, (mWidth / mPer) * i, mHeight - dateHeight / 2, mPaint);
            }

            // Example with mWidth 700: each column is 100 px, so recWidth is 50 and xipLine 25.
            // Column 3 gets a bar from x 325 to 375, running from the vertical centre down to the
            // baseline, and a circle of radius 25 centred at x 350 rounds its top.
            if (i == 3 || i == 4) {
                mPaint.setColor(mContext.getColor(R.color.green_01c98c));

                //矩形
                int recWidth = (mWidth / mPer) / 2;
                int xipLine = (mWidth / mPer) / 4;
                int startX = (mWidth / mPer) * i + xipLine;
                canvas.drawRect(startX, mHeight / 2, startX+recWidth, lineHeight, mPaint);
                //圆形
                canvas.drawCircle(((mWidth / mPer) * i) + recWidth, mHeight / 2, xipLine, mPaint);

                //写字
                if (i == 3) {
                    String distance = "128分钟";
                    int distW = getTextWidth(distance, mPaint);
                    int distH = getTextHeight(distance, mPaint);
                    //路程气泡框
                    RectF rect = new RectF();
                    // The bubble is centred on the column centre and is the text width plus two
                    // paddings wide. Its bottom sits one padding above the top of the circle.
                    rect.left = (((mWidth / mPer) * i) + recWidth) - (paddingCount + distW / 2);
                    rect.top = mHeight / 2 - xipLine - paddingCount*2 - distH;
                    rect.right = ((mWidth / mPer) * i) + recWidth + (paddingCount + distW / 2);
                    rect.bottom = mHeight / 2 - xipLine - paddingCount;
                    canvas.drawRoundRect(rect, 5, 5, mPaint);
                    // The label is drawn in white on the green bubble; the colour is then set back
                    // to black so the next date label is not drawn white or green.
                    mPaint.setColor(mContext.getResources().getColor(R.color.white));
                    canvas.drawText(distance, (((mWidth / mPer) * i) + recWidth) - distW / 2, mHeight / 2 - paddingCount - distH - paddingCount / 2, mPaint);
                }

                mPaint.setColor(mContext.getColor(R.color.black_txt));
            }
        }
    }

    /**
     * Both helpers measure the glyph bounds of the text with the given paint; null or empty text
     * gives 0.
     */
    private int getTextWidth(String text, Paint paint) {
        if (text == null || "".equals(text)) return 0;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    private int getTextHeight(String text, Paint paint) {
        if (text == null || "".equals(text)) return 0;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }
}
