/*
 * Runs the app under Robolectric as a user would. launch resets the static session in BaseActivity
 * and starts the splash screen, nextStarted takes the intent of each screen the app starts next,
 * and open builds that screen through its lifecycle. Everything that waits goes through waitFor,
 * which alternates main-looper idle passes with short sleeps so that both posted UI work and
 * background threads move on. The other methods read texts from views and lists, sign in, fill
 * search bars and register fake apps with the package manager.
 */
package com.solnovik.confpal.c;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as a user does: the launcher against the stub server, then the screens it starts. */
public final class AppRun {

	/** Lets the main looper and the app's background threads work until cond holds, for up to 60 s. */
	public static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
		// The deadline is 60000 ms from now. The condition is checked after each idle pass and
		// before the deadline, so a condition that is already true returns after one pass; that is
		// how waitFor(() -> true) runs the looper once.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The 50 ms sleep gives background threads time to post their results.
			Thread.sleep(50);
		}
	}

	/** The next activity the app starts, waited for. */
	public static Intent nextStarted() throws InterruptedException {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity hands out and removes each started intent once, so each call
		// returns the next one.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the screen an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must name one explicitly;
		// setup takes the activity through create, start and resume.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app from its launcher against the stub server and returns the intent of the screen it switches to. */
	public static Intent launch() throws Exception {
		StubServer.start();
		// an earlier run's background work ends first, then a new process holds nothing from it
		waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// Clears the static conference, user and ticket that a previous test left.
		BaseActivity.conference = null;
		BaseActivity.user = null;
		BaseActivity.ticket = "";
		// Drains intents still queued from earlier, so the nextStarted below returns the one the
		// splash starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		Robolectric.buildActivity(SplashActivity.class).setup();
		return nextStarted();
	}

	/** Signs in on the login screen as a user types it: the name, then the password when the server asks for one. */
	public static LoginActivity login(String name, String password) throws Exception {
		// Builds its own login screen instead of one the app started, with remember me off.
		return signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, password, false);
	}

	/** Signs in on a login screen the app opened, with "remember me" ticked or not. */
	public static LoginActivity signIn(final LoginActivity login, String name, String password, boolean remember) throws Exception {
		((CheckBox) login.findViewById(R.id.loginAutoLogin)).setChecked(remember);
		((EditText) login.findViewById(R.id.loginName_in)).setText(name);
		login.findViewById(R.id.signInBtn).performClick();
		// A null password skips the password step, for names the server lets in by name alone.
		if (password != null) {
			waitFor(() -> login.findViewById(R.id.loginPasswordTR).getVisibility() == View.VISIBLE);
			((EditText) login.findViewById(R.id.loginPassword_in)).setText(password);
			login.findViewById(R.id.signInBtn).performClick();
		}
		// Done when a user with an id above 0 is set and the login screen is finishing.
		waitFor(() -> BaseActivity.user != null && BaseActivity.user.getId() > 0 && login.isFinishing());
		return login;
	}

	/** The text a screen shows in one of its views. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The names in a list of Home-style rows. */
	public static List<String> texts(ListView rows) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built afresh and must hold a homeNameTV.
			out.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.homeNameTV)).getText().toString());
		}
		return out;
	}

	/** Every text in a view and the views it holds, in order. */
	public static List<String> allTexts(View v) {
		List<String> out = new ArrayList<String>();
		// Any TextView subclass, such as a button or an edit field, counts as text; other views
		// add nothing.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(allTexts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Types text in the search bar that heads a list screen's table, and taps its button. */
	public static void search(Activity list, int tableId, String text) {
		// The bar is the first child of the table's first row; its child 0 is the text field and
		// child 1 the button.
		ViewGroup bar = (ViewGroup) ((ViewGroup) ((TableLayout) list.findViewById(tableId)).getChildAt(0)).getChildAt(0);
		((EditText) bar.getChildAt(0)).setText(text);
		bar.getChildAt(1).performClick();
	}

	/** Puts an app with one activity for the action on the device. */
	public static void install(String pkg, String action, String scheme) {
		// The component is pkg plus .Main. Its filter always has the default category, the
		// launcher category for ACTION_MAIN, and either the given data scheme or, for ACTION_SEND
		// without a scheme, the type text/plain.
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(action);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		if (Intent.ACTION_MAIN.equals(action))
			f.addCategory(Intent.CATEGORY_LAUNCHER);
		if (scheme != null)
			f.addDataScheme(scheme);
		else if (Intent.ACTION_SEND.equals(action))
			try {
				f.addDataType("text/plain");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				// text/plain is well formed, so this branch only satisfies the checked exception.
				throw new RuntimeException(e);
			}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, f);
	}
}
