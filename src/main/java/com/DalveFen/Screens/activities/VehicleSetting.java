package com.DalveFen.Screens.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DalveFen.Screens.BaseActivity;
import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.UnitSpinnerAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.UnitType;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.Unit;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The units of the current vehicle (distance, fuel, currency), opened from VehicleDetail.
 * A new unit is sent to the server ("updateVehicleUnit") when online, otherwise saved on the
 * device and synced later.
 */
public class VehicleSetting extends BaseActivity implements View.OnClickListener, OnRequestListener {

    private Vehicle vehicle;
    private TextView txtDistanceUnit;
    private TextView txtFuelUnit;
    private TextView txtCurrencyUnit;
    private Dialog mUnitTypeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_setting);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        initView();
        loadVehicle();
    }

    /**
     * Loads the current vehicle as saved and shows its units.
     */
    private void loadVehicle() {
        VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), (vehicleList, totalItems) -> {
            if (vehicleList.size() > 0) {
                vehicle = vehicleList.get(0);
                setUnitsOnView();
            } else {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        TextView txtUnits = (TextView) findViewById(R.id.txtUnits);
        RelativeLayout rltDistance = (RelativeLayout) findViewById(R.id.rltDistance);
        RelativeLayout rltFuel = (RelativeLayout) findViewById(R.id.rltFuel);
        RelativeLayout rltCurrency = (RelativeLayout) findViewById(R.id.rltCurrency);
        txtDistanceUnit = (TextView) findViewById(R.id.txtDistanceUnit);
        txtFuelUnit = (TextView) findViewById(R.id.txtFuelUnit);
        txtCurrencyUnit = (TextView) findViewById(R.id.txtCurrencyUnit);

        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
        txtUnits.setTypeface(typeface);
        txtDistanceUnit.setTypeface(typeface);
        txtFuelUnit.setTypeface(typeface);
        txtCurrencyUnit.setTypeface(typeface);

        imgBack.setOnClickListener(this);
        rltDistance.setOnClickListener(this);
        rltFuel.setOnClickListener(this);
        rltCurrency.setOnClickListener(this);
    }

    @Override
    public void initTabBar() {

    }

    private void setUnitsOnView() {
        txtDistanceUnit.setText(vehicle.getDistanceUnit().name);
        txtFuelUnit.setText(vehicle.getFuelUnit().name);
        txtCurrencyUnit.setText(String.format("%s (%s)", vehicle.getCurrencyUnit().name, vehicle.getCurrencyUnit().symbol));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        if (vehicle == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.rltDistance:
                openUnitPickerDialog(getResources().getString(R.string.selet_distance_unit), Constants.getDistanceUnits(), UnitType.DISTANCE);
                break;
            case R.id.rltFuel:
                openUnitPickerDialog(getResources().getString(R.string.select_fuel_unit), Constants.getFuelUnits(), UnitType.FUEL);
                break;
            case R.id.rltCurrency:
                openUnitPickerDialog(getResources().getString(R.string.select_currency_unit), Constants.getCurrencyUnits(getApplicationContext()), UnitType.CURRENCY);
                break;
        }
    }

    /*
     * Open Dialog with the units of the given type, the vehicle's one marked; the unit picked is saved.
     */
    private void openUnitPickerDialog(String title, final List<Unit> units, final UnitType unitType) {
        if (mUnitTypeDialog == null) {
            mUnitTypeDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mUnitTypeDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mUnitTypeDialog.setCancelable(true);

            TextView txtSpinnerTitle = (TextView) mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) mUnitTypeDialog.findViewById(R.id.imgClose);
            ListView listViewSpinner = (ListView) mUnitTypeDialog.findViewById(R.id.listViewSpinner);

            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(title);
            listViewSpinner.setAdapter(new UnitSpinnerAdapter(this, units, unitType, vehicle));

            listViewSpinner.setOnItemClickListener((parent, view, position, id) -> {
                mUnitTypeDialog.dismiss();
                Unit unit = units.get(position);
                switch (unitType) {
                    case DISTANCE:
                        vehicle.setDistanceUnit(unit);
                        break;
                    case FUEL:
                        vehicle.setFuelUnit(unit);
                        break;
                    case CURRENCY:
                        vehicle.setCurrencyUnit(unit);
                        break;
                }
                setUnitsOnView();
                saveUnits();
            });

            imgClose.setOnClickListener(v -> mUnitTypeDialog.dismiss());
            mUnitTypeDialog.setOnDismissListener(dialog -> mUnitTypeDialog = null);
            mUnitTypeDialog.show();
        }
    }

    /**
     * Sends the vehicle's units to the server, or saves them on the device to be synced when offline.
     */
    private void saveUnits() {
        if (!hasVehicleEditPermission(vehicle)) {
            loadVehicle();
            return;
        }
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            if (sessionManager.isOAuthTokenValid()) {
                Map<String, String> params = new HashMap<>();
                params.put("token", sessionManager.getOAuthToken(false));
                params.put("device_id", sessionManager.getDeviceId());
                params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                params.put("distance_unit", vehicle.getDistanceUnit().getJsonObject().toString());
                params.put("fuel_unit", vehicle.getFuelUnit().getJsonObject().toString());
                params.put("currency_unit", vehicle.getCurrencyUnit().getJsonObject().toString());
                params.put("fuel_economy_type", vehicle.getFuelEconomyJsonObject().toString());

                activityIndicator.showWithMessage(R.string.saving_your_vehicle);
                RequestMaker.getInstance().postRequest(UrlHandler.CMD_UPDATE_VEHICLE_UNITS, RequestMaker.ResponseType.JSON, null, params, null, this);
            } else {
                loadVehicle();
            }
        } else {
            saveUnitsLocally(FileStatus.NOT_SYNCED);
            syncEngine.triggerRefresh(true);
        }
    }

    private void saveUnitsLocally(FileStatus fileStatus) {
        VehicleProvider.update(vehicle, sessionManager.getUserId(), fileStatus, DateUtility.getCurrentTimeInRoundedMillis());
        unitsSaved();
    }

    /**
     * Lets VehicleDetail reload the vehicle and tells the open screens it changed.
     */
    private void unitsSaved() {
        sessionManager.setIsDistanceUnitChanges(true);
        Uri vehicleUri = Utility.getContentUri(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
        getContentResolver().notifyChange(vehicleUri, null);
    }

    @Override
    public void onPreRequest(String requestName) {

    }

    @Override
    public void onResponse(String requestName, String response, Map<String, Object> params) {
        activityIndicator.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.optInt("status_code");
            if (statusCode == 200) {
                JSONArray vehicleArray = jsonObject.optJSONArray("vehicles");
                if (vehicleArray != null && vehicleArray.length() > 0) {
                    List<Vehicle> vehicles = JsonParser.getVehicles(vehicleArray);
                    VehicleProvider.syncWithServer(vehicles, sessionManager.getUserId(), FileStatus.SYNCED);
                    vehicle = vehicles.get(0);
                    setUnitsOnView();
                    unitsSaved();
                } else {
                    saveUnitsLocally(FileStatus.SYNCED);
                }
            } else {
                loadVehicle();
                if (statusCode == 4002) {
                    upgradeAccount();
                } else {
                    showAlertMessage(jsonObject.optString("title"), jsonObject.optString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String requestName, Exception e, Map<String, Object> params) {
        activityIndicator.dismiss();
        loadVehicle();
    }
}
