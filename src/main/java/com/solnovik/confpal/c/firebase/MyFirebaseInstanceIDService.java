/*
 * Keeps the device's push registration token stored in shared preferences under "kPushToken" and
 * reported to the server. A token refresh stores the new token and then calls
 * sendRegistrationToServer with "update". That method posts the user id, conference id, token,
 * action and URL-encoded app keyname through AsyncRunner. Replies come back by reflection: the two
 * callback Method handles are looked up on first use, cached in static fields, and given to the
 * listener together with this instance. A "deleted" reply throws away the instance ID and stores
 * the fresh token that replaces it.
 */
package com.solnovik.confpal.c.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * Created to manage the refreshed Google-Firebase Registration Token
 * 
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
	private	static	String			LOG_PREFIX_CONFPAL	= "MyFirebaseInstanceID";
	/**
	 * Cached reflective handle for sendTokenToServerComplete(Object). It is filled on the first
	 * call to the accessor of the same name and shared by every instance, because it is static.
	 */
	private	static Method			sendTokenToServerCompleteMethod		= null;
	private	static Method			sendTokenToServerFailedMethod		= null;
	
	@Override
	public void onTokenRefresh()
	{
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		
		// Save to App
		BaseActivity.mSP.edit().putString("kPushToken", refreshedToken).apply();
		
		// Save to Server
		sendRegistrationToServer(getApplicationContext(), "update");
	}
	
	public void sendRegistrationToServer(Context context, String type)
	{
		// An "update" is sent only when the current user has a positive id; any other type goes
		// ahead even when no one is logged in. For example, user id 0 with "update" does nothing,
		// while user id 0 with "delete" continues.
		if (BaseActivity.user.getId() >0 || !type.equalsIgnoreCase("update")) {
			String tokenInSP = BaseActivity.mSP.getString("kPushToken", "");
			// With no stored token a delete has nothing to remove, so it returns. Any other action
			// first fetches the current token and saves it, so the preferences and the request
			// carry the same value.
			if (tokenInSP.length() == 0) {
				if (type.equalsIgnoreCase("delete"))
					return;
				
				tokenInSP = FirebaseInstanceId.getInstance().getToken();
				BaseActivity.mSP.edit().putString("kPushToken", tokenInSP).apply();
			}
			
			try {
				// The NoSuchMethodException that either lookup can throw is caught by the outer
				// catch below, which only logs it, so no request is sent.
				ConfpalListenerWithMethod<SimpleResult> lWM = new ConfpalListenerWithMethod<SimpleResult>(this, Constants.JSON_RESPONSE_OBJECT, "message", SimpleResult.class, Constants.TS_ID_NO_NEED, sendTokenToServerCompleteMethod(), sendTokenToServerFailedMethod());
				ConfpalParameters parameters = new ConfpalParameters();
						
				String appKeyname = "";
				// If encoding fails, appKeyname keeps its initial value and the request is still
				// sent.
				try {appKeyname = URLEncoder.encode(ConfForApp.APP_KEYNAME, "UTF-8");}
				catch (UnsupportedEncodingException e) {Log.e(LOG_PREFIX_CONFPAL, "APP Keyname encoding error: " + e.getMessage());e.printStackTrace();}
				
				parameters.add("userid",	BaseActivity.user.getId());
				parameters.add("confid",	BaseActivity.conference.getId());
				parameters.add("token",		tokenInSP);
				parameters.add("action",	type);
				parameters.add("app",		appKeyname);
							
				AsyncRunner.request(Constants.RUNNING_ON_UI, Constants.URL_PREFIX_PUSH_TOKEN, parameters, "POST", lWM);
			}
			catch (Exception e) {Log.e(LOG_PREFIX_CONFPAL, "sendRegistrationToServer exception: " + e.getMessage());}
		}
	}
	
	/**
	 * Resolves sendTokenToServerComplete by its exact name and its single Object parameter, then
	 * caches it. If the callback is renamed or its signature changes, the failure shows up at run
	 * time as NoSuchMethodException, not at compile time.
	 */
	public static Method sendTokenToServerCompleteMethod() throws NoSuchMethodException {
		if (sendTokenToServerCompleteMethod != null)
			return sendTokenToServerCompleteMethod;
		else {
			Class[] cArg = new Class[1];
			cArg[0] = Object.class;
			sendTokenToServerCompleteMethod = MyFirebaseInstanceIDService.class.getDeclaredMethod("sendTokenToServerComplete", cArg);
			return sendTokenToServerCompleteMethod;
		}
	}
	
	/**
	 * Same lazy lookup and caching as above, for the failure callback, whose single parameter must
	 * be ConfpalException.
	 */
	public static Method sendTokenToServerFailedMethod() throws NoSuchMethodException {
		if (sendTokenToServerFailedMethod != null)
			return sendTokenToServerFailedMethod;
		else {
			Class[] cArg = new Class[1];
			cArg[0] = ConfpalException.class;
			sendTokenToServerFailedMethod = MyFirebaseInstanceIDService.class.getDeclaredMethod("sendTokenToServerFailed", cArg);
			return sendTokenToServerFailedMethod;
		}
	}
	
	/**
	 * The response is cast to SimpleResult and handled by its result code. TOKEN_UPDATED needs no
	 * further work, TOKEN_DELETED rotates the local token, and every other code is only logged.
	 */
	public void sendTokenToServerComplete(Object response) {
		SimpleResult result = (SimpleResult)response;
		switch (result.getResult()) {
			case Constants.TOKEN_UPDATED: return;
			case Constants.TOKEN_DELETED:
				try {
					// Deleting the instance ID invalidates its tokens, so the getToken call that
					// follows yields a new token, which is then saved for later requests.
					FirebaseInstanceId.getInstance().deleteInstanceId();
					String newToken = FirebaseInstanceId.getInstance().getToken();
					BaseActivity.mSP.edit().putString("kPushToken", newToken).apply();
				}
				catch (IOException e) {Log.e(LOG_PREFIX_CONFPAL, "deleteInstanceId exception. e:" + e.getMessage());}
				return;
			default: Log.e(LOG_PREFIX_CONFPAL, "error updating token. result:" + result.getMessage());
		}
	}
	/**
	 * A transport failure is only logged. The stored token stays as it is, and nothing is retried
	 * here.
	 */
	public void sendTokenToServerFailed(ConfpalException e) {
		Log.e(LOG_PREFIX_CONFPAL, "sendTokenToServerFailed: " + e.getMessage());
	}
}
