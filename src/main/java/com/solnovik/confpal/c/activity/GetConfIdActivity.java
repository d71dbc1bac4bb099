/*
 * Lets the user type a conference id and load it with a button, closing the screen when the
 * conference is found and showing a toast otherwise.
 */
package com.solnovik.confpal.c.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class GetConfIdActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "GetConfIdActivity";
	private EditText confIdET;
	
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);                 
        // The keyboard opens at once and the layout resizes around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.initialize(savedInstanceState, R.layout.enter_conference_id, -1);
        confIdET = (EditText)this.findViewById(R.id.conferenceId);
        
        Button loadBtn = (Button)this.findViewById(R.id.loadButton);
        loadBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				loadClick();
			}        	
        });
    }  
    
    /**
     * Trims the typed id. An empty id only shows a validation toast. Otherwise sloadConference is
     * called on the UI thread: a null result shows a not-found toast and any other result closes
     * the activity.
     */
    private void loadClick(){
    	String confId = StringUtil.getTextStringTrim(confIdET);
    	if(StringUtil.isNotEmpty(confId)){
    		Conference result = DataLoader.sloadConference(getDeviceInfo(), confId);
    		if(result == null){
    			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_ConferenceNotFound), Toast.LENGTH_LONG).show();
    		}else
    			this.finish();
    	}else{
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_EnterValidConfId), Toast.LENGTH_LONG).show();
    	}
    }
}
