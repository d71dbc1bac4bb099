/*
 * Parses the photo upload reply after WSBean turns the text into JSON. getResult() and
 * getPhotoFile() expose the two values, which default to false and null.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import org.json.JSONObject;

/**
 * Reply to a profile photo upload: "response.result" (> 0 is success) and "response.photoFile",
 * the file name the server stored the photo under.
 */
public class ProfilePhotoWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "ProfilePhotoWS";

    private boolean result = false;
    private String photoFile = null;

    public ProfilePhotoWS(String json) {
        super(json);
        JSONObject obj = getJsonObj();
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                // photoFile is read before result. If result is missing or not an int, photoFile
                // is already set while result stays false. If photoFile is missing, the exception
                // skips result, and both keep their defaults.
                photoFile = respObj.getString("photoFile");
                result = respObj.getInt("result") > 0;
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ProfilePhotoWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ProfilePhotoWS obj: " + json);
        }
    }

    public boolean getResult() {
        return result;
    }

    public String getPhotoFile() {
        return photoFile;
    }
}
