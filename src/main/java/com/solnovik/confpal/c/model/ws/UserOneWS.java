/*
 * Reads a single-user reply: after WSBean parses the text, getOneUser maps response.user onto a
 * User.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.User;

import org.json.JSONObject;

public class UserOneWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "UserOneWS";

    private User bean = null;

    /**
     * Maps "response.user"; bean stays null when it is missing.
     */
    public UserOneWS(String json) {
        super(json);
        JSONObject obj = getJsonObj();
        if (obj != null) {
            try {
                // A missing "response" throws and is logged, while a missing "user" inside it is
                // absorbed by getOneUser; both cases leave bean null.
                bean = getOneUser(obj.getJSONObject("response"));
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for UserOneWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to UserOneWS obj: " + json);
        }
    }

    public User getBean() {
        return bean;
    }
}
