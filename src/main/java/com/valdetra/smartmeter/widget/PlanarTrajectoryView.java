/*
 * Turns a list of latitude/longitude points into a flat polyline and draws it with a start dot and
 * an end dot. setData measures each point's east-west and north-south distance from the first
 * point, divides both by 1000, and stores them as points. It also records the bounding box of
 * those offsets in four shared fields, then calls invalidate. onDraw fits that box to the measured
 * view size, shifts it into view and strokes the path. calculateLineDistance supplies every
 * projected distance, and isDrawPath reports whether a frame with data has been drawn.
 */
package com.valdetra.smartmeter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.data.bean.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动路径 页面二维轨迹视图
 */
public class PlanarTrajectoryView extends View {

    /**
     * Measured size in pixels, written by onMeasure and read by onDraw as the target the scale
     * factors are fitted to.
     */
    private int view_width;
    private int view_height;
    private final boolean isShow = false;
    /**
     * Projected points: x grows with longitude, and y grows as latitude falls, so north is drawn
     * upward on the canvas's downward y axis.
     */
    private List<XY> xyList = new ArrayList<>();
    private Paint start_point_paint;
    private Paint end_point_paint;
    private Paint line_paint;
    private Paint text_paint;
    private Path path;
    /**
     * Bounding box of every offset setData has seen, including the origin at (0, 0), so left and
     * top are never above 0 and right and bottom never below it.
     */
    private float x_point_left = 0;
    private float x_point_right = 0;
    private float y_point_top = 0;
    private float y_point_bottom = 0;

    /**
     * Becomes true the first time onDraw strokes a non-empty path and is not reset anywhere in
     * this class.
     */
    private boolean isDrawPath = false;

    public PlanarTrajectoryView(Context context) {
        this(context, null);
    }

    public PlanarTrajectoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlanarTrajectoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PlanarTrajectoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Builds the paints once; the start and end dots share stroke width 15 and differ only in
     * colour, and the line uses round joins so sharp turns in the track do not draw spikes.
     */
    private void init(Context context) {
        start_point_paint = new Paint();
        start_point_paint.setAntiAlias(true);
        start_point_paint.setDither(true);
        start_point_paint.setStyle(Paint.Style.FILL_AND_STROKE);
        start_point_paint.setColor(context.getColor(R.color.green_start_cricle));
        start_point_paint.setStrokeWidth(15);

        end_point_paint = new Paint();
        end_point_paint.setAntiAlias(true);
        end_point_paint.setDither(true);
        end_point_paint.setStyle(Paint.Style.FILL_AND_STROKE);
        end_point_paint.setColor(context.getColor(R.color.red_end_cricle));
        end_point_paint.setStrokeWidth(15);

        line_paint = new Paint();
        line_paint.setAntiAlias(true);
        line_paint.setDither(true);
        line_paint.setStyle(Paint.Style.STROKE);
        line_paint.setColor(context.getColor(R.color.blue_2972ff));
        line_paint.setStrokeWidth(12);
        line_paint.setStrokeJoin(Paint.Join.ROUND);

        text_paint = new Paint();
        text_paint.setAntiAlias(true);
        text_paint.setDither(true);
        text_paint.setColor(Color.BLACK);
        text_paint.setTextSize(20);

        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Under EXACTLY the given size is used; under AT_MOST the size becomes only the padding
        // total; under UNSPECIFIED the field keeps its previous value, 0 on the first pass.
        if (widthMode == MeasureSpec.EXACTLY) {
            view_width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            view_width = getPaddingStart() + getPaddingEnd();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            view_height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            view_height = getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(view_width, view_height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing to fit until setData has kept at least one point.
        if (xyList.size() == 0) {
            return;
        }

        // 横向与纵向各自的缩放比例
        float px_to_km = 300;
        float py_to_km = 300;
        // Span of the box in pixels at the current scale, compared with the view size by the loops
        // below.
        float xarea = (x_point_right - x_point_left) * px_to_km;
        float yarea = (y_point_bottom - y_point_top) * py_to_km;
        int i = 0;
        // The scale first shrinks in 0.3 steps until the span fits, then grows until it reaches
        // the width, each loop capped at 10001 steps. Example: a box 2 wide in a 900 px view
        // starts at 600 px, so the second loop adds 0.3 about 500 times, reaching a scale near 450
        // and a span near 900. A zero-wide box never changes its span, so the loops run to their
        // caps.
        while (xarea > view_width && i <= 10000) {
            px_to_km -= 0.3f;
            xarea = (x_point_right - x_point_left) * px_to_km;
            i++;
        }
        i = 0;
        while (xarea < view_width && i <= 10000) {
            px_to_km += 0.3f;
            xarea = (x_point_right - x_point_left) * px_to_km;
            i++;
        }
        i = 0;
        while (yarea > view_height && i <= 10000) {
            py_to_km -= 0.3f;
            yarea = (y_point_bottom - y_point_top) * py_to_km;
            i++;
        }
        i = 0;
        // This loop is capped at 201 steps, so the vertical scale can grow by at most about 60.3
        // here and a tall view may stay partly unfilled.
        while (yarea < view_height && i <= 200) {
            py_to_km += 0.3f;
            yarea = (y_point_bottom - y_point_top) * py_to_km;
            i++;
        }

        // Box edges in pixels; left and top are at most 0 because the box always contains the
        // origin.
        float left = x_point_left * px_to_km;
        float right = x_point_right * px_to_km;
        float top = y_point_top * py_to_km;
        float bottom = y_point_bottom * py_to_km;


        float px = 0.7f;
        // Shrinks everything to 70% about the view centre, leaving a margin around the fitted box.
        canvas.scale(px, px, view_width / 2.0f, view_height / 2.0f);
        float dx = 0;
        float dy = 0;
        // Whichever branch runs, the first point's scaled x is added here and removed again below,
        // so dx ends up as -left. right reaches xarea only when left is 0, which gives the same
        // result. Example: x_point_left -0.5 at scale 450 gives left -225 and dx 225, moving the
        // box's left edge to x 0.
        if (left <= 0) {
            dx = xyList.get(0).x * px_to_km + (0 - left);
        }
        if (right >= xarea) {
            dx = xyList.get(0).x * px_to_km - (right - xarea);
        }
        if (top <= 0) {
            dy = xyList.get(0).y * py_to_km + (0 - top);
        }
        if (bottom >= yarea) {
            dy = xyList.get(0).y * py_to_km - (bottom - yarea);
        }

        // Both branches subtract the first point's scaled x; the sign test does not change the
        // outcome.
        if (xyList.get(0).x * px_to_km > 0) {
            dx -= xyList.get(0).x * px_to_km;
        } else {
            dx += 0 - xyList.get(0).x * px_to_km;
        }

        if (xyList.get(0).y * py_to_km > 0) {
            dy -= xyList.get(0).y * py_to_km;
        } else {
            dy += 0 - xyList.get(0).y * py_to_km;
        }

        // After this shift the box's top-left corner sits at the canvas origin, before the 0.7
        // scale about the centre applies.
        canvas.translate(dx, dy);

        // Rebuilt every frame from the current list, so segments from an earlier data set are not
        // kept.
        path = new Path();
        path.moveTo(xyList.get(0).x * px_to_km, xyList.get(0).y * py_to_km);

        for (int i1 = 0; i1 < xyList.size(); i1++) {
            float x = xyList.get(i1).x * px_to_km;
            float y = xyList.get(i1).y * py_to_km;
            path.lineTo(x, y);
        }
        isDrawPath = true;
        canvas.drawPath(path, line_paint);

        // Start dot on the first stored point and end dot on the last, radius 10, drawn after the
        // line so they sit on top of it.
        canvas.drawCircle(xyList.get(0).x * px_to_km, xyList.get(0).y * py_to_km, 10, start_point_paint);
        canvas.drawCircle(xyList.get(xyList.size() - 1).x * px_to_km,
                          xyList.get(xyList.size() - 1).y * py_to_km, 10, end_point_paint);
    }

    /**
     * Replaces all data: the list and box are cleared first, so a second call does not mix tracks.
     * The list must not be null; an empty list leaves the view blank.
     */
    public void setData(List<LatLng> latLngList) {
        xyList.clear();
        x_point_left = 0;
        x_point_right = 0;
        y_point_top = 0;
        y_point_bottom = 0;
        // The first entry becomes the origin that every offset is measured from.
        LatLng origin = null;
        for (int i = 0; i < latLngList.size(); i++) {
            if (i == 0) {
                origin = new LatLng(latLngList.get(i).getLat(), latLngList.get(i).getLng());
            }

            // around1 differs from the origin only in latitude and around2 only in longitude, so
            // the two distances are the north-south and east-west parts of the point's offset.
            LatLng around1 = new LatLng(latLngList.get(i).getLat(), origin.getLng());
            LatLng around2 = new LatLng(origin.getLat(), latLngList.get(i).getLng());
            float lng_to_lng = calculateLineDistance(origin, around2);
            float lat_to_lat = calculateLineDistance(origin, around1);
            // Distances come back unsigned, so signs are restored here: a smaller longitude gives
            // negative x, a larger latitude gives negative y.
            if (origin.getLng() > around2.getLng()) {
                lng_to_lng = 0 - lng_to_lng;
            }
            if (origin.getLat() < around1.getLat()) {
                lat_to_lat = 0 - lat_to_lat;
            }
            lng_to_lng = lng_to_lng / 1000;
            lat_to_lat = lat_to_lat / 1000;
            // Bounds are reset at the start of each setData call; they
            // start at 0, which keeps the origin inside the box.
            if (x_point_left > lng_to_lng) {
                x_point_left = lng_to_lng;
            }
            if (x_point_right < lng_to_lng) {
                x_point_right = lng_to_lng;
            }
            if (y_point_top > lat_to_lat) {
                y_point_top = lat_to_lat;
            }
            if (y_point_bottom < lat_to_lat) {
                y_point_bottom = lat_to_lat;
            }

            if (x_point_left == x_point_right || y_point_top == y_point_bottom) {
                //横向或纵向跨度为零时不加入该点
                continue;
            } else {
                // The first entry sits at (0, 0) and cannot widen the box, so it is always
                // skipped. Once both spans are non-zero they cannot shrink, so every later point
                // is kept. The first stored point is therefore the first one that gives the box
                // both width and height.
                XY xy = new XY(lng_to_lng, lat_to_lat);
                xyList.add(xy);
            }
        }

        // Requests a redraw so onDraw fits the new box.
        invalidate();
    }

    //计算两坐标点的距离
    public static float calculateLineDistance(LatLng fromLatLng, LatLng toLatLng) {
        // A null endpoint yields 0 instead of throwing.
        if (fromLatLng == null || toLatLng == null) {
            return 0;
        }
        double distance = 0;
        try {
            double x1 = fromLatLng.getLng();
            double y1 = fromLatLng.getLat();
            double x2 = toLatLng.getLng();
            double y2 = toLatLng.getLat();

            // Every angle is scaled by the same factor before sin and cos, and the results form
            // one unit vector (x, y, z) per point.
            double lon1 = x1 * 0.01745329251994329;
            double lat1 = y1 * 0.01745329251994329;
            double lon2 = x2 * 0.01745329251994329;
            double lat2 = y2 * 0.01745329251994329;
            double cosLon1 = Math.cos(lon1);
            double sinLon1 = Math.sin(lon1);
            double cosLat1 = Math.cos(lat1);
            double sinLat1 = Math.sin(lat1);
            double cosLon2 = Math.cos(lon2);
            double sinLon2 = Math.sin(lon2);
            double cosLat2 = Math.cos(lat2);
            double sinLat2 = Math.sin(lat2);
            double[] x = {cosLon1 * cosLat1, cosLat1 * sinLon1, sinLat1};
            double[] y = {cosLon2 * cosLat2, cosLat2 * sinLon2, sinLat2};
            // The straight chord between the two unit vectors, halved and passed through asin,
            // gives half the central angle, and the constant turns that angle into the returned
            // distance; equal points give 0.
            distance = Math.asin(Math.sqrt((x[0] - y[0]) * (x[0] - y[0]) +
                                                   (x[1] - y[1]) * (x[1] - y[1]) +
                                                   (x[2] - y[2]) * (x[2] - y[2])) / 2) * 1.27420015798544E7;
        } catch (Throwable throwable) {
            // Any failure is printed and reported as distance 0.
            throwable.printStackTrace();
            return 0;
        }
        return (float) distance;
    }

    /**
     * Holder for one projected point in the units setData produces.
     */
    public static class XY {
        float x;
        float y;

        public XY() {
        }

        public XY(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Lets callers check whether onDraw has drawn a path with data yet.
     */
    public boolean isDrawPath() {
        return isDrawPath;
    }
}
