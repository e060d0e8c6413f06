/*
 * Opens a URL in a WebView below a title bar. start passes an optional title and URL as extras.
 * initView sets the title, applies the WebSettings, and installs a WebViewClient that sorts links
 * by scheme. It then adds a random query parameter, loads the page, exposes JsInterface as
 * "AndroidWebView", and installs one WebChromeClient for progress, page title and location
 * prompts. The lifecycle methods forward pause and resume to the WebView, the back key walks its
 * history first, and onDestroy detaches and destroys it.
 */
package com.valdetra.smartmeter.setting.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.base.BaseActivity;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

/*
 * A page with a title bar and a browser.
 */
public class WebDetailActivity extends BaseActivity {

    FrameLayout frameLayout;
    ProgressBar progressBar;
    WebView webView;
    ImageView imgBack;
    String mTitle;

    /**
     * Empty values are left out of the intent, so initView falls back to a blank title and no URL
     * load.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebDetailActivity.class);
        if (!StringUtils.isEmpty(title)) {
            intent.putExtra("WebTitle", title);
        }
        if (!StringUtils.isEmpty(url)) {
            intent.putExtra("WebDetailUrl", url);
        }
        context.startActivity(intent);
    }

    @Override
    public int contentViewId() {
        return R.layout.activity_web_detail;
    }

    @Override
    public void initView() {
        frameLayout = findViewById(R.id.web_frame);
        progressBar = findViewById(R.id.progressbar_web);
        webView = findViewById(R.id.webView);
        imgBack = findViewById(R.id.img_title_back);
        final TextView tv = findViewById(R.id.title_name);
        tv.setText("");
        // A passed title is fixed; without one, onReceivedTitle fills the title bar from the page.
        if (getIntent().hasExtra("WebTitle")) {
            mTitle = getIntent().getStringExtra("WebTitle");
            if (!StringUtils.isEmpty(mTitle)) {
                tv.setText(mTitle);
            }
        }
        String url = "";
        if (getIntent().hasExtra("WebDetailUrl")) {
            url = getIntent().getStringExtra("WebDetailUrl");
        }
        getWebSetting();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("yan", " WebDetailActivity   url: "+url);
                try {
                    Uri uri = Uri.parse(url);
                    //根据uri.getSchem() 的属性不同分别进行处理，设置对应的事件
                    if (uri.getScheme().equals("js")) {

                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown at each page start and hidden at each finish, whatever happened
                // in between.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors are only logged, and the page stays as the WebView left it.
                LogUtil.e("---onReceivedError--"+error.getErrorCode()+"  "+error.getDescription());
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtil.e("---onReceivedHttpError--"+errorResponse.toString());
            }


        });
        // With no URL, nothing is loaded and the page stays blank.
        if (!StringUtils.isEmpty(url)) {
            // 随机参数，避免读取缓存页面
            int a = (int) (Math.random() * 1000);
            if (url.contains("?")) {
                url += "&a=" + a;
            }else{
                url += "?a=" + a;
            }
            Log.i("qm", "链接地址：" + url);
            webView.loadUrl(url);
        }
        webView.setVerticalScrollbarOverlay(true);
        // Pages can reach JsInterface as the JavaScript object AndroidWebView; its only method,
        // getImageData, does nothing.
        webView.addJavascriptInterface(new JsInterface(WebDetailActivity.this), "AndroidWebView");

        // One chrome client for progress, title and the location prompt: a WebView keeps only one.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The WebView reports progress from 0 to 100, so this check passes every value on
                // to the bar.
                if (progress <= 100) {
                    progressBar.setProgress(progress);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title is read from the current history item rather than from the title
                // argument, and it is used only when no title was passed in.
                WebHistoryItem item = webView.copyBackForwardList().getCurrentItem();
                if (item != null) {
                    if(StringUtils.isEmpty(mTitle)) {
                        tv.setText(item.getTitle());
                    }
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // The dialog shows only the requesting origin. OK grants access and Cancel or
                // dismissal denies it; each path calls the callback once, with retain false, so
                // the choice is not remembered for the next request.
                new AlertDialog.Builder(WebDetailActivity.this)
                        .setMessage(origin)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding resume and pause lets the WebView pause and resume its own work along with
        // the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private android.webkit.WebSettings getWebSetting() {
        android.webkit.WebSettings set = webView.getSettings();
        // 允许 https 页面加载 http 资源（兼容模式）
        set.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //启用JS脚本
        set.setJavaScriptEnabled(true);
        // 缓存模式设置为默认，根据 cache-control 决定是否从网络上去取数据。
        set.setCacheMode(WebSettings.LOAD_DEFAULT);
        set.setBlockNetworkImage(false);
        set.setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK); //设置 缓存模式
        // 开启 DOM storage API 功能
        set.setDomStorageEnabled(true);
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);//设置页面可扩大
        set.setUseWideViewPort(true);//设置webview推荐使用的窗口
        set.setPluginState(android.webkit.WebSettings.PluginState.ON);//设置可以运行支持Plugin插件
        set.setDisplayZoomControls(false);//设置是否使用webview内置的缩放组件
        set.setAllowFileAccess(true);		//设置可以访问文件
        set.setJavaScriptCanOpenWindowsAutomatically(true);//设置支持打开新窗口
        set.setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        set.setGeolocationEnabled(true);
        // Location permission data is stored in the app's private "database" directory, which
        // getDir creates if needed.
        set.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        set.setDomStorageEnabled(true);
        set.setLoadsImagesAutomatically(true);
        set.setDefaultTextEncodingName("utf-8");
        return set;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history and closes the activity only once no
        // earlier page is left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Holds the activity context but does not use it; getImageData has an empty body.
     */
    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void getImageData(String base64Data) {

        }
    }

    @Override
    protected void onDestroy() {
        // The steps run in order: blank the page, clear the history, detach the view from its
        // parent, then destroy it. The cast assumes the WebView's parent is a ViewGroup.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.setTag(null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
