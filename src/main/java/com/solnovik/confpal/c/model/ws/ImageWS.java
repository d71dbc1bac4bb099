/*
 * Reads a flat reply holding a numeric "ret" result, an image file name under "data" and a "desc"
 * text, with no "response" wrapper. The string is passed to WSBean first, and failures are logged.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ImageWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "ImageWS";

    private int result = 0;
    private String imageFile = null;
    private String description = null;

    /**
     * result
     * 
     * @return the result
     */
    public int getResult() {
        return result;
    }

    /**
     * imageFile
     * 
     * @return the imageFile
     */
    public String getImageFile() {
        return imageFile;
    }

    /**
     * description
     *
     * @return the description
     */
    public String getDesc() {
        return description;
    }

    public ImageWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        // Reset before parsing so an unparseable string gives result 0 and a null file name.
        imageFile = null;
        result = 0;
        if (obj != null) {
            try {
                // Keys are read in order, so a missing "data" leaves result set but imageFile and
                // description null.
                result = obj.getInt("ret");
                imageFile = obj.getString("data");
                description = obj.getString("desc");
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ImageWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ImageWS obj: " + json);
        }

    }
}
