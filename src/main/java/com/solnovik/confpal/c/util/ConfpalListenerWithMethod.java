/*
 * Receives a web-service response as a RequestListener and parses its JSON into beans of classType
 * according to responseType. It then passes the result to a handler Method invoked by reflection
 * on invokingObject. onComplete stores the raw text through setRetJson and reads it back as an
 * object. It reads the "response" member, fills beans through JSONUtil.setMethodsValue, and saves
 * a sync timestamp. It then invokes onCompleteMethod with a list, a string or a single bean.
 * Service errors and IO failures go to onErrorMethod. The parsed list stays in a field that
 * postProcessSyncTimestamp and getList read.
 */
package com.solnovik.confpal.c.util;

import android.util.Log;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.ws.WSBean;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfpalListenerWithMethod<T> extends WSBean implements RequestListener {
    public static final String LOG_PREFIX_CONFPAL = "ConfpalListener";
    private Method onCompleteMethod = null;
    private Method onErrorMethod = null;
    private String root = null;
    private List<T> list = null;
    /**
     * Holds one of the Constants.JSON_RESPONSE_* layouts and chooses both how onComplete parses
     * and what it passes to the handler. It stays at -1 when the three-argument constructor is
     * used.
     */
    private int responseType = -1;
    private Object invokingObject;
    private Class<T> classType;

    public ConfpalListenerWithMethod(Object currentObject, int respType, String root, Class<T> classType,
                                     int tsId, Method onC, Method onE) {
        invokingObject = currentObject;
        this.root = root;
        this.classType = classType;
        this.setTsId(tsId);

        this.onCompleteMethod = onC;
        this.onErrorMethod = onE;
        this.responseType = respType;
    }

    /**
     * Sets only what parsing and timestamp saving read. The handler methods, invoking object and
     * responseType keep their defaults.
     */
    public ConfpalListenerWithMethod(String root, Class<T> classType, int tsId) {
        this.root = root;
        this.classType = classType;
        this.setTsId(tsId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(String response) {
        setRetJson(response);
        JSONObject obj = getJsonObj();
        String className = classType.getSimpleName();
        String respString = null;
        T bean = null;
        JSONArray annArr = null;
        // On a null object only an error is logged. The handler step below still runs, with
        // whatever results are unset.
        if (obj != null) {
            try {
                // Every layout reads from the "response" member. If it is missing, getJSONObject
                // throws and the catch only logs, yet the handler below is still invoked with null
                // results.
                JSONObject respObj = obj.getJSONObject("response");
                switch (responseType) {
                    case Constants.JSON_RESPONSE_GENERAL_ARRAY:        // list, response: [{},...,{}]
                        annArr = respObj.getJSONArray(root);
                        // The list is created fresh on each array response. For the other layouts
                        // the field keeps its earlier value, and postProcessSyncTimestamp tests
                        // that value.
                        list = new ArrayList<T>();
                        for (int i = 0; i < annArr.length(); i++) {
                            JSONObject sObj = annArr.getJSONObject(i);
                            // newInstance needs an accessible no-argument constructor on T. A
                            // failure here or on any element aborts the whole parse and goes to
                            // the log-only catch.
                            bean = classType.newInstance();
                            JSONUtil.setMethodsValue(bean, sObj);
                            // The subclass hook runs after the generic fill and gets the raw
                            // element, for values setMethodsValue cannot map.
                            postProcessOneBean(sObj, bean);
                            list.add(bean);
                        }
                        break;
                    case Constants.JSON_RESPONSE_STRING:        // string, response: {root:"..."}
                        respString = respObj.getString(root);
                        break;
                    case Constants.JSON_RESPONSE_OBJECT:        // single bean, response: {}
                        bean = classType.newInstance();
                        JSONUtil.setMethodsValue(bean, respObj);
                        break;
                    case Constants.JSON_RESPONSE_LOGIN_RESULT:        // single bean (login), response: {}
                        if (respObj != null) {
                            bean = classType.newInstance();
                            JSONUtil.setMethodsValue(bean, respObj);
                            try {
                                // The changepwd and users keys are optional. Each sits in its own
                                // empty catch, so a missing key leaves the defaults and parsing
                                // continues. The casts require classType to be LoginResult or a
                                // subclass of it.
                                int forceChangePWD = respObj.getInt("changepwd");
                                ((LoginResult) bean).setForceChangePwd( forceChangePWD);
                            } catch (Exception e) {}
                            try {
                                annArr = respObj.getJSONArray("users");
                                // Each users element becomes a User filled by setter name. An
                                // empty or absent array leaves users unset.
                                if (annArr != null && annArr.length() > 0) {
                                    List<User> users = new ArrayList<User>();
                                    for (int i = 0; i < annArr.length(); i++) {
                                        JSONObject sObj = annArr.getJSONObject(i);
                                        User user = new User();
                                        JSONUtil.setMethodsValue(user, sObj);
                                        users.add(user);
                                    }
                                    ((LoginResult) bean).setUsers(users);
                                }
                            } catch (Exception e) {}
                            ((LoginResult) bean).setUser(getOneUser(respObj));
                        }
                        break;
                    case Constants.JSON_RESPONSE_ONE_OBJECT:        // single bean, response: {root:{}}
                        // Unlike JSON_RESPONSE_OBJECT, the bean here is nested one level down,
                        // under the root key.
                        JSONObject sObj = respObj.getJSONObject(root);
                        bean = classType.newInstance();
                        JSONUtil.setMethodsValue(bean, sObj);
                        break;
                    case Constants.JSON_RESPONSE_CREATE_ACCOUNT_RESULT:        // login, user read directly from the response
                        if (respObj != null) {
                            bean = classType.newInstance();
                            JSONUtil.setMethodsValue(bean, respObj);
                            ((LoginResult) bean).setUser(getOneUserDirectly(respObj));
                        }
                        break;
                    default:
                        Log.w(LOG_PREFIX_CONFPAL, "Invalid response type: " + responseType);
                        break;
                }
                // This runs for every layout, but only after parsing succeeded, and it saves only
                // when a list exists.
                postProcessSyncTimestamp(respObj);
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for onComplete " + className + " json parsing: json:" + response);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to GenericWS obj: " + className + ",json " + response);
        }

        try {
            // setAccessible lets a non-public handler be invoked. A null handler, a parameter type
            // that does not match the value passed, or an exception from the handler is caught and
            // only logged.
            onCompleteMethod.setAccessible(true);
            switch (responseType) {
                case Constants.JSON_RESPONSE_GENERAL_ARRAY:
                    // The handler takes a single argument whose kind follows responseType: List<T>
                    // here, a String next, and T for the single-bean layouts. Any of these may be
                    // null after a parse failure.
                    onCompleteMethod.invoke(invokingObject, list);
                    break;
                case Constants.JSON_RESPONSE_STRING:
                    onCompleteMethod.invoke(invokingObject, respString);
                    break;
                case Constants.JSON_RESPONSE_OBJECT:
                case Constants.JSON_RESPONSE_LOGIN_RESULT:
                case Constants.JSON_RESPONSE_ONE_OBJECT:
                case Constants.JSON_RESPONSE_CREATE_ACCOUNT_RESULT:
                    onCompleteMethod.invoke(invokingObject, bean);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "onComplete exception " + e.getMessage());
        }
    }

    @Override
    public void onIOException(IOException e) {
        try {
            // Lets a non-public handler method be invoked, as in onError below. onErrorMethod must
            // accept the exception passed.
            onErrorMethod.setAccessible(true);
            onErrorMethod.invoke(invokingObject, e);
        } catch (Exception e1) {
            Log.e(LOG_PREFIX_CONFPAL, "onIOExecptionMethod exception " + e1.getMessage());
        }
    }

    /**
     * Service errors reach the same onErrorMethod as IO failures, so its parameter type must
     * accept both a ConfpalException and an IOException.
     */
    @Override
    public void onError(ConfpalException e) {
        try {
            onErrorMethod.setAccessible(true);
            onErrorMethod.invoke(invokingObject, e);
        } catch (Exception e1) {
            Log.e(LOG_PREFIX_CONFPAL, "onErrorMethod exception " + e1.getMessage());
        }
    }

    /**
     * This is an empty hook for subclasses. Only the JSON_RESPONSE_GENERAL_ARRAY branch calls it,
     * once per element.
     */
    protected void postProcessOneBean(JSONObject sObj, T bean) {

    }

    public void postProcessSyncTimestamp(JSONObject rootRespObj){
        // A negative tsId turns timestamp saving off. The saved record holds tsId, the simple
        // class name of T and the sync time reported by the base bean.
        if(getTsId() > -1){
            String tsFromWS = getSyncTime();
            // Requiring a non-null list limits saving to instances that have parsed an array
            // response, on this call or an earlier one.
            if(!StringUtil.isEmpty(tsFromWS)&& list != null){
                Timestamp tsObj = new Timestamp();
                tsObj.setId(getTsId());
                tsObj.setData(getClassType().getSimpleName());
                tsObj.setSyncTime(tsFromWS);
                Configuration.saveSyncTimestamp(tsObj);
            }
        }
    }

    public Class<T> getClassType(){return classType;}
    public List<T> getList(){return list;}


}
