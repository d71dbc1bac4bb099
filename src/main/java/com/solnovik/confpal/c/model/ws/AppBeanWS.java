/*
 * Parses a reply into an AppBean. The WSBean constructor parses the text, then the "response"
 * object is mapped onto a new AppBean through JSONUtil.setMethodsValue. Any failure is logged with
 * the raw JSON and leaves getBean() returning null.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.AppBean;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class AppBeanWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "AppBeanWS";

    private AppBean bean = null;

    /**
     * Maps the "response" object; bean stays null when it is missing.
     */
    public AppBeanWS(String json) {
        super(json);
        JSONObject obj = getJsonObj();
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                AppBean app = new AppBean();
                JSONUtil.setMethodsValue(app, respObj);
                // Assigned only after the mapping finishes, so an exception partway through never
                // exposes a half-filled bean.
                bean = app;
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for AppBeanWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to AppBeanWS obj: " + json);
        }
    }

    public AppBean getBean() {
        return bean;
    }
}
