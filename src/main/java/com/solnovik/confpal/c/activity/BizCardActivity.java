/*
 * Lets the current user send a connection request with a message to another attendee. onCreate
 * reads the target attendee from the intent into toUser, sets the title and wires the send button
 * only when both users are present. sendClick posts the message, the sender and recipient ids and
 * the sender's profile JSON to the connection-request URL, and passes the outcome to the callbacks
 * from sendConnRequestCompletedMethod and sendConnRequestFailedMethod. onActivityResult wires the
 * form again after RQ_BIZCARD_EDIT.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class BizCardActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "BizCardActivity";

	private EditText msgET;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.initialize(savedInstanceState, R.layout.biz_card, -1);

		toUser = (User) thisIntent
				.getSerializableExtra("com.solnovik.confpal.c.activity.attendee");

		// The title is formatted with the recipient's name as "first last".
		if (toUser != null)
			titleView.setText(String.format(I18nUtil.getStr(this,
					R.string.txt_SendBusinessCardTo), toUser.getFirstName() + " "
					+ toUser.getLastName()));

		// Without both users, msgET stays unset and the send button gets no listener.
		if (user != null && toUser != null)
			displayContactInfo(user);
	}

	private void displayContactInfo(User user) {
		if (user != null) {
			msgET = (EditText) findViewById(R.id.bizCardMsg);
			Button sendBtn = (Button) findViewById(R.id.bizCardSend);
			sendBtn.setText(I18nUtil.getStr(this,
					R.string.txt_SendInvitation));

			sendBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendClick();
				}
			});
		}

	}

	private void sendClick() {
		String data = getProfileJsonData(user);

		String msg = StringUtil.getTextStringTrim(msgET);

		// The URL is the prefix with the conference id appended, then "&" and the device info.
		String url = String.format(Constants.URL_PREFIX_SEND_CONN_REQUEST
				+ conference.getId() + "&%s", getDeviceInfo());

		try {
			// The listener is typed to SimpleResult and carries the success and failure callbacks
			// that handle the server's reply.
			ConfpalListenerWithMethod<SimpleResult> listener = new ConfpalListenerWithMethod<SimpleResult>(
					this, Constants.JSON_RESPONSE_OBJECT, "message",
					SimpleResult.class, Constants.TS_ID_NO_NEED,
					sendConnRequestCompletedMethod(),
					sendConnRequestFailedMethod());

			ConfpalParameters params = new ConfpalParameters();
			params.add("msg", msg);
			params.add("fmuserid", user.getId());
			params.add("touserid", toUser.getId());
			params.add("data", data);

			AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST",
					listener);
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "sendClick exception: " + e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored.
		if (requestCode == Constants.RQ_BIZCARD_EDIT) {
			displayContactInfo(user);
		}

	}
}
