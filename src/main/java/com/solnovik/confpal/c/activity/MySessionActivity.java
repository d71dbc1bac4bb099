/*
 * Lists the sessions the user has checked into as colored rows that open ProgramDetailActivity.
 * When there are none, it shows a configurable intro text instead. The table is built once, from
 * onCreate.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class MySessionActivity extends BaseActivity {
	/**
	 * Logging tag
	 */
	public final static String LOG_PREFIX_CONFPAL = "MySessionActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.my_session, -1);

		String name = I18nUtil.getStr(this, R.string.txt_MyCheckedInSessions);
		// A caller-supplied title overrides the localized default.
		if (paramTitle != null)
			name = paramTitle;

		titleView.setText(name);

		generateView();
	}

	private void generateView() {
		TableLayout table = (TableLayout) findViewById(R.id.mySessionTL);

		List<Session> sessions = Configuration.loadSessionsForUser(user.getId());

		TextView tipTV = (TextView) findViewById(R.id.tipTV);
		// With no sessions, the tip view is shown and filled from the MyCheckedInSessionsIntro
		// config entry, rendered as HTML with the base activity's image getter; a missing entry
		// leaves the view's layout text.
		if (sessions.size() == 0) {
			tipTV.setVisibility(View.VISIBLE);
			String tips = Configuration.findStringConfigByKey("MyCheckedInSessionsIntro");
			if (tips != null)
				tipTV.setText(Html.fromHtml(tips, super.getImageGetter(), null));
		} else {
			// Otherwise the tip is hidden and one table row per session is added in list order.
			tipTV.setVisibility(View.GONE);
			for (int j = 0; j < sessions.size(); j++) {
				final Session session = sessions.get(j);
				TableRow row = new TableRow(this);
				View v = getOneLineView();
				v.setBackgroundColor(StringUtil.convertToAndroidColor(session.getColor()));

				TextView title = (TextView) v.findViewById(R.id.mySessionTitleTV);
				title.setText(session.getName());

				TextView info = (TextView) v.findViewById(R.id.mySessionInfoTV);
				info.setText(getSessionDateInfo(session, 2));

				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						// The tapped Session is handed over whole under the program key.
						intent.putExtra("com.solnovik.confpal.c.activity.program", session);
						intent.setClass(MySessionActivity.this, ProgramDetailActivity.class);
						startActivity(intent);
					}
				});
				row.addView(v);
				table.addView(row);
			}
		}
	}

	/**
	 * Same row setup as the schedule screen: full width with weight 1, with the layout root cast
	 * to LinearLayout.
	 */
	protected View getOneLineView() {
		View v = LayoutInflater.from(this).inflate(R.layout.my_session_line, null);
		TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		LinearLayout ll = (LinearLayout) v;
		ll.setLayoutParams(fullWidth);
		return v;
	}


}
