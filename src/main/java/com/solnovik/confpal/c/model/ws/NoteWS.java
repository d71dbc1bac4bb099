/*
 * Parses a reply string into Note beans from the "notes" array under "response", filling each
 * through JSONUtil.setMethodsValue and flagging it with setSent(1). The string goes to WSBean
 * first. Parse failures are logged and leave the list null, or holding the notes read before the
 * failing element.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WS for note data
 */
public class NoteWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "NoteWS";

    private List<Note> list = null;

    public NoteWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                JSONArray annArr = respObj.getJSONArray("notes");
                list = new ArrayList<Note>();
                for (int i = 0; i < annArr.length(); i++) {
                    JSONObject sObj = annArr.getJSONObject(i);

                    Note bean = new Note();
                    JSONUtil.setMethodsValue(bean, sObj);
                    // Set after setMethodsValue, so it overrides any sent value in the JSON
                    // object.
                    bean.setSent(1);
                    list.add(bean);
                }

            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for NoteWS json parsing: " + json);
            }

        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to NoteWS obj: " + json);
        }

    }

    public List<Note> getList() {
        return list;
    }

}
