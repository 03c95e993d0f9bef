/*
 * Base class for record-detail screens. It lets a subclass show a record, guards tab switches
 * against unsaved edits, and emails the record as text with images or as a PDF. changeTab either
 * asks whether to save and hands the target intent to the subclass's saveRecordOnlineOrOffline, or
 * starts the target screen directly and finishes. emailRecordDialog offers PDF or JPEG; both paths
 * build a text body for the record type, then getImageUris walks the attachments one at a time
 * through getImageUri and findImageUri, downloading and caching any image that has no usable URI.
 * The collected URIs go to emailImages, or through PdfConverter to emailPdf, and each of these
 * opens a share screen after a one-second delay. The activityIndicator field, set by
 * emailRecordDialog, is read by every later step, so that dialog must run before any email path.
 */
package com.DalveFen.Screens;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnImageUriCallback;
import com.DalveFen.Screens.interfaces.OnImageUrisCallback;
import com.DalveFen.Screens.interfaces.RecordData;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.GeneralDoc;
import com.DalveFen.Screens.models.GloveBox;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFormData;
import com.DalveFen.Screens.models.InspectionPointArray;
import com.DalveFen.Screens.models.InspectionSectionDetails;
import com.DalveFen.Screens.models.Note;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.models.WorkOrder;
import com.DalveFen.Screens.providers.ImageProvider;
import com.DalveFen.Screens.securities.PermissionUtil;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.PdfConverter;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must supply setDataOnView and saveRecordOnlineOrOffline; the tab-switch and email
 * flows below are shared as they stand.
 */
public abstract class BasicDetailActivity extends BaseActivity {

    private final PermissionUtil permissionUtil = new PermissionUtil(this, null);

    /**
     * Progress indicator shared by the asynchronous email steps, which read this field rather than
     * a parameter. It is null until emailRecordDialog assigns it, so getImageUri, emailImages,
     * emailPdf and the default branches of the two email builders depend on that dialog having
     * been opened first.
     */
    private ActivityIndicator activityIndicator;

    /**
     * Each subclass fills its views from its current record here; nothing in this class calls it.
     */
    public abstract void setDataOnView();

    /**
     * Switches this screen for the one in intent. The user is asked about unsaved edits only when
     * isFieldChanged is true and the mode is not VIEW. For example, a change flagged in VIEW mode
     * switches screens silently, while the same change in an editing mode opens the save prompt.
     */
    public void changeTab(boolean isFieldChanged, final Intent intent, ActivityMode activityMode) {

        if (activityMode == ActivityMode.VIEW) {
            isFieldChanged = false;
        }
        // The prompt cannot be dismissed by tapping outside it. "No" drops the edits and switches
        // screens; "Yes" passes the intent to the subclass to save first.
        if (isFieldChanged) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.alert)).setMessage(getResources().getString(R.string.do_u_want)).setCancelable(false).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // setFlags replaces the whole flag set on each call, so only
                    // FLAG_ACTIVITY_NO_ANIMATION is in effect when startActivity runs.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    // A zero transition combined with finish makes the new tab replace this screen
                    // in place with no visible animation, and this screen leaves the back stack.
                    overridePendingTransition(0, 0);
                    finish();
                }
            }).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // In this branch nothing here starts the intent or finishes the activity; the
                    // subclass implementation receives the same intent and decides when to
                    // navigate.
                    saveRecordOnlineOrOffline(intent);
                }
            });
            AlertDialog alertA = builder.create();
            alertA.show();
        } else {
            // As in the "No" branch, the second setFlags overwrites the first, leaving only
            // FLAG_ACTIVITY_NO_ANIMATION set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }


    /**
     * Receives the pending tab intent after the user chooses to save; how and where the record is
     * stored is left to the subclass.
     */
    public abstract void saveRecordOnlineOrOffline(Intent intent);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 is the code emailRecordDialog uses for WRITE_EXTERNAL_STORAGE. Exactly
        // one granted result shows the granted toast; any other outcome, including an empty result
        // array from a cancelled request, shows the not-granted toast. This method only reports
        // the outcome, so the user has to pick an email option again.
        if (requestCode == 2) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_granted_not), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Empty default for a view click hook; a subclass can override it.
     */
    public void openNote(View view) {
    }

    /**
     * Shows a bottom-anchored dialog with PDF, JPEG and cancel buttons. data must be the model
     * class that matches type, because the builders cast it. vehicle is read only for FUEL
     * records, where its units label the values. The indicator passed in becomes the shared field
     * used by all later steps.
     */
    public void emailRecordDialog(final RecordData data, final RecordType type, Vehicle vehicle, ActivityIndicator activityIndicator) {

        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // wlp stays null if the dialog has no window; it is applied only after show at the end, so
        // the full-width, wrap-height size takes effect on the window that is actually displayed.
        WindowManager.LayoutParams wlp = null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.layout_email_dialog);
            wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialog.setCancelable(true);
        Button btnEmailAsPdf = (Button) dialog.findViewById(R.id.btnEmailAsPdf);
        Button btnEmailAsJpeg = (Button) dialog.findViewById(R.id.btnEmailAsJpeg);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        // The same custom typeface is applied to all three buttons so they match.
        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
        btnEmailAsPdf.setTypeface(typeface);
        btnEmailAsJpeg.setTypeface(typeface);
        btnCancel.setTypeface(typeface);
        // The field is assigned before any button can be tapped, because the callbacks further
        // down read the field rather than this parameter.
        this.activityIndicator = activityIndicator;

        btnEmailAsPdf.setOnClickListener(view -> {
            dialog.dismiss();
            // From API 33 no storage permission is involved and the PDF path starts at once. Below
            // that, the result of hasPermissions decides between requesting WRITE_EXTERNAL_STORAGE
            // with code 2, which is answered in onRequestPermissionsResult, and showing the
            // indicator and building the PDF straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activityIndicator.show();
                emailAsPdf(data, type, vehicle);
            } else {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (hasPermissions(permissions)) {
                    ActivityCompat.requestPermissions(this, permissions, 2);
                } else {
                    activityIndicator.show();
                    emailAsPdf(data, type, vehicle);
                }
            }
        });

        // The JPEG button follows the same API-level and permission branching as the PDF button,
        // but ends in emailAsJpg.
        btnEmailAsJpeg.setOnClickListener(view -> {
            dialog.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activityIndicator.show();
                emailAsJpg(data, type, vehicle);
            } else {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (hasPermissions(permissions)) {
                    ActivityCompat.requestPermissions(this, permissions, 2);
                } else {
                    activityIndicator.show();
                    emailAsJpg(data, type, vehicle);
                }
            }
        });

        // Cancel only closes the dialog; the indicator is never shown on this path.
        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
        // getWindow is called again here without the null check used above.
        dialog.getWindow().setAttributes(wlp);
    }

    /**
     * Builds a plain-text body for the record, then collects its attachment images and hands
     * subject, body and URIs to emailImages. The subject is always the record title. A mismatch
     * between type and the class of data throws ClassCastException at the cast. Dates are
     * formatted as "MMM dd, yyyy" by DateUtility.
     */
    private void emailAsJpg(Object data, RecordType type, Vehicle vehicle) {
        switch (type) {
            case SERVICE:
                Service service = (Service) data;
                String subject = service.getTitle();
                StringBuilder text = new StringBuilder(getResources().getString(R.string.service_date_01) + " " + DateUtility.formatDate("MMM dd, yyyy", service.getServiceDate()) + "\n" +
                        getResources().getString(R.string.odometer_01) + " " + service.getOdometer() + "\n" +
                        getResources().getString(R.string.shop_01) + " " + service.getShop() + "\n" +
                        getResources().getString(R.string.labor_cost_01) + " " + service.getLaborCost() + "\n" +
                        getResources().getString(R.string.parts_cost_01) + " " + service.getPartsCost() + "\n" +
                        getResources().getString(R.string.tax_cost_01) + " " + service.getTax() + "\n" +
                        getResources().getString(R.string.other_01) + " " + service.getOther() + "\n" +
                        getResources().getString(R.string.total_cost_01) + " " + service.getTotalCost() + "\n" +
                        getResources().getString(R.string.notes_01) + " " + service.getNotes());
                // Each custom field adds one line after the fixed fields, for example a field
                // named "Tire" with value "New" appends "\nTire: New". An empty list adds nothing.
                for (CustomField field : service.getCustomFields()) {
                    text.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }

                String serviceDetails = text.toString();

                // The lambda runs only after every attachment has been tried, so the body and
                // subject are captured here and the email is sent from the final callback.
                getImageUris(service.getAttachments(), uris -> emailImages(subject, serviceDetails, uris));

                break;
            case NOTES:
                Note note = (Note) data;
                String noteSubject = note.getTitle();
                StringBuilder noteText = new StringBuilder(getResources().getString(R.string.date_01) + " " + DateUtility.formatDate("MMM dd, yyyy", note.getNoteDate()) + "\n" +
                        getResources().getString(R.string.notess_01) + " " + note.getNotes());
                for (CustomField field : note.getCustomFields()) {
                    noteText.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }

                String noteDetails = noteText.toString();
                getImageUris(note.getAttachments(), uris -> emailImages(noteSubject, noteDetails, uris));

                break;

            case FLEET_DOCUMENTS:

                GeneralDoc generalDoc = (GeneralDoc) data;
                String generalDocSubject = generalDoc.getTitle();
                StringBuilder generalDocText = new StringBuilder(getResources().getString(R.string.date_01) + " " + DateUtility.formatDate("MMM dd, yyyy", generalDoc.getNoteDate()) + "\n" +
                        getResources().getString(R.string.notess_01) + " " + generalDoc.getNotes());
                for (CustomField field : generalDoc.getCustomFields()) {
                    generalDocText.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }

                String generalDocDetails = generalDocText.toString();
                getImageUris(generalDoc.getAttachments(), uris -> emailImages(generalDocSubject, generalDocDetails, uris));

                break;

            case WORK_ORDER:
                WorkOrder workOrderRecord = (WorkOrder) data;
                String workOrderSubject = workOrderRecord.getTitle();
                // These labels are literal English text, unlike the resource strings used in the
                // other cases; the priority line shows getPriorityLevelValue().getValue().
                StringBuilder workOrderText = new StringBuilder("Issue Date:  " + DateUtility.formatDate("MMM dd, yyyy", workOrderRecord.getStrIssueDate()) + "\n" + "Due Date:  " + DateUtility.formatDate("MMM dd, yyyy", workOrderRecord.getStrDueDate()) + "\n" + "Start Date:  " + DateUtility.formatDate("MMM dd, yyyy", workOrderRecord.getStrStartDate()) + "\n" + "Priority Level:  " + workOrderRecord.getPriorityLevelValue().getValue() + "\n" + "Status: " + workOrderRecord.getStatus() + "\n" + "Notes: " + workOrderRecord.getNotes());

                for (CustomField field : workOrderRecord.getCustomFields()) {
                    workOrderText.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }
                // Additional details are appended raw, one per line, after the custom fields.
                for (String additionalDetail : workOrderRecord.getAdditionalDetails()) {
                    workOrderText.append("\n").append(additionalDetail);
                }

                String workOrderDetails = workOrderText.toString();
                getImageUris(workOrderRecord.getAttachments(), uris -> emailImages(workOrderSubject, workOrderDetails, uris));

                break;

            case GLOVBOX:
                GloveBox gloveBoxRecord = (GloveBox) data;
                String gloveDocSubject = gloveBoxRecord.getTitle();
                // The expiry date is appended exactly as getExpireDate returns it, without going
                // through formatDate.
                StringBuilder gloveDocText = new StringBuilder(getResources().getString(R.string.document_01_1) + " " + DateUtility.formatDate("MMM dd, yyyy", gloveBoxRecord.getDocumentDate()) + "\n" + getResources().getString(R.string.expires_011) + " " + gloveBoxRecord.getExpireDate() + "\n" + getResources().getString(R.string.notes_011) + " " + gloveBoxRecord.getNotes());
                for (CustomField field : gloveBoxRecord.getCustomFields()) {
                    gloveDocText.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }

                String gloveDocDetails = gloveDocText.toString();

                getImageUris(gloveBoxRecord.getAttachments(), uris -> emailImages(gloveDocSubject, gloveDocDetails, uris));

                break;
            case REMINDER:
                Reminder reminderRecord = (Reminder) data;
                String reminderSubject = reminderRecord.getTitle();
                // The every-months and every-hours lines carry only their labels; the odometer
                // line shows getRecurringOdometer.
                StringBuilder reminderText = new StringBuilder(getResources().getString(R.string.title_011) + " " + reminderRecord.getTitle() + "\n" + getResources().getString(R.string.reminder_date_0111) + " " + DateUtility.formatDate("MMM dd, yyyy", reminderRecord.getAddedDate()) + "\n" + getResources().getString(R.string.odometer_0111) + " " + reminderRecord.getRecurringOdometer() + "\n" + getResources().getString(R.string.every_months_011) + " " + "\n" + getResources().getString(R.string.every_hours_0111) + " " + "\n" + getResources().getString(R.string.notes_011234) + " " + reminderRecord.getNotes());
                for (CustomField field : reminderRecord.getCustomFields()) {
                    reminderText.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }

                String reminderDetails = reminderText.toString();
                getImageUris(reminderRecord.getAttachments(), uris -> emailImages(reminderSubject, reminderDetails, uris));

                break;
            case FUEL:
                FillUp fillUpRecord = (FillUp) data;
                String fillUpSubject = fillUpRecord.getTitle();
                StringBuilder fillUpRecordTest;
                // A distance unit named "Hours" (in any case) labels the odometer value with the
                // hours string; any other unit uses the odometer labels. The volume line is
                // labelled with the fuel unit name, and the rate line with currency symbol and
                // fuel unit, for example symbol "$" and unit "Gal" give "$/Gal: 3.5".
                if (vehicle.getDistanceUnit().name.equalsIgnoreCase("Hours")) {
                    fillUpRecordTest = new StringBuilder(getResources().getString(R.string.title_0111) + " " + fillUpRecord.getTitle() + "\n" + getResources().getString(R.string.date_01123) + " " + DateUtility.formatDate("MMM dd, yyyy", fillUpRecord.getFillUpDate()) + "\n" + getResources().getString(R.string.hours_011) + " " + fillUpRecord.getOdometer() + "\n" + vehicle.getFuelUnit().name + ": " + fillUpRecord.getVolume() + "\n" + String.format("%s/%s", vehicle.getCurrencyUnit().symbol, vehicle.getFuelUnit().name) + ": " + fillUpRecord.getRate() + "\n" + getResources().getString(R.string.total_011) + " " + fillUpRecord.getTotalCost() + "\n" + getResources().getString(R.string.notes_0112345) + " " + fillUpRecord.getNotes());
                } else {
                    fillUpRecordTest = new StringBuilder(getResources().getString(R.string.title_011567) + " " + fillUpRecord.getTitle() + "\n" + getResources().getString(R.string.date_011) + " " + DateUtility.formatDate("MMM dd, yyyy", fillUpRecord.getFillUpDate()) + "\n" + getResources().getString(R.string.odometer_011) + " " + fillUpRecord.getOdometer() + "\n" + vehicle.getFuelUnit().name + ": " + fillUpRecord.getVolume() + "\n" + String.format("%s/%s", vehicle.getCurrencyUnit().symbol, vehicle.getFuelUnit().name) + ": " + fillUpRecord.getRate() + "\n" + getResources().getString(R.string.total_022) + " " + fillUpRecord.getTotalCost() + "\n" + getResources().getString(R.string.notes_0909) + " " + fillUpRecord.getNotes());
                }
                for (CustomField field : fillUpRecord.getCustomFields()) {
                    fillUpRecordTest.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }

                String fillUpRecordDetails = fillUpRecordTest.toString();
                getImageUris(fillUpRecord.getAttachments(), uris -> emailImages(fillUpSubject, fillUpRecordDetails, uris));

                break;
            case INSPECTION:
                InspectionData inspectionRecord = (InspectionData) data;
                // Attachments from every inspection point are gathered first and the record's own
                // attachments are added after them, so images reach the email point by point and
                // then the record's.
                List<Attachment> attachmentList = new ArrayList<>();
                String inspectionSubject = inspectionRecord.getTitle();
                StringBuilder inspectionRecordText = new StringBuilder();

                for (InspectionFormData formData : inspectionRecord.getInspectionFormData()) {
                    // Form entries with an empty inputType are skipped, and so is the one named
                    // "Status" in any case; the status is written at the end from
                    // getInspectionStatus instead.
                    if (!TextUtils.isEmpty(formData.inputType) && !formData.name.equalsIgnoreCase("Status")) {
                        inspectionRecordText.append("\n");
                        inspectionRecordText.append(formData.name).append(": ").append(formData.value);
                    }
                }

                inspectionRecordText.append("\n");
                for (InspectionSectionDetails details : inspectionRecord.getFormJsonData()) {
                    String sectionName = details.sectionName;
                    // Each section starts on a blank-separated line with its name, followed by one
                    // line per point.
                    inspectionRecordText.append("\n").append(sectionName).append("\n");
                    for (InspectionPointArray point : details.pointArray) {
                        inspectionRecordText.append(point.name).append(": ");

                        // The working-order code maps "-1" to N/A, "1" to the localized yes string
                        // and "0" to No; any other value is written as it is. For example, a point
                        // "Brakes" with "1" and comment "ok" produces "Brakes: <yes> <comments
                        // label> ok".
                        if (point.getProperWorkingOrder().equalsIgnoreCase("-1")) {
                            inspectionRecordText.append("N/A");
                        } else if (point.getProperWorkingOrder().equalsIgnoreCase("1")) {
                            inspectionRecordText.append(getResources().getString(R.string.yes_0909));
                        } else if (point.getProperWorkingOrder().equalsIgnoreCase("0")) {
                            inspectionRecordText.append("No");
                        } else {
                            inspectionRecordText.append(point.getProperWorkingOrder());
                        }
                        inspectionRecordText.append(" " + getResources().getString(R.string.comments_878) + " ").append(point.comments);

                        inspectionRecordText.append("\n");
                        attachmentList.addAll(point.attachments);
                    }
                }
                for (CustomField field : inspectionRecord.getCustomFields()) {
                    inspectionRecordText.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }

                // The body ends with general comments, the signature and the inspection status
                // value, each on its own line after the custom fields.
                inspectionRecordText.append("\n").append("" + getResources().getString(R.string.general_commentes01122) + " " + inspectionRecord.getGeneralComments()).append("\n").append("" + getResources().getString(R.string.electronic_999) + " " + inspectionRecord.getSignature()).append("\n").append("" + getResources().getString(R.string.status899) + " " + inspectionRecord.getInspectionStatus().getValue());

                attachmentList.addAll(inspectionRecord.getAttachments());

                String inspectionDetails = inspectionRecordText.toString();
                getImageUris(attachmentList, uris -> emailImages(inspectionSubject, inspectionDetails, uris));

                break;
            // Record types with no case here send nothing; the indicator shown by the button
            // handler is dismissed so it does not stay on screen.
            default:
                activityIndicator.dismiss();
                break;
        }
    }

    /**
     * Builds the same text bodies as emailAsJpg, but the collected image URIs are first turned
     * into one PDF by PdfConverter, and its file path is emailed through emailPdf. vehicle is used
     * only in the FUEL case.
     */
    private void emailAsPdf(Object data, RecordType type, Vehicle vehicle) {
        switch (type) {
            case SERVICE:
                Service service = (Service) data;
                String subject = service.getTitle();
                StringBuilder text = new StringBuilder(getResources().getString(R.string.service_date_01) + " " + DateUtility.formatDate("MMM dd, yyyy", service.getServiceDate()) + "\n" + getResources().getString(R.string.odometer_01) + " " + service.getOdometer() + "\n" + getResources().getString(R.string.shop_01) + " " + service.getShop() + "\n" + getResources().getString(R.string.labor_cost_01) + " " + service.getLaborCost() + "\n" + getResources().getString(R.string.parts_cost_01) + " " + service.getPartsCost() + "\n" + getResources().getString(R.string.tax_cost_01) + " " + service.getTax() + "\n" + getResources().getString(R.string.other_01) + " " + service.getOther() + "\n" + getResources().getString(R.string.total_cost_01) + " " + service.getTotalCost() + "\n" + getResources().getString(R.string.notes_01) + " " + service.getNotes());
                for (CustomField field : service.getCustomFields()) {
                    text.append("\n").append(field.getName()).append(": ").append(field.getValue());

                }

                String serviceDetails = text.toString();
                getImageUris(service.getAttachments(), uris -> {
                    // Once all attachments are resolved, the indicator text switches to the PDF
                    // message. It stays visible until the delayed runnable in emailPdf dismisses
                    // it.
                    activityIndicator.showWithMessage(getResources().getString(R.string.generating_pdf_please_wait_01));
                    // A new converter is used for each email; its callback supplies the path of
                    // the generated file, which emailPdf attaches if it is not empty.
                    new PdfConverter().convert(uris, filePath -> emailPdf(subject, serviceDetails, filePath));
                });

                break;
            case NOTES:
                Note note = (Note) data;
                String noteSubject = note.getTitle();
                StringBuilder noteText = new StringBuilder(getResources().getString(R.string.date_01) + " " + DateUtility.formatDate("MMM dd, yyyy", note.getNoteDate()) + "\n" + getResources().getString(R.string.notess_01) + " " + note.getNotes());
                for (CustomField field : note.getCustomFields()) {
                    noteText.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }

                String noteDetails = noteText.toString();
                getImageUris(note.getAttachments(), uris -> {
                    activityIndicator.showWithMessage(getResources().getString(R.string.generating_pdf_please_wait_01));
                    new PdfConverter().convert(uris, filePath -> emailPdf(noteSubject, noteDetails, filePath));
                });

                break;

            case FLEET_DOCUMENTS:
                GeneralDoc generalDoc = (GeneralDoc) data;
                String generalDocSubject = generalDoc.getTitle();
                StringBuilder generalDocText = new StringBuilder(getResources().getString(R.string.date_01) + " " + DateUtility.formatDate("MMM dd, yyyy", generalDoc.getNoteDate()) + "\n" + getResources().getString(R.string.notess_01) + " " + generalDoc.getNotes());
                for (CustomField field : generalDoc.getCustomFields()) {
                    generalDocText.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }

                String generalDocDetails = generalDocText.toString();
                getImageUris(generalDoc.getAttachments(), uris -> {
                    activityIndicator.showWithMessage(getResources().getString(R.string.generating_pdf_please_wait_01));
                    new PdfConverter().convert(uris, filePath -> emailPdf(generalDocSubject, generalDocDetails, filePath));
                });

                break;

            case WORK_ORDER:
                WorkOrder workOrderRecord = (WorkOrder) data;
                // workStatusRecord holds the work order title and is used as the email subject.
                String workStatusRecord = workOrderRecord.getTitle();
                StringBuilder workText = new StringBuilder("Issue Date:  " + DateUtility.formatDate("MMM dd, yyyy", workOrderRecord.getStrIssueDate()) + "\n" + "Due Date:  " + DateUtility.formatDate("MMM dd, yyyy", workOrderRecord.getStrDueDate()) + "\n" + "Start Date:  " + DateUtility.formatDate("MMM dd, yyyy", workOrderRecord.getStrStartDate()) + "\n" + "Priority Level:  " + workOrderRecord.getPriorityLevelValue().getValue() + "\n" + "Status: " + workOrderRecord.getStatus() + "\n" + "Notes: " + workOrderRecord.getNotes());

                for (CustomField field : workOrderRecord.getCustomFields()) {
                    workText.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }

                for (String addlDetails : workOrderRecord.getAdditionalDetails()) {
                    workText.append("\n").append(addlDetails);
                }

                String workDetails = workText.toString();
                // Same flow as the other cases: gather the attachment URIs, convert them to a PDF,
                // then email that file with this body.
                getImageUris(workOrderRecord.getAttachments(), uris -> {
                    activityIndicator.showWithMessage(getResources().getString(R.string.generating_pdf_please_wait_01));
                    new PdfConverter().convert(uris, filePath -> emailPdf(workStatusRecord, workDetails, filePath));
                });

                break;

            case GLOVBOX:
                GloveBox gloveBoxRecord = (GloveBox) data;
                String gloveDocSubject = gloveBoxRecord.getTitle();
                StringBuilder gloveDocText = new StringBuilder(getResources().getString(R.string.document_01_1) + " " + DateUtility.formatDate("MMM dd, yyyy", gloveBoxRecord.getDocumentDate()) + "\n" + getResources().getString(R.string.expires_011) + " " + gloveBoxRecord.getExpireDate() + "\n" + getResources().getString(R.string.notes_011) + " " + gloveBoxRecord.getNotes());
                for (CustomField field : gloveBoxRecord.getCustomFields()) {
                    gloveDocText.append("\n").append(field.getName()).append(": ").append(field.getValue());

                }

                String gloveDocDetails = gloveDocText.toString();

                getImageUris(gloveBoxRecord.getAttachments(), uris -> {
                    activityIndicator.showWithMessage(getResources().getString(R.string.generating_pdf_please_wait_01));
                    new PdfConverter().convert(uris, filePath -> emailPdf(gloveDocSubject, gloveDocDetails, filePath));
                });

                break;
            case REMINDER:
                Reminder reminderRecord = (Reminder) data;
                String reminderSubject = reminderRecord.getTitle();
                StringBuilder reminderText = new StringBuilder(getResources().getString(R.string.title_011) + " " + reminderRecord.getTitle() + "\n" + getResources().getString(R.string.reminder_date_0111) + " " + DateUtility.formatDate("MMM dd, yyyy", reminderRecord.getAddedDate()) + "\n" + getResources().getString(R.string.odometer_0111) + " " + reminderRecord.getRecurringOdometer() + "\n" + getResources().getString(R.string.every_months_011) + " " + "\n" + getResources().getString(R.string.every_hours_0111) + " " + "\n" + getResources().getString(R.string.notes_011234) + " " + reminderRecord.getNotes());
                for (CustomField field : reminderRecord.getCustomFields()) {
                    reminderText.append("\n").append(field.getName()).append(": ").append(field.getValue());

                }

                String reminderDetails = reminderText.toString();
                getImageUris(reminderRecord.getAttachments(), uris -> {
                    activityIndicator.showWithMessage(getResources().getString(R.string.generating_pdf_please_wait_01));
                    new PdfConverter().convert(uris, filePath -> emailPdf(reminderSubject, reminderDetails, filePath));
                });

                break;

            case FUEL:
                FillUp fillUpRecord = (FillUp) data;
                String fillUpSubject = fillUpRecord.getTitle();
                StringBuilder fillUpRecordText;
                if (vehicle.getDistanceUnit().name.equalsIgnoreCase("Hours")) {
                    fillUpRecordText = new StringBuilder(getResources().getString(R.string.title_0111) + " " + fillUpRecord.getTitle() + "\n" + getResources().getString(R.string.date_01123) + " " + DateUtility.formatDate("MMM dd, yyyy", fillUpRecord.getFillUpDate()) + "\n" + getResources().getString(R.string.hours_011) + " " + fillUpRecord.getOdometer() + "\n" + vehicle.getFuelUnit().name + ": " + fillUpRecord.getVolume() + "\n" + String.format("%s/%s", vehicle.getCurrencyUnit().symbol, vehicle.getFuelUnit().name) + ": " + fillUpRecord.getRate() + "\n" + getResources().getString(R.string.total_011) + " " + fillUpRecord.getTotalCost() + "\n" + getResources().getString(R.string.notes_0112345) + " " + fillUpRecord.getNotes());
                } else {
                    fillUpRecordText = new StringBuilder(getResources().getString(R.string.title_011567) + " " + fillUpRecord.getTitle() + "\n" + getResources().getString(R.string.date_011) + " " + DateUtility.formatDate("MMM dd, yyyy", fillUpRecord.getFillUpDate()) + "\n" + getResources().getString(R.string.odometer_011) + " " + fillUpRecord.getOdometer() + "\n" + vehicle.getFuelUnit().name + ": " + fillUpRecord.getVolume() + "\n" + String.format("%s/%s", vehicle.getCurrencyUnit().symbol, vehicle.getFuelUnit().name) + ": " + fillUpRecord.getRate() + "\n" + getResources().getString(R.string.total_022) + " " + fillUpRecord.getTotalCost() + "\n" + getResources().getString(R.string.notes_0909) + " " + fillUpRecord.getNotes());
                }
                for (CustomField field : fillUpRecord.getCustomFields()) {
                    fillUpRecordText.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }

                String fillUpRecordDetails = fillUpRecordText.toString();
                getImageUris(fillUpRecord.getAttachments(), uris -> {
                    activityIndicator.showWithMessage(getResources().getString(R.string.generating_pdf_please_wait_01));
                    new PdfConverter().convert(uris, filePath -> emailPdf(fillUpSubject, fillUpRecordDetails, filePath));
                });

                break;
            case INSPECTION:
                InspectionData inspectionRecord = (InspectionData) data;
                List<Attachment> inspectionAttachmentList = new ArrayList<>();
                String inspectionSubject = inspectionRecord.getTitle();
                StringBuilder inspectionRecordText = new StringBuilder();

                for (InspectionFormData formData : inspectionRecord.getInspectionFormData()) {
                    if (!TextUtils.isEmpty(formData.inputType) && !formData.name.equalsIgnoreCase("Status")) {
                        inspectionRecordText.append("\n");
                        inspectionRecordText.append(formData.name).append(": ").append(formData.value);
                    }
                }

                inspectionRecordText.append("\n");
                for (InspectionSectionDetails details : inspectionRecord.getFormJsonData()) {
                    String sectionName = details.sectionName;
                    inspectionRecordText.append("\n").append(sectionName).append("\n");
                    for (InspectionPointArray point : details.pointArray) {
                        inspectionRecordText.append(point.name).append(": ");

                        if (point.getProperWorkingOrder().equalsIgnoreCase("-1")) {
                            inspectionRecordText.append("N/A");
                        } else if (point.getProperWorkingOrder().equalsIgnoreCase("1")) {
                            inspectionRecordText.append(getResources().getString(R.string.yes_0909));
                        } else if (point.getProperWorkingOrder().equalsIgnoreCase("0")) {
                            inspectionRecordText.append("No");
                        } else {
                            inspectionRecordText.append(point.getProperWorkingOrder());
                        }
                        inspectionRecordText.append(" " + getResources().getString(R.string.comments_878) + " ").append(point.comments);

                        inspectionRecordText.append("\n");

                        inspectionAttachmentList.addAll(point.attachments);
                    }
                }
                for (CustomField field : inspectionRecord.getCustomFields()) {
                    inspectionRecordText.append("\n").append(field.getName()).append(": ").append(field.getValue());
                }
                inspectionRecordText.append("\n").append("" + getResources().getString(R.string.general_commentes01122) + " " + inspectionRecord.getGeneralComments()).append("\n").append("" + getResources().getString(R.string.electronic_999) + " " + inspectionRecord.getSignature()).append("\n").append("" + getResources().getString(R.string.status899) + " " + inspectionRecord.getInspectionStatus().getValue());
                // The record-level attachments come after those gathered from the points, in the
                // same order as the JPEG path.
                inspectionAttachmentList.addAll(inspectionRecord.getAttachments());
                String inspectionDetails = inspectionRecordText.toString();
                getImageUris(inspectionAttachmentList, uris -> {
                    activityIndicator.showWithMessage(getResources().getString(R.string.generating_pdf_please_wait_01));
                    new PdfConverter().convert(uris, filePath -> emailPdf(inspectionSubject, inspectionDetails, filePath));
                });

                break;

            default:
                activityIndicator.dismiss();
                break;
        }
    }

    /**
     * Opens a share chooser for several images with the given subject and body text. An empty
     * recipient array leaves the address field for the user to fill. The body is still sent when
     * there are no images.
     */
    private void emailImages(String subject, String text, ArrayList<Uri> imageUris) {

        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                activityIndicator.dismiss();
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                // The stream extra is added only when at least one URI was collected, so a record
                // whose images all failed still sends its text.
                if (imageUris != null && imageUris.size() != 0) {
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                }
                // Wrapping the intent in a chooser lets the user pick the app; if no app can
                // handle it, ActivityNotFoundException is caught and a toast is shown instead.
                try {
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.send_mail_____)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.there_are_no_mail), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The one-second delay runs before the indicator is dismissed and the chooser opens.
        handler.postDelayed(r, 1000);

    }

    /**
     * Shares a single PDF with the given subject and body after a one-second delay on the calling
     * thread's Looper. An empty or null filePath sends the text with no attachment.
     */
    public void emailPdf(String subject, String text, String filePath) {

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                activityIndicator.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    if (!TextUtils.isEmpty(filePath)) {
                        Uri uri;
                        File file = new File(filePath);
                        // The authority is the package name plus ".provider"; it must match the
                        // provider declared in the manifest, or getUriForFile throws
                        // IllegalArgumentException.
                        uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                        // Every activity that can take a PDF share is granted read and write
                        // access to the URI directly. These grants do not depend on the intent
                        // flags set below.
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // setFlags replaces the read-grant flag added just above, leaving only
                    // FLAG_ACTIVITY_NEW_TASK; receivers still have access through the explicit
                    // grantUriPermission calls.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(shareIntent);
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    if (!TextUtils.isEmpty(filePath)) {
                        // Below API 24 a plain file URI is attached directly and no permission
                        // grants are made.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                    }
                    startActivity(shareIntent);
                }
            }
        };
        handler.postDelayed(r, 1000);

    }

    /**
     * Resolves the attachments one after another, never in parallel: each result triggers the
     * request for the next index. The counter lives in a one-element array so the anonymous
     * callback can advance it. A null URI (a failed download) is skipped, so the final list can be
     * shorter than the input. For example, with two attachments: index 0 gives a URI, index 1
     * gives a URI, index 2 is out of range and finishes with both URIs. An empty list finishes at
     * once with an empty list.
     */
    private void getImageUris(List<Attachment> attachments, OnImageUrisCallback callback) {
        ArrayList<Uri> uris = new ArrayList<>();
        int[] index = {0};
        OnImageUriCallback imageUriCallback = new OnImageUriCallback() {
            @Override
            public void onResult(Uri uri, boolean finish) {
                if (uri != null) {
                    uris.add(uri);
                }
                if (finish) {
                    // finish is true only from the out-of-range signal in getImageUri, so the
                    // outer callback runs exactly once, after the last attachment.
                    callback.OnResult(uris);
                } else {
                    int i = ++index[0];
                    getImageUri(i, attachments, this);
                }
            }
        };
        // Starts at index 0. The chain continues from inside the callback, which can run later on
        // Glide's callback after a download.
        getImageUri(index[0], attachments, imageUriCallback);
    }

    /**
     * An index outside the list is the end-of-list signal, reported as a null URI with finish set
     * to true. Otherwise the indicator shows progress using a 1-based position, for example index
     * 2 of 5 shows 3 and 5 around the two labels, before the lookup starts.
     */
    private void getImageUri(int i, List<Attachment> imageList, OnImageUriCallback callback) {
        if ((i >= imageList.size()) || (i < 0)) {
            if (callback != null) {
                callback.onResult(null, true);
            }
            return;
        }
        Attachment attachment = imageList.get(i);
        activityIndicator.showWithMessage(getResources().getString(R.string.attaching_image) + " " + (i + 1) + " " + getResources().getString(R.string.off_01) + " " + imageList.size());
        findImageUri(attachment, callback);
    }

    /**
     * Looks for an existing URI first: the attachment's own URI, then a cloud URI that
     * ImageProvider.isValidUri accepts. A found URI is reported at once with finish false.
     * Otherwise the image is downloaded from the URL that UrlHandler builds from the cloud id with
     * the values 2000 and 1600, cached locally and recorded in ImageProvider.
     */
    private void findImageUri(Attachment image, OnImageUriCallback callback) {
        Uri uri = image.getUri();
        if (uri == null) {
            uri = image.getUri();
            if (uri == null && ImageProvider.isValidUri(image.getCloudUri())) {
                uri = image.getCloudUri();
            }
        }
        if (uri != null) {
            if (callback != null) {
                callback.onResult(uri, false);
            }
            return;
        }
        String url = UrlHandler.getImageUrl(image.getCloudId(), 2000, 1600);
        // Glide loads the image as a Bitmap at its original size into a SimpleTarget, so exactly
        // one of onResourceReady or onLoadFailed continues the chain.
        Glide.with(getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                // The bitmap is re-encoded as JPEG at quality 85 in memory, and those bytes are
                // what gets written to disk.
                resource.compress(Bitmap.CompressFormat.JPEG, 85, bytes);

                // Files go in an "Images" folder under the app's internal files directory, created
                // on first use, and are named by the current time in milliseconds with a ".jpeg"
                // suffix.
                File rootPath = new File(getApplicationContext().getFilesDir(), "Images");
                if (!rootPath.exists()) {
                    rootPath.mkdirs();
                }
                String timeStamp = String.valueOf(DateUtility.getCurrentTimeInMillis());
                final String destFileName = timeStamp + ".jpeg";
                File mFileTemp = new File(rootPath, destFileName);

                try {
                    FileOutputStream fo = new FileOutputStream(mFileTemp);
                    fo.write(bytes.toByteArray());
                    fo.flush();
                    fo.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Uri uri;
                // A local id of -1 is treated as having no local row. If ImageProvider already
                // holds this cloud id, that row gets the new path, is marked SYNCED, and the cloud
                // URI is returned. If not, a new row is inserted for the current user with a
                // rounded timestamp, and the id parsed from the returned content URI is stored on
                // the attachment so later lookups take the update branch.
                if (image.getLocalId() == -1) {
                    if (ImageProvider.isCloudIdExist(image.getCloudId())) {
                        ImageProvider.updateByCloudId(image.getCloudId(), mFileTemp.getPath(), FileStatus.SYNCED);
                        uri = image.getCloudUri();
                    } else {
                        long currentTime = DateUtility.getCurrentTimeInRoundedMillis();
                        uri = ImageProvider.insert(image.getCloudId(), SessionManager.getInstance().getUserId(), mFileTemp.getPath(), FileStatus.SYNCED, currentTime);
                        long id = ContentUris.parseId(uri);
                        image.setLocalId(id);
                    }

                } else {
                    // For an attachment that already has a local row, the row is pointed at the
                    // new file and marked SYNCED, and its local URI is reported.
                    ImageProvider.update(image.getLocalId(), mFileTemp.getPath(), FileStatus.SYNCED);
                    uri = image.getLocalUri();
                }
                if (callback != null) {
                    callback.onResult(uri, false);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (callback != null) {
                    callback.onResult(null, false);
                }
            }
        });
    }
}
