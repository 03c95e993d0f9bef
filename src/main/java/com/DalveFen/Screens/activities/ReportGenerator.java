/*
 * Shows a downloaded PDF report for a vehicle and lets the user send it by email or share it.
 * onCreate reads the report type, vehicle name, inspection id and form name from the intent
 * extras. initView then picks one of four download routines by report type, either at once or, on
 * versions below Android 13, possibly later from onRequestPermissionsResult after a storage
 * permission request. Each routine builds a URL from the session's vehicle id, device id and OAuth
 * token, downloads a .pdf through RequestMaker, and on success hands the file URI to loadPdf,
 * which stores it in uri and renders it. The email and share buttons send that stored uri as a PDF
 * attachment.
 */
package com.DalveFen.Screens.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.DalveFen.Screens.BaseActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.interfaces.OnFileDownloadCallback;
import com.DalveFen.Screens.interfaces.OnInspectionFileDownloadCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.securities.PermissionUtil;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Implements every PDFView listener interface so loadPdf can pass this activity for each callback;
 * all of those callbacks are empty here.
 */
public class ReportGenerator extends BaseActivity implements View.OnClickListener, OnDrawListener, OnLoadCompleteListener,
        OnPageChangeListener, OnPageScrollListener, OnErrorListener, OnPageErrorListener, OnRenderListener, OnTapListener {
    /**
     * Report type values matched case-insensitively against the KEY_REPORT_TYPE extra, both in
     * initView and in onRequestPermissionsResult.
     */
    public static final String SERVICE_HISTORY_REPORT = "SERVICE_HISTORY_REPORT";
    public static final String SPEND_ANALYSIS_REPORT = "SPEND_ANALYSIS_REPORT";
    public static final String WORK_REPORT = "WorkOrderReport";
    public static final String INSPECTION_REPORT = "INSPECTION_REPORT";

    /**
     * Kept only when the intent carries no extras at all; when extras exist it is overwritten by
     * the KEY_REPORT_TYPE value, even if that key is absent.
     */
    private String reportType = SPEND_ANALYSIS_REPORT;
    /**
     * inspectionId decides in onCreate which send button is shown and is passed into the
     * inspection and work order PDF URLs; inspectionFormName prefixes the subject and the file
     * name for those two types.
     */
    private String inspectionId, inspectionFormName;
    private RequestMaker requestMaker;
    /**
     * subject is set before each download starts and is read only by the email button; the share
     * button builds its own subject.
     */
    private String vehicleName, subject;
    private ActivityIndicator activityIndicator;
    private SessionManager sessionManager;

    /**
     * Set only by loadPdf after a successful download; until then both send buttons put a null
     * stream extra in their intent.
     */
    private Uri uri;
    /**
     * Constructed in initView with pdfView; used here only to show the permission-not-granted
     * snackbar.
     */
    private PermissionUtil permissionUtil;
    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView txtActivityTitle, txtVehicleName;
    private PDFView pdfView;
    byte[] data = new byte[] {
            0
    };
    private ImageButton imgBtnEmail, imgShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_generator);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        requestMaker = RequestMaker.getInstance();
        sessionManager = SessionManager.getInstance();
        activityIndicator = new ActivityIndicator(ReportGenerator.this);
        // getExtras returns null when the intent has no extras, in which case every field keeps
        // its default and reportType stays SPEND_ANALYSIS_REPORT.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            reportType = extras.getString("KEY_REPORT_TYPE");
            vehicleName = extras.getString("KEY_VEHICLE_NAME");
            inspectionId = extras.getString("KEY_INSPECTION_ID");
            inspectionFormName = extras.getString("INSPECTION_FORM_NAME");
        }
        initView();
        // Runs after initView, so this overrides the INVISIBLE state initView gave the email
        // button. A missing or empty inspectionId shows the email button, anything else shows the
        // share button; the download callbacks change these again when they finish.
        if(TextUtils.isEmpty(inspectionId)){
            imgShare.setVisibility(View.GONE);
            imgBtnEmail.setVisibility(View.VISIBLE);
        }
        else {
            imgShare.setVisibility(View.VISIBLE);
            imgBtnEmail.setVisibility(View.GONE);
        }
    }

    /**
     * Every callback is empty; the listener exists only to be registered in onResume and removed
     * in onPause.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {

        }

        @Override
        public void onResponse(String requestName, String response, Map<String, Object> params) {

        }

        @Override
        public void onError(String requestName, Exception ex, Map<String, Object> params) {

        }
    };


    protected void onResume() {
        super.onResume();
        // Registration here pairs with removal in onPause, so this listener is attached to the
        // shared RequestMaker only while the screen is in the foreground.
        requestMaker.setRequestListener(onRequestListener);
        recordScreenView();
    }

    @Override
    public void recordScreenView() {
        String screenName = getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        requestMaker.removeRequestListener(onRequestListener);

    }


    @Override
    public void initView() {
        imgBtnEmail = findViewById(R.id.imgBtnEmail);
        imgShare = findViewById(R.id.imgShare);
        txtActivityTitle = findViewById(R.id.txtActivityTitle);
        txtVehicleName = findViewById(R.id.txtVehicleName);
        ImageView imgBack = findViewById(R.id.imgBack);
        pdfView = findViewById(R.id.pdfView);
        Typeface tfROBOTOCONDENSEDREGULAR = Utility.getMyriadProRegular(this.getApplicationContext());
        txtActivityTitle.setTypeface(tfROBOTOCONDENSEDREGULAR);
        txtVehicleName.setTypeface(tfROBOTOCONDENSEDREGULAR);
        permissionUtil = new PermissionUtil(ReportGenerator.this, pdfView);
        imgBack.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgBtnEmail.setOnClickListener(this);
        // INVISIBLE keeps the button's layout space while it is hidden; the download callbacks
        // later make it VISIBLE on success or GONE on failure.
        imgBtnEmail.setVisibility(View.INVISIBLE);
        // On Android 13 (TIRAMISU) and above the report is loaded without any storage permission
        // step; earlier versions go through the WRITE_EXTERNAL_STORAGE check first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if (reportType.equalsIgnoreCase(SERVICE_HISTORY_REPORT)) {
                txtActivityTitle.setText(R.string.service_history_report);
                subject = getResources().getString(R.string.service_history_report_of_vehicle) + vehicleName;
                generateServiceHistoryReport();
            } else if (reportType.equalsIgnoreCase(SPEND_ANALYSIS_REPORT)) {
                txtActivityTitle.setText(R.string.spend_analysis_report);
                subject = getResources().getString(R.string.spend_analysis_report_of_vehicle) + vehicleName;
                generateSpendAnalysisReport();
            }
            else if(reportType.equalsIgnoreCase(INSPECTION_REPORT)){
                txtActivityTitle.setText(R.string.inspection_history_report);
                // Example: inspectionFormName "Daily Check" and vehicleName "Truck 7" give "Daily
                // Check- Truck 7"; a null part is concatenated as the text null.
                subject = inspectionFormName +"- "+vehicleName;
                inspectionSharePdf();
            }
            else if(reportType.equalsIgnoreCase(WORK_REPORT)){
                // This branch sets a literal title, while onRequestPermissionsResult uses
                // R.string.work_report for the same report type.
                txtActivityTitle.setText("Work Report");
                subject = inspectionFormName +"- "+vehicleName;
                workOrderSharePdf();
            }

        } else {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // When hasPermissions returns true, a request with code 2 is made and the report
            // starts only from onRequestPermissionsResult; when it returns false the report starts
            // here directly.
            if (hasPermissions(permissions)) {
                ActivityCompat.requestPermissions(ReportGenerator.this, permissions, 2);
            } else {
                if (reportType.equalsIgnoreCase(SERVICE_HISTORY_REPORT)) {
                    txtActivityTitle.setText(R.string.service_history_report);
                    subject = getResources().getString(R.string.service_history_report_of_vehicle) + vehicleName;
                    generateServiceHistoryReport();
                } else if (reportType.equalsIgnoreCase(SPEND_ANALYSIS_REPORT)) {
                    txtActivityTitle.setText(R.string.spend_analysis_report);
                    subject = getResources().getString(R.string.spend_analysis_report_of_vehicle) + vehicleName;
                    generateSpendAnalysisReport();
                }else if(reportType.equalsIgnoreCase(INSPECTION_REPORT)){
                    txtActivityTitle.setText(R.string.inspection_history_report);
                    subject = inspectionFormName +"- "+vehicleName;
                    inspectionSharePdf();
                }
                else if(reportType.equalsIgnoreCase(WORK_REPORT)){
                    txtActivityTitle.setText("Work Report");
                    subject = inspectionFormName +"- "+vehicleName;
                    workOrderSharePdf();
                }
            }
        }
        // Set after the whole branch, so it runs on every path, including when the report is still
        // waiting for a permission result.
        txtVehicleName.setText(vehicleName);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                if (reportType.equalsIgnoreCase(SERVICE_HISTORY_REPORT)) {
                    txtActivityTitle.setText(R.string.service_history_report);
                    subject = getResources().getString(R.string.service_history_report_of_vehicle) + vehicleName;
                    generateServiceHistoryReport();
                } else if (reportType.equalsIgnoreCase(SPEND_ANALYSIS_REPORT)) {
                    txtActivityTitle.setText(R.string.spend_analysis_report);
                    subject = getResources().getString(R.string.spend_analysis_report_of_vehicle) + vehicleName;
                    generateSpendAnalysisReport();
                }
                else if(reportType.equalsIgnoreCase(INSPECTION_REPORT)){
                    txtActivityTitle.setText(R.string.inspection_history_report);
                    subject = inspectionFormName +"- "+vehicleName;
                    inspectionSharePdf();
                }
                else if(reportType.equalsIgnoreCase(WORK_REPORT)){
                    txtActivityTitle.setText(R.string.work_report);
                    subject = inspectionFormName +"- "+vehicleName;
                    workOrderSharePdf();
                }
            }
            else {
                permissionUtil.showSnackBarWithAction(getResources().getString(R.string.permission_not_granted));
            }
        }
        else if (requestCode == 2) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (reportType.equalsIgnoreCase(SERVICE_HISTORY_REPORT)) {
                    txtActivityTitle.setText(R.string.service_history_report);
                    subject = getResources().getString(R.string.service_history_report_of_vehicle) + vehicleName;
                    generateServiceHistoryReport();
                } else if (reportType.equalsIgnoreCase(SPEND_ANALYSIS_REPORT)) {
                    txtActivityTitle.setText(R.string.spend_analysis_report);
                    subject = getResources().getString(R.string.spend_analysis_report_of_vehicle) + vehicleName;
                    generateSpendAnalysisReport();
                }
                else if(reportType.equalsIgnoreCase(INSPECTION_REPORT)){
                    txtActivityTitle.setText(R.string.inspection_history_report);
                    subject =inspectionFormName +"- "+vehicleName;
                    inspectionSharePdf();
                }
                else if(reportType.equalsIgnoreCase(WORK_REPORT)){
                    txtActivityTitle.setText(R.string.work_report);
                    subject = inspectionFormName +"- "+vehicleName;
                    workOrderSharePdf();
                }
            } else {
                permissionUtil.showSnackBarWithAction(getResources().getString(R.string.permission_not_granted));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initTabBar() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            getOnBackPressedDispatcher().onBackPressed();
            // Passing 0 for both animations suppresses the transition after the back dispatch.
            overridePendingTransition(0,0);
        } else if (id == R.id.imgShare) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("application/pdf");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{sessionManager.getUserEmail()});
            // Rebuilt from the form and vehicle names instead of read from subject; for inspection
            // and work reports the two strings are the same.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, inspectionFormName +"- "+vehicleName);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sendIntent);
        } else if (id == R.id.imgBtnEmail) {
            Intent sendInte = new Intent(Intent.ACTION_SEND);
            sendInte.setType("application/pdf");
            sendInte.putExtra(Intent.EXTRA_EMAIL, new String[]{sessionManager.getUserEmail()});
            sendInte.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendInte.putExtra(Intent.EXTRA_TEXT, "");
            sendInte.putExtra(Intent.EXTRA_STREAM, uri);
            sendInte.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sendInte);
        }
    }

    /**
     * Does nothing, not even showing the indicator, when the session OAuth token is not valid.
     * Otherwise the indicator stays up until the download callback, which shows the email button
     * and renders the file on success, or sets the button to GONE on failure.
     */
    private void generateServiceHistoryReport() {
        if (sessionManager.isOAuthTokenValid()) {
            activityIndicator.show();
            imgBtnEmail.setVisibility(View.INVISIBLE);
            final String token = sessionManager.getOAuthToken(false);
            String url = UrlHandler.getServiceHistoryReportUrl(sessionManager.getVehicleId(), sessionManager.getDeviceId(),
                    token);
            // The saved file is named from R.string.history_report with a .pdf extension.
            requestMaker.downloadFile(
                    url,
                    getResources().getString(R.string.history_report),
                    ".pdf",
                    new OnFileDownloadCallback() {
                        @Override
                        public void onCompleted(byte[] responeBytes, Uri outputFileUri, boolean status) {
                            activityIndicator.dismiss();
                            if (status == true) {
                                imgBtnEmail.setVisibility(View.VISIBLE);
                                loadPdf(outputFileUri);
                            } else {
                                imgBtnEmail.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as the other reports, but it passes inspectionId into the URL and, on success,
     * shows the share button instead of the email button; on failure only the share button is
     * removed. The file name has no space after the dash, so "Daily Check" and "Truck 7" give
     * "Daily Check-Truck 7" plus .pdf.
     */
    private void inspectionSharePdf() {
        if (sessionManager.isOAuthTokenValid()) {
            activityIndicator.show();
            imgBtnEmail.setVisibility(View.INVISIBLE);
            final String token = sessionManager.getOAuthToken(false);
            String url = UrlHandler.getInspectionPdf(sessionManager.getVehicleId(), sessionManager.getDeviceId(),
                    token, inspectionId);
            requestMaker.downloadFile(
                    url,
                    inspectionFormName +"-"+vehicleName,
                    ".pdf",
                    new OnInspectionFileDownloadCallback() {
                        @Override
                        public void onCompleted(byte[] responeBytes, Uri outputFileUri, boolean status) {
                            activityIndicator.dismiss();
                            if (status == true) {
                                imgBtnEmail.setVisibility(View.GONE);
                                imgShare.setVisibility(View.VISIBLE);
                                loadPdf(outputFileUri);
                            } else {
                                imgShare.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }
    /**
     * Identical to inspectionSharePdf except that the URL comes from UrlHandler.getWorkOrderPdf;
     * it still passes inspectionId and names the file from the inspection form name.
     */
    private void workOrderSharePdf() {
        if (sessionManager.isOAuthTokenValid()) {
            activityIndicator.show();
            imgBtnEmail.setVisibility(View.INVISIBLE);
            final String token = sessionManager.getOAuthToken(false);
            String url = UrlHandler.getWorkOrderPdf(sessionManager.getVehicleId(), sessionManager.getDeviceId(),
                    token, inspectionId);
            requestMaker.downloadFile(
                    url,
                    inspectionFormName +"-"+vehicleName,
                    ".pdf",
                    new OnInspectionFileDownloadCallback() {
                        @Override
                        public void onCompleted(byte[] responeBytes, Uri outputFileUri, boolean status) {
                            activityIndicator.dismiss();
                            if (status == true) {
                                imgBtnEmail.setVisibility(View.GONE);
                                imgShare.setVisibility(View.VISIBLE);
                                loadPdf(outputFileUri);
                            } else {
                                imgShare.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }


    /**
     * Mirrors generateServiceHistoryReport, using the spend analysis URL and naming the file from
     * R.string.spend_report.
     */
    private void generateSpendAnalysisReport() {
        if (sessionManager.isOAuthTokenValid()) {
            activityIndicator.show();
            imgBtnEmail.setVisibility(View.INVISIBLE);

            final String token = sessionManager.getOAuthToken(false);
            String url = UrlHandler.getSpendAnalysisReportUrl(sessionManager.getVehicleId(), sessionManager.getDeviceId(),
                    token);
            requestMaker.downloadFile(
                    url,
                    getResources().getString(R.string.spend_report),
                    ".pdf",
                    new OnFileDownloadCallback() {
                        @Override
                        public void onCompleted(byte[] responeBytes, Uri outputFileUri, boolean status) {
                            activityIndicator.dismiss();
                            if (status == true) {
                                imgBtnEmail.setVisibility(View.VISIBLE);
                                loadPdf(outputFileUri);
                            } else {
                                imgBtnEmail.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    private void loadPdf(byte[] responseBytes) {
    }

    /**
     * Stores the URI before rendering, so the send buttons attach the same file that is displayed.
     * Rendering starts on the first page with vertical scrolling, double-tap zoom, no password and
     * no scroll handle, and routes every PDFView callback to this activity.
     */
    private void loadPdf(Uri uri1) {
        this.uri = uri1;

        pdfView.fromUri(uri1).enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false).enableDoubletap(true).defaultPage(0)
                // allows to draw something on the
                // current page, usually visible in
                // the middle of the screen
                .onDraw(ReportGenerator.this)
                // allows to draw something on all pages, separately for every
                // page. Called only for visible pages
                .onDrawAll(ReportGenerator.this)
                .onLoad(ReportGenerator.this) // called after document is loaded and starts to render
                .onPageChange(ReportGenerator.this).onPageScroll(ReportGenerator.this).onError(ReportGenerator.this)
                .onPageError(ReportGenerator.this).onRender(ReportGenerator.this) // called after document is rendered for the
                // first time
                .onTap(ReportGenerator.this)
                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                .password(null).scrollHandle(null).enableAntialiasing(true) // improve rendering a
                // bit on low-res screens
                .spacing(0) // in dp
                .load();
    }

    // PDFView Interface Methods.
    @Override
    public void loadComplete(int nbPages) {

    }

    /**
     * Page and scroll changes are not tracked; this and the neighbouring callbacks only satisfy
     * the interfaces registered in loadPdf.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {

    }

    @Override
    public void onPageError(int page, Throwable error) {

    }

    /**
     * Load failures are ignored, so nothing is shown to the user if the file cannot be rendered.
     */
    @Override
    public void onError(Throwable t) {

    }

    @Override
    public boolean onTap(MotionEvent e) {
        return false;
    }

    @Override
    public void onInitiallyRendered(int nbPages) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

}
