/*
 * Extracts one int from a reply after WSBean parses it. Any failure, including unparseable JSON,
 * which is not logged, leaves the Integer.MIN_VALUE default, so that value and not 0 marks a
 * missing timestamp.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import org.json.JSONObject;

/**
 * Version of a slide file: "response.timestamp", or Integer.MIN_VALUE when there is none.
 */
public class SlideTimestampWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "SlideTimestampWS";

    private int timestamp = Integer.MIN_VALUE;

    public SlideTimestampWS(String json) {
        super(json);
        JSONObject obj = getJsonObj();
        if (obj != null) {
            try {
                timestamp = obj.getJSONObject("response").getInt("timestamp");
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for SlideTimestampWS json parsing: " + json);
            }
        }
    }

    public int getTimestamp() {
        return timestamp;
    }
}
