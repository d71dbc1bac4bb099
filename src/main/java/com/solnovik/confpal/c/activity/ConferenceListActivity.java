/*
 * Shows a list of conferences, picks which set to load from an intent extra, and opens a detail
 * screen for the tapped row. onCreate sets the layout and title, reads the list type and attaches
 * the click listener. onResume fills the shared datas list once, using the Configuration query
 * that matches the list type, and then binds a new adapter. The adapter's row filling and the
 * click handler both index that same datas list by position, so a tapped row always maps to the
 * conference drawn in it.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ConferenceListActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ConferenceListActivity";
    
    public static final int WEBPAGE = 0;
    public static final int SPONSOR = 1;
    public static final int SPEAKER = 2;
    public static final int PDF = 3;
    
    private ListView listView = null;

    private ConferenceLVAdapter adapter = null;
    
    /**
     * Shared by the adapter and onClickItem; it is filled only in onResume and only while it is
     * empty.
     */
    List<Conference> datas = new ArrayList<Conference>();

    private int listType = 0;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        super.initialize(savedInstanceState, R.layout.conference_list, -1);
        
        listView = (ListView) findViewById(R.id.conferenceListView);
        
        titleView.setText(I18nUtil.getStr(this, R.string.txt_LABEL_DEFAULT_CONFERENCES));

        // Without the extra this defaults to OTHER_CONFERENCE_LIST (0), which loads the other
        // conferences in onResume.
        listType = getIntent().getIntExtra("com.solnovik.confpal.c.activity.list_type", Constants.OTHER_CONFERENCE_LIST);

        AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickItem(position);
            }
        };

        listView.setOnItemClickListener(mLeftListOnItemClick);
    }
    
    @Override
    public void onResume() {
    	this.checkStatusResource();
    	// Loading only when the list is empty means that a return to this screen keeps the
    	// existing rows instead of querying again and appending duplicates. If listType matches
    	// none of the four constants, datas stays empty, a zero-row adapter is bound, and the next
    	// resume tries again.
    	if (datas.size() == 0){
        	List<Conference> conferences = null;
        	if (this.listType == Constants.NEW_CONFERENCE_LIST){
            	conferences = Configuration.findNewConferences();
            	datas.addAll(conferences);
        	}else if (this.listType == Constants.OTHER_CONFERENCE_LIST){
	            conferences = Configuration.loadOtherConferences();
	            datas.addAll(conferences);
        	}else if (this.listType == Constants.ALL_CONFERENCE_LIST){
	            conferences = Configuration.findAllConferences();
	            datas.addAll(conferences);
        	}else if (this.listType == Constants.NEW_ACTIVE_CONFERENCE_LIST){
	            conferences = Configuration.findNewActiveConferences();
	            datas.addAll(conferences);
        	}
            
            // The adapter is built after datas is filled because its constructor passes
            // datas.size() as the row count at that moment.
            adapter = new ConferenceLVAdapter(this, datas);
            listView.setAdapter(adapter);
    	}
    	super.onResume();
    }

    private void onClickItem(int position) {
    	// Position indexes datas directly, which matches the order in which the adapter draws
    	// rows.
    	Conference data = datas.get(position);
        Intent intent = new Intent();
        intent.putExtra("com.solnovik.confpal.c.activity.conference", data);
        intent.setClass(this, ConferenceDetailActivity.class);
        startActivity(intent);
    }

    public class ConferenceLVAdapter extends MyBaseAdapter{
        public ConferenceLVAdapter(Context ctx, List<Conference> datas) {
            super(ctx, datas.size(), "conferences");
            this.setUseCachedView(false);
        }

		@Override
		protected View buildView(int position) {
	        View itemView = inflater.inflate(R.layout.listview_conferences_item, null);
	        return itemView;
		}

		@Override
		protected void customView(View vSrc, int position) {
			
		}
		
		@Override
		protected void fillDataToView(View v, int position){
            Conference data = ConferenceListActivity.this.datas.get(position);
            
            //set icon
            ImageView iv = (ImageView) v.findViewById(R.id.conferenceListIV);
            // The logo is fetched by an AsyncTask that is given the URL, the target ImageView and
            // the conference id, so the row can appear before the image arrives.
            new GetConferenceLogo().execute(data.getLogo(), iv, data.getId());

            TextView tvName = (TextView) v.findViewById(R.id.conferenceListNameTV);
            tvName.setText(data.getName());
            
            TextView tvDetail = (TextView) v.findViewById(R.id.conferenceListDetailTV);
            // The text is cleared first because the detail is built by appends.
            tvDetail.setText("");
            // The end date passes numDays - 1 as the offset, so a 3-day conference passes 2 and a
            // 1-day one passes 0; the date line is skipped when numDays is 0 or less.
            if (data.getNumDays() > 0){
            	tvDetail.append(TimeUtil.getDateStr(data.getFromDateDate()) + " - " 
            				+ TimeUtil.getDateStr(TimeUtil.getDate(
            					data.getFromDateDate(), data.getNumDays() - 1)) + "\n");
            }
           	// The convention center is always appended, and the city follows after a comma only
           	// when it is non-empty.
           	tvDetail.append(data.getConventionCenter());
            if (StringUtil.isNotEmpty(data.getCity())){
           		tvDetail.append(", " + data.getCity());
            }
		}

	} // inner class
    
    
}
