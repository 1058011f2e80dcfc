/*
 * Stand-in for the reader's content server (the *.reader.example hosts of PS_Sollario, which can't
 * be had here). It serves the sample catalogue in stubs/catalogue over https on 443 of 127.0.0.1
 * (the key from the keystore of the system property stubs.keystore, password changeit). Start it inside a Robolectric test: its TLS then comes from the providers the test
 * sees (Robolectric's Conscrypt where it has one), since the JDK's own server TLS fails to start once
 * Conscrypt is put first.
 * get_app_xml.aspx gives settings.xml; list_editions_android.aspx?publicationguid=G gives
 * editions/G.xml; get_pdf_page.aspx?eid=E&pnum=N gives pdf/E/N.pdf; get_image.aspx gives
 * images/I.png for I the id, pbid or eid parameter. Anything else answers 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {

	/** The catalogue folder. */
	public static final File CATALOGUE = new File("stubs/catalogue");

	private static HttpsServer https;

	private ContentServer() { }

	/**
	 * Starts serving, unless already serving. While another process holds the port, it waits
	 * up to a minute for it.
	 *
	 * @throws Exception when it can't serve
	 */
	public static synchronized void start() throws Exception {
		if (https != null) {
			return;
		}
		KeyStore keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				break;
			} catch (BindException e) {
				stop();
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", ContentServer::handle);
		https.start();
	}

	/**
	 * Stops serving.
	 */
	public static synchronized void stop() {
		if (https != null) {
			https.stop(0);
		}
		https = null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String image = query.getOrDefault("id", query.getOrDefault("pbid", query.get("eid")));
		String name;
		switch (exchange.getRequestURI().getPath()) {
			case "/get_app_xml.aspx": name = "settings.xml"; break;
			case "/list_editions_android.aspx": name = "editions/" + query.get("publicationguid") + ".xml"; break;
			case "/get_pdf_page.aspx": name = "pdf/" + query.get("eid") + "/" + query.get("pnum") + ".pdf"; break;
			case "/get_image.aspx": name = "images/" + image + ".png"; break;
			default: name = null;
		}
		File file = name == null ? null : new File(CATALOGUE, name);
		try (OutputStream out = exchange.getResponseBody()) {
			if (file == null || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			out.write(body);
		}
	}
}
