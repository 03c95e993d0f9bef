package com.DalveFen.Screens.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Settings of the account, opened from the drawers: delete the account (with its password) and log out.
 */
public class AppSetting extends BaseActivity implements View.OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView();
    }

    @Override
    public void recordScreenView() {
        String screenName = getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void initTabBar() {

    }

    @Override
    public void initView() {
        ImageView imgBack = findViewById(R.id.imgBack);
        TextView txtTitle = findViewById(R.id.txtTitle);
        TextView txtDeleteAccount = findViewById(R.id.txtDeleteAccount);
        TextView txtLogout = findViewById(R.id.txtLogout);

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        txtTitle.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));
        txtDeleteAccount.setTypeface(myriadProRegular);
        txtLogout.setTypeface(myriadProRegular);

        imgBack.setOnClickListener(this);
        txtDeleteAccount.setOnClickListener(this);
        txtLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.txtDeleteAccount) {
            confirmDeleteAccount();
        } else if (id == R.id.txtLogout) {
            new AlertDialog.Builder(this).setTitle(R.string.alert).setMessage(R.string.logout_msz)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        logOutFromServer();
                    })
                    .setNegativeButton(R.string.txt_cancel, (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    /** Asks for the password of the account, then deletes the account on the server. */
    private void confirmDeleteAccount() {
        EditText edTxtPassword = new EditText(this);
        edTxtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edTxtPassword.setHint(R.string.login_password);
        new AlertDialog.Builder(this).setTitle(R.string.setting_delete_account).setMessage(R.string.setting_delete_account_message)
                .setView(edTxtPassword)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    String password = edTxtPassword.getText().toString();
                    dialog.dismiss();
                    if (password.isEmpty()) {
                        Toast.makeText(getApplicationContext(), R.string.login_enter_password, Toast.LENGTH_SHORT).show();
                    } else {
                        deleteAccountFromServer(password);
                    }
                })
                .setNegativeButton(R.string.txt_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
