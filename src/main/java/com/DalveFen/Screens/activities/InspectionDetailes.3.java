package com.DalveFen.Screens.activities;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.InspectionStatus;
import com.DalveFen.Screens.enums.InspectionStorageLocation;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnInspectionTemplateListener;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFormData;
import com.DalveFen.Screens.models.InspectionPointArray;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.InspectionProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;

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
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InspectionDetailes extends BasicDetailActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
    OnInspectionTemplateListener {

  private ActivityMode activityMode;
  private InspectionData inspectionData;
  private InspectionData originalInspectionData;
  private Vehicle vehicle;
  private SessionManager sessionManager;
  private RequestMaker requestMaker;
  private ActivityIndicator activityIndicator;
  private Intent intent;
  private DatePickerDialog datePickerDialog;

  private RelativeLayout rltGeneralComments;
  private TextView txtGeneralCommentsValue;
  private EditText etElectronicSignature;
  private EditText etRuntimeCreatedDate;
  private final Map<View, InspectionPointArray> pointArrayViewMap = new LinkedHashMap<>();

  private final Map<String, EditText> stringEditTextMap = new LinkedHashMap<>();
  private boolean isTabBarExpanded;
  private RelativeLayout.LayoutParams tabBarParams;
  private RelativeLayout rltTabBar;
  private long id;
  private RelativeLayout rltElectronicSignature;
  private InspectionStatus inspectionStatus = InspectionStatus.NONE;
  boolean isActivityRunning, isFinish;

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
      if (etRuntimeCreatedDate != null) {
        etRuntimeCreatedDate.setText(dateString);
      }
    } else {
      String dateString = DateUtility.formatDate("MMM dd, yyyy", calendar.getTime(), Locale.US);
      if (etRuntimeCreatedDate != null) {
        etRuntimeCreatedDate.setText(dateString);
      }
    }
    inspectionData.setInspectionDate(calendar.getTime());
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

    if (activityMode != ActivityMode.VIEW) {
      applyChanges();
    }

    ImageView imageView = view.findViewById(R.id.tabReminder);
    TabItem item = (TabItem) tabGridAdapter.getItem(position);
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
        sessionManager.setSectionId(item.getSectionId());
        Intent commonTripIntent = new Intent(getApplicationContext(), ViewTripLog.class);
        changeTab(isAnyChanges(), commonTripIntent, activityMode);
        break;
    }
  }

  private boolean isAnyChanges() {
    String actual = originalInspectionData.getInspectionJsonObject().toString();
    String changed = inspectionData.getInspectionJsonObject().toString();
    return !TextUtils.equals(changed, actual);
  }

  private void applyChanges() {


    for (InspectionFormData inspectionFormData : inspectionData.getInspectionFormData()) {
      for (Map.Entry<String, EditText> entry : stringEditTextMap.entrySet()) {

        if (entry.getKey().equalsIgnoreCase(inspectionFormData.name)) {

          EditText editText = entry.getValue();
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
    inspectionData.setInspectionStatus(inspectionStatus);
  }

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


}
