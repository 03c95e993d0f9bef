/*
 * Gson adapter that reads loosely typed booleans by trying a JSON boolean, then a string, then an
 * integer, and falling back to false.
 */
package com.DalveFen.Screens.newmodelsinspection;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return false;
        }

        try {
            return reader.nextBoolean();
        } catch (Throwable ignore) {

        }

        try {
            // Reached when the token is not a boolean. nextString also returns numbers as text, so
            // 1 and "1" give true, while "true", "yes" or 0 give false.
            String sValue = reader.nextString();
            if (sValue != null && sValue.equals("1")) {
                return true;
            }
            return false;
        } catch (Throwable ignore) {

        }

        try {
            int value = reader.nextInt();
            return value == 1;
        } catch (Throwable ignore) {

        }

        // Also the result when none of the three reads succeeds.
        return false;
    }
}
