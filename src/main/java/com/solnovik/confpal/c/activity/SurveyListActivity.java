/*
 * Lists the indicators of the survey behind a scorecard received in the intent and lets the user
 * open each one or submit the scorecard. onResume fills the shared list once from DataLoader,
 * swaps in the stored copy of the scorecard when one exists, and reloads its answers. The adapter
 * renders each indicator body in a WebView beside a tip taken from the matching answer. Tapping a
 * row opens SurveyPageActivity with the position, indicator and scorecard, and the header button
 * submits with sendScorecardInSingleThread(0).
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SurveyListActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "SurveyListActivity";
	private ListView listView = null;
	private SurveyIndicatorLVAdapter adapter = null;
	/**
	 * Backs the adapter; filled once in onResume.
	 */
	private List<SurveyIndicator> list = new ArrayList<SurveyIndicator>();
	private Scorecard scorecard = null;
	/**
	 * Answers of the stored scorecard; stays null until the scorecard has a positive id.
	 */
	private List<ScorecardAnswer> sas = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.infoqna_list, -1);
		
		if (user.getId() > 0) {
		}
		
		enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.txt_Submit),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendScorecardInSingleThread(0);
				// The toast is shown as soon as the send call returns.
				Toast.makeText(SurveyListActivity.this, I18nUtil.getStr(SurveyListActivity.this, R.string.txt_SurveySubmitted), 
						Toast.LENGTH_LONG).show();
			}
		});
		
		String title = I18nUtil.getStr(this, R.string.txt_Survey);
		// Read parameters from Intent
		if (thisIntent != null) {
			scorecard = (Scorecard) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.scorecard");
			String titleIn = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
			if (StringUtil.isNotEmpty(titleIn)) {
				// For example, titleIn "Keynote" gives the localized survey label followed by " -
				// Keynote".
				title = title+" - "+titleIn;
			}
		}
		titleView.setText(title);

		AdapterView.OnItemClickListener mLeftListOnItemClick = 
				new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onClickItem(position);
			}                  
		};
		listView = (ListView) findViewById(R.id.infoQnaListView);
		// Rows also get their own click listener in getView; both routes call onClickItem.
		listView.setOnItemClickListener(mLeftListOnItemClick);
		adapter = new SurveyIndicatorLVAdapter(this);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		checkStatusResource();
		boolean notify = false;
		// The empty-list check keeps later resumes from appending the indicators again.
		if (list.size() == 0 && scorecard != null) {
			list.addAll(DataLoader.loadSurveyIndicators(scorecard.getSurveyId()));
			notify = true;
		}
		if (scorecard != null) {
			// The stored scorecard replaces the one from the intent when found, so its database id
			// is used below.
			Scorecard scorecardInDB = DataLoader.findScorecard(scorecard);
			if (scorecardInDB != null) {
				scorecard = scorecardInDB;
		    }
			if (scorecard.getId() > 0) {
				// Reloaded on every resume, so answers saved on the survey page show as tips on
				// return.
				sas = DataLoader.loadScorecardAnswers(scorecard.getId());
				if (sas.size() > 0) {
					notify = true;
				}
			}
		}
		// The list is redrawn only when indicators were just loaded or answers exist.
		if (notify) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	private void onClickItem(int position) {
		SurveyIndicator data = list.get(position);
		Intent intent = new Intent();
		intent.putExtra("com.solnovik.confpal.c.activity.position", position);
		intent.putExtra("com.solnovik.confpal.c.activity.surveyIndicator", data);
		intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
		intent.setClass(SurveyListActivity.this, SurveyPageActivity.class);
		startActivity(intent);
	}

	static class ViewHolder {
        TextView tips;
        WebView info;
    }

    private class SurveyIndicatorLVAdapter extends BaseAdapter {
		private Context context;

		public SurveyIndicatorLVAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() { 
			return list.size(); 
		} 

		@Override
		public Object getItem(int position) {
			return list.get(position);
		} 

		@Override
		public long getItemId(int position) { 
			return position; 
		} 

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) { 
			// A fresh row is inflated on every call; convertView is not reused, and the holder set
			// as the tag is filled but never read back.
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_wv_tv_item, null);
			ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);

            holder.info = (WebView)convertView.findViewById(R.id.homeNameWV);
            holder.tips = (TextView) convertView.findViewById(R.id.homeNameTipTV);
			final int currentPosition = position;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickItem(currentPosition);
				}});

	        loadWebViewContent(holder.info, list.get(position).getBody());
			String tips = "";
			// Show the score or comment of the first answer for this indicator
			if (sas != null && sas.size() > 0) {
				for (ScorecardAnswer sa: sas) {
					if (sa.getIndicatorId() == list.get(position).getIndicatorId()) {
						// A positive score wins over the comment, so score 4 with a comment shows
						// "4". The first matching answer ends the search even when it has neither.
						if (sa.getScoreInt() > 0) {
							tips += sa.getScoreInt();
						} else if (StringUtil.isNotEmpty(sa.getComment())) {
							tips += sa.getComment();
						}
						break;
					}
				}
			}
			// Rows without a tip hide the TextView.
			if (StringUtil.isEmpty(tips)) {
				holder.tips.setVisibility(View.GONE);
			} else {
				holder.tips.setVisibility(View.VISIBLE);
				holder.tips.setText(tips);
			}
			return convertView; 
		} 
	}
}
