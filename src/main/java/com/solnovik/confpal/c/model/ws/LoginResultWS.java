/*
 * Turns a login reply into a LoginResult. The "response" object is mapped through
 * JSONUtil.setMethodsValue, then changepwd, the users array and the nested user are each read
 * separately. A missing optional part leaves only its own field unset; a missing "response" leaves
 * getBean() null.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login reply, read like the login response of ConfpalListenerWithMethod: the "response" object,
 * plus "changepwd", "users" and "user".
 */
public class LoginResultWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "LoginResultWS";

    private LoginResult bean = null;

    public LoginResultWS(String json) {
        super(json);
        JSONObject obj = getJsonObj();
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                LoginResult result = new LoginResult();
                JSONUtil.setMethodsValue(result, respObj);
                try {
                    // A missing or non-numeric changepwd is swallowed, leaving forceChangePwd at
                    // whatever LoginResult holds by default.
                    result.setForceChangePwd(respObj.getInt("changepwd"));
                } catch (Exception e) {}
                try {
                    JSONArray annArr = respObj.getJSONArray("users");
                    // An empty array leaves users unset instead of storing an empty list, so
                    // callers cannot tell an empty array from an absent one.
                    if (annArr.length() > 0) {
                        List<User> users = new ArrayList<User>();
                        for (int i = 0; i < annArr.length(); i++) {
                            User user = new User();
                            JSONUtil.setMethodsValue(user, annArr.getJSONObject(i));
                            users.add(user);
                        }
                        // Reached only if every element parsed; an exception partway through skips
                        // this line, so a partial list is never stored.
                        result.setUsers(users);
                    }
                } catch (Exception e) {}
                result.setUser(getOneUser(respObj));
                bean = result;
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for LoginResultWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to LoginResultWS obj: " + json);
        }
    }

    public LoginResult getBean() {
        return bean;
    }
}
