/*
 * Lets the signed-in user set a new password and, if the screen was opened with the force-change
 * extra, reloads data and returns home afterwards. submitClick checks the two trimmed entries and
 * posts the new password through AsyncRunner. The server reply comes back by reflection to
 * changePasswordCompleted or changePasswordFailed, whose Method objects are looked up once and
 * cached in static fields. Every message goes through the shared showRightorNot builder. Its OK
 * handler starts SyncDataTask only after passwordChanged was set by a successful reply, and the
 * task then opens HomeActivity and finishes this screen.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.firebase.MyFirebaseInstanceIDService;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.lang.reflect.Method;

public class ChangePasswordActivity extends BaseActivity
{
	public static final String LOG_PREFIX_CONFPAL = "ChangePasswordActivity";
	private AlertDialog.Builder showRightorNot;
	private EditText passwordTxt = null;
	private EditText passwordTxt2 = null;
	private View loginLayout = null;
	private Button submitButton = null;
	private boolean passwordChanged = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.change_password, -1);
		titleView.setText(I18nUtil.getStr(this,R.string.txt_ChangePassword));

		passwordTxt = (EditText) findViewById(R.id.newPasswordET);
		passwordTxt2 = (EditText) findViewById(R.id.newPasswordET2);
		passwordTxt.clearFocus();
		passwordTxt2.clearFocus();

		submitButton = (Button) findViewById(R.id.newPasswordSubmit);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				submitClick();
			}
		});

		// One builder serves every message on this screen, so the OK handler below runs after
		// success, failure and validation messages alike; it acts only once the change succeeded.
		showRightorNot = new AlertDialog.Builder(this);
		showRightorNot.setTitle(null);
		showRightorNot.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Both conditions must hold. A plain visit to this screen just closes the dialog
				// after success, and a failure message never triggers the sync.
				if (passwordChanged && getIntent().getBooleanExtra("com.solnovik.confpal.constants.ForceChangePassword", false))
				{
					// loadingDialog is shown here and dismissed in SyncDataTask.onPostExecute once
					// the background work ends.
					loadingDialog = getNewLoadingDialog();
					loadingDialog.show();

					new SyncDataTask().execute(0);
				}
			}
		});

		// Gives the builder a default text; every later path overwrites the message before calling
		// show.
		showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_ChangePasswordFailed));
	}

	private void submitClick()
	{
		// Both entries are trimmed first, so "  abc " and "abc" count as equal and "abc" is what
		// gets sent.
		String passwordStr = StringUtil.getTextStringTrim(passwordTxt);
		String passwordStr2 = StringUtil.getTextStringTrim(passwordTxt2);

		// Only the first field is tested for emptiness; a filled first field with an empty second
		// one falls through to the mismatch message.
		if (StringUtil.isEmpty(passwordStr))
		{
			showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_InputNewPassword));
			showRightorNot.show();
		}
		else if (!passwordStr.equals(passwordStr2))
		{
			showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_NewPasswordsDontMatch));
			showRightorNot.show();
		}
		else
		{
			try
			{
				ConfpalParameters params = new ConfpalParameters();
				// The reply is parsed as one object under the key "user" into a User, and the
				// result is delivered to the cached completed or failed Method on this activity.
				ConfpalListenerWithMethod<User> listener = new ConfpalListenerWithMethod<User>(this,
						Constants.JSON_RESPONSE_ONE_OBJECT, "user", User.class, Constants.TS_ID_USER,
						changePasswordCompletedMethod(), changePasswordFailedMethod());
				// The user id is formatted into the query, e.g. id 42 gives the prefix followed by
				// "userid=42"; password and conference id travel as POST parameters.
				String url = String.format(Constants.URL_PREFIX_CHANGE_PWD + "userid=%d", user.getId());
				params.add("password", passwordStr);
				params.add("confid", conference.getId());
				AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", listener);
			}
			catch (Exception ex)
			{
				// This also catches a NoSuchMethodException from the reflective lookups; it is
				// only logged, and no dialog is shown.
				Log.e(LOG_PREFIX_CONFPAL, "changePassword exception: " + ex.getMessage());
			}
		}
	}

	@Override
	protected void registerShakerListener()
	{

	}

	@Override
    protected void removeShakerListener()
	{

	}

	/**
	 * Method invoked when the password change has completed.
	 */
	private static Method changePasswordCompletedMethod = null;

	/**
	 * The first call looks up the private method by name with a single Object parameter and stores
	 * it; later calls return the stored value. The name and signature must match
	 * changePasswordCompleted exactly, or NoSuchMethodException is thrown.
	 */
	public static Method changePasswordCompletedMethod() throws NoSuchMethodException
	{
		if (changePasswordCompletedMethod != null)
			return changePasswordCompletedMethod;
		else
		{
			changePasswordCompletedMethod = ChangePasswordActivity.class.getDeclaredMethod("changePasswordCompleted", new Class[] { Object.class});
			return changePasswordCompletedMethod;
		}
	}

	private static Method changePasswordFailedMethod = null;

	/**
	 * Same lazy caching as above, for changePasswordFailed with its single ConfpalException
	 * parameter.
	 */
	public static Method changePasswordFailedMethod() throws NoSuchMethodException
	{
		if (changePasswordFailedMethod != null)
			return changePasswordFailedMethod;
		else
		{
			changePasswordFailedMethod = ChangePasswordActivity.class.getDeclaredMethod("changePasswordFailed", new Class[] { ConfpalException.class });
			return changePasswordFailedMethod;
		}
	}

	/**
	 * change password completed.
	 * 
	 * @param val
	 */
	private void changePasswordCompleted(Object val)
	{
		User u = (User) val;
		if (u == null)
		{
			showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_ChangePasswordFailed));
			showRightorNot.show();
		}
		else
		{
			// An id above zero is treated as a valid user; 0 or a negative id shows the
			// invalid-user message and leaves passwordChanged false.
			if (u.getId() > 0)
			{
				// The returned user is stored and also replaces the in-memory user, so
				// SyncDataTask syncs with this object. Setting passwordChanged makes the OK
				// handler go on to the sync.
				Configuration.updateOneUser(u);
				user = u;
				passwordChanged = true;

				Configuration.logAction("pwd changed", "" + user.getId(), getDeviceInfo());

				showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_ChangePasswordSucceeded));
				showRightorNot.show();
			}
			else
			{
				showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_InvalidUser));
				showRightorNot.show();
			}
		}
	}

	/**
	 * change password failed.
	 */
	private void changePasswordFailed(ConfpalException ex)
	{
		Log.e(LOG_PREFIX_CONFPAL, "changePasswordFailed:" + ex.getMessage());
		showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_ChangePasswordFailed));
		showRightorNot.show();
	}

	/**
	 * Runs the reload after a forced password change off the main thread. The navigation back home
	 * happens in onPostExecute on the main thread.
	 */
	private class SyncDataTask extends AsyncTask<Integer, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(Integer... noUse)
        {
            try
            {
                // The full sload runs only when the appRequireLogin config is true; the four
                // per-user syncs follow in order. An exception skips the remaining calls and is
                // swallowed.
                if(Configuration.findBoolConfigByKey("appRequireLogin"))
                {
                    Log.d(LOG_PREFIX_CONFPAL, "sload called from SyncDataTask");
                    DataLoader.sload(BaseActivity.getDeviceInfo(), getEdition());
                    Log.d(LOG_PREFIX_CONFPAL, "sload finished from SyncDataTask");
                }
                DataLoader.syncFavorites(user.getId());
                DataLoader.syncNotePeople(user.getId());
                DataLoader.syncNoteSession(user.getId());
                DataLoader.syncNoteExhibitor(user.getId());
            }
            catch (Exception ex)
            {

            }
            // The result is 0 whether or not the steps above threw, so the branch in onPostExecute
            // is taken in both cases.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            if(result >= 0)
            {
                loadingDialog.dismiss();
                MyFirebaseInstanceIDService firebaseInstanceIDService = new MyFirebaseInstanceIDService();
                firebaseInstanceIDService.sendRegistrationToServer(getApplicationContext(),"update");
                Intent returnIntent = new Intent();
                // CLEAR_TOP plus finish leaves HomeActivity in place of this screen.
                returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                returnIntent.setClass(ChangePasswordActivity.this, HomeActivity.class);
                startActivity(returnIntent);
                finish();
            }
        }
    }
}
