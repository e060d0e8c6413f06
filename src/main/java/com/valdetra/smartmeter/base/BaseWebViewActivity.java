/*
 * Shows a ride's route in a WebView map. The route comes from a record file, which
 * parserRecordData reads into mRecordList on a pool thread, or from the subclass. setWebViewClient
 * turns it into a JSON array of in-range points and keeps it in mRouteJson. setThird then loads
 * the bundled page, which gets the route by script once loading ends, or the embed page, whose URL
 * carries the route's bounding box. Both paths read mRouteJson, so setWebViewClient must run
 * before setThird.
 */
package com.valdetra.smartmeter.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.valdetra.smartmeter.protocol.bean.CycleRecordBean;
import com.valdetra.smartmeter.protocol.parser.PullRecordDataParser;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;
import com.valdetra.smartmeter.utils.ThreadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base for screens that show a route on a web map. Subclasses set webView (and frameLayout,
 * progressBar where their layout has them), then: initWebView, setLoadAssetUrl, setWebViewClient
 * with the route, setThird to load the map. The route is a JSON array of {"Lat", "Lng"}.
 * With setLoadAssetUrl(true) the bundled page MAP_ASSET_URL draws it through its JavaScript
 * function showRoute(route); with false the OpenStreetMap embed page shows the route's area.
 */
public abstract class BaseWebViewActivity extends BaseActivity {

    /**
     * Compared by exact text in onPageFinished, so the loaded URL must match this string for the
     * route to be drawn.
     */
    private static final String MAP_ASSET_URL = "file:///android_asset/osm_route.html";
    private static final String EMBED_MAP_URL = "https://www.openstreetmap.org/export/embed.html";

    public WebView webView;
    public FrameLayout frameLayout;
    public ProgressBar progressBar;
    /**
     * The ride's points, from parserRecordData or set by the subclass.
     */
    public ArrayList<CycleRecordBean> mRecordList;

    /**
     * False until setLoadAssetUrl is called, so the embed page is the default.
     */
    private boolean mLoadAssetUrl;
    /**
     * Null until setWebViewClient runs; getEmbedMapUrl then treats it as an empty route.
     */
    private String mRouteJson;

    /**
     * The route as the JSON array above, or null to use mRecordList.
     */
    public abstract String getLatLngJson();

    /**
     * Runs on the main thread once parserRecordData has read the record file.
     */
    public void afterParserRecordData() {
    }

    /**
     * Reads the record file at path into mRecordList off the main thread, then calls
     * afterParserRecordData; a missing file leaves mRecordList null.
     */
    public void parserRecordData(Context context, final String path) {
        // The callback is posted back in every case, so afterParserRecordData runs even when the
        // path is empty or the read failed.
        ThreadManager.getShortPool().execute(() -> {
            if (!StringUtils.isEmpty(path)) {
                try (InputStream in = new FileInputStream(path)) {
                    // On an IOException mRecordList keeps whatever it held before;
                    // try-with-resources closes the stream either way.
                    mRecordList = PullRecordDataParser.getInstance().paraser(in);
                } catch (IOException e) {
                    LogUtil.e("--BaseWebViewActivity--record not read: " + path + " " + e.getMessage());
                }
            }
            runOnUiThread(this::afterParserRecordData);
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the bundled page's showRoute call made in onPageFinished.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // The bar hides at 100 and shows again when a later load reports less.
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void setLoadAssetUrl(boolean loadAssetUrl) {
        mLoadAssetUrl = loadAssetUrl;
    }

    /**
     * Takes the route to show: these points, else getLatLngJson, else mRecordList.
     */
    public void setWebViewClient(ArrayList<CycleRecordBean> recordList) {
        // Example: a list of two valid points gives their two-object JSON; a null list with
        // getLatLngJson returning null falls back to mRecordList, and if that is null too the
        // route is "[]".
        mRouteJson = recordList != null ? toLatLngJson(recordList) : getLatLngJson();
        if (mRouteJson == null) {
            mRouteJson = toLatLngJson(mRecordList);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the bundled page defines showRoute, so other pages are skipped; the JSON
                // array text is itself a valid JavaScript array literal, so it can be spliced in
                // as is.
                if (MAP_ASSET_URL.equals(url)) {
                    view.evaluateJavascript("showRoute(" + mRouteJson + ")", null);
                }
            }
        });
    }

    /**
     * Loads the map page for the route.
     */
    public void setThird() {
        webView.loadUrl(mLoadAssetUrl ? MAP_ASSET_URL : getEmbedMapUrl());
    }

    public void setFrameLayoutVisiable(int visibility) {
        if (frameLayout != null) {
            frameLayout.setVisibility(visibility);
        }
    }

    /**
     * Pads the view down by the status bar's height, for a title bar that the hidden map no longer
     * sits under.
     */
    public void setLinearViewHeightByView(View view) {
        // The height comes from the platform's dimen resource; when that is absent the shift is 0
        // and the view only gets its own values back.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only fixed heights grow: MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 are skipped.
        // Example: a 48px bar with a 24px status bar becomes 72px, and the extra 24px of top
        // padding keeps its content below the status bar.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Points without a fix (out of the degree ranges, as the 1000.0 default) are left out.
     */
    private static String toLatLngJson(List<CycleRecordBean> recordList) {
        JSONArray array = new JSONArray();
        if (recordList != null) {
            try {
                for (CycleRecordBean bean : recordList) {
                    // Example: a point at (1000.0, 1000.0) fails both tests and is dropped, while
                    // (31.2, 121.5) is kept.
                    if (bean != null && Math.abs(bean.getLatitude()) <= 90 && Math.abs(bean.getLongitude()) <= 180) {
                        array.put(new JSONObject().put("Lat", bean.getLatitude()).put("Lng", bean.getLongitude()));
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("--BaseWebViewActivity--" + e.getMessage());
            }
        }
        return array.toString();
    }

    /**
     * The embed page framed on the route's bounds, with a marker at its start.
     */
    private String getEmbedMapUrl() {
        try {
            // A null route reads as empty, and an empty route returns the bare page with its
            // default view.
            JSONArray array = new JSONArray(mRouteJson == null ? "[]" : mRouteJson);
            if (array.length() == 0) {
                return EMBED_MAP_URL;
            }
            // The bounds start at the opposite extremes, so the first point sets all four.
            // Example: points (10, 20) and (12, 18) give bbox 18,10,20,12, in west, south, east,
            // north order.
            double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
            for (int i = 0; i < array.length(); i++) {
                JSONObject point = array.getJSONObject(i);
                minLat = Math.min(minLat, point.getDouble("Lat"));
                maxLat = Math.max(maxLat, point.getDouble("Lat"));
                minLng = Math.min(minLng, point.getDouble("Lng"));
                maxLng = Math.max(maxLng, point.getDouble("Lng"));
            }
            // The marker sits on the first point, where the route starts.
            JSONObject start = array.getJSONObject(0);
            // Locale.ROOT keeps a dot as the decimal mark; a comma from the user's locale would
            // run into the commas that split the bbox values. %f writes six decimals.
            return String.format(Locale.ROOT, "%s?bbox=%f,%f,%f,%f&layer=mapnik&marker=%f,%f", EMBED_MAP_URL,
                    minLng, minLat, maxLng, maxLat, start.getDouble("Lat"), start.getDouble("Lng"));
        } catch (JSONException e) {
            return EMBED_MAP_URL;
        }
    }
}
