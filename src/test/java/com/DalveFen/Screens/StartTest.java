package com.DalveFen.Screens;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.DalveFen.Screens.activities.AppSetting;
import com.DalveFen.Screens.activities.Garage;
import com.DalveFen.Screens.activities.LoginAndSignUp;
import com.DalveFen.Screens.activities.ResetPassword;
import com.DalveFen.Screens.activities.SplashActivity;
import com.DalveFen.Screens.activities.UpgradeAccount;
import com.DalveFen.Screens.support.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the app: launcher, sign-in, the garage and the account. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void launcherSendsANewUserToSignInAndASignedInOneToTheGarage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginAndSignUp.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        SessionManager.getInstance().setOAuthToken("token");
        android.content.Intent push = new android.content.Intent().putExtra("KEY_EXTRA_DATA", "{\"vehicle_id\":\"301\"}");
        splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        android.content.Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Garage.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"vehicle_id\":\"301\"}", next.getStringExtra("KEY_EXTRA_DATA"));
    }

    @Test
    public void signInLandsOnTheGarageHoldingTheServersFoldersAndVehicles() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        List<String> texts = TestSupport.texts(garage);
        assertTrue(texts.toString(), texts.contains("Delivery Vans"));
        assertTrue(texts.toString(), texts.contains("Blue Transit"));
        // Red Pickup stands in its folder, not at the top
        assertFalse(texts.toString(), texts.contains("Red Pickup"));
        TestSupport.clickText(garage, "Delivery Vans");
        TestSupport.waitFor(() -> TestSupport.texts(garage).contains("Red Pickup"));
    }

    @Test
    public void aWrongPasswordStaysOnSignInWithTheServersMessage() throws Exception {
        assertNull(TestSupport.signInThroughLoginScreen(TestSupport.EMAIL, "wrong password"));
        assertEquals("The email or password is incorrect.", TestSupport.alertMessage());
        assertFalse(SessionManager.getInstance().isOAuthTokenValid());
    }

    @Test
    public void resetPasswordSendsForgetPasswordAndShowsTheServersAnswer() throws Exception {
        LoginAndSignUp login = Robolectric.buildActivity(LoginAndSignUp.class).setup().get();
        login.findViewById(R.id.txtForgotPassword).performClick();
        ResetPassword reset = TestSupport.next(login, ResetPassword.class);
        ((EditText) reset.findViewById(R.id.edTxtEmail)).setText(TestSupport.EMAIL);
        reset.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> TestSupport.alertMessage() != null);
        assertTrue(TestSupport.alertMessage().contains(TestSupport.EMAIL));

        ((EditText) reset.findViewById(R.id.edTxtEmail)).setText("nobody@fleet.example");
        reset.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> "No account is registered with this email.".equals(TestSupport.alertMessage()));
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        ((EditText) garage.findViewById(R.id.edTxtSearchRecord)).setText("Tacoma");
        TestSupport.waitFor(() -> TestSupport.texts(garage).contains("Red Pickup"));
        List<String> texts = TestSupport.texts(garage);
        assertFalse(texts.toString(), texts.contains("Blue Transit"));
    }

    @Test
    public void aVehicleMovedIntoAFolderShowsThere() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        TestSupport.clickText(garage, "Delivery Vans");
        TestSupport.waitFor(() -> TestSupport.texts(garage).contains("Red Pickup"));
        garage.findViewById(R.id.imgBtnEdit).performClick();
        TestSupport.texts(garage);
        for (CheckBox box : TestSupport.views(garage.findViewById(R.id.recyclerViewWithCheckBox), CheckBox.class)) {
            TextView name = ((android.view.View) box.getParent()).findViewById(R.id.txtVehicleName);
            if (name != null && "Blue Transit".contentEquals(name.getText())) {
                box.setChecked(true);
            }
        }
        garage.findViewById(R.id.btnSaveForMove).performClick();
        TestSupport.waitFor(() -> TestSupport.texts(garage).contains("Blue Transit"));
        assertTrue(TestSupport.texts(garage).contains("Red Pickup"));

        JSONObject login = TestSupport.signIn();
        JSONArray folders = TestSupport.post("initGarage", Map.of("token", login.getString("token"),
                "device_id", login.getString("device_id"), "page_number", "1"))
                .getJSONArray("results").getJSONObject(0).getJSONArray("folders");
        for (int i = 0; i < folders.length(); i++) {
            if (folders.getJSONObject(i).getLong("folder_id") == 201) {
                assertEquals("[\"301\",\"302\"]", folders.getJSONObject(i).getJSONArray("vehicle_ids").toString());
            }
        }
    }

    @Test
    public void withTheUnpaidPlanPlusOpensUpgradeAccount() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        garage.findViewById(R.id.imgBtnAddNewRecord1).performClick();
        TestSupport.waitFor(() -> shadowOf(garage).peekNextStartedActivity() != null);
        TestSupport.next(garage, UpgradeAccount.class);
    }

    @Test
    public void webPortalOpensTheGrantedPlansLinkAndIsRefusedUnpaid() throws Exception {
        Garage unpaid = TestSupport.signInToGarage();
        unpaid.findViewById(R.id.txtAccessWebPortal).performClick();
        assertEquals(unpaid.getString(R.string.features_not_available_for_you), TestSupport.alertMessage());
        assertNull(shadowOf(unpaid).peekNextStartedActivity());

        TestSupport.reset().grantPlan(TestSupport.EMAIL, 5, 50, false, false);
        Garage granted = TestSupport.signInToGarage();
        granted.findViewById(R.id.txtAccessWebPortal).performClick();
        android.content.Intent portal = shadowOf(granted).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, portal.getAction());
        assertEquals("https://portal.example/portal/", portal.getDataString());
    }

    @Test
    public void logoutReturnsToSignIn() throws Exception {
        Garage garage = TestSupport.signInToGarage();
        garage.findViewById(R.id.rltLogout).performClick();
        TestSupport.confirmAlert();
        TestSupport.waitFor(() -> shadowOf(garage).peekNextStartedActivity() != null);
        TestSupport.next(garage, LoginAndSignUp.class);
        assertFalse(SessionManager.getInstance().isOAuthTokenValid());
    }

    @Test
    public void deletingTheAccountSignsOutAndTheServerForgetsIt() throws Exception {
        TestSupport.signInToGarage();
        AppSetting settings = Robolectric.buildActivity(AppSetting.class).setup().get();
        settings.findViewById(R.id.txtDeleteAccount).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TestSupport.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(TestSupport.PASSWORD);
        TestSupport.confirmAlert();
        TestSupport.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        TestSupport.next(settings, LoginAndSignUp.class);
        assertFalse(SessionManager.getInstance().isOAuthTokenValid());
        assertEquals(5005, TestSupport.signIn().getInt("status_code"));
    }
}

