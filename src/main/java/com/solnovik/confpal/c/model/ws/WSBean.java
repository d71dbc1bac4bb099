/*
 * Holds the JSONObject that JSONUtil.getJSONObject produces from a reply string, plus a tsId that
 * starts at Constants.TS_ID_NO_NEED. Subclasses call the String constructor first and then read
 * getJsonObj(). The helpers here turn sub-objects of the reply into User beans or read
 * response.syncTime.
 */
package com.solnovik.confpal.c.model.ws;

import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

/**
 * Base of the web service beans: keeps the parsed reply and the sync timestamp id.
 */
public class WSBean {

    private JSONObject jsonObj = null;

    private int tsId = Constants.TS_ID_NO_NEED;

    /**
     * Leaves jsonObj null until setRetJson is called. In that state getSyncTime's lookup throws
     * and its catch returns null.
     */
    public WSBean() {
    }

    public WSBean(String json) {
        setRetJson(json);
    }

    public void setRetJson(String retJson) {
        this.jsonObj = JSONUtil.getJSONObject(retJson);
    }

    public JSONObject getJsonObj() {
        return jsonObj;
    }

    public int getTsId() {
        return tsId;
    }

    public void setTsId(int tsId) {
        this.tsId = tsId;
    }

    /**
     * "response.syncTime" of the reply, or null.
     */
    public String getSyncTime() {
        try {
            return jsonObj.getJSONObject("response").getString("syncTime");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The User under "user" in respObj, or null.
     */
    public User getOneUser(JSONObject respObj) {
        try {
            return getOneUserDirectly(respObj.getJSONObject("user"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A User mapped from the fields of respObj itself, or null.
     */
    public User getOneUserDirectly(JSONObject respObj) {
        // Guards callers that pass null directly; through getOneUser, a missing "user" key throws
        // before this method is reached.
        if (respObj == null) {
            return null;
        }
        User user = new User();
        JSONUtil.setMethodsValue(user, respObj);
        return user;
    }
}
