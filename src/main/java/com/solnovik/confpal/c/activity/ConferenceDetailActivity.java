/*
 * Shows one conference that was passed in as a serializable intent extra: its logo loaded in the
 * background, the name, a date range, the venue and the city. The button logs the action and hands
 * the conference to switchConf. Without the extra, nothing on the screen is filled in.
 */
package com.solnovik.confpal.c.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

public class ConferenceDetailActivity extends BaseActivity
{
	public static final String LOG_PREFIX_CONFPAL = "ConferenceDetailActivity";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.conference_detail, -1);

		final Conference data = (Conference) getIntent().getSerializableExtra("com.solnovik.confpal.c.activity.conference");

		if (data != null)
		{
			titleView.setText(I18nUtil.getStr(this,R.string.txt_LABEL_DEFAULT_CONFERENCES));

			ImageView iv = (ImageView) findViewById(R.id.conferenceDetailIV);
			// The task receives the logo name, the target image view and the conference id.
			new GetConferenceLogo().execute(new Object[] { data.getLogo(), iv, data.getId() });

			TextView tv = (TextView) findViewById(R.id.conferenceDetailNameTV);
			tv.setText(data.getName());

			tv = (TextView) findViewById(R.id.conferenceDetailDetailTV);
			tv.setText("");
			// The end date is the start date plus numDays-1. For example, 3 days starting on the
			// 10th show 10th - 12th, and 1 day shows the same date twice. Zero or fewer days skip
			// the line.
			if (data.getNumDays() > 0)
			{
				tv.append(TimeUtil.getDateStr(data.getFromDateDate()));
				tv.append(" - ");
				tv.append(TimeUtil.getDateStr(TimeUtil.getDate(data.getFromDateDate(), data.getNumDays() - 1)));
				tv.append("\n");
			}

			tv.append(data.getConventionCenter());

			if (StringUtil.isNotEmpty(data.getCity()))
				tv.append(", " + data.getCity());

			tv = (TextView) findViewById(R.id.conferenceDetailName2TV);
			tv.setText(data.getName());
			tv.setVisibility(View.GONE);

			Button button = (Button) findViewById(R.id.conferenceDetailLoadBtn);
			// When a conference is already current, the button keeps its layout text; otherwise it
			// reads Load.
			if (conference != null && conference.getId() != 0)
			{

			}
			else
			{
				button.setText(I18nUtil.getStr(this,R.string.txt_Load));
			}

			button.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The action is logged with both the conference id and the cid before
					// switching.
					Configuration.logAction("switch conference", "" + data.getId(), "" + data.getCid(), getDeviceInfo());
					switchConf(data);
				}
			});

		}
	}
}
