/*
 * Reads a server error reply. After WSBean parses the text, code and message are taken from the
 * "exception" object; unparseable JSON is not logged and leaves both getters returning null.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import org.json.JSONObject;

/**
 * Error reply: {"exception": {"code": ..., "message": ...}}.
 */
public class ExceptionWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "ExceptionWS";

    private String code = null;
    private String message = null;

    public ExceptionWS(String json) {
        super(json);
        JSONObject obj = getJsonObj();
        if (obj != null) {
            try {
                JSONObject exObj = obj.getJSONObject("exception");
                // optString with a null fallback turns a missing key into null instead of
                // throwing; only a missing "exception" object reaches the catch.
                code = exObj.optString("code", null);
                message = exObj.optString("message", null);
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ExceptionWS json parsing: " + json);
            }
        }
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
