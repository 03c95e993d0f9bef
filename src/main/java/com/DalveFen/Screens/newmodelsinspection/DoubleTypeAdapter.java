/*
 * Gson adapter for numbers that reads JSON null, empty strings and unparsable text as 0.0, and
 * otherwise parses the value as a Double.
 */
package com.DalveFen.Screens.newmodelsinspection;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Number> {

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        out.value(value);
    }

    @Override
    public Number read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return 0.0;
        }

        try {
            // nextString returns numeric tokens as text too, so 7 becomes 7.0, "12.5" becomes
            // 12.5, and "abc" reaches the catch and becomes 0.0.
            String stringValue = reader.nextString();
            if("".equals(stringValue)){
                stringValue = "0.0";
            }
            return Double.parseDouble(stringValue);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
