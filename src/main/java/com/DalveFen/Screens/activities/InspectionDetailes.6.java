package com.DalveFen.Screens.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.InspectionFormInputType;
import com.DalveFen.Screens.enums.InspectionStorageLocation;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnInspectionTemplateListener;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFormData;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class InspectionDetailes extends BasicDetailActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, OnInspectionTemplateListener {

    private final Map<String, EditText> stringEditTextMap = new LinkedHashMap<>();
    private EditText etElectronicSignature;
    private EditText etRuntimeCreatedDate;
    private ImageButton imgBtnBackToRecordList, imgBtnEditRecord;
    private Intent intent;
    private long id;

    private InspectionData inspectionData;
    private Vehicle vehicle;

    private ActivityMode activityMode;

    private Button btnTakeAction, btnSaveBottom, btnSaveRecord, btnCancelEditedRecord;
    private RelativeLayout rltSaveAsDraftSubmit;
    private ActivityIndicator activityIndicator;
    private SessionManager sessionManager;
    private DatePickerDialog datePickerDialog;
    private EditText etDateTime, etDateTimeWithAmPm;
    private TimePickerDialog timePickerDialog;


    /**
     * @param editText           EditText on which value will be set.
     * @param inspectionFormData Form field data.
     * @param container          LinearLayout holding the input field.
     * @param tvFormName         TextView tvFormName.
     */
    private void setFormValue(EditText editText, InspectionFormData inspectionFormData, LinearLayout container, TextView tvFormName) {
        editText.setHint(inspectionFormData.name);
        editText.setVisibility(View.VISIBLE);
        editText.setEnabled(inspectionFormData.isEditable);
        if (inspectionFormData.storageLocation.equalsIgnoreCase(InspectionStorageLocation.STATUS.toString())) {
            if (activityMode == ActivityMode.ADD) {
                if (TextUtils.isEmpty(inspectionFormData.value)) {
                    editText.setText(inspectionFormData.defaultValue);
                } else {
                    editText.setText(inspectionFormData.value);
                }
            } else {
                editText.setText(inspectionData.getInspectionStatus().getValue());
            }
        } else {
            if (!TextUtils.isEmpty(inspectionFormData.value)) {
                editText.setText(inspectionFormData.value);
            } else if (!TextUtils.isEmpty(inspectionFormData.defaultValue)) {
                editText.setText(inspectionFormData.defaultValue);
            }
        }

        // Set Formatted Odometer.
        try {
            if (inspectionFormData.name.equalsIgnoreCase("Odometer") && !TextUtils.isEmpty(inspectionFormData.value)) {
                double value = Double.parseDouble(inspectionFormData.value);
                editText.setText(formatter.formatToDecimal((int)value, ""));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        stringEditTextMap.put(inspectionFormData.name, editText);

        if (TextUtils.isEmpty(inspectionFormData.inputType)) {
            editText.setVisibility(View.INVISIBLE);
        } else {
            InspectionFormInputType formInputType = InspectionFormInputType.valueOf(inspectionFormData.inputType);
            switch (formInputType) {
                case LABEL:
                    container.setVisibility(View.GONE);
                    tvFormName.setVisibility(View.VISIBLE);
                    tvFormName.setText(inspectionFormData.name);
                    return;

                case NUMBER:
                case TEXT_NUMBER:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (sessionManager.getEditInspectionPermission() == 0) {
                                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                                return false;
                            }
                            EditText et = (EditText) v;
                            if (activityMode == ActivityMode.VIEW) {
                                activityMode = ActivityMode.EDIT;
                                manageActivityMode();
                                et.requestFocus();
                                et.setSelection(et.getText().toString().length());
                            } else {
                                et.requestFocus();
                                et.setSelection(et.getText().toString().length());
                            }

                            return false;
                        }
                    });
                    break;

                case TEXT:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    editText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (sessionManager.getEditInspectionPermission() == 0) {
                                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                                return false;
                            }
                            EditText et = (EditText) v;
                            if (activityMode == ActivityMode.VIEW) {
                                activityMode = ActivityMode.EDIT;
                                manageActivityMode();
                                et.requestFocus();
                                et.setSelection(et.getText().toString().length());
                            } else {
                                et.requestFocus();
                                et.setSelection(et.getText().toString().length());
                            }

                            return false;
                        }
                    });
                    break;

                case DROP_DOWN:
                    editText.setInputType(InputType.TYPE_MASK_CLASS);
                    editText.setFocusableInTouchMode(false);
                    editText.setFocusable(false);
                    break;

                case DATE_TIME:
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    editText.setInputType(0);
                    etDateTime = editText;
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_14sp_x));
                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sessionManager.getEditInspectionPermission() == 0) {
                                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                            } else {
                                if (activityMode == ActivityMode.VIEW) {
                                    activityMode = ActivityMode.EDIT;
                                    manageActivityMode();
                                }
                                showDateTimePickerr();
                            }
                        }
                    });

                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                hideSoftKeyboard(InspectionDetailes.this);
                                showDateTimePickerr();
                            }
                        }
                    });
                    break;

                case AUTO_FILL_DATE:
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    editText.setInputType(0);
                    if (activityMode == ActivityMode.ADD) {
                        editText.setText(DateUtility.formatDate("dd-MM-yyyy", Calendar.getInstance().getTime(), Locale.US));
                    }
                    editText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (sessionManager.getEditInspectionPermission() == 0) {
                                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                            } else {
                                if (activityMode == ActivityMode.VIEW) {
                                    activityMode = ActivityMode.EDIT;
                                    manageActivityMode();
                                }
                                etRuntimeCreatedDate = (EditText) v;
                                datePickerDialog.show();
                            }
                            return false;
                        }
                    });
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                etRuntimeCreatedDate = (EditText) v;
                                datePickerDialog.show();
                            }
                        }
                    });
                    break;

                case AUTO_FILL_TIME:
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    editText.setInputType(0);
                    if (activityMode == ActivityMode.ADD) {
                        final Calendar c = Calendar.getInstance();
                        editText.setText(updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
                    }
                    editText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (sessionManager.getEditInspectionPermission() == 0) {
                                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                            } else {
                                if (activityMode == ActivityMode.VIEW) {
                                    activityMode = ActivityMode.EDIT;
                                    manageActivityMode();
                                }
                            }
                            return false;
                        }
                    });
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                openTimePicker(InspectionDetailes.this, (EditText) v);
                            }
                        }
                    });
                    break;

                case AUTO_FILL_DATE_TIME:
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    editText.setInputType(0);
                    etDateTimeWithAmPm = editText;
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_14sp_x));
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        String date = DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", Calendar.getInstance().getTime(), Locale.US);
                        editText.setText(date);
                    }
                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sessionManager.getEditInspectionPermission() == 0) {
                                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                            } else {
                                if (activityMode == ActivityMode.VIEW) {
                                    activityMode = ActivityMode.EDIT;
                                    manageActivityMode();
                                }
                                showDateTimePicker();
                            }
                        }
                    });

                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                hideSoftKeyboard(InspectionDetailes.this);
                                showDateTimePicker();
                            }
                        }
                    });
                    break;

                case AUTO_FILL_TEXT:
                    if (InspectionStorageLocation.valueOf(inspectionFormData.storageLocation) == InspectionStorageLocation.YEAR_MAKE_MODEL) {
                        editText.setText(vehicle.getYearMakeModel());
                    } else if (InspectionStorageLocation.valueOf(inspectionFormData.storageLocation) == InspectionStorageLocation.VEHICLE_NAME) {
                        editText.setText(vehicle.getDisplayName());
                    } else if (InspectionStorageLocation.valueOf(inspectionFormData.storageLocation) == InspectionStorageLocation.VEHICLE_VIN) {
                        editText.setText(vehicle.getVin());
                    } else if (InspectionStorageLocation.valueOf(inspectionFormData.storageLocation) == InspectionStorageLocation.VEHICLE_PLATE) {
                        editText.setText(vehicle.getNumberPlate());
                    } else if (InspectionStorageLocation.valueOf(inspectionFormData.storageLocation) == InspectionStorageLocation.VEHICLE_TYPE) {
                        editText.setText(vehicle.getType());
                    }
                    break;
            }
        }
    }

    /**
     * Method to open time picker.
     *
     * @param context  Instance of related class.
     * @param editText An EditText.
     */
    private void openTimePicker(Context context, final EditText editText) {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        timePickerDialog = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        editText.setText(updateTime(hourOfDay, minute));
                        editText.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME);
                        editText.clearFocus();
                        timePickerDialog.dismiss();
                    }
                }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    /**
     * Method to show popup menu.
     *
     * @param view View on which user has clicked.
     */
    private void showPopupMenu(View view) {
        final PopupMenu popupView = new PopupMenu(this, view);
        MenuInflater inflate = popupView.getMenuInflater();
        inflate.inflate(R.menu.menu_fill_up, popupView.getMenu());
        popupView.getMenu().findItem(R.id.itemMakeCopy).setVisible(false);
        popupView.getMenu().findItem(R.id.itemEmail).setVisible(false);
        popupView.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.itemDelete:
                        popupView.dismiss();
                        if (sessionManager.getDeleteInspectionPermission() == 0) {
                            showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                        } else {
                            if (hasDeletePermission(vehicle)) {
                                showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete), inspectionData);
                            }
                        }
                        break;

                    case R.id.itemEmail:
                        popupView.dismiss();
                        emailRecordDialog(inspectionData, RecordType.INSPECTION, vehicle, activityIndicator);
                        break;

                    case R.id.itemShareEmail:
                        Intent intent = new Intent(getApplicationContext(), ReportGenerator.class);
                        intent.putExtra("KEY_REPORT_TYPE", "INSPECTION_REPORT");
                        intent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                        intent.putExtra("KEY_INSPECTION_ID", String.valueOf(inspectionData.getCloudId()));
                        intent.putExtra("INSPECTION_FORM_NAME", inspectionData.getFormName());
                        startActivity(intent);
                        break;

                    case R.id.itemEdit:
                        popupView.dismiss();
                        if (sessionManager.getEditInspectionPermission() == 0) {
                            showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                        } else {
                            activityMode = ActivityMode.EDIT;
                            manageActivityMode();
                        }
                        break;

                    default:
                        popupView.dismiss();
                        break;
                }
                return false;
            }
        });
        popupView.show();
    }

    // Show Date Picker and Time Picker one by one for current Date and Time.
    public void showDateTimePickerr() {
        final Calendar currentDate = Calendar.getInstance(Locale.US);
        final Calendar date = Calendar.getInstance(Locale.US);
        new DatePickerDialog(InspectionDetailes.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                date.set(year, monthOfYear, dayOfMonth);
                new TimePickerDialog(InspectionDetailes.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        date.set(Calendar.MINUTE, minute);
                        etDateTime.setText(DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", date.getTime()));
                    }
                }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false).show();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void showDateTimePicker() {
        final Calendar currentDate = Calendar.getInstance(Locale.US);
        final Calendar date = Calendar.getInstance(Locale.US);
        new DatePickerDialog(InspectionDetailes.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                date.set(year, monthOfYear, dayOfMonth);
                new TimePickerDialog(InspectionDetailes.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        date.set(Calendar.MINUTE, minute);
                        etDateTimeWithAmPm.setText(DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", date.getTime(), Locale.US));
                    }
                }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false).show();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Method to show alert to delete a record.
     *
     * @param title   String header text.
     * @param message String alert message.
     * @param object  InspectionData.
     */
    private void showRecordDeleteAlert(String title, String message, final InspectionData object) {
        AlertDialog.Builder packageDialog = new AlertDialog.Builder(this);
        // set alert_dialog title
        packageDialog.setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(object);
                        } else {
                            if (hasOfflinePermission(vehicle)) {
                                deleteRecordOffline(object);
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // show alertDialog
        AlertDialog alertDialog = packageDialog.create();
        alertDialog.show();
    }

    /**
     * Method to make view non editable.
     */
    private void makeViewNonEditable() {
        btnTakeAction.setVisibility(View.VISIBLE);
        btnSaveBottom.setVisibility(View.GONE);
        rltSaveAsDraftSubmit.setVisibility(View.GONE);
        btnSaveRecord.setVisibility(View.GONE);
        btnCancelEditedRecord.setVisibility(View.GONE);
        imgBtnBackToRecordList.setVisibility(View.VISIBLE);
        imgBtnEditRecord.setVisibility(View.VISIBLE);

        etElectronicSignature.setFocusableInTouchMode(false);
        etElectronicSignature.setFocusable(false);

        for (Map.Entry<String, EditText> entry : stringEditTextMap.entrySet()) {
            EditText editText = entry.getValue();
            editText.setFocusableInTouchMode(false);
            editText.setFocusable(false);
            if (entry.getKey().equalsIgnoreCase("Odometer")) {
                editText.setText(formatter.formatToDecimal(inspectionData.getOdometer(), ""));
            }
        }

        makeExpandedNoteViewNonEditable();
    }
}
