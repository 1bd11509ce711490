/*
 * Stand-in for the job-search XML web service at WebService.APIURL, which can't be reached from
 * here. It searches the jobs in stubs/jobs.tsv (distances from the zips in stubs/zips.tsv) with the
 * "/key-value" path segments that WebService.webGet sends: q, l, mi, fjt and ws. The query string is
 * accepted and not checked. JDK only, loopback only:
 *     java stubs/JobSearchStub.java [port]      (default port 8099)
 * and point the app at http://localhost:<port>/a/jobs-api/xml-v2 with the setting "apiurl".
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobSearchStub {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("Job search stand-in on http://localhost:" + server.getAddress().getPort() + "/a/jobs-api/xml-v2");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = search(exchange.getRequestURI().getRawPath()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String search(String path) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String segment : path.split("/")) {
			int dash = segment.indexOf('-');
			if (dash > 0) {
				params.put(segment.substring(0, dash), URLDecoder.decode(segment.substring(dash + 1), "UTF-8"));
			}
		}
		Map<String, double[]> zips = new HashMap<>();
		for (String[] zip : read("stubs/zips.tsv")) {
			zips.put(zip[0], new double[] { Double.parseDouble(zip[1]), Double.parseDouble(zip[2]) });
		}
		String query = params.getOrDefault("q", "").toLowerCase().trim();
		List<String[]> found = new ArrayList<>();
		for (String[] job : read("stubs/jobs.tsv")) {
			String text = (job[0] + " " + job[1] + " " + job[10]).toLowerCase();
			boolean match = !params.containsKey("fjt") || params.get("fjt").equalsIgnoreCase(job[3]);
			for (String word : query.isEmpty() ? new String[0] : query.split("\\s+")) {
				match &= text.contains(word);
			}
			if (params.containsKey("l") && params.containsKey("mi")) {
				double[] from = zips.get(params.get("l"));
				double[] to = zips.get(job[6]);
				match &= from != null && to != null && miles(from, to) <= Double.parseDouble(params.get("mi"));
			}
			if (match) {
				found.add(job);
			}
		}
		found.sort((a, b) -> b[9].compareTo(a[9]));
		int shown = Math.min(found.size(), Integer.parseInt(params.getOrDefault("ws", "10")));

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<shrs>\n");
		xml.append("  <rq>\n    <si>0</si>\n    <tv>").append(found.size()).append("</tv>\n  </rq>\n  <rs>\n");
		for (String[] job : found.subList(0, shown)) {
			xml.append("    <r>\n      <jt>").append(escape(job[0])).append("</jt>\n      <cn>").append(escape(job[1]))
				.append("</cn>\n      <src url=\"").append(escape(job[2])).append("\"/>\n      <ty>").append(escape(job[3]))
				.append("</ty>\n      <loc cty=\"").append(escape(job[4])).append("\" st=\"").append(escape(job[5]))
				.append("\" postal=\"").append(escape(job[6])).append("\" county=\"").append(escape(job[7]))
				.append("\" country=\"").append(escape(job[8])).append("\"/>\n      <dp>").append(escape(job[9]))
				.append("</dp>\n      <e>").append(escape(job[10])).append("</e>\n    </r>\n");
		}
		return xml.append("  </rs>\n</shrs>\n").toString();
	}

	static List<String[]> read(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isEmpty()) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	// Great-circle distance in miles between two latitude/longitude pairs
	static double miles(double[] from, double[] to) {
		double dLat = Math.toRadians(to[0] - from[0]);
		double dLon = Math.toRadians(to[1] - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
			+ Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 3958.8 * 2 * Math.asin(Math.sqrt(a));
	}

	static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
