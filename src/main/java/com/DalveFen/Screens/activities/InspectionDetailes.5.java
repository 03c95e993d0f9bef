package com.DalveFen.Screens.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.InspectionStatus;
import com.DalveFen.Screens.interfaces.OnInspectionTemplateListener;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFieldTypeOptions;
import com.DalveFen.Screens.models.InspectionFormData;
import com.DalveFen.Screens.models.InspectionIssueResolve;
import com.DalveFen.Screens.models.InspectionPermission;
import com.DalveFen.Screens.models.InspectionPointArray;
import com.DalveFen.Screens.models.InspectionSectionDetails;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.InspectionProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionDetailes extends BasicDetailActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        OnInspectionTemplateListener {

    private InspectionData inspectionData;
    private InspectionPointArray insPointArray;
    private final Map<View, InspectionPointArray> pointArrayViewMap = new LinkedHashMap<>();
    private Intent intent;
    private ActivityMode activityMode;
    private ActivityIndicator activityIndicator;
    private RequestMaker requestMaker;
    private TextView txtRecordTitle;
    private LinearLayout lltDynamicContainerView;
    private boolean isViewLoad;
    private Vehicle vehicle;
    private RelativeLayout rltLeftActions, rltRightActions;
    private EditText edTxtNotes;
    private View viewEditableNote;
    private long id;
    private LinearLayout lltWholeContent, lltHeader, lltContainerTabelHeader, lltFooter;
    private TextView txtItemLabel, txtCommentesNotes, txtProperWorkingOrder;
    private SessionManager sessionManager;
    private View includeArchive;
    private InspectionIssueResolve inspectionIssueResolve;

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

    private void manageActivityMode() {
        switch (activityMode) {
            case ADD:
                creatingDynamicView();
                makeViewEditable();
                break;
            case EDIT:
                if (sessionManager.getEditInspectionPermission() == 0) {
                    showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                } else {
                    creatingDynamicView();
                    if (inspectionData.getInspectionStatus().equals(InspectionStatus.SAVED_FOR_DRAFTS)
                            && hasAddPermission(vehicle)) {
                        makeViewEditable();
                    } else if (hasEditPermission(vehicle)) {
                        makeViewEditable();
                    }
                }
                txtRecordTitle.setText(inspectionData.getTitle());
                if (!hasEditPermission(vehicle)) {
                    activityMode = ActivityMode.VIEW;
                }
                break;
            case VIEW:
                String statusForArchive = inspectionData.getStatusForArchive();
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
                if (pointArray.getInspectionFieldTypeOptions().size() > 0) {
                    for (InspectionFieldTypeOptions inspectionFieldTypeOptions : pointArray.getInspectionFieldTypeOptions()) {
                        String item = inspectionFieldTypeOptions.name;
                        if (inspectionFieldTypeOptions.isSelected) {
                            txtProperWorkingOrder.setText(item);
                            pointArray.setProperWorkingOrder(item);
                        }
                    }
                } else {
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
                if (inspectionSectionDetails.getPointArray().size() == count) {
                    bottomView.setVisibility(View.GONE);
                }
                imgBtnComment.setImageResource(R.drawable.icon_twitter);
                if (pointArray.getAttachments().size() > 0) {
                    imgAttachment.setImageResource(R.drawable.icon_camera_g);
                } else {
                    imgAttachment.setImageResource(R.drawable.icon_camera_l);
                }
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
                pointArrayViewMap.put(viewInner, pointArray);
            }
            lltDynamicContainerView.addView(view);
            lltFooter.setVisibility(View.VISIBLE);
            isViewLoad = true;
        }
        if (activityIndicator.isShowing())
            activityIndicator.dismiss();
    }

}
