package com.sollario.android.reader.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;

import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.titles.PS_TitlesTab;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The reader's jobs, each through the app as it starts against the content stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderAppTest extends ReaderHarness {

	/** Read opens a free edition's launch address; with no editions, or paid, nothing opens. */
	@Test
	public void readOpensTheLaunchAddressOfFreeEditions() {
		startApp();
		PS_TitlesTab titles = tab();
		Gallery covers = titles.findViewById(R.id.cover_flow);
		View read = titles.findViewById(R.id.cover_flow_read_button);

		read.performClick();
		Intent view = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://edition.reader.example/launch.aspx?eid=daily-0315&pnum=1", view.getDataString());

		covers.setSelection(2);
		waitFor(() -> covers.getSelectedItemPosition() == 2);
		read.performClick();
		assertNull(shadowOf(application).getNextStartedActivity());
		assertEquals(PS_TabHostActivity.TITLES_TAB, host.getTabHost().getCurrentTabTag());
		assertFalse(titles.isFinishing());

		// A paid edition is never opened past the subscriptions.
		covers.setSelection(3);
		waitFor(() -> covers.getSelectedItemPosition() == 3);
		read.performClick();
		Intent paid = shadowOf(application).getNextStartedActivity();
		assertTrue(paid == null || !Intent.ACTION_VIEW.equals(paid.getAction()));
	}
}
