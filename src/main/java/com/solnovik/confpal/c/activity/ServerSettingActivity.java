/*
 * Lets the user choose the server that conference data is loaded from, then reloads that data in
 * the background. The entered address is normalised and stored in Constants.SERVER_ROOT before the
 * load starts. LoadingShowTask checks the network, clears the stored conference data, and loads it
 * again through DataLoader.sload. Its result of 0, Constants.ERROR_NO_NETWORK or -1 picks the
 * outcome: onPostExecute dismisses the progress dialog and shows either a confirmation that leads
 * back to HomeActivity or an error dialog.
 */
package com.solnovik.confpal.c.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

public class ServerSettingActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "ServerSettingActivity";

	private EditText urlET;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.server_setting, -1);
		titleView.setText(I18nUtil.getStr(this, R.string.txt_Setting));

		urlET = (EditText) findViewById(R.id.serverSettingUrlET);

		// The field is filled only when a non-default server is set, so a blank field stands for
		// the default host.
		if(!Constants.SERVER_ROOT.equals("https://www.conference-host.example")) {
			urlET.setText(Constants.SERVER_ROOT);
		}
		
		Button sendBtn = (Button)findViewById(R.id.serverSettingLoad);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputUrl = StringUtil.getTextStringTrim(urlET);
				// An empty entry falls back to the default host.
				if(StringUtil.isEmpty(inputUrl)){
					inputUrl = "https://www.conference-host.example";
				}
				if(!StringUtil.isAUrl(inputUrl)){
					inputUrl = "http://"+inputUrl;
					if(!inputUrl.endsWith("/"))
						inputUrl += "/";
					inputUrl += "confpal";
				}
				Constants.SERVER_ROOT = inputUrl;

				confLoadingDialog = getNewLoadingDialog();
				// The dialog cannot be cancelled, so the user stays here until onPostExecute
				// dismisses it in one of its three branches.
				confLoadingDialog.setCancelable(false);
				confLoadingDialog.show();

				// reload conference data from the chosen server
				new LoadingShowTask().execute(new Integer[] { 0 });
			}
			
		});
	}private class LoadingShowTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... noUse) {
			try {
				// check network state
				if (!Utilities.isConnect(ServerSettingActivity.this)) {
					// -11 signals no network and -1 a failed load. Any value of 0 or more is
					// treated as finished.
					return Constants.ERROR_NO_NETWORK;
				}
				// The stored data is cleared before loading, so if sload throws, the old data is
				// already gone and -1 is returned.
				Configuration.cleanConferenceData();
				conference = DataLoader.sload(getDeviceInfo(), getEdition());
			} catch (Exception e) {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			if (result >= 0) {
				confLoadingDialog.dismiss();
				baseTips.setTitle(null);
				baseTips.setMessage(I18nUtil.getStr(ServerSettingActivity.this, R.string.txt_LOAD_FINISH_FOR_TEST));
				baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the back
						// stack, the activities above it, this one included, are finished.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(ServerSettingActivity.this, HomeActivity.class);
						startActivity(intent);
					}

				});
				baseTips.show();
			} else if (result == Constants.ERROR_NO_NETWORK) {
				confLoadingDialog.dismiss();
				showSimpleDialog(I18nUtil.getStr(ServerSettingActivity.this, R.string.txt_TIPS_NO_NETWORK));
			} else {
				confLoadingDialog.dismiss();
				showSimpleDialog(I18nUtil.getStr(ServerSettingActivity.this, R.string.txt_TIPS_UNSUCCESSFUL));
			}
		}
	}

	/**
	 * Set in the load button's handler just before the task starts, and dismissed by the task's
	 * onPostExecute.
	 */
	protected ProgressDialog confLoadingDialog;
}
