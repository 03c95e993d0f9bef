package com.DalveFen.Screens.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.FillUpType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.models.AdvanceDetail;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.ImageDisplayCache;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.android.material.textfield.TextInputLayout;
import java.util.Calendar;
import java.util.Date;

public class FillUpDetail extends BasicDetailActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private SessionManager sessionManager;

     private FillUp fillUp;
    private FillUp originalFillUp;
    private Vehicle vehicle;

    private EditText edTxtFillUpTitle, edTxtFillUpDate, edTxtFuelBrand, edTxtFuelType;
    private EditText edTxtFillUpLocation;
    private EditText edTxtOdometer, edTxtLastOdometer;
    private EditText edTxtFuelVolume, edTxtFuelRate, edTxtTotalFuelCost;
    private TextView txtTripValue, txtMpgValue, txtNoteValue, txtLastOdometer;
    private RelativeLayout rltMpgWithTrip;
    private ImageButton imgBtnAttachment;
    private TextInputLayout tilLastOdometer, tilFuelVolume, tilFuelRate;

    private DatePickerDialog datePickerDialog;

    private Intent intent;

    private String lastOdometer;

    @Override
    public void setDataOnView() {
        Calendar calendar = Calendar.getInstance();

        tilFuelVolume.setHint(String.format("%s", vehicle.getFuelUnit().name));
        tilFuelRate.setHint(String.format("%s/%s",
                vehicle.getCurrencyUnit().symbol, vehicle.getFuelUnit().name));

        if (!TextUtils.isEmpty(fillUp.getTitle())) {
            edTxtFillUpTitle.setText(fillUp.getTitle());
        } else {
            edTxtFillUpTitle.setText(R.string.fill_up);
        }
        Date fillUpDate = fillUp.getFillUpDate();

        if (fillUpDate != null) {
            calendar.setTime(fillUpDate);
            String date = DateUtility.formatDate("MMM dd, yyyy", fillUp.getFillUpDate());
            edTxtFillUpDate.setText(date);

        } else {
            edTxtFillUpDate.setText("");
        }
        AdvanceDetail advanceDetail = fillUp.getAdvanceDetail();
        edTxtFuelType.setText(String.format("%s", advanceDetail.getFuelType()));
        edTxtFuelBrand.setText(String.format("%s", advanceDetail.getBrand()));
        edTxtFillUpLocation.setText(String.format("%s", advanceDetail.getFillUpLocation()));

        txtNoteValue.setText(fillUp.getNotes());

        if (fillUp.getAttachments() != null && fillUp.getAttachments().size() > 0) {
            Attachment attachment = fillUp.getAttachments().get(0);
            Attachment originalAttachment = originalFillUp.getAttachments()
                    .size() == 0 ? null : originalFillUp.getAttachments().get(0);

            ImageDisplayCache.getInstance().displayImage(getApplicationContext(), attachment,
                    originalAttachment, imgBtnAttachment, RecordType.FUEL, 0.7f);
        }

        // Set value to custom fields.
        for (CustomField customField : fillUp.getCustomFields()) {
            addNewCustomView(customField);
        }

        datePickerDialog = new DatePickerDialog(this, R.style.datePickerDialogTheme,
                datePickerListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        if (fillUp.getFillUpType() != FillUpType.FULL) {
            rltMpgWithTrip.setVisibility(View.GONE);

        } else {
            rltMpgWithTrip.setVisibility(View.VISIBLE);
        }
        formatNumberAndSetValues();
        manageFillUpType();
        manageActivityMode();
    }

    @Override
    public void saveRecordOnlineOrOffline(Intent intent) {
        this.intent = intent;

        if (TextUtils.isEmpty(fillUp.getTitle())) {
            edTxtFillUpTitle.setError(getResources().getString(R.string.title_required));
            return;
        }

        if (fillUp.getOdometer() <= fillUp.getLastOdometer()) {
            if (vehicle.getDistanceUnit().name.equalsIgnoreCase("Hours")) {
                showAlertMessage(R.string.alert, R.string.current_hour_should);
            } else {
                showAlertMessage(R.string.alert, R.string.current_odometer_should);
            }
            return;
        }

        if (BaseApplication.networkUtility.isNetworkConnected()) {
            saveRecordOnline();

        } else {
            saveRecordOffline();
        }
    }

    private void formatNumberAndSetValues() {
        edTxtOdometer.setText(Utility.getFormatedOdometer(fillUp.getOdometer()));

        if (fillUp.getLastOdometer() != 0) {
            tilLastOdometer.setHint(lastOdometer);
            txtLastOdometer.setVisibility(View.INVISIBLE);
            String lastOdometerFormattedValue = formatter.formatToDecimal(fillUp.getLastOdometer(), "");
            edTxtLastOdometer.setText(lastOdometerFormattedValue);
        } else {
            tilLastOdometer.setHint(getResources().getString(R.string.na));
            txtLastOdometer.setVisibility(View.VISIBLE);
            edTxtLastOdometer.setText("");
        }

        String fuelVolume = formatter.formatToDecimal(fillUp.getVolume(), "");
        edTxtFuelVolume.setText(fuelVolume);

        String rate = formatter.formatToDecimal(fillUp.getRate(), "");
        edTxtFuelRate.setText(rate);

        if (fillUp.getRate() > 0.00) {
            edTxtFuelRate.setText(String.format("%s%s",
                    vehicle.getCurrencyUnit().symbol, String.format("%.2f", fillUp.getRate())));
        }
        String totalCost = String.format("%s%s",
                vehicle.getCurrencyUnit().symbol, String.format("%.2f", fillUp.getTotalCost()));
        edTxtTotalFuelCost.setText(totalCost);

        if (fillUp.getLastOdometer() == 0 && fillUp.getTrip() == 0) {
            txtTripValue.setText(getResources().getString(R.string.na));

        } else {
            String tripFormattedValue = formatter.formatToDecimal(fillUp.getTrip(), "0");
            txtTripValue.setText(String.format(" %s", tripFormattedValue));
        }
        txtMpgValue.setText(String.format(" %s", String.format("%.2f", fillUp.getEconomy())));
    }

    private void removeNumberFormatAndSetValues() {
        // Odometer.
        if (fillUp.getFillUpType() != FillUpType.FULL) {
            edTxtLastOdometer.setText(formatter.removeGrouping(edTxtLastOdometer.getText().toString()));
        } else {
            if (fillUp.getLastOdometer() != 0) {
                tilLastOdometer.setHint(lastOdometer);
                txtLastOdometer.setVisibility(View.INVISIBLE);
                String lastOdometerFormattedValue = formatter.removeGrouping(edTxtLastOdometer.getText().toString());
                edTxtLastOdometer.setText(lastOdometerFormattedValue);
            } else {
                tilLastOdometer.setHint(getResources().getString(R.string.na));
                txtLastOdometer.setVisibility(View.VISIBLE);
                edTxtLastOdometer.setText("");
            }
        }
        String odometerText = edTxtOdometer.getText().toString();
        String odometerFormattedValue = formatter.removeGrouping(odometerText);
        edTxtOdometer.setText(odometerFormattedValue);

        // fuel volume.
        edTxtFuelVolume.setText(formatter.removeGrouping(edTxtFuelVolume.getText().toString()));

        // Fuel rate.
        String rateText = edTxtFuelRate.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        edTxtFuelRate.setText(formatter.removeGrouping(rateText));

        // fuel total cost.
        String fuelCost = edTxtTotalFuelCost.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        edTxtTotalFuelCost.setText(formatter.removeGrouping(fuelCost));
    }

    /********* Notify content observers of provider changes ***********/
    private void notifyContentDataChanged(long recordId, long vehicleId,
                                          ActionType actionType, RecordType recordType) {

        Uri uri = Utility.getContentUri(recordId, vehicleId, actionType, recordType);
        getContentResolver().notifyChange(uri, null);
    }

    private void notifyContentDataChanged(ActionType actionType) {

        Uri uri = Utility.getContentUri(-1, -1, actionType, RecordType.FUEL);
        getContentResolver().notifyChange(uri, null);
    }

    @Override
    public void onContentDataChanged(long recordId, long vehicleId, ActionType actionType,
                                     RecordType recordType) {
        super.onContentDataChanged(recordId, vehicleId, actionType, recordType);

        if (vehicleId != -1 && actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {

            VehicleProvider.getVehicle(vehicleId, sessionManager.getUserId(), (vehicles, resultCode) -> {

                if (vehicles.size() > 0 && vehicle.getVehicleId() == vehicleId) {
                    vehicle = vehicles.get(0);
                }
            });
        }
    }
}
