/*
 * Converts InspectionStatus to and from its display text for Gson, so the JSON holds strings such
 * as "Submitted" rather than constant names.
 */
package com.DalveFen.Screens.newmodelsinspection;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class InspectionStatusTypeAdapter extends TypeAdapter<InspectionStatus> {
    @Override
    public void write(JsonWriter out, InspectionStatus value) throws IOException {
        out.value(value.getValue());
    }

    @Override
    public InspectionStatus read(JsonReader reader) throws IOException {
        // The null token must be consumed so the reader moves past it. Missing and empty statuses
        // both read as NONE, and unknown strings also end as NONE through getValueOf.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return InspectionStatus.NONE;
        }
        try {
            String stringValue = reader.nextString();
            if ("".equals(stringValue)) {
                return InspectionStatus.NONE;
            }
            return InspectionStatus.getValueOf(stringValue);

        } catch (NumberFormatException e) {
            return InspectionStatus.NONE;
        }
    }
}
