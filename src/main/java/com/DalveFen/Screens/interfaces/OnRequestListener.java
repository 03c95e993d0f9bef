package com.DalveFen.Screens.interfaces;

import java.util.Map;

/** Callbacks of a server request made through RequestMaker. */
public interface OnRequestListener {
    void onPreRequest(String requestName);

    void onResponse(String requestName, String response, Map<String, Object> extra);

    void onError(String requestName, Exception e, Map<String, Object> extra);
}
