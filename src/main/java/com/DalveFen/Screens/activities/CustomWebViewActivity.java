/*
 * Shows one web page in a WebView under a title bar with a back arrow. The page URL and the title
 * come from the launching intent's extras, with a built-in URL used when none is supplied. A
 * loading indicator is shown once loading starts, and the nested client hides it when the page is
 * drawn or finished. Each resume logs a screen-view analytics event named after the title.
 */
package com.DalveFen.Screens.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CustomWebViewActivity extends Activity implements View.OnClickListener {

    /**
     * The URL is replaced only by a non-empty KEY_WEB_URL extra, and the title stays "" only when
     * the intent carries no extras at all.
     */
    private String url = "https://vehicle-app.example", title = "";
    private ActivityIndicator activityIndicator;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_web_view);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        activityIndicator = new ActivityIndicator(this);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String url1 = b.getString("KEY_WEB_URL");
            // This is assigned even when the key is absent, so an intent with extras but no
            // KEY_TITLE leaves the title null.
            title = b.getString("KEY_TITLE");
            // isEmpty treats null and "" alike, so an extra of "" keeps the default URL.
            if (!TextUtils.isEmpty(url1)) url = url1;
        }
        // This must run after the extras are read, because it loads the URL and sets the title
        // text.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This fires on every resume, so returning from the background logs another screen view.
        recordScreenView();
    }

    private void recordScreenView() {
        String screenName = title;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void initView() {

        TextView txtWebViewTitle = findViewById(R.id.txtWebViewTitle);
        ImageView imgBack = findViewById(R.id.imgBack);
        WebView webView = findViewById(R.id.webView);

        Typeface myriadProRegularTypeface = Utility.getMyriadProRegular(getApplicationContext());

        txtWebViewTitle.setTypeface(myriadProRegularTypeface);

        imgBack.setOnClickListener(this);

        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading is asynchronous, so the indicator shown below is still visible when MyBrowser's
        // callbacks arrive.
        webView.loadUrl(url);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        txtWebViewTitle.setText(title);
        activityIndicator.showWithMessage(R.string.msg_loading);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            onBackPressed();
        }
    }

    /**
     * Keeps link navigation inside this WebView and hides the loading indicator once a page shows.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the link here stops WebView from handing it to another
            // app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Either callback can close the indicator, so whichever fires first hides it.
            activityIndicator.dismiss();
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            activityIndicator.dismiss();
        }
    }
}
