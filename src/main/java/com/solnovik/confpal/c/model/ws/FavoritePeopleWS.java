/*
 * Parses a reply string into FavoritePeople beans from the "favoritePeople" array under
 * "response", filling each through JSONUtil.setMethodsValue and flagging it with setSent(1). The
 * string goes to WSBean first. Parse failures are logged and leave the list null, or holding the
 * beans read before the failing element.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.FavoritePeople;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritePeopleWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "FavoritePeopleWS";

    private List<FavoritePeople> list = null;

    public FavoritePeopleWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                JSONArray annArr = respObj.getJSONArray("favoritePeople");
                list = new ArrayList<FavoritePeople>();
                for (int i = 0; i < annArr.length(); i++) {
                    JSONObject sObj = annArr.getJSONObject(i);

                    FavoritePeople bean = new FavoritePeople();
                    JSONUtil.setMethodsValue(bean, sObj);
                    // Applied after setMethodsValue, so it wins over any sent value present in the
                    // JSON.
                    bean.setSent(1);

                    list.add(bean);
                }

            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for FavoritePeopleWS json parsing: " + json);
            }

        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to FavoritePeopleWS obj: " + json);
        }

    }

    public List<FavoritePeople> getList() {
        return list;
    }

}
