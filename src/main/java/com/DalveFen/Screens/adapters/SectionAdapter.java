/*
 * Shows a form's sections in a RecyclerView as a blank header row, one row per section, and a
 * footer row with the action buttons and the user-added custom fields. Binding a section row takes
 * the pre-built view of each field value, styles it by input type, activity mode and edit
 * permission, and wires up the date, time and drop-down pickers and a two-field difference
 * calculation. The host must be a ViewTripDetail activity. setActivityMode, setVehicleName and
 * setCustomForm supply the state that binding reads, and the footer must be bound before any
 * custom field row can be added. Submit and draft turn the section values back into the
 * CustomForm's JSON and displayable rows, then hand the form to the upload listener. Custom fields
 * live in an insertion-ordered map from field to row view and are created or deleted either
 * locally or through server requests.
 */
package com.DalveFen.Screens.adapters;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.activities.ViewTripDetail;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.CustomFormAutoFillType;
import com.DalveFen.Screens.enums.CustomFormInputType;
import com.DalveFen.Screens.enums.CustomFormStatus;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingTypeRawValue;
import com.DalveFen.Screens.interfaces.OnCustomFormUploadFromCustomAdapter;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomForm;
import com.DalveFen.Screens.models.CustomFormDisplayableData;
import com.DalveFen.Screens.models.CustomFormValue;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.Section;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.Formatter;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Positions run as header at 0, sections at 1..n and footer at n+1. Much of the binding state sits
 * in fields shared by all rows, so a value set while binding one row can be read later by
 * listeners of another row.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index i of this list is shown at adapter position i+1, because the header takes position 0.
     * The reference is stored as passed, so changes the caller makes appear at the next notify.
     */
    private final List<Section> sectionList;
    /**
     * View type codes are returned by getItemViewType and matched in onCreateViewHolder, which
     * throws on any other code.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_ITEM = 1;
    private OnItemClickedListener onItemClickedListener;
    private RecyclerView mRecyclerView;
    private Vehicle vehicle;
    /**
     * dateEditText is where the shared date listener writes, so it is set before openDatePicker is
     * called. calculateEditText receives the DIFF result and holds the last DIFF field bound.
     */
    private EditText dateEditText, calculateEditText;
    private String vehicleName;
    private Context context;
    private ActivityMode activityMode;
    private final SessionManager sessionManager;
    private final List<EditText> editTxet = new ArrayList<>();
    private CustomForm customForm;
    private OnCustomFormUploadFromCustomAdapter onCustomFormUploadFromCustomAdapter;
    /**
     * Holds the last TEXT or TEXT_AREA field clicked in VIEW mode. After a section is bound, its
     * cursor is moved to the end of its text.
     */
    private EditText currentView;
    /**
     * Tags of the two operand fields of the DIFF calculation, taken from the digits in the DIFF
     * field's calculation string. They stay empty until such a field is bound, which keeps the
     * calculation watchers idle.
     */
    private String value1, value2;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * The item picker on screen, or null. While it is non-null, openItemPickerDialog does nothing,
     * so only one picker shows at a time.
     */
    private Dialog mItemDialog;
    /**
     * Footer holder from the latest footer bind. Custom field rows go into its lltCustomField, so
     * addNewCustomView and the mode methods need a footer to have been bound first.
     */
    private FooterViewHolder viewHolderCustomFiled;
    /**
     * Scope chosen in the add-custom-field dialog. Opening the dialog sets it to CURRENT_RECORD,
     * and the radio buttons change it.
     */
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;
    /**
     * The add-custom-field dialog while it is shown. It is cleared on dismiss so the next open
     * builds a new dialog.
     */
    private Dialog addCustomFieldDialog;
    /**
     * Calculation operands keyed by tag. It is filled while binding CALCULATE fields whose
     * calculation has no DIFF, and the DIFF watcher looks up value1 and value2 here.
     */
    private final HashMap<Integer, CustomFormValue> hashMap = new HashMap<>();
    /**
     * Value of the form_data entry whose key_name is ending_odometer, as found by the latest
     * setNewFormJson. It keeps its old value when no such entry exists.
     */
    public String endingOdometer = "";
    /**
     * Insertion-ordered map from each custom field to its row view. The order decides row order
     * whenever the mode methods re-add the views. clearCustomForm replaces the whole map.
     */
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    /**
     * Fields removed through removeCustomView. clearCustomForm purges them from the view map
     * before re-keying it.
     */
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();

    /**
     * Gets the session singleton once. The context is not known yet; the first bind sets it from
     * the holder's view.
     */
    public SectionAdapter(List<Section> sectionList) {
        this.sectionList = sectionList;
        sessionManager = SessionManager.getInstance();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * With n sections the footer sits at n+1, the only position above n that getItemCount allows.
     * For example, 3 sections give positions 0 to 4, and 4 is the footer.
     */
    private boolean isPositionFooter(int position) {
        return position > sectionList.size();
    }

    /**
     * The header is tested first, so position 0 is never a section. With an empty list, position 1
     * is greater than size 0 and becomes the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        }

        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Each view type has its own layout. The item layout holds a title and an empty
        // LinearLayout that binding fills with field views.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_forme_adapter_layout, parent, false);

            vh = new ViewHolder(v);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_form_header, parent, false);
            vh = new HeaderViewHolder(v);
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_form_footer, parent, false);
            vh = new FooterViewHolder(v);
        } else {
            // Reached only if getItemViewType returns a code this method does not handle.
            throw new RuntimeException("there is no type that matches the type " +
                    viewType + " + make sure your using types correctly");
        }
        return vh;
    }

    /**
     * Binding reads activityMode, vehicle, vehicleName and customForm from the adapter and casts
     * the context to ViewTripDetail, so those setters and that host are preconditions.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The context is refreshed from every bound holder. Dialogs and every host cast below read
        // this field.
        context = holder.itemView.getContext();
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder VHheader = (HeaderViewHolder) holder;
            VHheader.txtHeader.setText("");
        } else if (holder instanceof ViewHolder) {
            final ViewHolder itemViewHolder = (ViewHolder) holder;
            try {
                // Offset by one because position 0 is the header; position 1 binds
                // sectionList.get(0).
                Section section = sectionList.get(position - 1);
                // The title falls back to the form name when the section name is null or empty.
                if (!TextUtils.isEmpty(section.getSectionName())) {
                    ((ViewHolder) holder).txtSectionName.setText(section.getSectionName());
                } else {
                    ((ViewHolder) holder).txtSectionName.setText(section.getFormName());
                }
                // Clears views left from an earlier bind of this holder before the section's field
                // views are added again.
                itemViewHolder.llt.removeAllViewsInLayout();
                // Each field value carries its own pre-built view and edit text. The loop
                // configures them and moves the view into this row.
                for (final CustomFormValue customForm : section.getCustomFormValueList()) {
                    View view = customForm.getView();
                    final TextInputLayout txtInputLayout = view.findViewById(R.id.input_layout_email);
                    final TextView nameLabel = view.findViewById(R.id.txtLabel);
                    final EditText myEditText = customForm.getEditText();
                    txtInputLayout.setHint(customForm.getName());
                    myEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    // isEditable is stored as a string. "1" enables the edit text; any other
                    // integer disables it but keeps it clickable. A non-integer throws, and the
                    // outer catch then ends binding for this section.
                    if (Integer.parseInt(customForm.getIsEditable()) == 1) {
                        myEditText.setEnabled(true);
                        myEditText.setClickable(true);
                    } else {
                        myEditText.setEnabled(false);
                        myEditText.setClickable(true);
                    }

                    myEditText.setSingleLine(true);
                    // A field counts as calculated when its autofill type or its calculation
                    // equals CALCULATE, ignoring case. Fields without DIFF are operands: each is
                    // stored by tag and gets a watcher that recomputes the result when its text
                    // changes. The field with DIFF is the result and supplies the operand tags.
                    if (customForm.getAutoFillType().equalsIgnoreCase("CALCULATE") || customForm.getCalculation().equalsIgnoreCase("CALCULATE")) {
                        if (!customForm.getCalculation().contains("DIFF")) {
                            hashMap.put(customForm.getTag(), customForm);
                            myEditText.addTextChangedListener(new TextWatcher() {
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    try {
                                        // The watcher computes value1's field minus value2's
                                        // field. If tags 3 and 5 hold "120.5" and "100", the
                                        // result 20.5 is written as "20" when the result field's
                                        // input type is TYPE_CLASS_NUMBER, and as "20.50"
                                        // otherwise. Nothing happens until both tags are set and
                                        // both fields have text.
                                        if (!TextUtils.isEmpty(value1) && !TextUtils.isEmpty(value2)) {
                                            CustomFormValue customFormValue1 = hashMap.get(Integer.parseInt(value1));
                                            CustomFormValue customFormValue2 = hashMap.get(Integer.parseInt(value2));
                                            if (customFormValue1 != null && customFormValue2 != null && customFormValue1.getEditText().getText().toString().length() > 0 && customFormValue2.getEditText().getText().toString().length() > 0) {
                                                String value1 = customFormValue1.getEditText().getText().toString();
                                                String value2 = customFormValue2.getEditText().getText().toString();
                                                float result = Float.parseFloat(value1) - Float.parseFloat(value2);
                                                if (calculateEditText.getInputType() == InputType.TYPE_CLASS_NUMBER) {

                                                    calculateEditText.setText(String.valueOf((int) (result)));
                                                } else {
                                                    calculateEditText.setText(String.format(Locale.US, "%.02f", result));
                                                }
                                            }

                                        }
                                    } catch (NumberFormatException nfe) {
                                        // Text that is not a number, such as a lone "-", lands
                                        // here and leaves the result unchanged.
                                        nfe.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // The result field's calculation string names the operand tags. Each
                            // run of non-digits becomes a space, so "DIFF(3,5)" turns into "3 5",
                            // giving value1 "3" and value2 "5". These fields are shared, so only
                            // the last DIFF field bound drives the calculation.
                            try {
                                calculateEditText = myEditText;
                                String calculateString = customForm.getCalculation();
                                String[] calculateStringElements = calculateString.replaceAll("[^0-9]+", " ").trim().split(" ");
                                value1 = calculateStringElements[0];
                                value2 = calculateStringElements[1];
                            } catch (NumberFormatException nfe) {
                                nfe.printStackTrace();
                            }
                        }
                    }
                    // A null mode throws here and the outer catch skips the section. VIEW makes
                    // the text non-focusable but keeps it clickable, so a tap can switch the host
                    // to EDIT. EDIT enables fields only when the host grants permission, including
                    // fields disabled above.
                    switch (activityMode) {
                        case VIEW:
                            myEditText.setFocusableInTouchMode(false);
                            myEditText.setFocusable(false);
                            myEditText.setClickable(true);
                            break;
                        case ADD:
                            break;
                        case EDIT:
                            if (((ViewTripDetail) context).checkingPermission()) {
                                myEditText.setEnabled(true);
                                myEditText.setFocusableInTouchMode(true);
                                myEditText.setFocusable(true);
                            }
                            break;
                    }
                    // An autofill name outside CustomFormAutoFillType leaves this null, so none of
                    // the autofill branches below match.
                    CustomFormAutoFillType autoFillType = null;
                    try {
                        autoFillType = CustomFormAutoFillType.valueOf(customForm.getAutoFillType());
                    } catch (IllegalArgumentException iae) {
                        iae.printStackTrace();
                    }
                    // Unlike the autofill type, an unknown input type is not caught here. The
                    // outer catch then skips the rest of the section's fields.
                    CustomFormInputType customFormInputType = CustomFormInputType.valueOf(customForm.getInputType());
                    switch (customFormInputType) {
                        // LABEL shows its value as plain text instead of an input. A value
                        // containing a bold tag is rendered as HTML, using the fromHtml overload
                        // that takes a mode from Android N on.
                        case LABEL:
                            txtInputLayout.setVisibility(View.GONE);
                            nameLabel.setVisibility(View.VISIBLE);
                            nameLabel.setText(customForm.getValue());
                            myEditText.setText(customForm.getValue());
                            if (customForm.getValue().contains("<b>")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    nameLabel.setText(Html.fromHtml(customForm.getValue(), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    nameLabel.setText(Html.fromHtml(customForm.getValue()));
                                }
                            }
                            // A long name moves from the floating hint to the label above the
                            // field, and the hint is turned off; the same block repeats for every
                            // input type. For LABEL this replaces the value in the label with the
                            // name.
                            if (customForm.isNameLong()) {
                                nameLabel.setVisibility(View.VISIBLE);
                                nameLabel.setText(customForm.getName());
                                customForm.setValue(customForm.getValue());
                                txtInputLayout.setHint("");
                                txtInputLayout.setHintEnabled(false);
                            }
                            break;
                        // VEHICLE_NAME autofill fields show the name given to setVehicleName and
                        // are locked. The step after the switch skips resetting their text from
                        // the stored value.
                        case AUTO_FILL:
                            if (customForm.getAutoFillType().equalsIgnoreCase("VEHICLE_NAME")) {
                                myEditText.setText(vehicleName);
                                myEditText.setEnabled(false);
                                myEditText.setFocusable(false);
                                myEditText.setClickable(false);
                            }
                            if (customForm.isNameLong()) {
                                nameLabel.setVisibility(View.VISIBLE);
                                nameLabel.setText(customForm.getName());
                                txtInputLayout.setHint("");
                                txtInputLayout.setHintEnabled(false);
                            }
                            break;

                        // The DATE variation input type acts as a marker. The focus listener below
                        // opens the date picker for fields that carry it, and onDateSet restores
                        // it afterwards.
                        case DATE:
                            myEditText.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
                            myEditText.setFocusableInTouchMode(false);
                            myEditText.setFocusable(false);
                            // In VIEW without permission a click does nothing. With permission it
                            // asks the host to enter EDIT and then opens the picker. TYPE_NULL
                            // keeps the soft keyboard closed while the picker is shown.
                            myEditText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (activityMode) {
                                        case VIEW:
                                            if (((ViewTripDetail) context).checkingPermission()) {
                                                myEditText.setFocusableInTouchMode(false);
                                                myEditText.setFocusable(false);
                                                myEditText.setClickable(true);
                                                ((ViewTripDetail) context).changeActivityMode(ActivityMode.EDIT);
                                            } else {
                                                return;
                                            }
                                            break;
                                        case EDIT:
                                            break;
                                        case ADD:
                                            break;
                                    }
                                    dateEditText = (EditText) v;
                                    dateEditText.setInputType(InputType.TYPE_NULL);
                                    dateEditText.requestFocus();
                                    ((ViewTripDetail) context).dismissKeyBoard();
                                    openDatePicker(holder.itemView.getContext());

                                }
                            });
                            // Stored values are parsed as "MMM dd, yyyy". A value that parses is
                            // written back in the same pattern; anything else shows today's date.
                            // Outside ADD mode the stored value is restored later in the loop, so
                            // the today default only survives in ADD mode.
                            Calendar cal = Calendar.getInstance();
                            myEditText.setText(customForm.getValue());
                            Date date = DateUtility.formatDate("MMM dd, yyyy", customForm.getValue());
                            if (date != null) {
                                cal.setTime(date);
                                myEditText.setText(DateUtility.formatDate("MMM dd, yyyy", date));
                            } else {
                                myEditText.setText(DateUtility.formatDate("MMM dd, yyyy", cal.getTime()));
                            }
                            if (customForm.isNameLong()) {
                                nameLabel.setVisibility(View.VISIBLE);
                                nameLabel.setText(customForm.getName());
                                txtInputLayout.setHint("");
                                txtInputLayout.setHintEnabled(false);
                            }
                            break;
                        // TEXT fields are typed into directly. A click in VIEW with permission
                        // switches to EDIT and moves the cursor to the end, and the clicked view
                        // is remembered in currentView either way.
                        case TEXT:
                            myEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                            myEditText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (activityMode) {
                                        case VIEW:
                                            if (((ViewTripDetail) context).checkingPermission()) {
                                                myEditText.setFocusableInTouchMode(false);
                                                myEditText.setFocusable(false);
                                                myEditText.setClickable(true);
                                                ((ViewTripDetail) context).changeActivityMode(ActivityMode.EDIT);
                                                myEditText.requestFocus();
                                                myEditText.setSelection(myEditText.getText().toString().length());
                                            }
                                            currentView = (EditText) v;
                                            break;
                                        case EDIT:
                                        case ADD:
                                            break;
                                    }

                                }
                            });
                            // Autofills from the vehicle given to setVehicleName. Every branch
                            // here, DATE and TIME included, writes only when a vehicle is set, and
                            // the odometer text gets a leading space. Outside ADD mode the stored
                            // value later replaces whatever is written here.
                            try {
                                if (CustomFormAutoFillType.VEHICLE_NAME.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getNickName());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_TYPE.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getType());
                                    }
                                } else if (CustomFormAutoFillType.YEAR_MAKE_MODEL.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getYearMakeModel());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_YEAR.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(String.valueOf(vehicle.getYear()));
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_MAKE.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getMake());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_MODEL.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getModel());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_VIN.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getVin());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_PLATE.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getNumberPlate());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_ODOMETER.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(String.format(" %s", Formatter.getInstance().formatToDecimal(vehicle.getOdometer())));
                                    }
                                } else if (CustomFormAutoFillType.DATE.equals(autoFillType)) {
                                    String dateString = DateUtility.formatDate("MMM dd, yyyy", Calendar.getInstance().getTime());
                                    if (null != vehicle) {
                                        myEditText.setText(dateString);
                                    }
                                } else if (CustomFormAutoFillType.TIME.equals(autoFillType)) {
                                    String timeString = DateUtility.formatDate("hh:mm a", Calendar.getInstance().getTime());
                                    if (null != vehicle) {
                                        myEditText.setText(timeString);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (customForm.isNameLong()) {
                                nameLabel.setVisibility(View.VISIBLE);
                                nameLabel.setText(customForm.getName());
                                txtInputLayout.setHint("");
                                txtInputLayout.setHintEnabled(false);
                            }
                            // Copies each edit into the field's model value. The watcher is added
                            // after the autofill, so autofilled text is not copied, but the later
                            // reset from the stored value is.
                            myEditText.addTextChangedListener(new TextWatcher() {
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (customForm != null) {
                                        customForm.setValue(s.toString());
                                    }
                                }
                            });
                            break;

                        // TIME uses its variation as a marker the same way DATE does. The focus
                        // listener opens the time picker, and onTimeSet restores the marker.
                        case TIME:
                            myEditText.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME);
                            myEditText.setFocusableInTouchMode(false);
                            myEditText.setFocusable(false);
                            myEditText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // In VIEW with permission the case falls through into EDIT and
                                    // ADD, so the picker opens right after the mode change.
                                    // Without permission it returns before opening.
                                    switch (activityMode) {
                                        case VIEW:
                                            if (((ViewTripDetail) context).checkingPermission()) {
                                                myEditText.setFocusableInTouchMode(false);
                                                myEditText.setFocusable(false);
                                                myEditText.setClickable(true);
                                                ((ViewTripDetail) context).changeActivityMode(ActivityMode.EDIT);
                                            } else {
                                                return;
                                            }
                                        case EDIT:
                                        case ADD:
                                            openTimePicker(holder.itemView.getContext(), (EditText) v);
                                            break;
                                    }
                                }
                            });

                            if (customForm.isNameLong()) {
                                nameLabel.setVisibility(View.VISIBLE);
                                nameLabel.setText(customForm.getName());
                                txtInputLayout.setHint("");
                                txtInputLayout.setHintEnabled(false);
                            }
                            break;
                        // TEXT_AREA becomes a multi-line, left-aligned, bordered box at least 200
                        // pixels high, with the floating hint turned off.
                        case TEXT_AREA:
                            txtInputLayout.setHintEnabled(false);
                            myEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                            myEditText.setSingleLine(false);
                            myEditText.setMinHeight(200);
                            myEditText.setGravity(Gravity.LEFT);
                            myEditText.setTextSize(Dimension.SP, 13);
                            myEditText.setBackgroundResource(R.drawable.customborder);
                            myEditText.addTextChangedListener(new TextWatcher() {
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    customForm.setValue(s.toString());
                                }
                            });
                            myEditText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (activityMode) {
                                        case VIEW:
                                            if (((ViewTripDetail) context).checkingPermission()) {
                                                myEditText.setFocusableInTouchMode(false);
                                                myEditText.setFocusable(false);
                                                myEditText.setClickable(true);
                                                ((ViewTripDetail) context).changeActivityMode(ActivityMode.EDIT);
                                            }
                                            currentView = (EditText) v;
                                            if (currentView != null)
                                                currentView.setSelection(currentView.getText().toString().length());
                                            break;
                                        case EDIT:
                                        case ADD:
                                            break;
                                    }
                                }
                            });
                            if (customForm.isNameLong()) {
                                nameLabel.setVisibility(View.VISIBLE);
                                nameLabel.setText(customForm.getName());
                                txtInputLayout.setHint("");
                                txtInputLayout.setHintEnabled(false);
                            }
                            break;
                        // NUMBER restricts input to digits, and a click in VIEW with permission
                        // only switches the mode. Unlike TEXT, the DATE and TIME autofills here
                        // write even when no vehicle is set.
                        case NUMBER:
                            myEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            myEditText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (activityMode) {
                                        case VIEW:
                                            if (((ViewTripDetail) context).checkingPermission()) {
                                                myEditText.setFocusableInTouchMode(false);
                                                myEditText.setFocusable(false);
                                                myEditText.setClickable(true);
                                                ((ViewTripDetail) context).changeActivityMode(ActivityMode.EDIT);
                                            } else {
                                                return;
                                            }
                                        case EDIT:
                                        case ADD:
                                            break;
                                    }

                                }
                            });
                            try {
                                if (CustomFormAutoFillType.VEHICLE_NAME.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getNickName());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_TYPE.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getType());
                                    }
                                } else if (CustomFormAutoFillType.YEAR_MAKE_MODEL.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getYearMakeModel());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_YEAR.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(String.valueOf(vehicle.getYear()));
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_MAKE.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getMake());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_MODEL.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getModel());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_VIN.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getVin());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_PLATE.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(vehicle.getNumberPlate());
                                    }
                                } else if (CustomFormAutoFillType.VEHICLE_ODOMETER.equals(autoFillType)) {
                                    if (null != vehicle) {
                                        myEditText.setText(String.format(" %s", Formatter.getInstance().formatToDecimal(vehicle.getOdometer())));
                                    }
                                } else if (CustomFormAutoFillType.DATE.equals(autoFillType)) {
                                    String dateString = DateUtility.formatDate("MMM dd, yyyy", Calendar.getInstance().getTime());
                                    myEditText.setText(dateString);
                                } else if (CustomFormAutoFillType.TIME.equals(autoFillType)) {
                                    String timeString = DateUtility.formatDate("hh:mm a", Calendar.getInstance().getTime());
                                    myEditText.setText(timeString);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            myEditText.addTextChangedListener(new TextWatcher() {
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    customForm.setValue(s.toString());
                                }
                            });
                            if (customForm.isNameLong()) {
                                nameLabel.setVisibility(View.VISIBLE);
                                nameLabel.setText(customForm.getName());
                                txtInputLayout.setHint("");
                                txtInputLayout.setHintEnabled(false);
                            }
                            break;
                        // DROP_DOWN uses the mask-class input type as its marker. It cannot take
                        // focus by touch, so taps reach the click listener, which opens the picker
                        // only if the adapter's mode is no longer VIEW at that point.
                        case DROP_DOWN:
                            myEditText.setInputType(InputType.TYPE_MASK_CLASS);
                            myEditText.setFocusableInTouchMode(false);
                            myEditText.setFocusable(false);
                            myEditText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (activityMode) {
                                        case VIEW:
                                            if (((ViewTripDetail) context).checkingPermission()) {
                                                myEditText.setFocusableInTouchMode(false);
                                                myEditText.setFocusable(false);
                                                myEditText.setClickable(true);
                                                ((ViewTripDetail) context).changeActivityMode(ActivityMode.EDIT);
                                            } else {
                                                return;
                                            }
                                        case EDIT:
                                        case ADD:
                                            break;
                                    }
                                    EditText currentView = (EditText) v;
                                    if (activityMode != ActivityMode.VIEW) {
                                        currentView.setInputType(InputType.TYPE_NULL);
                                        currentView.clearFocus();
                                        openDropDownPicker(currentView);
                                    }
                                }
                            });

                            if (customForm.isNameLong()) {
                                nameLabel.setVisibility(View.VISIBLE);
                                nameLabel.setText(customForm.getName());
                                txtInputLayout.setHint("");
                                txtInputLayout.setHintEnabled(false);
                            }
                            break;
                    }
                    // Black text and an 18sp size apply to every field type, after the
                    // type-specific settings above.
                    myEditText.setTextColor(Color.parseColor("#aaaaaa"));
                    myEditText.setTextColor(Color.parseColor("#000000"));
                    myEditText.setTextSize(18);
                    // Outside ADD mode the stored value replaces whatever the type branches wrote.
                    // VEHICLE_NAME autofill fields are the exception and keep the vehicle name.
                    if (customForm.getAutoFillType().equalsIgnoreCase("VEHICLE_NAME")) {
                    } else {
                        if (activityMode != ActivityMode.ADD)
                            myEditText.setText(customForm.getValue());
                    }
                    // A field whose key is Notes, ignoring case, stays multi-line whatever its
                    // type.
                    if (customForm.getKeyName().equalsIgnoreCase("Notes")) {
                        myEditText.setSingleLine(false);
                    }
                    editTxet.add(myEditText);
                    // For fields that can take focus, the input type marker chooses the date, time
                    // or drop-down picker. Each branch sets TYPE_NULL and clears focus so the
                    // keyboard stays closed. The marker only comes back when a value is picked, so
                    // a cancelled picker leaves TYPE_NULL and later focus no longer opens it.
                    myEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            EditText editText = (EditText) v;
                            editText.setSelection(editText.getText().toString().length());
                            if (editText.getInputType() == InputType.TYPE_DATETIME_VARIATION_DATE) {
                                if ((editText.hasFocus())) {
                                    dateEditText = editText;
                                    dateEditText.requestFocus();
                                    dateEditText.setInputType(InputType.TYPE_NULL);
                                    dateEditText.clearFocus();
                                    openDatePicker(holder.itemView.getContext());
                                }
                            } else if (editText.getInputType() == InputType.TYPE_DATETIME_VARIATION_TIME) {
                                if ((editText.hasFocus())) {
                                    editText.setInputType(InputType.TYPE_NULL);
                                    editText.clearFocus();
                                    openTimePicker(holder.itemView.getContext(), editText);
                                }
                            } else if (editText.getInputType() == InputType.TYPE_MASK_CLASS) {
                                if ((editText.hasFocus())) {
                                    if (activityMode != ActivityMode.VIEW) {
                                        editText.setInputType(InputType.TYPE_NULL);
                                        editText.clearFocus();
                                        openDropDownPicker(editText);
                                    }
                                }
                            }
                        }
                    });

                    // Field views belong to the models and outlive holders, so a view may still
                    // sit in another row's layout. Android throws when adding a child that already
                    // has a parent, hence the detach first.
                    ViewGroup parentView = (ViewGroup) view.getParent();
                    if (parentView != null) {
                        parentView.removeView(view);
                    }
                    ((ViewHolder) holder).llt.addView(view);

                }
                // Keeps the cursor at the end of the last clicked text field after the row is
                // rebuilt.
                if (currentView != null) {
                    currentView.setSelection(currentView.getText().toString().length());
                }


            } catch (Throwable e) {
                // Any failure while binding a field, including the parse and enum errors above, is
                // logged here and leaves the rest of the section unbound.
                e.printStackTrace();
            }

        } else if (holder instanceof FooterViewHolder) {
            // The mode decides the footer buttons. VIEW shows only the attachment button, labelled
            // for viewing. ADD and EDIT show submit, draft and attachment, plus add-custom-field
            // when the host's isToBeShowCustomField is set. A null mode throws out of
            // onBindViewHolder from this switch.
            FooterViewHolder itemViewHolder = (FooterViewHolder) holder;
            // Stored so that custom field rows added later, from dialogs and server callbacks, go
            // into this footer's layout.
            viewHolderCustomFiled = itemViewHolder;
            switch (activityMode) {
                case VIEW:
                    itemViewHolder.btnAddAttachment.setText(context.getString(R.string.view_attachments));
                    itemViewHolder.btnSubmit.setEnabled(false);
                    itemViewHolder.btnSaveAsDraft.setEnabled(false);
                    itemViewHolder.btnAddCustomField.setEnabled(false);

                    itemViewHolder.btnSubmit.setVisibility(View.GONE);
                    itemViewHolder.btnSaveAsDraft.setVisibility(View.GONE);
                    itemViewHolder.btnAddCustomField.setVisibility(View.GONE);
                    itemViewHolder.btnAddAttachment.setVisibility(View.VISIBLE);
                    break;
                case ADD:
                    itemViewHolder.btnAddAttachment.setText(context.getString(R.string.add_attachments));
                    itemViewHolder.btnSubmit.setEnabled(true);
                    itemViewHolder.btnSaveAsDraft.setEnabled(true);
                    itemViewHolder.btnAddCustomField.setEnabled(true);

                    itemViewHolder.btnSubmit.setVisibility(View.VISIBLE);
                    itemViewHolder.btnSaveAsDraft.setVisibility(View.VISIBLE);
                    itemViewHolder.btnAddAttachment.setVisibility(View.VISIBLE);
                    if (((ViewTripDetail) context).isToBeShowCustomField)
                        itemViewHolder.btnAddCustomField.setVisibility(View.VISIBLE);
                    else
                        itemViewHolder.btnAddCustomField.setVisibility(View.GONE);

                    break;
                case EDIT:
                    itemViewHolder.btnAddAttachment.setText(context.getString(R.string.edit_attachments));
                    itemViewHolder.btnSubmit.setEnabled(true);
                    itemViewHolder.btnSaveAsDraft.setEnabled(true);
                    itemViewHolder.btnAddCustomField.setEnabled(true);

                    itemViewHolder.btnSubmit.setVisibility(View.VISIBLE);
                    itemViewHolder.btnSaveAsDraft.setVisibility(View.VISIBLE);
                    itemViewHolder.btnAddAttachment.setVisibility(View.VISIBLE);

                    if (((ViewTripDetail) context).isToBeShowCustomField)
                        itemViewHolder.btnAddCustomField.setVisibility(View.VISIBLE);
                    else
                        itemViewHolder.btnAddCustomField.setVisibility(View.GONE);

                    break;
            }

            itemViewHolder.btnAddAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((ViewTripDetail) context).setAddAttachment();
                }
            });
            // Submit first rebuilds the form data so custom field values are copied in, then
            // validates. validateAndGetJson returns true on an invalid field, so only a false
            // result sets SUBMITTED, rebuilds once more and hands the form to the upload listener.
            itemViewHolder.btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNewFormJson();
                    if (!validateAndGetJson()) {
                        customForm.setStatus(CustomFormStatus.SUBMITTED);
                        setNewFormJson();
                        if (onCustomFormUploadFromCustomAdapter != null) {
                            onCustomFormUploadFromCustomAdapter.hitAndValidate(customForm);
                        }
                    }
                }
            });
            // Drafts skip validation. The status is set, the data rebuilt and the form passed on
            // whatever the fields contain.
            itemViewHolder.btnSaveAsDraft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customForm.setStatus(CustomFormStatus.SAVED_FOR_DRAFTS);
                    setNewFormJson();
                    if (onCustomFormUploadFromCustomAdapter != null) {
                        onCustomFormUploadFromCustomAdapter.hitAndValidate(customForm);
                    }

                }
            });


            itemViewHolder.btnAddCustomField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddCustomFieldDialog();
                }
            });

            // Each existing custom field gets a row unless it is marked DELETED. Fields already in
            // customFieldViewMap only have their texts refreshed, so rebinding the footer does not
            // duplicate rows.
            if (((ViewTripDetail) context).isToBeShowCustomField) {
                if (customForm != null) {
                    for (CustomField customField : customForm.getCustomFields()) {
                        if (customField.getFileStatus() != FileStatus.DELETED) {
                            addNewCustomView(customField);
                        }

                    }
                }
            }

        }
    }


    /**
     * Finds the drop-down choices of the field that owns this edit text. The break only leaves the
     * inner loop, so later sections are still scanned.
     */
    private void openDropDownPicker(EditText currentView) {
        String dropdownValue = "";
        for (Section section : sectionList) {
            for (CustomFormValue customFormValue : section.getCustomFormValueList()) {
                if (customFormValue.getEditText().equals(currentView)) {
                    dropdownValue = customFormValue.getDropDownList();
                    break;
                }
            }
        }
        // Choices come from a JSON array of objects with a drop_down_name key, so
        // [{"drop_down_name":"Red"},{"drop_down_name":"Blue"}] gives Red and Blue. An empty or
        // malformed string, or an entry without the key, stops parsing and the picker opens with
        // whatever was collected so far.
        List<String> choicesList = new ArrayList<>();
        try {
            JSONArray carrerArray = new JSONArray(dropdownValue);
            for (int i = 0; i < carrerArray.length(); i++) {
                JSONObject json = carrerArray.getJSONObject(i);
                choicesList.add(json.getString("drop_down_name"));
            }
        } catch (JSONException e) {

        }

        openItemPickerDialog("", "", choicesList, currentView);
    }

    /**
     * Open item picker dialog.
     */
    private void openItemPickerDialog(String selectedUnit, String header,
                                      final List<String> itemsList, final EditText currentView) {
        // Does nothing while a picker is showing. Each exit path (item pick, close icon, dismiss)
        // sets mItemDialog back to null so the next call can build a new one. The title shows the
        // header argument, and selectedUnit goes to the PickerAdapter.
        if (mItemDialog == null) {
            mItemDialog = new Dialog(context, R.style.datePickerDialogTheme);
            mItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mItemDialog.setContentView(R.layout.my_spiner_dialog_layout);

            Window window = mItemDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            mItemDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mItemDialog.setCancelable(true);
            TextView txtSpinnerTitle = mItemDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = mItemDialog.findViewById(R.id.imgClose);
            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(context));
            txtSpinnerTitle.setText(header);
            ListView listView = mItemDialog.findViewById(R.id.listViewSpinner);
            PickerAdapter adapter = new PickerAdapter(context, selectedUnit, itemsList);
            listView.setAdapter(adapter);
            // A pick writes the item into the field and restores the mask-class marker, which the
            // focus listener uses to recognise a drop-down.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                currentView.setInputType(InputType.TYPE_MASK_CLASS);
                currentView.setText(itemsList.get(position));
                currentView.clearFocus();
                mItemDialog.dismiss();
                mItemDialog = null;
            });

            // Closing without a pick also restores the marker but leaves the text unchanged.
            imgClose.setOnClickListener(view -> {
                currentView.setInputType(InputType.TYPE_MASK_CLASS);
                currentView.clearFocus();
                mItemDialog.dismiss();
                mItemDialog = null;
            });

            mItemDialog.setOnDismissListener(dialogInterface -> mItemDialog = null);
            mItemDialog.show();
        }
    }

    /**
     * Rebuilds all form data derived from the current sections: customFieldDetails, the raw form
     * JSON, the displayable rows and their JSON, and the custom field names and values read from
     * their rows. It does nothing when no form is set. A form_data entry missing a key throws a
     * JSONException, which is logged and ends the rebuild after the raw JSON is already stored.
     */
    public void setNewFormJson() {
        try {
            if (customForm == null) {
                return;
            }
            // The list is cleared and refilled, so after each call it holds exactly the current
            // sections' field values instead of growing.
            customForm.getCustomFieldDetails().clear();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArraySection = new JSONArray();
            for (Section section : sectionList) {
                jsonArraySection.put(section.getJsonObject());
                customForm.getCustomFieldDetails().addAll(section.getCustomFormValueList());

            }
            // The raw form JSON has the shape {"header": ..., "sections": [...]}, with the header
            // taken from Section's static getHeader.
            jsonObject.put("header", Section.getHeader().getJsonObject());
            jsonObject.put("sections", jsonArraySection);
            customForm.setFormJsonData(jsonObject.toString());
            customForm.getCustomFormDisplayableData().clear();
            // The sections are read back from the JSON just built, so the displayable rows follow
            // each section's getJsonObject output rather than the edit texts directly.
            JSONArray sectionsArray = jsonObject.getJSONArray("sections");
            for (int j = 0; j < sectionsArray.length(); j++) {
                JSONObject sectionObject = sectionsArray.getJSONObject(j);
                JSONArray dataArray = sectionObject.getJSONArray("form_data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject data = dataArray.getJSONObject(i);
                    long formId = data.optLong("formId");
                    int displayable_order = data.optInt("id");
                    String key_name = data.getString("name");
                    String key_name_unographed = data.getString("key_name");
                    String value = data.getString("value");
                    String input_type = data.getString("input_type");
                    String sorting_type = data.getString("sorting_type");
                    String sorting_key = data.getString("sorting_key");
                    String listLocation = data.getString("list_location");
                    SortingTypeRawValue sortingType = SortingTypeRawValue.None;
                    // The ending odometer is picked up while walking every entry; when several
                    // entries match, the last one wins.
                    if (key_name_unographed.equalsIgnoreCase("ending_odometer")) {
                        endingOdometer = value;
                    }
                    // An empty sorting type keeps None; any other string is mapped through
                    // SortingTypeRawValue.getValueOf.
                    if (!TextUtils.isEmpty(sorting_type)) {
                        sortingType = SortingTypeRawValue.getValueOf(sorting_type);
                    }


                    // With a Spanish default locale, date values are parsed using the default
                    // locale's month names and rewritten with US month names in the same pattern.
                    // A value that does not parse is logged and kept as it is.
                    String currentLanguage = Locale.getDefault().getLanguage();
                    if (input_type.equalsIgnoreCase("DATE") && currentLanguage.equalsIgnoreCase("es")) {
                        try {
                            Date inputDate = new SimpleDateFormat("MMM dd, yyyy").parse(value);
                            SimpleDateFormat spanishFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                            value = spanishFormat.format(inputDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // An entry becomes a displayable row when its list location is not "0" or it
                    // has a sorting type. List location "0" with an empty sorting type is skipped;
                    // list location "0" with a sorting type is kept.
                    if (listLocation.equalsIgnoreCase("0") && sortingType == SortingTypeRawValue.None) {

                    } else {
                        CustomFormDisplayableData customFormDisplayableData = new CustomFormDisplayableData(formId, displayable_order, key_name, key_name_unographed, value, input_type, sortingType, sorting_key, listLocation);
                        customForm.getCustomFormDisplayableData().add(customFormDisplayableData);
                    }

                }

            }
            JSONArray jsonArray = new JSONArray();
            for (CustomFormDisplayableData formValue : customForm.getCustomFormDisplayableData()) {
                jsonArray.put(formValue.getJson());

            }
            // Copies the current key and value text of each custom field row into its model before
            // the form is saved. Fields without a row are left unchanged.
            if (customFieldViewMap.size() != 0)
                for (CustomField customField : customForm.getCustomFields()) {
                    CustomView customView = customFieldViewMap.get(customField);
                    if (customView == null)
                        continue;
                    customField.setValue(customView.edTxtCustomFieldValue.getText().toString());
                    customField.setName(customView.edTxtCustomFieldKey.getText().toString());
                }
            customForm.setDisplayableJsonData(String.valueOf(jsonArray));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a field is invalid and false when all pass, after first copying custom
     * field rows into their models. It stops at the first failure and sets an error on that
     * field's edit text, so only one error shows at a time.
     */
    public boolean validateAndGetJson() {
        if (customFieldViewMap.size() != 0)
            for (CustomField customField : customForm.getCustomFields()) {
                CustomView customView = customFieldViewMap.get(customField);
                if (customView == null)
                    continue;
                customField.setValue(customView.edTxtCustomFieldValue.getText().toString());
                customField.setName(customView.edTxtCustomFieldKey.getText().toString());
            }
        for (Section section : sectionList) {
            for (CustomFormValue customFormValue : section.getCustomFormValueList()) {
                // A mandatory flag other than "0" marks the field as required. A required field
                // fails when its edit text is empty; the model value is not checked here.
                if (!customFormValue.getIsMandatory().equalsIgnoreCase("0") && TextUtils.isEmpty(customFormValue.getEditText().getText().toString())) {
                    customFormValue.getEditText().setError("Some Field not valid");
                    return true;
                }
                // DIFF result fields must hold a positive number. "-5" fails on the minus sign,
                // "0.00" parses to 0.0 and fails, and "20.50" passes; an empty value also passes.
                // A value that is not a number throws out of this method from parseDouble.
                if (customFormValue.getCalculation().contains("DIFF")) {
                    if (!TextUtils.isEmpty(customFormValue.getValue()))
                        if (customFormValue.getValue().contains("-") || Double.parseDouble(customFormValue.getValue()) == 0.0) {
                            customFormValue.getEditText().setError("Some Field not valid");
                            return true;
                        }
                }
            }
        }
        return false;
    }


    /**
     * Open date picker.
     */
    private void openDatePicker(Context context) {
        // The picker always opens on today's date, not on the field's current value. The result
        // goes through datePickerListener into dateEditText, which the callers set beforehand.
        Calendar c = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(context, R.style.datePickerDialogTheme, datePickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Open time picker.
     */
    private void openTimePicker(Context context, EditText editText) {
        // Opens a 12-hour picker at the current time (the false flag). The chosen time is
        // formatted by updateTime and the TIME marker is restored on the given field.
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                editText.setText(updateTime(hourOfDay, minute));
                editText.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME);
                editText.clearFocus();
                timePickerDialog.dismiss();
            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }


    /**
     * Shared by all date fields; it writes into whichever field dateEditText holds when the date
     * is set. DatePicker months start at 0, as Calendar.set expects, and the date is shown as "MMM
     * dd, yyyy".
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            Calendar cal = Calendar.getInstance();
            cal.set(selectedYear, selectedMonth, selectedDay);
            Date dateToDisplay = cal.getTime();
            String displayDate = DateUtility.formatDate("MMM dd, yyyy", dateToDisplay);
            dateEditText.setText(displayDate);
            dateEditText.clearFocus();
            dateEditText.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
            datePickerDialog.dismiss();
        }
    };

    /**
     * Turns a 24-hour time into 12-hour text with AM or PM; minutes are zero-padded and hours are
     * not. For example, 0:07 gives "12:07 AM", 12:30 gives "12:30 PM" and 13:05 gives "1:05 PM".
     */
    private String updateTime(int hours, int mins) {
        String timeSet;
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String minutes;
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        String aTime = hours + ":" + minutes + " " + timeSet;

        return aTime;
    }

    @Override
    public int getItemCount() {
        // One row per section plus the header and the footer; 3 sections give 5 rows.
        return sectionList.size() + 2;
    }


    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Stores the display name used by VEHICLE_NAME autofill fields and the vehicle used by the
     * other autofills and by the add-custom-field dialog, then rebinds every row.
     */
    public void setVehicleName(String vehicleName, Vehicle vehicle) {
        this.vehicleName = vehicleName;
        this.vehicle = vehicle;
        notifyDataSetChanged();
    }

    /**
     * Every binding path reads this mode, so it must be set before the first bind. Each change
     * rebinds all rows to restyle the fields and footer buttons.
     */
    public void setActivityMode(ActivityMode activityMode) {
        this.activityMode = activityMode;
        notifyDataSetChanged();
    }

    /**
     * Builds the same header-plus-sections JSON as setNewFormJson without changing the form. On a
     * JSONException the partly built object is still returned as text.
     */
    public String getFieldJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            JSONArray jsonArraySection = new JSONArray();
            for (Section section : sectionList) {
                jsonArraySection.put(section.getJsonObject());
            }
            jsonObject.put("header", Section.getHeader().getJsonObject());
            jsonObject.put("sections", jsonArraySection);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Only stores the form; unlike clearCustomForm it does not re-key the custom field rows.
     */
    public void setCustomForm(CustomForm customForm) {
        this.customForm = customForm;
    }

    public void setOnCustomFormUploadFromCustomAdapter(OnCustomFormUploadFromCustomAdapter onCustomFormUploadFromCustomAdapter) {
        this.onCustomFormUploadFromCustomAdapter = onCustomFormUploadFromCustomAdapter;
    }

    /**
     * Nudges the value away from zero by 1e-8 before Math.round, so halves round away from zero on
     * both sides. 2.5 becomes 3 and -2.5 becomes -3, where Math.round alone gives -2. Values just
     * under a half, such as 2.499999995, also round up.
     */
    public int round(Double d) {
        return (int) Math.round(d + (d > 0 ? 0.00000001 : -0.00000001));
    }

    public CustomForm getCustomForm() {
        return customForm;
    }

    /**
     * Set as a side effect of setNewFormJson, so it reflects the form as of the last rebuild.
     */
    public String getEndingOdometer() {
        return endingOdometer;
    }


    /**
     * Row for one section: its title and the container that receives the section's field views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtSectionName;
        private final LinearLayout llt;


        public ViewHolder(View view) {
            super(view);
            txtSectionName = view.findViewById(R.id.txtSectionName);
            llt = view.findViewById(R.id.llt);
            txtSectionName.setTypeface(Utility.getMyriadProRegular(view.getContext()));

        }
    }

    /**
     * Header row; binding clears its text every time.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtHeader;

        public HeaderViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            txtHeader = v.findViewById(R.id.txtHeader);
            txtHeader.setTypeface(Utility.getMyriadProRegular(context));
        }
    }

    /**
     * The folder and its ancestors listed in the add-custom-field folder spinner, nearest folder
     * first.
     */
    List<FolderInformation> folderInformationList = new ArrayList<>();

    /**
     * Walks up the parent chain, appending each folder found, and stops at id 0 or at a folder the
     * provider does not return. If the caller starts with [C] and passes C's parent B, whose
     * parent A has parent 0, the list becomes [C, B, A].
     */
    private void getAllFolderInformation(long folderId) {
        if (folderId != 0) {
            Folder folder = FolderProvider.getFolderInformation(folderId, sessionManager.getUserId());
            if (folder != null) {
                folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
                getAllFolderInformation(folder.getParentFolderId());
            }
        }
    }

    /**
     * Footer row: the action buttons and the container that holds one row per custom field.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private final Button btnSaveAsDraft, btnAddAttachment, btnSubmit;
        private final LinearLayout lltCustomField;
        private final Button btnAddCustomField;

        public FooterViewHolder(View v) {
            super(v);
            btnSaveAsDraft = v.findViewById(R.id.btnSaveAsDraft);
            btnAddAttachment = v.findViewById(R.id.btnAddAttachment);
            btnSubmit = v.findViewById(R.id.btnSubmit);
            lltCustomField = v.findViewById(R.id.lltCustomField);
            btnAddCustomField = v.findViewById(R.id.btnAddCustomField);

            Typeface typeface = Utility.getMyriadProRegular(v.getContext());
            btnSaveAsDraft.setTypeface(typeface);
            btnSubmit.setTypeface(typeface);
            btnAddCustomField.setTypeface(typeface);
            btnAddAttachment.setTypeface(typeface);

        }
    }

    /**
     * Folder chosen in the spinner, where 0 means no folder, and each non-folder radio resets it
     * to 0. addNewCustomField sends it as folder_id and sends vehicle_id as -1 whenever it is
     * non-zero.
     */
    private long folderId = 0;

    /**
     * Builds and shows the add-custom-field dialog unless one is already showing. It needs a
     * vehicle set through setVehicleName for the second option's label, and a bound row for the
     * context.
     */
    private void showAddCustomFieldDialog() {

        if (addCustomFieldDialog == null) {
            addCustomFieldDialog = new Dialog(context);
            addCustomFieldDialog.setContentView(R.layout.layout_add_custom_field_option);
            addCustomFieldDialog.setCancelable(false);

            TextView txtAddCustomFieldOptionHeader = addCustomFieldDialog.findViewById(R.id.txtAddCustomFieldOptionHeader);
            TextView txtCustomFieldNameLabel = addCustomFieldDialog.findViewById(R.id.txtCustomFieldNameLabel);
            TextView txtContactSupportMessage = addCustomFieldDialog.findViewById(R.id.txtContactSupportMessage);
            TextView txtContactSupportMessageLink = addCustomFieldDialog.findViewById(R.id.txtContactSupportMessageLink);
            EditText edTxtCustomFieldName = addCustomFieldDialog.findViewById(R.id.edTxtCustomFieldName);
            Button btnCancelAddNewCustomField = addCustomFieldDialog.findViewById(R.id.btnCancelAddNewCustomField);
            Button btnSaveAddNewCustomField = addCustomFieldDialog.findViewById(R.id.btnSaveAddNewCustomField);

            RadioButton rbAllVehicleAllRecord = addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllRecord);
            RadioButton rbThisVehicleAllRecord = addCustomFieldDialog.findViewById(R.id.rbThisVehicleAllRecord);
            RadioButton rbThisRecordOnly = addCustomFieldDialog.findViewById(R.id.rbThisRecordOnly);

            // Option labels are string resources whose sectionName placeholder is replaced by the
            // host's record title. The second option also gets the vehicle's display name
            // appended.
            String firstOption = context.getResources().getString(R.string.first).replace("sectionName", ((ViewTripDetail) context).txtRecordTitle.getText().toString());
            String secondOption = String.format(context.getResources().getString(R.string.second).replace("sectionName", ((ViewTripDetail) context).txtRecordTitle.getText().toString()) + " %s", vehicle.getDisplayName());
            String thirdOption = context.getResources().getString(R.string.third).replace("sectionName", ((ViewTripDetail) context).txtRecordTitle.getText().toString());

            String first = context.getResources().getString(R.string.trip_custom_field);
            String last = context.getResources().getString(R.string.records_just);

            RadioButton rbAllVehicleAllFolderRecord = addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllFolderRecord);
            Spinner autoCompleteTextView = (Spinner) addCustomFieldDialog.findViewById(R.id.autoCompleteTextView);
            RelativeLayout rltFolder = (RelativeLayout) addCustomFieldDialog.findViewById(R.id.rltFolder);

            rbAllVehicleAllFolderRecord.setText(first + ((ViewTripDetail) context).txtRecordTitle.getText().toString() + last);
            rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);

            // The folder spinner row shows only when the session holds a folder custom field
            // object. The spinner lists that folder and its ancestors and stays disabled until the
            // folder radio is checked. Malformed JSON there is rethrown as a RuntimeException.
            if (TextUtils.isEmpty(sessionManager.getFolderCustomFieldObject())) {
                rltFolder.setVisibility(View.GONE);
            } else {
                try {
                    rbAllVehicleAllFolderRecord.setVisibility(View.VISIBLE);
                    rltFolder.setVisibility(View.VISIBLE);
                    Folder folder = JsonParser.getFolderForCustomField(new JSONObject(sessionManager.getFolderCustomFieldObject()));
                    folderInformationList.clear();
                    folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
                    getAllFolderInformation(folder.getParentFolderId());
                    ArrayAdapter dataAdapter = new ArrayAdapter(context, R.layout.spinner_list, folderInformationList);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_list);
                    autoCompleteTextView.setAdapter(dataAdapter);
                    autoCompleteTextView.setEnabled(false);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            rbAllVehicleAllRecord.setText(firstOption);
            rbThisVehicleAllRecord.setText(secondOption);
            rbThisRecordOnly.setText(thirdOption);
            Typeface semiBoldTypeface = Utility.getMyriadSemiBold(BaseApplication.applicationContext);
            Typeface regularTypeface = Utility.getMyriadProRegular(BaseApplication.applicationContext);
            txtAddCustomFieldOptionHeader.setTypeface(semiBoldTypeface);
            txtCustomFieldNameLabel.setTypeface(regularTypeface);
            txtContactSupportMessage.setTypeface(regularTypeface);
            rbAllVehicleAllFolderRecord.setTypeface(regularTypeface);

            rbAllVehicleAllRecord.setTypeface(regularTypeface);
            rbThisVehicleAllRecord.setTypeface(regularTypeface);
            rbThisRecordOnly.setTypeface(regularTypeface);
            edTxtCustomFieldName.setTypeface(regularTypeface);
            btnCancelAddNewCustomField.setTypeface(regularTypeface);
            btnSaveAddNewCustomField.setTypeface(regularTypeface);
            // The dialog opens with this-record-only checked and the scope set to match. The check
            // listeners are attached afterwards, so they do not react to this call.
            rbThisRecordOnly.setChecked(true);
            customFieldScope = CustomFieldScope.CURRENT_RECORD;
            // Choosing a folder records its id whichever radio is checked; checking a non-folder
            // radio clears it again.
            autoCompleteTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    folderId = folderInformationList.get(position).getFolderId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The radios are kept exclusive by hand. Checking the folder option unchecks the other
            // three and enables the spinner. Checking any other option unchecks the folder option,
            // disables the spinner and resets folderId to 0.
            rbAllVehicleAllFolderRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        customFieldScope = CustomFieldScope.CURRENT_FOLDER_ALL_RECORD;
                        autoCompleteTextView.setEnabled(true);
                        rbAllVehicleAllRecord.setChecked(false);
                        rbThisVehicleAllRecord.setChecked(false);
                        rbThisRecordOnly.setChecked(false);
                        rltFolder.setBackgroundColor(Color.parseColor("#ffffff"));
                        rltFolder.setBackgroundResource(R.drawable.bg_edit_text_editable);
                    } else {
                        autoCompleteTextView.setEnabled(false);
                        rltFolder.setBackgroundColor(Color.parseColor("#DFDBDB"));
                        rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);
                    }
                }

            });
            rbAllVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        folderId = 0;
                        customFieldScope = CustomFieldScope.ALL_VEHICLE_ALL_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                        autoCompleteTextView.setEnabled(false);
                    }
                }
            });
            rbThisRecordOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        folderId = 0;
                        customFieldScope = CustomFieldScope.CURRENT_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                        autoCompleteTextView.setEnabled(false);
                    }
                }
            });
            rbThisVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        folderId = 0;
                        customFieldScope = CustomFieldScope.CURRENT_VEHICLE_ALL_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                        autoCompleteTextView.setEnabled(false);
                    }
                }
            });

            // Closes this dialog and offers a mail chooser addressed to support. A device without
            // a mail app gets a toast instead.
            txtContactSupportMessageLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addCustomFieldDialog.dismiss();
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                            "support@vendor.example"
                    });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    try {
                        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            btnCancelAddNewCustomField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addCustomFieldDialog.dismiss();

                }
            });
            // Save rejects a NONE scope and a blank name, where whitespace only counts as blank.
            // Otherwise it calls addNewCustomField, which dismisses the dialog on success.
            btnSaveAddNewCustomField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (customFieldScope == CustomFieldScope.NONE) {
                        ((ViewTripDetail) context).showAlertMessage(R.string.alert, R.string.please_select_type);
                        return;
                    }
                    String name = edTxtCustomFieldName.getText().toString();
                    if (name.trim().length() == 0) {
                        edTxtCustomFieldName.setError(context.getResources().getString(R.string.enter_custom_field_name));
                        return;
                    }
                    addNewCustomField(name, customFieldScope);
                }
            });
            // Clearing the reference on dismiss lets showAddCustomFieldDialog build a new dialog
            // next time.
            addCustomFieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    addCustomFieldDialog = null;
                }
            });

            addCustomFieldDialog.show();
        }

    }

    /**
     * Record-only fields are created locally with an id from the current millis, cloud id -1, TEXT
     * type and TEMP_CREATED status, and are added to the form and the footer at once. Other scopes
     * go to the server, and the field appears only after a 200 reply. With an invalid token
     * nothing happens and the dialog stays open.
     */
    private void addNewCustomField(String name, CustomFieldScope scope) {
        if (scope == CustomFieldScope.CURRENT_RECORD) {
            CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), -1, name, "", CustomFieldDataType.TEXT.toString(), "", false, false,
                    CustomFieldScope.CURRENT_RECORD, FileStatus.TEMP_CREATED);
            customForm.getCustomFields().add(customField);
            addNewCustomView(customField);
            if (addCustomFieldDialog != null) {
                addCustomFieldDialog.dismiss();
            }
            return;
        }
        if (sessionManager.isOAuthTokenValid()) {
            final Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());
            // Without a folder the field is tied to the host's vehicle. With a folder the vehicle
            // id is sent as -1 and folder_id carries the scope.
            if (folderId == 0) {
                params.put("vehicle_id", "" + ((ViewTripDetail) context).vehicle.getVehicleId());
            } else {
                params.put("vehicle_id", "-1");
            }
            params.put("record_type", String.valueOf(RecordType.CUSTOM_FORM));
            params.put("lang", "en");
            params.put("folder_id", String.valueOf(folderId));
            params.put("section_id", String.valueOf(sessionManager.getSectionId()));
            params.put("field_type", scope.getValue());
            params.put("key_name", name);

            ((ViewTripDetail) context).activityIndicator.showWithMessage(R.string.msg_adding_custom_field);

            ((ViewTripDetail) context).requestMaker.postRequest("addDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String requestId) {

                }

                @Override
                public void onResponse(String requestId, String response, Map<String, Object> responseParams) {
                    ((ViewTripDetail) context).activityIndicator.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.getInt("status_code");
                        String title = jsonObject.getString("title");
                        String message = jsonObject.getString("message");

                        // On 200 the returned definitions are cached through CustomFieldProvider
                        // and the new field is added as SYNCED with the server's id. A deep copy
                        // goes into the host's originalCustomForm so both forms list the field; if
                        // copying fails, neither gets it. Status 5012 only closes the dialog, and
                        // any other status shows the server's title and message.
                        if (statusCode == 200) {
                            JSONArray dataArray = jsonObject.getJSONArray("custom_field_info");
                            CustomFieldProvider.insertUpdate(dataArray, DateUtility.getCurrentTimeInRoundedMillis());
                            long cloudId = jsonObject.getLong("new_added_custom_field_id");
                            if (addCustomFieldDialog != null) {
                                addCustomFieldDialog.dismiss();
                            }
                            CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), cloudId, name, "", CustomFieldDataType.TEXT.toString(), "", true, true,
                                    scope, FileStatus.SYNCED);
                            try {
                                CustomField copyCustomForm = customField.deepCopy();
                                customForm.getCustomFields().add(customField);
                                ((ViewTripDetail) context).originalCustomForm.getCustomFields().add(copyCustomForm);
                                addNewCustomView(customField);
                            } catch (CopyException e) {
                                e.printStackTrace();
                            }
                        } else if (statusCode == 5012) {
                            if (addCustomFieldDialog != null) {
                                addCustomFieldDialog.dismiss();
                            }
                        } else {
                            ((ViewTripDetail) context).showAlertMessage(title, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((ViewTripDetail) context).showAlertMessage(R.string.alert, R.string.invalid_responce);
                    }
                }

                @Override
                public void onError(String requestId, Exception exception, Map<String, Object> errorParams) {
                    ((ViewTripDetail) context).activityIndicator.dismiss();
                    ((ViewTripDetail) context).showAlertMessage(R.string.alert, R.string.network_error_message_default);
                }
            });

        }
    }

    /**
     * For a field with no row yet, inflates and wires a new row. For a field that already has one,
     * refreshes the key text and fills the value only when the row's value is empty, so text being
     * typed is kept. In both cases the current mode is then reapplied to every row.
     */
    private void addNewCustomView(CustomField customField) {
        CustomView customView = customFieldViewMap.get(customField);
        if (customView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_custom_field, null);
            customView = new CustomView(view);
            ImageButton imgBtnRemoveCustomField = view.findViewById(R.id.imgBtnRemoveCustomField);
            EditText edTxtCustomFieldKey = view.findViewById(R.id.edTxtCustomFieldKey);
            EditText edTxtCustomFieldValue = view.findViewById(R.id.edTxtCustomFieldValue);
            customView.imgBtnRemoveCustomField = imgBtnRemoveCustomField;
            customView.edTxtCustomFieldKey = edTxtCustomFieldKey;
            customView.edTxtCustomFieldValue = edTxtCustomFieldValue;
            imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
            edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);
            // Drop-down custom fields are chosen, not typed. Their data is a JSON array of
            // strings, and an empty value defaults to the first choice. An empty or malformed
            // array is logged and leaves the value unchanged.
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                edTxtCustomFieldValue.setFocusable(false);
                edTxtCustomFieldValue.setFocusableInTouchMode(false);
                edTxtCustomFieldValue.setCursorVisible(false);
                List<String> choicesList = new ArrayList<>();
                try {
                    JSONArray carrerArray = new JSONArray(customField.getData());
                    for (int i = 0; i < carrerArray.length(); i++) {
                        choicesList.add(carrerArray.getString(i));
                    }
                    if (TextUtils.isEmpty(customField.getValue())) {
                        customField.setValue(choicesList.get(0));
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                // Touching the value opens the host's item picker with this field's choices, first
                // switching the host and the adapter to EDIT when in VIEW. Returning false lets
                // the view handle the touch as usual too.
                edTxtCustomFieldValue.setOnTouchListener((currentView, event) -> {
                    if (activityMode == ActivityMode.VIEW) {
                        ((ViewTripDetail) context).changeActivityMode(ActivityMode.EDIT);
                        activityMode = ActivityMode.EDIT;
                        EditText editText = (EditText) currentView;
                        if (editText != null) {
                            editText.clearFocus();
                        }
                        ((ViewTripDetail) context).openItemPickerDialog((EditText) currentView, "", context.getResources().getString(R.string.select_currency_unit), choicesList);
                    } else {
                        EditText editText = (EditText) currentView;
                        if (editText != null) {
                            editText.clearFocus();
                        }
                        ((ViewTripDetail) context).openItemPickerDialog((EditText) currentView, "", context.getResources().getString(R.string.select_currency_unit), choicesList);
                    }
                    return false;
                });
            } else {
                // Text custom fields take clicks through the shared listener and feed the host's
                // suggestion filter through customFieldValueWatcher. The host's suggestion field
                // points at the newest text row until the watcher changes it.
                edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);
                ((ViewTripDetail) context).etSuggestionCustomFieldValue = edTxtCustomFieldValue;
                edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
            }


            edTxtCustomFieldKey.setText(customField.getName());
            edTxtCustomFieldValue.setText(customField.getValue());
            // The field is stored as the tag of the button and of both edit texts, so the shared
            // click listener can tell which field was touched.
            imgBtnRemoveCustomField.setTag(customField);
            edTxtCustomFieldKey.setTag(customField);
            edTxtCustomFieldValue.setTag(customField);
            viewHolderCustomFiled.lltCustomField.addView(view);
            customFieldViewMap.put(customField, customView);
        } else {
            customView.edTxtCustomFieldKey.setText(customField.getName());
            if (TextUtils.isEmpty(customView.edTxtCustomFieldValue.getText().toString()))
                customView.edTxtCustomFieldValue.setText(customField.getValue());
        }
        manageCustomViewMode();
    }

    /**
     * Rows are editable in ADD and EDIT and read-only in VIEW; a null mode throws here.
     */
    private void manageCustomViewMode() {
        switch (activityMode) {
            case ADD:
            case EDIT:
                makeCustomViewEditable();
                break;
            case VIEW:
                makeCustomViewNonEditable();
                break;
        }
    }

    /**
     * In the edit modes only record-scoped fields have editable names, while values are always
     * editable. Drop-down fields hide the remove button but keep its space. Each row is detached
     * and re-added, which puts the rows in map order inside the current footer.
     */
    private void makeCustomViewEditable() {
        for (final Map.Entry entry : customFieldViewMap.entrySet()) {
            CustomView customView = (CustomView) entry.getValue();
            CustomField customField = (CustomField) entry.getKey();
            if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                customView.edTxtCustomFieldKey.setFocusableInTouchMode(true);
                customView.edTxtCustomFieldKey.setFocusable(true);
                customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_editable);
            } else {
                customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
                customView.edTxtCustomFieldKey.setFocusable(false);
                customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
            }
            customView.edTxtCustomFieldValue.setFocusableInTouchMode(true);
            customView.edTxtCustomFieldValue.setFocusable(true);
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())
            ) {
                customView.imgBtnRemoveCustomField.setVisibility(View.INVISIBLE);
            } else {
                customView.imgBtnRemoveCustomField.setVisibility(View.VISIBLE);
            }
            customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_editable);
            customView.edTxtCustomFieldKey.setImeOptions(EditorInfo.IME_ACTION_DONE);
            customView.edTxtCustomFieldValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
            ViewGroup parentView = (ViewGroup) customView.getView().getParent();
            if (parentView != null) {
                parentView.removeView(customView.getView());
            }
            viewHolderCustomFiled.lltCustomField.addView(customView.getView());
        }


    }

    /**
     * Read-only state for every row: names and values cannot take focus, remove buttons are gone
     * and both texts get the non-editable background. Rows are re-added in map order, as in the
     * editable case.
     */
    private void makeCustomViewNonEditable() {
        for (final Map.Entry entry : customFieldViewMap.entrySet()) {
            CustomView customView = (CustomView) entry.getValue();
            customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
            customView.edTxtCustomFieldKey.setFocusable(false);
            customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
            customView.edTxtCustomFieldValue.setFocusable(false);
            customView.imgBtnRemoveCustomField.setVisibility(View.GONE);
            customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
            customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
            customView.edTxtCustomFieldKey.setImeOptions(EditorInfo.IME_ACTION_DONE);
            customView.edTxtCustomFieldValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
            ViewGroup parentView = (ViewGroup) customView.getView().getParent();
            if (parentView != null) {
                parentView.removeView(customView.getView());
            }
            viewHolderCustomFiled.lltCustomField.addView(customView.getView());
        }

    }

    /**
     * Shared by the remove button and both edit texts of every custom field row. The view's tag
     * gives the field, and its id gives the part that was clicked.
     */
    View.OnClickListener customFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CustomField customField = (CustomField) v.getTag();
            int id = v.getId();
            if (id == R.id.imgBtnRemoveCustomField) {
                showAlertForDeleteCustomField(customField);
            } else if (id == R.id.edTxtCustomFieldKey) {
                // Only record-scoped names can be renamed, so only their key click switches to
                // EDIT. A value click always switches and opens the keyboard.
                if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                    activityMode = ActivityMode.EDIT;
                    ((ViewTripDetail) context).manageActivityMode();
                    ((ViewTripDetail) context).changeActivityMode(ActivityMode.EDIT);
                }
            } else if (id == R.id.edTxtCustomFieldValue) {
                activityMode = ActivityMode.EDIT;
                ((ViewTripDetail) context).manageActivityMode();
                ((ViewTripDetail) context).changeActivityMode(ActivityMode.EDIT);
                ((ViewTripDetail) context).showKeyboard(context, (EditText) v);
            }
        }
    };

    /**
     * The warning text depends on scope: one message each for record, all-vehicle and folder
     * scope, and a shared one for any other scope. Record-scoped fields are removed locally; the
     * rest are deleted on the server first.
     */
    private void showAlertForDeleteCustomField(final CustomField customField) {
        String messageToShow = "";
        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
            messageToShow = context.getResources().getString(R.string.are_you_sure_want_to_delete);
        } else if (customField.getScope() == CustomFieldScope.ALL_VEHICLE_ALL_RECORD) {
            messageToShow = context.getResources().getString(R.string.are_you_sure);
        } else if (customField.getScope() == CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) {
            messageToShow = context.getResources().getString(R.string.current_folder);
        } else {
            messageToShow = context.getResources().getString(R.string.delee);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert)
                .setMessage(messageToShow)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                            removeCustomView(customField);
                        } else {
                            deleteDefaultCustomField(customField);
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Detaches the row, marks the field DELETED and records it for clearCustomForm, then drops it
     * from the map and from the form. Nothing is removed when the row has no view.
     */
    private void removeCustomView(CustomField customField) {
        CustomView customView = customFieldViewMap.get(customField);
        if (customView.getView() != null) {
            View view = customView.getView();
            viewHolderCustomFiled.lltCustomField.removeView(view);
            customField.setFileStatus(FileStatus.DELETED);
            customFieldViewDeleted.add(customField);
            customFieldViewMap.remove(customField);
            if (customForm.getCustomFields().size() > 0)
                customForm.getCustomFields().remove(customField);
        }
    }

    /**
     * Deletes a shared field on the server. With a valid token it posts the field's cloud id and
     * the host's vehicle id; with an invalid token nothing happens.
     */
    private void deleteDefaultCustomField(final CustomField customField) {
        if (sessionManager.isOAuthTokenValid()) {
            ((ViewTripDetail) context).activityIndicator.show();
            final Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", "" + ((ViewTripDetail) context).vehicle.getVehicleId());
            params.put("id", String.valueOf(customField.getCloudId()));
            ((ViewTripDetail) context).requestMaker.postRequest("deleteDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String requestId) {

                }

                @Override
                public void onResponse(String requestId, String response, Map<String, Object> responseParams) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.getInt("status_code");
                        String title = jsonObject.getString("title");
                        String message = jsonObject.getString("message");

                        // A 200 reply refreshes the cached definitions and removes the row
                        // locally. Status 5012 only closes an open add dialog, and any other
                        // status shows the server's message. The indicator is dismissed in every
                        // response case.
                        if (statusCode == 200) {
                            JSONArray dataArray = jsonObject.getJSONArray("custom_field_info");
                            CustomFieldProvider.insertUpdate(dataArray, DateUtility.getCurrentTimeInRoundedMillis());
                            removeCustomView(customField);
                        } else if (statusCode == 5012) {
                            if (addCustomFieldDialog != null) {
                                addCustomFieldDialog.dismiss();
                            }
                        } else {
                            ((ViewTripDetail) context).showAlertMessage(title, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((ViewTripDetail) context).showAlertMessage(R.string.alert, R.string.invalid_responce);
                    }
                    ((ViewTripDetail) context).activityIndicator.dismiss();
                }

                @Override
                public void onError(String requestId, Exception exception, Map<String, Object> errorParams) {
                    ((ViewTripDetail) context).activityIndicator.dismiss();
                    ((ViewTripDetail) context).showAlertMessage(R.string.alert, R.string.network_error);
                }
            });

        }
    }

    /**
     * Swaps in a new form and re-keys the existing rows to its fields by position. Deleted fields
     * are purged from the map first, then the a-th row is paired with the a-th field of the new
     * list. This relies on the new list having the same fields in the same order and at least as
     * many entries as there are rows. Nothing is re-keyed when either side is empty.
     */
    public void clearCustomForm(CustomForm customForm) {
        this.customForm = customForm;
        if (customFieldViewMap.size() != 0 && customForm.getCustomFields().size() != 0) {
            Map<CustomField, CustomView> customFieldViewMapReorder = new LinkedHashMap<>();
            List<CustomField> customFieldReorder = customForm.getCustomFields();
            for (CustomField customFieldDeleted : customFieldViewDeleted)
                customFieldViewMap.remove(customFieldDeleted);
            for (int a = 0; a < customFieldViewMap.size(); a++) {
                CustomField customField = (CustomField) customFieldViewMap.keySet().toArray()[a];
                CustomField customFieldTemp = (CustomField) customFieldReorder.get(a);
                CustomView customView = customFieldViewMap.get(customField);
                customView.imgBtnRemoveCustomField.setTag(customFieldTemp);
                customFieldViewMapReorder.put(customFieldTemp, customView);
            }
            customFieldViewMap = customFieldViewMapReorder;
        }
    }


    /**
     * Sends typing in custom value fields to the host's suggestion filter, except in VIEW. The
     * focused value field is found by scanning all rows, and its cloud id becomes the search key;
     * with no focused row the key stays empty.
     */
    TextWatcher customFieldValueWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (activityMode == ActivityMode.VIEW)
                return;
            String searchKey = "";
            for (Map.Entry m : customFieldViewMap.entrySet()) {
                CustomView customView = (CustomView) m.getValue();
                CustomField customField = (CustomField) m.getKey();
                if (customView.edTxtCustomFieldValue.hasFocus()) {
                    ((ViewTripDetail) context).etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                    searchKey = String.valueOf(customField.getCloudId());
                }
            }
            ((ViewTripDetail) context).filter("custom_field_keys", s.toString(), searchKey, searchKey);

        }
    };

}
