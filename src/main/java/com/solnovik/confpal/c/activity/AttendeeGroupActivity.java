/*
 * Builds the attendee browsing menu as one flat list of BaseModel rows, each tagged with a
 * BMSECTION_* code, plus separator rows and one row per badge and per member group. onCreate sets
 * the title and click listener only when initialize succeeds. onResume calls display, which fills
 * datas once and attaches the adapter. The adapter picks each row's icon and count badge by
 * section code, and onClickItem maps the same code to a target activity and intent extras.
 * LoadChatCounts fetches the new-message count on a background thread and writes it into the chat
 * row's view.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Badges;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class AttendeeGroupActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "AttendeeGroupActivity";

	/**
	 * Section codes are stored in each row's bmSection. Both fillDataToView and onClickItem switch
	 * on them, so a new code needs a case in each.
	 */
	public static final int BMSECTION_ALL_ATTENDEES = 100;
	public static final int BMSECTION_FAVORITIES_ATTENDEES = 101;
	public static final int BMSECTION_ATTENDEE_MEMBER_GROUPS = 102;
	public static final int BMSECTION_MY_CONTACTS = 103;
	public static final int BMSECTION_INCOMMING_CONNECTIONS = 104;
	public static final int BMSECTION_OUTGOING_CONNECTIONS = 105;
	public static final int BMSECTION_SPEAKERS = 106;
	public static final int BMSECTION_ATTENDEE_BADGE_GROUPS = 107;
	public static final int BMSECTION_ACTIVE_CHAT_LIST = 108;

	private ListView attendeeGroupView = null;
	/**
	 * groups and badges hold the lists loaded in display, and the menu rows are built from them.
	 */
	private List<Group> groups;
	private List<Badges> badges;
	private AttendeeGroupLVAdapter adapter = null;
	List<BaseModel> datas = new ArrayList<BaseModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title and list setup below run only when initialize reports success.
		boolean ret = super.initialize(savedInstanceState,
				R.layout.attendee_group, R.string.title_home);

		if (ret) {
			String name = I18nUtil.getStr(this, R.string.txt_Attendees);
			// Title priority runs from the localized default, to the "attendeeTabLabel" config
			// when it is non-null, to paramTitle when paramForMy is 1. For example, config
			// "Delegates" with paramForMy 1 and title "My People" gives "My People".
			String attendeesCalled = Configuration
					.findStringConfigByKey("attendeeTabLabel");

			if (attendeesCalled != null)
				name = attendeesCalled;

			if (paramForMy == 1 && paramTitle != null)
				name = paramTitle;

			titleView.setText(name);

			attendeeGroupView = (ListView) findViewById(R.id.attendeeGroupView);

			AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					onClickItem(position);
				}
			};

			attendeeGroupView.setOnItemClickListener(mLeftListOnItemClick);
		}

	}

	@Override
	public void onResume() {
		// The rows are built only once, so returning to this screen just redraws them, which
		// refreshes counts such as incoming requests.
		if (adapter != null)
			adapter.notifyDataSetChanged();

		super.onResume();

		display();
	}

	private void display() {
		// datas is never cleared, so later changes to config, badges or groups show only after the
		// activity is recreated.
		if (datas.size() == 0) {
			String str = I18nUtil.getStr(this, R.string.txt_BrowseBy);
			datas.add(BaseModel.getSeperator(str));

			BaseModel baseModel = new BaseModel();
			baseModel.setBmSection(BMSECTION_ALL_ATTENDEES);

			String allAttendeesCalled = Configuration
					.findStringConfigByKey("allAttendeesLabel");

			// A null or empty "allAttendeesLabel" falls back to the localized text.
			if (allAttendeesCalled == null || allAttendeesCalled.length() <= 0)
				baseModel
						.setBmText(I18nUtil.getStr(this, R.string.txt_AllAttendees));
			else
				baseModel.setBmText(allAttendeesCalled);

			datas.add(baseModel);

			// create speakers
			baseModel = new BaseModel();
			baseModel.setBmSection(BMSECTION_SPEAKERS);

			String speakersCalled = Configuration
					.findStringConfigByKey("speakersLabel");

			// A non-empty "speakersLabel" decides whether the speakers row exists at all. The row
			// text still prefers the localized string and uses the config label only when that
			// string is empty.
			if (speakersCalled != null && speakersCalled.length() > 0) {
				String localizedLabel = I18nUtil.getStr(this,
						R.string.txt_Speakers);
				if (localizedLabel != null && localizedLabel.length() > 0)
					baseModel.setBmText(localizedLabel);
				else
					baseModel.setBmText(speakersCalled);

				datas.add(baseModel);
			}

			// The active chat row is added only when "supportMessaging" is true.
			if (Configuration
					.findBoolConfigByKey("supportMessaging")){
				// Active Chat List
				BaseModel baseModel1 = new BaseModel();
				baseModel1.setBmSection(BMSECTION_ACTIVE_CHAT_LIST);
				str = I18nUtil.getStr(this, R.string.txt_ActiveChatList);
				baseModel1.setBmText(str);

				datas.add(baseModel1);
			}

			// My Favorite Attendees
			baseModel = new BaseModel();
			baseModel.setBmSection(BMSECTION_FAVORITIES_ATTENDEES);
			str = I18nUtil.getStr(this, R.string.txt_MyFavorites);
			baseModel.setBmText(str);
			datas.add(baseModel);

			// Browse by Badges
			this.badges = Configuration.loadBadges(this);
			// Each badge gives one row. getDname becomes the text, the id becomes bmId, the icon
			// name goes to bmString, the icon file path goes to other, and getSname goes to
			// bmDescription, which onClickItem later sends as the badge extra.
			if (this.badges != null && this.badges.size() > 0){
				for (int j = 0; j < this.badges.size(); j++) {
					baseModel = new BaseModel();
					baseModel.setBmSection(BMSECTION_ATTENDEE_BADGE_GROUPS);
					baseModel.setBmText(this.badges.get(j).getDname());
					baseModel.setBmId(this.badges.get(j).getId());
					baseModel.setBmString(this.badges.get(j).getIcon());
					baseModel.setOther(this.badges.get(j).getIconFilePath());
					baseModel.setBmDescription(this.badges.get(j).getSname());
					datas.add(baseModel);
				}
			}

			// The contacts, incoming and outgoing rows appear only while "disableConnection" is
			// false.
			boolean disabledConnection = Configuration
					.findBoolConfigByKey("disableConnection");
			if (!disabledConnection) {
				BaseModel baseModel1 = new BaseModel();
				baseModel1.setBmSection(BMSECTION_MY_CONTACTS);
				str = I18nUtil.getStr(this, R.string.txt_MyContacts);
				baseModel1.setBmText(str);

				datas.add(baseModel1);

				BaseModel baseModel2 = new BaseModel();
				baseModel2.setBmSection(BMSECTION_INCOMMING_CONNECTIONS);
				str = I18nUtil.getStr(this, R.string.txt_IncomingRequests);
				baseModel2.setBmText(str);

				datas.add(baseModel2);

				BaseModel baseModel3 = new BaseModel();
				baseModel3.setBmSection(BMSECTION_OUTGOING_CONNECTIONS);
				str = I18nUtil.getStr(this, R.string.txt_OutgoingRequests);
				baseModel3.setBmText(str);

				datas.add(baseModel3);
			}

			groups = Configuration.loadGroups(-1);

			if (groups != null && groups.size() > 0) {
				// The separator label comes straight from "groupSectionLabel" with no localized
				// fallback.
				String groupSectionLabel = Configuration
						.findStringConfigByKey("groupSectionLabel");
				BaseModel separatorModel = BaseModel
						.getSeperator(groupSectionLabel);
				datas.add(separatorModel);

				for (int i = 0; i < groups.size(); i++) {
					BaseModel baseModel4 = new BaseModel();
					baseModel4.setBmText(groups.get(i).getName());
					baseModel4.setBmSection(BMSECTION_ATTENDEE_MEMBER_GROUPS);
					baseModel4.setBmId(groups.get(i).getId());
					baseModel4.setBmDescription(groups.get(i).getDescription());
					datas.add(baseModel4);
				}
			}

			// The adapter's row count is fixed at datas.size() at this point.
			adapter = new AttendeeGroupLVAdapter(this, datas);
			attendeeGroupView.setAdapter(adapter);
		}
	}

	private void onClickItem(int position) {
		BaseModel data = datas.get(position);
		// Title, paramForMy 0 and category (bmId) are put on every intent. The cases below add the
		// extras specific to each section.
		Intent intent = new Intent();

		intent.putExtra("com.solnovik.confpal.c.activity.title", data.getBmText());
		intent.putExtra("com.solnovik.confpal.c.activity.paramForMy", 0);
		intent.putExtra("com.solnovik.confpal.c.activity.category", data.getBmId());

		Class<?> target = AttendeeListActivity.class;
		switch (data.getBmSection()) {
			case BMSECTION_ALL_ATTENDEES:
				target = AttendeeListActivity.class;
				intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_GROUP_ALL_ATTENDEES);
				break;

			case BMSECTION_SPEAKERS:
				target = AttendeeListActivity.class;
				intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_GROUP_SPEAKERS);
				break;

			case BMSECTION_FAVORITIES_ATTENDEES:
				target = AttendeeListActivity.class;
				intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_GROUP_FAVORITES);
				break;

			case BMSECTION_ATTENDEE_BADGE_GROUPS:
				target = AttendeeListActivity.class;
				// The badge row's bmDescription, which holds the badge's getSname, identifies the
				// badge for the list screen.
				intent.putExtra("com.solnovik.confpal.c.activity.badge", data.getBmDescription());
				intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_BADGE_GROUPS);
				break;

			case BMSECTION_ATTENDEE_MEMBER_GROUPS:
				target = AttendeeListActivity.class;
				intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_MEMBER_GROUPS);
				intent.putExtra("com.solnovik.confpal.c.activity.member_group", data.getBmId());
				intent.putExtra("com.solnovik.confpal.c.activity.group_name", data.getBmText());
				intent.putExtra("com.solnovik.confpal.c.activity.group_desc", data.getBmDescription());
				intent.putExtra("com.solnovik.confpal.c.activity.title", data.getBmText());
				break;

			case BMSECTION_MY_CONTACTS:
				target = ContactListActivity.class;
				break;

			case BMSECTION_INCOMMING_CONNECTIONS:
				// Incoming and outgoing requests open the same contact screen, selecting tab 1 or
				// tab 2. My contacts passes no tabParam.
				intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 1);
				target = ContactListActivity.class;
				break;

			case BMSECTION_OUTGOING_CONNECTIONS:
				intent.putExtra("com.solnovik.confpal.c.activity.tabParam", 2);
				target = ContactListActivity.class;
				break;

			case BMSECTION_ACTIVE_CHAT_LIST:
				target = ChatListActivity.class;
				break;

			// Separator rows and any unknown code return here, before logging, so tapping them
			// neither logs nor navigates.
			default:
				return;
		}

		Configuration.logAction("attendees", "0", data.getBmText(), BaseActivity.getDeviceInfo());

		intent.setClass(this, target);
		startActivity(intent);
	}

	public class AttendeeGroupLVAdapter extends MyBaseAdapter {

		public AttendeeGroupLVAdapter(Context ctx, List<BaseModel> datas) {
			// The count is taken once, and rows read the activity's datas field by position.
			super(ctx, datas.size(), "MyT");
			setUseCachedView(false);
		}

		@SuppressLint("InflateParams")
		@Override
		protected View buildView(int position) {
			View itemView = inflater.inflate(R.layout.listview_item_withpic,
					null);

			return itemView;
		}

		@Override
		protected void customView(View vSrc, int position) {

		}

		@Override
		protected void fillDataToView(View v, int position) {
			BaseModel data = datas.get(position);

			TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
			tv.setText(data.getBmText());

			ImageView iv = (ImageView) v.findViewById(R.id.listItemLeftIV);

			TextView countTv = (TextView) v.findViewById(R.id.txt_Counts);

			switch (data.getBmSection()) {
				// separator row
				case Constants.TYPE_SEPERATOR_BMSECTION:
					TextView tv1 = (TextView) v.findViewById(R.id.separatorTV);
					tv1.setText(data.getBmText());

					LinearLayout regularLl = (LinearLayout) v
							.findViewById(R.id.regularListItemWithPicLL);
					regularLl.setVisibility(View.GONE);

					tv1.setVisibility(View.VISIBLE);
					v.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
					break;

				case BMSECTION_ALL_ATTENDEES:
					iv.setImageResource(R.drawable.attendees);
					break;

				case BMSECTION_SPEAKERS:
					iv.setImageResource(R.drawable.microphone);
					break;

				case BMSECTION_MY_CONTACTS:
					iv.setImageResource(R.drawable.contacts);
					break;

				case BMSECTION_ATTENDEE_MEMBER_GROUPS:
					iv.setImageResource(R.drawable.attendees);
					break;

				case BMSECTION_ATTENDEE_BADGE_GROUPS:
					if (data.getOther() != null && data.getOther().length() > 0) {
						// An icon file path is preferred. Otherwise the named drawable is used,
						// and the attendees icon when getResIdByName returns a negative value.
						BaseActivity.setImageBitmapFromSDCard(iv, data.getOther(), Constants.MINI_ICON_WIDTH, Constants.MINI_ICON_HEIGHT);
					} else {
						int resID = getResIdByName(data.getBmString());

						if (resID >= 0)
							iv.setImageResource(resID);
						else
							iv.setImageResource(R.drawable.attendees);
					}

					break;

				case BMSECTION_FAVORITIES_ATTENDEES:
					iv.setImageResource(R.drawable.star);
					break;

				case BMSECTION_INCOMMING_CONNECTIONS:
					iv.setImageResource(R.drawable.id_card);

					// The pending-request count is loaded only for a user with a positive id, and
					// on every fill of this row.
					if (user.getId() > 0) {

						List<ConnRequest> incomingRequests = Configuration.loadConnectionRequestsForUser(user.getId());

						int pendingRequests = 0;
						if (incomingRequests != null) {
							pendingRequests = incomingRequests.size();
						}

						if (pendingRequests > 0) {
							countTv.setVisibility(View.VISIBLE);

							// Leading spaces pad the count to roughly three characters: 7 becomes
							// "  7", 42 becomes " 42", 150 becomes "150". A count of 0 leaves
							// countTv unchanged.
							if (pendingRequests < 10)
								countTv.setText("  " + pendingRequests);
							else if (pendingRequests < 100)
								countTv.setText(" " + pendingRequests);
							else
								countTv.setText("" + pendingRequests);
						}

					}
					break;

				case BMSECTION_OUTGOING_CONNECTIONS:
					iv.setImageResource(R.drawable.id_card);
					break;

				case BMSECTION_ACTIVE_CHAT_LIST:
					iv.setImageResource(R.drawable.chats);

					// The row view and its position go to the task, which starts anew each time
					// this row is filled.
					Object[] params = {v, position};
					new LoadChatCounts()
							.execute(params);
					break;

				default:
					iv.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * doInBackground gets the count off the UI thread, and onPostExecute writes it into the row
	 * view on the UI thread. The view and position are kept in fields to pass between the two.
	 */
	private class LoadChatCounts extends AsyncTask<Object, Integer, Integer> {
		View v = null;
		int position;

		@Override
		protected Integer doInBackground(Object... objs) {
			v = (View) (objs[0]);
			position = ((Integer) objs[1]).intValue();

			int newMsgCount = 0;

			// A message count is read only when the user id is positive and sloadChatGroups
			// returns more than 0. Otherwise the result is 0.
			if (BaseActivity.user.getId() > 0
					&& DataLoader.sloadChatGroups(BaseActivity.user.getId()) > 0) {
				newMsgCount = Configuration.getNewMsgCount();
			}

			return newMsgCount;
		}

		@Override
		protected void onPostExecute(Integer newMsgCount) {
			TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
			ImageView iv = (ImageView) v.findViewById(R.id.listItemLeftIV);

			TextView countTv = (TextView) v.findViewById(R.id.txt_Counts);

			// The row text is re-read from datas by the saved position and rewritten along with
			// the icon.
			BaseModel data = datas.get(position);

			iv.setImageResource(R.drawable.chats);

			tv.setText(data.getBmText());

			if (newMsgCount > 0) {
				countTv.setVisibility(View.VISIBLE);

				// The same padding as the incoming-request badge is used. A count of 0 leaves the
				// badge as it was.
				if (newMsgCount < 10)
					countTv.setText("  " + newMsgCount);
				else if (newMsgCount >= 10 && newMsgCount < 100)
					countTv.setText(" " + newMsgCount);
				else
					countTv.setText("" + newMsgCount);
			}
		}
	}

}
