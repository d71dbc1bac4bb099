/*
 * Edits the user's note on one object, identified by the objectId, type and author id passed in
 * the intent. onCreate loads any existing note into the text field and enables the save button.
 * sendClick stores the trimmed text, logs the save, closes the screen and then starts a note sync.
 */
package com.solnovik.confpal.c.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class NoteActivity extends BaseActivity {
	/** Logging tag */
	public final static String LOG_PREFIX_CONFPAL = "NoteActivity";
	private EditText message;
	int objectId;
	String noteTitle;
	int type;
	int authorId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		super.initialize(savedInstanceState, R.layout.note, -1);
		// Missing extras default to 0.
		objectId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.objectId", 0);
		type = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.type", 0);
		authorId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.noteAuthorId", 0);
		noteTitle = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");

		titleView.setText(I18nUtil.getStr(this, R.string.txt_Note));

		// Without a user or a title, the screen keeps the generic title and the body field and
		// save button are never set up, so sendClick cannot run.
		if (user == null || noteTitle == null)
			return;

		titleView.setText(noteTitle);
		// The lookup uses the passed author id, while sendClick saves under the current user's id.
		Note note = Configuration.findNoteByObjectIdTypeAndUserId(objectId, type, authorId);
		message = (EditText) findViewById(R.id.noteBody);
		message.setText("");
		if (note != null)
			message.setText(note.getBody());

		this.enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_save, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendClick();
			}
		});
	}

	private void sendClick() {
		String msg = StringUtil.getTextStringTrim(message);

		Configuration.saveNote(msg, user.getId(), objectId, type);
		Configuration.logAction("note saved", "" + objectId, "" + type, getDeviceInfo());
		Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_NoteSaved), Toast.LENGTH_LONG).show();

		this.finish();

		// finish only schedules closing, so the sync still runs after it.
		DataLoader.syncNotes(user.getId());
	}
}
