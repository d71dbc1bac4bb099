/*
 * Shows sponsor logos two per row, either grouped under sponsor level headers or as a single
 * category list, depending on the tocType intent extra. onCreate always shows a loading dialog and
 * starts LoadingShowTask with the tocType and category name. The task pre-fetches every logo and
 * membership-level logo in the background. Its onPostExecute then calls generateView, which reads
 * the now-local logo files and builds the table, and then dismisses the dialog. Each logo opens
 * the exhibitor detail screen on tap, and a sponsor whose logo can't be loaded is shown by name
 * instead.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.SponsorLevel;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

/**
 * This implements the Sponsors screen of the app.
 * 
 */
public class HomeDetailSponsorsActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "HomeDetailSponsors";
	
	/**
	 * Read from the intent in onCreate, defaulting to -1 when absent. generateView and the task
	 * both branch on it.
	 */
	private int tocType;

	/**
	 * Fallback column width in pixels, used when the table has not been measured yet.
	 */
	private static final int iconMaxWidth = 192;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.initialize(savedInstanceState, R.layout.home_sponsors,
				R.string.title_home_sponsors);

		String title = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
		tocType = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.tocType", -1);
		if (StringUtil.isNotEmpty(title))
			titleView.setText(title);

		loadingDialog = this.getNewLoadingDialog();
		loadingDialog.show();
		// The int tocType is boxed into the Object array and unboxed again in doInBackground.
		Object[] localParams = {tocType, thisIntent.getStringExtra("com.solnovik.confpal.c.activity.content")};
		(new LoadingShowTask()).execute(localParams);

	}

	/**
	 * Generates the list of sponsors.
	 */
	private void generateView() {

		TableLayout table = (TableLayout) findViewById(R.id.homeSponsorsView);
		// type 5: sponsors of a single category
		if (tocType == Constants.TOC_TYPE_VENDORS) {
			// A null level tells generateOneSection to load sponsors by the category name from the
			// intent instead of by level id.
			generateOneSection(table, null);
		} else {

			List<SponsorLevel> levels = Configuration.loadSponsorLevels();

			for (int i = 0; i < levels.size(); i++) {

				SponsorLevel level = levels.get(i);

				// add a text view to show the name of the level
				TableRow row = new TableRow(this);
				TextView tv = new TextView(this);
				tv.setTextColor(Color.BLACK);
				// The two leading spaces indent the level name inside its gray header row.
				tv.setText("  " + level.getName());
				tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				row.addView(tv);

				table.addView(row);

				generateOneSection(table, level);

			}
		}

	}

	private void generateOneSection(TableLayout table, SponsorLevel level) 
	{
		List<Exhibitor> sponsors = null;
		if (level == null) {
			String categoryName = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.content");
			sponsors = Configuration.loadSponsorsForCategory(categoryName);
		} else {
			sponsors = Configuration.loadSponsorsForLevelId(level.getId());
		}

		// each row shows two logos side by side
		int htmlColumnWidth = (table.getWidth() - 80) / 2;
		// if the layout has no width yet, fall back to the max icon width
		if (htmlColumnWidth <= 0)
			htmlColumnWidth = iconMaxWidth;


		int resizeWidth = htmlColumnWidth;
		if (dm!= null) {
			// Converts the column width to density-independent units for decoding. With a 320
			// column and density 2.0, logos are decoded at 160.
			resizeWidth = (int)(resizeWidth / dm.density);
		}

		int len = sponsors.size();
		// The row count is the ceiling of half the list size. For 5 sponsors it is 2 + 1 = 3 rows,
		// and the last row holds only sponsor index 4.
		len = (len / 2) + (len % 2);
		for (int i = 0; i < len; i++) {
			float v1Ratio = 0, v2Ratio = 0;

			Exhibitor sponsor1 = sponsors.get(i * 2);

			TableRow row = new TableRow(this);

			LayoutInflater inflater = LayoutInflater
					.from(HomeDetailSponsorsActivity.this);
			View v = inflater.inflate(
					R.layout.home_sponsors_images_line, null);

	        
			ImageView iv1 = (ImageView) v.findViewById(R.id.homeSponsorsImageView1);
			ImageView iv2 = (ImageView) v.findViewById(R.id.homeSponsorsImageView2);

			iv1.getLayoutParams().width = htmlColumnWidth;
			iv2.getLayoutParams().width = htmlColumnWidth;
			
	        Bitmap bm = null;
	        try {
	        	// If the logo path or decode fails, bm stays null and the exception is swallowed.
	        	// The ratio then stays 0 and the name fallback below is used.
	        	String logoPath = DataLoader.sgetImagePathVendor(sponsor1.getLogo());
	            bm = setImageBitmapFromSDCard(iv1, logoPath, resizeWidth, resizeWidth);
	            if (bm.getWidth()>0) {
	            	// Height-to-width ratio, kept so the row height can be derived from the column
	            	// width after both logos are known.
	            	v1Ratio = (float)bm.getHeight()/(float)bm.getWidth();
	            } 
		    } catch (Exception e) {
		    }

			if (bm != null && bm.getHeight()>0) {
				iv1.setOnClickListener(getExhibitorClick(sponsor1));
				iv1.setContentDescription(sponsor1.getDisplayName());
			} else {
				iv1.setVisibility(View.GONE);
				TextView tv = (TextView) v.findViewById(R.id.homeSponsorsTv1);
				tv.setText(sponsor1.getName());
				tv.setVisibility(View.VISIBLE);
				tv.setOnClickListener(getExhibitorClick(sponsor1));
			}

			// Skips the right-hand cell on the last row when the sponsor count is odd. iv2 then
			// keeps its default state and v2Ratio stays 0.
			if (i * 2 + 1 < sponsors.size()) {

				Exhibitor sponsor2 = sponsors.get(i * 2 + 1);
				
	            bm = null;
	            try {
	            	String logoPath = DataLoader.sgetImagePathVendor(sponsor2.getLogo());
	                bm = setImageBitmapFromSDCard(iv2, logoPath, resizeWidth, resizeWidth);
	                if (bm.getWidth()>0) {
	                	v2Ratio = (float)bm.getHeight()/(float)bm.getWidth();
	                } 
			    } catch (Exception e) {
			    } 

				if (bm != null && bm.getHeight()>0) {
					iv2.setOnClickListener(getExhibitorClick(sponsor2));
					iv2.setContentDescription(sponsor2.getDisplayName());
				} else {
					iv2.setVisibility(View.GONE);
					TextView tv = (TextView) v.findViewById(R.id.homeSponsorsTv2);
					tv.setText(sponsor2.getName());
					tv.setVisibility(View.VISIBLE);
					tv.setOnClickListener(getExhibitorClick(sponsor2));
				}
			}

			row.addView(v);
			table.addView(row);
			int columnHeight;
			// The taller of the two aspect ratios sets a shared height so both cells line up.
			// Ratios 0.5 and 0.75 with a 320 width give 240.
			if (v1Ratio > v2Ratio) {
				columnHeight = (int)(htmlColumnWidth * v1Ratio);
			} else {
				columnHeight = (int)(htmlColumnWidth * v2Ratio);
			}
			
			iv1.getLayoutParams().height = columnHeight;
			iv2.getLayoutParams().height = columnHeight;

		}
	}
	
	/**
	 * Handles clicks on one of the icons of a sponsor.
	 */
	private View.OnClickListener getExhibitorClick(final Exhibitor sponsor) {
		// A new listener is made per sponsor, capturing that sponsor for the detail intent.
		return (new View.OnClickListener() {
			public void onClick(View view) {

				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", sponsor);
				intent.setClass(HomeDetailSponsorsActivity.this, ExhibitorDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private class LoadingShowTask extends AsyncTask<Object, Integer, Integer> {
		protected Integer doInBackground(Object... params) {

			// The params order must match the array built in onCreate: the boxed tocType first,
			// then the category name.
			int tocType = (Integer)params[0];
			String categoryName = (String)params[1];
			// type 1: sponsors grouped by level, type 5: sponsors of one category
			if (tocType == Constants.TOC_TYPE_SPONSOR) {
				List<SponsorLevel> levels = Configuration.loadSponsorLevels();
				for (int i = 0; i < levels.size(); i++) {
	
					SponsorLevel level = levels.get(i);
					List<Exhibitor> sponsors = Configuration.loadSponsorsForLevelId(level.getId());
					for (int j = 0; j < sponsors.size(); j++) {
						Exhibitor exhibitor = sponsors.get(j);
						try {
							// Each logo fetch has its own try block, so one failure does not stop
							// the remaining logos. The returned paths are discarded; only the
							// fetch matters here.
							DataLoader.sgetImagePathVendor(exhibitor.getLogo());
						} catch (Exception e) {
						}
						try {
							DataLoader.sgetImagePathVendor(exhibitor.getMembershipLevelLogo());
						} catch (Exception e) {
						}
					}
				}
			}
			else if (tocType == Constants.TOC_TYPE_VENDORS) {
				List<Exhibitor> sponsors = Configuration.loadSponsorsForCategory(categoryName);
				for (int j = 0; j < sponsors.size(); j++) {
					Exhibitor exhibitor = sponsors.get(j);
					try {
						DataLoader.sgetImagePathVendor(exhibitor.getLogo());
					} catch (Exception e) {
					}
					try {
						DataLoader.sgetImagePathVendor(exhibitor.getMembershipLevelLogo());
					} catch (Exception e) {
					}
				}
			}
			// Any tocType other than sponsor or vendors prefetches nothing and still leads to
			// generateView.
			return 0;
		}

		protected void onPostExecute(Integer result) {
			// generateView runs here on the UI thread after all downloads have been attempted.
			HomeDetailSponsorsActivity.this.generateView();
			loadingDialog.dismiss();
		}
	}

}
