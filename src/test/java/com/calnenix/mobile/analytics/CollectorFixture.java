package com.calnenix.mobile.analytics;

import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.CollectionServer;

/**
 * The collector is a singleton: it is configured once per test JVM, against a CollectionServer,
 * with short sleeps and a retry limit of 2. Also collects the library's log texts.
 */
final class CollectorFixture {

	static final String DCSID = "dcs-test";
	static final CollectionServer SERVER;
	static final CalnenixDataCollector COLLECTOR;
	/** The context the collector was configured with (Robolectric gives every test a new one). */
	static final Context CONTEXT;
	static final List<String> LOGGED = new CopyOnWriteArrayList<String>();

	static {
		try {
			SERVER = new CollectionServer(DCSID);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		CalnenixDataCollector.setEventRetryMaximum(2);
		CalnenixDataCollector.setHowLongToSleepAfter500(20);
		CalnenixDataCollector.setUseRandomBackoffOnTransFailure(false);
		CalnenixDataCollector.setMonitorCheckPeriod(20);
		CalnenixConfigurator.ConfigureDC(RuntimeEnvironment.getApplication(), DCSID, SERVER.url() + "/");
		COLLECTOR = CalnenixDataCollector.getInstance();
		CONTEXT = (Context) CalnenixDataCollector.getContext();
		CalnenixDataCollector.getLog().addObserver((log, text) -> LOGGED.add((String) text));
	}

	private CollectorFixture() {
	}

	/** Polls until the condition holds; fails after 10 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
		}
	}

	/** The decoded parameters of every event the server accepted whose key has value. */
	static List<Map<String, String>> events(String key, String value) {
		List<Map<String, String>> events = new ArrayList<Map<String, String>>();
		for (String body : SERVER.received()) {
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			if (value.equals(params.get(key))) {
				events.add(params);
			}
		}
		return events;
	}

	/** Waits for the server to accept an event whose key has value, and gives its parameters. */
	static Map<String, String> awaitEvent(String key, String value) throws InterruptedException {
		await(() -> !events(key, value).isEmpty());
		return events(key, value).get(0);
	}
}
