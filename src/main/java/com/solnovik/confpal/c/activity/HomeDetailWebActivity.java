/*
 * Shows an information page in a WebView, with the source chosen from intent extras. onCreate
 * picks a plain or scroll-wrapped layout, then displayContent sets the title and optionally hides
 * the footer. On the about page it adds a double-tap gesture that opens server settings. It loads
 * either a bundled PDF asset, HTML with local pictures, a remote http(s) page, or the content
 * string itself as Base64-encoded HTML. Back presses step through the WebView's history before
 * leaving the screen.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.Utilities;

import java.io.UnsupportedEncodingException;

/**
 * This implements the information screens.
 * 
 */
public class HomeDetailWebActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "HomeDetailWebActivity";
	
	private WebView webView = null;
	private ProgressBar progressBar;

	/**
	 * Created lazily on the first touch of the about page and reused for later touches.
	 */
	private GestureDetector gs;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

        Intent tmpIntent = getIntent();

        boolean webViewWithScrollView = false;
        if (tmpIntent != null) 
        {
        	webViewWithScrollView = tmpIntent.getBooleanExtra("com.solnovik.confpal.c.activity.webViewWithScrollView", false);
        }
        
        int viewInt = R.layout.webviewinfo;
        // The scroll variant is chosen only when the intent explicitly sets the flag; the default
        // is the plain layout.
        if (webViewWithScrollView) 
        {
        	viewInt = R.layout.webviewinfo_scroll;
        }
        super.initialize(savedInstanceState,
        				 viewInt,
        				 R.string.title_home);

        // Both views are looked up only after initialize has set the chosen layout, which must
        // contain these ids.
        progressBar = (ProgressBar) findViewById(R.id.web_view_bar);
        webView = (WebView) findViewById(R.id.infoWebView);
        displayContent();

	}//end onCreate
	
	private void displayContent() 
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) 
		{
			String content = bundle.getString("com.solnovik.confpal.c.activity.content");
	        	        
			String title = bundle.getString("com.solnovik.confpal.c.activity.title");
			if (title != null) {
				titleView.setText(title);
			}

			boolean hideFooter = bundle.getBoolean("com.solnovik.confpal.c.activity.hideFooter", false);
			if (hideFooter) {
				LinearLayout footer = ((LinearLayout) findViewById(R.id.footer));
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)footer.getLayoutParams();
				// Shrinks the footer to a one-pixel height rather than removing it from the
				// layout.
				param.height = 1;
			}

			boolean about = bundle.getBoolean("com.solnovik.confpal.c.activity.about", false);
			if (about){
				webView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (gs == null) {
							gs = new GestureDetector(
								new GestureDetector.SimpleOnGestureListener() {
									//双击跳转服务器设置
									public boolean onDoubleTap(MotionEvent e) {
										Intent intent = new Intent();
										intent.setClass(HomeDetailWebActivity.this, ServerSettingActivity.class);
										startActivity(intent);
										return true;
									}
								}
							);
						}
						gs.onTouchEvent(event);
			            // Handing the event to the detector while returning false lets the WebView
			            // keep its normal scrolling and click handling.
			            return false;//must return false to continue onclick
					}
				});
			} 
				
			// A missing type extra reads as 0 and falls through to the final branch.
			int type = bundle.getInt("com.solnovik.confpal.c.activity.type");
			// type 3: bundled pdf asset, type 100: about page
			if (type == 3)
			{
				String htmlStr = "file:///android_asset/pdf/"+content+".pdf";
				Utilities.embedWebView(this, webView, htmlStr);
			} 
			else if(type == HomeActivity.EXT_WITH_LOCAL_PIC) {
				boolean isAbout = bundle.getBoolean("com.solnovik.confpal.c.activity.about", false);
				if (isAbout){
					Utilities.embedWebViewWithLocalPicForAbout(this, webView, content, "text/html", "UTF-8");
				}else {
					Utilities.embedWebViewWithLocalPic(this, webView, content, "text/html", "UTF-8");
				}
			} else {
				//If originalContent start with http:// or https://, try to load it as a web page
				String orgContent = bundle.getString("com.solnovik.confpal.c.activity.originalContent");
				// A remote page is loaded only when originalContent starts with an http or https
				// scheme; the content extra is then unused.
				if (orgContent != null && (orgContent.startsWith("http://") || orgContent.startsWith("https://")))
				{
					Utilities.embedWebView(this, webView, orgContent, progressBar);
				} else {
					try {
						byte[] bytes = content.getBytes("UTF-8");
						// The HTML is turned into UTF-8 bytes and Base64-encoded, and the next
						// call labels it "base64", so the text is passed without characters that
						// would need escaping.
						content = Base64.encodeToString(bytes, Base64.DEFAULT);
					} catch (UnsupportedEncodingException e) {
				    }
					Utilities.embedWebView(this, webView, content, "text/html; charset=UTF-8", "base64");
				}
			} 
		}
	}//end displayContent
	
	
	@Override
	public void finish() {
		ViewGroup view = (ViewGroup) getWindow()
				.getDecorView();
		// Clears the window's view tree, including the WebView, before the activity finishes.
		view.removeAllViews();
		super.finish();
	}
	
	public void onBackPressed() {
		 // Steps back through pages visited inside the WebView first, and leaves the screen only
		 // when it has no history.
		 if(webView.canGoBack()){
			 webView.goBack();
		 } else {
			 super.onBackPressed();
		 }
	 }

}//end HomeDetailWebActivity
