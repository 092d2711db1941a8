package com.bralanix.browse;

import static com.bralanix.TestServer.PARENT;
import static com.bralanix.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.bralanix.R;
import com.bralanix.TestServer;
import com.bralanix.activity.TabActivity;
import com.bralanix.activity.ViewListDetailActivity;
import com.bralanix.utilities.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared steps of the browsing tests: the app's start, following screens, reading views. */
final class Browse {

	static final String EMPTY = "empty@example.com";

	private Browse() {
	}

	/** The user's stored login, then the app's start: the splash opens Home. */
	static TabActivity home(String email) {
		TestServer.loggedInAs(email);
		return start();
	}

	static TabActivity start() {
		return launch().get();
	}

	/** The app's start: the splash, then the screen it opens (Home when logged in). */
	@SuppressWarnings("unchecked")
	static ActivityController<TabActivity> launch() {
		return (ActivityController<TabActivity>) open(TestServer.splash());
	}

	static Activity follow(Activity from) {
		return open(from).get();
	}

	/**
	 * Opens the screen the activity started last. As on a device, the screen's first frame (where
	 * its menu is made) comes before a server answer: its background tasks wait until then.
	 */
	private static ActivityController<? extends Activity> open(Activity from) {
		Intent next = TestServer.next(from);
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			ActivityController<? extends Activity> screen = TestServer.start(next);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return screen;
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
			held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		}
	}

	/** Home with the first page of the sandbox shown. */
	static TabActivity sandbox() {
		TabActivity tabs = home(PARENT);
		waitUntil("the sandbox", () -> withText(tabs.findViewById(R.id.linearLayoutMain), "Early Math") != null
				&& tabs.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);
		return tabs;
	}

	/** Opens the details screen a tap started and waits for its video. */
	static ViewListDetailActivity details(Activity from) {
		ViewListDetailActivity details = (ViewListDetailActivity) follow(from);
		loaded(details);
		return details;
	}

	static void loaded(ViewListDetailActivity details) {
		waitUntil("the details", () -> details.findViewById(R.id.favorite).isEnabled()
				&& details.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);
	}

	/** The row the list shows for position i (made by its adapter, with its listeners). */
	static View row(AbsListView list, int i) {
		waitUntil("the list laid out", () -> list.getChildCount() > 0);
		return list.getAdapter().getView(i, null, list);
	}

	/** Scrolls the list down as a finger would, until its last item shows. */
	static void scrollToEnd(AbsListView list) {
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The shown texts under root, in order. */
	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, TextView.class, out, null);
		return out;
	}

	/** The first shown view of the type under root, or null. */
	static <T extends View> T find(View root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		collect(root, type, null, out);
		return out.isEmpty() ? null : out.get(0);
	}

	/** The first shown text view under root with this text, or null. */
	static TextView withText(View root, String text) {
		List<TextView> out = new ArrayList<TextView>();
		collect(root, TextView.class, null, out);
		for (TextView view : out) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		return null;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<String> texts, List<T> views) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (type.isInstance(view)) {
			if (views != null) {
				views.add(type.cast(view));
			}
			if (texts != null && view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, texts, views);
			}
		}
	}

	/** As follow, with the screen's controller (to pause, resume or rotate it). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> followed(Activity from) {
		return (ActivityController<T>) open(from);
	}

	/** Runs the step, takes the network away as the tasks it starts go out, and waits for the alert. */
	static void dropNetworkDuring(Runnable step) {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		step.run();
		ShadowPausedAsyncTask.overrideExecutor(null);
		TestServer.offline();
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		waitUntil("the alert", () -> TestServer.alert() != null);
	}

	/**
	 * The session ends elsewhere and a refresh on Home meets it: the alert's OK logs out and Home closes,
	 * as the new task does; then a new account signs up from Login and its Home opens.
	 */
	static TabActivity signUpAfterARefreshMeetsAnExpiredSession(ActivityController<TabActivity> home) {
		waitUntil("the menu", () -> Cache.menu != null);
		TestServer.get().reset();
		home.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, Cache.menu.findItem(R.id.action_refresh));
		waitUntil("the alert", () -> TestServer.alert() != null);
		assertEquals(home.get().getString(R.string.session_expired), TestServer.alertMessage());
		TestServer.pressAlertOk();
		home.pause().stop().destroy();
		Activity login = follow(home.get());
		login.findViewById(R.id.signup).performClick();
		Activity signUp = follow(login);
		((EditText) signUp.findViewById(R.id.signUpName)).setText("Robin Newcomer");
		((EditText) signUp.findViewById(R.id.signUpEmail)).setText("robin.newcomer@example.org");
		((EditText) signUp.findViewById(R.id.signUpPassword)).setText("kites4ever");
		((EditText) signUp.findViewById(R.id.signUpRetypePassword)).setText("kites4ever");
		signUp.findViewById(R.id.signup).performClick();
		waitUntil("Home", () -> shadowOf(signUp).peekNextStartedActivity() != null);
		return (TabActivity) follow(signUp);
	}
}
