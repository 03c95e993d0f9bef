/*
 * Gson adapter that turns JSON into a FileStatus and back, using NOT_SYNCED for null or empty
 * input.
 */
package com.DalveFen.Screens.newmodelscustomform;

import android.text.TextUtils;

import com.DalveFen.Screens.enums.FileStatus;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FileStatusTypeAdapter extends TypeAdapter<FileStatus> {

    @Override
    public void write(JsonWriter out, FileStatus value) throws IOException {
        if (value != null) {
            out.value(value.toString());
        } else {
            // A null status is written as an empty string, which read maps back to NOT_SYNCED.
            out.value("");
        }
    }

    @Override
    public FileStatus read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return FileStatus.NOT_SYNCED;
        }

        try {
            // nextString also accepts a numeric token and returns its text, so 3 and "3" both
            // reach getValueOf as "3". The nextInt branch below runs only after an exception from
            // this string path.
            String stringValue = reader.nextString();
            if (TextUtils.isEmpty(stringValue)) {
                return FileStatus.NOT_SYNCED;
            }
            return FileStatus.getValueOf(stringValue);
        } catch (Throwable ignore) {
            try {
                int intValue = reader.nextInt();
                return FileStatus.getValueOf(intValue + "");
            } catch (IOException e) {
                return FileStatus.NOT_SYNCED;
            }
        }
    }
}
