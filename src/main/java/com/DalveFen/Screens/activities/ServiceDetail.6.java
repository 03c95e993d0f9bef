package com.DalveFen.Screens.activities;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.support.CustomView;
import com.google.android.material.textfield.TextInputLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ActivityMode activityMode;
    InputFilter filter;
    private long id;
    private Service service;
    private Vehicle vehicle;
    private TextView txtViewAttachment;
    private TextView txtCostLabel;
    private EditText edTxtTotalCost, edTxtTax, edTxtOtherCost, edTxtLabourCost, edTxtOdometer, edTxtRate,
            edTxtHour, edTxtTotalCostUpper, etOtherPartValues;
    private RelativeLayout rltHour, rltRate, rltLabourCost, rltOtherCost, rltTax, rltItemize;
    private LinearLayout rltParts, lltHeaderForOtherPartsManually;
    private View viewDividerLabourCost, viewDividerTotalCost, viewDividerTaxCost, viewDividerParts, viewDividerOtherCost;
    private RadioGroup radioGroup;
    private RadioButton radioFixed;
    private ImageView imgArrowPartsInfoLabelRlt;
    private PopupWindow popupWindow = null;
    private EditText etSuggestionCustomFieldValue;
    private List<String> stringList;

    private LinearLayout lltCustomFieldViewGroup, lltDynamicOtherParts, lltLabourInfo, lltLabourInfoHeader;
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    private Map<CustomField, CustomView> customFieldViewMapOtherCost = new LinkedHashMap<>();
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();
    private Button btnWorkOrderView;

    private double totalCostForLabel;
    private boolean isHideForParts;
    private TextInputLayout tILTotalCostUpper;

    private void manageActivityMode() {
        switch (activityMode) {
            case ADD:
                edTxtOdometer.setFilters(new InputFilter[]{filter});
                txtViewAttachment.setText(getResources().getString(R.string.add_attachments));
                edTxtTotalCostUpper.removeTextChangedListener(upperWatcher);
                edTxtTotalCost.removeTextChangedListener(upperWatcher1);
                formatNumberAndSetValues();
                makeViewEditable();
                tILTotalCostUpper.setVisibility(View.VISIBLE);
                txtCostLabel.setVisibility(View.GONE);
                edTxtTotalCostUpper.addTextChangedListener(upperWatcher);
                edTxtTotalCost.addTextChangedListener(upperWatcher1);
                txtCostLabel.setText(getResources().getString(R.string.cost_label) + vehicle.getCurrencyUnit().symbol + String.format("%.2f", totalCostForLabel));
                edTxtTotalCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                edTxtLabourCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                etOtherPartValues.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                edTxtTax.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                edTxtOtherCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                addTotal(0);
                txtCostLabel.setText(getResources().getString(R.string.cost_detailes));
                txtCostLabel.setVisibility(View.VISIBLE);
                tILTotalCostUpper.setVisibility(View.GONE);
                break;
            case EDIT:
                if (hasEditPermission(vehicle)) {
                    edTxtTotalCost.setFilters(new InputFilter[]{filter});
                    edTxtOdometer.setFilters(new InputFilter[]{filter});
                    edTxtLabourCost.setFilters(new InputFilter[]{filter});
                    etOtherPartValues.setFilters(new InputFilter[]{filter});
                    edTxtTax.setFilters(new InputFilter[]{filter});
                    edTxtHour.setFilters(new InputFilter[]{filter});
                    edTxtRate.setFilters(new InputFilter[]{filter});
                    edTxtOtherCost.setFilters(new InputFilter[]{filter});
                    txtViewAttachment.setText(getResources().getString(R.string.edit_attachments));
                    edTxtTotalCostUpper.removeTextChangedListener(upperWatcher);
                    edTxtTotalCost.removeTextChangedListener(upperWatcher1);
                    for (Map.Entry<CustomField, CustomView> entry : customFieldViewMapOtherCost.entrySet()) {
                        CustomField field = entry.getKey();
                        CustomView view = entry.getValue();
                        field.setUnitPrice(field.getUnitPrice().replace(vehicle.getCurrencyUnit().symbol, ""));
                        field.setValue(field.getValue().replace(vehicle.getCurrencyUnit().symbol, ""));
                        view.edTxtUnitKey.setText(field.getUnitPrice());
                        view.edTxtCustomFieldValue.setText(field.getValue());
                    }
                    formatNumberAndSetValues();
                    makeViewEditable();
                    edTxtTotalCostUpper.addTextChangedListener(upperWatcher);
                    edTxtTotalCost.addTextChangedListener(upperWatcher1);
                    if (!isHideForParts) {
                        tILTotalCostUpper.setVisibility(View.VISIBLE);
                        txtCostLabel.setVisibility(View.GONE);
                    } else {
                        tILTotalCostUpper.setVisibility(View.GONE);
                        txtCostLabel.setVisibility(View.VISIBLE);
                    }
                    edTxtTotalCostUpper.setText(edTxtTotalCost.getText().toString());
                    edTxtTotalCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edTxtLabourCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    etOtherPartValues.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edTxtTax.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edTxtOtherCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                } else {
                    activityMode = ActivityMode.VIEW;
                }
                break;
            case VIEW:
                edTxtTotalCost.setFilters(new InputFilter[]{});
                edTxtLabourCost.setFilters(new InputFilter[]{});
                etOtherPartValues.setFilters(new InputFilter[]{});
                edTxtTax.setFilters(new InputFilter[]{});
                edTxtOtherCost.setFilters(new InputFilter[]{});
                txtViewAttachment.setText(getResources().getString(R.string.edit_attachments));
                txtViewAttachment.setText(getResources().getString(R.string.view_attachments));
                edTxtTotalCostUpper.removeTextChangedListener(upperWatcher);
                edTxtTotalCost.removeTextChangedListener(upperWatcher1);
                makeViewNonEditable();
                if (service.getLinked_work_order_id() != 0) {
                    btnWorkOrderView.setVisibility(View.VISIBLE);
                }
                imgArrowPartsInfoLabelRlt.setImageResource(R.drawable.ic_double_arrow_down);
                rltParts.setVisibility(View.GONE);
                lltLabourInfoHeader.setVisibility(View.GONE);
                rltItemize.setVisibility(View.VISIBLE);
                isHideForParts = false;
                txtCostLabel.setText(getResources().getString(R.string.cost_label) + vehicle.getCurrencyUnit().symbol + String.format("%.2f", totalCostForLabel));
                txtCostLabel.setVisibility(View.VISIBLE);
                tILTotalCostUpper.setVisibility(View.GONE);
                break;
        }
    }

    private void showItem() {
        rltParts.setVisibility(View.VISIBLE);
        viewDividerLabourCost.setVisibility(View.VISIBLE);
        rltLabourCost.setVisibility(View.VISIBLE);
        viewDividerTotalCost.setVisibility(View.VISIBLE);
        viewDividerTaxCost.setVisibility(View.VISIBLE);
        viewDividerParts.setVisibility(View.VISIBLE);
        viewDividerOtherCost.setVisibility(View.VISIBLE);
        rltTax.setVisibility(View.VISIBLE);
        rltOtherCost.setVisibility(View.VISIBLE);
        radioGroup.setVisibility(View.VISIBLE);
        lltLabourInfo.setVisibility(View.VISIBLE);
        if (radioFixed.isChecked()) {
            rltRate.setVisibility(View.GONE);
            rltHour.setVisibility(View.GONE);
        } else {
            rltRate.setVisibility(View.VISIBLE);
            rltHour.setVisibility(View.VISIBLE);
        }
    }

    private void hideItem() {
        rltParts.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);
        lltLabourInfo.setVisibility(View.GONE);
        viewDividerLabourCost.setVisibility(View.GONE);
        rltLabourCost.setVisibility(View.GONE);
        viewDividerTotalCost.setVisibility(View.GONE);
        viewDividerTaxCost.setVisibility(View.GONE);
        viewDividerParts.setVisibility(View.GONE);
        viewDividerOtherCost.setVisibility(View.GONE);
        rltTax.setVisibility(View.GONE);
        rltOtherCost.setVisibility(View.GONE);
    }

    private void addNewCustomViewForOtherCost(final CustomField field) {
        CustomView view = customFieldViewMapOtherCost.get(field);
        if (view == null) {
            View customView = getLayoutInflater().inflate(R.layout.layout_custom_field_other_parts, null);
            final CustomView finalCustomView = new CustomView(customView);

            finalCustomView.imgBtnRemoveCustomField = (ImageButton) customView.findViewById(R.id.imgBtnRemoveCustomField);
            finalCustomView.edTxtCustomFieldKey = (EditText) customView.findViewById(R.id.edTxtCustomFieldKey);
            finalCustomView.edTxtCustomFieldValue = (EditText) customView.findViewById(R.id.edTxtCustomFieldValue);
            finalCustomView.edTxtUnitKey = (EditText) customView.findViewById(R.id.edTxtUnitKey);
            finalCustomView.edTxtQuantityKey = (EditText) customView.findViewById(R.id.edTxtQuantityKey);

            finalCustomView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListenerOtherParts);
            finalCustomView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListenerOtherParts);
            finalCustomView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListenerOtherParts);

            finalCustomView.edTxtUnitKey.setOnClickListener(customFieldClickListenerOtherParts);
            finalCustomView.edTxtQuantityKey.setOnClickListener(customFieldClickListenerOtherParts);

            finalCustomView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueOtherWatcher);
            TextWatcher mWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (activityMode != ActivityMode.VIEW)
                        calculateAndSetProduct(finalCustomView.edTxtUnitKey, finalCustomView.edTxtQuantityKey, finalCustomView.edTxtCustomFieldValue);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };

            finalCustomView.edTxtCustomFieldValue.setFilters(new InputFilter[]{filter});
            finalCustomView.edTxtCustomFieldKey.setText(field.getName());
            finalCustomView.edTxtCustomFieldValue.setText(field.getValue());
            finalCustomView.edTxtUnitKey.setText(field.getUnitPrice());
            finalCustomView.edTxtQuantityKey.setText(field.getQuantity());
            finalCustomView.imgBtnRemoveCustomField.setTag(field);
            finalCustomView.edTxtCustomFieldValue.setFocusable(false);
            finalCustomView.edTxtCustomFieldValue.setClickable(false);
            finalCustomView.edTxtCustomFieldKey.setTag(field);
            finalCustomView.edTxtCustomFieldValue.setTag(field);
            finalCustomView.edTxtUnitKey.setTag(field);
            finalCustomView.edTxtQuantityKey.setTag(field);
            lltHeaderForOtherPartsManually.setVisibility(View.VISIBLE);
            lltDynamicOtherParts.addView(customView);
            customFieldViewMapOtherCost.put(field, finalCustomView);
            if (activityMode != ActivityMode.VIEW) {
                finalCustomView.edTxtUnitKey.addTextChangedListener(mWatcher);
                finalCustomView.edTxtQuantityKey.addTextChangedListener(mWatcher);
                addTotal(0);
            } else {
                finalCustomView.edTxtUnitKey.addTextChangedListener(mWatcher);
                finalCustomView.edTxtQuantityKey.addTextChangedListener(mWatcher);
            }
        } else {
            view.edTxtCustomFieldKey.setText(field.getName());
            view.edTxtCustomFieldValue.setText(field.getValue());
            view.edTxtUnitKey.setText(field.getUnitPrice());
            view.edTxtQuantityKey.setText(field.getQuantity());
        }
        manageCustomViewModeOtherParts();
    }

    private void calculateAndSetProduct(EditText edTxtUnitKey, EditText edTxtQuantityKey, EditText edTxtCustomFieldValue) {
        edTxtCustomFieldValue.setText(String.valueOf(String.valueOf(roundToTwoDecimal(safeParseDouble(edTxtUnitKey.getText().toString()) * safeParseDouble(edTxtQuantityKey.getText().toString())))));
    }

    private double safeParseDouble(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                double parsedValue = Double.parseDouble(value);
                return new BigDecimal(parsedValue).setScale(2, RoundingMode.HALF_UP).doubleValue();
            } catch (NumberFormatException e) {
                // If the value cannot be parsed as a double, return 0.0
                return 0.0;
            }
        } else {
            // If the value is null or empty, return 0.0
            return 0.0;
        }
    }

    private void addNewCustomView(final CustomField field) {
        CustomView view = customFieldViewMap.get(field);
        if (view == null) {
            View customView = getLayoutInflater().inflate(R.layout.layout_custom_field, null);
            final CustomView finalCustomView = new CustomView(customView);
            finalCustomView.imgBtnRemoveCustomField = customView.findViewById(R.id.imgBtnRemoveCustomField);
            finalCustomView.edTxtCustomFieldKey = customView.findViewById(R.id.edTxtCustomFieldKey);
            finalCustomView.edTxtCustomFieldValue = customView.findViewById(R.id.edTxtCustomFieldValue);
            finalCustomView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
            finalCustomView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);
            if (field.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                finalCustomView.edTxtCustomFieldValue.setFocusable(false);
                finalCustomView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
                finalCustomView.edTxtCustomFieldValue.setCursorVisible(false);
                List<String> stringList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(field.getData());
                    for (int i = 0; i < array.length(); i++) {
                        String dropValue = array.getString(i);
                        stringList.add(dropValue);
                    }
                    if (TextUtils.isEmpty(field.getValue()))
                        field.setValue(stringList.get(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                finalCustomView.edTxtCustomFieldValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        EditText text = (EditText) v;
                        View viewF = ServiceDetail.this.getCurrentFocus();
                        if (viewF != null) {
                            viewF.clearFocus();
                        }
                        openItemPickerDialog(text, "", ServiceDetail.this.getResources().getString(R.string.select_currency_unit), stringList);
                        return false;
                    }
                });
            } else {
                finalCustomView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);
                etSuggestionCustomFieldValue = finalCustomView.edTxtCustomFieldValue;
                finalCustomView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
            }
            finalCustomView.edTxtCustomFieldKey.setText(field.getName());
            finalCustomView.edTxtCustomFieldValue.setText(field.getValue());

            finalCustomView.imgBtnRemoveCustomField.setTag(field);
            finalCustomView.edTxtCustomFieldKey.setTag(field);
            finalCustomView.edTxtCustomFieldValue.setTag(field);
            lltCustomFieldViewGroup.addView(customView);
            customFieldViewMap.put(field, finalCustomView);
        } else {
            view.edTxtCustomFieldKey.setText(field.getName());
            view.edTxtCustomFieldValue.setText(field.getValue());
        }
        manageCustomViewMode();
    }

    private void removeCustomView(final CustomField field) {
        CustomView view = customFieldViewMap.get(field);
        if (view.getView() != null) {
            View viewRemoved = view.getView();
            lltCustomFieldViewGroup.removeView(viewRemoved);
            field.setFileStatus(FileStatus.DELETED);
            customFieldViewDeleted.add(field);
        }
    }

    private void removeCustomViewOtherParts(final CustomField field) {
        CustomView view = customFieldViewMapOtherCost.get(field);
        if (view.getView() != null) {
            View viewRemoved = view.getView();
            lltDynamicOtherParts.removeView(viewRemoved);
            field.setFileStatus(FileStatus.DELETED);
            customFieldViewDeleted.add(field);
            addTotal(0);
        }
        if (lltDynamicOtherParts.getChildCount() == 0) {
            lltHeaderForOtherPartsManually.setVisibility(View.GONE);
        }
    }

}
