package com.DalveFen.Screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.activities.VehicleSetting;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;
import com.DalveFen.Screens.support.Validator;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Basic list activity: base of the list screens (garage, vehicle, records), which share the
 * tab bar and the navigation drawer. The drawer tools that do not depend on the screen are here.
 */
public abstract class BasicListActivity extends BaseActivity {

    private static final long MILLIS_PER_YEAR = 365L * 24 * 60 * 60 * 1000;

    /**
     * Init navigation drawer.
     */
    public abstract void initNavigationDrawer();

    /**
     * Shows the data of the vehicle on the screen.
     *
     * @param vehicle the vehicle
     */
    public abstract void setVehicleDataOnView(Vehicle vehicle);

    /**
     * Opens the web portal of the account in the browser.
     */
    public void accessWebPortal() {
        String webPortalLink = sessionManager.getWebPortalLink();
        if (TextUtils.isEmpty(webPortalLink)) {
            showAlertMessage(R.string.alert, R.string.features_not_available_for_you);
            return;
        }
        openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPortalLink)));
    }

    /**
     * Asks the server to export the records, as Excel or as ZIP, to the e-mail address of the user.
     *
     * @param vehicle the vehicle to export, null for the whole garage
     */
    public void exportExcel(Vehicle vehicle) {
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            showAlertMessage(R.string.network_error, R.string.network_error_message_default);
            return;
        }
        String[] exportTypes = {getResources().getString(R.string.export_to_excel), getResources().getString(R.string.export_to_zip)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.export_data)
                .setItems(exportTypes, (dialog, which) -> {
                    dialog.dismiss();
                    String action = which == 0 ? UrlHandler.CMD_EXPORT_TO_EXCEL : UrlHandler.CMD_EXPORT_TO_ZIP;
                    long vehicleId = vehicle == null ? 0 : vehicle.getVehicleId();
                    String vehicleName = vehicle == null ? "" : vehicle.getDisplayName();
                    String exportType = vehicle == null ? "all" : "single";
                    String url = UrlHandler.getExportExcelDataUrl(action, vehicleId, sessionManager.getDeviceId(),
                            sessionManager.getOAuthToken(false), vehicleName, exportType, sessionManager.getUserEmail());
                    activityIndicator.showWithMessage(R.string.exporting_data);
                    RequestMaker.getInstance().getRequest(action, url, new ServerMessageListener());
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Writes an e-mail to the support.
     */
    public void openHelpAndContact() {
        String supportEmail = sessionManager.getSupportEmailId();
        if (TextUtils.isEmpty(supportEmail)) {
            showAlertMessage(R.string.alert, R.string.features_not_available_for_you);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        openIntent(intent);
    }

    /**
     * Shares the app on Facebook: the app, else its web sharer.
     */
    public void shareOnFacebook() {
        Intent intent = getShareIntent();
        intent.setPackage("com.facebook.katana");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + UrlHandler.encodeString(getAppLink()))));
        }
    }

    /**
     * Shares the app on Twitter.
     */
    public void shareOnTwitter() {
        openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + UrlHandler.encodeString(getShareText()))));
    }

    /**
     * Shares the app by Gmail, else by any app that can send it.
     */
    public void shareOnGooglePlus() {
        Intent intent = getShareIntent();
        intent.setPackage("com.google.android.gm");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openIntent(Intent.createChooser(getShareIntent(), getResources().getString(R.string.send_mail_____)));
        }
    }

    /**
     * Transfers the current vehicle to another user, by the e-mail address of the new owner.
     */
    public void transferVehicleNow() {
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            showAlertMessage(R.string.network_error, R.string.network_error_message_default);
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_transfer_vehicle, null);
        EditText edTxtNewOwnerEmail = view.findViewById(R.id.edTxtNewOwnerEmail);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.transfer_vehicle)
                .setMessage(R.string.transfer_vehicle_message)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                .create();
        dialog.setOnShowListener(dialogInterface -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            String email = edTxtNewOwnerEmail.getText().toString().trim();
            if (!Validator.isValidEmail(email)) {
                edTxtNewOwnerEmail.setError(getResources().getString(R.string.please_enter_a_vallid_email));
                return;
            }
            dialog.dismiss();
            hideSoftKeyboard(this);
            activityIndicator.showWithMessage(R.string.transferring_vehicle);
            Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(sessionManager.getVehicleId()));
            params.put("email", email);
            params.put("lang", String.valueOf(sessionManager.getUserLng()));
            RequestMaker.getInstance().postRequest(UrlHandler.CMD_TRANSFER_VEHICLE, RequestMaker.ResponseType.JSON, null, params, null, new ServerMessageListener());
        }));
        dialog.show();
    }

    /**
     * Estimates the odometer of the vehicle from its yearly mileage, and saves the odometer and the
     * yearly mileage the user confirms.
     *
     * @param vehicle the vehicle
     */
    public void odometerCalculator(Vehicle vehicle) {
        if (vehicle == null) {
            return;
        }
        boolean isHours = vehicle.getDistanceUnit() != null && "Hours".equalsIgnoreCase(vehicle.getDistanceUnit().name);
        double odometer = vehicle.getOdometer();
        if (vehicle.getYearlyMileage() > 0 && vehicle.getLastMileageUpdate() != null) {
            long elapsed = DateUtility.getCurrentTimeInMillis() - vehicle.getLastMileageUpdate().getTime();
            if (elapsed > 0) {
                odometer += Math.floor(vehicle.getYearlyMileage() * elapsed / MILLIS_PER_YEAR);
            }
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_odometer_calculator, null);
        TextView txtOdometerLabel = view.findViewById(R.id.txtOdometerLabel);
        TextView txtYearlyMileageLabel = view.findViewById(R.id.txtYearlyMileageLabel);
        EditText edTxtOdometer = view.findViewById(R.id.edTxtOdometer);
        EditText edTxtYearlyMileage = view.findViewById(R.id.edTxtYearlyMileage);
        txtOdometerLabel.setText(isHours ? R.string.current_hours : R.string.current_odometer);
        txtYearlyMileageLabel.setText(isHours ? R.string.yearly_hours : R.string.yearly_mileage);
        edTxtOdometer.setText(formatter.formatToDecimal(odometer, ""));
        edTxtYearlyMileage.setText(formatter.formatToDecimal(vehicle.getYearlyMileage(), ""));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.odometer_calculator)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                .create();
        dialog.setOnShowListener(dialogInterface -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            String odometerText = edTxtOdometer.getText().toString().trim().replace(",", "");
            String yearlyMileageText = edTxtYearlyMileage.getText().toString().trim().replace(",", "");
            if (!NumberUtils.isNumber(odometerText)) {
                edTxtOdometer.setError(getResources().getString(R.string.this_is_not_a_number));
                return;
            }
            if (!NumberUtils.isNumber(yearlyMileageText)) {
                edTxtYearlyMileage.setError(getResources().getString(R.string.this_is_not_a_number));
                return;
            }
            dialog.dismiss();
            hideSoftKeyboard(this);
            saveOdometerAndYearlyMileage(vehicle, Double.parseDouble(odometerText), Double.parseDouble(yearlyMileageText));
        }));
        dialog.show();
    }

    /**
     * Opens the settings of the current vehicle, where its units are changed.
     */
    public void changeVehicleMetrics() {
        startActivity(new Intent(getApplicationContext(), VehicleSetting.class));
        overridePendingTransition(0, 0);
    }

    /**
     * Saves the odometer and the yearly mileage of the vehicle: on the server when online, else on the
     * device (to be synced) if the plan allows working offline.
     */
    private void saveOdometerAndYearlyMileage(Vehicle vehicle, double odometer, double yearlyMileage) {
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            activityIndicator.showWithMessage(R.string.msg_updating_odometer);
            Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("odometer", String.valueOf(odometer));
            params.put("yearly_milage", String.valueOf(yearlyMileage));
            params.put("lang", String.valueOf(sessionManager.getUserLng()));
            RequestMaker.getInstance().postRequest(UrlHandler.CMD_UPDATE_YEARLY_MILEAGE, RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String requestPath) {
                }

                @Override
                public void onResponse(String requestPath, String response, Map<String, Object> extraData) {
                    activityIndicator.dismiss();
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        if (jsonResponse.optInt("status_code") == 200) {
                            updateOdometerAndYearlyMileage(vehicle, odometer, yearlyMileage, FileStatus.SYNCED);
                        } else {
                            showAlertMessage(jsonResponse.optString("title"), jsonResponse.optString("message"));
                        }
                    } catch (JSONException e) {
                        showAlertMessage(R.string.alert, R.string.invalid_responce);
                    }
                }

                @Override
                public void onError(String requestPath, Exception error, Map<String, Object> extraData) {
                    activityIndicator.dismiss();
                    showAlertMessage(R.string.network_error, R.string.network_error_message_default);
                }
            });
        } else if (hasOfflinePermission(vehicle)) {
            updateOdometerAndYearlyMileage(vehicle, odometer, yearlyMileage, FileStatus.NOT_SYNCED);
        }
    }

    private void updateOdometerAndYearlyMileage(Vehicle vehicle, double odometer, double yearlyMileage, FileStatus fileStatus) {
        VehicleProvider.updateOdometerAndYearlyMileage(vehicle.getVehicleId(), odometer, yearlyMileage,
                DateUtility.getCurrentTimeInRoundedMillis(), fileStatus, updatedCount -> {
                    vehicle.setOdometer(odometer);
                    vehicle.setYearlyMileage(yearlyMileage);
                    getContentResolver().notifyChange(Utility.getContentUri(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE), null);
                });
    }

    private String getAppLink() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    private String getShareText() {
        return getResources().getString(R.string.share_app_text, getResources().getString(R.string.app_name), getAppLink());
    }

    private Intent getShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getShareText());
        return intent;
    }

    private void openIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_app_to_open), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the title and message the server answers with.
     */
    private class ServerMessageListener implements OnRequestListener {
        @Override
        public void onPreRequest(String requestPath) {
        }

        @Override
        public void onResponse(String requestPath, String response, Map<String, Object> extraData) {
            activityIndicator.dismiss();
            try {
                JSONObject jsonResponse = new JSONObject(response);
                showAlertMessage(jsonResponse.optString("title"), jsonResponse.optString("message"));
            } catch (JSONException e) {
                showAlertMessage(R.string.alert, R.string.invalid_responce);
            }
        }

        @Override
        public void onError(String requestPath, Exception error, Map<String, Object> extraData) {
            activityIndicator.dismiss();
            showAlertMessage(R.string.network_error, R.string.network_error_message_default);
        }
    }
}
