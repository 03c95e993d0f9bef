/*
 * Lets the user enter a new vehicle and send it to the server. The user fills text fields and
 * picks type, year and status from one list dialog. Distance, fuel and currency units come from a
 * second dialog. VIN, make and year can be filled by scanning, and a photo from the camera or
 * gallery can be cropped and attached. Make, model, trim and nickname show suggestions from local
 * metadata while the user types. Saving posts the form through the shared RequestMaker. Its reply
 * reaches onResponse, which stores the vehicle and its first image locally and then opens the
 * detail screen.
 */
package com.DalveFen.Screens.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.BaseActivity;
import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.PickerType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.ScanType;
import com.DalveFen.Screens.enums.SpinnerView;
import com.DalveFen.Screens.enums.UnitType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.Unit;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.models.VehicleCustomStatus;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.providers.ImageProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.MyDocumentProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.ImageUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.ManufacturerMap;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.DalveFen.Screens.support.VIN;
import com.DalveFen.Screens.support.Validator;
import com.bumptech.glide.Glide;
import com.devsmart.android.IOUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, focus and request listener for its own views, so taps, focus moves and server
 * replies all arrive at onClick, onFocusChange and onResponse.
 */
public class AddVehicle extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, OnRequestListener {
    private static final String TAG = AddVehicle.class.getSimpleName();
    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageView imgOcr;
    private TextView txtAddVehicle;
    private TextView txtCurrencyUnit;
    private TextView txtDistanceUnit;
    private TextView txtFuelUnit;
    private EditText edTxtType;
    private EditText edTxtYear;
    private EditText edTxtNick;
    private EditText edTxtMake;
    private EditText edTxtOdometer;
    private EditText edTxtModel;
    private EditText editTextTypeManual;
    private EditText edTxtStatus;
    private EditText edTxtTrim;
    private EditText edTxtPlate;
    private EditText edTxtVin;
    private ImageButton imgBtnAttachment;
    private View viewType;
    private View viewYear;
    private View viewNick;
    private View viewMake;
    private View viewModel;
    private View viewStatus;
    private View viewTrim;
    private View viewOdometer;
    private View viewPlate;
    private View viewVin;
    private View viewTypeManual;
    /**
     * Last values chosen in the type, year and status dialogs. Each starts empty so the picker
     * opens with no row matched. selectedVehicleType also decides whether the manual type text is
     * posted.
     */
    private String selectedVehicleType = "", selectedYear = "", selectedStatus = "";
    /**
     * Holds the open type, year or status dialog, or null when none is open; openItemPickerDialog
     * builds a new one only while this is null.
     */
    private Dialog mItemDialog;
    /**
     * Backing list handed to suggestionAdapter when initView creates it.
     */
    private List<String> stringList;
    private SuggestionAdapter suggestionAdapter;
    private RequestMaker requestMaker;
    private SessionManager sessionManager;
    private ActivityIndicator activityIndicator;
    /**
     * Folder the vehicle is saved into. It is posted as folder_id and parsed as a long after a
     * successful add. It stays "0" when the launching intent has no FOLDER_ID or an empty one.
     */
    private String folderId = "0";
    /**
     * Id of the chosen custom status, posted as vehicle_custom_status_id; it stays "0" until the
     * user picks a status.
     */
    private String vehicleCustomStatusId = "0";

    /**
     * Units posted with the vehicle. handleOnBackPressed treats these default names as unchanged,
     * so changing a default here also means changing the strings compared there.
     */
    private Unit distanceUnit = new Unit("Miles", "M", "mi", "M", UnitType.DISTANCE);
    private Unit fuelUnit = new Unit("Gallons", "GL", "gl", "G", UnitType.FUEL);
    private Unit currencyUnit = new Unit("United States", "USD", "$", "", UnitType.CURRENCY);
    /**
     * Fixed unit lists. Their order must match the display strings built in onClick, because the
     * picked position indexes straight into them.
     */
    private final List<Unit> distanceUnits = Constants.getDistanceUnits();
    private final List<Unit> fuelUnits = Constants.getFuelUnits();
    /**
     * Filled in onCreate, either from the session JSON or from Constants.
     */
    private List<Unit> currencyUnits = new ArrayList<>();
    /**
     * Back-press dispatcher. The unsaved-changes callback is added to it in initView, and the back
     * icon and the No button call it.
     */
    private final OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
    /**
     * Set in onClick before the unit dialog opens. It is read when a row is picked to tell which
     * unit list the position belongs to.
     */
    private PickerType selectedPickerType;

    /**
     * Define a Launcher to launch camera intent and load results
     */

    ActivityResultLauncher<Intent> cameraResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The camera saves its photo to the uri stored in the session, not in the result
                // intent, so that stored uri is what goes to the cropper.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = new Intent(AddVehicle.this, ImageCropper.class);
                    intent.putExtra("data", Uri.parse(sessionManager.getCapturedImageUri()));
                    this.imageCropperResultLauncher.launch(intent);
                }
            });


    /**
     * Define a Launcher to launch gallery intent and load results
     */

    ActivityResultLauncher<Intent> galleryResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The picked document uri is resolved through MyDocumentProvider before its
                    // type is checked. Images go to the cropper, PDFs go straight to
                    // addReplaceAttachment with type 1, and any other type shows a toast.
                    Uri selectedImageUri = new MyDocumentProvider().getUri(getApplicationContext(), result.getData().getData());
                    String mimeType = ImageUtility.getMimeType(selectedImageUri);
                    if (mimeType.equalsIgnoreCase("image")) {
                        Intent intent = new Intent(AddVehicle.this, ImageCropper.class);
                        intent.putExtra("data", selectedImageUri);
                        this.imageCropperResultLauncher.launch(intent);
                    } else if (mimeType.equalsIgnoreCase("pdf")) {
                        addReplaceAttachment(selectedImageUri, 1);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_type), Toast.LENGTH_LONG).show();
                    }
                }
            });

    /**
     * Define a Launcher to load the image returned by ImageCropper
     */

    ActivityResultLauncher<Intent> imageCropperResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The cropper returns the cropped image's uri in its result data, and type 0
                    // makes it the vehicle photo.
                    addReplaceAttachment(result.getData().getData(), 0);
                }
            });


    /**
     * Status objects parsed in getCustomStatusType. They are kept so the position of a picked
     * status row can be turned into its id.
     */
    private List<VehicleCustomStatus> itemsListVehicle = new ArrayList<>();
    /**
     * Unit dialog while it is open, or null; it plays the same single-instance role as
     * mItemDialog.
     */
    private Dialog mUnitTypeDialog = null;


    /**
     * Uri of the cropped photo. It is read as bytes when saving and copied into app storage after
     * the server accepts the vehicle. While null, the vehicle is posted without an image.
     */
    private Uri imageUri;
    private TextView txtDistance;
    private TextView txtFuel;
    private TextView txtCurrency;
    /**
     * Each of the four suggestion watchers searches only while its own field has focus. Text set
     * by code, such as a scanned make or a suggestion applied after clearFocus, therefore doesn't
     * open the popup.
     */
    TextWatcher nickWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (edTxtNick.equals(getCurrentFocus())) {

                // The column name is passed exactly as written and decides which metadata column
                // is searched; the vehicle id argument is empty.
                filter(editable.toString(), "vechile_name", "");
            }
        }
    };
    /**
     * Trim counterpart of nickWatcher, searching the trim column only while the trim field has
     * focus.
     */
    TextWatcher trimWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (edTxtTrim.equals(getCurrentFocus())) {
                filter(editable.toString(), "trim", "");
            }

        }
    };

    /**
     * Model counterpart of nickWatcher, searching the model column only while the model field has
     * focus.
     */
    TextWatcher modelWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (edTxtModel.equals(getCurrentFocus())) {
                filter(editable.toString(), "model", "");
            }

        }
    };

    /**
     * Make counterpart of nickWatcher. A make filled in by a VIN scan doesn't trigger it unless
     * the make field has focus at that moment.
     */
    TextWatcher makeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (edTxtMake.equals(getCurrentFocus())) {

                filter(editable.toString(), "make", "");

            }

        }


    };
    /**
     * Hint label for optional fields; only its font is set here.
     */
    private TextView txtFieldOptional;
    /**
     * Built once by suggestionInitPop, which onCreate runs after initView. onClick and filter use
     * this popup and so rely on that setup having run.
     */
    private PopupWindow popupWindow = null;
    private RecyclerView suggestionRecyclerView = null;
    private Button btnDismiss = null;
    /**
     * Reacts to taps in the suggestion list; only a row click does anything.
     */
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }

        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
            popupWindow.dismiss();
            dismissKeyBoard();


            // The target field is found by focus. Focus is cleared before setText so that field's
            // watcher, which checks focus, doesn't search again using the chosen text.
            if (edTxtMake.hasFocus()) {
                edTxtMake.clearFocus();
                edTxtMake.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtModel.hasFocus()) {
                edTxtModel.clearFocus();
                edTxtModel.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtTrim.hasFocus()) {
                edTxtTrim.clearFocus();
                edTxtTrim.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtNick.hasFocus()) {
                edTxtNick.clearFocus();
                edTxtNick.setText(suggestionAdapter.suggestionList.get(position));
            }

        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }
    };

    /**
     * Define a Launcher to capture and read barcode values from ScannedBarcodeActivity
     */
    ActivityResultLauncher<Intent> barCodeData = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            Bundle mBundle = result.getData().getExtras();

                            if (mBundle != null) {
                                // Value returned by ScannedBarcodeActivity for either scan type.
                                // It must pass the VIN check before any field is filled.
                                String vinData = mBundle.getString("Barcode_Value");
                                //Code Scan or Text Scan
                                try {
                                    String boasterName = "";
                                    mBundle.clear();

                                    // A valid VIN fills three fields: the VIN itself, the make
                                    // looked up by manufacturer code, and the model year decoded
                                    // from the VIN. An unknown manufacturer code gives an empty
                                    // make.
                                    if (Validator.isVinValid(vinData)) {
                                        VIN vin = new VIN(vinData);
                                        String modelYear = String.valueOf(vin.getYear());
                                        if (ManufacturerMap.getDefault().get(vin.getManufacturerCode()) == null) {
                                            boasterName = "";
                                        } else {
                                            boasterName = ManufacturerMap.getDefault().get(vin.getManufacturerCode());
                                        }

                                        edTxtVin.setText(vinData);
                                        edTxtMake.setText(boasterName);
                                        edTxtYear.setText(modelYear);

                                    } else {

                                        // An invalid VIN leaves all three fields as they were.
                                        Toast.makeText(getApplicationContext(), "Invalid Vin", Toast.LENGTH_LONG).show();
                                    }

                                } catch (Throwable e) {
                                    // Any throwable from decoding or lookup is shown as a toast
                                    // with its message, and no field is changed after the point
                                    // where it was thrown.
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }


                            }
                        }
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        requestMaker = RequestMaker.getInstance();
        sessionManager = SessionManager.getInstance();
        activityIndicator = new ActivityIndicator(this);

        // Currency units come from the session JSON when it is present, read from its countries
        // array as name, currencyCode and currencySymbol. Otherwise they come from Constants. A
        // JSON error partway keeps the units parsed before it, and a failure at the top level
        // leaves the list empty.
        if (TextUtils.isEmpty(sessionManager.getCurrencyText())) {
            currencyUnits = Constants.getCurrencyUnits(getApplicationContext());
        } else {
            try {
                JSONObject currencyUnitsJsonObject = new JSONObject(sessionManager.getCurrencyText());
                JSONArray countries = currencyUnitsJsonObject.getJSONArray("countries");
                for (int i = 0; i < countries.length(); i++) {
                    JSONObject country = countries.getJSONObject(i);
                    String name = country.getString("name");
                    String currencyCode = country.getString("currencyCode");
                    String currencySymbol = country.getString("currencySymbol");

                    currencyUnits.add(new Unit(name, currencyCode, currencySymbol, "", UnitType.CURRENCY));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (getIntent().getExtras() != null) {
            // A missing or empty FOLDER_ID falls back to "0", so folderId is never empty when it
            // is posted or parsed.
            folderId = getIntent().getExtras().getString("FOLDER_ID");
            if (TextUtils.isEmpty(folderId)) {
                folderId = "0";
            }
        }
        // Order matters. initView creates suggestionAdapter and the watched fields, and
        // suggestionInitPop then attaches that adapter to the popup's list.
        initTabBar();
        initView();
        suggestionInitPop();

        // Pairs with removeRequestListener in onDestroy, which bounds the time this screen is
        // registered with the shared RequestMaker.
        requestMaker.setRequestListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is logged as a separate screen view.
        recordScreenView();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void recordScreenView() {
        super.recordScreenView();
        // The screen name sent to analytics is this class's simple name.
        String screenName = getClass().getSimpleName();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    public void recordEvent(@NonNull String event, @Nullable Bundle params) {
        super.recordEvent(event, params);
        // Sends the event to Firebase after the base class has handled it, with the same name and
        // parameters.
        mFirebaseAnalytics.logEvent(event, params);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Remove the listener you previously added
        requestMaker.removeRequestListener(this);
    }

    @Override
    public void initTabBar() {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        // A fresh list backs the suggestion adapter; filter later hands it results through
        // filterList.
        stringList = new ArrayList<>();
        suggestionAdapter = new SuggestionAdapter(stringList);
        viewType = findViewById(R.id.viewType);
        RelativeLayout rltBtnAttachment = findViewById(R.id.rltBtnAttachment);
        RelativeLayout rltCurrency = findViewById(R.id.rltCurrency);
        RelativeLayout rltDistance = findViewById(R.id.rltDistance);
        RelativeLayout rltFuel = findViewById(R.id.rltFuel);
        viewYear = findViewById(R.id.viewYear);
        viewStatus = findViewById(R.id.viewStatus);
        viewMake = findViewById(R.id.viewMake);
        viewModel = findViewById(R.id.viewModel);
        viewTrim = findViewById(R.id.viewTrim);
        viewOdometer = findViewById(R.id.viewOdometer);
        viewPlate = findViewById(R.id.viewPlate);
        viewVin = findViewById(R.id.viewVin);
        viewNick = findViewById(R.id.viewNick);
        viewTypeManual = findViewById(R.id.viewTypeManual);
        ImageView imgBack = findViewById(R.id.imgBack);
        imgOcr = findViewById(R.id.imgOcr);
        imgBtnAttachment = findViewById(R.id.imgBtnAttachment);
        Button txtSave = findViewById(R.id.txtSave);
        txtFieldOptional = findViewById(R.id.txtFieldOptional);
        edTxtYear = findViewById(R.id.edTxtYear);
        edTxtStatus = findViewById(R.id.edTxtStatus);
        txtAddVehicle = findViewById(R.id.txtAddVehicle);
        edTxtModel = findViewById(R.id.edTxtModel);
        editTextTypeManual = findViewById(R.id.editTextTypeManual);

        edTxtType = findViewById(R.id.edTxtType);
        edTxtMake = findViewById(R.id.edTxtMake);

        edTxtTrim = findViewById(R.id.edTxtTrim);
        edTxtOdometer = findViewById(R.id.edTxtOdometer);
        edTxtPlate = findViewById(R.id.edTxtPlate);
        edTxtVin = findViewById(R.id.edTxtVin);
        edTxtNick = findViewById(R.id.edTxtNick);
        TextView txtUnits = findViewById(R.id.txtUnits);
        txtDistance = findViewById(R.id.txtDistance);
        txtDistanceUnit = findViewById(R.id.txtDistanceUnit);
        txtFuel = findViewById(R.id.txtFuel);
        txtFuelUnit = findViewById(R.id.txtFuelUnit);
        txtCurrency = findViewById(R.id.txtCurrency);
        txtCurrencyUnit = findViewById(R.id.txtCurrencyUnit);
        Button btnSaveBottom = findViewById(R.id.btnSaveBottom);

        // One typeface instance is loaded and shared by every label, field and button on the form.
        Typeface typefaceMyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        txtCurrency.setTypeface(typefaceMyriadProRegular);
        txtCurrencyUnit.setTypeface(typefaceMyriadProRegular);
        txtFuelUnit.setTypeface(typefaceMyriadProRegular);
        txtFuel.setTypeface(typefaceMyriadProRegular);
        txtDistanceUnit.setTypeface(typefaceMyriadProRegular);
        txtUnits.setTypeface(typefaceMyriadProRegular);
        txtDistance.setTypeface(typefaceMyriadProRegular);
        edTxtMake.setTypeface(typefaceMyriadProRegular);
        edTxtNick.setTypeface(typefaceMyriadProRegular);
        edTxtPlate.setTypeface(typefaceMyriadProRegular);
        edTxtTrim.setTypeface(typefaceMyriadProRegular);
        edTxtOdometer.setTypeface(typefaceMyriadProRegular);
        edTxtStatus.setTypeface(typefaceMyriadProRegular);
        btnSaveBottom.setTypeface(typefaceMyriadProRegular);
        edTxtPlate.setTypeface(typefaceMyriadProRegular);
        edTxtType.setTypeface(typefaceMyriadProRegular);
        edTxtVin.setTypeface(typefaceMyriadProRegular);
        edTxtYear.setTypeface(typefaceMyriadProRegular);
        txtAddVehicle.setTypeface(typefaceMyriadProRegular);
        edTxtModel.setTypeface(typefaceMyriadProRegular);
        editTextTypeManual.setTypeface(typefaceMyriadProRegular);
        txtSave.setTypeface(typefaceMyriadProRegular);
        txtFieldOptional.setTypeface(typefaceMyriadProRegular);
        // Type, year and status open their pickers on click, and also on focus through
        // onFocusChange. Units, scan, attachment and both save buttons respond to clicks only.
        imgBack.setOnClickListener(this);
        rltBtnAttachment.setOnClickListener(this);
        imgBtnAttachment.setOnClickListener(this);
        edTxtType.setOnClickListener(this);
        edTxtYear.setOnClickListener(this);
        edTxtStatus.setOnClickListener(this);
        rltDistance.setOnClickListener(this);
        rltFuel.setOnClickListener(this);
        rltCurrency.setOnClickListener(this);
        imgOcr.setOnClickListener(this);
        txtSave.setOnClickListener(this);
        btnSaveBottom.setOnClickListener(this);
        edTxtType.setOnFocusChangeListener(this);
        edTxtYear.setOnFocusChangeListener(this);
        edTxtMake.setOnFocusChangeListener(this);
        edTxtModel.setOnFocusChangeListener(this);
        edTxtTrim.setOnFocusChangeListener(this);
        edTxtOdometer.setOnFocusChangeListener(this);
        edTxtPlate.setOnFocusChangeListener(this);
        edTxtVin.setOnFocusChangeListener(this);
        edTxtNick.setOnFocusChangeListener(this);
        // Only make, model, trim and nickname get suggestion watchers.
        edTxtMake.addTextChangedListener(makeWatcher);
        edTxtModel.addTextChangedListener(modelWatcher);
        edTxtTrim.addTextChangedListener(trimWatcher);
        edTxtNick.addTextChangedListener(nickWatcher);
        // TYPE_NULL keeps the soft keyboard off the type and year fields, which are filled only
        // from the picker.
        edTxtType.setInputType(InputType.TYPE_NULL);
        edTxtYear.setInputType(InputType.TYPE_NULL);
        // Only the currency label is set in code here. Its "name (symbol)" form must match both
        // the currency picker strings and the back-press check, or the current row won't match and
        // the screen will always look changed.
        txtCurrencyUnit.setText(String.format("%s (%s)", currencyUnit.name, currencyUnit.symbol));

        onBackPressedDispatcher.addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // popShow is true when any text field has text or any unit label differs from its
                // default. For example, with every field empty and the labels reading Miles,
                // Gallons and United States ($), the screen closes without asking.
                boolean popShow = edTxtType.getText().length() != 0
                        || edTxtYear.getText().length() != 0
                        || edTxtMake.getText().length() != 0
                        || edTxtModel.getText().length() != 0
                        || edTxtTrim.getText().length() != 0
                        || edTxtOdometer.getText().length() != 0
                        || edTxtPlate.getText().length() != 0
                        || edTxtVin.getText().length() != 0
                        || edTxtNick.getText().length() != 0
                        || !txtDistanceUnit.getText().toString().equalsIgnoreCase("Miles")
                        || !txtFuelUnit.getText().toString().equalsIgnoreCase("Gallons")
                        || !txtCurrencyUnit.getText().toString().equalsIgnoreCase(String.format("%s (%s)", "United States", "$"));

                if (popShow) {
                    showBackPressedAlert(getResources().getString(R.string.alert), getResources().getString(R.string.do_you_want_to_save_your_vehicles));
                } else {
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Any tap first closes an open suggestion popup.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        switch (view.getId()) {
            case R.id.imgBack:
                dismissKeyBoard();
                // Back goes through the dispatcher so the same unsaved-changes check runs as for
                // the system back gesture.
                onBackPressedDispatcher.onBackPressed();
                break;
            case R.id.btnSaveBottom:
            case R.id.txtSave:
                dismissKeyBoard();
                // Saving needs a network connection. The add event is logged as soon as
                // callAddVehicleService returns, before any reply arrives, so it is recorded
                // whatever the outcome.
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    callAddVehicleService();

                    //Record Vehicle Add event
                    Bundle params = new Bundle();
                    params.putString("user_id", String.valueOf(sessionManager.getUserId()));
                    params.putString("user_email", sessionManager.getUserEmail());
                    params.putString("record_type", "Vehicle");
                    recordEvent("add", params);


                } else {
                    showAlertMessage(R.string.network_error, R.string.vehicle_can_not_add_in_offline);
                }
                break;

            case R.id.edTxtYear:
                dismissKeyBoard();
                gedTxtYear();
                break;

            case R.id.edTxtType:
                dismissKeyBoard();
                getVehicleType();
                break;

            case R.id.edTxtStatus:
                dismissKeyBoard();
                getCustomStatusType();
                break;


            // Each unit case stores the picker type, builds display strings in the same order as
            // its unit list, and passes the current label so the dialog can mark that row.
            case R.id.rltDistance:
                dismissKeyBoard();
                selectedPickerType = PickerType.DISTANCE_UNIT;
                List<String> distanceUnitStrings = new ArrayList<>();
                for (Unit unit : distanceUnits) {
                    distanceUnitStrings.add(unit.name);
                }
                openItemPickerDialog(txtDistanceUnit.getText().toString(), getResources().getString(R.string.selet_distance_unit), distanceUnitStrings);
                break;

            case R.id.rltFuel:
                dismissKeyBoard();
                selectedPickerType = PickerType.FUEL_UNIT;
                List<String> fuelUnitStrings = new ArrayList<>();
                for (Unit unit : fuelUnits) {
                    fuelUnitStrings.add(unit.name);
                }
                openItemPickerDialog(txtFuelUnit.getText().toString(), getResources().getString(R.string.select_fuel_unit), fuelUnitStrings);
                break;

            case R.id.rltCurrency:
                dismissKeyBoard();
                selectedPickerType = PickerType.CURRENCY_UNIT;
                List<String> currencyUnitStrings = new ArrayList<>();
                for (Unit unit : currencyUnits) {
                    // Currency rows read as "name (symbol)", the same form as txtCurrencyUnit, so
                    // the current choice can be matched.
                    currencyUnitStrings.add(unit.name + " (" + unit.symbol + ")");
                }
                openItemPickerDialog(txtCurrencyUnit.getText().toString(), getResources().getString(R.string.select_currency_unit), currencyUnitStrings);
                break;

            case R.id.imgOcr:
                PopupMenu popupMenu = new PopupMenu(this, imgOcr);
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The scan mode is chosen by comparing the menu item's title text, and any
                        // other item starts a text scan. Both modes use the same scanner screen
                        // and result launcher and differ only in SCAN_TYPE.
                        if (item.getTitle().equals("Scan Vin From BARCODE")) {
                            Intent getVinBarCode = new Intent(getApplicationContext(), ScannedBarcodeActivity.class);
                            getVinBarCode.putExtra("SCAN_TYPE", ScanType.BAR_CODE);
                            barCodeData.launch(getVinBarCode);
                        } else {
                            Intent getVinBarCode = new Intent(getApplicationContext(), ScannedBarcodeActivity.class);
                            getVinBarCode.putExtra("SCAN_TYPE", ScanType.TEXT_READER);
                            barCodeData.launch(getVinBarCode);
                        }

                        return true;
                    }
                });
                popupMenu.show(); // show the PopupMenu
                break;

            case R.id.rltBtnAttachment:
            case R.id.imgBtnAttachment:
                dismissKeyBoard();
                takeImageDialog();
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Checks which field holds focus now, not the view argument, so one pass marks the focused
        // field's underline with the first colour and resets the other eight with the second. For
        // type, performClick runs onClick, which opens the picker; the later getVehicleType call
        // then has no effect because openItemPickerDialog skips while mItemDialog is set.
        if (edTxtType.hasFocus()) {
            edTxtType.performClick();

            viewType.setBackgroundColor(0xFFCD2D2D);
            viewMake.setBackgroundColor(0x336C666E);
            viewYear.setBackgroundColor(0x336C666E);
            viewModel.setBackgroundColor(0x336C666E);
            viewTrim.setBackgroundColor(0x336C666E);
            viewOdometer.setBackgroundColor(0x336C666E);
            viewPlate.setBackgroundColor(0x336C666E);
            viewVin.setBackgroundColor(0x336C666E);
            viewNick.setBackgroundColor(0x336C666E);

            if (edTxtType.getText().length() != 0) {
                // The cursor is moved to the end only when there is text, since setSelection is
                // given the text length.
                edTxtType.setSelection(edTxtType.getText().length());
            }

            getVehicleType();
        } else if (edTxtYear.hasFocus()) {
            // Year follows the same pattern as type: performClick opens the picker through
            // onClick, and gedTxtYear below finds a dialog already open.
            edTxtYear.performClick();


            viewYear.setBackgroundColor(0xFFCD2D2D);
            viewMake.setBackgroundColor(0x336C666E);
            viewType.setBackgroundColor(0x336C666E);
            viewModel.setBackgroundColor(0x336C666E);
            viewTrim.setBackgroundColor(0x336C666E);
            viewOdometer.setBackgroundColor(0x336C666E);
            viewPlate.setBackgroundColor(0x336C666E);
            viewVin.setBackgroundColor(0x336C666E);
            viewNick.setBackgroundColor(0x336C666E);
            gedTxtYear();
        } else if (edTxtMake.hasFocus()) {
            // Free-text fields show the cursor at the end of their text, and only their underline
            // colour changes.
            edTxtMake.setCursorVisible(true);
            edTxtMake.setSelection(edTxtMake.getText().length());

            viewMake.setBackgroundColor(0xFFCD2D2D);
            viewYear.setBackgroundColor(0x336C666E);
            viewType.setBackgroundColor(0x336C666E);
            viewModel.setBackgroundColor(0x336C666E);
            viewTrim.setBackgroundColor(0x336C666E);
            viewOdometer.setBackgroundColor(0x336C666E);
            viewPlate.setBackgroundColor(0x336C666E);
            viewVin.setBackgroundColor(0x336C666E);
            viewNick.setBackgroundColor(0x336C666E);
        } else if (edTxtModel.hasFocus()) {
            edTxtModel.setCursorVisible(true);
            edTxtModel.setSelection(edTxtModel.getText().length());

            viewModel.setBackgroundColor(0xFFCD2D2D);
            viewYear.setBackgroundColor(0x336C666E);
            viewType.setBackgroundColor(0x336C666E);
            viewMake.setBackgroundColor(0x336C666E);
            viewTrim.setBackgroundColor(0x336C666E);
            viewOdometer.setBackgroundColor(0x336C666E);
            viewPlate.setBackgroundColor(0x336C666E);
            viewVin.setBackgroundColor(0x336C666E);
            viewNick.setBackgroundColor(0x336C666E);
        } else if (edTxtTrim.hasFocus()) {
            edTxtTrim.setCursorVisible(true);
            edTxtTrim.setSelection(edTxtTrim.getText().length());

            viewTrim.setBackgroundColor(0xFFCD2D2D);
            viewYear.setBackgroundColor(0x336C666E);
            viewType.setBackgroundColor(0x336C666E);
            viewMake.setBackgroundColor(0x336C666E);
            viewModel.setBackgroundColor(0x336C666E);
            viewOdometer.setBackgroundColor(0x336C666E);
            viewPlate.setBackgroundColor(0x336C666E);
            viewVin.setBackgroundColor(0x336C666E);
            viewNick.setBackgroundColor(0x336C666E);
        } else if (edTxtOdometer.hasFocus()) {
            edTxtOdometer.setCursorVisible(true);
            edTxtOdometer.setSelection(edTxtOdometer.getText().length());

            viewOdometer.setBackgroundColor(0xFFCD2D2D);
            viewYear.setBackgroundColor(0x336C666E);
            viewType.setBackgroundColor(0x336C666E);
            viewMake.setBackgroundColor(0x336C666E);
            viewModel.setBackgroundColor(0x336C666E);
            viewTrim.setBackgroundColor(0x336C666E);
            viewPlate.setBackgroundColor(0x336C666E);
            viewVin.setBackgroundColor(0x336C666E);
            viewNick.setBackgroundColor(0x336C666E);
        } else if (edTxtPlate.hasFocus()) {
            edTxtPlate.setCursorVisible(true);
            edTxtPlate.setSelection(edTxtPlate.getText().length());

            viewPlate.setBackgroundColor(0xFFCD2D2D);
            viewYear.setBackgroundColor(0x336C666E);
            viewType.setBackgroundColor(0x336C666E);
            viewMake.setBackgroundColor(0x336C666E);
            viewModel.setBackgroundColor(0x336C666E);
            viewTrim.setBackgroundColor(0x336C666E);
            viewOdometer.setBackgroundColor(0x336C666E);
            viewVin.setBackgroundColor(0x336C666E);
            viewNick.setBackgroundColor(0x336C666E);
        } else if (edTxtVin.hasFocus()) {
            edTxtVin.setCursorVisible(true);
            edTxtVin.setSelection(edTxtVin.getText().length());

            viewVin.setBackgroundColor(0xFFCD2D2D);
            viewYear.setBackgroundColor(0x336C666E);
            viewType.setBackgroundColor(0x336C666E);
            viewMake.setBackgroundColor(0x336C666E);
            viewModel.setBackgroundColor(0x336C666E);
            viewTrim.setBackgroundColor(0x336C666E);
            viewOdometer.setBackgroundColor(0x336C666E);
            viewPlate.setBackgroundColor(0x336C666E);
            viewNick.setBackgroundColor(0x336C666E);
        } else if (edTxtNick.hasFocus()) {
            edTxtNick.setCursorVisible(true);
            edTxtNick.setSelection(edTxtNick.getText().length());

            viewNick.setBackgroundColor(0xFFCD2D2D);
            viewYear.setBackgroundColor(0x336C666E);
            viewType.setBackgroundColor(0x336C666E);
            viewMake.setBackgroundColor(0x336C666E);
            viewModel.setBackgroundColor(0x336C666E);
            viewTrim.setBackgroundColor(0x336C666E);
            viewOdometer.setBackgroundColor(0x336C666E);
            viewPlate.setBackgroundColor(0x336C666E);
            viewVin.setBackgroundColor(0x336C666E);
        } else {
            // None of the tracked fields has focus, so the keyboard closes and every underline is
            // reset.
            dismissKeyBoard();
            viewNick.setBackgroundColor(0x336C666E);
            viewYear.setBackgroundColor(0x336C666E);
            viewType.setBackgroundColor(0x336C666E);
            viewMake.setBackgroundColor(0x336C666E);
            viewModel.setBackgroundColor(0x336C666E);
            viewTrim.setBackgroundColor(0x336C666E);
            viewOdometer.setBackgroundColor(0x336C666E);
            viewPlate.setBackgroundColor(0x336C666E);
            viewVin.setBackgroundColor(0x336C666E);
        }
    }


    /**
     * Opens a full-width dialog pinned to the bottom with camera, gallery and cancel buttons; the
     * layout's upload-file button is hidden.
     */
    private void takeImageDialog() {
        Dialog dialog = new Dialog(AddVehicle.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = null;
        if (window != null) {
            int centerFlags = Gravity.BOTTOM;
            window.setGravity(centerFlags);
            ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            window.setBackgroundDrawable(drawable);

            dialog.setContentView(R.layout.dialog_image);
            // Layout params are copied from the window and widened to full width, then applied
            // after show(). If the window is null, wlp stays null.
            wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        dialog.setCancelable(true);
        Button btnCamera = dialog.findViewById(R.id.camera);
        Button btnGallery = dialog.findViewById(R.id.gallery);
        Button btnCancel = dialog.findViewById(R.id.cancel);
        Button uploadFile = dialog.findViewById(R.id.uploadFile);
        uploadFile.setVisibility(View.GONE);
        Typeface typefaceMyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        btnCamera.setTypeface(typefaceMyriadProRegular);
        btnGallery.setTypeface(typefaceMyriadProRegular);
        btnCancel.setTypeface(typefaceMyriadProRegular);
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnCamera.setOnClickListener(v -> {
            dialog.dismiss();
            if (Utility.checkCameraHardware(getApplicationContext())) {
                // On Android 13 and later only CAMERA is requested. Older versions request CAMERA
                // and WRITE_EXTERNAL_STORAGE together under code 1, and onRequestPermissionsResult
                // then needs both grants.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        openCamera();
                    }
                } else {
                    String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (hasPermissions(perms) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(this, perms, 1);
                    } else {
                        openCamera();
                    }
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.camera_not_found), Toast.LENGTH_SHORT).show();
            }
        });

        btnGallery.setOnClickListener(view -> {
            dialog.dismiss();

            // On Android 13 and later the gallery opens without a permission request. Older
            // versions go through request code 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                openGallery();
            } else {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (hasPermissions(perms)) {
                    ActivityCompat.requestPermissions(this, perms, 2);
                } else {
                    openGallery();
                }
            }


        });

        dialog.show();
        dialog.getWindow().setAttributes(wlp);
    }

    private void openGallery() {
        Intent getAttachmentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        getAttachmentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // setAction replaces the action given to the constructor, so the intent goes out as
        // ACTION_GET_CONTENT for openable images.
        getAttachmentIntent.setAction(Intent.ACTION_GET_CONTENT);
        getAttachmentIntent.setType("image/*");
        galleryResultLauncher.launch(getAttachmentIntent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the camera request. On Android 13 and later its single CAMERA result decides;
        // on older versions both results must be granted. Code 2 is the gallery request with its
        // one storage result. Every refusal shows a snackbar anchored on the title view.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    showSnackBarWithAction(txtAddVehicle, getResources().getString(R.string.permission_not_granted));
                }
            } else {
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    showSnackBarWithAction(txtAddVehicle, getResources().getString(R.string.permission_not_granted));
                }
            }

        } else if (requestCode == 2) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                showSnackBarWithAction(txtAddVehicle, getResources().getString(R.string.permission_not_granted));
            }
        }
    }

    /**
     * Creates an image file and gives the camera a uri for it. From Android 7 on this is a
     * FileProvider content uri, since file uris can't be passed to other apps there; before that
     * it is a plain file uri. An IOException while creating the file shows the camera-not-found
     * toast instead.
     */
    private void openCamera() {

        try {
            Uri photoURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(this,
                        "com.DalveFen.Screens.provider",
                        Utility.createImageFile(sessionManager));
            } else {
                photoURI = Uri.fromFile(Utility.createImageFile(sessionManager));
            }
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            cameraResultLauncher.launch(intentCamera);

        } catch (IOException e) {
            Toast.makeText(this, getResources().getString(R.string.camera_not_found), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Only type 0 changes anything. It sets imageUri even when the uri is null, and it loads a
     * non-null uri into the attachment button, with a placeholder shown while loading.
     */
    private void addReplaceAttachment(Uri selectedImageUri, int type) {
        //Image replace
        if (type == 0) {
            imageUri = selectedImageUri;
            if (selectedImageUri != null) {
                Glide.with(getApplicationContext()).load(selectedImageUri).placeholder(R.drawable.placeholder_vehicle_normal).into(imgBtnAttachment);
            }
        }
    }

    private void callAddVehicleService() {
        // Nothing is sent and no indicator appears when the session token isn't valid; the method
        // simply returns.
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> postDataParams = new HashMap<>();

            postDataParams.put("token", oAuthToken);
            postDataParams.put("device_id", sessionManager.getDeviceId());
            postDataParams.put("folder_id", folderId);
            postDataParams.put("vehicle_name", edTxtNick.getText().toString().trim());
            // For Other or Others the manual text is used when filled. For example, type Other
            // with manual text "Tow Truck" posts "Tow Truck", and an empty manual field posts
            // "Other". Every other type posts the type field's text.
            if (selectedVehicleType.equalsIgnoreCase("Others") || selectedVehicleType.equalsIgnoreCase("Other")) {
                if (!TextUtils.isEmpty(editTextTypeManual.getText().toString().trim())) {
                    postDataParams.put("vehicle_type", editTextTypeManual.getText().toString().trim());
                } else {
                    postDataParams.put("vehicle_type", selectedVehicleType);
                }
            } else {
                postDataParams.put("vehicle_type", edTxtType.getText().toString().trim());
            }

            // Every text value is trimmed and posted even when empty, so the server always
            // receives the full set of keys.
            postDataParams.put("year", edTxtYear.getText().toString().trim());
            postDataParams.put("make", edTxtMake.getText().toString().trim());
            postDataParams.put("model", edTxtModel.getText().toString().trim());
            postDataParams.put("trim", edTxtTrim.getText().toString().trim());
            postDataParams.put("license_plate", edTxtPlate.getText().toString().trim());
            postDataParams.put("odometer", edTxtOdometer.getText().toString().trim());
            postDataParams.put("vin", edTxtVin.getText().toString().trim());
            postDataParams.put("vehicle_custom_status_id", vehicleCustomStatusId);
            // custom_field_json is always posted as an empty string.
            postDataParams.put("custom_field_json", "");

            //units start
            postDataParams.put("distance_unit", distanceUnit.getJsonObject().toString());
            postDataParams.put("fuel_unit", fuelUnit.getJsonObject().toString());
            postDataParams.put("currency_unit", currencyUnit.getJsonObject().toString());
            //units end

            activityIndicator.showWithMessage(getResources().getString(R.string.adding_new_vehicle));

            // The photo is read fully into memory. A missing or unreadable uri leaves imageData
            // null, and the vehicle is then posted through the overload that takes no bytes.
            byte[] imageData = null;
            if (imageUri != null) {
                try {
                    InputStream iStream = getContentResolver().openInputStream(imageUri);
                    if (iStream != null) {
                        imageData = IOUtils.toByteArray(iStream);
                        iStream.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (imageData != null) {
                // Both calls use the "addVehicle" tag that onResponse matches to pick this reply
                // out from others.
                requestMaker.postRequest(imageData,
                        RequestMaker.ResponseType.JSON,
                        "addVehicle",
                        null,
                        postDataParams,
                        null);
            } else {
                requestMaker.postRequest("addVehicle",
                        RequestMaker.ResponseType.JSON,
                        null,
                        postDataParams,
                        null);
            }
        }
    }

    @Override
    public void onPreRequest(String url) {

    }

    @Override
    public void onResponse(String url, String response, Map<String, Object> resources) {
        // Hides the progress indicator and then handles only addVehicle replies. On status 200 the
        // first vehicle must carry a vehicle_id, and linking it to the folder must succeed, before
        // it is stored and the success dialog shown. A 200 that fails either step shows the
        // server's title and message. 4002 calls upgradeAccount, 4001 shows nothing, 5014 shows
        // the message under a generic alert title, and other codes show the server's title and
        // message. A JSON error is only printed.
        Logger.d(TAG, response);
        activityIndicator.dismiss();
        if (url.equalsIgnoreCase("addVehicle")) {
            try {
                JSONObject responseObject = new JSONObject(response);

                String title = responseObject.getString("title");
                String message = responseObject.getString("message");
                int statusCode = responseObject.getInt("status_code");
                if (statusCode == 200) {
                    JSONArray vehicleArray = responseObject.getJSONArray("vehicles");
                    if (vehicleArray.length() > 0) {
                        JSONObject vehicleJSONObject = vehicleArray.getJSONObject(0);
                        // -1 stands for a missing or unreadable id, and such a reply falls through
                        // to the plain message.
                        long vehicleId = vehicleJSONObject.optLong("vehicle_id", -1);
                        if (vehicleId != -1) {
                            // folderId is parsed as a long here, so it must hold only digits; the
                            // default "0" meets that.
                            if (FolderProvider.addVehicleId(Long.parseLong(folderId), vehicleId, sessionManager.getUserId())) {
                                Vehicle vehicle = JsonParser.getVehicle(vehicleJSONObject);

                                List<Vehicle> vehicles = new ArrayList<>();
                                vehicles.add(vehicle);
                                // The vehicle is stored as already synced, stamped with the
                                // current rounded time.
                                VehicleProvider.insert(vehicles,
                                        sessionManager.getUserId(),
                                        FileStatus.SYNCED,
                                        DateUtility.getCurrentTimeInRoundedMillis()
                                );

                                // Only the first attachment is saved locally, and it gets the
                                // photo chosen on this screen.
                                if (vehicle.getAttachments().size() > 0) {
                                    insertImageIntoDatabase(vehicle.getAttachments().get(0));
                                }

                                // Notifies observers of this vehicle's content uri that a vehicle
                                // was added, so they can reload.
                                Uri newUri = Utility.getContentUri(vehicle.getId(), vehicle.getVehicleId(), ActionType.ADD, RecordType.VEHICLE);
                                getContentResolver().notifyChange(newUri, null);

                                showAlertVehicleAdded(title, message, vehicle.getVehicleId());
                                // Returning here skips the fallback alert below.
                                return;
                            }
                        }
                    }
                    showAlertMessage(title, message);
                } else if (statusCode == 4002) {
                    upgradeAccount();
                } else if (statusCode != 4001) {
                    if (statusCode == 5014) {
                        showAlertMessage(getResources().getString(R.string.alert), message);
                    } else {
                        showAlertMessage(title, message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String url, Exception exception, Map<String, Object> resources) {
        // Only hides the indicator. No message appears and the form stays filled, so the user can
        // save again.
        activityIndicator.dismiss();
    }

    /**
     * Copies the photo chosen on this screen into files/Images under a millisecond-time name
     * ending in .jpeg, then records that path for the server's attachment. It inserts a new image
     * row when the attachment's local id is -1, otherwise it updates that row, and both are marked
     * synced. Any exception is printed and the rest of the steps are skipped.
     */
    private void insertImageIntoDatabase(Attachment attachment) {
        File folder = new File(getFilesDir(), "Images");
        // The folder is created first so FileOutputStream can create the file inside it.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String fileName = DateUtility.getCurrentTimeInMillis() + ".jpeg";
        File file = new File(folder, fileName);

        try {
            InputStream input = getContentResolver().openInputStream(imageUri);
            if (input != null) {
                byte[] data = IOUtils.toByteArray(input);

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.flush();
                fos.close();

                input.close();
            }

            if (attachment.getLocalId() == -1) {
                Uri newUri = ImageProvider.insert(attachment.getCloudId(),
                        SessionManager.getInstance().getUserId(),
                        file.getPath(),
                        FileStatus.SYNCED,
                        DateUtility.getCurrentTimeInRoundedMillis()
                );

                // The new row's id is read from the returned uri and stored on the attachment.
                attachment.setLocalId(ContentUris.parseId(newUri));
            } else {
                ImageProvider.update(attachment.getLocalId(), file.getPath(), FileStatus.SYNCED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types come from a JSON array of strings kept in the session. When that is empty, a built-in
     * list from string resources is used, ending with Other so the manual type field can appear. A
     * malformed array keeps the strings read before the error.
     */
    private void getVehicleType() {
        List<String> modelAndTrim = new ArrayList<>();
        if (!TextUtils.isEmpty(sessionManager.getVehicleType())) {
            try {
                JSONArray jsonArray = new JSONArray(sessionManager.getVehicleType());
                for (int i = 0; i < jsonArray.length(); i++) {
                    modelAndTrim.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            modelAndTrim.add(getResources().getString(R.string.boat));
            modelAndTrim.add(getResources().getString(R.string.car_truck));
            modelAndTrim.add(getResources().getString(R.string.equipment));
            modelAndTrim.add(getResources().getString(R.string.freightliner));
            modelAndTrim.add(getResources().getString(R.string.forklift));
            modelAndTrim.add(getResources().getString(R.string.generator));
            modelAndTrim.add(getResources().getString(R.string.machinery));
            modelAndTrim.add(getResources().getString(R.string.motorcycle));
            modelAndTrim.add(getResources().getString(R.string.plane));
            modelAndTrim.add(getResources().getString(R.string.rv));
            modelAndTrim.add(getResources().getString(R.string.trailer));
            modelAndTrim.add(getResources().getString(R.string.tractor));
            modelAndTrim.add(getResources().getString(R.string.other));
        }

        openItemPickerDialog(SpinnerView.type, selectedVehicleType, getResources().getString(R.string.select_type), modelAndTrim);
    }

    /**
     * Each status row supplies a name for the list plus an id and bg-color kept in
     * itemsListVehicle, and the picked position indexes both. With no status data the dialog opens
     * empty.
     */
    private void getCustomStatusType() {
        List<String> vehicleTypes = new ArrayList<>();
        JSONArray jsonArray;
        if (!TextUtils.isEmpty(sessionManager.getVehicleCustomStatusData())) {
            try {
                jsonArray = new JSONArray(sessionManager.getVehicleCustomStatusData());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String id = jsonObject.getString("id");
                    String bgColor = jsonObject.getString("bg-color");
                    vehicleTypes.add(name);
                    itemsListVehicle.add(new VehicleCustomStatus(id, name, bgColor));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        openItemPickerDialog(SpinnerView.status, selectedStatus, getResources().getString(R.string.select_status), vehicleTypes);
    }

    private void gedTxtYear() {
        // Years come from Utility.getYearList; the current selectedYear is passed so the dialog
        // can mark it.
        List<String> years = Utility.getYearList();
        openItemPickerDialog(SpinnerView.year, selectedYear, getResources().getString(R.string.select_year), years);
    }

    /*
     * Open Dialog with list of items and apply the selected item
     * to the field that belongs to the given spinner view.
     */
    @SuppressLint("SetTextI18n")
    private void openItemPickerDialog(final SpinnerView spinnerView, String selectedItem, String title, final List<String> items) {
        // Does nothing while a dialog is already held, so repeated focus and click events open
        // only one. Every close path (a pick, the close icon or a dismiss) resets mItemDialog to
        // null, so the next call builds a fresh dialog with the new title and list.
        if (mItemDialog == null) {
            mItemDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mItemDialog.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mItemDialog.getWindow();
            if (window != null) {
                ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
                window.setBackgroundDrawable(drawable);
            }
            mItemDialog.setCancelable(true);

            final TextView txtSpinnerTitle = mItemDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = mItemDialog.findViewById(R.id.imgClose);

            Typeface typefaceMyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());

            txtSpinnerTitle.setTypeface(typefaceMyriadProRegular);
            txtSpinnerTitle.setText(title);
            ListView listViewSpinner = mItemDialog.findViewById(R.id.listViewSpinner);
            PickerAdapter pickerAdapter = new PickerAdapter(this, selectedItem, items);
            listViewSpinner.setAdapter(pickerAdapter);

            // Scrolls to the row index the adapter reports for selectedItem.
            listViewSpinner.setSelection(pickerAdapter.getSelectedIndex());

            listViewSpinner.setOnItemClickListener((parent, view, position, id) -> {
                mItemDialog.dismiss();
                mItemDialog = null;
                switch (spinnerView) {

                    case type:
                        selectedVehicleType = items.get(position);
                        edTxtType.setText(selectedVehicleType);
                        // Picking Other or Others clears and shows the manual type field. Any
                        // other type hides it, and its text is posted only for those two types.
                        if (selectedVehicleType.equalsIgnoreCase("Others") || selectedVehicleType.equalsIgnoreCase("Other")) {
                            editTextTypeManual.setText("");
                            editTextTypeManual.setVisibility(View.VISIBLE);
                            viewTypeManual.setVisibility(View.VISIBLE);
                        } else {
                            editTextTypeManual.setVisibility(View.GONE);
                            viewTypeManual.setVisibility(View.GONE);
                        }
                        break;
                    case year:
                        selectedYear = items.get(position);
                        edTxtYear.setText(selectedYear);
                        break;

                    case status:
                        // The position indexes itemsListVehicle in the same order as items, which
                        // gives the id to post.
                        vehicleCustomStatusId = itemsListVehicle.get(position).getId();
                        selectedStatus = items.get(position);
                        edTxtStatus.setText(selectedStatus);
                        break;

                }
            });

            imgClose.setOnClickListener(v -> {
                mItemDialog.dismiss();
                mItemDialog = null;
            });

            mItemDialog.setOnDismissListener(dialog -> mItemDialog = null);
            mItemDialog.show();
        }
    }

    @SuppressLint("SetTextI18n")
    private void openItemPickerDialog(String currentValue, String title, final List<String> items) {
        // Same single-instance rule as the other picker, held in mUnitTypeDialog. The unit list
        // written to is chosen by selectedPickerType when a row is picked; the items passed in are
        // used only for display. For example, picking row 1 in the distance dialog sets
        // distanceUnit to distanceUnits.get(1) and the label to its name.
        if (mUnitTypeDialog == null) {
            mUnitTypeDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mUnitTypeDialog.getWindow();
            if (window != null) {
                ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
                window.setBackgroundDrawable(drawable);
            }
            mUnitTypeDialog.setCancelable(true);

            final TextView txtSpinnerTitle = mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = mUnitTypeDialog.findViewById(R.id.imgClose);

            Typeface typefaceMyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
            txtSpinnerTitle.setTypeface(typefaceMyriadProRegular);
            txtSpinnerTitle.setText(title);
            final ListView listViewSpinner = mUnitTypeDialog.findViewById(R.id.listViewSpinner);
            PickerAdapter pickerAdapter = new PickerAdapter(this, currentValue, items);
            listViewSpinner.setAdapter(pickerAdapter);
            listViewSpinner.setSelection(pickerAdapter.getSelectedIndex());
            listViewSpinner.setOnItemClickListener((parent, view, position, id) -> {
                mUnitTypeDialog.dismiss();
                // Dismissing runs the dismiss listener, which clears mUnitTypeDialog. The adapter
                // is still marked and the unit applied from the captured references.
                pickerAdapter.setSelectedIndex(position);
                switch (selectedPickerType) {
                    case DISTANCE_UNIT:
                        distanceUnit = distanceUnits.get(position);
                        txtDistanceUnit.setText(distanceUnit.name);
                        break;
                    case FUEL_UNIT:
                        fuelUnit = fuelUnits.get(position);
                        txtFuelUnit.setText(fuelUnit.name);
                        break;
                    case CURRENCY_UNIT:
                        currencyUnit = currencyUnits.get(position);
                        txtCurrencyUnit.setText(String.format("%s (%s)", currencyUnit.name, currencyUnit.symbol));
                        break;
                }
            });

            imgClose.setOnClickListener(v -> {
                mUnitTypeDialog.dismiss();
                mUnitTypeDialog = null;
            });

            mUnitTypeDialog.setOnDismissListener(dialog -> mUnitTypeDialog = null);
            mUnitTypeDialog.show();
        }
    }


    /**
     * Dialog that can't be cancelled. OK saves the new vehicle id to the session, opens
     * VehicleDetail in view mode as a new task, and finishes this screen. The intent itself
     * carries no id, so setVehicleId must run before the launch.
     */
    public void showAlertVehicleAdded(String title, String message, long vehicleId) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, id) -> {
                        dialog.dismiss();
                        sessionManager.setVehicleId(vehicleId);

                        //Launch Vehicle detail page
                        Intent vehicleDetailIntent = new Intent(getApplicationContext(), VehicleDetail.class);
                        vehicleDetailIntent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
                        vehicleDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(vehicleDetailIntent);
                        overridePendingTransition(0, 0);
                        finish();

                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Asks whether to save before leaving. Yes sits in the negative-button slot and starts the
     * save, keeping the screen open for the reply. No sits in the positive slot, dispatches back
     * again, and then finishes without saving.
     */
    public void showBackPressedAlert(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.no, (dialog, id) -> {
                    onBackPressedDispatcher.onBackPressed();
                    overridePendingTransition(0, 0);
                    finish();
                }).setNegativeButton(R.string.yes, (dialog, id) -> {
                    dialog.dismiss();
                    callAddVehicleService();
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Empty text hides the popup and returns. Otherwise values in the given column that match the
     * typed text are looked up. No match clears the list and hides the popup. Any match replaces
     * the list and shows the popup 100 ms later under whichever view has focus then, shifted 40 px
     * left and 18 px down.
     */
    private void filter(String filterMe, String column, String vechileId) {
        if (TextUtils.isEmpty(filterMe)) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            return;
        }
        // The table name and the empty vehicle id are passed exactly as given.
        MetaDataProvider.findAllValues("vechile", column, filterMe, vechileId, new OnDataListCallBack<String>() {
            @Override
            public void onItemListLoad(List<String> dataList, int position) {
                if (dataList.size() == 0) {
                    suggestionAdapter.suggestionList.clear();
                    popupWindow.dismiss();
                } else {
                    suggestionAdapter.filterList(dataList);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            popupWindow.showAsDropDown(getCurrentFocus(), -40, 18);

                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Builds the suggestion popup once, sized to full width and content height. It wires the
     * shared suggestionAdapter into the popup's list and attaches the row listener that applies a
     * tapped suggestion.
     */
    private void suggestionInitPop() {
        @SuppressLint("InflateParams") View customView = getLayoutInflater().inflate(R.layout.suggestion_pop, null);

        // Use the custom layout to create a popup Window
        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        suggestionRecyclerView = customView.findViewById(R.id.recyclerSuggestion);
        btnDismiss = customView.findViewById(R.id.btnDismiss);

        suggestionRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        suggestionRecyclerView.setLayoutManager(mLayoutManager);
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        Typeface typefaceMyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        btnDismiss.setTypeface(typefaceMyriadProRegular);
        // Turns suggestions off for the focused field by removing its watcher. Nothing in this
        // class adds the watcher back, so that field gets no more suggestions until onCreate runs
        // again. The method returns early when no view has focus.
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop suggesting for the focused field
                popupWindow.dismiss();
                View focusedEditText = getCurrentFocus();
                if (focusedEditText == null) {
                    return;
                }

                switch (focusedEditText.getId()) {
                    case R.id.edTxtMake:
                        edTxtMake.removeTextChangedListener(makeWatcher);
                        break;
                    case R.id.edTxtModel:
                        edTxtModel.removeTextChangedListener(modelWatcher);
                        break;
                    case R.id.edTxtTrim:
                        edTxtTrim.removeTextChangedListener(trimWatcher);
                        break;
                    case R.id.edTxtNick:
                        edTxtNick.removeTextChangedListener(nickWatcher);
                        break;
                }
            }


        });
        // The adapter is told about its list directly, and then the row-click listener is
        // attached.
        suggestionAdapter.onAttachedToRecyclerView(suggestionRecyclerView);
        suggestionAdapter.setOnItemClickedListener(onItemClickedListener);
    }
}
