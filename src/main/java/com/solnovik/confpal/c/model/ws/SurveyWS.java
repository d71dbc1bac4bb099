/*
 * Loads SurveyIndicator beans through GenericWS and, for each indicator, turns its nested
 * "choices" array into SurveyIndicatorChoice beans tied to that indicator's id. The choices are
 * built in the postProcessOneBean hook, which GenericWS calls once per element after filling the
 * indicator's own setters. Only the GET and pre-decoded GenericWS constructors are exposed.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyWS extends GenericWS<SurveyIndicator> {

    public static final String LOG_PREFIX_CONFPAL = "SurveyWS";

    public SurveyWS(String url, String root, Class<SurveyIndicator> classType, int tsId) {
        super(url, root, classType, tsId);
    }

    public SurveyWS(JSONObject dataObj, String root, Class<SurveyIndicator> classType) {
        super(dataObj, root, classType);
    }

    @Override
    protected void postProcessOneBean(JSONObject sObjParam, SurveyIndicator bean) {
        JSONArray annArr = null;

        // A missing or non-array "choices" is expected: the exception is swallowed and the
        // indicator keeps whatever choices it already had.
        try {
            annArr = sObjParam.getJSONArray("choices");
        } catch (Exception ex) {
            // indicator without choices
        }
        if (annArr != null) {

            try {
                List<SurveyIndicatorChoice> list = new ArrayList<SurveyIndicatorChoice>();
                for (int i = 0; i < annArr.length(); i++) {
                    SurveyIndicatorChoice choice = new SurveyIndicatorChoice();
                    JSONObject sObj = annArr.getJSONObject(i);
                    JSONUtil.setMethodsValue(choice, sObj);
                    // Relies on GenericWS having run setMethodsValue on the indicator before this
                    // hook, so its id is already set.
                    choice.setIndicatorId(bean.getIndicatorId());
                    list.add(choice);
                }
                // Set only after every choice parsed; an exception is logged here, so the
                // indicator is left without choices but still added to the GenericWS list.
                bean.setChoices(list);
            } catch (Exception ex) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for postProcessOneBean obj: " + SurveyIndicator.class.getSimpleName(), ex);
            }
        }
    }

}
