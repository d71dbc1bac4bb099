/*
 * Shows presentations in a searchable, sortable expandable list that always holds at most one
 * expanded group. onCreate reads the title extra and attaches the adapter. showScreen then
 * rebuilds the search row and sort button and calls generateView. generateView picks a
 * Configuration loader by matching the title, passes it sortBy and lastSearchString, and appends
 * one GroupContainer to groupData, which the adapter reads by index. Search and sort changes clear
 * groupData before calling showScreen again. A row tap hands the presentation to slideDownload and
 * sets slideDownloaded so the list redraws when focus returns.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.GroupAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class PresentationListActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "PresentationList";

	/**
	 * Possible values of sortBy, passed straight to the Configuration loaders; the sort popup
	 * stores them as each Category's sname and copies the chosen one back into sortBy.
	 */
	public static final String SORT_BY_SUBJECT = "p.subject";
	public static final String SORT_BY_SESSION_NAME = "s.name";

	/**
	 * Trimmed text of the last search. Empty means no filter, which also adds the sort button,
	 * allows the intro tip and uses the title as the group header.
	 */
	private String lastSearchString = "";
	private EditText etSearch;
	
	private DExpandableListView mExpandableListView;
	private PresentationListAdapter mPresentationListAdapter;
	
	/**
	 * Backing data for the adapter. generateView appends to it, so callers must clear it before
	 * every rebuild or groups pile up.
	 */
	private List<GroupContainer> groupData = new ArrayList<PresentationListActivity.GroupContainer>();
	
	private String name = null;
	/**
	 * Starts as subject order until the user picks another entry in the sort popup.
	 */
	private String sortBy = SORT_BY_SUBJECT;
	
	// Set after a slide download so the list is refreshed when the window regains focus.
	private boolean slideDownloaded = false;
	
	private PopupWindow popupWindowSort;
	private ListView lv_groupSort;
	private List<Category> groupsSort;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.presentation_list, -1);
		// The title also selects the data source in generateView and is the group header when no
		// search is active.
		name = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
		titleView.setText(name);
		
		mPresentationListAdapter = new PresentationListAdapter();
		mExpandableListView = (DExpandableListView)findViewById(R.id.presentationList);
		
		// The group listener consumes clicks so the single group cannot be collapsed.
		mExpandableListView.setOnGroupClickListener(onGroupClickListener);
		mExpandableListView.setOnChildClickListener(onChildClickListener);
		
		mExpandableListView.setAdapter(mPresentationListAdapter);
		
		showScreen();	
	 }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Redraws once after a download so each row's icon picks up the new timestamp; the flag is
		// cleared so later focus changes do nothing.
		if( hasFocus && slideDownloaded ) {
			mPresentationListAdapter.notifyDataSetChanged();	
			
			slideDownloaded = false;
		}
	}

	private void showScreen() {
		TableLayout table = (TableLayout)findViewById(R.id.presentationListTL);
		// showScreen runs again after every search and sort, so old rows are removed first to
		// avoid duplicated search rows.
		table.removeAllViews();

		TableRow rowSearch = new TableRow(this);
		rowSearch.setGravity(Gravity.CENTER);
		TableRow.LayoutParams fwSearch = new TableRow.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		fwSearch.setMargins(20, 5, 20, 5);

		LinearLayout laySearch = new LinearLayout(this);
		laySearch.setOrientation(LinearLayout.HORIZONTAL);
		laySearch.setLayoutParams(fwSearch);
		
		etSearch = new EditText(this);
		// The EditText is rebuilt each time, so the last search text is restored into it.
		etSearch.setText(this.lastSearchString);
		LinearLayout.LayoutParams etLayParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		etSearch.setLayoutParams(etLayParams);
		
		final Button btSearch = new Button(this);
		btSearch.setBackgroundResource(R.drawable.btn_search);
		btSearch.setText(I18nUtil.getStr(this, R.string.txt_Search));
		btSearch.setPadding(10, 10, 10, 10);
		
		btSearch.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String thisSeachStr = etSearch.getText().toString().trim();

				// Reloads when the text is empty or differs from the last search, ignoring case.
				// After "Cardio", typing "cardio" does nothing, while clearing the box reloads the
				// unfiltered list.
				if( thisSeachStr.equals("") || !thisSeachStr.equalsIgnoreCase(PresentationListActivity.this.lastSearchString) ) {
					PresentationListActivity.this.lastSearchString = thisSeachStr;
					groupData.clear();
					// Only non-empty searches are logged.
					if (PresentationListActivity.this.lastSearchString != null && PresentationListActivity.this.lastSearchString.length() > 0) {
						Configuration.logAction("slide search", "0", PresentationListActivity.this.lastSearchString, getDeviceInfo());
					}

					showScreen();
				}
			}
		});
		
		etSearch.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	boolean handled = true;
	            // Enter is consumed on both down and up, but the search fires only on the first up
	            // event with no repeat. Other keys return false so the EditText still handles
	            // them.
	            if( keyCode == KeyEvent.KEYCODE_ENTER ) {
	                if( event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP ){

		            	btSearch.performClick();
	                }
	            }
	        	else {
	        		handled = false;
	        	}
	        	return handled;
	        }
	    });
		
		// Focus goes to the container so the EditText is not focused when the screen is rebuilt.
		laySearch.setFocusable(true);
		laySearch.setFocusableInTouchMode(true);
		laySearch.requestFocus();
		laySearch.addView(etSearch);
		laySearch.addView(btSearch);
		
		rowSearch.addView(laySearch);
		
		table.addView(rowSearch);

		TableRow rowContent = new TableRow(this);
		rowContent.setGravity(Gravity.CENTER);
		TableRow.LayoutParams fullWidth = new TableRow.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		fullWidth.setMargins(1, 10, 1, 15);

		LinearLayout layContent = new LinearLayout(this);
		layContent.setLayoutParams(fullWidth);
		layContent.setGravity(Gravity.CENTER);

		// The sort button is added only when no search is active.
		if (this.lastSearchString == null || this.lastSearchString.length() == 0) {
			enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.btn_sortBy), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSortWindow(v);
				}
			});
		}
		
		// generateView loads on the calling thread and dismisses this dialog on every path,
		// including the early return.
		loadingDialog = getNewLoadingDialog();
		loadingDialog.show();
		
		rowContent.addView(layContent);
		
		// paramForMy and YES_FOR_MY are inherited; the content row is added only when they differ.
		if (paramForMy != YES_FOR_MY)
		table.addView(rowContent);
		
		generateView();
	}
	
	
	
	/*
 	* Loads the presentations and puts them into the list as a single group.
 	*/
	private void generateView() {

		// Run query
		List<Presentation> presentations = new ArrayList<Presentation>();
		
		// name must equal one of these two localized titles. No other title loads a list, and the
		// list stays empty.
		if (name.equals(I18nUtil.getStr(this, R.string.txt_MyDownloadedSlides))) {
			presentations = Configuration.loadDownloadedPresentations(this.sortBy, this.lastSearchString);
		} else if (name.equals(I18nUtil.getStr(this, R.string.txt_AllDownloadableSlides))) {
			presentations = Configuration.loadAllDownloadablePresentations(this.sortBy, this.lastSearchString);
		}
		
		// Dismissed here so the early return below still closes the dialog.
		loadingDialog.dismiss();
		
		TextView tipTV = (TextView)findViewById(R.id.tipTV);
		// An empty result with no search shows the configured intro tip and returns before any
		// group is added. During a search, or when no tip is configured, the tip is hidden and an
		// empty group is shown.
		if (presentations.size() == 0) {
			tipTV.setVisibility(View.VISIBLE);
			String tips = null;
			if (this.lastSearchString == null || this.lastSearchString.length() == 0) {
				tips = Configuration.findStringConfigByKey("mySlidesIntro");
			}

			if (tips != null) {
				tipTV.setText(Html.fromHtml(tips));
				
				return;
			}
		}
		
		tipTV.setVisibility(View.GONE);

			// Header choice: the screen title when there is no search, otherwise the localized
			// search-result label.
			GroupContainer gc = new GroupContainer();
			if ( this.lastSearchString == null || this.lastSearchString.length() == 0) {
				gc.setGroupHeader(name);
			}
			else {
				gc.setGroupHeader(I18nUtil.getStr(this, R.string.txt_SearchResult));
			}
			
			// The loaded list is assigned directly as the group's children.
			gc.objectList = presentations;
			gc.setTextColor(Color.BLACK);
			
			groupData.add(gc);
			
			// DExpandableListView's own state is reset before the adapter reports the new data.
			mExpandableListView.resetIsFirst();
			mExpandableListView.resetGroupIndex();
			mPresentationListAdapter.notifyDataSetChanged();
			
			// Only a non-empty group is expanded.
			if( presentations != null && presentations.size() > 0 ) {
				expandListViewAllNodes();
			}

		loadingDialog.dismiss();
	}

	private void showSortWindow(final View parent) {
		// The popup and its two sort entries are built once and reused. Ids 1 and 2 pair a
		// localized label (dname) with a sort key (sname).
		if (popupWindowSort == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			View view = layoutInflater.inflate(R.layout.group_list, null);  
			lv_groupSort = (ListView) view.findViewById(R.id.lvGroup);
			groupsSort = new ArrayList<Category>();
			Category subjectCategory = new Category();
			subjectCategory.setId(1);
			subjectCategory.setDname(I18nUtil.getStr(this, R.string.txt_Subject));
			subjectCategory.setSname(SORT_BY_SUBJECT);
			groupsSort.add(subjectCategory);

			Category sessionCategory = new Category();
			sessionCategory.setId(2);
			sessionCategory.setDname(I18nUtil.getStr(this, R.string.txt_SessionName));
			sessionCategory.setSname(SORT_BY_SESSION_NAME);
			groupsSort.add(sessionCategory);

			GroupAdapter groupAdapter = new GroupAdapter(this, groupsSort);  
			lv_groupSort.setAdapter(groupAdapter);
			
			//popup window   
			popupWindowSort = new PopupWindow( view,  getDp(150), LayoutParams.WRAP_CONTENT);
		}
		popupWindowSort.setFocusable(true);  
		popupWindowSort.setOutsideTouchable(true);  
		popupWindowSort.setBackgroundDrawable(new BitmapDrawable());

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		// Half the screen width minus half the popup width; for a 1080 px screen and a 400 px
		// popup this gives 540 - 200 = 340, used as the x offset from the anchor.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindowSort.getWidth() / 2;  

		popupWindowSort.showAsDropDown(parent, xPos, 0);  

		// Picking an entry stores its sname in sortBy, clears groupData and rebuilds, so the list
		// reloads in the new order with the current search kept.
		lv_groupSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {  

			@Override  
			public void onItemClick(AdapterView<?> adapterView, View view, int position,  
					long id) {  
				if (popupWindowSort != null) {  
					popupWindowSort.dismiss();  
				}

				Category cate = groupsSort.get(position);
				sortBy = cate.getSname();
				
				groupData.clear();
				
				showScreen();
			}  
		});
	}

	/**
	 * Expands every group with at least one item; the click listener keeps them open.
	 */
	private void expandListViewAllNodes() {
		int size = groupData.size();
		
		for( int idx = 0; idx < size; idx++ ) {
			if( groupData.get(idx).objectList != null && groupData.get(idx).objectList.size() > 0 ) {
				mExpandableListView.expandGroup(idx);
			}
		}
	}
	
	/**
	 * Uses a ViewHolder: a new row is inflated and its child views are cached in the tag, while a
	 * recycled row reuses the cached views. The icon shows a slide when the timestamp is positive
	 * and a download icon otherwise, and the survey icon is always hidden.
	 */
	private View oneItemHolder(int iGroupPos, int iChildPos, View convertView, Presentation slide, int textColor) {
		ViewHolder viewHolder;
		if (convertView == null) {

			LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater2.inflate(R.layout.program_detail_slide_line, null);
			viewHolder = new ViewHolder();
			
			viewHolder.subjectTV = (TextView) convertView.findViewById(R.id.programDetailSlideTV);
			viewHolder.iconIV = (ImageView) convertView.findViewById(R.id.programDetailSlideIV);
			viewHolder.sessionNameTV = (TextView) convertView.findViewById(R.id.programDetailSlideContentTV);
			viewHolder.surveyIV = (ImageView) convertView.findViewById(R.id.programDetailPresentationSurveyIV);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.subjectTV.setText(slide.getSubject());
		
		viewHolder.sessionNameTV.setText(slide.getSessionName());
		
		// A positive timestamp means the slide has already been downloaded
		if( slide.getTimestamp() > 0 ) {
			viewHolder.iconIV.setImageResource(R.drawable.slide);
		} else {
			viewHolder.iconIV.setImageResource(R.drawable.download);
		}

		viewHolder.surveyIV.setVisibility(View.GONE);
		
		return convertView;		
	}
	
	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Consume the click so groups cannot be collapsed
			return true;
		}
	};
	
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener(){
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			
			// Child positions index straight into groupData, which matches what the adapter
			// reported.
			Presentation presentation = groupData.get(groupPosition).getObjectList().get(childPosition);
			
			onOneRowClick(presentation);
				
			return true;
		}
	};

	/**
	 * Reads groupData live, so every change must be followed by notifyDataSetChanged. Group and
	 * child ids are simply their positions.
	 */
	private class PresentationListAdapter extends BaseExpandableListAdapter implements SectionIndexer {

 		public PresentationListAdapter() {
		}

		@Override
		public Object getChild(int iGroupPos, int iChildPos) {
			return groupData.get(iGroupPos).getObjectList().get(iChildPos);
		}

		@Override
		public long getChildId(int iGroupPos, int iChildPos) {
			return iChildPos;
		}
		
		@Override
		public View getChildView(int iGroupPos, int iChildPos, boolean bLastChild, View convertView, ViewGroup parent) {
			
			Presentation slide = (Presentation)getChild(iGroupPos, iChildPos);
			
			return oneItemHolder(iGroupPos, iChildPos, convertView, slide, groupData.get(iGroupPos).getTextColor());
		}
		
		@Override
		public int getChildrenCount(int iGroupPos) {
			return groupData.get(iGroupPos).getObjectList().size();
		}
		
		@Override
		public Object getGroup(int iGroupPos) {
			// The group object is the presentation list itself, not the header.
			return groupData.get(iGroupPos).objectList;
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int iGroupPos) {
			return iGroupPos;
		}

		@Override
		public View getGroupView(int iGroupPos, boolean bExpanded, View convertView, ViewGroup parent) {
		
			// The header view is built on first use with a tagged TextView; recycled views find
			// the same TextView by the "index_al" tag.
			if( convertView == null ) {
				LinearLayout layout = new LinearLayout(PresentationListActivity.this);

				TextView tv = new TextView(PresentationListActivity.this);
				tv.setTag("index_al");
				
				TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				fullWidth.setMargins(0, 0, 0, 0);
				
				tv.setLayoutParams(fullWidth);

				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				
				layout.addView(tv);
				
				convertView = layout;
			}

			TextView title = (TextView)convertView.findViewWithTag("index_al");

			title.setText(groupData.get(iGroupPos).groupHeader);
			
			return convertView;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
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
	 * One list section: a header string, a text colour and the presentations. The list starts
	 * empty and generateView replaces it.
	 */
	private static class GroupContainer
	{
		private String groupHeader;

		private int textColor;

		public void setGroupHeader(String groupHeader) {
			this.groupHeader = groupHeader;
		}

		private List<Presentation> objectList;

		public GroupContainer() {
			objectList = new ArrayList<Presentation>();
		}

		public List<Presentation> getObjectList() {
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
		TextView subjectTV;
		ImageView iconIV;
		TextView sessionNameTV;
		ImageView surveyIV;
	}
	
	/**
	 * slideDownload is inherited and called with null as its second argument. The redraw here
	 * updates the list at once, and the flag asks for another redraw when the window regains
	 * focus.
	 */
	private void onOneRowClick(Presentation slide) {
		slideDownload(slide, null);
		
		mPresentationListAdapter.notifyDataSetChanged();
		
		slideDownloaded = true;
	}
}
