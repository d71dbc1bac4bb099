/*
 * Parses a reply into a Conference. After WSBean parses the text, the nested response.conference
 * object is mapped onto a new Conference through JSONUtil.setMethodsValue. A missing key throws
 * inside the try and is logged with the raw JSON, and getConf() then returns null.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ConferenceWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "ConferenceWS";

    private Conference conf = null;

    /**
     * Maps "response.conference"; conf stays null when it is missing (conference not found).
     */
    public ConferenceWS(String json) {
        super(json);
        JSONObject obj = getJsonObj();
        if (obj != null) {
            try {
                JSONObject confObj = obj.getJSONObject("response").getJSONObject("conference");
                Conference bean = new Conference();
                JSONUtil.setMethodsValue(bean, confObj);
                // Set last, so a failure during mapping leaves conf null rather than partly
                // filled.
                conf = bean;
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ConferenceWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ConferenceWS obj: " + json);
        }
    }

    public Conference getConf() {
        return conf;
    }
}
