package com.DalveFen.Screens.interfaces;

import java.util.Map;

/** Totals computed by a provider query. */
public interface OnQueryResults {
    void onResult(Map<String, Object> results);
}
