/*
 * Runs a two-step sign-up for the current conference. The first button validates names, emails and
 * passwords and posts them to the sign-up URL to request a verification code. The resend button
 * posts the same data with the resend flag set, and the submit button posts email, password and
 * the entered code. Every post goes through createAccountIn, whose reply handling is tied to
 * createAccountCompleted and createAccountFailed through reflected Method objects cached in static
 * fields. The shared isVerifying flag tells createAccountCompleted what a success reply means:
 * either the code was sent, so the form is locked and the submit row shown, or the account now
 * exists, so the user is stored, data is synced and ProfileActivity opens.
 */
package com.solnovik.confpal.c.activity;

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
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.IOException;
import java.lang.reflect.Method;

public class CreateAccountActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "CreateAccountActivity";

	private EditText firstName, lastName, email1, email2, password1, password2, code;
	private Button createAccountButton, createAccountResendButton, createAccountSubmitButton;
	/**
	 * Set before each request and read when its reply arrives: false for send and resend, true for
	 * code submission.
	 */
	private boolean isVerifying = false;
	/**
	 * emailStr is read later by the user-exists dialog to prefill the login screen; passwordStr is
	 * only written in this class.
	 */
	private String emailStr, passwordStr;
	
	/**
	 * Used both as the resend value sent to the server and as the LoginResult result code; as a
	 * result code, 0 triggers the user-exists dialog.
	 */
	private static final int SIGNUP_DENY = 0;
	private static final int SIGNUP_SUCCESS = 1;

	/**
	 * Filled lazily by the static accessors below and shared by all instances, so once a lookup
	 * succeeds later requests reuse it.
	 */
	private static Method createAccountCompletedMethod = null;
	private static Method createAccountFailedMethod = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.create_account_edit, -1);
		
		titleView.setText(I18nUtil.getStr(this, R.string.txt_CreateAnAccount));
		
		firstName = (EditText)findViewById(R.id.createAccountFirstName);
		lastName = (EditText)findViewById(R.id.createAccountLastName);
			
		email1 = (EditText)findViewById(R.id.createAccountEmail1);
		email2 = (EditText)findViewById(R.id.createAccountEmail2);

		password1 = (EditText)findViewById(R.id.createAccountPassword1);
		
		password2 = (EditText)findViewById(R.id.createAccountPassword2);

		code = (EditText)findViewById(R.id.createAccountCode);
		
		createAccountButton = (Button)findViewById(R.id.createAccountDoBtn);
		createAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With isVerifying false, a success reply to this request is treated as code sent
				// rather than as account creation.
				isVerifying = false;
				sendCodeAction(SIGNUP_DENY);
			}
		});
		
		createAccountResendButton = (Button)findViewById(R.id.createAccountResendBtn);
		createAccountResendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVerifying = false;
				// Runs the same validation as the first button, but the request carries resend = 1
				// along with the names.
				sendCodeAction(SIGNUP_SUCCESS);
			}
		});
		
		createAccountSubmitButton = (Button)findViewById(R.id.createAccountSubmitBtn);
		createAccountSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVerifying = true;
				createAccountAction();
			}
		});
	}  
	
	
	/**
	 * Reads the form without validation and always passes resend 0, so a non-empty code makes
	 * createAccountIn send only email, password and code.
	 */
	private void createAccountAction(){
		String firstNameStr = StringUtil.getTextStringTrim(firstName);
		String lastNameStr = StringUtil.getTextStringTrim(lastName);
		String codeStr = StringUtil.getTextStringTrim(code);

		emailStr = StringUtil.getTextStringTrim(email1);
		passwordStr = StringUtil.getTextStringTrim(password1);

		createAccountIn(firstNameStr, lastNameStr, emailStr, passwordStr, codeStr, SIGNUP_DENY);
	}

	private void createAccountIn(String firstName, String lastName, String email, String password, String code, int resend){	
		ConfpalParameters params = new ConfpalParameters();
		
		// The conference id is appended to the sign-up URL prefix.
		String url = Constants.URL_PREFIX_SIGN_UP + conference.getId();

		params.add("email", email);
		params.add("pwd", password);
		// Example: from the submit button with code "1234", resend is 0, so email, pwd and code
		// are sent. From sendCodeAction the code is null, so firstname, lastname and resend are
		// sent instead. An empty code on submit also takes this second branch, with resend 0.
		if(StringUtil.isNotEmpty(code) && resend == SIGNUP_DENY){
			params.add("code", code);
		}else{
			params.add("firstname", firstName);
			params.add("lastname", lastName);
			params.add("resend", resend);
		}

		try{
			// The callback accessors can throw NoSuchMethodException; that and any other setup or
			// request error is only logged, so the user sees no message.
			ConfpalListenerWithMethod<LoginResult> listener = new ConfpalListenerWithMethod<LoginResult>(this, Constants.JSON_RESPONSE_CREATE_ACCOUNT_RESULT, Constants.ROOT_NOT_NEEDED, LoginResult.class, Constants.TS_ID_NO_NEED, createAccountCompletedMethod(), createAccountFailedMethod());
			AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", listener);
		}catch(Exception ex){
			Log.e(LOG_PREFIX_CONFPAL, "createAccount exception: "+ex.getMessage());
		}
	}

	/**
	 * Validation stops at the first failing check and shows its message: empty first name, empty
	 * last name, empty or malformed email, mismatched emails, then empty or mismatched passwords.
	 */
	private void sendCodeAction(int resend){
		String firstNameStr = StringUtil.getTextStringTrim(firstName);
		String lastNameStr = StringUtil.getTextStringTrim(lastName);

		// validate
		if(StringUtil.isEmpty(firstNameStr)){
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_InputFirstName));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		if(StringUtil.isEmpty(lastNameStr)){
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_InputLastName));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		String email1Str = StringUtil.getTextStringTrim(email1);
		String email2Str = StringUtil.getTextStringTrim(email2);
		if(StringUtil.isEmpty(email1Str)){
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_InputEmail));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}else if(!StringUtil.isValidEmail(email1Str)){
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_EnterValidEmail));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}else if(StringUtil.isEmpty(email2Str) || !email1Str.equals(email2Str)){
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_BothEmailsNotSame));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		String password1Str = StringUtil.getTextStringTrim(password1);
		String password2Str = StringUtil.getTextStringTrim(password2);
		// Only password1 is checked for emptiness; an empty password2 then fails the equality
		// test.
		if(StringUtil.isEmpty(password1Str) || !password1Str.equals(password2Str)){
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_BothPassowrdsNotSame));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		emailStr = email1Str;
		// No code is passed at this step, so createAccountIn always takes its names-and-resend
		// branch.
		createAccountIn(firstNameStr, lastNameStr, email1Str, password1Str, null, resend);
	}

	@Override
	protected void registerShakerListener() {
	}
	
	@Override
	protected void removeShakerListener() {
	}
	
	private void startProfileActivity(){
		Intent returnIntent = new Intent();
		returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		returnIntent.setClass(this, ProfileActivity.class);
		startActivity(returnIntent);
		// finish() removes the sign-up screen, so Back does not return to it from the profile.
		finish();
	}

	/**
	 * Looks up createAccountCompleted(Object) once and caches it; the parameter types must match
	 * the method below, or the lookup throws NoSuchMethodException.
	 */
	public static Method createAccountCompletedMethod() throws NoSuchMethodException{
		if(createAccountCompletedMethod != null){
			return createAccountCompletedMethod;
		}
		
		createAccountCompletedMethod = CreateAccountActivity.class.getDeclaredMethod("createAccountCompleted", new Class[] { Object.class });
		
		return createAccountCompletedMethod;
	}
	
	public static Method createAccountFailedMethod() throws NoSuchMethodException{
		if(createAccountFailedMethod != null){
			return createAccountFailedMethod;
		}
		
		createAccountFailedMethod = CreateAccountActivity.class.getDeclaredMethod("createAccountFailed", new Class[] { ConfpalException.class });
		
		return createAccountFailedMethod;
	}
	
	/**
	 * Each branch only prepares baseTips. The closing lines replace the message with the server's
	 * message when it is non-empty, clear the title and show the dialog once. A null result
	 * instead shows the generic failure right away.
	 */
	public void createAccountCompleted(Object obj){
		LoginResult loginResult = (LoginResult)obj;
		if(loginResult == null){
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_SignUpFailed));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}

		// Result 0 means the account already exists; OK opens LoginActivity with the entered email
		// as username and closes this screen.
		if(loginResult.getResult() == SIGNUP_DENY) {
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_UserExists));
			baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					Intent returnIntent = new Intent();
					returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					returnIntent.putExtra("com.solnovik.confpal.c.activity.username", emailStr);
					returnIntent.setClass(CreateAccountActivity.this, LoginActivity.class);
					startActivity(returnIntent);
					CreateAccountActivity.this.finish();
					dialog.dismiss();
				}
			});
		}else if(loginResult.getResult() == SIGNUP_SUCCESS) {
			// Code-sent reply: disables every entered field, hides the first button and shows the
			// submit and resend rows.
			if(!isVerifying){
				firstName.setEnabled(false);
				lastName.setEnabled(false);
				email1.setEnabled(false);
				email2.setEnabled(false);
				password1.setEnabled(false);
				password2.setEnabled(false);
				
				createAccountButton.setVisibility(View.GONE);
				findViewById(R.id.createAccountSubmitLL).setVisibility(View.VISIBLE);
				findViewById(R.id.createAccountResendLL).setVisibility(View.VISIBLE);
			}else{
				// Verified: only a user with a positive id is stored, both through Configuration
				// and in the inherited user field, and written to the username, autoLogin and
				// userId files. Write errors are ignored.
				User wsUser = loginResult.getUser();
				if(wsUser != null && wsUser.getId() > 0){
					Configuration.updateOneUser(wsUser);
					user = wsUser;
					try {
						Utilities.writeLineToFile(this,getResources().getString(R.string.usernameFile), user.getEmail());
						Utilities.writeLineToFile(this,"autoLogin.txt","false" + "#");
						Utilities.writeLineToFile(this,"userId.txt",user.getId() + "");
					} catch (IOException e) {}
				
					// synchronize data
					baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							dialog.dismiss();

							loadingDialog = getNewLoadingDialog();
							loadingDialog.show();
							new SyncDataTask().execute(0);
						}
					});
				}
			}
		}else{
			// Any other result code shows the generic failure message.
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_SignUpFailed));
		}
		if(StringUtil.isNotEmpty(loginResult.getMessage())) {
			baseTips.setMessage(loginResult.getMessage());
		}
		baseTips.setTitle("");
		baseTips.show();
	}
	
	/**
	 * Handles the failure path by logging the exception and showing its localized message under an
	 * error title.
	 */
	public void createAccountFailed(ConfpalException ex){
		Log.e(LOG_PREFIX_CONFPAL, "createAccountFailed: "+ex.getMessage());
		baseTips.setMessage(ex.getLocalizedMessage());
		baseTips.setTitle(R.string.txt_ErrorOccurred);
		baseTips.show();
	}
	
	/**
	 * Loads conference data off the UI thread after verification. doInBackground ignores loader
	 * errors and always returns 0, so onPostExecute always dismisses the loading dialog and opens
	 * ProfileActivity.
	 */
	private class SyncDataTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... delay) {
			try{
				DataLoader.sload(getDeviceInfo(), getEdition());
				}catch(Exception ex){
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			loadingDialog.dismiss();
			if(result >= 0){
				startProfileActivity();
			}
		}
	}
}
