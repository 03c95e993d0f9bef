package com.DalveFen.Screens.activities;

import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.DalveFen.Screens.BaseActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.LoginType;
import com.DalveFen.Screens.enums.TouchIdStatus;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.FingerprintHandler;
import com.DalveFen.Screens.models.TouchIdDetails;
import com.DalveFen.Screens.securities.SecurityUtil;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;
import com.DalveFen.Screens.support.Validator;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fingerprint sign-in, opened once the user has accepted its terms (CustomWebViewTouchActivity).
 * The first time, the user enters the email and password and touches the sensor; after a successful
 * sign-in they are kept as {@link TouchIdDetails} (password as md5), so later a touch alone signs in.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class TouchScreen extends BaseActivity implements View.OnClickListener, OnRequestListener {

    private FirebaseAnalytics mFirebaseAnalytics;
    private FingerprintManager fingerprintManager;
    private TextView txtTouchMessage;
    private EditText edTxtEmail;
    private EditText edTxtPassword;
    /** The kept sign-in details; null until a fingerprint sign-in has been accepted. */
    private TouchIdDetails touchIdDetails;
    private String email;
    private String passwordMd5;
    private FingerprintHandler fingerprintHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_screen);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        touchIdDetails = readTouchIdDetails();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView();
        startListening();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fingerprintHandler != null) {
            fingerprintHandler.stopAuth();
            fingerprintHandler = null;
        }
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
        txtTouchMessage = findViewById(R.id.txtTouchMessage);
        edTxtEmail = findViewById(R.id.edTxtEmail);
        edTxtPassword = findViewById(R.id.edTxtPassword);

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        txtTitle.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));
        txtTouchMessage.setTypeface(myriadProRegular);
        edTxtEmail.setTypeface(myriadProRegular);
        edTxtPassword.setTypeface(myriadProRegular);
        imgBack.setOnClickListener(this);
        showCredentials();
    }

    /** The email and password fields are shown until fingerprint sign-in details have been accepted. */
    private void showCredentials() {
        boolean accepted = touchIdDetails != null && touchIdDetails.touchIdAcceptedStatus == TouchIdStatus.ACCEPTED;
        edTxtEmail.setVisibility(accepted ? View.GONE : View.VISIBLE);
        edTxtPassword.setVisibility(accepted ? View.GONE : View.VISIBLE);
        if (accepted) {
            txtTouchMessage.setText(getString(R.string.touch_sign_in_as, touchIdDetails.email));
        } else {
            if (touchIdDetails != null && edTxtEmail.getText().length() == 0) {
                edTxtEmail.setText(touchIdDetails.email);
            }
            txtTouchMessage.setText(R.string.touch_enter_credentials);
        }
    }

    /** Waits for a finger, if the device has a sensor with an enrolled fingerprint. */
    private void startListening() {
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            txtTouchMessage.setText(R.string.touch_no_sensor);
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            txtTouchMessage.setText(R.string.touch_no_fingerprint);
        } else {
            fingerprintHandler = new FingerprintHandler(this, authenticationCallback);
            fingerprintHandler.startAuth(fingerprintManager, null);
        }
    }

    private final FingerprintManager.AuthenticationCallback authenticationCallback = new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                txtTouchMessage.setText(errString);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            txtTouchMessage.setText(helpString);
        }

        @Override
        public void onAuthenticationFailed() {
            txtTouchMessage.setText(R.string.touch_not_recognised);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            signIn();
        }
    };

    /** Signs in with the kept details, or with the fields when there are none. */
    private void signIn() {
        if (edTxtEmail.getVisibility() == View.VISIBLE) {
            email = edTxtEmail.getText().toString().trim();
            String password = edTxtPassword.getText().toString();
            if (email.isEmpty() || !Validator.isValidEmail(email)) {
                edTxtEmail.setError(getString(R.string.please_enter_a_vallid_email));
                startListening();
                return;
            } else if (password.isEmpty()) {
                edTxtPassword.setError(getString(R.string.login_enter_password));
                startListening();
                return;
            }
            passwordMd5 = SecurityUtil.md5Encrypt(password);
        } else {
            email = touchIdDetails.email;
            passwordMd5 = touchIdDetails.password;
        }
        hideSoftKeyboard(this);
        activityIndicator.showWithMessage(R.string.msg_please_wait);
        Map<String, String> params = new HashMap<>();
        params.put("login_type", LoginType.TOUCH_LOGIN.name());
        params.put("email", email);
        params.put("password", passwordMd5);
        params.put("device_id", sessionManager.getDeviceId());
        params.put("lang", sessionManager.getDefaultLanguage());
        RequestMaker.getInstance().postRequest(UrlHandler.CMD_GET_USER_LOGIN, RequestMaker.ResponseType.JSON, null, params, null, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onPreRequest(String requestName) {

    }

    @Override
    public void onResponse(String requestName, String response, Map<String, Object> requestData) {
        activityIndicator.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("status_code") == 200) {
                keepTouchIdDetails(TouchIdStatus.ACCEPTED);
                LoginAndSignUp.startSession(this, jsonObject);
            } else {
                // the kept details no longer sign in: ask for the email and password again
                keepTouchIdDetails(TouchIdStatus.REJECTED);
                showCredentials();
                showAlertMessage(jsonObject.optString("title", getString(R.string.alert)), jsonObject.getString("message"));
                startListening();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showAlertMessage(R.string.alert, R.string.network_error_message_default);
        }
    }

    @Override
    public void onError(String requestName, Exception ex, Map<String, Object> requestData) {
        activityIndicator.dismiss();
        showAlertMessage(R.string.network_error, R.string.network_error_message_default);
        startListening();
    }

    /** Keeps the details of the last fingerprint sign-in; the password only when it was accepted. */
    private void keepTouchIdDetails(TouchIdStatus status) {
        touchIdDetails = new TouchIdDetails(LoginType.TOUCH_LOGIN, status, email, status == TouchIdStatus.ACCEPTED ? passwordMd5 : "");
        sessionManager.setTouchIdDetails(touchIdDetails.getDictonaryValue());
    }

    /** @return the kept fingerprint sign-in details, or null */
    private TouchIdDetails readTouchIdDetails() {
        String json = sessionManager.getTouchIdDetails();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            return new TouchIdDetails(LoginType.valueOf(jsonObject.getString("loginType")),
                    TouchIdStatus.getValueOf(jsonObject.getString("touchIdAcceptedStatus")),
                    jsonObject.getString("email"), jsonObject.getString("password"));
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
