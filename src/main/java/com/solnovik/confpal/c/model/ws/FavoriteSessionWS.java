/*
 * Parses a reply string into FavoriteSession beans from the "favoriteSessions" array under
 * "response", filling each through JSONUtil.setMethodsValue and flagging it with setSent(1). The
 * string is passed to WSBean first. Parse failures are logged and leave the list null, or holding
 * the beans read before the failing element.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.FavoriteSession;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WS for favorite session data
 */
public class FavoriteSessionWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "FavoriteSessionWS";

    private List<FavoriteSession> list = null;

    public FavoriteSessionWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                JSONArray annArr = respObj.getJSONArray("favoriteSessions");
                list = new ArrayList<FavoriteSession>();
                for (int i = 0; i < annArr.length(); i++) {
                    JSONObject sObj = annArr.getJSONObject(i);

                    FavoriteSession bean = new FavoriteSession();
                    JSONUtil.setMethodsValue(bean, sObj);
                    // Applied after setMethodsValue, so it overrides any sent value the JSON
                    // object carried.
                    bean.setSent(1);

                    list.add(bean);
                }

            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for FavoriteSessionWS json parsing: " + json);
            }

        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to FavoriteSessionWS obj: " + json);
        }

    }

    public List<FavoriteSession> getList() {
        return list;
    }

}
