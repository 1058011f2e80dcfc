package com.calnenix.mobile.analytics;

import static com.calnenix.mobile.analytics.CollectorFixture.COLLECTOR;
import static com.calnenix.mobile.analytics.CollectorFixture.CONTEXT;
import static com.calnenix.mobile.analytics.CollectorFixture.LOGGED;
import static com.calnenix.mobile.analytics.CollectorFixture.SERVER;
import static com.calnenix.mobile.analytics.CollectorFixture.await;
import static com.calnenix.mobile.analytics.CollectorFixture.awaitEvent;
import static com.calnenix.mobile.analytics.CollectorFixture.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.calnenix.mobile.analytics.android.CalnenixAndroidValueFetcher;
import com.calnenix.mobile.analytics.android.webViewExtension.CalnenixRequestDispatcher;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the collector does, through ConfigureDC (CollectorFixture) and getInstance(), as a caller
 * uses them; each test's events carry its own view name or path.
 */
@RunWith(RobolectricTestRunner.class)
public class CalnenixDataCollectorTest {

	@Test
	public void eachEventIsStoredAndPostedWithItsValues() throws Exception {
		CalnenixDataCollector c = COLLECTOR;
		c.onApplicationStart("job1", null);
		c.onScreenView("/j1/screen", "job1", "news", null, "view");
		c.onButtonClick("/j1/button", "job1", "tap", null);
		c.onCustomEvent("/j1/custom", "job1", Collections.singletonMap("mykey", "my value"));
		c.onConversionEvent("/j1/conversion", "job1", "shop", null, "buy", "order-1");
		c.onSearchEvent("/j1/search", "job1", "find", null, "weather", "7");
		c.onAdClickEvent("/j1/adclick", "job1", "ad", null, "banner");
		c.onAdImpressionEvent("/j1/adimpression", "job1", "ad", null, new String[] { "a1", "", "a2" });
		c.onMediaEvent("/j1/media", "job1", "video", null, "watch", "3", "clip", "play");
		c.onProductView("/j1/product", "job1", "shop", null, "books", "p-1", "sku-1");
		c.onActivityStart("job1", null);
		c.onActivityPause("job1", null);
		c.onActivityEnd("job1", null);
		String[][] expected = { { "/application/start", "WT.sys", "startup" }, { "/j1/screen", "WT.ev", "news" },
				{ "/j1/button", "WT.ev", "tap" }, { "/j1/custom", "mykey", "my value" },
				{ "/j1/conversion", "WT.conv", "order-1" }, { "/j1/search", "WT.oss", "weather" },
				{ "/j1/adclick", "WT.a_an", "banner" }, { "/j1/adimpression", "WT.a_an", "a1;a2" },
				{ "/j1/media", "WT.clip_ev", "play" }, { "/j1/product", "WT.pn_sku", "sku-1" },
				{ "/activity/start", "WT.sys", "start" }, { "/activity/pause", "WT.sys", "pause" },
				{ "/activity/end", "WT.sys", "end" } };
		await(() -> events("WT.ti", "job1").size() == expected.length);
		for (String[] event : expected) {
			Map<String, String> params = events("WT.ti", "job1").stream()
					.filter(p -> event[0].equals(p.get("dcsuri"))).findFirst().get();
			assertEquals(event[0], event[2], params.get(event[1]));
			assertTrue(event[0], params.get("WT.co_f").length() > 2 && params.get("WT.ets").matches("\\d+"));
			assertEquals(params.get("WT.co_f"), params.get("WT.vtid"));
		}
		assertEquals("1;1", events("dcsuri", "/j1/adimpression").get(0).get("WT.a_ai"));
		// the xml format and verbose logging are two parameters of the post's URL
		CalnenixDataCollector.setDcsFormat(CalnenixDCSFormat.XML);
		CalnenixDataCollector.setDcsverbose(true);
		try {
			c.onCustomEvent("/j1/verbose", "job1-verbose", null);
			awaitEvent("dcsuri", "/j1/verbose");
		} finally {
			CalnenixDataCollector.setDcsFormat(CalnenixDCSFormat.PLAIN);
			CalnenixDataCollector.setDcsverbose(false);
		}
		assertTrue(SERVER.queries().contains("dcsformat=xml&dcsverbose=true"));
	}

	@Test
	public void serverErrorKeepsTheEventUntilItIsDeliveredOnceAndTheRetryLimitDropsIt() throws Exception {
		int errors = SERVER.errorsAnswered();
		SERVER.answerErrors(1, 503);
		COLLECTOR.onCustomEvent("/j2/kept", "job2", null);
		awaitEvent("dcsuri", "/j2/kept");
		assertEquals(errors + 1, SERVER.errorsAnswered());
		SERVER.answerErrors(100, 500);
		COLLECTOR.onCustomEvent("/j2/dropped", "job2", null);
		// the retry limit is 2: the first send and two retries
		await(() -> SERVER.errorsAnswered() == errors + 4);
		SERVER.answerErrors(0, 0);
		COLLECTOR.onCustomEvent("/j2/after", "job2", null);
		awaitEvent("dcsuri", "/j2/after");
		assertEquals(errors + 4, SERVER.errorsAnswered());
		assertEquals(1, events("dcsuri", "/j2/kept").size());
		assertTrue(events("dcsuri", "/j2/dropped").isEmpty());
	}

	@Test
	public void pausedQueueHoldsEventsUntilResumed() throws Exception {
		COLLECTOR.pauseEventQueueProcessing(true);
		try {
			assertTrue(COLLECTOR.isEventQueuePaused());
			COLLECTOR.onCustomEvent("/j3/held", "job3", null);
			Thread.sleep(300);
			assertTrue(events("dcsuri", "/j3/held").isEmpty());
		} finally {
			COLLECTOR.pauseEventQueueProcessing(false);
		}
		assertFalse(COLLECTOR.isEventQueuePaused());
		awaitEvent("dcsuri", "/j3/held");
	}

	@Test
	public void dispatcherAndWebViewPromptsRecordEvents() throws Exception {
		CalnenixRequestDispatcher dispatcher = CalnenixRequestDispatcher.getInstance();
		assertEquals("OK", dispatcher.dispatch("onCustomEvent", new JSONArray("['/j4/custom','job4',{'k':'v'}]")));
		dispatcher.dispatch("onAdImpressionEvent", new JSONArray("['/j4/impression','job4','ad',{},['a1','a2']]"));
		WebView webView = new WebView(RuntimeEnvironment.getApplication());
		COLLECTOR.extendsWebView(webView);
		JsPromptResult result = new JsPromptResult(r -> { });
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///page.html", "onButtonClick",
				"[\"/j4/button\",\"job4\",\"tap\",{}]", result);
		assertEquals("OK", result.getStringResult());
		assertEquals("v", awaitEvent("dcsuri", "/j4/custom").get("k"));
		assertEquals("a1;a2", awaitEvent("dcsuri", "/j4/impression").get("WT.a_an"));
		assertEquals("tap", awaitEvent("dcsuri", "/j4/button").get("WT.ev"));
	}

	@Test
	public void installReferrerIsStoredAndSentWithTheFirstEvent() throws Exception {
		new CalnenixReferrerReceiver().onReceive(CONTEXT,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=job5"));
		assertEquals("utm_source=job5", CalnenixDataCollector.firstReferrer());
		// a new visitor, whose first event this is
		COLLECTOR.setCustomVisitorId("visitor-job5");
		COLLECTOR.onScreenView("/j5/first", "job5", null, null, null);
		COLLECTOR.onScreenView("/j5/second", "job5", null, null, null);
		assertEquals("utm_source=job5", awaitEvent("dcsuri", "/j5/first").get("WT.fr"));
		assertFalse(awaitEvent("dcsuri", "/j5/second").containsKey("WT.fr"));
	}

	@Test
	public void sessionInfoComesFromALinkAndIsHandedOn() throws Exception {
		// the visitor of a device with an ANDROID_ID, as the collector makes it
		Settings.System.putString(CONTEXT.getContentResolver(), Settings.System.ANDROID_ID, "job6-device");
		COLLECTOR.getDataStore().deleteStateVariable("visitorId");
		String device = COLLECTOR.fetchVisitorId();
		assertEquals(CalnenixAndroidValueFetcher.getHashedAndroidId(CONTEXT), device);
		COLLECTOR.setSessionInfo(Uri.parse("reader://open?wt_vtid=" + device + "&wt_vtvs=1000&wt_vt_f_tlh=2000"), CONTEXT);
		String handedOn = "http://page.example/a?wt_vtid=" + device + "&wt_vt_f_tlh=2000&wt_vtvs=1000";
		assertEquals(handedOn, COLLECTOR.appendSessionParamsToURL("http://page.example/a"));
		// a partial set is ignored
		COLLECTOR.setSessionInfo(Uri.parse("reader://open?wt_vtid=other&wt_vtvs=5"), CONTEXT);
		assertEquals(handedOn, COLLECTOR.appendSessionParamsToURL("http://page.example/a"));
		// and so is one whose times are not numbers
		COLLECTOR.setSessionInfo(Uri.parse("reader://open?wt_vtid=other&wt_vtvs=5&wt_vt_f_tlh=later"), CONTEXT);
		assertEquals(handedOn, COLLECTOR.appendSessionParamsToURL("http://page.example/a"));
		// the link it hands on gives the same visitor back
		COLLECTOR.setCustomVisitorId("job6-other");
		COLLECTOR.setSessionInfo(Uri.parse(handedOn), CONTEXT);
		assertEquals(handedOn, COLLECTOR.appendSessionParamsToURL("http://page.example/a"));
		// the link's last event is long past, so its visitor's next event starts a new session
		COLLECTOR.onScreenView("/j6/linked", "job6", null, null, null);
		Map<String, String> linked = awaitEvent("dcsuri", "/j6/linked");
		assertEquals(device, linked.get("WT.co_f"));
		assertTrue(linked.get("WT.vt_sid").startsWith(device + "."));
		assertEquals("1", linked.get("WT.vt_f_s"));
		COLLECTOR.setCustomVisitorId("job6b");
		assertTrue(COLLECTOR.appendSessionParamsToURL("http://page.example/a?x=1")
				.startsWith("http://page.example/a?x=1&wt_vtid=job6b&wt_vt_f_tlh=0&wt_vtvs="));
		// no custom id: the device's visitor again
		COLLECTOR.setCustomVisitorId(null);
		assertTrue(COLLECTOR.appendSessionParamsToURL("http://page.example/a").startsWith("http://page.example/a?wt_vtid=" + device + "&"));
	}

	@Test
	public void uncaughtExceptionIsRecordedAndReachesTheHandlerBefore() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
		List<Integer> storedWhenHandedOn = new CopyOnWriteArrayList<Integer>();
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
			storedWhenHandedOn.add(COLLECTOR.getDataStore().eventsSize());
			handedOn.add(throwable);
		});
		try {
			// installs the library's handler over the one just set
			CalnenixDataCollector.getInstance();
			crash("job7-thread", "job7 crash");
			Map<String, String> error = awaitEvent("WT.er_th", "job7-thread");
			assertEquals("/application/error", error.get("dcsuri"));
			assertEquals("java.lang.IllegalStateException: job7 crash", error.get("WT.er"));
			// one line of stack trace by default
			assertTrue(error.get("WT.er_st").startsWith(getClass().getName() + ".lambda$"));
			assertFalse(error.get("WT.er_st").contains("\n"));
			assertEquals("job7 crash", handedOn.get(0).getMessage());
			// the paused queue holds the one event it took, so the next ones stay in the store
			COLLECTOR.pauseEventQueueProcessing(true);
			long taken = processed();
			COLLECTOR.onCustomEvent("/j7/held", "job7", null);
			await(() -> processed() > taken);
			int waiting = COLLECTOR.getDataStore().eventsSize();
			crash("job7-long", "x".repeat(600));
			// the error event was stored before the handler before was called
			assertEquals(Integer.valueOf(waiting + 1), storedWhenHandedOn.get(1));
		} finally {
			COLLECTOR.pauseEventQueueProcessing(false);
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// a text over the 512 characters a value may have is cut to them
		assertEquals("java.lang.IllegalStateException: " + "x".repeat(479), awaitEvent("WT.er_th", "job7-long").get("WT.er"));
	}

	private static void crash(String threadName, String message) throws InterruptedException {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException(message);
		}, threadName);
		crashing.start();
		crashing.join();
	}

	/** How many events the queue has taken from the store. */
	private static long processed() {
		return LOGGED.stream().filter(text -> text.contains("processing next event")).count();
	}

	@Test
	public void lowBatteryHoldsEventsUntilChargingOrAtTheThreshold() throws Exception {
		CONTEXT.sendStickyBroadcast(battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING));
		try {
			COLLECTOR.onCustomEvent("/j8/held", "job8", null);
			await(() -> LOGGED.stream().anyMatch(text -> text.contains("Storing event due to monitor failure")));
			Thread.sleep(200);
			assertTrue(events("dcsuri", "/j8/held").isEmpty());
			CONTEXT.sendStickyBroadcast(battery(10, BatteryManager.BATTERY_STATUS_CHARGING));
			awaitEvent("dcsuri", "/j8/held");
			// the default threshold is 40 percent
			CONTEXT.sendStickyBroadcast(battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING));
			COLLECTOR.onCustomEvent("/j8/threshold", "job8", null);
			awaitEvent("dcsuri", "/j8/threshold");
		} finally {
			CONTEXT.sendStickyBroadcast(battery(100, BatteryManager.BATTERY_STATUS_FULL));
		}
	}

	private static Intent battery(int level, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
	}

	@Test
	public void invalidValuesRaiseAndRecordNothing() throws Exception {
		String tooLong = String.join("", Collections.nCopies(513, "x"));
		assertThrows(IllegalCalnenixParameterValueException.class,
				() -> COLLECTOR.onScreenView("/j10/long", tooLong, null, null, null));
		// custom values are checked when the event is built, off the caller's thread
		COLLECTOR.onCustomEvent("/j10/key", "job10", Collections.singletonMap(tooLong.substring(0, 65), "v"));
		COLLECTOR.onConversionEvent("/j10/step", "job10", null, Collections.singletonMap("WT.si_cs", "2"), null, "o");
		await(() -> LOGGED.stream().filter(text -> text.contains("IllegalCalnenixParameterValueException")
				&& (text.contains("key is too long") || text.contains("Integer value = 1"))).count() == 2);
		COLLECTOR.onCustomEvent("/j10/valid", "job10", null);
		awaitEvent("dcsuri", "/j10/valid");
		assertEquals(1, events("WT.ti", "job10").size());
		assertTrue(events("dcsuri", "/j10/long").isEmpty());
	}
}
