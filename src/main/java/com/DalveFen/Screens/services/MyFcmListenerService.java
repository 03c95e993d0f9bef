/*
 * Receives Firebase Cloud Messaging data messages, parses the JSON string under the "payload" key,
 * and acts on its notification_type: it triggers a sync refresh, shows a system notification,
 * calls the registered inspection-template listener, or does nothing. Messages whose device_id
 * equals this device's id are not dispatched, but the launcher badge is still updated from the
 * badge field for every message. Notifications pass from sendNotification, which may block while
 * fetching an image, to createNotification, which builds an intent to the splash screen and posts
 * it under the static NOTIFICATION_ID, incremented for each post. New FCM tokens are stored in
 * SessionManager.
 */
package com.DalveFen.Screens.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.activities.SplashActivity;
import com.DalveFen.Screens.interfaces.OnInspectionTemplateListener;
import com.DalveFen.Screens.interfaces.OnNotificationListener;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.sync.SyncUtils;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    public static List<OnNotificationListener> notificationListeners = new ArrayList<>();
    /**
     * Shared across all deliveries: each posted notification takes the current value and
     * increments it, so posts get distinct ids and do not replace each other, and the value also
     * becomes part of the intent action.
     */
    public static int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "Dalvefen";
    /**
     * Static counter passed to setNumber on each notification; it is read and then incremented, so
     * the first notification carries 0.
     */
    private static int numMessages = 0;
    /**
     * Holds a single listener, not a list, so a later addInspectionTemplateListener call replaces
     * the earlier one.
     */
    private static OnInspectionTemplateListener onInspectionTemplateListener;
    private final String TAG = getClass().getSimpleName();
    private static final SessionManager sessionManager = SessionManager.getInstance();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.e(TAG, "From: " + remoteMessage.getFrom());
        JSONObject extraData = new JSONObject();
        Logger.d(TAG, "Message data payload: " + remoteMessage.getData().size());
        // These defaults hold when there is no data or parsing fails: an empty type matches no
        // branch below, badge "0" clears the launcher badge, and isSecure stays true.
        String notificationType = "", title = "", message = "", imageUrl = "", identifier = "", senderDeviceId = "", badge = "0";
        int templateId = -1;
        boolean isSecure = true;
        if (remoteMessage.getData().size() > 0) {
            String payload = remoteMessage.getData().get("payload");
            try {
                // notification_type, title and message are read with getString, so if any is
                // missing the JSONException jumps to the catch and every field read after it keeps
                // its default; the optional fields are read only when present.
                JSONObject data = new JSONObject(payload);
                notificationType = data.getString("notification_type");
                title = data.getString("title");
                message = data.getString("message");
                if (data.has("inspection_template_id")) {
                    templateId = data.getInt("inspection_template_id");
                }

                if (data.has("badge")) {
                    badge = data.optString("badge", "0");
                }

                if (data.has("image_url")) {
                    imageUrl = data.optString("image_url");
                }
                if (data.has("is_secured_notification")) {
                    isSecure = data.getBoolean("is_secured_notification");
                }

                if (data.has("identifier")) {
                    identifier = data.getString("identifier");
                }
                if (data.has("device_id")) {
                    senderDeviceId = data.optString("device_id", "");
                }
                if (data.has("extra_data")) {
                    extraData = data.getJSONObject("extra_data");
                }
                // Runs only if parsing got this far; the identifier is copied into the extra data
                // so the launched screen can read it back under "type".
                extraData.put("type", identifier);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // A message whose device_id matches this device's own id is not dispatched; when device_id
        // is absent, senderDeviceId stays empty and that empty string is what gets compared.
        if (!(TextUtils.equals(senderDeviceId, SessionManager.getInstance().getDeviceId()))) {
            if (notificationType.equalsIgnoreCase("SYNC")) {
                SyncUtils.TriggerRefresh();
            } else if (notificationType.equalsIgnoreCase("DEFAULT")) {
                // Channels exist only from Android O; calling createNotificationChannel again with
                // the same id does not create a second channel, so repeating it for each message
                // is allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createChannel();
                }
                // The identifier is passed as the notificationType parameter and decides which
                // extra data the intent carries.
                sendNotification(badge, title, message, imageUrl, identifier, isSecure, extraData);
            } else if (notificationType.equalsIgnoreCase("INFORMATIVE")) {
                // informative notifications are not shown
            } else if (notificationType.equalsIgnoreCase("INSPECTION_TEMPLATE")) {
                updateTemplate(title, message, templateId);
            }
        }
        // Runs for every message, including ones from this device: badge "3" sets the launcher
        // badge to 3, while "0" or a negative value clears it.
        int templateCount = Integer.parseInt(badge);
        if (templateCount > 0)
            BadgeUtils.setBadge(this, templateCount);
        else
            BadgeUtils.clearBadge(this);
    }

    private void updateTemplate(String title, String message, int templateId) {
        if (onInspectionTemplateListener != null) {
            onInspectionTemplateListener.updateTemplate(title, message, templateId);
        }
    }

    /**
     * Called from onMessageReceived on the messaging service's worker thread, so the blocking
     * Glide get() below runs there. A missing URL, the literal text "null", or a failed or
     * interrupted load all fall back to a text-only notification.
     */
    private void sendNotification(String badge, String title, String message, String imageUrl, String notificationType, boolean isSecure, JSONObject extraData) {
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equalsIgnoreCase("null")) {
            try {
                // Blocks until the image has been fetched and decoded into a 720x400 target, and
                // only then builds the notification.
                Bitmap bitmap = Glide.with(getApplicationContext())
                        .load(imageUrl)
                        .asBitmap()
                        .into(720, 400)
                        .get();
                createNotification(badge, title, message, bitmap, notificationType, isSecure, extraData);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                createNotification(badge, title, message, null, notificationType, isSecure, extraData);
            }
        } else {
            createNotification(badge, title, message, null, notificationType, isSecure, extraData);
        }
    }

    /**
     * Showing notification with text only or with image
     */
    private void createNotification(String badge, String title, String message, Bitmap bitmap, String notificationType, boolean isSecure, JSONObject extraData) {
        Logger.e(TAG, "Notification created: " + message);
        Intent pushNotification = getActivity(notificationType);
        // Only the REMINDER, INSPECTION and WORK_ORDER identifiers pass the extra data JSON, as a
        // string under KEY_EXTRA_DATA, to the launched screen.
        if (extraData != null && notificationType.equalsIgnoreCase("REMINDER")) {
            pushNotification.putExtra("KEY_EXTRA_DATA", extraData.toString());
        } else if (extraData != null && notificationType.equalsIgnoreCase("INSPECTION")) {
            pushNotification.putExtra("KEY_EXTRA_DATA", extraData.toString());
        } else if (extraData != null && notificationType.equalsIgnoreCase("WORK_ORDER")) {
            pushNotification.putExtra("KEY_EXTRA_DATA", extraData.toString());
        }
        pushNotification.putExtra("IS_SECURE_NOTIFICATION", isSecure);
        pushNotification.putExtra("IS_FROM_NOTIFICATION", true);
        // Clears the existing task, so tapping the notification starts fresh at the splash screen.
        pushNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Appending the notification id makes each intent's action distinct. PendingIntent
        // matching ignores extras, so without a distinct action a later notification could reuse
        // an earlier PendingIntent along with its older extras. For example, with id 4 the action
        // is the package name followed by 4.
        pushNotification.setAction(getApplicationContext().getPackageName() + NOTIFICATION_ID);
        PendingIntent resultPendingIntent;
        // From Android S a PendingIntent must declare its mutability, so FLAG_MUTABLE is given
        // there; older versions use FLAG_ONE_SHOT, which lets the intent fire only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = PendingIntent.getActivity(this, 0, pushNotification, PendingIntent.FLAG_MUTABLE);
        } else {
            resultPendingIntent = PendingIntent.getActivity(this, 0, pushNotification, PendingIntent.FLAG_ONE_SHOT);
        }
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setColor(0xff669934);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setTicker(message);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Parses the badge the same way as onMessageReceived and sets any nonzero count here,
        // though the setNumber call below replaces it.
        int templateCount = Integer.parseInt(badge);
        if (templateCount != 0)
            notificationBuilder.setNumber(templateCount);
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            notificationBuilder.setStyle(bigPictureStyle);
        }
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(sound);
        // This setNumber overrides the badge count set above with numMessages, read before it is
        // incremented.
        notificationBuilder.setContentIntent(resultPendingIntent).setNumber(numMessages++);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // Post-increment: this post uses the current id, and the next post gets that id plus one.
        notificationManagerCompat.notify(NOTIFICATION_ID++, notificationBuilder.build());
    }

    /**
     * Every notification opens SplashActivity, which receives the flags and extras that
     * createNotification sets on this intent.
     */
    public Intent getActivity(String activity) {
        return new Intent(getApplicationContext(), SplashActivity.class);
    }

    public static void addInspectionTemplateListener(OnInspectionTemplateListener listener) {
        onInspectionTemplateListener = listener;
    }

    /**
     * Recreates the list if the public field has been set to null; the same listener can be added
     * more than once.
     */
    public static void addNotificationListener(OnNotificationListener listener) {
        if (notificationListeners == null)
            notificationListeners = new ArrayList<>();
        notificationListeners.add(listener);
    }

    public static void removeNotificationListener(OnNotificationListener listener) {
        if (notificationListeners != null)
            notificationListeners.remove(listener);
    }

    /**
     * Importance LOW is passed to the system, and the name users see is the same string as the
     * channel id.
     */
    private void createChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_ID,
                NotificationManager.IMPORTANCE_LOW
        );

        notificationManager.createNotificationChannel(mChannel);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        sendRegistrationToServer(s);
        storeRegIdInPref(s);
    }

    private void sendRegistrationToServer(String token) {
        Logger.d(TAG, "Refreshed token: " + token);
    }

    private void storeRegIdInPref(String token) {
        SessionManager.getInstance().setDeviceToken(token);
    }

    private int getNotificationIcon() {
        return R.drawable.ic_notification_white;
    }
}
