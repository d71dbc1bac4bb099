/*
 * Lists the conference program either as tracks, grouped under track-type separators, or as
 * categories of a chosen category type. It opens ProgramListActivity for the tapped item, for a
 * keyword search or for all tracks. When configuration asks for all-track sessions by default,
 * onCreate skips this screen and forwards straight to the all-tracks list. Otherwise onResume
 * fills the shared datas list for the first category type, and a header button lets the user
 * switch type through a popup. ProgramLVAdapter reads rows from datas by position, and each row's
 * bmSection value picks how it is drawn and what a tap does.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TrackTypeGroupAdapter;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.Track;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgramActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL ="ProgramActivity";

    private ListView programListView = null;
    private ProgramLVAdapter adapter = null;
    /**
     * Rows shown in the list, shared with ProgramLVAdapter, which reads them by position;
     * openNewData rebuilds this list in place.
     */
    List<BaseModel> datas = new ArrayList<BaseModel>();
    /**
     * Last submitted search text, trimmed; it also prefills the search box when that box is
     * created.
     */
    private String lastSearchString = "";
    private EditText etSearch;
    private PopupWindow popupWindow;
    private ListView lv_group;
    /**
     * Loaded in onCreate. Index 0 is treated as the track view and any other index as a category
     * type.
     */
    private List<CategoryType> categoryTypes;
    
    public static final int WEBPAGE = 0;
    public static final int SPONSOR = 1;
    public static final int SPEAKER = 2;
    public static final int PDF = 3;
    
    /**
     * Row kinds stored in each BaseModel's bmSection; they drive both fillDataToView and
     * onClickItem.
     */
    public static final int BMSECTION_SEPARATOR = -1;
    public static final int BMSECTION_TRACK = 1;
    public static final int BMSECTION_CATEGORY = 2;
    public static final int BMSECTION_ALL_TRACKS_LABEL = 3;

    /**
     * True when the defaultAllTracks setting is the integer 1 or the boolean true.
     */
    public static boolean displayAllTrackSession() {
    	 int defaultAllTracks = Configuration.findIntConfigByKey("defaultAllTracks");
         
         return defaultAllTracks == 1 || Configuration.findBoolConfigByKey("defaultAllTracks");
         
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.program, R.string.title_tracks);
        
        // getTracksLabel replaces the default tracks title only when it is non-empty.
        String title = getTracksLabel();
        if (StringUtil.isNotEmpty(title)) {
            titleView.setText(title);
        }

        // An intent that carries the extra checked here reaches the normal list instead of being
        // forwarded again. The forward sends trackId -1, the same value onClickItem uses for the
        // all-tracks row, and finishes this activity so it does not stay on the back stack.
        if (displayAllTrackSession() && !thisIntent.getBooleanExtra(
                "com.solnovik.confpal.c.activity.fromDisplayAllTrackSession", false))
         {
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.trackId", -1);
            intent.putExtra("com.solnovik.confpal.c.activity.name", this.getAllTracksLabel());
            intent.putExtra("com.solnovik.confpal.c.activity.fromDisplayAllTrackSession", true);
            intent.putExtra("com.solnovik.confpal.c.activity.displayType",Constants.PROGRAM_DISPLAY_TYPE_TRACK);
            
            intent.setClass(this, ProgramListActivity.class);

            startActivity(intent);
            finish();
        } else {
            LinearLayout laySearch = (LinearLayout) this.findViewById(R.id.programSearchBar);
            laySearch.setGravity(Gravity.CENTER);

            // The search box and button are built in code and added to programSearchBar, the box
            // first so it sits left of the button. Weight 1 lets the box take the spare width.
            etSearch = new EditText(this);
            etSearch.setText(lastSearchString);
            laySearch.addView(etSearch);
            LinearLayout.LayoutParams etLayParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1);
            etSearch.setLayoutParams(etLayParams);

            Button btSearch = new Button(this);
            btSearch.setBackgroundResource(R.drawable.btn_search);
            btSearch.setText(I18nUtil.getStr(ProgramActivity.this,R.string.txt_Search));
            btSearch.setPadding(10,10,10,10);

            btSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String thisSeachStr = etSearch.getText().toString().trim();
                    if (!thisSeachStr.equals("")) {
                        if (thisSeachStr.equalsIgnoreCase(lastSearchString)) {
                        }
                    }
                    // The trimmed text is kept even when empty. An empty search only shows a tip;
                    // anything else opens the list in search mode with the text passed along.
                    lastSearchString = thisSeachStr;

                    if (lastSearchString == null || lastSearchString.length() <= 0) {
                        Toast.makeText(ProgramActivity.this, I18nUtil.getStr(ProgramActivity.this,R.string.txt_TIPS_SEARCH_NO_INPUT), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("com.solnovik.confpal.c.activity.lastSearchString", lastSearchString);
                        intent.putExtra("com.solnovik.confpal.c.activity.name", I18nUtil.getStr(ProgramActivity.this,R.string.txt_SearchedSessions));
                        intent.putExtra("com.solnovik.confpal.c.activity.displayType", Constants.PROGRAM_DISPLAY_TYPE_TRACK);
                        intent.setClass(ProgramActivity.this, ProgramListActivity.class);
                        startActivity(intent);
                    }
                }

            });
            etSearch.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    boolean keyProcessed = false;
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // every enter key event is consumed, the search runs on release
                        keyProcessed = true;
                        // Auto-repeated events are skipped, so holding Enter starts one search
                        // only.
                        if (keyEvent.getRepeatCount() == 0 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            btSearch.performClick();
                        }
                    }
                    return keyProcessed;
                }
            });

           // Giving focus to the bar layout keeps it off the new EditText when the screen opens.
           laySearch.setFocusable(true);
           laySearch.setFocusableInTouchMode(true);
           laySearch.requestFocus();

            laySearch.addView(btSearch);

            programListView = (ListView) findViewById(R.id.programView);
            if (user.getId() > 0) {
            }
            AdapterView.OnItemClickListener mLeftListOnItemClick =
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ProgramActivity.this.onClickItem(position);
                        }
                    };
            programListView.setOnItemClickListener(mLeftListOnItemClick);

            // The switch button appears only when there is more than one category type to choose
            // from.
            categoryTypes = Configuration.loadCategoryTypes(this,1);
            if (categoryTypes.size() > 1) {
                this.enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.btn_listBy), new View.OnClickListener() {
                    public void onClick(View v) {
                        showWindow(v);
                    }
                });
            }
        }
    }
    

    @Override
    public void onResume() {
    	checkStatusResource();
        // Data loads only on the first resume, so returning from a list keeps whichever type the
        // user last picked. Position 0 is the track view.
        if (datas.size() == 0) {
            openNewData(0);
        }
        super.onResume();
    }
    
    private void openNewData(int position) {
        // Out-of-range positions are ignored and leave the current rows untouched.
        if (position >= 0 && position < this.categoryTypes.size()) {
            datas.clear();
	        // When a label exists, the all-tracks row is always first.
	        if (this.getAllTracksLabel() != null) {
	        	BaseModel allTrackItem = new BaseModel();
                allTrackItem.setBmSection(BMSECTION_ALL_TRACKS_LABEL);
                allTrackItem.setBmText(this.getAllTracksLabel());
                datas.add(allTrackItem);
	        }
	        CategoryType selectedCT = categoryTypes.get(position);
	        List<Category> categories = new ArrayList<Category>();
	        List<Track> tracks = new ArrayList<Track>();
	        // Example: with track types A (three tracks) and B (two tracks) and a label set, datas
	        // becomes label, separator A, three tracks, separator B, two tracks, for eight rows.
	        // With no track types, the tracks are listed flat without separators.
	        if (position == 0) {
	            List<TrackType> trackTypes = Configuration.loadTrackTypes();
	            if (trackTypes.size()>0) {
	            	for(TrackType tt: trackTypes) {
	            		datas.add(BaseModel.getSeperator(tt.getName()));
	            		datas.addAll(Configuration.loadTracksForType(tt.getId()));
	            	}
	            } else {
	            	tracks= Configuration.loadTracks();
		            datas.addAll(tracks);
	            }
	            Configuration.logAction("program view", "0", selectedCT.getName(), getDeviceInfo());
	        } else {
	            categories = Configuration.loadCategoriesByType(selectedCT.getValue());
	            datas.addAll(categories);
	            // The second logAction argument is 0 for the track view and 1 for a category view.
	            Configuration.logAction("program view", "1", selectedCT.getName(), getDeviceInfo());
	        }
	        
	        // The header title follows the selected type's name, replacing any label set in
	        // onCreate.
	        titleView.setText(selectedCT.getName());
            // A new adapter is built on every reload because ProgramLVAdapter takes the row count
            // when it is constructed.
            adapter = new ProgramLVAdapter(this, datas);
            programListView.setAdapter(adapter);
        }
    }
    
    private void onClickItem(int position) {
    	BaseModel data = datas.get(position);
    	// Separator rows only label groups and ignore taps.
    	if (data.getBmSection() == ProgramActivity.BMSECTION_SEPARATOR) {
    		return;
    	}
        Intent intent = new Intent();
        if (data.getBmSection() == ProgramActivity.BMSECTION_TRACK) {
        	// The cast relies on rows marked BMSECTION_TRACK being Track objects, as openNewData
        	// adds them; the same holds for categories below.
        	Track obj = (Track)data;
        	intent.putExtra("com.solnovik.confpal.c.activity.trackId", obj.getId());
	        intent.putExtra("com.solnovik.confpal.c.activity.name", obj.getName());
            // Any track type containing poster in any case, such as Poster Session, opens the
            // poster board layout; other tracks use the track layout.
            if (obj != null && obj.getTrackType()!=null &&
            		obj.getTrackType().toLowerCase().indexOf("poster") >= 0) {
	        	intent.putExtra("com.solnovik.confpal.c.activity.displayType",Constants.PROGRAM_DISPLAY_TYPE_POSTERBOARD);
	        } else {
	        	intent.putExtra("com.solnovik.confpal.c.activity.displayType",Constants.PROGRAM_DISPLAY_TYPE_TRACK);
	        }
	        Configuration.logAction("program track click", "" + obj.getId(), obj.getName(), getDeviceInfo());
        } else if (data.getBmSection() == ProgramActivity.BMSECTION_CATEGORY) {
        	Category obj = (Category)data;
        	intent.putExtra("com.solnovik.confpal.c.activity.categoryId", obj.getId());
            intent.putExtra("com.solnovik.confpal.c.activity.name", obj.getDname());
            intent.putExtra("com.solnovik.confpal.c.activity.displayType",Constants.PROGRAM_DISPLAY_TYPE_CATEGORY);
            Configuration.logAction("program category click", "" + obj.getId(), obj.getDname(), getDeviceInfo());
        } else {
            //for all tracks
        	intent.putExtra("com.solnovik.confpal.c.activity.trackId", -1);
            intent.putExtra("com.solnovik.confpal.c.activity.name",
                    "all tracks");
            intent.putExtra("com.solnovik.confpal.c.activity.displayType",Constants.PROGRAM_DISPLAY_TYPE_TRACK);
            Configuration.logAction("program track click", "0", "all tracks", getDeviceInfo());
        }
        intent.setClass(ProgramActivity.this, ProgramListActivity.class);

        startActivity(intent);
    }

    
    
    private void showWindow(View parent) {

        // The popup and its list are built once and reused. The list's adapter holds
        // categoryTypes, so a tapped position indexes the same list that openNewData uses.
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.group_list, null);
            lv_group = (ListView) view.findViewById(R.id.lvGroup);
            TrackTypeGroupAdapter groupAdapter = new TrackTypeGroupAdapter(this, categoryTypes);
            lv_group.setAdapter(groupAdapter);

            // The popup is 250 dp wide through getDp and as tall as its list.
            popupWindow = new PopupWindow(view, getDp(250), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 当使用PopupWindow.showAsDropDown(View anchor)方法之后，
        // 会默认以View anchor所在的位置为起点的左下方。如果表达控件不足时，可以加入偏移量。
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Example: on a 1080-pixel-wide display with a 500-pixel popup, xPos is 540 - 250 = 290.
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;

        // 使用PopupWindow.showAsDropDown(View anchor, int xoff, int yoff)方法时，
        // 会以View anchor所在的位置为起点向往偏移量的位置展示,该展示是相对于anchor视图的位置 。
        popupWindow.showAsDropDown(parent, xPos, 0);
        Configuration.logAction("program click", "0", "Track-Categories", getDeviceInfo());
        // The item listener is set again on each opening. A tap closes the popup, logs the chosen
        // type and reloads the rows for it.
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                
                Configuration.logAction("program click", "0",		categoryTypes.get(position).getName(), getDeviceInfo());
                openNewData(position);
            }
        });
    }
    /**
     * Rows are read from the outer datas; the constructor's list supplies only the count. That
     * count is fixed per instance, which is why openNewData builds a new adapter.
     */
    public class ProgramLVAdapter extends MyBaseAdapter {
        public ProgramLVAdapter(Context ctx, List<BaseModel> datas) {
            super(ctx, datas.size(), "program");
            // Caching is off and buildView inflates a fresh row each time. fillDataToView hides
            // the regular layout and recolours separator rows without undoing that for other
            // kinds, so a view must not be reused across kinds.
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            View itemView = inflater.inflate(R.layout.listview_item_withpic, null);
            return itemView;
        }

        @Override
        protected void customView(View vSrc, int position) {
        }

        @Override
        protected void fillDataToView(View  v, int position) {
        	BaseModel data = datas.get(position);
        	if (data.getBmSection() == ProgramActivity.BMSECTION_TRACK) {
                Track obj = (Track) data;
                // The background comes from the track's colour string through
                // StringUtil.convertToAndroidColor. The icon is looked up by resource name and
                // falls back to the overview drawable when getResIdByName returns 0 or less.
                v.setBackgroundColor(StringUtil.convertToAndroidColor(obj.getColor()));

                TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
                String title = obj.getName();
                tv.setText(title);

                ImageView iv = (ImageView) v.findViewById(R.id.listItemLeftIV);
                String icon = obj.getIcon();
                int resID = getResIdByName(icon);
                if (resID > 0) {
                    iv.setImageResource(resID);
                } else {
                    iv.setImageResource(R.drawable.overview);
                }
            } else if (data.getBmSection() == ProgramActivity.BMSECTION_CATEGORY) {
                // Categories are drawn like tracks but titled with getDname.
                Category obj = (Category) data;
                v.setBackgroundColor(StringUtil.convertToAndroidColor(obj.getColor()));
                TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
                String title = obj.getDname();
                tv.setText(title);
                ImageView iv = (ImageView) v.findViewById(R.id.listItemLeftIV);
                String icon = obj.getIcon();
                int resID = getResIdByName(icon);
                if (resID > 0) {
                    iv.setImageResource(resID);
                } else {
                    iv.setImageResource(R.drawable.overview);
                }
            } else if (data.getBmSection() == ProgramActivity.BMSECTION_ALL_TRACKS_LABEL) {
            	 // The all-tracks row uses bold text, a minimum height of 70 and a fixed icon,
            	 // with no background colour of its own.
            	 TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
                 tv.setText(data.getBmText());
                 v.setMinimumHeight(70);
                 ImageView iv = (ImageView) v.findViewById(R.id.listItemLeftIV);
                 tv.setTypeface(Typeface.DEFAULT_BOLD);
                 iv.setImageResource(R.drawable.agendapop_green);
            } else if (data.getBmSection() == ProgramActivity.BMSECTION_SEPARATOR) {
            	// Separator rows show separatorTV with the group name and hide the regular item
            	// layout in the same inflated view.
            	TextView tv = (TextView)v.findViewById(R.id.separatorTV);
                tv.setText(data.getBmText());
                ((LinearLayout)v.findViewById(R.id.regularListItemWithPicLL)).setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                v.setBackgroundColor(ProgramActivity.this.getResources().getColor(R.color.tsdarkgray));
            }
        }
    }
    

}
