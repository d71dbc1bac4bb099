/*
 * Asks the server how much data changed since the last stored data-status sync time and keeps the
 * reply's change count, "since" value and sync time. The constructor does the whole request: it
 * appends the stored timestamp, performs an HTTP GET, records the body with setRetJson and parses
 * it. The three values sit in static fields, so every instance sees what the most recent parse
 * stored. Calling updateSyncTimeStamp after a successful construction persists the sync time that
 * the next construction will send.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;

import org.json.JSONObject;

public class DataStatusWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "DataStatusWS";

    /**
     * Static, so shared across instances; a failed parse keeps the values of the previous
     * successful one.
     */
    private static int changes = 0;
    private static String timeStamp = "";
    private static String syncTimeStamp = "";

    public DataStatusWS(String url) {

        setTsId(Constants.TS_ID_DATASTATUS);

        String ts = Configuration.findTimestampForDataWithId(Constants.TS_ID_DATASTATUS);
        if (StringUtil.isNotEmpty(ts)) {
            // Spaces in the stored timestamp become "+", which form-encoded query parsing turns
            // back into spaces; the url must already carry a query string because "&" is appended.
            url += "&timestamp=" + ts.replaceAll(" ", "+");
        } else {
            // With no stored timestamp the parameter is still sent, only empty.
            url += "&timestamp=";
        }
        String json = HttpUtil.httpGet(url);
        setRetJson(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                // Reads run in order, so a missing "changes" key throws before "since" and
                // "syncTime" are read and all three keep their old values.
                setChanges(respObj.getInt("changes"));
                setTimeStamp(respObj.getString("since"));
                setSyncTimeStamp(respObj.getString("syncTime"));
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "(1) Error passing json:" + json);
            }

        } else {
            Log.e(LOG_PREFIX_CONFPAL, "(2) Error passing obj: " + json);
        }

    }

    public int getChanges() {
        return changes;
    }

    public void setChanges(int changes) {
        DataStatusWS.changes = changes;
    }

    public String getSyncTimeStamp() {
        return syncTimeStamp;
    }

    public void setSyncTimeStamp(String syncTimeStamp) {
        DataStatusWS.syncTimeStamp = syncTimeStamp;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        DataStatusWS.timeStamp = timeStamp;
    }

    /**
     * Stores the current static sync time, which is still "" if no reply has been parsed, under
     * the data-status id with this class's simple name as the label.
     */
    public void updateSyncTimeStamp() {
        Timestamp tsObj = new Timestamp();
        tsObj.setId(Constants.TS_ID_DATASTATUS);
        tsObj.setData(DataStatusWS.class.getSimpleName());
        tsObj.setSyncTime(getSyncTimeStamp());

        Configuration.saveSyncTimestamp(tsObj);
    }

}
