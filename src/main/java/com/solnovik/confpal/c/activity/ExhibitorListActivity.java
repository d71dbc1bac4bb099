/*
 * Shows a searchable, sortable list of exhibitors in an expandable list whose group headers cannot
 * be collapsed. onCreate works out the title and the starting group from config and intent extras,
 * wires the adapter, then calls showScreen. showScreen rebuilds the search row, may add a featured
 * group, and hands off to generateView, which appends the main group and refreshes the adapter.
 * The adapter reads groupData directly, and the search and sort handlers clear it before redrawing
 * so groups are not appended twice. Rows reuse a ViewHolder, and each logo is resolved on a
 * background task that checks the holder still shows the same position before setting the image.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.GroupAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ExhibitorListActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ExhibitorListActivity";
	private EditText etSearch;
	/**
	 * Last search text used. Empty means no filter, which is also when the sort button is
	 * installed and the featured group may appear.
	 */
	private String lastSearchString = "";
	/**
	 * Group passed to the latest showScreen call. generateView queries with it and the sort
	 * handler redraws with it.
	 */
	private int lastGroup = 0;
	/**
	 * Stays -1 only until onCreate reads the category extra, which defaults to 0. It is passed to
	 * every exhibitor query.
	 */
	private int categoryId = -1;
	private String curTitle = "";
	private PopupWindow popupWindowSort;
	private ListView lv_groupSort;
	private List<Category> groupsSort;
	/**
	 * Sort key handed to the loader. The sort popup replaces it with the sname of the picked
	 * option, "name" or "booth_num".
	 */
	private String sortBy = "name";
	/**
	 * Backing data for the adapter: index i here is group position i in the list, and each entry
	 * holds that group's exhibitors.
	 */
	private List<GroupContainer> groupData = new ArrayList<GroupContainer>();

	private ExhibitorListAdapter mExhibitorListAdapter;
	private DExpandableListView mExpandableListView;
	/**
	 * Header text of the main group and the title text.
	 */
	private String name = null;

	// group headers are not collapsible
	private OnGroupClickListener onGroupClickListener = new OnGroupClickListener() {

		// Returning true consumes the click, so the list never collapses or expands a group by
		// itself.
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			return true;
		}
	};

	private OnChildClickListener onChildClickListener = new OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Looks the child up in groupData exactly as the adapter does, so click positions
			// match the drawn rows.
			Exhibitor exhibitor = groupData.get(groupPosition).getObjectList().get(childPosition);
			onOneRowClick(exhibitor);
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.exhibitor_list, -1);

		// Title precedence: the string resource first, then the "exhibitsCalled" config value if
		// set, then paramTitle if present.
		name = I18nUtil.getStr(this, R.string.txt_Exibitors);
		curTitle = I18nUtil.getStr(this, R.string.txt_Exibitors);
		String exhibitsCalled = Configuration.findStringConfigByKey("exhibitsCalled");
		if (exhibitsCalled != null) {
			curTitle = exhibitsCalled;
			name = exhibitsCalled;
		}
		int toGroup = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.group", 0);
		if (paramTitle != null) {
			curTitle = paramTitle;
			name = paramTitle;
		}
		categoryId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.category", 0);

		titleView.setText(name);
		// The meetings button is added only for a user whose id is above 0.
		if (user.getId() > 0)
			enableHeaderLeftButton(R.drawable.handshake, R.string.btn_meetings, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(ExhibitorListActivity.this, MyMeetingActivity.class);
					startActivity(i);
				}
			});

		mExhibitorListAdapter = new ExhibitorListAdapter();
		// Set up our adapter
		mExpandableListView = (DExpandableListView) findViewById(R.id.exhiborList);
		mExpandableListView.setOnGroupClickListener(onGroupClickListener);
		mExpandableListView.setOnChildClickListener(onChildClickListener);

		mExpandableListView.setAdapter(mExhibitorListAdapter);

		showScreen(toGroup);
	}

	/**
	 * Because the table is emptied, each call creates a new search field prefilled with
	 * lastSearchString, so the text survives a redraw. The loading dialog shown here is dismissed
	 * on both exit paths of generateView.
	 */
	private void showScreen(final int group) {
		titleView.setText(curTitle);
		this.lastGroup = group;

		TableLayout table = (TableLayout) findViewById(R.id.exhibitorListTL);
		table.removeAllViews();
		TableRow rowSearch = new TableRow(this);
		rowSearch.setGravity(Gravity.CENTER);

		TableRow.LayoutParams fwSearch = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		fwSearch.setMargins(20, 5, 20, 5);
		LinearLayout laySearch = new LinearLayout(this);
		laySearch.setOrientation(LinearLayout.HORIZONTAL);
		laySearch.setLayoutParams(fwSearch);

		// search area
		etSearch = new EditText(this);
		etSearch.setText(lastSearchString);

		LinearLayout.LayoutParams etLayParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		etSearch.setLayoutParams(etLayParams);

		// search button
		final Button btSearch = new Button(this);
		btSearch.setBackgroundResource(R.drawable.btn_search);
		btSearch.setText(I18nUtil.getStr(this, R.string.txt_Search));
		btSearch.setPadding(10, 10, 10, 10);
		btSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String thisSeachStr = etSearch.getText().toString().trim();
				// Reloads when the trimmed text is empty, so clearing the field always brings back
				// the full list, or when it differs from the last search ignoring case. With a
				// last search of "Acme", entering "acme" does nothing.
				if (thisSeachStr.equals("") || !thisSeachStr.equalsIgnoreCase(lastSearchString)) {
					lastSearchString = thisSeachStr;
					// Clearing before the redraw makes the rebuilt groups replace the old ones
					// instead of adding to them.
					groupData.clear();

					if (lastSearchString != null && lastSearchString.length() > 0) {
						// Only non-empty searches are logged.
						Configuration.logAction("exhibitor search", "0", lastSearchString, getDeviceInfo());
					}
					showScreen(group);
				}
			}
		});

		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = true;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Acts only on the first, non-repeated key-up, so holding Enter runs one
					// search. Every Enter event is still reported as handled.
					if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
						btSearch.performClick();
					}
				} else {
					handled = false;
				}
				return handled;
			}
		});

		laySearch.setFocusable(true);
		laySearch.setFocusableInTouchMode(true);
		laySearch.requestFocus();

		laySearch.addView(etSearch);
		laySearch.addView(btSearch);

		rowSearch.addView(laySearch);
		table.addView(rowSearch);

		TableRow row4 = new TableRow(this);
		row4.setGravity(Gravity.CENTER);
		TableRow.LayoutParams fw = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		fw.setMargins(1, 10, 1, 15);
		LinearLayout lay = new LinearLayout(this);
		lay.setLayoutParams(fw);
		lay.setGravity(Gravity.CENTER);

		// The sort button is installed only while no search text is active.
		if (lastSearchString == null || lastSearchString.length() == 0) {
			this.enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.btn_sortBy), new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSortWindow(v);
				}
			});
		}

		loadingDialog = getNewLoadingDialog();
		loadingDialog.show();

		row4.addView(lay);

		// When paramForMy is 1, the spacer row and the featured group are both skipped.
		if (paramForMy != 1) {
			table.addView(row4);

			// generate featured exhibitors list
			if ((group == Constants.I_EXHIBITOR_GROUP_ALL || group == Constants.I_EXHIBITOR_FEATURED) && Configuration.findBoolConfigByKey("featuredExhibitors") && lastSearchString.length() == 0) {
				groupData.clear();
				List<Exhibitor> exhibitors = Configuration.loadFeaturedExhibitorsForUser(user.getId());
				if (exhibitors != null) {
					GroupContainer gc = new GroupContainer();
					gc.setGroupHeader(I18nUtil.getStr(this, R.string.txt_FeaturedExhibitors));
					gc.objectList = exhibitors;
					gc.setTextColor(Color.RED);
					groupData.add(gc);
				}
			}
		}

		generateView(group);
	}

	private void generateView(int group) {
		// Queries with lastGroup, which showScreen has just set equal to group.
		List<Exhibitor> exhibitors = Configuration.loadExhibitorsForUser(user.getId(), lastGroup, categoryId, sortBy, lastSearchString);

		// With group 2 and no results, the tip is shown and the method returns early. No group is
		// added; the adapter is told the groups are gone.
		if (lastGroup == Constants.I_EXHIBITOR_GROUP_FAVORITES) {
			TextView tipTV = (TextView) this.findViewById(R.id.tipTV);
			if (exhibitors.size() == 0) {
				tipTV.setVisibility(View.VISIBLE);
				String tips = Configuration.findStringConfigByKey("MyFavoriteExhibitorsIntro");
				if (tips != null)
					tipTV.setText(Html.fromHtml(tips, this.getImageGetter(), null));

				mExhibitorListAdapter.notifyDataSetChanged();
				loadingDialog.dismiss();
				return;
			} else
				tipTV.setVisibility(View.GONE);
		}
		// The main group is skipped only when showing the featured group with the flag on and no
		// search, leaving the featured group alone. Featured plus flag plus search "x" still adds
		// it.
		if (group != Constants.I_EXHIBITOR_FEATURED || (!Configuration.findBoolConfigByKey("featuredExhibitors") || (lastSearchString != null && lastSearchString.length() != 0))) {
			GroupContainer gc = new GroupContainer();
			gc.setGroupHeader(name);
			gc.objectList = exhibitors;
			gc.setTextColor(Color.BLACK);
			groupData.add(gc);
		}

		mExpandableListView.resetIsFirst();
		mExpandableListView.resetGroupIndex();
		mExhibitorListAdapter.notifyDataSetChanged();
		// Expanding is needed because header clicks are consumed, so users could never open a
		// collapsed group themselves.
		expandListViewAllNodes();
		loadingDialog.dismiss();
	}

	/**
	 * The popup and its two options are built once and cached. The item listener is set again on
	 * every show.
	 */
	private void showSortWindow(View parent) {
		if (popupWindowSort == null) {
			// init data
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.group_list, null);
			lv_groupSort = (ListView) view.findViewById(R.id.lvGroup);

			groupsSort = new ArrayList<Category>();
			Category c1 = new Category();
			// The id labels each option; sname is the key later stored in sortBy.
			c1.setId(1);
			c1.setDname(I18nUtil.getStr(this, R.string.txt_Name));
			c1.setSname("name");
			groupsSort.add(c1);

			c1 = new Category();
			c1.setId(2);
			c1.setDname(I18nUtil.getStr(this, R.string.txt_BoothNumber));
			c1.setSname("booth_num");
			groupsSort.add(c1);

			GroupAdapter groupAdapter = new GroupAdapter(this, groupsSort);
			lv_groupSort.setAdapter(groupAdapter);

			popupWindowSort = new PopupWindow(view, getDp(150), LayoutParams.WRAP_CONTENT);
		}

		// A focusable popup with outside touch and a background drawable is dismissed by a touch
		// outside it.
		popupWindowSort.setFocusable(true);
		popupWindowSort.setOutsideTouchable(true);
		popupWindowSort.setBackgroundDrawable(new BitmapDrawable());

		// center the popup horizontally on the screen
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The offset is measured from the anchor's left edge. With a 1080 px display and a 300 px
		// popup, xPos = 540 - 150 = 390.
		int xPos = wm.getDefaultDisplay().getWidth() / 2 - popupWindowSort.getWidth() / 2;

		popupWindowSort.showAsDropDown(parent, xPos, 0);

		lv_groupSort.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (popupWindowSort != null) {
					popupWindowSort.dismiss();
				}
				Category cate = groupsSort.get(position);
				sortBy = cate.getSname();
				// The data is cleared and the screen rebuilt with the current group so the new
				// sort order takes effect.
				groupData.clear();
				showScreen(lastGroup);
			}
		});
	}

	/**
	 * Expands groups 0 to size-1. It runs after notifyDataSetChanged, so the list already knows
	 * the new group count.
	 */
	private void expandListViewAllNodes() {
		int size = groupData.size();
		for (int i = 0; i < size; i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	/**
	 * Inflates a row or reuses a recycled one, then sets every field and visibility again, because
	 * a recycled view keeps the previous exhibitor's state.
	 */
	private View oneItemHolder(int groupPosition, int childPosition, View convertView, Exhibitor exhibitor, int textColor) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.exhibitor_list_line, null);

			holder = new ViewHolder();
			holder.nameTV = (TextView) convertView.findViewById(R.id.exhibitorListTV);
			holder.starIV = (ImageView) convertView.findViewById(R.id.exhibitorListStarIV);
			holder.boothTV = (TextView) convertView.findViewById(R.id.exhibitorListBoothTV);
			holder.logoIV = (ImageView) convertView.findViewById(R.id.exhibitorListIV);
			holder.noteIV = (ImageView) convertView.findViewById(R.id.exhibitorListNoteIV);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameTV.setText(exhibitor.getName());
		holder.nameTV.setTextColor(textColor);

		// Only bit 0 of interests shows the star: interests 3 gives 3 & 1 = 1, so the star is
		// visible; interests 2 hides it.
		if ((exhibitor.getInterests() & 1) > 0) {
			holder.starIV.setVisibility(View.VISIBLE);
		} else {
			holder.starIV.setVisibility(View.GONE);
		}

		if (StringUtil.isNotEmpty(exhibitor.getBoothNum())) {
			holder.boothTV.setText(I18nUtil.getStr(this, R.string.txt_Booth) + exhibitor.getBoothNum());
			holder.boothTV.setVisibility(View.VISIBLE);
		} else {
			holder.boothTV.setVisibility(View.GONE);
		}

		// The note lookup runs on the UI thread for each bound row. The icon shows only for a note
		// with a non-empty body.
		Note note = Configuration.findNoteByObjectIdTypeAndUserId(exhibitor.getId(), Constants.TYPE_OBJ_EXHIBIT, user.getId());
		if (note != null && StringUtil.isNotEmpty(note.getBody())) {
			holder.noteIV.setVisibility(View.VISIBLE);
		} else {
			holder.noteIV.setVisibility(View.GONE);
		}

		// The logo task compares these positions to detect that the row was rebound meanwhile.
		holder.groupPosition = groupPosition;
		holder.childPosition = childPosition;

		// The logo stays hidden until its task sets it, so a recycled row never shows the previous
		// exhibitor's logo.
		holder.logoIV.setVisibility(View.INVISIBLE);

		if (!StringUtil.isEmpty(exhibitor.getLogo())) {
			Object[] localParams = new Object[] { exhibitor };
			new GetExhibitorLogo(groupPosition, childPosition, holder).execute(localParams);
		}

		return convertView;
	}

	private void onOneRowClick(Exhibitor exhibitor) {
		Intent intent = new Intent();
		intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
		intent.setClass(this, ExhibitorDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Serves groupData directly, with positions as ids. The SectionIndexer methods return fixed
	 * values: every section maps to 0 and getSections returns null.
	 */
	private class ExhibitorListAdapter extends BaseExpandableListAdapter implements SectionIndexer {
		public ExhibitorListAdapter() {
			super();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupData.get(groupPosition).getObjectList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groupData.get(groupPosition).getObjectList().size();
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			Exhibitor exhibitor = groupData.get(groupPosition).getObjectList().get(childPosition);
			return oneItemHolder(groupPosition, childPosition, convertView, exhibitor, groupData.get(groupPosition).getTextColor());
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Header rows are built in code. The text view is tagged "index_al" so a recycled
			// header can find it again.
			if (convertView == null) {
				LinearLayout row2 = new LinearLayout(ExhibitorListActivity.this);
				TextView tv = new TextView(ExhibitorListActivity.this);
				tv.setTag("index_al");
				TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				fullWidth.setMargins(0, 0, 0, 0);

				tv.setLayoutParams(fullWidth);
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(ExhibitorListActivity.this.getResources().getColor(R.color.tsdarkgray));

				row2.addView(tv);
				convertView = row2;
			}

			TextView title = (TextView) convertView.findViewWithTag("index_al");
			// The header text is set only when the group has exhibitors; otherwise the view's text
			// is left unchanged.
			if (groupData.get(groupPosition).objectList.size() > 0) {
				title.setText(groupData.get(groupPosition).groupHeader);
			}

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition).getObjectList();
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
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
	 * One list group: its header text, its exhibitors and the color for their names. Header text
	 * itself is always drawn black.
	 */
	private static class GroupContainer {
		private String groupHeader;
		private List<Exhibitor> objectList = new ArrayList<Exhibitor>();
		private int textColor;

		public void setGroupHeader(String groupHeader) {
			this.groupHeader = groupHeader;
		}

		public List<Exhibitor> getObjectList() {
			return objectList;
		}

		public int getTextColor() {
			return textColor;
		}

		public void setTextColor(int textColor) {
			this.textColor = textColor;
		}
	}

	private static class ViewHolder {
		ImageView logoIV;
		ImageView starIV;
		TextView nameTV;
		TextView boothTV;
		ImageView noteIV;
		int groupPosition;
		int childPosition;
	}

	/**
	 * Resolves a logo's local file path off the UI thread. The result is applied only if the
	 * holder still shows the same group and child; if the loader throws, null is returned and
	 * nothing changes.
	 */
	private static class GetExhibitorLogo extends AsyncTask<Object, Integer, String> {
		private int mGroupPosition;
		private int mChildPosition;
		private ViewHolder mHolder;
		Exhibitor exhibitor = null;

		public GetExhibitorLogo(int groupPosition, int childPosition, ViewHolder holder) {
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
			mHolder = holder;
		}

		@Override
		protected String doInBackground(Object... objs) {
			exhibitor = (Exhibitor) objs[0];
			String logoFilePath = null;
			try {
				logoFilePath = DataLoader.sgetImagePathVendor(exhibitor.getLogo());
			} catch (Exception e) {
			}

			return logoFilePath;
		}

		@Override
		protected void onPostExecute(String filePath) {
			if (filePath != null) {
				// A holder rebound to another row while loading has different positions, so the
				// stale logo is dropped.
				if (mHolder.groupPosition == mGroupPosition && mHolder.childPosition == mChildPosition) {
					if (mHolder.logoIV != null) {
						// An empty path leaves the logo hidden.
						if (!StringUtil.isEmpty(filePath)) {
							setImageBitmapFromSDCard(mHolder.logoIV, filePath, Constants.EXHIBITOR_LIST_LOGO_WIDTH, Constants.EXHIBITOR_LIST_LOGO_HEIGHT);
							mHolder.logoIV.setVisibility(View.VISIBLE);
						} else
							mHolder.logoIV.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
}
