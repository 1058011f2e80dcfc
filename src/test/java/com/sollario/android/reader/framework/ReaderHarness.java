package com.sollario.android.reader.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.core.PS_Application;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: serves the sample catalogue (stubs.ContentServer) and starts the app as the launcher
 * does. Robolectric's TabHost starts no tab activity, so this hosts the current tab: it builds the
 * tab's activity with the tab host as its parent, and pauses and resumes tabs as they switch.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderHarness {

	protected PS_Application application;
	protected PS_TabHostActivity host;
	private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
	private ActivityController<? extends Activity> current;

	static {
		// Under native graphics BitmapFactory.decodeFile (the titles tab's background tile) makes
		// Robolectric read FileDescriptor's private fields, which Java 17 keeps closed unless
		// java.io is opened (the fixed argLine does not open it): open it here.
		try {
			Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			unsafeField.setAccessible(true);
			sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
			Field lookupField = MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
			MethodHandles.Lookup lookup = (MethodHandles.Lookup) unsafe.getObject(unsafe.staticFieldBase(lookupField), unsafe.staticFieldOffset(lookupField));
			lookup.findVirtual(Module.class, "implAddOpens", MethodType.methodType(void.class, String.class)).invoke(Object.class.getModule(), "java.io");
		} catch (Throwable e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Serves the catalogue. Started in the test, not before the class, so that it takes the TLS provider the app meets. */
	@Before
	public void serve() throws Exception {
		stubs.ContentServer.start();
	}

	@AfterClass
	public static void stopServing() {
		stubs.ContentServer.stop();
	}

	/** Starts PS_TabHostActivity, waits until its loading ends and hosts its current tab. */
	protected <T extends Activity> T startApp() {
		application = (PS_Application) RuntimeEnvironment.getApplication();
		host = Robolectric.buildActivity(PS_TabHostActivity.class).setup().get();
		host.getTabHost().setOnTabChangedListener(this::showTab);
		TextView status = host.findViewById(R.id.tab_host_status);
		String loading = host.getString(R.string.str_loading);
		waitFor(() -> status.getVisibility() == View.GONE || !loading.equals(status.getText().toString()));
		if (host.getTabHost().getCurrentTabTag() != null) {
			showTab(host.getTabHost().getCurrentTabTag());
		}
		return tab();
	}

	@SuppressWarnings("unchecked")
	private void showTab(String tag) {
		if (current != null) {
			current.pause();
		}
		current = tabs.get(tag);
		if (current != null) {
			current.resume();
			return;
		}
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		try {
			current = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		shadowOf(current.get()).setParent(host);
		tabs.put(tag, current.setup());
	}

	/** The activity of the tab showing. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tab() {
		return current == null ? null : (T) current.get();
	}

	/** Runs the main looper's tasks one by one until the condition holds (at most 20 s). */
	protected static void waitFor(BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}
}
