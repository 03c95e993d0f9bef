package com.DalveFen.Screens.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.SessionManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FillUpDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = FillUpDetail.class.getName();

    private TextView txtRecordTitle;
    private RelativeLayout rltWholeLayout, rltTabBar;
    private TextInputLayout tILTitle, textInputLayoutServiceDate, textInputLayoutOdometer, tilLastOdometer, txtLayoutTotalFuelCost, tilFuelRate, tilFuelVolume;
    private EditText edTxtFillUpTitle, edTxtFuelType, edTxtFuelBrand, edTxtFillUpLocation, edTxtTotalFuelCost, edTxtFuelRate, edTxtFuelVolume, edTxtNotes;
    private EditText etSuggestionCustomFieldValue;

    private ActivityMode activityMode;
    private FillUp fillUp, originalFillUp;
    private Vehicle vehicle;
    private long id;

    private ActivityIndicator activityIndicator;
    private SessionManager sessionManager;
    private RequestMaker requestMaker;

    private boolean volumeCalculate, rateCalculate, totalCalculate;

    private InputFilter filter;
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<CustomField, CustomView>();
    private FirebaseAnalytics mFirebaseAnalytics;
    private Intent intent;

    TextWatcher fuelVolumeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (getCurrentFocus() == edTxtFuelVolume) {

                String volume = editable.toString().trim().replaceFirst("^0+(?!$)", "");
                String rate = edTxtFuelRate.getText().toString().trim().replaceFirst("^0+(?!$)", "");
                String totalCost = edTxtTotalFuelCost.getText().toString().trim().replaceFirst("^0+(?!$)", "");

                double dVolume, dRate, dTotalCost;

                dVolume = NumberUtils.isNumber(volume) ? Double.parseDouble(volume) : 0;
                dRate = NumberUtils.isNumber(rate) ? Double.parseDouble(rate) : 0;
                dTotalCost = NumberUtils.isNumber(totalCost) ? Double.parseDouble(totalCost) : 0;

                if (volumeCalculate) {

                    if (dRate != 0) {
                        String calculatedVolume;
                        calculatedVolume = formatter.roundNumber(dTotalCost / dRate, 4);
                        edTxtFuelVolume.setText(calculatedVolume);
                    }
                } else if (rateCalculate) {

                    if (dVolume != 0) {
                        String calculatedRate;
                        calculatedRate = formatter.roundNumber(dTotalCost / dVolume, 4);
                        edTxtFuelRate.setText(calculatedRate);
                    }
                } else if (totalCalculate) {

                    double dTotal = dVolume * dRate;
                    String calculatedTotal = formatter.roundNumber(dTotal, 4);
                    if (dTotal > 0) {
                        edTxtTotalFuelCost.setText(calculatedTotal);
                    } else {
                        edTxtTotalFuelCost.setText("");
                    }
                } else {
                    double dTotal = dVolume * dRate;
                    String calculatedTotal = formatter.roundNumber(dTotal, 4);
                    if (dTotal > 0) {
                        edTxtTotalFuelCost.setText(calculatedTotal);
                    } else {
                        edTxtTotalFuelCost.setText("");
                    }
                }
            }
        }
    };

    TextWatcher fuelRateTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (getCurrentFocus() == edTxtFuelRate) {

                String volume = edTxtFuelVolume.getText().toString().trim().replaceFirst("^0+(?!$)", "");
                String rate = editable.toString().trim().replaceFirst("^0+(?!$)", "");
                String totalCost = edTxtTotalFuelCost.getText().toString().trim().replaceFirst("^0+(?!$)", "");

                double dVolume, dRate, dTotalCost;

                dVolume = NumberUtils.isNumber(volume) ? Double.parseDouble(volume) : 0;
                dRate = NumberUtils.isNumber(rate) ? Double.parseDouble(rate) : 0;
                dTotalCost = NumberUtils.isNumber(totalCost) ? Double.parseDouble(totalCost) : 0;

                if (volumeCalculate) {

                    if (dRate != 0) {
                        String calculatedVolume;
                        calculatedVolume = formatter.roundNumber(dTotalCost / dRate, 4);
                        edTxtFuelVolume.setText(calculatedVolume);
                    }
                } else if (rateCalculate) {

                    if (dVolume != 0) {
                        String calculatedRate;
                        calculatedRate = formatter.roundNumber(dTotalCost / dVolume, 4);
                        edTxtFuelRate.setText(calculatedRate);
                    }
                } else if (totalCalculate) {

                    double dTotal = dVolume * dRate;
                    String calculatedTotal = formatter.roundNumber(dTotal, 4);
                    if (dTotal > 0) {
                        edTxtTotalFuelCost.setText(calculatedTotal);
                    } else {
                        edTxtTotalFuelCost.setText("");
                    }
                } else {
                    double dTotal = dVolume * dRate;
                    String calculatedTotal = formatter.roundNumber(dTotal, 4);
                    if (dTotal > 0) {
                        edTxtTotalFuelCost.setText(calculatedTotal);
                    } else {
                        edTxtTotalFuelCost.setText("");
                    }
                }
            }
        }
    };

    TextWatcher totalCostTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (getCurrentFocus() == edTxtTotalFuelCost) {

                String volume = edTxtFuelVolume.getText().toString().trim().replaceFirst("^0+(?!$)", "");
                String totalCost = editable.toString().trim().replaceFirst("^0+(?!$)", "");
                String rate = edTxtFuelRate.getText().toString().trim().replaceFirst("^0+(?!$)", "");

                double dVolume, dRate, dTotalCost;

                dVolume = NumberUtils.isNumber(volume) ? Double.parseDouble(volume) : 0;
                dTotalCost = NumberUtils.isNumber(totalCost) ? Double.parseDouble(totalCost) : 0;
                dRate = NumberUtils.isNumber(rate) ? Double.parseDouble(rate) : 0;

                if (volumeCalculate) {

                    if (dRate != 0) {
                        String calculatedVolume;
                        calculatedVolume = formatter.roundNumber(dTotalCost / dRate, 4);
                        edTxtFuelVolume.setText(calculatedVolume);
                    }
                } else if (rateCalculate) {

                    if (dVolume != 0) {
                        String calculatedRate;
                        calculatedRate = formatter.roundNumber(dTotalCost / dVolume, 4);
                        edTxtFuelRate.setText(calculatedRate);
                    }
                } else if (totalCalculate) {

                    double dTotal = dVolume * dRate;
                    String calculatedTotal = formatter.roundNumber(dTotal, 4);
                    if (dTotal > 0) {
                        edTxtTotalFuelCost.setText(calculatedTotal);
                    }
                }
            }
        }
    };

    OnRequestListener onRequestListener = new OnRequestListener() {

        @Override
        public void onPreRequest(String requestTag) {
        }

        @Override
        public void onResponse(String requestTag, String response, Map<String, Object> params) {

            try {
                JSONObject respObj = new JSONObject(response);

                if (requestTag.equalsIgnoreCase("addFillUps")) {
                    parseAddRecord(respObj);
                } else if (requestTag.equalsIgnoreCase("updateFillUps")) {
                    parseUpdateRecord(respObj);

                    loadSearchPredictiveText("fillupNew", "title");
                    loadSearchPredictiveText("fillupNew", "notes");
                    loadSearchPredictiveText("fillupNew", "fuel_type");
                    loadSearchPredictiveText("fillupNew", "fuel_brand");
                    loadSearchPredictiveText("fillupNew", "fill_up_location");

                    for (CustomField customField : fillUp.getCustomFields()) {
                        loadSearchPredictiveText("custom_field_keys", "", customField.getCloudId() + "");
                    }

                    if(intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }

                } else if (requestTag.equalsIgnoreCase("searchPredictiveText")) {
                    parseGetAllPredictive(response);
                }

            } catch (JSONException e) {
                activityIndicator.dismissWithMessage(R.string.fail);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String s, Exception e, Map<String, Object> map) {
        }
    };

    List<FolderInformation> folderInformationList = new ArrayList<>();
    private long folderId = 0;

    TextWatcher notesWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {
                if (edTxtNotes.equals(getCurrentFocus())) {
                    filter(editable.toString(), "notes", "");
                }
            }
        }
    };
    TextWatcher titleWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {
                if (edTxtFillUpTitle.equals(getCurrentFocus())) {
                    filter(editable.toString(), "title", "");
                }
            }
        }
    };

    TextWatcher fuelTypeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {
                if (edTxtFuelType.equals(getCurrentFocus())) {
                    filter(editable.toString(), "fuel_type", "");
                }
            }
        }
    };

    TextWatcher fuelBrandWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {
                if (edTxtFuelBrand.equals(getCurrentFocus())) {
                    filter(editable.toString(), "fuel_brand", "");
                }
            }
        }
    };

    TextWatcher fuelLocationWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {
                if (edTxtFillUpLocation.equals(getCurrentFocus())) {
                    filter(editable.toString(), "fill_up_location", "");
                }
            }
        }
    };

    private PopupWindow popupWindow = null;
    private RecyclerView suggestionRecyclerView = null;
    private SuggestionAdapter suggestionAdapter;
    private Button btnDismiss = null;

    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
            popupWindow.dismiss();
            dismissKeyBoard();

            if (edTxtNotes.hasFocus()) {
                edTxtNotes.clearFocus();
                edTxtNotes.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtFillUpTitle.hasFocus()) {
                edTxtFillUpTitle.clearFocus();
                edTxtFillUpTitle.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtFuelBrand.hasFocus()) {
                edTxtFuelBrand.clearFocus();
                edTxtFuelBrand.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtFuelType.hasFocus()) {
                edTxtFuelType.clearFocus();
                edTxtFuelType.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtFillUpLocation.hasFocus()) {
                edTxtFillUpLocation.clearFocus();
                edTxtFillUpLocation.setText(suggestionAdapter.suggestionList.get(position));
            } else if (etSuggestionCustomFieldValue.hasFocus()) {
                etSuggestionCustomFieldValue.clearFocus();
                etSuggestionCustomFieldValue.setText(suggestionAdapter.suggestionList.get(position));
            }
        }

        @Override
        public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View clickedView) {

        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View clickedView) {

        }
    };

    private Dialog mUnitTypeDialog = null;

    TextWatcher customFieldValueWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {

                String customFieldValue = "";

                for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {

                    CustomView view = entry.getValue();
                    CustomField stringCustomField = entry.getKey();

                    if (view.edTxtCustomFieldValue.hasFocus()) {
                        etSuggestionCustomFieldValue = view.edTxtCustomFieldValue;
                        customFieldValue = String.valueOf(stringCustomField.getCloudId());
                    }
                }

                filter("custom_field_keys", editable.toString(), customFieldValue, customFieldValue);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fill_up_detail);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();

        activityIndicator = new ActivityIndicator(this);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
                id = extras.getLong("KEY_LOCAL_ID");
            }
        } else {
            id = savedInstanceState.getLong("KEY_LOCAL_ID");
            activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
            fillUp = (FillUp) savedInstanceState.get("KEY_FILL_UP");
            originalFillUp = (FillUp) savedInstanceState.get("KEY_FILL_UP_COPY");
            vehicle = (Vehicle) savedInstanceState.get("KEY_VEHICLE");
        }

        initTabBar();
        initView();
        suggestionInitPop();

        txtRecordTitle.setText(getResources().getString(R.string.str_fuel));

        if (activityMode == ActivityMode.VIEW) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            tILTitle.setHintAnimationEnabled(false);
            textInputLayoutServiceDate.setHintAnimationEnabled(false);
            textInputLayoutOdometer.setHintAnimationEnabled(false);
            tilLastOdometer.setHintAnimationEnabled(false);
            tilFuelVolume.setHintAnimationEnabled(false);
            txtLayoutTotalFuelCost.setHintAnimationEnabled(false);
            tilFuelRate.setHintAnimationEnabled(false);
        } else if (activityMode == ActivityMode.ADD) {
            textInputLayoutServiceDate.setHintAnimationEnabled(false);
        }


        rltWholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rltWholeLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rltWholeLayout.getRootView().getHeight();

                // r.bottom is the position above the soft keypad or device button.
                // if the keypad is shown, r.bottom is smaller than before.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // treated as keypad shown when it covers more than 15% of the screen

                    rltTabBar.setVisibility(View.GONE);
                    if (popupWindow != null) {
                        if (popupWindow.isShowing())
                            popupWindow.dismiss();
                    }
                } else {

                    // keyboard is closed
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rltTabBar.setVisibility(View.VISIBLE);
                        }
                    }, 100);

                }
            }
        });
    }
}
