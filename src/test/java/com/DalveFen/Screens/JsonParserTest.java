package com.DalveFen.Screens;

import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** JsonParser on the replies of the app's server (its replacement). */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    @Test
    public void garageReplyBecomesFoldersAndVehicles() throws Exception {
        JSONObject login = TestSupport.signIn();
        JSONObject reply = TestSupport.post("initializeDatabaseByZipFile", Map.of(
                "token", login.getString("token"), "device_id", login.getString("device_id")));
        JSONObject results = reply.getJSONArray("results").getJSONObject(0);

        List<Vehicle> vehicles = JsonParser.getVehicles(results.getJSONArray("vehicles"));
        assertEquals(2, vehicles.size());
        vehicles.sort((a, b) -> Long.compare(a.getVehicleId(), b.getVehicleId()));
        assertEquals(301, vehicles.get(0).getVehicleId());
        assertEquals("Ford", vehicles.get(0).getMake());
        assertEquals("Transit", vehicles.get(0).getModel());
        assertEquals(42150, vehicles.get(0).getOdometer(), 0.001);

        List<Folder> folders = JsonParser.getFolders(results.getJSONArray("folders"));
        assertTrue(folders.stream().anyMatch(f -> f.getFolderId() == 201));
    }

    @Test
    public void userPropertiesWriteThePlanIntoTheSession() throws Exception {
        SessionManager session = SessionManager.getInstance();
        JsonParser.initUserProperties(TestSupport.signIn().getJSONObject("user_properties"));
        assertEquals(0, session.getAllowedVehicleCount());
        assertEquals(0, session.getAllowedRecordCount());
        assertFalse(session.isOfflineAllowed());

        server.grantPlan(TestSupport.EMAIL, 3, 50, true, true);
        assertTrue(JsonParser.updateUserProperties(TestSupport.signIn().getJSONObject("user_properties")));
        assertEquals(3, session.getAllowedVehicleCount());
        assertEquals(50, session.getAllowedRecordCount());
        assertTrue(session.isOfflineAllowed());
        assertTrue(session.isInventoryAllowed());
    }
}
