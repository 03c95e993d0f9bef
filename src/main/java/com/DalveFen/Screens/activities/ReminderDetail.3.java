package com.DalveFen.Screens.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.ReminderPriority;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;

public class ReminderDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText edTxtReminderTitle;
    private EditText edTxtReminderOdometer;
    private TextView txtDistanceUnit1, txtDistanceUnit2;
    private LinearLayout lltCompletedAndSnooze;
    private EditText edTxtNotes, edTxtRecurringDateInterval,edTxtRecurringOdometerInterval;
    private TextView txtNoteValue, txtVehicleName;
    private Button btnReminderTakeAction, btnAddAttachment, btnSaveBottom;
    private View viewEditableNote;
    private RelativeLayout rltLeftActions, rltRightActions;
    private LinearLayout lltCustomFieldViewGroup;
    private EditText etSuggestionCustomFieldValue;
    private InputFilter filter;

    private DatePickerDialog datePickerDialog;

    private ActivityMode activityMode;
    private long id;
    private Intent intent;
    private Reminder reminder;
    private SessionManager sessionManager;
    private List<String> stringList;
    private Vehicle vehicle;
    private PopupWindow popupWindow = null;


    @Override
    public void saveRecordOnlineOrOffline(Intent intentClicked){
        intent=intentClicked;
        if (TextUtils.isEmpty(reminder.getTitle())) {
            edTxtReminderTitle.setError(getResources().getString(R.string.title_required));
        } else {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                saveRecordOnline();
            } else {
                saveRecordOffline();
            }
        }
    }

    private void notifyContentDataChanged(ActionType actionType) {
        notifyContentDataChanged(-1, -1, actionType, RecordType.REMINDER);
    }

    private void notifyContentDataChanged(long titleId, long vehicleId, ActionType actionType, RecordType recordType) {
        Uri uri = Utility.getContentUri(titleId, vehicleId, actionType, recordType);
        getContentResolver().notifyChange(uri, null);
    }

    @Override
    public void onContentDataChanged(long titleId, long vehicleId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(titleId, vehicleId, actionType, recordType);
        if (vehicleId != -1 && actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {
            VehicleProvider.getVehicle(vehicleId, sessionManager.getUserId(), (result, cursorResult) -> {
                if (result.size() > 0 && vehicle.getVehicleId() == vehicleId) {
                    vehicle = result.get(0);
                    txtVehicleName.setText(vehicle.getDisplayName());
                    txtDistanceUnit1.setText(vehicle.getDistanceUnit().shortName);
                    txtDistanceUnit2.setText(vehicle.getDistanceUnit().shortName);
                    sessionManager.setReminderBadge(vehicle.getReminderBadge());
                    sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                    tabGridAdapter.notifyDataSetChanged();
                    setReminderBadge(vehicle.getReminderBadge());
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        if(popupWindow!=null){
            popupWindow.dismiss();
        }
        switch (v.getId()) {

            case R.id.imgBtnBackToRecordList:
                dismissKeyBoard();
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
                break;
            case R.id.imgBtnEditRecord:
                dismissKeyBoard();
                showPopupMenu(v);

                break;
            case R.id.imgExpandNote:
            case R.id.txtNoteValue:
                viewEditableNote.setVisibility(View.VISIBLE);
                edTxtNotes.setText(txtNoteValue.getText());
                edTxtNotes.requestFocus();
                edTxtNotes.setSelection(txtNoteValue.getText().toString().length());

                showKeyboard(getApplicationContext(), edTxtNotes);
                rltLeftActions.setVisibility(View.INVISIBLE);
                rltRightActions.setVisibility(View.INVISIBLE);
                break;
            case R.id.imgSaveNote:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtNotes.requestFocus();
                    edTxtNotes.setSelection(edTxtNotes.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtNotes);
                } else {
                    hideSoftKeyboard(this);
                    txtNoteValue.setText(edTxtNotes.getText().toString());
                    viewEditableNote.setVisibility(View.INVISIBLE);
                    rltLeftActions.setVisibility(View.VISIBLE);
                    rltRightActions.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imgCancelNote:
                hideSoftKeyboard(this);
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);
                break;
            case R.id.edTxtReminderTitle:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtReminderTitle.requestFocus();
                }
                break;
            case R.id.edTxtReminderDate:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    if(hasEditPermission(vehicle)) {
                        datePickerDialog.show();
                    }
                } else {
                    hideSoftKeyboard(this);
                    datePickerDialog.show();
                }
                break;
            case R.id.edTxtReminderOdometer:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtReminderOdometer.requestFocus();
                    edTxtReminderOdometer.setSelection(edTxtReminderOdometer.getText().toString().length());
                }
                break;
            case R.id.edTxtRecurringDateInterval:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtRecurringDateInterval.requestFocus();
                    edTxtRecurringDateInterval.setSelection(edTxtRecurringDateInterval.getText().toString().length());
                }
                break;
            case R.id.edTxtRecurringOdometerInterval:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtRecurringOdometerInterval.requestFocus();
                    edTxtRecurringOdometerInterval.setSelection(edTxtRecurringOdometerInterval.getText().toString().length());
                }
                break;
            case R.id.btnAddAttachment:
                dismissKeyBoard();
                Intent attachmentIntent = new Intent(getApplicationContext(), AttachmentDetail.class);
                attachmentIntent.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList<? extends Parcelable>) reminder.getAttachments());
                attachmentIntent.putExtra("CURRENT_POSITION", 0);
                attachmentIntent.putExtra("WILL_IMAGE_ZOOM", false);
                attachmentIntent.putExtra("PERMISSION", vehicle.getPermission());
                activityResultLauncher.launch(attachmentIntent);
                break;
            case R.id.btnReminderTakeAction:
                if(hasEditPermission(vehicle)) {
                    takeImageDialog();
                }
                break;
            case R.id.btnPriorityNone:
                if(hasEditPermission(vehicle)) {
                    if (activityMode == ActivityMode.VIEW) {
                        reminder.setReminderPriority(ReminderPriority.NONE);
                        managePriorityLevel();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        reminder.setReminderPriority(ReminderPriority.NONE);
                        managePriorityLevel();
                    }

                    View currentFocusView = getCurrentFocus();
                    if (currentFocusView != null) {
                        currentFocusView.clearFocus();
                    }
                }
                break;

            case R.id.btnPriorityLow:
                if(hasEditPermission(vehicle)) {
                    if (activityMode == ActivityMode.VIEW) {
                        reminder.setReminderPriority(ReminderPriority.LOW);
                        managePriorityLevel();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        reminder.setReminderPriority(ReminderPriority.LOW);
                        managePriorityLevel();
                    }

                    View currentFocusView = getCurrentFocus();
                    if (currentFocusView != null) {
                        currentFocusView.clearFocus();
                    }
                }
                break;
            case R.id.btnPriorityMedium:
                if(hasEditPermission(vehicle)) {
                    if (activityMode == ActivityMode.VIEW) {
                        reminder.setReminderPriority(ReminderPriority.MEDIUM);
                        managePriorityLevel();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        reminder.setReminderPriority(ReminderPriority.MEDIUM);
                        managePriorityLevel();
                    }

                    View currentFocusView = getCurrentFocus();
                    if (currentFocusView != null) {
                        currentFocusView.clearFocus();
                    }
                }
                break;
            case R.id.btnPriorityHigh:
                if(hasEditPermission(vehicle)) {
                    if (activityMode == ActivityMode.VIEW) {
                        reminder.setReminderPriority(ReminderPriority.HIGH);
                        managePriorityLevel();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        reminder.setReminderPriority(ReminderPriority.HIGH);
                        managePriorityLevel();
                    }

                    View currentFocusView = getCurrentFocus();
                    if (currentFocusView != null) {
                        currentFocusView.clearFocus();
                    }
                }
                break;
            case R.id.txtRecurringDateIntervalUnit:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                }
                selectRecurringInterval();
                break;
            case R.id.btnAddCustomField:
                showAddCustomFieldDialog();
                break;

            case R.id.btnSaveRecord:
            case R.id.btnSaveBottom:
                applyChanges();
                if (TextUtils.isEmpty(reminder.getTitle())) {
                    edTxtReminderTitle.setError(getResources().getString(R.string.title_required));
                    return;
                }
                for(CustomField customField:reminder.getCustomFields()){
                    if(TextUtils.isEmpty(customField.getName())){
                        showAlertMessage(getResources().getString(R.string.alert),reminder.getCustomFields().indexOf(customField)+1+" Number of Custom Name "+getResources().getString(R.string.cant_not_be_blank));
                        return;
                    }
                }
                View currentFocusView = getCurrentFocus();
                hideSoftKeyboard(this);
                if (currentFocusView != null) {
                    currentFocusView.clearFocus();
                }
                if (activityMode == ActivityMode.ADD) {
                    if (BaseApplication.networkUtility.isNetworkConnected()) {
                        saveRecordOnline();
                    } else {
                        saveRecordOffline();
                    }
                } else {
                    if (isAnyChanges()) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            saveRecordOnline();
                        } else {
                            saveRecordOffline();
                        }
                    } else {
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }
                }
                break;
            case R.id.btnCancelEditedRecord:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                applyChanges();
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert), getResources().getString(R.string.do_u_want), ActivityType.SERVICE);
                } else {
                    if (activityMode == ActivityMode.ADD) {
                        getOnBackPressedDispatcher().onBackPressed();
                        overridePendingTransition(0, 0);
                    } else {
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }
                }
                break;
        }
    }

    private void manageActivityMode() {
        switch (activityMode) {
            case ADD:
                makeViewEditable();
                edTxtReminderOdometer.setFilters(new InputFilter[] { filter });
                lltCompletedAndSnooze.setVisibility(View.GONE);
                btnReminderTakeAction.setVisibility(View.GONE);
                btnSaveBottom.setVisibility(View.VISIBLE);
                break;
            case EDIT:
                if(hasEditPermission(vehicle)){
                    edTxtReminderOdometer.setFilters(new InputFilter[] { filter });
                    makeViewEditable();
                    btnAddAttachment.setText(getResources().getString(R.string.edit_attachments));
                    btnAddAttachment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.temp_clip, 0);
                }else{
                    activityMode = ActivityMode.VIEW;
                }
                break;
            case VIEW:
                btnAddAttachment.setText(getResources().getString(R.string.view_attachments));
                btnAddAttachment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.temp_clip, 0);
                makeViewNonEditable();
                break;
        }
    }


    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();

    private void addNewCustomView(CustomField customField) {
        CustomView customView = customFieldViewMap.get(customField);
        if (customView == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_custom_field_reminder, null);
            customView = new CustomView(view);
            customView.imgBtnRemoveCustomField = (ImageButton) view.findViewById(R.id.imgBtnRemoveCustomField);
            customView.edTxtCustomFieldKey = (EditText) view.findViewById(R.id.edTxtCustomFieldKey);
            customView.edTxtCustomFieldValue = (EditText) view.findViewById(R.id.edTxtCustomFieldValue);
            customView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
            customView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                customView.edTxtCustomFieldValue.setFocusable(false);
                customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
                customView.edTxtCustomFieldValue.setCursorVisible(false);
                List<String> stringList = new ArrayList<>();
                try {
                    JSONArray jsonarray = new JSONArray(customField.getData());
                    for (int i = 0; i < jsonarray.length(); i++) {
                        stringList.add(jsonarray.getString(i));
                    }
                    if (TextUtils.isEmpty(customField.getValue())) {
                        customField.setValue(stringList.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                customView.edTxtCustomFieldValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(activityMode!=ActivityMode.ADD){
                            activityMode = ActivityMode.EDIT;
                            manageActivityMode();
                        }
                        EditText editText = (EditText) v;
                        View currentFocusView = getCurrentFocus();
                        if (currentFocusView != null) {
                            currentFocusView.clearFocus();
                        }
                        openItemPickerDialog(editText,"", getResources().getString(R.string.select_currency_unit), stringList);
                        return false;
                    }
                });
            } else {
                customView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);
                etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                customView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
            }
            customView.edTxtCustomFieldKey.setText(customField.getName());

            customView.edTxtCustomFieldValue.setText(customField.getValue());
            customView.imgBtnRemoveCustomField.setTag(customField);
            customView.edTxtCustomFieldKey.setTag(customField);
            customView.edTxtCustomFieldValue.setTag(customField);
            (lltCustomFieldViewGroup).addView(view);
            customFieldViewMap.put(customField, customView);
        } else {
            customView.edTxtCustomFieldKey.setText(customField.getName());
            customView.edTxtCustomFieldValue.setText(customField.getValue());
        }
        manageCustomViewMode();
    }

    private void removeCustomView(CustomField customField) {
        CustomView customView = customFieldViewMap.get(customField);
        if (customView.getView() != null) {
            View view = customView.getView();
            (lltCustomFieldViewGroup).removeView(view);
            customField.setFileStatus(FileStatus.DELETED);
            customFieldViewDeleted.add(customField);
        }
    }
}
