/*
 * Shows one vehicle's fields, image carousel and custom fields, and lets a permitted user switch
 * between VIEW and EDIT modes to change and save them. vehicleOnDataListCallBack receives the
 * record from VehicleProvider, and setVehicleDataOnView draws it. applyChanges copies widget text
 * back into vehicle, and isAnyChanges compares its JSON with originalVehicle, the deep copy taken
 * at the last load or save. Saving uploads attachments, then posts updateVehicle when online or
 * stores the record as NOT_SYNCED when offline. A tab grid and a drawer lead to sibling screens,
 * and the mode and both vehicle copies survive recreation through files.
 */
package com.DalveFen.Screens.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicListActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.adapters.VehicleDisplayImageAdapter;
import com.DalveFen.Screens.adapters.VehiclePreviewImageAdapter;
import com.DalveFen.Screens.customs.LinePagerIndicatorDecoration;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SpinnerView;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.Permission;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, focus, tab-grid and image-recycler listener. Its own OnRequestListener
 * methods are empty, so server responses are handled by the onRequestListener field instead.
 * Helpers such as hasVehicleEditPermission, activityIndicator, formatter, tabGridAdapter and
 * syncEngine are inherited from BasicListActivity.
 */
public class VehicleDetail extends BasicListActivity implements View.OnClickListener,
    OnItemClickedListener, OnRequestListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {

  /**
   * Fully qualified class name, used as the log tag for Logger calls in the upload and save paths.
   */
  private final String TAG = this.getClass().getName();

  private RequestMaker requestMaker;

  private SessionManager sessionManager;

  private DrawerLayout drawerLayout;

  private ImageButton btnPencil, imgBtnMenu, imgBtnEditImage, imgBtnDeleteImage;

  private ImageButton imgBtnPreviousImage, imgBtnNextImage;

  private Button btnCancel, btnSave, btnSaveBottom, btnAddCustomField;

  private RelativeLayout rltNickName, rltYear, rltMake, rltModel, rltImageEditAndDelete;

  private RelativeLayout rltVehicleTypeManually,rltTypeDropDown;

  private TextView txtYearMakeModel, txtVehicleName;

  private ImageView imgVehicleImagePlaceholder;

  private ScrollView scrollView;

  /**
   * Decides which layout manageActivityMode applies: ADD and EDIT unlock the fields, and VIEW
   * locks them. It starts as VIEW and is replaced in onCreate by the KEY_ACTIVITY_MODE value from
   * the intent or the saved bundle. onSaveInstanceState writes it back to the bundle.
   */
  private ActivityMode activityMode = ActivityMode.VIEW;

  /**
   * Scope picked in the add-custom-field dialog. The dialog sets it to CURRENT_VEHICLE whenever it
   * is built, the radio buttons change it, and the dialog's save button refuses NONE.
   */
  private CustomFieldScope customFieldScope = CustomFieldScope.NONE;

  private LinearLayout lltCustomFieldViewGroup;

  private EditText edTxtNickName,edTxtYear,edTxtMake,edTxtModel,edTxtNumberPlate,
      edTxtVehicleType,edTxtTrim,edTxtOdometer,edTxtVin,edTxtVehicleTypeManually;

  /**
   * vehicle is the working copy that the widgets read from and applyChanges writes into.
   * originalVehicle is a deep copy of the last loaded or saved state, and isAnyChanges reports a
   * change whenever the JSON of the two differs.
   */
  private Vehicle vehicle, originalVehicle;

  private RecyclerView recyclerViewDisplayImage, recycleViewPreviewImage;

  private RecyclerView.OnScrollListener onScrollListener;

  private VehicleDisplayImageAdapter vehicleDisplayImageAdapter;

  private VehiclePreviewImageAdapter vehiclePreviewImageAdapter;

  private LinearLayoutManager layoutManagerDisplayImage, layoutManagerPreviewImage;

  /**
   * Position in vehicle's attachment list that both carousels show. The scroll listener, the arrow
   * buttons and item taps all update it and then call manageNextPreviousButton.
   */
  private int selectedImageIndex;

  private Dialog addCustomFieldDialog;

  private RelativeLayout rltWholeView;

  /**
   * True while the More tab has pulled the tab bar up. onItemClick flips it after starting each
   * 300 ms margin animation.
   */
  private boolean isTabBarExpanded;

  private RelativeLayout rltTabBar;

  /**
   * Same object as rltTabBar's layout params, so changing bottomMargin here and calling
   * requestLayout moves the bar during the More animation.
   */
  private RelativeLayout.LayoutParams tabBarParams;

  private FirebaseAnalytics mFirebaseAnalytics;
  /**
   * Each field is non-null only while its picker is open. The open methods do nothing while it is
   * set, and the close paths and the dismiss listener set it back to null, so the next call builds
   * a fresh dialog.
   */
  private Dialog mItemDialog,mItemDialogVehicleType;

  private SuggestionAdapter suggestionAdapter;

  /**
   * Backing list handed to SuggestionAdapter in onCreate.
   */
  private List<String> stringList;

  private TextView txtOdometer;

  /**
   * Holds one inflated row per CustomField, in insertion order, so iteration matches the order
   * rows were added to lltCustomFieldViewGroup. Lookups go through CustomField's equals and
   * hashCode. Whenever the row container is emptied this map must be cleared too, or
   * addNewCustomView finds a stale entry and only rewrites its text instead of adding a row.
   */
  private final Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();

  /**
   * False until the first load callback completes. While it is false, custom sections are added as
   * tabs and a restored vehicle may be kept; afterwards every reload replaces the shown vehicle.
   */
  boolean isCall;

  /**
   * Taken when the activity object is constructed. onCreate registers the back callback on it, and
   * showVehicleDeleteAlert calls its onBackPressed to leave for the Garage screen.
   */
  private final OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();

  /**
   * Receives the result of VehicleProvider.getVehicle. It is registered before each request in
   * onCreate, onResume, onClick and onItemClick, and removed in onDestroy. An empty list closes
   * the screen; otherwise the first vehicle is shown.
   */
  OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
    @Override
    public void onItemListLoad(List<Vehicle> vehicleList, int totalItems) {
      if (vehicleList.size() > 0) {
        Vehicle loadedVehicle = vehicleList.get(0);
        // The session's vehicle name follows the loaded record on every callback.
        sessionManager.setVehicleName(loadedVehicle.getNickName());

        // custom sections are added to the tab bar only on the first load
        if (loadedVehicle.getCustomSectionList().size() > 0 && !isCall) {
          for (CustomSections customSections : loadedVehicle.getCustomSectionList()) {
            // Each section becomes a tab with the schedule icons and the two fixed color values.
            // Its section id is stored so that onItemClick's default branch can hand it to the
            // session.
            TabItem tabItem = new TabItem(R.drawable.ic_schedule, customSections.sectionName,
                R.drawable.ic_schedule_state, -3330771, -11579569);
            tabItem.setSectionId(customSections.sectionId);
            tabGridAdapter.setRuntimeTab(tabItem);
          }
        }

        // Sends one searchPredictiveText request per custom field, keyed by the field's cloud id,
        // to fill the local suggestion store that customFieldValueWatcher later reads. The last
        // argument is sent as vehicle_id.
        for (CustomField customField : loadedVehicle.getCustomFields()) {
          loadSearchPredictiveText("custom_field_keys", "", "" + customField.getCloudId(),
              "" + loadedVehicle.getVehicleId());
        }

        // deepCopy can throw CopyException. In that case only the stack trace is printed, nothing
        // is redrawn and isCall stays false, so the next load goes through the first-load path
        // again.
        try {
          // a vehicle restored from saved state keeps its unsaved edits on the first load
          boolean keepRestored = !isCall && vehicle != null && activityMode != ActivityMode.VIEW;
          // originalVehicle is refreshed from the loaded record unless restored edits are kept and
          // a restored original exists. Example: after recreation in EDIT mode with both files
          // read back, keepRestored is true and originalVehicle is non-null, so neither copy
          // changes and isAnyChanges still reports the unsaved edits.
          if (!keepRestored || originalVehicle == null) {
            originalVehicle = loadedVehicle.deepCopy();
          }
          sessionManager.setReminderBadge(loadedVehicle.getReminderBadge());
          sessionManager.setWorkOrderBadge(loadedVehicle.getWorkOrderBadge());
          tabGridAdapter.notifyDataSetChanged();
          // The restored working copy is drawn instead of the loaded one only on that first
          // restored load.
          setVehicleDataOnView(keepRestored ? vehicle : loadedVehicle);
          // Set only after a full pass without a copy failure, so the custom-section tabs are
          // added once.
          isCall = true;
        } catch (CopyException e) {
          e.printStackTrace();
        }
      } else {
        finish();
      }

      // With more than 10 tabs the bar is made taller, and its collapsed bottom margin uses the
      // more_than_10 dimension. onItemClick animates back to the same value when collapsing.
      if (tabGridAdapter.getCount() > 10) {
        tabBarParams.bottomMargin =
            (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
        tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
        rltTabBar.setLayoutParams(tabBarParams);
        rltTabBar.requestLayout();
      }
    }
  };

  // Activity Lifecycle ------------------------------------------------------------------------------------------

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_vehicle_detail);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    requestMaker = RequestMaker.getInstance();
    sessionManager = SessionManager.getInstance();
    // The progress indicator starts hidden; the save, upload and custom-field requests show it.
    activityIndicator.goneV();
    stringList = new ArrayList<>();
    suggestionAdapter = new SuggestionAdapter(stringList);

    // On a fresh start the mode comes from the launching intent. After recreation it comes from
    // the bundle, and both vehicle copies are read back from the files onSaveInstanceState wrote,
    // so unsaved edits survive.
    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();

      if (extras != null) {
        activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
      }
    } else {

      activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");

      vehicle = readFileVehicleRecordsToFile();
      originalVehicle = readFileOriginalVehicleRecordsToFile();
    }

    // The tab bar, drawer, views and suggestion popup are all set up before the provider request
    // below. Its callback writes to tabBarParams, rltTabBar and the field widgets, and calls
    // tabGridAdapter.
    initTabBar();

    initNavigationDrawer();

    initView();

    suggestionInitPop();

    VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
    // The vehicle id and user id come from the session, so this screen shows whichever vehicle was
    // last selected there.
    VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);

    // Detects the soft keyboard from the visible window frame on every layout pass and hides the
    // tab bar while the keyboard is up.
    rltWholeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect r = new Rect();
        rltWholeView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rltWholeView.getRootView().getHeight();
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.

          // Example: a root height of 2000 px and an r.bottom of 1200 px give keypadHeight 800,
          // above 2000 × 0.15 = 300, so the tab bar is hidden. With no keyboard, r.bottom stays
          // near 2000 and the else branch runs.
          rltTabBar.setVisibility(View.GONE);
        } else {
          // The bar is shown again 100 ms later; every layout pass without a keyboard posts
          // another such show.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              rltTabBar.setVisibility(View.VISIBLE);
            }
          }, 100);
        }
      }
    });

    // Back always goes to the Garage screen without animation, clearing the activities above it,
    // and then closes this one.
    onBackPressedDispatcher.addCallback(new OnBackPressedCallback(true) {
      @Override public void handleOnBackPressed() {
        Intent intent = new Intent(getApplicationContext(), Garage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });
  }

  /**
   * Posts the whole working vehicle to the server as updateVehicle; the response reaches
   * onRequestListener, which hands it to parseUpdateVehicle. In the save path applyChanges has
   * already run, so the fields carry the widget values. With an invalid token nothing is sent and
   * the indicator is dismissed, leaving the screen in its current mode.
   */
  private void startUpdatingRecordOnCloud() {

    if (sessionManager.isOAuthTokenValid()) {
      String token = sessionManager.getOAuthToken(false);
      Map<String, String> params = new HashMap<>();

      params.put("token", token);
      params.put("device_id", sessionManager.getDeviceId());
      params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
      params.put("vehicle_name", vehicle.getNickName());
      params.put("vehicle_type", vehicle.getType());
      params.put("year", String.valueOf(vehicle.getYear()));
      params.put("make", vehicle.getMake());
      params.put("model", vehicle.getModel());
      params.put("trim", vehicle.getTrim());
      params.put("license_plate", String.valueOf(vehicle.getNumberPlate()));
      params.put("odometer", String.valueOf(vehicle.getOdometer()));
      params.put("vin", String.valueOf(vehicle.getVin()));
      params.put("attachment_ids", vehicle.getCommaSeparatedIdsForAttachment());
      // Units and fuel economy are sent as JSON object strings, not as plain values.
      params.put("distance_unit", vehicle.getDistanceUnit().getJsonObject().toString());
      params.put("fuel_unit", vehicle.getFuelUnit().getJsonObject().toString());
      params.put("currency_unit", vehicle.getCurrencyUnit().getJsonObject().toString());
      params.put("fuel_economy_type", vehicle.getFuelEconomyJsonObject().toString());
      // All custom fields go out in one JSON string built from the vehicle's list.
      params.put("custom_field_json", CustomField.getJsonObject(vehicle.getCustomFields()).toString());
      params.put("lang", sessionManager.getDefaultLanguage());

      activityIndicator.showWithMessage(R.string.saving_your_record);

      requestMaker.postRequest("updateVehicle", RequestMaker.ResponseType.JSON, null, params, null);
    } else {
      activityIndicator.dismiss();
    }
  }

  /**
   * Handles the updateVehicle response. On status 200 the returned vehicles are written locally as
   * SYNCED. If that reports a row, the first returned vehicle replaces the working copy, the
   * screen returns to VIEW, originalVehicle becomes a deep copy of it and the custom rows are
   * rebuilt. Status 4001 shows the server's title and message, other codes are ignored, and a
   * malformed body only prints a stack trace.
   */
  private void parseUpdateVehicle(String responseString) {
    try {
      JSONObject jsonObject = new JSONObject(responseString);
      int statusCode = jsonObject.getInt("status_code");
      String title = jsonObject.getString("title");
      String message = jsonObject.getString("message");
      if (statusCode == 200) {
        List<Vehicle> vehicleList =
            JsonParser.getVehicles(jsonObject.optJSONArray("vehicles"));
        long rowId = VehicleProvider.syncWithServer(vehicleList, sessionManager.getUserId(), FileStatus.SYNCED);
        // When no row is reported, the screen stays in EDIT mode with the user's values.
        if (rowId > 0) {
          //get latest updated vehicle
          vehicle = vehicleList.get(0);
          activityMode = ActivityMode.VIEW;
          manageActivityMode();
          try {
            originalVehicle = vehicle.deepCopy();
            // Rows are removed and the map cleared before drawing, so the view holds exactly one
            // row per field of the returned vehicle.
            lltCustomFieldViewGroup.removeAllViews();
            customFieldViewMap.clear();
            setVehicleDataOnView(vehicle);
          } catch (CopyException e1) {
            e1.printStackTrace();
          }
        }
      } else if (statusCode == 4001) {
        showAlertMessage(title, message);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs each time the screen is shown. It logs the screen view, registers both request listeners,
   * and either redraws the held vehicle or reloads it. A reload happens when no vehicle is held
   * yet or when the session flag says the distance unit changed elsewhere, and the flag is cleared
   * after the request. The launcher badge is then set to the total across all vehicles, or cleared
   * at zero.
   */
  @Override
  protected void onResume() {
    super.onResume();

    recordScreenView();

    // Both the activity and the onRequestListener field are registered. The activity's own
    // callbacks are empty, so responses are handled by the field. onPause and onDestroy remove
    // both.
    requestMaker.setRequestListener(this);
    requestMaker.setRequestListener(onRequestListener);

    if (vehicle != null && !sessionManager.getIsDistanceUnitChanges()){
      setVehicleDataOnView(vehicle);
    } else {
      VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
      VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
      if (sessionManager.getIsDistanceUnitChanges()){
        sessionManager.setIsDistanceUnitChanges(false);
      }
    }

    int badgeCount = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
    if (badgeCount > 0) {
      BadgeUtils.setBadge(this, badgeCount);
    } else {
      BadgeUtils.clearBadge(this);
    }
  }

  @Override public void recordScreenView() {

    String screenName = this.getClass().getSimpleName();
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Hides the keyboard and unregisters both request listeners, so responses that arrive while
   * paused are not handled here.
   */
  @Override
  protected void onPause() {
    super.onPause();

    hideSoftKeyboard(this);

    requestMaker.removeRequestListener(this);
    requestMaker.removeRequestListener(onRequestListener);

  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * The mode goes into the bundle, while both vehicle copies are written to files. Grouping is
   * stripped from the odometer text before applyChanges parses it, because text that
   * NumberUtils.isNumber rejects, such as "12,345.6", would be stored as odometer 0.
   */
  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
    removeNumberFormatAndSetValues();
    applyChanges();
    writeVehicleRecordsToFile(vehicle);
    writeOriginalVehicleRecordsToFile(originalVehicle);
  }

  /**
   * Drops the provider callback and the request listeners so nothing calls back into the destroyed
   * activity.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
    requestMaker.removeRequestListener(this);
    requestMaker.removeRequestListener(onRequestListener);
  }

  /**
   * Reacts only to UPDATE notices for VEHICLE records with a real vehicle id. It then reloads that
   * vehicle and redraws it if it is the one on screen, replacing the working copy.
   */
  @Override
  public void onContentDataChanged(long cloudId, long vehicleId,
      ActionType actionType, RecordType recordType) {
    super.onContentDataChanged(cloudId, vehicleId, actionType, recordType);

    if (vehicleId == -1 || actionType != ActionType.UPDATE
        || recordType != RecordType.VEHICLE) {
      return;
    }

    VehicleProvider.getVehicle(vehicleId, sessionManager.getUserId(),
        (vehicleList, totalItems) -> {
          if (vehicleList.size() > 0) {

            if (vehicle.getVehicleId() == vehicleId) {
              sessionManager.setVehicleName(vehicle.getNickName());
              this.vehicle = vehicleList.get(0);
              // Rows are rebuilt so each custom field of the reloaded vehicle gets its own row.
              lltCustomFieldViewGroup.removeAllViews();
              customFieldViewMap.clear();
              setVehicleDataOnView(vehicle);
            }
          }
        });

  }

  /**
   * Binds the widgets, applies the app typeface and wires the listeners. Clicks go to onClick and
   * focus changes to onFocusChange. Both image recyclers share one scroll listener and report taps
   * to onRecyclerItemViewClicked.
   */
  @Override
  public void initView() {
    btnCancel = (Button) findViewById(R.id.btnCancel);
    imgBtnMenu = (ImageButton) findViewById(R.id.imgBtnMenu);
    scrollView = (ScrollView)findViewById(R.id.scrollView);
    btnSave = (Button) findViewById(R.id.btnSave);

    rltWholeView = (RelativeLayout) findViewById(R.id.rltWholeView);

    btnSaveBottom = (Button) findViewById(R.id.btnSaveBottom);
    txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
    btnPencil = (ImageButton) findViewById(R.id.btnPencil);
    rltImageEditAndDelete = (RelativeLayout) findViewById(R.id.rltImageEditAndDelete);
    rltTypeDropDown = (RelativeLayout) findViewById(R.id.rltTypeDropDown);
    imgBtnEditImage = (ImageButton) findViewById(R.id.imgBtnEditImage);
    imgBtnDeleteImage = (ImageButton) findViewById(R.id.imgBtnDeleteImage);
    imgBtnPreviousImage = (ImageButton) findViewById(R.id.imgBtnPreviousImage);
    imgBtnNextImage = (ImageButton) findViewById(R.id.imgBtnNextImage);

    imgVehicleImagePlaceholder = (ImageView) findViewById(R.id.imgVehicleImagePlaceholder);

    recyclerViewDisplayImage = (RecyclerView) findViewById(R.id.recyclerViewDisplayImage);
    recycleViewPreviewImage = (RecyclerView) findViewById(R.id.recycleViewPreviewImage);
    ImageView imgCaptureImage = (ImageView) findViewById(R.id.imgCaptureImage);

    txtYearMakeModel = (TextView) findViewById(R.id.txtYearMakeModel);

    rltNickName = (RelativeLayout) findViewById(R.id.rltNickName);
    TextView txtNickName = (TextView) findViewById(R.id.txtNickName);
    edTxtNickName = (EditText) findViewById(R.id.edTxtNickName);

    rltYear = (RelativeLayout) findViewById(R.id.rltYear);
    TextView txtYear = (TextView) findViewById(R.id.txtYear);
    TextView txtVehicletype = (TextView) findViewById(R.id.txtVehicleType);
    edTxtYear = (EditText) findViewById(R.id.edTxtYear);
    edTxtVehicleType = (EditText) findViewById(R.id.edTxtVehicleType);


    rltMake = (RelativeLayout) findViewById(R.id.rltMake);
    rltVehicleTypeManually = (RelativeLayout) findViewById(R.id.rltVehicleTypeManually);
    TextView txtMake = (TextView) findViewById(R.id.txtMake);
    edTxtMake = (EditText) findViewById(R.id.edTxtMake);
    rltModel = (RelativeLayout) findViewById(R.id.rltModel);
    TextView txtModel = (TextView) findViewById(R.id.txtModel);

    edTxtModel = (EditText) findViewById(R.id.edTxtModel);

    TextView txtTrim = (TextView) findViewById(R.id.txtTrim);
    edTxtTrim = (EditText) findViewById(R.id.edTxtTrim);

    txtOdometer = (TextView) findViewById(R.id.txtOdometer);
    edTxtOdometer = (EditText) findViewById(R.id.edTxtOdometer);

    TextView txtPlate = (TextView) findViewById(R.id.txtPlate);

    TextView txtVehicleTypemanually = (TextView) findViewById(R.id.txtVehicleTypeManually);
    edTxtVehicleTypeManually = (EditText) findViewById(R.id.edTxtVehicleTypeManually);
    edTxtNumberPlate = (EditText) findViewById(R.id.edTxtNumberPlate);

    TextView txtvin = (TextView) findViewById(R.id.txtVin);

    edTxtVin = (EditText) findViewById(R.id.edTxtVin);

    lltCustomFieldViewGroup = (LinearLayout) findViewById(R.id.lltCustomFieldViewGroup);

    btnAddCustomField = (Button) findViewById(R.id.btnAddCustomField);

    Button btnVehicleSettings = (Button) findViewById(R.id.btnVehicleSettings);

    Typeface mTypeface = Utility.getMyriadProRegular(getApplicationContext());

    txtVehicleName.setTypeface(mTypeface);
    txtVehicleTypemanually.setTypeface(mTypeface);
    txtNickName.setTypeface(mTypeface);
    edTxtNickName.setTypeface(mTypeface);
    txtYear.setTypeface(mTypeface);
    edTxtYear.setTypeface(mTypeface);
    txtMake.setTypeface(mTypeface);
    edTxtMake.setTypeface(mTypeface);
    txtModel.setTypeface(mTypeface);
    edTxtOdometer.setTypeface(mTypeface);
    txtOdometer.setTypeface(mTypeface);
    edTxtTrim.setTypeface(mTypeface);
    txtTrim.setTypeface(mTypeface);
    txtPlate.setTypeface(mTypeface);
    edTxtNumberPlate.setTypeface(mTypeface);
    edTxtVehicleTypeManually.setTypeface(mTypeface);
    txtvin.setTypeface(mTypeface);
    edTxtVin.setTypeface(mTypeface);
    txtYearMakeModel.setTypeface(mTypeface);
    btnCancel.setTypeface(mTypeface);
    btnSave.setTypeface(mTypeface);
    btnSaveBottom.setTypeface(mTypeface);

    txtVehicleName.setTypeface(mTypeface);
    txtVehicletype.setTypeface(mTypeface);
    edTxtVehicleType.setTypeface(mTypeface);
    btnAddCustomField.setTypeface(mTypeface);
    btnVehicleSettings.setTypeface(mTypeface);

    imgBtnMenu.setOnClickListener(this);
    btnPencil.setOnClickListener(this);
    btnCancel.setOnClickListener(this);
    imgBtnEditImage.setOnClickListener(this);
    imgBtnDeleteImage.setOnClickListener(this);
    imgBtnPreviousImage.setOnClickListener(this);
    imgBtnNextImage.setOnClickListener(this);
    btnVehicleSettings.setOnClickListener(this);
    btnSave.setOnClickListener(this);
    btnSaveBottom.setOnClickListener(this);
    imgCaptureImage.setOnClickListener(this);
    txtYearMakeModel.setOnClickListener(this);
    // The year field opens its picker both on click and on focus. openItemPickerDialog ignores a
    // call while its dialog is open, so only one picker appears.
    edTxtYear.setOnClickListener(this);
    edTxtTrim.setOnClickListener(this);
    edTxtOdometer.setOnClickListener(this);
    edTxtNumberPlate.setOnClickListener(this);
    edTxtVehicleType.setOnClickListener(this);
    edTxtVin.setOnClickListener(this);
    txtVehicleName.setOnClickListener(this);

    btnAddCustomField.setOnClickListener(this);
    // onFocusChange is shared by these eight fields and decides what to do by which field
    // currently has focus.
    edTxtMake.setOnFocusChangeListener(this);
    edTxtNickName.setOnFocusChangeListener(this);
    edTxtModel.setOnFocusChangeListener(this);
    edTxtTrim.setOnFocusChangeListener(this);
    edTxtOdometer.setOnFocusChangeListener(this);
    edTxtNumberPlate.setOnFocusChangeListener(this);
    edTxtVin.setOnFocusChangeListener(this);
    edTxtYear.setOnFocusChangeListener(this);


    // The main carousel scrolls horizontally, and PagerSnapHelper snaps it to one whole image per
    // swipe.
    layoutManagerDisplayImage =
        new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    recyclerViewDisplayImage.setLayoutManager(layoutManagerDisplayImage);
    vehicleDisplayImageAdapter = new VehicleDisplayImageAdapter();
    vehicleDisplayImageAdapter.setOnItemClickedListener(this);
    recyclerViewDisplayImage.setAdapter(vehicleDisplayImageAdapter);

    PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
    pagerSnapHelper.attachToRecyclerView(recyclerViewDisplayImage);
    // Shared by both recyclers. Only when the main carousel comes to rest does the visible page
    // become selectedImageIndex and the preview strip scroll to it. The arrows are refreshed on
    // every scroll-state change of either list.
    onScrollListener = new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
            recyclerView.equals(recyclerViewDisplayImage)) {

          // Once snapping settles, the page on screen is the first visible item; for example,
          // position 2 after two swipes from the start.
          int itemPosition = layoutManagerDisplayImage.findFirstVisibleItemPosition();

          selectedImageIndex = itemPosition;
          layoutManagerPreviewImage.scrollToPosition(selectedImageIndex);
        }

        manageNextPreviousButton();
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    };

    recyclerViewDisplayImage.addOnScrollListener(onScrollListener);
    recyclerViewDisplayImage.addItemDecoration(new LinePagerIndicatorDecoration());

    // The preview strip's share of the row width is set by setRecycleViewWidthRunTime from the
    // image count.
    layoutManagerPreviewImage =
        new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    recycleViewPreviewImage.setLayoutManager(layoutManagerPreviewImage);
    vehiclePreviewImageAdapter = new VehiclePreviewImageAdapter();
    vehiclePreviewImageAdapter.setOnItemClickedListener(this);
    recycleViewPreviewImage.setAdapter(vehiclePreviewImageAdapter);
    recycleViewPreviewImage.addOnScrollListener(onScrollListener);

    // The keyboard's Next action on the nickname field clicks the year field, which opens the year
    // picker through onClick; the year field cannot take focus in EDIT mode.
    edTxtNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_NEXT){
          edTxtYear.performClick();
          handled = true;
        }
        return handled;
      }
    });
  }

  /**
   * Save path: uploads the vehicle's attachments through UploadAttachments with cloud_id -1 and an
   * IMAGE action type, updating the indicator per image, then saves the record once the uploads
   * complete. With an invalid token nothing runs and the screen stays in EDIT mode.
   */
  private void saveRecordOnline() {

    if (sessionManager.isOAuthTokenValid()) {
      String token = sessionManager.getOAuthToken(false);

      Map<String, String> params = new HashMap<>();

      params.put("token", token);
      params.put("device_id", sessionManager.getDeviceId());
      params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
      params.put("user_id", String.valueOf(vehicle.getOwnerUserId()));
      params.put("cloud_id", "-1");
      params.put("action_type", String.valueOf(RecordType.IMAGE));

      UploadAttachments uploadAttachments = new UploadAttachments();

      activityIndicator.showWithMessage(getResources().getString(R.string.uploading_image));
      uploadAttachments.start(vehicle.getAttachments(), params, sessionManager.getUserId(),
          new OnUploadAttachmentListener() {
            @Override
            public void onProgress(int totalImageCount, int totalUploadCount) {
              // The first argument counts from 0, so onProgress(0, 3) shows image 1 of 3.
              Logger.d(TAG, "Image uploading " + (totalImageCount + 1) + " Of " + totalUploadCount);
              activityIndicator.showWithMessage(
                  getResources().getString(R.string.image_uploading) + (totalImageCount + 1) +
                      getResources().getString(R.string.of) + totalUploadCount);
            }

            @Override
            public void onCompleted() {

              // Both branches choose the same way: online goes to the server update, offline to
              // the local NOT_SYNCED save.
              if (activityMode != ActivityMode.ADD && vehicle.getVehicleId() != -1) {
                if(BaseApplication.networkUtility.isNetworkConnected()){
                  startUpdatingRecordOnCloud();
                }else {
                  updateVehicle();
                }
              } else {
                if(BaseApplication.networkUtility.isNetworkConnected()){
                  startUpdatingRecordOnCloud();
                }else {
                  updateVehicle();
                }
              }
            }
          });
    }
  }

  /**
   * Handles taps on this screen's buttons and fields. If the vehicle has not loaded yet, the tap
   * only starts another load. Tapping a field in VIEW mode with edit permission switches to EDIT
   * and focuses that field with the keyboard.
   */
  @Override
  public void onClick(View view) {

    if (vehicle == null) {
      VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
      VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
      return;
    }

    switch (view.getId()) {
      case R.id.btnAddCustomField:
        showAddCustomFieldDialog();
        break;
      // applyChanges runs first so isAnyChanges sees the typed values. If there are changes the
      // user is asked whether to save; otherwise the screen simply returns to VIEW.
      case R.id.btnCancel:
        dismissKeyBoard();
        applyChanges();
        if (isAnyChanges()) {
          showAlertForSaveChanges();
        } else {
          activityMode = ActivityMode.VIEW;
          manageActivityMode();
        }
        break;
      // Fleet vehicles with edit or add permission unlock only the odometer and the Save/Cancel
      // buttons, without calling manageActivityMode. Every other vehicle gets the Edit/Delete
      // popup menu instead.
      case R.id.btnPencil:
        if (vehicle.getOwnershipType() == OwnershipType.FLEET &&
            (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {

          activityMode = ActivityMode.EDIT;
          imgBtnMenu.setVisibility(View.GONE);
          btnPencil.setVisibility(View.GONE);
          btnCancel.setVisibility(View.VISIBLE);
          btnSave.setVisibility(View.VISIBLE);
          btnSaveBottom.setVisibility(View.VISIBLE);
          edTxtOdometer.setFocusableInTouchMode(true);
          edTxtOdometer.setFocusable(true);
          edTxtOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable);
          edTxtOdometer.requestFocus();
          showKeyboard(getApplicationContext(), edTxtOdometer);
          // Strips grouping so the odometer can be edited as a plain number.
          removeNumberFormatAndSetValues();
        } else {
          showPopupMenu(view);
        }
        break;
      case R.id.btnSave:
      case R.id.btnSaveBottom:

        // Widget values are copied in first; the loop then stops at the first custom field with an
        // empty name.
        applyChanges();

        for (CustomField customField : vehicle.getCustomFields()) {
          if (TextUtils.isEmpty(customField.getName())) {
            // The number shown is 1-based and comes from indexOf, which returns the first equal
            // field. A blank name in the second field gives "2 Number of Custom Name" followed by
            // the blank-field text.
            showAlertMessage(getResources().getString(R.string.alert),
                (vehicle.getCustomFields().indexOf(customField) + (1))
                    + " " + "Number of Custom Name " + getResources().getString(
                    R.string.cant_not_be_blank));
            return;
          }
        }

        hideSoftKeyboard(this);
        // The suggestion popup is closed so it does not stay over the screen after saving.
        if (popupWindow.isShowing()) {
          popupWindow.dismiss();
        }

        // Only a real difference starts the upload and the server or local save; an unchanged
        // record just returns to VIEW.
        if (isAnyChanges()) {
          saveRecordOnline();
        } else {
          activityMode = ActivityMode.VIEW;
          manageActivityMode();
        }

        scrollView.fullScroll(View.FOCUS_DOWN);

        break;

      case R.id.btnVehicleSettings:
        // The settings screen opens only when the base-class permission check passes.
        if (hasVehicleEditPermission(vehicle)) {
          startActivity(new Intent(getApplicationContext(), VehicleSetting.class));
          overridePendingTransition(0, 0);
        }
        break;
      case R.id.edTxtYear:
        List<String> yearList = Utility.getYearList();
        openItemPickerDialog(edTxtYear.getText().toString().trim(),
            getResources().getString(R.string.select_year), yearList);
        break;
      // Trim, plate and VIN follow the same pattern: in VIEW mode with permission, switch to EDIT
      // and focus the tapped field with the keyboard.
      case R.id.edTxtTrim:
        if (activityMode == ActivityMode.VIEW && hasVehicleEditPermission(vehicle)) {
          activityMode = ActivityMode.EDIT;
          manageActivityMode();
          edTxtTrim.requestFocus();
          showKeyboard(getApplicationContext(), edTxtTrim);
        }
        break;
      // As with the pencil, a fleet vehicle with edit or add permission in VIEW mode unlocks just
      // the odometer. Any other permitted vehicle in VIEW mode gets full EDIT mode focused on the
      // odometer.
      case R.id.edTxtOdometer:
        if (activityMode == ActivityMode.VIEW &&
            vehicle.getOwnershipType().equals(OwnershipType.FLEET)
            && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {

          activityMode = ActivityMode.EDIT;
          imgBtnMenu.setVisibility(View.GONE);
          btnPencil.setVisibility(View.GONE);
          btnCancel.setVisibility(View.VISIBLE);
          btnSave.setVisibility(View.VISIBLE);
          btnSaveBottom.setVisibility(View.VISIBLE);
          edTxtOdometer.setFocusableInTouchMode(true);
          edTxtOdometer.setFocusable(true);
          edTxtOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable);
          edTxtOdometer.requestFocus();
          showKeyboard(getApplicationContext(), edTxtOdometer);
          removeNumberFormatAndSetValues();
        } else {
          if (activityMode == ActivityMode.VIEW && hasVehicleEditPermission(vehicle)) {
            activityMode = ActivityMode.EDIT;
            manageActivityMode();
            edTxtOdometer.requestFocus();
            showKeyboard(getApplicationContext(), edTxtOdometer);
          }
        }
        break;
      case R.id.edTxtNumberPlate:
        if (activityMode == ActivityMode.VIEW && hasVehicleEditPermission(vehicle)) {
          activityMode = ActivityMode.EDIT;
          manageActivityMode();
          edTxtNumberPlate.requestFocus();
          showKeyboard(getApplicationContext(), edTxtNumberPlate);
        }
        break;
      // In VIEW mode the type picker opens after switching to EDIT; when already in EDIT it opens
      // directly.
      case R.id.edTxtVehicleType:
        if (activityMode == ActivityMode.VIEW && hasVehicleEditPermission(vehicle)) {
          activityMode = ActivityMode.EDIT;
          manageActivityMode();
          getVehicleType();
        } else if (activityMode == ActivityMode.EDIT && hasVehicleEditPermission(vehicle)) {
          getVehicleType();
        }
        break;
      case R.id.edTxtVin:
        if (activityMode == ActivityMode.VIEW && hasVehicleEditPermission(vehicle)) {
          activityMode = ActivityMode.EDIT;
          manageActivityMode();
          edTxtVin.requestFocus();
          showKeyboard(getApplicationContext(), edTxtVin);
        }
        break;
      case R.id.imgBtnDeleteImage:
        // The bounds check keeps an out-of-range index from reaching the delete dialog; for
        // example, index 3 with three images is ignored.
        if (selectedImageIndex > -1 && selectedImageIndex < vehicle.getAttachments().size()) {
          showAlertForDeleteImage(selectedImageIndex);
        }
        break;
      case R.id.imgBtnEditImage:
      case R.id.imgCaptureImage:
        // Fleet vehicles need add or edit permission and get an alert without it; other vehicles
        // go through the base-class check. Either way the detail screen opens without zoom.
        if (vehicle.getOwnershipType() == OwnershipType.FLEET) {
          if (!vehicle.getPermission().isCanAdd() && !vehicle.getPermission().isCanEdit()) {
            showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
          } else {
            goToAttachmentDetail(false);
          }
        } else if (hasVehicleEditPermission(vehicle)) {
          goToAttachmentDetail(false);
        }
        break;
      case R.id.imgBtnMenu:
        drawerLayout.openDrawer(GravityCompat.START);
        break;
      case R.id.imgBtnNextImage:
        // Clamped at the last index: with 3 images and index 2, Next keeps 2. Both carousels then
        // scroll to the index.
        if (selectedImageIndex < vehicle.getAttachments().size() - 1) {
          selectedImageIndex++;
        } else {
          selectedImageIndex = vehicle.getAttachments().size() - 1;
        }
        layoutManagerDisplayImage.scrollToPosition(selectedImageIndex);
        layoutManagerPreviewImage.scrollToPosition(selectedImageIndex);
        manageNextPreviousButton();
        break;
      case R.id.imgBtnPreviousImage:
        // Clamped at 0, so Previous on the first image stays there.
        if (selectedImageIndex > 0) {
          selectedImageIndex--;
        } else {
          selectedImageIndex = 0;
        }
        layoutManagerDisplayImage.scrollToPosition(selectedImageIndex);
        layoutManagerPreviewImage.scrollToPosition(selectedImageIndex);
        manageNextPreviousButton();
        break;
      case R.id.txtVehicleName:
      // Tapping the name or the year-make-model line enters EDIT and focuses the nickname field.
      case R.id.txtYearMakeModel:
        if (activityMode == ActivityMode.VIEW && hasVehicleEditPermission(vehicle)) {
          activityMode = ActivityMode.EDIT;
          manageActivityMode();
          edTxtNickName.requestFocus();
          showKeyboard(getApplicationContext(), edTxtNickName);
        }
        break;
    }
  }

  /**
   * Type that applyChanges writes into the vehicle. setVehicleDataOnView derives it from the
   * vehicle and the type picker replaces it; it starts empty.
   */
  private String selectedVehicleType = "";

  /**
   * Builds the type list from the session's JSON array string, or from the built-in strings when
   * none is stored. It then opens the type picker with selectedVehicleType preselected. A
   * malformed array stops filling at the failing entry, so the list can be partial or empty.
   */
  private void getVehicleType() {

    List<String> vehicleTypeList = new ArrayList<>();

    if (!TextUtils.isEmpty(sessionManager.getVehicleType())){

      try {
        JSONArray jsonObjectt = new JSONArray(sessionManager.getVehicleType());

        for (int cnt = 0; cnt < jsonObjectt.length(); cnt++) {
          vehicleTypeList.add(jsonObjectt.getString(cnt));
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }

    }else {

      vehicleTypeList.add(getResources().getString(R.string.car_truck));
      vehicleTypeList.add(getResources().getString(R.string.freightliner));
      vehicleTypeList.add(getResources().getString(R.string.trailer));
      vehicleTypeList.add(getResources().getString(R.string.equipment));
      vehicleTypeList.add(getResources().getString(R.string.machinery));
      vehicleTypeList.add(getResources().getString(R.string.tractor));
      vehicleTypeList.add(getResources().getString(R.string.generator));
      vehicleTypeList.add(getResources().getString(R.string.forklift));
      vehicleTypeList.add(getResources().getString(R.string.motorcycle));
      vehicleTypeList.add(getResources().getString(R.string.boat));
      vehicleTypeList.add(getResources().getString(R.string.plane));
      vehicleTypeList.add(getResources().getString(R.string.rv));
      vehicleTypeList.add(getResources().getString(R.string.other));

    }
    hideSoftKeyboard(this);
    openItemPickerDialogVehicleType(SpinnerView.type, selectedVehicleType,
        getResources().getString(R.string.select_type), vehicleTypeList);
  }

  /**
   * Makes the given vehicle the working copy and draws it: text fields, carousels reset to the
   * first image, one custom row per field, the mode layout, the odometer label and
   * selectedVehicleType. A null vehicle is ignored. Existing rows are reused for fields already in
   * customFieldViewMap, so callers that change the field list clear the rows first.
   */
  @Override
  public void setVehicleDataOnView(Vehicle vehicle) {

    if (vehicle == null)
      return;

    this.vehicle = vehicle;

    txtYearMakeModel.setText(vehicle.getYearMakeModel());
    edTxtVehicleType.setText(vehicle.getType());
    vehicleDisplayImageAdapter.setAttachments(vehicle.getAttachments());
    vehiclePreviewImageAdapter.setAttachments(vehicle.getAttachments());
    edTxtTrim.setText(vehicle.getTrim());

    // Year 0 is shown as the not-applicable text. applyChanges turns any non-numeric year text
    // back into 0, so the value round-trips.
    String year =
        vehicle.getYear() == 0 ? getResources().getString(R.string.not_applicable)
            : String.valueOf(vehicle.getYear());
    edTxtYear.setText(String.format("%s", year));

    edTxtModel.setText(vehicle.getModel());
    edTxtNickName.setText(vehicle.getNickName());

    edTxtNumberPlate.setText(String.format("%s", vehicle.getNumberPlate()));

    // The odometer is written from the vehicle's value with grouping, replacing whatever the field
    // held.
    formatNumberAndSetValues();

    edTxtVin.setText(vehicle.getVin());
    edTxtMake.setText(vehicle.getMake());

    txtVehicleName.setText(vehicle.getDisplayName());

    for (CustomField customField : vehicle.getCustomFields()) {
      addNewCustomView(customField);
    }

    setRecycleViewWidthRunTime();

    vehicleDisplayImageAdapter.notifyDataSetChanged();
    layoutManagerDisplayImage.scrollToPosition(0);

    vehiclePreviewImageAdapter.notifyDataSetChanged();
    layoutManagerPreviewImage.scrollToPosition(0);
    manageNextPreviousButton();

    // Non-fleet vehicles with edit permission get the layout for the current mode; fleet vehicles
    // keep their custom rows locked in every mode.
    if (vehicle.getPermission().isCanEdit() &&
        vehicle.getOwnershipType() != OwnershipType.FLEET) {
      manageActivityMode();
    }

    if (vehicle.getOwnershipType() == OwnershipType.FLEET) {

      makeCustomViewNonEditable();
      // If activity mode is VIEW then format NumberFormat
      if (activityMode == ActivityMode.VIEW) {
        formatNumberAndSetValues();
      } else {
        // In EDIT the value is first formatted from the vehicle and then stripped, so the field
        // shows the vehicle's odometer as a plain number.
        formatNumberAndSetValues();
        removeNumberFormatAndSetValues();
      }
    } else if (vehicle.getPermission().isCanEdit()) {
      manageActivityMode();
    }

    setReminderBadge(vehicle.getReminderBadge());

    // A distance unit named "Hours", in any letter case, relabels the odometer field as hours.
    if (vehicle.getDistanceUnit().name.equalsIgnoreCase("Hours")){
      txtOdometer.setText(getResources().getString(R.string.hours));
    }else {
      txtOdometer.setText(getResources().getString(R.string.odometer));
    }

    // Rebuilds the type list only to choose selectedVehicleType. A type found in the list, or any
    // non-empty type, is kept as is; an empty type falls back to the last entry. Example: with a
    // three-entry list and an empty type, index 3 - 1 = 2 is chosen.
    List<String> vehicleTypeList = new ArrayList<>();

    if (!TextUtils.isEmpty(sessionManager.getVehicleType())){

      try {
        JSONArray jsonObjectt = new JSONArray(sessionManager.getVehicleType());

        for (int cnt = 0; cnt < jsonObjectt.length(); cnt++) {
          vehicleTypeList.add(jsonObjectt.getString(cnt));
        }
        if (vehicleTypeList.contains(vehicle.getType())){
          selectedVehicleType =vehicle.getType();
        }else if(TextUtils.isEmpty(vehicle.getType())){
          selectedVehicleType =vehicleTypeList.get(vehicleTypeList.size() - (1));
        }else {
          selectedVehicleType =vehicle.getType();
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }

    }else {

      // Like the list in getVehicleType, this built-in list ends with the "other" entry, which an
      // empty type falls back to below.
      vehicleTypeList.add(getResources().getString(R.string.boat));
      vehicleTypeList.add(getResources().getString(R.string.car_truck));
      vehicleTypeList.add(getResources().getString(R.string.equipment));
      vehicleTypeList.add(getResources().getString(R.string.freightliner));
      vehicleTypeList.add(getResources().getString(R.string.forklift));
      vehicleTypeList.add(getResources().getString(R.string.generator));
      vehicleTypeList.add(getResources().getString(R.string.machinery));
      vehicleTypeList.add(getResources().getString(R.string.motorcycle));
      vehicleTypeList.add(getResources().getString(R.string.plane));
      vehicleTypeList.add(getResources().getString(R.string.rv));
      vehicleTypeList.add(getResources().getString(R.string.trailer));
      vehicleTypeList.add(getResources().getString(R.string.tractor));
      vehicleTypeList.add(getResources().getString(R.string.other));

      // as with the server's list: a type of its own (typed under "Other") is kept
      if (!TextUtils.isEmpty(vehicle.getType())){
        selectedVehicleType =vehicle.getType();
      }else {
        selectedVehicleType =vehicleTypeList.get(vehicleTypeList.size() - (1));
      }

    }

  }

  /**
   * Formats from vehicle.getOdometer(), not from the field, so unsaved odometer text is lost
   * whenever VIEW is applied unless applyChanges ran first.
   */
  private void formatNumberAndSetValues() {

    String Odometer = formatter.formatToDecimal(vehicle.getOdometer(), "");
    edTxtOdometer.setText(Odometer);
  }

  /**
   * Works on the field's current text, so it normally follows formatNumberAndSetValues.
   */
  private void removeNumberFormatAndSetValues() {

    edTxtOdometer.setText(formatter.removeGrouping(edTxtOdometer.getText().toString()));
  }

  /**
   * ADD and EDIT get the same editable layout.
   */
  private void manageActivityMode() {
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
    }
  }

  /**
   * Compares the full JSON strings of the working copy and originalVehicle, so only values that
   * getJsonObject writes count as changes. Widget text counts only after applyChanges has copied
   * it in.
   */
  private boolean isAnyChanges() {
    String originalVehicleJsonObject = originalVehicle.getJsonObject().toString();
    String updatedVehicleJsonObject = vehicle.getJsonObject().toString();

    return !TextUtils.equals(updatedVehicleJsonObject, originalVehicleJsonObject);
  }

  /**
   * Copies every editable widget into the working vehicle: the text fields, year and odometer
   * parsed as numbers, the vehicle type, and each custom field's name and value. Every custom
   * field in the vehicle's list must have a row in customFieldViewMap.
   */
  private void applyChanges() {

    String nickName = edTxtNickName.getText().toString();

    String stringYear =edTxtYear.getText().toString().trim();
    int year = 0;

    // Example: "2019" gives 2019, while empty text fails NumberUtils.isNumber and leaves 0.
    if (NumberUtils.isNumber(stringYear)) {
      year = Integer.parseInt(stringYear);
    }
    String trim = edTxtTrim.getText().toString();
    String make = edTxtMake.getText().toString();
    String model = edTxtModel.getText().toString();
    String plate = edTxtNumberPlate.getText().toString();
    String vin = edTxtVin.getText().toString();

    String stringOdometer =  edTxtOdometer.getText().toString();
    double odometer = 0;
    // Example: "12345.6" gives 12345.6, while "12,345.6" fails the check and becomes 0.
    if (NumberUtils.isNumber(stringOdometer)) {
      odometer = Double.parseDouble(stringOdometer);
    }

    vehicle.setNickName(nickName);
    vehicle.setYear(year);
    vehicle.setMake(make);
    vehicle.setModel(model);
    vehicle.setTrim(trim);
    vehicle.setOdometer(odometer);
    vehicle.setNumberPlate(plate);
    vehicle.setVin(vin);

    // For "Other" or "Others" in any case, text typed in the manual field wins. Choosing Other and
    // typing "Snowmobile" stores "Snowmobile", while a blank manual field stores the chosen list
    // entry itself.
    if (selectedVehicleType.equalsIgnoreCase("Others") || selectedVehicleType.equalsIgnoreCase("Other")) {

      if (!TextUtils.isEmpty(edTxtVehicleTypeManually.getText().toString().trim())){

        vehicle.setType(edTxtVehicleTypeManually.getText().toString().trim());

      }else {

        vehicle.setType(selectedVehicleType);
      }

    } else {
      vehicle.setType(selectedVehicleType);
    }

    for (
        CustomField customField : vehicle.getCustomFields()) {

      CustomView customView = customFieldViewMap.get(customField);
      customField.setName(customView.edTxtCustomFieldKey.getText().toString());
      customField.setValue(customView.edTxtCustomFieldValue.getText().toString());
    }
  }

  /**
   * VIEW layout: menu and pencil shown and Save/Cancel hidden. The separate nickname, year, make
   * and model rows give way to the combined year-make-model line. Every field is locked with its
   * editing background removed, the odometer is reformatted from the vehicle, and the custom rows
   * are locked.
   */
  private void makeViewNonEditable() {
    imgBtnMenu.setVisibility(View.VISIBLE);
    btnPencil.setVisibility(View.VISIBLE);
    btnCancel.setVisibility(View.INVISIBLE);
    btnSave.setVisibility(View.INVISIBLE);
    btnSaveBottom.setVisibility(View.GONE);

    rltImageEditAndDelete.setVisibility(View.GONE);
    rltNickName.setVisibility(View.GONE);
    rltYear.setVisibility(View.GONE);
    rltMake.setVisibility(View.GONE);
    rltModel.setVisibility(View.GONE);
    rltVehicleTypeManually.setVisibility(View.GONE);
    txtYearMakeModel.setVisibility(View.VISIBLE);

    edTxtNickName.setFocusableInTouchMode(false);
    edTxtNickName.setFocusable(false);

    edTxtYear.setFocusableInTouchMode(false);
    edTxtYear.setFocusable(false);

    edTxtMake.setFocusableInTouchMode(false);
    edTxtMake.setFocusable(false);

    edTxtModel.setFocusableInTouchMode(false);
    edTxtModel.setFocusable(false);

    edTxtTrim.setFocusableInTouchMode(false);
    edTxtTrim.setFocusable(false);

    edTxtOdometer.setFocusableInTouchMode(false);
    edTxtOdometer.setFocusable(false);

    edTxtNumberPlate.setFocusableInTouchMode(false);
    edTxtNumberPlate.setFocusable(false);

    edTxtVin.setFocusableInTouchMode(false);
    edTxtVin.setFocusable(false);

    edTxtNickName.setBackgroundResource(0);
    edTxtYear.setBackgroundResource(0);
    edTxtMake.setBackgroundResource(0);
    edTxtMake.setBackgroundResource(0);
    edTxtModel.setBackgroundResource(0);
    edTxtTrim.setBackgroundResource(0);
    edTxtOdometer.setBackgroundResource(0);
    edTxtNumberPlate.setBackgroundResource(0);
    edTxtVin.setBackgroundResource(0);
    edTxtVehicleType.setBackgroundResource(0);

    btnAddCustomField.setVisibility(View.GONE);

    formatNumberAndSetValues();

    makeCustomViewNonEditable();
  }

  /**
   * EDIT layout. Without edit permission only the header buttons switch to Save/Cancel, and every
   * field stays locked. Otherwise the separate rows and the type drop-down appear, the fields
   * unlock, grouping is stripped from the odometer, and the custom rows follow
   * makeCustomViewEditable.
   */
  private void makeViewEditable() {

    if (!vehicle.getPermission().isCanEdit()) {
      imgBtnMenu.setVisibility(View.GONE);
      btnPencil.setVisibility(View.GONE);
      btnCancel.setVisibility(View.VISIBLE);
      btnSave.setVisibility(View.VISIBLE);
      btnSaveBottom.setVisibility(View.VISIBLE);
      return;
    }

    imgBtnMenu.setVisibility(View.GONE);
    btnPencil.setVisibility(View.GONE);
    btnCancel.setVisibility(View.VISIBLE);
    btnSave.setVisibility(View.VISIBLE);
    btnSaveBottom.setVisibility(View.VISIBLE);

    // The image edit/delete bar appears only when there is at least one image.
    if (vehicle.getAttachments().size() > 0) {
      rltImageEditAndDelete.setVisibility(View.VISIBLE);
    } else {
      rltImageEditAndDelete.setVisibility(View.GONE);
    }

    rltNickName.setVisibility(View.VISIBLE);
    rltYear.setVisibility(View.VISIBLE);
    rltMake.setVisibility(View.VISIBLE);
    rltModel.setVisibility(View.VISIBLE);
    rltTypeDropDown.setVisibility(View.VISIBLE);
    txtYearMakeModel.setVisibility(View.GONE);

    edTxtNickName.setFocusableInTouchMode(true);
    edTxtNickName.setFocusable(true);
    // The year stays non-focusable in EDIT; it changes only through the year picker opened by
    // tapping.
    edTxtYear.setFocusableInTouchMode(false);
    edTxtYear.setFocusable(false);
    edTxtMake.setFocusableInTouchMode(true);
    edTxtMake.setFocusable(true);
    edTxtModel.setFocusableInTouchMode(true);
    edTxtModel.setFocusable(true);
    edTxtTrim.setFocusableInTouchMode(true);
    edTxtTrim.setFocusable(true);
    edTxtOdometer.setFocusableInTouchMode(true);
    edTxtOdometer.setFocusable(true);
    edTxtNumberPlate.setFocusableInTouchMode(true);
    edTxtNumberPlate.setFocusable(true);
    edTxtVin.setFocusableInTouchMode(true);
    edTxtVin.setFocusable(true);

    edTxtNickName.setBackgroundResource(R.drawable.bg_edit_text_editable);
    edTxtYear.setBackgroundResource(R.drawable.bg_edit_text_editable);
    edTxtMake.setBackgroundResource(R.drawable.bg_edit_text_editable);
    edTxtMake.setBackgroundResource(R.drawable.bg_edit_text_editable);
    edTxtModel.setBackgroundResource(R.drawable.bg_edit_text_editable);
    edTxtTrim.setBackgroundResource(R.drawable.bg_edit_text_editable);
    edTxtOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable);
    edTxtNumberPlate.setBackgroundResource(R.drawable.bg_edit_text_editable);
    edTxtVehicleType.setBackgroundResource(R.drawable.bg_edit_text_editable);
    edTxtVin.setBackgroundResource(R.drawable.bg_edit_text_editable);

    btnAddCustomField.setVisibility(View.VISIBLE);

    removeNumberFormatAndSetValues();

    makeCustomViewEditable();
  }

  /**
   * Applies the current mode to the custom rows only; addNewCustomView calls it so a new row
   * matches the rest.
   */
  private void manageCustomViewMode() {
    switch (activityMode) {
      case ADD:
        makeCustomViewEditable();
        break;
      case EDIT:
        makeCustomViewEditable();
        break;
      case VIEW:
        makeCustomViewNonEditable();
        break;
    }
  }

  /**
   * Needs edit permission. Only the names of CURRENT_VEHICLE fields become editable, and every
   * value becomes focusable. Drop-down rows hide the remove button with INVISIBLE, which keeps its
   * space in the layout.
   */
  private void makeCustomViewEditable() {

    if (!vehicle.getPermission().isCanEdit()) {
      return;
    }

    for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {
      CustomView customView = entry.getValue();
      CustomField customField = entry.getKey();

      if (customField.getScope() == CustomFieldScope.CURRENT_VEHICLE) {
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

      if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())){
        customView.imgBtnRemoveCustomField.setVisibility(View.INVISIBLE);
      }else {
        customView.imgBtnRemoveCustomField.setVisibility(View.VISIBLE);
      }

      customView.edTxtCustomFieldValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

      customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_editable);
    }
  }

  /**
   * Locks the names and values of every row and takes the remove buttons out of the layout.
   */
  private void makeCustomViewNonEditable() {
    for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {
      CustomView customView = entry.getValue();
      customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
      customView.edTxtCustomFieldKey.setFocusable(false);
      customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
      customView.edTxtCustomFieldValue.setFocusable(false);
      customView.imgBtnRemoveCustomField.setVisibility(View.GONE);
      customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
      customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
    }
  }

  /**
   * Shows the arrows only when there are two or more images, and disables the one at an end.
   * Example: with 3 images, index 0 disables Previous, index 2 disables Next, and index 1 enables
   * both. With no images the placeholder shows and the edit/delete bar is hidden.
   */
  private void manageNextPreviousButton() {

    if (vehicle.getAttachments().size() > 1) {
      imgBtnPreviousImage.setVisibility(View.VISIBLE);
      imgBtnNextImage.setVisibility(View.VISIBLE);
      if (selectedImageIndex == 0) {
        imgBtnPreviousImage.setEnabled(false);
        imgBtnPreviousImage.setImageResource(R.drawable.ic_arrow_left_white_border_disabled);
        imgBtnNextImage.setEnabled(true);
        imgBtnNextImage.setImageResource(R.drawable.ic_arrow_right_white_border);
      } else if (selectedImageIndex >= vehicle.getAttachments().size() - 1) {
        imgBtnPreviousImage.setEnabled(true);
        imgBtnPreviousImage.setImageResource(R.drawable.ic_arrow_left_white_border);
        imgBtnNextImage.setEnabled(false);
        imgBtnNextImage.setImageResource(R.drawable.ic_arrow_right_white_border_disabled);
      } else {
        imgBtnPreviousImage.setEnabled(true);
        imgBtnPreviousImage.setImageResource(R.drawable.ic_arrow_left_white_border);
        imgBtnNextImage.setEnabled(true);
        imgBtnNextImage.setImageResource(R.drawable.ic_arrow_right_white_border);
      }
    } else {
      imgBtnPreviousImage.setVisibility(View.GONE);
      imgBtnNextImage.setVisibility(View.GONE);
    }

    imgVehicleImagePlaceholder.setVisibility(
        vehicle.getAttachments().size() == 0 ? View.VISIBLE : View.INVISIBLE);

    if (vehicle.getAttachments().size() == 0) {
      rltImageEditAndDelete.setVisibility(View.GONE);
    }
  }

  /**
   * Folder chain shown in the add-custom-field spinner: the stored folder first, then its
   * ancestors.
   */
  List<FolderInformation> folderInformationList = new ArrayList<>();
  /**
   * Walks up the parent chain by recursion until it reaches id 0 or a folder the provider cannot
   * find. Example: for a folder whose parent is 7, and whose grandparent is 0, this adds folder 7
   * and stops.
   */
  private void getAllFolderInformation(long folderId) {

    if (folderId != 0) {
      Folder folder = FolderProvider.getFolderInformation(folderId,sessionManager.getUserId());
      if (folder!=null){
        folderInformationList.add(new FolderInformation(folder.getFolderName(),folder.getFolderId()));
        getAllFolderInformation(folder.getParentFolderId());
      }
    }
  }

  /**
   * Folder picked in the spinner, where 0 means none. The all-vehicle and this-vehicle radio
   * buttons reset it, and addNewCustomField sends vehicle_id -1 whenever it is non-zero.
   */
  private long folderId = 0;

  /**
   * Builds and shows the dialog only when none is open; its dismiss listener clears the reference.
   * The folder option appears only when the session holds a folder custom-field object. The
   * default scope is CURRENT_VEHICLE. Saving a non-blank name passes it with the scope to
   * addNewCustomField, while a blank name shows an inline error.
   */
  private void showAddCustomFieldDialog() {

    if (addCustomFieldDialog == null) {
      addCustomFieldDialog = new Dialog(this);
      addCustomFieldDialog.setContentView(R.layout.layout_add_custom_field_option);
      addCustomFieldDialog.setCancelable(false);

      TextView txtAddCustomFieldOptionHeader = (TextView) addCustomFieldDialog.findViewById(R.id.txtAddCustomFieldOptionHeader);
      TextView txtCustomFieldNameLabel = (TextView) addCustomFieldDialog.findViewById(R.id.txtCustomFieldNameLabel);
      TextView txtContactSupportMessage = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessage);
      TextView txtContactSupportMessageLink = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessageLink);

      EditText edTxtCustomFieldName = (EditText) addCustomFieldDialog.findViewById(R.id.edTxtCustomFieldName);
      Button btnCancelAddNewCustomField =
          (Button) addCustomFieldDialog.findViewById(R.id.btnCancelAddNewCustomField);
      Button btnSaveAddNewCustomField = (Button) addCustomFieldDialog.findViewById(R.id.btnSaveAddNewCustomField);

      final RadioButton rbAllVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllRecord);
      RadioButton rbThisVehicleAllRecord =
          (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisVehicleAllRecord);
      RadioButton rbThisRecordOnly = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisRecordOnly);
      RadioButton rbAllVehicleAllFolderRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllFolderRecord);

      final Spinner spinnerFolder = (Spinner) addCustomFieldDialog.findViewById(R.id.autoCompleteTextView);
      final RelativeLayout rltFolder = (RelativeLayout) addCustomFieldDialog.findViewById(R.id.rltFolder);
      rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);

      if (TextUtils.isEmpty(sessionManager.getFolderCustomFieldObject())){
        rltFolder.setVisibility(View.GONE);
      }else {
        try {
          rbAllVehicleAllFolderRecord.setVisibility(View.VISIBLE);
          rltFolder.setVisibility(View.VISIBLE);

          JSONObject json = new JSONObject(sessionManager.getFolderCustomFieldObject());
          // The stored folder heads the list, and getAllFolderInformation appends its ancestors.
          Folder folder = JsonParser.getFolderForCustomField(json);
          folderInformationList.clear();
          folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
          getAllFolderInformation(folder.getParentFolderId());

          ArrayAdapter<FolderInformation> folderArrayAdapter =
              new ArrayAdapter<>(VehicleDetail.this, R.layout.spinner_list, folderInformationList);
          folderArrayAdapter.setDropDownViewResource(R.layout.spinner_list);
          spinnerFolder.setAdapter(folderArrayAdapter);
          // The spinner stays disabled until the folder option is checked.
          spinnerFolder.setEnabled(false);

        } catch (JSONException e) {
          // A malformed stored folder object is rethrown as an unchecked exception.
          throw new RuntimeException(e);
        }
      }

      rbAllVehicleAllRecord.setText(String.format(getResources().getString(R.string.add_this_custom_field)));
      rbThisVehicleAllRecord.setText(
          String.format(getResources().getString(R.string.add_this_custom_field_vahicle_detailes)
              + ": %s", vehicle.getDisplayName()));

      // The this-record-only option is always hidden on this screen.
      rbThisRecordOnly.setVisibility(View.GONE);
      rbAllVehicleAllFolderRecord.setText(getResources().getString(R.string.add_custom_folder));

      Typeface mTypeface = Utility.getMyriadProRegular(getApplicationContext());
      txtAddCustomFieldOptionHeader.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));
      txtCustomFieldNameLabel.setTypeface(mTypeface);
      txtContactSupportMessage.setTypeface(mTypeface);
      rbAllVehicleAllRecord.setTypeface(mTypeface);
      txtContactSupportMessageLink.setTypeface(mTypeface);
      rbThisVehicleAllRecord.setTypeface(mTypeface);
      rbThisRecordOnly.setTypeface(mTypeface);
      edTxtCustomFieldName.setTypeface(mTypeface);
      btnCancelAddNewCustomField.setTypeface(mTypeface);
      btnSaveAddNewCustomField.setTypeface(mTypeface);

      rbThisVehicleAllRecord.setChecked(true);
      customFieldScope = CustomFieldScope.CURRENT_VEHICLE;

      // The listeners keep the options exclusive by hand: checking the folder option unchecks the
      // others, and checking either of the other two unchecks it.
      rbAllVehicleAllFolderRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          if (b) {
            customFieldScope = CustomFieldScope.CURRENT_FOLDER_ALL_RECORD;
            spinnerFolder.setEnabled(true);
            rbAllVehicleAllRecord.setChecked(false);
            rbThisVehicleAllRecord.setChecked(false);
            rbThisRecordOnly.setChecked(false);
            rltFolder.setBackgroundColor(Color.parseColor("#ffffff"));

            rltFolder.setBackgroundResource(R.drawable.bg_edit_text_editable);


          } else {
            spinnerFolder.setEnabled(false);

            rltFolder.setBackgroundColor(Color.parseColor("#DFDBDB"));
            rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);

          }
        }
      });

      // Choosing all vehicles resets folderId, so the request carries the vehicle id instead of
      // -1.
      rbAllVehicleAllRecord.setOnCheckedChangeListener((compoundButton, b) -> {

        if (b) {
          folderId = 0;
          customFieldScope = CustomFieldScope.ALL_VEHICLE;
          rbAllVehicleAllFolderRecord.setChecked(false);
        }
      });

      rbThisVehicleAllRecord.setOnCheckedChangeListener((compoundButton, b) -> {

        if (b) {
          folderId = 0;
          customFieldScope = CustomFieldScope.CURRENT_VEHICLE;
          rbAllVehicleAllFolderRecord.setChecked(false);
        }
      });

      btnCancelAddNewCustomField.setOnClickListener(view -> addCustomFieldDialog.dismiss());
      // The selected spinner position maps to the folder id at that position in
      // folderInformationList.
      spinnerFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          folderId = folderInformationList.get(position).getFolderId();
        }

        @Override public void onNothingSelected(AdapterView<?> parent) {
        }
      });

      // The support link closes the dialog and opens the mail chooser; a toast appears when no
      // mail app can handle it.
      txtContactSupportMessageLink.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          addCustomFieldDialog.dismiss();

          Intent i = new Intent(Intent.ACTION_SEND);
          i.setType("message/rfc822");
          i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
          i.putExtra(Intent.EXTRA_SUBJECT, "subject");
          i.putExtra(Intent.EXTRA_TEXT   , "");
          try {
            startActivity(Intent.createChooser(i, "Send mail..."));
          } catch (ActivityNotFoundException ex) {
            Toast.makeText(VehicleDetail.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
          }
        }
      });

      btnSaveAddNewCustomField.setOnClickListener(view -> {
        if (customFieldScope == CustomFieldScope.NONE) {
          showAlertMessage(R.string.alert, R.string.please_select_type);
          return;
        }

        String customFieldName = edTxtCustomFieldName.getText().toString();

        // Whitespace-only names are refused, but an accepted name is passed on untrimmed.
        if (customFieldName.trim().length() == 0) {
          edTxtCustomFieldName.setError(getResources().getString(R.string.enter_custom_field_name));
        } else {
          addNewCustomField(customFieldName, customFieldScope);
        }
      });

      addCustomFieldDialog.setOnDismissListener(dialogInterface -> addCustomFieldDialog = null);

      addCustomFieldDialog.show();
    }
  }

  /**
   * Draws one custom field. A field without a row gets a newly inflated one whose views carry the
   * field as their tag; a field that already has a row only has its text rewritten. Afterwards the
   * current mode is applied to all rows and focus is cleared.
   */
  private void addNewCustomView(CustomField customField) {
    CustomView customView = customFieldViewMap.get(customField);
    if (customView == null) {
      View customItemView = getLayoutInflater().inflate(R.layout.layout_custom_field, null);
      customView = new CustomView(customItemView);
      customView.imgBtnRemoveCustomField = (ImageButton) customItemView.findViewById(R.id.imgBtnRemoveCustomField);
      customView.edTxtCustomFieldKey = (EditText) customItemView.findViewById(R.id.edTxtCustomFieldKey);
      customView.edTxtCustomFieldValue = (EditText) customItemView.findViewById(R.id.edTxtCustomFieldValue);

      customView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
      customView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);

      // Drop-down fields take their options from the field's JSON array data and change only
      // through the picker, so the value text cannot take focus or show a cursor.
      if ((customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString()))) {

        customView.edTxtCustomFieldValue.setFocusable(false);
        customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
        customView.edTxtCustomFieldValue.setCursorVisible(false);

        List<String> dropDownList = new ArrayList<>();
        try {
          JSONArray jsonObjectt = new JSONArray(customField.getData());


          for (int cnt = 0; cnt < jsonObjectt.length(); cnt++) {

            dropDownList.add(jsonObjectt.getString(cnt));
          }
          // An empty drop-down value defaults to the first option: data ["A","B"] with no value
          // gives "A".
          if (TextUtils.isEmpty(customField.getValue())){
            customField.setValue(dropDownList.get(0));
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }

        // On ACTION_DOWN with edit permission, the touch switches to EDIT, clears focus and opens
        // the generic picker for this value field. Returning false lets the view still handle the
        // touch.
        customView.edTxtCustomFieldValue.setOnTouchListener(new View.OnTouchListener() {
          @Override public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() != MotionEvent.ACTION_DOWN || !hasVehicleEditPermission(vehicle))
              return false;

            activityMode = ActivityMode.EDIT;

            manageActivityMode();

              EditText editText = (EditText) v;

            View view = VehicleDetail.this.getCurrentFocus();
            if (view != null) {
              view.clearFocus();
            }

            openItemPickerDialog(editText, "",
                getResources().getString(R.string.select_currency_unit), dropDownList);

            return false;
          }
        });

      } else {
        customView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);
        // Text fields feed the suggestion popup. This row becomes the default target, and the
        // watcher retargets to whichever value field has focus.
        etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
        customView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
      }

      customView.edTxtCustomFieldKey.setText(customField.getName());
      customView.edTxtCustomFieldValue.setText(customField.getValue());

      customView.imgBtnRemoveCustomField.setTag(customField);
      customView.edTxtCustomFieldKey.setTag(customField);
      customView.edTxtCustomFieldValue.setTag(customField);

      lltCustomFieldViewGroup.addView(customItemView);
      customFieldViewMap.put(customField, customView);
    } else {
      customView.edTxtCustomFieldKey.setText(customField.getName());
      customView.edTxtCustomFieldValue.setText(customField.getValue());
    }

    manageCustomViewMode();

    View focusedView = getCurrentFocus();
    if (focusedView != null) {
      focusedView.clearFocus();
    }
  }

  /**
   * Takes the field's row off screen, marks the field DELETED and saves the vehicle right away: to
   * the server when online, locally otherwise. The field stays in the vehicle's list and in
   * customFieldViewMap with that status.
   */
  private void removeCustomView(CustomField customField) {
    CustomView customView = customFieldViewMap.get(customField);
    if (customView.getView() != null) {
      View customItemView = customView.getView();
      lltCustomFieldViewGroup.removeView(customItemView);
      customField.setFileStatus(FileStatus.DELETED);
      int index = vehicle.getCustomFields().indexOf(customField);
      // indexOf finds the list entry equal to this field; when that entry is the same object, this
      // line repeats the status change above.
      vehicle.getCustomFields().get(index).setFileStatus(FileStatus.DELETED);
      if(BaseApplication.networkUtility.isNetworkConnected()){
        startUpdatingRecordOnCloud();
      }else {
        updateVehicle();
      }
    }
  }

  /**
   * CURRENT_VEHICLE fields are created locally with cloud id -1 and TEMP_CREATED, and added only
   * to the working copy, not to originalVehicle. Other scopes are created on the server through
   * addDefaultCustomFieldInfo. On success the returned definitions are stored locally, and the new
   * SYNCED field is added to both copies.
   */
  private void addNewCustomField(String customFieldName, CustomFieldScope customFieldScope) {
    if (customFieldScope == CustomFieldScope.CURRENT_VEHICLE) {
      CustomField field = new CustomField(DateUtility.getCurrentTimeInMillis(), -1,
          customFieldName, "", CustomFieldDataType.TEXT.toString(), "", false, false,
          CustomFieldScope.CURRENT_VEHICLE, FileStatus.TEMP_CREATED);
      vehicle.getCustomFields().add(field);
      addNewCustomView(field);
      if (addCustomFieldDialog != null) {
        addCustomFieldDialog.dismiss();
      }
    } else {
      if (sessionManager.isOAuthTokenValid()) {

        Map<String, String> params = new HashMap<>();
        params.put("token", sessionManager.getOAuthToken(false));
        params.put("device_id", sessionManager.getDeviceId());
        // A folderId of 0 ties the field to this vehicle; a chosen folder sends vehicle_id -1
        // together with that folder id.
        if (folderId == 0) {
          params.put("vehicle_id", vehicle.getVehicleId() + "");

        } else {
          params.put("vehicle_id", "-1");

        }
        params.put("record_type", String.valueOf(RecordType.VEHICLE));
        params.put("folder_id", String.valueOf(folderId));
        params.put("lang", "en");
        params.put("field_type", customFieldScope.getValue());
        params.put("key_name", customFieldName);

        activityIndicator.showWithMessage(R.string.msg_adding_custom_field);

        requestMaker.postRequest("addDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null,
            params, null, new OnRequestListener() {
              @Override
              public void onResponse(String requestName, String responseString,
                  Map<String, Object> params) {

                activityIndicator.dismiss();

                try {
                  JSONObject jsonObject = new JSONObject(responseString);

                  int statusCode = jsonObject.getInt("status_code");
                  String title = jsonObject.getString("title");
                  String message = jsonObject.getString("message");

                  if (statusCode == 200) {

                    JSONArray customFieldsJsonArray =
                        jsonObject.getJSONArray("custom_field_info");
                    long currentTimeInRoundedMillis = DateUtility.getCurrentTimeInRoundedMillis();

                    CustomFieldProvider.insertUpdate(customFieldsJsonArray, currentTimeInRoundedMillis);

                    // The new field takes its cloud id from new_added_custom_field_id.
                    long cloudID = jsonObject.getLong("new_added_custom_field_id");
                    if (addCustomFieldDialog != null) {
                      addCustomFieldDialog.dismiss();
                    }
                    try {

                      CustomField field = new CustomField(DateUtility.getCurrentTimeInMillis(), cloudID,
                          customFieldName, "", CustomFieldDataType.TEXT.toString(), "", true, false,
                          customFieldScope, FileStatus.SYNCED);

                      // A separate deep copy goes into originalVehicle, so later edits to the
                      // working field do not change the baseline.
                      CustomField field1 = field.deepCopy();

                      vehicle.getCustomFields().add(field);
                      originalVehicle.getCustomFields().add(field1);
                      addNewCustomView(field);
                    } catch (CopyException e1) {
                      e1.printStackTrace();
                    }
                  } else if (statusCode == 5012) {
                    // Status 5012 only closes the dialog; any other non-200 status shows the
                    // server's title and message.
                    if (addCustomFieldDialog != null) {
                      addCustomFieldDialog.dismiss();
                    }

                  } else {
                    showAlertMessage(title, message);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  showAlertMessage(R.string.alert, R.string.invalid_responce);
                }
              }

              @Override
              public void onPreRequest(String requestName) {

              }

              @Override
              public void onError(String requestName, Exception error, Map<String, Object> params) {
                activityIndicator.dismiss();
                showAlertMessage(R.string.alert, R.string.network_error_message_default);
              }
            });
      }
    }
  }

  /**
   * Deletes a shared custom-field definition on the server by its cloud id. On success the
   * returned definitions are stored locally, and removeCustomView drops the row and saves the
   * vehicle. Nothing is sent when the token is invalid.
   */
  private void deleteDefaultCustomField(CustomField customField) {

    if (sessionManager.isOAuthTokenValid()) {
      activityIndicator.show();
      Map<String, String> params = new HashMap<>();
      params.put("token", sessionManager.getOAuthToken(false));
      params.put("device_id", sessionManager.getDeviceId());
      params.put("vehicle_id", vehicle.getVehicleId() + "");
      params.put("id", String.valueOf(customField.getCloudId()));

      requestMaker.postRequest("deleteDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null,
          params, null, new OnRequestListener() {
            @Override
            public void onResponse(String requestName, String responseString,
                Map<String, Object> params) {
              try {
                activityIndicator.dismiss();
                JSONObject jsonObject = new JSONObject(responseString);

                int statusCode = jsonObject.getInt("status_code");
                String title = jsonObject.getString("title");
                String message = jsonObject.getString("message");

                if (statusCode == 200) {

                  JSONArray customFieldsJsonArray =
                      jsonObject.getJSONArray("custom_field_info");
                  long currentTimeInRoundedMillis = DateUtility.getCurrentTimeInRoundedMillis();

                  CustomFieldProvider.insertUpdate(customFieldsJsonArray, currentTimeInRoundedMillis);

                  removeCustomView(customField);
                } else if (statusCode == 5012) {
                  if (addCustomFieldDialog != null) {
                    addCustomFieldDialog.dismiss();
                  }
                } else {
                  showAlertMessage(title, message);
                }
              } catch (JSONException e) {
                e.printStackTrace();
                showAlertMessage(R.string.alert, R.string.invalid_responce);
              }
            }

            @Override
            public void onPreRequest(String requestName) {

            }

            @Override
            public void onError(String requestName, Exception error, Map<String, Object> params) {
              activityIndicator.dismiss();
              showAlertMessage(R.string.alert, R.string.network_error);
            }
          });
    }
  }

  /**
   * Handles taps on custom rows, reading the CustomField from the tapped view's tag. The remove
   * button asks for confirmation. A value field opens the picker for drop-downs, or enters EDIT
   * with the keyboard otherwise. A name field enters EDIT only for CURRENT_VEHICLE fields with
   * permission.
   */
  View.OnClickListener customFieldClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      CustomField customField = (CustomField) v.getTag();

      switch (v.getId()) {
        case R.id.imgBtnRemoveCustomField:

          showAlertForDeleteCustomField(customField);

          break;

        case R.id.edTxtCustomFieldValue:

          if (!hasVehicleEditPermission(vehicle))
            return;

          if ((customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString()))) {

            List<String> dropDownList = new ArrayList<>();
            try {
              JSONArray jsonObjectt = new JSONArray(customField.getData());


              for (int cnt = 0; cnt < jsonObjectt.length(); cnt++) {

                dropDownList.add(jsonObjectt.getString(cnt));
              }

            } catch (JSONException e) {
              e.printStackTrace();
            }
            EditText editText = (EditText)v;

            editText.clearFocus();

            openItemPickerDialog(editText, "",
                getResources().getString(R.string.select_currency_unit), dropDownList);

          }else {
            activityMode = ActivityMode.EDIT;

            manageActivityMode();

            showKeyboard(getApplicationContext(), (EditText) v);
          }

          break;

        case R.id.edTxtCustomFieldKey:

          if (customField.getScope() != CustomFieldScope.CURRENT_VEHICLE) {
            return;
          }

          if (!hasVehicleEditPermission(vehicle))
            return;

          activityMode = ActivityMode.EDIT;

          manageActivityMode();
          break;
      }
    }
  };
  /**
   * Generic picker used by custom drop-down fields; non-null while it is open.
   */
  Dialog mUnitTypeDialog = null;

  // Year picker: the chosen year is written to edTxtYear and focus moves on to the make field.
  private void openItemPickerDialog(String selectedItem, String title, List<String> itemList) {
    // Only one year picker exists at a time. Every close path resets mItemDialog, so the next call
    // builds a new dialog with the current year preselected.
    if (mItemDialog == null) {
      mItemDialog = new Dialog(this, R.style.datePickerDialogTheme);
      mItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      mItemDialog.setContentView(R.layout.my_spiner_dialog_layout);
      Window window = mItemDialog.getWindow();
      if (window != null) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }
      mItemDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      mItemDialog.setCancelable(true);

      TextView txtSpinnerTitle = (TextView) mItemDialog.findViewById(R.id.txtSpinnerTitle);
      ImageView imgClose = (ImageView) mItemDialog.findViewById(R.id.imgClose);

      Typeface mTypeface = Utility.getMyriadProRegular(this.getApplicationContext());
      txtSpinnerTitle.setTypeface(mTypeface);

      txtSpinnerTitle.setText(title);

      ListView listViewSpinner = (ListView) mItemDialog.findViewById(R.id.listViewSpinner);
      // PickerAdapter receives the current year text as the entry to mark.
      listViewSpinner.setAdapter(new PickerAdapter(this, selectedItem, itemList));

      listViewSpinner.setOnItemClickListener((adapterView, view, position, id) -> {
        mItemDialog.dismiss();
        mItemDialog = null;

        // After a choice, focus and the keyboard move on to the make field with the cursor at the
        // end of its text.
        edTxtYear.setText(itemList.get(position));
        edTxtMake.requestFocus();
        edTxtMake.setSelection(edTxtMake.getText().toString().length());
        showKeyboard(getApplicationContext(), edTxtMake);
      });

      imgClose.setOnClickListener(view -> {
        mItemDialog.dismiss();
        mItemDialog = null;
      });

      mItemDialog.setOnDismissListener(dialogInterface -> mItemDialog = null);

      mItemDialog.show();
    }

  }

  /**
   * Menu for vehicles without the fleet shortcut. Edit enters EDIT mode and Delete asks for
   * confirmation, both behind the base-class permission check.
   */
  private void showPopupMenu(View v) {
    PopupMenu popup = new PopupMenu(this, v);
    popup.getMenuInflater().inflate(R.menu.menu_vehicle, popup.getMenu());
    popup.setOnMenuItemClickListener(item -> {
      switch (item.getItemId()) {
        case R.id.itemEdit:
          popup.dismiss();
          if (hasVehicleEditPermission(vehicle)) {

            activityMode = ActivityMode.EDIT;
            manageActivityMode();
          }
          break;
        case R.id.itemDelete:
          popup.dismiss();
          if (hasVehicleEditPermission(vehicle)) {

            showVehicleDeleteAlert();
          }
          break;
        default:
          popup.dismiss();
          break;
      }
      return false;
    });
    popup.show();
  }

  /**
   * Local save: updates the attachments, writes the vehicle as NOT_SYNCED with a rounded
   * timestamp, and stores the odometer separately. On success the screen returns to VIEW,
   * originalVehicle becomes a fresh deep copy, the record is redrawn, observers of the vehicle URI
   * are notified and a sync is triggered. The saved message appears whatever the outcome.
   */
  private void updateVehicle() {
    activityIndicator.showWithMessage(R.string.saving_your_vehicle);

    Attachment.updateAttachment(vehicle.getAttachments());
    int rowId = VehicleProvider.update(vehicle, sessionManager.getUserId(),
        FileStatus.NOT_SYNCED, DateUtility.getCurrentTimeInRoundedMillis());
    VehicleProvider.updateOdometer(vehicle.getVehicleId(), vehicle.getOdometer(), DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.NOT_SYNCED);

    activityIndicator.dismissWithMessage(R.string.saved);
    if (rowId > 0) {
      activityMode = ActivityMode.VIEW;
      Logger.e(TAG, "" + rowId);
      manageActivityMode();

      try {
        originalVehicle = vehicle.deepCopy();
        setVehicleDataOnView(vehicle);
      } catch (CopyException e) {
        e.printStackTrace();
      }

      // The URI carries the local id, the vehicle id, UPDATE and VEHICLE, the values that
      // onContentDataChanged filters on.
      Uri vehicleUri =
          Utility.getContentUri(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE,
              RecordType.VEHICLE);
      // Notifies observers registered against this provider that the data associated with this URI has changed.
      getContentResolver().notifyChange(vehicleUri, null);
      syncEngine.triggerRefresh(true);
    } else {
      Logger.e(TAG, "" + rowId);
    }
  }

  /**
   * Sets the preview strip's weight to min(image count, 3): 5 images give 3, 2 give 2, and 0 give
   * 0.
   */
  public void setRecycleViewWidthRunTime() {
    LinearLayout.LayoutParams lltCommentsFolderParams =
        (LinearLayout.LayoutParams) recycleViewPreviewImage.getLayoutParams();
    lltCommentsFolderParams.weight =
        (vehicle.getAttachments().size() <= 3) ? vehicle.getAttachments().size() : 3;
    recycleViewPreviewImage.setLayoutParams(lltCommentsFolderParams);
  }

  /**
   * A tap in either list selects that image in both; a tap in the main carousel also opens it
   * zoomed.
   */
  @Override
  public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View itemView) {
    selectedImageIndex = position;
    layoutManagerDisplayImage.scrollToPosition(selectedImageIndex);
    layoutManagerPreviewImage.scrollToPosition(selectedImageIndex);
    if (recyclerView.equals(recyclerViewDisplayImage)) {

      goToAttachmentDetail(true);
    }
    manageNextPreviousButton();
  }

  @Override
  public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View itemView) {

  }

  @Override
  public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {

  }

  /**
   * Opens AttachmentDetail with the images, the selected index, the zoom flag and a permission.
   * For fleet vehicles a copy of the permission is widened: edit grants add and delete, and add
   * grants edit and delete. Example: add alone becomes add, edit and delete, with view unchanged.
   * Other vehicles pass their own Permission.
   */
  private void goToAttachmentDetail(boolean willImageZoom) {
    Permission detailPermission = vehicle.getPermission();
    if (vehicle.getOwnershipType() == OwnershipType.FLEET) {

      detailPermission =
          new Permission(detailPermission.isCanAdd(), detailPermission.isCanEdit(),
              detailPermission.isCanView(), detailPermission.isCanDelete());

      if (detailPermission.isCanEdit()) {
        detailPermission.setCanAdd(true);
        detailPermission.setCanDelete(true);
      }

      if (detailPermission.isCanAdd()) {
        detailPermission.setCanEdit(true);
        detailPermission.setCanDelete(true);
      }
    }

    Intent attachmentDetailIntent = new Intent(getApplicationContext(), AttachmentDetail.class);

    // The cast needs the attachment list to be an ArrayList at runtime.
    attachmentDetailIntent.putParcelableArrayListExtra("ATTACHMENTS",
        (ArrayList<? extends Parcelable>) vehicle.getAttachments());
    attachmentDetailIntent.putExtra("CURRENT_POSITION", selectedImageIndex);
    attachmentDetailIntent.putExtra("WILL_IMAGE_ZOOM", willImageZoom);
    attachmentDetailIntent.putExtra("PERMISSION", detailPermission);

    // The result comes back to resultLauncher below.
    resultLauncher.launch(attachmentDetailIntent);

    overridePendingTransition(0, 0);
  }

  /**
   * Registered while the activity object is constructed, which meets registerForActivityResult's
   * rule of registering before the activity starts. On RESULT_OK the returned images replace the
   * vehicle's and both carousels refresh. If the images changed while in VIEW, the screen enters
   * EDIT so they can be saved: fleet vehicles with edit or add permission unlock only the odometer
   * and header buttons, and the others get the full EDIT layout.
   */
  ActivityResultLauncher<Intent> resultLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
          new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {

              if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                List<Attachment> attachments =
                    data.getParcelableArrayListExtra("ATTACHMENTS");
                // A missing flag counts as unchanged.
                boolean aChanges = data.getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);

                vehicle.setAttachments(attachments);
                vehicleDisplayImageAdapter.setAttachments(vehicle.getAttachments());
                vehicleDisplayImageAdapter.notifyDataSetChanged();
                vehiclePreviewImageAdapter.setAttachments(vehicle.getAttachments());
                vehiclePreviewImageAdapter.notifyDataSetChanged();

                setRecycleViewWidthRunTime();

                if (activityMode == ActivityMode.VIEW && aChanges) {

                  if (vehicle.getOwnershipType() == OwnershipType.FLEET &&
                      (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {

                    activityMode = ActivityMode.EDIT;

                    imgBtnMenu.setVisibility(View.GONE);
                    btnPencil.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.VISIBLE);
                    btnSaveBottom.setVisibility(View.VISIBLE);
                    edTxtOdometer.setFocusableInTouchMode(true);
                    edTxtOdometer.setFocusable(true);
                    edTxtOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable);
                    edTxtOdometer.requestFocus();
                    showKeyboard(getApplicationContext(), edTxtOdometer);
                  } else {
                    activityMode = ActivityMode.EDIT;
                    manageNextPreviousButton();

                    manageActivityMode();
                  }
                }
              }
            }
          });

  /**
   * If User attempt to go onto next activity then show alert to save changes if any.
   */
  public void changeTab(boolean changes, final Intent intent) {
    // Shows the prompt only in EDIT or ADD mode with changes; otherwise it navigates at once. No
    // leaves the edits unsaved and navigates. Yes saves through saveRecordOnlineOrOffline, which
    // then navigates. Each path that navigates finishes this screen.
    boolean changesMade = activityMode != ActivityMode.VIEW ? changes : false;

    if (changesMade) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getResources().getString(R.string.alert))
          .setMessage(getResources().getString(R.string.do_u_want))
          .setCancelable(false)
          .setNegativeButton(getResources().getString(R.string.no),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
                  intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                  startActivity(intent);
                  overridePendingTransition(0, 0);
                  finish();
                }
              })
          .setPositiveButton(getResources().getString(R.string.yes),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
                  saveRecordOnlineOrOffline(intent);
                }
              });
      AlertDialog alert = builder.create();
      alert.show();
    } else {
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      overridePendingTransition(0, 0);
      finish();
    }
  }

  private Intent intent;

  /**
   * Saves locally through updateVehicle when something changed, otherwise returns to VIEW. With a
   * non-null intent it then opens that screen and finishes this one.
   */
  public void saveRecordOnlineOrOffline(Intent intent) {

    this.intent = intent;

    if (isAnyChanges()) {
      updateVehicle();
    } else {
      activityMode = ActivityMode.VIEW;
      manageActivityMode();
    }

    if (intent != null) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      overridePendingTransition(0, 0);
      finish();
    }
  }

  /**
   * Yes checks that every mandatory custom field has a value, stopping at the first empty one with
   * its name in the alert, then saves locally. No discards the edits by replacing the working copy
   * with a deep copy of originalVehicle and returning to VIEW.
   */
  private void showAlertForSaveChanges() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getResources().getString(R.string.alert))
        .setMessage(getResources().getString(R.string.do_u_want))
        .setPositiveButton(getResources().getString(R.string.yes),
            (dialog, id) -> {
              dialog.cancel();

              for (CustomField customField : vehicle.getCustomFields()) {

                if (customField.isMandatory() && TextUtils.isEmpty(customField.getValue())) {
                  String msg = customField.getName() + getResources().getString(
                      R.string.cant_not_be_blank);
                  showAlertMessage(getResources().getString(R.string.alert), msg);

                  return;
                }
              }

              updateVehicle();

            })
        .setNegativeButton(getResources().getString(R.string.no),
            (dialog, id) -> {
              dialog.cancel();
              try {
                // A copy rather than the original itself, so further edits never reach the
                // baseline.
                vehicle = originalVehicle.deepCopy();

                if (vehicle != null) {
                  activityMode = ActivityMode.VIEW;
                  setVehicleDataOnView(vehicle);
                  manageActivityMode();
                }
              } catch (CopyException e) {
                e.printStackTrace();
              }
            });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Removes the image from the working copy at once; the change reaches storage only through a
   * later save. Both carousels, the strip width and the arrows are refreshed.
   */
  private void showAlertForDeleteImage(final int position) {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getResources().getString(R.string.delete))
        .setMessage(getResources().getString(R.string.are_u_sure_delete_image))
        .setPositiveButton(getResources().getString(R.string.yes),
            (dialog, id) -> {
              dialog.cancel();
              vehicle.getAttachments().remove(position);
              vehicleDisplayImageAdapter.setAttachments(vehicle.getAttachments());
              vehicleDisplayImageAdapter.notifyDataSetChanged();
              vehiclePreviewImageAdapter.setAttachments(vehicle.getAttachments());
              vehiclePreviewImageAdapter.notifyDataSetChanged();
              setRecycleViewWidthRunTime();
              manageNextPreviousButton();
            })
        .setNegativeButton(getResources().getString(R.string.cancel),
            (dialog, id) -> {
              dialog.cancel();
            })
        .setNegativeButton(getResources().getString(R.string.no),
            (dialog, id) -> {
              dialog.cancel();
            });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * The message depends on the scope. Yes on a CURRENT_VEHICLE field removes it locally and saves,
   * while the two shared scopes delete the definition on the server first. Any other scope shows
   * an empty message, and Yes does nothing.
   */
  private void showAlertForDeleteCustomField(CustomField customField) {

    String CanT_Delete = "";

    if (customField.getScope() == CustomFieldScope.CURRENT_VEHICLE) {
      CanT_Delete = getResources().getString(R.string.are_you_sure_want_to_delete);
    } else if (customField.getScope() == CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) {
      CanT_Delete = getResources().getString(R.string.current_folder);
    } else if (customField.getScope() == CustomFieldScope.ALL_VEHICLE) {
      CanT_Delete = getResources().getString(R.string.are_you_sure_want_to_delete_this_custom_field);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getResources().getString(R.string.alert)).setMessage(CanT_Delete)
        .setCancelable(false)
        .setPositiveButton(getResources().getString(R.string.yes),
            (dialog, id) -> {

              dialog.dismiss();

              if (customField.getScope() == CustomFieldScope.CURRENT_VEHICLE) {
                removeCustomView(customField);
              } else if (customField.getScope() == CustomFieldScope.ALL_VEHICLE) {
                deleteDefaultCustomField(customField);
              } else if (customField.getScope() == CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) {
                deleteDefaultCustomField(customField);
              }
            })
        .setNegativeButton(getResources().getString(R.string.no), (dialog, id) -> {
          dialog.dismiss();
        });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Marks the vehicle DELETED locally, notifies observers with a DELETE URI, schedules a sync and
   * leaves through the back callback for the Garage screen. A failed update shows a toast and
   * stays on this screen.
   */
  private void showVehicleDeleteAlert() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getResources().getString(R.string.delete))
        .setMessage(getResources().getString(R.string.associate))
        .setPositiveButton(getResources().getString(R.string.yes),
            (dialog, id) -> {
              dialog.cancel();

              final int rowId = VehicleProvider.update(vehicle, sessionManager.getUserId(),
                  FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis());

              if (rowId > 0) {
                Uri vehicleUri =
                    Utility.getContentUri(vehicle.getId(), vehicle.getVehicleId(),
                        ActionType.DELETE, RecordType.VEHICLE);
                getContentResolver().notifyChange(vehicleUri, null);

                syncEngine.triggerRefresh(2000L);
                onBackPressedDispatcher.onBackPressed();
              } else {
                Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.fail_to_delete_vehicle),
                    Toast.LENGTH_SHORT).show();
              }
            })
        .setNegativeButton(getResources().getString(R.string.cancel),
            (dialog, id) -> {
              dialog.cancel();
            })
        .setNegativeButton(getResources().getString(R.string.no),
            (dialog, id) -> {
              dialog.cancel();
            });

    AlertDialog alert = builder.create();
    alert.show();
  }

  // Initialize Tab Bar ------------------------------------------------------------------------------------------

  @Override
  public void initTabBar() {

    // Keeps rltTabBar and its layout params for the load callback and the More animation, and
    // routes grid taps to onItemClick.
    rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);

    tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();

    GridView gridView = (GridView) rltTabBar.findViewById(R.id.includedLayout).findViewById(R.id.gridview);
    gridView.setAdapter(tabGridAdapter);

    gridView.setOnItemClickListener(this);
  }

  /**
   * Zero is ignored, so a badge set earlier stays on the adapter.
   */
  private void setReminderBadge(int reminderBadge) {
    if (reminderBadge != 0) {
      tabGridAdapter.setReminderBadge(reminderBadge);
    }
  }

  /**
   * Binds the drawer and its items. Every action closes the drawer first. The vehicle-tools and
   * account-tools headers toggle their sections with a plus/minus icon, and vehicle actions go
   * through the base-class permission check or the fleet rules below.
   */
  @Override
  public void initNavigationDrawer() {
    drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

    Button btnCloseDrawer = (Button) findViewById(R.id.btnCloseDrawer);
    ImageButton imgBtnCloseDrawer = (ImageButton) findViewById(R.id.imgBtnCloseDrawer);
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
    RelativeLayout rltAccountTools = (RelativeLayout) findViewById(R.id.rltAccountTools);
    RelativeLayout rltHelpAndContact = (RelativeLayout) findViewById(R.id.rltHelpAndContact);
    ImageButton imgBtnExpandableAccount = (ImageButton) findViewById(R.id.imgBtnExpandableAccount);
    TextView txtAccountTools = (TextView) findViewById(R.id.txtAccountTools);
    View dividerAccountToolsBottom = (View) findViewById(R.id.dividerAccountToolsBottom);
    LinearLayout lltAccountTools = (LinearLayout) findViewById(R.id.lltAccountTools);
    TextView txtAccessWebPortal = (TextView) findViewById(R.id.txtAccessWebPortal);
    TextView txtExportAndExcel = (TextView) findViewById(R.id.txtExportAndExcel);
    TextView txtHelpContact = (TextView) findViewById(R.id.txtHelpContact);
    TextView txtUpgradeAccount = (TextView) findViewById(R.id.txtUpgradeAccount);
    RelativeLayout rltAppSetting = (RelativeLayout) findViewById(R.id.rltAppSetting);
    RelativeLayout rltUpgradeAccount = (RelativeLayout) findViewById(R.id.rltUpgradeAccount);
    TextView txtAppSetting = (TextView) findViewById(R.id.txtAppSetting);
    RelativeLayout rltLogout = (RelativeLayout) findViewById(R.id.rltLogout);
    TextView txtLogout = (TextView) findViewById(R.id.txtLogout);
    TextView txtShareUsOn = (TextView) findViewById(R.id.txtShareUsOn);
    ImageButton imgBtnShareOnFacebook = (ImageButton) findViewById(R.id.imgBtnShareOnFacebook);
    ImageButton imgBtnShareOnTwitter = (ImageButton) findViewById(R.id.imgBtnShareOnTwitter);
    ImageButton imgBtnShareOnGmail = (ImageButton) findViewById(R.id.imgBtnShareOnGmail);
    RelativeLayout rltHelpAndContactGeneral =
        (RelativeLayout) findViewById(R.id.rltHelpAndContactGeneral);
    RelativeLayout rltDashBoard =
        (RelativeLayout) findViewById(R.id.rltDashBoard);
    TextView txtHelpContactGeneral = (TextView) findViewById(R.id.txtHelpContactGeneral);

    Typeface myTypeFace = Utility.getMyriadProRegular(this.getApplicationContext());

    btnCloseDrawer.setTypeface(myTypeFace);
    txtVehicleTools.setTypeface(myTypeFace);
    txtSpendAnalysisReport.setTypeface(myTypeFace);
    txtHistoryReport.setTypeface(myTypeFace);
    txtTransferVehicle.setTypeface(myTypeFace);
    txtOdometerCalculator.setTypeface(myTypeFace);
    txtChangeVehicleMetrics.setTypeface(myTypeFace);
    txtAccessWebPortal.setTypeface(myTypeFace);
    txtAppSetting.setTypeface(myTypeFace);
    txtHelpContact.setTypeface(myTypeFace);
    txtAccountTools.setTypeface(myTypeFace);
    txtExportAndExcel.setTypeface(myTypeFace);
    txtShareUsOn.setTypeface(myTypeFace);
    txtUpgradeAccount.setTypeface(myTypeFace);
    txtLogout.setTypeface(myTypeFace);
    txtHelpContactGeneral.setTypeface(myTypeFace);


    imgBtnCloseDrawer.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);
    });
    btnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(GravityCompat.START));

    rltDashBoard.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);
      startActivity(new Intent(getApplicationContext(), DashBoard.class));
    });

    RelativeLayout rltLowInventory =(RelativeLayout)findViewById(R.id.rltLowInventory);

    // Inventory opens only when the session allows it; otherwise an alert explains.
    rltLowInventory.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);

      if (sessionManager.isInventoryAllowed()){
        startActivity(new Intent(getApplicationContext(), InventoryManagementHome.class));
        overridePendingTransition(0, 0);
      }else {
        showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.is_inventory_allowed_msz));
      }
    });

    rltVehicleTools.setOnClickListener(view -> {

      if (lltVehicleTools.getVisibility() == View.GONE) {

        imgBtnExpandableVehicleTools.setImageResource(R.drawable.ic_black_minus);

        lltVehicleTools.setVisibility(View.VISIBLE);

        dividerVehicleTools.setVisibility(View.VISIBLE);

      } else {
        imgBtnExpandableVehicleTools.setImageResource(R.drawable.ic_black_plus);

        lltVehicleTools.setVisibility(View.GONE);
        dividerVehicleTools.setVisibility(View.GONE);
      }
    });

    txtHelpContactGeneral.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);
      startActivity(new Intent(getApplicationContext(), GeneralDocuments.class));
      overridePendingTransition(0, 0);
    });

    rltHelpAndContactGeneral.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);
      startActivity(new Intent(getApplicationContext(), GeneralDocuments.class));
      overridePendingTransition(0, 0);
    });

    //Spend Analysis
    txtSpendAnalysisReport.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);

      // Reports receive the report type and the vehicle's display name as extras.
      if (hasVehicleEditPermission(vehicle)) {
        Intent spendAnalysisIntent = new Intent(getApplicationContext(), ReportGenerator.class);
        spendAnalysisIntent.putExtra("KEY_REPORT_TYPE", "SPEND_ANALYSIS_REPORT");
        spendAnalysisIntent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
        startActivity(spendAnalysisIntent);
      }
    });

    //Service History
    txtHistoryReport.setOnClickListener(view -> {

      drawerLayout.closeDrawer(GravityCompat.START);
      if (hasVehicleEditPermission(vehicle)) {
        Intent serviceHistoryIntent = new Intent(getApplicationContext(), ReportGenerator.class);
        serviceHistoryIntent.putExtra("KEY_REPORT_TYPE", "SERVICE_HISTORY_REPORT");
        serviceHistoryIntent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
        startActivity(serviceHistoryIntent);
      }
    });

    //Transfer Vehicle
    txtTransferVehicle.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);
      if (hasVehicleEditPermission(vehicle)) {
        transferVehicleNow();
      }
    });

    //Odometer Calculator
    txtOdometerCalculator.setOnClickListener(view -> {
      // Fleet vehicles with edit or add permission reach the calculator directly; other vehicles
      // go through the base-class check.
      drawerLayout.closeDrawer(GravityCompat.START);
      if (vehicle.getOwnershipType().equals(OwnershipType.FLEET) && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
        odometerCalculator(vehicle);
        return;
      }
      if (hasVehicleEditPermission(vehicle)) {
        odometerCalculator(vehicle);
      }
    });

    // Change Vehicle Metrics
    txtChangeVehicleMetrics.setOnClickListener(view -> {

      drawerLayout.closeDrawer(GravityCompat.START);

      // Metrics can change only for SELF vehicles with edit or add permission; everything else
      // gets the permission alert.
      if (vehicle.getOwnershipType().equals(OwnershipType.SELF) && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
        changeVehicleMetrics();
      } else {
        showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
      }
    });

    //Account Tool's
    rltAccountTools.setOnClickListener(view -> {

      if (lltAccountTools.getVisibility() == View.GONE) {

        imgBtnExpandableAccount.setImageResource(R.drawable.ic_black_minus);

        lltAccountTools.setVisibility(View.VISIBLE);

        dividerAccountToolsBottom.setVisibility(View.VISIBLE);
      } else {
        imgBtnExpandableAccount.setImageResource(R.drawable.ic_black_plus);

        lltAccountTools.setVisibility(View.GONE);
        dividerAccountToolsBottom.setVisibility(View.GONE);
      }
    });

    txtAccessWebPortal.setOnClickListener(view -> {

      drawerLayout.closeDrawer(GravityCompat.START);
      accessWebPortal();

    });

    //Export and excel
    txtExportAndExcel.setOnClickListener(view -> {

      drawerLayout.closeDrawer(GravityCompat.START);
      exportExcel(vehicle);
    });

    //Help and Contact
    rltHelpAndContact.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);
      openHelpAndContact();
    });

    rltUpgradeAccount.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);
      upgradeAccount();
    });

    rltAppSetting.setOnClickListener(view -> {

      drawerLayout.closeDrawer(GravityCompat.START);

      startActivity(new Intent(getApplicationContext(), AppSetting.class));

      overridePendingTransition(0, 0);
    });

    rltLogout.setOnClickListener(view -> {

      drawerLayout.closeDrawer(GravityCompat.START);
      // Logout asks for confirmation first.
      new AlertDialog.Builder(this)
          .setTitle(getResources().getString(R.string.alert))
          .setMessage(getResources().getString(R.string.logout_msz))
          .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              logOutFromServer();
            }
          })

          .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          })
          .show();
    });

    // The three share buttons close the drawer and call the base-class share helpers.
    imgBtnShareOnFacebook.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);
      shareOnFacebook();
    });

    imgBtnShareOnTwitter.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);
      shareOnTwitter();
    });

    imgBtnShareOnGmail.setOnClickListener(view -> {
      drawerLayout.closeDrawer(GravityCompat.START);
      shareOnGooglePlus();
    });
  }

  /**
   * Ignores which view fired and checks the fields in a fixed order to find the focused one, then
   * puts the cursor after its text; for example, a 5-character VIN gets the cursor at 5. A focused
   * year field opens the year picker instead.
   */
  @Override
  public void onFocusChange(View v, boolean hasFocus) {

    if (edTxtVin.hasFocus()) {
      edTxtVin.setSelection(edTxtVin.getText().toString().length());
    } else if (edTxtNumberPlate.hasFocus()) {
      edTxtNumberPlate.setSelection(edTxtNumberPlate.getText().toString().length());
    } else if (edTxtModel.hasFocus()) {
      edTxtModel.setSelection(edTxtModel.getText().toString().length());
    } else if (edTxtTrim.hasFocus()) {
      edTxtTrim.setSelection(edTxtTrim.getText().toString().length());
    } else if (edTxtOdometer.hasFocus()) {
      edTxtOdometer.setSelection(edTxtOdometer.getText().toString().length());
    } else if (edTxtNickName.hasFocus()) {
      edTxtNickName.setSelection(edTxtNickName.getText().toString().length());
    } else if (edTxtMake.hasFocus()) {
      edTxtMake.setSelection(edTxtMake.getText().toString().length());
    } else if (edTxtYear.hasFocus()) {
      List<String> yearList = Utility.getYearList();
      openItemPickerDialog(edTxtYear.getText().toString().trim(),
          getResources().getString(R.string.select_year), yearList);
    }
  }

  /**
   * Takes focus if needed and posts the show request to the field's message queue, so it runs
   * after the current event is handled. SHOW_FORCED asks for the keyboard even without a direct
   * touch on the field.
   */
  private void showKeyboard(final Context context, final EditText editText) {
    final InputMethodManager imm =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (!editText.hasFocus()) {
      editText.requestFocus();
    }

    editText.post(new Runnable() {
      @Override
      public void run() {
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
      }
    });
  }

  /**
   * Handles tab taps. Without a loaded vehicle the tap only reloads. In EDIT or ADD mode the
   * widget values are copied in first so isAnyChanges sees them. Tabs are matched by their English
   * or Spanish name, and each opens its list screen through changeTab. More animates the bar, and
   * any other name is treated as a custom section.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (vehicle == null) {
      VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
      VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
      return;
    }
    if (activityMode != ActivityMode.VIEW) {
      applyChanges();
    }

    final ImageView ivTabReminder = (ImageView) view.findViewById(R.id.tabReminder);
    Intent intent;
    TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);
    String name = tabItem.getTabName();
    // A string switch compares with equals, so a tab name in any other language or spelling falls
    // to the default branch.
    switch (name) {
      case "Garage":
      case "Garaje":
        intent = new Intent(getApplicationContext(), Garage.class);
        if (OwnershipType.FLEET.equals(vehicle.getOwnershipType())) {
          changeTab(isAnyChanges(), intent);

        } else {
          changeTab(isAnyChanges(), intent);
        }
        break;
      case "Reminders":
      case "Recordatorios":
        intent = new Intent(getApplicationContext(), ReminderList.class);
        if (OwnershipType.FLEET.equals(vehicle.getOwnershipType())) {
          changeTab(isAnyChanges(), intent);

        } else {
          changeTab(isAnyChanges(), intent);
        }
        break;
      case "Notes":
      case "Notas":
        intent = new Intent(getApplicationContext(), NoteList.class);
        if (OwnershipType.FLEET.equals(vehicle.getOwnershipType())) {
          changeTab(isAnyChanges(), intent);

        } else {
          changeTab(isAnyChanges(), intent);
        }
        break;

      case "Work Orders":
      case "Orden de trabajo":
        intent = new Intent(getApplicationContext(), WorkOrderList.class);
        if (OwnershipType.FLEET.equals(vehicle.getOwnershipType())) {
          changeTab(isAnyChanges(), intent);

        } else {
          changeTab(isAnyChanges(), intent);
        }
        break;
      case "Service":
      case "Servicio":
        intent = new Intent(getApplicationContext(), ServiceList.class);
        if (OwnershipType.FLEET.equals(vehicle.getOwnershipType())) {
          changeTab(isAnyChanges(), intent);

        } else {
          changeTab(isAnyChanges(), intent);
        }
        break;
        case "Fuel":
      case "Combustible":
        intent = new Intent(getApplicationContext(), FillUpList.class);
        if (OwnershipType.FLEET.equals(vehicle.getOwnershipType())) {
          changeTab(isAnyChanges(), intent);
        } else {
          changeTab(isAnyChanges(), intent);
        }
        break;
      case "GloveBox":
      case "Guantera":
        intent = new Intent(getApplicationContext(), GloveBoxList.class);
        if (OwnershipType.FLEET.equals(vehicle.getOwnershipType())) {
          changeTab(isAnyChanges(), intent);

        } else {
          changeTab(isAnyChanges(), intent);
        }
        break;
        case "Inspections":
      case "Inspecciones":
        intent = new Intent(getApplicationContext(), InspectionListt.class);
        if (OwnershipType.FLEET.equals(vehicle.getOwnershipType())) {
          changeTab(isAnyChanges(), intent);
        } else {
          changeTab(isAnyChanges(), intent);
        }
        break;
      case "More":
      case "M\u00e1s":
        if (!isTabBarExpanded) {
          // Expanding animates the bottom margin from its current value to 0 over 300 ms.
          ValueAnimator anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
          anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
              tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
              rltTabBar.requestLayout();
              ivTabReminder.setImageResource(R.drawable.ic_more_down);
            }
          });
          anim.setDuration(300);
          anim.start();
          isTabBarExpanded = true;
        } else {
          ValueAnimator anim;

          // Collapsing returns to the more_than_10 margin when there are more than 10 tabs, and to
          // the normal margin otherwise.
          if (tabGridAdapter.getCount() > 10) {

            anim = ValueAnimator.ofInt(tabBarParams.bottomMargin,
                (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));

          } else {

            anim = ValueAnimator.ofInt(tabBarParams.bottomMargin,
                (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
          }

          anim.addUpdateListener(valueAnimator -> {
            tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
            rltTabBar.requestLayout();
            ivTabReminder.setImageResource(R.drawable.ic_more_up);
          });
          anim.setDuration(300);
          anim.start();
          isTabBarExpanded = false;
        }
        break;
      default:
        // any other tab is a runtime custom section
        sessionManager.setSectionId(tabItem.getSectionId());
        intent = new Intent(getApplicationContext(), ViewTripLog.class);
        if (OwnershipType.FLEET.equals(vehicle.getOwnershipType())) {
          changeTab(isAnyChanges(), intent);

        } else {
          changeTab(isAnyChanges(), intent);
        }
        break;
    }
  }

  /**
   * Generic picker for one EditText: the chosen entry is written into that field and focus is
   * cleared. The list opens scrolled to the preselected entry. Only one exists at a time, and the
   * dismiss listener also covers the item path, which only dismisses.
   */
  private void openItemPickerDialog(final EditText fieldClicked,
      String selectedItem, String title, List<String> itemList) {
    if (mUnitTypeDialog == null) {
      mUnitTypeDialog = new Dialog(this, R.style.datePickerDialogTheme);
      mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);
      Window window = mUnitTypeDialog.getWindow();
      if (window != null) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }
      mUnitTypeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      mUnitTypeDialog.setCancelable(true);

      TextView txtSpinnerTitle = (TextView) mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
      ImageView imgClose = (ImageView) mUnitTypeDialog.findViewById(R.id.imgClose);

      Typeface mTypeface = Utility.getMyriadProRegular(this.getApplicationContext());
      txtSpinnerTitle.setTypeface(mTypeface);

      txtSpinnerTitle.setText(title);

      ListView listViewSpinner = (ListView) mUnitTypeDialog.findViewById(R.id.listViewSpinner);
      PickerAdapter pickerAdapter = new PickerAdapter(this, selectedItem, itemList);
      listViewSpinner.setAdapter(pickerAdapter);

      listViewSpinner.setSelection(pickerAdapter.getSelectedIndex());

      listViewSpinner.setOnItemClickListener((adapterView, view, position, id) -> {
        mUnitTypeDialog.dismiss();
        pickerAdapter.setSelectedIndex(position);


        fieldClicked.setText(itemList.get(position));
        fieldClicked.clearFocus();
      });

      imgClose.setOnClickListener(view -> {

        mUnitTypeDialog.dismiss();
        mUnitTypeDialog = null;
      });

      mUnitTypeDialog.setOnDismissListener(dialogInterface -> mUnitTypeDialog = null);

      mUnitTypeDialog.show();
    }

  }

  /**
   * In EDIT or ADD mode, finds the custom value field that has focus, makes it the suggestion
   * target and looks up stored values for the typed text under the field's cloud id. Example:
   * typing "ab" in a field with cloud id 42 calls filter("custom_field_keys", "ab", "42", "42").
   * When no value field has focus, the id is empty and the target is unchanged.
   */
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

        String columnValue = "";
        for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {

          CustomView customView = entry.getValue();
          CustomField customField = entry.getKey();
          if (customView.edTxtCustomFieldValue.hasFocus()) {
            etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
            columnValue =String.valueOf(customField.getCloudId());
            break;
          }
        }

        filter("custom_field_keys", editable.toString(),columnValue, columnValue);
      }
    }
  };

  //SUGGEST EDIT TEXT POPUP
  private PopupWindow popupWindow = null;
  private EditText etSuggestionCustomFieldValue;
  private RecyclerView suggestionRecyclerView = null;
  private Button btnDismiss = null;

  /**
   * Looks up stored values matching the typed text, which arrives in columnName; empty text closes
   * the popup. Results refill the adapter and, 100 ms later, show the popup under the target if it
   * still has focus. No results clear the list and close the popup.
   */
  private void filter(String tableName, String columnName, String idA, String idB) {
    if (TextUtils.isEmpty(columnName)) {
      if (popupWindow.isShowing()) {
        popupWindow.dismiss();
      }
      return;
    }

    MetaDataProvider.findAllValues(tableName, idA, columnName, idB, new OnDataListCallBack<String>() {
      @Override
      public void onItemListLoad(List<String> responseList, int totalItems) {
        if (responseList.size() != 0) {
          suggestionAdapter.filterList(responseList);
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (etSuggestionCustomFieldValue.hasFocus()) {
                popupWindow.showAsDropDown(etSuggestionCustomFieldValue, 0,
                    Utility.getDimensionInDipUnit(2, getApplicationContext()));
              }
            }
          }, 100);
        } else {
          suggestionAdapter.suggestionList.clear();
          popupWindow.dismiss();
        }
      }
    });
  }
  /**
   * Same lookup, run against the "receipt" table.
   */
  private void filter( String columnName,String idA, String idB) {
    if (TextUtils.isEmpty(columnName)) {
      if (popupWindow.isShowing()) {
        popupWindow.dismiss();
      }
      return;
    }

    MetaDataProvider.findAllValues("receipt", idA, columnName, idB,new OnDataListCallBack<String>() {
      @Override
      public void onItemListLoad(List<String> responseList, int totalItems) {
        if (responseList.size() != 0) {
          suggestionAdapter.filterList(responseList);
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (etSuggestionCustomFieldValue.hasFocus()) {
                popupWindow.showAsDropDown(etSuggestionCustomFieldValue, 0,Utility.getDimensionInDipUnit(2,getApplicationContext()));
              }
            }
          }, 100);
        } else {
          suggestionAdapter.suggestionList.clear();
          popupWindow.dismiss();
        }
      }
    });
  }

  /**
   * Builds the suggestion popup once at startup. filter, the save button and the row listener all
   * use it, so it must exist before any of them runs. The dismiss button closes the popup and,
   * when a custom value field has focus, detaches the watcher from the current target so that
   * typing there no longer brings suggestions.
   */
  private void suggestionInitPop() {
    View layoutSuggestion = getLayoutInflater().inflate(R.layout.suggestion_pop, null);
    popupWindow = new PopupWindow(layoutSuggestion, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    suggestionRecyclerView = (RecyclerView) layoutSuggestion.findViewById(R.id.recyclerSuggestion);
    btnDismiss = (Button) layoutSuggestion.findViewById(R.id.btnDismiss);
    suggestionRecyclerView.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    suggestionRecyclerView.setLayoutManager(layoutManager);
    suggestionRecyclerView.setAdapter(suggestionAdapter);

    Typeface mTypeface = Utility.getMyriadProRegular(this.getApplicationContext());

    btnDismiss.setTypeface(mTypeface);

    btnDismiss.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        if (popupWindow.isShowing()) {
          popupWindow.dismiss();
        }
        View view2 = VehicleDetail.this.getCurrentFocus();
        if (view2 == null) return;

        if (view2.getId() == R.id.edTxtCustomFieldValue) {
          etSuggestionCustomFieldValue.removeTextChangedListener(customFieldValueWatcher);
        }
      }
    });

    suggestionAdapter.onAttachedToRecyclerView(suggestionRecyclerView);
    suggestionAdapter.setOnItemClickedListener(onItemClickedListener);
  }

  /**
   * Suggestion tap: closes the popup and the keyboard, and writes the chosen text into the target
   * only if the target still has focus; otherwise the tap just closes the popup.
   */
  OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
    @Override
    public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {

      popupWindow.dismiss();
      dismissKeyBoard();

      if (etSuggestionCustomFieldValue.hasFocus()) {
        etSuggestionCustomFieldValue.clearFocus();
        etSuggestionCustomFieldValue.setText(suggestionAdapter.suggestionList.get(position));
      }
      if (popupWindow.isShowing()) {
        popupWindow.dismiss();
      }
    }

    @Override
    public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View itemView) {

    }

    @Override
    public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View itemView) {

    }
  };

  /**
   * Asks the server for predictive values when online with a valid token, with search_data left
   * empty. The response goes through onRequestListener to parseGetAllPredictive.
   */
  private void loadSearchPredictiveText(String tableName, String columnName, String customId,
      String customFieldId) {

    if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {

      String oAuthToken = sessionManager.getOAuthToken(false);

      Map<String, String> params = new HashMap<>();
      params.put("token", oAuthToken);
      params.put("device_id", sessionManager.getDeviceId());
      params.put("vehicle_id", customFieldId);
      params.put("search_data", "");
      params.put("table_name", tableName);
      params.put("column_name", columnName);
      params.put("custom_id", customId);

      requestMaker.postRequest("searchPredictiveText", null, params, null);
    }
  }

  /**
   * Stores the returned results locally under custom_id when it is present, otherwise under the
   * column name, with the current time. For custom fields the key is the cloud id, the same id
   * customFieldValueWatcher looks up. Status 4001 shows the server's message, and other statuses
   * are ignored.
   */
  private void parseGetAllPredictive(String responseString) {
    try {
      JSONObject jsonObject = new JSONObject(responseString);
      int statusCode = jsonObject.getInt("status_code");
      String title = jsonObject.getString("title");
      String message = jsonObject.getString("message");
      String tableName = jsonObject.getString("table_name");
      String columnName = jsonObject.getString("column_name");
      String customId = jsonObject.getString("custom_id");
      if (statusCode == 200) {

        JSONArray jsonArray = jsonObject.getJSONArray("results");
        if (TextUtils.isEmpty(customId)) {
          MetaDataProvider.insert(tableName, columnName, toList(jsonArray),
              DateUtility.getCurrentTimeInMillis());
        } else {
          MetaDataProvider.insert(tableName, customId, toList(jsonArray),
              DateUtility.getCurrentTimeInMillis());
        }
      } else if (statusCode == 4001) {
        showAlertMessage(title, message);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies a JSON array of strings into a list, keeping their order.
   */
  private List<String> toList(JSONArray json) throws JSONException {
    List<String> list = new ArrayList<>();
    for (int i = 0; i < json.length(); i++) {
      list.add(json.getString(i));
    }
    return list;
  }

  /**
   * Dismisses the indicator for any response, then routes it by request name to one of the two
   * parsers; errors are ignored.
   */
  OnRequestListener onRequestListener = new OnRequestListener() {
    @Override public void onPreRequest(String requestName) {

      }

    @Override public void onResponse(String requestName, String responseString, Map<String, Object> params) {

      activityIndicator.dismiss();
      if (requestName.equalsIgnoreCase("searchPredictiveText")) {
        parseGetAllPredictive(responseString);
      }else if(requestName.equalsIgnoreCase("updateVehicle")) {
        parseUpdateVehicle(responseString);
      }

      }

      @Override public void onError(String requestName, Exception error, Map<String, Object> params) {

      }
  };
  /**
   * Type picker: the chosen entry becomes selectedVehicleType and the field's text. Choosing Other
   * or Others, in any case, clears and shows the manual type row; any other choice hides it.
   */
  private void openItemPickerDialogVehicleType(final SpinnerView spinnerView,
      String selectedItem, String title, final List<String> itemList) {
    if (mItemDialogVehicleType == null) {
      mItemDialogVehicleType = new Dialog(this, R.style.datePickerDialogTheme);
      mItemDialogVehicleType.requestWindowFeature(Window.FEATURE_NO_TITLE);
      mItemDialogVehicleType.setContentView(R.layout.my_spiner_dialog_layout);
      Window window = mItemDialogVehicleType.getWindow();
      if (window != null) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }

      mItemDialogVehicleType.setCancelable(true);

      TextView txtSpinnerTitle = (TextView) mItemDialogVehicleType.findViewById(R.id.txtSpinnerTitle);
      ImageView imgClose = (ImageView) mItemDialogVehicleType.findViewById(R.id.imgClose);

      Typeface mTypeface = Utility.getMyriadProRegular(this.getApplicationContext());
      txtSpinnerTitle.setTypeface(mTypeface);

      txtSpinnerTitle.setText(title);

      ListView listViewSpinner = (ListView) mItemDialogVehicleType.findViewById(R.id.listViewSpinner);
      PickerAdapter pickerAdapter = new PickerAdapter(this, selectedItem, itemList);
      listViewSpinner.setAdapter(pickerAdapter);

      listViewSpinner.setSelection(pickerAdapter.getSelectedIndex());

      listViewSpinner.setOnItemClickListener((adapterView, view, position, id) -> {
        mItemDialogVehicleType.dismiss();
        mItemDialogVehicleType = null;

        switch (spinnerView) {
          case type:
            selectedVehicleType = itemList.get(position);
            edTxtVehicleType.setText(selectedVehicleType);
            if (selectedVehicleType.equalsIgnoreCase("Others") ||
                selectedVehicleType.equalsIgnoreCase("Other")) {

              edTxtVehicleTypeManually.setText("");
              rltVehicleTypeManually.setVisibility(View.VISIBLE);

            } else {
              rltVehicleTypeManually.setVisibility(View.GONE);
            }
            break;
        }
      });

      imgClose.setOnClickListener(view -> {
        mItemDialogVehicleType.dismiss();
        mItemDialogVehicleType = null;
      });

      mItemDialogVehicleType.setOnDismissListener(dialogInterface -> mItemDialogVehicleType = null);

      mItemDialogVehicleType.show();
    }

  }

  /**
   * The activity's own OnRequestListener methods are empty; responses are handled by
   * onRequestListener.
   */
  @Override
  public void onResponse(String requestName, String responseString, Map<String, Object> params) {

  }

  @Override
  public void onError(String requestName, Exception error, Map<String, Object> params) {

  }

  @Override
  public void onPreRequest(String requestName) {

  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {

  }

  public void onTabClick(View view) {

  }
}
