/*
 * Reads the "scorecardIds" integer array under "response" into an int array and reports success
 * through result. The string is passed to WSBean first, and parse failures are logged.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WS for scorecard data
 */
public class SendScorecardWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "SendScorecardWS";

    private boolean result = false;
    private int[] list = null;

    public SendScorecardWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                JSONArray annArr = respObj.getJSONArray("scorecardIds");
                // Sized from the reply and assigned before the loop, so a non-integer element
                // leaves zeros in the unread slots while result stays false.
                list = new int[annArr.length()];
                for (int i = 0; i < annArr.length(); i++) {
                    list[i] = annArr.getInt(i);
                }
                if (list != null) {
                    // Reached only when every id was read; any exception before this point leaves
                    // result false.
                    result = true;
                }

            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for SendScorecardWS json parsing: " + json);
            }

        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to SendScorecardWS obj: " + json);
        }

    }

    public int[] getList() {
        return list;
    }

    public boolean getResult() {
        return result;
    }

}
