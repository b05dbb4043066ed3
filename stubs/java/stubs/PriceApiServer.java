// Stand-in for the remote price API: a small HTTP server on 127.0.0.1 that answers
// do=pb_get_prices_average and do=pb_get_prices, whatever the method, in the JSON shape that
// PriceJsonLoader parses, computed from a reports file (stationID;fuel;service;price;date, fuel as
// TipoBenzina's names, service CS/SS/NO, date yyyy-MM-dd HH:mm:ss; lines starting with # are skipped).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PriceApiServer {

	private final File reportsFile;
	private HttpServer server;

	public PriceApiServer(File reportsFile) {
		this.reportsFile = reportsFile;
	}

	/** Starts on the given port (0 picks a free one) and returns the port it listens on. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String body;
		if ("pb_get_prices_average".equals(query.get("do"))) {
			body = averages(readReports());
		} else if ("pb_get_prices".equals(query.get("do"))) {
			body = prices(readReports(), query);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Each report: stationID, fuel, service, price, date. The file is read anew on each request. */
	private List<String[]> readReports() throws IOException {
		List<String[]> reports = new ArrayList<String[]>();
		for (String line : Files.readAllLines(reportsFile.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				reports.add(line.trim().split("\\s*;\\s*"));
		}
		return reports;
	}

	/** Per fuel, the mean of its newest day's prices (last) and of the day before that (previous). */
	private static String averages(List<String[]> reports) {
		Map<String, TreeMap<LocalDate, List<Double>>> byFuel = new TreeMap<String, TreeMap<LocalDate, List<Double>>>();
		for (String[] r : reports) {
			byFuel.computeIfAbsent(r[1], f -> new TreeMap<LocalDate, List<Double>>())
					.computeIfAbsent(LocalDate.parse(r[4].substring(0, 10)), d -> new ArrayList<Double>())
					.add(Double.parseDouble(r[3]));
		}
		StringBuilder last = new StringBuilder();
		StringBuilder previous = new StringBuilder();
		for (Map.Entry<String, TreeMap<LocalDate, List<Double>>> fuel : byFuel.entrySet()) {
			LocalDate newest = fuel.getValue().lastKey();
			appendAverage(last, fuel.getKey(), fuel.getValue().get(newest));
			appendAverage(previous, fuel.getKey(), fuel.getValue().get(newest.minusDays(1)));
		}
		return "{\"pb_get_prices_average\":{\"status\":\"ok\",\"averages\":{\"last\":[" + last
				+ "],\"previous\":[" + previous + "]}}}";
	}

	private static void appendAverage(StringBuilder out, String fuel, List<Double> prices) {
		if (prices == null)
			return;
		double sum = 0;
		for (double p : prices)
			sum += p;
		if (out.length() > 0)
			out.append(',');
		out.append(String.format(Locale.ROOT, "{\"fuel\":\"%s\",\"price\":%.3f}", fuel, sum / prices.size()));
	}

	/** The station's reports, newest first, cut by limit and offset. */
	private static String prices(List<String[]> reports, Map<String, String> query) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] r : reports) {
			if (r[0].equals(query.get("ids")))
				found.add(r);
		}
		if (found.isEmpty())
			return "{\"pb_get_prices\":{\"status\":\"error\",\"error\":\"No report found.\"}}";
		found.sort((a, b) -> b[4].compareTo(a[4]));
		int offset = Math.min(found.size(), Integer.parseInt(query.getOrDefault("offset", "0")));
		int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(found.size())));
		StringBuilder out = new StringBuilder();
		for (String[] r : found.subList(offset, Math.min(found.size(), offset + limit))) {
			if (out.length() > 0)
				out.append(',');
			out.append(String.format(Locale.ROOT,
					"{\"station\":%s,\"fuel\":\"%s\",\"service\":\"%s\",\"price\":%s,\"date\":\"%s\",\"certified\":0}",
					r[0], r[1], r[2], r[3], r[4]));
		}
		return "{\"pb_get_prices\":{\"status\":\"OK\",\"count\":" + found.size() + ",\"prices\":{\"price\":[" + out + "]}}}";
	}
}
