/*
 * Shows the exhibitor menu: fixed entries for all companies, featured exhibitors and favorites,
 * followed by each exhibitor category type as a separator row with its categories below. The
 * BaseModel rows in datas are built once by display and shared with the inner adapter, which reads
 * them by list position. onClickItem reads the same positions to start ExhibitorListActivity with
 * a group constant, category id and title, and logs the choice. Configuration flags decide which
 * fixed entries appear.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorGroupActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ExhibitorGroupActivity";

	/**
	 * Section codes stored in each BaseModel row; both the click handler and the adapter switch on
	 * them, to pick the target group and the icon.
	 */
	public static final int BMSECTION_ALL_COMPANIES = 100;
	public static final int BMSECTION_FAVORITIES_EXHIBITORS = 101;
	public static final int BMSECTION_EXHIBITOR_CATEGORY = 102;
	public static final int BMSECTION_FEATURED_EXHIBITORS = 103;
	
	private List<CategoryType> categoryTypes;
	
	private ListView exhibitorGroupView = null;
	private ExhibitorGroupLVAdapter adapter = null;
	
	/**
	 * Row model shared with the adapter; list positions index into it directly.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and list setup below run only when initialize returns true.
		boolean ret = super.initialize(savedInstanceState, R.layout.exhibitor_group, R.string.title_home);
        if(ret){
        	// Title priority: the string resource, replaced by the exhibitsCalled config value
        	// when set, and replaced in turn by paramTitle when paramForMy is 1.
        	String name = I18nUtil.getStr(this, R.string.txt_Exibitors);
    		String exhibitsCalled = Configuration.findStringConfigByKey("exhibitsCalled");
    		if(exhibitsCalled !=null) {
    			name = exhibitsCalled;
    		}
        	
    		if(paramForMy == 1 && paramTitle != null){
        		name = paramTitle;
        	}

    		titleView.setText(name);
			
			exhibitorGroupView = (ListView) findViewById(R.id.exhibitorGroupView);
			
			AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					onClickItem(position);
				}
			};
			exhibitorGroupView.setOnItemClickListener(mLeftListOnItemClick);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		display();
	}
	
	private void display(){
		// Built only while empty, so on later resumes the rows and adapter from the first build
		// are kept and configuration changes are not reread.
		if(datas.size() == 0){
			// The all-companies row always comes first; its label is the allCompaniesLabel config
			// value as returned.
			String allCompaniesCalled = Configuration.findStringConfigByKey("allCompaniesLabel");
			BaseModel allExhibitor = new BaseModel();
			allExhibitor.setBmSection(BMSECTION_ALL_COMPANIES);
			allExhibitor.setBmText(allCompaniesCalled);
			datas.add(allExhibitor);
			
			if(Configuration.findBoolConfigByKey("featuredExhibitors")){
				BaseModel featuredExhibits = new BaseModel();
				featuredExhibits.setBmSection(BMSECTION_FEATURED_EXHIBITORS);
				featuredExhibits.setBmText(I18nUtil.getStr(this, R.string.txt_FeaturedExhibitors));
				datas.add(featuredExhibits);
			}
			
			// Favorites are left out if either the app-wide flag or the hideExhibitTab config
			// value is set.
			if(!ConfForApp.hideExhibitsTab && !Configuration.findBoolConfigByKey("hideExhibitTab")) {
				BaseModel favoriteExhibits = new BaseModel();
				favoriteExhibits.setBmSection(BMSECTION_FAVORITIES_EXHIBITORS);
				favoriteExhibits.setBmText(I18nUtil.getStr(this, R.string.txt_MyFavorites));
				datas.add(favoriteExhibits);
			}
			
			// Example: two types holding three and one categories add 2 separator rows and 4
			// category rows after the fixed entries.
			categoryTypes = Configuration.loadCategoryTypes(this, 2);
			if(categoryTypes.size() > 0) {
				for(int i=0; i<categoryTypes.size(); i++) {
					datas.add(BaseModel.getSeperator(categoryTypes.get(i).getName()));
					
					List<Category> categories = Configuration.loadCategoriesByType(categoryTypes.get(i).getValue());
					for(int j=0; j<categories.size(); j++) {
						BaseModel category = new BaseModel();
						category.setBmText(categories.get(j).getDname());
						category.setBmSection(BMSECTION_EXHIBITOR_CATEGORY);
						// The category id is read back in onClickItem and sent as the category
						// extra.
						category.setBmId(categories.get(j).getId());
						datas.add(category);
					}
				}
			}
			
			// The adapter is created only after the list is complete, because it takes the row
			// count when it is constructed.
			adapter = new ExhibitorGroupLVAdapter(this, datas);
			exhibitorGroupView.setAdapter(adapter);
		}
	}
	
	private void onClickItem(int position){
		// Title, paramForMy 0 and the row's id are put in the intent for every row, including
		// fixed entries that never had an id set.
		BaseModel data = datas.get(position);
		Intent intent = new Intent();
		intent.putExtra("com.solnovik.confpal.c.activity.title", data.getBmText());
		intent.putExtra("com.solnovik.confpal.c.activity.paramForMy", 0);
		intent.putExtra("com.solnovik.confpal.c.activity.category", data.getBmId());
		
		Class<?> target = ExhibitorListActivity.class;
		
		// Only the four listed sections navigate; a row with any other section returns before
		// logging or starting an activity.
		switch(data.getBmSection()){
		case BMSECTION_ALL_COMPANIES:
			intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_EXHIBITOR_GROUP_ALL);
			break;
		case BMSECTION_FAVORITIES_EXHIBITORS:
			intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_EXHIBITOR_GROUP_FAVORITES);
			break;
			
		case BMSECTION_FEATURED_EXHIBITORS:
			intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_EXHIBITOR_FEATURED);
			break;
		case BMSECTION_EXHIBITOR_CATEGORY:
			intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_EXHIBITOR_GROUP_CATEGORY);
			break;
		default:
			return;
		}
		
		Configuration.logAction("exhibitors", "0", data.getBmText(), getDeviceInfo());
		
		intent.setClass(this, target);
		startActivity(intent);
	}
	
	public class ExhibitorGroupLVAdapter extends MyBaseAdapter {

		public ExhibitorGroupLVAdapter(Context context, List<BaseModel> datas) {
			// The row count is fixed here from datas.size(). Cached views are off, and
			// fillDataToView hides views without restoring them, so each row gets a newly inflated
			// item.
			super(context, datas.size(), "MyT");
			setUseCachedView(false);
		}

		@SuppressLint("InflateParams")
		@Override
		protected View buildView(int position) {
			// The item layout holds both a regular row and a separator text; fillDataToView
			// decides which one is shown.
			View itemView = inflater.inflate(R.layout.listview_item_withpic, null);
			return itemView;
		}

		@Override
		protected void customView(View vSrc, int position) {
		}

		@Override
		protected void fillDataToView(View v, int position) {
			BaseModel data = ExhibitorGroupActivity.this.datas.get(position);
			
			TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
			tv.setText(data.getBmText());
			
			ImageView iv = (ImageView) v.findViewById(R.id.listItemLeftIV);

			// default comes before the separator case, but Java still matches that case by value.
			// Category rows fall to default and lose their icon.
			switch(data.getBmSection()){
			case BMSECTION_ALL_COMPANIES:
				iv.setImageResource(R.drawable.exhibits); 
				break;
			case BMSECTION_FAVORITIES_EXHIBITORS:
				iv.setImageResource(R.drawable.star);
				break;
				
			case BMSECTION_FEATURED_EXHIBITORS:
				iv.setImageResource(R.drawable.trophy);
				break;
				
			default:
				iv.setVisibility(View.GONE);
				break;
				
			// separator row
			case Constants.TYPE_SEPERATOR_BMSECTION:
				// Separator rows hide the regular row and show the separator text on a dark gray
				// background.
				TextView tv1 = (TextView)v.findViewById(R.id.separatorTV);
				tv1.setText(data.getBmText());
				LinearLayout ll = (LinearLayout) v.findViewById(R.id.regularListItemWithPicLL);
				ll.setVisibility(View.GONE);
				tv1.setVisibility(View.VISIBLE);
				
				v.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				break;
			}
		}
	}
}
