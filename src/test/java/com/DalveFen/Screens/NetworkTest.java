package com.DalveFen.Screens;

import android.content.ContentValues;
import android.net.Uri;

import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.providers.ImageProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** RequestMaker and UploadAttachments against the replacement of the app's server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private JSONObject login;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        login = TestSupport.signIn();
    }

    /** Posts through RequestMaker, as the screens do, and returns the reply the listener got. */
    private static JSONObject postRequest(String command, Map<String, String> params) throws Exception {
        final String[] reply = new String[1];
        RequestMaker.getInstance().postRequest(command, RequestMaker.ResponseType.JSON, null, params, new HashMap<>(), new OnRequestListener() {
            @Override
            public void onPreRequest(String requestName) {
            }

            @Override
            public void onResponse(String requestName, String response, Map<String, Object> extra) {
                reply[0] = response;
            }

            @Override
            public void onError(String requestName, Exception e, Map<String, Object> extra) {
                reply[0] = "{\"error\":\"" + e + "\"}";
            }
        });
        TestSupport.waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }

    private Map<String, String> session() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("token", login.getString("token"));
        params.put("device_id", login.getString("device_id"));
        return params;
    }

    @Test
    public void postRequestReachesTheServerAndTheListenerGetsWhatWasStored() throws Exception {
        Map<String, String> add = session();
        add.put("record_type", "SERVICE");
        add.put("field_type", "GLOBAL");
        add.put("vehicle_id", "301");
        add.put("folder_id", "0");
        add.put("section_id", "0");
        add.put("key_name", "Warranty");
        assertEquals(200, postRequest("addDefaultCustomFieldInfo", add).getInt("status_code"));

        JSONArray fields = postRequest("getDefaultCustomFieldInfo", session()).getJSONArray("custom_field_info");
        assertEquals(1, fields.length());
        assertEquals("Warranty", fields.getJSONObject(0).getString("field_name"));
    }

    @Test
    public void aWrongTokenIsAnswered4001() throws Exception {
        Map<String, String> params = session();
        params.put("token", "not-a-token");
        assertEquals(4001, postRequest("getDefaultCustomFieldInfo", params).getInt("status_code"));
    }

    @Test
    public void anUploadedImageComesBackFromGetImage() throws Exception {
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};
        File file = new File(BaseApplication.applicationContext.getFilesDir(), "odometer.jpg");
        Files.write(file.toPath(), picture);
        Uri uri = ImageProvider.insert(0, 101, file.getAbsolutePath(), FileStatus.TEMP_CREATED, System.currentTimeMillis());
        Attachment attachment = new Attachment(Long.parseLong(uri.getLastPathSegment()), -1, 0, 0, FileStatus.TEMP_CREATED);
        attachment.setUri(uri);
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);

        Map<String, String> params = session();
        params.put("action_type", "IMAGE");
        params.put("user_id", "101");
        final boolean[] done = {false};
        new UploadAttachments().start(attachments, params, 101, new OnUploadAttachmentListener() {
            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onCompleted() {
                done[0] = true;
            }
        });
        TestSupport.waitFor(() -> done[0]);

        assertEquals(FileStatus.SYNCED, attachment.getStatus());
        assertTrue(attachment.getCloudId() > 0);
        byte[] served = TestSupport.get("getImage.php?image_id=" + attachment.getCloudId() + "&width=100&height=100&device_id="
                + login.getString("device_id") + "&token=" + login.getString("token"));
        assertArrayEquals(picture, served);
    }
}
