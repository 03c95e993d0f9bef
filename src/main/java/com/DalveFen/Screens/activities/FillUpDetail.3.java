package com.DalveFen.Screens.activities;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.FillUpProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FillUpDetail extends BasicDetailActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private RelativeLayout rltRightActions, rltWholeLayout, rltLeftActions, rltMpg, rltMpgWithTrip;
    private ScrollView scrollView;
    private List<String> stringList;
    private SuggestionAdapter suggestionAdapter;
    private Button btnSaveRecord, btnCancelEditedRecord, btnAddCustomField, btnAdvanceDetails, btnSaveBottom;
    private ImageButton imgBtnEditRecord, imgBtnBackToRecordList, imgBtnAttachment;
    private TextView txtRecordTitle, txtVehicleName, txtNote, txtNoteValue, txtViewAttachment,
            txtMpgValue, txtLabelMpg, txtLabelTrip, txtTripValue, txtFuelType, txtBrand, txtLocation, txtLastOdometer;
    private EditText edTxtNotes, edTxtFillUpTitle, edTxtFillUpDate, edTxtOdometer, edTxtFuelType, edTxtFuelBrand,
            edTxtFillUpLocation, edTxtLastOdometer, edTxtFuelVolume, edTxtFuelRate, edTxtTotalFuelCost;
    private ImageView imgExpandNote, imgSaveNote, imgCancelNote;
    private LinearLayout lltCustomFieldViewGroup, lltAdvanceDetails;
    private View viewEditableNote, view;
    private SessionManager sessionManager;

    private FirebaseAnalytics mFirebaseAnalytics;
    private RequestMaker requestMaker;
    private ActivityMode activityMode;
    private ActivityIndicator activityIndicator;
    private FillUp fillUp, originalFillUp;
    private Vehicle vehicle;
    private long id;
    private TextInputLayout txtLayoutTotalFuelCost, tILTitle, textInputLayoutServiceDate, textInputLayoutOdometer, tilFuelRate,
            tilFuelVolume,tilLastOdometer;
    private ImageView imgLastOdometerInfo, imgTankFullIcon, imgTankFullInfo,imgTankPartialFillIcon,
                      imgTankPartialFillInfo,imgMissedFillUpIcon,imgMissedFillUpInfo;
    private TextView txtTankFull,txtTankPartialFill,txtMissedFillUp;
    boolean isActivityRunning, isFinish;
    private InputFilter filter;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFinish && activityMode == ActivityMode.ADD) {
            finish();
        }
        isActivityRunning = true;


        // region register listeners
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        FillUpProvider.setProviderCallBack(fillUpOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);
        // endregion

        // region load records
        if (vehicle == null) VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        else loadRecords();
        // endregion

        // region Screen Custom Module Record View
        recordScreenView();
        // endregion

        // region Set Badge Count
        int badgeCount = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if(badgeCount>0) {
            BadgeUtils.setBadge(FillUpDetail.this, badgeCount);
        } else BadgeUtils.clearBadge(FillUpDetail.this);
        // endregion
    }

    // region Screen Custom Module Record View

    @Override
    public void recordScreenView() {
        super.recordScreenView();
        String screenName = getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    // endregion

    @Override
    protected void onPause() {
        super.onPause();

        // region Unregister listeners
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        FillUpProvider.removeProviderCallBack(fillUpOnDataListCallBack);
        // endregion
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityRunning = false;
        hideSoftKeyboard(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (activityMode != ActivityMode.VIEW) {
            try {applyChanges();} catch (Throwable throwable) {throwable.printStackTrace();}
        }
        outState.putLong("KEY_LOCAL_ID", id);
        outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
        outState.putSerializable("KEY_FILL_UP", fillUp);
        outState.putSerializable("KEY_FILL_UP_COPY", originalFillUp);
        outState.putSerializable("KEY_VEHICLE", vehicle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestMaker.removeRequestListener(onRequestListener);
        if (activityIndicator.isShowing()) activityIndicator.dismiss();
    }

    // region initialize and Navigation methods

    private void loadRecords() {
        if (fillUp == null) {
            VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
            if (activityMode == ActivityMode.ADD) {
                FillUpProvider.insertAsync(-1L, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis());
            } else {
                FillUpProvider.getRecordById(id, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId());
            }
        } else setDataOnView();
    }

    @Override
    public void initView() {
        stringList = new ArrayList<>();
        suggestionAdapter = new SuggestionAdapter(stringList);
        rltRightActions = (RelativeLayout) findViewById(R.id.rltRightActions);
        rltWholeLayout = (RelativeLayout) findViewById(R.id.rltWholeLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        rltLeftActions = (RelativeLayout) findViewById(R.id.rltLeftActions);
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        textInputLayoutServiceDate = (TextInputLayout) findViewById(R.id.textInputLayoutServiceDate);
        tILTitle=(TextInputLayout) findViewById(R.id.tILTitle);
        textInputLayoutOdometer = (TextInputLayout) findViewById(R.id.textInputLayoutOdometer);
        txtLayoutTotalFuelCost = (TextInputLayout) findViewById(R.id.txtLayoutTotalFuelCost);
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        btnCancelEditedRecord = (Button) findViewById(R.id.btnCancelEditedRecord);
        imgBtnBackToRecordList = (ImageButton) findViewById(R.id.imgBtnBackToRecordList);
        btnSaveRecord = (Button) findViewById(R.id.btnSaveRecord);
        btnSaveBottom = (Button) findViewById(R.id.btnSaveBottom);
        imgBtnEditRecord = (ImageButton) findViewById(R.id.imgBtnEditRecord);
        txtNote = (TextView) findViewById(R.id.txtNote);
        view = (View) findViewById(R.id.view);
        rltMpg = (RelativeLayout) findViewById(R.id.rltMpg);
        imgExpandNote = (ImageView) findViewById(R.id.imgExpandNote);
        txtNoteValue = (TextView) findViewById(R.id.txtNoteValue);
        lltCustomFieldViewGroup = (LinearLayout) findViewById(R.id.lltCustomFieldViewGroup);
        btnAddCustomField = (Button) findViewById(R.id.btnAddCustomField);
        viewEditableNote = (View) findViewById(R.id.viewEditableNote);
        imgSaveNote = (ImageView) findViewById(R.id.imgSaveNote);
        imgCancelNote = (ImageView) findViewById(R.id.imgCancelNote);
        edTxtNotes = (EditText) findViewById(R.id.edTxtNotes);
        imgBtnAttachment = (ImageButton) findViewById(R.id.imgBtnAttachment);
        txtViewAttachment = (TextView) findViewById(R.id.txtViewAttachment);

        rltMpgWithTrip = (RelativeLayout) findViewById(R.id.rltMpgWithTrip);
        txtLabelMpg = (TextView) findViewById(R.id.txtLabelMpg);
        txtMpgValue = (TextView) findViewById(R.id.txtMpgValue);
        txtLabelTrip = (TextView) findViewById(R.id.txtLabelTrip);
        txtTripValue = (TextView) findViewById(R.id.txtTripValue);
        rltMpg = (RelativeLayout) findViewById(R.id.rltMpg);

        edTxtFillUpTitle = (EditText) findViewById(R.id.edTxtFillUpTitle);
        edTxtFillUpDate = (EditText) findViewById(R.id.edTxtFillUpDate);
        edTxtOdometer = (EditText) findViewById(R.id.edTxtOdometer);
        imgLastOdometerInfo = (ImageView) findViewById(R.id.imgLastOdometerInfo);
        txtLastOdometer = (TextView) findViewById(R.id.txtLastOdometer);
        ImageView imgLastOdometerIcon = (ImageView) findViewById(R.id.imgLastOdometerIcon);
        tilLastOdometer = (TextInputLayout) findViewById(R.id.tilLastOdometer);
        edTxtLastOdometer = (EditText) findViewById(R.id.edTxtLastOdometer);
        tilFuelVolume = (TextInputLayout) findViewById(R.id.tilFuelVolume);
        edTxtFuelVolume = (EditText) findViewById(R.id.edTxtFuelVolume);
        tilFuelRate = (TextInputLayout) findViewById(R.id.tilFuelRate);
        edTxtFuelRate = (EditText) findViewById(R.id.edTxtFuelRate);
        edTxtTotalFuelCost = (EditText) findViewById(R.id.edTxtTotalFuelCost);

        imgTankFullIcon = (ImageView) findViewById(R.id.imgTankFullIcon);
        txtTankFull = (TextView) findViewById(R.id.txtTankFull);
        imgTankFullInfo = (ImageView) findViewById(R.id.imgTankFullInfo);

        imgTankPartialFillIcon = (ImageView) findViewById(R.id.imgTankPartialFillIcon);
        txtTankPartialFill = (TextView) findViewById(R.id.txtTankPartialFill);
        imgTankPartialFillInfo = (ImageView) findViewById(R.id.imgTankPartialFillInfo);

        imgMissedFillUpIcon = (ImageView) findViewById(R.id.imgMissedFillUpIcon);
        txtMissedFillUp = (TextView) findViewById(R.id.txtMissedFillUp);
        imgMissedFillUpInfo = (ImageView) findViewById(R.id.imgMissedFillUpInfo);

        btnAdvanceDetails = (Button) findViewById(R.id.btnAdvanceDetails);
        lltAdvanceDetails = (LinearLayout) findViewById(R.id.lltAdvanceDetails);
        txtFuelType = (TextView) findViewById(R.id.txtFuelType);
        txtBrand = (TextView) findViewById(R.id.txtBrand);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        edTxtFuelType = (EditText) findViewById(R.id.edTxtFuelType);
        edTxtFuelBrand = (EditText) findViewById(R.id.edTxtFuelBrand);
        edTxtFillUpLocation = (EditText) findViewById(R.id.edTxtFillUpLocation);

        // Set fonts
        Typeface Type = Utility.getMyriadProRegular(getApplicationContext());
        Typeface Text = Utility.getMyriadSemiBold(getApplicationContext());
        txtRecordTitle.setTypeface(Type);
        txtVehicleName.setTypeface(Type);
        btnCancelEditedRecord.setTypeface(Type);
        btnSaveRecord.setTypeface(Type);
        btnSaveBottom.setTypeface(Type);
        txtNote.setTypeface(Type);
        txtNoteValue.setTypeface(Type);
        btnAddCustomField.setTypeface(Type);
        edTxtNotes.setTypeface(Type);
        txtViewAttachment.setTypeface(Type);
        txtLabelMpg.setTypeface(Type);
        txtMpgValue.setTypeface(Type);
        txtLabelTrip.setTypeface(Type);
        txtTripValue.setTypeface(Type);
        edTxtFillUpTitle.setTypeface(Type);
        edTxtFillUpDate.setTypeface(Type);
        edTxtOdometer.setTypeface(Type);
        edTxtLastOdometer.setTypeface(Type);
        edTxtFuelVolume.setTypeface(Type);
        edTxtFuelRate.setTypeface(Type);
        edTxtTotalFuelCost.setTypeface(Type);
        txtTankFull.setTypeface(Type);
        txtTankPartialFill.setTypeface(Type);
        txtMissedFillUp.setTypeface(Type);
        btnAdvanceDetails.setTypeface(Text);
        txtFuelType.setTypeface(Type);
        txtBrand.setTypeface(Type);
        txtLocation.setTypeface(Type);
        edTxtFuelType.setTypeface(Type);
        edTxtFuelBrand.setTypeface(Type);
        edTxtFillUpLocation.setTypeface(Type);

        // Set click Listeners
        btnCancelEditedRecord.setOnClickListener(this);
        imgBtnBackToRecordList.setOnClickListener(this);
        btnSaveRecord.setOnClickListener(this);
        btnSaveBottom.setOnClickListener(this);
        imgBtnEditRecord.setOnClickListener(this);
        imgSaveNote.setOnClickListener(this);
        imgCancelNote.setOnClickListener(this);
        imgBtnAttachment.setOnClickListener(this);
        txtViewAttachment.setOnClickListener(this);
        imgExpandNote.setOnClickListener(this);
        txtNoteValue.setOnClickListener(this);
        btnAddCustomField.setOnClickListener(this);
        edTxtFillUpTitle.setOnClickListener(this);
        edTxtFillUpDate.setOnClickListener(this);
        edTxtOdometer.setOnClickListener(this);
        imgLastOdometerInfo.setOnClickListener(this);
        txtLastOdometer.setOnClickListener(this);
        edTxtLastOdometer.setOnClickListener(this);
        edTxtFuelVolume.setOnClickListener(this);
        edTxtFuelRate.setOnClickListener(this);
        edTxtTotalFuelCost.setOnClickListener(this);
        imgTankFullIcon.setOnClickListener(this);
        txtTankFull.setOnClickListener(this);
        imgTankFullInfo.setOnClickListener(this);
        imgTankPartialFillIcon.setOnClickListener(this);
        txtTankPartialFill.setOnClickListener(this);
        imgTankPartialFillInfo.setOnClickListener(this);
        imgMissedFillUpIcon.setOnClickListener(this);
        txtMissedFillUp.setOnClickListener(this);
        imgMissedFillUpInfo.setOnClickListener(this);
        btnAdvanceDetails.setOnClickListener(this);
        edTxtFuelType.setOnClickListener(this);
        edTxtFuelBrand.setOnClickListener(this);
        edTxtFillUpLocation.setOnClickListener(this);
        edTxtFillUpTitle.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFillUpDate.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtOdometer.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtLastOdometer.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFuelVolume.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFuelRate.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtTotalFuelCost.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFuelType.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFuelBrand.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFillUpLocation.setOnFocusChangeListener(this.onFocusChangeListener);

        edTxtFillUpTitle.setOnEditorActionListener(this.onEditorActionListener);
        edTxtOdometer.setOnEditorActionListener(this.onEditorActionListener);
        edTxtFuelVolume.setOnEditorActionListener(this.onEditorActionListener);
        edTxtFuelRate.setOnEditorActionListener(this.onEditorActionListener);
        edTxtTotalFuelCost.setOnEditorActionListener(this.onEditorActionListener);
        edTxtFuelType.setOnEditorActionListener(this.onEditorActionListener);
        edTxtFuelBrand.setOnEditorActionListener(this.onEditorActionListener);
        edTxtFillUpLocation.setOnEditorActionListener(this.onEditorActionListener);

        edTxtFuelVolume.addTextChangedListener(this.fuelVolumeTextWatcher);
        edTxtFuelRate.addTextChangedListener(this.fuelRateTextWatcher);
        edTxtTotalFuelCost.addTextChangedListener(this.totalCostTextWatcher);
        edTxtFillUpTitle.addTextChangedListener(this.titleWatcher);
        edTxtNotes.addTextChangedListener(this.notesWatcher);
        edTxtFillUpLocation.addTextChangedListener(this.fuelLocationWatcher);
        edTxtFuelBrand.addTextChangedListener(this.fuelBrandWatcher);
        edTxtFuelType.addTextChangedListener(this.fuelTypeWatcher);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtViewAttachment.setText(Html.fromHtml("<p><u>" + getResources().getString(R.string.add_attachments) + "</u></p>", Html.FROM_HTML_MODE_COMPACT));
        } else txtViewAttachment.setText(Html.fromHtml("<p><u>" + getResources().getString(R.string.add_attachments) + "</u></p>"));

        lltAdvanceDetails.setVisibility(View.GONE);

        filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern ps = Pattern.compile("[0-9]*+((\\.[0-9]?)?)||(\\.)?");
                if (!ps.matcher(dest).matches()) {
                    return "";
                }
                return null;
            }
        };
    }

    // endregion

}
