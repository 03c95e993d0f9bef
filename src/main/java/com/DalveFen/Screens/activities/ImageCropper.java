/*
 * Shows one picked image, or a strip of several, in a crop view where the user can crop, rotate
 * and confirm, and returns the result to the caller. Incoming URIs come from intent extras, and
 * each image is copied to a cache file, decoded off the main thread within 2000x3400 bounds, and
 * posted back to the UI. The confirmed bitmap is written as JPEG under the app's Images directory
 * and registered with ImageProvider before its URI is returned. Shared state is croppedBitmap, the
 * working image, plus selectedPosition and uriArrayList, which tie the shown image to its slot
 * when several images are passed in.
 */
package com.DalveFen.Screens.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.MultipleImageAdapter;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.providers.ImageProvider;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.ImageUtility;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.DalveFen.Screens.customs.CropImageView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

/**
 * Implements OnItemClickedListener so the thumbnail adapter can report taps back through
 * onRecyclerItemRowClicked.
 */
public class ImageCropper extends AppCompatActivity implements OnItemClickedListener {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Bundle keys under which the aspect ratio fields are saved and restored across recreation.
     */
    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    /**
     * A value of 1 for both X and Y gives a square 1:1 ratio.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 1;
    private static final int ROTATE_NINETY_DEGREES = 90;
    /**
     * Static, so all instances share one worker thread; loads run one at a time in the order they
     * are submitted.
     */
    private final static  ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so decoded bitmaps are applied to views on the UI thread.
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
    private CropImageView cropImageView;
    /**
     * Working bitmap that load, crop and rotate each replace; done() writes it out, and a null
     * here makes done() return RESULT_CANCELED.
     */
    private Bitmap croppedBitmap;
    private ProgressBar progressBar;
    private RelativeLayout rltControls1, rltControls2;
    /**
     * Stays null in single-image mode; finish_crop, done and onCreate use a non-null list to
     * switch to multiple mode.
     */
    private ArrayList<Uri> uriArrayList = null;
    /**
     * Index into uriArrayList of the image on screen; its default of 0 matches the first entry
     * that onCreate loads.
     */
    private int selectedPosition;
    private RecyclerView.LayoutManager layoutManager;
    private MultipleImageAdapter adapter;
    private LinearLayoutManager horizontalLayout;
    private ImageView imgAddCamera;
    /**
     * Read from the CAMERA_MULTIPLE extra; together with the list size it decides in newItemAdded
     * whether more captures are offered.
     */
    private boolean cameraRequest;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two ratio integers are persisted; bitmaps and the URI list are not stored here.
        outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
        outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys are the ones written by onSaveInstanceState, so a recreated activity gets
        // back the same ratio values.
        mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
        mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_cropper);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        rltControls1 = (RelativeLayout) findViewById(R.id.rltControls1);
        rltControls2 = (RelativeLayout) findViewById(R.id.rltControls2);
        imgAddCamera = (ImageView) findViewById(R.id.imgAddCamera);
        // Both control bars stay hidden until a bitmap finishes loading; the load callback then
        // shows rltControls1.
        rltControls1.setVisibility(View.GONE);
        rltControls2.setVisibility(View.GONE);
        Intent intent;
        Bundle bundle;
        Uri intentUri = null;

        Button btnDone = (Button) findViewById(R.id.btnDone);
        Button btnCrop = (Button) findViewById(R.id.btnCrop);
        Button btnFinishCrop = (Button) findViewById(R.id.btnFinishCrop);
        Button btnRotate = (Button) findViewById(R.id.btnRotate);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerviewMultiple);
        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        btnDone.setTypeface(myriadProRegular);
        btnCrop.setTypeface(myriadProRegular);
        btnFinishCrop.setTypeface(myriadProRegular);
        btnRotate.setTypeface(myriadProRegular);
        btnCancel.setTypeface(myriadProRegular);


        // Without extras nothing is looked up or loaded, and the screen stays with its controls
        // hidden.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            cropImageView = (CropImageView) findViewById(R.id.imgCropper);
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            try {
                // "data" may hold a Uri or an Intent; if it is an Intent, this cast throws and the
                // catch below reads the Uri from the Intent instead.
                intentUri = (Uri) bundle.get("data");
                if (intentUri == null) {
                    // When no single Uri is given, the image list comes from "data_multiple", and
                    // its first entry becomes the first image shown.
                    uriArrayList = (ArrayList<Uri>) bundle.get("data_multiple");
                    if (bundle.containsKey("CAMERA_MULTIPLE")) {
                        cameraRequest = (Boolean) bundle.get("CAMERA_MULTIPLE");
                    }
                    intentUri = uriArrayList.get(0);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Fallback for an Intent stored under "data": its getData() URI is used, and
                // intentUri stays null if the Intent is absent.
                intent = (Intent) bundle.get("data");
                if (intent != null) {
                    intentUri = intent.getData();
                }
            }

            // Each incoming path is registered with ImageProvider as TEMP_CREATED, and the list is
            // rewritten in place with the returned URIs; intentUri was taken before this, so the
            // first load still uses the original entry.
            if (uriArrayList != null) {
                int index = 0;
                for (Uri uri2 : uriArrayList) {
                    Uri newUri = ImageProvider.insert(-1, SessionManager.getInstance().getUserId(), ((Uri) uri2).getPath(), FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis());
                    uriArrayList.set(index, newUri);
                    index++;
                }
                // This vertical manager is replaced at the end of this block, so the strip ends up
                // horizontal.
                layoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);

                adapter = new MultipleImageAdapter(uriArrayList);
                adapter.setCameraRequest(cameraRequest);
                adapter.setOnItemClickListener(this);
                recyclerView.setAdapter(adapter);

                horizontalLayout
                        = new LinearLayoutManager(
                        ImageCropper.this,
                        LinearLayoutManager.HORIZONTAL,
                        false);

                recyclerView.setLayoutManager(horizontalLayout);
            }
            // Starts the first decode; the crop controls appear only once it succeeds.
            loadImageInBackground(intentUri);

        }

    }

    /**
     * Called after a camera capture appends an image: when cameraRequest is set and the list holds
     * four or more items, for example after the fourth capture (4 > 3), the adapter's camera slot
     * is disabled and imgAddCamera is shown; otherwise the reverse.
     */
    public void newItemAdded() {
       if (uriArrayList.size()>3 && cameraRequest){
           adapter.disableCamera(true);
           adapter.notifyDataSetChanged();
           imgAddCamera.setVisibility(View.VISIBLE);
       }else{
           adapter.disableCamera(false);
           adapter.notifyDataSetChanged();
           imgAddCamera.setVisibility(View.GONE);
       }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view on every resume, not only on first creation.
        recordScreenView();
    }

    /**
     * Sends a SCREEN_VIEW analytics event named after the activity's simple class name.
     */
    private void recordScreenView() {
        // [START set_current_screen]
        String screenName = this.getClass().getSimpleName();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        // [END set_current_screen]
    }

    /**
     * Enters crop mode: the overlay becomes visible and the second control bar replaces the first.
     */
    public void crop_click(View view) {
        cropImageView.setOverlayVisibility(View.VISIBLE);
        rltControls1.setVisibility(View.GONE);
        rltControls2.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the working bitmap with the overlay's crop and shows it. In multiple mode the crop
     * is also saved and swapped into the list at once, so it persists when another thumbnail is
     * picked; in single mode it stays in memory until done().
     */
    public void finish_crop(View view) {
        try {

            croppedBitmap = cropImageView.getCroppedImage();
            cropImageView.setOverlayVisibility(View.INVISIBLE);
            cropImageView.setImageBitmap(croppedBitmap);
            rltControls1.setVisibility(View.VISIBLE);
            rltControls2.setVisibility(View.GONE);

            if (uriArrayList != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // JPEG quality 85 is used both here and in done().
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes);

                File mediaStorageDir = new File(getFilesDir(), "Images");
                File mediaFile; // file name from the current time to avoid duplicates
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                // The file name is the current time in milliseconds plus ".jpeg".
                String mImageName = DateUtility.getCurrentTimeInMillis() + ".jpeg";
                mediaFile = new File(mediaStorageDir, mImageName);
                try {
                    FileOutputStream fo = new FileOutputStream(mediaFile);
                    fo.write(bytes.toByteArray());
                    fo.flush();
                    fo.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The saved file's path is registered as TEMP_CREATED, and the returned URI
                // replaces the selected slot.
                Uri finalUri = ImageProvider.insert(-1, SessionManager.getInstance().getUserId(), mediaFile.getPath(), FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis());
                uriArrayList.set(selectedPosition, finalUri);
                adapter.notifyDataSetChanged();
            }

        } catch (Throwable e) {
            // All throwables are caught here; only an OutOfMemoryError gets a stack trace, and the
            // others pass silently.
            if (e instanceof OutOfMemoryError) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each tap turns the image 90 degrees, so four taps bring it back to the start. croppedBitmap
     * is refreshed so that done() saves the rotated image; in multiple mode the list entry changes
     * only on finish_crop or done.
     */
    public void rotate(View view) {
        try {
            cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
            croppedBitmap = cropImageView.getImageBitmap();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves crop mode without touching croppedBitmap, so the image shown before crop_click
     * remains the working one.
     */
    public void cancel(View view) {
        try {
            cropImageView.setOverlayVisibility(View.INVISIBLE);
            rltControls1.setVisibility(View.VISIBLE);
            rltControls2.setVisibility(View.GONE);

        } catch (Throwable e) {
            if (e instanceof OutOfMemoryError) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the working bitmap to a new JPEG, registers it, and finishes. Multiple mode returns
     * the whole list under "data_multiple" with only the selected slot replaced; single mode
     * returns the URI as the intent data. With no bitmap it finishes with RESULT_CANCELED and a
     * message extra.
     */
    public void done(View view) {
        SessionManager sessionManager = SessionManager.getInstance();

        if (croppedBitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes);

            File mediaStorageDir = new File(getFilesDir(), "Images");
            File mediaFile; // file name from the current time to avoid duplicates
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            String mImageName = DateUtility.getCurrentTimeInMillis() + ".jpeg";
            mediaFile = new File(mediaStorageDir, mImageName);

            try {
                FileOutputStream fo = new FileOutputStream(mediaFile);
                fo.write(bytes.toByteArray());
                fo.flush();
                fo.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Reuses the same session user id and TEMP_CREATED status as the other registrations
            // in this activity.
            Uri finalUri = ImageProvider.insert(-1, sessionManager.getUserId(), mediaFile.getPath(), FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis());
            Intent intent = new Intent();
            if (uriArrayList != null) {
                uriArrayList.set(selectedPosition, finalUri);
                intent.putParcelableArrayListExtra("data_multiple", uriArrayList);
            } else {
                intent.setData(finalUri);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("message", "Fail to write data.");
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Shows the spinner, then on the worker thread copies the URI's stream into a cache file,
     * because decodeBitmap works from a file path for both EXIF and decoding. A null result
     * finishes the activity as cancelled, including when a thumbnail is switched in multiple mode.
     */
    private void loadImageInBackground(Uri imageUri) {
        progressBar.setVisibility(View.VISIBLE);
        executors.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream input = getContentResolver().openInputStream(imageUri);
                    // Temporary copies go in the cache directory with the prefix "userFile" and
                    // are marked for deletion when the process exits.
                    File file = File.createTempFile("userFile", ".jpeg", getCacheDir());
                    file.deleteOnExit();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    if (input != null) {
                        // The whole stream is read into memory in one piece before it is written.
                        outputStream.write(IOUtils.toByteArray(input));
                    }
                    outputStream.close();
                    String imagePath = file.getPath();
                    bitmap = decodeBitmap(imagePath);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed so the main-thread Runnable can capture the result.
                final Bitmap finalBitmap = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalBitmap != null) {
                            rltControls1.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            croppedBitmap = finalBitmap;
                            cropImageView.setImageBitmap(croppedBitmap);
                            // Every load resets the crop frame to a 1:1 ratio and hides the
                            // overlay until crop_click.
                            cropImageView.setAspectRatio(1, 1);
                            cropImageView.setOverlayVisibility(View.INVISIBLE);
                        } else {
                            Intent intent1 = new Intent();
                            intent1.putExtra("message", "Fail to write data.");
                            setResult(Activity.RESULT_CANCELED, intent1);
                            finish();
                        }
                    }
                });
            }
        });

    }

    /**
     * Decodes a file to exact target bounds: a bounds pass, a sampled decode, an exact
     * createScaledBitmap, EXIF rotation, then sharpening. For example, a 4000x3000 file gives
     * widthRatio 0.5 and heightRatio about 1.13, so the ratio is 0.5 and the result is 2000x1500.
     * A null path returns null, and an IOException or OOM is caught, leaving the result null.
     */
    public Bitmap decodeAndCompressImage(String filePath) {
        if (filePath == null) {
            return null;
        }

        Bitmap scaledBitmap = null;
        try {
            ExifInterface ei = new ExifInterface(filePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeFile(filePath, options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;
            float maxHeight = 3400.0f;
            float maxWidth = 2000.0f;

            // The image is scaled down only if one side exceeds its limit, and the smaller ratio
            // keeps the aspect ratio.
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                float widthRatio = maxWidth / actualWidth;
                float heightRatio = maxHeight / actualHeight;
                float ratio = Math.min(widthRatio, heightRatio);
                actualWidth = Math.round(ratio * actualWidth);
                actualHeight = Math.round(ratio * actualHeight);
            }

            // Sampling shrinks the memory used by the real decode; createScaledBitmap then brings
            // the result to the exact computed size.
            options.inSampleSize = ImageUtility.calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            // ARGB_8888 matches the U8_4 element that applySharpeningFilter passes to
            // RenderScript.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
            scaledBitmap = Bitmap.createScaledBitmap(bmp, actualWidth, actualHeight, true);
            // The sampled intermediate is freed once the scaled copy exists.
            bmp.recycle();

            //image orientation
            scaledBitmap = rotateBitmap(scaledBitmap, orientation);

            //adding a sharpening filter on the image.
            scaledBitmap = applySharpeningFilter(scaledBitmap);

        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Only the three rotation orientations produce a new bitmap, and any other value returns the
     * input unchanged. When a rotation is made, the input is recycled in finally, even if
     * createBitmap throws, so callers must use only the returned bitmap.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                return bitmap;
        }
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } finally {
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
    }


    /**
     * Decoder used by loadImageInBackground. It subsamples the file, and when EXIF says the image
     * is rotated, it stretches the result to the computed target size and rotates it. Other
     * orientations return the sampled decode as is, without exact scaling. A null path returns
     * null.
     */
    public Bitmap decodeBitmap(String filepath) {
        if (filepath != null) {
            int orientation = 0;
            try {
                ExifInterface ei = new ExifInterface(filepath);
                // A missing tag yields ORIENTATION_UNDEFINED, and an EXIF read failure leaves 0;
                // neither matches a rotation case below.
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            } catch (IOException e) {
                e.printStackTrace();
            }
            BitmapFactory.Options options;
            Bitmap bitmap;
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This bounds-only pass returns null, so bitmap stays null if the real decode below
            // fails.
            bitmap = BitmapFactory.decodeFile(filepath, options);

            float actualHeight = options.outHeight;
            float actualWidth = options.outWidth;
            float maxHeight = 3400.0f;
            float maxWidth = 2000.0f;

            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                float ratio = Math.min(maxWidth / actualWidth, maxHeight / actualHeight);
                // Truncates where decodeAndCompressImage rounds, so a fractional target such as
                // 1499.7 becomes 1499.
                actualWidth = (int) (actualWidth * ratio);
                actualHeight = (int) (ratio * actualHeight);
            }
            options.inSampleSize = ImageUtility.calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            options.inDither = true;
            // A 16 KiB scratch buffer for the decoder.
            options.inTempStorage = new byte[16 * 1024];
            options.inPreferQualityOverSpeed = true;
            try {
                // After this decode, options.outWidth and outHeight hold the sampled bitmap's
                // size, and the ratios below use them.
                bitmap = BitmapFactory.decodeFile(filepath, options);


            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }

            // Normal, undefined and flip orientations return here, with no canvas copy.
            if (orientation != ExifInterface.ORIENTATION_ROTATE_90 && orientation != ExifInterface.ORIENTATION_ROTATE_180 && orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                return bitmap;
            }

            try {
                // The canvas has the exact target size. The decoded bitmap is centred on it and
                // scaled about the centre by target/decoded; for example, a 1000x750 decode into
                // 2000x1500 gives ratios of 2 and fills the canvas.
                Bitmap scaledBitmap = Bitmap.createBitmap((int) actualWidth, (int) actualHeight, Bitmap.Config.ARGB_8888);
                float ratioX = actualWidth / (float) options.outWidth;
                float ratioY = actualHeight / (float) options.outHeight;
                float middleX = actualWidth / 2.0f;
                float middleY = actualHeight / 2.0f;

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

                Canvas canvas = new Canvas(scaledBitmap);
                canvas.setMatrix(scaleMatrix);
                canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

                // The sampled source is freed after drawing, and only scaledBitmap is carried
                // forward.
                bitmap.recycle();
                Matrix matrix = new Matrix();
                // If a rotation runs out of memory, scaledBitmap keeps its unrotated value and is
                // returned as is.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        try {
                            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                        } catch (Throwable e) {
                            if (e instanceof OutOfMemoryError) {
                                Logger.e(TAG, "Memory Full 2");
                            }
                        }
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        try {
                            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                        } catch (Throwable e) {
                            if (e instanceof OutOfMemoryError) {
                                Logger.e(TAG, "Memory Full 2");
                            }
                        }
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        try {
                            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                        } catch (Throwable e) {
                            if (e instanceof OutOfMemoryError) {
                                Logger.e(TAG, "Memory Full 3");
                            }
                        }
                        break;
                }
                return scaledBitmap;

            } catch (Throwable e) {
                if (e instanceof OutOfMemoryError) {
                    Logger.e(TAG, "Memory Full 0");
                }
                return null;
            }
        }
        return null;
    }

    @Override
    public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View view) {

    }

    /**
     * Reloads only when a different thumbnail is tapped. A crop or rotation that was not saved
     * through finish_crop is dropped when the new image loads, and selectedPosition is updated
     * after the load is queued.
     */
    @Override
    public void onRecyclerItemRowClicked(RecyclerView view, int position) {
        if (selectedPosition!= position){
        loadImageInBackground(uriArrayList.get(position));}
        adapter.notifyDataSetChanged();
        selectedPosition=position;
    }

    @Override
    public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View view) {

    }

    /**
     * Finishes with RESULT_CANCELED and an intent without extras.
     */
    public void emptyUri() {
        Intent intent1 = new Intent();
        setResult(Activity.RESULT_CANCELED, intent1);
        finish();
    }


    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. On success, the captured image's path from the session
     * is registered, appended, selected and loaded, and the camera controls are re-evaluated; this
     * path uses uriArrayList, so it expects multiple mode.
     */
    ActivityResultLauncher<Intent> cameraResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Uri newUri = ImageProvider.insert(-1, SessionManager.getInstance().getUserId(), Uri.parse(SessionManager.getInstance().getCapturedImageUri()).getPath(),
                                FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis());
                        uriArrayList.add(newUri);
                        selectedPosition = uriArrayList.size() - 1;
                        loadImageInBackground(newUri);
                        newItemAdded();
                    }
                }
            });

    /**
     * View-argument overload, in the form used for layout onClick handlers. On API 23 and above
     * the output URI is a content URI from the FileProvider authority; below that it is a plain
     * file URI. An IOException from creating the file shows a toast instead.
     */
    public void openCamera(View view) {
        try {
            Uri capturedImageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                capturedImageUri = FileProvider.getUriForFile(this,
                        "com.DalveFen.Screens.provider",
                        Utility.createImageFile(SessionManager.getInstance()));
            } else {
                capturedImageUri = Uri.fromFile(Utility.createImageFile(SessionManager.getInstance()));
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
            cameraResultLauncher.launch(intent);

        } catch (IOException e) {
            Toast.makeText(this, getResources().getString(R.string.fail_to_open_camera), Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }

    }

    /**
     * Same flow as the View overload, for calls made from code.
     */
    public void openCamera() {
        try {
            Uri capturedImageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                capturedImageUri = FileProvider.getUriForFile(this,
                        "com.DalveFen.Screens.provider",
                        Utility.createImageFile(SessionManager.getInstance()));
            } else {
                capturedImageUri = Uri.fromFile(Utility.createImageFile(SessionManager.getInstance()));
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
            cameraResultLauncher.launch(intent);

        } catch (IOException e) {
            Toast.makeText(this, getResources().getString(R.string.fail_to_open_camera), Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }

    }

    /**
     * Runs a 3x3 convolution that sharpens the image and copies the output back into the same
     * bitmap, which is then returned. The kernel's weights add up to 1 (5 minus four 1s), so an
     * even area keeps its level: a pixel of 100 among neighbours of 100 gives 500 - 400 = 100. If
     * an exception occurs, the bitmap is returned without the filter.
     */
    private Bitmap applySharpeningFilter(Bitmap bitmap) {
        try {
            // Create a RenderScript context
            RenderScript rs = RenderScript.create(this);

            // Create an Allocation from the source image
            Allocation allocIn = Allocation.createFromBitmap(rs, bitmap);

            // Create an Allocation for the output image
            Allocation allocOut = Allocation.createTyped(rs, allocIn.getType());

            // Create a ScriptIntrinsicConvolve3x3 intrinsic
            ScriptIntrinsicConvolve3x3 sharpenScript = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));

            // Set the sharpening kernel
            float[] sharpenKernel = {
                    0.0f, -1.0f, 0.0f,
                    -1.0f, 5.0f, -1.0f,
                    0.0f, -1.0f, 0.0f
            };
            // Edges get stronger because the centre pixel counts five times and each of its four
            // direct neighbours is subtracted once.
            sharpenScript.setCoefficients(sharpenKernel);

            // Set the input allocation
            sharpenScript.setInput(allocIn);

            // Run the sharpening filter on the source image
            sharpenScript.forEach(allocOut);

            // Copy the result back to the input bitmap
            allocOut.copyTo(bitmap);

            // Destroy the RenderScript resources
            rs.destroy();
            // The allocations are released after the output has been copied into the bitmap.
            allocIn.destroy();
            allocOut.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
