/*
 * Turns a reply string into Conference beans, one per element of the "conferences" array under
 * "response", each filled through JSONUtil.setMethodsValue. The string is passed to WSBean first.
 * A string that does not parse, or lacks either key, is logged and getList returns null.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConferencesWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "ConferencesWS";

    private List<Conference> list = null;

    public ConferencesWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                JSONArray annArr = respObj.getJSONArray("conferences");
                // Assigned before the loop, so an exception on a later element leaves the beans
                // parsed so far in the list.
                list = new ArrayList<Conference>();
                for (int i = 0; i < annArr.length(); i++) {
                    JSONObject sObj = annArr.getJSONObject(i);

                    Conference bean = new Conference();
                    JSONUtil.setMethodsValue(bean, sObj);

                    list.add(bean);
                }

            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ConferencesWS json parsing: " + json);
            }

        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ConferencesWS obj: " + json);
        }

    }

    public List<Conference> getList() {
        return list;
    }

}
