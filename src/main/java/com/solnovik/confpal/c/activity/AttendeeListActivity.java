/*
 * Shows conference attendees under letter headers A to Z in an expandable list, with a search row
 * and an alphabet bar that jumps to a letter. onCreate reads the category and group extras from
 * the launching intent and wires the adapter and listeners. It then calls showScreen, which
 * rebuilds the header table and calls generateView. generateView loads attendeeMaps from
 * Configuration and rebuilds groupData, the section list the adapter reads. Join and leave
 * requests run in AsyncTasks whose onPostExecute calls showScreen again. Each row's photo is
 * loaded by its own task, which checks the recycled row's positions before drawing.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.GroupActionAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupActions;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.ui.AlphabetIndexerBar;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeeListActivity extends BaseActivity {
	/**
	 * Maps a letter key to that letter's attendees and is replaced on every load; generateView
	 * reads only the keys "A" to "Z".
	 */
	private Map<String, List<Attendee>> attendeeMaps = new HashMap<String, List<Attendee>>();

	private EditText etSearch;
	/**
	 * Survives each showScreen rebuild, so the new EditText shows the previous query and every
	 * loader filters by it; it starts empty.
	 */
	private String lastSearchString = "";

	private int currentGroup = 0;
	private List<GroupActions> groupActions;
	private PopupWindow popupWindow;
	private ListView lv_group;

	private String groupName, groupDesc;
	private TextView tvGroupDesc;

	/**
	 * One container per letter that has attendees, in alphabetical order; adapter positions index
	 * straight into it, so it must be rebuilt before notifyDataSetChanged.
	 */
	private List<GroupContainer> groupData = new ArrayList<GroupContainer>();
	private DExpandableListView mExpandableListView;
	private ExpandableListAdapter mExpandableListAdapter;

	/**
	 * Define AlphabetIndexer
	 */
	private AlphabetIndexerBar mAlphabetIndexerBar;

	public static final String LOG_PREFIX_CONFPAL = "AttendeeListActivity" ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When initialize returns false, nothing below runs, so the list, adapter and indexer bar
		// are never set up.
		boolean ret = super.initialize(savedInstanceState, R.layout.attendee_list2, -1);
		if (ret) {
			// A missing category extra gives 0, which falls to the default branch in generateView
			// and is passed to loadAttendeesStartWith.
			int groupCategory = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.group", 0);
			groupName = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.group_name");
			groupDesc = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.group_desc");

			titleView.setText((paramTitle==null? "": paramTitle));
			if (super.user.getId() > 0) {
			}
			// The adapter reads groupData directly, so it can be attached before any data is
			// loaded.
			mExpandableListAdapter = new ExpandableListAdapter();
			mExpandableListView = (DExpandableListView) findViewById(R.id.areas_list);
			mExpandableListView.setOnGroupClickListener(onGroupClickListener);
			mExpandableListView.setOnChildClickListener(onChildClickListener);
			mExpandableListView.setAdapter(mExpandableListAdapter);

			// Letter taps on the bar are handled by mOnIndexerChangedListener, which scans
			// groupData for the matching section.
			mAlphabetIndexerBar = (AlphabetIndexerBar) findViewById(R.id.indexerBar);
			mAlphabetIndexerBar.setOnIndexerChangedListener(mOnIndexerChangedListener);

			showScreen(groupCategory, groupName, groupDesc);
		}
	}

	/**
	 * Clears and rebuilds the whole header table on every call, including after a search and after
	 * a join or leave; the loading dialog shown here is dismissed by generateView on each of its
	 * return paths.
	 */
	private void showScreen(final int groupCategory, final String groupName, final String groupDesc) {
		currentGroup = groupCategory;

		loadingDialog = getNewLoadingDialog();
		loadingDialog.show();

		TableLayout table = (TableLayout)findViewById(R.id.attendeeListTL);
		// Without this, repeated calls would stack duplicate name, description and search rows.
		table.removeAllViews();

		//group
		if (groupCategory == Constants.I_ATTENDEE_MEMBER_GROUPS) {
			// The member group id comes from the intent, with -1 when absent; the same extra is
			// read again in generateView.
			final int groupId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
			// A user id above 0 counts as logged in; otherwise the button only offers a login
			// prompt.
			if (super.user.getId() > 0) {
				// No membership record means the header button offers to join; members get either
				// the actions popup or a leave button, depending on the messaging setting.
				if (Configuration.findUserGroupMember(super.user.getId(), groupId) == null) { //join
					enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_JoinGroup, 0, new View.OnClickListener() {
						public void onClick(View v) {
							Group chatGroup = Configuration.loadChatGroup(groupId);
							// Only open and invitation-only policies are handled; any other policy
							// makes the tap do nothing.
							int enrollmentPolicy = chatGroup.getEnrollmentPolicy();
							if (enrollmentPolicy == Constants.OPEN_ENROLLMENT) { //OPEN
								// The order and types here (Integer, Integer, String, String) must
								// match the casts in JoinGroup.doInBackground.
								Object[] localParams = new Object[]{groupId, groupCategory, groupName, groupDesc};
								new JoinGroup().execute(localParams);
							} else if (enrollmentPolicy == Constants.INVITATION_ONLY) { //INVITATION_ONLY
								AlertDialog.Builder selectTip = new AlertDialog.Builder(AttendeeListActivity.this);
								selectTip.setTitle(null);
								selectTip.setMessage(I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_GroupIsInvitationOnly));
								selectTip.setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
								selectTip.show();
							}
						}
					});
				} else if (Configuration.findBoolConfigByKey("supportMessaging")) { //group actions
					// With messaging enabled, members get a popup offering both leave and chat
					// instead of a plain leave button.
					enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this,R.string.btn_actions), new View.OnClickListener() {
						public void onClick(View v) {
							showWindow(v, groupId);
						}
					});
				} else { //leave group
					enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(AttendeeListActivity.this, R.string.btn_LeaveGroup), new View.OnClickListener() {
						public void onClick(View v) {
							Object[] localParams = new Object[]{groupId, groupCategory, groupName, groupDesc};
							new LeaveGroup().execute(localParams);
						}
					});
				}
			} else { //join group
				// Logged-out users are sent to LoginActivity with a redirect marker plus the group
				// id, name and description, so the login screen has what it needs to come back to
				// joining this group.
				enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_JoinOrLeaveGroup, 0, new View.OnClickListener() {
					public void onClick(View v) {
						AlertDialog.Builder selectTip = new AlertDialog.Builder(AttendeeListActivity.this);
						selectTip.setTitle(null);
						selectTip.setMessage(I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_LoginToJoinGroup));
						selectTip.setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectJoinGroup");
								intent.putExtra("com.solnovik.confpal.c.activity.member_group",groupId);
								intent.putExtra("com.solnovik.confpal.c.activity.group_desc", groupDesc);
								intent.putExtra("com.solnovik.confpal.c.activity.group_name", groupName);
								intent.putExtra("com.solnovik.confpal.c.activity.userid", user.getId());
								intent.setClass(AttendeeListActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						});
						selectTip.show();
					}
				});
			}

			// Full-width header row showing the group name on the dark gray background also used
			// for the letter headers.
			TableRow rowGroupName = new TableRow(this);
			TextView tvGroupName = new TextView(this);
			TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			fullWidth.setMargins(0, 0, 0, 0);
			tvGroupName.setLayoutParams(fullWidth);
			tvGroupName.setText(" " + groupName);
			tvGroupName.setTextColor(Color.BLACK);
			tvGroupName.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
			rowGroupName.addView(tvGroupName);
			table.addView(rowGroupName);

			TableRow rowGroupDesc = new TableRow(this);
			rowGroupDesc.setGravity(Gravity.CENTER);
			TableRow.LayoutParams fwGroupDesc = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			fwGroupDesc.setMargins(20, 5, 20, 5);
			LinearLayout layGroupDesc = new LinearLayout(this);
			layGroupDesc.setOrientation(LinearLayout.HORIZONTAL);
			layGroupDesc.setLayoutParams(fwGroupDesc);
			// Kept in a field so the description view outlives this method.
			tvGroupDesc = new TextView(this);
			tvGroupDesc.setText(groupDesc);
			tvGroupDesc.setTextAppearance(this, R.style.commonTxtStyle);
			layGroupDesc.addView(tvGroupDesc);
			rowGroupDesc.addView(layGroupDesc);
			table.addView(rowGroupDesc);
		}

		TableRow rowSearch = new TableRow(this);
		rowSearch.setGravity(Gravity.CENTER);
		TableRow.LayoutParams fwSearch = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		fwSearch.setMargins(20, 5, 20, 0);
		LinearLayout laySearch = new LinearLayout(this);
		laySearch.setOrientation(LinearLayout.HORIZONTAL);
		laySearch.setLayoutParams(fwSearch);
		// A new EditText is created on every rebuild, and its text is restored from
		// lastSearchString.
		etSearch = new EditText(this);
		etSearch.setText(lastSearchString);
		laySearch.addView(etSearch);

		LinearLayout.LayoutParams etLayParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		etSearch.setLayoutParams(etLayParams);

		final Button btSearch = new Button(this);
		btSearch.setBackgroundResource(R.drawable.btn_search);
		btSearch.setText(I18nUtil.getStr(this,R.string.txt_Search));
		btSearch.setPadding(10,10,10,10);
		btSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The query is trimmed and stored before the rebuild, so showScreen and
				// generateView both see it; an empty query loads everything.
				String thisSeachStr = etSearch.getText().toString().trim();
				if (!thisSeachStr.equals("") && thisSeachStr.equalsIgnoreCase(lastSearchString)) {
				}
				lastSearchString = thisSeachStr;
				// Emptied here, although generateView also clears it before refilling.
				groupData.clear();
				if ((lastSearchString != null) && (lastSearchString.length() > 0)) {
					// Only non-empty queries are logged; clearing the search is not.
					Configuration.logAction("attendee search", "0", lastSearchString, getDeviceInfo());
				}
				// Rebuilds the header and reloads the list with the new query.
				showScreen(groupCategory, groupName, groupDesc);
			}
		});

		etSearch.setOnKeyListener( new View.OnKeyListener()  {
			public boolean onKey( View v, int keyCode, KeyEvent event) {
				boolean result = false;
				switch( keyCode )
				{
					case KeyEvent.KEYCODE_ENTER:
						// the enter key is always consumed, the search runs on key up only
						result = true;
						// The check on repeat count ignores auto-repeat, and the search runs only
						// on ACTION_UP, so one press of enter runs one search.
						if ( event.getRepeatCount() == 0 )  {
							if( event.getAction() == KeyEvent.ACTION_UP )  {
								btSearch.performClick();
							}
						}
						break;
				}
				return result;
			}
		});

		// Focus goes to the row's layout rather than to the EditText.
		laySearch.setFocusable(true);
		laySearch.setFocusableInTouchMode(true);
		laySearch.requestFocus();
		laySearch.addView(btSearch);
		rowSearch.addView(laySearch);
		table.addView(rowSearch);

		generateView(groupCategory);
	}

	/**
	 * 显示、生成AttendeeList
	 *
	 * @param group attendee with initial in this group will be shown
	 */
	private void generateView(int group) {
		// Picks the loader by category: a member group is loaded by the intent's group id, with -1
		// giving a null map; a badge is loaded by the intent's badge name; any other value is
		// passed as the grouping to loadAttendeesStartWith. Every loader gets lastSearchString.
		switch (group) {
			case Constants.I_ATTENDEE_MEMBER_GROUPS : { //Group
					int groupId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
					if (groupId != -1) {
						attendeeMaps = Configuration.loadAttendeesInGroup(super.user.getId(), groupId, lastSearchString);
					} else {
						attendeeMaps = null;
					}
				}
				break;
			case Constants.I_ATTENDEE_BADGE_GROUPS: { //badge
				String badgeName = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.badge") ;
				attendeeMaps = Configuration.loadAttendeesWithBadge(super.user.getId(), badgeName, lastSearchString);
				break;
			}
			default :
				attendeeMaps = Configuration.loadAttendeesStartWith(super.user.getId(), group, lastSearchString);
		}

		// For the favourites list, an empty result shows the intro tip instead of the list and
		// returns early, with the emptied groupData shown.
		if (paramForMy == 1 && group == Constants.I_ATTENDEE_GROUP_FAVORITES) {
			TextView tipTV = (TextView)findViewById(R.id.tipTV) ;
			if (attendeeMaps.size() == 0) {
				tipTV.setVisibility(View.VISIBLE) ;
				String tips = Configuration.findStringConfigByKey("MyFavoritePeopleIntro") ;
				if (tips != null) {
					// The intro text is read as HTML, with the base activity's image getter
					// resolving any embedded images.
					tipTV.setText(Html.fromHtml(tips, super.getImageGetter(), null)) ;
				}
				mExpandableListAdapter.notifyDataSetChanged();
				loadingDialog.dismiss();
				return ;
			}

			// A non-empty favourites result hides the tip again and falls through to the normal
			// list build.
			tipTV.setVisibility(View.GONE);
		}

		Map<String, List<Attendee>> attendeeMapsLocal = attendeeMaps ;

		groupData.clear();
		// Keys are built as 65 + i, so i = 0 gives "A" and i = 25 gives "Z". Letters with no entry
		// are skipped, so groupData holds only non-empty sections in A to Z order, and keys
		// outside A to Z are never shown.
		for (int i = 0; i < 26; i++) {
			String key =  "" + (char)(65 + i) ;
			List<Attendee> attendees = attendeeMapsLocal.get(key) ;

			if (attendees == null) {
				continue;
			}

			GroupContainer gc = new GroupContainer();
			gc.index = key;
			gc.objectList = attendees;
			groupData.add(gc);
		}

		mExpandableListView.resetIsFirst();
		mExpandableListView.resetGroupIndex();
		mExpandableListAdapter.notifyDataSetChanged();
		// Every section is expanded here because onGroupClickListener consumes header taps, so
		// sections cannot be opened or closed by hand.
		expandListViewAllNodes();

		loadingDialog.dismiss();
	}

	/**
	 * Runs the leave request off the UI thread. The four params are copied into fields in
	 * doInBackground and read again in onPostExecute, which AsyncTask runs on the UI thread after
	 * doInBackground has finished.
	 */
	private class LeaveGroup extends AsyncTask<Object, Integer, String> {
		int groupId;
		int groupCategory;
		String groupName = null;
		String groupDesc = null;

		@Override
		protected String doInBackground(Object... params) {
			groupId = (Integer)params[0];
			groupCategory = (Integer)params[1];
			groupName = (String)params[2];
			groupDesc = (String)params[3];

			String toastString;
			if (DataLoader.groupMemeberAction("leave", user.getId(), groupId)) {
				// On success the map is reloaded without the search filter, but the showScreen
				// call that follows reloads it again through generateView.
				attendeeMaps = Configuration.loadAttendeesInGroup(user.getId(), groupId, null);
				toastString = I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_LEFT_GROUP);
			} else {
				toastString = I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_UNSUCCESSFUL);
			}
			return toastString;
		}

		@Override
		protected void onPostExecute(String toastString) {
			Toast.makeText(AttendeeListActivity.this, toastString, Toast.LENGTH_LONG).show();
			// After the rebuild, the header button reflects the new membership state.
			showScreen(groupCategory, groupName, groupDesc);
		}
	}

	/**
	 * Same flow as LeaveGroup but with the "join" action. After a successful join, the rebuilt
	 * header finds the membership and shows the actions or leave button instead of join.
	 */
	private class JoinGroup extends AsyncTask<Object, Integer, String> {
		int groupId;
		int groupCategory;
		String groupName = null;
		String groupDesc = null;

		@Override
		protected String doInBackground(Object... params) {
			groupId = (Integer)params[0];
			groupCategory = (Integer)params[1];
			groupName = (String)params[2];
			groupDesc = (String)params[3];

			String toastString;
			if (DataLoader.groupMemeberAction("join", user.getId(), groupId)) {
				attendeeMaps = Configuration.loadAttendeesInGroup(user.getId(), groupId, null);
				toastString = I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_JOINED_GROUP);
			} else {
				toastString = I18nUtil.getStr(AttendeeListActivity.this, R.string.txt_TIPS_UNSUCCESSFUL);
			}
			return toastString;
		}

		@Override
		protected void onPostExecute(String toastString) {
			Toast.makeText(AttendeeListActivity.this, toastString, Toast.LENGTH_LONG).show();
			showScreen(groupCategory, groupName, groupDesc);
		}
	}

	/**
	 * Performs in the background the same category-based load that generateView does, then returns
	 * the category. onPostExecute passes a non-negative category to generateView, which loads the
	 * map again on the UI thread.
	 */
	private class LoadingShowTask  extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			switch (params[0]) {
				case Constants.I_ATTENDEE_MEMBER_GROUPS : { //Group
					int groupId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
					if (groupId != -1) {
						attendeeMaps = Configuration.loadAttendeesInGroup(user.getId(), groupId, lastSearchString);
					} else {
						attendeeMaps = null;
					}
				}
				break;
				case Constants.I_ATTENDEE_BADGE_GROUPS: { //badge
					String badgeName = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.badge") ;
					attendeeMaps = Configuration.loadAttendeesWithBadge(user.getId(), badgeName, lastSearchString);
					break;
				}
				default :
					attendeeMaps = Configuration.loadAttendeesStartWith(user.getId(), params[0], lastSearchString);
			}

			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result >= 0) {
				generateView(result);
			}
		}
	}

	/**
	 * The size is read once before the loop, so groupData must not change while the sections are
	 * being expanded.
	 */
	private void expandListViewAllNodes() {
		for (int index = 0, size = groupData.size() ; index < size ; index ++) {
			mExpandableListView.expandGroup(index);
		}
	}

	/**
	 * 页面内单元
	 */
	private View oneItemHolder(final int groupPosition, final int childPosition, View convertView, final Attendee attendee) {
		// Binds one attendee row. A fresh row is inflated and gets a ViewHolder in its tag; a
		// recycled row reuses its holder, so every visible state below is reset before it is set.
		ViewHolder holder;
		// 重用convertView
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.attendee_list_line, null);
			holder = new ViewHolder();
			holder.attendeeListIV		= (ImageView)convertView.findViewById(R.id.attendeeListIV);
			holder.attendeeListTV		= (TextView)convertView.findViewById(R.id.attendeeListTV);
			holder.attendeeListTitleTV	= (TextView)convertView.findViewById(R.id.attendeeListTitleTV);
			holder.attendeeListStarIV	= (ImageView)convertView.findViewById(R.id.attendeeListStarIV);
			holder.attendeeListNoteIV	= (ImageView)convertView.findViewById(R.id.attendeeListNoteIV);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.attendeeListTV.setText(getUserNameCredentials(attendee));
		holder.attendeeListTitleTV.setText(getUserTitles(attendee));
		// Hidden first, so a recycled row from a starred attendee does not keep the star; it is
		// shown when interests is above 0.
		holder.attendeeListStarIV.setVisibility(View.GONE);
		if (attendee.getInterests() > 0) {
			holder.attendeeListStarIV.setVisibility(View.VISIBLE);
		}

		holder.attendeeListNoteIV.setVisibility(View.GONE);
		// A note lookup runs on the UI thread each time a row is bound; the note icon appears only
		// when the note's body is non-empty.
		Note note = Configuration.findNoteByObjectIdTypeAndUserId(attendee.getUserId(), Constants.TYPE_OBJ_PEOPLE, user.getId()) ;
		if (note != null && StringUtil.isNotEmpty(note.getBody())) {
			holder.attendeeListNoteIV.setVisibility(View.VISIBLE);
		}

		// Records which row the holder now shows, so a pending GetAttendeePhoto task can tell that
		// the view was reused for another attendee.
		holder.groupPosition = groupPosition;
		holder.childPosition = childPosition;
		//get person image
		if(!StringUtil.isEmpty(attendee.getPhoto())){
			Object[] localParams = new Object[]{attendee};
			// The image stays invisible until the photo task finishes, so a recycled row does not
			// briefly show the previous attendee's photo.
			holder.attendeeListIV.setVisibility(View.INVISIBLE);
			new GetAttendeePhoto(groupPosition, childPosition, holder).execute(localParams);
		}else{
			holder.attendeeListIV.setImageResource(R.drawable.unknown);
			holder.attendeeListIV.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	/**
	 * 进入详细页面
	 *
	 * @param attendee
	 */
	private void onOneRowClick(Attendee attendee) {
		// The whole Attendee is placed in the intent as an extra for AttendeeDetailActivity.
		Intent intent = new Intent();
		intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
		intent.setClass(this, AttendeeDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Static, so it holds no reference to the activity, only to the row's holder and the positions
	 * it was started for.
	 */
	private static class GetAttendeePhoto extends AsyncTask<Object, Integer, String> {
		Attendee attendee = null;

		public GetAttendeePhoto(int groupPosition, int childPosition, ViewHolder holder){
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
			mHolder = holder;
		}

		private int mGroupPosition;
		private int mChildPosition;
		private ViewHolder mHolder;

		@Override
		protected String doInBackground(Object... objs) {
			attendee = (Attendee) objs[0];
			String photoFilePath = null;
			try {
				// Any exception leaves the path null, and onPostExecute then shows the
				// unknown-person image.
				photoFilePath = DataLoader.sgetImagePathPeople(attendee);
			} catch (Exception e) {
			}
			return photoFilePath;
		}

		@Override
		protected void onPostExecute(String photoFilePath) {
			// Draws only if the holder still shows the same row. For example, a task started for
			// (0,3) whose view was rebound to (1,0) finds mismatched positions and leaves the
			// image alone.
			if (mHolder.groupPosition==mGroupPosition && mHolder.childPosition ==mChildPosition
					&& mHolder.attendeeListIV != null) {
				if (!StringUtil.isEmpty(photoFilePath)) {
					BaseActivity.setImageBitmapFromSDCard(mHolder.attendeeListIV, photoFilePath, Constants.ATTENDEE_LIST_PHOTO_WIDTH, Constants.ATTENDEE_LIST_PHOTO_HEIGHT);
				} else{
					mHolder.attendeeListIV.setImageResource(R.drawable.unknown);
				}
				mHolder.attendeeListIV.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * index holds the section letter shown in the header; objectList is the list taken from
	 * attendeeMaps for that letter.
	 */
	private static class GroupContainer {
		private String index;
		private List<Attendee> objectList = new ArrayList<Attendee>();

		public List<Attendee> getObjectList() {
			return objectList;
		}
	}

	/**
	 * Cached child views of one row, plus the group and child positions it was last bound to,
	 * which GetAttendeePhoto compares against.
	 */
	private static class ViewHolder {
		int 		groupPosition;
		int 		childPosition;
		ImageView	attendeeListIV;	//head photo
		TextView	attendeeListTV;
		TextView	attendeeListTitleTV;
		ImageView   attendeeListStarIV;
		ImageView   attendeeListNoteIV;
	}

	/**
	 * ExpandableListAdapter
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter implements SectionIndexer {

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Header rows are built in code, and the text view is found again by its "index_al"
			// tag when a header view is reused.
			if (convertView == null) {
				LinearLayout row = new LinearLayout(AttendeeListActivity.this);
				TextView tv = new TextView(AttendeeListActivity.this);
				tv.setTag("index_al");
				TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				fullWidth.setMargins(0, 0, 0, 0);
				tv.setLayoutParams(fullWidth);
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				row.addView(tv);

				convertView = row;
			}
			TextView title = (TextView)convertView.findViewWithTag("index_al");
			title.setText(groupData.get(groupPosition).index);
			return convertView;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are just their positions within groupData.
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition).index;
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public View getChildView(
				int groupPosition,
				int childPosition,
				boolean isLastChild,
				View convertView,
				ViewGroup parent
		) {
			// Positions come straight from groupData, so it must match what the list was last
			// notified of.
			final Attendee attendee = groupData.get(groupPosition).getObjectList().get(childPosition);
			return oneItemHolder(groupPosition, childPosition, convertView, attendee);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupData.get(groupPosition).getObjectList().get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupData.get(groupPosition).getObjectList().size();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * All section lookups return 0 and getSections returns null; jumping to a letter goes
		 * through mOnIndexerChangedListener instead.
		 */
		@Override
		public int getPositionForSection(int section) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * The listener of Indexer bar.
	 */
	private AlphabetIndexerBar.OnIndexerChangedListener mOnIndexerChangedListener = new AlphabetIndexerBar.OnIndexerChangedListener() {
		@Override
		public void onIndexerChanged(String strIndexerItem) {
			// A blank indexer item scrolls to the first section.
			if (strIndexerItem.trim().length() == 0) {
				mExpandableListView.setSelectedGroup(0);
				mExpandableListView.resetIsFirst();
			} else {
				int size = groupData.size();
				boolean find = false;
				// Case-insensitive linear scan of the section letters; since the keys are unique,
				// at most one section matches. If none matches, a short toast says no name starts
				// with that letter.
				for (int i=0; i < size; i++) {
					GroupContainer groupContainer = groupData.get(i);
					if (groupContainer.index.equalsIgnoreCase(strIndexerItem)) {
						mExpandableListView.setSelectedGroup(i);
						mExpandableListView.resetIsFirst();
						find = true;
					}
				}
				if (!find) {
					Toast.makeText(AttendeeListActivity.this, "No attendee name start with " + strIndexerItem, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};


	/**
	 * The listener of ExpandableListView Group.
	 */
	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true consumes the header tap, so sections stay expanded as set by
			// expandListViewAllNodes.
			return true;
		}
	};

	/**
	 * The listener of ExpandableListView Child.
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent,
			View v,
			int groupPosition,
			int childPosition,
			long id) {
			// Opens the detail screen for the tapped attendee; returning true marks the click as
			// handled.
			Attendee attendee = groupData.get(groupPosition).getObjectList().get(childPosition);
			onOneRowClick(attendee);
			return true;
		}
	};

	/**
	 * The popup and its two actions (1 leave, 2 chat) are built only on the first call, so they
	 * keep the group id from that call. Each call re-applies the popup settings, computes a
	 * centring offset and replaces the item listener.
	 */
	private void showWindow(View parent, final int groupId) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.group_list, null);
			lv_group = (ListView)view.findViewById(R.id.lvGroup);

			groupActions = new ArrayList<GroupActions>();

			GroupActions g1 = new GroupActions();
			g1.setId(1);
			g1.setAction(1);
			g1.setName(I18nUtil.getStr(this, R.string.btn_LeaveGroup));
			g1.setGroupId(groupId);
			groupActions.add(g1);

			GroupActions g2 = new GroupActions();
			g2.setId(2);
			g2.setAction(2);
			g2.setName(I18nUtil.getStr(this, R.string.btn_ChatWithGroup));
			g2.setGroupId(groupId);
			groupActions.add(g2);

			GroupActionAdapter gaAdapter = new GroupActionAdapter(this, groupActions);
			lv_group.setAdapter(gaAdapter);
			popupWindow = new PopupWindow(view, getDp(150), WindowManager.LayoutParams.WRAP_CONTENT);
		}
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Half the display width minus half the popup width; for a 1080 px display and a 300 px
		// popup this gives 540 - 150 = 390, passed as the x offset from the anchor.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;

		popupWindow.showAsDropDown(parent, xPos, 0);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Looks up the action by list position, which matches the order the actions were
				// added in, then loads the group by the id stored on that action.
				GroupActions data = groupActions.get(position);
				final Group group = Configuration.loadGroupById(data.getGroupId());
				if (data.getAction()==1) { //leave group
					// Passes the member-groups category, so after the leave the rebuild shows the
					// member-group header again.
					Object[] localParams = new Object[]{group.getId(), Constants.I_ATTENDEE_MEMBER_GROUPS, group.getName(), group.getDescription()};
					new LeaveGroup().execute(localParams);
				} else if (data.getAction()==2) { //to chat room
					Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.name", group.getName());
					intent.putExtra("com.solnovik.confpal.c.activity.chat_group_id", group.getId());
					// The chat screen receives the group's name, id and since value.
					intent.putExtra("com.solnovik.confpal.c.activity.sync_time", group.getSince());
					intent.setClass(AttendeeListActivity.this, ChatMsgActivity.class);
					startActivity(intent);
				}
			}
		});
	}

}
