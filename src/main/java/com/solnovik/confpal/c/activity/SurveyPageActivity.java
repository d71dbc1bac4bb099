/*
 * Shows one survey's form for the scorecard passed in the intent and sends it when the user leaves
 * the page. The form is built into a TableLayout by initSurveyPage. Both Back and the header
 * submit button end in onBackPressed, which logs a survey submission action and calls
 * sendScorecardInSingleThread(0).
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class SurveyPageActivity extends BaseActivity {
	private Scorecard scorecard = null;
	public static final int padding = 12;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window resizes for the keyboard and opens with it visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		super.initialize(savedInstanceState, R.layout.survey_page, -1);
		Intent intent = getIntent();
		Boolean noTitlePrefix = intent.getBooleanExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
		String title = intent.getStringExtra("com.solnovik.confpal.c.activity.title");
		if (StringUtil.isNotEmpty(title)) {
			// Unless no_title_prefix is set, a title "Day 1" becomes the localized survey label
			// plus " - Day 1"; an empty title shows nothing.
			if (!noTitlePrefix) {
				title = I18nUtil.getStr(this, R.string.txt_Survey)+" - "+title;
			}
		} else {
			title = "";
		}
		titleView.setText(title);
		scorecard = (Scorecard) intent.getSerializableExtra("com.solnovik.confpal.c.activity.scorecard");
		// Without both a user and a scorecard, no form or submit button is set up.
		if (user != null && scorecard != null) {
			enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.btn_submit),
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SurveyPageActivity.this.clearEditTextFocus();
					// Submit reuses the Back path so both send the scorecard the same way.
					SurveyPageActivity.this.onBackPressed();
				}
			});
			TableLayout table = (TableLayout) findViewById(R.id.surveyPageTL);
			initSurveyPage(table, scorecard);
		}
	}

	@Override
	public void onBackPressed() {
		clearEditTextFocus();
		// The object is logged as "<objectType>-<objectId>". A page without a scorecard sends
		// nothing.
		if (scorecard != null) {
			Configuration.logAction("survey submission", ""+scorecard.getSurveyId(), scorecard.getObjectType()+"-"+scorecard.getObjectId(), getDeviceInfo());
			// Sent before super.onBackPressed closes the page.
			sendScorecardInSingleThread(0);
		}
		super.onBackPressed();
	}
}
