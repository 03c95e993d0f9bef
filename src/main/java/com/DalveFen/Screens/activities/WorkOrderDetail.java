package com.DalveFen.Screens.activities;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.BuildConfig;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.InventoryAdapter;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.adapters.TimerAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.InspectionStatus;
import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.WorkOrderPriorityType;
import com.DalveFen.Screens.enums.WorkOrderStatus;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.AssignTo;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.InventoryParts;
import com.DalveFen.Screens.models.InventoryPartsDetails;
import com.DalveFen.Screens.models.InventoryPartsInfo;
import com.DalveFen.Screens.models.ServiceInventoryPartsDetails;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.models.WorkOrder;
import com.DalveFen.Screens.models.WorkOrderReminder;
import com.DalveFen.Screens.models.WorkOrderTimerData;
import com.DalveFen.Screens.newmodelsinspection.DoubleTypeAdapter;
import com.DalveFen.Screens.providers.InspectionProvider;
import com.DalveFen.Screens.providers.InventoryProvider;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.providers.WorkOrderProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The work order screen (activity_work_order_detail): adds a work order, shows it and edits it (title, priority,
 * status, assignees, start date, odometer, parts taken from the inventory, notes), runs its stopwatch and takes
 * laps, marks it completed (then completes the reminder or resolves the inspection issues it was created from,
 * and offers to create the service record), e-mails it, opens its PDF report and deletes it.
 * <p>
 * Extras: {@code KEY_ACTIVITY_MODE} (ActivityMode ADD, VIEW or EDIT); {@code KEY_LOCAL_ID} (long, the local id
 * of the work order to show, VIEW/EDIT); for ADD, {@code KEY_SERVICE_TITLE} (String, the title to start with),
 * {@code KEY_REMINDER_ID} (long, cloud id of the reminder it is created from), {@code KEY_INSPECTION} (boolean)
 * with {@code KEY_INSPECTION_ID} (long, cloud id of the inspection) and {@code KEY_ADDITIONAL_LIST} (String, the
 * inspection issues joined with ","), {@code KEY_IS_FAULT_CODE} (boolean, created from a dashboard fault code).
 * {@code KEY_WORK_ORDER} is sent empty by the callers and not read. The vehicle is SessionManager's vehicle id.
 * <p>
 * Server commands. Every request also carries {@code token} and {@code device_id}; every reply carries
 * {@code status_code} (200 = done; 4001 = session, 4002 = plan limit, 5011/5012 = permission, 5014 = not allowed,
 * 5004 = record gone: the title and message are shown), {@code title} and {@code message}. A work order in a reply is an
 * object of the {@code work_order} array, read by {@link JsonParser#getWorkOrder(JSONObject)}: work_order_id,
 * vehicle_id, user_id, work_order_no, title, odometer, status (a WorkOrderStatus name, or the custom status text),
 * priority_level (a WorkOrderPriorityType name), time_type (a WorkOrderCompletionType name), assigned_to
 * ([{uID, email, fName, lName}]), additional_details ([String]), notes, reminder_id, inspection_id,
 * linked_service_id, cost_info_id, reminder ([{reminder_id, vehicle_id, every_months, every_kilometers,
 * recurring_every, reminder_priority, next_date, next_odometer}]), inspection ([{inspection_id, vehicle_id, title,
 * form_name, odometer, issues, additional_data}]), time_json (the laps, a JSON array as a string: [{wo_time_id,
 * status, interval, start_time, end_time (UTC "yyyy-MM-dd hh:mm:ss a"), startedBy, stoppedBy ({user_id, email,
 * first_name, last_name})}]), stopwatch_status ("START" while the stopwatch runs, else "STOP"),
 * stopwatch_start_time (UTC "yyyy-MM-dd hh:mm:ss a", when the running stopwatch was started),
 * total_time_to_complete (text), is_due, is_over_due, inventory_data (the object of
 * ServiceInventoryPartsDetails#getDictonaryValue, as a string), custom_fields, attachments (required, may be
 * empty), issue_date/start_date/due_date/completion_date ("yyyy-MM-dd hh:mm:ss a ZZZZZ"), created_date/updated_date
 * ("yyyy-MM-dd HH:mm:ss ZZZZ").
 * <ul>
 * <li>{@code getAssignedTo}: vehicle_id. Reply: assignedTo (the users a work order of the vehicle can be
 * assigned to) and defaultAssignedTo (those a new work order starts with), both [{uID, email, fName, lName}].</li>
 * <li>{@code addWorkOrder}: vehicle_id, work_order_id (-1), title, priority_level, status, assigned_to
 * ([{uID, email, fName, lName}] as a string), issue_date, start_date ("yyyy-MM-dd hh:mm:ss a ZZZZZ", may be
 * empty), odometer, notes, reminder_id, inspection_id (-1 when none), additional_details ([String] as a string),
 * time_type, inventory_data (the parts used, ServiceInventoryPartsDetails#getDictonaryValue as a string; the
 * server takes their quantities out of the inventory), custom_field_json (CustomField#getJsonObject),
 * attachment_ids (comma separated), cost_info_id, lang, app_version_code. Reply: work_order [the new work order,
 * with its work_order_id and work_order_no]; vehicle_extra_info (optional, as in getAllWorkOrderList).</li>
 * <li>{@code updateWorkOrder}: the same parameters, with the work_order_id of the work order. Reply: the same.</li>
 * <li>{@code startStopWorkOrderTime}: vehicle_id, work_order_id, status ("START" starts the stopwatch at the
 * server's time; "STOP" stops it and adds the running interval to time_json), lang. Reply: work_order [the work
 * order with its stopwatch_status, stopwatch_start_time, time_json and total_time_to_complete].</li>
 * <li>{@code createWorkOrderStopWatchLap}: vehicle_id, work_order_id, lang: while the stopwatch runs, ends the
 * running interval as a lap of time_json and starts the next one now. Reply: as startStopWorkOrderTime.</li>
 * <li>{@code removeLapTime}: vehicle_id, work_order_id, wo_time_id (the lap to remove), lang. Reply: as
 * startStopWorkOrderTime.</li>
 * <li>{@code completeWorkOrder}: as the dashboard sends it: work_order_id, vehicle_id, start_time and
 * compilation_time (local "MMM dd, yyyy, hh:mm a"), next_start_date_for_new_work_order ("MMM dd, yyyy" of the next
 * work order of a recurring one, else empty), cost_info_id, app_version_code, and empty reminder_id,
 * next_reminder_date, next_reminder_odometer, inspection_id, fiexd_issues_date, issues_notes, name,
 * issues_electronic_signature, clear_for_use, mark_issues_resolved, inspection_status. Reply: work_order
 * (optional, the completed work order).</li>
 * <li>{@code completReminder} (the linked reminder, once the work order is completed): reminder_id, vehicle_id,
 * next_reminder_date ("MMM dd, yyyy" or empty), next_reminder_odometer (or empty), lang. Reply: reminder (optional,
 * [the reminder as JsonParser#getReminder reads it]), vehicle_extra_info (optional).</li>
 * <li>{@code inspectionIssuesResolved} (the linked inspection, once the work order is completed): vehicle_id,
 * inspection_id, issues_checkbox ("1"), fiexd_issues_date, issues_notes, name, issues_electronic_signature,
 * clear_for_use and mark_issues_resolved ("1"/"0"), inspection_status (when one of them is "1"), lang. Reply:
 * inspection (optional, [the inspection as JsonParser#getInspection reads it]).</li>
 * <li>{@code deleteWorkOrder}: as WorkOrderList sends it: vehicle_id, work_order_id, delete_linked_service
 * ("1" to delete the linked service record too, else "0"). Reply: status 200 or 5013 (already deleted).</li>
 * <li>{@code getInventoryPartsInfo}: vehicle_id, last_updated_date. Reply: inventory_parts, as for ServiceDetail.</li>
 * </ul>
 * Without a connection, adds, edits and deletes are kept on the device (NOT_SYNCED / DELETED) for the sync
 * engine when the plan allows offline work; the stopwatch, completion and inventory parts need the server.
 */
public class WorkOrderDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = WorkOrderDetail.class.getName();
    private static final String STOPWATCH_START = "START";
    private static final String STOPWATCH_STOP = "STOP";
    private static final String DATE_TIME_FORMAT = "MMM dd, yyyy, hh:mm a";
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd hh:mm:ss a ZZZZZ";

    private ActivityMode activityMode;
    private long id;
    private String workOrderTitle = "";
    private long reminderId = -1;
    private long inspectionId = -1;
    private String additionalList = "";
    private boolean isFaultCode;
    private boolean isFinish;
    private boolean isActivityRunning;
    private boolean isInventoryLoading;
    private boolean isPartsChanged;
    private boolean isTabBarExpanded;

    private Vehicle vehicle;
    private WorkOrder workOrder, originalWorkOrder;
    private ActivityIndicator activityIndicator;
    private RequestMaker requestMaker;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ExecutorService executorService;
    private Intent intent;
    private final Handler stopwatchHandler = new Handler(Looper.getMainLooper());
    private Runnable stopwatchRunnable;
    private Dialog mPickerDialog;

    private final List<AssignTo> assignToList = new ArrayList<>();
    private final LinkedHashSet<InventoryPartsDetails> usedInventoryPartDetail = new LinkedHashSet<>();
    private final HashSet<InventoryPartsDetails> unusedInventory = new HashSet<>();
    private final List<InventoryPartsInfo> inventoryPartsInfoListFromDataBase = new ArrayList<>();
    private final List<WorkOrderTimerData> timerList = new ArrayList<>();
    private TimerAdapter timerAdapter;

    //Views
    private RelativeLayout rltTabBar;
    private RelativeLayout.LayoutParams tabBarParams;
    private TextView txtRecordTitle, txtVehicleName, txtWorkOrderNumber, txtAdditionalDetails, txtPartsTotal,
            txtAddParts, txtStopwatchTime, txtTotalTimeValue;
    private ImageButton imgBtnBackToRecordList, imgBtnEditRecord;
    private Button btnSaveRecord, btnCancelEditedRecord, btnStartStop, btnLap;
    private TextInputLayout tILOdometer;
    private EditText edTxtWorkOrderTitle, edTxtPriority, edTxtStatus, edTxtAssignedTo, edTxtStartDate, edTxtOdometer, edTxtNotes;
    private LinearLayout lltStopwatch, lltTimerList, lltParts;
    private String displayedTitle = "", displayedOdometer = "", displayedNotes = "";

    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> itemList, int totalCount) {
            if (itemList.size() > 0) {
                vehicle = itemList.get(0);
                for (CustomSections customSections : vehicle.getCustomSectionList()) {
                    TabItem tabItem = new TabItem(R.drawable.ic_schedule, customSections.sectionName, R.drawable.ic_schedule_state, Color.parseColor("#CD2D2D"), Color.parseColor("#4F4F4F"));
                    tabItem.setSectionId(customSections.sectionId);
                    tabGridAdapter.setRuntimeTab(tabItem);
                }
                txtVehicleName.setText(vehicle.getDisplayName());
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();
                loadAssignToList();
                loadRecords();
                getAssignedTo();
                loadInventoriesInfo();
            } else {
                finish();
            }
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };

    OnDataListCallBack<WorkOrder> workOrderOnDataListCallBack = new OnDataListCallBack<WorkOrder>() {
        @Override
        public void onItemListLoad(List<WorkOrder> itemList, int totalCount) {
            if (totalCount != -1) {
                return;
            }
            if (itemList.isEmpty()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.workorder_not_found), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            workOrder = itemList.get(0);
            id = workOrder.getLocalId();
            for (AssignTo assignTo : workOrder.getAssignedTo()) {
                assignTo.setSelected(true);
            }
            if (activityMode == ActivityMode.ADD) {
                workOrder.setTitle(workOrderTitle);
                workOrder.setReminderId(reminderId);
                workOrder.setInspectionId(inspectionId);
                if (!TextUtils.isEmpty(additionalList)) {
                    workOrder.setAdditionalDetails(new ArrayList<>(Arrays.asList(additionalList.split(","))));
                }
                workOrder.setStrIssueDate(new Date());
                workOrder.setStrStartDate(new Date());
                workOrder.setOdometer(vehicle.getOdometer());
                workOrder.setAssignedTo(parseAssignTo(sessionManager.getDefaultAssignedTo()));
            }
            try {
                originalWorkOrder = workOrder.deepCopy();
            } catch (CopyException e) {
                e.printStackTrace();
            }
            setDataOnView();
        }
    };

    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {
        }

        @Override
        public void onResponse(String requestName, String response, Map<String, Object> params) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (requestName.equalsIgnoreCase("addWorkOrder")) {
                    parseAddRecord(jsonObject);
                } else if (requestName.equalsIgnoreCase("updateWorkOrder")) {
                    parseUpdateRecord(jsonObject);
                } else if (requestName.equalsIgnoreCase("startStopWorkOrderTime")
                        || requestName.equalsIgnoreCase("createWorkOrderStopWatchLap")
                        || requestName.equalsIgnoreCase("removeLapTime")) {
                    parseStopwatchReply(jsonObject);
                } else if (requestName.equalsIgnoreCase("completeWorkOrder")) {
                    parseCompleteWorkOrder(jsonObject);
                } else if (requestName.equalsIgnoreCase("completReminder")) {
                    parseCompleteReminder(jsonObject);
                } else if (requestName.equalsIgnoreCase("inspectionIssuesResolved")) {
                    parseInspectionResolve(jsonObject);
                } else if (requestName.equalsIgnoreCase("getAssignedTo")) {
                    parseGetAssignedTo(jsonObject);
                } else if (requestName.equalsIgnoreCase("getInventoryPartsInfo")) {
                    parseGetAllParts(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                activityIndicator.dismissWithMessage(R.string.fail);
            }
        }

        @Override
        public void onError(String requestName, Exception e, Map<String, Object> params) {
            activityIndicator.dismiss();
            if (requestName.equalsIgnoreCase("getInventoryPartsInfo")) {
                isInventoryLoading = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order_detail);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        requestMaker = RequestMaker.getInstance();
        activityIndicator = new ActivityIndicator(this);
        executorService = Executors.newSingleThreadExecutor();

        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                activityMode = (ActivityMode) bundle.get("KEY_ACTIVITY_MODE");
                id = bundle.getLong("KEY_LOCAL_ID");
                workOrderTitle = bundle.getString("KEY_SERVICE_TITLE", "");
                reminderId = bundle.getLong("KEY_REMINDER_ID", -1);
                if (bundle.getBoolean("KEY_INSPECTION")) {
                    inspectionId = bundle.getLong("KEY_INSPECTION_ID", -1);
                    additionalList = bundle.getString("KEY_ADDITIONAL_LIST", "");
                }
                isFaultCode = bundle.getBoolean("KEY_IS_FAULT_CODE");
            }
        } else {
            id = savedInstanceState.getLong("KEY_LOCAL_ID");
            activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
            workOrder = (WorkOrder) savedInstanceState.get("KEY_WORK_ORDER");
            originalWorkOrder = (WorkOrder) savedInstanceState.get("KEY_WORK_ORDER_COPY");
            vehicle = (Vehicle) savedInstanceState.get("KEY_VEHICLE");
            reminderId = savedInstanceState.getLong("KEY_REMINDER_ID", -1);
            inspectionId = savedInstanceState.getLong("KEY_INSPECTION_ID", -1);
            isFaultCode = savedInstanceState.getBoolean("KEY_IS_FAULT_CODE");
            isPartsChanged = savedInstanceState.getBoolean("KEY_IS_PARTS_CHANGED");
        }
        if (activityMode == null) {
            activityMode = ActivityMode.VIEW;
        }

        initTabBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinish && activityMode == ActivityMode.ADD) {
            finish();
        }
        isActivityRunning = true;

        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);

        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        } else {
            txtVehicleName.setText(vehicle.getDisplayName());
            loadAssignToList();
            loadRecords();
        }
        recordScreenView();

        int badgeCount = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (badgeCount > 0) {
            BadgeUtils.setBadge(this, badgeCount);
        } else {
            BadgeUtils.clearBadge(this);
        }
    }

    @Override
    public void recordScreenView() {
        String screenName = getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        WorkOrderProvider.removeProviderCallBack(workOrderOnDataListCallBack);
        stopwatchHandler.removeCallbacksAndMessages(null);
        // A reply that comes while another screen listens is not read here
        isInventoryLoading = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityRunning = false;
        hideSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestMaker.removeRequestListener(onRequestListener);
        executorService.shutdown();
        InventoryProvider.clearWorkOrder();
        if (activityIndicator.isShowing()) {
            activityIndicator.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (workOrder != null && activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
        outState.putLong("KEY_LOCAL_ID", id);
        outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
        outState.putSerializable("KEY_WORK_ORDER", workOrder);
        outState.putSerializable("KEY_WORK_ORDER_COPY", originalWorkOrder);
        outState.putSerializable("KEY_VEHICLE", vehicle);
        outState.putLong("KEY_REMINDER_ID", reminderId);
        outState.putLong("KEY_INSPECTION_ID", inspectionId);
        outState.putBoolean("KEY_IS_FAULT_CODE", isFaultCode);
        outState.putBoolean("KEY_IS_PARTS_CHANGED", isPartsChanged);
    }

    private void loadRecords() {
        if (workOrder == null) {
            WorkOrderProvider.setProviderCallBack(workOrderOnDataListCallBack);
            if (activityMode == ActivityMode.ADD) {
                WorkOrderProvider.insertAsync(-1, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(),
                        FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis());
            } else if (id > 0) {
                WorkOrderProvider.getRecordById(id, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId());
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.workorder_not_found), Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            if (activityMode != ActivityMode.VIEW) {
                applyChanges();
            }
            setDataOnView();
        }

        String unit = vehicle.getDistanceUnit().name;
        if (unit.equalsIgnoreCase("Hours")) {
            tILOdometer.setHint(unit);
        }
    }

    @Override
    public void initView() {
        txtRecordTitle = findViewById(R.id.txtRecordTitle);
        txtVehicleName = findViewById(R.id.txtVehicleName);
        imgBtnBackToRecordList = findViewById(R.id.imgBtnBackToRecordList);
        imgBtnEditRecord = findViewById(R.id.imgBtnEditRecord);
        btnSaveRecord = findViewById(R.id.btnSaveRecord);
        btnCancelEditedRecord = findViewById(R.id.btnCancelEditedRecord);

        txtWorkOrderNumber = findViewById(R.id.txtWorkOrderNumber);
        edTxtWorkOrderTitle = findViewById(R.id.edTxtWorkOrderTitle);
        edTxtPriority = findViewById(R.id.edTxtPriority);
        edTxtStatus = findViewById(R.id.edTxtStatus);
        edTxtAssignedTo = findViewById(R.id.edTxtAssignedTo);
        edTxtStartDate = findViewById(R.id.edTxtStartDate);
        tILOdometer = findViewById(R.id.tILOdometer);
        edTxtOdometer = findViewById(R.id.edTxtOdometer);
        edTxtNotes = findViewById(R.id.edTxtNotes);
        txtAdditionalDetails = findViewById(R.id.txtAdditionalDetails);

        lltStopwatch = findViewById(R.id.lltStopwatch);
        txtStopwatchTime = findViewById(R.id.txtStopwatchTime);
        btnStartStop = findViewById(R.id.btnStartStop);
        btnLap = findViewById(R.id.btnLap);
        lltTimerList = findViewById(R.id.lltTimerList);
        txtTotalTimeValue = findViewById(R.id.txtTotalTimeValue);

        txtAddParts = findViewById(R.id.txtAddParts);
        lltParts = findViewById(R.id.lltParts);
        txtPartsTotal = findViewById(R.id.txtPartsTotal);

        //Custom Font
        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(typeface);
        txtVehicleName.setTypeface(typeface);
        btnSaveRecord.setTypeface(typeface);
        btnCancelEditedRecord.setTypeface(typeface);
        txtWorkOrderNumber.setTypeface(typeface);
        edTxtWorkOrderTitle.setTypeface(typeface);
        edTxtPriority.setTypeface(typeface);
        edTxtStatus.setTypeface(typeface);
        edTxtAssignedTo.setTypeface(typeface);
        edTxtStartDate.setTypeface(typeface);
        edTxtOdometer.setTypeface(typeface);
        edTxtNotes.setTypeface(typeface);
        txtAdditionalDetails.setTypeface(typeface);
        txtStopwatchTime.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));
        btnStartStop.setTypeface(typeface);
        btnLap.setTypeface(typeface);
        txtTotalTimeValue.setTypeface(typeface);
        txtAddParts.setTypeface(typeface);
        txtPartsTotal.setTypeface(typeface);

        //Pickers are not typed into
        edTxtPriority.setInputType(InputType.TYPE_NULL);
        edTxtStatus.setInputType(InputType.TYPE_NULL);
        edTxtAssignedTo.setInputType(InputType.TYPE_NULL);
        edTxtStartDate.setInputType(InputType.TYPE_NULL);

        imgBtnBackToRecordList.setOnClickListener(this);
        imgBtnEditRecord.setOnClickListener(this);
        btnSaveRecord.setOnClickListener(this);
        btnCancelEditedRecord.setOnClickListener(this);
        edTxtWorkOrderTitle.setOnClickListener(this);
        edTxtPriority.setOnClickListener(this);
        edTxtStatus.setOnClickListener(this);
        edTxtAssignedTo.setOnClickListener(this);
        edTxtStartDate.setOnClickListener(this);
        edTxtOdometer.setOnClickListener(this);
        edTxtNotes.setOnClickListener(this);
        btnStartStop.setOnClickListener(this);
        btnLap.setOnClickListener(this);
        txtAddParts.setOnClickListener(this);

        timerAdapter = new TimerAdapter(this, timerList);

        txtRecordTitle.setText(getResources().getString(R.string.str_work_rder));
    }

    @Override
    public void setDataOnView() {
        if (workOrder == null || vehicle == null) {
            return;
        }
        if (workOrder.getWorkOrderNumber() > 0) {
            txtWorkOrderNumber.setText(String.format("%s %s", getResources().getString(R.string.workorder_number), workOrder.getWorkOrderNumber()));
            txtWorkOrderNumber.setVisibility(View.VISIBLE);
        } else {
            txtWorkOrderNumber.setVisibility(View.GONE);
        }
        displayedTitle = workOrder.getTitle() == null ? "" : workOrder.getTitle();
        edTxtWorkOrderTitle.setText(displayedTitle);
        edTxtPriority.setText(workOrder.getPriorityLevelValue().getValue());
        edTxtStatus.setText(getStatusText(workOrder));
        edTxtAssignedTo.setText(getAssignedToText(workOrder.getAssignedTo()));
        edTxtStartDate.setText(DateUtility.formatDate(DATE_TIME_FORMAT, workOrder.getStrStartDate()));
        displayedOdometer = formatter.removeGrouping(formatter.formatToDecimal(workOrder.getOdometer(), ""));
        edTxtOdometer.setText(displayedOdometer);
        displayedNotes = workOrder.getNotes();
        edTxtNotes.setText(displayedNotes);

        if (workOrder.getAdditionalDetails().isEmpty()) {
            txtAdditionalDetails.setVisibility(View.GONE);
        } else {
            txtAdditionalDetails.setText(TextUtils.join("\n", workOrder.getAdditionalDetails()));
            txtAdditionalDetails.setVisibility(View.VISIBLE);
        }

        usedInventoryPartDetail.clear();
        if (workOrder.inventoryParts == null) {
            workOrder.inventoryParts = new ServiceInventoryPartsDetails();
        }
        for (InventoryParts inventoryParts : workOrder.inventoryParts.inventories) {
            InventoryPartsDetails inventoryPartsDetails = new InventoryPartsDetails();
            inventoryPartsDetails.setInventoryId(String.valueOf(inventoryParts.inventoryId));
            inventoryPartsDetails.setCurrentQuantity(inventoryParts.noOfUnit);
            inventoryPartsDetails.setUsedQuantity(inventoryParts.noOfUnit);
            inventoryPartsDetails.setBrandName(inventoryParts.inventoryBrandName);
            inventoryPartsDetails.setPartName(inventoryParts.inventoryPartName);
            inventoryPartsDetails.setPartNumber(inventoryParts.inventoryPartNumber);
            inventoryPartsDetails.setPricePerUnit(inventoryParts.inventoryPerUnitPrice);
            inventoryPartsDetails.setSelected(true);
            usedInventoryPartDetail.add(inventoryPartsDetails);
        }
        isPartsChanged = false;
        inventoryPartsInfoListFromDataBase.clear();
        inventoryShow();
        showStopwatch();
        manageActivityMode();
    }

    private void manageActivityMode() {
        switch (activityMode) {
            case ADD:
                makeViewEditable();
                break;
            case EDIT:
                if (hasEditPermission(vehicle)) {
                    makeViewEditable();
                } else {
                    activityMode = ActivityMode.VIEW;
                    makeViewNonEditable();
                }
                break;
            case VIEW:
                makeViewNonEditable();
                break;
        }
    }

    private void makeViewEditable() {
        imgBtnBackToRecordList.setVisibility(View.GONE);
        btnCancelEditedRecord.setVisibility(View.VISIBLE);
        imgBtnEditRecord.setVisibility(View.GONE);
        btnSaveRecord.setVisibility(View.VISIBLE);
        for (EditText editText : new EditText[]{edTxtWorkOrderTitle, edTxtOdometer, edTxtNotes}) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setBackgroundResource(R.drawable.bg_edit_text_editable);
        }
        for (EditText editText : new EditText[]{edTxtPriority, edTxtStatus, edTxtAssignedTo, edTxtStartDate}) {
            editText.setBackgroundResource(R.drawable.bg_edit_text_editable);
        }
    }

    private void makeViewNonEditable() {
        imgBtnBackToRecordList.setVisibility(View.VISIBLE);
        btnCancelEditedRecord.setVisibility(View.GONE);
        imgBtnEditRecord.setVisibility(View.VISIBLE);
        btnSaveRecord.setVisibility(View.GONE);
        for (EditText editText : new EditText[]{edTxtWorkOrderTitle, edTxtOdometer, edTxtNotes}) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
        }
        for (EditText editText : new EditText[]{edTxtPriority, edTxtStatus, edTxtAssignedTo, edTxtStartDate}) {
            editText.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
        }
        edTxtWorkOrderTitle.setError(null);
    }

    /**
     * Switches from VIEW to EDIT when a field is touched.
     *
     * @return true when the screen can be edited
     */
    private boolean editMode() {
        if (activityMode == ActivityMode.VIEW) {
            if (!hasEditPermission(vehicle)) {
                return false;
            }
            activityMode = ActivityMode.EDIT;
            manageActivityMode();
        }
        return true;
    }

    /**
     * Copies the typed values into the work order (the pickers set theirs when a value is picked).
     */
    private void applyChanges() {
        String title = edTxtWorkOrderTitle.getText().toString().trim();
        if (!title.equals(displayedTitle.trim())) {
            workOrder.setTitle(title);
        }
        String odometer = edTxtOdometer.getText().toString();
        if (!odometer.equals(displayedOdometer)) {
            workOrder.setOdometer(parseDoubleWithDefault(formatter.removeGrouping(odometer), 0));
        }
        String notes = edTxtNotes.getText().toString().trim();
        if (!notes.equals(displayedNotes.trim())) {
            workOrder.setNotes(notes);
        }

        if (isPartsChanged) {
            List<InventoryParts> inventoryPartsList = new ArrayList<>();
            double partsCost = 0;
            for (InventoryPartsDetails details : usedInventoryPartDetail) {
                partsCost += details.pricePerUnit();
                inventoryPartsList.add(new InventoryParts(
                        Long.parseLong(details.getInventoryId()),
                        details.currentQuantity,
                        details.getBrandName(),
                        details.getPartName(),
                        details.getPartNumber(),
                        details.pricePerUnit(),
                        details.getPricePerUnit()));
            }
            ServiceInventoryPartsDetails parts = workOrder.inventoryParts;
            parts.inventories = inventoryPartsList;
            parts.inventoryPartsCost = partsCost;
            parts.inventory_total_parts_cost = parts.other_manually_total_cost + parts.other_parts_cost + partsCost;
            parts.totalCost = parts.inventory_total_parts_cost + parts.labor + parts.tax + parts.other_cost;
        }
    }

    private boolean isAnyChanges() {
        if (workOrder == null || originalWorkOrder == null) {
            return false;
        }
        return !originalWorkOrder.getJsonObject().toString().equals(workOrder.getJsonObject().toString());
    }

    private double parseDoubleWithDefault(String value, double defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnBackToRecordList:
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
                break;

            case R.id.imgBtnEditRecord:
                dismissKeyBoard();
                showPopupMenu(view);
                break;

            case R.id.btnSaveRecord:
                hideSoftKeyboard(this);
                if (workOrder == null) {
                    break;
                }
                applyChanges();
                if (activityMode == ActivityMode.ADD || isAnyChanges()) {
                    saveRecordOnlineOrOffline(null);
                } else {
                    activityMode = ActivityMode.VIEW;
                    manageActivityMode();
                }
                break;

            case R.id.btnCancelEditedRecord:
                hideSoftKeyboard(this);
                if (workOrder == null) {
                    getOnBackPressedDispatcher().onBackPressed();
                    break;
                }
                applyChanges();
                if (isAnyChanges()) {
                    showAlertForNavigate();
                } else if (activityMode == ActivityMode.ADD) {
                    getOnBackPressedDispatcher().onBackPressed();
                    overridePendingTransition(0, 0);
                } else {
                    activityMode = ActivityMode.VIEW;
                    manageActivityMode();
                }
                break;

            case R.id.edTxtWorkOrderTitle:
            case R.id.edTxtOdometer:
            case R.id.edTxtNotes:
                if (activityMode == ActivityMode.VIEW && editMode()) {
                    EditText editText = (EditText) view;
                    editText.requestFocus();
                    editText.setSelection(editText.getText().toString().length());
                    showKeyBoard();
                }
                break;

            case R.id.edTxtPriority:
                if (workOrder != null && editMode()) {
                    List<String> priorities = new ArrayList<>();
                    for (WorkOrderPriorityType priorityType : WorkOrderPriorityType.values()) {
                        priorities.add(priorityType.getValue());
                    }
                    openItemPickerDialog(workOrder.getPriorityLevelValue().getValue(),
                            getResources().getString(R.string.workorder_priority), priorities, position -> {
                                workOrder.setPriorityLevelValue(WorkOrderPriorityType.values()[position]);
                                edTxtPriority.setText(workOrder.getPriorityLevelValue().getValue());
                            });
                }
                break;

            case R.id.edTxtStatus:
                if (workOrder != null && editMode()) {
                    final List<WorkOrderStatus> statuses = Arrays.asList(WorkOrderStatus.OPEN, WorkOrderStatus.ON_HOLD,
                            WorkOrderStatus.IN_PROGRESS, WorkOrderStatus.CUSTOM_STATUS);
                    List<String> values = new ArrayList<>();
                    for (WorkOrderStatus status : statuses) {
                        values.add(status.getValue());
                    }
                    openItemPickerDialog(workOrder.getStatus().getValue(), getResources().getString(R.string.select_status),
                            values, position -> {
                                WorkOrderStatus status = statuses.get(position);
                                if (status == WorkOrderStatus.CUSTOM_STATUS) {
                                    openCustomStatusDialog();
                                } else {
                                    workOrder.setStatus(status);
                                    workOrder.setWorkOrderStatusValue("");
                                    edTxtStatus.setText(getStatusText(workOrder));
                                }
                            });
                }
                break;

            case R.id.edTxtAssignedTo:
                if (workOrder != null && editMode()) {
                    openAssignToDialog();
                }
                break;

            case R.id.edTxtStartDate:
                if (workOrder != null && editMode()) {
                    showDateTimePicker(workOrder.getStrStartDate(), date -> {
                        workOrder.setStrStartDate(date);
                        edTxtStartDate.setText(DateUtility.formatDate(DATE_TIME_FORMAT, date));
                    });
                }
                break;

            case R.id.txtAddParts:
                hideSoftKeyboard(this);
                openAddInventoryDialog();
                break;

            case R.id.btnStartStop:
                startStopStopwatch();
                break;

            case R.id.btnLap:
                takeLap();
                break;
        }
    }

    private void showAlertForNavigate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert)
                .setMessage(R.string.do_u_want)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    saveRecordOnlineOrOffline(null);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                    if (activityMode == ActivityMode.ADD) {
                        getOnBackPressedDispatcher().onBackPressed();
                        overridePendingTransition(0, 0);
                    } else {
                        try {
                            workOrder = originalWorkOrder.deepCopy();
                        } catch (CopyException e) {
                            e.printStackTrace();
                        }
                        activityMode = ActivityMode.VIEW;
                        setDataOnView();
                    }
                });
        builder.create().show();
    }

    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_work_order_detail, popupMenu.getMenu());
        boolean isSaved = workOrder != null && workOrder.getCloudId() != -1;
        popupMenu.getMenu().findItem(R.id.itemMarkComplete).setVisible(isSaved && workOrder.getStatus() != WorkOrderStatus.COMPLETED);
        popupMenu.getMenu().findItem(R.id.itemWorkOrderReport).setVisible(isSaved);
        popupMenu.setOnMenuItemClickListener((MenuItem menuItem) -> {
            popupMenu.dismiss();
            if (workOrder == null) {
                return false;
            }
            switch (menuItem.getItemId()) {
                case R.id.itemEdit:
                    if (hasEditPermission(vehicle)) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                    break;
                case R.id.itemMarkComplete:
                    openMarkCompleteDialog();
                    break;
                case R.id.itemEmail:
                    emailRecordDialog(workOrder, RecordType.WORK_ORDER, vehicle, activityIndicator);
                    break;
                case R.id.itemWorkOrderReport:
                    if (BaseApplication.networkUtility.isNetworkConnected()) {
                        Intent reportIntent = new Intent(getApplicationContext(), ReportGenerator.class);
                        reportIntent.putExtra("KEY_REPORT_TYPE", ReportGenerator.WORK_REPORT);
                        reportIntent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                        reportIntent.putExtra("KEY_INSPECTION_ID", String.valueOf(workOrder.getCloudId()));
                        reportIntent.putExtra("INSPECTION_FORM_NAME", workOrder.getTitle());
                        startActivity(reportIntent);
                    } else {
                        showAlertMessage(R.string.alert, R.string.you_cant_use);
                    }
                    break;
                case R.id.itemDelete:
                    deleteRecord();
                    break;
            }
            return false;
        });
        popupMenu.show();
    }

    /// *********************************************************************************************
    ///                                           Pickers
    /// *********************************************************************************************

    /**
     * Called with the position picked in a list.
     */
    private interface OnPicked {
        void onPicked(int position);
    }

    /**
     * Called with the date and time picked.
     */
    private interface OnDatePicked {
        void onPicked(Date date);
    }

    private void openItemPickerDialog(String previousVal, String label, final List<String> values, final OnPicked onPicked) {
        if (mPickerDialog != null) {
            return;
        }
        mPickerDialog = new Dialog(this, R.style.datePickerDialogTheme);
        mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPickerDialog.setContentView(R.layout.my_spiner_dialog_layout);
        Window window = mPickerDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mPickerDialog.setCancelable(true);

        TextView txtSpinnerTitle = mPickerDialog.findViewById(R.id.txtSpinnerTitle);
        ImageView imgClose = mPickerDialog.findViewById(R.id.imgClose);
        txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
        txtSpinnerTitle.setText(label);
        txtSpinnerTitle.setVisibility(View.VISIBLE);

        ListView listView = mPickerDialog.findViewById(R.id.listViewSpinner);
        final PickerAdapter dataAdapter = new PickerAdapter(this, previousVal, values);
        listView.setAdapter(dataAdapter);
        listView.setSelection(dataAdapter.getSelectedIndex());
        listView.setOnItemClickListener((parent, view, position, itemId) -> {
            mPickerDialog.dismiss();
            onPicked.onPicked(position);
        });
        imgClose.setOnClickListener(v -> mPickerDialog.dismiss());
        mPickerDialog.setOnDismissListener(dialog -> mPickerDialog = null);
        mPickerDialog.show();
    }

    private void openCustomStatusDialog() {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setText(workOrder.getStatus() == WorkOrderStatus.CUSTOM_STATUS ? workOrder.getWorkOrderStatusValue() : "");
        new AlertDialog.Builder(this)
                .setTitle(R.string.CustomStatus)
                .setView(editText)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String text = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        workOrder.setStatus(WorkOrderStatus.CUSTOM_STATUS);
                        workOrder.setWorkOrderStatusValue(text);
                        edTxtStatus.setText(getStatusText(workOrder));
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void openAssignToDialog() {
        if (assignToList.isEmpty()) {
            showAlertMessage(R.string.alert, R.string.workorder_no_assignees);
            return;
        }
        final String[] names = new String[assignToList.size()];
        final boolean[] checked = new boolean[assignToList.size()];
        for (int i = 0; i < assignToList.size(); i++) {
            AssignTo assignTo = assignToList.get(i);
            names[i] = getAssignToName(assignTo);
            for (AssignTo assigned : workOrder.getAssignedTo()) {
                if (assigned.getUserId() == assignTo.getUserId()) {
                    checked[i] = true;
                    break;
                }
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.workorder_assigned_to)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    List<AssignTo> assigned = new ArrayList<>();
                    for (int i = 0; i < assignToList.size(); i++) {
                        if (checked[i]) {
                            AssignTo assignTo = assignToList.get(i);
                            AssignTo copy = new AssignTo(assignTo.getEmailId(), assignTo.getUserId(), assignTo.getFirstName(),
                                    assignTo.getLastName(), vehicle.getVehicleId());
                            copy.setSelected(true);
                            assigned.add(copy);
                        }
                    }
                    workOrder.setAssignedTo(assigned);
                    edTxtAssignedTo.setText(getAssignedToText(assigned));
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showDateTimePicker(Date current, final OnDatePicked onDatePicked) {
        final Calendar calendar = Calendar.getInstance();
        if (current != null) {
            calendar.setTime(current);
        }
        new DatePickerDialog(this, R.style.datePickerDialogTheme, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            new TimePickerDialog(this, (timePicker, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                onDatePicked.onPicked(calendar.getTime());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private String getStatusText(WorkOrder workOrder) {
        if (workOrder.getStatus() == WorkOrderStatus.CUSTOM_STATUS && !TextUtils.isEmpty(workOrder.getWorkOrderStatusValue())) {
            return workOrder.getWorkOrderStatusValue();
        }
        return workOrder.getStatus().getValue();
    }

    private String getAssignToName(AssignTo assignTo) {
        String name = ((assignTo.getFirstName() == null ? "" : assignTo.getFirstName()) + " "
                + (assignTo.getLastName() == null ? "" : assignTo.getLastName())).trim();
        return TextUtils.isEmpty(name) ? assignTo.getEmailId() : name;
    }

    private String getAssignedToText(List<AssignTo> assignedList) {
        if (assignedList.isEmpty()) {
            return "";
        } else if (assignedList.size() == 1) {
            return getAssignToName(assignedList.get(0));
        }
        return assignedList.size() + " " + getResources().getString(R.string.users);
    }

    /// *********************************************************************************************
    ///                                           Assigned to
    /// *********************************************************************************************

    /**
     * Reads the users of the vehicle's assignedTo list (getAssignedTo, kept on the vehicle).
     */
    private void loadAssignToList() {
        assignToList.clear();
        assignToList.addAll(parseAssignTo(vehicle.getAssignTo()));
    }

    /**
     * @param jsonArrayString [{uID, email, fName, lName}]
     * @return the users, selected
     */
    private List<AssignTo> parseAssignTo(String jsonArrayString) {
        List<AssignTo> list = new ArrayList<>();
        if (TextUtils.isEmpty(jsonArrayString)) {
            return list;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                AssignTo assignTo = new AssignTo(jo.optString("email", ""), jo.optLong("uID", -1), jo.optString("fName", ""),
                        jo.optString("lName", ""), vehicle.getVehicleId());
                assignTo.setSelected(true);
                list.add(assignTo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void getAssignedTo() {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            requestMaker.postRequest("getAssignedTo", RequestMaker.ResponseType.JSON, null, params, null);
        }
    }

    private void parseGetAssignedTo(JSONObject jsonObject) {
        JSONArray assignedTo = jsonObject.optJSONArray("assignedTo");
        JSONArray defaultAssignedTo = jsonObject.optJSONArray("defaultAssignedTo");
        // The list's request may answer before this screen has its vehicle
        if (jsonObject.optInt("status_code", 200) != 200 || assignedTo == null || vehicle == null) {
            return;
        }
        sessionManager.setDefaultAssignedTo(defaultAssignedTo != null && defaultAssignedTo.length() > 0 ? String.valueOf(defaultAssignedTo) : "");
        VehicleProvider.update(vehicle.getVehicleId(), String.valueOf(assignedTo));
        vehicle.setAssignTo(String.valueOf(assignedTo));
        loadAssignToList();
    }

    /// *********************************************************************************************
    ///                                           save record operation
    /// *********************************************************************************************

    @Override
    public void saveRecordOnlineOrOffline(Intent intent) {
        this.intent = intent;
        if (workOrder == null) {
            return;
        }
        applyChanges();
        if (TextUtils.isEmpty(workOrder.getTitle())) {
            edTxtWorkOrderTitle.setError(getResources().getString(R.string.title_required));
            return;
        }
        if (activityMode == ActivityMode.ADD) {
            if (!sessionManager.getWorkOrderManagement()) {
                showAlertMessage(getString(R.string.alert), getString(R.string.issues_contact_support));
                return;
            }
            // Check for maximum allowed record count
            VehicleProvider.totalRecords(sessionManager.getUserId(), totalRecords -> {
                int totalCount = (int) totalRecords.get("TOTAL_RECORD_COUNT");
                if (totalCount < sessionManager.getAllowedRecordCount()) {
                    if (hasAddPermission(vehicle)) {
                        saveRecord();
                    }
                } else {
                    upgradeAccount();
                }
            });
        } else if (hasEditPermission(vehicle)) {
            saveRecord();
        }
    }

    private void saveRecord() {
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            saveRecordOnline();
        } else {
            saveRecordOffline();
        }
    }

    private void saveRecordOffline() {
        if (hasOfflinePermission(vehicle)) {
            activityIndicator.show();
            WorkOrderProvider.updateByLocalId(sessionManager.getUserId(), workOrder, FileStatus.NOT_SYNCED,
                    DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                        @Override
                        public void onResult(int rowsAffected) {
                            syncEngine.triggerRefresh(2000);
                            if (activityMode == ActivityMode.ADD) {
                                notifyContentDataChanged(ActionType.ADD);
                                activityIndicator.dismiss();
                                if (intent == null) {
                                    getOnBackPressedDispatcher().onBackPressed();
                                }
                            } else {
                                notifyContentDataChanged(ActionType.UPDATE);
                                activityIndicator.dismissWithMessage(R.string.saved);
                                try {
                                    originalWorkOrder = workOrder.deepCopy();
                                } catch (CopyException e) {
                                    e.printStackTrace();
                                }
                                activityMode = ActivityMode.VIEW;
                                setDataOnView();
                            }
                            if (intent != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        }
                    });
        }
    }

    private void saveRecordOnline() {
        if (sessionManager.isOAuthTokenValid()) {
            Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("work_order_id", String.valueOf(workOrder.getCloudId()));
            params.put("title", workOrder.getTitle());
            params.put("priority_level", workOrder.getPriorityLevelValue().name());
            if (workOrder.getStatus() == WorkOrderStatus.CUSTOM_STATUS && !TextUtils.isEmpty(workOrder.getWorkOrderStatusValue())) {
                params.put("status", workOrder.getWorkOrderStatusValue());
            } else {
                params.put("status", workOrder.getStatus().name());
            }
            params.put("assigned_to", getAssignedToJson(workOrder.getAssignedTo()).toString());
            params.put("issue_date", DateUtility.formatDate(SERVER_DATE_FORMAT, workOrder.getStrIssueDate()));
            params.put("start_date", DateUtility.formatDate(SERVER_DATE_FORMAT, workOrder.getStrStartDate()));
            params.put("odometer", String.valueOf(workOrder.getOdometer()));
            params.put("notes", workOrder.getNotes());
            params.put("reminder_id", String.valueOf(workOrder.getReminderId()));
            params.put("inspection_id", String.valueOf(workOrder.getInspectionId()));
            params.put("additional_details", new JSONArray(workOrder.getAdditionalDetails()).toString());
            params.put("time_type", workOrder.getCompletionTimeType().name());
            params.put("inventory_data", workOrder.inventoryParts.getDictonaryValue().toString());
            params.put("custom_field_json", CustomField.getJsonObject(workOrder.getCustomFields()).toString());
            params.put("attachment_ids", workOrder.getAttachmentIds());
            params.put("cost_info_id", workOrder.getCostInfoId() == null ? "" : workOrder.getCostInfoId());
            params.put("lang", sessionManager.getDefaultLanguage());
            params.put("app_version_code", String.valueOf(BuildConfig.VERSION_CODE));
            activityIndicator.showWithMessage(R.string.saving_your_record);
            if (activityMode == ActivityMode.ADD || workOrder.getCloudId() == -1) {
                requestMaker.postRequest("addWorkOrder", RequestMaker.ResponseType.JSON, null, params, null);
            } else {
                requestMaker.postRequest("updateWorkOrder", RequestMaker.ResponseType.JSON, null, params, null);
            }
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * @return the assignees as [{uID, email, fName, lName}], the shape of a work order's assigned_to
     */
    private JSONArray getAssignedToJson(List<AssignTo> assignedList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (AssignTo assignTo : assignedList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uID", assignTo.getUserId());
                jsonObject.put("email", assignTo.getEmailId());
                jsonObject.put("fName", assignTo.getFirstName());
                jsonObject.put("lName", assignTo.getLastName());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * @return the work order of the reply's work_order array, with this screen's local id, or null
     */
    private WorkOrder getReplyWorkOrder(JSONObject jsonObject) {
        JSONArray workOrderArray = jsonObject.optJSONArray("work_order");
        if (workOrderArray == null || workOrderArray.length() == 0) {
            return null;
        }
        WorkOrder replyWorkOrder = JsonParser.getWorkOrder(workOrderArray.optJSONObject(0));
        if (replyWorkOrder != null) {
            replyWorkOrder.setLocalId(id);
        }
        return replyWorkOrder;
    }

    private void updateVehicleExtraInfo(JSONObject jsonObject) {
        JSONArray vehicleArray = jsonObject.optJSONArray("vehicle_extra_info");
        if (vehicleArray != null) {
            VehicleProvider.updateVehicleExtraInfo(vehicleArray, null);
            notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
        }
    }

    private void updateVehicleOdometer(WorkOrder savedWorkOrder) {
        if (savedWorkOrder.getOdometer() > vehicle.getOdometer()) {
            VehicleProvider.updateOdometer(vehicle.getVehicleId(), savedWorkOrder.getOdometer(), DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
            notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
        }
    }

    /**
     * Shows the alert of a reply that did not succeed.
     *
     * @return true when the reply succeeded (status 200)
     */
    private boolean checkReplyStatus(JSONObject jsonObject) {
        int statusCode = jsonObject.optInt("status_code");
        String title = jsonObject.optString("title");
        String message = jsonObject.optString("message");
        if (statusCode == 200) {
            return true;
        }
        activityIndicator.dismiss();
        if (statusCode == 5004) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        getOnBackPressedDispatcher().onBackPressed();
                    }).show();
        } else if (statusCode == 5014) {
            showAlertMessage(getResources().getString(R.string.alert), message);
        } else {
            showAlertMessage(title, message);
        }
        return false;
    }

    private void parseAddRecord(JSONObject jsonObject) {
        if (!checkReplyStatus(jsonObject)) {
            return;
        }
        final WorkOrder savedWorkOrder = getReplyWorkOrder(jsonObject);
        if (savedWorkOrder == null) {
            activityIndicator.dismissWithMessage(R.string.fail);
            return;
        }
        updateVehicleExtraInfo(jsonObject);
        WorkOrderProvider.updateByLocalId(sessionManager.getUserId(), savedWorkOrder, FileStatus.SYNCED,
                savedWorkOrder.getStrUpdatedDate().getTime(), new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int rowsAffected) {
                        activityIndicator.dismissWithMessage(R.string.saved);
                        updateVehicleOdometer(savedWorkOrder);
                        loadInventoriesInfo();
                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                notifyContentDataChanged(ActionType.ADD);
                                if (reminderId > 0 || inspectionId > 0) {
                                    // Created from a reminder or an inspection: show it among the work orders
                                    Intent listIntent = new Intent(getApplicationContext(), WorkOrderList.class);
                                    startActivity(listIntent);
                                    finish();
                                } else if (isActivityRunning) {
                                    // Back to the list, or to the dashboard for a fault code
                                    getOnBackPressedDispatcher().onBackPressed();
                                } else {
                                    isFinish = true;
                                }
                            }, 1200);
                        }
                    }
                });
    }

    private void parseUpdateRecord(JSONObject jsonObject) {
        if (!checkReplyStatus(jsonObject)) {
            return;
        }
        final WorkOrder savedWorkOrder = getReplyWorkOrder(jsonObject);
        if (savedWorkOrder == null) {
            activityIndicator.dismissWithMessage(R.string.fail);
            return;
        }
        updateVehicleExtraInfo(jsonObject);
        WorkOrderProvider.updateByLocalId(sessionManager.getUserId(), savedWorkOrder, FileStatus.SYNCED,
                savedWorkOrder.getStrUpdatedDate().getTime(), new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int rowsAffected) {
                        activityIndicator.dismissWithMessage(R.string.saved);
                        workOrder = savedWorkOrder;
                        try {
                            originalWorkOrder = workOrder.deepCopy();
                        } catch (CopyException e) {
                            e.printStackTrace();
                        }
                        activityMode = ActivityMode.VIEW;
                        setDataOnView();
                        notifyContentDataChanged(ActionType.UPDATE);
                        updateVehicleOdometer(savedWorkOrder);
                        loadInventoriesInfo();
                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    }
                });
    }

    /// *********************************************************************************************
    ///                                           Stopwatch
    /// *********************************************************************************************

    private boolean isStopwatchRunning() {
        return workOrder != null && STOPWATCH_START.equalsIgnoreCase(workOrder.getStopwatchStatus());
    }

    /**
     * Shows the stopwatch, its laps and the total time (only for a work order the server has).
     */
    private void showStopwatch() {
        stopwatchHandler.removeCallbacksAndMessages(null);
        if (workOrder.getCloudId() == -1 || activityMode == ActivityMode.ADD) {
            lltStopwatch.setVisibility(View.GONE);
            return;
        }
        lltStopwatch.setVisibility(View.VISIBLE);
        timerList.clear();
        timerList.addAll(workOrder.getWorkOrderTimerDataList());
        lltTimerList.removeAllViews();
        for (int i = 0; i < timerAdapter.getCount(); i++) {
            lltTimerList.addView(timerAdapter.getView(i, null, lltTimerList));
        }
        txtTotalTimeValue.setText(TextUtils.isEmpty(workOrder.getTotalTimeToComplete()) ? "" : workOrder.getTotalTimeToComplete());

        boolean isCompleted = workOrder.getStatus() == WorkOrderStatus.COMPLETED;
        btnStartStop.setEnabled(!isCompleted);
        if (isStopwatchRunning()) {
            btnStartStop.setText(R.string.workorder_stop);
            btnLap.setEnabled(true);
            stopwatchRunnable = new Runnable() {
                @Override
                public void run() {
                    txtStopwatchTime.setText(getElapsedTime());
                    stopwatchHandler.postDelayed(this, 1000);
                }
            };
            stopwatchHandler.post(stopwatchRunnable);
        } else {
            btnStartStop.setText(R.string.workorder_start);
            btnLap.setEnabled(false);
            txtStopwatchTime.setText(R.string.workorder_stopwatch_zero);
        }
    }

    /**
     * @return the time since the stopwatch was started, as HH:MM:SS
     */
    private String getElapsedTime() {
        long seconds = 0;
        if (!TextUtils.isEmpty(workOrder.getStopwatchStartTime())) {
            try {
                Date startTime = DateUtility.parseUtcDateTime(workOrder.getStopwatchStartTime());
                seconds = Math.max(0, (System.currentTimeMillis() - startTime.getTime()) / 1000);
            } catch (ParseException e) {
                Logger.e(TAG, "Stopwatch start time: " + workOrder.getStopwatchStartTime());
            }
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    private boolean canUseStopwatch() {
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            showAlertMessage(R.string.alert, R.string.you_cant_use);
            return false;
        }
        return hasEditPermission(vehicle) && sessionManager.isOAuthTokenValid();
    }

    private Map<String, String> getStopwatchParams() {
        Map<String, String> params = new HashMap<>();
        params.put("token", sessionManager.getOAuthToken(false));
        params.put("device_id", sessionManager.getDeviceId());
        params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
        params.put("work_order_id", String.valueOf(workOrder.getCloudId()));
        params.put("lang", sessionManager.getDefaultLanguage());
        return params;
    }

    private void startStopStopwatch() {
        if (workOrder == null || !canUseStopwatch()) {
            return;
        }
        Map<String, String> params = getStopwatchParams();
        params.put("status", isStopwatchRunning() ? STOPWATCH_STOP : STOPWATCH_START);
        activityIndicator.show();
        requestMaker.postRequest("startStopWorkOrderTime", RequestMaker.ResponseType.JSON, null, params, null);
    }

    private void takeLap() {
        if (workOrder == null || !isStopwatchRunning() || !canUseStopwatch()) {
            return;
        }
        activityIndicator.show();
        requestMaker.postRequest("createWorkOrderStopWatchLap", RequestMaker.ResponseType.JSON, null, getStopwatchParams(), null);
    }

    /**
     * Removes a lap of the stopwatch (the cross of a TimerAdapter row).
     *
     * @param position position of the lap in the list
     */
    public void removeTask(int position) {
        if (position < 0 || position >= timerList.size()) {
            return;
        }
        final WorkOrderTimerData timerData = timerList.get(position);
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert)
                .setMessage(R.string.workorder_remove_lap)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    dialog.dismiss();
                    if (canUseStopwatch()) {
                        Map<String, String> params = getStopwatchParams();
                        params.put("wo_time_id", timerData.getWorkOrderTimeId());
                        activityIndicator.show();
                        requestMaker.postRequest("removeLapTime", RequestMaker.ResponseType.JSON, null, params, null);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Reads the reply of startStopWorkOrderTime, createWorkOrderStopWatchLap and removeLapTime: keeps the work
     * order the server sent and shows its stopwatch, without losing the fields being edited.
     */
    private void parseStopwatchReply(JSONObject jsonObject) {
        if (!checkReplyStatus(jsonObject)) {
            return;
        }
        final WorkOrder replyWorkOrder = getReplyWorkOrder(jsonObject);
        if (replyWorkOrder == null) {
            activityIndicator.dismissWithMessage(R.string.fail);
            return;
        }
        WorkOrderProvider.updateByLocalId(sessionManager.getUserId(), replyWorkOrder, FileStatus.SYNCED,
                replyWorkOrder.getStrUpdatedDate().getTime(), new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int rowsAffected) {
                        activityIndicator.dismiss();
                        for (WorkOrder order : new WorkOrder[]{workOrder, originalWorkOrder}) {
                            if (order != null) {
                                order.setStopwatchStatus(replyWorkOrder.getStopwatchStatus());
                                order.setStopwatchStartTime(replyWorkOrder.getStopwatchStartTime());
                                order.setWorkOrderTimerDataList(replyWorkOrder.getWorkOrderTimerDataList());
                                order.setTotalTimeToComplete(replyWorkOrder.getTotalTimeToComplete());
                                order.setCompletionTimeType(replyWorkOrder.getCompletionTimeType());
                            }
                        }
                        showStopwatch();
                        notifyContentDataChanged(ActionType.UPDATE);
                    }
                });
    }

    /// *********************************************************************************************
    ///                                           Mark complete
    /// *********************************************************************************************

    private void openMarkCompleteDialog() {
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            showAlertMessage(R.string.alert, R.string.you_cant_use);
            return;
        }
        if (!hasEditPermission(vehicle)) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.datePickerDialogTheme1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_work_order_complete);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final TextView txtStartDateTimeValue = dialog.findViewById(R.id.txtStartDateTimeValue);
        final TextView txtCompletionValue = dialog.findViewById(R.id.txtCompletionValue);
        final TextView txtTotalTimeToCompleteValue = dialog.findViewById(R.id.txtTotalTimeToCompleteValue);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnSubmit = dialog.findViewById(R.id.btnSubmit);

        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
        txtStartDateTimeValue.setTypeface(typeface);
        txtCompletionValue.setTypeface(typeface);
        txtTotalTimeToCompleteValue.setTypeface(typeface);
        btnCancel.setTypeface(typeface);
        btnSubmit.setTypeface(typeface);

        txtStartDateTimeValue.setText(DateUtility.formatDate(DATE_TIME_FORMAT, workOrder.getStrStartDate()));
        txtCompletionValue.setText(DateUtility.formatDate(DATE_TIME_FORMAT, new Date()));
        txtTotalTimeToCompleteValue.setText(getTimeToComplete(txtStartDateTimeValue.getText().toString(), txtCompletionValue.getText().toString()));

        View.OnClickListener dateClickListener = v -> {
            TextView textView = (TextView) v;
            showDateTimePicker(DateUtility.parseDate(DATE_TIME_FORMAT, textView.getText().toString()), date -> {
                textView.setText(DateUtility.formatDate(DATE_TIME_FORMAT, date));
                txtTotalTimeToCompleteValue.setText(getTimeToComplete(txtStartDateTimeValue.getText().toString(), txtCompletionValue.getText().toString()));
            });
        };
        txtStartDateTimeValue.setOnClickListener(dateClickListener);
        txtCompletionValue.setOnClickListener(dateClickListener);

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnSubmit.setOnClickListener(v -> {
            final String startTime = txtStartDateTimeValue.getText().toString();
            final String completionTime = txtCompletionValue.getText().toString();
            if (TextUtils.isEmpty(completionTime)) {
                showAlertMessage(R.string.alert, R.string.enter_completion_date);
                return;
            }
            if (!TextUtils.isEmpty(startTime)) {
                Date startDate = DateUtility.parseDate(DATE_TIME_FORMAT, startTime);
                Date completionDate = DateUtility.parseDate(DATE_TIME_FORMAT, completionTime);
                if (startDate != null && completionDate != null && startDate.getTime() >= completionDate.getTime()) {
                    showAlertMessage(R.string.alert, R.string.start_date_time_should_be_less);
                    return;
                }
                dialog.dismiss();
                completeWorkOrder(startTime, completionTime);
            } else {
                dialog.dismiss();
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.if_you_leave_start_date)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, (alert, which) -> {
                            alert.dismiss();
                            completeWorkOrder(startTime, completionTime);
                        })
                        .setNegativeButton(R.string.cancel, (alert, which) -> alert.dismiss())
                        .show();
            }
        });
        dialog.show();
    }

    /**
     * @return the time from start to completion, as "N days N hours N minute"
     */
    private String getTimeToComplete(String startTime, String completionTime) {
        Date startDate = DateUtility.parseDate(DATE_TIME_FORMAT, startTime);
        Date completionDate = DateUtility.parseDate(DATE_TIME_FORMAT, completionTime);
        if (startDate == null) {
            return getResources().getString(R.string.there_is_no_start_date);
        }
        if (completionDate == null || completionDate.getTime() <= startDate.getTime()) {
            return getResources().getString(R.string.completion_date_time);
        }
        long minutes = (completionDate.getTime() - startDate.getTime()) / 60000;
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) {
            return days + " days " + hours % 24 + " hours " + minutes % 60 + " minute ";
        }
        return hours % 24 + " hours " + minutes % 60 + " minute ";
    }

    private void completeWorkOrder(String startTime, String completionTime) {
        if (!sessionManager.isOAuthTokenValid()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", sessionManager.getOAuthToken(false));
        params.put("device_id", sessionManager.getDeviceId());
        params.put("work_order_id", String.valueOf(workOrder.getCloudId()));
        params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
        params.put("start_time", startTime);
        params.put("compilation_time", completionTime);
        params.put("reminder_id", "");
        params.put("next_reminder_date", "");
        params.put("next_reminder_odometer", "");
        params.put("next_start_date_for_new_work_order", getNextRecurringStartDate());
        params.put("inspection_id", "");
        params.put("fiexd_issues_date", "");
        params.put("issues_notes", "");
        params.put("name", "");
        params.put("issues_electronic_signature", "");
        params.put("clear_for_use", "");
        params.put("mark_issues_resolved", "");
        params.put("inspection_status", "");
        params.put("cost_info_id", workOrder.getCostInfoId() == null ? "" : workOrder.getCostInfoId());
        params.put("app_version_code", String.valueOf(BuildConfig.VERSION_CODE));
        activityIndicator.showWithMessage(R.string.saving_your_record);
        requestMaker.postRequest("completeWorkOrder", RequestMaker.ResponseType.JSON, null, params, null);
    }

    /**
     * @return the start date of the next work order of a recurring one ("MMM dd, yyyy"), else ""
     */
    private String getNextRecurringStartDate() {
        long interval = workOrder.getIntervalValue();
        if (interval <= 0 || workOrder.getStrStartDate() == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(workOrder.getStrStartDate());
        if (workOrder.getIntervalType() == IntervalType.DAY) {
            calendar.add(Calendar.HOUR_OF_DAY, (int) (24 * interval));
        } else if (workOrder.getIntervalType() == IntervalType.MONTH) {
            calendar.add(Calendar.MONTH, (int) interval);
        } else if (workOrder.getIntervalType() == IntervalType.YEAR) {
            calendar.add(Calendar.MONTH, (int) (12 * interval));
        }
        return DateUtility.formatDate("MMM dd, yyyy", calendar.getTime());
    }

    private void parseCompleteWorkOrder(JSONObject jsonObject) {
        if (!checkReplyStatus(jsonObject)) {
            return;
        }
        WorkOrder completedWorkOrder = getReplyWorkOrder(jsonObject);
        if (completedWorkOrder == null) {
            completedWorkOrder = workOrder;
            completedWorkOrder.setStatus(WorkOrderStatus.COMPLETED);
            completedWorkOrder.setWorkOrderStatusValue("");
            completedWorkOrder.setOverDue(false);
            completedWorkOrder.setStrCompletionDate(new Date());
            completedWorkOrder.setStopwatchStatus(STOPWATCH_STOP);
        }
        final WorkOrder savedWorkOrder = completedWorkOrder;
        long updatedTime = savedWorkOrder.getStrUpdatedDate() != null
                ? savedWorkOrder.getStrUpdatedDate().getTime() : DateUtility.getCurrentTimeInRoundedMillis();
        WorkOrderProvider.updateByLocalId(sessionManager.getUserId(), savedWorkOrder, FileStatus.SYNCED,
                updatedTime, new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int rowsAffected) {
                        activityIndicator.dismissWithMessage(R.string.saved);
                        workOrder = savedWorkOrder;
                        try {
                            originalWorkOrder = workOrder.deepCopy();
                        } catch (CopyException e) {
                            e.printStackTrace();
                        }
                        activityMode = ActivityMode.VIEW;
                        setDataOnView();
                        notifyContentDataChanged(ActionType.UPDATE);

                        if (workOrder.getReminderId() != -1 && workOrder.getReminderId() != 0) {
                            new AlertDialog.Builder(WorkOrderDetail.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_complete_reminder)
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.no, (dialog, which) -> {
                                        dialog.dismiss();
                                        showCreateNewServiceRecordAlert(getResources().getString(R.string.do_you_want_to_create_service));
                                    })
                                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                                        dialog.dismiss();
                                        completeReminder();
                                    }).show();
                        } else if (workOrder.getInspectionId() != -1 && workOrder.getInspectionId() != 0) {
                            new AlertDialog.Builder(WorkOrderDetail.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(R.string.do_you_want_to_mark_issue_resolved)
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.no, (dialog, which) -> {
                                        dialog.dismiss();
                                        showCreateNewServiceRecordAlert(getResources().getString(R.string.create_service_record));
                                    })
                                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                                        dialog.dismiss();
                                        takeActionOpenDialogInspection();
                                    }).show();
                        } else {
                            showCreateNewServiceRecordAlert(getResources().getString(R.string.create_service_record));
                        }
                    }
                });
    }

    /**
     * Completes the reminder the work order was created from; a recurring reminder comes back after its interval
     * from today and from the vehicle's odometer.
     */
    private void completeReminder() {
        if (!sessionManager.isOAuthTokenValid()) {
            return;
        }
        String nextReminderDate = "";
        String nextReminderOdometer = "";
        if (!workOrder.getWorkOrderReminderList().isEmpty()) {
            WorkOrderReminder workOrderReminder = workOrder.getWorkOrderReminderList().get(0);
            if (workOrderReminder.everyMonths > 0) {
                Calendar calendar = Calendar.getInstance();
                if ("DAY".equalsIgnoreCase(workOrderReminder.recurringEvery)) {
                    calendar.add(Calendar.HOUR_OF_DAY, 24 * workOrderReminder.everyMonths);
                } else if ("YEAR".equalsIgnoreCase(workOrderReminder.recurringEvery)) {
                    calendar.add(Calendar.MONTH, 12 * workOrderReminder.everyMonths);
                } else {
                    calendar.add(Calendar.MONTH, workOrderReminder.everyMonths);
                }
                nextReminderDate = DateUtility.englishFormateDate(calendar.getTime());
            }
            if (workOrderReminder.everyKilometers > 0) {
                nextReminderOdometer = String.valueOf(vehicle.getOdometer() + workOrderReminder.everyKilometers);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", sessionManager.getOAuthToken(false));
        params.put("device_id", sessionManager.getDeviceId());
        params.put("reminder_id", String.valueOf(workOrder.getReminderId()));
        params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
        params.put("next_reminder_date", nextReminderDate);
        params.put("next_reminder_odometer", nextReminderOdometer);
        params.put("lang", sessionManager.getDefaultLanguage());
        activityIndicator.show();
        requestMaker.postRequest("completReminder", RequestMaker.ResponseType.JSON, null, params, null);
    }

    private void parseCompleteReminder(JSONObject jsonObject) {
        if (!checkReplyStatus(jsonObject)) {
            return;
        }
        activityIndicator.dismissWithMessage(R.string.saved);
        JSONArray reminders = jsonObject.optJSONArray("reminder");
        if (reminders != null && reminders.length() > 0) {
            ReminderProvider.insertAndUpdate(JsonParser.getReminder(reminders), sessionManager.getUserId(), FileStatus.SYNCED);
            notifyContentDataChanged(-1, -1, ActionType.UPDATE, RecordType.REMINDER);
        }
        updateVehicleExtraInfo(jsonObject);
        showCreateNewServiceRecordAlert(getResources().getString(R.string.create_service_record));
    }

    /**
     * Resolves the issues of the inspection the work order was created from (the inspection's take action form).
     */
    private void takeActionOpenDialogInspection() {
        final Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.setContentView(R.layout.take_action_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Typeface regular = Utility.getMyriadProRegular(getApplicationContext());
        Typeface semiBold = Utility.getMyriadSemiBold(getApplicationContext());

        TextView txtTakeAction = dialog.findViewById(R.id.txtTakeAction);
        TextView txtDateIssuesHaveBeenFixed = dialog.findViewById(R.id.txtDateIssuesHaveBeenFixed);
        final TextView txtDateValue = dialog.findViewById(R.id.txtDateValue);
        TextView txtNotes = dialog.findViewById(R.id.txtNotes);
        final EditText edTxtNoteValue = dialog.findViewById(R.id.edTxtNoteValue);
        TextView txtName = dialog.findViewById(R.id.txtName);
        TextView txtSignature = dialog.findViewById(R.id.txtSignature);
        final CheckBox cbMarkIssueResolve = dialog.findViewById(R.id.cbMarkIssueResolve);
        final CheckBox cbClearForUse = dialog.findViewById(R.id.cbClearForUse);
        final CheckBox cbCertify = dialog.findViewById(R.id.cbCertify);
        final EditText edTxtName = dialog.findViewById(R.id.edTxtName);
        final EditText edElectronicSignature = dialog.findViewById(R.id.edElectronicSignature);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnSubmit = dialog.findViewById(R.id.btnSubmit);

        txtTakeAction.setTypeface(semiBold);
        txtDateIssuesHaveBeenFixed.setTypeface(regular);
        txtDateValue.setTypeface(regular);
        txtNotes.setTypeface(regular);
        edTxtNoteValue.setTypeface(regular);
        txtName.setTypeface(regular);
        txtSignature.setTypeface(regular);
        cbMarkIssueResolve.setTypeface(regular);
        cbClearForUse.setTypeface(regular);
        cbCertify.setTypeface(regular);
        edTxtName.setTypeface(regular);
        edElectronicSignature.setTypeface(regular);
        btnCancel.setTypeface(regular);
        btnSubmit.setTypeface(regular);

        txtDateValue.setText(DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));
        txtDateValue.setOnClickListener(v -> showDateTimePicker(
                DateUtility.parseDate("yyyy-MM-dd HH:mm:ss", txtDateValue.getText().toString()),
                date -> txtDateValue.setText(DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", date))));

        // Issues resolved and cleared for use exclude each other
        cbMarkIssueResolve.setChecked(true);
        cbMarkIssueResolve.setOnCheckedChangeListener((buttonView, isChecked) -> cbClearForUse.setChecked(!isChecked));
        cbClearForUse.setOnCheckedChangeListener((buttonView, isChecked) -> cbMarkIssueResolve.setChecked(!isChecked));

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            showCreateNewServiceRecordAlert(getResources().getString(R.string.create_service_record));
        });
        btnSubmit.setOnClickListener(v -> {
            if (!cbCertify.isChecked()) {
                showAlertMessage(R.string.alert, R.string.must_certify);
            } else if (TextUtils.isEmpty(edTxtNoteValue.getText().toString())) {
                edTxtNoteValue.setError(getResources().getString(R.string.notes_is_required));
            } else if (TextUtils.isEmpty(edTxtName.getText().toString())) {
                edTxtName.setError(getResources().getString(R.string.name_is_required));
            } else if (TextUtils.isEmpty(edElectronicSignature.getText().toString())) {
                edElectronicSignature.setError(getResources().getString(R.string.signature_is_required));
            } else if (!BaseApplication.networkUtility.isNetworkConnected()) {
                showAlertMessage(R.string.alert, R.string.you_cant_use);
            } else if (sessionManager.isOAuthTokenValid()) {
                Map<String, String> params = new HashMap<>();
                params.put("token", sessionManager.getOAuthToken(false));
                params.put("device_id", sessionManager.getDeviceId());
                params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                params.put("inspection_id", String.valueOf(workOrder.getInspectionId()));
                params.put("issues_checkbox", "1");
                params.put("fiexd_issues_date", txtDateValue.getText().toString());
                params.put("issues_notes", edTxtNoteValue.getText().toString());
                params.put("name", edTxtName.getText().toString());
                params.put("issues_electronic_signature", edElectronicSignature.getText().toString());
                if (cbClearForUse.isChecked()) {
                    params.put("clear_for_use", "1");
                    params.put("inspection_status", InspectionStatus.CLEARED_FOR_USE.getValue());
                } else {
                    params.put("clear_for_use", "0");
                }
                if (cbMarkIssueResolve.isChecked()) {
                    params.put("mark_issues_resolved", "1");
                    params.put("inspection_status", InspectionStatus.ISSUES_RESOLVED.getValue());
                } else {
                    params.put("mark_issues_resolved", "0");
                }
                params.put("lang", sessionManager.getDefaultLanguage());
                dialog.dismiss();
                activityIndicator.showWithMessage(R.string.saving_your_record);
                requestMaker.postRequest("inspectionIssuesResolved", RequestMaker.ResponseType.JSON, null, params, null);
            }
        });
        dialog.show();
    }

    private void parseInspectionResolve(JSONObject jsonObject) {
        if (!checkReplyStatus(jsonObject)) {
            return;
        }
        activityIndicator.dismissWithMessage(R.string.saved);
        JSONArray inspections = jsonObject.optJSONArray("inspection");
        if (inspections != null && inspections.length() > 0) {
            InspectionProvider.insertAndUpdate(JsonParser.getInspection(inspections), sessionManager.getUserId(), FileStatus.SYNCED);
            notifyContentDataChanged(-1, -1, ActionType.UPDATE, RecordType.INSPECTION);
        }
        showCreateNewServiceRecordAlert(getResources().getString(R.string.create_service_record));
    }

    /**
     * Offers to open a new service record filled from the work order (linked to it by its id).
     */
    private void showCreateNewServiceRecordAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    // Check for maximum allowed record count
                    VehicleProvider.totalRecords(sessionManager.getUserId(), totalRecords -> {
                        int totalCount = (int) totalRecords.get("TOTAL_RECORD_COUNT");
                        if (totalCount < sessionManager.getAllowedRecordCount()) {
                            sessionManager.setVehicleId(vehicle.getVehicleId());
                            Intent serviceIntent = new Intent(getApplicationContext(), ServiceDetail.class);
                            serviceIntent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                            serviceIntent.putExtra("KEY_SERVICE_TITLE", workOrder.getTitle());
                            serviceIntent.putExtra("KEY_WORK_ORDER_ID", workOrder.getCloudId());
                            serviceIntent.putExtra("KEY_WORK_ORDER_NUMBER", workOrder.getWorkOrderNumber());
                            serviceIntent.putExtra("INVENTORY_LIST", (Parcelable) workOrder.inventoryParts);
                            serviceIntent.putExtra("KEY_NOTE", workOrder.getNotes());
                            serviceIntent.putExtra("cost_info_id", workOrder.getCostInfoId());
                            serviceIntent.putExtra("KEY_WORK_ORDER_ODOMETER", workOrder.getOdometer());
                            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(serviceIntent);
                            overridePendingTransition(0, 0);
                        } else {
                            upgradeAccount();
                        }
                    });
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /// *********************************************************************************************
    ///                                           Delete
    /// *********************************************************************************************

    private void deleteRecord() {
        if (!hasDeletePermission(vehicle)) {
            return;
        }
        if (workOrder.getLinked_service_id() == 0 || workOrder.getLinked_service_id() == -1) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.do_you_want_delete)
                    .setCancelable(false)
                    .setPositiveButton(R.string.delete, (dialog, which) -> {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline();
                        } else if (hasOfflinePermission(vehicle)) {
                            deleteRecordOffline();
                        }
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
            return;
        }
        // Linked to a service record: delete both, or only the work order
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alert)
                .setMessage(R.string.linked_from_service)
                .setCancelable(false)
                .setPositiveButton(R.string.yes_both, (dialog, which) -> {
                    if (BaseApplication.networkUtility.isNetworkConnected()) {
                        workOrder.setBoth(true);
                        deleteRecordOnline();
                    } else if (hasOfflinePermission(vehicle)) {
                        showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_are_in_offline_mode));
                    }
                })
                .setNegativeButton(R.string.unlike, (dialog, which) -> {
                    dialog.dismiss();
                    if (BaseApplication.networkUtility.isNetworkConnected()) {
                        workOrder.setBoth(false);
                        deleteRecordOnline();
                    } else if (hasOfflinePermission(vehicle)) {
                        showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_are_in_offline_mode));
                    }
                })
                .setNeutralButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .create();
        alertDialog.show();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button btn = alertDialog.getButton(button);
            btn.setTextSize(14);
            btn.setAllCaps(false);
            btn.setLayoutParams(params);
        }
    }

    private void deleteRecordOffline() {
        activityIndicator.show();
        WorkOrderProvider.updateByLocalId(sessionManager.getUserId(), workOrder, FileStatus.DELETED,
                DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int rowsAffected) {
                        activityIndicator.dismiss();
                        notifyContentDataChanged(ActionType.DELETE);
                        syncEngine.triggerRefresh(2000L);
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                });
    }

    private void deleteRecordOnline() {
        if (!sessionManager.isOAuthTokenValid()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", sessionManager.getOAuthToken(false));
        params.put("device_id", sessionManager.getDeviceId());
        params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
        params.put("work_order_id", String.valueOf(workOrder.getCloudId()));
        params.put("delete_linked_service", workOrder.isBoth() ? "1" : "0");
        activityIndicator.show();
        requestMaker.postRequest("deleteWorkOrder", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
            @Override
            public void onPreRequest(String requestName) {
            }

            @Override
            public void onResponse(String requestName, String response, Map<String, Object> extra) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.optInt("status_code");
                    if (statusCode == 200 || statusCode == 5013) {
                        WorkOrderProvider.deleteById(workOrder.getLocalId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                            @Override
                            public void onResult(boolean isDeleted) {
                                activityIndicator.dismiss();
                                notifyContentDataChanged(ActionType.DELETE);
                                getOnBackPressedDispatcher().onBackPressed();
                            }
                        });
                    } else {
                        checkReplyStatus(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activityIndicator.dismiss();
                }
            }

            @Override
            public void onError(String requestName, Exception e, Map<String, Object> extra) {
                activityIndicator.dismiss();
            }
        });
    }

    /// *********************************************************************************************
    ///                                           Inventory parts
    /// *********************************************************************************************

    private boolean canChangeParts() {
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            showAlertMessage(R.string.alert, R.string.inventory_parts_cant_added_in_offline);
            return false;
        }
        if (activityMode == ActivityMode.ADD) {
            return hasAddPermission(vehicle);
        }
        return hasEditPermission(vehicle);
    }

    /**
     * Adds a part picked in the inventory dialog (InventoryAdapter's add button).
     */
    public void addInventory(InventoryPartsDetails inventoryParts) {
        if (!canChangeParts()) {
            return;
        }
        if (inventoryParts.currentQuantity >= inventoryParts.getQuantity()) {
            showAlertMessage(R.string.alert, R.string.you_have_reached_the_maximum);
        } else {
            inventoryParts.setSelected(true);
            usedInventoryPartDetail.add(inventoryParts);
            unusedInventory.remove(inventoryParts);
        }
    }

    /**
     * Takes one more unit of a picked part (InventoryAdapter's plus).
     */
    public void txtPlus(InventoryPartsDetails inventoryParts) {
        if (!canChangeParts()) {
            return;
        }
        inventoryParts.pressPlus();
    }

    /**
     * Puts back one unit of a picked part (InventoryAdapter's minus).
     */
    public void txtMinus(InventoryPartsDetails inventoryParts) {
        if (!canChangeParts()) {
            return;
        }
        inventoryParts.pressMinus();
    }

    /**
     * Drops a part from the work order (InventoryAdapter, when its quantity reaches zero).
     */
    public void remove(InventoryPartsDetails inventoryParts) {
        usedInventoryPartDetail.remove(inventoryParts);
        if (activityMode == ActivityMode.VIEW || activityMode == ActivityMode.EDIT) {
            unusedInventory.add(inventoryParts);
        }
    }

    private void openAddInventoryDialog() {
        if (workOrder == null || !canChangeParts()) {
            return;
        }
        if (!sessionManager.isInventoryAllowed()) {
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.is_inventory_allowed_msz));
            return;
        }
        if (isInventoryLoading) {
            showAlertMessage(R.string.alert, R.string.workorder_inventory_updating);
            return;
        }
        if (activityMode == ActivityMode.VIEW) {
            activityMode = ActivityMode.EDIT;
            manageActivityMode();
        }
        final Dialog dialog = new Dialog(this, R.style.datePickerDialogTheme1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inventory_custom_dialog);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        final ProgressBar progressBar = dialog.findViewById(R.id.pbr);
        final Button btnDone = dialog.findViewById(R.id.btnDone);
        final EditText etSearch = dialog.findViewById(R.id.etSearch);
        final ImageView imgBarCodeClear = dialog.findViewById(R.id.imgBarCodeClear);
        TextView txtAddInventory = dialog.findViewById(R.id.txtAddInventory);

        final InventoryAdapter inventoryAdapter = new InventoryAdapter(inventoryPartsInfoListFromDataBase, this, vehicle.getCurrencyUnit().symbol);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(inventoryAdapter);

        Typeface typeface = Utility.getMyriadSemiBold(getApplicationContext());
        etSearch.setTypeface(typeface);
        txtAddInventory.setTypeface(typeface);

        imgBarCodeClear.setOnClickListener(v -> etSearch.getText().clear());
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 3) {
                    imgBarCodeClear.setVisibility(View.VISIBLE);
                    inventoryAdapter.filter(s.toString());
                } else {
                    imgBarCodeClear.setVisibility(View.GONE);
                    inventoryAdapter.filter("");
                }
            }
        });

        btnDone.setOnClickListener(v -> {
            for (InventoryPartsDetails inventoryPart : usedInventoryPartDetail) {
                if (inventoryPart.getError()) {
                    showAlertMessage(R.string.alert, R.string.workorder_parts_exceed_quantity);
                    return;
                }
                if (inventoryPart.currentQuantity <= 0) {
                    showAlertMessage(R.string.alert, R.string.parts_quantity_can_be_zero);
                    return;
                }
            }
            List<InventoryPartsDetails> notSelected = new ArrayList<>();
            for (InventoryPartsDetails inventoryPart : usedInventoryPartDetail) {
                if (!inventoryPart.isSelected()) {
                    notSelected.add(inventoryPart);
                }
            }
            usedInventoryPartDetail.removeAll(notSelected);
            isPartsChanged = true;
            inventoryShow();
            dialog.dismiss();
        });

        dialog.show();

        if (inventoryPartsInfoListFromDataBase.isEmpty()) {
            btnDone.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            executorService.execute(() -> {
                InventoryProvider.clearWorkOrder();
                final List<InventoryPartsInfo> inventoryPartsInfoList = InventoryProvider.getInventoryPartsInfoListWorkOrder();
                // The parts already on the work order replace their inventory entries, with the quantity they may use
                for (InventoryPartsDetails usedInventoryPart : usedInventoryPartDetail) {
                    for (InventoryPartsInfo inventoryInfo : inventoryPartsInfoList) {
                        List<InventoryPartsDetails> inventories = inventoryInfo.getInventories();
                        for (int i = 0; i < inventories.size(); i++) {
                            InventoryPartsDetails inventory = inventories.get(i);
                            if (inventory.getInventoryId().equalsIgnoreCase(usedInventoryPart.getInventoryId())) {
                                usedInventoryPart.setTotalQuantity(usedInventoryPart.usedQuantity + inventory.getQuantity());
                                usedInventoryPart.setRemainingQuantity(inventory.getQuantity());
                                usedInventoryPart.serverQuantity = inventory.getQuantity();
                                inventories.set(i, usedInventoryPart);
                            }
                        }
                    }
                }
                runOnUiThread(() -> {
                    btnDone.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    inventoryPartsInfoListFromDataBase.clear();
                    inventoryPartsInfoListFromDataBase.addAll(inventoryPartsInfoList);
                    inventoryAdapter.searchEnable();
                    inventoryAdapter.notifyDataSetChanged();
                    if (inventoryPartsInfoListFromDataBase.isEmpty()) {
                        showAlertMessage(R.string.alert, R.string.features_not_available_for_you);
                    }
                });
            });
        } else {
            inventoryAdapter.searchEnable();
            inventoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the parts of the work order and their total.
     */
    private void inventoryShow() {
        lltParts.removeAllViews();
        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
        String symbol = vehicle.getCurrencyUnit().symbol;
        double total = 0;
        for (InventoryPartsDetails details : usedInventoryPartDetail) {
            View rowView = getLayoutInflater().inflate(R.layout.work_order_part_row, lltParts, false);
            TextView txtPartName = rowView.findViewById(R.id.txtPartName);
            TextView txtPartQuantity = rowView.findViewById(R.id.txtPartQuantity);
            TextView txtPartPrice = rowView.findViewById(R.id.txtPartPrice);
            txtPartName.setTypeface(typeface);
            txtPartQuantity.setTypeface(typeface);
            txtPartPrice.setTypeface(typeface);
            txtPartName.setText(TextUtils.isEmpty(details.getPartName()) ? details.getPartNumber() : details.getPartName());
            txtPartQuantity.setText(details.getFormattedUsedQuantity());
            txtPartPrice.setText(symbol + String.format(Locale.US, "%.2f", details.pricePerUnit()));
            lltParts.addView(rowView);
            total += details.pricePerUnit();
        }
        txtPartsTotal.setText(getResources().getString(R.string.workorder_parts_total) + " " + symbol + String.format(Locale.US, "%.2f", total));
    }

    private void loadInventoriesInfo() {
        if (vehicle != null && BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            isInventoryLoading = true;
            Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("last_updated_date", InventoryProvider.getLatestDate(sessionManager.getUserId()));
            requestMaker.postRequest("getInventoryPartsInfo", null, params, null);
        }
    }

    private void parseGetAllParts(JSONObject jsonObject) {
        isInventoryLoading = false;
        int statusCode = jsonObject.optInt("status_code");
        if (statusCode != 200) {
            if (statusCode == 4001 || statusCode == 4002) {
                showAlertMessage(jsonObject.optString("title"), jsonObject.optString("message"));
            }
            return;
        }
        JSONArray itemArray = jsonObject.optJSONArray("inventory_parts");
        if (itemArray == null) {
            return;
        }
        JsonReader reader = new JsonReader(new StringReader(itemArray.toString()));
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(double.class, new DoubleTypeAdapter());
        Gson gson = gsonBuilder.create();
        ArrayList<InventoryPartsInfo> partsDetailList = gson.fromJson(reader, new TypeToken<ArrayList<InventoryPartsInfo>>() {
        }.getType());
        InventoryProvider.insertAndUpdate(partsDetailList, sessionManager.getUserId(), FileStatus.SYNCED, false);

        // The quantities the picked parts may still use
        for (InventoryPartsDetails usedPart : usedInventoryPartDetail) {
            try {
                InventoryPartsDetails inventory = InventoryProvider.getInventoriesPartsDetailByID(usedPart.getInventoryId());
                if (inventory != null) {
                    usedPart.setRemainingQuantity(inventory.getQuantity());
                    usedPart.serverQuantity = inventory.getQuantity();
                    usedPart.setTotalQuantity(usedPart.usedQuantity + inventory.getQuantity());
                }
            } catch (CloneNotSupportedException e) {
                Logger.e(TAG, e.getMessage());
            }
        }
        // Parts dropped from the work order show their inventory quantity again
        for (InventoryPartsDetails unusedPart : unusedInventory) {
            try {
                InventoryPartsDetails inventory = InventoryProvider.getInventoriesPartsDetailByID(unusedPart.getInventoryId());
                if (inventory == null) {
                    continue;
                }
                for (InventoryPartsInfo info : inventoryPartsInfoListFromDataBase) {
                    int index = info.getInventories().indexOf(unusedPart);
                    if (index != -1) {
                        info.getInventories().set(index, inventory);
                    }
                }
            } catch (CloneNotSupportedException e) {
                Logger.e(TAG, e.getMessage());
            }
        }
        unusedInventory.clear();
    }

    /// *********************************************************************************************
    ///                                          Tab bar
    /// *********************************************************************************************

    @Override
    public void initTabBar() {
        rltTabBar = findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();

        GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(tabGridAdapter);
        gridView.setOnItemClickListener(this);

        for (TabItem tabItem : tabGridAdapter.getTabItemList()) {
            if (tabItem.getTabName().equalsIgnoreCase("Work Orders") || tabItem.getTabName().equalsIgnoreCase("Orden de trabajo")) {
                tabGridAdapter.selectedObject(tabItem);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        if (workOrder != null && activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
        final ImageView imageView = view.findViewById(R.id.tabReminder);
        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);
        Intent tabIntent;
        switch (tabItem.getTabName()) {
            case "Garage":
            case "Garaje":
                tabIntent = new Intent(getApplicationContext(), Garage.class);
                changeTab(isAnyChanges(), tabIntent, activityMode);
                break;
            case "Service":
            case "Servicio":
                tabIntent = new Intent(getApplicationContext(), ServiceList.class);
                changeTab(isAnyChanges(), tabIntent, activityMode);
                break;
            case "Fuel":
            case "Combustible":
                tabIntent = new Intent(getApplicationContext(), FillUpList.class);
                changeTab(isAnyChanges(), tabIntent, activityMode);
                break;
            case "Reminders":
            case "Recordatorios":
                tabIntent = new Intent(getApplicationContext(), ReminderList.class);
                changeTab(isAnyChanges(), tabIntent, activityMode);
                break;
            case "Work Orders":
            case "Orden de trabajo":
                break;
            case "GloveBox":
            case "Guantera":
                tabIntent = new Intent(getApplicationContext(), GloveBoxList.class);
                changeTab(isAnyChanges(), tabIntent, activityMode);
                break;
            case "Notes":
            case "Notas":
                tabIntent = new Intent(getApplicationContext(), NoteList.class);
                changeTab(isAnyChanges(), tabIntent, activityMode);
                break;
            case "Inspections":
            case "Inspecciones":
                tabIntent = new Intent(getApplicationContext(), InspectionListt.class);
                changeTab(isAnyChanges(), tabIntent, activityMode);
                break;
            case "More":
            case "M\u00e1s": {
                ValueAnimator valueAnimator;
                if (!isTabBarExpanded) {
                    valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    isTabBarExpanded = true;
                } else {
                    int bottomMargin = (int) getResources().getDimension(tabGridAdapter.getCount() > 10
                            ? R.dimen.margin_tab_bar_minus_bottom_more_than_10 : R.dimen.margin_tab_bar_minus_bottom);
                    valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, bottomMargin);
                    isTabBarExpanded = false;
                }
                final boolean isExpanded = isTabBarExpanded;
                valueAnimator.addUpdateListener(animator -> {
                    tabBarParams.bottomMargin = (int) animator.getAnimatedValue();
                    rltTabBar.requestLayout();
                    imageView.setImageResource(isExpanded ? R.drawable.ic_more_down : R.drawable.ic_more_up);
                });
                valueAnimator.setDuration(300);
                valueAnimator.start();
                break;
            }
            default:
                sessionManager.setSectionId(tabItem.getSectionId());
                tabIntent = new Intent(getApplicationContext(), ViewTripLog.class);
                changeTab(isAnyChanges(), tabIntent, activityMode);
                break;
        }
    }

    /// *********************************************************************************************
    ///                                          Content Data Change Mechanism
    /// *********************************************************************************************

    private void notifyContentDataChanged(long parentId, long childId, ActionType actionType, RecordType recordType) {
        Uri uri = Utility.getContentUri(parentId, childId, actionType, recordType);
        getContentResolver().notifyChange(uri, null);
    }

    private void notifyContentDataChanged(ActionType actionType) {
        notifyContentDataChanged(-1, -1, actionType, RecordType.WORK_ORDER);
    }
}
