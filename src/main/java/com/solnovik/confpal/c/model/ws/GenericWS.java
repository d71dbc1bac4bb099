/*
 * Maps every element of a named JSON array into a new instance of T by reflection and collects
 * them in a list, with the JSON either fetched by GET or POST or handed in already decoded.
 * Subclasses refine each bean through postProcessOneBean, which runs after the bean's setters have
 * been filled. In the network constructors a tsId above -1 sends the stored timestamp for that id,
 * and once the whole array has parsed, postProcess saves the reply's sync time back to
 * Configuration. Any exception is logged with the class name and url, and leaves the list null or
 * partly filled.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericWS<T> extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "GenericWS";

    /**
     * Null until the named array is found; an exception mid-array leaves the elements added before
     * it.
     */
    private List<T> list = null;

    /**
     * Used both to create the beans and to name the type in logs and in saved timestamps.
     */
    private Class<T> classType;

    public GenericWS(String url, String root, Class<T> classType, int tsId) {

        setTsId(tsId);

        this.classType = classType;

        // A tsId of -1 or less skips the timestamp, so the url is requested as given.
        if (tsId > -1) {
            String ts = Configuration.findTimestampForDataWithId(tsId);
            if (StringUtil.isNotEmpty(ts)) {
                // Spaces become "+" so the value survives in the query string; the url must
                // already contain "?" since "&" is appended.
                url += "&timestamp=" + ts.replaceAll(" ", "+");
            } else {
                url += "&timestamp=";
            }
        }
        String json = HttpUtil.httpGet(url);
        setRetJson(json);
        // getJsonObj works from the string stored by setRetJson, so that call has to come first.
        JSONObject obj = getJsonObj();

        String className = classType.getSimpleName();
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                JSONArray annArr = respObj.getJSONArray(root);
                list = new ArrayList<T>();
                for (int i = 0; i < annArr.length(); i++) {
                    JSONObject sObj = annArr.getJSONObject(i);

                    // Needs an accessible no-argument constructor on T; otherwise the exception is
                    // caught below and the list keeps only the beans created so far.
                    T bean = classType.newInstance();
                    JSONUtil.setMethodsValue(bean, sObj);

                    // Called from inside this constructor, so a subclass override runs before the
                    // subclass's own field initializers and constructor body.
                    postProcessOneBean(sObj, bean);

                    list.add(bean);
                }
                // Reached only after every element parsed, so a failure anywhere in the array
                // skips saving the sync time.
                postProcess(respObj);

            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for GenericWS " + className
                        + " json parsing: json:" + json + " url:" + url);
            }

        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to GenericWS obj: " + className + ",json " + json);
        }
    }

    /**
     * POST variant: the values map goes in the request body, while the timestamp is still appended
     * to the url's query string.
     */
    public GenericWS(String url, Map<String, String> values, String root, Class<T> classType, int tsId) {

        setTsId(tsId);

        this.classType = classType;

        if (tsId > -1) {
            String ts = Configuration.findTimestampForDataWithId(tsId);
            if (StringUtil.isNotEmpty(ts)) {
                url += "&timestamp=" + ts.replaceAll(" ", "+");
            } else {
                url += "&timestamp=";
            }
        }

        String json = HttpUtil.httpPost(url, values);
        setRetJson(json);
        JSONObject obj = getJsonObj();

        String className = classType.getSimpleName();
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                JSONArray annArr = respObj.getJSONArray(root);
                list = new ArrayList<T>();
                for (int i = 0; i < annArr.length(); i++) {
                    JSONObject sObj = annArr.getJSONObject(i);

                    T bean = classType.newInstance();
                    JSONUtil.setMethodsValue(bean, sObj);

                    postProcessOneBean(sObj, bean);

                    list.add(bean);
                }
                postProcess(respObj);

            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for GenericWS " + className
                        + " json parsing: json:" + json + " url:" + url);
            }

        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to GenericWS obj: " + className + ",json " + json);
        }
    }

    /**
     * Works on an already decoded object: the array is read directly from dataObj with no
     * "response" level, no request is made, tsId is never set and postProcess is not called.
     */
    public GenericWS(JSONObject dataObj, String root, Class<T> classType) {
        this.classType = classType;

        String className = classType.getSimpleName();
        if (dataObj != null) {
            try {
                JSONArray annArr = dataObj.getJSONArray(root);
                list = new ArrayList<T>();
                for (int i = 0; i < annArr.length(); i++) {
                    JSONObject sObj = annArr.getJSONObject(i);

                    T bean = classType.newInstance();
                    JSONUtil.setMethodsValue(bean, sObj);

                    postProcessOneBean(sObj, bean);

                    list.add(bean);
                }

            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for GenericWS " + className
                        + " json parsing: json:" + dataObj);
            }

        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to GenericWS obj: " + className + ",json " + dataObj);
        }
    }

    public Class<T> getClassType() {
        return classType;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Default does nothing; subclasses override it to read extra per-element data from sObj.
     */
    protected void postProcessOneBean(JSONObject sObj, T bean) {
    }

    public void postProcess(JSONObject rootRespObj) {
        if (getTsId() > -1) {
            String tsFromWS = getSyncTime();
            // Saves only with a non-empty sync time and a parsed list; an empty array still
            // counts, so "nothing changed" still moves the stored timestamp forward.
            if (!StringUtil.isEmpty(tsFromWS) && list != null) {
                Timestamp tsObj = new Timestamp();
                tsObj.setId(getTsId());
                tsObj.setData(getClassType().getSimpleName());
                tsObj.setSyncTime(tsFromWS);
                Configuration.saveSyncTimestamp(tsObj);
            }
        }
    }

}
