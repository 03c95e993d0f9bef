package com.DalveFen.Screens.interfaces;

/** Raw bytes of a response, with its content type. */
public interface OnNetworkResponse {
    void onResponse(byte[] response, String contentType);
}
