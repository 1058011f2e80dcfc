/*
 * Exercises CalnenixDataStore on the same database file the CollectorFixture collector already
 * uses. One test builds a version-1 database through a reflective override and fills its events
 * and retry tables. It then reopens the file at the current version, checks both rows survive, and
 * checks they later reach the collection server. The other test checks oldest-first dequeueing
 * capped by the table size, and the replacement and deletion of state variables.
 */
package com.calnenix.mobile.analytics;

import static com.calnenix.mobile.analytics.CollectorFixture.COLLECTOR;
import static com.calnenix.mobile.analytics.CollectorFixture.awaitEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.calnenix.mobile.analytics.android.CalnenixAndroidDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The data store, on the database file of the configured collector (CollectorFixture).
 */
@RunWith(RobolectricTestRunner.class)
public class CalnenixDataStoreTest {

	@Before
	public void configureTheCollectorFirst() {
		// Touching COLLECTOR runs CollectorFixture's static initialiser, so the collector and its
		// server exist before any store is opened on the shared file.
		assertNotNull(COLLECTOR);
	}

	@Test
	public void versionOneDatabaseUpgradesKeepingItsEventsWhichAreThenSent() throws Exception {
		ICalnenixLogger log = CalnenixDataCollector.getLog();
		// The private static QA_DATABASE_VERSION_OVERRIDE is set to 1 so the next store creates
		// the old schema; resetting it to 0 below lets the following store open at its normal
		// version, which the assertion expects to be 2.
		Field override = CalnenixAndroidDataStore.class.getDeclaredField("QA_DATABASE_VERSION_OVERRIDE");
		override.setAccessible(true);
		override.setInt(null, 1);
		CalnenixDataStore v1 = new CalnenixDataStore(100, log);
		ContentValues event = new ContentValues();
		event.put("event_utc", 1L);
		event.put("querystring_payload", "dcsuri=%2Fj9%2Fv1&WT.co_f=visitor-v1&WT.ets=1");
		// insertOrThrow makes a schema mismatch fail the test here instead of losing the row
		// quietly.
		v1.getWritableDatabase().insertOrThrow("tbl_calnenix_events", null, event);
		// a retried event, numbered like the first
		ContentValues retried = new ContentValues();
		retried.put("event_utc", 2L);
		retried.put("querystring_payload", "dcsuri=%2Fj9%2Fretried&WT.ets=2");
		retried.put("retry_count", 1);
		v1.getWritableDatabase().insertOrThrow("tbl_calnenix_retry_events", null, retried);
		v1.close();
		override.setInt(null, 0);
		CalnenixDataStore v2 = new CalnenixDataStore(100, log);
		assertEquals(2, v2.getReadableDatabase().getVersion());
		// A count of 2 after the upgrade shows both rows were kept, the one from the retry table
		// included.
		assertEquals(2, v2.eventsSize());
		v2.close();
		// A new event sets the collector's queue sending; the awaits then expect it and both
		// upgraded rows at the server, the first keeping its WT.co_f value.
		COLLECTOR.onCustomEvent("/j9/after", "job9", null);
		awaitEvent("dcsuri", "/j9/after");
		awaitEvent("dcsuri", "/j9/retried");
		assertEquals("visitor-v1", awaitEvent("dcsuri", "/j9/v1").get("WT.co_f"));
	}

	@Test
	public void eventsComeOutOldestFirstUpToTheTableSizeAndStateVariablesAreReplaced() {
		// a second store on the collector's file; the collector's store lock keeps its queue
		// thread, which looks at the events table while holding it, out of these rows
		CalnenixDataStore store = new CalnenixDataStore(2, CalnenixDataCollector.getLog());
		synchronized (COLLECTOR.getDataStore()) {
			for (String uri : new String[] { "one", "two", "three" }) {
				store.insertEvent(new CalnenixDataPacket(Collections.singletonMap("dcsuri", uri)));
			}
			// The store was built with a size of 2, so of three inserts only two remain; the
			// dequeues show "one" then "two" in insertion order, and a third call gives null, so
			// "three" was not kept.
			assertEquals(2, store.eventsSize());
			assertEquals("dcsuri=one", store.dequeueEvent().getQueryString());
			assertEquals("dcsuri=two", store.dequeueEvent().getQueryString());
			assertNull(store.dequeueEvent());
		}
		store.insertStateVariable("test-variable", "1");
		// A second insert under the same name replaces the value instead of adding one, so
		// retrieval gives "2"; after the delete it gives null.
		store.insertStateVariable("test-variable", "2");
		assertEquals("2", store.retrieveStateVariable("test-variable"));
		store.deleteStateVariable("test-variable");
		assertNull(store.retrieveStateVariable("test-variable"));
		store.close();
	}
}
