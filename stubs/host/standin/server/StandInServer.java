// Stand-ins for the outside servers that can't be reached here: the update server, the reverse
// geocoder, the three upload services and their sign-in, on one loopback server. Written from this
// app's callers (ApiService, its beans and models); with the system property smartmeter.server set
// to start()'s URL, RetrofitClient sends every call here, paths kept.
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	/** One request as received; headers are looked up ignoring case. */
	public static final class Request {
		public final String method, path, query;
		public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public final byte[] body;

		Request(HttpExchange ex, byte[] body) {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath();
			query = ex.getRequestURI().getRawQuery();
			ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
			this.body = body;
		}

		public String header(String name) {
			return headers.get(name);
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** A query parameter, else a field of a form body. */
		public String param(String name) {
			String v = decode(query).get(name);
			return v != null ? v : decode(bodyText()).get(name);
		}
	}

	/** A file an upload service received: service is "strava", "trainingpeaks" or "today". */
	public static final class Upload {
		public final String service, id, fileName;
		public final byte[] data;
		public final Map<String, String> fields;

		Upload(String service, String id, String fileName, byte[] data, Map<String, String> fields) {
			this.service = service;
			this.id = id;
			this.fileName = fileName;
			this.data = data;
			this.fields = fields;
		}
	}

	private static final class Release {
		final Map<String, String> bean = new LinkedHashMap<>();
		byte[] file;
	}

	private static final class Place {
		final double lat, lon;
		final Map<String, String> address = new LinkedHashMap<>();

		Place(double lat, double lon) {
			this.lat = lat;
			this.lon = lon;
		}
	}

	private final Gson gson = new Gson();
	private final AtomicLong ids = new AtomicLong(1000);
	private final List<Request> requests = new CopyOnWriteArrayList<>();
	private final List<Upload> uploads = new CopyOnWriteArrayList<>();
	private final List<Release> releases = new CopyOnWriteArrayList<>();
	private final List<Place> places = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String baseUrl;

	/** Starts on an ephemeral loopback port; returns the base URL, e.g. for smartmeter.server. */
	public synchronized String start() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
		return baseUrl;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** An app release; fileVersion is compared with the app's versionCode. Returns its fileDownLink. */
	public String addApp(String fileVersion, String updateContent, String fileName, byte[] file) {
		return addRelease("app", "Android", null, fileVersion, null, updateContent, fileName, file);
	}

	/**
	 * A meter firmware for platForm and unitType; fileVersion is compared with the query's hwVersion
	 * and versionCode with its swVersion. Returns its fileDownLink.
	 */
	public String addFirmware(String platForm, String unitType, String fileVersion, String versionCode,
			String updateContent, String fileName, byte[] file) {
		return addRelease("firmware", platForm, unitType, fileVersion, versionCode, updateContent, fileName, file);
	}

	private String addRelease(String classify, String platForm, String unitType, String fileVersion, String versionCode,
			String updateContent, String fileName, byte[] file) {
		Release r = new Release();
		String link = baseUrl + "/files/" + ids.incrementAndGet() + "/" + fileName;
		r.bean.put("platForm", platForm);
		r.bean.put("unitType", unitType);
		r.bean.put("fileName", fileName);
		r.bean.put("fileSize", String.valueOf(file.length));
		r.bean.put("fileClassify", classify);
		r.bean.put("fileDownLink", link);
		r.bean.put("fileVersion", fileVersion);
		r.bean.put("fileMd5", md5(file));
		r.bean.put("updateContent", updateContent);
		r.bean.put("versionCode", versionCode);
		r.file = file;
		releases.add(r);
		return link;
	}

	/** A place the geocoder knows; any address part may be null. */
	public void addPlace(double lat, double lon, String state, String city, String suburb, String quarter, String road) {
		Place p = new Place(lat, lon);
		p.address.put("road", road);
		p.address.put("quarter", quarter);
		p.address.put("suburb", suburb);
		p.address.put("city", city);
		p.address.put("state", state);
		places.add(p);
	}

	public List<Request> requests() {
		return new ArrayList<>(requests);
	}

	public List<Upload> uploads() {
		return new ArrayList<>(uploads);
	}

	private void handle(HttpExchange ex) throws IOException {
		Request req = new Request(ex, ex.getRequestBody().readAllBytes());
		requests.add(req);
		String route = req.method + " " + req.path;
		String[] seg = req.path.split("/");
		String last = seg[seg.length - 1];
		if (route.equals("GET /upgrade/app")) {
			json(ex, 200, updateReply("app", null, null, null, req.param("versionCode")));
		} else if (route.equals("GET /upgrade/firmware")) {
			json(ex, 200, updateReply("firmware", req.param("platForm"), req.param("unitType"),
					req.param("hwVersion"), req.param("swVersion")));
		} else if (route.startsWith("GET /files/")) {
			for (Release r : releases) {
				if (r.bean.get("fileDownLink").endsWith(req.path)) {
					send(ex, 200, "application/octet-stream", r.file);
					return;
				}
			}
			json(ex, 404, Map.of("message", "Not Found"));
		} else if (route.equals("GET /reverse")) {
			json(ex, 200, reverse(req));
		} else if (route.equals("POST /oauth/token") || route.equals("POST /rest/oauth/access_token")) {
			token(ex, req);
		} else if (!authorized(req)) {
			json(ex, 401, Map.of("message", "Authorization Error"));
		} else if (route.equals("POST /oauth/deauthorize")) {
			json(ex, 200, Map.of("access_token", req.header("Authorization").substring(7)));
		} else if (route.equals("POST /api/v3/uploads")) {
			stravaUpload(ex, req);
		} else if (route.startsWith("GET /api/v3/uploads/")) {
			// The first status poll already reports the upload as ready, with an activity id one
			// above the upload id; Strava instead keeps answering that the activity is still being
			// processed until its processing ends, and may then report an error such as a
			// duplicate.
			Upload u = upload("strava", last);
			json(ex, u == null ? 404 : 200, u == null ? Map.of("message", "Record Not Found")
					: stravaState(u, "Your activity is ready.", Long.parseLong(u.id) + 1));
		} else if (route.equals("POST /v3/file")) {
			Map<String, String> form = decode(req.bodyText());
			Upload u = store("trainingpeaks", form.remove("Filename"), form.remove("Data"), form);
			send(ex, 202, "text/plain", (baseUrl + "/v3/file/" + u.id).getBytes(StandardCharsets.UTF_8));
		} else if (route.startsWith("GET /v3/file/")) {
			Upload u = upload("trainingpeaks", last);
			json(ex, u == null ? 404 : 200, u == null ? Map.of("message", "Not Found")
					: Map.of("completed", true, "status", "Success"));
		} else if (route.equals("POST /rest/files/upload")) {
			Map<String, String> form = decode(req.bodyText());
			Upload u = store("today", form.get("externalId"), form.remove("data"), form);
			json(ex, 200, Map.of("id", u.id, "status", "pending"));
		} else if (route.startsWith("GET /rest/files/upload/")) {
			Upload u = upload("today", last);
			json(ex, u == null ? 404 : 200, u == null ? Map.of("message", "Not Found")
					: Map.of("id", u.id, "status", "completed"));
		} else {
			json(ex, 404, Map.of("message", "Not Found"));
		}
	}

	/** The releases of one kind newer than the given versions, newest first. */
	private Map<String, Object> updateReply(String classify, String platForm, String unitType, String hwVersion, String swVersion) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Release r : releases) {
			Map<String, String> b = r.bean;
			if (!classify.equals(b.get("fileClassify"))
					|| platForm != null && !platForm.equals(b.get("platForm"))
					|| unitType != null && !unitType.equals(b.get("unitType"))) {
				continue;
			}
			boolean newer = classify.equals("app") ? newer(b.get("fileVersion"), swVersion)
					: newer(b.get("fileVersion"), hwVersion) || newer(b.get("versionCode"), swVersion);
			if (newer) {
				result.add(b);
			}
		}
		result.sort(Comparator.<Map<String, String>, String>comparing(b -> b.get("fileVersion"), StandInServer::compare)
				.thenComparing(b -> b.get("versionCode"), StandInServer::compare).reversed());
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("reason", result.isEmpty() ? "no newer version" : "success");
		reply.put("result", result);
		return reply;
	}

	/** True when version is set and above current (or current is not given). */
	private static boolean newer(String version, String current) {
		return version != null && !version.isEmpty() && (current == null || current.isEmpty() || compare(version, current) > 0);
	}

	/** Compares dotted versions number by number, e.g. 1.10 > 1.9; null is lowest. */
	private static int compare(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return Long.compare(p, q);
			}
		}
		return 0;
	}

	/** The nearest known place, in the shape of an OpenStreetMap reverse lookup. */
	private Map<String, Object> reverse(Request req) {
		// Only places given to addPlace are searched, with no distance limit, so a point far from
		// all of them still gets the nearest one; unlike OpenStreetMap's reverse lookup, osm_id
		// here is just the place's position in the list, and zoom and the other query options are
		// ignored.
		double lat = Double.parseDouble(req.param("lat")), lon = Double.parseDouble(req.param("lon"));
		Place best = null;
		double bestDist = Double.MAX_VALUE;
		for (Place p : places) {
			double dx = (p.lon - lon) * Math.cos(Math.toRadians(lat)), dy = p.lat - lat;
			if (dx * dx + dy * dy < bestDist) {
				bestDist = dx * dx + dy * dy;
				best = p;
			}
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		if (best == null) {
			reply.put("error", "Unable to geocode");
			return reply;
		}
		List<String> parts = new ArrayList<>();
		best.address.values().forEach(v -> {
			if (v != null && !v.isEmpty()) {
				parts.add(v);
			}
		});
		reply.put("osm_id", String.valueOf(places.indexOf(best) + 1));
		reply.put("osm_type", "node");
		reply.put("lat", String.valueOf(best.lat));
		reply.put("lon", String.valueOf(best.lon));
		reply.put("display_name", String.join(", ", parts));
		reply.put("address", best.address);
		return reply;
	}

	/** Grants a token for any code, and a new one for any refresh token. */
	private void token(HttpExchange ex, Request req) throws IOException {
		// Any non-empty code or refresh token gets a fresh token here, and client_id and
		// client_secret are never read; Strava's token endpoint, unlike this stub, rejects an
		// unknown or used code and wrong client credentials.
		String grant = req.param("grant_type");
		String given = "refresh_token".equals(grant) ? req.param("refresh_token") : req.param("code");
		if (given == null || given.isEmpty() || !("authorization_code".equals(grant) || "refresh_token".equals(grant))) {
			json(ex, 400, Map.of("message", "Bad Request"));
			return;
		}
		long n = ids.incrementAndGet(), expiresIn = 21600;
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("token_type", "Bearer");
		reply.put("access_token", "access-" + n);
		reply.put("refresh_token", "refresh-" + n);
		reply.put("expires_at", System.currentTimeMillis() / 1000 + expiresIn);
		reply.put("expires_in", expiresIn);
		json(ex, 200, reply);
	}

	/**
	 * Any non-empty Bearer value passes in this stub, whereas the real services reject a token
	 * they did not issue or one that has expired.
	 */
	private static boolean authorized(Request req) {
		String auth = req.header("Authorization");
		return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) && auth.length() > 7;
	}

	private void stravaUpload(HttpExchange ex, Request req) throws IOException {
		String type = req.header("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		Map<String, String> fields = new LinkedHashMap<>();
		String fileName = null;
		byte[] data = null;
		// Latin-1 keeps every byte as one char, so the file part comes back unchanged.
		for (String chunk : new String(req.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int headEnd = chunk.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(chunk);
			if (headEnd < 0 || !name.find() || name.start() > headEnd) {
				continue;
			}
			String value = chunk.substring(headEnd + 4, chunk.length() - 2);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(chunk.substring(0, headEnd));
			if (file.find()) {
				fileName = file.group(1);
				data = value.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		// Only a file part is needed here: the data_type field, which Strava requires, is neither
		// checked nor used, and the file's contents are never parsed.
		if (data == null) {
			json(ex, 400, Map.of("message", "Bad Request", "errors", "file missing"));
			return;
		}
		Upload u = new Upload("strava", String.valueOf(ids.incrementAndGet()), fileName, data, fields);
		uploads.add(u);
		json(ex, 201, stravaState(u, "Your activity is still being processed.", null));
	}

	private static Map<String, Object> stravaState(Upload u, String status, Long activityId) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("id", Long.parseLong(u.id));
		reply.put("id_str", u.id);
		reply.put("external_id", u.fileName);
		reply.put("error", null);
		reply.put("status", status);
		reply.put("activity_id", activityId);
		return reply;
	}

	private Upload store(String service, String fileName, String base64, Map<String, String> fields) {
		Upload u = new Upload(service, String.valueOf(ids.incrementAndGet()), fileName,
				Base64.getMimeDecoder().decode(base64 == null ? "" : base64), fields);
		uploads.add(u);
		return u;
	}

	private Upload upload(String service, String id) {
		for (Upload u : uploads) {
			if (u.service.equals(service) && u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	private static Map<String, String> decode(String form) {
		Map<String, String> map = new LinkedHashMap<>();
		if (form == null || form.isEmpty()) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void json(HttpExchange ex, int code, Object reply) throws IOException {
		send(ex, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
