/*
 * Shows one vehicle inspection in add, edit or view mode, builds its form at runtime from the
 * inspection's header fields and section point arrays, and saves it to the server or to local
 * storage. In onResume it registers the provider callbacks and the shared request listener. The
 * vehicle loads first, then loadRecords inserts or fetches the inspection, and that callback takes
 * a deep copy as the change baseline and calls setDataOnView, which rebuilds the screen through
 * manageActivityMode. Typed values stay in the views until applyChanges copies them into
 * inspectionData. save and saveAsDraft then validate, upload point-array attachments, upload
 * general attachments and post an add or an update, and the response handlers write the server's
 * record back locally and return to VIEW. pointArrayViewMap ties each inflated row to its point
 * array; row buttons, validation and attachment results all find their row through it.
 */
package com.DalveFen.Screens.activities;
import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.InspectionFormAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.InspectionFormInputType;
import com.DalveFen.Screens.enums.InspectionStatus;
import com.DalveFen.Screens.enums.InspectionStorageLocation;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnInspectionTemplateListener;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFieldTypeOptions;
import com.DalveFen.Screens.models.InspectionFormData;
import com.DalveFen.Screens.models.InspectionIssueResolve;
import com.DalveFen.Screens.models.InspectionPermission;
import com.DalveFen.Screens.models.InspectionPointArray;
import com.DalveFen.Screens.models.InspectionSectionDetails;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.InspectionProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.MyFcmListenerService;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionDetailes extends BasicDetailActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, OnInspectionTemplateListener {

    /**
     * Used as the log tag for the attachment upload progress messages in saveRecordOnline.
     */
    private static final String TAG = InspectionDetailes.class.getCanonicalName();
    /**
     * Local database id of the inspection. It comes from the intent or saved state, and the
     * provider callback replaces it with getLocalId, which in ADD mode is the id of the temporary
     * row inserted by loadRecords.
     */
    private long id;
    /**
     * Template id from the intent, stamped onto the new record only in ADD mode; Bundle.getLong
     * yields 0 when the extra is absent.
     */
    private Long inspectionTemplateId;
    /**
     * Current screen mode. Many handlers switch VIEW to EDIT and then call manageActivityMode,
     * which rebuilds the whole form for the new mode.
     */
    private ActivityMode activityMode;
    private SessionManager sessionManager;
    private RequestMaker requestMaker;
    private Vehicle vehicle;
    /**
     * Working copy that applyChanges fills from the views and that the save paths send;
     * originalInspectionData below is the deep-copied baseline that isAnyChanges compares it
     * against.
     */
    private InspectionData inspectionData;
    private InspectionData originalInspectionData;
    private LinearLayout lltHeader;
    private LinearLayout lltFooter;
    private LinearLayout lltDynamicContainerView;
    private RelativeLayout rltTabBar;
    /**
     * Layout params of the tab bar, edited in place by the "More" animation and by the
     * more-than-10-tabs sizing, followed by requestLayout.
     */
    private RelativeLayout.LayoutParams tabBarParams;
    /**
     * Navigation target handed to saveRecordOnlineOrOffline; when a save finishes and this is
     * non-null the activity starts it without animation and finishes, and when it is null the
     * screen stays or goes back.
     */
    private Intent intent;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Non-null only while the option picker dialog exists; selectSortingType opens nothing while
     * it is set, and every close path resets it to null.
     */
    private Dialog dialogSelectSortingType;
    /**
     * Template JSON from the intent, parsed by addParsing only when a new inspection is created in
     * ADD mode.
     */
    private String jsonData;
    /**
     * Point array of the row whose option, comment or camera button was tapped last; note saving,
     * option selection and the per-point attachment result all write into it, and it is kept in
     * the saved instance state.
     */
    private InspectionPointArray insPointArray;
    /**
     * Set when validation outlines a row; a later non-empty point comment clears one outline and
     * resets it.
     */
    private boolean isBackgroundShow;
    /**
     * Set when an ADD save completes while the activity is stopped, so onResume finishes the
     * screen instead of showing it again.
     */
    boolean isFinish;
    private boolean isTabBarExpanded;
    private boolean isClearForUse;
    /**
     * True while the date picker was opened from the take-action dialog, so the shared date
     * listeners write to txtDateValue once and reset it instead of changing the inspection date.
     */
    private boolean dialogDate;
    private String inspectionFormName;
    /**
     * False while creatingDynamicView rebuilds and true once a section has been added; the scroll
     * listener toggles the floating header only when it is true.
     */
    private boolean isViewLoad;
    /**
     * Prior issue-resolution data parsed from the record's additional data in creatingDynamicView;
     * takeActionOpenDialog prefills its checkboxes and fields from it.
     */
    private InspectionIssueResolve inspectionIssueResolve;
    private ActivityIndicator activityIndicator;
    /**
     * Receives the vehicle loaded in onResume. An empty list finishes the screen; otherwise it
     * adds a tab per custom section, loads the inspection, and shows the vehicle name and badges.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> dataList, int requestCode) {
            if (dataList.size() > 0) {
                vehicle = dataList.get(0);

                if (vehicle.getCustomSectionList().size() > 0) {

                    for (CustomSections cs : vehicle.getCustomSectionList()) {

                        // Each custom section becomes a runtime tab carrying its section id;
                        // onItemClick's default branch stores that id in the session before
                        // opening the section screen.
                        TabItem tab = new TabItem(R.drawable.ic_schedule,
                                cs.sectionName,
                                R.drawable.ic_schedule_state,
                                0xFFCD2D2D, 0xFF4F4F4F);

                        tab.setSectionId(cs.sectionId);
                        tabGridAdapter.setRuntimeTab(tab);
                    }
                }

                // The inspection is loaded only after the vehicle is known, because loadRecords
                // passes the vehicle and owner ids to the provider.
                loadRecords();
                txtVehicleName.setText(vehicle.getDisplayName());
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();
            } else {
                finish();
            }

            // With more than 10 tabs the grid uses the height and bottom-margin dimensions meant
            // for more than 10, so the collapsed bar hides the extra rows; this check also runs
            // after finish on an empty list.
            if (tabGridAdapter.getCount() > 10) {

                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };
    /**
     * Receives the inspection from loadRecords; only a non-empty list with request code -1 is
     * handled, and any other call is ignored.
     */
    OnDataListCallBack<InspectionData> inspectionDataOnDataListCallBack = new OnDataListCallBack<InspectionData>() {
        @Override
        public void onItemListLoad(List<InspectionData> dataList, int requestCode) {
            if (dataList.size() > 0 && requestCode == -1) {
                try {
                    inspectionData = dataList.get(0);

                    // For a new record the template id, form name and title are set, and
                    // addParsing fills fields, sections and headings from the template JSON before
                    // the baseline copy is taken.
                    if (activityMode == ActivityMode.ADD) {
                        inspectionData.setFormTemplateId(inspectionTemplateId);
                        inspectionData.setFormName(inspectionFormName);
                        txtRecordTitle.setText(getResources().getString(R.string.add_inspection));
                        addParsing();
                    }
                    // Because the baseline is copied after addParsing, template defaults do not
                    // count as user changes in isAnyChanges.
                    originalInspectionData = inspectionData.deepCopy();
                    id = inspectionData.getLocalId();
                    // Seeds the status field from the stored record so applyChanges, which writes
                    // inspectionStatus back last, keeps the stored status until save or
                    // saveAsDraft changes it.
                    inspectionStatus = originalInspectionData.getInspectionStatus();
                    setDataOnView();
                } catch (CopyException e) {

                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Shared listener registered in onResume and removed in onDestroy; it routes responses by
     * request id, while delete uses its own listener.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onResponse(String reqId, String response, Map<String, Object> params) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // An add response goes to parseAddRecord, which also handles navigation to any
                // pending intent.
                if (reqId.equalsIgnoreCase("addInspection")) {

                    parseAddRecord(jsonObject);
                } else if (reqId.equalsIgnoreCase("updateInspection")) {

                    parseUpdateRecord(jsonObject);
                    // After a successful update with a pending navigation target, the target opens
                    // immediately; parseUpdateRecord's local write finishes through its own
                    // callback.
                    if (intent != null && jsonObject.optInt("status_code") == 200) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                } else if (reqId.equalsIgnoreCase("inspectionIssuesResolved")) {

                    parseInspectionResolve(jsonObject);
                } else if (reqId.equalsIgnoreCase("unArchiveInspection")) {

                    parseUpdateRecord(jsonObject);
                }
            } catch (JSONException e) {
                activityIndicator.dismissWithMessage(R.string.fail);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String reqId, Exception error, Map<String, Object> params) {
            activityIndicator.dismissWithMessage(R.string.fail);
        }

        @Override
        public void onPreRequest(String reqId) {

        }
    };
    /**
     * Date listener of the dialog built in setDataOnView; it serves both the take-action dialog's
     * date and the AUTO_FILL_DATE field last touched.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Starting from the current time and setting only year, month and day keeps today's
            // time of day; DatePicker months are zero-based, as Calendar.set expects.
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.set(year, month, dayOfMonth);
            if (dialogDate) {
                String date = DateUtility.formatDate("MMM dd, yyyy", calendar.getTime());
                txtDateValue.setText(date);
                dialogDate = false;
            } else {
                // The chosen date becomes the inspection date and is shown as, for example, "Mar
                // 05, 2024" in the field saved in etRuntimeCreatedDate.
                inspectionData.setInspectionDate(calendar.getTime());
                String date = DateUtility.formatDate("MMM dd, yyyy", inspectionData.getInspectionDate());
                etRuntimeCreatedDate.setText(date);
                etRuntimeCreatedDate.clearFocus();
            }
        }
    };
    /**
     * Same logic as datePickerListener, but the inspection-date branch writes into the
     * AUTO_FILL_DATE_TIME field held in etDateTimeWithAmPm.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListenerr = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.set(year, month, dayOfMonth);
            if (dialogDate) {
                String date = DateUtility.formatDate("MMM dd, yyyy", calendar.getTime());
                txtDateValue.setText(date);
                dialogDate = false;
            } else {
                inspectionData.setInspectionDate(calendar.getTime());
                String date = DateUtility.formatDate("MMM dd, yyyy", inspectionData.getInspectionDate());
                etDateTimeWithAmPm.setText(date);
                etDateTimeWithAmPm.clearFocus();
            }
        }
    };
    private ScrollView scrollView;
    /**
     * Maps each inflated point row to its point array, in display order because it is a
     * LinkedHashMap; creatingDynamicView clears and refills it on every rebuild, so stored views
     * are valid only until the next rebuild.
     */
    private final Map<View, InspectionPointArray> pointArrayViewMap = new LinkedHashMap<>();
    /**
     * Form field EditTexts keyed by field name, used by applyChanges, validation and the editable
     * toggles; a rebuild overwrites entries with the same name rather than clearing the map.
     */
    private final Map<String, EditText> stringEditTextMap = new LinkedHashMap<>();
    private RelativeLayout rltContainerGeneralComment;
    private RelativeLayout rltLeftActions;
    private RelativeLayout rltRightActions;
    private RelativeLayout rltSaveAsDraftSubmit;
    private RelativeLayout rltBtnAttachment;
    private Button btnSaveAsDraft;
    private Button btnSaveBottom;
    private RelativeLayout rltGeneralComments;
    private EditText edTxtNotes;
    private TextView txtProperWorkingOrder;
    private TextView txtLabelElectronicSignature;
    private LinearLayout lltWholeContent;
    private LinearLayout rltTabelHeader;
    private RelativeLayout rltElectronicSignature;
    private EditText etDateTime;
    private EditText etDateTimeWithAmPm;
    private EditText etElectronicSignature;
    private TextView txtDateValue;
    private View viewEditableNote;
    private TextView txtVehicleName;
    private TextView txtCommentesNotesD;
    private TextView txtCommentesNotes;
    private TextView txtItemLabel;
    private TextView txtItemLabelD;
    private TextView txtProperWorkingOrderD;
    private Button btnSaveRecord;
    private TextView txtGeneralCommentsValue;
    private CheckBox selectedCheckBoxOdometer;
    private TextView txtLabelGeneralComments;
    private Button btnTakeAction;
    private TextView txtRecordTitle;
    private ImageButton imgBtnEditRecord;
    private EditText etRuntimeCreatedDate;
    private LinearLayout lltContainerTabelHeader;
    private ImageButton imgBtnBackToRecordList;
    private TextView txtArchive;
    private View includeArchive;
    private LinearLayout lltDuplicate;
    private Button btnCancelEditedRecord;
    private DrawerLayout drawerLayout;
    /**
     * Prefill state for the take-action dialog, assigned in takeActionOpenDialog from the previous
     * resolution data.
     */
    private boolean isMarkIssueResolved;
    private boolean isIssueCheckBox;
    boolean isActivityRunning;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Button btnUnarchived;
    private ImageView imgSaveNote;
    private ImageView imgCancelNote;
    boolean isGeneralComment;
    /**
     * Status that applyChanges writes into inspectionData last, overriding any status set from the
     * form's STATUS field in the same pass.
     */
    private InspectionStatus inspectionStatus = InspectionStatus.NONE;
    private Button btnSubmit;
    private Button btnAddAttachment;
    /**
     * This callback is used to receive new attachments from attachmentActivity screen.
     */
    ActivityResultLauncher<Intent> activityResultLauncher1 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {

                // Results are ignored outside ADD mode when the user has no edit permission.
                if ((activityMode == ActivityMode.ADD) || (sessionManager.getEditInspectionPermission() != 0)) {

                    ArrayList<Attachment> attachments = result.getData().
                            getParcelableArrayListExtra("ATTACHMENTS");
                    ArrayList<Attachment> deletedAttachments = result.
                            getData().getParcelableArrayListExtra("DELETED_ATTACHMENT");
                    HashMap<String, Attachment> replaceAttachments = (HashMap<String, Attachment>) result.
                            getData().getSerializableExtra("REPLACE_ATTACHMENT");
                    boolean isAttachmentsChanged = result.getData().getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);

                    // Make inspection data attachment same as like attachmentlist of this screen.
                    inspectionData.getAttachments().clear();
                    inspectionData.getAttachments().addAll(attachments);

                    List<InspectionPointArray> pointArrays = new ArrayList<>(pointArrayViewMap.values());
                    List<Boolean> isDeletedAttachment = new ArrayList<>();
                    // The replacement map is keyed by attachment id; each point attachment is
                    // looked up by its cloud id and by its local id, and a hit is swapped in place
                    // at the same index.
                    if (replaceAttachments.size() > 0) {

                        // Replace attachments in each point Array.
                        for (InspectionPointArray insPointArr : pointArrays) {

                            for (Attachment attachment : insPointArr.getAttachments()) {

                                if (replaceAttachments.containsKey(attachment.getCloudId())) {
                                    Attachment newAttach = replaceAttachments.get(attachment.getCloudId());
                                    int index = insPointArr.getAttachments().indexOf(attachment);
                                    insPointArr.getAttachments().set(index, newAttach);
                                }
                                if (replaceAttachments.containsKey(attachment.getLocalId())) {
                                    Attachment newAttach = replaceAttachments.get(attachment.getLocalId());
                                    int index = insPointArr.getAttachments().indexOf(attachment);
                                    insPointArr.getAttachments().set(index, newAttach);
                                }
                            }
                        }
                    }

                    // Remove deleted attachment in each point Array.
                    for (Attachment attachment : deletedAttachments) {

                        for (InspectionPointArray insPointArr : pointArrays) {

                            // deletedAttachment reports whether the point held the attachment; the
                            // results are collected so icons are refreshed only when at least one
                            // point lost one.
                            isDeletedAttachment.add(insPointArr.deletedAttachment(attachment));
                        }
                    }

                    if (isDeletedAttachment.contains(true)) {
                        // Update camera icon on deleted attachment point arrays.
                        for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                            View view = entry.getKey();
                            ImageButton btnAttachment = view.findViewById(R.id.imgAttachment);
                            InspectionPointArray pointArray = entry.getValue();
                            if (pointArray.getAttachments().size() > 0) {
                                btnAttachment.setImageResource(R.drawable.icon_camera_g);

                            } else {
                                btnAttachment.setImageResource(R.drawable.icon_camera_l);
                            }
                        }
                    }
                    // A changed set in VIEW mode switches to EDIT so the change can be saved; both
                    // branches rebuild the form through manageActivityMode.
                    if (activityMode == ActivityMode.VIEW && isAttachmentsChanged) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        manageActivityMode();
                    }
                }
            }
        }
    });
    /**
     * Reset to 0 before each upload run started by save, saveAsDraft or the navigation alert.
     */
    private int currentIndex = 0;
    /**
     * This callback is used to receive the attachments of the selected inspection point.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {

                if ((activityMode == ActivityMode.ADD) || (sessionManager.getEditInspectionPermission() != 0)) {

                    ArrayList<Attachment> attachments = result.getData().
                            getParcelableArrayListExtra("ATTACHMENTS");
                    ArrayList<Attachment> deletedAttachments = result.
                            getData().getParcelableArrayListExtra("DELETED_ATTACHMENT");
                    HashMap<String, Attachment> replaceAttachments = (HashMap<String, Attachment>) result.
                            getData().getSerializableExtra("REPLACE_ATTACHMENT");
                    boolean isAttachmentsChanged = result.getData().getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);

                    // Deleted attachments are matched against the general list by local id when
                    // one is set (not -1), otherwise by cloud id; for example a general attachment
                    // with local id -1 and cloud id 55 is removed when a deleted one has cloud id
                    // 55.
                    if (isAttachmentsChanged) {
                        // Remove deleted attachments from the inspection data.
                        List<Attachment> removedAttachments = new ArrayList<>();
                        for (Attachment deletedAttachment : deletedAttachments) {

                            for (Attachment attachment : inspectionData.getAttachments()) {

                                if (attachment.getLocalId() != -1L) {
                                    if (attachment.getLocalId() == deletedAttachment.getLocalId()) {
                                        removedAttachments.add(attachment);
                                    }
                                } else if (attachment.getCloudId() == deletedAttachment.getCloudId()) {
                                    removedAttachments.add(attachment);
                                }
                            }
                        }
                        for (Attachment attachment : removedAttachments) {
                            inspectionData.getAttachments().remove(attachment);
                        }
                    }

                    // Originals that were replaced are also dropped from the general list; their
                    // replacements arrive in the returned list and go into the point array below.
                    if (replaceAttachments.size() > 0) {
                        // Remove replaced attachments from the inspection data.
                        List<Attachment> replacedAttachments = new ArrayList<>();
                        for (Attachment attachment : inspectionData.getAttachments()) {

                            if (replaceAttachments.containsKey(attachment.getCloudId())) {
                                replacedAttachments.add(attachment);
                            }
                            if (replaceAttachments.containsKey(attachment.getLocalId())) {
                                replacedAttachments.add(attachment);
                            }
                        }
                        for (Attachment attachment : replacedAttachments) {
                            inspectionData.getAttachments().remove(attachment);
                        }
                    }

                    // The point array takes exactly the list the screen returned, replacing its
                    // previous attachments.
                    insPointArray.getAttachments().clear();
                    insPointArray.getAttachments().addAll(attachments);

                    // Update camera icon of the selected point array.
                    for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                        InspectionPointArray pointArray = entry.getValue();
                        if (pointArray.equals(insPointArray)) {
                            View view = entry.getKey();
                            ImageButton btnAttachment = view.findViewById(R.id.imgAttachment);
                            if (pointArray.getAttachments().size() > 0) {
                                btnAttachment.setImageResource(R.drawable.icon_camera_g);

                            } else {
                                btnAttachment.setImageResource(R.drawable.icon_camera_l);
                            }
                        }
                    }
                    // As with the general result, a change in VIEW mode moves to EDIT, and the
                    // form is rebuilt either way.
                    if (activityMode == ActivityMode.VIEW && isAttachmentsChanged) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        manageActivityMode();
                    }
                }
            }
        }
    });
    /**
     * Reads mode, ids and template data from the intent on a fresh start, or restores the record,
     * baseline, vehicle and selected point array after recreation so the providers are not queried
     * again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_detailes);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        activityIndicator = new ActivityIndicator(this);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Bundle.get returns the serialized enum, which is cast back to ActivityMode.
                activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
                id = extras.getLong("KEY_LOCAL_ID");
                jsonData = extras.getString("KEY_INSPECTION_JSON_DATA");
                inspectionTemplateId = extras.getLong("KEY_INSPECTION_TEMPLATE_ID");
                inspectionFormName = extras.getString("INSPECTION_FORM_NAME");
            }
        } else {
            // On recreation inspectionData is restored too, so onResume's loadRecords goes
            // straight to setDataOnView without querying the provider.
            id = savedInstanceState.getLong("KEY_LOCAL_ID");
            activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
            inspectionData = (InspectionData) savedInstanceState.get("KEY_INSPECTION");
            originalInspectionData = (InspectionData) savedInstanceState.get("KEY_INSPECTION_COPY");
            vehicle = (Vehicle) savedInstanceState.get("KEY_VEHICLE");
            insPointArray = (InspectionPointArray) savedInstanceState.get("KEY_INS_POINT_ARRAY");
        }
        // The tab bar is set up before the views; the loading indicator stays until
        // creatingDynamicView or an error path dismisses it.
        initTabBar();
        initView();
        activityIndicator.show();
    }


    /**
     * Binds the fixed views, applies one typeface to them, routes their clicks to onClick and
     * installs the scroll listener that drives the floating table header.
     */
    @Override
    public void initView() {
        includeArchive = findViewById(R.id.includeArchive);
        lltWholeContent = (LinearLayout) findViewById(R.id.lltWholeContent);
        txtArchive = (TextView) includeArchive.findViewById(R.id.txtArchive);
        btnUnarchived = (Button) includeArchive.findViewById(R.id.btnUnarchived);

        rltRightActions = (RelativeLayout) findViewById(R.id.rltRightActions);
        rltLeftActions = (RelativeLayout) findViewById(R.id.rltLeftActions);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        btnSaveRecord = (Button) findViewById(R.id.btnSaveRecord);
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        btnCancelEditedRecord = (Button) findViewById(R.id.btnCancelEditedRecord);
        imgBtnBackToRecordList = (ImageButton) findViewById(R.id.imgBtnBackToRecordList);
        rltTabelHeader = (LinearLayout) findViewById(R.id.rltTabelHeader);
        lltContainerTabelHeader = (LinearLayout) findViewById(R.id.lltContainerTabelHeader);
        imgBtnEditRecord = (ImageButton) findViewById(R.id.imgBtnEditRecord);
        lltDynamicContainerView = (LinearLayout) findViewById(R.id.lltDynamicContainerView);
        lltHeader = (LinearLayout) findViewById(R.id.lltHeader);
        lltDuplicate = (LinearLayout) findViewById(R.id.lltDuplicate);
        lltFooter = (LinearLayout) findViewById(R.id.lltFooter);
        viewEditableNote = findViewById(R.id.viewEditableNote);
        imgSaveNote = (ImageView) findViewById(R.id.imgSaveNote);
        imgCancelNote = (ImageView) findViewById(R.id.imgCancelNote);
        edTxtNotes = (EditText) findViewById(R.id.edTxtNotes);

        //INITILIZE FOOTER
        btnTakeAction = (Button) findViewById(R.id.btnTakeAction);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSaveAsDraft = (Button) findViewById(R.id.btnSaveAsDraft);
        btnAddAttachment = (Button) findViewById(R.id.btnAddAttachment);
        btnSaveBottom = (Button) findViewById(R.id.btnSaveBottom);
        etElectronicSignature = (EditText) findViewById(R.id.etElectronicSignature);
        rltBtnAttachment = (RelativeLayout) findViewById(R.id.rltBtnAttachment);
        rltGeneralComments = (RelativeLayout) findViewById(R.id.rltGeneralComments);
        rltElectronicSignature = (RelativeLayout) findViewById(R.id.rltElectronicSignature);
        rltContainerGeneralComment = (RelativeLayout) findViewById(R.id.rltContainerGeneralComment);
        rltSaveAsDraftSubmit = (RelativeLayout) findViewById(R.id.rltSaveAsDraftSubmit);
        txtItemLabel = (TextView) findViewById(R.id.txtItemLabel);
        txtProperWorkingOrder = (TextView) findViewById(R.id.txtProperWorkingOrder);
        txtCommentesNotes = (TextView) findViewById(R.id.txtCommentesNotes);
        txtLabelElectronicSignature = (TextView) findViewById(R.id.txtLabelElectronicSignature);
        txtLabelGeneralComments = (TextView) findViewById(R.id.txtLabelGeneralComments);
        txtGeneralCommentsValue = (TextView) findViewById(R.id.txtGeneralCommentsValue);

        /*** SEPARATE VIEWS FOR THE DUPLICATE HEADER VALUES ****/
        txtItemLabelD = (TextView) findViewById(R.id.txtItemLabelD);
        txtProperWorkingOrderD = (TextView) findViewById(R.id.txtProperWorkingOrderD);
        txtCommentesNotesD = (TextView) findViewById(R.id.txtCommentesNotesD);


        // One regular typeface is loaded once and reused for every fixed text view and button
        // below.
        Typeface robotoRegular = Utility.getMyriadProRegular(getApplicationContext());

        /** Apply Fonts**/
        txtItemLabelD.setTypeface(robotoRegular);
        txtProperWorkingOrderD.setTypeface(robotoRegular);
        txtCommentesNotesD.setTypeface(robotoRegular);

        txtArchive.setTypeface(robotoRegular);
        btnUnarchived.setTypeface(robotoRegular);
        txtRecordTitle.setTypeface(robotoRegular);
        txtVehicleName.setTypeface(robotoRegular);
        btnCancelEditedRecord.setTypeface(robotoRegular);
        edTxtNotes.setTypeface(robotoRegular);
        btnSaveBottom.setTypeface(robotoRegular);

        btnSaveAsDraft.setTypeface(robotoRegular);
        btnTakeAction.setTypeface(robotoRegular);
        btnSaveRecord.setTypeface(robotoRegular);
        btnSubmit.setTypeface(robotoRegular);
        txtItemLabel.setTypeface(robotoRegular);
        txtProperWorkingOrder.setTypeface(robotoRegular);
        txtCommentesNotes.setTypeface(robotoRegular);
        txtLabelElectronicSignature.setTypeface(robotoRegular);
        txtLabelGeneralComments.setTypeface(robotoRegular);
        txtGeneralCommentsValue.setTypeface(robotoRegular);
        etElectronicSignature.setTypeface(robotoRegular);
        btnAddAttachment.setTypeface(robotoRegular);


        /** Set Listeners**/
        btnCancelEditedRecord.setOnClickListener(this);
        imgBtnBackToRecordList.setOnClickListener(this);
        imgBtnEditRecord.setOnClickListener(this);
        rltBtnAttachment.setOnClickListener(this);
        btnSaveAsDraft.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnTakeAction.setOnClickListener(this);
        etElectronicSignature.setOnClickListener(this);
        btnAddAttachment.setOnClickListener(this);
        imgSaveNote.setOnClickListener(this);
        imgCancelNote.setOnClickListener(this);
        rltGeneralComments.setOnClickListener(this);
        txtCommentesNotes.setOnClickListener(this);
        btnUnarchived.setOnClickListener(this);
        rltContainerGeneralComment.setOnClickListener(this);
        btnSaveRecord.setOnClickListener(this);
        btnSaveBottom.setOnClickListener(this);

        /** Add listener on scrollview **/
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                scrollView.getScrollY();
                scrollView.getScrollX();
                // Show the duplicate header only while the table header is scrolled out of view
                if (isViewLoad) {
                    boolean isshown = isVisible(rltTabelHeader);
                    if (isshown) {
                        lltDuplicate.setVisibility(View.INVISIBLE);
                    } else {
                        lltDuplicate.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Reports whether the view is shown and any part of it lies on the display.
     * getGlobalVisibleRect fills the on-screen bounds, and Rect.intersect returns whether they
     * overlap the full display rectangle; a header scrolled above the top gives no overlap, so the
     * floating header appears.
     */
    public static boolean isVisible(final View view) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        /* The screen window */
        final Rect screen = new Rect(0, 0, Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        return actualPosition.intersect(screen);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (activityMode != ActivityMode.VIEW) {
            try {
                applyChanges();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        outState.putLong("KEY_LOCAL_ID", id);
        outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
        outState.putSerializable("KEY_INSPECTION", inspectionData);
        outState.putSerializable("KEY_INSPECTION_COPY", originalInspectionData);
        outState.putSerializable("KEY_INS_POINT_ARRAY", insPointArray);
        outState.putSerializable("KEY_VEHICLE", vehicle);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // An ADD save that finished while the activity was stopped set isFinish, so the screen
        // closes as soon as it returns.
        if (isFinish && activityMode == ActivityMode.ADD) {
            finish();
        }
        isActivityRunning = true;
        // Provider callbacks are registered on every resume because onPause removes them; the
        // request listener is set here and only removed in onDestroy.
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        InspectionProvider.setProviderCallBack(inspectionDataOnDataListCallBack);
        MyFcmListenerService.addInspectionTemplateListener(this);
        requestMaker.setRequestListener(onRequestListener);

        // With no vehicle yet, the vehicle callback loads the inspection after the fetch;
        // otherwise the inspection is loaded or redrawn directly.
        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        } else {
            loadRecords();
        }

        recordScreenView();

        // SetBadge value
        int badgeCount = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (badgeCount > 0) {
            BadgeUtils.setBadge(this, badgeCount);
        } else {
            BadgeUtils.clearBadge(this);
        }
    }

    @Override
    public void recordScreenView() {
        // Post screen view
        super.recordScreenView();
        String screenName = this.getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    /**
     * Builds a content URI for the record, vehicle, action and record type through Utility and
     * notifies ContentResolver observers of it.
     */
    private void notifyContentDataChanged(long recordId, long vehicleId, ActionType actionType, RecordType recordType) {
        Uri newUri = Utility.getContentUri(recordId, vehicleId, actionType, recordType);
        getContentResolver().notifyChange(newUri, null);
    }

    /**
     * Uses -1 for both ids with the INSPECTION record type, a list-level change notice not tied to
     * one record.
     */
    private void notifyContentDataChanged(ActionType type) {
        Uri newUri = Utility.getContentUri(-1, -1, type, RecordType.INSPECTION);
        getContentResolver().notifyChange(newUri, null);

    }

    @Override
    public void onContentDataChanged(long id, long vId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(id, vId, actionType, recordType);
        if (vId == -1 || actionType != ActionType.UPDATE)
            return;

        if (recordType == RecordType.VEHICLE) {
            VehicleProvider.getVehicle(vId, sessionManager.getUserId(), (list, isSuccess) -> {
                if (list.size() > 0 && vehicle.getVehicleId() == vId)
                    vehicle = list.get(0);
            });
        }
    }

    /**
     * Fills a freshly inserted inspection from the template JSON: settings and headings, header
     * form fields, then sections with their point arrays, options and attachments. A missing
     * required key throws JSONException, which dismisses the indicator and leaves the parse partly
     * done.
     */
    private void addParsing() {

        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            /**** parsing *****/
            if (jsonObj.has("inspection_setting")) {

                // Getting JSON Object Of Inspection Setting
                JSONObject inspectionSetingJsonObject = jsonObj.getJSONObject("inspection_setting");
                //Getting common field JSON Object from Inspection Setting JSON Object
                JSONObject commonFieldObject = inspectionSetingJsonObject.getJSONObject("commom_field");

                JSONArray headingArray = inspectionSetingJsonObject.getJSONArray("table_heading");
                // Only the first table_heading object is used; it is stored as a JSON string and
                // parsed again for the header labels.
                JSONObject headingObject = headingArray.getJSONObject(0);
                inspectionData.setHeadingArray(String.valueOf(headingObject));

                // The settings are integers where any value above 0 means true; optInt gives 0 for
                // a missing key, so a missing flag reads as false.
                boolean isGeneralCommentsShow = commonFieldObject.optInt("is_general_comment_show") > 0;
                boolean isElectronicSignatureShow = commonFieldObject.optInt("is_electronic_signature_show") > 0;
                boolean isElectronicSignatureRequired = commonFieldObject.optInt("is_electronic_signature_required") > 0;
                String electronicSignatureText = commonFieldObject.optString("electronic_signture_text");
                String generalCommentsText = commonFieldObject.optString("general_comments_text");
                inspectionData.setGeneralCommentShow(isGeneralCommentsShow);
                inspectionData.setElectronicSignatureShow(isElectronicSignatureShow);
                inspectionData.setElectronicSignatureRequired(isElectronicSignatureRequired);
                inspectionData.setElectronicSigntureText(electronicSignatureText);
                inspectionData.setGeneralCommentsText(generalCommentsText);

            }

            /********* Parsing form data ************/
            JSONArray formDataArray = jsonObj.getJSONArray("formData");
            for (int formdata_size = 0; formdata_size < formDataArray.length(); formdata_size++) {

                JSONObject jObject = formDataArray.getJSONObject(formdata_size);
                long id = jObject.optLong("id");
                String name = jObject.optString("name", "");
                String value = jObject.optString("value", "");
                String inputType = jObject.optString("input_type", "");
                String isEditable = jObject.optString("isEditable", "");
                String isMandatory = jObject.optString("isMandatory", "");
                String defaultvalue = jObject.optString("default_value", "");
                String storageLocation = jObject.optString("storage_location", "");

                boolean isEditableFlagEnable = false;
                boolean isMandatoryFlagEnable = false;
                // isEditable and isMandatory arrive as strings and only numeric ones are parsed;
                // for example "1" gives true, while "0" or an empty string gives false.
                if (NumberUtils.isNumber(isEditable)) {
                    isEditableFlagEnable = (Integer.parseInt(isEditable) > 0);
                }
                if (NumberUtils.isNumber(isMandatory)) {
                    isMandatoryFlagEnable = (Integer.parseInt(isMandatory) > 0);
                }

                InspectionFormData formArrayData = new InspectionFormData(id, name, value, inputType, isEditableFlagEnable, isMandatoryFlagEnable, defaultvalue, storageLocation);
                // Each template field is appended to the new record's form data in template order,
                // which is the order creatingDynamicView lays them out two per row.
                inspectionData.getInspectionFormData().add(formArrayData);
            }

            /********* Parsing form json data ************/

            /********** inspection point array parsing Start  **********/

            List<InspectionSectionDetails> formJsonDataArray = new ArrayList<>();

            //Getting JSON Array node
            JSONArray formJsonDataJsonArray = jsonObj.getJSONArray("result");
            // looping through All result data
            for (int form_data_json = 0; form_data_json < formJsonDataJsonArray.length(); form_data_json++) {
                JSONObject sectionJsonObjectOfResultArray = formJsonDataJsonArray.getJSONObject(form_data_json);
                JSONObject sectionJsonObject = sectionJsonObjectOfResultArray.getJSONObject("section");
                //Getting section name and point array from section Json Object
                String sectionName = sectionJsonObject.getString("section_name");
                JSONArray pointArrayJsonArray = sectionJsonObject.getJSONArray("PointArray");
                List<InspectionPointArray> pointArray = new ArrayList<>();

                for (int point_array = 0; point_array < pointArrayJsonArray.length(); point_array++) {

                    JSONObject pointArrayItemObject = pointArrayJsonArray.getJSONObject(point_array);
                    String name = pointArrayItemObject.optString("name", "");
                    String proper_working_order = pointArrayItemObject.optString("proper_working_order", "");
                    String comments = pointArrayItemObject.optString("comments", "");
                    String arrtype = pointArrayItemObject.optString("type", "");
                    // The minimum selection count stays a string; validation treats an empty one
                    // as "0".
                    String minimumSlectionCount = pointArrayItemObject.optString("minimum_selection_count", "");
                    String comment_typ = pointArrayItemObject.optString("comment_type", "");
                    String commentsMandatoryOnNo = pointArrayItemObject.optString("comments_mandatory_on_no", "");
                    String commentsMandatoryOnNa = pointArrayItemObject.optString("comments_mandatory_on_na", "");
                    List<InspectionFieldTypeOptions> fieldTypeOptionsArray = new ArrayList<>();

                    if (pointArrayItemObject.has("field_type_options")) {
                        JSONArray fieldTypeOptionsJsonArray = pointArrayItemObject.getJSONArray("field_type_options");
                        for (int field_type_options = 0; field_type_options < fieldTypeOptionsJsonArray.length(); field_type_options++) {
                            JSONObject fieldTypeOptionsJsonObject = fieldTypeOptionsJsonArray.getJSONObject(field_type_options);
                            String name1 = fieldTypeOptionsJsonObject.optString("name", "");
                            boolean comments_mandatory = fieldTypeOptionsJsonObject.optBoolean("comments_mandatory", false);
                            boolean image_mandatory = fieldTypeOptionsJsonObject.optBoolean("image_mandatory", false);
                            boolean is_selected = fieldTypeOptionsJsonObject.optBoolean("is_selected", false);
                            boolean is_for_issues = fieldTypeOptionsJsonObject.optBoolean("is_for_issues", false);

                            fieldTypeOptionsArray.add(new InspectionFieldTypeOptions(name1, comments_mandatory, image_mandatory, is_selected, is_for_issues));
                        }
                    }

                    // Template attachments become synced Attachment objects with their id and
                    // position; a point without an attachments key gets an empty list.
                    List<Attachment> attachmentsList = new ArrayList<>(); // for each pointArray
                    if (pointArrayItemObject.has("attachments")) {
                        JSONArray attachmentJsonarray = pointArrayItemObject.getJSONArray("attachments");
                        for (int attachment_array = 0; attachment_array < attachmentJsonarray.length(); attachment_array++) {
                            JSONObject attachmentItemJsonobject = attachmentJsonarray.getJSONObject(attachment_array);
                            long attachmentid = attachmentItemJsonobject.optLong("attachment_id");
                            int position = attachmentItemJsonobject.optInt("position");
                            attachmentsList.add(new Attachment(attachmentid, position, 0, FileStatus.SYNCED));
                        }
                        pointArray.add(new InspectionPointArray(minimumSlectionCount, name, comments, arrtype, comment_typ, proper_working_order, commentsMandatoryOnNo, commentsMandatoryOnNa, fieldTypeOptionsArray, attachmentsList));
                    } else {
                        pointArray.add(new InspectionPointArray(minimumSlectionCount, name, comments, arrtype, comment_typ, proper_working_order, commentsMandatoryOnNo, commentsMandatoryOnNa, fieldTypeOptionsArray, attachmentsList));
                    }
                }
                formJsonDataArray.add(new InspectionSectionDetails(sectionName, pointArray));
            }
            inspectionData.setFormJsonData(formJsonDataArray);

            /********* after parsing ********/

            //Getting heading JSON Object stored from Inspection Setting
            if (!TextUtils.isEmpty(inspectionData.getHeadingArray())) {
                JSONObject headingJsonObject = new JSONObject(inspectionData.getHeadingArray());
                //Getting Header Names
                String headingName1 = headingJsonObject.getString("heading1");
                String headingName2 = headingJsonObject.getString("heading2");
                String headingName3 = headingJsonObject.getString("heading3");
                String headingName4 = headingJsonObject.getString("heading4");

                /********* Set inspection  heading on View ********/
                txtItemLabelD.setText(headingName1);
                txtProperWorkingOrderD.setText(headingName2);
                // The third and fourth headings share one column, joined with a slash, for example
                // "Comments/Notes".
                txtCommentesNotesD.setText(headingName3 + "/" + headingName4);
            }
        } catch (JSONException e) {
            activityIndicator.dismiss();
            e.printStackTrace();
        }
    }


    /**
     * Loads the record for the current mode. With no record yet, ADD inserts a temporary row and
     * any other mode fetches the row by local id, and the callback registered in onResume receives
     * the result; an existing record is redrawn directly.
     */
    private void loadRecords() {

        if (inspectionData == null) {
            if (activityMode == ActivityMode.ADD) {
                // The new row starts as TEMP_CREATED and is stamped with the current rounded time.
                InspectionProvider.insertAsync(
                        -1,
                        vehicle.getVehicleId(),
                        vehicle.getOwnerUserId(),
                        sessionManager.getUserId(),
                        FileStatus.TEMP_CREATED,
                        DateUtility.getCurrentTimeInRoundedMillis());
            } else {
                InspectionProvider.getRecordById(id, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId());
            }
        } else {
            setDataOnView();
        }
    }

    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(tabGridAdapter);
        for (TabItem item : tabGridAdapter.getTabItemList()) {
            if (item.getTabName().equalsIgnoreCase("Inspections") || item.getTabName().equalsIgnoreCase("Inspecciones")) {
                tabGridAdapter.selectedObject(item);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(this);
    }

  @Override
  protected void onPause() {
    super.onPause();
    VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
    InspectionProvider.removeProviderCallBack(inspectionDataOnDataListCallBack);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    requestMaker.removeRequestListener(onRequestListener);

    if (activityIndicator.isShowing()) {
      activityIndicator.dismiss();
    }
  }

  /**
   * Handles the issue-resolution response. On 200 the server's record replaces the working copy,
   * keeps the local id, becomes the new baseline, is written locally as SYNCED, and the screen
   * returns to VIEW, raises the vehicle odometer if needed and goes back. Codes 5012, 5011 and
   * 4001 show the server's title and message; any other code takes no action.
   */
  private void parseInspectionResolve(JSONObject jsonObject) {
    int statusCode = jsonObject.optInt("status_code");
    String title = jsonObject.optString("title");
    String message = jsonObject.optString("message");
    if (statusCode == 200) {
      if (statusCode == 200) {
        JSONArray inspectionArray = jsonObject.optJSONArray("inspection");
        if (inspectionArray != null && inspectionArray.length() > 0) {
          JSONObject inspectionObject = inspectionArray.optJSONObject(0);
          inspectionData = JsonParser.getInspection(inspectionObject);
          inspectionData.setLocalId(id);
          try {
            originalInspectionData = inspectionData.deepCopy();
            InspectionProvider.updateByLocalId(sessionManager.getUserId(), inspectionData, FileStatus.SYNCED,
                DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                  @Override
                  public void onResult(int resultStatus) {

                    notifyContentDataChanged(ActionType.UPDATE);
                    activityIndicator.dismissWithMessage(R.string.saved);
                    activityMode = ActivityMode.VIEW;
                    setDataOnView();
                    notifyContentDataChanged(ActionType.UPDATE);
                    // The vehicle odometer is only ever raised: it is updated just when the
                    // inspection's reading exceeds the stored one, for example 50200 over 50000,
                    // never lowered.
                    if (inspectionData.getOdometer() > vehicle.getOdometer()) {
                      VehicleProvider.updateOdometer(vehicle.getVehicleId(), inspectionData.getOdometer(),
                          DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                      notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE,
                          RecordType.VEHICLE);
                    }
                    onBackPressed();


                  }
                });
          } catch (CopyException e) {
            e.printStackTrace();
          }

        }
      }
    } else if (statusCode == 5012) {
      activityIndicator.dismiss();
      showAlertMessage(title, message);
    } else if (statusCode == 5011) {
      activityIndicator.dismiss();
      showAlertMessage(title, message);
    } else if (statusCode == 4001) {
      activityIndicator.dismiss();
      showAlertMessage(title, message);
    }
  }

  /**
   * Handles update and unarchive responses. On 200 the server's record replaces the working copy
   * and the baseline, is stored as SYNCED with the server's updated date as its timestamp, and the
   * screen returns to VIEW without leaving; 5012, 5011 and 4001 show the server message.
   */
  private void parseUpdateRecord(JSONObject jsonObject) {
    int statusCode = jsonObject.optInt("status_code");
    String title = jsonObject.optString("title");
    String message = jsonObject.optString("message");
    if (statusCode == 200) {
      JSONArray inspectionArray = jsonObject.optJSONArray("inspection");
      if (inspectionArray != null && inspectionArray.length() > 0) {
        JSONObject inspectionObject = inspectionArray.optJSONObject(0);
        inspectionData = JsonParser.getInspection(inspectionObject);
        inspectionData.setLocalId(id);
        try {
          originalInspectionData = inspectionData.deepCopy();
          List<InspectionData> inspectionDataList = new ArrayList<>();
          inspectionDataList.add(inspectionData);
          long updatedDate = inspectionData.getUpdatedDate().getTime();
          InspectionProvider.updateByLocalId(sessionManager.getUserId(), inspectionData, FileStatus.SYNCED,
              updatedDate, new OnRecordUpdateCallback() {
                @Override
                public void onResult(int resultStatus) {
                  notifyContentDataChanged(ActionType.UPDATE);
                  activityIndicator.dismissWithMessage(R.string.saved);
                  activityMode = ActivityMode.VIEW;
                  setDataOnView();
                  notifyContentDataChanged(ActionType.UPDATE);
                  if (inspectionData.getOdometer() > vehicle.getOdometer()) {
                    VehicleProvider.updateOdometer(vehicle.getVehicleId(), inspectionData.getOdometer(),
                        DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                    notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE,
                        RecordType.VEHICLE);
                  }
                }
              });
        } catch (CopyException e) {
          e.printStackTrace();
        }

      }
    } else if (statusCode == 5012) {
      activityIndicator.dismiss();
      showAlertMessage(title, message);
    } else if (statusCode == 5011) {
      activityIndicator.dismiss();
      showAlertMessage(title, message);
    } else if (statusCode == 4001) {
      activityIndicator.dismiss();
      showAlertMessage(title, message);
    }

  }

  /**
   * Handles the add response. On 200 the server's record is stored under the same local id as
   * SYNCED; afterwards the activity opens a pending navigation target or, after 1.2 s, announces
   * the new record and goes back. Unlike the other handlers, 4001 dismisses without a message and
   * any unlisted code shows the server message.
   */
  private void parseAddRecord(JSONObject jsonObject) {

    int statusCode = jsonObject.optInt("status_code");
    String title = jsonObject.optString("title");
    String message = jsonObject.optString("message");
    if (statusCode == 200) {
      JSONArray inspectionArray = jsonObject.optJSONArray("inspection");
      if (inspectionArray != null && inspectionArray.length() > 0) {
        JSONObject inspectionObject = inspectionArray.optJSONObject(0);
        InspectionData inspection = JsonParser.getInspection(inspectionObject);
        inspection.setLocalId(id);
        long updatedDate = inspection.getUpdatedDate().getTime();
        InspectionProvider.updateByLocalId(sessionManager.getUserId(), inspection, FileStatus.SYNCED,
            updatedDate, new OnRecordUpdateCallback() {
              @Override
              public void onResult(int resultStatus) {
                activityIndicator.dismissWithMessage(R.string.saved);
                // The odometer check reads the working copy, not the record the server returned.
                if (inspectionData.getOdometer() > vehicle.getOdometer()) {
                  VehicleProvider.updateOdometer(vehicle.getVehicleId(), inspectionData.getOdometer(),
                      DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                  notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE,
                      RecordType.VEHICLE);
                }
		   
                if (intent != null) {

                  intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                  startActivity(intent);
                  overridePendingTransition(0, 0);
                  finish();

                } else {
                  // The delay runs on the main looper; if onStop has cleared isActivityRunning,
                  // isFinish is set so onResume closes the screen later instead of calling back
                  // from the background.
                  Handler handler = new Handler(Looper.getMainLooper());

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                          notifyContentDataChanged(ActionType.ADD);
                          if (isActivityRunning){
                              onBackPressed();
                          }else {
                              isFinish=true;
                          }

                        }
                    }, 1200);

                }
              }
            });
      }
    } else if (statusCode == 5012) {
      activityIndicator.dismiss();
      showAlertMessage(title, message);
    } else if (statusCode == 5011) {
      activityIndicator.dismiss();
      showAlertMessage(title, message);
    } else if (statusCode == 4001) {
      activityIndicator.dismiss();
    } else {
      activityIndicator.dismiss();
      showAlertMessage(title, message);
    }
  }

  @Override
  public void setDataOnView() {
    manageActivityMode();
    Calendar calendar = Calendar.getInstance(Locale.US);
    Date date = inspectionData.getInspectionDate();
    if (date != null) {
      calendar.setTime(date);
      String dateString = DateUtility.formatDate("MMM dd, yyyy", inspectionData.getInspectionDate(), Locale.US);
      // etRuntimeCreatedDate is set only once an AUTO_FILL_DATE field is touched, so it can still
      // be null here.
      if (etRuntimeCreatedDate != null) {
        etRuntimeCreatedDate.setText(dateString);
      }
    } else {
      String dateString = DateUtility.formatDate("MMM dd, yyyy", calendar.getTime(), Locale.US);
      if (etRuntimeCreatedDate != null) {
        etRuntimeCreatedDate.setText(dateString);
      }
    }
    // After this the inspection date is never null, since an unset date is replaced by today.
    inspectionData.setInspectionDate(calendar.getTime());
    // The date picker is recreated at the current inspection date on every redraw; AUTO_FILL_DATE
    // fields and the take-action dialog both open this instance.
    datePickerDialog = new DatePickerDialog(this, R.style.datePickerDialogTheme, datePickerListener,
        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    txtGeneralCommentsValue.setText(inspectionData.getGeneralComments());
    etElectronicSignature.setText(inspectionData.getSignature());
    if (inspectionData.isElectronicSignatureShow()) {
      rltElectronicSignature.setVisibility(View.VISIBLE);
    } else {
      rltElectronicSignature.setVisibility(View.GONE);
    }
    if (inspectionData.isGeneralCommentShow()) {
      rltGeneralComments.setVisibility(View.VISIBLE);
    } else {
      rltGeneralComments.setVisibility(View.GONE);
    }
  }

  @Override
  public void saveRecordOnlineOrOffline(Intent intent) {

    this.intent = intent;

    if (BaseApplication.networkUtility.isNetworkConnected()) {
      saveRecordOnline();
    } else {
      saveRecordOffline();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

    // Edits are committed first so isAnyChanges below sees them when deciding whether to warn
    // before leaving.
    if (activityMode != ActivityMode.VIEW) {
      applyChanges();
    }

    // The tapped cell's icon is flipped between the up and down arrows while the "More" bar
    // animates.
    ImageView imageView = view.findViewById(R.id.tabReminder);
    TabItem item = (TabItem) tabGridAdapter.getItem(position);
    // Tabs are matched by their English or Spanish label; changeTab receives whether anything
    // changed, the target screen and the current mode.
    switch (item.getTabName()) {

      case "Orden de trabajo":
      case "Work Orders":
        Intent intentWorkOrder = new Intent(getApplicationContext(), WorkOrderList.class);
        changeTab(isAnyChanges(), intentWorkOrder, activityMode);
        break;
      case "Guantera":
      case "GloveBox":
        Intent glovIntent = new Intent(getApplicationContext(), GloveBoxList.class);
        changeTab(isAnyChanges(), glovIntent, activityMode);
        break;
      case "Más":
      case "More": {
        ValueAnimator anim;
        if (!isTabBarExpanded) {
          // Expanding animates the bottom margin from its current value to 0 over 300 ms,
          // requesting a layout on each frame.
          anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
          anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

              tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
              rltTabBar.requestLayout();
              imageView.setImageResource(R.drawable.ic_more_down);
            }
          });
          anim.setDuration(300L);
          anim.start();
          isTabBarExpanded = true;
        } else {

          // A tab grid with more than 10 tabs is taller, so it needs a larger negative bottom margin
          if (tabGridAdapter.getCount() > 10) {
            // Collapsing animates back to the dimension matching the tab count, so a grid with 11
            // tabs uses the more-than-10 margin.
            anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().
                getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
          } else {
            anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().
                getDimension(R.dimen.margin_tab_bar_minus_bottom));
          }
          anim.addUpdateListener(valueAnimator -> {
            tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
            rltTabBar.requestLayout();
            imageView.setImageResource(R.drawable.ic_more_up);
          });
          anim.setDuration(300L);
          anim.start();
          isTabBarExpanded = false;
        }
      }
      break;
      case "Reminders":
      case "Recordatorios":
        Intent reminderIntent = new Intent(getApplicationContext(), ReminderList.class);
        changeTab(isAnyChanges(), reminderIntent, activityMode);
        break;
      case "Servicio":
      case "Service":
        Intent serviceRecordsIntent = new Intent(getApplicationContext(), ServiceList.class);
        changeTab(isAnyChanges(), serviceRecordsIntent, activityMode);
        break;
      case "Combustible":
      case "Fuel":
        Intent fillupIntent = new Intent(getApplicationContext(), FillUpList.class);
        changeTab(isAnyChanges(), fillupIntent, activityMode);
        break;
      case "Notas":
      case "Notes":
        Intent notesIntent = new Intent(getApplicationContext(), NoteList.class);
        changeTab(isAnyChanges(), notesIntent, activityMode);
        break;
      case "Garaje":
      case "Garage":
        Intent garageIntent = new Intent(getApplicationContext(), Garage.class);
        changeTab(isAnyChanges(), garageIntent, activityMode);
        break;
      case "Inspecciones":
      case "Inspections":
        break;
      default:
        // Any other label is a custom section tab added from the vehicle; its section id is stored
        // in the session before the section screen opens.
        sessionManager.setSectionId(item.getSectionId());
        Intent commonTripIntent = new Intent(getApplicationContext(), ViewTripLog.class);
        changeTab(isAnyChanges(), commonTripIntent, activityMode);
        break;
    }
  }

  /**
   * Compares the JSON serialization of the working copy with the baseline; any difference in the
   * serialized text counts as a change. It needs originalInspectionData to be set, which the
   * provider callback and restored state provide.
   */
  private boolean isAnyChanges() {
    String actual = originalInspectionData.getInspectionJsonObject().toString();
    String changed = inspectionData.getInspectionJsonObject().toString();
    return !TextUtils.equals(changed, actual);
  }

  /**
   * Copies view state into inspectionData: each form field's EditText by case-insensitive name,
   * with special handling by storage location, then the general and point attachment split,
   * comments, signature and finally inspectionStatus.
   */
  private void applyChanges() {


    for (InspectionFormData inspectionFormData : inspectionData.getInspectionFormData()) {
      for (Map.Entry<String, EditText> entry : stringEditTextMap.entrySet()) {

        if (entry.getKey().equalsIgnoreCase(inspectionFormData.name)) {

          EditText editText = entry.getValue();
          // Odometer fields must hold a plain number; "12345.7" stores "12345" as the field value
          // but 12345.7 as the inspection odometer, while non-numeric text such as "12,345" stores
          // "" and 0.0, which is why makeViewEditable strips grouping first.
          if (inspectionFormData.storageLocation.equals(InspectionStorageLocation.ODOMETER.getValue()) ||
              inspectionFormData.storageLocation.equals(InspectionStorageLocation.VEHICLE_ODOMETER.getValue())) {
            String value = editText.getText().toString().trim();

            if (NumberUtils.isNumber(value)) {
              double odometer = Double.parseDouble(value);
              inspectionFormData.value = String.valueOf((int) odometer);
              inspectionData.setOdometer(odometer);
            } else {
              inspectionFormData.value = "";
              inspectionData.setOdometer(0.0);
            }
          } else {
            inspectionFormData.value = editText.getText().toString().trim();

            if (inspectionFormData.storageLocation.equals(InspectionStorageLocation.TITLE.getValue())) {
              inspectionData.setTitle(inspectionFormData.value);
            } else if (inspectionFormData.storageLocation.equals(InspectionStorageLocation.DATE_TIME.getValue())) {
              try {
                // The field text is parsed with the Date(String) constructor; a value it cannot
                // parse throws, which is caught, and the inspection date stays unchanged.
                Date date = new Date(inspectionFormData.value);
                SimpleDateFormat serverSimpleDateFormat = new SimpleDateFormat("MMM dd, yyyy, hh:mm:ss a");
                serverSimpleDateFormat.format(date);
                inspectionData.setInspectionDate(date);


              } catch (Exception e) {
                e.printStackTrace();
              }
            } else if (inspectionFormData.storageLocation.equals(InspectionStorageLocation.INSPECTED_BY.getValue())) {
              inspectionData.setInspectedBy(inspectionFormData.value);
            } else if (inspectionFormData.storageLocation.equals(InspectionStorageLocation.STATUS.getValue())) {
              // A record with section issues being submitted becomes SUBMITTED_WITH_ISSUES;
              // otherwise the status is read from the field text.
              if (inspectionData.getSectionIssues() > 0 && inspectionStatus == InspectionStatus.SUBMITTED) {
                inspectionData.setInspectionStatus(InspectionStatus.SUBMITTED_WITH_ISSUES);
              } else {
                inspectionData.setInspectionStatus(InspectionStatus.getValueOf(inspectionFormData.value));
              }
            }
          }
        }
      }
    }

    // The general list is rebuilt from the merged general and section attachments, then every
    // attachment held by a shown point is removed, leaving only the general ones.
    List<Attachment> list = inspectionData.viewAttachmentAndSectionAttachment();
    inspectionData.getAttachments().clear();
    inspectionData.getAttachments().addAll(list);

    Collection<InspectionPointArray> inspectionPointArrayCollection = pointArrayViewMap.values();
    ArrayList<InspectionPointArray> inspectionPointArrayList = new ArrayList<>(inspectionPointArrayCollection);
    for (InspectionPointArray inspectionPointArray : inspectionPointArrayList) {
      for (Attachment attachment : inspectionPointArray.attachments) {
        inspectionData.getAttachments().remove(attachment);
      }
    }

    String eSignature = etElectronicSignature.getText().toString().trim();
    String generalComments = txtGeneralCommentsValue.getText().toString().trim();

    inspectionData.setGeneralComments(generalComments);
    inspectionData.setSignature(eSignature);
    // This final assignment decides the status that is saved, overriding what the STATUS field
    // produced above.
    inspectionData.setInspectionStatus(inspectionStatus);
  }

    /**
     * Asks the server to unarchive the record; it does nothing offline or without a valid token,
     * and the response goes through parseUpdateRecord.
     */
    private void callUnArchive() {
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            if (sessionManager.isOAuthTokenValid()) {
                Map<String, String> queryMap = new HashMap<>();
                queryMap.put("token", sessionManager.getOAuthToken(false));
                queryMap.put("device_id", sessionManager.getDeviceId());
                queryMap.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                queryMap.put("inspection_id", String.valueOf(inspectionData.getCloudId()));
                activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
                requestMaker.postRequest("unArchiveInspection", RequestMaker.ResponseType.JSON, null,
                        queryMap, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgBtnEditRecord:

                // The menu opens only when the archive status is "1", the value under which
                // manageActivityMode shows the record instead of the archive banner.
                if (!inspectionData.getStatusForArchive().equalsIgnoreCase("1")) {
                    showAlertMessage(R.string.alert, R.string.please_unarchive);
                    return;
                }

                dismissKeyBoard();
                showPopupMenu(v);
                break;
            case R.id.imgBtnBackToRecordList:
                dismissKeyBoard();
                onBackPressed();
                overridePendingTransition(0, 0);
                break;

            case R.id.btnSaveRecord:
            case R.id.btnSave:
            case R.id.btnSubmit:
            case R.id.btnSaveBottom:
                // All save buttons submit through save, which validates and marks the record
                // submitted.
                save();
                break;

            case R.id.btnSaveAsDraft:
                saveAsDraft();
                break;

            case R.id.btnCancelEditedRecord:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Cancel commits the views first to compare; with changes the user is asked,
                // otherwise ADD leaves and other modes drop back to VIEW.
                applyChanges();
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert)
                            , getResources().getString(R.string.do_u_want), ActivityType.INSPECTION);
                } else {
                    if (activityMode == ActivityMode.ADD) {
                        onBackPressed();
                        overridePendingTransition(0, 0);
                    } else {
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }

                }
                break;

            case R.id.btnUnarchived:
                callUnArchive();
                break;

            case R.id.btnAddAttachment:
                dismissKeyBoard();
                InspectionPermission draft = new InspectionPermission(sessionManager.getAddInspectionPermission(), sessionManager.getEditInspectionPermission(), 1, sessionManager.getDeleteInspectionPermission());
                // The attachment screen gets the merged general and point attachments, and the
                // general list is replaced by that merged list before launch.
                List<Attachment> attachments = inspectionData.viewAttachmentAndSectionAttachment();

                inspectionData.getAttachments().clear();
                inspectionData.getAttachments().addAll(attachments);
                Intent intent = new Intent(getApplicationContext(), AttachmentDetail.class);
                intent.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList<? extends Parcelable>) inspectionData.getAttachments());
                intent.putExtra("CURRENT_POSITION", 0);
                intent.putExtra("WILL_IMAGE_ZOOM", false);
                intent.putExtra("PERMISSION", vehicle.getPermission());
                intent.putExtra("INSPECTION_PERMISSION", draft);
                intent.putExtra("MULTIPLE_IMAGE_PERMISSION", true);
                activityResultLauncher1.launch(intent);
                break;

            case R.id.btnTakeAction:
                takeActionDialog();
                break;
            case R.id.etElectronicSignature:
                // Tapping the signature in VIEW switches to EDIT, which rebuilds the form, and
                // puts the cursor at the end of the signature.
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    etElectronicSignature.requestFocus();
                    etElectronicSignature.setSelection(etElectronicSignature.getText().toString().length());
                }
                break;
            case R.id.txtGeneralCommentsValue:
            case R.id.txtLabelGeneralComments:
            case R.id.rltContainerGeneralComment:
            case R.id.rltGeneralComments: {
                // The general comments open the shared note editor; isGeneralComment makes the
                // save write to the comments label instead of a point.
                isGeneralComment = true;
                viewEditableNote.setVisibility(View.VISIBLE);
                edTxtNotes.setText(
                        txtGeneralCommentsValue.getText().toString());
                edTxtNotes.requestFocus();
                edTxtNotes.setSelection(txtGeneralCommentsValue.getText().toString().length());
                showKeyboard(getApplicationContext(), edTxtNotes);
                rltLeftActions.setVisibility(View.INVISIBLE);
                rltRightActions.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.imgCancelNote: {
                dismissKeyBoard();
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.imgSaveNote: {
                // In VIEW the save icon shows a pencil, so the first tap only switches to EDIT; in
                // other modes it stores the note.
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtNotes.requestFocus();
                    edTxtNotes.setSelection(edTxtNotes.getText().toString().trim().length());
                } else {
                    if (isGeneralComment) {
                        // The general comment goes to the label only; applyChanges copies it into
                        // inspectionData later.
                        txtGeneralCommentsValue.setText(edTxtNotes.getText().toString());
                        etElectronicSignature.setSelection(etElectronicSignature.getText().toString().length());
                        isGeneralComment = false;
                    } else {
                        dismissKeyBoard();
                        // A point comment is stored directly on insPointArray, and that row's
                        // comment icon switches to the filled version when the text is non-empty.
                        insPointArray.setComments(edTxtNotes.getText().toString());
                        if (edTxtNotes.getText().toString().length() > 0) {
                            for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                                if (entry.getValue().equals(insPointArray)) {
                                    View view = entry.getKey();
                                    ImageButton imgBtnComment = view.findViewById(R.id.imgBtnComment);
                                    ImageButton imgAttachment = view.findViewById(R.id.imgAttachment);
                                    imgBtnComment.setImageResource(R.drawable.icon_twitter_comment);

                                    if (entry.getValue().getAttachments().size() > 0) {
                                        imgAttachment.setImageResource(R.drawable.icon_camera_g);
                                    } else {
                                        imgAttachment.setImageResource(R.drawable.icon_camera_l);
                                    }
                                    RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);

                                    // A non-empty comment removes the validation outline drawn on
                                    // the row.
                                    if (isBackgroundShow) {
                                        rltCommentAndAttachment.setBackgroundResource(0);
                                        isBackgroundShow = false;
                                    }
                                }
                            }
                        } else {
                            for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                                if (entry.getValue().equals(insPointArray)) {
                                    View view = entry.getKey();
                                    ImageButton imgBtnComment = view.findViewById(R.id.imgBtnComment);
                                    ImageButton imgAttachment = view.findViewById(R.id.imgAttachment);
                                    imgBtnComment.setImageResource(R.drawable.icon_twitter);
                                    if (entry.getValue().getAttachments().size() > 0) {
                                        imgAttachment.setImageResource(R.drawable.icon_camera_g);
                                    } else {
                                        imgAttachment.setImageResource(R.drawable.icon_camera_l);
                                    }
                                }
                            }
                        }
                    }
                    viewEditableNote.setVisibility(View.INVISIBLE);
                    rltLeftActions.setVisibility(View.VISIBLE);
                    rltRightActions.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    private void saveAsDraft() {
        // Drafts skip validation and the signature check. ADD always saves, other modes save only
        // when something changed, and with no changes the screen returns to VIEW.
        this.inspectionStatus = InspectionStatus.SAVED_FOR_DRAFTS;
        hideSoftKeyboard(this);
        applyChanges();
        if (activityMode == ActivityMode.ADD) {
            View focus = getCurrentFocus();
            if (focus != null) {
                focus.clearFocus();
            }
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                currentIndex = 0;
                uploadSection();
            }else {
                saveRecordOffline();
            }
        } else {
            if (isAnyChanges()) {
                View focus = getCurrentFocus();
                if (focus != null){
                    focus.clearFocus();
                }
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    currentIndex = 0;
                    uploadSection();
                }else {
                    saveRecordOffline();
                }
            } else {
                activityMode = ActivityMode.VIEW;
                manageActivityMode();
            }
        }
    }


    private void save() {
        hideSoftKeyboard(this);
        // Submitting marks the record SUBMITTED, commits the views, then stops at the first failed
        // field check or a missing required signature.
        this.inspectionStatus = InspectionStatus.SUBMITTED;
        applyChanges();
        if (validationWithAlert()){
            return;
        }
        if (inspectionData.isElectronicSignatureRequired()) {
            if (TextUtils.isEmpty(inspectionData.getSignature())) {
                showAlertMessage(R.string.alert, R.string.electronic_signature_is_required);
                return;
            }
        }
        // Section issues turn the status into SUBMITTED_WITH_ISSUES; it is set on inspectionData
        // as well because applyChanges has already run.
        if (inspectionData.getSectionIssues() > 0) {
            inspectionStatus = InspectionStatus.SUBMITTED_WITH_ISSUES;
            inspectionData.setInspectionStatus(inspectionStatus);
        }
        // Like saveAsDraft, ADD always saves while other modes save only when something changed.
        if (activityMode == ActivityMode.ADD) {
            View focus = getCurrentFocus();
            if (focus != null) {
                focus.clearFocus();
            }
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                currentIndex = 0;
                uploadSection();
            }else {
                saveRecordOffline();
            }

        } else {
            if (isAnyChanges()) {
                View focus = getCurrentFocus();
                if (focus != null){
                    focus.clearFocus();
                }
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    currentIndex = 0;
                    uploadSection();
                }else {
                    saveRecordOffline();
                }
            } else {
                activityMode = ActivityMode.VIEW;
                manageActivityMode();
            }
        }
    }

    /**
     * Returns true after showing the first problem found, so the caller stops saving. Mandatory
     * form fields are checked first, then each point in section order.
     */
    private boolean validationWithAlert() {
        for (InspectionFormData insFormData : inspectionData.getInspectionFormData()) {
            if (insFormData.isMandatory && TextUtils.isEmpty(insFormData.value)) {
                showAlertMessage(R.string.alert, R.string.fill_out);
                // The empty mandatory field gets an error marker when its EditText is registered.
                EditText editText = stringEditTextMap.get(insFormData.name);
                if (editText != null) {
                    editText.setError(getResources().getString(R.string.fill_out));
                    scrollView.scrollTo(editText.getScrollX(), editText.getScrollY());
                }
                return true;
            }
        }
        for (InspectionSectionDetails sectionDetails : inspectionData.getFormJsonData()) {
            for (InspectionPointArray pointArray : sectionDetails.getPointArray()) {
                // An empty minimum selection count is treated as "0", so that point needs no
                // selection.
                String minimumSelectionCount = pointArray.minimumSelectionCount;
                if (TextUtils.isEmpty(minimumSelectionCount)) {
                    minimumSelectionCount = "0";
                }
                if (pointArray.getInspectionFieldTypeOptions().size() > 0) {
                    int mandatoryField = 0;
                    for (InspectionFieldTypeOptions options : pointArray.getInspectionFieldTypeOptions()) {
                        // Only options whose name matches the chosen value (compared
                        // case-insensitively) count, and only they impose comment or image
                        // requirements; for example choosing "Damaged" with commentsMandatory set
                        // and no comment fails.
                        if (options.name.equalsIgnoreCase(pointArray.getProperWorkingOrder())) {

                            mandatoryField++;
                            if (options.commentsMandatory) {
                                if (TextUtils.isEmpty(pointArray.getComments())) {
                                    showAlertMessage(R.string.alert, R.string.please_enter_in_a_comment);
                                    for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                                        if (entry.getValue().equals(pointArray)) {
                                            View view = entry.getKey();
                                            RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);
                                            // Failing rows are outlined with the shape drawable
                                            // and isBackgroundShow is set so a later comment can
                                            // clear it.
                                            rltCommentAndAttachment.setBackgroundResource(R.drawable.shape);
                                            isBackgroundShow = true;
                                        }
                                    }
                                    return true;
                                }
                            }
                            if (options.imageMandatory) {
                                if (pointArray.getAttachments().size() == 0) {
                                    showAlertMessage(R.string.alert, R.string.please_add_attachment);
                                    for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                                        if (entry.getValue().equals(pointArray)) {
                                            View view = entry.getKey();
                                            RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);
                                            rltCommentAndAttachment.setBackgroundResource(R.drawable.shape);
                                            isBackgroundShow = true;
                                        }
                                    }

                                    return true;
                                }
                            }
                        }
                    }
                    // The count of matching options must reach the minimum; with a minimum of "1"
                    // and no selection the count is 0 and the "select one" alert is shown.
                    if (NumberUtils.createInteger(minimumSelectionCount) > mandatoryField) {
                        showAlertMessage(R.string.alert, R.string.please_select_any_one);
                        for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                            if (entry.getValue().equals(pointArray)) {
                                View view = entry.getKey();
                                RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);
                                rltCommentAndAttachment.setBackgroundResource(R.drawable.shape);
                                isBackgroundShow = true;
                            }
                        }
                        return true;
                    }
                } else {
                    // Points without options use "1" for Yes, "0" for No and "-1" for N/A, as set
                    // in selectSortingType; a comment is required when the matching mandatory flag
                    // is "1".
                    if (pointArray.getProperWorkingOrder().equalsIgnoreCase("0")
                            && pointArray.getCommentsMandatoryOnNo().equalsIgnoreCase("1")) {

                        if (TextUtils.isEmpty(pointArray.getComments())) {
                            showAlertMessage(R.string.alert, R.string.please_enter_in_a_comment);
                            for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                                if (entry.getValue().equals(pointArray)) {
                                    View view = entry.getKey();
                                    RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);
                                    rltCommentAndAttachment.setBackgroundResource(R.drawable.shape);
                                    isBackgroundShow = true;
                                }
                            }

                            return true;
                        }
                    } else if (pointArray.getProperWorkingOrder().equalsIgnoreCase("-1")
                            && pointArray.getCommentsMandatoryOnNa().equalsIgnoreCase("1")
                            && TextUtils.isEmpty(pointArray.getComments())) {
                        showAlertMessage(R.string.alert, R.string.please_enter_in_a_comment);
                        for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                            if (entry.getValue().equals(pointArray)) {
                                View view = entry.getKey();
                                RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);
                                rltCommentAndAttachment.setBackgroundResource(R.drawable.shape);
                                isBackgroundShow = true;
                            }
                        }

                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Uploads each shown point's attachments on a five-thread pool and calls saveRecordOnline
     * after the last completion. The counter is atomic because completions can arrive from
     * different threads; for example with 3 points the third completion brings it to 3, shuts the
     * pool down and continues. Without a valid token nothing happens.
     */
    private void uploadSection() {
        Collection<InspectionPointArray> collectionPointArray = pointArrayViewMap.values();
        ArrayList<InspectionPointArray> attachmentArray = new ArrayList<>(collectionPointArray);

        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postData = new HashMap<>();
            postData.put("token", token);
            postData.put("device_id", sessionManager.getDeviceId());
            postData.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postData.put("user_id", String.valueOf(vehicle.getOwnerUserId()));
            postData.put("cloud_id", "-1");
            postData.put("action_type", String.valueOf(RecordType.IMAGE));

            activityIndicator.showWithMessage(InspectionDetailes.this.getResources().getString(R.string.uploading_image));

            // Setup an executor service with a fixed number of threads, e.g., 5
            ExecutorService executorService = Executors.newFixedThreadPool(5);
            AtomicInteger completedUploads = new AtomicInteger(0);
            int totalUploads = attachmentArray.size();

            // Nothing to upload: no completion callback would ever arrive
            if (totalUploads == 0) {
                executorService.shutdown();
                saveRecordOnline();
                return;
            }

            for (InspectionPointArray pointArray : attachmentArray) {
                final InspectionPointArray finalPointArray = pointArray;
                executorService.execute(() -> {new UploadAttachments().start(finalPointArray.attachments, postData, sessionManager.getUserId(), new OnUploadAttachmentListener() {
                            @Override
                            public void onProgress(int current, int max) {
                            }

                            @Override
                            public void onCompleted() {
                                // Check if all uploads are completed
                                if (completedUploads.incrementAndGet() == totalUploads) {
                                    executorService.shutdown(); // Shutdown the executor service after completing all uploads
                                    // Proceed to save the record after all uploads have completed
                                         saveRecordOnline();
                                }
                            }
                        });
                    });
            }
        }
    }

    /**
     * Uploads the general attachments while the indicator shows progress, then posts the record:
     * an update when not in ADD mode and the record has a cloud id, an add otherwise.
     */
    private void saveRecordOnline() {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postData = new HashMap<>();
            postData.put("token", token);
            postData.put("device_id", sessionManager.getDeviceId());
            postData.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postData.put("user_id", String.valueOf(vehicle.getOwnerUserId()));
            postData.put("cloud_id", "-1");
            postData.put("action_type", String.valueOf(RecordType.IMAGE));
            UploadAttachments uploadAttachments = new UploadAttachments();
            activityIndicator.showWithMessage(InspectionDetailes.this.getResources().getString(R.string.uploading_image));
            uploadAttachments.start(inspectionData.getAttachments(), postData, sessionManager.getUserId(), new OnUploadAttachmentListener() {
                @Override
                public void onProgress(final int current, final int max) {
                    // Progress is shown one-based, for example "2 of 5" when current is 1 and max
                    // is 5.
                    Logger.d(TAG, "Image uploading " + (current + 1) + " Of " + max);
                    activityIndicator.showWithMessage(InspectionDetailes.this.getResources().getString(R.string.image_uploading) + (current + 1) + InspectionDetailes.this.getResources().getString(R.string.of) + max);
                }

                @Override
                public void onCompleted() {
                    // A record that never reached the server (cloud id -1) is posted as an add
                    // even in EDIT mode.
                    if (activityMode != ActivityMode.ADD && inspectionData.getCloudId() != -1) {
                        startUpdatingRecordOnCloud();
                    } else {
                        startAddingRecordOnCloud();
                    }
                }
            });
        }
    }

    /**
     * Posts a new inspection with its form data, attachments, custom fields and language; the date
     * is sent in US locale as "MMM dd, yyyy, hh:mm:ss a" and the odometer as a whole number, for
     * example 50200.9 as "50200". The response returns as "addInspection".
     */
    private void startAddingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postData = new HashMap<>();
            postData.put("token", token);
            postData.put("device_id", sessionManager.getDeviceId());
            postData.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postData.put("inspection_id", String.valueOf(inspectionData.getCloudId()));
            postData.put("form_template_id", String.valueOf(inspectionData.getFormTemplateId()));
            postData.put("title", inspectionData.getTitle());
            postData.put("local_id", String.valueOf(inspectionData.getLocalId()));
            postData.put("form_name", inspectionData.getFormName());
            postData.put("inspected_by", inspectionData.getInspectedBy());
            postData.put("inspection_status", inspectionData.getInspectionStatus().getValue());
            postData.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", inspectionData.getInspectionDate(), Locale.US));
            postData.put("issues", String.valueOf(inspectionData.getSectionIssues()));
            postData.put("odometer", String.valueOf((int) inspectionData.getOdometer()));
            postData.put("form_data", String.valueOf(inspectionData.getJsonArrayMerge()));
            postData.put("attachment_ids", inspectionData.getAttachmentIds());
            postData.put("custom_field_json", CustomField.getJsonObject(inspectionData.getCustomFields()).toString());
            postData.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your));
            requestMaker.postRequest("addInspection", RequestMaker.ResponseType.JSON, null, postData, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Posts the changed inspection under its cloud id with the same date and odometer formats as
     * an add but without template id or form name; the response returns as "updateInspection".
     */
    private void startUpdatingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String accessToken = sessionManager.getOAuthToken(false);

            // Collect all the updated data of the inspection form.
            Map<String, String> parameters = new HashMap<>();
            parameters.put("token", accessToken);
            parameters.put("device_id", sessionManager.getDeviceId());
            parameters.put("inspection_id", String.valueOf(inspectionData.getCloudId()));
            parameters.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            parameters.put("title", inspectionData.getTitle());
            parameters.put("inspected_by", inspectionData.getInspectedBy());
            parameters.put("inspection_status", inspectionData.getInspectionStatus().getValue());
            parameters.put("attachment_ids", inspectionData.getAttachmentIds());
            parameters.put("local_id", String.valueOf(inspectionData.getLocalId()));
            parameters.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", inspectionData.getInspectionDate(), Locale.US));
            parameters.put("form_data", String.valueOf(inspectionData.getJsonArrayMerge()));
            parameters.put("issues", String.valueOf(inspectionData.getSectionIssues()));
            parameters.put("custom_field_json", CustomField.getJsonObject(inspectionData.getCustomFields()).toString());
            parameters.put("odometer", String.valueOf((int) inspectionData.getOdometer()));
            parameters.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
            requestMaker.postRequest("updateInspection", RequestMaker.ResponseType.JSON, null, parameters, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Offline delete marks the row DELETED locally, then announces the change, schedules a sync
     * refresh in 2 s and leaves the screen.
     */
    private void deleteRecordOffline(InspectionData inspectionData) {
        activityIndicator.show();
        InspectionProvider.updateByLocalId(sessionManager.getUserId(), inspectionData, FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int rowCount) {
                activityIndicator.dismiss();
                notifyContentDataChanged(ActionType.DELETE);
                syncEngine.triggerRefresh(2000L);
                onBackPressed();
            }
        });
    }

    /**
     * Online delete uses its own listener. Codes 200 and 5013 both delete the local row and leave;
     * 5012, 5011 and 4001 show the server message; any other code takes no action.
     */
    private void deleteRecordOnline(final InspectionData inspectionData) {
        if (sessionManager.isOAuthTokenValid()) {
            String accessToken = sessionManager.getOAuthToken(false);
            Map<String, String> parameters = new HashMap<>();
            parameters.put("token", accessToken);
            parameters.put("device_id", sessionManager.getDeviceId());
            parameters.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            parameters.put("inspection_id", String.valueOf(inspectionData.getCloudId()));
            parameters.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.show();
            requestMaker.postRequest("deleteInspection", RequestMaker.ResponseType.JSON, null, parameters, null, new OnRequestListener() {
                @Override
                public void onResponse(String tag, String response, Map<String, Object> params) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.optInt("status_code");
                        String title = jsonObject.optString("title");
                        String message = jsonObject.optString("message");

                        switch (statusCode) {

                            case 200:
                            case 5013:
                                InspectionProvider.deleteById(inspectionData.getLocalId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                    @Override
                                    public void onResult(boolean isDeleted) {
                                        notifyContentDataChanged(ActionType.DELETE);
                                        onBackPressed();
                                    }
                                });
                                break;
                            case 5012:
                                activityIndicator.dismiss();
                                showAlertMessage(title, message);
                                break;
                            case 5011:
                                activityIndicator.dismiss();
                                showAlertMessage(title, message);
                                break;
                            case 4001:
                                activityIndicator.dismiss();
                                showAlertMessage(title, message);
                                break;
                            default:

                                break;
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        activityIndicator.dismiss();
                    }
                }

                @Override
                public void onError(String tag, Exception error, Map<String, Object> params) {
                    activityIndicator.dismiss();
                }

                @Override
                public void onPreRequest(String tag) {

                }
            });
        }
    }

    /**
     * Applies the mode to the screen, rebuilding the form in most cases. A rebuild reads text from
     * inspectionFormData, so text typed but not yet committed by applyChanges is replaced.
     */
    private void manageActivityMode() {
        switch (activityMode) {
            case ADD:
                creatingDynamicView();
                makeViewEditable();
                break;
            case EDIT:
                // Without edit permission EDIT only shows an alert and leaves the form as it was.
                if (sessionManager.getEditInspectionPermission() == 0) {
                    showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                } else {
                    creatingDynamicView();
                    // A draft is editable with add permission on the vehicle; any record is
                    // editable with edit permission.
                    if (inspectionData.getInspectionStatus().equals(InspectionStatus.SAVED_FOR_DRAFTS)
                            && hasAddPermission(vehicle)) {
                        makeViewEditable();
                    } else if (hasEditPermission(vehicle)) {
                        makeViewEditable();
                    }
                }
                txtRecordTitle.setText(inspectionData.getTitle());
                // Without vehicle edit permission the mode falls back to VIEW after the form was
                // built.
                if (!hasEditPermission(vehicle)) {
                    activityMode = ActivityMode.VIEW;
                }
                break;
            case VIEW:
                String statusForArchive = inspectionData.getStatusForArchive();
                // Any archive status other than "1" shows the archive banner instead of rebuilding
                // the form.
                if (!statusForArchive.equalsIgnoreCase("1")) {
                    includeArchive.setVisibility(View.VISIBLE);
                    lltWholeContent.setVisibility(View.VISIBLE);
                    if (activityIndicator.isShowing())
                        activityIndicator.dismiss();
                } else {
                    creatingDynamicView();
                }
                txtRecordTitle.setText(inspectionData.getTitle());
                makeViewNonEditable();
                break;
            default:
                break;
        }
    }

    /**
     * Clears and rebuilds all dynamic views: header form fields two per row, the table heading,
     * then one block per section with one row per point, each row wired to its option, comment and
     * camera buttons and recorded in pointArrayViewMap.
     */
    private void creatingDynamicView() {
        isViewLoad = false;
        lltHeader.removeAllViews();
        lltHeader.requestLayout();
        pointArrayViewMap.clear();
        lltDynamicContainerView.removeAllViews();
        lltDynamicContainerView.requestLayout();
        lltFooter.setVisibility(View.GONE);
        lltContainerTabelHeader.setVisibility(View.GONE);

        Typeface typefaceMyriadSemiBold = Utility.getMyriadSemiBold(getApplicationContext());
        final Typeface typefaceMyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());


        List<InspectionFormData> inspectionFormDataList = inspectionData.getInspectionFormData();
        // Prior issue-resolution data is parsed on each rebuild when the record carries additional
        // data; a parse error leaves the previous value.
        if (!TextUtils.isEmpty(inspectionData.getAddinationalData())) {
            try {
                inspectionIssueResolve = JsonParser.getInspectionIssueResolveData(new JSONObject(inspectionData.getAddinationalData()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Header form fields are shown two per row.
        for (int i = 0; i < inspectionFormDataList.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.inspection_header_edittext, null);
            final EditText edTxtCustomFieldKey = (EditText) view.findViewById(R.id.edTxtCustomFieldKey);
            final EditText edTxtCustomFieldValue = (EditText) view.findViewById(R.id.edTxtCustomFieldValue);
            LinearLayout lltHeader = (LinearLayout) view.findViewById(R.id.lltHeader1);
            TextView textViewLabelForKey = (TextView) view.findViewById(R.id.txtLabel);
            edTxtCustomFieldKey.setTypeface(typefaceMyriadProRegular);
            edTxtCustomFieldValue.setTypeface(typefaceMyriadProRegular);
            InspectionFormData inspectionFormDataKey = inspectionFormDataList.get(i);
            setFormValue(edTxtCustomFieldKey, inspectionFormDataKey, lltHeader, textViewLabelForKey);
            InspectionFormData inspectionFormData = null;
            boolean isFormData = false;
            try {
                i++;
                inspectionFormData = inspectionFormDataList.get(i);
            } catch (Exception exception) {
                exception.printStackTrace();
                isFormData = true;
            }
            if (!isFormData) {
                setFormValue(edTxtCustomFieldValue, inspectionFormData, lltHeader, textViewLabelForKey);
            } else {
                edTxtCustomFieldValue.setVisibility(View.INVISIBLE);
            }
            if (inspectionFormData != null) {
                // The index is reset to the position of the second field so the loop's i++ moves
                // to the next unused field.
                i = inspectionFormDataList.indexOf(inspectionFormData);
            } else {
                this.lltHeader.addView(view);
                break;
            }
            this.lltHeader.addView(view);
        }
        lltContainerTabelHeader.setVisibility(View.VISIBLE);
        TextView headerItemLabel = (TextView) InspectionDetailes.this.findViewById(R.id.txtItemLabel);
        TextView headerProperWorkingOrder = (TextView) InspectionDetailes.this.findViewById(R.id.txtProperWorkingOrder);
        TextView headerCommentesNotes = (TextView) InspectionDetailes.this.findViewById(R.id.txtCommentesNotes);

        if (!TextUtils.isEmpty(inspectionData.getHeadingArray())) {
            JSONObject headerJsonArray;
            try {
                headerJsonArray = new JSONObject(inspectionData.getHeadingArray());
                String topHeading1 = headerJsonArray.getString("heading1");
                String topHeading2 = headerJsonArray.getString("heading2");
                String topHeading3 = headerJsonArray.getString("heading3");
                String topHeading4 = headerJsonArray.getString("heading4");
                headerItemLabel.setText(topHeading1);
                headerProperWorkingOrder.setText(topHeading2);
                headerCommentesNotes.setText(topHeading3 + "/" + topHeading4);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        List<InspectionSectionDetails> inspectionSectionDetailsList = inspectionData.getFormJsonData();
        for (int i = 0; i < inspectionSectionDetailsList.size(); i++) {
            InspectionSectionDetails inspectionSectionDetails = inspectionSectionDetailsList.get(i);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dynamic_created_layout, null);
            TextView txtBrakes = (TextView) view.findViewById(R.id.txtBrakes);
            txtBrakes.setText(inspectionSectionDetails.getSectionName());
            txtBrakes.setTypeface(typefaceMyriadSemiBold);
            LinearLayout lltContainerThreeView = (LinearLayout) view.findViewById(R.id.lltContainerThreeView);
            List<InspectionPointArray> inspectionPointArrayList = inspectionSectionDetails.getPointArray();
            int count = 0;
            for (final InspectionPointArray pointArray : inspectionPointArrayList) {
                count++;
                LayoutInflater inflaterInner = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewInner = inflaterInner.inflate(R.layout.layout_child, null);
                TextView txtItemLabel = (TextView) viewInner.findViewById(R.id.txtItemLabel);
                View bottomView = viewInner.findViewById(R.id.bottomView);
                final ImageButton imgBtnProperWorkingOrder = (ImageButton) viewInner.findViewById(R.id.imgBtnProperWorkingOrder);
                final TextView txtProperWorkingOrder = (TextView) viewInner.findViewById(R.id.txtProperWorkingOrder);
                ImageButton imgAttachment = (ImageButton) viewInner.findViewById(R.id.imgAttachment);
                final ImageButton imgBtnComment = (ImageButton) viewInner.findViewById(R.id.imgBtnComment);
                txtProperWorkingOrder.setTypeface(typefaceMyriadProRegular);
                txtItemLabel.setTypeface(typefaceMyriadProRegular);
                // Rows with options show the selected option and copy it into properWorkingOrder;
                // if several are flagged selected, the last one wins.
                if (pointArray.getInspectionFieldTypeOptions().size() > 0) {
                    for (InspectionFieldTypeOptions inspectionFieldTypeOptions : pointArray.getInspectionFieldTypeOptions()) {
                        String item = inspectionFieldTypeOptions.name;
                        if (inspectionFieldTypeOptions.isSelected) {
                            txtProperWorkingOrder.setText(item);
                            pointArray.setProperWorkingOrder(item);
                        }
                    }
                } else {
                    // Rows without options map "1" to Yes, "0" to No and "n/a" to N/A; "-1", empty
                    // and anything else show blank.
                    if (pointArray.properWorkingOrder.isEmpty()) {
                        txtProperWorkingOrder.setText("");
                    } else if (pointArray.properWorkingOrder.equalsIgnoreCase("0")) {
                        txtProperWorkingOrder.setText("No");
                    } else if (pointArray.properWorkingOrder.equalsIgnoreCase("1"))
                        txtProperWorkingOrder.setText("Yes");
                    else if (pointArray.properWorkingOrder.equalsIgnoreCase("-1"))
                        txtProperWorkingOrder.setText("");
                    else if (pointArray.properWorkingOrder.toLowerCase().equalsIgnoreCase("n/a"))
                        txtProperWorkingOrder.setText("N/A");
                    else
                        txtProperWorkingOrder.setText("");
                }
                // The last row of a section hides its bottom divider.
                if (inspectionSectionDetails.getPointArray().size() == count) {
                    bottomView.setVisibility(View.GONE);
                }
                imgBtnComment.setImageResource(R.drawable.icon_twitter);
                if (pointArray.getAttachments().size() > 0) {
                    imgAttachment.setImageResource(R.drawable.icon_camera_g);
                } else {
                    imgAttachment.setImageResource(R.drawable.icon_camera_l);
                }
                // The filled comment icon appears only in ADD and VIEW when the point has a
                // comment; EDIT keeps the plain icon.
                switch (activityMode) {
                    case ADD:
                    case VIEW:
                        if (!TextUtils.isEmpty(pointArray.getComments())) {
                            imgBtnComment.setImageResource(R.drawable.icon_twitter_comment);
                        }
                        break;
                    case EDIT:
                        break;
                    default:
                        break;
                }
                txtItemLabel.setText(pointArray.getName());
                lltContainerThreeView.addView(viewInner);

                // Without edit permission the picker is refused outside ADD. Otherwise the tapped
                // button's row is found by scanning each row's children, that row's point array
                // becomes insPointArray, and the picker opens with the point's options or Yes, No
                // and N/A.
                imgBtnProperWorkingOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityMode != ActivityMode.ADD && sessionManager.getEditInspectionPermission() == 0) {
                            showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                            return;
                        }
                        boolean isFound = false;
                        for (View view : pointArrayViewMap.keySet()) {
                            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                                View viewInner = ((ViewGroup) view).getChildAt(i);
                                ImageButton imgBtnProperWorkingOrder = (ImageButton) viewInner.findViewById(R.id.imgBtnProperWorkingOrder);
                                TextView txtProperWorkingOrder = (TextView) viewInner.findViewById(R.id.txtProperWorkingOrder);

                                if (v.equals(imgBtnProperWorkingOrder)) {
                                    isFound = true;
                                    insPointArray = pointArrayViewMap.get(view);
                                    List<String> inspectionFormValue = new ArrayList<>();
                                    if (pointArray.getInspectionFieldTypeOptions().size() > 0) {
                                        for (InspectionFieldTypeOptions inspectionFieldTypeOptions : pointArray.getInspectionFieldTypeOptions()) {
                                            inspectionFormValue.add(inspectionFieldTypeOptions.name);
                                        }
                                    } else {
                                        inspectionFormValue.add("Yes");
                                        inspectionFormValue.add("No");
                                        inspectionFormValue.add("N/A");
                                    }
                                    selectSortingType(inspectionFormValue, txtProperWorkingOrder);
                                    break;
                                }
                            }
                            if (isFound) {
                                break;
                            }
                        }
                    }
                });
                // Finds the tapped comment button's row the same way, makes its point the target
                // and opens the shared note editor with that point's comment.
                imgBtnComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityMode != ActivityMode.ADD && sessionManager.getEditInspectionPermission() == 0) {
                            showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                            return;
                        }
                        boolean isFound = false;
                        for (View view : pointArrayViewMap.keySet()) {
                            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                                View viewInner = ((ViewGroup) view).getChildAt(i);
                                ImageButton imgBtnComment = (ImageButton) viewInner.findViewById(R.id.imgBtnComment);
                                if (v.equals(imgBtnComment)) {
                                    isFound = true;
                                    insPointArray = pointArrayViewMap.get(view);
                                    viewEditableNote.setVisibility(View.VISIBLE);
                                    edTxtNotes.setText(insPointArray.getComments());
                                    edTxtNotes.requestFocus();
                                    edTxtNotes.setSelection(insPointArray.getComments().length());
                                    showKeyboard(getApplicationContext(), edTxtNotes);
                                    rltLeftActions.setVisibility(View.INVISIBLE);
                                    rltRightActions.setVisibility(View.INVISIBLE);
                                    break;
                                }
                            }
                            if (isFound) {
                                break;
                            }
                        }
                    }
                });
                // Finds the tapped camera button's row, makes its point the target and opens the
                // attachment screen with that point's list; this handler checks no edit
                // permission, and the result arrives through activityResultLauncher.
                imgAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isFound = false;
                        for (View view : pointArrayViewMap.keySet()) {
                            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                                View viewInner = ((ViewGroup) view).getChildAt(i);
                                ImageButton imgAttachment = (ImageButton) viewInner.findViewById(R.id.imgAttachment);
                                if (v.equals(imgAttachment)) {
                                    isFound = true;
                                    insPointArray = pointArrayViewMap.get(view);
                                    dismissKeyBoard();
                                    InspectionPermission inspectionPermission = new InspectionPermission(sessionManager.getAddInspectionPermission(), sessionManager.getEditInspectionPermission(), 1, sessionManager.getDeleteInspectionPermission());
                                    Intent attachmentDetail = new Intent(getApplicationContext(), AttachmentDetail.class);
                                    attachmentDetail.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList<? extends Parcelable>) insPointArray.getAttachments());
                                    attachmentDetail.putExtra("CURRENT_POSITION", 0);
                                    attachmentDetail.putExtra("WILL_IMAGE_ZOOM", false);
                                    attachmentDetail.putExtra("PERMISSION", vehicle.getPermission());
                                    attachmentDetail.putExtra("INSPECTION_PERMISSION", inspectionPermission);
                                    attachmentDetail.putExtra("MULTIPLE_IMAGE_PERMISSION", true);
                                    attachmentDetail.putExtra("inspection_gallery_permission", sessionManager.isGalleryInspectionPermission());
                                    activityResultLauncher.launch(attachmentDetail);
                                    break;
                                }
                            }
                            if (isFound) {
                                break;
                            }
                        }
                    }
                });
                // The row is registered after its listeners are set; the listeners read
                // pointArrayViewMap only when tapped, by which time it is filled.
                pointArrayViewMap.put(viewInner, pointArray);
            }
            lltDynamicContainerView.addView(view);
            lltFooter.setVisibility(View.VISIBLE);
            // Set only after a section is added, so a form with no sections leaves the
            // floating-header logic off.
            isViewLoad = true;
        }
        if (activityIndicator.isShowing())
            activityIndicator.dismiss();
    }


    /**
     * @param editText           EditText on which value will be set.
     * @param inspectionFormData Form field data.
     * @param container          LinearLayout holding the input field.
     * @param tvFormName         TextView tvFormName.
     */
    private void setFormValue(EditText editText, InspectionFormData inspectionFormData, LinearLayout container, TextView tvFormName) {
        // The field name doubles as the hint, and the template's isEditable flag enables or
        // disables the field.
        editText.setHint(inspectionFormData.name);
        editText.setVisibility(View.VISIBLE);
        editText.setEnabled(inspectionFormData.isEditable);
        // In ADD the status field shows its value or else the template default; in other modes it
        // shows the record's current status.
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
            // A field named "Odometer" shows its value cut to a whole number and formatted by
            // formatter, for example "50200.9" as the formatted 50200; parse errors are caught and
            // the raw text stays.
            if (inspectionFormData.name.equalsIgnoreCase("Odometer") && !TextUtils.isEmpty(inspectionFormData.value)) {
                double value = Double.parseDouble(inspectionFormData.value);
                editText.setText(formatter.formatToDecimal((int)value, ""));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Registered by name so applyChanges, validation and the editability toggles can reach
        // this field.
        stringEditTextMap.put(inspectionFormData.name, editText);

        // An empty input type hides the field; otherwise the string must exactly name an
        // InspectionFormInputType constant, since Enum.valueOf throws IllegalArgumentException for
        // any other text.
        if (TextUtils.isEmpty(inspectionFormData.inputType)) {
            editText.setVisibility(View.INVISIBLE);
        } else {
            InspectionFormInputType formInputType = InspectionFormInputType.valueOf(inspectionFormData.inputType);
            switch (formInputType) {
                case LABEL:
                    // LABEL hides the row's input container, shared by both fields of the row,
                    // shows the name as a label, and returns before any listener is added.
                    container.setVisibility(View.GONE);
                    tvFormName.setVisibility(View.VISIBLE);
                    tvFormName.setText(inspectionFormData.name);
                    return;

                case NUMBER:
                case TEXT_NUMBER:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // The listener returns false so the EditText still handles the touch itself;
                    // it runs for each motion event, and in VIEW the first one switches to EDIT.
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
                    // Drop-down fields are made non-focusable and get no listener here.
                    editText.setInputType(InputType.TYPE_MASK_CLASS);
                    editText.setFocusableInTouchMode(false);
                    editText.setFocusable(false);
                    break;

                case DATE_TIME:
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    editText.setInputType(0);
                    // The field is remembered so showDateTimePickerr knows where to write the
                    // chosen date and time.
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
                    // In ADD the field is prefilled with today as "dd-MM-yyyy", for example
                    // "05-03-2024".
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
                                // The touched field becomes the target of the shared date picker,
                                // whose listener then writes "MMM dd, yyyy" and updates the
                                // inspection date.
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
                        // In ADD the field shows the current time in 12-hour form from updateTime,
                        // for example "3:07 PM".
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
                    // The field is remembered for showDateTimePicker, and an empty one is filled
                    // with the current date and time in US format.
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
                    // The storage location must exactly name an InspectionStorageLocation
                    // constant; the matching vehicle property fills the field, and other locations
                    // leave it unchanged.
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
        // The popup reuses the fill-up menu with copy and email hidden; delete needs session
        // permission and vehicle delete permission, and edit needs session edit permission.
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
                        // Share opens the report screen for this inspection's cloud id, vehicle
                        // name and form name.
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
        // Shows a date picker then a time picker, both starting at now, and writes the result to
        // etDateTime using DateUtility's overload without a locale argument.
        final Calendar currentDate = Calendar.getInstance(Locale.US);
        final Calendar date = Calendar.getInstance(Locale.US);
        new DatePickerDialog(InspectionDetailes.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                date.set(year, monthOfYear, dayOfMonth);
                new TimePickerDialog(InspectionDetailes.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Only hour and minute are replaced, so seconds come from the moment the
                        // picker opened; choosing 9:05 when the clock shows 37 seconds gives
                        // "…09:05:37 AM".
                        date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        date.set(Calendar.MINUTE, minute);
                        etDateTime.setText(DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", date.getTime()));
                    }
                }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false).show();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void showDateTimePicker() {
        // Same two-step picker as showDateTimePickerr, but it writes to etDateTimeWithAmPm and
        // formats in Locale.US.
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
        // On confirm the record is deleted online when connected; offline it is deleted locally
        // only when the vehicle allows offline use.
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
	
	private void makeViewEditable() {
		// EDIT shows take-action and the bottom save button; ADD shows the draft and submit pair
		// instead.
		if (activityMode == ActivityMode.EDIT) {
			btnTakeAction.setVisibility(View.VISIBLE);
			btnSaveBottom.setVisibility(View.VISIBLE);
			rltSaveAsDraftSubmit.setVisibility(View.GONE);
		} else {
			rltSaveAsDraftSubmit.setVisibility(View.VISIBLE);
			btnTakeAction.setVisibility(View.GONE);
			btnSaveBottom.setVisibility(View.GONE);
			
		}
		
		btnSaveRecord.setVisibility(View.VISIBLE);
		btnCancelEditedRecord.setVisibility(View.VISIBLE);

		imgBtnBackToRecordList.setVisibility(View.GONE);
		imgBtnEditRecord.setVisibility(View.GONE);

		etElectronicSignature.setFocusableInTouchMode(true);
		etElectronicSignature.setFocusable(true);

		for (Map.Entry<String, EditText> entry : stringEditTextMap.entrySet()) {
			EditText value = entry.getValue();
			value.setFocusableInTouchMode(true);
			value.setFocusable(true);
			// Grouping is removed from the odometer so applyChanges can read it as a number, for
			// example "50,200" becomes "50200".
			if (entry.getKey().equalsIgnoreCase("Odometer"))
				value.setText(formatter.removeGrouping(value.getText().toString()));

		}
		makeExpandedNoteViewEditable();
		
	}

	/**
	 * Makes the note editor typable and switches its save icon from the pencil to the check mark.
	 */
	private void makeExpandedNoteViewEditable() {
		edTxtNotes.setFocusable(true);
		edTxtNotes.setFocusableInTouchMode(true);
		edTxtNotes.requestFocus();
		imgSaveNote.setImageResource(R.drawable.ic_circular_checked);
		imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
	}

	/**
	 * Locks and hides the note editor and shows the pencil icon, whose tap in VIEW switches to
	 * EDIT.
	 */
	private void makeExpandedNoteViewNonEditable() {
		edTxtNotes.setFocusable(false);
		edTxtNotes.setFocusableInTouchMode(false);
		imgSaveNote.setImageResource(R.drawable.ic_circular_pencil);
		imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
		viewEditableNote.setVisibility(View.INVISIBLE);
		dismissKeyBoard();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cleared so a delayed add completion sets isFinish instead of going back while the screen
		// is not visible.
		isActivityRunning = false;
		hideSoftKeyboard(this);
		
	}
	
	/**
	 * Stores the record locally as NOT_SYNCED when the vehicle allows offline use; without that
	 * permission nothing happens. ADD announces a new record and goes back unless a navigation
	 * target waits; other modes take a new baseline and return to VIEW.
	 */
	private void saveRecordOffline() {
		if (hasOfflinePermission(vehicle)) {
			activityIndicator.show();

			InspectionProvider.updateByLocalId(sessionManager.getUserId(), inspectionData, FileStatus.NOT_SYNCED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
				@Override
				public void onResult(int result_code) {

					if (inspectionData.getOdometer() > vehicle.getOdometer()) {
						VehicleProvider.updateOdometer(vehicle.getVehicleId(), inspectionData.getOdometer(), DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
						notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
					}

					if (activityMode == ActivityMode.ADD) {
						notifyContentDataChanged(ActionType.ADD);
						// A sync refresh is requested 2 s later so the record can be uploaded once
						// possible.
						syncEngine.triggerRefresh(2000L);
						activityIndicator.dismiss();

						if (intent == null)
							onBackPressed();
					} else {
						notifyContentDataChanged(ActionType.UPDATE);
						syncEngine.triggerRefresh(2000L);
						activityIndicator.dismissWithMessage(R.string.saved);
						try {
							originalInspectionData = inspectionData.deepCopy();
							activityMode = ActivityMode.VIEW;
							manageActivityMode();
						} catch (CopyException e) {
							e.printStackTrace();
						}
					}

					// A pending navigation target is opened in either mode once the local write
					// has finished.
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

	/**
	 * Asks whether to keep the edits. The positive button, labelled "no", restores the baseline
	 * copy and leaves ADD or returns to VIEW; the negative button, labelled "yes", saves.
	 */
	private void showAlertForNavigate(String title, String msg, final ActivityType activityType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title).setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
				switch (activityType) {
				case INSPECTION:
					try {
						inspectionData = originalInspectionData.deepCopy();
					} catch (CopyException e) {
						e.printStackTrace();
					}

					if (activityMode == ActivityMode.ADD) {

						onBackPressed();
						overridePendingTransition(0, 0);
					} else {
						activityMode = ActivityMode.VIEW;
						setDataOnView();
						manageActivityMode();
					}

					break;

				default:
					break;
				}
			}
		}).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
				// Unless the pending status is a draft, the same field and signature checks as
				// save run before uploading.
				if (inspectionStatus != InspectionStatus.SAVED_FOR_DRAFTS) {
					if (validationWithAlert()) {
						return;
					}
					if (inspectionData.isElectronicSignatureRequired() && TextUtils.isEmpty(inspectionData.getSignature())) {
						showAlertMessage(R.string.alert, R.string.electronic_signature_is_required);
						return;
					}
				}
				if (BaseApplication.networkUtility.isNetworkConnected()) {
					currentIndex = 0;
					uploadSection();
				} else {
					saveRecordOffline();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	private void selectSortingType(final List<String> inspectionFormValue, final TextView textView) {
		// Builds and shows the option picker only when none is open. A choice updates the row
		// text; it marks the matching option selected and the others not, or maps Yes to "1", No
		// to "0" and N/A or anything else to "-1".
		if (dialogSelectSortingType == null) {
			dialogSelectSortingType = new Dialog(this,R.style.datePickerDialogTheme);
			dialogSelectSortingType.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialogSelectSortingType.setContentView(R.layout.my_spiner_dialog_layout);
			Window window = dialogSelectSortingType.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			dialogSelectSortingType.setCancelable(true);

			TextView txtSpinnerTitle = (TextView) dialogSelectSortingType.findViewById(R.id.txtSpinnerTitle);
			ImageView imgClose = (ImageView) dialogSelectSortingType.findViewById(R.id.imgClose);
			txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
			txtSpinnerTitle.setText(R.string.msg_select_options);
			txtSpinnerTitle.setVisibility(View.VISIBLE);

			ListView listViewSpinner = (ListView) dialogSelectSortingType.findViewById(R.id.listViewSpinner);
			InspectionFormAdapter notificationAdapter = new InspectionFormAdapter(InspectionDetailes.this, inspectionFormValue);
			listViewSpinner.setAdapter(notificationAdapter);

			listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialogSelectSortingType.dismiss();
					dialogSelectSortingType = null;

					final String selectedValue = inspectionFormValue.get(position);
					textView.setText(selectedValue);

					if (insPointArray.getInspectionFieldTypeOptions().size() > 0) {
						for (InspectionFieldTypeOptions options : insPointArray.getInspectionFieldTypeOptions()) {
							if (options.name.equalsIgnoreCase(selectedValue)) {
								insPointArray.setProperWorkingOrder(options.name);
								options.isSelected = true;
							} else
								options.isSelected = false;
						}
					} else {
						if (selectedValue.equalsIgnoreCase("N/A"))
							insPointArray.setProperWorkingOrder("-1");
						else if (selectedValue.equalsIgnoreCase("Yes"))
							insPointArray.setProperWorkingOrder("1");
						else if (selectedValue.equalsIgnoreCase("No"))
							insPointArray.setProperWorkingOrder("0");
						else
							insPointArray.setProperWorkingOrder("-1");
					}
					
					// Choosing a value in VIEW switches to EDIT, which rebuilds the form with the
					// new value.
					if (activityMode == ActivityMode.VIEW) {
						activityMode = ActivityMode.EDIT;
						manageActivityMode();
					}

				}
			});

			imgClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogSelectSortingType.dismiss();
					dialogSelectSortingType = null;
				}
			});

			// Dismissal in any way resets the field so the next tap can open a new picker.
			dialogSelectSortingType.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogSelectSortingType = null;
				}
			});

			dialogSelectSortingType.show();
		}
	}
	
	private void showKeyboard(Context context, final EditText editText) {
		// Focuses the field, then requests the keyboard in a posted runnable so it is shown after
		// the focus change has been handled.
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		if (!editText.hasFocus()) // Should show keyboard
			editText.requestFocus();

		editText.post(new Runnable() {

			@Override
			public void run() {
				imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void takeActionDialog() {
		// Shows the bottom action sheet at full width; the width and height params are applied
		// after show.
		final Dialog dialog = new Dialog(this,R.style.DialogSlideAnim);
		WindowManager.LayoutParams lp = null;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Window window = dialog.getWindow();
		if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_take_action);
            lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
		dialog.setCancelable(true);
		
		Button btnIssuesResolved = (Button) dialog.findViewById(R.id.btnIssuesResolved);
		Button btnCreateWorkOrder = (Button) dialog.findViewById(R.id.btnCreateWorkOrder);
		Button btnSaveAsDraftes = (Button) dialog.findViewById(R.id.btnSaveAsDraftes);
		Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
		btnIssuesResolved.setTypeface(myriadProRegular);
		btnCreateWorkOrder.setTypeface(myriadProRegular);
		btnSaveAsDraftes.setTypeface(myriadProRegular);
		btnSave.setTypeface(myriadProRegular);
		btnCancel.setTypeface(myriadProRegular);

		// In EDIT the draft and save buttons are shown; the draft is hidden again without edit
		// permission, and save is hidden in every case.
		if (activityMode == ActivityMode.EDIT) {
			btnSaveAsDraftes.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.VISIBLE);
		}
		if (sessionManager.getEditInspectionPermission() == 0)
			btnSaveAsDraftes.setVisibility(View.GONE);
		
		btnSave.setVisibility(View.GONE);
		
		btnCancel.setOnClickListener(v -> { dialog.dismiss(); });
		

		btnIssuesResolved.setOnClickListener(v -> {
			// Fleet vehicles cannot resolve issues here; a submitted or draft record with 0 issues
			// has nothing to resolve; otherwise the resolution form opens when online.
			if (vehicle.getOwnershipType().equals(OwnershipType.FLEET)) {
				dialog.cancel();
				showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
			} else if (inspectionData.getIssues() == 0
					&& (inspectionData.getInspectionStatus() == InspectionStatus.SUBMITTED || inspectionData.getInspectionStatus() == InspectionStatus.SAVED_FOR_DRAFTS)) {
				dialog.cancel();

				showAlertMessage(R.string.alert, R.string.there_are_no_issue);
			} else {
				dialog.cancel();
				if (BaseApplication.networkUtility.isNetworkConnected()) {
					takeActionOpenDialog();
				} else {
					showAlertMessage(R.string.alert, R.string.you_cant_use);
				}
			}

		});
		
		btnCreateWorkOrder.setOnClickListener(v -> {
			dialog.dismiss();
			if (hasEditPermission(vehicle)) {


				// A record that already has a work order is refused; otherwise the record count
				// must be under the allowed limit or the user is asked to upgrade.
				if (inspectionData.isWorkOrderCreated()) {
					showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.created_work_order));
				} else {
					// Checking record count against the allowed limit
					VehicleProvider.totalRecords(sessionManager.getUserId(), object -> {
						int recordCount = (int)object.get("TOTAL_RECORD_COUNT");
						
						int currentLocalRecords = recordCount;
						if (currentLocalRecords < sessionManager.getAllowedRecordCount()) {
							List<String> inspectionList = new ArrayList<>();
							String str;
							String serviceResult = "";
							if (inspectionData.getIssues() != 0) {
								for (InspectionSectionDetails inspectionSectionDetails : inspectionData.getFormJsonData()) {
									serviceResult = inspectionSectionDetails.sectionName;


									for (InspectionPointArray inspectionPointArray : inspectionSectionDetails.pointArray) {
										// Each point answered "0" or "No" becomes "name -
										// comments", for example "Brakes - worn"; the section name
										// kept in serviceResult is overwritten when exactly one
										// issue is found.
										if (inspectionPointArray.properWorkingOrder.equalsIgnoreCase("0") || inspectionPointArray.properWorkingOrder.equalsIgnoreCase("No")) {
											String inspection = inspectionPointArray.name + " - " + inspectionPointArray.comments;
											inspectionList.add(inspection);
										}
									}
								}
							}

							str = StringUtils.join(inspectionList, ",");
							
							Intent intent = new Intent(getApplicationContext(), WorkOrderDetail.class);
							intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
							intent.putExtra("KEY_WORK_ORDER", "");
							intent.putExtra("KEY_INSPECTION", true);
							intent.putExtra("KEY_SERVICE_TITLE", inspectionData.getTitle());
							intent.putExtra("KEY_INSPECTION_ID", inspectionData.getCloudId());
							// A single issue replaces the service title; several are sent joined
							// by commas, for example "Brakes - worn,Lights - out".
							if (inspectionList.size() == 1)
								intent.putExtra("KEY_SERVICE_TITLE", serviceResult = inspectionList.get(0));
							else
								intent.putExtra("KEY_ADDITIONAL_LIST", str);

							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

							overridePendingTransition(0, 0);
							
						} else {
							upgradeAccount();
						}
					});
				}
			
			}
		});

		btnSaveAsDraftes.setOnClickListener(view -> {
			dialog.dismiss();
			saveAsDraft();

		});

		btnSave.setOnClickListener(view -> {
			dialog.dismiss();
			save();

		});
		
		
		dialog.show();
		// The full-width params are applied once the dialog is showing; they stay null when the
		// dialog has no window.
		dialog.getWindow().setAttributes(lp);
		
	}

    /**
     * Opens the issue-resolution form with today's date, three checkboxes and note, name and
     * signature fields, prefilled from earlier resolution data; it posts
     * "inspectionIssuesResolved", whose response goes to parseInspectionResolve.
     */
    private void takeActionOpenDialog() {
        // The dialog is held in a one-element array so the lambdas below can set it to null after
        // closing.
        final Dialog[] dialog = {new Dialog(this, R.style.AppTheme)};
        dialog[0].setContentView(R.layout.take_action_dialog);

        Window window = dialog[0].getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface regular = Utility.getMyriadProRegular(getApplicationContext());
        Typeface bold = Utility.getMyriadSemiBold(getApplicationContext());

        TextView txtTakeAction = dialog[0].findViewById(R.id.txtTakeAction);
        TextView txtDateIssuesFixed = dialog[0].findViewById(R.id.txtDateIssuesHaveBeenFixed);
        txtDateValue = dialog[0].findViewById(R.id.txtDateValue);
        TextView txtNotes = dialog[0].findViewById(R.id.txtNotes);
        final EditText edTxtNoteValue = dialog[0].findViewById(R.id.edTxtNoteValue);
        TextView txtName = dialog[0].findViewById(R.id.txtName);

        TextView txtSignature = dialog[0].findViewById(R.id.txtSignature);
        txtTakeAction.setTypeface(regular);
        txtDateIssuesFixed.setTypeface(bold);
        txtDateValue.setTypeface(regular);
        txtNotes.setTypeface(regular);
        edTxtNoteValue.setTypeface(regular);
        txtName.setTypeface(regular);
        txtSignature.setTypeface(regular);

        final Date currentDate = Calendar.getInstance().getTime();
        String dueDateStr = DateUtility.formatDate("MMM dd, yyyy", currentDate);
        txtDateValue.setText(dueDateStr);

        final CheckBox cbMarkIssueResolve = dialog[0].findViewById(R.id.cbMarkIssueResolve);
        final CheckBox cbClearForUse = dialog[0].findViewById(R.id.cbClearForUse);
        final CheckBox cbCertify = dialog[0].findViewById(R.id.cbCertify);

        cbMarkIssueResolve.setTypeface(bold);
        cbClearForUse.setTypeface(bold);
        cbCertify.setTypeface(bold);

        // The two checkboxes act as a radio pair. Unchecking the remembered box re-checks it
        // through selectedCheckBoxOdometer; for example with mark-resolved selected, tapping it
        // again leaves it checked, while tapping clear-for-use checks that one and unchecks
        // mark-resolved.
        cbMarkIssueResolve.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                manageCheckBoxForNextRecurringByOdometer(cbMarkIssueResolve, cbClearForUse, cbMarkIssueResolve);
            } else {
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbClearForUse, cbMarkIssueResolve);
            }

        });
        cbClearForUse.setOnCheckedChangeListener((buttonView, isChecked) -> {


            if (isChecked) {
                manageCheckBoxForNextRecurringByOdometer(cbClearForUse, cbClearForUse, cbMarkIssueResolve);
            } else {
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbClearForUse, cbMarkIssueResolve);
            }
        });
        cbCertify.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbCertify.setChecked(isChecked);
            } else {
                cbCertify.setChecked(isChecked);
            }
        });
        final EditText edTxtName = dialog[0].findViewById(R.id.edTxtName);
        final EditText edElectronicSignature = dialog[0].findViewById(R.id.edElectronicSignature);
        edTxtName.setTypeface(regular);
        edElectronicSignature.setTypeface(regular);
        Button btnCancel = dialog[0].findViewById(R.id.btnCancel);
        Button btnSubmit = dialog[0].findViewById(R.id.btnSubmit);
        btnCancel.setTypeface(regular);
        btnSubmit.setTypeface(regular);
        // Reuses the screen's date picker; dialogDate routes the chosen date to txtDateValue
        // instead of the inspection date.
        txtDateValue.setOnClickListener(view -> {
            dialogDate = true;
            datePickerDialog.show();

        });
        btnCancel.setOnClickListener(view -> {
            dialog[0].dismiss();
            dialog[0] = null;
        });
        btnSubmit.setOnClickListener(view -> {
            // A record already resolved or cleared only closes the form; otherwise certification,
            // notes, name and signature are required in that order.
            if (inspectionData.getInspectionStatus() != InspectionStatus.ISSUES_RESOLVED
                    && inspectionData.getInspectionStatus() != InspectionStatus.CLEARED_FOR_USE) {
                if (cbCertify.isChecked()) {
                    if (TextUtils.isEmpty(edTxtNoteValue.getText().toString())) {
                        edTxtNoteValue.setError(getResources().getString(R.string.notes_is_required));
                        return;
                    }

                    if (TextUtils.isEmpty(edTxtName.getText().toString())) {
                        edTxtName.setError(getResources().getString(R.string.name_is_required));
                        return;
                    }

                    if (TextUtils.isEmpty(edElectronicSignature.getText().toString())) {
                        edElectronicSignature.setError(getResources().getString(R.string.signature_is_required));
                        return;
                    }

                    if (BaseApplication.networkUtility.isNetworkConnected()) {
                        if (sessionManager.isOAuthTokenValid()) {
                            String oauth_token = sessionManager.getOAuthToken(false);
                            Map<String, String> params = new HashMap<>();
                            params.put("token", oauth_token);
                            params.put("device_id", sessionManager.getDeviceId());

                            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                            params.put("inspection_id", String.valueOf(inspectionData.getCloudId()));
                            params.put("issues_checkbox", "1");

                            // The date is sent as the displayed text, for example "Mar 05, 2024".
                            params.put("fiexd_issues_date", txtDateValue.getText().toString());
                            params.put("issues_notes", edTxtNoteValue.getText().toString());
                            params.put("name", edTxtName.getText().toString());
                            params.put("issues_electronic_signature", edElectronicSignature.getText().toString());


                            // Each checked option sets both the local status and
                            // inspection_status; with both checked, mark-resolved would win
                            // because it is set last.
                            if (cbClearForUse.isChecked()) {
                                inspectionData.setInspectionStatus(InspectionStatus.CLEARED_FOR_USE);
                                params.put("clear_for_use", "1");
                                params.put("inspection_status", InspectionStatus.CLEARED_FOR_USE.getValue());
                            } else {
                                params.put("clear_for_use", "0");
                            }
                            if (cbMarkIssueResolve.isChecked()) {
                                params.put("mark_issues_resolved", "1");
                                inspectionData.setInspectionStatus(InspectionStatus.ISSUES_RESOLVED);
                                params.put("inspection_status", InspectionStatus.ISSUES_RESOLVED.getValue());
                            } else {
                                params.put("mark_issues_resolved", "0");
                            }
                            params.put("lang", sessionManager.getDefaultLanguage());
                            dialog[0].dismiss();
                            dialog[0] = null;
                            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
                            requestMaker.postRequest("inspectionIssuesResolved", RequestMaker.ResponseType.JSON, null, params, null);
                        } else {
                            activityIndicator.dismiss();
                        }
                    }

                } else {
                    showAlertMessage(R.string.alert, R.string.must_certify);
                }
            } else {

                dialog[0].dismiss();
                dialog[0] = null;
            }

        });
        // Prefill from earlier data: both flags "0" or only clear-for-use "0" checks
        // mark-resolved, only mark-resolved "0" checks clear-for-use, and with neither "0" the
        // boxes are left as they are.
        if (inspectionIssueResolve != null) {
            {
                if ("0".equals(inspectionIssueResolve.issueClearForUse) && "0".equals(inspectionIssueResolve.issueMarkIssueResolve)) {
                    isMarkIssueResolved = false;
                    isClearForUse = false;
                    cbMarkIssueResolve.setChecked(true);
                    cbClearForUse.setChecked(false);
                } else if ("0".equals(inspectionIssueResolve.issueClearForUse)) {
                    isMarkIssueResolved = true;
                    isClearForUse = false;
                    cbMarkIssueResolve.setChecked(true);
                    cbClearForUse.setChecked(false);
                } else if ("0".equals(inspectionIssueResolve.issueMarkIssueResolve)) {
                    isMarkIssueResolved = false;
                    isClearForUse = true;
                    cbMarkIssueResolve.setChecked(false);
                    cbClearForUse.setChecked(true);
                }
            }
            if ("0".equals(inspectionIssueResolve.issueResolveCheckbox)) {
                isIssueCheckBox = false;
                cbCertify.setChecked(false);
            } else {
                isIssueCheckBox = true;
                cbCertify.setChecked(true);
            }
            edTxtNoteValue.setText(inspectionIssueResolve.issueResolveNote);
            edTxtName.setText(inspectionIssueResolve.issueRsolveName);
            edElectronicSignature.setText(inspectionIssueResolve.issueResolveSignature);
            txtDateValue.setText(DateUtility.englishFormateDate(inspectionIssueResolve.issueResolvedDateString));

            // The checked box becomes the remembered one that the radio logic falls back to.
            if (cbClearForUse.isChecked()) {
                selectedCheckBoxOdometer = cbClearForUse;
            } else if (cbMarkIssueResolve.isChecked()) {
                selectedCheckBoxOdometer = cbMarkIssueResolve;
            }

        } else {
            // Without earlier data the form starts with mark-resolved checked, certification
            // unchecked and empty fields.
            isMarkIssueResolved = true;
            isClearForUse = false;
            isIssueCheckBox = false;
            cbClearForUse.setChecked(false);
            cbMarkIssueResolve.setChecked(true);
            cbCertify.setChecked(false);
            selectedCheckBoxOdometer = cbMarkIssueResolve;

            edTxtNoteValue.setText("");
            edTxtName.setText("");
            edElectronicSignature.setText("");
            if (inspectionIssueResolve != null) {
                txtDateValue.setText(DateUtility.englishFormateDate(inspectionIssueResolve.issueResolvedDateString));
            }

        }
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            // Once resolved or cleared for use, the inputs are locked so the form is view-only; it
            // is shown only when online.
            if (inspectionData.getInspectionStatus() == InspectionStatus.ISSUES_RESOLVED) {
                edElectronicSignature.setEnabled(false);
                edTxtName.setEnabled(false);
                edTxtNoteValue.setEnabled(false);
                cbCertify.setClickable(false);
                cbClearForUse.setClickable(false);
                cbMarkIssueResolve.setClickable(false);
                txtDateValue.setEnabled(false);
            } else if (inspectionData.getInspectionStatus() == InspectionStatus.CLEARED_FOR_USE) {
                edElectronicSignature.setEnabled(false);
                edTxtName.setEnabled(false);
                edTxtNoteValue.setEnabled(false);
                cbCertify.setClickable(false);
                cbClearForUse.setClickable(false);
                cbMarkIssueResolve.setClickable(false);
                txtDateValue.setEnabled(false);
            }

            dialog[0].show();
        } else {
            showAlertMessage(R.string.alert, R.string.you_cant_use);
        }

    }

    // Checks whichever of the two boxes matches the selected one and unchecks the other.
    private void manageCheckBoxForNextRecurringByOdometer(CheckBox selectedCheckBox, CheckBox cb1, CheckBox cb2) {
        // The selected box is remembered, and by comparing view ids it is checked while the other
        // box is cleared.
        this.selectedCheckBoxOdometer = selectedCheckBox;
        if (selectedCheckBox.getId() == cb1.getId()) {
            cb1.setChecked(true);
            cb2.setChecked(false);
        } else if (selectedCheckBox.getId() == cb2.getId()) {

            cb1.setChecked(false);
            cb2.setChecked(true);
        }
    }

    /**
     * Converts a 24-hour time to 12-hour text with zero-padded minutes: 0:05 gives "12:05 AM",
     * 12:30 gives "12:30 PM", 13:07 gives "1:07 PM" and 9:45 gives "9:45 AM".
     */
    private String updateTime(int hours, int mins) {

        String timeSet = "";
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


        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        return hours + ":" + minutes + " " + timeSet;
    }

    @Override
    public void updateTemplate(String title, String message, int tempId) {

        if (this.hasWindowFocus()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (tempId != -1 && activityMode == ActivityMode.ADD) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(InspectionDetailes.this);
                        builder.setTitle(title).setMessage(message).setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                    dialog.dismiss();
                                    onBackPressed();
                                    overridePendingTransition(0, 0);

                                });
                        builder.create().show();
                    } else {
                        showAlertMessage(title, message);

                    }

                }
            });
        }
    }
}
