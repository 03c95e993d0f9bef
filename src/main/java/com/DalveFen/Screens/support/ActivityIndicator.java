/*
 * Shows a modal, non-cancelable progress dialog with a frame-animated indicator, a message with
 * three trailing dots that turn red one at a time, and an optional horizontal sync bar.
 * showWithMessage inflates the layout only while the class's own isShowing flag is false, then
 * restarts the dot animation on every call. dismissWithMessage sets up a timed chain on the same
 * Handler: after the delay a result icon and message replace the animation, and one second later
 * dismiss runs. Because all three runnables share this Handler, the entry points remove pending
 * callbacks before posting new ones.
 */
package com.DalveFen.Screens.support;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.activities.Garage;

public class ActivityIndicator extends Dialog {

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * dialog.
     */
    private final Handler handler = new Handler();
    /**
     * Set only by the single-argument constructor, so with the themed constructor it stays null
     * and the Garage check in showWithMessage is false.
     */
    private Context context;
    private ImageView imgProgressIndicator;
    private AnimationDrawable frameAnimation;
    private TextView txtProgressMessage;
    private int dismissedMessage;
    private int resourceId;
    private boolean isShowing;
    private ProgressBar progressHorizontalSync;
    private RelativeLayout rltSync;
    private SessionManager sessionManager;
    private SpannableStringBuilder spannable1;
    private String message;

    public ActivityIndicator(Context context, int theme) {
        super(context, theme);
    }

    public ActivityIndicator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs inside the first super.show(), so sessionManager is set before showWithMessage
        // reads it.
        sessionManager = SessionManager.getInstance();
    }

    @Override
    public void show() {
        showWithMessage(getContext().getString(R.string.msg_please_wait), true);
    }

    @Override
    public void dismiss() {
        // Removes only the dot loop; a pending stop or dismiss runnable still fires. Throwables
        // are caught so a dismiss on a detached window is logged instead of crashing.
        try {
            handler.removeCallbacks(runnableShowDot);
            if (isShowing) {
                super.dismiss();
                isShowing = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void showWithMessage(int message) {
        showWithMessage(getContext().getString(message), true);
    }

    public void showWithMessage(String message) {
        showWithMessage(message, true);
    }

    public void showWithMessage(String message, boolean showDot) {
        try {
            this.message = message;
            // Views are looked up only on the first show; later calls reuse them and only change
            // the text and animation.
            if (!isShowing) {
                super.show();
                Window window = getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                setContentView(R.layout.dialog_default_progress);
                setCancelable(false);
                txtProgressMessage = findViewById(R.id.txtProgressMessage);
                final TextView txtSyncMessage = findViewById(R.id.txtSyncMessage);
                txtSyncMessage.setTypeface(Utility.getMyriadProRegular(BaseApplication.applicationContext));
                imgProgressIndicator = findViewById(R.id.imgProgressIndicator);
                rltSync = findViewById(R.id.rltSync);
                progressHorizontalSync = findViewById(R.id.progressHorizontalSync);
                progressHorizontalSync.setIndeterminate(false);
                // The sync section appears only on a first-time load and only when the dialog was
                // built with a Garage context through the single-argument constructor.
                if (sessionManager.isFirstTimeLoad() && context instanceof Garage) {
                    rltSync.setVisibility(View.VISIBLE);
                } else {
                    rltSync.setVisibility(View.GONE);
                }

            }

            // Clears any earlier dot loop or pending dismiss chain so that showing again cancels a
            // scheduled dismissWithMessage.
            handler.removeCallbacks(runnableShowDot);
            handler.removeCallbacks(runnableStopProgressIndicator);
            handler.removeCallbacks(runnableDismissDialog);

            if (showDot) {
                // The dots are added to the text but colored transparent so the text width stays
                // fixed while they animate; for "Please wait" (11 chars) the span covers offsets
                // 11 to 14.
                spannable1 = new SpannableStringBuilder(this.message + "...");
                spannable1.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), this.message.length(),
                        this.message.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtProgressMessage.setText(spannable1, TextView.BufferType.SPANNABLE);
                handler.postDelayed(runnableShowDot, 500);
            } else {
                txtProgressMessage.setText(this.message);
            }
            imgProgressIndicator.setImageDrawable(null);
            // setImageDrawable(null) clears any result icon left by the stop runnable before the
            // animation drawable is restored as the background.
            imgProgressIndicator.setBackgroundResource(R.drawable.progres_bar_indicator);
            frameAnimation = (AnimationDrawable) imgProgressIndicator.getBackground();
            frameAnimation.start();
            isShowing = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void dismissWithMessage(int message) {
        dismissWithMessage(message, 1000);
    }

    public void dismissWithMessage(int message, long delay) {
        dismissWithMessage(message, delay, R.drawable.ic_ok_tick);
    }

    /**
     * Stores the message resource and icon, which are read when the runnable fires, so a second
     * call before then makes both runs use the latest values. The dialog closes about duration +
     * 1000 ms after this call.
     */
    public void dismissWithMessage(int message, long duration, int drawable) {
        this.dismissedMessage = message;
        this.resourceId = drawable;
        handler.postDelayed(runnableStopProgressIndicator, duration);
    }

    private final Runnable runnableStopProgressIndicator = new Runnable() {

        @Override
        public void run() {
            try {
                if (frameAnimation != null) {
                    frameAnimation.stop();
                }
                imgProgressIndicator.setBackground(null);
                handler.removeCallbacks(runnableShowDot);
                imgProgressIndicator.setImageResource(resourceId);
                // Calls the int overload, so dismissedMessage is used as a string resource id.
                txtProgressMessage.setText(dismissedMessage);
                handler.postDelayed(runnableDismissDialog, 1000);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    private final Runnable runnableDismissDialog = new Runnable() {

        @Override
        public void run() {
            dismiss();
        }
    };

    private final Runnable runnableShowDot = new Runnable() {
        // Kept in the runnable field, so the count carries over from one show to the next instead
        // of restarting at zero.
        int count = 0;

        @Override
        public void run() {
            // For counts 1 to 3 a red span is added over the first count dots; at 4 a transparent
            // span is added over all three and the count wraps, so count++ makes the next run
            // start from 1. Spans pile up on spannable1 until it is rebuilt by showWithMessage.
            if (count <= 3) {
                spannable1.setSpan(new ForegroundColorSpan(Color.RED), message.length(), message.length() + count,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtProgressMessage.setText(spannable1, TextView.BufferType.SPANNABLE);
            } else {
                spannable1.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), message.length(), message.length() + 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                count = 0;
            }
            txtProgressMessage.setText(spannable1, TextView.BufferType.SPANNABLE);
            count++;
            handler.postDelayed(this, 600);
        }
    };

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * The null check matters because the bar exists only after the first show; the GONE then
     * VISIBLE toggle makes the bar visible before each progress update.
     */
    public void setProgressHorizontalSync(int sync) {
        if (progressHorizontalSync != null) {
            progressHorizontalSync.setVisibility(View.GONE);
            progressHorizontalSync.setVisibility(View.VISIBLE);
            progressHorizontalSync.setProgress(sync);
        }
    }

    /**
     * rltSync is assigned together with the bar, so checking the bar is enough; this also stops
     * the dot animation.
     */
    public void goneVisibility() {
        if (progressHorizontalSync != null) {
            rltSync.setVisibility(View.GONE);
            progressHorizontalSync.setProgress(0);
            handler.removeCallbacks(runnableShowDot);
        }

    }

    public void goneV() {
        if (rltSync != null)
            rltSync.setVisibility(View.GONE);

    }

    /**
     * Shows the sync section again with its progress reset to 0.
     */
    public void onVisibility() {
        if (progressHorizontalSync != null) {
            rltSync.setVisibility(View.VISIBLE);
            progressHorizontalSync.setProgress(0);
        }
    }

    public void setMaxProgress(int max) {
        if (progressHorizontalSync != null) {
            progressHorizontalSync.setMax(max);
        }
    }
}
