/*
 * Lets the signed-in user edit their business card. onCreate fills editable fields from the
 * inherited user object, and the header Save button copies them back, stores the user locally and
 * posts profile JSON to the server, uploading a new photo in the background if one was picked.
 * Tapping the photo opens an image picker, and onActivityResult sets the shared uri field from the
 * result. Tapping the LinkedIn icon starts an OAuth flow: RequestLinkedInTask gets a request token
 * and opens its authorization page in a web activity, and on return ProcessLinkedInProfile trades
 * the verifier for an access token, fetches the profile and overwrites form fields with its
 * non-empty values. The server's save result comes back through cached reflection handles to
 * updateProfileCompleted or updateProfileFailed.
 */
package com.solnovik.confpal.c.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.constant.LinkedInApiUrls;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.PhoneNumber;
import com.google.code.linkedinapi.schema.PhoneNumbers;
import com.google.code.linkedinapi.schema.PhoneType;
import com.google.code.linkedinapi.schema.Position;
import com.google.code.linkedinapi.schema.Positions;
import com.google.code.linkedinapi.schema.TwitterAccount;
import com.google.code.linkedinapi.schema.TwitterAccounts;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.ws.ProfilePhotoWS;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Uses user, titleView, baseTips and the header button helpers inherited from BaseActivity; when
 * user is null, no fields, listeners or header buttons are set up.
 */
public class BizCardEditActivity extends BaseActivity
{
	public static final String LOG_PREFIX_CONFPAL = "BizCardEditActivity";
	/**
	 * Bound to their views in displayContactInfo and rebound in
	 * ProcessLinkedInProfile.onPostExecute; saveLocalAndServer reads them, so it depends on
	 * displayContactInfo having run.
	 */
	private EditText name, title, company, email1, email2, phone, cellphone, addr, url, linkedIn, twitter, facebook, bio;
	private ImageView ivPhoto;
	/**
	 * Non-null only after a photo was picked or fetched from the profile; saveLocalAndServer
	 * uploads a photo only when this is set.
	 */
	private Uri uri;
	
	// LinkedIn API
	static LinkedInApiClient client;
	/**
	 * Static so the token created by RequestLinkedInTask is still there when
	 * ProcessLinkedInProfile exchanges the verifier for an access token.
	 */
	static LinkedInRequestToken requestToken;
	/**
	 * Passed as the OAuth callback when the request token is requested.
	 */
	public static String callbackUrl = "x-oauthflow-linkedin://callback";
	/**
	 * Appended as the scope query parameter by the static block below.
	 */
	static String scopeParams = "r_basicprofile";
	
	/**
	 * Read from Configuration by initLinkedIn; these stay null if that lookup throws.
	 */
	static String consumerKeyValue = null;
	static String consumerSecretValue = null;
	
	/**
	 * A null oauthService means initialization failed, and the LinkedIn click handler retries
	 * initLinkedIn before giving up.
	 */
	static LinkedInOAuthService oauthService = null;
	static LinkedInApiClientFactory factory = null;
	
	/**
	 * Lazily filled caches for the accessor methods at the end of the class.
	 */
	private static Method updateProfileFailedMethod = null;
	private static Method updateProfileCompletedMethod = null;
	
	// Appends the scope parameter to the library's request token URL via reflection
	static
	{
		try
		{
			// getField finds only public fields, and passing null to set targets the static field;
			// any failure is only logged, so class loading continues with the unmodified URL.
			Field field = LinkedInApiUrls.class.
			getField("LINKED_IN_OAUTH_REQUEST_TOKEN_URL");
			field.setAccessible(true);
			field.set(null, LinkedInApiUrls.LINKED_IN_OAUTH_REQUEST_TOKEN_URL +
					"?scope=" + scopeParams);
		}
		catch(Exception ex)
		{
			Log.e(LOG_PREFIX_CONFPAL, "LinkedInApiUrls error, " + ex, ex);
		}
		
		// Static initializers run in textual order, so the fields declared above, including their
		// null initializers, are already set; had those declarations come after this block, their
		// initializers would reset what initLinkedIn assigns here.
		initLinkedIn();
	}
	
	/**
	 * Reads the key and secret, then builds the OAuth service and the API client factory from
	 * them; on any exception it logs, and fields assigned before the failure keep their values
	 * while the rest stay null.
	 */
	private static void initLinkedIn() 
	{
		try
		{
			consumerKeyValue = Configuration.findStringConfigByKey(
					"linkedinApiKey");
			consumerSecretValue = Configuration.findStringConfigByKey(
					"linkedinSecretKey");
			
			oauthService = LinkedInOAuthServiceFactory.getInstance().
					createLinkedInOAuthService(consumerKeyValue,
							consumerSecretValue);
			factory = LinkedInApiClientFactory.newInstance(
					consumerKeyValue, consumerSecretValue);
		}
		catch(Exception ex)
		{
			Log.e(LOG_PREFIX_CONFPAL, "LinkedInApiUrls error, " + ex, ex);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate( savedInstanceState );
		
		super.initialize( savedInstanceState, R.layout.biz_card_edit , -1);
		
		titleView.setText( I18nUtil.getStr( this, R.string.txt_BusinessCard ) );
		
		// With no user the layout is shown empty and the screen has no Save or Close buttons.
		if( user != null )
		{
			displayContactInfo( user );
			
			this.enableHeaderRightButton( R.drawable.btn_signin, I18nUtil.getStr( this,
					R.string.txt_Save ), new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					saveLocalAndServer();
				}
			} );
			
			this.enableHeaderLeftButton( R.drawable.btn_signin, -1,
					new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					BizCardEditActivity.this.finish();
				}
			} );
			
			headerLeftButton.setText( I18nUtil.getStr( this, R.string.btn_close));
		}
	}
	
	/**
	 * Binds each EditText and fills it from the user with trimmed values, then wires the photo
	 * picker and the LinkedIn import on their image views.
	 */
	private void displayContactInfo( final User user )
	{
		if( user != null )
		{
			name = (EditText) findViewById( R.id.nameCardName );
			name.setText( user.getFirstName() + " " + user.getLastName() );
			
			title = (EditText) findViewById( R.id.nameCardTitle );
			title.setText( StringUtil.myTrim( user.getTitle() ) );
			
			company = (EditText) findViewById( R.id.nameCardCompany );
			company.setText( StringUtil.myTrim( user.getOrganization() ) );
			
			email1 = (EditText) findViewById( R.id.nameCardEmail1 );
			email1.setText( StringUtil.myTrim( user.getEmail1() ) );
			
			email2 = (EditText) findViewById( R.id.nameCardEmail2 );
			email2.setText( StringUtil.myTrim( user.getEmail2() ) );
			
			phone = (EditText) findViewById( R.id.nameCardPhone );
			phone.setText( StringUtil.myTrim( user.getPhone() ) );
			
			cellphone = (EditText) findViewById( R.id.nameCardCellphone );
			cellphone.setText( StringUtil.myTrim( user.getCellphone() ) );
			
			addr = (EditText) findViewById( R.id.nameCardAddress );
			// The address parts are joined into one field; saveLocalAndServer splits it back with
			// getDividedAddress, so the two helpers must agree on the format.
			addr.setText( StringUtil.getFullAddress(
					StringUtil.myTrim( user.getAddrStreet1() ),
					StringUtil.myTrim( user.getAddrStreet2() ),
					user.getAddrCity(),
					user.getAddrState(),
					user.getAddrZip(),
					StringUtil.myTrim( user.getAddrCountry() ) ) );
			
			url = (EditText) findViewById( R.id.nameCardURL );
			url.setText( StringUtil.myTrim( user.getUrl() ) );
			
			linkedIn = (EditText) findViewById( R.id.nameCardLinkedIn );
			linkedIn.setText( StringUtil.myTrim( user.getLinkedin() ) );
			
			twitter = (EditText) findViewById( R.id.nameCardTwitter );
			twitter.setText( StringUtil.myTrim( user.getTwitter() ) );
			
			facebook = (EditText) findViewById( R.id.nameCardFacebook );
			facebook.setText( StringUtil.myTrim( user.getFacebook() ) );
			
			bio = (EditText) findViewById( R.id.nameCardBio );
			// The bio is saved as HTML by saveLocalAndServer, so HTML text is turned into styled
			// spans for editing, while plain text is shown as is.
			if(StringUtil.isHtml( user.getBio() ))
				bio.setText( Html.fromHtml( StringUtil.myTrim( user.getBio() ) ) );
			else
				bio.setText( StringUtil.myTrim( user.getBio() ) );
			bio.setVerticalScrollBarEnabled(true);
			// The movement method lets a long bio scroll inside its field.
			bio.setMovementMethod(new ScrollingMovementMethod());
			
			ivPhoto = (ImageView) findViewById( R.id.nameCardEditPhotoIV );
			// Any failure while loading the stored photo is swallowed, so the card still shows
			// without an image.
			try
			{
				String filePath = DataLoader.sgetImagePathPeople( user );
				
				Bitmap bitmap = setImageBitmapFromSDCard( ivPhoto,filePath,Constants.PROFILE_PHOTO_WIDTH,Constants.PROFILE_PHOTO_HEIGHT);
				// The file path is passed as well so the orientation can be corrected from the
				// file itself.
				bitmap = getCorrectOrientationImage(filePath, bitmap);
				if(ivPhoto != null && bitmap != null)
					ivPhoto.setImageBitmap( bitmap );
			}
			catch(Exception e)
			{}
			
			ivPhoto.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// The chosen picture comes back to onActivityResult under
					// RQ_BIZCARD_USERPHOTO.
					startActivityForResult( Intent.createChooser(intent, 
							I18nUtil.getStr( BizCardEditActivity.this, R.string.txt_chooseAPicture ) ),
							Constants.RQ_BIZCARD_USERPHOTO );
				}
			} );
			
			ImageView ivLinkedIn = (ImageView) findViewById( R.id.nameCardEditLinkedInIV );
			ivLinkedIn.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// If the class-load attempt left oauthService null, initialization is tried
					// once more; a second failure shows a toast and the flow stops.
					if(oauthService == null)
					{
						initLinkedIn();
						
						if(oauthService == null)
						{
							Toast.makeText( BizCardEditActivity.this, I18nUtil.getStr( 
									BizCardEditActivity.this, 
									R.string.txt_NoApiKeySecreteKey ),
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					// Fetching the request token needs the network, so it runs in an AsyncTask
					// rather than on the UI thread.
					new RequestLinkedInTask().execute();
				}
			} );
		}
		
	}
	
	/**
	 * Copies the form into user, starts the photo upload if needed, stores the user locally, then
	 * posts the profile to the server. The local save happens whatever the server later answers.
	 */
	private void saveLocalAndServer()
	{
		String fullAddress = StringUtil.getTextStringTrim( addr );
		// The divided map is read with the keys addrStreet1, addrStreet2, addrCity, addrState,
		// addrZip and addrCountry.
		Map<String, String>  addrMap = StringUtil.getDividedAddress( fullAddress );
		user.setAddrStreet1( addrMap.get( "addrStreet1" ) );
		user.setAddrStreet2( addrMap.get( "addrStreet2" ) );
		user.setAddrCity( addrMap.get( "addrCity" ) );
		user.setAddrState( addrMap.get( "addrState" ) );
		user.setAddrZip( addrMap.get( "addrZip" ) );
		user.setAddrCountry( addrMap.get( "addrCountry" ) );
		
		user.setEmail1( StringUtil.getTextStringTrim( email1 ) );
		user.setEmail2( StringUtil.getTextStringTrim( email2 ) );
		user.setOrganization( StringUtil.getTextStringTrim( company ) );
		user.setTitle( StringUtil.getTextStringTrim( title ) );
		user.setPhone( StringUtil.getTextStringTrim( phone ) );
		user.setCellphone( StringUtil.getTextStringTrim( cellphone ) );
		user.setUrl( StringUtil.getTextStringTrim( url ) );
		user.setLinkedin( StringUtil.getTextStringTrim( linkedIn ) );
		user.setTwitter( StringUtil.getTextStringTrim( twitter ) );
		user.setFacebook( StringUtil.getTextStringTrim( facebook ) );
		// Converting to HTML keeps the bio's styling; displayContactInfo reverses this with
		// Html.fromHtml.
		user.setBio( Html.toHtml( StringUtil.getSpanned(bio) ) );
		
		if( uri != null )
		{
			String filePath = Utilities.getFilePathFromUri( this , uri );

			String photoFile = user.getPhoto();
			if(photoFile != null && photoFile.trim().length() != 0 )
			{
				// The old extension is stripped and .png added, e.g. "jdoe.jpg" becomes
				// "jdoe.png"; a dot at index 0 is kept, so ".jpg" becomes ".jpg.png". With no
				// stored photo the name is first, last and id, e.g. Ann, Lee, 42 gives
				// "AnnLee42.png".
				int lastDotPos = photoFile.lastIndexOf(".");
				if(lastDotPos > 0)
					photoFile = photoFile.substring( 0, lastDotPos );
			}
			else
				photoFile = String.format("%s%s%d",user.getFirstName(), user.getLastName(), user.getId());
			photoFile += ".png";
			user.setPhoto(photoFile);

			// The new name is set on user before updateOneUser, so the local record already points
			// at it; the upload may later replace it with the name the server returns.
			new UploadProfilePhoto().execute( filePath, photoFile );
		}
		
		Configuration.updateOneUser( user );
		
		try
		{
			// The listener reads the "message" part of the response as a SimpleResult and invokes
			// the reflected callbacks for success or failure.
			ConfpalListenerWithMethod<SimpleResult> listener = 
					new ConfpalListenerWithMethod<SimpleResult>(this, 
							Constants.JSON_RESPONSE_OBJECT, 
							"message", 
							SimpleResult.class, 
							Constants.TS_ID_NO_NEED, updateProfileCompletedMethod(), updateProfileFailedMethod() );
			
			String data = getProfileJsonData( user );
			// The URL is the profile prefix plus the user id, followed by "&" and the device info
			// string.
			String url = String.format( Constants.URL_PREFIX_USERPROFILE + user.getId() + "&%s" , getDeviceInfo() );
			
			ConfpalParameters params = new ConfpalParameters();
			params.add( "data", data );
			
			AsyncRunner.request( Constants.RUNNING_ON_UI, url, 
					params, "POST", listener);
		}
		catch( Exception e )
		{
			// Reflection lookups, JSON building or request setup failures are only logged; no
			// dialog is shown.
			Log.e( LOG_PREFIX_CONFPAL, "updateProfile exception: " + e.getMessage() );
		}
	}
	
	/**
	 * A result of zero or more counts as success, and its OK button closes the screen; a null or
	 * negative result shows the failure text and leaves the screen open so the user can try again.
	 */
	private void updateProfileCompleted( Object obj)
	{
		SimpleResult simpleResult = (SimpleResult)obj;
		
		boolean finish = false;
		
		if( simpleResult != null && simpleResult.getResult() >= 0 )
		{
			baseTips.setMessage( I18nUtil.getStr( this, R.string.txt_ProfileSaved ) );
			finish = true;
		}
		else
		{
			baseTips.setMessage( I18nUtil.getStr( this, R.string.txt_ProfileSavedFailed ) );
		}
		
		if( finish )
		{
			baseTips.setPositiveButton( R.string.btn_ok,
					new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					dialog.dismiss();
					
					BizCardEditActivity.this.finish();
				}
			} );
		}
		
		// The title is cleared so only the message shows.
		baseTips.setTitle( "" );
		baseTips.show();
	}
	
	/**
	 * Unlike a negative result in updateProfileCompleted, a transport failure closes the screen
	 * when OK is pressed.
	 */
	private void updateProfileFailed( ConfpalException e)
	{
		baseTips.setMessage( I18nUtil.getStr( BizCardEditActivity.this, 
				R.string.txt_ProfileSavedFailed ) );
		baseTips.setPositiveButton( R.string.btn_ok,
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
				
				BizCardEditActivity.this.finish();
			}
		} );
		baseTips.setTitle( "" );
		baseTips.show();
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if( requestCode == Constants.RQ_BIZCARD_USERPHOTO )
		{
			if( resultCode == RESULT_OK )
			{
				// uri is stored before decoding, so a later save uploads it even if the preview
				// fails.
				uri = data.getData();
				
				try
				{
					String filePath = Utilities.getFilePathFromUri( this, uri );
					
					// A null path means the picked content is not a local file. It is then loaded
					// from the uri and written as first + last + id .png into DIR_PEOPLE_ICON, and
					// once written, uri is replaced with that file so the later upload reads the
					// local copy.
					if(filePath != null)
					{
						// Decoded down to the profile photo size to bound memory.
						Bitmap bitmap = Utilities.decodeSampledBitmapFromFile(this, filePath,Constants.PROFILE_PHOTO_WIDTH,Constants.PROFILE_PHOTO_HEIGHT);
						
						if( ivPhoto != null )
							ivPhoto.setImageBitmap( null );
						
						bitmap = getCorrectOrientationImage(filePath, bitmap);
						if(ivPhoto != null)
							ivPhoto.setImageBitmap( bitmap );
					}
					else
					{
						Bitmap bitmap = Utilities.loadWebImageFromGallery(this, uri,Constants.PROFILE_PHOTO_WIDTH,Constants.PROFILE_PHOTO_HEIGHT);
						
						if( ivPhoto != null )
							ivPhoto.setImageBitmap( bitmap );
						
						if(bitmap != null)
						{
							String imgName = String.format("%s%s%d.png",
									user.getFirstName(),
									user.getLastName(),
									user.getId());
							
							File file = new File(Configuration.DIR_PEOPLE_ICON, imgName);
							// mkdirs creates the people icon folder on first use so the write can
							// succeed.
							file.getParentFile().mkdirs();
							
							OutputStream fOut = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut); // saving the Bitmap to a PNG file
							fOut.flush();
							fOut.close();
							uri = Uri.fromFile(file);
						}
					}
					
				}
				catch(IOException ioex)
				{}
			}
		}
		else if(requestCode == Constants.RQ_BIZCARD_LINKEDIN)
		{
			if(resultCode == RESULT_OK)
			{
				// The result is packed into an array because AsyncTask takes a single varargs
				// type.
				Object[] obj = new Object[3];
				obj[0] = requestCode;
				obj[1] = resultCode;
				obj[2] = data;
				new ProcessLinkedInProfile().execute(obj);
				// Returning here skips the super call below, because ProcessLinkedInProfile
				// forwards the result to super.onActivityResult after it finishes.
				return;
			}
		}
		
		// Other request codes, cancelled picks and cancelled LinkedIn logins go straight to
		// BaseActivity.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Re-encodes the picked image as PNG, copies it under the image folder of the data root, posts
	 * that copy to the server and, on success, stores the server's photo name. It never reports
	 * back to the UI.
	 */
	private class UploadProfilePhoto extends AsyncTask<Object, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Object... params) 
		{
			String filePath = (String)params[0];
			String photoFile = (String)params[1];
			
			final Bitmap.CompressFormat cf = Bitmap.CompressFormat.PNG;
			
			Bitmap bitmap = Utilities.decodeSampledBitmapFromFile(BizCardEditActivity.this, filePath,Constants.PROFILE_PHOTO_WIDTH,Constants.PROFILE_PHOTO_HEIGHT);
			
			try
			{
				bitmap = getCorrectOrientationImage(filePath, bitmap);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(cf, 100, baos);
				// The PNG bytes are wrapped in a stream so copyOneFileToSDCard can write them
				// under DIR_IMAGE_IN_ROOT with the new photo name.
				InputStream is = new ByteArrayInputStream(baos.toByteArray());
				
				String pathPostfix = Configuration.DIR_IMAGE_IN_ROOT + File.separator + photoFile;
				Configuration.copyOneFileToSDCard(is, pathPostfix);
				
				// The posted file is the path under DATA_ROOT_PATH for the same postfix the copy
				// was given.
				String filename = Configuration.DATA_ROOT_PATH + File.separator + pathPostfix;
				String retStr = HttpUtil.httpPostFile( Constants.URL_PREFIX_USERPHOTO_SEND+user.getId(), filename );
				
				if(StringUtil.isNotEmpty( retStr ))
				{
					// Only a successful server reply changes the user's photo name; empty or
					// failed replies leave the local name in place.
					ProfilePhotoWS photoWs = new ProfilePhotoWS(retStr);
					if(photoWs.getResult())
					{
						user.setPhoto( photoWs.getPhotoFile() );
						Configuration.updateUserProfilePhoto( user );
					}
				}
			}
			catch(Exception ex)
			{}
			
			// The result is a constant 0 and there is no onPostExecute, so upload outcomes are not
			// shown to the user.
			return 0;
		}
	}
	
	private class RequestLinkedInTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params) 
		{
			String authUrl = null;
			
			try
			{
				// The token is kept in the static field for the later access-token exchange.
				requestToken = oauthService.getOAuthRequestToken(callbackUrl);
				
				authUrl = requestToken.getAuthorizationUrl();
				
				Log.i(LOG_PREFIX_CONFPAL, "LinkedIn authUrl:" + authUrl);
			}
			catch(Exception ex)
			{
				Log.e(LOG_PREFIX_CONFPAL, "RequestLinkedInTask exception:" + ex.getMessage());
			}
			
			// A null URL means the token request failed and makes onPostExecute show a toast.
			return authUrl;
		}
    	
		@Override
        protected void onPostExecute(String authUrl) 
		{
			if(authUrl != null)
			{
				Intent intent = new Intent();
				// HomeDetailWebActivity loads originalContent, here the authorization URL; its
				// result returns under RQ_BIZCARD_LINKEDIN with the oauth_verifier extra read in
				// ProcessLinkedInProfile.
				intent.putExtra( "com.solnovik.confpal.c.activity.hideFooter", true );
				intent.putExtra( "com.solnovik.confpal.c.activity.webViewWithScrollView",true);
				intent.putExtra( "com.solnovik.confpal.c.activity.title", "Profile" );
				intent.putExtra( "com.solnovik.confpal.c.activity.originalContent", authUrl );
				intent.setClass( BizCardEditActivity.this, HomeDetailWebActivity.class );
				startActivityForResult( intent, Constants.RQ_BIZCARD_LINKEDIN );
			}
			else
			{
				Toast.makeText(BizCardEditActivity.this, I18nUtil.getStr( BizCardEditActivity.this, 
						R.string.txt_LinkedInRequestTokenError ),
						Toast.LENGTH_SHORT).show();
			}
        }
	}
	
	/**
	 * Exchanges the verifier for an access token, fetches the current user's profile and overlays
	 * its values on the form, then forwards the activity result to BaseActivity.
	 */
	private class ProcessLinkedInProfile extends AsyncTask<Object, Integer, Boolean>
	{
		int requestCode;
		int resultCode;
		Intent data;
		Person profile;
		
		@Override
		protected Boolean doInBackground(Object... params)
		{
			// The request code, result code and intent are kept in fields so onPostExecute can
			// pass them to super.onActivityResult.
			requestCode = (Integer)params[0];
			resultCode = (Integer)params[1];
			data = (Intent)params[2];
			profile = null;
			Boolean getProfileSuccessful = false;
			LinkedInAccessToken accessToken;
			
			String oauth_verifier = data.getStringExtra("com.solnovik.confpal.c.util.oauth_verifier");
			data.getStringExtra("com.solnovik.confpal.c.util.oauth_token");
			data.getStringExtra("com.solnovik.confpal.c.util.callbackUrl");
			
			try
			{
				// The exchange needs requestToken from the earlier RequestLinkedInTask on the same
				// oauthService.
				accessToken = oauthService.getOAuthAccessToken(requestToken, oauth_verifier);
				
				client = factory.createLinkedInApiClient(accessToken);
				
				// Only the listed fields are requested; a null profile leaves getProfileSuccessful
				// false.
				profile = client.getProfileForCurrentUser(EnumSet.of(
						ProfileField.FIRST_NAME, 
						ProfileField.LAST_NAME, 
						ProfileField.POSITIONS,
						ProfileField.PHONE_NUMBERS,
						ProfileField.EMAIL_ADDRESS,
						ProfileField.MAIN_ADDRESS,
						ProfileField.PHONE_NUMBERS,
						ProfileField.POSITIONS_TITLE,
						ProfileField.POSITIONS_COMPANY,
						ProfileField.TWITTER_ACCOUNTS,
						ProfileField.SUMMARY,
						ProfileField.PICTURE_URL));
				
				if(profile != null)
					getProfileSuccessful = true;
			}
			catch(Exception ex)
			{
				Log.e(LOG_PREFIX_CONFPAL , "LinkedInAccessToken profile error, " + ex , ex);
			}
			
			return getProfileSuccessful;
		}
		
		@Override
		protected void onPostExecute(Boolean success)
		{
			if(!success)
			{
				Toast.makeText(BizCardEditActivity.this,
						I18nUtil.getStr( BizCardEditActivity.this, 
								R.string.txt_LinkedInAccessTokenError ),
								Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Fields are first reset to the stored user values, so edits typed since the
				// screen opened are replaced before the profile values are applied.
				name = (EditText) findViewById( R.id.nameCardName );
				name.setText( user.getFirstName() + " " + user.getLastName() );
				
				title = (EditText) findViewById( R.id.nameCardTitle );
				title.setText( StringUtil.myTrim( user.getTitle() ) );
				
				company = (EditText) findViewById( R.id.nameCardCompany );
				company.setText( StringUtil.myTrim( user.getOrganization() ) );
				
				email1 = (EditText) findViewById( R.id.nameCardEmail1 );
				email1.setText( StringUtil.myTrim( user.getEmail1() ) );
				
				email2 = (EditText) findViewById( R.id.nameCardEmail2 );
				email2.setText( StringUtil.myTrim( user.getEmail2() ) );
				
				phone = (EditText) findViewById( R.id.nameCardPhone );
				phone.setText( StringUtil.myTrim( user.getPhone() ) );
				
				cellphone = (EditText) findViewById( R.id.nameCardCellphone );
				cellphone.setText( StringUtil.myTrim( user.getCellphone() ) );
				
				addr = (EditText) findViewById( R.id.nameCardAddress );
				addr.setText( StringUtil.getFullAddress(
						StringUtil.myTrim( user.getAddrStreet1() ),
						StringUtil.myTrim( user.getAddrStreet2() ),
						user.getAddrCity(),
						user.getAddrState(),
						user.getAddrZip(),
						StringUtil.myTrim( user.getAddrCountry() ) ) );
				
				url = (EditText) findViewById( R.id.nameCardURL );
				url.setText( StringUtil.myTrim( user.getUrl() ) );
				
				linkedIn = (EditText) findViewById( R.id.nameCardLinkedIn );
				linkedIn.setText( StringUtil.myTrim( user.getLinkedin() ) );
				
				twitter = (EditText) findViewById( R.id.nameCardTwitter );
				twitter.setText( StringUtil.myTrim( user.getTwitter() ) );
				
				facebook = (EditText) findViewById( R.id.nameCardFacebook );
				facebook.setText( StringUtil.myTrim( user.getFacebook() ) );
				
				bio = (EditText) findViewById( R.id.nameCardBio );
				if(StringUtil.isHtml( user.getBio() ))
					bio.setText( Html.fromHtml( StringUtil.myTrim( user.getBio() ) ) );
				else
					bio.setText( StringUtil.myTrim( user.getBio() ) );
				
				if(profile != null)
				{
					// The profile email goes into the second email field, leaving the first
					// unchanged.
					String emailStr = profile.getEmailAddress();
					if(StringUtil.isNotEmpty( emailStr ))
						email2.setText( emailStr );
					
					String address = profile.getMainAddress();
					if(StringUtil.isNotEmpty( address ))
						addr.setText( address );
					
					PhoneNumbers phoneNumbers = profile.getPhoneNumbers();
					if(phoneNumbers != null)
					{
						List<PhoneNumber> phoneNumberList = phoneNumbers.getPhoneNumberList();
						if(phoneNumberList != null && phoneNumberList.size() > 0)
						{
							// Only the first phone number is used: a MOBILE type fills the
							// cellphone field and any other type fills the phone field.
							PhoneNumber pn = phoneNumberList.get(0);
							String phoneStr = pn.getPhoneNumber();
							PhoneType phoneType = pn.getPhoneType();
							if(StringUtil.isNotEmpty(phoneStr))
							{
								if(phoneType == PhoneType.MOBILE)
									cellphone.setText( phoneStr );
								else
									phone.setText( phoneStr );
							}
						}
					}
					
					Positions positions = profile.getPositions();
					if(positions != null)
					{
						List<Position> positionList = positions.getPositionList();
						if(positionList != null && positionList.size() > 0)
						{
							// Only the first position is used; a missing company gives an empty
							// name, so the company field is left as is.
							Position pn = positionList.get(0);
							String titleStr = pn.getTitle();
							String companyName = "";
							if(pn.getCompany() == null)
								companyName = "";
							else
								companyName = pn.getCompany().getName();
							
							if(StringUtil.isNotEmpty( titleStr ))
								title.setText( titleStr );
							if(StringUtil.isNotEmpty( companyName ))
								company.setText( companyName );
						}
					}
					
					TwitterAccounts twitteraccts = profile.getTwitterAccounts();
					if(twitteraccts != null)
					{
						List<TwitterAccount> twitterList = twitteraccts.getTwitterAccountList();
						if(twitterList != null && twitterList.size() > 0)
						{
							TwitterAccount ta = twitterList.get(0);
							String twitterStr = ta.getProviderAccountName();
							if(StringUtil.isNotEmpty(twitterStr))
								twitter.setText( twitterStr );
						}
					}
					
					// The profile picture is fetched only when the user has no photo and the
					// profile gives a valid URL.
					if(StringUtil.isEmpty( user.getPhoto() ) && StringUtil.isAUrl( profile.getPictureUrl() ))
					{
						new GetLinkedInProfilePhoto().execute( profile );
					}
					
					String bioStr = profile.getSummary();
					if(StringUtil.isNotEmpty( bioStr ))
						bio.setText( Html.fromHtml( bioStr ) );
				}
			}
			
			// Runs on both success and failure, after the form has been updated.
			BizCardEditActivity.super.onActivityResult(requestCode, resultCode, data);
		}
 	}

	 /**
	  * Downloads the profile picture, saves it as first, last and id .png in the people icon
	  * folder, and points uri at that file so the next save uploads it.
	  */
	 private class GetLinkedInProfilePhoto extends AsyncTask<Object, Integer, Bitmap>
	 {
		 protected Bitmap doInBackground(Object... params) 
		 {
			 Person profile = (Person)params[0];
			 
			 Bitmap bmp = null;
			 URL photoUrl = null;
			 
			 try 
			 {				 
				 photoUrl = new URL(profile.getPictureUrl());
				 // uri first holds the remote address and is replaced by the local file only after
				 // decoding succeeds; if decoding yields null, uri keeps the remote address.
				 uri = Uri.parse(profile.getPictureUrl());
				 
				 try 
				 {
					 // Two separate connections supply the two streams the helper takes.
					 bmp = Utilities.decodeSampledBitmapFromStream(
							 photoUrl.openConnection().getInputStream(),
							 photoUrl.openConnection().getInputStream(),
							 Constants.PROFILE_PHOTO_WIDTH,Constants.PROFILE_PHOTO_HEIGHT);
					 if (bmp == null)
						 return null;
					 
					 String imgName = String.format("%s%s%d.png",
							user.getFirstName(),
							user.getLastName(),
							user.getId());
					 
					 File file = new File(Configuration.DIR_PEOPLE_ICON, imgName);
					 uri = Uri.fromFile(file);
					 
					 File dir = file.getParentFile();  
			         if (!dir.exists())
			         {
			        	 dir.mkdirs();
			         } 
					 
					 OutputStream fOut = new FileOutputStream(file);
					 bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut); // saving the Bitmap to a PNG file
					 fOut.flush();
					 fOut.close();
					 
				 } 
				 catch (IOException e) 
				 {
					Log.e(BizCardEditActivity.LOG_PREFIX_CONFPAL, 
							"Unable to download LinkedIn photo:" + photoUrl + " exception msg:" + e.getMessage());
			     }
			 } 
			 catch (MalformedURLException e) 
			 {
			 }

			 // Returns null for a malformed URL or a failed decode; if only the file write fails,
			 // the decoded bitmap is still returned and shown.
			 return bmp;
		 }

		 protected void onPostExecute(Bitmap bmp )
		 {
			 // A null bitmap leaves the current photo in place.
			 if(bmp != null)
				 ivPhoto.setImageBitmap(bmp);
		 }
	 }

	// Cached reflection handles for the profile update callbacks
	public static Method updateProfileCompletedMethod()
			throws NoSuchMethodException
	{
		// getDeclaredMethod finds the private callback; the handle is looked up on first use and
		// reused after that.
		if( updateProfileCompletedMethod != null )
			return updateProfileCompletedMethod;

		updateProfileCompletedMethod = BizCardEditActivity.class.getDeclaredMethod(
				"updateProfileCompleted", new Class[] { Object.class } );

		return updateProfileCompletedMethod;
	}

	/**
	 * Same lazy lookup for the failure callback, whose single parameter is a ConfpalException.
	 */
	public static Method updateProfileFailedMethod()
			throws NoSuchMethodException
	{
		if( updateProfileFailedMethod != null )
			return updateProfileFailedMethod;

		updateProfileFailedMethod = BizCardEditActivity.class.getDeclaredMethod(
				"updateProfileFailed", new Class[] { ConfpalException.class } );

		return updateProfileFailedMethod;
	}
}
