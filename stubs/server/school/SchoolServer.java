/*
 * 学校服务器替身 (stand-in for the school REST backend).
 *
 * The app talks to one REST backend under many host names, over http and https.
 * This class replaces it for the tests and the start runner: a small HTTP server on
 * 127.0.0.1 that is also the app's HTTP proxy. start() sets http(s).proxyHost/Port
 * to itself, so every request of the app ends up here:
 *  - http:  "GET http://host/path HTTP/1.1" (absolute form);
 *  - https: "CONNECT host:443", answered with 200, then the same socket is wrapped in a
 *           server-mode SSLSocket (key: target/school-server.p12, made by keytool in the build).
 * Routing is by path only; the host name does not matter.
 *
 * State: stubs/server/school.json, loaded afresh at each start() into {@link #data}.
 * Route groups live in their own classes (LoginRoutes, ...), each with
 * static void register(SchoolServer s), called from the constructor below.
 */
package school;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolServer {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final String STORE_PASSWORD = "changeit";

	/** 路由: returns a JSONObject (sent as JSON), a byte[] (sent as image/png) or a {@link Reply}. */
	public interface Route {
		Object handle(Request req) throws Exception;
	}

	/** 一个请求 */
	public static class Request {
		public String method;
		/** the path without the query, percent-decoded */
		public String path;
		/** the raw query string, or null */
		public String query;
		/** header names in lower case */
		public Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body = new byte[0];
		/** the path after the matched prefix, without leading '/' */
		public String tail = "";
		/** "HTTP/1.1" or "HTTP/1.0" */
		public String version;
		/** true when the request came through a CONNECT tunnel (https) */
		public boolean secure;

		/** tail split on '/'; empty when tail is empty */
		public String[] parts() {
			if (tail == null || tail.length() == 0) {
				return new String[0];
			}
			return tail.split("/");
		}

		/** the i-th path part after the route, "" when missing */
		public String part(int i) {
			String[] parts = parts();
			return parts.length > i ? parts[i] : "";
		}

		/** body as JSON, {} when empty */
		public JSONObject json() throws JSONException {
			String text = text().trim();
			if (text.length() == 0) {
				return new JSONObject();
			}
			return new JSONObject(text);
		}

		/** body as UTF-8 text */
		public String text() {
			return body == null ? "" : new String(body, UTF8);
		}

		/** a query parameter (decoded), or null */
		public String param(String name) {
			if (query == null) {
				return null;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				if (decodeForm(key).equals(name)) {
					return eq < 0 ? "" : decodeForm(pair.substring(eq + 1));
				}
			}
			return null;
		}

		public String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}
	}

	/** A full answer, for when a route needs another status or content type. */
	public static class Reply {
		public int status;
		public String contentType;
		public byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	static class Entry {
		final String method;
		final String prefix;
		final Route route;

		Entry(String method, String prefix, Route route) {
			this.method = method;
			this.prefix = prefix;
			this.route = route;
		}
	}

	/** 内存中的数据 (the loaded school.json); routes read and change it */
	public JSONObject data;
	/** 收到的请求, 如 "https POST /rest/v1/login" (the tests read it) */
	public final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

	private final List<Entry> routes = new ArrayList<Entry>();
	private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
	private ServerSocket serverSocket;
	private volatile boolean running;
	private SSLContext sslContext;
	private final boolean log = Boolean.getBoolean("school.log");

	public SchoolServer(JSONObject data) {
		this.data = data;
		route("GET", "/img", new Route() {
			@Override
			public Object handle(Request req) throws Exception {
				return image(req.tail);
			}
		});
		LoginRoutes.register(this);
		AccountRoutes.register(this);
		CourseMealRoutes.register(this);
		SchoolRoutes.register(this);
		PersonalRoutes.register(this);
		AttendanceRoutes.register(this);
		ParentingRoutes.register(this);
		HomeRoutes.register(this);
		MessageRoutes.register(this);
	}

	/** Loads school.json afresh, listens on 127.0.0.1 and makes itself the http(s) proxy. */
	public static SchoolServer start() throws Exception {
		SchoolServer server = new SchoolServer(loadData());
		server.listen();
		String port = String.valueOf(server.port());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.clearProperty("http.nonProxyHosts");
		return server;
	}

	public static JSONObject loadData() throws IOException, JSONException {
		String path = System.getProperty("school.data", "stubs/server/school.json");
		return new JSONObject(new String(readFile(new File(path)), UTF8));
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	/** Closes the port and every open connection; takes the proxy settings back if they still point here. */
	public void stop() {
		running = false;
		String port = String.valueOf(port());
		try {
			serverSocket.close();
		} catch (IOException e) {
			// 已关闭
		}
		Socket[] sockets;
		synchronized (open) {
			sockets = open.toArray(new Socket[open.size()]);
			open.clear();
		}
		for (Socket s : sockets) {
			closeQuietly(s);
		}
		if (port.equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		if (port.equals(System.getProperty("https.proxyPort"))) {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** method "GET", "POST" or "*"; the longest matching prefix wins. */
	public void route(String method, String pathPrefix, Route r) {
		String prefix = pathPrefix;
		if (prefix.length() > 1 && prefix.endsWith("/")) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		synchronized (this) {
			routes.add(new Entry(method.toUpperCase(Locale.ROOT), prefix, r));
		}
	}

	/** the array of rows stored under key in {@link #data}; an empty one is stored there first when missing */
	public JSONArray array(String key) throws JSONException {
		JSONArray a = data.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			data.put(key, a);
		}
		return a;
	}

	/** the object stored under key in {@link #data}; an empty one is stored there first when missing */
	public JSONObject object(String key) throws JSONException {
		JSONObject o = data.optJSONObject(key);
		if (o == null) {
			o = new JSONObject();
			data.put(key, o);
		}
		return o;
	}

	// ---- answers ----

	/** {"resultCode":"0","resultMessage":"成功","rows":rows} (no rows key when rows is null) */
	public static JSONObject ok(Object rows) {
		JSONObject o = new JSONObject();
		try {
			o.put("resultCode", "0");
			o.put("resultMessage", "成功");
			if (rows != null) {
				o.put("rows", rows);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** {"resultCode":"1","resultMessage":message} */
	public static JSONObject fail(String message) {
		JSONObject o = new JSONObject();
		try {
			o.put("resultCode", "1");
			o.put("resultMessage", message);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/**
	 * ok() with one page of all: page is the request's {pageNumber, pageSize} (numbers or strings;
	 * 1-based, 0 means the first page; default 1 and 10), answered as
	 * "page":{pageNumber, pageSize, totalPages, totalCount}.
	 */
	public static JSONObject page(JSONArray all, JSONObject page) {
		int number = page == null ? 1 : toInt(page.opt("pageNumber"), 1);
		int size = page == null ? 10 : toInt(page.opt("pageSize"), 10);
		if (number < 1) {
			number = 1;
		}
		if (size < 1) {
			size = 10;
		}
		int count = all == null ? 0 : all.length();
		int pages = (count + size - 1) / size;
		JSONArray rows = new JSONArray();
		int from = (number - 1) * size;
		for (int i = from; i < count && i < from + size; i++) {
			rows.put(all.opt(i));
		}
		JSONObject o = ok(rows);
		try {
			JSONObject p = new JSONObject();
			p.put("pageNumber", number);
			p.put("pageSize", size);
			p.put("totalPages", pages);
			p.put("totalCount", count);
			o.put("page", p);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** lowercase hex md5 of the UTF-8 bytes */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** first row whose key, as a string, equals value; or null */
	public static JSONObject find(JSONArray rows, String key, String value) {
		if (rows == null || value == null) {
			return null;
		}
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && row.has(key) && !row.isNull(key) && value.equals(str(row.opt(key)))) {
				return row;
			}
		}
		return null;
	}

	/** a JSON value as a string: numbers without ".0", null for JSON null */
	static String str(Object v) {
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return String.valueOf((long) d);
			}
		}
		return String.valueOf(v);
	}

	static int toInt(Object v, int dflt) {
		if (v == null || v == JSONObject.NULL) {
			return dflt;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		String s = v.toString().trim();
		if (s.length() == 0) {
			return dflt;
		}
		try {
			return (int) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	// ---- images ----

	static File imageDir() {
		return new File(System.getProperty("school.img", "stubs/server/img"));
	}

	static Object image(String name) throws IOException {
		File f = new File(imageDir(), name);
		if (name.length() == 0 || name.contains("..") || name.contains("/") || name.contains("\\") || !f.isFile()) {
			return new Reply(404, "application/json;charset=UTF-8",
					fail("no such image: " + name).toString().getBytes(UTF8));
		}
		return readFile(f);
	}

	// ---- the socket side ----

	private void listen() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		running = true;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, "school-server-" + port());
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (running) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				if (running) {
					e.printStackTrace();
				}
				return;
			}
			open.add(socket);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						serve(socket);
					} finally {
						open.remove(socket);
						closeQuietly(socket);
					}
				}
			}, "school-server-conn");
			t.setDaemon(true);
			t.start();
		}
	}

	/** An input buffer that can tell how many bytes it holds already. */
	static class Input extends BufferedInputStream {
		Input(InputStream in) {
			super(in, 8192);
		}

		byte[] takeBuffered() {
			byte[] b = new byte[count - pos];
			System.arraycopy(buf, pos, b, 0, b.length);
			pos = count;
			return b;
		}
	}

	private void serve(Socket socket) {
		SSLSocket ssl = null;
		try {
			Input in = new Input(socket.getInputStream());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			boolean secure = false;
			while (true) {
				Request req = readHead(in);
				if (req == null) {
					return;
				}
				req.secure = secure;
				if ("CONNECT".equals(req.method)) {
					if (secure) {
						return;
					}
					SSLContext ctx;
					try {
						ctx = sslContext();
					} catch (Exception e) {
						System.err.println("school server: no keystore for https: " + e);
						e.printStackTrace();
						writeAnswer(out, 502, "text/plain;charset=UTF-8", e.toString().getBytes(UTF8), false, false);
						return;
					}
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF8));
					out.flush();
					SSLSocketFactory factory = ctx.getSocketFactory();
					byte[] early = in.takeBuffered();
					if (early.length > 0) {
						ssl = (SSLSocket) factory.createSocket(socket, new ByteArrayInputStream(early), false);
					} else {
						ssl = (SSLSocket) factory.createSocket(socket, null, socket.getPort(), false);
					}
					ssl.setUseClientMode(false);
					open.add(ssl);
					in = new Input(ssl.getInputStream());
					out = new BufferedOutputStream(ssl.getOutputStream());
					secure = true;
					continue;
				}
				if ("100-continue".equalsIgnoreCase(req.header("expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(UTF8));
					out.flush();
				}
				readBody(in, req);
				boolean keepAlive = keepAlive(req);
				answer(req, out, keepAlive);
				if (!keepAlive) {
					return;
				}
			}
		} catch (SocketException e) {
			// the other side went away
		} catch (javax.net.ssl.SSLException e) {
			if (running && log) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			if (running && log) {
				e.printStackTrace();
			}
		} finally {
			if (ssl != null) {
				open.remove(ssl);
				closeQuietly(ssl);
			}
		}
	}

	private static boolean keepAlive(Request req) {
		String c = req.header("connection");
		if (c == null) {
			c = req.header("proxy-connection");
		}
		if (c != null && c.toLowerCase(Locale.ROOT).contains("close")) {
			return false;
		}
		if ("HTTP/1.0".equals(req.version)) {
			return c != null && c.toLowerCase(Locale.ROOT).contains("keep-alive");
		}
		return true;
	}

	/** Reads the request line and headers; null at the end of the stream. */
	private static Request readHead(InputStream in) throws IOException {
		String line;
		do {
			line = readLine(in);
			if (line == null) {
				return null;
			}
		} while (line.length() == 0);
		String[] first = line.split(" ");
		if (first.length < 2) {
			throw new IOException("bad request line: " + line);
		}
		Request req = new Request();
		req.method = first[0].toUpperCase(Locale.ROOT);
		String target = first[1];
		String version = first.length > 2 ? first[2] : "HTTP/1.0";
		while (true) {
			String h = readLine(in);
			if (h == null) {
				throw new IOException("end of stream in headers");
			}
			if (h.length() == 0) {
				break;
			}
			int colon = h.indexOf(':');
			if (colon > 0) {
				req.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
			}
		}
		req.version = version;
		if ("CONNECT".equals(req.method)) {
			req.path = target;
			return req;
		}
		// absolute form: http://host[:port]/path?query
		int scheme = target.indexOf("://");
		if (scheme > 0 && !target.startsWith("/")) {
			int slash = target.indexOf('/', scheme + 3);
			int q = target.indexOf('?', scheme + 3);
			if (slash < 0 || (q >= 0 && q < slash)) {
				target = "/" + (q >= 0 ? target.substring(q) : "");
			} else {
				target = target.substring(slash);
			}
		}
		int hash = target.indexOf('#');
		if (hash >= 0) {
			target = target.substring(0, hash);
		}
		int q = target.indexOf('?');
		if (q >= 0) {
			req.query = target.substring(q + 1);
			target = target.substring(0, q);
		}
		req.path = decodePath(target);
		return req;
	}

	private static void readBody(InputStream in, Request req) throws IOException {
		String te = req.header("transfer-encoding");
		if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while (true) {
				String sizeLine = readLine(in);
				if (sizeLine == null) {
					throw new IOException("end of stream in chunked body");
				}
				int semi = sizeLine.indexOf(';');
				String hex = (semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim();
				if (hex.length() == 0) {
					continue;
				}
				int size = Integer.parseInt(hex, 16);
				if (size == 0) {
					// trailers up to the empty line
					String t;
					do {
						t = readLine(in);
					} while (t != null && t.length() > 0);
					break;
				}
				body.write(readFully(in, size));
				readLine(in); // CRLF after the chunk
			}
			req.body = body.toByteArray();
			return;
		}
		String len = req.header("content-length");
		if (len != null && len.length() > 0) {
			req.body = readFully(in, Integer.parseInt(len.trim()));
		}
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int r = in.read(b, off, n - off);
			if (r < 0) {
				throw new IOException("end of stream in body");
			}
			off += r;
		}
		return b;
	}

	/** a line up to LF, without CR LF; null at the end of the stream */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			line.write(c);
			if (line.size() > 65536) {
				throw new IOException("line too long");
			}
		}
		if (c < 0 && line.size() == 0) {
			return null;
		}
		byte[] b = line.toByteArray();
		int n = b.length;
		if (n > 0 && b[n - 1] == '\r') {
			n--;
		}
		return new String(b, 0, n, UTF8);
	}

	private void answer(Request req, OutputStream out, boolean keepAlive) throws IOException {
		int status = 200;
		Object result;
		synchronized (this) {
			Entry e = match(req.method, req.path);
			if (e == null) {
				status = 404;
				result = fail("no such path: " + req.path);
			} else {
				String tail = req.path.substring(Math.min(e.prefix.length(), req.path.length()));
				while (tail.startsWith("/")) {
					tail = tail.substring(1);
				}
				req.tail = tail;
				try {
					result = e.route.handle(req);
					if (result == null) {
						throw new IllegalStateException("route " + e.prefix + " answered null");
					}
				} catch (Throwable t) {
					t.printStackTrace();
					status = 500;
					result = fail(t.toString());
				}
			}
		}
		String type;
		byte[] body;
		if (result instanceof Reply) {
			Reply r = (Reply) result;
			status = r.status;
			type = r.contentType;
			body = r.body == null ? new byte[0] : r.body;
		} else if (result instanceof byte[]) {
			type = "image/png";
			body = (byte[]) result;
		} else {
			type = "application/json;charset=UTF-8";
			body = result.toString().getBytes(UTF8);
		}
		seen.add((req.secure ? "https " : "http ") + req.method + " " + req.path);
		if (log) {
			System.out.println("school server: " + req.method + " " + req.path
					+ (req.query != null ? "?" + req.query : "") + (req.secure ? " (https)" : "")
					+ " -> " + status + (body.length < 400 && type.startsWith("application/json") ? " " + new String(body, UTF8) : ""));
		}
		writeAnswer(out, status, type, body, keepAlive, "HEAD".equals(req.method));
	}

	private static void writeAnswer(OutputStream out, int status, String type, byte[] body, boolean keepAlive, boolean head)
			throws IOException {
		StringBuilder h = new StringBuilder();
		h.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
		h.append("Content-Type: ").append(type).append("\r\n");
		h.append("Content-Length: ").append(body.length).append("\r\n");
		h.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n");
		h.append("\r\n");
		out.write(h.toString().getBytes(UTF8));
		if (!head) {
			out.write(body);
		}
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
		case 200:
			return "OK";
		case 400:
			return "Bad Request";
		case 404:
			return "Not Found";
		case 500:
			return "Internal Server Error";
		case 502:
			return "Bad Gateway";
		default:
			return "Status";
		}
	}

	private Entry match(String method, String path) {
		Entry best = null;
		for (Entry e : routes) {
			if (!e.method.equals("*") && !e.method.equals(method)
					&& !(e.method.equals("GET") && method.equals("HEAD"))) {
				continue;
			}
			if (!path.startsWith(e.prefix)) {
				continue;
			}
			boolean boundary = path.length() == e.prefix.length() || e.prefix.endsWith("/")
					|| path.charAt(e.prefix.length()) == '/';
			if (!boundary) {
				continue;
			}
			if (best == null || e.prefix.length() > best.prefix.length()) {
				best = e;
			}
		}
		return best;
	}

	private synchronized SSLContext sslContext() throws Exception {
		if (sslContext == null) {
			String path = System.getProperty("school.keystore", "target/school-server.p12");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(path);
			try {
				ks.load(in, STORE_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, STORE_PASSWORD.toCharArray());
			// the first provider's TLS: the same one that the app's https client uses
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			sslContext = ctx;
		}
		return sslContext;
	}

	// ---- small helpers ----

	static byte[] readFile(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static String decodeForm(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** %XX decoding of a path ('+' stays '+') */
	static String decodePath(String s) {
		if (s.indexOf('%') < 0) {
			return s;
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				int hi = Character.digit(s.charAt(i + 1), 16);
				int lo = Character.digit(s.charAt(i + 2), 16);
				if (hi >= 0 && lo >= 0) {
					b.write(hi * 16 + lo);
					i += 3;
					continue;
				}
			}
			int j = i + 1;
			while (j < s.length() && s.charAt(j) != '%') {
				j++;
			}
			byte[] bytes = s.substring(i, j).getBytes(UTF8);
			b.write(bytes, 0, bytes.length);
			i = j;
		}
		return new String(b.toByteArray(), UTF8);
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// 忽略
		}
	}

	/** Starts the server and prints its port; try it with curl -x http://127.0.0.1:PORT http://www.school-app.example/... */
	public static void main(String[] a) throws Exception {
		SchoolServer s = start();
		System.out.println("school server on 127.0.0.1:" + s.port());
		System.out.println("try: curl -x http://127.0.0.1:" + s.port() + " http://www.school-app.example/rest/v1/login"
				+ " -d '{\"username\":\"13800000001\",\"password\":\"" + md5("123456") + "\"}'");
		Thread.sleep(Long.MAX_VALUE);
	}
}
