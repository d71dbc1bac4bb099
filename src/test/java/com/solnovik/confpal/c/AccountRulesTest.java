/*
 * Checks the refusals and detours the account flows take, using the helpers imported statically
 * from AccountJobsTest. Each test launches the app, drives a screen into a mistake and waits for
 * the dialog that answers it. It then checks that nothing went further: the user stays anonymous
 * with id 0, the screen stays open, or the stub server's request counter did not move.
 */
package com.solnovik.confpal.c;

import static com.solnovik.confpal.c.AccountJobsTest.clickOk;
import static com.solnovik.confpal.c.AccountJobsTest.clickRow;
import static com.solnovik.confpal.c.AccountJobsTest.code;
import static com.solnovik.confpal.c.AccountJobsTest.loginScreen;
import static com.solnovik.confpal.c.AccountJobsTest.settings;
import static com.solnovik.confpal.c.AccountJobsTest.type;
import static com.solnovik.confpal.c.AccountJobsTest.waitForDialog;
import static com.solnovik.confpal.c.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.ChangePasswordActivity;
import com.solnovik.confpal.c.activity.CreateAccountActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.ShakerListActivity;
import com.solnovik.confpal.c.ui.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules, branches and error paths the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/** Login help without a name, an unknown name, an empty password and a wrong one: each is refused, the user stays anonymous. */
	@Test
	public void loginRefusesMistakes() throws Exception {
		final LoginActivity login = loginScreen(AppRun.open(AppRun.launch()));
		// The help link is tapped while the name field is still empty.
		login.findViewById(R.id.forgotPasswordLink).performClick();
		waitForDialog("Please enter your user name (e-mail) first.");
		type(login, R.id.loginName_in, "nobody@example.org");
		// An unknown name is refused once the server answers, and the message echoes the name.
		login.findViewById(R.id.signInBtn).performClick();
		waitForDialog("Unknown login name nobody@example.org");
		type(login, R.id.loginName_in, "erin@example.org");
		login.findViewById(R.id.signInBtn).performClick();
		AppRun.waitFor(() -> login.findViewById(R.id.loginPasswordTR).getVisibility() == View.VISIBLE);
		// The request count taken here shows below that an empty password is refused without a
		// wspassword.do request.
		int asked = StubServer.count("wspassword.do");
		login.findViewById(R.id.signInBtn).performClick();
		waitForDialog("Please enter your password.");
		assertEquals(asked, StubServer.count("wspassword.do"));
		type(login, R.id.loginPassword_in, "erin999");
		login.findViewById(R.id.signInBtn).performClick();
		// A wrong password keeps the user anonymous and the login screen open.
		waitForDialog("Invalid password");
		assertEquals(0, BaseActivity.user.getId());
		assertFalse(login.isFinishing());
	}

	/** A screen that needs a user sends an anonymous one to login, which returns there; carol needs no password. */
	@Test
	public void loginReturnsToTheScreenThatAsked() throws Exception {
		HomeActivity home = AppRun.open(AppRun.launch());
		// Find People Nearby needs a signed-in user, and no one is signed in here.
		clickRow(((PullToRefreshListView) home.findViewById(R.id.homeTocView)).getRefreshableView(), "Find People Nearby");
		// it finishes in onCreate, so Android neither starts nor resumes it
		assertTrue(Robolectric.buildActivity(ShakerListActivity.class, AppRun.nextStarted()).create().get().isFinishing());
		// The login screen is the next intent started.
		LoginActivity login = AppRun.open(AppRun.nextStarted());
		type(login, R.id.loginName_in, "carol@example.org");
		// This account gets no password row, so one tap signs in, and the app then starts the
		// screen that asked instead of Home.
		login.findViewById(R.id.signInBtn).performClick();
		assertEquals(ShakerListActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		assertEquals(103, BaseActivity.user.getId());
	}

	/** Sign-up: an empty name, unequal e-mails or passwords are caught on the screen; a wrong code is refused by the server. */
	@Test
	public void signUpRefusesMistakes() throws Exception {
		LoginActivity login = loginScreen(AppRun.open(AppRun.launch()));
		login.findViewById(R.id.createAccountBtn).performClick();
		CreateAccountActivity create = AppRun.open(AppRun.nextStarted());
		String email = "quinn" + System.nanoTime() + "@example.org";
		// Every field is empty here and the first-name message comes first, so the first name is
		// checked before the other fields.
		create.findViewById(R.id.createAccountDoBtn).performClick();
		waitForDialog("Please enter your first name.");
		type(create, R.id.createAccountFirstName, "Quinn");
		type(create, R.id.createAccountLastName, "Ray");
		type(create, R.id.createAccountEmail1, email);
		// The x prefix makes the repeated address differ from the first only at its start.
		type(create, R.id.createAccountEmail2, "x" + email);
		create.findViewById(R.id.createAccountDoBtn).performClick();
		waitForDialog("The two e-mail addresses do not match.");
		type(create, R.id.createAccountEmail2, email);
		type(create, R.id.createAccountPassword1, "quinn123");
		type(create, R.id.createAccountPassword2, "quinn124");
		create.findViewById(R.id.createAccountDoBtn).performClick();
		waitForDialog("The two passwords do not match.");
		type(create, R.id.createAccountPassword2, "quinn123");
		create.findViewById(R.id.createAccountDoBtn).performClick();
		waitForDialog("A verification code was sent to " + email);
		// Picks a code that surely differs from the real one: 654321 if the real code is 123456,
		// else 123456.
		type(create, R.id.createAccountCode, code(email).equals("123456") ? "654321" : "123456");
		create.findViewById(R.id.createAccountSubmitBtn).performClick();
		waitForDialog("Wrong verification code");
		// A refused code signs no one in.
		assertEquals(0, BaseActivity.user.getId());
	}

	/** Sign-up with an e-mail that has an account already leads to login with that name filled in. */
	@Test
	public void signUpForExistingAccountGoesToLogin() throws Exception {
		LoginActivity login = loginScreen(AppRun.open(AppRun.launch()));
		login.findViewById(R.id.createAccountBtn).performClick();
		CreateAccountActivity create = AppRun.open(AppRun.nextStarted());
		type(create, R.id.createAccountFirstName, "Bob");
		type(create, R.id.createAccountLastName, "Lee");
		type(create, R.id.createAccountEmail1, "bob@example.org");
		type(create, R.id.createAccountEmail2, "bob@example.org");
		type(create, R.id.createAccountPassword1, "bob123");
		type(create, R.id.createAccountPassword2, "bob123");
		// The address is already held, so the server answers with the existing-account message
		// instead of sending a code.
		create.findViewById(R.id.createAccountDoBtn).performClick();
		clickOk(waitForDialog("An account for bob@example.org already exists"));
		// OK on that dialog starts login, with the name field already filled with the address.
		login = AppRun.open(AppRun.nextStarted());
		assertEquals("bob@example.org", text(login, R.id.loginName_in));
	}

	/** Settings, Change Password: an empty or unrepeated new password is caught before anything is sent. */
	@Test
	public void changePasswordRefusesMistakes() throws Exception {
		clickRow((ListView) settings("bob@example.org", "bob123").findViewById(R.id.settingsList), "Change Password");
		ChangePasswordActivity change = AppRun.open(AppRun.nextStarted());
		// The counts of wschangepwd.do before and after both mistakes show that neither reached
		// the server.
		int sent = StubServer.count("wschangepwd.do");
		change.findViewById(R.id.newPasswordSubmit).performClick();
		clickOk(waitForDialog("Please enter a new password."));
		type(change, R.id.newPasswordET, "bob456");
		type(change, R.id.newPasswordET2, "bob465");
		change.findViewById(R.id.newPasswordSubmit).performClick();
		clickOk(waitForDialog("The new passwords do not match."));
		assertEquals(sent, StubServer.count("wschangepwd.do"));
		assertFalse(change.isFinishing());
	}
}
