/*
 * Converts between JSON text, org.json objects, lists and maps, and maps JSON onto Java beans by
 * reflection. setMethodsValue fills an object by matching each public one-argument set* method to
 * a JSON key derived from its name. getMethodsValue does the reverse with no-argument get*
 * methods, and getStringFromList uses it to serialize a list of beans. The parse helpers log
 * JSONException and return an empty list or null instead of throwing.
 */
package com.solnovik.confpal.c.util;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	public static final String LOG_PREFIX_CONFPAL = "JSONUtil";

	/**
	 * Null or malformed input gives an empty list, unlike getArrayByString, which returns null. If
	 * an element cannot be read as a string, the elements read before it are returned.
	 */
	public static List<String> getListByString(String orgStr){
		List<String> res = new ArrayList<String>();
		if(orgStr!=null) {
			try {
				JSONArray array = new JSONArray(orgStr);
				for (int i = 0; i < array.length(); i++) {
					res.add(array.getString(i));
				}
			} catch (JSONException e) {
				Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr=" + orgStr);
			}
		}
		return res;
	}
	
	public static JSONArray getArrayByString(String orgStr) {
		if (orgStr != null) {
			try {
				return new JSONArray(orgStr);
			} catch (JSONException e) {
				Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr=" + orgStr);
			}
		}
		return null;
	}
	
	/**
	 * Null gives null, and an empty list gives an empty array. Elements are added unchanged, in
	 * list order.
	 */
	public static JSONArray toJSONArray(List<? extends Object> list) {
		JSONArray arr = null;
		if(list != null){
			arr = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				arr.put(list.get(i));
			}
		}
		return arr;
	}

	public static JSONObject getJSONObject(String orgStr) {
		if (orgStr != null) {
			try {
				return new JSONObject(orgStr);
			} catch (JSONException e) {
				Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr=" + orgStr);
			}
		}
		return null;
	}

	/**
	 * Returns null both when orgStr does not parse and when key is missing or not an array. The
	 * array is turned back into text so that getListByString can be reused.
	 */
	public static List<String> getJSONList(String orgStr, String key){
		JSONObject obj = getJSONObject(orgStr);
		if(obj == null) {
			return null;
		}
		List<String> listByString;
		try {
			JSONArray array = obj.getJSONArray(key);
			listByString = getListByString(array.toString());
		} catch (JSONException e) {
			Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr=" + orgStr);
			listByString = null;
		}
		return listByString;
	}

	public static void main(String[] args) {
	}
	
	/**
	 * Every List value must hold maps, and each map is converted recursively. For example,
	 * {"a":[{"b":1}]} keeps the same nesting as JSON. A null map gives null, and a JSONException
	 * is logged and also gives null.
	 */
	public static JSONObject getJSONObjectFromMapString(Map<String, ? extends Object> values){
		if(values!=null){
			try {
				JSONObject obj = new JSONObject();
				for(Map.Entry<String, ? extends Object> en: values.entrySet()){
					String key = en.getKey();
					Object value = en.getValue();
					if(value instanceof List){
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> maps = (List<Map<String, Object>>)value;
						JSONArray arrObj = new JSONArray();
						for(int i=0; i<maps.size(); i++){
							arrObj.put(getJSONObjectFromMapString(maps.get(i)));
						}
						obj.put(key, arrObj);
					}else{
						obj.put(key, value);
					}
				}
				return obj;
			} catch (JSONException e) {
				Log.e(LOG_PREFIX_CONFPAL, e.getMessage());
			}
		}
		return null;
	}

    /**
     * Set values of fields in the object using methods starting with "set"
     * Assume the json tag is same as camel cased method name
     *
     * @param obj
     * @param jsonObj
     */
	public static void setMethodsValue(Object obj, JSONObject jsonObj) {
        if(jsonObj!=null) {
            try {
                // getMethods returns public methods only, inherited ones included, so only public
                // setters are filled.
                Method[] methods = obj.getClass().getMethods();
                for (Method setter : methods) {
                    if(setter.getName().startsWith("set")
                            && setter.getName().length()>3
                            && setter.getParameterTypes().length == 1){
                        // The key is the setter name after "set" with its first letter lowered.
                        // For example, setForceChangePwd reads "forceChangePwd", and setURL reads
                        // "uRL".
                        String elementName = Character.toLowerCase(setter.getName().charAt(3)) + setter.getName().substring(4);
                        Class paramType = setter.getParameterTypes()[0];
                        try{
                            // int.class.isAssignableFrom matches only a primitive int parameter.
                            // An Integer or long setter falls through to the String branch,
                            // rejects the String argument, and is skipped by the catch.
                            if(int.class.isAssignableFrom(paramType)) {
                                setter.invoke(obj, jsonObj.getInt(elementName));
                            } else if(float.class.isAssignableFrom(paramType) || Float.class.isAssignableFrom(paramType)) {
                                // The value is narrowed from double to float, so precision beyond
                                // float is lost.
                                float v = (float)jsonObj.getDouble(elementName);
                                setter.invoke(obj, v);
                            }else if(boolean.class.isAssignableFrom(paramType) || Boolean.class.isAssignableFrom(paramType)) {
                                boolean v = jsonObj.getBoolean(elementName);
                                setter.invoke(obj, v);
                            }else if(double.class.isAssignableFrom(paramType) || Double.class.isAssignableFrom(paramType)) {
                                double v = jsonObj.getDouble(elementName);
                                setter.invoke(obj, v);
                            } else {
                                // Any other parameter type gets the value as a string. A missing
                                // key throws here and leaves that field unchanged.
                                setter.invoke(obj, jsonObj.getString(elementName));
                            }
                        } catch (Exception e) {
                            // not throw exception - there may be some unknown elements send from webservice.
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Get values of fields in the object using methods starting with "get"
     * Assume the the json tag is same as camel cased method name
     *
     * @param obj
     * @return a JSONObject
     */
	private static JSONObject getMethodsValue(Object obj, String[] excludedFields) {
        if(obj==null)
            return null;
		JSONObject jsonObj = new JSONObject();
		try {
			Method[] methods = obj.getClass().getMethods();
			for (Method getter : methods) {
				if(getter.getName().startsWith("get")
                        && getter.getName().length()>3
                        && getter.getParameterTypes().length == 0
                        && !getter.getName().equals("getClass")  //also add getClass into json, clear it here
                        ){
                    String elementName = Character.toLowerCase(getter.getName().charAt(3)) + getter.getName().substring(4);
                    //check excluded fields
                    if(null != excludedFields){
                        boolean contains = false;
                        for (String field : excludedFields) {
                            if(elementName.equals(field)){
                                contains = true;
                                break;
                            }
                        }
                        if(contains){
                            continue;
                        }
                    }
                    Class returnType = getter.getReturnType();
                    try{
                        // int and float results are unboxed, and other primitives, numbers and
                        // Booleans are put as returned. Anything else must be a String, or the
                        // cast fails and the field is left out; a List getter, for example, is
                        // skipped.
                        if(int.class.isAssignableFrom(returnType)) {
                            int ret = ((Integer) getter.invoke(obj)).intValue();
                            jsonObj.put(elementName, ret);
                        }else if(float.class.isAssignableFrom(returnType) || Float.class.isAssignableFrom(returnType)) {
                            float ret = ((Float) getter.invoke(obj)).floatValue();
                            jsonObj.put(elementName, ret);
                        }else if(returnType.isPrimitive() || Number.class.isAssignableFrom(returnType) || Boolean.class.isAssignableFrom(returnType)) {
                            jsonObj.put(elementName, getter.invoke(obj));
                        }else {
                            String ret = (String)getter.invoke(obj);
                            jsonObj.put(elementName, ret);
                        }
                    }
                    catch (Exception e){
                        // not throw exception, skip values that cannot be read
                    }

                }
			}
		} catch (Exception e) {
			// An error outside the per-getter try discards the whole object, and getStringFromList
			// then drops that item.
			jsonObj = null;
		}
		return jsonObj;		
	}
	
	/**
	 * Null elements and beans that fail to serialize are dropped. With a root the result is
	 * {root:[...]}, and without one it is the bare array. For example, two beans with root "items"
	 * give {"items":[{...},{...}]}. A null or empty list gives an empty array.
	 */
	public static String getStringFromList(List<? extends Object> list, String root, String[] excludedFields){
		JSONArray array = new JSONArray();
		if(list!=null && list.size()!=0) {
			for (int i = 0; i < list.size(); i++) {
				JSONObject item = getMethodsValue(list.get(i), excludedFields);
				if (item != null) {
					array.put(item);
				}
			}
		}
		String s;
		if (root != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put(root, array);
			} catch (JSONException e) {

			}
			s = jsonObj.toString();
		} else {
			s = array.toString();
		}

		return s;
	}
}
