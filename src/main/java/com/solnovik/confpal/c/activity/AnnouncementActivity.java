/*
 * Shows the conference's announcements in a list, marks each one read when tapped and opens
 * whatever it links to. onCreate binds the list, sets the title and clears the announcement
 * notification. onResume reloads the shared datas list from Configuration, attaches an adapter and
 * shows an intro dialog when the list is empty. The inner adapter reads the activity's datas field
 * directly, so the positions it renders are the same positions onClickItem uses to choose the
 * announcement, route it by type to a program, attendee, exhibitor or web detail screen, and log
 * the click.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "AnnouncementActivity";
    public static final int WEBPAGE = 0;
    public static final int SPONSOR = 1;
    public static final int SPEAKER = 2;
    public static final int PDF = 3;

    private ListView announcementListView = null;
    private AnnouncementLVAdapter adapter = null;
    List<BaseModel> datas = new ArrayList<BaseModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.initialize(savedInstanceState, R.layout.announcement, -1);

        announcementListView = (ListView) findViewById(R.id.announcementView);
        titleView.setText(I18nUtil.getStr(this, R.string.txt_Announcements));

        AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickItem(position);
            }
        };

        announcementListView.setOnItemClickListener(mLeftListOnItemClick);

        // Cancels the announcement notification so it goes away once the user has opened this
        // screen.
        NotificationManager nm = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));
        nm.cancel(Constants.NOTICEID_ANNOUNCEMENT);
    }

    @Override
    public void onResume() {
        checkStatusResource();

        // The first resume creates the adapter. Later resumes refill the same list in place,
        // because fillDataToView reads this field rather than a copy, with a new adapter for the new
        // count.
        if (datas.size() == 0) {
            List<Announcement> announcements = Configuration.loadAnnouncements();
            datas.addAll(announcements);

            adapter = new AnnouncementLVAdapter(this, datas);
            announcementListView.setAdapter(adapter);
        }
        else {
            datas.clear();
            datas.addAll(Configuration.loadAnnouncements());

            adapter = new AnnouncementLVAdapter(this, datas);
            announcementListView.setAdapter(adapter);
        }

        // add the message about announcements
        if (datas.size() == 0) {
            AlertDialog.Builder tips = new AlertDialog.Builder(this);
            tips.setTitle(null);
            // The dialog text comes from the "announcementIntro" config entry, and the dialog has
            // no title.
            tips.setMessage(Configuration.findStringConfigByKey("announcementIntro"));
            tips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            tips.show();
        }

        super.onResume();
    }

    private void onClickItem(int position) {
        // The cast holds because datas is filled only from loadAnnouncements, and the adapter's
        // row count equals datas.size(), so position indexes this list directly.
        Announcement data = (Announcement) datas.get(position);
        // The announcement is marked read even when its linked object is not found below and
        // nothing opens.
        Configuration.markAnnouncementRead(data.getId());

        Intent intent = null;
        // Program, people and exhibitor types look up the linked object by getObjectId and open
        // its detail screen only when it exists. Any other type falls through to the web detail
        // screen, which shows the subject and body.
        if (data.getType() == Constants.ANNOUNCE_TYPE_PROGRAM) {
            Session obj = Configuration.findSessionById(data.getObjectId());
            if (obj != null) {
                intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.program", obj);
                intent.setClass(this, ProgramDetailActivity.class);
                startActivity(intent);
            }
        } else if (data.getType() == Constants.ANNOUNCE_TYPE_PEOPLE) {
            Attendee obj = Configuration.findAttendeeById(data.getObjectId());
            if (obj != null) {
                intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.attendee", obj);
                intent.setClass(this, AttendeeDetailActivity.class);
                startActivity(intent);
            }
        } else if (data.getType() == Constants.ANNOUNCE_TYPE_EXHIBITOR) {
            Exhibitor obj = Configuration.findExhibitorById(data.getObjectId());
            if (obj != null) {
                intent = new Intent();
                intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", obj);
                intent.setClass(this, ExhibitorDetailActivity.class);
                startActivity(intent);
            }
        } else {
            intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.title", data.getSubject());
            intent.putExtra("com.solnovik.confpal.c.activity.content", data.getBody());
            intent.setClass(this, HomeDetailWebActivity.class);

            startActivity(intent);
        }

        // Type 0 logs the subject. Other types log "type-objectId"; for example, type 2 with
        // object 57 logs "2-57".
        if (data.getType() == 0)
            Configuration.logAction("announcement click", "" + data.getId(), data.getSubject(), BaseActivity.getDeviceInfo());
        else
            Configuration.logAction("announcement click", "" + data.getId(), data.getType() + "-" + data.getObjectId(), BaseActivity.getDeviceInfo());
    }

    public class AnnouncementLVAdapter extends MyBaseAdapter {

        public AnnouncementLVAdapter(Context ctx, List<BaseModel> datas) {
            // Only the count is handed to the base adapter. Rows are read later from the
            // activity's datas field, not from this parameter.
            super(ctx, datas.size(), "announcements");
            setUseCachedView(false);
        }

        @Override
        protected View buildView(int position) {
            // A fresh row view is inflated with no parent for each call.
            View itemView = inflater.inflate(R.layout.listview_announcement_item, null);
            return itemView;
        }

        @Override
        protected void customView(View vSrc, int position) {
        }

        @Override
        protected void fillDataToView(View v, int position) {

            Announcement data = (Announcement) datas.get(position);

            TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
            // The text is cleared first because the title and body below are appended rather than
            // set.
            tv.setText("");

            // Subject and body pass through Html.fromHtml, so any HTML tags they contain are
            // rendered rather than shown as text.
            String title = "<b>" + data.getSubject() + "</b>";
            tv.append(Html.fromHtml(title));

            // The body and the localized posted-at label with the update time follow the bold
            // subject on separate lines, using <br /> breaks.
            String content = "<br />" + data.getBody() + "<br />" +
                    I18nUtil.getStr(AnnouncementActivity.this, R.string.txt_PostedAt) + " " + data.getUpdateTime();

            tv.append(Html.fromHtml(content));

            ImageView iv = (ImageView) v.findViewById(R.id.listItemLeftIV);
            // Status 0 shows the left icon. Any other status hides it with GONE, so it takes no
            // space in the row.
            if (data.getStatus() == 0)
                iv.setVisibility(View.VISIBLE);
            else
                iv.setVisibility(View.GONE);

            tv.setAutoLinkMask(Linkify.ALL);

            // A view event is logged each time a row is filled, not once per announcement.
            Configuration.logAction("announcement view", "" + data.getId(), data.getSubject(), BaseActivity.getDeviceInfo());
        }
    }
}
