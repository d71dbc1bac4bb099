/*
 * Shows one presentation of a session: its title bar in the session colour, its summary in a
 * WebView, and one tappable row per presenter that opens that attendee's details. The session and
 * presentation arrive as serialized intent extras, and the presenters are looked up from them in
 * onCreate. If any presenter photo file is missing, a loading dialog is shown and LoadingShowTask
 * visits each presenter off the UI thread before generateView builds the screen. Otherwise
 * generateView runs at once. A header button downloads the slides, first sending users who are not
 * logged in to LoginActivity when the configuration requires it.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class ProgramDetailPresentationWebActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ProgramDetailWeb";
    private WebView webView = null;
    private Presentation presentation = null;
    /**
     * Set once in onCreate and then read by generateView, so both the direct path and the task
     * path render the same list.
     */
    private List<Attendee> presenters = null;
    private Session session = null;




    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before titleView and headerRightButton are used below, because both fields
        // belong to BaseActivity.
        super.initialize(savedInstanceState, R.layout.program_presentation_detail, -1);
        webView = (WebView)findViewById(R.id.presentationAbstractWV);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        titleView.setText(I18nUtil.getStr(this, R.string.txt_Presentation));

        // With no extras, only the title text is set: no content is generated and the header
        // button is never enabled.
        if (bundle != null) {
            // Final because the click listener captures it; it is only passed on to LoginActivity
            // so it can come back with the other extras.
            final String presenterStr = bundle.getString("com.solnovik.confpal.c.activity.presenterStr");
            session = (Session) bundle.getSerializable("com.solnovik.confpal.c.activity.session");
            presentation = (Presentation) bundle.getSerializable("com.solnovik.confpal.c.activity.slide");
            // Both the session and the presentation extra are dereferenced here, so a caller must
            // supply both whenever it supplies any extras.
            presenters = Configuration.findPresenters(session.getId(), presentation.getId());
            boolean ifShowLoading = false;
            // For example, with two presenters where one photo file is absent, filesAllExist
            // returns false and the loading path is taken; with zero presenters the view is built
            // directly.
            if (presenters.size() > 0) {
                String[] fileNames = new String[presenters.size()];
                for (int i = 0; i < presenters.size(); i++) {
                    Attendee p = presenters.get(i);
                    fileNames[i] = p.getPhoto();
                }
                if (!DataLoader.filesAllExist(Configuration.DIR_IMAGE_IN_ROOT, fileNames)) {
                    ifShowLoading = true;
                }
            }

            if (ifShowLoading) {
                loadingDialog = this.getNewLoadingDialog();
                loadingDialog.show();
                // The sized array lets toArray fill it in place, and the task reads the whole
                // array as params[0].
                Attendee[] tmpArr = new Attendee[presenters.size()];
                new LoadingShowTask().execute(presenters.toArray(tmpArr));
            }
            else {
                this.generateView();
            }
            enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.txt_Slides), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user id of zero or below counts as not logged in, and such a user gets a
                    // prompt instead of a download when the config key is set.
                    if (Configuration.findBoolConfigByKey("slideDownloadNeedLogin")) {
                        if (user.getId() <= 0) {
                            AlertDialog.Builder selectTip = new AlertDialog.Builder(ProgramDetailPresentationWebActivity.this);
                            selectTip.setTitle(null);
                            selectTip.setMessage(I18nUtil.getStr(ProgramDetailPresentationWebActivity.this, R.string.txt_LoginToDownloadSlides));
                            selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //向LoginActivity传入参数
                                    Intent intent = new Intent();
                                    // The redirect token and the same presentation, presenter
                                    // string and session let LoginActivity continue to the slide
                                    // download after login.
                                    intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectDownLoadSlidesFromPresentation");
                                    intent.putExtra("com.solnovik.confpal.c.activity.slide", presentation);
                                    intent.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStr);
                                    intent.putExtra("com.solnovik.confpal.c.activity.session", session);
                                    intent.setClass(ProgramDetailPresentationWebActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                            selectTip.show();
                        }
                        else {
                            slideDownload(presentation, null);
                        }
                    }
                    else {
                        slideDownload(presentation, null);
                    }
                }

            });
            // The listener stays attached but the button is hidden when there is no attachment
            // list (id below 1), the show flag is 0, or the session's interests lack download
            // permission.
            if (presentation.getAttachmentlistId() < 1 || presentation.getShow() == 0 ||
                    !Configuration.hasDownloadPermission(presentation.getAttachmentlistId(), session.getInterests())) {
                headerRightButton.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent keyEvent) {
    	boolean superReturn = false;
    	// Back first steps through the WebView's own link history; the activity's normal back
    	// handling runs only when the WebView has nothing left to go back to.
    	if (keyCoder == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
    		this.webView.goBack();
    		superReturn = true;
    	}
    	else {
    		superReturn = super.onKeyDown(keyCoder, keyEvent);
    	}
    	return superReturn;
    }



    @SuppressWarnings ("deprecation")
    private void generateView() {
        if (presentation != null) {
            TextView title = (TextView) findViewById(R.id.PresentationTitleTV);
            title.setText(presentation.getSubject());
            title.setBackgroundColor(StringUtil.convertToAndroidColor(session.getColor()));

            // When the abstract requires login and the user is logged out, a non-empty summary is
            // replaced by the login prompt, and an empty or null summary leaves the WebView
            // without content.
            if (Configuration.findBoolConfigByKey("presentationAbstractRequireLogin")) {
                if (user.getId() > 0) {
                    this.loadWebViewContent(webView, presentation.getSummary());
                }
                else {
                    if (presentation.getSummary() != null && !presentation.getSummary().isEmpty()) {
                        this.loadWebViewContent(webView, I18nUtil.getStr(this, R.string.txt_LoginToSeeContent));
                    }
                }
            }
            else {
                this.loadWebViewContent(webView, presentation.getSummary());
            }

            // A tap anywhere on the table hides the soft keyboard.
            final TableLayout table = (TableLayout) findViewById(R.id.PresentationDetailTL);
            table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddeIME(table);
                }
            });

            if (presenters != null && presenters.size() > 0) {
                // One layout parameter object with weight 1 is shared by every inflated speaker
                // line, so each line fills the row width.
                TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT, 1);
                fullWidth.setMargins(0, 0, 0, 0);
                for (int i = 0; i < presenters.size(); i++) {
                    final Attendee presenter = presenters.get(i);
                    TableRow row = new TableRow(this);
                    View v = LayoutInflater.from(this).inflate(R.layout.program_detail_speaker_line, null);
                    ((LinearLayout)v).setLayoutParams(fullWidth);

                    ImageView ivSpeaker = (ImageView) v.findViewById(R.id.programDetailSpeakerIV);
                    // Any failure to resolve or decode the photo is swallowed, so the row still
                    // appears with the layout's default image.
                    try {
                        String filePath = DataLoader.sgetImagePathPeople(presenter);
                        setImageBitmapFromSDCard(ivSpeaker, filePath, Constants.SPEAKER_PHOTO_WIDTH, Constants.SPEAKER_PHOTO_HEIGHT);
                    }
                    catch (Exception e) {
                    }
                    TextView tvSpeaker = (TextView) v.findViewById(R.id.programDetailSpeakerTV);
                    TextView tvSpeakerContent = (TextView) v.findViewById(R.id.programDetailSpeakerContentTV);

                    String txt = "";
                    String speakerName = presenter.getFirstName() + " " + presenter.getLastName();
                    // The name is the first and last name joined by a space, and it gains the
                    // talk's function name in parentheses when this presenter has a talk in this
                    // session.
                    Talk talk = Configuration.findTalkWithFunction(presenter.getUserId(), session.getId());
                    if (talk != null) {
                        speakerName += " (" + talk.getFunctionName() + ")";
                    }
                    // With companyFirst set and a non-empty organization, the organization goes on
                    // the top line and "name, title" below it. Otherwise the name goes on top and
                    // the user titles below.
                    if (Configuration.findBoolConfigByKey("companyFirst") && StringUtil.isNotEmpty(presenter.getOrganization())) {
                        txt = presenter.getOrganization();
                        tvSpeaker.setText(txt);
                        txt = speakerName + ", " + presenter.getTitle();
                        tvSpeakerContent.setText(txt);
                    }
                    else {
                        txt = speakerName;
                        tvSpeaker.setText(txt);
                        txt = this.getUserTitles(presenter);
                        tvSpeakerContent.setText(txt);
                    }

                    ImageView ivSpeakerSurvey = (ImageView) v.findViewById(R.id.programDetailSpeakerSurveyIV);
                    // INVISIBLE rather than GONE keeps the icon's space, so text alignment matches
                    // lines where the icon is shown.
                    ivSpeakerSurvey.setVisibility(View.INVISIBLE);
                    // Each row captures its own final presenter, so a tap opens the details of the
                    // attendee shown in that row.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.attendee", presenter);
                            intent.setClass(ProgramDetailPresentationWebActivity.this, AttendeeDetailActivity.class);
                            startActivity(intent);
                        }
                    });

                    // Rows are appended to the table, so generateView is meant to run once per
                    // screen, either directly or after the task.
                    row.addView(v);
                    table.addView(row);
                }
            }
        }
    }

    

    
    /** Fetches the presenters' photos in the background, then builds the view. */
    private class LoadingShowTask extends AsyncTask<Attendee[], Integer, String> {
        @Override
        protected String doInBackground(Attendee[]... params) {
            try {
                if (params != null && params.length > 0) {
                    // The returned path is discarded; only the call's effects count here, and
                    // generateView calls it again for each presenter to get the path it displays.
                    for (Attendee p : params[0]) {
                        DataLoader.sgetImagePathPeople(p);
                    }
                }
            }
            catch (Exception e) {
            }
            // The result is not used by onPostExecute.
            return null;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. An exception inside the loop ends it early, but the dialog is
            // still dismissed and the view still built, so any photos not fetched fall back to the
            // default image.
            loadingDialog.dismiss();
            generateView();
        }
    }
}
