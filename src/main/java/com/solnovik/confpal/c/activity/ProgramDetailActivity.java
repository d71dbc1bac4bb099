/*
 * Shows one conference session in detail: its title, date, action icons, description, speakers,
 * presentations and surveys, all built into a table at run time. onCreate reloads the session for
 * the current user and fetches the speaker list. If any speaker photo is missing from the image
 * folder, it first downloads the photos in the background under a loading dialog and then calls
 * generateView; otherwise it calls generateView at once. generateView fills the inherited
 * groupsAction list in a fixed order, and actionItemClick sends each chosen item to the same click
 * handler as the matching icon. The check-in and schedule toggles change the in-memory interest
 * bits, save them locally and then sync the favourite sessions in a background task.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Session detail screen; its layout, loading dialog, user, conference and action-list state all
 * come from BaseActivity via initialize.
 */
public class ProgramDetailActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ProgramDetailActivity";

	/**
	 * Session shown on this screen; onCreate replaces the object passed in the intent with a fresh
	 * copy from Configuration, and the click handlers later change its interests bit mask.
	 */
	private Session program = null;
	/**
	 * Speakers of the session, loaded once in onCreate and used both for the photo check and for
	 * the speaker rows.
	 */
	private List<Attendee> attendees = null;
	/**
	 * Checked in onWindowFocusChanged to swap the last clicked slide icon to the downloaded state,
	 * then cleared so the swap happens only once.
	 */
	private boolean slideDownloaded = false;

	/**
	 * Icon of the slide row that was last clicked for download, kept so onWindowFocusChanged can
	 * update it later.
	 */
	private ImageView slideIconIV = null;

	/**
	 * initialize has to run before anything reads titleView, thisIntent or user, because those
	 * come from the base class set-up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.program_detail, -1);
		titleView.setText(I18nUtil.getStr(this, R.string.txt_Program));

		// The serialized session from the intent only provides the id; the copy loaded for this
		// user replaces it, so interests reflect the user's current state.
		program = (Session) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.program");
		program = Configuration.loadSessionById(program.getId(), user.getId());

		boolean loading = false;

		attendees = Configuration.loadSpeakersForProgram(program.getId(), -1);

		// With no speakers, loading stays false and the view is built at once.
		if (attendees.size() > 0) {
			String[] fileNames = new String[attendees.size()];
			for (int j = 0; j < attendees.size(); j++) {
				Attendee attendee = attendees.get(j);
				fileNames[j] = attendee.getPhoto();
			}

			// One missing photo is enough to take the slow path, which fetches all photos before
			// any view is built.
			if (!DataLoader.filesAllExist(Configuration.DIR_IMAGE_IN_ROOT, fileNames)) {
				loading = true;
			} else {
				loading = false;
			}
		}

		// generateView runs either here or in LoadAttendeePhoto.onPostExecute, never both, so the
		// table is filled exactly once.
		if (loading) {
			loadingDialog = getNewLoadingDialog();
			loadingDialog.show();

			// The list is turned into an array because the task takes Attendee arrays as its
			// varargs parameter; the whole array arrives as attendees[0].
			Attendee[] tmpArr = new Attendee[attendees.size()];
			new LoadAttendeePhoto().execute(attendees.toArray(tmpArr));
		} else {
			generateView();
		}

		// The header button opens the action window built from groupsAction, which generateView
		// fills.
		enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_actions, 0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindowAction(v);
			}
		});

	}

	/**
	 * Builds the whole detail view; it must run on the UI thread after attendees is set, and it
	 * adds rows to the table without removing any, so calling it twice would show each section
	 * twice.
	 */
	private void generateView() {
		if (program != null) {
			TextView title = (TextView) findViewById(R.id.programDetailTitleTV);
			title.setText(program.getName());
			title.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));

			// Date and Time Information
			String dateInfo = getSessionDateInfo(program, 1);
			if (dateInfo != null) {
				TextView dateTV = (TextView) findViewById(R.id.programDetailDateTV);
				dateTV.setText(dateInfo);
			}

			// The action list is rebuilt from empty so that only the features enabled below appear
			// in the action window, in the order they are added.
			groupsAction.clear();

			// Checkin Icon
			checkinActionItem = getActionItem(Constants.ACTION_CHECKIN);

			ivCheckin = (ImageView) findViewById(R.id.programDetailIconCheckin);
			// The check-in item joins the action list only when check-in is supported; otherwise
			// the icon is removed and no action item is added.
			if (Configuration.findBoolConfigByKey("supportCheckIn")) {
				groupsAction.add(checkinActionItem);

				// A set check-in bit in the interests mask means the user is already checked in,
				// which picks the "yes" label.
				if ((program.getInterests() & Constants.checkinForSessionInterestsFlag) > 0) {
					ivCheckin.setContentDescription(I18nUtil.getStr(this, R.string.txt_ACTION_CHECKIN_TEXT_YES));
					checkinActionItem.setDname(I18nUtil.getStr(this, R.string.txt_ACTION_CHECKIN_TEXT_YES));
				} else {
					checkinActionItem.setDname(I18nUtil.getStr(this, R.string.txt_ACTION_CHECKIN_TEXT_NO));
					ivCheckin.setContentDescription(I18nUtil.getStr(this, R.string.txt_ACTION_CHECKIN_TEXT_NO));
				}

				ivCheckin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						checkinClick();
					}
				});
			} else {
				ivCheckin.setVisibility(View.GONE);
			}

			// Schedule Icon
			ivSchedule = (ImageView) findViewById(R.id.programDetailIconSchedule);
			// The schedule icon is hidden when either config flag is set; in that case
			// scheduleActionItem is not assigned and no schedule action is offered.
			if (Configuration.findBoolConfigByKey("disableMySchedule") || Configuration.findBoolConfigByKey("hideMyTab")) {
				ivSchedule.setVisibility(View.GONE);
			} else {
				scheduleActionItem = getActionItem(Constants.ACTION_SCHEDULE);
				groupsAction.add(scheduleActionItem);

				ivSchedule = (ImageView) findViewById(R.id.programDetailIconSchedule);
				// Favourite-bit set means the session is already in the schedule, so the icon
				// shows the remove state (schedule_cut), otherwise the add state (schedule_plus).
				if ((program.getInterests() & Constants.favoriteSessionForScheduleInterestsFlag) > 0) {
					ivSchedule.setImageResource(R.drawable.schedule_cut);
					ivSchedule.setContentDescription(I18nUtil.getStr(this, R.string.txt_ACTION_SCHEDULE_TEXT_YES));

					scheduleActionItem.setDname(I18nUtil.getStr(this, R.string.txt_ACTION_SCHEDULE_TEXT_YES));
					// Action icons are stored as the decimal string of the drawable resource id.
					scheduleActionItem.setIcon("" + R.drawable.schedule_cut);
				} else {
					scheduleActionItem.setDname(I18nUtil.getStr(this, R.string.txt_ACTION_SCHEDULE_TEXT_NO));
					scheduleActionItem.setIcon("" + R.drawable.schedule_plus);

					ivSchedule.setContentDescription(I18nUtil.getStr(this, R.string.txt_ACTION_SCHEDULE_TEXT_NO));
				}

				ivSchedule.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scheduleClick();
					}
				});
			}

			// Note Icon
			ivNote = (ImageView) findViewById(R.id.programDetailIconNote);
			if (Configuration.findBoolConfigByKey("hideMyTab")) {
				ivNote.setVisibility(View.GONE);
			} else {
				noteActionItem = getActionItem(Constants.ACTION_NOTE);
				groupsAction.add(noteActionItem);

				// Only a saved note with a non-empty body shows the filled note icon; a missing
				// note or an empty body shows the blank one.
				Note note = Configuration.findNoteByObjectIdTypeAndUserId(program.getId(), Constants.TYPE_OBJ_SESSION, user.getId());
				if ((note != null) && (StringUtil.isNotEmpty(note.getBody()))) {
					ivNote.setImageResource(R.drawable.note);
					noteActionItem.setIcon("" + R.drawable.note);
				} else {
					noteActionItem.setIcon("" + R.drawable.note_blank);
				}

				ivNote.setContentDescription(I18nUtil.getStr(this, R.string.txt_WriteNotes));
				ivNote.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						noteClick();
					}
				});
			}

			// Location / Map Icon
			Location location = Configuration.findLocationById(program.getLocationId());

			// Location / Map Icon
			ImageView ivMap = (ImageView) findViewById(R.id.programDetailIconMap);
			// The map icon starts hidden and is shown only when the session's location is known.
			ivMap.setVisibility(View.GONE);
			if (location != null) {
				ivMap.setVisibility(View.VISIBLE);
				// Get navigation map address
				String address = Configuration.findMapAddressByLocationId(program.getLocationId());
				// An address that is null, empty or the literal text "null" in any case counts as
				// absent, and the plain map action is offered instead of navigation; mapClick
				// applies the same test.
				if ((address != null) && (address.length() > 0) && !(address.equalsIgnoreCase("null"))) {
					groupsAction.add(getActionItem(Constants.ACTION_NAVIGATION));
					ivMap.setContentDescription(I18nUtil.getStr(this, R.string.txt_Navigation));
				} else {
					groupsAction.add(getActionItem(Constants.ACTION_MAP));
					ivMap.setContentDescription(I18nUtil.getStr(this, R.string.txt_Map));
				}

				ivMap.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mapClick();
					}
				});
			}

			// Question Icon
			groupsAction.add(getActionItem(Constants.ACTION_QUESTION));

			// The question item and icon are always offered; login is checked only when the icon
			// is clicked.
			ImageView ivQuestion = (ImageView) findViewById(R.id.programDetailIconQuestion);
			ivQuestion.setContentDescription(I18nUtil.getStr(this, R.string.txt_AskQuestions));
			ivQuestion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					questionClick();
				}
			});

			// Twitter Icon
			ImageView ivTwitter = (ImageView) findViewById(R.id.programDetailIconTwitter);
			// With social sharing disabled the Twitter icon is removed and no Twitter action item
			// is added.
			if (Configuration.findBoolConfigByKey("disableSocialSharing")) {
				ivTwitter.setVisibility(View.GONE);
			} else {
				shareOnTwitterActionItem = getActionItem(Constants.ACTION_SHARE_ON_TWITTER);
				groupsAction.add(shareOnTwitterActionItem);

				shareOnTwitterActionItem.setDname(I18nUtil.getStr(this, R.string.txt_ShareonTwitter));
				shareOnTwitterActionItem.setIcon("" + R.drawable.twitter);

				ivTwitter.setContentDescription(I18nUtil.getStr(this, R.string.txt_ShareonTwitter));
				ivTwitter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						twitterClick();
					}
				});
			}

			// Session Description
			WebView webView = (WebView) findViewById(R.id.programDetailContentWV);
			// An empty description is replaced with a line break before loading into the WebView;
			// a null description is passed through unchanged.
			String desc = program.getDescription();
			if ((desc != null) && (desc.length() == 0))
				desc = "<br>";
			loadWebViewContent(webView, desc);

			final TableLayout table = (TableLayout) findViewById(R.id.programDetailTL);
			// Tapping empty table space calls hiddeIME on the table.
			table.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hiddeIME(table);
				}
			});

			if (!Configuration.findBoolConfigByKey("disableSpeakerListing")) {
				// Speakers
				if ((attendees != null) && (attendees.size() > 0)) {
					// Speaker section header row; the same fullWidth params are later reused for
					// every speaker line.
					TableRow rowSpeakerTitle = new TableRow(this);
					TextView tv = new TextView(this);
					TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					tv.setPadding(0, 10, 0, 10);
					fullWidth.setMargins(0, 0, 0, 0);
					tv.setLayoutParams(fullWidth);
					tv.setTextColor(Color.BLACK);
					tv.setTextSize(15);
					tv.setTypeface(Typeface.DEFAULT_BOLD);
					tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));

					String sessionSpeakerLabel = Configuration.findStringConfigByKey("sessionSpeakerLabel");
					String sessionSpeakersLabel = Configuration.findStringConfigByKey("sessionSpeakersLabel");
					String speakerLabel = null;
					// Plural label for two or more speakers, singular for exactly one.
					if (attendees.size() > 1) {
						speakerLabel = sessionSpeakersLabel;
					} else {
						speakerLabel = sessionSpeakerLabel;
					}

					rowSpeakerTitle.addView(tv);
					table.addView(rowSpeakerTitle);

					// Both labels must be set and non-empty for the header to show text; otherwise
					// it stays as a 10 pixel high bar used as a divider.
					if ((sessionSpeakerLabel != null) && (sessionSpeakersLabel != null) && (sessionSpeakersLabel.length() > 0) && (sessionSpeakerLabel.length() > 0)) {
						tv.setText(speakerLabel);
					} else {
						tv.setHeight(10);
					}

					for (int j = 0; j < attendees.size(); j++) {
						final Attendee attendee = attendees.get(j);

						TableRow row = new TableRow(this);
						LayoutInflater li = LayoutInflater.from(this);
						View v = li.inflate(R.layout.program_detail_speaker_line, null);
						LinearLayout ll = (LinearLayout) v;
						ll.setLayoutParams(fullWidth);

						// Speaker avatar image
						ImageView ivSpeaker = (ImageView) v.findViewById(R.id.programDetailSpeakerIV);
						// The photo is optional; any error while resolving or decoding it is
						// ignored and the row is shown without an avatar.
						try {
							String filePath = DataLoader.sgetImagePathPeople(attendee);
							setImageBitmapFromSDCard(ivSpeaker, filePath, Constants.SPEAKER_PHOTO_WIDTH, Constants.SPEAKER_PHOTO_HEIGHT);
						} catch (Exception ex) {
						}

						TextView tvSpeaker = (TextView) v.findViewById(R.id.programDetailSpeakerTV);
						TextView tvSpeakerContent = (TextView) v.findViewById(R.id.programDetailSpeakerContentTV);

						String speakerName = attendee.getFirstName() + " " + attendee.getLastName();
						// If the speaker has a talk with a function in this session, it is
						// appended, e.g. "Ann Lee (Moderator)".
						Talk talk = Configuration.findTalkWithFunction(attendee.getUserId(), program.getId());

						if (talk != null) {
							speakerName = speakerName + " (" + talk.getFunctionName() + ")";
						}

						// With companyFirst on and an organization present, the organization takes
						// the top line and "name, title" goes below; otherwise the name is on top
						// and getUserTitles fills the second line.
						if (Configuration.findBoolConfigByKey("companyFirst") && StringUtil.isNotEmpty(attendee.getOrganization())) {
							String txt2 = attendee.getOrganization();
							tvSpeaker.setText(txt2);
							String txt = speakerName + ", " + attendee.getTitle();
							tvSpeakerContent.setText(txt);
						} else {
							String txt = speakerName;
							tvSpeaker.setText(txt);
							String txt2 = getUserTitles(attendee);
							tvSpeakerContent.setText(txt2);
						}

						// Speaker Survey Icon
						ImageView ivSpeakerSurvey = (ImageView) v.findViewById(R.id.programDetailSpeakerSurveyIV);
						// The speaker survey is looked up per session, so every speaker row gets
						// the same survey id; the icon shows only when that id is positive and
						// surveySpeakerInSession is on.
						Survey survey = Configuration.findSurveyForSpeakerInSession(program.getId());
						final int speakerSurveyId = Configuration.getSurveyId(survey);
						if ((speakerSurveyId > 0) && Configuration.findBoolConfigByKey("surveySpeakerInSession")) {
							ivSpeakerSurvey.setVisibility(View.VISIBLE);
							ivSpeakerSurvey.setContentDescription(I18nUtil.getStr(this, R.string.txt_SpeakerSurvey));

							ivSpeakerSurvey.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Guests (user id 0 or less) get a prompt and then the login
									// screen; the intent carries a redirect key and every survey
									// detail needed to open the survey after login.
									if (Configuration.findBoolConfigByKey("surveyRequireLogin") && (user.getId() <= 0)) {
										Builder selectTip = new Builder(ProgramDetailActivity.this);
										selectTip.setTitle(null);
										selectTip.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));

										selectTip.setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent intent = new Intent();
												intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
												intent.putExtra("com.solnovik.confpal.c.activity.survey_id", speakerSurveyId);
												intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", attendee.getId());
												intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_SPEAKER);
												intent.putExtra("com.solnovik.confpal.c.activity.survey_title", getUserFullName(attendee));
												intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);

												intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
												startActivity(intent);
											}
										});
										selectTip.show();
									} else {

										// This Scorecard acts as a lookup key (survey, user,
										// object, type); if a saved one exists it is opened
										// instead, so earlier answers are kept.
										Scorecard scorecard = new Scorecard();
										scorecard.setSurveyId(speakerSurveyId);
										scorecard.setUserId(user.getId());
										scorecard.setObjectId(attendee.getId());
										scorecard.setObjectType(Constants.OBJ_TYPE_SPEAKER);
										Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
										if (scorecardInDb != null)
											scorecard = scorecardInDb;

										Intent intent = new Intent();
										intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
										intent.putExtra("com.solnovik.confpal.c.activity.title", getUserFullName(attendee));

										intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);
										startActivity(intent);
									}
								}
							});
						} else {
							ivSpeakerSurvey.setVisibility(View.INVISIBLE);
						}

						// Tapping anywhere on a speaker row opens that speaker's detail screen;
						// attendee is final so each listener keeps its own speaker.
						row.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
								intent.setClass(ProgramDetailActivity.this, AttendeeDetailActivity.class);
								startActivity(intent);
							}
						});

						row.addView(v);
						table.addView(row);
					}
				}
			}

			// Presentations
			List<Presentation> slides = Configuration.loadPresentationsBySessionId(program.getId());

			// The presentations label is read even when there are no slides; it matters only when
			// the header row is built below.
			String presentationsLabel = Configuration.findStringConfigByKey("sessionPresentationsLabel");

			// Presentation section header; it is final so that it can be hidden after the loop if
			// no row ends up shown.
			if (slides.size() > 0) {
				final TableRow rowSlideTitle = new TableRow(this);
				final TextView tv2 = new TextView(this);
				TableRow.LayoutParams fullWidth2 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
				fullWidth2.setMargins(0, 0, 0, 0);
				tv2.setLayoutParams(fullWidth2);
				tv2.setPadding(0, 10, 0, 10);
				tv2.setTextColor(Color.BLACK);
				tv2.setTypeface(Typeface.DEFAULT_BOLD);
				tv2.setTextSize(15);
				tv2.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				rowSlideTitle.addView(tv2);
				table.addView(rowSlideTitle);

				if ((presentationsLabel != null) && (presentationsLabel.length() > 0)) {
					tv2.setText(presentationsLabel);
				} else {
					tv2.setHeight(10);
				}

				// Counts only the rows actually added, since some slides are skipped below.
				int numPresentations = 0;

				for (int j = 0; j < slides.size(); j++) {
					final Presentation slide = slides.get(j);

					final String txt = slide.getSubject();

					// A slide without a subject is skipped unless it has an attachment list (id
					// above 0) and is marked to show, e.g. an empty subject with attachment list
					// 12 and show 1 is still listed.
					if (!StringUtil.isNotEmpty(txt)) {
						if ((slide.getAttachmentlistId() <= 0) || (slide.getShow() == 0)) {
							continue;
						}
					}

					numPresentations++;

					TableRow row = new TableRow(this);

					LayoutInflater li = LayoutInflater.from(this);
					View v = li.inflate(R.layout.program_detail_slide_line, null);
					LinearLayout ll = (LinearLayout) v;
					ll.setLayoutParams(fullWidth2);

					TextView tvIn = (TextView) v.findViewById(R.id.programDetailSlideTV);
					ImageView ivIn = (ImageView) v.findViewById(R.id.programDetailSlideIV);
					TextView tvContentIn = (TextView) v.findViewById(R.id.programDetailSlideContentTV);
					// Slide icon: hidden when there is no attachment or show is 0, or without
					// download permission; otherwise the slide icon when the timestamp is
					// positive, else the download icon.
					if ((slide.getAttachmentlistId() < 1) || (slide.getShow() == 0)) {
						ivIn.setVisibility(View.INVISIBLE);
					} else if (Configuration.hasDownloadPermission(slide.getAttachmentlistId(), program.getInterests())) {
						if (slide.getTimestamp() > 0) {
							ivIn.setImageResource(R.drawable.slide);
						} else {
							ivIn.setImageResource(R.drawable.download);
						}
					} else {
						ivIn.setVisibility(View.INVISIBLE);
					}

					tvIn.setText(txt);

					// Presenter names are joined by prefixing each with ", " and cutting the first
					// two characters, e.g. ", Ann Lee, Bo Chen" becomes "Ann Lee, Bo Chen".
					String presenterStr = "";
					List<Attendee> presenters = Configuration.findPresenters(program.getId(), slide.getId());
					if (presenters.size() > 0) {
						String presenterNames = "";
						for (Attendee presenter : presenters) {
							presenterNames += ", " + presenter.getFirstName() + " " + presenter.getLastName();
						}
						presenterStr += presenterNames.substring(2);
					}
					tvContentIn.setText(presenterStr);

					// A final copy is needed because the string is captured by the row's click
					// listener.
					final String presenterStrFinal = presenterStr;

					row.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A slide with a summary, or any slide when speaker listing is
							// disabled, opens the presentation page with the slide, the session
							// and the presenter text instead of starting a download.
							if (((slide.getSummary() != null) && (slide.getSummary().length() != 0)) ||
									Configuration.findBoolConfigByKey("disableSpeakerListing")) {
								Intent intent = new Intent();
								intent.putExtra("com.solnovik.confpal.c.activity.slide", slide);
								intent.putExtra("com.solnovik.confpal.c.activity.session", program);
								intent.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStrFinal);
								intent.setClass(ProgramDetailActivity.this, ProgramDetailPresentationWebActivity.class);
								startActivity(intent);
							} else {
								// Download path: guests are sent to login first when
								// slideDownloadNeedLogin is set; otherwise the download starts
								// only if an attachment exists and the session's interests grant
								// permission.
								if (Configuration.findBoolConfigByKey("slideDownloadNeedLogin") && (user.getId() <= 0)) {
									Builder selectTip = new Builder(ProgramDetailActivity.this);
									selectTip.setTitle(null);
									selectTip.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToDownloadSlides));

									selectTip.setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent intent = new Intent();
											intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectDownloadSlidesFromSession");
											intent.putExtra("com.solnovik.confpal.c.activity.program", program);

											intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
											startActivity(intent);
										}
									});
									selectTip.show();
								} else if ((slide.getAttachmentlistId() > 0) && Configuration.hasDownloadPermission(slide.getAttachmentlistId(), program.getInterests())) {
									// v here is the clicked row, so the lookup finds that row's
									// own icon; it is stored in slideIconIV for
									// onWindowFocusChanged.
									slideIconIV = (ImageView) v.findViewById(R.id.programDetailSlideIV);
									slideDownload(slide, slideIconIV);
								}
							}
						}
					});

					// Presentation Survey Icon
					ImageView ivPresentationSurvey = (ImageView) v.findViewById(R.id.programDetailPresentationSurveyIV);
					// Each presentation can have its own survey, looked up by slide and session;
					// the icon shows only when the id is positive.
					Survey PresentationSurvey = Configuration.findSurveyForPresentation(slide.getId(), program.getId());
					final int PresentationSurveyId = Configuration.getSurveyId(PresentationSurvey);
					if (PresentationSurveyId > 0) {
						ivPresentationSurvey.setVisibility(View.VISIBLE);
						ivPresentationSurvey.setContentDescription(I18nUtil.getStr(this, R.string.txt_PresentationSurvey));

						ivPresentationSurvey.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same login gate as the speaker survey, but the survey object is
								// the presentation and its subject is the title.
								if (Configuration.findBoolConfigByKey("surveyRequireLogin") && (user.getId() <= 0)) {
									Builder selectTip = new Builder(ProgramDetailActivity.this);
									selectTip.setTitle(null);
									selectTip.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));

									selectTip.setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent intent = new Intent();
											intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
											intent.putExtra("com.solnovik.confpal.c.activity.survey_id", PresentationSurveyId);
											intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", slide.getId());
											intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_PRESENTATION);
											intent.putExtra("com.solnovik.confpal.c.activity.survey_title", txt);
											intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);

											intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
											startActivity(intent);
										}
									});
									selectTip.show();
								} else {
									// Key for the presentation survey; it is replaced by any saved
									// scorecard for the same survey, user and slide.
									Scorecard scorecard = new Scorecard();
									scorecard.setSurveyId(PresentationSurveyId);
									scorecard.setUserId(user.getId());
									scorecard.setObjectId(slide.getId());
									scorecard.setObjectType(Constants.OBJ_TYPE_PRESENTATION);
									Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
									if (scorecardInDb != null)
										scorecard = scorecardInDb;

									Intent intent = new Intent();
									intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
									intent.putExtra("com.solnovik.confpal.c.activity.title", txt);

									intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);
									startActivity(intent);
								}
							}
						});
					} else {
						ivPresentationSurvey.setVisibility(View.INVISIBLE);
					}

					row.addView(v);
					table.addView(row);
				}

				// When every slide was skipped, the header row is hidden so no empty section
				// shows.
				if (numPresentations == 0) {
					rowSlideTitle.setVisibility(View.GONE);
				}
			}

			// Surveys
			{
				// A survey id of 0 means no session survey; that is the only value that excludes
				// it from the count.
				Survey sessionSurvey = Configuration.findSurveyForSession(program.getId());
				final int sessionSurveyId = Configuration.getSurveyId(sessionSurvey);

				List<Survey> adHocSurveys = Configuration.findAdHocSurveyForSession(program.getId());
				int numAdHocSurvey = 0;
				if (adHocSurveys != null)
					numAdHocSurvey = adHocSurveys.size();

				// Worked example: session survey id 7 and two ad hoc surveys gives 1 + 2 = 3 rows
				// and the plural header.
				final int numSurveys = (sessionSurveyId == 0 ? 0 : 1) + numAdHocSurvey;
				if (numSurveys > 0) {
					TableRow rowSurveyTitle = new TableRow(this);
					TextView tv3 = new TextView(this);
					TableRow.LayoutParams fullWidth3 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
					fullWidth3.setMargins(0, 0, 0, 0);
					tv3.setLayoutParams(fullWidth3);
					tv3.setPadding(0, 10, 0, 10);
					tv3.setTextColor(Color.BLACK);

					// Exactly one survey row uses the singular header, any higher count the plural
					// one.
					if ((numSurveys) == 1)
						tv3.setText(I18nUtil.getStr(this, R.string.txt_SessionSurvey));
					else
						tv3.setText(I18nUtil.getStr(this, R.string.txt_SessionSurveys));
					tv3.setTypeface(Typeface.DEFAULT_BOLD);
					tv3.setTextSize(15);
					tv3.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
					rowSurveyTitle.addView(tv3);
					table.addView(rowSurveyTitle);

					TableRow row;
					LayoutInflater li;
					View v;
					LinearLayout ll;
					final TextView tvSurvey;
					
					// The session survey row comes first, before any ad hoc survey rows.
					if (sessionSurveyId != 0){
							row = new TableRow(this);
						
							li = LayoutInflater.from(this);
							v = li.inflate(R.layout.program_detail_survey_line, null);
							ll = (LinearLayout) v;
							ll.setLayoutParams(fullWidth3);
		
							tvSurvey = (TextView) v.findViewById(R.id.surveyTitle);

							TableRow rowSurvey = new TableRow(this);
							rowSurvey.setGravity(Gravity.CENTER);
							tvSurvey.setText(sessionSurvey.getDescription());
							tvSurvey.setPadding(10, 10, 10, 10);

							// Guests are sent to login when surveyRequireLogin is set; the
							// redirect carries the session as survey object with no_title_prefix
							// false.
							row.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (Configuration.findBoolConfigByKey("surveyRequireLogin") && (user.getId() <= 0)) {
										Builder selectTip = new Builder(ProgramDetailActivity.this);
										selectTip.setTitle(null);
										selectTip.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));

										selectTip.setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent intent = new Intent();
												intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
												intent.putExtra("com.solnovik.confpal.c.activity.survey_id", sessionSurveyId);
												intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", program.getId());
												intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_SESSION);
												intent.putExtra("com.solnovik.confpal.c.activity.survey_title", sessionSurvey.getDescription());
												intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
												intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
												startActivity(intent);
											}
										});
										selectTip.show();
									} else {

										Scorecard scorecard = new Scorecard();
										scorecard.setSurveyId(sessionSurveyId);
										scorecard.setUserId(user.getId());
										scorecard.setObjectId(program.getId());
										scorecard.setObjectType(Constants.OBJ_TYPE_SESSION);
										Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
										if (scorecardInDb != null)
											scorecard = scorecardInDb;

										Intent intent = new Intent();
										intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
										intent.putExtra("com.solnovik.confpal.c.activity.title", sessionSurvey.getDescription());
										intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
										intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);
										startActivity(intent);
									}
								}
							});

							row.addView(v);
							table.addView(row);
							
					}
					
						// One row per ad hoc survey, in list order; the loop does not run when the
						// list was null, because the count then stays 0.
						for (int i = 0; i < numAdHocSurvey; i++) {
							row = new TableRow(this);
	
							li = LayoutInflater.from(this);
							v = li.inflate(R.layout.program_detail_survey_line, null);
							ll = (LinearLayout) v;
							ll.setLayoutParams(fullWidth3);
	
							final TextView tvSurvey1 = (TextView) v.findViewById(R.id.surveyTitle);

							TableRow rowSurvey = new TableRow(this);
							rowSurvey.setGravity(Gravity.CENTER);
							tvSurvey1.setText(adHocSurveys.get(i).getDescription());
							tvSurvey1.setPadding(10, 10, 10, 10);

							// Captured final so each row's listener opens its own ad hoc survey.
							final Survey adHocSurvey = adHocSurveys.get(i);
							
							row.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Ad hoc surveys use a separate login flag,
									// adHocSurveyRequireLogin, and pass no_title_prefix true,
									// unlike the session survey.
									if (Configuration.findBoolConfigByKey("adHocSurveyRequireLogin") && (user.getId() <= 0)) {
										Builder selectTip = new Builder(ProgramDetailActivity.this);
										selectTip.setTitle(null);
										selectTip.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
	
										selectTip.setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent intent = new Intent();
												intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
												intent.putExtra("com.solnovik.confpal.c.activity.survey_id", adHocSurvey.getSurveyId());
												intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", program.getId());
												intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_SESSION);
												intent.putExtra("com.solnovik.confpal.c.activity.survey_title", adHocSurvey.getDescription());
												intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
												intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
												startActivity(intent);
											}
										});
										selectTip.show();
									} else {
	
										// The scorecard for an ad hoc survey uses the session as
										// its object, keyed by this survey's own id.
										Scorecard scorecard = new Scorecard();
										scorecard.setSurveyId(adHocSurvey.getSurveyId());
										scorecard.setUserId(user.getId());
										scorecard.setObjectId(program.getId());
										scorecard.setObjectType(Constants.OBJ_TYPE_SESSION);
										Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
										if (scorecardInDb != null)
											scorecard = scorecardInDb;
	
										Intent intent = new Intent();
										intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
										intent.putExtra("com.solnovik.confpal.c.activity.title", adHocSurvey.getDescription());
										intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", true);
										intent.setClass(ProgramDetailActivity.this, SurveyPageActivity.class);
										startActivity(intent);
									}
								}
							});
							
							row.addView(v);
							table.addView(row);
						}
					
				}
			}
		}

	}

	/**
	 * Builds a full-width bold header row with the given text, styled like the section headers in
	 * generateView, and returns it without adding it to any table.
	 */
	private TableRow getTitleRow(String surveyTitle) {
		final TableRow rowSlideTitle = new TableRow(this);
		final TextView tv2 = new TextView(this);
		TableRow.LayoutParams fullWidth2 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		fullWidth2.setMargins(0, 0, 0, 0);
		tv2.setLayoutParams(fullWidth2);
		tv2.setPadding(0, 10, 0, 10);
		tv2.setTextColor(Color.BLACK);
		tv2.setText(surveyTitle);
		tv2.setTypeface(Typeface.DEFAULT_BOLD);
		tv2.setTextSize(15);
		tv2.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
		rowSlideTitle.addView(tv2);
		return rowSlideTitle;
	}

	/**
	 * Every result is handed to the base class's note handler together with the note icon and the
	 * session id; the request and result codes are passed on as they arrive.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResultForNote(requestCode, resultCode, "Session", ivNote, program.getId(), Constants.TYPE_OBJ_SESSION);
	}

	/**
	 * Logged-in users open the note editor for a result coded RQ_NOTE_UPDATE; guests go to login
	 * with the same note details and a redirect key.
	 */
	private void noteClick() {
		if (user.getId() > 0) {
			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.objectId", program.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.TYPE_OBJ_SESSION);
			intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.title", program.getName());
			intent.setClass(this, NoteActivity.class);
			startActivityForResult(intent, Constants.RQ_NOTE_UPDATE);
		} else {
			Intent intent = new Intent();
			// CLEAR_TOP makes the login screen clear activities above an existing login instance
			// instead of adding another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "noteView");
			intent.putExtra("com.solnovik.confpal.c.activity.objectId", program.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.TYPE_OBJ_SESSION);
			intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.title", program.getName());
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens the map for the session's location; a location id of 0 skips the address lookup.
	 */
	private void mapClick() {
		Intent i = new Intent();
		boolean isMapAddrFound = false;
		if (program.getLocationId() != 0) {
			String mapAddress = Configuration.findMapAddressByLocationId(program.getLocationId());
			// Same "usable address" test as in generateView: not null, not empty and not the text
			// "null".
			if ((mapAddress != null) && (mapAddress.length() > 0) && !(mapAddress.equalsIgnoreCase("null"))) {
				i.putExtra("com.solnovik.confpal.c.activity.address", mapAddress);
				i.putExtra("com.solnovik.confpal.c.activity.title", program.getLocName());
				i.setClass(ProgramDetailActivity.this, MapActivity.class);
				startActivity(i);
				isMapAddrFound = true;
			}
		}

		// Without a usable address the map still opens, with the Location object if one is found
		// and with no location extra otherwise.
		if (!isMapAddrFound) {
			Location location = Configuration.findLocationById(program.getLocationId());
			if (location != null)
				i.putExtra("com.solnovik.confpal.c.activity.location", location);
			i.setClass(ProgramDetailActivity.this, MapActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Toggles the session in the user's schedule; guests are sent to login with the session so
	 * they can come back to it.
	 */
	private void scheduleClick() {
		if (user.getId() > 0) {
			if ((program.getInterests() & Constants.favoriteSessionForScheduleInterestsFlag) > 0) {
				// Subtraction clears the favourite bit here because the check above proves it is
				// set, e.g. interests 5 with flag 4 gives 1.
				program.setInterests(program.getInterests() - Constants.favoriteSessionForScheduleInterestsFlag);

				Configuration.removeFavoriteSession(user.getId(), program.getId(), Constants.favoriteSessionForScheduleInterestsFlag);
				Toast.makeText(ProgramDetailActivity.this, I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_RemovedFromMySchedule), Toast.LENGTH_LONG).show();

				ivSchedule.setImageResource(R.drawable.schedule_plus);
				ProgramDetailActivity.this.scheduleActionItem.setDname(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_ACTION_SCHEDULE_TEXT_NO));
				ProgramDetailActivity.this.scheduleActionItem.setIcon("" + R.drawable.schedule_plus);
			} else {
				// OR sets the bit without touching the other interest flags; the whole mask is
				// then saved.
				program.setInterests(program.getInterests() | Constants.favoriteSessionForScheduleInterestsFlag);

				Configuration.saveFavoriteSession(user.getId(), program.getId(), program.getInterests());
				Toast.makeText(ProgramDetailActivity.this, I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_AddedMySchedule), Toast.LENGTH_LONG).show();

				ivSchedule.setImageResource(R.drawable.schedule_cut);
				ProgramDetailActivity.this.scheduleActionItem.setDname(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_ACTION_SCHEDULE_TEXT_YES));
				ProgramDetailActivity.this.scheduleActionItem.setIcon("" + R.drawable.schedule_cut);
			}
			// The user id is boxed into an Object array because the sync task takes Object
			// varargs.
			Object[] localParams = { user.getId() };
			new SynchFavoriteSessions().execute(localParams);
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
			intent.putExtra("com.solnovik.confpal.c.activity.program", program);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Runs the favourite-session sync off the UI thread; it reports no result and has no
	 * completion callback.
	 */
	public class SynchFavoriteSessions extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			// params[0] must be the boxed Integer user id; any other type fails this cast.
			int userId = (Integer) params[0];
			DataLoader.syncFavoriteSessions(userId);
			return null;
		}
	}

	/**
	 * Check-in goes through the QR scanner only when checkinUsingQRCode is on and the user is not
	 * yet checked in; otherwise it toggles the check-in bit like scheduleClick does.
	 */
	private void checkinClick() {
		if (user.getId() > 0) {
			if (Configuration.findBoolConfigByKey("checkinUsingQRCode") && ((program.getInterests() & Constants.checkinForSessionInterestsFlag) == 0)) {
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
				intent.putExtra("com.solnovik.confpal.c.activity.session_id", program.getId());
				intent.setClass(ProgramDetailActivity.this, CaptureActivity.class);
				startActivity(intent);
			} else {
				// Removing a check-in clears the bit by subtraction, which is safe only because
				// this branch requires the bit to be set.
				if ((program.getInterests() & Constants.checkinForSessionInterestsFlag) > 0) {
					program.setInterests(program.getInterests() - Constants.checkinForSessionInterestsFlag);

					Configuration.removeFavoriteSession(user.getId(), program.getId(), Constants.checkinForSessionInterestsFlag);
					Toast.makeText(ProgramDetailActivity.this, I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_CheckinRemoved), Toast.LENGTH_LONG).show();

					ProgramDetailActivity.this.checkinActionItem.setDname(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_ACTION_CHECKIN_TEXT_NO));
				} else {
					program.setInterests(program.getInterests() | Constants.checkinForSessionInterestsFlag);

					Configuration.saveFavoriteSession(user.getId(), program.getId(), program.getInterests());
					Toast.makeText(ProgramDetailActivity.this, I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_CheckinRecorded), Toast.LENGTH_LONG).show();

					ProgramDetailActivity.this.checkinActionItem.setDname(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_ACTION_CHECKIN_TEXT_YES));
				}

				Object[] localParams = { user.getId() };
				new SynchFavoriteSessions().execute(localParams);
			}
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "programDetail");
			intent.putExtra("com.solnovik.confpal.c.activity.program", program);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Guests are sent to login only when questionRequireLogin is set; otherwise anyone can open
	 * the question board for this session.
	 */
	private void questionClick() {
		if ((user.getId() <= 0) && Configuration.findBoolConfigByKey("questionRequireLogin")) {
			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "questionBoard");
			intent.putExtra("com.solnovik.confpal.c.activity.program", program);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent i = new Intent();
			i.putExtra("com.solnovik.confpal.c.activity.program", program);
			i.setClass(ProgramDetailActivity.this, QuestionBoardActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Cached reflection handles for the Twitter callbacks, filled on first use and shared by all
	 * instances.
	 */
	private static Method loadTwitterMsgFailedMethod = null;
	private static Method loadTwitterMsgCompletedMethod = null;

	/**
	 * Finds the loadTwitterMsgCompleted(Object) method by name and parameter type; renaming that
	 * method or changing its parameter makes this throw NoSuchMethodException.
	 */
	public static Method loadTwitterMsgCompletedMethod() throws NoSuchMethodException {
		if (loadTwitterMsgCompletedMethod != null)
			return loadTwitterMsgCompletedMethod;

		@SuppressWarnings("rawtypes")
		Class c = ProgramDetailActivity.class;
		@SuppressWarnings("rawtypes")
		Class[] cArg = new Class[1];
		cArg[0] = Object.class;

		loadTwitterMsgCompletedMethod = c.getDeclaredMethod("loadTwitterMsgCompleted", cArg);

		return loadTwitterMsgCompletedMethod;
	}

	/**
	 * Finds loadTwitterMsgFailed(ConfpalException) the same way; its parameter type must stay
	 * exactly ConfpalException for the lookup to match.
	 */
	public static Method loadTwitterMsgFailedMethod() throws NoSuchMethodException {
		if (loadTwitterMsgFailedMethod != null)
			return loadTwitterMsgFailedMethod;

		@SuppressWarnings("rawtypes")
		Class c = ProgramDetailActivity.class;
		@SuppressWarnings("rawtypes")
		Class[] cArg = new Class[1];
		cArg[0] = ConfpalException.class;

		loadTwitterMsgFailedMethod = c.getDeclaredMethod("loadTwitterMsgFailed", cArg);

		return loadTwitterMsgFailedMethod;
	}

	/**
	 * A session id of 0 or less sends nothing; reflection lookup failures are only logged, so no
	 * share happens in that case.
	 */
	private void twitterClick() {
		int sessionId = program.getId();

		if (sessionId > 0) {
			try {
				loadTwitterMsg(sessionId, loadTwitterMsgCompletedMethod(), loadTwitterMsgFailedMethod());
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "laodTwitterMsg exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Requests the share text for this session from the post-info service; the listener is given
	 * the two reflected methods to call on success or failure.
	 */
	private void loadTwitterMsg(int sessionId, Method successMethod, Method failMethod) {
		// URL is the fixed prefix followed by the current conference id.
		String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();
		ConfpalListenerWithMethod<SimpleMessage> listener = new ConfpalListenerWithMethod<SimpleMessage>(this, Constants.JSON_RESPONSE_STRING, "message", SimpleMessage.class,
				Constants.TS_ID_NO_NEED, successMethod, failMethod);

		ConfpalParameters params = new ConfpalParameters();
		params.add("media", Constants.MEDIA_TWITTER);
		params.add("sessionid", sessionId);

		// The call is a GET whose query carries the media type and the session id.
		AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "GET", listener);
	}

	/**
	 * The listener's result is treated as the message string; a null message still opens sharing
	 * with empty text.
	 */
	public void loadTwitterMsgCompleted(Object obj) {
		String msg = (String) obj;
		if (msg != null) {
			sendToTwitter(msg);
		} else {
			sendToTwitter("");
		}
	}

	/**
	 * A failed request is logged and sharing still opens with empty text.
	 */
	public void loadTwitterMsgFailed(ConfpalException e) {
		Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + e.getMessage());
		sendToTwitter("");
	}

	/**
	 * Maps the action window's chosen item id to the same handler its icon uses; map and
	 * navigation both go to mapClick, which decides between address and location.
	 */
	@Override
	protected void actionItemClick(Category cate) {
		if (cate.getId() == Constants.ACTION_CHECKIN) {
			checkinClick();
		} else if (cate.getId() == Constants.ACTION_NOTE) {
			noteClick();
		} else if (cate.getId() == Constants.ACTION_SCHEDULE) {
			scheduleClick();
		} else if (cate.getId() == Constants.ACTION_QUESTION) {
			questionClick();
		} else if (cate.getId() == Constants.ACTION_MAP){
			mapClick();
		} else if (cate.getId() == Constants.ACTION_NAVIGATION) {
			mapClick();
		} else if (cate.getId() == Constants.ACTION_SURVEY) {
			// The generic share item has no action on this screen
		} else if (cate.getId() == Constants.ACTION_SHARE_ON_TWITTER) {
			twitterClick();
		}
	}

	/**
	 * Edit text focus is cleared before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		clearEditTextFocus();
		super.onBackPressed();
	}

	/**
	 * Icons set in generateView and used by the click handlers; ivSchedule and ivNote stay null
	 * when their feature is hidden.
	 */
	private ImageView ivCheckin;
	private ImageView ivSchedule;
	private ImageView ivNote;
	/**
	 * Schedule action item, kept so scheduleClick can update its label and icon after a toggle.
	 */
	private Category scheduleActionItem;

	/**
	 * Each time the screen comes to the front, a "session detail" action is logged with the
	 * session id, name and device info.
	 */
	@Override
	public void onResume() {
		Configuration.logAction("session detail", "" + program.getId(), program.getName(), getDeviceInfo());
		super.onResume();
	}

	/**
	 * On regaining focus after a slide download, the stored slide icon is switched to the
	 * downloaded icon.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && slideDownloaded) {
			if (slideIconIV != null) {
				slideIconIV.setImageResource(R.drawable.slide);
			}
			slideDownloaded = false;
		}
	}

	/**
	 * Downloads speaker photos in the background before the view is built; errors are ignored, and
	 * the view is built either way.
	 */
	private class LoadAttendeePhoto extends AsyncTask<Attendee[], Integer, String> {
		@Override
		protected String doInBackground(Attendee[]... attendees) {
			try {
				if ((attendees != null) && (attendees.length > 0)) {
					// Only the first varargs element is used; sgetImagePathPeople is called for
					// its side effect of getting the photo file, and its returned path is not
					// kept.
					for (Attendee attendee : attendees[0]) {
						DataLoader.sgetImagePathPeople(attendee);
					}
				}
			} catch (Exception e) {
			}

			return null;
		}

		/**
		 * Runs on the UI thread: it closes the dialog opened in onCreate and then builds the view,
		 * even if some photos failed to load.
		 */
		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
			generateView();
		}
	}
}
