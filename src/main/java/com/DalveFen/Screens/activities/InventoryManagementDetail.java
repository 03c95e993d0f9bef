/*
 * Shows one inventory part on a screen that is either read-only or editable, driven by the
 * ActivityMode passed in the launching intent's extras. onCreate reads that mode, binds the form
 * views, wires the navigation drawer and only then applies the mode, because manageActivityMode
 * touches fields that initView fills. Clicks go through onClick: the pencil's popup Edit item
 * switches to EDIT and Save returns to VIEW, each re-running manageActivityMode, which toggles
 * focusability, backgrounds and button visibility. The Add Custom Field button opens a dialog that
 * is built once, kept in a field and rebuilt after dismissal; its radio buttons write the shared
 * customFieldScope field that its Save handler reads. The drawer's rows either close it and start
 * another screen or call helpers inherited from BasicListActivity.
 */
package com.DalveFen.Screens.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.DalveFen.Screens.BasicListActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.Utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The InventoryManagementDetail activity.
 */
public class InventoryManagementDetail extends BasicListActivity implements View.OnClickListener {

    /** Log tag*/
    private static final String TAG = InventoryManagementDetail.class.getName();


    // UI elements
    private Button btnCancel, btnSave, btnAddCustomField;
    /**
     * Labels beside the form fields; initView only gives them the shared font, and only the part
     * name label also gets a click listener.
     */
    private TextView txtPartNameEditMode, txtCategory, txtPartLocation, txtBrandName, txtQuantity, txtUnit, txtPrice, txtMinimumAlert, txtNotes;
    /**
     * Form inputs whose focusability and background flip between modes; the part number field
     * stays non-focusable even in add and edit modes.
     */
    private EditText edTxtCategory, edTxtPartNumber, edTxtPartLocation, edTxtBrandNameValue, edTxtQuantity, edTxtUnit, edTxtPrice, edTxtMinimumAlert, edTxtNotes;

    /**
     * The menu and pencil buttons are shown only in view mode, where they open the drawer and the
     * edit/delete popup.
     */
    private ImageButton imgBtnMenu, btnPencil, imgBtnEditImage, imgBtnDeleteImage;

    /**
     * Opened from imgBtnMenu in onClick and closed at its start edge by nearly every drawer row
     * before that row's own action.
     */
    private DrawerLayout drawerLayout;
    private LinearLayout lltCustomFieldViewGroup;
    private ScrollView scrollView;

    /**
     * Container shown only in the editable modes and hidden again when the screen returns to view
     * mode.
     */
    private RelativeLayout rltTypeDropDown;

    /**
     * Activity mode like view, add or edit.
     */
    private ActivityMode activityMode = ActivityMode.VIEW;

    /**
     * Scope for a new custom field; it stays NONE until the dialog is first built, which then sets
     * CURRENT_VEHICLE to match the radio button it pre-checks, and the radio listeners overwrite
     * it afterwards.
     */
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;

    /**
     * The custom field view map.
     */
    private final Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();

    /**
     * Non-null only while the add-custom-field dialog exists; its dismiss listener resets it to
     * null, so the next button press builds a fresh dialog instead of reusing the old one.
     */
    private Dialog addCustomFieldDialog;


    /**
     * Order matters here: the layout has to be set before any findViewById, and initView has to
     * run before manageActivityMode, which changes visibility and focus on the views initView
     * stores.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_management_detail);

        // With no extras at all, activityMode keeps its VIEW default, so the screen opens
        // read-only.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            activityMode = (ActivityMode) bundle.get("KEY_ACTIVITY_MODE");
        }
        initView();
        initNavigationDrawer();
        manageActivityMode();
    }

    /**
     * Looks up every form view once and stores it in a field so the mode methods can change it
     * later, applies the Myriad Pro Regular typeface from Utility to the labels, inputs and
     * buttons, and registers this activity as the click listener.
     */
    @Override
    public void initView() {
        btnCancel = (Button) findViewById(R.id.btnCancel);
        imgBtnMenu = (ImageButton) findViewById(R.id.imgBtnMenu);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnPencil = (ImageButton) findViewById(R.id.btnPencil);
        rltTypeDropDown = (RelativeLayout) findViewById(R.id.rltTypeDropDown);
        imgBtnEditImage = (ImageButton) findViewById(R.id.imgBtnEditImage);
        imgBtnDeleteImage = (ImageButton) findViewById(R.id.imgBtnDeleteImage);

        txtPartNameEditMode = (TextView) findViewById(R.id.txtPartNameEditMode);
        txtCategory = (TextView) findViewById(R.id.txtCategory);
        // Held only as a local because, apart from its font, nothing later changes this label.
        TextView txtPartNumber = (TextView) findViewById(R.id.txtPartNumber);
        txtPartLocation = (TextView) findViewById(R.id.txtPartLocation);
        txtBrandName = (TextView) findViewById(R.id.txtBrandName);
        txtQuantity = (TextView) findViewById(R.id.txtQuantity);
        txtUnit = (TextView) findViewById(R.id.txtUnit);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtMinimumAlert = (TextView) findViewById(R.id.txtMinimumAlert);
        txtNotes = (TextView) findViewById(R.id.txtNotes);

        // EditTextViews
        edTxtCategory = (EditText) findViewById(R.id.edTxtCategory);
        edTxtPartNumber = (EditText) findViewById(R.id.edTxtPartNumber);
        edTxtPartLocation = (EditText) findViewById(R.id.edTxtPartLocation);
        edTxtBrandNameValue= (EditText) findViewById(R.id.edTxtBrandNameValue);
        edTxtQuantity = (EditText) findViewById(R.id.edTxtQuantity);
        edTxtUnit = (EditText) findViewById(R.id.edTxtUnit);
        edTxtPrice = (EditText) findViewById(R.id.edTxtPrice);
        edTxtMinimumAlert = (EditText) findViewById(R.id.edTxtMinimumAlert);
        edTxtNotes = (EditText) findViewById(R.id.edTxtNotes);


        lltCustomFieldViewGroup = (LinearLayout) findViewById(R.id.lltCustomFieldViewGroup);
        btnAddCustomField = (Button) findViewById(R.id.btnAddCustomField);
        Button btnVehicleSettings = (Button) findViewById(R.id.btnVehicleSettings);
        // Set the font
        Typeface myraidProRegular = Utility.getMyriadProRegular(getApplicationContext());
        txtPartNumber.setTypeface(myraidProRegular);
        edTxtCategory.setTypeface(myraidProRegular);
        edTxtPartNumber.setTypeface(myraidProRegular);
        edTxtPartLocation.setTypeface(myraidProRegular);
        edTxtBrandNameValue.setTypeface(myraidProRegular);
        edTxtQuantity.setTypeface(myraidProRegular);
        edTxtUnit.setTypeface(myraidProRegular);
        edTxtPrice.setTypeface(myraidProRegular);
        edTxtMinimumAlert.setTypeface(myraidProRegular);
        edTxtNotes.setTypeface(myraidProRegular);
        txtPartNameEditMode.setTypeface(myraidProRegular);
        txtCategory.setTypeface(myraidProRegular);
        txtPartLocation.setTypeface(myraidProRegular);
        txtBrandName.setTypeface(myraidProRegular);
        txtQuantity.setTypeface(myraidProRegular);
        txtUnit.setTypeface(myraidProRegular);
        txtPrice.setTypeface(myraidProRegular);
        txtMinimumAlert.setTypeface(myraidProRegular);
        txtNotes.setTypeface(myraidProRegular);
        btnCancel.setTypeface(myraidProRegular);
        btnSave.setTypeface(myraidProRegular);
        btnAddCustomField.setTypeface(myraidProRegular);

        // Set listener for elements
        imgBtnMenu.setOnClickListener(this);
        btnPencil.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnAddCustomField.setOnClickListener(this);
        txtPartNameEditMode.setOnClickListener(this);
        edTxtCategory.setOnClickListener(this);
        edTxtPartNumber.setOnClickListener(this);
        edTxtPartLocation.setOnClickListener(this);
        edTxtBrandNameValue.setOnClickListener(this);
        edTxtQuantity.setOnClickListener(this);
        edTxtUnit.setOnClickListener(this);
    }

    /**
     * Builds the side drawer: it binds each row, gives them the shared font, and attaches lambdas
     * that mostly close the drawer at Gravity.START and then navigate or call an inherited helper;
     * the Vehicle Tools and Account Tools headers instead expand or collapse their sections.
     */
    @Override
    public void initNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // UI Elements
        // -----------
        // Top Views elements
        Button btnCloseDrawer = (Button) findViewById(R.id.btnCloseDrawer);
        ImageButton imgBtnCloseDrawer = (ImageButton) findViewById(R.id.imgBtnCloseDrawer);

        // Vehicle Views Elements
        RelativeLayout rltVehicleTools = (RelativeLayout) findViewById(R.id.rltVehicleTools);
        TextView txtVehicleTools = (TextView) findViewById(R.id.txtVehicleTools);
        ImageButton imgBtnExpandableVehicleTools = (ImageButton) findViewById(R.id.imgBtnExpandableVehicleTools);
        View dividerVehicleTools = (View) findViewById(R.id.dividerVehicleTools);
        LinearLayout lltVehicleTools = (LinearLayout) findViewById(R.id.lltVehicleTools);
        TextView txtSpendAnalysisReport = (TextView) findViewById(R.id.txtSpendAnalysisReport);
        TextView txtHistoryReport = (TextView) findViewById(R.id.txtHistoryReport);
        TextView txtTransferVehicle = (TextView) findViewById(R.id.txtTransferVehicle);
        TextView txtOdometerCalculator = (TextView) findViewById(R.id.txtOdometerCalculator);
        TextView txtChangeVehicleMetrics = (TextView) findViewById(R.id.txtChangeVehicleMetrics);

        // Account Views elements
        RelativeLayout rltAccountTools = (RelativeLayout) findViewById(R.id.rltAccountTools);
        RelativeLayout rltHelpAndContact = (RelativeLayout) findViewById(R.id.rltHelpAndContact);
        ImageButton imgBtnExpandableAccount = (ImageButton) findViewById(R.id.imgBtnExpandableAccount);
        TextView txtAccountTools = (TextView) findViewById(R.id.txtAccountTools);
        View dividerAccountToolsBottom = (View) findViewById(R.id.dividerAccountToolsBottom);
        LinearLayout lltAccountTools = (LinearLayout) findViewById(R.id.lltAccountTools);
        TextView txtAccessWebPortal = (TextView) findViewById(R.id.txtAccessWebPortal);
        // Same view object as imgBtnExpandableAccount under a second name; the account toggle
        // lambda swaps its plus/minus icon.
        ImageButton imgBtnAccountToggle = imgBtnExpandableAccount;
        TextView txtExportAndExcel = (TextView) findViewById(R.id.txtExportAndExcel);
        TextView txtHelpContact = (TextView) findViewById(R.id.txtHelpContact);

        // Second name for the vehicle tools expand button, used by the vehicle toggle lambda for
        // its icon swap.
        ImageButton imgBtnVehicleToggle = imgBtnExpandableVehicleTools;
        TextView txtUpgradeAccount = (TextView) findViewById(R.id.txtUpgradeAccount);
        View dividerVehicleToolsRef = dividerVehicleTools;
        RelativeLayout rltAppSetting = (RelativeLayout) findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = (RelativeLayout) findViewById(R.id.rltUpgradeAccount);
        TextView txtAppSetting = (TextView) findViewById(R.id.txtAppSetting);
        // The same layout object as lltVehicleTools; the toggle lambda reads and sets its
        // visibility through this name.
        final LinearLayout lltVehicleToolsRef = lltVehicleTools;
        RelativeLayout rltLogout = (RelativeLayout) findViewById(R.id.rltLogout);
        TextView txtLogout = (TextView) findViewById(R.id.txtLogout);

        // Account Tools
        final TextView txtShareUsOn = (TextView) findViewById(R.id.txtShareUsOn);
        final ImageButton imgBtnShareOnFacebook = (ImageButton) findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter = (ImageButton) findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail = (ImageButton) findViewById(R.id.imgBtnShareOnGmail);

        RelativeLayout rltHelpAndContactGeneral = (RelativeLayout) findViewById(R.id.rltHelpAndContactGeneral);
        TextView txtHelpContactGeneral = (TextView) findViewById(R.id.txtHelpContactGeneral);

        RelativeLayout rltDashBoard = (RelativeLayout) findViewById(R.id.rltDashBoard);
        // Click Listeners
        rltDashBoard.setOnClickListener(view -> {
            // Both branches close the drawer, but only non-drivers are sent on to DashBoard; for a
            // driver the dashboard row just closes the drawer.
            if(sessionManager.isDriver()) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(getApplicationContext(), DashBoard.class));
            }
        });
        txtHelpContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            // This text only opens GeneralDocuments when the session user is a driver, while the
            // enclosing row below opens it for every user.
            if(sessionManager.isDriver()) {
                Intent intent = new Intent(getApplicationContext(), GeneralDocuments.class);
                startActivity(intent);
                // Zero for both animation resources turns off the transition animation, so the
                // next screen appears at once.
                overridePendingTransition(0, 0);
            }
        });
        rltHelpAndContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            Intent intent = new Intent(getApplicationContext(), GeneralDocuments.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        });

        // Set the font
        Typeface myraidProRegular = Utility.getMyriadProRegular(getApplicationContext());
        btnCloseDrawer.setTypeface(myraidProRegular);
        txtHelpContactGeneral.setTypeface(myraidProRegular);
        txtVehicleTools.setTypeface(myraidProRegular);
        txtSpendAnalysisReport.setTypeface(myraidProRegular);
        txtHistoryReport.setTypeface(myraidProRegular);
        txtTransferVehicle.setTypeface(myraidProRegular);
        txtOdometerCalculator.setTypeface(myraidProRegular);
        txtChangeVehicleMetrics.setTypeface(myraidProRegular);
        txtAccessWebPortal.setTypeface(myraidProRegular);
        txtAppSetting.setTypeface(myraidProRegular);
        txtHelpContact.setTypeface(myraidProRegular);
        txtAccountTools.setTypeface(myraidProRegular);
        txtExportAndExcel.setTypeface(myraidProRegular);
        txtShareUsOn.setTypeface(myraidProRegular);
        txtUpgradeAccount.setTypeface(myraidProRegular);
        txtLogout.setTypeface(myraidProRegular);

        // Click Listeners
        imgBtnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));
        btnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));

        //Vehicle tools
        rltVehicleTools.setOnClickListener(view -> {
            // Toggle the vehicle tools section
            if(lltVehicleToolsRef.getVisibility() == View.GONE) {
                imgBtnVehicleToggle.setImageResource(R.drawable.ic_black_minus);
                lltVehicleToolsRef.setVisibility(View.VISIBLE);
                dividerVehicleToolsRef.setVisibility(View.VISIBLE);
            } else {
                imgBtnVehicleToggle.setImageResource(R.drawable.ic_black_plus);
                lltVehicleToolsRef.setVisibility(View.GONE);
                dividerVehicleToolsRef.setVisibility(View.GONE);
            }
        });
        txtSpendAnalysisReport.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));
        txtHistoryReport.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));
        txtTransferVehicle.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));
        txtOdometerCalculator.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));
        txtChangeVehicleMetrics.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));

        // Works like the vehicle tools toggle, showing or hiding the account tools list, its
        // bottom divider and the matching icon.
        rltAccountTools.setOnClickListener(view -> {
            // Toggle the account tools section
            if(lltAccountTools.getVisibility() == View.GONE) {
                imgBtnAccountToggle.setImageResource(R.drawable.ic_black_minus);
                lltAccountTools.setVisibility(View.VISIBLE);
                dividerAccountToolsBottom.setVisibility(View.VISIBLE);
            } else {
                imgBtnAccountToggle.setImageResource(R.drawable.ic_black_plus);
                lltAccountTools.setVisibility(View.GONE);
                dividerAccountToolsBottom.setVisibility(View.GONE);
            }
        });

        // Each of these rows first closes the drawer and then calls an inherited BasicListActivity
        // helper, so whatever screen or request that helper starts comes up with the drawer
        // already shut.
        txtAccessWebPortal.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            accessWebPortal();
        });

        txtExportAndExcel.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));


        rltHelpAndContact.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            openHelpAndContact();
        });

        rltUpgradeAccount.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            upgradeAccount();
        });

        // Opens AppSetting without a transition animation, like the general documents rows.
        rltAppSetting.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            Intent intent = new Intent(getApplicationContext(), AppSetting.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        });

        rltLogout.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            logOutFromServer();
        });

        imgBtnShareOnFacebook.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            shareOnFacebook();
        });

        imgBtnShareOnTwitter.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            shareOnTwitter();
        });

        imgBtnShareOnGmail.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            shareOnGooglePlus();
        });
    }

    @Override
    public void setVehicleDataOnView(Vehicle vehicle) {
    }

    @Override
    public void initTabBar() {
        // nothing to do
    }

    /**
     * Called when view is clicked.
     * @param view the view which was clicked.
     */
    @Override
    public void onClick(View view) {
        // Dispatches on view id; Save and btnSaveBottom share one branch that sets VIEW and
        // reapplies the mode, while the pencil shows a popup menu anchored to the tapped view.
        switch (view.getId()) {
            case R.id.btnAddCustomField:
                showAddCustomFieldDialog();
                break;
            case R.id.btnCancel:
                // Hides the soft keyboard before the back dispatch, so it does not stay on screen
                // over whatever appears next.
                dismissKeyBoard();
                getOnBackPressedDispatcher().onBackPressed();
                break;
            case R.id.btnPencil:
                showPopupMenu(view);
                break;
            case R.id.btnSave:
            case R.id.btnSaveBottom:
                activityMode = ActivityMode.VIEW;
                manageActivityMode();
                break;
            case R.id.imgBtnMenu:
                drawerLayout.openDrawer(Gravity.START);
                break;

            default:
                break;
        }
    }

    private void addNewCustomField(String customFieldName, CustomFieldScope customFieldScope) {
    }

    /**
     * The null check stops a second dialog from being stacked while one exists; the whole build,
     * including the listeners, runs again after each dismissal because the dismiss listener clears
     * the field.
     */
    private void showAddCustomFieldDialog() {
        if (addCustomFieldDialog == null) {
            addCustomFieldDialog = new Dialog(InventoryManagementDetail.this);
            addCustomFieldDialog.setContentView(R.layout.layout_add_custom_field_option);
            // With cancelable off, Back and outside touches do not close the dialog; only its
            // cancel button and the support link dismiss it.
            addCustomFieldDialog.setCancelable(false);

            // UI Elements
            TextView txtAddCustomFieldOptionHeader = (TextView) addCustomFieldDialog.findViewById(R.id.txtAddCustomFieldOptionHeader);
            TextView txtCustomFieldNameLabel = (TextView) addCustomFieldDialog.findViewById(R.id.txtCustomFieldNameLabel);
            TextView txtContactSupportMessage = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessage);
            TextView txtContactSupportMessageLink = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessageLink);
            EditText edTxtCustomFieldName = (EditText) addCustomFieldDialog.findViewById(R.id.edTxtCustomFieldName);
            Button btnCancelAddNewCustomField = (Button) addCustomFieldDialog.findViewById(R.id.btnCancelAddNewCustomField);
            Button btnSaveAddNewCustomField = (Button) addCustomFieldDialog.findViewById(R.id.btnSaveAddNewCustomField);

            RadioButton rbAllVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllRecord);
            RadioButton rbThisVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisVehicleAllRecord);
            RadioButton rbThisRecordOnly = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisRecordOnly);

            rbAllVehicleAllRecord.setText(String.format(getResources().getString(R.string.add_this_custom_field)));
            // Hiding the record-only option leaves two choices, all vehicles or this vehicle,
            // matching the two scopes the radio listeners can set.
            rbThisRecordOnly.setVisibility(View.GONE);
            // Set same font
            Typeface myraidProRegular = Utility.getMyriadProRegular(getApplicationContext());
            txtAddCustomFieldOptionHeader.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));
            txtCustomFieldNameLabel.setTypeface(myraidProRegular);
            txtContactSupportMessage.setTypeface(myraidProRegular);
            rbAllVehicleAllRecord.setTypeface(myraidProRegular);
            txtContactSupportMessageLink.setTypeface(myraidProRegular);
            rbThisVehicleAllRecord.setTypeface(myraidProRegular);
            rbThisRecordOnly.setTypeface(myraidProRegular);
            edTxtCustomFieldName.setTypeface(myraidProRegular);
            btnCancelAddNewCustomField.setTypeface(myraidProRegular);
            btnSaveAddNewCustomField.setTypeface(myraidProRegular);

            // The default is checked before any listener is attached, so no callback fires for it;
            // that is why the scope is also assigned directly on the next line to keep it in step
            // with the UI.
            rbThisVehicleAllRecord.setChecked(true);
            customFieldScope = CustomFieldScope.CURRENT_VEHICLE;

            // Only the true callback updates the scope; when one radio is checked the other
            // reports false, and that call is ignored so it cannot overwrite the new choice.
            rbAllVehicleAllRecord.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    customFieldScope = CustomFieldScope.ALL_VEHICLE;
                }
            });

            rbThisVehicleAllRecord.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    customFieldScope = CustomFieldScope.CURRENT_VEHICLE;
                }
            });

            btnCancelAddNewCustomField.setOnClickListener(view -> addCustomFieldDialog.dismiss());

            // Dismisses the dialog and then offers an email compose intent through a chooser; if
            // no app can handle it, ActivityNotFoundException is caught and a short toast is shown
            // instead of crashing.
            txtContactSupportMessageLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addCustomFieldDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 MIME type limits the chooser to apps that handle email
                    // messages.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(InventoryManagementDetail.this,
                                "There are no email clients installed.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Checks run in order: a NONE scope shows an alert and stops; a name that is empty
            // after trimming, for example "   " whose trimmed length is 0, puts an error on the
            // field and stops; otherwise the untrimmed name and the current scope are passed on.
            btnSaveAddNewCustomField.setOnClickListener(view -> {
                if (customFieldScope == CustomFieldScope.NONE) {
                    showAlertMessage(R.string.alert, R.string.please_select_type);
                    return;
                }
                String customFieldName = edTxtCustomFieldName.getText().toString();
                if (customFieldName.trim().length() == 0) {
                    edTxtCustomFieldName.setError(this.getResources().getString(R.string.enter_custom_field_name));
                    return;
                }
                addNewCustomField(customFieldName, customFieldScope);
            });

            // Clearing the field on dismiss is what lets showAddCustomFieldDialog build a new
            // dialog next time, and that rebuild also resets the scope to CURRENT_VEHICLE.
            addCustomFieldDialog.setOnDismissListener(dialog -> addCustomFieldDialog = null);
            addCustomFieldDialog.show();
        }
    }

    private void addNewCustomView(CustomField customField) {
    }

    /**
     * Custom method for managing the activity modes like view, add, edit, etc.
     */
    private void manageActivityMode() {
        // ADD and EDIT both make the form editable, so the two modes look the same here; VIEW is
        // the only read-only state.
        switch (activityMode) {
            case ADD:
                makeViewEditable();
                break;
            case EDIT:
                makeViewEditable();
                break;
            case VIEW:
                makeViewNonEditable();
                break;
            default:
                break;
        }

    }

    /**
     * Hides the menu and pencil and shows Cancel and Save, so while editing the user can only
     * leave through those buttons or the back action.
     */
    private void makeViewEditable() {

        // button elements
        imgBtnMenu.setVisibility(View.GONE);
        btnPencil.setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.VISIBLE);

        // Edittext elements editable
        rltTypeDropDown.setVisibility(View.VISIBLE);

        // In Android, setFocusableInTouchMode(true) also makes a view focusable, so the two calls
        // together leave each field able to take focus and open the keyboard on touch.
        edTxtCategory.setFocusableInTouchMode(true);
        edTxtCategory.setFocusable(true);

        // The part number stays non-focusable in this mode, so it cannot be typed into even though
        // it gets the editable background below.
        edTxtPartNumber.setFocusableInTouchMode(false);
        edTxtPartNumber.setFocusable(false);

        edTxtPartLocation.setFocusableInTouchMode(true);
        edTxtPartLocation.setFocusable(true);

        edTxtBrandNameValue.setFocusableInTouchMode(true);
        edTxtBrandNameValue.setFocusable(true);

        edTxtQuantity.setFocusableInTouchMode(true);
        edTxtQuantity.setFocusable(true);

        edTxtUnit.setFocusableInTouchMode(true);
        edTxtUnit.setFocusable(true);

        edTxtPrice.setFocusableInTouchMode(true);
        edTxtPrice.setFocusable(true);

        edTxtMinimumAlert.setFocusableInTouchMode(true);
        edTxtMinimumAlert.setFocusable(true);

        edTxtNotes.setFocusableInTouchMode(true);
        edTxtNotes.setFocusable(true);
        // edit text background
        edTxtCategory.setBackgroundResource(R.drawable.bg_edit_text_editable);
        edTxtPartNumber.setBackgroundResource(R.drawable.bg_edit_text_editable);
        edTxtPartLocation.setBackgroundResource(R.drawable.bg_edit_text_editable);
        edTxtBrandNameValue.setBackgroundResource(R.drawable.bg_edit_text_editable);
        edTxtQuantity.setBackgroundResource(R.drawable.bg_edit_text_editable);
        edTxtUnit.setBackgroundResource(R.drawable.bg_edit_text_editable);
        edTxtPrice.setBackgroundResource(R.drawable.bg_edit_text_editable);
        edTxtMinimumAlert.setBackgroundResource(R.drawable.bg_edit_text_editable);
        edTxtNotes.setBackgroundResource(R.drawable.bg_edit_text_editable);

        // Custom button
        btnAddCustomField.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses makeViewEditable: the menu and pencil come back, Cancel and Save turn INVISIBLE, so
     * they still take up their layout space, and the type container and custom field button are
     * removed with GONE.
     */
    private void makeViewNonEditable() {

        // button elements
        imgBtnMenu.setVisibility(View.VISIBLE);
        btnPencil.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.INVISIBLE);
        btnSave.setVisibility(View.INVISIBLE);
        rltTypeDropDown.setVisibility(View.GONE);

        // setFocusable(false) also clears focusable-in-touch-mode, so a tap on any of these fields
        // no longer gives it focus or opens the keyboard.
        edTxtCategory.setFocusableInTouchMode(false);
        edTxtCategory.setFocusable(false);

        edTxtPartNumber.setFocusableInTouchMode(false);
        edTxtPartNumber.setFocusable(false);

        edTxtBrandNameValue.setFocusableInTouchMode(false);
        edTxtBrandNameValue.setFocusable(false);

        edTxtQuantity.setFocusableInTouchMode(false);
        edTxtQuantity.setFocusable(false);

        edTxtUnit.setFocusableInTouchMode(false);
        edTxtUnit.setFocusable(false);

        edTxtPrice.setFocusableInTouchMode(false);
        edTxtPrice.setFocusable(false);

        edTxtMinimumAlert.setFocusableInTouchMode(false);
        edTxtMinimumAlert.setFocusable(false);

        edTxtNotes.setFocusableInTouchMode(false);
        edTxtNotes.setFocusable(false);

        edTxtPartLocation.setFocusableInTouchMode(false);
        edTxtPartLocation.setFocusable(false);

        // edit text background
        edTxtCategory.setBackgroundResource(0);
        edTxtPartNumber.setBackgroundResource(0);
        edTxtBrandNameValue.setBackgroundResource(0);
        edTxtQuantity.setBackgroundResource(0);
        edTxtUnit.setBackgroundResource(0);
        edTxtPrice.setBackgroundResource(0);
        edTxtMinimumAlert.setBackgroundResource(0);
        edTxtNotes.setBackgroundResource(0);
        edTxtPartLocation.setBackgroundResource(0);

        // Custom button
        btnAddCustomField.setVisibility(View.GONE);
    }

    private void removeCustomView(CustomField customField) {
    }

    /**
     * Delete custom field.
     *
     * @param customField the custom field which is to be removed.
     */
    private void deleteDefaultCustomField(CustomField customField) {
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Inflates the menu_vehicle resource into a popup anchored to the pencil; Edit switches the
     * screen to EDIT and reapplies the mode, Delete opens the confirmation alert, and each branch
     * dismisses the popup first.
     */
    private void showPopupMenu(View view) {

        final PopupMenu popupMenu = new PopupMenu(this, view);

        popupMenu.getMenuInflater().inflate(R.menu.menu_vehicle, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.itemDelete:
                    popupMenu.dismiss();
                    showVehicleDeleteAlert();
                    break;

                case R.id.itemEdit:
                    popupMenu.dismiss();
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    break;

                default:
                    popupMenu.dismiss();
                    break;
            }
            return false;
        });

        popupMenu.show();

    }

    /**
     * Builds and shows a confirmation dialog whose title and button labels come from string
     * resources and whose message is a fixed English sentence.
     */
    private void showVehicleDeleteAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(this.getResources().getString(R.string.delete));
        builder.setMessage("Are you sure want to delete this Inventory?");

        builder.setPositiveButton(this.getResources().getString(R.string.yes), (dialog, which) -> dialog.cancel());
        builder.setNegativeButton(this.getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.setNegativeButton(this.getResources().getString(R.string.no), (dialog, which) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();
    }
}
