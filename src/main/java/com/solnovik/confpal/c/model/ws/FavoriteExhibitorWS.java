/*
 * Parses a reply string into FavoriteExhibitor beans from the "favoriteExhibitors" array under
 * "response", filling each through JSONUtil.setMethodsValue and flagging it with setSent(1). The
 * string goes to WSBean first. Parse failures are logged and leave the list null, or holding the
 * beans read before the failing element.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.FavoriteExhibitor;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteExhibitorWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "FavoriteExhibitorWS";

    private List<FavoriteExhibitor> list = null;

    public FavoriteExhibitorWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                JSONArray annArr = respObj.getJSONArray("favoriteExhibitors");
                list = new ArrayList<FavoriteExhibitor>();
                for (int i = 0; i < annArr.length(); i++) {
                    JSONObject sObj = annArr.getJSONObject(i);

                    FavoriteExhibitor bean = new FavoriteExhibitor();
                    JSONUtil.setMethodsValue(bean, sObj);
                    // Set after setMethodsValue, so it overrides any sent value the JSON object
                    // carried.
                    bean.setSent(1);

                    list.add(bean);
                }

            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for FavoriteExhibitorWS json parsing: " + json);
            }

        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to FavoriteExhibitorWS obj: " + json);
        }

    }

    public List<FavoriteExhibitor> getList() {
        return list;
    }

}
