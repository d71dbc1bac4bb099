/*
 * Shows one product's photo, name, HTML description and attachment files, taken from a Product
 * passed as an intent extra. If the image files are not all present, LoadingShowTask fetches the
 * image path in the background and builds the view in onPostExecute; otherwise onCreate builds it
 * at once. generateView fills the fixed views and adds one clickable row per attachment, and a
 * click wraps the attachment in a Presentation for LoadingPdfShowTask. The inherited loadingDialog
 * field is shared by the fetch task and the attachment clicks.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attachment;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class ProductDetailActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ProductDetailActivity";

    private Product product = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.product_detail, -1);
        
        // With no product extra, only the generic title is set and generateView never runs, so
        // productDetailSV is never made visible here.
        product = (Product)thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.product");

        // Set header
		titleView.setText(I18nUtil.getStr(this, R.string.txt_Product));
		if( product != null ) {
			titleView.setText(product.getName());
			
			// If the product's image files are missing, the view is built only after a background
			// fetch, which sets the photo. Otherwise the view is built at once.
			if( !DataLoader.filesAllExist(Configuration.DIR_IMAGE_IN_ROOT, product.getPhoto()) ) {
				
				loadingDialog = getNewLoadingDialog();
				loadingDialog.show();
				new LoadingShowTask().execute(1);
			}
			else {
				String logo = product.getPhoto();

				// A missing photo, or the literal string "null", hides the image view; this check
				// runs only when the image files already exist.
				if( logo == null || logo.equals("null") ) {
					findViewById(R.id.productDetailIV).setVisibility(View.GONE);
				}
				generateView();
			}
			
			// The view is logged on both branches, before the background fetch finishes.
			Configuration.logAction("product view", product.getId()+"", product.getName(), getDeviceInfo());
		}
		
	}
    
    private class LoadingShowTask extends AsyncTask<Integer, Integer, Integer> {
    	
    	@Override
    	protected Integer doInBackground(Integer... params) {

    		// A failed fetch still returns normally, so onPostExecute builds the view either way.
    		try {
    			DataLoader.sgetImagePathProduct(product.getPhoto(), product.getId());
    		} catch (Exception e) {
    			
    		}
    		
    		return params[0];
    	}
    	@Override
    	protected void onPostExecute(Integer result) {
    		    		
    		generateView();
    		
    		// The dialog is closed only after the view is fully built.
    		loadingDialog.dismiss();
    	}
    }
    
    private void generateView() {
    	if( product != null ) {

    		ImageView ivPhoto = (ImageView)findViewById(R.id.productDetailIV);
    		String filePath;
			// The path is looked up again here; any exception leaves the image unset, but the
			// name, description and attachments are still built.
			try {
				filePath = DataLoader.sgetImagePathProduct(product.getPhoto(), product.getId());
				setImageBitmapFromSDCard(ivPhoto, filePath, Constants.PRODUCT_LOGO_WIDTH, Constants.PRODUCT_LOGO_HEIGHT);
			} catch (Exception e) {
			}

    		TextView name = (TextView)findViewById(R.id.productDetailNameTV);
    		name.setText(StringUtil.myTrim(product.getName()));
    		
    		WebView webViewIn = (WebView)findViewById(R.id.productDetailDescWV);
    		loadWebViewContent(webViewIn, product.getDescription());
    		
    		// Attachments
    		List<Attachment> attachments = Configuration.loadAttachmentsForProduct(product.getAttachmentlistId());
    		// The header row and attachment rows are added only when the product has attachments.
    		if( attachments.size() > 0 ) {
        		TableLayout table = (TableLayout)findViewById(R.id.productDetailTL);
        		
        		TableRow rowSlideTitle = new TableRow(this);
        		TextView tvTitle = new TextView(this);
        		TableRow.LayoutParams fullWidthTitle = new TableRow.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        		fullWidthTitle.setMargins(0, 0, 0, 0);
        		tvTitle.setLayoutParams(fullWidthTitle);
        		tvTitle.setPadding(0, 10, 0, 10);
        		tvTitle.setTextColor(Color.BLACK);
        		tvTitle.setText(I18nUtil.getStr(this, R.string.txt_ProductMaterials));
        		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        		tvTitle.setTextSize(15);
        		tvTitle.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
        		
        		rowSlideTitle.addView(tvTitle);
        		table.addView(rowSlideTitle);
        		
        		for( int j=0; j<attachments.size(); j++ ) {
        			final Attachment slide = attachments.get(j);

        			TableRow row = new TableRow(this);
        			
        			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        			View     itemView = inflater.inflate(R.layout.product_detail_slide_line, null);
        			
        			// This is the same productDetailTL as table, so each inflated row is appended
        			// to it directly.
        			View insertPoint = (View)findViewById(R.id.productDetailTL);
        			TextView tvContent = (TextView)itemView.findViewById(R.id.productDetailSlideContentTV);
        			String txt = slide.getFileName();
        			tvContent.setText(txt);
        			
        			itemView.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View v) {
        					
        					// An attachment list id below 1 shows a toast and starts no download.
        					// Otherwise a Presentation is built with zero ids except attachmentId,
        					// which is the attachment's id, and passed with a null second
        					// parameter to LoadingPdfShowTask.
        					if(slide.getAttachmentlistId() < 1) {
        						Toast.makeText(ProductDetailActivity.this, I18nUtil.getStr(ProductDetailActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB), Toast.LENGTH_LONG).show();
        						return;
        					} else {
	    						// The dialog is shown here; LoadingPdfShowTask receives the
	    						// download parameters.
	    						loadingDialog = getNewLoadingDialog();
	    						loadingDialog.show();
            			
	    						Presentation presentation = new Presentation();
	    						presentation.setId(0);
	    						presentation.setSubject(slide.getFileName());
	    						presentation.setAttachmentlistId(0);
	    						presentation.setAttachmentId(slide.getId());
	    						presentation.setSessionId(0);
	    						
	    						Configuration.logAction("product slide download", slide.getAttachmentlistId()+"", slide.getFileName(), getDeviceInfo());

	    						Object[] localParams = new Object[2];
	    						localParams[0] = presentation;
	    						localParams[1] = null;
	    						new LoadingPdfShowTask().execute(localParams);
	    						return;
        					}
    					}
    			});

    			((ViewGroup)insertPoint).addView(itemView);

	        		table.addView(row);
        		} // for
    		} // if
    		
    		// The scroll view is revealed last, so the content appears only after every part is
    		// filled.
    		findViewById(R.id.productDetailSV).setVisibility(View.VISIBLE);
    	} // if
    }
}
