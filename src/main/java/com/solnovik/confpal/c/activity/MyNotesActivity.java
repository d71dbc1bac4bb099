/*
 * Shows an optional configured intro above a three-row list. A tap opens MyNotesListActivity for
 * that row's note type, passing the row's label as the title along with the for-my flag.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

/**
 * All my notes: one row each for session, people and exhibitor notes, opening MyNotesListActivity
 * with type 1, 2 or 3 as the My tab does.
 */
public class MyNotesActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "MyNotesActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (!super.initialize(savedInstanceState, R.layout.my_notes, R.string.txt_MyNotes)) {
			return;
		}
		String tips = Configuration.findStringConfigByKey(Constants.S_TIPS_ALL_MY_NOTES_INTRO);
		// The intro view is made visible only when the configured text is non-empty; otherwise it
		// keeps the visibility set in the layout.
		if (StringUtil.isNotEmpty(tips)) {
			TextView tipTV = (TextView) findViewById(R.id.tipTV);
			tipTV.setText(tips);
			tipTV.setVisibility(View.VISIBLE);
		}
		// Row order defines the type: position 0 gives type 1 for sessions, 1 gives 2 for
		// attendees and 2 gives 3 for exhibitors. Reordering this array changes which notes each
		// row opens.
		final String[] rows = new String[] { I18nUtil.getStr(this, R.string.txt_NotesForSessions),
				I18nUtil.getStr(this, R.string.txt_NotesForAttendees), I18nUtil.getStr(this, R.string.txt_NotesForExhibitors) };
		ListView listView = (ListView) findViewById(R.id.myListView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.type", position + 1);
				intent.putExtra(PARAM_TITLE, rows[position]);
				intent.putExtra(PARAM_FOR_MY, YES_FOR_MY);
				intent.setClass(MyNotesActivity.this, MyNotesListActivity.class);
				startActivity(intent);
			}
		});
	}
}
