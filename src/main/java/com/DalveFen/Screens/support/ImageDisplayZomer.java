/*
 * Loads an attachment's image into a zoomable SubsamplingScaleImageView. Loading goes through
 * Glide, first from a URI on the attachment; if there is none or that load fails, it downloads
 * from a server URL built from the cloud id. A downloaded bitmap is re-encoded as a JPEG in the
 * app's private Images folder, and its path is recorded through ImageProvider. One shared instance
 * keeps a weak, synchronized map from each view to the hash-code string of the attachment last
 * bound to it. setImage writes that entry before starting a load, and every bitmap callback checks
 * it so a late result never lands on a view that now shows another attachment.
 */
package com.DalveFen.Screens.support;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.providers.ImageProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageDisplayZomer {

    /**
     * Created eagerly; the private constructor below means getInstance is the only way to reach
     * it, so every caller shares one view map.
     */
    private static final ImageDisplayZomer instance = new ImageDisplayZomer();
    /**
     * Weak keys let a view be garbage collected without removing its entry. The synchronized
     * wrapper makes each single get or put atomic, but not a check followed by a put.
     */
    private final Map<SubsamplingScaleImageView, String> imageViewMap = Collections.synchronizedMap(
            new WeakHashMap<SubsamplingScaleImageView, String>());

    public static ImageDisplayZomer getInstance() {
        return instance;
    }

    private ImageDisplayZomer() {

    }

    /**
     * Display a image with placeholder view
     *
     * @param context   {@link Context} context of the view
     * @param detail    {@link Attachment} Hold the file information and type
     * @param detail1   {@link Attachment} Holds the original file information
     * @param imageView {@link SubsamplingScaleImageView} on which the image is to be set
     * @param type      {@link RecordType} used to pick the placeholder
     */
    public void displayImage(final Context context, final Attachment detail, final Attachment detail1,
                             SubsamplingScaleImageView imageView, final RecordType type) {
        // Passes a null progress bar; every later use of the progress bar checks for null first.
        displayImage(context, detail, detail1, imageView, null, type);
    }

    public void displayImage(final Context context, final Attachment detail, final Attachment detail1,
                             SubsamplingScaleImageView imageView, final ProgressBar progressBar, final RecordType type) {
        // With no attachment the view just gets the placeholder; its map entry is left as it was.
        if (detail == null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            imageView.setImage(ImageSource.resource(getPlaceholderResource(type)));
        } else {
            // Display an image
            setImage(context, detail, detail1, imageView, type, progressBar);
        }
    }

    private void setImage(final Context context, final Attachment detail, final Attachment originalDetail,
                          final SubsamplingScaleImageView imageView, final RecordType type, final ProgressBar progressBar) {

        // Returns true only if the view was last bound to a different attachment. In that case the
        // old image is swapped for the placeholder at once, so it does not show while the new one
        // loads. On a view's first use there is no entry, the check is false and the view is left
        // alone.
        if (isImageViewReuse("" + detail.hashCode(), imageView)) {
            imageView.setImage(ImageSource.resource(getPlaceholderResource(type)));
        }

        // This must come after the reuse check. Putting the new id first would make the check
        // compare the id with itself and always return false.
        imageViewMap.put(imageView, "" + detail.hashCode());

        // The first non-null URI wins, tried in the order getUri, local URI, cloud URI.
        Uri imageUri = detail.getUri();
        if (imageUri == null) {
            imageUri = detail.getLocalUri();
            if (imageUri == null) {
                imageUri = detail.getCloudUri();
            }
        }

        // The bar is hidden here and is never passed to loadFromServer, so it stays hidden during
        // a server download too.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // Type 0 is loaded as a bitmap and type 1 gets the fixed PDF image. Any other value leaves
        // the view unchanged apart from the placeholder reset above.
        if (detail.getType() == 0) {
            if (imageUri != null) {
                // SimpleTarget sized SIZE_ORIGINAL asks for the full-size bitmap and is not tied
                // to the view. The image only reaches the view through onResourceReady below.
                Glide.with(context).load(imageUri)
                        .asBitmap()
                        .placeholder(getPlaceholderResource(type))
                        .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {

                            @Override
                            public void onResourceReady(Bitmap resource,
                                                        GlideAnimation<? super Bitmap> glideAnimation) {
                                // This drops stale results. Suppose the view was bound to
                                // attachment A, hash "123", and then rebound to B, "456", before A
                                // finished loading. The map now holds "456", the reuse check is
                                // true, and A's bitmap is ignored.
                                if (!isImageViewReuse("" + detail.hashCode(), imageView)) {
                                    imageView.setImage(ImageSource.bitmap(resource));
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // Any failure of the local load falls back to a server download
                                // for the same attachment.
                                loadFromServer(context, detail, originalDetail, imageView, type);
                            }
                        });
            } else {
                // No URI of any kind was found, so the server is tried directly.
                loadFromServer(context, detail, originalDetail, imageView, type);
            }
        } else if (detail.getType() == 1) {
            imageView.setImage(ImageSource.resource(R.drawable.place_holder_pdf));
        }
    }

    /**
     * Get the image from the web when a cached image is not found and store it locally
     *
     * @param detail    {@link Attachment} Hold the file information and type
     * @param imageView {@link SubsamplingScaleImageView} on which the image is to be set
     */
    private void loadFromServer(final Context context, final Attachment detail, final Attachment originalDetail,
                                final SubsamplingScaleImageView imageView, final RecordType type) {

        // Passes the attachment's cloud id and the fixed values 2000 and 1600 to UrlHandler to
        // build the download address.
        String imageUrl = UrlHandler.getImageUrl(detail.getCloudId(), 2000, 1600);
        Glide.with(context).load(imageUrl)
                .asBitmap()
                .placeholder(getPlaceholderResource(type))
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        // Only the view update depends on the reuse check. The file save and the
                        // database update below run even when the view has since been rebound.
                        if (!isImageViewReuse("" + detail.hashCode(), imageView)) {
                            imageView.setImage(ImageSource.bitmap(resource));
                        }

                        // Save image to local drive
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // Re-encodes the bitmap in memory as JPEG at quality
                        // ImageUtility.IMAGE_COMPRESSION, which is 85.
                        resource.compress(Bitmap.CompressFormat.JPEG, ImageUtility.IMAGE_COMPRESSION, bytes);

                        // Image folder and file creation
                        File folder = new File(context.getFilesDir(), "Images");
                        // Creates the Images folder under internal storage on first use; the
                        // result of mkdirs is not checked.
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // The name comes from the current time in milliseconds, so each download
                        // of the same attachment writes a separate file.
                        String fileName = DateUtility.getCurrentTimeInMillis() + ".jpeg";

                        File file = new File(folder, fileName);

                        // Errors in writing are only printed. The database is still updated with
                        // this file's path afterwards.
                        try {
                            FileOutputStream fo = new FileOutputStream(file);
                            fo.write(bytes.toByteArray());
                            fo.flush();
                            fo.close();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // Update local image
                        if (detail.getLocalId() == -1) {
                            if (ImageProvider.isCloudIdExist(detail.getCloudId())) {
                                ImageProvider.updateByCloudId(detail.getCloudId(),
                                        file.getPath(), FileStatus.SYNCED);
                            } else {
                                Uri localUri = ImageProvider.insert(detail.getCloudId(),
                                        SessionManager.getInstance().getUserId(), file.getPath(),
                                        FileStatus.SYNCED, DateUtility.getCurrentTimeInRoundedMillis());

                                // The new row id is the last segment of the returned content URI.
                                // It is copied to both attachment objects, so a later download for
                                // either takes the update-by-id branch.
                                long localId = ContentUris.parseId(localUri);
                                detail.setLocalId(localId);
                                if (originalDetail != null) {
                                    originalDetail.setLocalId(localId);
                                }
                            }
                        } else {
                            // An existing local id is updated in place with the new path and the
                            // SYNCED status.
                            ImageProvider.update(detail.getLocalId(),
                                    file.getPath(), FileStatus.SYNCED);
                        }
                    }
                });
    }

    /**
     * Method to identify the {@link SubsamplingScaleImageView} is reused or not
     *
     * @param id        Get the detail ID
     * @param imageView {@link SubsamplingScaleImageView} on which the image is to be set
     * @return true if the {@link SubsamplingScaleImageView} reuse is exist
     */
    private boolean isImageViewReuse(String id, SubsamplingScaleImageView imageView) {
        // A missing entry, whether the view was never bound or was collected, counts as not
        // reused.
        String urlOld = imageViewMap.get(imageView);
        return urlOld != null && !urlOld.equals(id);
    }

    /**
     * Getting the type of place holder to be shown before image to display
     *
     * @return drawable resource id of the place holder
     */
    private int getPlaceholderResource(RecordType recordType) {
        // Only VEHICLE returns directly; every other listed case breaks to the same resource
        // below, so all record types get the same placeholder. A null recordType throws
        // NullPointerException at the switch.
        switch (recordType) {
            case VEHICLE:
                return R.drawable.placeholder_vehicle_normal;
            case SERVICE:
                break;
            case FUEL:
                break;
            case REMINDER:
                break;
            case GLOVBOX:
                break;
            case NOTES:
                break;
        }
        return R.drawable.placeholder_vehicle_normal;
    }
}
