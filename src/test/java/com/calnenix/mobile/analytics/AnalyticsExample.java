package com.calnenix.mobile.analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.CollectionServer;

/**
 * The library's example (mvn -q test -Dtest=AnalyticsExample): configures the collector against
 * the collection server stand-in on this machine, records a few events and prints what the server
 * received.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

	@Test
	public void recordAndSend() throws Exception {
		CollectionServer server = new CollectionServer("dcs-example");
		CalnenixConfigurator.ConfigureDC(RuntimeEnvironment.getApplication(), "dcs-example", server.url());
		CalnenixDataCollector collector = CalnenixDataCollector.getInstance();
		collector.onApplicationStart("Example", null);
		collector.onScreenView("/home", "Home", "news", null, "view");
		collector.onButtonClick("/home/read", "Home", "read", Collections.singletonMap("edition", "e1"));
		for (long end = System.currentTimeMillis() + 10000; server.received().size() < 3
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		System.out.println("The collection server received " + server.received().size() + " events at "
				+ server.url() + "/dcs-example/events.svc:");
		for (String body : server.received()) {
			System.out.println(body);
		}
		server.stop();
	}
}
