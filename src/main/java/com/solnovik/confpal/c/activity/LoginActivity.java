/*
 * Runs the sign-in screen. A user name is posted to the login endpoint, and the server's result
 * code decides the next step: finish signing in, offer a list of matching users, reveal a password
 * row for a second post, or show an error. signInClick builds every request and hands it to
 * AsyncRunner with a listener that calls back logIntoServerCompleted or logIntoServerFailed
 * through cached reflection Method objects; the forgot-password link uses the same pattern. On
 * success the login is written to files, SyncDataTask syncs data, and its onPostExecute opens the
 * screen named by the starting intent's redirect extra. The fields sid, selectedUserId and wsUsers
 * carry state from one server response to the next sign-in call.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.firebase.MyFirebaseInstanceIDService;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.ui.MySpinner;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

// login with username and password
public class LoginActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "LoginActivity";

	private Button signInButton = null;
	private EditText usernameTxt = null;
	private EditText passwordTxt = null;
    private View loginLayout = null;
    
    /**
     * Name of the file that holds the last successful login name; onCreate reads it to prefill the
     * field and each successful login rewrites it.
     */
    private String usernameFilename = ""; 
    
    /**
     * Set when Enter in the username field moves focus to the password field. The password
     * listener clears it on the next Enter and consumes that press, so the same press does not
     * also start a sign-in.
     */
    private boolean enterKeyFromUsername = false;
    /**
     * Username passed in by the starting intent; when non-empty it replaces the name read from
     * file.
     */
    private String inputUsername = null;
    private Button  signOutButton = null;
    
    private TextView loginedTip = null;
    private TextView loginPrompts = null;
    private CheckBox loginAutoLogin = null;
    
    /**
     * Row that holds the password field. Its visibility decides in signInClick whether the
     * password step is sent instead of the username step.
     */
    private View loginPasswordTR = null;
    
    /**
     * Candidate users from a result-2 response, kept in the same order as the adapter entries, so
     * a spinner position indexes straight into this list.
     */
    private List<User> wsUsers = null;
    /**
     * Id picked in the spinner, or -1 for none. signInClick sends it as userid only when it is 0
     * or more, and every login response resets it to -1.
     */
    private int selectedUserId = -1;
    
    /**
     * Holds display names only; the matching ids come from wsUsers by position.
     */
    private ArrayAdapter<String> adapter;
    private MySpinner spinner;
    
    private TextView forgotPasswordTxt = null;
    /**
     * One builder is reused for help responses, the empty-name prompt and help errors.
     */
    private AlertDialog.Builder forgotPasswordAlert;
    private AlertDialog.Builder showRightorNot;
    /**
     * Value from a result-3 response, sent back together with the password on the second step.
     */
    private int sid = 0;
    /**
     * Trimmed name and password from the last signInClick; userName is also forwarded to the
     * forced password change screen.
     */
    private String userName = null;
    private String password = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.login, R.string.btn_signIn);
        
        titleView.setText(I18nUtil.getStr(this, R.string.txt_Login));
        
        usernameTxt = (EditText) findViewById(R.id.loginName_in);
        passwordTxt = (EditText) findViewById(R.id.loginPassword_in);
        
        loginPasswordTR = findViewById(R.id.loginPasswordTR);
        
        usernameTxt.clearFocus();
        passwordTxt.clearFocus();
   
        usernameFilename = getResources().getString(R.string.usernameFile);

        usernameTxt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true only for a first Enter press, so all other keys still reach the
                // EditText.
                boolean handledKeyPress = true;
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                     && (event.getRepeatCount() == 0)) {
                    passwordTxt.requestFocus();
                    enterKeyFromUsername = true;
                } else {
                	handledKeyPress  = false;
                }
                return handledKeyPress;
            }});

        passwordTxt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	boolean handledKeyPress = false;
                // Repeats of a held Enter key are ignored. A first press either clears the flag
                // left by the username field, or hides the keyboard and starts a delayed sign-in.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    && (event.getRepeatCount() == 0)) {
                    if (enterKeyFromUsername)
                        enterKeyFromUsername = false;
                    else {
                    	hiddeIME();
                        // The thread is created here on the UI thread, so its Handler posts
                        // signInClick back to this thread after a wait of about 200 ms.
                        DelayedSignInThread delayedSignIn = new DelayedSignInThread();
        		        delayedSignIn.start();
                    }
                    handledKeyPress = true;
                }
                return handledKeyPress;
            }});
        
        signInButton = (Button) findViewById(R.id.signInBtn);
        this.enableSignInButton(this.signInButton, 
        		R.drawable.btn_signin, 
        		R.string.btn_signIn, 
        		new View.OnClickListener() {
			public void onClick(View view) {
				signInClick();
			}
		});

        String username = null;
        try {

        	// A missing or unreadable file raises IOException, which is ignored, so the field
        	// keeps its current text.
        	username = Utilities.readLineFromFile(this, this.usernameFilename);
   	     	usernameTxt.setText(username); 
        } catch(IOException ex) {
        	
        }
        
        // thisIntent is inherited. A username extra takes precedence over the saved name because
        // it is applied afterwards.
        if(thisIntent != null) {
        	inputUsername = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.username");
        	if(StringUtil.isNotEmpty(inputUsername)) {
        		usernameTxt.setText(inputUsername);
        	}
        }

        forgotPasswordAlert = new AlertDialog.Builder(this);
        forgotPasswordAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        // The help link is shown only when the supportLoginHelp setting is true; otherwise
        // forgotPasswordTxt stays null.
        if(Configuration.findBoolConfigByKey("supportLoginHelp")) {
        	findViewById(R.id.forgotPasswordLL).setVisibility(View.VISIBLE);
	        forgotPasswordTxt = (TextView)findViewById(R.id.forgotPasswordLink);
	        forgotPasswordTxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the field at click time, so edits made after onCreate are sent as the
					// email parameter.
					EditText usernameTV = (EditText) findViewById(R.id.loginName_in);
					String userName = usernameTV.getText().toString();
					if(userName != null && userName.length() != 0) {
						String url = Constants.URL_PREFIX_LOGIN_HELP;
				        ConfpalParameters params = new ConfpalParameters();
				        
				        ConfpalListenerWithMethod<SimpleMessage> listener = null;
				        params.add("confid", conference.getId());
				        params.add("email", userName);
				        // Relative endpoint paths are joined to the server root, and absolute http
				        // or https URLs are used unchanged. signInClick applies the same rule.
				        if (!url.startsWith("https://") && !url.startsWith("http://")) {
				        	url = Constants.get_SERVER_ROOT() + url;
				        }

				        // Looking up the callback Methods can throw NoSuchMethodException. It is
				        // caught and logged here, and then no request is sent.
				        try {
				        	listener =
				        		new ConfpalListenerWithMethod<SimpleMessage>(LoginActivity.this, Constants.JSON_RESPONSE_OBJECT,
				        				"message", SimpleMessage.class, Constants.TS_ID_NO_NEED,
				        				forgotPasswordCompletedMethod(), forgotPasswordFailedMethod());
				        	AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", listener);
				        } catch (Exception e) {
				            Log.e(LOG_PREFIX_CONFPAL, "signInClick exception: " + e.getMessage());
				        }
					}else {
						forgotPasswordAlert.setMessage(I18nUtil.getStr(LoginActivity.this, R.string.txt_EnterUserName));
						forgotPasswordAlert.show();
					}
				}
			});
        }
        
        // A single builder is reused for every login message. Title and message are overwritten
        // before each show, which is why logIntoServerCompleted resets the title that
        // logIntoServerFailed changes.
        showRightorNot = new AlertDialog.Builder(this);

        showRightorNot.setTitle(R.string.loginFailed);
        showRightorNot.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
        });
        showRightorNot.setMessage(R.string.loginFailedDefaultMsg);
        
        loginLayout = (View)findViewById(R.id.loginLayout);
        // Tapping empty space on the layout hides the soft keyboard.
        loginLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 hiddeIME();
			}
        });

        signOutButton = (Button) findViewById(R.id.signOutBtn);
        enableSignInButton(signOutButton, 
        		R.drawable.btn_signin, 
        		R.string.btn_signOut, 
        		new View.OnClickListener() {
			
        	// Runs the inherited logoutClick, then switchStatus(false), which shows the form again
        	// and reloads the local user.
        	public void onClick(View view) {
				 logoutClick();
				 switchStatus(false);
			}
		});
        // Stays hidden until switchStatus shows it for a signed-in user.
        signOutButton.setVisibility(View.GONE);
        
        loginedTip = (TextView)findViewById(R.id.loginedTipTV);
        
        loginPrompts = (TextView)findViewById(R.id.loginPrompts);
        // The configured prompt and instruction texts replace the layout defaults only when they
        // are non-empty.
        String loginPrompt = Configuration.findStringConfigByKey("loginPrompt");
        if(StringUtil.isNotEmpty(loginPrompt)) {
        	loginPrompts.setText(loginPrompt);
        }
        
        String loginInstruction = Configuration.findStringConfigByKey("loginInstruction");
        if(StringUtil.isNotEmpty(loginInstruction)) {
        	TextView loginInstructionTV = (TextView)findViewById(R.id.loginTips);
        	loginInstructionTV.setText(loginInstruction);
        }
        
        // Must run after loginedTip and signOutButton are looked up, because switchStatus writes
        // to both; a user id above 0 shows the signed-in state.
        switchStatus(user.getId() > 0);
        
        loginAutoLogin = (CheckBox) findViewById(R.id.loginAutoLogin);
        
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = (MySpinner) findViewById(R.id.selectUserSpinner);
        // Choosing an entry maps its position into wsUsers and immediately re-sends the username
        // step with that user id. Positions match because case 2 in logIntoServerCompleted fills
        // the adapter from wsUsers in list order.
        spinner.setOnItemSelectedEvenIfUnchangedListener( 
                new AdapterView.OnItemSelectedListener() { 
                    public void onItemSelected(AdapterView<?> parent, 
                            View view, int position, long id) {
                        selectedUserId = wsUsers.get(position).getId();
                        signInClick();
                    } 

                    public void onNothingSelected(AdapterView<?> parent) { } 
             });
		 spinner.setAdapter(adapter);
		 
		 // New User Link
		 if (Configuration.findBoolConfigByKey("supportCreateAccount")) {
			 findViewById(R.id.createAccountLL).setVisibility(View.VISIBLE);
	         Button createAccountButton = (Button) findViewById(R.id.createAccountBtn);
	         createAccountButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens account creation with CLEAR_TOP and finishes this screen, so it is
					// removed from the back stack.
					Intent intent = new Intent();
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    intent.setClass(LoginActivity.this, CreateAccountActivity.class);
				    startActivity(intent);
				    finish();
				}
	         });
		 }
    }

    private static Method logIntoServerCompletedMethod;
    /**
     * Looks up logIntoServerCompleted once, by name with an Object parameter, and caches it for
     * every request. Renaming the callback or changing its parameter type makes getDeclaredMethod
     * throw NoSuchMethodException, which signInClick catches and logs without sending.
     */
    public static Method logIntoServerCompletedMethod() throws NoSuchMethodException {
        if (logIntoServerCompletedMethod != null)
        	return logIntoServerCompletedMethod;

        logIntoServerCompletedMethod =
        	LoginActivity.class.getDeclaredMethod("logIntoServerCompleted",
                new Class[] {Object.class});
        return logIntoServerCompletedMethod;
    }

    /**
     * Success callback for both login steps. The result code picks the branch: 0 with a user id
     * above 0 signs in; 1 and 11 show the server message or a default; 2 offers a user list; 3
     * asks for a password. Anything else, including 0 without a valid user, shows the default
     * failure text, and a null response is reported as no network.
     */
    public void logIntoServerCompleted(Object response) {
        LoginResult loginResult = (LoginResult)response;
        
        User tmpUser = null;
        int changepwd = 0;
        
    	// Resetting the selection here means a picked user id goes out with one request only. The
    	// title is reset because logIntoServerFailed replaces it.
    	selectedUserId = -1;
    	showRightorNot.setTitle(R.string.loginFailed);
    	
        if(loginResult == null) {
        	showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_TIPS_NO_NETWORK));
            showRightorNot.show();
        }else {
        	int result = loginResult.getResult();
            
            switch(result) {
            case 0:
            	User wsUser = loginResult.getUser();
            	// Only a user with a positive id counts. The record is stored through
            	// Configuration, and the ticket and force-change flag are taken from the same
            	// response.
            	if(wsUser != null && wsUser.getId() > 0) {
            		Configuration.updateOneUser(wsUser);
                	tmpUser = wsUser;
                	ticket = loginResult.getTicket();
                	changepwd =  loginResult.getForceChangePwd();
            	}
                
                boolean loginToServer = tmpUser != null && tmpUser.getId() > 0;

                if (loginToServer) {
                	user = tmpUser;
                    
                    // write username to file
                    try {
	                    // Persists the login in separate files: the typed name, the auto-login
	                    // checkbox as "true#" or "false#", the ticket and the user id. An
	                    // IOException skips the remaining writes and the login action log, but
	                    // sign-in still continues.
	                    String username = usernameTxt.getText().toString();
						Utilities.writeLineToFile(this, usernameFilename, username);
						Utilities.writeLineToFile(this, "autoLogin.txt", loginAutoLogin.isChecked() + "#");
						Utilities.writeLineToFile(this,  "ticket.txt", ticket);
						Utilities.writeLineToFile(this,  "userId.txt", "" + user.getId());
						Configuration.logAction("login", "" + user.getId(), getDeviceInfo());
					} catch (IOException e) { }
                    // A force-change flag of 1 opens the password change screen with the entered
                    // name and skips the data sync; this screen is not finished.
                    if(changepwd == 1) {
                    	Intent intent = new Intent(this, ChangePasswordActivity.class);
                        intent.setClass(this, ChangePasswordActivity.class);
                        intent.putExtra("com.solnovik.confpal.constants.ForceChangePassword", true);
                        intent.putExtra("com.solnovik.confpal.constants.UserName", userName);
            			startActivity(intent);
                    }else {
	                    // SyncDataTask.onPostExecute dismisses this dialog, so it must be created
	                    // and shown before the task starts.
	                    loadingDialog = getNewLoadingDialog();
	                	loadingDialog.show();
	                	
	                	//send message token to server
	                    MyFirebaseInstanceIDService firebaseInstanceIDService = new MyFirebaseInstanceIDService();
	                    firebaseInstanceIDService.sendRegistrationToServer(getApplicationContext(), "update");
	                    
	                    new SyncDataTask().execute(0);
                    }
                } else {
                	showRightorNot.setMessage(R.string.loginFailedDefaultMsg);
                    showRightorNot.show();
                }
                break;
            case 11:
            // Results 1 and 11 are handled alike: the server message when it is non-empty,
            // otherwise the invalid-name text.
            case 1:
            	String message = loginResult.getMessage();
            	if(StringUtil.isEmpty(message)) {
            		message = I18nUtil.getStr(this, R.string.txt_InvalidLoginName);
            	}
            	showRightorNot.setMessage(message);
                showRightorNot.show();
                break;
            case 2:
            	// The new list replaces any earlier candidates. The adapter is cleared and
            	// refilled in the same order, and the spinner is opened programmatically so the
            	// user can pick one.
            	wsUsers = loginResult.getUsers();
            	message = loginResult.getMessage();
            	if(StringUtil.isEmpty(message)) {
            		message = I18nUtil.getStr(this, R.string.txt_PleaseIdentifyYourself);
            	}
            	spinner.setPrompt(message);
            	adapter.clear();
            	if(wsUsers != null) {
               	 	for (User tmp : wsUsers) {
               	 		adapter.add (tmp.getName());
               	 	}
                }
				spinner.performClick();
				break;
            case 3:
            	showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_PleaseEnterPassword));
                showRightorNot.show();
                // The returned sid is kept for the password step. Showing the password row
                // switches signInClick to that step, and the name field is disabled while that
                // step is pending.
                sid = loginResult.getSid();
                loginPasswordTR.setVisibility(View.VISIBLE);
                usernameTxt.setEnabled(false);
                break;
            default:
            	showRightorNot.setMessage(R.string.loginFailedDefaultMsg);
                showRightorNot.show();
            }
        }
    }

    private static Method logIntoServerFailedMethod;
    /**
     * Uses the same caching as logIntoServerCompletedMethod, but the callback it finds must take a
     * ConfpalException parameter.
     */
    public static Method logIntoServerFailedMethod() throws NoSuchMethodException {
        if (logIntoServerFailedMethod != null)
        	return logIntoServerFailedMethod;

        logIntoServerFailedMethod =
        	LoginActivity.class.getDeclaredMethod("logIntoServerFailed",
        			new Class[] {ConfpalException.class});
        return logIntoServerFailedMethod;
    }

    /**
     * Failure callback: logs the exception and shows its localized text under the error title.
     * That title stays set until the next logIntoServerCompleted.
     */
    public void logIntoServerFailed(ConfpalException exception) {
        Log.e(LOG_PREFIX_CONFPAL, "logIntoServerFailed: " + exception.getMessage());

        showRightorNot.setTitle(R.string.txt_ErrorOccurred);
        showRightorNot.setMessage(exception.getLocalizedMessage());

        showRightorNot.show();
    }
    
    private static Method forgotPasswordCompletedMethod;
    /**
     * Cached handle to the forgot-password success callback, resolved the same way with an Object
     * parameter.
     */
    public static Method forgotPasswordCompletedMethod() throws NoSuchMethodException {
        if (forgotPasswordCompletedMethod != null)
        	return forgotPasswordCompletedMethod;

        forgotPasswordCompletedMethod =
        	LoginActivity.class.getDeclaredMethod("forgotPasswordCompleted",
                new Class[] {Object.class});
        return forgotPasswordCompletedMethod;
    }

    /**
     * Shows the server's message from the SimpleMessage response in the shared help dialog.
     */
    public void forgotPasswordCompleted(Object response) {
        SimpleMessage simpleMessage = (SimpleMessage)response;
        String message = simpleMessage.getMessage();
        forgotPasswordAlert.setMessage(message);
        forgotPasswordAlert.show();
    }

    private static Method forgotPasswordFailedMethod;
    public static Method forgotPasswordFailedMethod() throws NoSuchMethodException {
        if (forgotPasswordFailedMethod != null)
        	return forgotPasswordFailedMethod;

        forgotPasswordFailedMethod =
        	LoginActivity.class.getDeclaredMethod("forgotPasswordFailed",
        			new Class[] {ConfpalException.class});
        return forgotPasswordFailedMethod;
    }

    /**
     * Sets the error title on the shared builder, and later help dialogs from this builder keep
     * that title.
     */
    public void forgotPasswordFailed(ConfpalException exception) {
        Log.e(LOG_PREFIX_CONFPAL, "forgotPasswordFailed: " + exception.getMessage());

    	forgotPasswordAlert.setTitle(I18nUtil.getStr(this, R.string.txt_ErrorOccurred));
    	forgotPasswordAlert.setMessage(exception.getLocalizedMessage());

        forgotPasswordAlert.show();
    }

    /**
     * Builds one of two POSTs from the current screen state. With the password row hidden it sends
     * the username, plus userid if one was picked; with the row shown it sends sid and the
     * password. An empty name does nothing, and an empty password while the row is shown brings up
     * a prompt. Example: the first call sends the name, a result 3 reveals the row and stores sid,
     * and the next call sends sid plus the password.
     */
    private void signInClick() {
    	
    	userName = StringUtil.getTextStringTrim(usernameTxt);
    	password = StringUtil.getTextStringTrim(passwordTxt);
    	if(StringUtil.isEmpty(userName)) {
    		return;
    	}
    	
    	String pwd = null;
    	// password field is shown
    	if(loginPasswordTR.getVisibility() == View.VISIBLE) {
    		if(StringUtil.isEmpty(password)) {
	    		showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_PleaseEnterPassword));
                showRightorNot.show();
                return;
    		}
    		pwd = password;
    	}
    	
        // A conference id of at least 1 is required. Without it no request is made and the
        // no-network message is shown.
        if (conference != null && conference.getId() >= 1) {
        	String url = null;
        	ConfpalParameters params = new ConfpalParameters();
        	if(pwd != null) {
        		// send password at 2nd step
        		url = Constants.URL_PREFIX_SEND_PASSWORD;
        		params.add("sid", sid);
        		params.add("password", pwd);
        	}else {
        		// send user name first. try to log in
        		url = Constants.URL_PREFIX_LOGIN + "username=" + Uri.encode(userName);
        		params.add("username", userName);
        		if(selectedUserId >= 0) {
            		params.add("userid", selectedUserId);
            	}
        	}

        	ConfpalListenerWithMethod<LoginResult> listener = null;
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
            	url = Constants.get_SERVER_ROOT() + url;
            }

            try {
                // The listener is built with LoginResult as the response type and the two cached
                // Method handles as its success and failure callbacks.
                listener = 
                	new ConfpalListenerWithMethod<LoginResult>(LoginActivity.this, Constants.JSON_RESPONSE_LOGIN_RESULT,
                			Constants.ROOT_NOT_NEEDED, LoginResult.class, Constants.TS_ID_NO_NEED, 
                			logIntoServerCompletedMethod(), logIntoServerFailedMethod());
                AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", listener);
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "signInClick exception: " + e.getMessage());
            }
        }
        else {
        	showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_TIPS_NO_NETWORK));
            showRightorNot.show();
        }
    }

    /**
     * Runs the post-login data sync off the UI thread, then navigates. doInBackground swallows
     * every exception and always returns 0, so onPostExecute always takes the navigation path.
     */
    private class SyncDataTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... noUse) {
			try {
				// A full load through DataLoader.sload happens only when appRequireLogin is set.
				// The per-user syncs need a user with a positive id.
				if (Configuration.findBoolConfigByKey("appRequireLogin")) {
					Log.d("LoginActivity", "sload called from SyncDataTask");
					DataLoader.sload(getDeviceInfo(), getEdition());
					Log.d("LoginActivity", "sload finished from SyncDataTask");
				}
				
				if(user != null && user.getId() > 0) {
					DataLoader.syncFavorites(user.getId());
					DataLoader.syncNotePeople(user.getId());
					DataLoader.syncNoteSession(user.getId());
					DataLoader.syncNoteExhibitor(user.getId());		
				}
			}
			catch (Exception ex) {
			}
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread. It dismisses the dialog shown before execute, then starts the
			// target screen.
			Configuration.resetChatGroupsLastMsgTime();
			
			loadingDialog.dismiss();
			if (result.intValue() >= 0) {
				Intent returnIntent = new Intent();
				returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
            	// The redirect extra from the intent that opened this screen names where to go
            	// after login. Each branch copies the extras its target needs, starts it with
            	// CLEAR_TOP and finishes. An absent or unknown value falls through to
            	// HomeActivity.
            	if(thisIntent != null) {
            		String redirect = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.redirect");
            		if ("attendeeRequireLogin".equals(redirect)) {
            			returnIntent.setClass(LoginActivity.this, AttendeeListActivity.class);
        				startActivity(returnIntent);
        				finish();
        				return;
            		}
            		else if ("redirectShakerLogin".equals(redirect)) {
                		returnIntent.setClass(LoginActivity.this, ShakerListActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}
            		else if ("redirectJustFinishLogin".equals(redirect)) {
            			// This redirect only closes the login screen, which returns to whatever
            			// screen started it.
            			finish();
        				return;
            		}
            		else if ("redirectMeetingLogin".equals(redirect)) {
                		returnIntent.setClass(LoginActivity.this, MyMeetingActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}
            		else if ("redirectJoinGroup".equals(redirect)) {
            			// Group details are forwarded, and the group name is also used as the
            			// title.
            			String groupName = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.group_name");
            			String groupDesc = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.group_desc");
            			int groupId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
            			
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.group", 6); 
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.group_name", groupName);
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.group_desc", groupDesc);
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.member_group", groupId);
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.title", groupName);
                		returnIntent.setClass(LoginActivity.this, AttendeeListActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}
            		else if ("redirectChatList".equals(redirect)) {
	            		returnIntent.setClass(LoginActivity.this, ChatListActivity.class);
	            		startActivity(returnIntent);
	        			finish();
	    				return;
            		}
            		else if ("redirectChatWithAttendee".equals(redirect)) {
            			Attendee attendee = (Attendee)thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.attendee");
						returnIntent.setClass(LoginActivity.this, AttendeeDetailActivity.class);
				        returnIntent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
				        
	            		startActivity(returnIntent);
	        			finish();
	    				return;
            		}
            		else if ("redirectSurvey".equals(redirect)) {
            			int surveyId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.survey_id", 0);
            	        int objectId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.survey_obj_id", 0);
            	        int objectType = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.survey_obj_type", 0);
            	        Boolean noTitlePrefix = thisIntent.getBooleanExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
            	        String surveyTitle = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.survey_title");
            	        // A scorecard keyed by survey, current user and object is built. If a
            	        // matching one is already stored, the stored one is passed instead of the
            	        // fresh one.
            	        Scorecard scorecard = new Scorecard();
            	        scorecard.setSurveyId(surveyId);
            	        scorecard.setUserId(user.getId());
            	        scorecard.setObjectId(objectId);
            	        scorecard.setObjectType(objectType);
            	        
            	        Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
            	        if(scorecardInDb != null) {
            	        	scorecard = scorecardInDb;
            	        }
            	        returnIntent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
            	        returnIntent.putExtra("com.solnovik.confpal.c.activity.title", surveyTitle);
            	        returnIntent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", noTitlePrefix);
            	        returnIntent.setClass(LoginActivity.this, SurveyPageActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}
            		else if ("redirectDownLoadSlidesFromPresentation".equals(redirect)) {
            			Bundle bundle = thisIntent.getExtras();
            			String presenterStr = bundle.getString("com.solnovik.confpal.c.activity.presenterStr");
            			Session session = (Session)bundle.getSerializable("com.solnovik.confpal.c.activity.session");
            			Presentation presentation = (Presentation)bundle.getSerializable("com.solnovik.confpal.c.activity.slide");
            	        
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.slide", presentation);
						returnIntent.putExtra("com.solnovik.confpal.c.activity.session", session);
						returnIntent.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStr);
						returnIntent.setClass(LoginActivity.this, ProgramDetailPresentationWebActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}
            		else if ("redirectDownloadSlidesFromSession".equals(redirect)) {
            			Bundle bundle = thisIntent.getExtras();
            			Session session = (Session)bundle.getSerializable("com.solnovik.confpal.c.activity.program");
            	        returnIntent.putExtra("com.solnovik.confpal.c.activity.program", session);
            	        returnIntent.setClass(LoginActivity.this, ProgramDetailActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}
            		else if("checkInOrRSVP".equals(redirect)) {
            			// The pref bit is added to the attendee's opt-out flags only when it is
            			// not already set, so repeating the action leaves the value unchanged.
            			// Example: flags 5 with pref 256 give 5 & 256 = 0, so the flags become
            			// 261; a second run sees 261 & 256 != 0 and keeps 261.
            			int pref = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.pref_value", 0);
            			Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
            			int directoryOptOut = userAsAttendee.getDirectoryOptout();
            			
            			if((directoryOptOut&pref) == 0) {
            				directoryOptOut+=pref;
            			}
            			int attendeeId = userAsAttendee.getAttendeeId();
            			DataLoader.sSendUserPreference(conference.getId(), attendeeId, user.getId(), directoryOptOut);
            			String alertTitle = "";
            			// The dialog title comes from checkinSettingLabel when pref is 256,
            			// otherwise from rsvpSettingLabel.
            			if(pref == 256) {
            				alertTitle = Configuration.findStringConfigByKey("checkinSettingLabel");
            			}else {
            				alertTitle = Configuration.findStringConfigByKey("rsvpSettingLabel");
            			}
            			
            			AlertDialog.Builder selectTip = new AlertDialog.Builder(LoginActivity.this);
            			selectTip.setTitle(alertTitle);
            			selectTip.setMessage(I18nUtil.getStr(LoginActivity.this, R.string.txt_PrefChangeConfirmed));
            			
            			// The dialog cannot be cancelled, and this branch returns without
            			// finishing, so the screen closes only when OK opens HomeActivity.
            			selectTip.setCancelable(false);
            			selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            				public void onClick(DialogInterface dialog, int which) {
            					dialog.dismiss();
            					Intent returnIntent = new Intent();
            					returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            					returnIntent.setClass(LoginActivity.this, HomeActivity.class);
                        		startActivity(returnIntent);
            	    			finish();
            				}
            	        });
            			
            	        selectTip.show();
        	        	
        				return;
            		}
            		else if ("redirectQRCodeScanner".equals(redirect)) {
            			// The session id defaults to -1 when it is absent, and the current user id
            			// is added for the scanner screen.
            			int sessionId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.session_id", -1);
            			
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.session_id", sessionId);
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
            			returnIntent.setClass(LoginActivity.this, CaptureActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}
            		else if ("redirectExhibitorMeeting".equals(redirect)) {
            			Bundle bundle = thisIntent.getExtras();
            			Exhibitor exhibitor = (Exhibitor)bundle.getSerializable("com.solnovik.confpal.c.activity.exhibitor");
            			
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
            			returnIntent.setClass(LoginActivity.this, MyMeetingActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}
            		else if ("questionBoard".equals(redirect)) {
            			Bundle bundle = thisIntent.getExtras();
            			Session program = (Session)bundle.getSerializable("com.solnovik.confpal.c.activity.program");
            			
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.program", program);
            			returnIntent.setClass(LoginActivity.this, QuestionBoardActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}
            		else if ("noteView".equals(redirect)) {
            			
            			// A missing object id or type defaults to -1, and the signed-in user is
            			// passed as the note author.
            			int objId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.objectId", -1);
    	        		int noteType = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.type", -1);
    	        		int authorId = user.getId();
    	        		String title = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");

    	        		returnIntent.putExtra("com.solnovik.confpal.c.activity.objectId", objId);
    	        		returnIntent.putExtra("com.solnovik.confpal.c.activity.type", noteType);
    	        		returnIntent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", authorId);
    	        		returnIntent.putExtra("com.solnovik.confpal.c.activity.title", title);
    	        		returnIntent.setClass(LoginActivity.this, NoteActivity.class);
    	        		startActivityForResult(returnIntent, Constants.RQ_NOTE_UPDATE);
                    	finish();
    					return;
            		}else if ("attendeeDetail".equals(redirect)) {
            			Bundle bundle = thisIntent.getExtras();
            			Attendee attendee = (Attendee)bundle.getSerializable("com.solnovik.confpal.c.activity.attendee");
            			
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
            			returnIntent.setClass(LoginActivity.this, AttendeeDetailActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}else if ("contactAction".equals(redirect)) {
            			Bundle bundle = thisIntent.getExtras();
            			Attendee attendee = (Attendee)bundle.getSerializable("com.solnovik.confpal.c.activity.attendee");
            			
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
            			returnIntent.setClass(LoginActivity.this, BizCardActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}else if ("programDetail".equals(redirect)) {
            			Bundle bundle = thisIntent.getExtras();
            			Session program = (Session)bundle.getSerializable("com.solnovik.confpal.c.activity.program");
            			
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.program", program);
            			returnIntent.setClass(LoginActivity.this, ProgramDetailActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}else if ("exhibitorDetail".equals(redirect)) {
            			Bundle bundle = thisIntent.getExtras();
            			Exhibitor exhibitor = (Exhibitor)bundle.getSerializable("com.solnovik.confpal.c.activity.exhibitor");
            			
            			returnIntent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
            			returnIntent.setClass(LoginActivity.this, ExhibitorDetailActivity.class);
                		startActivity(returnIntent);
            			finish();
        				return;
            		}
            	}

				returnIntent.setClass(LoginActivity.this, HomeActivity.class);
				startActivity(returnIntent);
				finish();
				return;
			}
		}
    }

    /**
     * Toggles between the input form and the signed-in tip with its sign-out button.
     */
    private void switchStatus(boolean logined) {
    	
    	if(logined) {
    		findViewById(R.id.loginUserPwdView).setVisibility(View.GONE);
    		// The tip shows the last name, then the first name, then a fixed English suffix.
    		loginedTip.setText(user.getLastName() + " " + user.getFirstName() + " has logged in");
    		loginedTip.setVisibility(View.VISIBLE);
    		signOutButton.setVisibility(View.VISIBLE);
    	}else {
    		// Clearing the password means it is not left in the form after sign-out.
    		passwordTxt.setText("");
    		findViewById(R.id.loginUserPwdView).setVisibility(View.VISIBLE);
    		
    		// getLocalUser is inherited; its result replaces the current user field.
    		user = getLocalUser();
    		
    		loginedTip.setText("");
    		loginedTip.setVisibility(View.GONE);
    		signOutButton.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Focus is moved to the layout first. The keyboard is then hidden using the window token of
     * whatever view now has focus, and a null token is passed when no view is focused.
     */
    private void hiddeIME() {
    	loginLayout.requestFocus();
    	InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hidden the softKeyboard
        View focusedView = getCurrentFocus();
        IBinder token = null;
        if(focusedView != null) {
        	 token = focusedView.getWindowToken();
        }
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * Sets the label only for a positive resource id, makes the button visible and attaches the
     * listener. The same button is returned for chaining.
     */
    public Button enableSignInButton(Button signInButton, int bgRsrcId, int txtRsrcId, View.OnClickListener listener) {
    	if (txtRsrcId > 0)
        	signInButton.setText(txtRsrcId);
        
        signInButton.setVisibility(TextView.VISIBLE);
        signInButton.setOnClickListener(listener);
        
        return signInButton;
	}
    
    /**
     * Left empty, so base-class calls register no shaker listener on this screen.
     */
    @Override
    protected void registerShakerListener() { }

    /**
     * Left empty, matching registerShakerListener, so there is nothing to remove.
     */
    @Override
    protected void removeShakerListener() { }
    
    // waits briefly on a background thread, then runs signInClick on the UI thread
    class DelayedSignInThread extends Thread{
	    /**
	     * Wait in milliseconds before each posted sign-in.
	     */
	    private final static int intervals = 200;    
	    /**
	     * Created along with the thread object, so it binds to the creating thread's Looper; since
	     * the thread is built in the key listener, posts run on the UI thread.
	     */
	    private Handler handler = new Handler();
	    /**
	     * stop starts true and nothing shown sets it to false, so run makes one pass: one wait
	     * followed by one posted sign-in.
	     */
	    private boolean running = false, stop = true, pause = false;

	    @Override    
	    public void run(){
	    	running = true;
	        do{
	            // Waits up to intervals ms, or indefinitely while paused, until doResume or doStop
	            // calls notifyAll. An interrupt only ends the wait early.
	            synchronized(this){
	                try {
	                    if (pause)
	                        wait();
	                    else
	                        wait(intervals);
	                } catch (InterruptedException e) {}
	            }

	            // The post happens after every wait, including one cut short by doStop, so a
	            // stopped thread still posts one last sign-in.
	            handler.post(new Runnable() {
	                public void run() {
	        	    	signInClick();
	                }
	            });
	        }while (!stop);
	        
	        // Cleared only after the loop exits, so isRunning stays true through the final post.
	        running = false;
	    }
	    public boolean isRunning(){
	        return running;
	    }
	    /**
	     * Sets stop and wakes a waiting run so the loop can exit after its current pass.
	     */
	    public void doStop(){
	        stop = true;
	        synchronized(this){
	            notifyAll();
	        }
	    }
	    public void doPause(){
	        // Takes effect at the next wait; a wait already in progress with a timeout is not
	        // extended.
	        pause = true;
	    }
	    public void doResume(){
	        // Clears pause and wakes a run that is waiting without a timeout.
	        pause = false;
	        synchronized(this){
	            notifyAll();
	        }
	    }
	}
}
