/*
 * A Volley JSON-object request whose constructors differ only in whether a JSON body is sent.
 */
package com.velvilix.roadwaystravel.utilities;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request whose reply is a JSON object, with or without a JSON body.
 */
public class APIRequest extends JsonObjectRequest {

    public APIRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Sends no body, as for a plain GET.
        super(method, url, null, listener, errorListener);
    }

    public APIRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
