/*
 * Robolectric tests that run framework helpers against the sandboxed app folders and main looper,
 * all sharing one Application from RuntimeEnvironment. The cache cleaner and data clearer run as
 * async tasks whose futures are awaited with a five-second limit. The counter and the data clearer
 * report through listeners that record each call in a list, so the list's text shows both the
 * order and the number of calls. IndexedHashMap is read by position, and PS_Sollario's static
 * helpers are checked on URLs, colours and folders.
 */
package com.sollario.android.reader.framework.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The framework's cleaners, counter, indexed map and PS_Sollario helpers */
@RunWith(RobolectricTestRunner.class)
public class PS_CoreHelpersTest
{
	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Makes the folder chain, then an empty file; assertTrue fails the test if the file already
	 * exists, so each name must be new within a test.
	 */
	private static File file(File folder, String name) throws Exception
	{
		folder.mkdirs();
		File file = new File(folder, name);
		assertTrue(file.createNewFile());
		return file;
	}

	@Test
	public void cacheCleanerDeletesPlainFilesOfTheDataFolderOnly() throws Exception
	{
		// The data folder is the parent of files; loose.tmp sits directly in it and kept.xml one
		// level down, so the test shows top-level files go while subfolders and their contents
		// stay.
		File data = context.getFilesDir().getParentFile();
		File loose = file(data, "loose.tmp");
		File kept = file(context.getFilesDir(), "kept.xml");

		// get blocks until the background work ends, throws TimeoutException after five seconds,
		// and the task's Boolean result must be true.
		assertTrue(new PS_CacheCleaner(context).execute().get(5, TimeUnit.SECONDS));

		assertFalse(loose.exists());
		assertTrue(kept.exists());
		assertTrue(context.getFilesDir().isDirectory());
	}

	@Test
	public void dataClearerDeletesTheCacheTreeThenCallsFinished() throws Exception
	{
		File cache = context.getCacheDir();
		// A file two folders deep shows the whole cache tree is removed, not just its top-level
		// files.
		file(new File(cache, "thumbs/deep"), "a.png");
		file(cache, "b.png");
		final ArrayList<String> calls = new ArrayList<String>();

		new PS_DataClearer(context, new PS_Sollario.GenericListener()
		{
			// Records whether the cache folder still exists when finished runs, so "finished
			// false" shows the deletion came before the callback.
			public void finished() { calls.add("finished " + cache.exists()); }
			public void cancelled() { calls.add("cancelled"); }
		}).execute().get(5, TimeUnit.SECONDS);
		// Runs whatever was posted to the main thread, such as the listener call, before the
		// assertion; without it the list could still be empty.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[finished false]", calls.toString());
	}

	@Test
	public void counterReportsOnceAndFailureSticks()
	{
		final ArrayList<Boolean> results = new ArrayList<Boolean>();
		PS_Counter.CounterListener listener = new PS_Counter.CounterListener()
		{
			public void finished(boolean success) { results.add(success); }
		};

		// Starting at 3: true, then false leave 1 and nothing is reported; the third dec reaches 0
		// and reports false because one failure is enough.
		PS_Counter counter = new PS_Counter(3, listener);
		counter.dec(true);
		counter.dec(false);
		assertTrue(results.isEmpty());
		counter.dec(true);
		// A dec after reaching zero reports nothing more, so the list keeps one entry.
		counter.dec(true);
		assertEquals("[false]", results.toString());
		assertFalse(counter.didSucceed());

		// A count of 2 after one dec stays silent, while a count of 0 reports success at once from
		// the constructor, giving [false, true].
		new PS_Counter(2, listener).dec(true);
		new PS_Counter(0, listener);
		assertEquals("[false, true]", results.toString());
	}

	@Test
	public void indexedHashMapGivesValuesByInsertionIndex()
	{
		IndexedHashMap<String, Integer> map = new IndexedHashMap<String, Integer>();
		map.put("c", 3);
		map.put("a", 1);
		// a new value keeps the key's place
		map.put("a", 10);
		map.put("b", 2);
		assertEquals(Integer.valueOf(3), map.getByIndex(0));
		assertEquals(Integer.valueOf(10), map.getByIndex(1));
		assertEquals(Integer.valueOf(2), map.getByIndex(2));
		// a removed key gives up its place
		map.remove("c");
		assertEquals(Integer.valueOf(10), map.getByIndex(0));
		assertEquals(Integer.valueOf(2), map.getByIndex(1));
		// After clear, index 0 is the first key put afterwards.
		map.clear();
		map.put("z", 26);
		assertEquals(Integer.valueOf(26), map.getByIndex(0));
	}

	@Test
	public void sollarioHelpers()
	{
		// The share URL is SHARE_URL with eid and pnum appended as query parameters.
		assertEquals(PS_Sollario.SHARE_URL + "?eid=abc&pnum=3", PS_Sollario.generateShareUrl("abc", 3));
		assertEquals(Color.RED, PS_Sollario.getColourCode("FF0000"));
		assertEquals(Color.WHITE, PS_Sollario.getColourCode("ffffff"));
		assertEquals(Color.BLACK, PS_Sollario.getColourCode("000000"));
		// Dots and slashes are removed: "a.b/c/" gives "abc".
		assertEquals("abc", PS_Sollario.normalizeUrl("a.b/c/"));

		// A path starting with PDF_FILE_LOCATION resolves under the app's "pdf" dir, and the e1/p
		// subfolders are created.
		File folder = PS_Sollario.getFolder(PS_Sollario.PDF_FILE_LOCATION + "/e1/p", context);
		assertTrue(folder.isDirectory());
		assertEquals(new File(context.getDir("pdf", 0), "e1/p"), folder);
	}
}
