/*
 * Shows the signed-in user's settings as a list of rows: profile, password, privacy toggles,
 * optional chat, RSVP and check-in toggles, and logout. onCreate labels the header and login line
 * and wires row clicks. The first onResume fills the shared datas list and attaches
 * SettingsLVAdapter, which reads datas by position just as onClickItem does. Plain rows open
 * another screen or log out. Toggle rows read the attendee's opt-out mask to set their state, and
 * on change they compute a new mask and send it in the background through SendUserPreference.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "SettingsActivity";
    
    /**
     * Row codes stored in each BaseModel; the click switch in onClickItem and the bind switch in
     * fillDataToView both branch on them, so each must stay distinct.
     */
    public static final int BMSECTION_VIEW_EDIT_PROFILE = 100;
    public static final int BMSECTION_CHANGE_PASSWORD = 101;
    public static final int BMSECTION_SHOW_ME_ON_ATTENDEE_LIST = 102;
    public static final int BMSECTION_ALLOW_CONTACT = 103;
    public static final int BMSECTION_ALLOW_CHAT = 104;
    public static final int BMSECTION_LOGOUT = 105;
    public static final int BMSECTION_CHECKIN = 106;
    public static final int BMSECTION_RSVP = 107;
    
    private ListView settingsListView = null;
    SettingsLVAdapter adapter = null;
    /**
     * Row models in display order; a list position, an adapter position and an index here all name
     * the same row.
     */
    List<BaseModel> datas = new ArrayList<BaseModel>();
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When initialize reports failure, no views are looked up and no listeners are set.
        boolean ret = super.initialize(savedInstanceState, R.layout.settings, R.string.txt_Settings);
        if (ret) {
            String name = I18nUtil.getStr(this, R.string.txt_Settings);
            titleView.setText(name);
            
            TextView loginTV = (TextView) findViewById(R.id.loginIdName);
            // A null result means the user has no attendee record, so the login line gets a "not
            // an attendee" suffix.
            Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());            
            if (userAsAttendee != null) {
                loginTV.setText(user.getEmail());                
            } else {
                loginTV.setText(user.getEmail() + " (" + I18nUtil.getStr(this, R.string.txt_notAnAttendee) + ")");
            }
            
            settingsListView = (ListView) findViewById(R.id.settingsList);
            // Only the position is passed on; onClickItem looks the row up in datas.
            AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onClickItem(position);
                }
            };
            settingsListView.setOnItemClickListener(mLeftListOnItemClick);

            // Close button in the header
            enableHeaderLeftButton(R.drawable.btn_signin, -1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            headerLeftButton.setText(I18nUtil.getStr(this, R.string.btn_close));
        }
    }
    
    @Override
    public void onResume() {
        checkStatusResource();
        super.onResume();
        // Runs on every resume, but display only builds rows the first time.
        display();
    }
    
    private void display() {
        // The empty check keeps repeated resumes from adding duplicate rows, so which optional
        // rows appear is fixed at the first display.
        if (datas.size() == 0) {
            BaseModel cell = new BaseModel();
            cell.setBmSection(BMSECTION_VIEW_EDIT_PROFILE);
            cell.setBmText(I18nUtil.getStr(this, R.string.txt_ViewEditProfile));
            datas.add(cell);
    
            cell = new BaseModel();
            cell.setBmSection(BMSECTION_CHANGE_PASSWORD);
            cell.setBmText(I18nUtil.getStr(this, R.string.txt_ChangePassword));
            datas.add(cell);
    
            // Privacy, chat, RSVP and check-in rows appear only for users who are attendees.
            Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());            
            if (userAsAttendee != null) {            
                cell = new BaseModel();
                cell.setBmSection(BMSECTION_SHOW_ME_ON_ATTENDEE_LIST);
                cell.setBmText(I18nUtil.getStr(this, R.string.txt_ShowMeOnAttendeeList));
                datas.add(cell);            
    
                cell = new BaseModel();
                cell.setBmSection(BMSECTION_ALLOW_CONTACT);
                cell.setBmText(I18nUtil.getStr(this, R.string.txt_AllowContact));
                datas.add(cell);    
                
                // The chat toggle also needs the supportMessaging flag to be on.
                if (Configuration.findBoolConfigByKey("supportMessaging")) {
                    cell = new BaseModel();
                    cell.setBmSection(BMSECTION_ALLOW_CHAT);
                    cell.setBmText(I18nUtil.getStr(this, R.string.txt_AllowChat));
                    datas.add(cell);   
                }
                
                // A config label both enables this row and becomes its text; a null or empty label
                // leaves the row out. RSVP is added before check-in, so it shows above it.
                String rsvpSettingLabel = Configuration.findStringConfigByKey("rsvpSettingLabel");
                if (rsvpSettingLabel != null && rsvpSettingLabel.length() > 0) {
                    cell = new BaseModel();
                    cell.setBmSection(BMSECTION_RSVP);
                    cell.setBmText(rsvpSettingLabel);
                    datas.add(cell);   
                }
                
                String checkinSettingLabel = Configuration.findStringConfigByKey("checkinSettingLabel");
                if (checkinSettingLabel != null && checkinSettingLabel.length() > 0) {
                    cell = new BaseModel();
                    cell.setBmSection(BMSECTION_CHECKIN);
                    cell.setBmText(checkinSettingLabel);
                    datas.add(cell);   
                }
            }
    
            // Logout is always the last row, whatever optional rows were added.
            cell = new BaseModel();
            cell.setBmSection(BMSECTION_LOGOUT);
            cell.setBmText(I18nUtil.getStr(this, R.string.txt_LogOut));
            datas.add(cell);
    
            // The adapter takes the row count now; this matches datas because the list is filled
            // only once.
            adapter = new SettingsLVAdapter(this, datas);
            settingsListView.setAdapter(adapter);
        }
    }

    private void onClickItem(int position) {
        BaseModel data = datas.get(position);
        Intent intent = new Intent();
        Class<?> target;
        // Toggle rows fall to default and return with no navigation; their action lives in the
        // toggle listener.
        switch (data.getBmSection()) {
        case BMSECTION_VIEW_EDIT_PROFILE:
            Configuration.logAction("profile click", ""+user.getId(), getDeviceInfo());            
            target = ProfileActivity.class;
            break;
        case BMSECTION_CHANGE_PASSWORD:
            Configuration.logAction("change pwd click", ""+user.getId(), getDeviceInfo());
            target = ChangePasswordActivity.class;
            break;
        // Logout runs logoutClick and clearRunningActivity, then opens HomeActivity with
        // CLEAR_TOP, which removes activities above an existing HomeActivity.
        case BMSECTION_LOGOUT:
            Configuration.logAction("logout click", ""+user.getId(), getDeviceInfo());
            logoutClick();
            clearRunningActivity();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            target = HomeActivity.class;
            break;
        default:
            return;
        }
        intent.setClass(this, target);
        startActivity(intent);
    }
    
    /**
     * Runs the preference upload off the main thread. params[0] is the attendee id and params[1]
     * the new opt-out mask, both boxed Integers. The result is null and unused.
     */
    private class SendUserPreference extends AsyncTask<Object, Integer, Integer> {
    
        @Override
        protected Integer doInBackground(Object... params) {
            int attendeeId = (Integer) params[0];
            int dirOptOut = (Integer) params[1];

            DataLoader.sSendUserPreference(conference.getId(), attendeeId, user.getId(), dirOptOut);

            return null;
        }
    }
    
    /**
     * Builds one row view per datas entry with a text label and a toggle. It hides the toggle on
     * navigation rows and binds it to one opt-out bit on toggle rows.
     */
    public class SettingsLVAdapter extends MyBaseAdapter {
        public SettingsLVAdapter(Context ctx, List<BaseModel> datas) {
            super(ctx, datas.size(), "Settings");
            setUseCachedView(false);
        }
    
        @Override
        @SuppressLint("InflateParams")
        protected View buildView(int position) {
            // Inflated without a parent; the list view attaches and sizes the row.
            return inflater.inflate(R.layout.listview_item_with_choice, null);
        }
    
        @Override
        protected void fillDataToView(View v, int position) {
            BaseModel data = datas.get(position);
            // Copied into a final local so the change listener below can read which row it belongs
            // to.
            final int selection = data.getBmSection(); // should use final here
                                                       // inner class
    
            TextView tv = (TextView) v.findViewById(R.id.settingsTV);
            tv.setText(data.getBmText());
    
            ToggleButton btToggle = (ToggleButton) v.findViewById(R.id.toggleButton);
            // Opt-out bits: 1 is the attendee list, 2 is contact, 4 is chat, 256 is check-in and
            // 512 is RSVP. The first three show checked when their bit is clear, the last two when set.
            switch (data.getBmSection()) {
            case BMSECTION_VIEW_EDIT_PROFILE:
            case BMSECTION_CHANGE_PASSWORD:
            case BMSECTION_LOGOUT:
                btToggle.setVisibility(View.GONE);
                return;
            // For example, a mask of 6 has bit 1 clear, so this row shows checked; a mask of 7
            // shows unchecked.
            case BMSECTION_SHOW_ME_ON_ATTENDEE_LIST:
                Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());            
                if (userAsAttendee != null) {        
                    btToggle.setChecked((userAsAttendee.getDirectoryOptout() & 1) == 0 ? true : false);
                } else {
                    tv.setVisibility(View.GONE);
                    btToggle.setVisibility(View.GONE);
                }
                break;
            case BMSECTION_ALLOW_CONTACT:
                Attendee userAsAttendee2 = Configuration.loadAttendeeByUserId(user.getId(), user.getId());            
                if (userAsAttendee2 != null) {        
                    btToggle.setChecked((userAsAttendee2.getDirectoryOptout() & 2) == 0 ? true : false);
                } else {
                    tv.setVisibility(View.GONE);
                    btToggle.setVisibility(View.GONE);
                }
                break;
            case BMSECTION_ALLOW_CHAT:
                Attendee userAsAttendee3 = Configuration.loadAttendeeByUserId(user.getId(), user.getId());            
                if (userAsAttendee3 != null) {        
                    btToggle.setChecked((userAsAttendee3.getDirectoryOptout() & 4) == 0 ? true : false);
                } else {
                    tv.setVisibility(View.GONE);
                    btToggle.setVisibility(View.GONE);
                }
                break;
            // Hidden only when there is no attendee and the label is non-empty. Otherwise the
            // toggle shows checked when bit 256 is set in the mask.
            case BMSECTION_CHECKIN:
                Attendee userAsAttendee4 = Configuration.loadAttendeeByUserId(user.getId(), user.getId());            
                if ((userAsAttendee4 == null) && 
                    ((Configuration.findStringConfigByKey("checkinSettingLabel").length()) != 0)
                   ){        
                    tv.setVisibility(View.GONE);
                    btToggle.setVisibility(View.GONE);
                } else {
                    btToggle.setChecked((userAsAttendee4.getDirectoryOptout() & 256) != 0 ? true : false);
                }
                break;
            case BMSECTION_RSVP:
                Attendee userAsAttendee5 = Configuration.loadAttendeeByUserId(user.getId(), user.getId());            
                if ((userAsAttendee5 == null) && 
                    ((Configuration.findStringConfigByKey("rsvpSettingLabel").length()) != 0)
                   ){        
                    tv.setVisibility(View.GONE);
                    btToggle.setVisibility(View.GONE);
                } else {
                    btToggle.setChecked((userAsAttendee5.getDirectoryOptout() & 512) != 0 ? true : false);
                }
                break;                
                
            }
    
            // The listener is attached after setChecked, so setting the initial state does not
            // send an update. Navigation rows returned earlier and never get a listener.
            btToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The attendee is reloaded at change time, so the new mask is built from the
                    // currently stored value and not from the one read at bind time.
                    Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
                    int directoryOptOut = userAsAttendee.getDirectoryOptout();
                    int newDirectoryOptOut = directoryOptOut;
                    switch (selection) {
                    case BMSECTION_SHOW_ME_ON_ATTENDEE_LIST:
                        Configuration.logAction("pref changed", ""+user.getId(), "1", getDeviceInfo());                        
                        // Only this row's bit changes. For example, a mask of 518 becomes 519
                        // when unchecked and stays 518 when checked.
                        newDirectoryOptOut = (directoryOptOut & ~1) + (isChecked ? 0 : 1);
                        break;
                    case BMSECTION_ALLOW_CONTACT:
                        Configuration.logAction("pref changed", ""+user.getId(), "2", getDeviceInfo());                        
                        newDirectoryOptOut = (directoryOptOut & ~2) + (isChecked ? 0 : 2);
                        break;
                    case BMSECTION_ALLOW_CHAT:
                        Configuration.logAction("pref changed", ""+user.getId(), "4", getDeviceInfo());                        
                        // For example, a mask of 5 with chat checked gives (5 & ~4) + 0 = 1;
                        // unchecking gives 1 + 4 = 5.
                        newDirectoryOptOut = (directoryOptOut & ~4) + (isChecked ? 0 : 4);
                        break;
                        
                    // The add and subtract are guarded by a bit test, so 256 is never added twice
                    // or subtracted when absent (the mask is then sent unchanged). For example, 2
                    // checked gives 258.
                    case BMSECTION_CHECKIN:
                        if (isChecked) {
                            if ((directoryOptOut & 256) == 0){
                                newDirectoryOptOut = directoryOptOut + 256;
                                Configuration.logAction("pref changed", ""+user.getId(), "256", getDeviceInfo());                                
                            }
                        } else {
                            if ((directoryOptOut & 256) != 0){
                                Configuration.logAction("pref changed", ""+user.getId(), "256", getDeviceInfo());                                
                                newDirectoryOptOut = directoryOptOut - 256;
                            }
                        }
                        break;
                    case BMSECTION_RSVP:
                        if (isChecked) {
                            if ((directoryOptOut & 512) == 0){
                                Configuration.logAction("pref changed", ""+user.getId(), "512", getDeviceInfo());                        
                                newDirectoryOptOut = directoryOptOut + 512;
                            }
                        } else {
                            if ((directoryOptOut & 512) != 0){
                                Configuration.logAction("pref changed", ""+user.getId(), "512", getDeviceInfo());                                
                                newDirectoryOptOut = directoryOptOut - 512;
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    // The id and mask are boxed to Integer, which matches the casts in
                    // SendUserPreference.doInBackground. An upload is sent on every toggle change.
                    Object[] localParams = new Object[] { userAsAttendee.getAttendeeId(), newDirectoryOptOut };
                    new SendUserPreference().execute(localParams);
                }
            });
        }
    }
}
