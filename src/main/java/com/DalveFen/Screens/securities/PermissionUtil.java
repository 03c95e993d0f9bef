package com.DalveFen.Screens.securities;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.DalveFen.Screens.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Tells the user about runtime permissions with a Snackbar anchored to the given view
 * (the activity's content view when none is given).
 */
public class PermissionUtil {

    private final Activity activity;
    private final View view;

    public PermissionUtil(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Shows the message in an indefinite Snackbar with an OK action that dismisses it.
     */
    public void showSnackBarWithAction(String message) {
        View anchor = view != null ? view : activity.findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        snackbar.setAction(activity.getResources().getString(R.string.ok), view1 -> snackbar.dismiss());
        snackbar.setActionTextColor(-5417171);
        snackbar.show();
    }
}
