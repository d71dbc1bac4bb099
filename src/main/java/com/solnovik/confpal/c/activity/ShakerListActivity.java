/*
 * Shows conference users near the device, refreshed on a timer, with the distance to each one in
 * yards. onCreate gets the LocationManager, builds a location listener and asks the user to turn
 * GPS on if it is off. onResume starts a Timer that posts message 1 to mHandler; generateView then
 * reads the last GPS fix, clears the table and starts LoadShakers. LoadShakers fetches nearby
 * users in the background and fills one table row per user it can find locally. onPause stops the
 * timer and the location updates that onResume started.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Shaker;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShakerListActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ShakerListActivity";
    /**
     * Earth radius in metres, used by gps2m's great-circle formula.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * Refresh period for the nearby list: 15 seconds.
     */
    private static final int periodMills = 1000 * 15;
    private Timer timer;
    /**
     * Minimum time between GPS updates, 6 seconds; it is passed to requestLocationUpdates with a 1
     * metre minimum distance.
     */
    private static final int periodGpsUpdatesMills = 1000 * 6;

    LocationManager lm;
    String provider;
    LocationListener loclistener;

    /**
     * Created as a field, so it is bound to the main thread's looper. The timer thread cannot
     * touch views, so it posts message 1 here, and generateView runs on the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                generateView();
                break;
            }
            super.handleMessage(msg);
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean ret = super.initialize(savedInstanceState, R.layout.shaker, -1);
        if (ret) {
            String name = I18nUtil.getStr(this, R.string.txt_FindPeopleNearby);
            titleView.setText(name);

            // Get the location manager
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            provider = LocationManager.GPS_PROVIDER;

            // The callbacks discard what they read. Registering the listener keeps the GPS
            // provider delivering fixes, which generateView picks up through getLastKnownLocation.
            loclistener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    @SuppressWarnings("unused")
                    Location location1 = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    @SuppressWarnings("unused")
                    Location location1 = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

            };

            initGPS();
        }
    }

    private void generateView() {
        // With no fix yet, the coordinates stay 0.0, which onPostExecute treats as an unknown
        // position.
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        double longitude = 0.0;
        double latitude = 0.0;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();

        }

        TableLayout table = (TableLayout) findViewById(R.id.shakerTL);
        // The table is emptied before the fetch starts, so it stays blank until LoadShakers
        // finishes.
        table.removeAllViews();
        
        // The order (longitude, latitude, table) must match the casts in
        // LoadShakers.doInBackground.
        Object[] localParams=new Object[]{longitude,latitude,table};       
        new LoadShakers().execute(localParams);        
    }
    
    /**
     * Fetches nearby users off the main thread, then builds the table rows on the main thread in
     * onPostExecute. The coordinates and table are kept in fields so onPostExecute can use them.
     */
    protected class LoadShakers extends AsyncTask<Object, Integer, Integer> {
        double longitude;
        double latitude;
        List<Shaker> shakers = null;
        TableLayout table = null;

        @Override
        protected Integer doInBackground(Object... params) {
            longitude = (Double) params[0];
            latitude = (Double) params[1];
            table = (TableLayout) params[2];
            
            // The request sends the conference, the user and the device coordinates; the returned
            // count decides whether onPostExecute builds any rows.
            shakers = DataLoader.sloadShakers(conference.getId(), user.getId(), longitude, latitude);
            return shakers.size();
        }

        @Override
        protected void onPostExecute(Integer shakersSize) {            
            if (shakersSize > 0) {
                for (int j = 0; j < shakers.size(); j++) {
                    Shaker shaker = shakers.get(j);
                    // Shakers whose user is not found locally are skipped, so the table can have
                    // fewer rows than the fetch returned.
                    User attendee = Configuration.findUserById(shaker.getUserId());
                    if (attendee != null) {
                        TableRow row = new TableRow(ShakerListActivity.this);
                        TableLayout.LayoutParams fw = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                        row.setLayoutParams(fw);

                        RelativeLayout v = (RelativeLayout) LayoutInflater.from(ShakerListActivity.this).inflate(R.layout.shaker_line,
                                null);
                        final ImageView ivIn = (ImageView) v.findViewById(R.id.shakerListIV);
                        if (!StringUtil.isEmpty(attendee.getPhoto())) {
                            // The photo loads in a separate task, and only when the user has a
                            // photo value.
                            Object[] localParams=new Object[]{attendee,ivIn};       
                            new SetUserPhotoBitmap().execute(localParams);
                        }

                        final TextView tvIn = (TextView) v.findViewById(R.id.shakerListTV);
                        String txt = attendee.getFirstName() + " " + attendee.getLastName();
                        if (!StringUtil.isEmpty(attendee.getSuffix())) {
                            txt += ", " + attendee.getSuffix();
                        }
                        tvIn.setText(txt);

                        TextView title = (TextView) v.findViewById(R.id.shakerListTitleTV);
                        String titleStr = getUserTitlesOnly(attendee);
                        title.setText(titleStr);

                        TextView org = (TextView) v.findViewById(R.id.shakerListOrgTV);
                        String orgStr = getUserOrgsOnly(attendee);
                        org.setText(orgStr);

                        TextView distance = (TextView) v.findViewById(R.id.shakerListDistanceTV);
                        // A 0,0 position on either side counts as unknown. INVISIBLE hides the
                        // distance but keeps its space in the layout.
                        if ((latitude == 0.0d && longitude == 0.0d) || (shaker.getLatitude() == 0.0f && shaker.getLongitude() == 0.0f)) {
                            distance.setVisibility(View.INVISIBLE);// hide
                        } else {
                            double d = gps2m(latitude, longitude, shaker.getLatitude(), shaker.getLongitude());
                            NumberFormat format = NumberFormat.getInstance();
                            // set number of floating points after decimal point
                            format.setMaximumFractionDigits(1);
                            // With exactly one decimal, 12.34 shows as "12.3yd" and 12 shows as
                            // "12.0yd".
                            format.setMinimumFractionDigits(1);
                            distance.setText(format.format(d) + "yd");
                        }

                        // The user's own row gets no click handler and no profile button.
                        if (attendee.getId() != user.getId()) {
                            row.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // Signed-in users (id above 0) open the business card;
                                    // otherwise the login screen opens.
                                    if (user.getId() > 0) {
                                        intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                                        intent.setClass(ShakerListActivity.this, BizCardActivity.class);
                                    } else {
                                        intent.setClass(ShakerListActivity.this, LoginActivity.class);
                                    }
                                    startActivity(intent);
                                }

                            });

                            Button shakerListProfileIV = (Button) v.findViewById(R.id.shakerListProfileIV);
                            shakerListProfileIV.setVisibility(View.VISIBLE);
                            shakerListProfileIV.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The attendee is looked up when the button is clicked; if
                                    // none is found, a toast shows the user id.
                                    Attendee attendeeIn = Configuration.findAttendeeByUserId(shaker.getUserId());
                                    if (attendeeIn == null) {
                                        Toast.makeText(ShakerListActivity.this,
                                                I18nUtil.getStr(ShakerListActivity.this, R.string.txt_TIP_ATTENDEE_NOT_FOUND) + " uid: "
                                                        + attendee.getId(), Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendeeIn);
                                        intent.setClass(ShakerListActivity.this, AttendeeDetailActivity.class);
                                        startActivity(intent);
                                    }
                                }

                            });
                        }

                        row.addView(v);
                        table.addView(row);
                    }
                }
            }
        }
    }
    
    /**
     * Returns the great-circle (haversine) distance between two lat/lng points, in yards. For
     * example, two points 0.001 degrees of latitude apart on the same longitude give a = 1.745e-5
     * rad. Then s ≈ 111.32 m, which converts to about 121.7 yd.
     */
    private static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds the metres to four decimal places before converting to yards.
        s = Math.round(s * 10000) / 10000.0;
        final double ONEMETER2YARD = 1.093613;
        s = Math.abs(s * ONEMETER2YARD);
        return s;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void isGpsOpen() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean GPS_status = lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean NETWORK_status = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        String status = "";
        // Check whether GPS is open
        if (GPS_status) {
            status += "GPS open";
        } else {
            status += "GPS close";
        }
        if (NETWORK_status) {
            status += "NETWORK open";
        } else {
            status += "NETWORK close";
        }
    }

    /**
     * If GPS is off, shows a tip and opens the location settings page with request code 13000.
     * onActivityResult does nothing beyond super with the result.
     */
    private void initGPS() {
        // Determine whether the GPS location service has been opened
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {// gps is not open
            Toast.makeText(ShakerListActivity.this, I18nUtil.getStr(this, R.string.txt_GPSNOTOPEN), Toast.LENGTH_LONG).show();
            // Open the GPS Enter GPS Setup page
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, Constants.RQ_OPEN_GPS);
        }
    }

    @Override
    protected void registerShakerListener() {
    }

    @Override
    public void onResume() {
        // A cancelled Timer cannot schedule again, so each resume replaces any leftover timer with
        // a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer("Shaker List Timer");
        loadingData();

        // Location service binding
        lm.requestLocationUpdates(provider, periodGpsUpdatesMills, 1, loclistener);

        super.onResume();
    }
    
    private void loadingData() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // All operations will be performed repeatedly in thread
                Message msg = mHandler.obtainMessage(); // Instantiate on a message
                msg.what = 1; // Assign message ID.
                msg.sendToTarget(); // Send message.
            }
        };
        // The first refresh comes after 100 ms and then every 15 s; each run starts a fresh fetch
        // through generateView.
        timer.schedule(task, 100, periodMills);
    }

    @Override
    public void onPause() {
        // This stops future ticks. A message already posted to mHandler can still run generateView
        // once.
        timer.cancel();
        timer = null;
        // Stop location updates to save power.
        if (null != lm) {
            // Pairs with requestLocationUpdates in onResume, so GPS updates run only while the
            // screen is in the foreground.
            lm.removeUpdates(loclistener);
        }

        super.onPause();
    }

    @Override
    protected void removeShakerListener() {
    }

}
