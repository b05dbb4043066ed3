/*
 * Tests PriceJsonLoader's fetches against local HTTP servers on 127.0.0.1. The first test builds
 * its own server, whose handler reads the status and body fields on every request, so each step
 * changes the answer before calling a fetch. The second test uses the stub price API that Host
 * starts from its reports file. The checks show that an average parses into fuel, current and
 * previous, that a failed or malformed answer gives null, and that a station with no reports gives
 * an empty list.
 */
package it.belneza.pb3.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import it.belneza.pb3.data.Average;
import it.belneza.pb3.data.Report;
import it.belneza.pb3.data.TipoBenzina;
import stubs.PriceApiServer;

@RunWith(RobolectricTestRunner.class)
public class PriceJsonLoaderTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server thread reads these fields on each request, so set them before every fetch they
	 * should shape.
	 */
	int status;
	String body;

	static final String AVERAGES_OK = "{\"pb_get_prices_average\":{\"status\":\"ok\",\"averages\":"
			+ "{\"previous\":[{\"fuel\":\"gpl\",\"price\":0.71}],\"last\":[{\"fuel\":\"gpl\",\"price\":0.72}]}}}";

	@Test
	public void fetchesGiveNullForAFailedAnswer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when building BASE_URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// BASE_URL is static, so every later fetch in this JVM goes to this server until it is
		// changed.
		PriceJsonLoader.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			status = 200;
			body = AVERAGES_OK;
			List<Average> averages = PriceJsonLoader.fetchAverages(app);
			assertEquals(TipoBenzina.GPL, averages.get(0).fuel);
			// The answer's last list feeds current and its previous list feeds previous, matched
			// exactly with delta 0.
			assertEquals(0.72, averages.get(0).current, 0);
			assertEquals(0.71, averages.get(0).previous, 0);

			status = 500;
			assertNull(PriceJsonLoader.fetchAverages(app));
			status = 200;
			body = AVERAGES_OK.replace("\"ok\"", "\"error\"");
			assertNull(PriceJsonLoader.fetchAverages(app));
			// Turns the ending "0.72}]}}}" into "0.72}]}},"pb_other":{}}", adding a sibling key
			// beside pb_get_prices_average, which must also give null.
			body = AVERAGES_OK.replace("}}}", "}},\"pb_other\":{}}");
			assertNull(PriceJsonLoader.fetchAverages(app));
			// A report that fails to parse fails the whole answer instead of leaving the parser astray.
			body = "{\"pb_get_prices\":{\"status\":\"ok\",\"prices\":{\"price\":[{\"station\":1,\"price\":\"1.5\"}]}}}";
			assertNull(PriceJsonLoader.fetchPrices(app, 1));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void fetchPricesGivesAnEmptyListWhenNoReportIsFound() throws Exception {
		PriceApiServer api = Host.startPriceApi(Host.REPORTS);
		try {
			List<Report> prices = PriceJsonLoader.fetchPrices(app, 1002);
			assertEquals(6, prices.size());
			assertEquals(1002, prices.get(0).stationID);
			// For a station with no reports the stub answers status "error" with "No report
			// found.", which fetchPrices must turn into an empty list, not null.
			assertEquals(0, PriceJsonLoader.fetchPrices(app, 1003).size());
		} finally {
			api.stop();
		}
		// The stub server is stopped here, so the request fails and the fetch gives null.
		assertNull(PriceJsonLoader.fetchPrices(app, 1002));
	}
}
