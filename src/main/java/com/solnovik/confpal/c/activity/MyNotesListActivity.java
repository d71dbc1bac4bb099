/*
 * Lists the current user's notes of one kind and lets them be emailed as HTML; the kind is
 * session, people or exhibitor notes, chosen by an intent extra. onCreate reads the kind and wires
 * the list and the header email button. onResume calls display, which loads notes through
 * Configuration into the shared datas list and binds NotesLVAdapter, or shows a configured intro
 * dialog when there are none. The adapter and the three HTML builders resolve each note's objectId
 * to a session, user or exhibitor, then render a bold heading and the note body with newlines
 * turned into <br>.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyNotesListActivity extends BaseActivity {
	/** Logging tag */
	public final static String LOG_PREFIX_CONFPAL = "MyNotesListActivity";
	// 1 = session notes, 2 = people notes, 3 = exhibitor notes
	private int type = 1;
	private ListView notesListView = null;
	private NotesLVAdapter adapter = null;
	/**
	 * Shared by display and the adapter's fillDataToView; loading replaces this list object rather
	 * than adding to it.
	 */
	List<Note> datas = new ArrayList<Note>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.mynotes_list, -1);

		String name = I18nUtil.getStr(this, R.string.txt_MyNotes);
		// Defaults to 1 (session notes) when the caller sets no type extra; the value picks the
		// loader, intro key and HTML builder used everywhere below.
		type = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.type", 1);
		// A title passed by the caller takes precedence over the localized default.
		if (paramTitle != null)
			name = paramTitle;

		titleView.setText(name);
		notesListView = (ListView) findViewById(R.id.myNotesListLV);
		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickItem(position);
			}
		};

		notesListView.setOnItemClickListener(mLeftListOnItemClick);

		this.enableHeaderRightButton(R.drawable.action_intitle, R.string.btn_email, R.string.txt_EmailNotes, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String noteString = null;
				// A type outside 1 to 3 matches no branch and leaves noteString null.
				if (type == 2) {
					noteString = getPeopleNotesHTML();
				} else if (type == 1) {
					noteString = getSessionNotesHTML();
				} else if (type == 3) {
					noteString = getExhibitorNotesHTML();
				}

				Intent i = new Intent(Intent.ACTION_SEND);

				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setType("text/html");

				String email = "";
				// Pre-fills the recipient with the user's own address only when the user id is
				// positive; otherwise the recipient array holds one empty string.
				if (user.getId() > 0)
					email = user.getEmail();

				i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });

				i.putExtra(Intent.EXTRA_SUBJECT,
						String.format(I18nUtil.getStr(MyNotesListActivity.this, R.string.txt_MyNotesFrom), conference.getName()));

				// The HTML is passed as the styled text returned by Html.fromHtml, not as raw
				// markup.
				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(noteString));
				startActivity(Intent.createChooser(i, I18nUtil.getStr(MyNotesListActivity.this, R.string.txt_SendEmail)));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		display();
	}

	private void display() {
		// Notes are loaded only while the list is empty, so once notes exist, later resumes keep
		// the first loaded list; with no notes, every resume queries again and shows the tip
		// again.
		if (datas.size() == 0) {
			datas = Configuration.loadNotes(type, user.getId());
			// A new adapter is created on each load because its item count is fixed at
			// construction from datas.size().
			adapter = new NotesLVAdapter(this, datas);
			notesListView.setAdapter(adapter);
		}

		// Checked again after loading; for example, a user with no saved people notes (type 2)
		// gets the myPeopleNotesIntro text in a dialog.
		if (datas.size() == 0) {
			String tips = null;
			if (type == 2)
				tips = Configuration.findStringConfigByKey("myPeopleNotesIntro");
			else if (type == 1)
				tips = Configuration.findStringConfigByKey("mySessionNotesIntro");
			else if (type == 3)
				tips = Configuration.findStringConfigByKey("myExhibitorNotesIntro");

			AlertDialog.Builder noteTip = new AlertDialog.Builder(this);
			noteTip.setTitle(null);
			noteTip.setMessage(tips);
			noteTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			noteTip.show();
		}
	}

	private void onClickItem(int position) {

	}

	/**
	 * Adapter over the activity's notes; the superclass receives only the count, and each row is
	 * built and filled by the callbacks below.
	 */
	public class NotesLVAdapter extends MyBaseAdapter {
		public NotesLVAdapter(Context ctx, List<Note> datas) {
			super(ctx, datas.size(), "MyNotesListT");
			this.setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			View itemView = inflater.inflate(R.layout.listview_notes_item, null);
			return itemView;
		}

		@Override
		protected void customView(View vSrc, int position) {

		}

		@Override
		protected void fillDataToView(View v, int position) {
			// Reads the activity's datas field rather than the constructor argument; display
			// passes that same list in, so both agree.
			Note data = datas.get(position);
			TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
			// Cleared first because the content is appended below.
			tv.setText("");

			String content = "";
			// When the referenced session, user or exhibitor is not found, content stays empty and
			// only the note body is shown.
			if (type == 1) {
				Session obj = Configuration.findSessionById(data.getObjectId());
				if (obj != null)
					content = String.format("<b>%s</b><div style='font-size:10pt;'>%s, %s - %s</div>", obj.getName(), obj
							.getDateStr(), TimeUtil.getStringForTime(obj.getStartTime()), TimeUtil.getStringForTime(obj
							.getEndTime()));
			} else if (type == 2) {
				User obj = Configuration.findUserById(data.getObjectId());
				if (obj != null)
					content = String.format("<b>%s %s</b><div style='font-size:10pt;'>%s, %s</div>", obj.getFirstName(), obj
							.getLastName(), obj.getTitle(), obj.getOrganization());
			} else if (type == 3) {
				Exhibitor obj = Configuration.findExhibitorById(data.getObjectId());
				if (obj != null)
					content = String.format("<b>%s</b><div style='font-size:10pt;'>%s</div>", obj.getName(), obj.getPhone());
			}
			// Example: a note body "a\nb" on a session named "Keynote" renders the bold name, a
			// small date-and-time line, then "a<br>b<br>".
			tv.append(Html.fromHtml(content + data.getBody().replaceAll("\n", "<br>") + "<br>"));
		}
	}

	/**
	 * Reloads the notes instead of using datas, so the email reflects what is stored at click
	 * time; notes whose user is not found are left out entirely.
	 */
	private String getPeopleNotesHTML() {
		List<Note> notes = Configuration.loadNotes(type, user.getId());
		StringBuilder noteHtml = new StringBuilder(I18nUtil.getStr(this, R.string.txt_Attendees));
		noteHtml.append("<br><br>");
		for (int i = 0; i < notes.size(); i++) {
			Note note = notes.get(i);
			String noteBody = note.getBody().replaceAll("\n", "<br>");
			User user = Configuration.findUserById(note.getObjectId());
			if (user != null) {
				noteHtml = noteHtml
						.append(String.format("<b>%s %s</b>", user.getFirstName(), user.getLastName()));
				// The title and organization line is added only when both are non-null and
				// non-empty.
				if (user.getTitle() != null && user.getOrganization() != null && user.getTitle().length() > 0
						&& user.getOrganization().length() > 0)
					noteHtml = noteHtml.append(String.format("<div style='font-size:10pt;'><b>%s, %s</b></div>",
							user.getTitle(), user.getOrganization()));
				noteHtml = noteHtml.append(String.format("%s<br>", noteBody));
				noteHtml.append("-----------------------------<br>");

			}

		}
		return noteHtml.toString();
	}

	/**
	 * Same shape as the people builder: a localized heading, then for each resolvable session its
	 * name, date and start-end time, the note body and a dashed separator.
	 */
	private String getSessionNotesHTML() {
		List<Note> notes = Configuration.loadNotes(type, user.getId());
		StringBuilder noteHtml = new StringBuilder(I18nUtil.getStr(this, R.string.txt_Sessions));
		noteHtml.append("<br><br>");
		for (int i = 0; i < notes.size(); i++) {
			Note note = notes.get(i);
			String noteBody = note.getBody().replaceAll("\n", "<br>");
			Session session = Configuration.findSessionById(note.getObjectId());
			if (session != null) {
				noteHtml = noteHtml
						.append(String.format("<b>%s</b><div style='font-size:10pt;'>%s, %s - %s</div>%s<br>",
								session.getName(), session.getDateStr(), TimeUtil.getStringForTime(session.getStartTime()),
								TimeUtil.getStringForTime(session.getEndTime()), noteBody));
				noteHtml.append("-----------------------------<br>");

			}

		}
		return noteHtml.toString();
	}

	/**
	 * Exhibitor variant: each entry shows the name and phone above the body; notes whose exhibitor
	 * is not found are omitted.
	 */
	private String getExhibitorNotesHTML() {
		List<Note> notes = Configuration.loadNotes(type, user.getId());
		StringBuilder noteHtml = new StringBuilder(I18nUtil.getStr(this, R.string.txt_Exhibits));
		noteHtml.append("<br><br>");
		for (int i = 0; i < notes.size(); i++) {
			Note note = notes.get(i);
			String noteBody = note.getBody().replaceAll("\n", "<br>");
			Exhibitor exhibitor = Configuration.findExhibitorById(note.getObjectId());
			if (exhibitor != null) {
				noteHtml = noteHtml.append(String.format("<b>%s</b><div style='font-size:10pt;'>%s</div>%s<br>", exhibitor
						.getName(), exhibitor.getPhone(), noteBody));
				noteHtml.append("-----------------------------<br>");

			}

		}
		return noteHtml.toString();
	}

}
