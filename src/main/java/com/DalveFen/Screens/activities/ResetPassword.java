/*
 * Lets a user ask for a password reset email. The screen checks the typed address, posts a
 * forgetPassword request with the session token, device id, email and language through the shared
 * RequestMaker, and shows a busy indicator until a response or error arrives. onResponse parses
 * the JSON reply and shows the server message in a dialog for status 200, or in a non-cancelable
 * dialog that clears the field for status 4001. Focus changes on the email field swap its icon and
 * text colours.
 */
package com.DalveFen.Screens.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.DalveFen.Screens.support.Validator;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the RequestMaker listener in onCreate, so the reply to its own
 * forgetPassword post comes back to onResponse and onError.
 */
public class ResetPassword extends BaseActivity implements View.OnClickListener, OnRequestListener, View.OnFocusChangeListener {

    private TextView txtResetPasswordLabel;
    private TextView txtResetPasswordMessage;
    private Button btnLogin;
    private ActivityIndicator activityIndicator;
    private ProgressBar progressBar1;
    private EditText edTxtEmail;
    private RequestMaker requestMaker;
    private SessionManager sessionManager;
    private ImageView imgEmailIcon;
    /**
     * A single builder reused for the 4001 dialog; each such response sets its message and button
     * again before create.
     */
    private AlertDialog.Builder builder;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        builder = new AlertDialog.Builder(this);
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        // Set before initView, so a request started from this screen already has its listener in
        // place.
        requestMaker.setRequestListener(ResetPassword.this);
        activityIndicator = new ActivityIndicator(ResetPassword.this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView();
    }

    @Override
    public void initTabBar() {

    }

    @Override
    public void recordScreenView() {
        String screenName = getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void initView() {
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        txtResetPasswordLabel = (TextView) findViewById(R.id.txtResetPasswordLabel);
        txtResetPasswordMessage = (TextView) findViewById(R.id.txtResetPasswordMessage);
        edTxtEmail = (EditText) findViewById(R.id.edTxtEmail);
        imgEmailIcon = (ImageView) findViewById(R.id.imgEmailIcon);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        Typeface myriadProRegular = Utility.getMyriadProRegular(this.getApplicationContext());
        txtResetPasswordLabel.setTypeface(Utility.getMyriadSemiBold(this.getApplicationContext()));
        btnLogin.setTypeface(Utility.getMyriadSemiBold(this.getApplicationContext()));
        txtResetPasswordMessage.setTypeface(myriadProRegular);
        edTxtEmail.setTypeface(myriadProRegular);

        imgBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        edTxtEmail.setOnFocusChangeListener(this);
        // Html.fromHtml turns the br and font tags into a line break and coloured text for the
        // contact line.
        String message = "Please enter the email linked with your account and then click the \"Reset Password\" button." +
                " if you don't see the reset password email within a few minutes, be sure to check your SPAM/JUNK folders." +
                " If you still have trouble, please contact us at<br><font color='#CD2D2D'>support@helpdesk.example</font>";
        txtResetPasswordMessage.setText(Html.fromHtml(message));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            getOnBackPressedDispatcher().onBackPressed();
            finish();
        } else if (id == R.id.btnLogin) {
            if (edTxtEmail.getText().toString().isEmpty()) {
                edTxtEmail.setError(getResources().getString(R.string.email_c));
            } else if (!Validator.isValidEmail(edTxtEmail.getText().toString())) {
                edTxtEmail.setError(getResources().getString(R.string.please_enter_a_vallid_email));
            } else {
                callResetService(edTxtEmail.getText().toString().trim());
            }
        }
    }

    @Override
    public void onPreRequest(String requestName) {

    }


    @Override
    public void onResponse(String requestName, String response, Map<String, Object> requestData) {
        activityIndicator.dismiss();
        if (requestName.equalsIgnoreCase("forgetPassword")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int statusCode = jsonObject.getInt("status_code");
                String message = jsonObject.getString("message");
                if (statusCode == 200) {
                    showAlertMessage(getResources().getString(R.string.alert), message);

                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    if (jsonArray.length() > 0) {
                        JSONObject selJsonObject = jsonArray.getJSONObject(0);
                    }
                } else if (statusCode == 4001) {
                    builder.setMessage(jsonObject.getString("message"))
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    edTxtEmail.getText().clear();
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String requestName, Exception ex, Map<String, Object> requestData) {
        activityIndicator.dismiss();
    }

    /**
     * The request name forgetPassword must match the name checked in onResponse. The indicator
     * stays up until onResponse or onError dismisses it.
     */
    private void callResetService(String email) {
        activityIndicator.showWithMessage(R.string.msg_please_wait);
        String token = sessionManager.getOAuthToken(false);
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("device_id", sessionManager.getDeviceId());
        map.put("email", email);
        map.put("lang", sessionManager.getDefaultLanguage());
        requestMaker.postRequest("forgetPassword", RequestMaker.ResponseType.JSON, null, map, null);

    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        if (edTxtEmail.hasFocus()) {
            imgEmailIcon.setImageResource(R.drawable.ic_email);
            edTxtEmail.setHintTextColor(0xFFCD332C);
            edTxtEmail.setTextColor(0xFFCD332C);
        } else {
            imgEmailIcon.setImageResource(R.drawable.ic_email_dark);
            edTxtEmail.setHintTextColor(0xFF4A4A4A);
            edTxtEmail.setTextColor(Color.parseColor("#222222"));
        }
    }
}
