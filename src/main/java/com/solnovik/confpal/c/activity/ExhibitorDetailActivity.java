/*
 * Shows one exhibitor's detail screen. generateView builds it from an exhibitor that is read from
 * the launching intent and then reloaded from the local store for the current user. If either logo
 * image is not yet on local storage, onCreate hides the scroll view behind a loading dialog, and
 * LoadingShowTask resolves both image paths off the UI thread before building the view.
 * generateView also fills the inherited groupsAction list, so the header's action window and the
 * icon row reach the same click methods. Users with an id of zero or less are sent to
 * LoginActivity with a redirect extra. Twitter sharing fetches its text asynchronously and is
 * called back through cached reflected methods.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * user, conference, thisIntent, titleView, loadingDialog, groupsAction, favoriteActionItem and
 * noteActionItem are not declared here, so they come from the superclass chain. The same holds for
 * helpers such as mailClick, sendToTwitter, getActionItem and the note result handler.
 */
public class ExhibitorDetailActivity extends BaseActivity {
	/**
	 * Log tag for the Log.e calls in the Twitter share path.
	 */
	public static final String LOG_PREFIX_CONFPAL = "ExhibitorDetailActivity";

	// /////////////////////////////////////////////////////////////////////
	// //////////////////////////////
	// variables
	// /////////////////////////////////////////////////////////////////////
	// //////////////////////////////
	private Exhibitor exhibitor = null;
	/**
	 * Assigned in generateView and switched by favoriteClick, so the star follows bit 1 of the
	 * exhibitor's interests.
	 */
	private ImageView ivFavorite = null;
	/**
	 * Assigned in generateView, and handed with the exhibitor id and type to the note result
	 * handler in onActivityResult.
	 */
	private ImageView ivNote = null;
	/**
	 * Passed as the icon extra by qrcodeClick.
	 */
	private Bitmap mybitmap = null;

	/**
	 * Filled lazily by loadTwitterMsgFailedMethod(). Being static, the reflective lookup is done
	 * once per class load and shared by every instance.
	 */
	private static Method loadTwitterMsgFailedMethod = null;
	/**
	 * Same lazy cache, filled by loadTwitterMsgCompletedMethod().
	 */
	private static Method loadTwitterMsgCompletedMethod = null;

	// /////////////////////////////////////////////////////////////////////
	// //////////////////////////////
	// override functions
	// /////////////////////////////////////////////////////////////////////
	// //////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize receives the exhibitor_detail layout, and the findViewById calls here and in
		// generateView use ids from that layout.
		super.initialize(savedInstanceState, R.layout.exhibitor_detail, -1);
		// Without this extra the screen keeps the generic title and builds nothing else, because
		// every later step sits inside the null check below.
		exhibitor = (Exhibitor) thisIntent
				.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor");
		titleView.setText(I18nUtil.getStr(this, R.string.txt_Exibitor));
		if (exhibitor != null) {
			// The name comes from the intent copy, set before the reload replaces the object.
			titleView.setText(exhibitor.getName());

			// reload object from database again, for some properties,
			// we may set value in current activity, to avoid the data
			// consistence problem, we need reload data from database
			exhibitor = Configuration.loadExhibitorById(exhibitor.getId(),
					user.getId());

			// check if need display loading
			if (!DataLoader.filesAllExist(Configuration.DIR_IMAGE_IN_ROOT,
					exhibitor.getLogo(), exhibitor.getMembershipLevelLogo())) {
				// generateView makes the scroll view visible again as its last step, so both
				// branches end with it shown.
				this.findViewById(R.id.exhibitorDetailSV).setVisibility(
						View.GONE); // hide the scrollview

				// show loading
				loadingDialog = getNewLoadingDialog();
				loadingDialog.show();
				// The argument 1 is only echoed back as the task result. onPostExecute ignores it
				// and builds the view once the image paths are resolved.
				new LoadingShowTask().execute(1);
			} else {
				// check if need display image, check if the logo is "null",
				// which is a string with four letters null, not a pointer
				String photoURL = exhibitor.getLogo();
				// On this branch a missing logo is hidden up front. On the loading branch the logo
				// view is hidden later by generateView when no bitmap is decoded.
				if (photoURL == null || photoURL.equals("null")) {
					this.findViewById(R.id.exhibitorDetailIV).setVisibility(
							View.GONE);
				}
				generateView();
			}
			// Logged immediately on both branches, not after the loading task finishes.
			Configuration.logAction("exhibitor view", ""+exhibitor.getId(), exhibitor.getName(), BaseActivity.getDeviceInfo());
			// The header button opens the action window built from groupsAction. That list is
			// filled only when generateView runs, which on the loading branch is after
			// LoadingShowTask completes.
			enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_actions, 0, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					showWindowAction(v);
				}});
		}
	}

	/**
	 * Runs on the UI thread, called either from onCreate or from LoadingShowTask.onPostExecute,
	 * and reads the reloaded exhibitor field. Each icon is hidden or wired depending on stored
	 * data and config flags, and each wired action is also appended to groupsAction.
	 */
	private void generateView() {
		if (exhibitor != null) {
			ImageView ivPhoto = (ImageView) findViewById(R.id.exhibitorDetailIV);
			String filePath = null;
			try {
				// Any exception from the path lookup or the decode is swallowed, leaving the logo
				// view as the layout defines it. A null result from setImageBitmapFromSDCard
				// removes the view.
				filePath = DataLoader.sgetImagePathVendor(exhibitor.getLogo());
				if (setImageBitmapFromSDCard(ivPhoto, filePath, Constants.EXHIBITOR_LOGO_WIDTH, Constants.EXHIBITOR_LOGO_HEIGHT) == null) {
					ivPhoto.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
			TextView name = (TextView) findViewById(R.id.exhibitorDetailNameTV);
			name.setText(StringUtil.myTrim(exhibitor.getName()));

			TextView sponsorLevel = (TextView) findViewById(R.id.exhibitorDetailSponsorLevelTV);
			sponsorLevel
					.setText(StringUtil.myTrim(exhibitor.getSponsorLevelName()));
			TextView booth = (TextView) findViewById(R.id.exhibitorDetailBoothTV);
			// An empty booth number leaves the view one pixel high and INVISIBLE rather than GONE,
			// so it keeps a minimal place in the layout. Otherwise the localized booth label is
			// prefixed to the number.
			if (StringUtil.isEmpty(exhibitor.getBoothNum())) {
				booth.setHeight(1);
				booth.setVisibility(View.INVISIBLE);
			} else {
				booth.setText(I18nUtil.getStr(this, R.string.txt_Booth)
						+ exhibitor.getBoothNum());
			}

			TextView address = (TextView) findViewById(R.id.exhibitorDetailAddressTV);
			String url = StringUtil.myTrim(exhibitor.getUrl());
			if (StringUtil.isNotEmpty(url)) {
				String fullUrl = url;
				if (!StringUtil.isAUrl(url)) {
					fullUrl = "http://" + url;
				}
				url = String.format("<a href=\"%s\">%s</a>", fullUrl, url);
				String addr = String
						.format("%s<br />%s<br />%s", StringUtil
								.myTrim(exhibitor.getAddress()), StringUtil
								.myTrim(exhibitor.getPhone()), url);
				address.setText(Html.fromHtml(addr));
				// An autolink mask takes effect on the next setText, and here it is set after
				// setText. So in this branch the clickable link is the HTML anchor, handled by
				// LinkMovementMethod.
				address.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
				address.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				// Without a URL only the address and phone are shown. The trailing break leaves an
				// empty third line where the link would be.
				String addr = String.format("%s<br />%s<br />", StringUtil
						.myTrim(exhibitor.getAddress()), StringUtil
						.myTrim(exhibitor.getPhone()));
				// Set before setText, so the mask applies to this text and Linkify can turn web
				// addresses and phone numbers in it into links.
				address.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
				address.setText(Html.fromHtml(addr));
			}
			ImageView ivMember = (ImageView) findViewById(R.id.exhibitorDetailATAIV);
			// Failures are swallowed, and unlike the logo, the membership view is not hidden when
			// no bitmap results.
			try {
				filePath = DataLoader.sgetImagePathVendor(exhibitor
						.getMembershipLevelLogo());
				setImageBitmapFromSDCard(ivMember, filePath, Constants.EXHIBITOR_MEMBERSHIP_LOGO_WIDTH, Constants.EXHIBITOR_MEMBERSHIP_LOGO_HEIGHT);
			} catch (Exception e) {
			}

			// Rebuilt from empty on each call, so the favorite entry is always first and the
			// others follow in the order of the checks below.
			groupsAction.clear();
			favoriteActionItem = getActionItem(Constants.ACTION_FAVORITE);
			groupsAction.add(favoriteActionItem);
			ivFavorite = (ImageView) findViewById(R.id.exhibitorDetailIconFavorite);
			// Bit 1 of interests marks a favorite, and favoriteClick leaves the other bits
			// unchanged. For example, interests 3 shows the cut star, while 2 keeps the layout's
			// image with the plus-star action entry.
			if ((exhibitor.getInterests() & 1) > 0) {
				ivFavorite.setImageResource(R.drawable.star_cut);
				ivFavorite.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_ACTION_FAVORITE_TEXT_YES));
				favoriteActionItem.setDname(I18nUtil.getStr(this,
						R.string.txt_ACTION_FAVORITE_TEXT_YES));
				favoriteActionItem.setIcon("" + R.drawable.star_cut);
			} else {
				favoriteActionItem.setDname(I18nUtil.getStr(this,
						R.string.txt_ACTION_FAVORITE_TEXT_NO));
				ivFavorite.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_ACTION_FAVORITE_TEXT_NO));
				favoriteActionItem.setIcon("" + R.drawable.star_plus);
			}
			ivFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					favoriteClick();
				}
			});

			ivNote = (ImageView) findViewById(R.id.exhibitorDetailIconNote);
			// The hideMyTab config flag removes the note feature: the icon is hidden and no action
			// entry is added.
			if (!Configuration.findBoolConfigByKey("hideMyTab")) {
				noteActionItem = getActionItem(Constants.ACTION_NOTE);
				groupsAction.add(noteActionItem);
				Note note = Configuration
						.findNoteByObjectIdTypeAndUserId(exhibitor.getId(), Constants.TYPE_OBJ_EXHIBIT,
								user.getId());
				// The filled note icon is used only when a note exists and its body is non-empty;
				// an empty note counts as none.
				if (note != null && StringUtil.isNotEmpty(note.getBody())) {
					ivNote.setImageResource(R.drawable.note);
					noteActionItem.setIcon("" + R.drawable.note);
				} else {
					noteActionItem.setIcon("" + R.drawable.note_blank);
				}
				ivNote.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_WriteNotes));
				ivNote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						noteClick();
					}
				});
			} else {
				ivNote.setVisibility(View.GONE);
			}

			// Looked up once and reused. The mail, contact and meeting icons all require a
			// positive contact user id that resolves to a stored user.
			User contactUser = Configuration.findUserById(exhibitor
					.getContactUserId());
			ImageView ivMail = (ImageView) findViewById(R.id.exhibitorDetailIconMail);
			if (exhibitor.getContactUserId() <= 0 || contactUser == null) {
				ivMail.setVisibility(View.GONE);
			} else {
				groupsAction.add(getActionItem(Constants.ACTION_EMAIL));
				ivMail.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_SendEmail));
				ivMail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mailClick(exhibitor);
					}
				});
			}

			ImageView ivContact = (ImageView) findViewById(R.id.exhibitorDetailIconContact);
			if (exhibitor.getContactUserId() <= 0 || contactUser == null) {
				ivContact.setVisibility(View.GONE);
			} else {
				ivContact.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_SendConnectionRequest));
				groupsAction.add(getActionItem(Constants.ACTION_CONTACT));
				ivContact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						contactClick();
					}
				});
			}

			// The map icon appears only when the location id resolves. A valid map address then
			// selects the navigation action, while a null, empty or literal "null" address falls
			// back to the plain map action. Both open mapClick.
			Location location = Configuration.findLocationById(exhibitor
					.getLocationId());
			ImageView ivMap = (ImageView) findViewById(R.id.exhibitorDetailIconMap);
			ivMap.setVisibility(View.GONE);
			if (location != null) {
				ivMap.setVisibility(View.VISIBLE); 
				String locationAddress = Configuration.findMapAddressByLocationId(exhibitor.getLocationId());
				if(locationAddress != null && locationAddress.length() > 0 && !locationAddress.equalsIgnoreCase("null")){
					groupsAction.add(getActionItem(Constants.ACTION_NAVIGATION));
					ivMap.setContentDescription(I18nUtil.getStr(this,
							R.string.txt_Navigation));
				}else{
					groupsAction.add(getActionItem(Constants.ACTION_MAP));
					ivMap.setContentDescription(I18nUtil.getStr(this,
							R.string.txt_Map));
				}
				
				ivMap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mapClick();
					}
				});
			}

			ImageView ivSurvey = (ImageView) findViewById(R.id.exhibitorDetailIconSurvey);
			// A survey id of zero or less hides the icon. The id is captured as a final local for
			// the click listener.
			final int exhibitSurveyId = Configuration
					.getSurveyId(Configuration.findSurveyOfType(Constants.OBJ_TYPE_EXHIBIT,
							exhibitor.getId()));
			if (exhibitSurveyId <= 0) {
				ivSurvey.setVisibility(View.GONE);
			} else {
				groupsAction.add(getActionItem(Constants.ACTION_SURVEY));
				ivSurvey.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_Survey));
				ivSurvey.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						surveyClick(exhibitSurveyId);
					}
				});
			}

			// meeting request
			ImageView ivMeeting = (ImageView) findViewById(R.id.exhibitorDetailIconMeeting);
			if (exhibitor.getContactUserId() <= 0 || contactUser == null) {
				ivMeeting.setVisibility(View.GONE);
			} else {
				groupsAction.add(getActionItem(Constants.ACTION_MEETING));
				ivMeeting.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_MeetingRequest));
				ivMeeting.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						meetingClick();
					}
				});
			}

			// Twitter sharing is offered unless the disableSocialSharing flag is set. When the
			// flag is set, this icon is not touched here.
			if (!Configuration.findBoolConfigByKey("disableSocialSharing")) {
				groupsAction.add(getActionItem(Constants.ACTION_SHARE_ON_TWITTER));
				ImageView ivTwitter = (ImageView) findViewById(R.id.exhibitorDetailIconTwitter);
				ivTwitter.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_ShareonTwitter));
				ivTwitter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						twitterClick();
					}
				});
			}

			WebView webView = (WebView) findViewById(R.id.exhibitorDetailDescWV);
			loadWebViewContent(webView, exhibitor.getDescription());

			// add products set
			List<Product> products = Configuration
					.loadProductsForExhibitor(exhibitor.getId());
			// The products section and its bold title row are added only when at least one product
			// is returned.
			if (products != null && products.size() > 0) {
				TableLayout table = (TableLayout) findViewById(R.id.exhibitorDetailTL);
				TableRow rowProductTitle = new TableRow(this);
				TextView tv = new TextView(this);

				// FILL_PARENT with weight 1.0 lets the title cell take the full row width.
				TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT,
						1.0f);
				tv.setPadding(0, 10, 0, 10);

				fullWidth.setMargins(0, 0, 0, 0);
				tv.setLayoutParams(fullWidth);
				tv.setTextColor(Color.BLACK);
				tv.setText(I18nUtil.getStr(this, R.string.txt_ProductsServices));
				tv.setTextSize(15);
				tv.setTypeface(Typeface.DEFAULT_BOLD);

				tv.setBackgroundColor(getResources().getColor(
						R.color.tsdarkgray));
				rowProductTitle.addView(tv);
				table.addView(rowProductTitle);

				// Each product's product_line view gets a listener that opens
				// ProductDetailActivity with that product. The final local gives each listener its
				// own product.
				for (int j = 0; j < products.size(); j++) {
					final Product product = products.get(j);
					TableRow row = new TableRow(this);
					LayoutInflater vi = (LayoutInflater) getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View v = vi.inflate(R.layout.product_line, null);
					// fill in any details dynamically here
					View insert_point = findViewById(R.id.exhibitorDetailTL);
					WebView webViewIn = (WebView) v
							.findViewById(R.id.productLineWV);
					loadWebViewContent(webViewIn, String.format(
							"<b>%s</b><br />%s", product.getName(),
							product.getSummary()));

					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra(
									"com.solnovik.confpal.c.activity.product", product);
							intent.setClass(
									ExhibitorDetailActivity.this,
									ProductDetailActivity.class);
							startActivity(intent);
						}
					});
					// insert into main view
					((ViewGroup) insert_point).addView(v);

					// insert_point is the same TableLayout as table, so each product appends its
					// inflated line to the table and then this empty TableRow.
					table.addView(row);
				}
			}

			// Reached on both the direct and the loading path, undoing the hiding done in
			// onCreate.
			findViewById(R.id.exhibitorDetailSV).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every result, whatever its request code, goes to the note handler together with ivNote and
	 * the exhibitor id and type. The RQ_NOTE_UPDATE request is started by noteClick.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResultForNote(requestCode, resultCode, "Exhibitor",
				ivNote, exhibitor.getId(), Constants.TYPE_OBJ_EXHIBIT);
	}

	// /////////////////////////////////////////////////////////////////////
	// //////////////////////////////
	// other functions
	// /////////////////////////////////////////////////////////////////////
	// //////////////////////////////

	private void favoriteClick() {
		// For a signed-in user: toggles bit 1 of interests, stores the change, updates the star
		// and the action entry, then starts a background sync.
		if (user.getId() > 0) {
			if ((exhibitor.getInterests() & 1) > 0) {
				// Subtracting 1 clears only bit 1 here, because the check above proved it set:
				// interests 3 becomes 2.
				exhibitor.setInterests(exhibitor.getInterests() - 1);
				// delete this favorite
				Configuration.removeFavoriteExhibitor(user.getId(),
						exhibitor.getId(), 1);

				Toast.makeText(
						this,
						I18nUtil.getStr(this,
								R.string.txt_RemovedFromMyFavorite),
						Toast.LENGTH_LONG).show();
				ivFavorite.setImageResource(R.drawable.star_plus);
				favoriteActionItem
						.setDname(I18nUtil.getStr(this,
								R.string.txt_ACTION_FAVORITE_TEXT_NO));
				favoriteActionItem.setIcon("" + R.drawable.star_plus);
			} else {
				// save this favorite
				exhibitor.setInterests(exhibitor.getInterests() | 1);
				// Saving passes the full interests value, whereas removal passes just the flag
				// value 1.
				Configuration.saveFavoriteExhibitor(user.getId(),
						exhibitor.getId(), exhibitor.getInterests());
				Toast.makeText(
						this,
						I18nUtil.getStr(this,
								R.string.txt_AddedToMyFavorite),
						Toast.LENGTH_LONG).show();
				ivFavorite.setImageResource(R.drawable.star_cut);
				favoriteActionItem
						.setDname(I18nUtil.getStr(this,
								R.string.txt_ACTION_FAVORITE_TEXT_YES));
				favoriteActionItem.setIcon("" + R.drawable.star_cut);
			}
			// Syncs this user's favorites on a background thread after the local change. Nothing
			// is reported back to the screen.
			new SynchFavoriteExhibitor().execute();
		} else {
			// Signed-out users go to login with the exhibitor and the "exhibitorDetail" redirect
			// key, and the favorite is left unchanged.
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.solnovik.confpal.c.activity.redirect",
					"exhibitorDetail");
			intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void noteClick() {
		// Signed in, NoteActivity is started for a result, so onActivityResult receives it. Signed
		// out, the same four extras go to LoginActivity with the "noteView" redirect key.
		if (user.getId() > 0) {
			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.objectId", exhibitor.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.TYPE_OBJ_EXHIBIT);
			intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
			intent.setClass(this, NoteActivity.class);
			startActivityForResult(intent, Constants.RQ_NOTE_UPDATE);
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "noteView");
			intent.putExtra("com.solnovik.confpal.c.activity.objectId", exhibitor.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.TYPE_OBJ_EXHIBIT);
			intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void contactClick() {
		// getDirectContacted comes from the superclass. When it returns true, a connection request
		// with the localized greeting goes straight to the contact user.
		if (getDirectContacted()) {
			sendDirectConnRequest(null, exhibitor.getContactUserId(),
					I18nUtil.getStr(this, R.string.txt_NiceMeetingYou));
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The looked-up user is passed on as found. generateView wires this action only when
			// the lookup resolved.
			User toUser = Configuration
					.findUserById(exhibitor.getContactUserId());
			if (user.getId() > 0) {
				intent.putExtra("com.solnovik.confpal.c.activity.attendee", toUser);
				intent.setClass(this, BizCardActivity.class);
			} else {
				intent.putExtra("com.solnovik.confpal.c.activity.redirect",
						"contactAction");
				intent.putExtra("com.solnovik.confpal.c.activity.attendee", toUser);
				intent.setClass(this, LoginActivity.class);
			}
			startActivity(intent);
		}
	}

	private void mapClick() {
		Intent i = new Intent();
		// find to see if has match to a location
		if (exhibitor.getLocationId() != 0) {
			// A non-zero location id with a usable map address (not null, empty or "null") opens
			// the map by address and title, then returns early.
			String mapAddress = Configuration
					.findMapAddressByLocationId(exhibitor.getLocationId());
			if (mapAddress != null && mapAddress.length() > 0 && !mapAddress.equalsIgnoreCase("null")) {
				i.putExtra("com.solnovik.confpal.c.activity.address",
						mapAddress);
				i.putExtra("com.solnovik.confpal.c.activity.title",
						exhibitor.getName());
				i.setClass(this, MapActivity.class);
				startActivity(i);
				return;
			}
		}

		Location location = Configuration.findLocationById(exhibitor
				.getLocationId());
		// Otherwise the Location is sent when it exists or when the exhibitor has no address, so
		// it may be null here. Only a non-empty exhibitor address without a location is sent as an
		// address with the title.
		if (location != null || exhibitor.getAddress() == null
				|| exhibitor.getAddress().length() <= 0) {
			i.putExtra("com.solnovik.confpal.c.activity.location", location);
		} else { // must be > 0
			i.putExtra("com.solnovik.confpal.c.activity.address", exhibitor.getAddress());
			i.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
		}
		i.setClass(this, MapActivity.class);
		startActivity(i);

	}

	private void meetingClick() {
		// Signed out, goes to login with the exhibitor and the "redirectExhibitorMeeting" key.
		// Signed in, MyMeetingActivity receives the exhibitor.
		if (user.getId() <= 0) {
			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
			intent.putExtra("com.solnovik.confpal.c.activity.redirect",
					"redirectExhibitorMeeting");
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent i = new Intent();
			i.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
			i.setClass(this, MyMeetingActivity.class);
			startActivity(i);
		}
	}

	private void surveyClick(final int exhibitSurveyId) {
		// Login is demanded only when the surveyRequireLogin flag is set and the user id is zero
		// or less. The dialog's single OK button leads to login, carrying the survey id, object id
		// and type, and the title as extras.
		if (Configuration.findBoolConfigByKey("surveyRequireLogin")
				&& user.getId() <= 0) {
			AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
			selectTip.setTitle(null);
			selectTip.setMessage(I18nUtil.getStr(this,
					R.string.txt_LoginToFillSurvey));
			selectTip.setPositiveButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra(
									"com.solnovik.confpal.c.activity.redirect",
									"redirectSurvey");
							intent.putExtra(
									"com.solnovik.confpal.c.activity.survey_id",
									exhibitSurveyId);
							intent.putExtra(
									"com.solnovik.confpal.c.activity.survey_obj_id",
									exhibitor.getId());
							intent.putExtra(
									"com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_EXHIBIT);
							intent.putExtra(
									"com.solnovik.confpal.c.activity.no_title_prefix", false);
							intent.putExtra(
									"com.solnovik.confpal.c.activity.survey_title",
									exhibitor.getName());
							intent.setClass(ExhibitorDetailActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					});
			selectTip.show();
		} else {
			// The scorecard is keyed by survey, user, object id and object type. A stored match
			// replaces this new one, so earlier answers reach the next screen.
			Scorecard scorecard = new Scorecard();
			scorecard.setSurveyId(exhibitSurveyId);
			scorecard.setUserId(user.getId());
			scorecard.setObjectId(exhibitor.getId());
			scorecard.setObjectType(Constants.OBJ_TYPE_EXHIBIT);
			Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
			if (scorecardInDb != null) {
				scorecard = scorecardInDb;
			}

			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.scorecard",
					scorecard);
			intent.putExtra("com.solnovik.confpal.c.activity.title",
					exhibitor.getName());
			// an answered survey opens as the list of its questions with the answers given
			intent.setClass(this, scorecardInDb != null ? SurveyListActivity.class : SurveyPageActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Entries from the action window arrive here by id. Favorite and note set the entry's icon
	 * first, then run the same methods as the icon clicks.
	 */
	@Override
	protected void actionItemClick(Category cate) {
		if (cate.getId() == Constants.ACTION_FAVORITE) {
			// favorite
			if ((exhibitor.getInterests() & 1) > 0) {
				// The icon shows the state after the toggle: a current favorite gets the plus
				// star, because favoriteClick is about to remove it.
				cate.setIcon("" + R.drawable.star_plus);
			} else {
				cate.setIcon("" + R.drawable.star_cut);
			}
			favoriteClick();
		} else if (cate.getId() == Constants.ACTION_NOTE) {
			// note
			Note note = Configuration.findNoteByObjectIdTypeAndUserId(
					exhibitor.getId(), Constants.TYPE_OBJ_EXHIBIT, user.getId());
			// The note entry's icon reflects the stored note before NoteActivity opens, not any
			// edit made there.
			if (note != null && StringUtil.isNotEmpty(note.getBody())) {
				cate.setIcon("" + R.drawable.note);
			} else {
				cate.setIcon("" + R.drawable.note_blank);
			}
			noteClick();
		} else if (cate.getId() == Constants.ACTION_EMAIL) {
			// email
			mailClick(exhibitor);
		} else if (cate.getId() == Constants.ACTION_CONTACT) {
			// connect
			contactClick();
		} else if (cate.getId() == Constants.ACTION_MAP) {
			// map
			mapClick();
		} else if (cate.getId() == Constants.ACTION_NAVIGATION) {
			// map
			mapClick();
		} else if (cate.getId() == Constants.ACTION_SURVEY) {
			// survey
			final int exhibitSurveyId = Configuration
					.getSurveyId(Configuration.findSurveyOfType(Constants.OBJ_TYPE_EXHIBIT,
							exhibitor.getId()));
			// The survey id is looked up again, since the one from generateView exists only inside
			// the icon's listener.
			surveyClick(exhibitSurveyId);
		} else if (cate.getId() == Constants.ACTION_MEETING) {
			// meeting
			meetingClick();
		} else if (cate.getId() == Constants.ACTION_QRCODE) {
			// qrcode
			qrcodeClick();
		} else if (cate.getId() == Constants.ACTION_SHARE_ON_TWITTER) {
			// twitter
			twitterClick();
		}

	}

	/**
	 * The QR text comes from generateQRCodeString with the exhibit QR type and the exhibitor id.
	 */
	private void qrcodeClick() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("com.solnovik.confpal.c.activity.code",
				generateQRCodeString(Constants.TYPE_QRCODE_EXHIBIT, exhibitor.getId()));
		intent.putExtra("com.solnovik.confpal.c.activity.name", exhibitor.getName());
		intent.putExtra("com.solnovik.confpal.c.activity.icon", mybitmap);
		intent.setClass(this, QrCodeActivity.class);
		startActivity(intent);
	}

	/**
	 * Returns the cached Method, or finds loadTwitterMsgCompleted by its exact Object parameter.
	 * Changing that signature makes getDeclaredMethod throw NoSuchMethodException at run time,
	 * which twitterClick catches and logs.
	 */
	public static Method loadTwitterMsgCompletedMethod()
			throws NoSuchMethodException {
		if (loadTwitterMsgCompletedMethod != null) {
			return loadTwitterMsgCompletedMethod;
		} else {
			Class<?> c = ExhibitorDetailActivity.class;
			Class<?>[] cArg = new Class[1];
			cArg[0] = Object.class;
			loadTwitterMsgCompletedMethod = c.getDeclaredMethod(
					"loadTwitterMsgCompleted", cArg);
			return loadTwitterMsgCompletedMethod;
		}
	}

	/**
	 * Same lazy lookup for loadTwitterMsgFailed(ConfpalException). Renaming this callback or
	 * changing its parameter type fails here at run time, not at compile time.
	 */
	public static Method loadTwitterMsgFailedMethod()
			throws NoSuchMethodException {
		if (loadTwitterMsgFailedMethod != null) {
			return loadTwitterMsgFailedMethod;
		} else {
			Class<?> c = ExhibitorDetailActivity.class;
			Class<?>[] cArg = new Class[1];
			cArg[0] = ConfpalException.class;
			loadTwitterMsgFailedMethod = c.getDeclaredMethod(
					"loadTwitterMsgFailed", cArg);
			return loadTwitterMsgFailedMethod;
		}
	}

	/* twitter share message */
	private void twitterClick() {
		// Shares only for a positive exhibitor id. A failed reflective lookup is logged and
		// nothing is requested.
		int exhibitorId = exhibitor.getId();
		if (exhibitorId > 0) {
			try {
				loadTwitterMsg(exhibitorId, loadTwitterMsgCompletedMethod(),
						loadTwitterMsgFailedMethod());
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL,
						"laodTwitterMsg exception: " + e.getMessage());
			}
		}
	}

	private void loadTwitterMsg(int exhibitorId, Method success, Method fail) {
		// Issues a GET to the post-info service for this conference, with the Twitter media value
		// and the exhibitor id. The listener is given the "message" key and the two Method objects
		// for success and failure.
		String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();
		ConfpalListenerWithMethod<SimpleMessage> listener = new ConfpalListenerWithMethod<SimpleMessage>(
				this, Constants.JSON_RESPONSE_STRING, "message",
				SimpleMessage.class, Constants.TS_ID_NO_NEED, success, fail);
		ConfpalParameters params = new ConfpalParameters();
		params.add("media", Constants.MEDIA_TWITTER);
		params.add("exhid", exhibitorId);
		AsyncRunner.request(Constants.RUNNING_ON_UI, url, params,
				"GET", listener);
	}

	public void loadTwitterMsgCompleted(Object obj) {
		// The result arrives as Object and is cast to String. A null message is replaced by empty
		// text.
		String msg = (String) obj;
		if (msg != null) {
			sendToTwitter(msg);
		} else {
			sendToTwitter("");
		}
	}

	/**
	 * The error is logged, and sendToTwitter is still called with empty text.
	 */
	public void loadTwitterMsgFailed(ConfpalException e) {
		Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + e.getMessage());

		sendToTwitter("");
	}

	// /////////////////////////////////////////////////////////////////////
	// //////////////////////////////
	// UTILITY CLASSES
	// /////////////////////////////////////////////////////////////////////
	// //////////////////////////////
	private class SynchFavoriteExhibitor extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... v) {
			// Runs off the UI thread and returns null. The task has no onPostExecute, so no UI is
			// touched.
			DataLoader.syncFavoriteExhibitor(user.getId());
			return null;
		}
	}

	/**
	 * Started only from onCreate's loading branch, after the loading dialog is shown.
	 */
	private class LoadingShowTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... v) {
			// The returned paths are discarded and errors ignored. generateView calls
			// sgetImagePathVendor again for each image.
			try {
				DataLoader
						.sgetImagePathVendor(exhibitor.getLogo());
				DataLoader.sgetImagePathVendor(exhibitor
						.getMembershipLevelLogo());
			} catch (Exception e) {
			}

			return v[0];
		}

		/**
		 * onPostExecute runs on the UI thread, so the view is built there, and the dialog is
		 * dismissed only after that.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			generateView();
			loadingDialog.dismiss();
		}
	}
}
