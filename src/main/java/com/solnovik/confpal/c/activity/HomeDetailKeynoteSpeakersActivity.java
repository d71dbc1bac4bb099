/*
 * Shows a table of speakers, one row each with photo, name, titles and bio, and opens the attendee
 * detail screen when a row is tapped. onCreate picks the list: badged attendees when the intent
 * carries content, otherwise the keynote speakers. It then checks whether every speaker's photo
 * file is already on disk. If any is missing, a loading dialog is shown while LoadingShowTask
 * fetches the photos in the background, and its onPostExecute builds the rows. Otherwise
 * generateView runs at once. The speaker list field is shared by onCreate, the task and
 * generateView.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

/**
 * Implements the Keynote Speakers screen of the app.
 * 
 */
public class HomeDetailKeynoteSpeakersActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "HomeDetailKeynote";

	/**
	 * Filled once in onCreate before either generateView or the background task reads it.
	 */
	private List<Attendee> keynoteSpeakers;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.initialize(savedInstanceState, R.layout.home_keynote_speakers,
				R.string.title_home_keynote_speakers);

		String title = null;
		String content = null;

		// The title and content extras stay null without an intent, which selects the plain
		// keynote list below.
		if (thisIntent != null) {
			title = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
			content = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.content");
		}

		if (StringUtil.isNotEmpty(title))
			titleView.setText(title);

		// check to see if we need to show the loading dialog
		boolean showLoadingDialog = false;

		// Non-empty content is passed with the current user's id to choose badged attendees in
		// place of the configured keynote speakers.
		if (StringUtil.isNotEmpty(content))
			keynoteSpeakers = Configuration
					.loadBadgedAttendees(content, user.getId());
		else
			keynoteSpeakers = Configuration.loadKeynoteSpeakers();

		// An empty list skips the file check, so showLoadingDialog stays false and generateView
		// builds an empty table.
		if (keynoteSpeakers.size() > 0) {

			String[] fileNames = new String[keynoteSpeakers.size()];

			for (int i = 0; i < keynoteSpeakers.size(); i++) {
				Attendee keynoteSpeaker = keynoteSpeakers.get(i);
				fileNames[i] = keynoteSpeaker.getPhoto();
			}

			// One missing photo among the speakers is enough to route through the background fetch
			// before drawing.
			if (!DataLoader.filesAllExist(Configuration.DIR_IMAGE_IN_ROOT, fileNames))
				showLoadingDialog = true;
		}

		// if we need to show the loading dialog, show it and fork off a task
		// to fetch the speaker photos
		if (showLoadingDialog) {

			loadingDialog = this.getNewLoadingDialog();
			loadingDialog.show();

			(new LoadingShowTask()).execute("");
		} else {
			// otherwise, we're already loaded, so just generate the content
			generateView();
		}
	}

	/**
	 * Generates the view for the keynote speakers.
	 */
	private void generateView() {

		TableLayout table = (TableLayout) findViewById(R.id.homeKeynoteSpeakersView);

		// Builds one TableRow per speaker, so the row count always equals the list size.
		int len = keynoteSpeakers.size();

		for (int i = 0; i < len; i++) {

			final Attendee keynoteSpeaker = keynoteSpeakers.get(i);

			TableRow row = new TableRow(this);
			// Width fills the parent with weight 1, so the inflated line spans the table row.
			TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
					TableRow.LayoutParams.FILL_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT, 1);

			LayoutInflater inflater = LayoutInflater
					.from(HomeDetailKeynoteSpeakersActivity.this);
			View v = inflater.inflate(
					R.layout.home_keynote_speakers_line, null);

			LinearLayout ll = (LinearLayout) v;
			ll.setLayoutParams(rowParams);

			ImageView iv = (ImageView) v.findViewById(R.id.homeKeynoteSpeakersIV);
			// The photo is loaded asynchronously per row, and the task is given the speaker and
			// the target ImageView, so the text appears before the image.
			Object[] localParams = { keynoteSpeaker, iv };
			(new SetUserPhotoBitmap()).execute(localParams);

			String txt = (keynoteSpeaker.getFirstName() + " " + keynoteSpeaker
					.getLastName());
			TextView tv = (TextView) v.findViewById(R.id.homeKeynoteSpeakersTV);

			tv.setText(txt);

			tv = (TextView) v.findViewById(R.id.homeKeynoteSpeakersTV2);
			txt = getUserTitles(keynoteSpeaker);
			tv.setText(txt);

			tv = (TextView) v.findViewById(R.id.homeKeynoteSpeakersTV3);
			
			// Bios detected as HTML are trimmed and rendered as styled text. Others are set
			// verbatim, so tags in plain text would show as typed.
			if (StringUtil.isHtml(keynoteSpeaker.getBio())) {
				tv.setText(Html.fromHtml(StringUtil.myTrim(keynoteSpeaker
					.getBio())));
			} else {
				tv.setText(keynoteSpeaker.getBio());
			}

			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent();
					// The tapped speaker itself travels as an intent extra, so the detail screen
					// gets the same object data without a reload.
					intent.putExtra("com.solnovik.confpal.c.activity.attendee",
							keynoteSpeaker);
					intent.setClass(HomeDetailKeynoteSpeakersActivity.this,
							AttendeeDetailActivity.class);
					startActivity(intent);
				}
			});

			row.addView(v);
			table.addView(row);
		}
	}

	/**
	 * Task that loads the speaker photos while the loading dialog is shown.
	 */
	private class LoadingShowTask extends AsyncTask<String, Integer, String> {
		/**
		 * Loads the thumbnail photos for the keynotes and dismisses the loading
		 * dialog when it's done.
		 */
		protected String doInBackground(String... urls) {

			// Any exception while fetching photos is swallowed, so onPostExecute still runs, the
			// dialog is dismissed and rows are drawn, with whatever photos did arrive.
			try {

				if (keynoteSpeakers != null && keynoteSpeakers.size() > 0) {
					for (Attendee attendee : keynoteSpeakers) {
						// Called only for its side effect of fetching the photo file; the returned
						// path is ignored here.
						DataLoader.sgetImagePathPeople(attendee);
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String result) {
			// Runs on the UI thread after the fetch, so building views here is allowed.
			loadingDialog.dismiss();
			HomeDetailKeynoteSpeakersActivity.this.generateView();
		}
	}
}
