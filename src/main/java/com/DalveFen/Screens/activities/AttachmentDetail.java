package com.DalveFen.Screens.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.AttachmentAdapter;
import com.DalveFen.Screens.adapters.MyCustomPagerAdapter;
import com.DalveFen.Screens.adapters.ZoomablePagerAdapter;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnViewPagerInsideImageViewListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.InspectionPermission;
import com.DalveFen.Screens.models.Permission;
import com.DalveFen.Screens.providers.MyDocumentProvider;
import com.DalveFen.Screens.support.ImageUtility;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Photos and PDF files of a record. The detail screens open it for a result with the record's
 * attachments and get the changed list back.
 * <p>
 * Extras received: "ATTACHMENTS" (list of {@link Attachment}), "PERMISSION" ({@link Permission} of
 * the user on the vehicle), "INSPECTION_PERMISSION" ({@link InspectionPermission}, used instead of
 * PERMISSION for inspections), "CURRENT_POSITION" (attachment shown first), "WILL_IMAGE_ZOOM" (open
 * that attachment full screen, closing it goes back), "MULTIPLE_IMAGE_PERMISSION" (several camera
 * pictures at once), "inspection_gallery_permission" (false: camera pictures only).
 * <p>
 * Extras answered: "ATTACHMENTS" (the new list), "IS_ATTACHMENTS_CHANGED", "DELETED_ATTACHMENT"
 * (the removed attachments), "REPLACE_ATTACHMENT" (the new attachment by the cloud id, or else the
 * local id, of the attachment it replaced).
 * <p>
 * New pictures come from the camera or the gallery through {@link ImageCropper}, which stores them
 * with {@link com.DalveFen.Screens.providers.ImageProvider}; PDF files are attached as picked.
 */
public class AttachmentDetail extends BasicDetailActivity implements View.OnClickListener,
        OnItemClickedListener, OnViewPagerInsideImageViewListener {

    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_STORAGE_PERMISSION = 3;
    private static final String MIME_TYPE_IMAGES = "image/*";
    private static final String MIME_TYPE_PDF = "application/pdf";

    private ArrayList<Attachment> attachments;
    private ArrayList<Attachment> deletedAttachments;
    private HashMap<Long, Attachment> replaceAttachments;
    private boolean isAttachmentsChanged;
    private int currentPosition;
    private boolean willImageZoom;
    private boolean isMultipleImagePermission;
    private boolean isGalleryPermission;
    private boolean canAdd, canEdit, canDelete;
    /**
     * Position of the attachment being replaced by the picture or file being picked, -1 when adding.
     */
    private int replacePosition = -1;
    private String pendingDocumentType;

    private TextView txtRecordTitle, txtNoAttachment;
    private Button btnAddAttachment;
    private ViewPager viewPagerAttachment;
    private RelativeLayout rltZoom;
    private LinearLayoutManager zoomLayoutManager;

    private AttachmentAdapter attachmentAdapter;
    private MyCustomPagerAdapter pagerAdapter;
    private ZoomablePagerAdapter zoomablePagerAdapter;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Picture taken by the camera: crop it, with more camera pictures when several are allowed.
     */
    ActivityResultLauncher<Intent> cameraResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Uri capturedImageUri = Uri.parse(sessionManager.getCapturedImageUri());
                    Intent intent = new Intent(AttachmentDetail.this, ImageCropper.class);
                    if (isMultipleImagePermission && replacePosition == -1) {
                        ArrayList<Uri> uris = new ArrayList<>();
                        uris.add(capturedImageUri);
                        intent.putParcelableArrayListExtra("data_multiple", uris);
                        intent.putExtra("CAMERA_MULTIPLE", true);
                    } else {
                        intent.putExtra("data", capturedImageUri);
                    }
                    this.imageCropperResultLauncher.launch(intent);
                } else {
                    replacePosition = -1;
                }
            });

    /**
     * Picture or file picked from the device: crop a picture, attach a PDF file as it is.
     */
    ActivityResultLauncher<Intent> documentResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null
                        && result.getData().getData() != null) {
                    Uri selectedUri = new MyDocumentProvider().getUri(getApplicationContext(), result.getData().getData());
                    String mimeType = ImageUtility.getMimeType(selectedUri);
                    if (mimeType.equalsIgnoreCase(ImageUtility.MIME_TYPE_IMAGE)) {
                        Intent intent = new Intent(AttachmentDetail.this, ImageCropper.class);
                        intent.putExtra("data", selectedUri);
                        this.imageCropperResultLauncher.launch(intent);
                    } else if (mimeType.equalsIgnoreCase(ImageUtility.MIME_TYPE_PDF)) {
                        addOrReplaceAttachment(selectedUri, Attachment.Type.PDF);
                    } else {
                        replacePosition = -1;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_type), Toast.LENGTH_LONG).show();
                    }
                } else {
                    replacePosition = -1;
                }
            });

    /**
     * Pictures returned by {@link ImageCropper}, already stored in the local images table.
     */
    ActivityResultLauncher<Intent> imageCropperResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    ArrayList<Uri> uris = result.getData().getParcelableArrayListExtra("data_multiple");
                    if (uris == null) {
                        uris = new ArrayList<>();
                        uris.add(result.getData().getData());
                    }
                    for (Uri uri : uris) {
                        addOrReplaceAttachment(uri, Attachment.Type.IMAGE);
                    }
                } else {
                    replacePosition = -1;
                }
            });

    OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (rltZoom.getVisibility() == View.VISIBLE) {
                closeZoom();
            } else {
                saveRecordOnlineOrOffline(getResultIntent());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_detail);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        Permission permission = (Permission) extras.getSerializable("PERMISSION");
        InspectionPermission inspectionPermission = (InspectionPermission) extras.getSerializable("INSPECTION_PERMISSION");
        if (inspectionPermission != null) {
            canAdd = inspectionPermission.getAddPermission() != 0;
            canEdit = inspectionPermission.getEditPermission() != 0;
            canDelete = inspectionPermission.getDeletePermission() != 0;
        } else if (permission != null) {
            canAdd = permission.isCanAdd();
            canEdit = permission.isCanEdit();
            canDelete = permission.isCanDelete();
        }
        willImageZoom = extras.getBoolean("WILL_IMAGE_ZOOM", false);
        isMultipleImagePermission = extras.getBoolean("MULTIPLE_IMAGE_PERMISSION", false);
        isGalleryPermission = extras.getBoolean("inspection_gallery_permission", true);

        if (savedInstanceState == null) {
            attachments = extras.getParcelableArrayList("ATTACHMENTS");
            if (attachments == null) {
                attachments = new ArrayList<>();
            }
            deletedAttachments = new ArrayList<>();
            replaceAttachments = new HashMap<>();
            currentPosition = extras.getInt("CURRENT_POSITION", 0);
        } else {
            attachments = savedInstanceState.getParcelableArrayList("ATTACHMENTS");
            deletedAttachments = savedInstanceState.getParcelableArrayList("DELETED_ATTACHMENT");
            replaceAttachments = (HashMap<Long, Attachment>) savedInstanceState.getSerializable("REPLACE_ATTACHMENT");
            isAttachmentsChanged = savedInstanceState.getBoolean("IS_ATTACHMENTS_CHANGED");
            currentPosition = savedInstanceState.getInt("CURRENT_POSITION");
            replacePosition = savedInstanceState.getInt("KEY_REPLACE_POSITION", -1);
            pendingDocumentType = savedInstanceState.getString("KEY_PENDING_DOCUMENT_TYPE");
        }

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        initTabBar();
        initView();
        setDataOnView();

        if ((savedInstanceState == null) ? willImageZoom : savedInstanceState.getBoolean("KEY_IS_ZOOMED")) {
            openZoom(currentPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView();
    }

    @Override
    public void recordScreenView() {
        super.recordScreenView();
        String screenName = this.getClass().getSimpleName();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("ATTACHMENTS", attachments);
        outState.putParcelableArrayList("DELETED_ATTACHMENT", deletedAttachments);
        outState.putSerializable("REPLACE_ATTACHMENT", replaceAttachments);
        outState.putBoolean("IS_ATTACHMENTS_CHANGED", isAttachmentsChanged);
        if (rltZoom.getVisibility() == View.VISIBLE) {
            currentPosition = zoomLayoutManager.findFirstVisibleItemPosition();
        }
        outState.putInt("CURRENT_POSITION", currentPosition);
        outState.putInt("KEY_REPLACE_POSITION", replacePosition);
        outState.putString("KEY_PENDING_DOCUMENT_TYPE", pendingDocumentType);
        outState.putBoolean("KEY_IS_ZOOMED", rltZoom.getVisibility() == View.VISIBLE);
    }

    @Override
    public void initView() {
        txtRecordTitle = findViewById(R.id.txtRecordTitle);
        ImageButton imgBtnBackToRecordList = findViewById(R.id.imgBtnBackToRecordList);
        viewPagerAttachment = findViewById(R.id.viewPagerAttachment);
        txtNoAttachment = findViewById(R.id.txtNoAttachment);
        RecyclerView recyclerViewAttachment = findViewById(R.id.recyclerViewAttachment);
        btnAddAttachment = findViewById(R.id.btnAddAttachment);
        rltZoom = findViewById(R.id.rltZoom);
        RecyclerView recyclerViewZoom = findViewById(R.id.recyclerViewZoom);
        ImageButton imgBtnCloseZoom = findViewById(R.id.imgBtnCloseZoom);

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(myriadProRegular);
        txtNoAttachment.setTypeface(myriadProRegular);
        btnAddAttachment.setTypeface(myriadProRegular);

        imgBtnBackToRecordList.setOnClickListener(this);
        btnAddAttachment.setOnClickListener(this);
        imgBtnCloseZoom.setOnClickListener(this);

        txtRecordTitle.setText(getResources().getString((canAdd || canEdit || canDelete)
                ? R.string.edit_attachments : R.string.view_attachments));
        btnAddAttachment.setVisibility(canAdd ? View.VISIBLE : View.GONE);

        // Preview of the attachments, a tap shows the attachment full screen
        pagerAdapter = new MyCustomPagerAdapter(this);
        pagerAdapter.setOnImageViewClickListener(this);
        viewPagerAttachment.setAdapter(pagerAdapter);
        viewPagerAttachment.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });

        // Rows to move, replace or delete the attachments
        recyclerViewAttachment.setLayoutManager(new LinearLayoutManager(this));
        attachmentAdapter = new AttachmentAdapter(attachments);
        attachmentAdapter.setListener(this);
        recyclerViewAttachment.setAdapter(attachmentAdapter);

        // Full screen zoomable attachments, one page each
        zoomLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewZoom.setLayoutManager(zoomLayoutManager);
        zoomablePagerAdapter = new ZoomablePagerAdapter(new ArrayList<>());
        recyclerViewZoom.setAdapter(zoomablePagerAdapter);
        new PagerSnapHelper().attachToRecyclerView(recyclerViewZoom);
    }

    @Override
    public void initTabBar() {

    }

    @Override
    public void setDataOnView() {
        attachmentAdapter.notifyDataSetChanged();
        pagerAdapter.updateAttachments(attachments);
        pagerAdapter.notifyDataSetChanged();
        if (currentPosition >= attachments.size()) {
            currentPosition = attachments.size() - 1;
        }
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        viewPagerAttachment.setCurrentItem(currentPosition, false);
        viewPagerAttachment.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
        txtNoAttachment.setVisibility(attachments.isEmpty() ? View.VISIBLE : View.GONE);
        if (rltZoom.getVisibility() == View.VISIBLE) {
            zoomablePagerAdapter.setAttachments(attachments);
            zoomablePagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The attachments are saved with their record by the detail screen that opened this one, online
     * or offline: answer it the changed list.
     */
    @Override
    public void saveRecordOnlineOrOffline(Intent intent) {
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    private Intent getResultIntent() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("ATTACHMENTS", attachments);
        intent.putExtra("IS_ATTACHMENTS_CHANGED", isAttachmentsChanged);
        intent.putParcelableArrayListExtra("DELETED_ATTACHMENT", deletedAttachments);
        intent.putExtra("REPLACE_ATTACHMENT", replaceAttachments);
        return intent;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnBackToRecordList:
                saveRecordOnlineOrOffline(getResultIntent());
                break;
            case R.id.btnAddAttachment:
                addNewAttachment();
                break;
            case R.id.imgBtnCloseZoom:
                closeZoom();
                break;
            default:
                break;
        }
    }

    /*--------Attachment rows-------*/
    @Override
    public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View view) {
        if (position < 0 || position >= attachments.size()) {
            return;
        }
        switch (view.getId()) {
            case R.id.imgAttachment:
                currentPosition = position;
                viewPagerAttachment.setCurrentItem(position, false);
                openZoom(position);
                break;
            case R.id.btnReplaceImage:
                if (canEdit) {
                    replacePosition = position;
                    showTakeImageDialog();
                } else {
                    showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                }
                break;
            case R.id.btnDeleteImage:
                if (canDelete) {
                    showDeleteAttachmentAlert(position);
                } else {
                    showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                }
                break;
            case R.id.imgBtnMoveToUp:
                moveAttachment(position, position - 1);
                break;
            case R.id.imgBtnMoveToDown:
                moveAttachment(position, position + 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {

    }

    @Override
    public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View view) {

    }

    /*--------Preview pager-------*/
    @Override
    public void onItemClick(int position, ArrayList<Attachment> attachments) {
        openZoom(position);
    }

    private void openZoom(int position) {
        if (position < 0 || position >= attachments.size()) {
            return;
        }
        zoomablePagerAdapter.setAttachments(attachments);
        zoomablePagerAdapter.notifyDataSetChanged();
        rltZoom.setVisibility(View.VISIBLE);
        zoomLayoutManager.scrollToPosition(position);
    }

    private void closeZoom() {
        if (willImageZoom) {
            saveRecordOnlineOrOffline(getResultIntent());
        } else {
            rltZoom.setVisibility(View.GONE);
            currentPosition = zoomLayoutManager.findFirstVisibleItemPosition();
            setDataOnView();
        }
    }

    private void moveAttachment(int from, int to) {
        if (!canEdit) {
            showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            return;
        }
        if (to < 0 || to >= attachments.size()) {
            return;
        }
        Collections.swap(attachments, from, to);
        currentPosition = to;
        onAttachmentsChanged();
    }

    private void showDeleteAttachmentAlert(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.delete))
                .setMessage(getResources().getString(R.string.are_u_sure_delete_image))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.delete), (dialog, which) -> {
                    dialog.dismiss();
                    deletedAttachments.add(attachments.remove(position));
                    onAttachmentsChanged();
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void addNewAttachment() {
        if (!canAdd) {
            showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            return;
        }
        replacePosition = -1;
        showTakeImageDialog();
    }

    private void addOrReplaceAttachment(Uri uri, int type) {
        if (uri == null) {
            replacePosition = -1;
            return;
        }
        long localId = (type == Attachment.Type.IMAGE) ? ContentUris.parseId(uri) : -1L;
        Attachment attachment = new Attachment(localId, -1L, attachments.size(), type, FileStatus.TEMP_CREATED);
        attachment.setUri(uri);
        if (replacePosition >= 0 && replacePosition < attachments.size()) {
            Attachment replaced = attachments.set(replacePosition, attachment);
            long replacedId = (replaced.getCloudId() != -1L) ? replaced.getCloudId() : replaced.getLocalId();
            if (replacedId != -1L) {
                replaceAttachments.put(replacedId, attachment);
            }
            currentPosition = replacePosition;
        } else {
            attachments.add(attachment);
            currentPosition = attachments.size() - 1;
        }
        replacePosition = -1;
        onAttachmentsChanged();
    }

    private void onAttachmentsChanged() {
        for (int i = 0; i < attachments.size(); i++) {
            attachments.get(i).setPosition(i);
        }
        isAttachmentsChanged = true;
        setDataOnView();
    }

    /*--------Camera, gallery and files-------*/
    private void showTakeImageDialog() {
        Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_image);
            wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialog.setCancelable(false);
        Button btnCamera = dialog.findViewById(R.id.camera);
        Button btnGallery = dialog.findViewById(R.id.gallery);
        Button btnUploadFile = dialog.findViewById(R.id.uploadFile);
        Button btnCancel = dialog.findViewById(R.id.cancel);
        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        btnCamera.setTypeface(myriadProRegular);
        btnGallery.setTypeface(myriadProRegular);
        btnUploadFile.setTypeface(myriadProRegular);
        btnCancel.setTypeface(myriadProRegular);
        btnGallery.setVisibility(isGalleryPermission ? View.VISIBLE : View.GONE);
        btnUploadFile.setVisibility(isGalleryPermission ? View.VISIBLE : View.GONE);

        btnCamera.setOnClickListener(v -> {
            dialog.dismiss();
            takePicture();
        });
        btnGallery.setOnClickListener(v -> {
            dialog.dismiss();
            pickDocument(MIME_TYPE_IMAGES);
        });
        btnUploadFile.setOnClickListener(v -> {
            dialog.dismiss();
            pickDocument(MIME_TYPE_PDF);
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            replacePosition = -1;
        });
        dialog.show();
        if (window != null) {
            window.setAttributes(wlp);
        }
    }

    private void takePicture() {
        if (!Utility.checkCameraHardware(getApplicationContext())) {
            replacePosition = -1;
            Toast.makeText(this, getResources().getString(R.string.camera_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } else {
                openCamera();
            }
        } else {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (hasPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_PERMISSION);
            } else {
                openCamera();
            }
        }
    }

    private void openCamera() {
        try {
            Uri photoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider",
                        Utility.createImageFile(sessionManager));
            } else {
                photoUri = Uri.fromFile(Utility.createImageFile(sessionManager));
            }
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraResultLauncher.launch(intentCamera);
        } catch (IOException e) {
            replacePosition = -1;
            Toast.makeText(this, getResources().getString(R.string.fail_to_open_camera), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void pickDocument(String mimeType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (hasPermissions(permissions)) {
                pendingDocumentType = mimeType;
                ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE_PERMISSION);
                return;
            }
        }
        openDocumentPicker(mimeType);
    }

    private void openDocumentPicker(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        documentResultLauncher.launch(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            isGranted = isGranted && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == REQUEST_CAMERA_PERMISSION || requestCode == REQUEST_STORAGE_PERMISSION) {
            if (!isGranted) {
                replacePosition = -1;
                Toast.makeText(this, getResources().getString(R.string.permission_not_granted), Toast.LENGTH_SHORT).show();
            } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
                openCamera();
            } else {
                openDocumentPicker(pendingDocumentType);
            }
        }
    }
}
