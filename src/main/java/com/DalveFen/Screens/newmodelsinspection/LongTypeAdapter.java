/*
 * Reads longs for Gson the same lenient way, turning null, empty and unparseable values into 0L.
 */
package com.DalveFen.Screens.newmodelsinspection;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongTypeAdapter extends TypeAdapter<Number> {
    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        out.value(value);
    }

    @Override
    public Number read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return 0L;
        }
        try {
            // Numbers and numeric strings both come through nextString. "3000000000" parses to
            // 3000000000L, while "4.5" falls back to 0L.
            String stringValue = reader.nextString();
            if ("".equals(stringValue)) {
                return 0L;
            }
            return Long.parseLong(stringValue);

        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
