/*
 * Parses a reply string into Shaker beans from the "shakers" array under "response", each filled
 * through JSONUtil.setMethodsValue. The string is passed to WSBean first. Failures are logged and
 * leave the list null, or holding the beans read before the failing element.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Shaker;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakerWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "ShakerWS";

    private List<Shaker> list = null;

    public ShakerWS(String json) {
        super(json);

        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                JSONArray annArr = respObj.getJSONArray("shakers");
                // Assigned before the loop, so a failure mid-array still returns the shakers
                // parsed earlier.
                list = new ArrayList<Shaker>();
                for (int i = 0; i < annArr.length(); i++) {
                    JSONObject sObj = annArr.getJSONObject(i);

                    Shaker bean = new Shaker();
                    JSONUtil.setMethodsValue(bean, sObj);

                    list.add(bean);
                }

            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ShakerWS json parsing: " + json);
            }

        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ShakerWS obj: " + json);
        }

    }

    public List<Shaker> getList() {
        return list;
    }

}
