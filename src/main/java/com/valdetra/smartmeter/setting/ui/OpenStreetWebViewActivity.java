/*
 * Shows a recorded ride, read from a file path, on a web map plus an altitude line chart. start
 * passes the path as an extra. initView binds the views, calls parserRecordData with that path and
 * then initWebView. afterParserRecordData loads the asset page and redraws the chart from
 * mRecordList, whose points use driving time on x and altitude on y.
 */
package com.valdetra.smartmeter.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.base.BaseWebViewActivity;
import com.valdetra.smartmeter.data.util.MapDataChartUtil;
import com.valdetra.smartmeter.protocol.bean.CycleRecordBean;
import com.valdetra.smartmeter.utils.StringUtils;

import java.util.ArrayList;

/*
 * Description:开源地图显示
 */
public class OpenStreetWebViewActivity extends BaseWebViewActivity {
    LineChart chartAltitude;

    /**
     * An empty or null path starts nothing, so the screen never opens without a record file.
     */
    public static void start(Context context, String recordFilePath) {
        if(StringUtils.isEmpty(recordFilePath)){
            return;
        }
        Intent intent = new Intent(context, OpenStreetWebViewActivity.class);
        intent.putExtra("RecordFilePath", recordFilePath);
        context.startActivity(intent);
    }

    @Override
    public int contentViewId() {
        return R.layout.activity_open_street_web_view;
    }

    @Override
    public void initView() {
        // The path stays null when the extra is absent and is passed to parserRecordData as it is.
        String path = null;
        if (getIntent().hasExtra("RecordFilePath")) {
            path = getIntent().getStringExtra("RecordFilePath");
        }

        frameLayout = findViewById(R.id.framelayout_webview_detail);
        progressBar = findViewById(R.id.progressbar_web);
        webView = findViewById(R.id.webView);
        chartAltitude = findViewById(R.id.chart_leaflet_altitude);

        parserRecordData(mContext, path);

        initWebView();
    }

    @Override
    public void afterParserRecordData() {
        setLoadAssetUrl(true);
        setWebViewClient(null);

        setThird();

        refreshCharView();

    }

    private void refreshCharView() {
        // The chart is hidden when there are no records at all.
        if(mRecordList == null || mRecordList.isEmpty()){
            chartAltitude.setVisibility(View.GONE);
            return;
        }
        chartAltitude.setVisibility(View.VISIBLE);

        ArrayList<Entry> values = new ArrayList<Entry>();
        // Both bounds start at 0, so the range always includes 0. Altitudes from 120 to 150 give a
        // range of 0 to 150, and only negative values lower the minimum.
        float altitudeMax = 0;
        float altitudeMin = 0;
        for (int i = 0, count = mRecordList.size(); i < count; i++) {
            CycleRecordBean bean = mRecordList.get(i);
            if(bean == null){
                continue;
            }
            if(bean.getAltitude() == null){
                continue;
            }
            // intValue drops the fraction, so 12.7 is plotted as 12.
            float altitude = bean.getAltitude().intValue();
            if(altitudeMax < altitude){
                altitudeMax = altitude;
            }
            if(altitudeMin > altitude){
                altitudeMin = altitude;
            }
            values.add(new Entry((float)bean.getDrivingTime(), altitude));
        }
        // 高度全部相同时放大上限，避免图表压成一条线
        if(altitudeMax == altitudeMin && altitudeMax > 0){
            altitudeMax = altitudeMax + (altitudeMax / 10 * 2);
        }
        // If every bean or altitude was null, the chart stays visible but gets no data.
        if(values.isEmpty()){
            return;
        }
        MapDataChartUtil.Companion.initChartData(chartAltitude, altitudeMax, altitudeMin, getString(R.string.km_en), false, false);

        MapDataChartUtil.Companion.setData(
                chartAltitude
                , values
                , getResources().getColor(R.color.blue_map_90)
                , getResources().getColor(R.color.blue_map_90)
                , getResources().getDrawable(R.drawable.bg_gradient_blue_map, null)
        );
    }

    @Override
    public String getLatLngJson() {
        // Returns null; this screen's map data comes from the parsed record file.
        return null;
    }
}
