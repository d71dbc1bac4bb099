/*
 * Small helpers that read string resources, parse an integer from a string resource, and log the
 * default and every available locale for debugging.
 */
package com.solnovik.confpal.c.util;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class I18nUtil {
    public static final String LOG_PREFIX_CONFPAL = "I18nUtil";

    public static String getStr(Context ctx, int id) {
        return ctx.getResources().getString(id);
    }
    
    /**
     * Falls back to defaultValue when the text is not an int: "12" gives 12, while "12px" or ""
     * gives defaultValue. An unknown resource id throws from getStr, which sits outside the try.
     */
    public static int getInt(Context ctx, int id, int defaultValue){
    	String value = getStr(ctx, id);
    	int result = defaultValue;
    	try{
    		result = Integer.parseInt(value);
    	}catch(Exception ex){
    		
    	}
    	return result;
    }

    public static void printAllAvailableLocale(){
        Log.d(LOG_PREFIX_CONFPAL, "printAllAvailableLocale start");
        Locale defaultL = Locale.getDefault();
        // Each line pairs the display name with its code, country first and then language. For
        // example, in an English default, Locale.US gives "United States=US   English=en".
        String info = defaultL.getDisplayCountry()
                + "="
                + defaultL.getCountry()
                + "   "
                + defaultL.getDisplayLanguage()
                + "="
                + defaultL.getLanguage();

        Log.d(LOG_PREFIX_CONFPAL, "Default: " + info);

        // The index printed before each entry is its position in this array.
        Locale[] localeList = Locale.getAvailableLocales();

        for (int i=0; i<localeList.length; i++){
            info = localeList[i].getDisplayCountry()
                    + "="
                    + localeList[i].getCountry()
                    + "   "
                    + localeList[i].getDisplayLanguage()
                    + "="
                    + localeList[i].getLanguage();
            Log.d(LOG_PREFIX_CONFPAL, i + ": " + info);
        }
        Log.d(LOG_PREFIX_CONFPAL, "printAllAvailableLocale end");
    }

    public static void main(String[] args) {
        printAllAvailableLocale();
    }


}
