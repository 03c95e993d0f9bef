/*
 * Loads a fixed terms page into a WebView, with the title taken from a string resource. JavaScript
 * is left at the WebView default. The back arrow and Decline share one branch through the back
 * dispatcher. Accept opens TouchScreen only on API 23 or later, and older devices get a toast
 * instead. A loading indicator shown before the load is hidden by the nested client's page
 * callbacks. Each resume logs a screen view.
 */
package com.DalveFen.Screens.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Web view screen showing the terms and conditions, with accept and decline buttons.
 */
public class CustomWebViewTouchActivity extends AppCompatActivity implements View.OnClickListener {

    private final String title = "";
    private ActivityIndicator activityIndicator;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_web_view_touch);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        activityIndicator = new ActivityIndicator(this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView();
    }

    private void recordScreenView() {
        // getResourceName returns the full identifier in package:type/entry form, not the
        // translated text, so the logged name stays the same in every locale.
        String screenName = this.getResources().getResourceName(R.string.txt_terms_conditions);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void initView() {

        TextView txtWebViewTitle = findViewById(R.id.txtWebViewTitle);
        ImageView imgBack = findViewById(R.id.imgBack);
        WebView webView = findViewById(R.id.webView);
        Button btnDecline = findViewById(R.id.btnDecline);
        Button btnAccept = findViewById(R.id.btnAccept);

        Typeface myriadProRegularTypeface = Utility.getMyriadProRegular(getApplicationContext());

        txtWebViewTitle.setTypeface(myriadProRegularTypeface);
        btnDecline.setTypeface(myriadProRegularTypeface);
        btnAccept.setTypeface(myriadProRegularTypeface);

        imgBack.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnDecline.setOnClickListener(this);

        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setLoadsImagesAutomatically(true);

        txtWebViewTitle.setText(getResources().getString(R.string.txt_terms_conditions));
        // The indicator is shown before loadUrl so that it exists when onPageCommitVisible or
        // onPageFinished dismisses it.
        activityIndicator.showWithMessage(R.string.msg_loading);
        webView.loadUrl("https://vehicle-app.example/api/v4/terms_and_conditions.html");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // imgBack falls through into btnDecline, so both leave the screen the same way.
            case R.id.imgBack:
            case R.id.btnDecline:
                // Going through the dispatcher lets any registered back callbacks run before the
                // default finish.
                getOnBackPressedDispatcher().onBackPressed();
                break;

            case R.id.btnAccept:
                // VERSION_CODES.M is API 23, and devices below it stay on this screen and only see
                // the your_device message.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // No extras are attached, so TouchScreen gets nothing from this screen.
                    Intent i = new Intent(getApplicationContext(), TouchScreen.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.your_device), Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Loads every clicked link in this same WebView and closes the indicator once the page is
     * visible or loaded.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading here keeps links from opening in an outside browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Called again after onPageCommitVisible, so dismiss may be reached twice for one
            // page.
            activityIndicator.dismiss();
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            activityIndicator.dismiss();
        }
    }
}
