package com.DalveFen.Screens.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.DalveFen.Screens.BaseActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.DemoPagerAdapter;
import com.DalveFen.Screens.enums.LoginAndSignupState;
import com.DalveFen.Screens.enums.LoginType;
import com.DalveFen.Screens.enums.UserType;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.DemoPage;
import com.DalveFen.Screens.securities.SecurityUtil;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;
import com.DalveFen.Screens.support.Validator;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in and sign-up screen (command {@code userLogin}), with the onboarding pages above the form.
 * A successful answer starts the session and opens the garage.
 */
public class LoginAndSignUp extends BaseActivity implements View.OnClickListener, OnRequestListener {

    private LoginAndSignupState state = LoginAndSignupState.LOGIN;
    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView txtFormTitle;
    private LinearLayout lnrUserCategory;
    private LinearLayout lnrCredentials;
    private EditText edTxtName;
    private EditText edTxtEmail;
    private EditText edTxtPassword;
    private EditText edTxtConfirmPassword;
    private Button btnLoginOrSignUp;
    private TextView txtForgotPassword;
    private TextView txtFingerprintLogin;
    private TextView txtSwitchMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_and_sign_up);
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
        ViewPager viewPagerDemo = findViewById(R.id.viewPagerDemo);
        txtFormTitle = findViewById(R.id.txtFormTitle);
        lnrUserCategory = findViewById(R.id.lnrUserCategory);
        lnrCredentials = findViewById(R.id.lnrCredentials);
        Button btnPersonal = findViewById(R.id.btnPersonal);
        Button btnFleetManager = findViewById(R.id.btnFleetManager);
        Button btnFleetDriver = findViewById(R.id.btnFleetDriver);
        edTxtName = findViewById(R.id.edTxtName);
        edTxtEmail = findViewById(R.id.edTxtEmail);
        edTxtPassword = findViewById(R.id.edTxtPassword);
        edTxtConfirmPassword = findViewById(R.id.edTxtConfirmPassword);
        btnLoginOrSignUp = findViewById(R.id.btnLoginOrSignUp);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        txtFingerprintLogin = findViewById(R.id.txtFingerprintLogin);
        txtSwitchMode = findViewById(R.id.txtSwitchMode);

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        Typeface myriadSemiBold = Utility.getMyriadSemiBold(getApplicationContext());
        txtFormTitle.setTypeface(myriadSemiBold);
        btnLoginOrSignUp.setTypeface(myriadSemiBold);
        btnPersonal.setTypeface(myriadProRegular);
        btnFleetManager.setTypeface(myriadProRegular);
        btnFleetDriver.setTypeface(myriadProRegular);
        edTxtName.setTypeface(myriadProRegular);
        edTxtEmail.setTypeface(myriadProRegular);
        edTxtPassword.setTypeface(myriadProRegular);
        edTxtConfirmPassword.setTypeface(myriadProRegular);
        txtForgotPassword.setTypeface(myriadProRegular);
        txtFingerprintLogin.setTypeface(myriadProRegular);
        txtSwitchMode.setTypeface(myriadProRegular);

        List<DemoPage> demoPages = new ArrayList<>();
        demoPages.add(new DemoPage(getString(R.string.login_demo_garage_heading), getString(R.string.login_demo_garage_first), "", "", R.drawable.ic_garage));
        demoPages.add(new DemoPage(getString(R.string.login_demo_records_heading), getString(R.string.login_demo_records_first),
                getString(R.string.login_demo_records_second), getString(R.string.login_demo_records_third), R.drawable.ic_service));
        demoPages.add(new DemoPage(getString(R.string.login_demo_reminders_heading), getString(R.string.login_demo_reminders_first),
                getString(R.string.login_demo_reminders_second), getString(R.string.login_demo_reminders_third), R.drawable.ic_reminder));
        viewPagerDemo.setAdapter(new DemoPagerAdapter(this, demoPages));

        btnPersonal.setOnClickListener(this);
        btnFleetManager.setOnClickListener(this);
        btnFleetDriver.setOnClickListener(this);
        btnLoginOrSignUp.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
        txtFingerprintLogin.setOnClickListener(this);
        txtSwitchMode.setOnClickListener(this);
        showState(LoginAndSignupState.LOGIN);
    }

    /**
     * Shows the form of the given state: sign-in, choice of the account category, or the sign-up form of a category.
     */
    private void showState(LoginAndSignupState newState) {
        state = newState;
        boolean login = state == LoginAndSignupState.LOGIN;
        boolean category = state == LoginAndSignupState.SIGN_UP_WITH_CATEGORY;
        lnrUserCategory.setVisibility(category ? View.VISIBLE : View.GONE);
        lnrCredentials.setVisibility(category ? View.GONE : View.VISIBLE);
        edTxtName.setVisibility(login ? View.GONE : View.VISIBLE);
        edTxtConfirmPassword.setVisibility(login ? View.GONE : View.VISIBLE);
        txtForgotPassword.setVisibility(login ? View.VISIBLE : View.GONE);
        txtFingerprintLogin.setVisibility(login ? View.VISIBLE : View.GONE);
        btnLoginOrSignUp.setText(login ? R.string.login_sign_in : R.string.login_sign_up);
        txtSwitchMode.setText(login ? R.string.login_new_user_sign_up : R.string.login_have_account_sign_in);
        switch (state) {
            case LOGIN:
                txtFormTitle.setText(R.string.login_sign_in);
                break;
            case SIGN_UP_WITH_CATEGORY:
                txtFormTitle.setText(R.string.login_choose_account_type);
                break;
            case SIGN_UP_PERSONAL:
                txtFormTitle.setText(R.string.login_sign_up_personal);
                break;
            case SIGN_UP_FLEET_MANAGMENT:
                txtFormTitle.setText(R.string.login_sign_up_fleet_manager);
                break;
            case SIGN_UP_FLEET_DRIVER:
                txtFormTitle.setText(R.string.login_sign_up_fleet_driver);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (state == LoginAndSignupState.LOGIN) {
            super.onBackPressed();
        } else if (state == LoginAndSignupState.SIGN_UP_WITH_CATEGORY) {
            showState(LoginAndSignupState.LOGIN);
        } else {
            showState(LoginAndSignupState.SIGN_UP_WITH_CATEGORY);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnPersonal) {
            showState(LoginAndSignupState.SIGN_UP_PERSONAL);
        } else if (id == R.id.btnFleetManager) {
            showState(LoginAndSignupState.SIGN_UP_FLEET_MANAGMENT);
        } else if (id == R.id.btnFleetDriver) {
            showState(LoginAndSignupState.SIGN_UP_FLEET_DRIVER);
        } else if (id == R.id.btnLoginOrSignUp) {
            if (state == LoginAndSignupState.LOGIN) {
                login();
            } else {
                signUp();
            }
        } else if (id == R.id.txtForgotPassword) {
            startActivity(new Intent(getApplicationContext(), ResetPassword.class));
        } else if (id == R.id.txtFingerprintLogin) {
            startActivity(new Intent(getApplicationContext(), CustomWebViewTouchActivity.class));
        } else if (id == R.id.txtSwitchMode) {
            showState(state == LoginAndSignupState.LOGIN ? LoginAndSignupState.SIGN_UP_WITH_CATEGORY : LoginAndSignupState.LOGIN);
        }
    }

    private void login() {
        String email = edTxtEmail.getText().toString().trim();
        String password = edTxtPassword.getText().toString();
        if (isValidEmailField(email)) {
            if (password.isEmpty()) {
                edTxtPassword.setError(getString(R.string.login_enter_password));
            } else {
                callLoginService(LoginType.EMAIL_LOGIN, email, password, null, null);
            }
        }
    }

    private void signUp() {
        String name = edTxtName.getText().toString().trim();
        String email = edTxtEmail.getText().toString().trim();
        String password = edTxtPassword.getText().toString();
        if (name.isEmpty()) {
            edTxtName.setError(getString(R.string.login_enter_name));
        } else if (isValidEmailField(email)) {
            if (password.isEmpty()) {
                edTxtPassword.setError(getString(R.string.login_enter_password));
            } else if (!password.equals(edTxtConfirmPassword.getText().toString())) {
                edTxtConfirmPassword.setError(getString(R.string.login_passwords_do_not_match));
            } else {
                UserType userType = state == LoginAndSignupState.SIGN_UP_FLEET_MANAGMENT ? UserType.MANAGER
                        : state == LoginAndSignupState.SIGN_UP_FLEET_DRIVER ? UserType.DRIVER : UserType.USER;
                callLoginService(LoginType.EMAIL_SIGNUP, email, password, name, userType);
            }
        }
    }

    private boolean isValidEmailField(String email) {
        if (email.isEmpty()) {
            edTxtEmail.setError(getString(R.string.login_enter_email));
            return false;
        } else if (!Validator.isValidEmail(email)) {
            edTxtEmail.setError(getString(R.string.please_enter_a_vallid_email));
            return false;
        }
        return true;
    }

    /**
     * Sends {@code userLogin}; the password goes as its md5. Name and user type are sent for a sign-up only.
     */
    private void callLoginService(LoginType loginType, String email, String password, String name, UserType userType) {
        hideSoftKeyboard(this);
        activityIndicator.showWithMessage(R.string.msg_please_wait);
        Map<String, String> params = new HashMap<>();
        params.put("login_type", loginType.name());
        params.put("email", email);
        params.put("password", SecurityUtil.md5Encrypt(password));
        params.put("device_id", sessionManager.getDeviceId());
        params.put("lang", sessionManager.getDefaultLanguage());
        if (loginType == LoginType.EMAIL_SIGNUP) {
            params.put("name", name);
            params.put("user_type", userType.name());
        }
        RequestMaker.getInstance().postRequest(UrlHandler.CMD_GET_USER_LOGIN, RequestMaker.ResponseType.JSON, null, params, null, this);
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
                startSession(this, jsonObject);
            } else {
                showAlertMessage(jsonObject.optString("title", getString(R.string.alert)), jsonObject.getString("message"));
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
    }

    /**
     * Keeps the session a successful {@code userLogin} answer carries and opens the garage in a new task.
     */
    static void startSession(Activity activity, JSONObject response) throws JSONException {
        SessionManager sessionManager = SessionManager.getInstance();
        JSONObject userProperties = response.getJSONObject("user_properties");
        sessionManager.setOAuthToken(response.getString("token"));
        sessionManager.setDeviceId(response.getString("device_id"));
        sessionManager.setUserId(response.getLong("user_id"));
        sessionManager.setUserName(response.optString("name"));
        // updateUserProperties reads every property when they are newer than the stored ones (none after a logout);
        // initUserProperties then sets the main ones whatever is stored.
        JsonParser.updateUserProperties(userProperties);
        JsonParser.initUserProperties(userProperties);
        if (!TextUtils.isEmpty(response.optString("email_id"))) {
            sessionManager.setUserEmail(response.getString("email_id"));
        }
        sessionManager.setIsFirstTimeLoad(true);
        sessionManager.setUserIsTapping(true);

        Intent intent = new Intent(activity.getApplicationContext(), Garage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
