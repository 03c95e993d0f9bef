package com.DalveFen.Screens.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.BaseActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.UpgradeAdapter;
import com.DalveFen.Screens.billing.StoreBilling;
import com.DalveFen.Screens.enums.PlanActionType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.Plan;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plans, opened on every plan refusal. Buying a plan goes through the store's billing; a paid purchase is
 * then sent to the server ({@code upgradePlan}), whose answer carries the new plan in the user properties.
 */
public class UpgradeAccount extends BaseActivity implements View.OnClickListener, OnItemClickedListener,
        StoreBilling.OnPurchaseListener, OnRequestListener {

    /** Store products of the plans, by position in the list; null for the plans that are not sold. */
    private static final String[] PLAN_SKUS = {null, "basic_monthly", "premium_monthly"};

    private FirebaseAnalytics mFirebaseAnalytics;
    private final List<Plan> plans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_account);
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
        RecyclerView recyclerViewPlans = findViewById(R.id.recyclerViewPlans);
        txtTitle.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));
        imgBack.setOnClickListener(this);

        plans.add(new Plan(getString(R.string.upgrade_plan_free), Arrays.asList(getResources().getStringArray(R.array.upgrade_plan_free_lines)),
                getString(R.string.upgrade_plan_free_price), PlanActionType.NORMAL, false));
        plans.add(new Plan(getString(R.string.upgrade_plan_basic), Arrays.asList(getResources().getStringArray(R.array.upgrade_plan_basic_lines)),
                getString(R.string.upgrade_plan_basic_price), PlanActionType.NORMAL, true));
        plans.add(new Plan(getString(R.string.upgrade_plan_premium), Arrays.asList(getResources().getStringArray(R.array.upgrade_plan_premium_lines)),
                getString(R.string.upgrade_plan_premium_price), PlanActionType.NORMAL, true));
        UpgradeAdapter upgradeAdapter = new UpgradeAdapter(plans);
        upgradeAdapter.setOnItemClickedListener(this);
        recyclerViewPlans.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewPlans.setAdapter(upgradeAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {

    }

    @Override
    public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View view) {
        if (plans.get(position).isClickable() && PLAN_SKUS[position] != null) {
            activityIndicator.showWithMessage(R.string.msg_please_wait);
            StoreBilling.getInstance().purchase(PLAN_SKUS[position], this);
        }
    }

    @Override
    public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View view) {

    }

    @Override
    public void onPurchaseFinished(String sku, boolean paid, String purchaseToken) {
        if (!paid) {
            activityIndicator.dismiss();
            showAlertMessage(R.string.alert, R.string.upgrade_not_paid);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", sessionManager.getOAuthToken(false));
        params.put("device_id", sessionManager.getDeviceId());
        params.put("sku", sku);
        params.put("purchase_token", purchaseToken);
        params.put("lang", sessionManager.getDefaultLanguage());
        RequestMaker.getInstance().postRequest(UrlHandler.CMD_UPGRADE_PLAN, RequestMaker.ResponseType.JSON, null, params, null, this);
    }

    @Override
    public void onPreRequest(String requestName) {

    }

    @Override
    public void onResponse(String requestName, String response, Map<String, Object> requestData) {
        activityIndicator.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject userProperties = jsonObject.optJSONObject("user_properties");
            if (jsonObject.getInt("status_code") == 200 && userProperties != null) {
                JsonParser.updateUserProperties(userProperties);
            }
            showAlertMessage(jsonObject.optString("title", getString(R.string.alert)), jsonObject.getString("message"));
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
}
