/*
 * Lists the question-and-answer items of one info desk and opens each answer in
 * HomeDetailWebActivity when tapped. onCreate reads the desk id and name from the intent, sets the
 * title and attaches the adapter to the list view. onResume fills the shared list from
 * configuration the first time it is found empty. The adapter reads that same list directly, so
 * changes to it appear after notifyDataSetChanged.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoQnaListActivity extends BaseActivity{

	public final static String LOG_PREFIX_CONFPAL = "InfoQnaListActivity";
	
	private ListView listView = null;	
	private InfoQnaLVAdapter adapter = null;
	/**
	 * Shared backing store for the adapter. Items are appended in onResume and indexed by list
	 * position in onClickItem.
	 */
	private List<InfoQna> list = new ArrayList<InfoQna>();

    /**
     * Read from the intent in onCreate, defaulting to 0 when absent, and passed to the Q&A loader.
     */
    private int infodeskId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    super.initialize(savedInstanceState,
		   				 R.layout.infoqna_list,
		   				 -1);
	    if (user.getId() > 0) 
	    {
	    }
	    // The generic Q&A title is the default; a desk name extra below replaces it.
	    titleView.setText(I18nUtil.getStr(this, R.string.txt_InfoQNA));

	    if (thisIntent != null) 
	    {
		    infodeskId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.infodeskId", 0);
		    
			String name = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.infodeskName");
			if (name != null) {
				titleView.setText(name);
			}
	    }

        AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
	      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	  onClickItem(position);
	      }
	    };

	    listView = (ListView) findViewById(R.id.infoQnaListView);
	    listView.setOnItemClickListener(mLeftListOnItemClick);
        adapter = new InfoQnaLVAdapter(this);
        listView.setAdapter(adapter);
	}	
	
	@Override
	public void onResume() {
		checkStatusResource();	
		// Loads only while the list is empty, so returning to the screen does not add duplicates.
		// A desk with no items is queried again on each resume.
		if (list.size()==0) {
			list.addAll(Configuration.loadInfoQnas(infodeskId));	
			adapter.notifyDataSetChanged();
		} 
		
		super.onResume();	    	
	}
	
    private void onClickItem(int position) 
    {
    	// The position maps straight into the list because the adapter shows the items in list
    	// order.
    	InfoQna data = list.get(position);
        Intent intent = new Intent();
        intent.putExtra("com.solnovik.confpal.c.activity.title", data.getQuestion());
        // The answer is passed as the page content and the question as the title of the web
        // screen.
        intent.putExtra("com.solnovik.confpal.c.activity.content", data.getAnswer());
	    	
        intent.setClass(this, HomeDetailWebActivity.class);
        
        startActivity(intent);
    }
    
    
    /**
     * Caches the two child views per inflated row, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView info;
        ImageView iv;
    }
  	
	// adapter that shows the Q&A items
	private class InfoQnaLVAdapter extends BaseAdapter { 
        private Context context;
        
        public InfoQnaLVAdapter(Context context) 
        {
            this.context = context;
        }
        
        public int getCount() {
    		return list.size();
        }
        
        public Object getItem(int i) {
    		return list.get(i);
        }
        
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }
        
        public View getView(int position, View convertView, ViewGroup viewGroup) {
        	ViewHolder holder;
        	
        	// A null convertView means no row is available to recycle, so one is inflated and its
        	// holder is stored as the view's tag.
        	if (convertView==null) {
            	convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_withpic, null);
            	holder = new ViewHolder();
            	convertView.setTag(holder);
            	
            	holder.info = (TextView)convertView
                        .findViewById(R.id.homeNameTV);
                holder.iv = (ImageView)convertView
                .findViewById(R.id.listItemLeftIV);
            } else {
            	holder = (ViewHolder)convertView.getTag();
            }
                    
            holder.info.setText(list.get(position).getQuestion());
            // The icon name is resolved to a drawable id. A result of 0 or below falls back to the
            // help icon, so every row shows an image.
            int resID = getResIdByName(list.get(position).getIcon());
            if (resID > 0) {
	        	holder.iv.setImageResource(resID);
            } else {
	        	holder.iv.setImageResource(R.drawable.help);
            }
            
			return convertView;
        }
	}
	
	
	
}
