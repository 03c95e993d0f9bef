package com.DalveFen.Screens.activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InspectionDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Inspection Detail screen class
     */

    private final static String TAG = InspectionDetail.class.getSimpleName();
    int MY_PERMISSIONS_REQUESTS = 100;
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int FILECHOOSER_RESULTCODE = 1;
    private WebView webView;
    private TextView txtAddInspection;
    private List<Object> totalImageList = null;
    private long size = 0;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;
    private ValueCallback<Uri> mUploadMessage;
    private Uri mCapturedImageURI = null;
    private ActivityIndicator activityIndicator;
    public Vehicle vehicle;
    private RelativeLayout rootView;
    private boolean isKeyBoardOpen;
    private int mLastHeightDifferece;

    private ImageButton tabMoreOption;
    private RelativeLayout rltTabBar;
    private RelativeLayout.LayoutParams tabBarParams;
    private TextView txtInspectionValue;
    String url = "";
    private boolean isInEditMode;
    private boolean isCurrentActivityDestroy;
    private boolean isTabBarExpanded = false;

    private FirebaseAnalytics mFirebaseAnalytics;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * onCreate method call initialize all components
         * and setWebViewClient to webView for getting callback methods
         * */

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_detail);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        activityIndicator = new ActivityIndicator(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sessionManager = SessionManager.getInstance();

        initView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            url = extras.getString("DETAILS_INSPECTION_URL");
            if (url.isEmpty()) {
                url = "https://inspection-portal.example/portal/new_mobile_inspection/show_mobile_inspection_popup?token="
                        + sessionManager.getOAuthToken(false) + "&device_id=" + sessionManager.getDeviceId() + "&vehicle_id=" + sessionManager.getVehicleId() + "&bgcolor=EEEEEE";
                txtInspectionValue.setVisibility(View.GONE);
                txtAddInspection.setGravity(Gravity.BOTTOM);
            } else {
                Uri uri = Uri.parse(url);
                String param = uri.getQueryParameter("title");
                txtInspectionValue.setText(param);
                txtInspectionValue.setVisibility(View.VISIBLE);
                txtAddInspection.setText("Details Inspection");
            }

        }

        initTabBar();
        initWebView();
        renderPost(url);

    }

    @Override
    protected void onResume() {
        /*
         * checkHeightDifference checks weather a system keyboard is opened or not.
         */
        super.onResume();

        sessionManager.setSyncEnable(false);
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        }

        recordScreenView();

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkHeightDifference();
            }
        });


    }

    @Override
    public void recordScreenView() {
        super.recordScreenView();
        String screenName = this.getClass().getSimpleName();
        mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
    }

    private void checkHeightDifference() {
        /*
         * checkHeightDifference checks weather a system keyboard is opened or not.
         */
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        int heightDiff = screenHeight - (r.bottom - r.top);

        if (heightDiff > screenHeight / 3) {
            if (heightDiff != mLastHeightDifferece) {
                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                llp.height = screenHeight - heightDiff;
                rootView.requestLayout();
                mLastHeightDifferece = heightDiff;
            }
        } else {
            if (heightDiff != mLastHeightDifferece) {
                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
                llp.height = screenHeight;
                rootView.requestLayout();
                mLastHeightDifferece = heightDiff;
            }
        }
    }


    @Override
    public void initTabBar() {


        /*
         * Initialize bottom tab GridView with list of items and sets an OnItemClickListener
         * to the GridView.
         * defined at: onItemClick
         *
         * */

        rltTabBar = findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();

        GridView gridview = findViewById(R.id.gridview);
        gridview.setAdapter(tabGridAdapter);
        gridview.setOnItemClickListener(this);
        tabGridAdapter.setSelectedIndex(7);
        tabGridAdapter.setReminderBadge(sessionManager.getReminderBadge());
        tabGridAdapter.notifyDataSetChanged();
    }

    private void setReminderBadge(int i) {
        if (i != 0) {
            tabGridAdapter.setReminderBadge(i);
        }

    }

    @Override
    public void setDataOnView() {

    }

    @Override
    public void saveRecordOnlineOrOffline(Intent intentData) {
    }

    @Override
    public void initView() {

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        webView = findViewById(R.id.inspectionWebView);
        txtAddInspection = findViewById(R.id.txtAddInspection);
        rootView = findViewById(R.id.rootView);
        TextView txtTopIcon = findViewById(R.id.txtAddInspection);
        txtInspectionValue = findViewById(R.id.txtInspectionValue);
        ImageView imgBack = findViewById(R.id.imgBack);

        txtTopIcon.setTypeface(myriadProRegular);
        txtAddInspection.setTypeface(myriadProRegular);

        imgBack.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString("Android Mozilla/5.0 AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().supportZoom();
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.clearFormData();

    }

    private void renderPost(String url) {
        if (url != null && isWebUrl(url)) {
            webView.loadUrl(url);
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    private void initWebView() {

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                activityIndicator.show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("mobile_inspection/index") || url.contains("portal/images")) {
                    if (url.contains("portal/images")) {
                        webView.goBack();
                    } else {
                        if (!isCurrentActivityDestroy) {
                            onBackPressed();
                        }
                    }
                } else {
                    renderPost(url);
                    isInEditMode = true;
                }
                return true;
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onPageCommitVisible(WebView view, String url) {
                activityIndicator.show();
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                invalidateOptionsMenu();

                if (activityIndicator.isShowing()) {
                    activityIndicator.dismiss();
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                invalidateOptionsMenu();
                activityIndicator.dismiss();
            }
        });

        webView.setWebChromeClient(new ChromeClient());

    }


    public class ChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            if (ContextCompat.checkSelfPermission(InspectionDetail.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(InspectionDetail.this, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InspectionDetail.this);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("CAMERA is necessary");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(InspectionDetail.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUESTS);
                        }
                    });
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions(InspectionDetail.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUESTS);
                }
                return false;
            }


            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }

            mFilePathCallback = filePathCallback;

            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (camera_intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    camera_intent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    Logger.e(TAG, "Unable to create Image File: " + ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    camera_intent = null;
                }
            }

            Intent content_intent = new Intent(Intent.ACTION_GET_CONTENT);
            content_intent.addCategory(Intent.CATEGORY_OPENABLE);
            content_intent.setType("image/*");

            Intent[] intentArray;
            if (camera_intent != null) {
                intentArray = new Intent[]{camera_intent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooser_intent = new Intent(Intent.ACTION_CHOOSER);
            chooser_intent.putExtra(Intent.EXTRA_INTENT, content_intent);
            chooser_intent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooser_intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooser_intent, INPUT_FILE_REQUEST_CODE);
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            // Create AndroidExampleFolder at sdcard

            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    , "AndroidExampleFolder");

            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }

            // Create camera captured image file path and name
            File file = new File(
                    imageStorageDir + File.separator + "IMG_"
                            + String.valueOf(System.currentTimeMillis())
                            + ".jpg");

            Uri capturedImageUri = Uri.fromFile(file);
            mUploadMessage = uploadMsg;
            mCapturedImageURI = capturedImageUri;

            // Camera capture image intent
            final Intent captureIntent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            // Create file chooser intent
            Intent chooserIntent = Intent.createChooser(i, "Image Chooser");

            // Set camera intent to file chooser
            chooserIntent.putExtra
                    (Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]
                            {captureIntent});

            // On select image call onActivityResult method of activity
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            openFileChooser(uploadMsg, "");

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,

                                    String acceptType,

                                    String capture) {

            openFileChooser(uploadMsg, acceptType);

        }
    }

    /**
     * Creates an empty temporary image file in the public pictures directory.
     */

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    public void onTabClick(View view) {
        view.getId();
    }

    @Override
    public void onClick(View v) {
        /*
         * Tapping back closes the inspection screen
         * */
        if (activityIndicator.isShowing()) {
            activityIndicator.dismiss();
        }

        sessionManager.setSyncEnable(true);
        if (v.getId() == R.id.imgBack) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        /*
         * when user click on gridView item the respective activity is started.
         * */
        if (activityIndicator.isShowing()) {
            activityIndicator.dismiss();
        }

        sessionManager.setSyncEnable(true);

        final ImageView reminderIcon = v.findViewById(R.id.tabReminder);

        switch (position) {

            case 0:
                changeTab(false, new Intent(getApplicationContext(), Garage.class), ActivityMode.VIEW);
                break;
            case 1:
                changeTab(false, new Intent(getApplicationContext(), ServiceList.class), ActivityMode.VIEW);
                break;

            case 2:
                changeTab(false, new Intent(getApplicationContext(), FillUpList.class), ActivityMode.VIEW);
                break;

            case 3:
                changeTab(false, new Intent(getApplicationContext(), ReminderList.class), ActivityMode.VIEW);
                break;
            case 4:
                /*Expand & Collapse animation*/
                if (!isTabBarExpanded) {
                    ValueAnimator heightValue = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    heightValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                            rltTabBar.requestLayout();
                            reminderIcon.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    heightValue.setDuration(300);
                    heightValue.start();
                    isTabBarExpanded = true;

                } else {
                    ValueAnimator heightValue = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    heightValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                            rltTabBar.requestLayout();
                            reminderIcon.setImageResource(R.drawable.ic_more_up);
                        }
                    });
                    heightValue.setDuration(300);
                    heightValue.start();
                    isTabBarExpanded = false;
                }
                break;
            case 5:
                changeTab(false, new Intent(getApplicationContext(), GloveBoxList.class), ActivityMode.VIEW);
                break;
            case 6:
                changeTab(false, new Intent(getApplicationContext(), NoteList.class), ActivityMode.VIEW);
                break;
            case 7:

                break;
            default:
                changeTab(false, new Intent(getApplicationContext(), ViewTripLog.class), ActivityMode.VIEW);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // for Android 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            /*
             * check a file size when taken from a camera
             * */
            try {
                String filePath = mCameraPhotoPath.replace("file:", "");
                File file = new File(filePath);
                size = file.length();
            } catch (Exception e) {
                Logger.e("Error!", "Error while opening image file" + e.getLocalizedMessage());
            }
            // if it is not null
            if (data != null || mCameraPhotoPath != null) {
                Integer count = 1;
                ClipData clipData = null;


                try {
                    clipData = data.getClipData();

                } catch (Exception e) {
                    /*
                    * data is null when intent is same as when we start Camera app.
                    * for fetching clipData from data intent. intent should be null check earlier.
                    */
                    Logger.e("Error!", e.getLocalizedMessage());
                }

                if (clipData == null && data != null && data.getDataString() != null) {
                    count = data.getDataString().length();
                } else if (clipData != null) {
                    count = clipData.getItemCount();
                }
                Uri[] results = new Uri[count];

                if (resultCode == Activity.RESULT_OK) {
                    if (size == 0) {
                        if (data.getClipData() == null) {
                            Uri[] dataUris = new Uri[]{Uri.parse(data.getDataString())};
                            mFilePathCallback.onReceiveValue(dataUris);
                            mFilePathCallback = null;
                            return;
                        }
                    } else {
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    }
                }

                if (size != 0) {
                    mFilePathCallback.onReceiveValue(results);
                } else {
                    // if the file size is 0, then the user has cancelled the upload action
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = null;
            }
        } else if (Build.VERSION.SDK_INT <= 19) {
            // for Android 4.4
            if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            Uri result = null;

            try {
                if (resultCode != RESULT_OK) {

                    result = null;

                } else {

                    // retrieve from the private variable if the intent is null
                    result = data == null ? mCapturedImageURI : data.getData();

                }
            } catch (Exception e) {

                Toast.makeText(getApplicationContext(), "activity :" + e,

                        Toast.LENGTH_LONG).show();

            }
            boolean fileSizeHasZero = false;
            try {
                getApplicationContext().getContentResolver().openInputStream(result);

            } catch (Exception e) {
                fileSizeHasZero = true;
                Logger.d("TAG", "Exception " + e);
            }

            if (fileSizeHasZero == false) {
                mUploadMessage.onReceiveValue(result);
            } else {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = null;
        }

    }

    @Override
    protected void onDestroy() {

        if (activityIndicator != null) {
            if (activityIndicator.isShowing()) {
                activityIndicator.dismiss();
            }
        }
        isCurrentActivityDestroy = true;
        super.onDestroy();


    }

    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> list, int settingId) {
            if (list.size() > 0) {
                vehicle = list.get(0);

                if (vehicle.getCustomSectionList().size() > 0) {
                    for (CustomSections customSections : vehicle.getCustomSectionList()) {
                        TabItem tabItem = new TabItem(R.drawable.ic_schedule, customSections.sectionName, R.drawable.ic_schedule_state, -3330771, -11579569);
                        tabItem.setSectionId(customSections.sectionId);
                        tabGridAdapter.setRuntimeTab(tabItem);
                    }
                }
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                tabGridAdapter.notifyDataSetChanged();
            }
        }
    };

}
