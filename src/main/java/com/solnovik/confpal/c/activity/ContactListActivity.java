/*
 * Shows the logged-in user's contacts, or their incoming or outgoing connection requests, as rows
 * built by hand in a TableLayout under a search row. onCreate reads the title, forRequest and tab
 * extras, shows a loading dialog and starts LoadingShowTask. The task loads data in the
 * background, starts a thread for user icons, and then draws the view and dismisses the dialog.
 * generateView rebuilds the whole table on each call; it runs again on later resumes and after
 * each search, and it records currentGroup and lastDBObjects, which the search button filters into
 * searchObjects. Contacts are grouped under letter headers A to Z, while requests are listed flat.
 */
package com.solnovik.confpal.c.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends BaseActivity{
    public static final String LOG_PREFIX_CONFPAL = "ContactListActivity";

    //Tab Index
    public static final int TYPE_CONTACTS = 0;
    /**
     * Tab indices come from the TAB_PARAM extra; TYPE_INCOMING and YES_FOR_REQUEST share the value
     * 1.
     */
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    
    /**
     * Values of the forRequest extra; YES_FOR_REQUEST skips loadConnRequestAndAlert in the
     * background task.
     */
    public static final int NO_FOR_REQUEST = 0;
    public static final int YES_FOR_REQUEST = 1;
    
    Attendee attendee;

    public static final String TAB_PARAM = "com.solnovik.confpal.c.activity.tabParam";
	
	private EditText etSearch;
    /**
     * Holds the rows from lastDBObjects whose first or last name contains the search text;
     * generateView shows this list instead of reloading whenever lastSearchString is non-empty.
     */
    private List searchObjects = new ArrayList();
    /**
     * An empty string means no filter is active.
     */
    private String lastSearchString = "";
    /**
     * The last unfiltered list shown, either Contact or ConnRequest objects; the search loop casts
     * each element to User.
     */
    private List lastDBObjects;
    private TextView contactListTipTV;
    
    /**
     * Remembers the group that was last drawn, so onResume and searches redraw the same tab.
     */
    private int currentGroup = 0; //TYPE_CONTACTS
    /**
     * Set once from the tab extra and never changed by generateView; request-row clicks use it to
     * decide which user to open.
     */
    private int connType = ContactListActivity.TYPE_CONTACTS;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.contact_list, -1);
        
        String name = I18nUtil.getStr(this, R.string.txt_Contacts);
        // A title extra, when present, replaces the default Contacts label.
        if (thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title") != null){
        	name = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
        }
        titleView.setText(name);
        
        final int forRequest = thisIntent.getIntExtra(
        		"com.solnovik.confpal.c.activity.forRequest", ContactListActivity.NO_FOR_REQUEST); 
        final int tabParam = thisIntent.getIntExtra(
        		ContactListActivity.TAB_PARAM, ContactListActivity.TYPE_CONTACTS); 
        connType = tabParam;
        
        contactListTipTV = (TextView) findViewById(R.id.contactListTipTV);
        
        if (BaseActivity.user.getId() > 0){
        	
        }

        // The dialog is shown before the task starts, and onPostExecute dismisses it after the
        // view is built.
        loadingDialog = getNewLoadingDialog();
        loadingDialog.show();
        
		// Both values are boxed as Integers in this order; doInBackground unboxes them by
		// position.
		new LoadingShowTask().execute(forRequest, tabParam);
    }
    
    /**
     * The first onResume after onCreate skips drawing because LoadingShowTask draws the view when
     * it finishes; later resumes redraw currentGroup.
     */
    private boolean firstRun = true;

    private class LoadingShowTask extends AsyncTask<Object, Integer, Integer>{
   		Attendee attendee;
    	@Override
    	protected Integer doInBackground(Object... objs) {
    		int forRequest = (Integer)objs[0];
    		int tabParam = (Integer)objs[1];
            // With no logged-in user nothing is loaded, but tabParam is still returned, so
            // generateView runs and shows its not-logged-in tip.
            if (BaseActivity.user.getId() > 0){
            	if (tabParam == TYPE_CONTACTS){
                    // Contacts are loaded only for the contacts tab; the request tabs read their
                    // data from Configuration when the view is built.
                    DataLoader.sloadContact(BaseActivity.user.getId());
            	}
                if (forRequest != YES_FOR_REQUEST){
                    loadConnRequestAndAlert(tabParam);
                }
                
        		// Icons load on a separate plain thread, so the task returns and the view is drawn
        		// without waiting for them.
        		Runnable runnable = new Runnable(){
        			@Override
        			public void run(){
        				loadContactListUserIcons();
        			}
        		};
        		new Thread(runnable).start();
            	
            }
            return tabParam;
    	}

    	@Override
    	protected void onPostExecute(Integer result){
    		int group = result;
        	// The result is the tab index. When it equals YES_FOR_REQUEST (1), the request
        	// notification is cancelled and the group is set to TYPE_INCOMING, which is also 1.
        	if (result == ContactListActivity.YES_FOR_REQUEST){
        		NotificationManager mNotificationManager = 
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        		mNotificationManager.cancel(Constants.NOTICEID_REQUEST);
        		group = TYPE_INCOMING;
        	}
            
            generateView(group);
            loadingDialog.dismiss();
    	}
    }

    
    @Override
    public void onResume(){
    	super.onResume();
    	if (firstRun)
    	{
    		firstRun = false;
    	}
    	else
    	{
    		generateView(currentGroup);
    	}
    }
    
    /**
     * Clears and rebuilds every row each time. currentGroup is set first so that resumes and
     * searches come back to the same tab.
     */
    private void generateView(int group) {
        currentGroup = group;

        TableLayout table = (TableLayout) findViewById(R.id.contactListTL);
        table.removeAllViews();
        
        // A user id of 0 shows only the login tip; no search row or data rows are added.
        if (BaseActivity.user.getId() == 0){
	        contactListTipTV.setVisibility(View.VISIBLE);
	        contactListTipTV.setText(R.string.contactNoLogin);
        }else{
	        // add search row.
	        TableRow rowSearch = new TableRow(this);
	        rowSearch.setGravity(Gravity.CENTER);
	        
	        TableRow.LayoutParams fwSearch = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
	
	        fwSearch.setMargins(20, 5, 20, 5);
	        LinearLayout laySearch = new LinearLayout(this);
	        laySearch.setLayoutParams(fwSearch);
	        laySearch.setOrientation(LinearLayout.HORIZONTAL);
	
	        // A new EditText is created on every rebuild and the field points to the newest one;
	        // its text is restored from lastSearchString, so a search survives the redraw.
	        etSearch = new EditText(this);
	        etSearch.setText(lastSearchString);
	
	        LinearLayout.LayoutParams etLayParams = new LinearLayout.LayoutParams(
	        		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
	        etSearch.setLayoutParams(etLayParams);
	        
	        laySearch.addView(etSearch);
	
	        final Button btSearch = new Button(this);
	        btSearch.setBackgroundResource(R.drawable.btn_search);
	        btSearch.setText(I18nUtil.getStr(this, R.string.txt_Search));
	        btSearch.setPadding(10, 10, 10, 10);
	        
	        btSearch.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                String thisSeachStr = etSearch.getText().toString().trim();
	                // A search runs only when the input is empty or differs, ignoring case, from
	                // the last one, so pressing Search again with the same text does nothing.
	                // Empty input sets lastSearchString to "" and shows a toast without
	                // rebuilding, so the full list returns only at the next redraw.
	                if (thisSeachStr.equals("") || !thisSeachStr.equalsIgnoreCase(lastSearchString)){
	                	lastSearchString = thisSeachStr;
		                if (lastSearchString == null || lastSearchString.length() <= 0) {
		                    Toast toast = Toast
		                            .makeText(
		                            		ContactListActivity.this,
		                                    I18nUtil.getStr(ContactListActivity.this,
		                                            R.string.txt_TIPS_SEARCH_NO_INPUT), Toast.LENGTH_LONG);
		                    toast.show();
		                }
		                else {
		                	searchObjects.clear();
		                    String searchStr = lastSearchString.toLowerCase();
		                    if (lastDBObjects != null) {
		                        for (int j = 0; j < lastDBObjects.size(); j++) {
		                            User obj = (User) lastDBObjects.get(j);
		                            // The match is a case-insensitive substring test on the first
		                            // or last name; prefixing "" turns a null name into the text
		                            // "null" rather than throwing, so "ann" matches "Joanna".
		                            if (("" + obj.getFirstName()).toLowerCase().indexOf(searchStr) >= 0
		                        			|| ("" + obj.getLastName()).toLowerCase().indexOf(searchStr) >= 0)  {
		                            	searchObjects.add(obj);
		                            }
		                        }
		                    }
		                    // The group is the one this view was built for, so the filtered
		                    // results are drawn in the same tab.
		                    generateView(group);
		                }
	                }
	            }
	        });
	        
	        //on enter key 
	        etSearch.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View arg0, int keyCode, KeyEvent event) {
					boolean result = false;
					// Enter is consumed on both key down and key up, but the search fires only
					// once, on the first key up.
					if (keyCode == KeyEvent.KEYCODE_ENTER){
						if(event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP){
			                btSearch.performClick();
						}
		                result = true;
					}
					return result;
				}
			});
	        
	        // The container takes focus, so focus lands on it rather than on the newly created
	        // search field.
	        laySearch.setFocusable(true);
	        laySearch.setFocusableInTouchMode(true);
	        laySearch.requestFocus();
	        laySearch.addView(btSearch);
	        rowSearch.addView(laySearch);
	
	        table.addView(rowSearch);
	        if (group == ContactListActivity.TYPE_CONTACTS){
	            Map<String, List<Contact>> contactMaps = null;
	            // Contacts are reloaded only when no search is active; during a search contactMaps
	            // stays null and searchObjects is shown without letter headers.
	            if (this.lastSearchString == null || this.lastSearchString.length() <= 0){
	            	contactMaps = Configuration.loadContactsStartWith(BaseActivity.user.getId());
	            	lastDBObjects = new ArrayList();
	            	// Keys are single uppercase letters, since 65 is 'A': i = 2 gives "C".
	            	// Contacts stored under any other key are neither shown nor searchable.
	            	for (int i = 0; i < 26; i ++){
	            		String key = "" + ((char)(65 + i));
	            		List<Contact> contacts = contactMaps.get(key);
	                    if (contacts != null){
	                    	lastDBObjects.addAll(contacts);
	                    }
	            	}
	                // With no contacts at all, the tip is shown from the MyContactsIntro config
	                // HTML or a fallback string, and the method returns after adding only the
	                // search row.
	                if (contactMaps.size() == 0){
	                	contactListTipTV.setVisibility(View.VISIBLE);
	                	String tips = Configuration.findStringConfigByKey("MyContactsIntro");
	                	if (tips != null){
		                    contactListTipTV.setText(Html.fromHtml(tips, super.getImageGetter(), null));
	                	}else{
	                		contactListTipTV.setText(R.string.contactNoContact);
	                	}
	                    return;
	                }else{
	                	contactListTipTV.setVisibility(View.GONE);
	                }
	            }
                if (contactMaps == null){
            		displayOneSection(table, searchObjects);
                }else{
        			for (int i = 0; i < 26; i ++){
        	            String key = "" + ((char)(65 + i));
        				List<Contact> contacts = contactMaps.get(key);
        	            if (contacts != null){
	        	            // Display first letter row
	        	            TableRow row2 = new TableRow(this);
	
	        	            TextView tv = new TextView(this);
	        	            TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(
	        	            		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
	        	            fullWidth.setMargins(0, 0, 0, 0);
	        	            tv.setLayoutParams(fullWidth);
	        	            tv.setTextColor(Color.BLACK);
	        	            tv.setText(" " + key);
	        	            tv.setBackgroundColor(this.getResources().getColor(R.color.tsdarkgray));
	        	            row2.addView(tv);
	        	            table.addView(row2);
	
	        	            displayOneSection(table, contacts);
        	            }
        			}
                }

	        } else {
	            List<ConnRequest> connRequests;
	            // While a search is active, the filtered results are used as the request list and
	            // lastDBObjects keeps the unfiltered list, so the next search still filters the
	            // full set.
	            if (lastSearchString != null && lastSearchString.length() > 0) {
	            	connRequests = this.searchObjects;
	            } else {
	            	String skey;
	            	// The intro config key matches the tab, so each tab shows its own empty-state
	            	// text.
	            	if (group == ContactListActivity.TYPE_INCOMING){
			        	connRequests = Configuration.loadConnectionRequestsForUser(
			        			BaseActivity.user.getId());
			        	skey = "IncomingConnectionRequestsIntro";
	            	}else{
			        	connRequests = Configuration.loadConnectionRequestsFromUser(
		    			BaseActivity.user.getId());
			        	skey = "OutgoingConnectionRequestsIntro";
	            	}
		            lastDBObjects = connRequests;
		
		            if (connRequests.size() == 0) {
		            	contactListTipTV.setVisibility(View.VISIBLE);
		            	
		                String tips = Configuration.findStringConfigByKey(skey);
		            	if (tips != null){
		                    contactListTipTV.setText(Html.fromHtml(tips, super.getImageGetter(), null));
		            	}else{
		            		contactListTipTV.setText(R.string.contactNoConnRequest);
		            	}
		
		                return;
		            }else{
		            	contactListTipTV.setVisibility(View.GONE);
		            }
	            }
	
	            for (int j = 0; j < connRequests.size(); j++) {
	            	final ConnRequest connRequest = connRequests.get(j);
	
	                TableRow row = new TableRow(this);
	                View v = getOneLineView();
	                
        		    ImageView ivIn = (ImageView) v
	                        .findViewById(R.id.contactListIV);
	                
	                // A photo that fails to load is ignored, so the row still appears without an
	                // image.
	                try {
		                String filePath = DataLoader.sgetImagePathPeople(connRequest, false);
	        		    setImageBitmapFromSDCard(ivIn, filePath, Constants.ATTENDEE_LIST_PHOTO_WIDTH, Constants.ATTENDEE_LIST_PHOTO_HEIGHT);
	                }catch (Exception eio){
	                }
	
	                ImageView starIV = (ImageView) v
	                        .findViewById(R.id.contactListStarIV);
	                // The star shows only when interests is positive.
	                if (connRequest.getInterests() > 0) {
	                    starIV.setVisibility(View.VISIBLE);
	                }
	
	                // The note icon shows only when a note exists and its body is non-empty.
	                Note note = Configuration.findNoteByObjectIdTypeAndUserId(connRequest.getId(),
	                		Constants.TYPE_OBJ_PEOPLE, BaseActivity.user.getId());
	                if (note != null){
	                	if (StringUtil.isNotEmpty(note.getBody())){
	                		ImageView noteIV = (ImageView) v
	                            .findViewById(R.id.contactListNoteIV);
	                    	noteIV.setVisibility(View.VISIBLE);
	                	}
	                }
	
	                TextView tvIn = (TextView) v.findViewById(R.id.contactListTV);
	                String txt = connRequest.getFirstName() + " "
	                        + connRequest.getLastName();
	                if (!StringUtil.isEmpty(connRequest.getSuffix())){
	                	txt += ", " + connRequest.getSuffix();
	                }
	                tvIn.setText(txt);
	
	                TextView tvOrgIn = (TextView) v.findViewById(R.id.contactListOrgTV);
	                // The organization is followed by a localized "sent on" label and the readable
	                // request time.
	                tvOrgIn.setText(connRequest.getOrganization() + " - " + I18nUtil.getStr(this, R.string.txt_SentOn) + " " 
	                		+ TimeUtil.getReadableDate(connRequest.getRequestTime()));
	
	                row.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(View v) {
	                        Intent intent = new Intent();
	                        Attendee attendee;
	                        // For incoming requests the other person is the sender; for any other
	                        // tab it is the recipient. connType comes from the intent, not from
	                        // the group being drawn.
	                        if (connType == ContactListActivity.TYPE_INCOMING){
	                        	attendee = Configuration.loadAttendeeByUserId(
	                            	connRequest.getFromUserId(), BaseActivity.user.getId());
	                        }else{
	                        	attendee = Configuration.loadAttendeeByUserId(
		                            	connRequest.getToUserId(), BaseActivity.user.getId());
	                        }
	                        intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
	                        intent.setClass(ContactListActivity.this, AttendeeDetailActivity.class);
	                        startActivity(intent);
	                    }
	                });
	
	                row.addView(v);
	                table.addView(row);
	            }
	        }
        }

    }

    /**
     * Display items in the same section (start with the same letter)
     */
    private void displayOneSection(TableLayout table, List<Contact> contacts) {
        // Each contact gets one inflated line with its photo, star, note icon, name with
        // credentials and organization; tapping the line opens that contact's attendee record.
        for (int j = 0; j < contacts.size(); j++) {
            final Contact contact = contacts.get(j);

            TableRow row = new TableRow(this);
            View v = getOneLineView();
            
        	ImageView ivIn = (ImageView) v.findViewById(R.id.contactListIV);
            
            try {
	            String filePath = DataLoader.sgetImagePathPeople(contact, false);
			    setImageBitmapFromSDCard(ivIn, filePath, Constants.ATTENDEE_LIST_PHOTO_WIDTH, Constants.ATTENDEE_LIST_PHOTO_HEIGHT);
            }catch (Exception eio){
            }

            if (contact.getInterests() > 0) {
                ImageView starIV = (ImageView) v
                        .findViewById(R.id.contactListStarIV);
                starIV.setVisibility(View.VISIBLE);
            }

            Note note = Configuration.findNoteByObjectIdTypeAndUserId(contact.getId(), Constants.TYPE_OBJ_PEOPLE,
            		BaseActivity.user.getId());
            if (note != null){
            	if (StringUtil.isNotEmpty(note.getBody())){
            		ImageView noteIV = (ImageView) v.findViewById(R.id.contactListNoteIV);
                	noteIV.setVisibility(View.VISIBLE);
            	}
            }

            TextView tvIn = (TextView) v.findViewById(R.id.contactListTV);
            
            tvIn.setText(this.getUserNameCredentials(contact));

            TextView tvOrgIn = (TextView) v.findViewById(R.id.contactListOrgTV);
            tvOrgIn.setText(contact.getOrganization());

            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The attendee is looked up when the row is tapped, not when it is drawn, so
                    // the detail reflects current data.
                    Attendee attendee = Configuration.loadAttendeeByUserId(
                            contact.getUserId(), BaseActivity.user.getId());
                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                    intent.setClass(ContactListActivity.this, AttendeeDetailActivity.class);
                    startActivity(intent);
                }
            });

            row.addView(v);
            table.addView(row);
        }
    }
    
    /**
     * The line is inflated without a parent, so full-width, weight-1 TableRow params are set by
     * hand; the cast requires the layout's root to be a LinearLayout.
     */
    protected View getOneLineView(){
        LayoutInflater inflater = LayoutInflater.from(this);
    	View v = inflater.inflate(R.layout.contact_list_line, null);
        TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(
        		android.widget.TableRow.LayoutParams.FILL_PARENT, 
        		android.widget.TableRow.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout ll = (LinearLayout) v;
        ll.setLayoutParams(fullWidth);
        return v;
    }
    
    /**
     * Runs on the background thread started by LoadingShowTask and queries contacts and both
     * request lists again, independently of what generateView shows. Each letter's list is passed
     * as it is, which is null for letters that have no contacts.
     */
    private void loadContactListUserIcons(){
        Map<String, List<Contact>> contactMaps = Configuration.loadContactsStartWith(BaseActivity.user.getId());
        for (int i = 0; i < 26; i ++){
            String key = "" + ((char)(65 + i));
			List<Contact> contacts = contactMaps.get(key);
            loadUserIcon(contacts, "loadContactsStartWith");
        }
        
        List<ConnRequest> incomingRequests = Configuration.loadConnectionRequestsForUser(
    			BaseActivity.user.getId());
        loadUserIcon(incomingRequests, "loadConnectionRequestsForUser");

        List<ConnRequest> outgoingRequests = Configuration.loadConnectionRequestsFromUser(
    			BaseActivity.user.getId());
        loadUserIcon(outgoingRequests, "loadConnectionRequestsFromUser");
    }

}
