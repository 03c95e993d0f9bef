package com.DalveFen.Screens.activities;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.support.Utility;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout rltWholeLayout, rltRightActions, rltArrowLabel, rltLeftActions;
    private RelativeLayout rltAdd, rltPartsCost, rltLabourCost, rltTax, rltOtherCost, rltItemize, rltRate, rltHour;
    private Button btnCancelEditedRecord, btnSaveRecord, btnSaveBottom, btnItemizeCost, btnAddCustomField, btnAddOtherCostField, btnWorkOrderView;
    private EditText edTxtServiceTitle, edTxtOdometer, edTxtShop, edTxtWorkOrderNumber;
    private TextView txtRecordTitle, txtVehicleName, txtTotalPrice, txtNote, txtNoteValue, txtAddPlus, txtCostLabel, txtViewAttachment;
    private TextView txtShop, txtOdometer, txtServiceDate;
    private EditText edTxtServiceDate;
    private View viewEditableNote, viewDividerLabourCost, viewDividerTotalCost;
    private View viewDividerRate, viewDividerHours, viewDividerParts, viewDividerTaxCost, viewDividerOtherCost;
    private ImageButton imgBtnDeItemizeCost;
    private EditText edTxtNotes;
    private ImageView imgCancelNote, imgSaveNote, imgExpandNote, imgArrowPartsInfoLabelRlt;
    private ImageButton imgBtnBackToRecordList, imgBtnEditRecord, imgBtnAttachment;
    private EditText edTxtPartsCost, edTxtLabourCost, edTxtOtherCost, edTxtTax, edTxtTotalCost;
    private TextInputLayout tILTitle, textInputLayoutOdometer, tILTotalCost, tILTotalCostUpper, textILPartCost, textInputLayoutShop, textInputLayoutServiceDate, edTxtTaxCost, edTxtOther, textILLabourCost;
    private LinearLayout lltLabourInfo, lltAttachment, lltDynamic;
    private LinearLayout rltParts, lltLabourInfoHeader;
    private LinearLayout lltDynamicOtherParts;
    private LinearLayout lltCustomFieldViewGroup;

    private RadioGroup radioGroup;
    private RadioButton radioFixed, radioHourly;
    private EditText edTxtRate, edTxtHour, etOtherPartValues, edTxtTotalCostUpper;

    private LinearLayout lltHeaderForOtherPartsManually;

    private List<String> stringList;

    private SuggestionAdapter suggestionAdapter;
    InputFilter filter;

    private long id;
    private ActivityMode activityMode;

    @Override
    public void initView() {
        stringList = new ArrayList<>();
        suggestionAdapter = new SuggestionAdapter(stringList);

        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);

        rltWholeLayout = (RelativeLayout) findViewById(R.id.rltWholeLayout);
        rltRightActions = (RelativeLayout) findViewById(R.id.rltRightActions);
        rltLeftActions = (RelativeLayout) findViewById(R.id.rltLeftActions);

        lltLabourInfo = (LinearLayout) findViewById(R.id.lltLabourInfo);
        lltDynamicOtherParts = (LinearLayout) findViewById(R.id.lltDynamicOtherParts);

        btnWorkOrderView = (Button) findViewById(R.id.btnWorkOrderView);

        tILTitle = (TextInputLayout) findViewById(R.id.tILTitle);

        ScrollView scrollView = findViewById(R.id.scrollView);

        radioGroup = findViewById(R.id.radioGroup);
        radioFixed = findViewById(R.id.radioFixed);
        radioHourly = findViewById(R.id.radioHourly);
        rltRate = findViewById(R.id.rltRate);
        rltHour = findViewById(R.id.rltHour);
        edTxtRate = findViewById(R.id.edTxtRate);
        edTxtHour = findViewById(R.id.edTxtHour);
        edTxtTotalCostUpper = findViewById(R.id.edTxtTotalCostUpper);

        textInputLayoutOdometer = (TextInputLayout) findViewById(R.id.textInputLayoutOdometer);
        textInputLayoutShop = (TextInputLayout) findViewById(R.id.textInputLayoutShop);

        tILTotalCost = (TextInputLayout) findViewById(R.id.tILTotalCost);
        tILTotalCostUpper = findViewById(R.id.tILTotalCostUpper);
        textILLabourCost = (TextInputLayout) findViewById(R.id.textILLabourCost);
        txtAddPlus = (TextView) findViewById(R.id.txtAddPlus);
        textILPartCost = (TextInputLayout) findViewById(R.id.textILPartCost);
        edTxtTaxCost = (TextInputLayout) findViewById(R.id.edTxtTaxCost);
        edTxtOther = (TextInputLayout) findViewById(R.id.edTxtOther);
        lltAttachment = (LinearLayout) findViewById(R.id.lltAttachment);

        findViewById(R.id.viewTotalPrice);
        textInputLayoutServiceDate = (TextInputLayout) findViewById(R.id.textInputLayoutServiceDate);

        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        btnCancelEditedRecord = (Button) findViewById(R.id.btnCancelEditedRecord);
        imgBtnBackToRecordList = (ImageButton) findViewById(R.id.imgBtnBackToRecordList);
        btnSaveRecord = (Button) findViewById(R.id.btnSaveRecord);
        rltParts = (LinearLayout) findViewById(R.id.rltParts);
        etOtherPartValues = (EditText) findViewById(R.id.etOtherPartValues);
        edTxtWorkOrderNumber = (EditText) findViewById(R.id.edTxtWorkOrderNumber);

        imgBtnEditRecord = (ImageButton) findViewById(R.id.imgBtnEditRecord);
        txtNote = (TextView) findViewById(R.id.txtNote);
        imgExpandNote = (ImageView) findViewById(R.id.imgExpandNote);
        txtNoteValue = (TextView) findViewById(R.id.txtNoteValue);
        lltCustomFieldViewGroup = (LinearLayout) findViewById(R.id.lltCustomFieldViewGroup);
        btnAddCustomField = (Button) findViewById(R.id.btnAddCustomField);
        findViewById(R.id.viewCustomView);
        viewEditableNote = findViewById(R.id.viewEditableNote);
        imgSaveNote = (ImageView) findViewById(R.id.imgSaveNote);
        imgCancelNote = (ImageView) findViewById(R.id.imgCancelNote);
        edTxtNotes = (EditText) findViewById(R.id.edTxtNotes);
        imgBtnAttachment = (ImageButton) findViewById(R.id.imgBtnAttachment);
        txtViewAttachment = (TextView) findViewById(R.id.txtViewAttachment);


        rltAdd = (RelativeLayout) findViewById(R.id.rltAdd);
        edTxtServiceTitle = (EditText) findViewById(R.id.edTxtServiceTitle);
        txtServiceDate = (TextView) findViewById(R.id.txtServiceDate);
        edTxtServiceDate = (EditText) findViewById(R.id.edTxtServiceDate);
        txtOdometer = (TextView) findViewById(R.id.txtOdometer);
        edTxtOdometer = (EditText) findViewById(R.id.edTxtOdometer);
        txtShop = (TextView) findViewById(R.id.txtShop);
        edTxtShop = (EditText) findViewById(R.id.edTxtShop);
        rltPartsCost = (RelativeLayout) findViewById(R.id.rltPartsCost);
        rltLabourCost = (RelativeLayout) findViewById(R.id.rltLabourCost);
        rltTax = (RelativeLayout) findViewById(R.id.rltTax);
        rltOtherCost = (RelativeLayout) findViewById(R.id.rltOtherCost);
        RelativeLayout rltTotalCost = findViewById(R.id.rltTotalCost);
        viewDividerLabourCost = findViewById(R.id.viewDividerLabourCost);
        viewDividerRate = findViewById(R.id.viewDividerRate);
        viewDividerHours = findViewById(R.id.viewDividerHours);
        viewDividerTotalCost = findViewById(R.id.viewDividerTotalCost);
        viewDividerParts = findViewById(R.id.viewDividerParts);
        viewDividerTaxCost = findViewById(R.id.viewDividerTaxCost);
        viewDividerOtherCost = findViewById(R.id.viewDividerOtherCost);
        btnItemizeCost = (Button) findViewById(R.id.btnItemizeCost);
        btnAddOtherCostField = (Button) findViewById(R.id.btnAddOtherCostField);
        imgBtnDeItemizeCost = (ImageButton) findViewById(R.id.imgBtnDeItemizeCost);
        edTxtPartsCost = (EditText) findViewById(R.id.edTxtPartsCost);
        edTxtLabourCost = (EditText) findViewById(R.id.edTxtLabourCost);
        edTxtOtherCost = (EditText) findViewById(R.id.edTxtOtherCost);
        edTxtTax = (EditText) findViewById(R.id.edTxtTax);
        edTxtTotalCost = (EditText) findViewById(R.id.edTxtTotalCost);
        ImageView imgTotalCostIcon = findViewById(R.id.imgTotalCostIcon);
        lltDynamic = (LinearLayout) findViewById(R.id.lltDynamic);
        txtTotalPrice = (TextView) findViewById(R.id.txttotalPrice);
        btnSaveBottom = (Button) findViewById(R.id.btnSaveBottom);

        lltHeaderForOtherPartsManually = (LinearLayout) findViewById(R.id.lltHeaderForOtherPartsManually);
        TextView txtPartName = (TextView) findViewById(R.id.txtPartName);
        TextView txtUnitKey = (TextView) findViewById(R.id.txtUnitKey);
        TextView txtQuantityKey = (TextView) findViewById(R.id.txtQuantityKey);
        TextView txtCustomFieldValue = (TextView) findViewById(R.id.txtCustomFieldValue);

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        Utility.getMyriadSemiBold(getApplicationContext());

        btnWorkOrderView.setTypeface(myriadProRegular);
        txtPartName.setTypeface(myriadProRegular);
        txtUnitKey.setTypeface(myriadProRegular);
        txtQuantityKey.setTypeface(myriadProRegular);
        txtCustomFieldValue.setTypeface(myriadProRegular);

        TextView txtOtherPartManually = (TextView) findViewById(R.id.txtOtherPartManually);

        txtCostLabel = (TextView) findViewById(R.id.txtCostLabel);
        TextView txtLabelLabourCostInfo = (TextView) findViewById(R.id.txtLabelLabourCostInfo);
        rltArrowLabel = (RelativeLayout) findViewById(R.id.rltArrowLabel);
        rltItemize = (RelativeLayout) findViewById(R.id.rltItemize);
        lltLabourInfoHeader = (LinearLayout) findViewById(R.id.lltLabourInfoHeader);
        TextView txtPartsFromInventory = (TextView) findViewById(R.id.txtPartsFromInventory);
        TextView txtPartsFromInventoryHeader = (TextView) findViewById(R.id.txtPartsFromInventoryHeader);
        TextView txtFrontTire = (TextView) findViewById(R.id.txtFrontTire);

        imgArrowPartsInfoLabelRlt = (ImageView) findViewById(R.id.imgArrowPartsInfoLabelRlt);

        txtOtherPartManually.setTypeface(myriadProRegular);
        txtPartsFromInventoryHeader.setTypeface(myriadProRegular);
        edTxtTotalCostUpper.setTypeface(myriadProRegular);
        txtFrontTire.setTypeface(myriadProRegular);

        txtCostLabel.setTypeface(myriadProRegular);
        txtLabelLabourCostInfo.setTypeface(myriadProRegular);
        txtPartsFromInventory.setTypeface(myriadProRegular);
        txtRecordTitle.setTypeface(myriadProRegular);

        radioFixed.setTypeface(myriadProRegular);
        radioHourly.setTypeface(myriadProRegular);
        edTxtRate.setTypeface(myriadProRegular);
        edTxtHour.setTypeface(myriadProRegular);

        txtTotalPrice.setTypeface(myriadProRegular);
        txtVehicleName.setTypeface(myriadProRegular);
        btnCancelEditedRecord.setTypeface(myriadProRegular);
        btnSaveRecord.setTypeface(myriadProRegular);
        btnSaveBottom.setTypeface(myriadProRegular);
        txtNote.setTypeface(myriadProRegular);
        txtNoteValue.setTypeface(myriadProRegular);
        btnAddCustomField.setTypeface(myriadProRegular);

        edTxtNotes.setTypeface(myriadProRegular);
        txtViewAttachment.setTypeface(myriadProRegular);
        edTxtTax.setTypeface(myriadProRegular);
        etOtherPartValues.setTypeface(myriadProRegular);
        txtAddPlus.setTypeface(myriadProRegular);
        edTxtServiceTitle.setTypeface(myriadProRegular);
        txtServiceDate.setTypeface(myriadProRegular);
        edTxtServiceDate.setTypeface(myriadProRegular);
        txtOdometer.setTypeface(myriadProRegular);
        edTxtOdometer.setTypeface(myriadProRegular);

        txtShop.setTypeface(myriadProRegular);
        edTxtShop.setTypeface(myriadProRegular);

        edTxtPartsCost.setTypeface(myriadProRegular);
        etOtherPartValues.setTypeface(myriadProRegular);
        edTxtLabourCost.setTypeface(myriadProRegular);
        edTxtTotalCost.setTypeface(myriadProRegular);
        edTxtOtherCost.setTypeface(myriadProRegular);

        btnItemizeCost.setTypeface(myriadProRegular);
        btnAddOtherCostField.setTypeface(myriadProRegular);

        btnCancelEditedRecord.setOnClickListener(this);
        rltArrowLabel.setOnClickListener(this);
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
        txtAddPlus.setOnClickListener(this);
        btnAddOtherCostField.setOnClickListener(this);

        btnWorkOrderView.setOnClickListener(this);

        txtCostLabel.setOnClickListener(this);

        edTxtServiceTitle.setOnClickListener(this);
        edTxtServiceDate.setOnClickListener(this);
        edTxtOdometer.setOnClickListener(this);
        edTxtShop.setOnClickListener(this);
        edTxtLabourCost.setOnClickListener(this);

        edTxtPartsCost.setOnClickListener(this);
        etOtherPartValues.setOnClickListener(this);
        edTxtTotalCost.setOnClickListener(this);
        btnItemizeCost.setOnClickListener(this);
        imgBtnDeItemizeCost.setOnClickListener(this);
        edTxtTax.setOnClickListener(this);
        edTxtOtherCost.setOnClickListener(this);
        lltAttachment.setOnClickListener(this);
        edTxtRate.setOnClickListener(this);
        edTxtHour.setOnClickListener(this);
        edTxtWorkOrderNumber.setOnClickListener(this);

        edTxtServiceTitle.setOnEditorActionListener(onEditorActionListener);
        edTxtOdometer.setOnEditorActionListener(onEditorActionListener);
        edTxtShop.setOnEditorActionListener(onEditorActionListener);
        edTxtTotalCost.setOnEditorActionListener(onEditorActionListener);
        edTxtLabourCost.setOnEditorActionListener(onEditorActionListener);
        edTxtTax.setOnEditorActionListener(onEditorActionListener);
        edTxtOtherCost.setOnEditorActionListener(onEditorActionListener);

        edTxtLabourCost.addTextChangedListener(labourCostTextChangeWatcher);
        etOtherPartValues.addTextChangedListener(partsCostTextChangeWatcher);
        edTxtTax.addTextChangedListener(taxCostTextChangeWatcher);
        edTxtOtherCost.addTextChangedListener(otherCostTextChangeWatcher);
        edTxtRate.addTextChangedListener(rateTextChangeWatcher);
        edTxtHour.addTextChangedListener(hourTextChangeWatcher);
        edTxtServiceTitle.addTextChangedListener(titleWatcher);
        edTxtShop.addTextChangedListener(shopWatcher);
        edTxtNotes.addTextChangedListener(notesWatcher);

        txtRecordTitle.setText(getResources().getString(R.string.str_service));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            txtViewAttachment.setText(Html.fromHtml("<p><u>" + getResources().getString(R.string.add_attachments) + "</u></p>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtViewAttachment.setText(Html.fromHtml("<p><u>" + getResources().getString(R.string.add_attachments) + "</u></p>"));
        }


        // Restricts cost fields to a decimal number format
        filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern ps = Pattern.compile("[0-9]*+((\\.[0-9]?)?)||(\\.)?");

                Matcher ms = ps.matcher(dest);
                if (!ms.matches())
                    return "";

                return null;
            }
        };
        if (activityMode == ActivityMode.ADD) {
            
            edTxtTotalCost.setFilters(new InputFilter[]{filter});
            edTxtLabourCost.setFilters(new InputFilter[]{filter});
            etOtherPartValues.setFilters(new InputFilter[]{filter});
            edTxtTax.setFilters(new InputFilter[]{filter});
            edTxtOtherCost.setFilters(new InputFilter[]{filter});
        }
        radioFixed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rltRate.setVisibility(View.GONE);
                    rltHour.setVisibility(View.GONE);
                    viewDividerRate.setVisibility(View.GONE);
                    viewDividerHours.setVisibility(View.GONE);
                }
                if (buttonView.isPressed()) {
                    if (activityMode == ActivityMode.VIEW) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                }
            }
        });
        radioHourly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rltRate.setVisibility(View.VISIBLE);
                    rltHour.setVisibility(View.VISIBLE);
                    viewDividerRate.setVisibility(View.VISIBLE);
                    viewDividerHours.setVisibility(View.VISIBLE);
                }
                if (buttonView.isPressed()) {
                    if (activityMode == ActivityMode.VIEW) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                }
            }
        });
    }

}
