package apiserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in API server (not part of the app): a small local replacement for the remote API the
 * managers talk to, on 127.0.0.1. It answers /YOUR_APPLICATION_ID/registerdevice,
 * /API_KEY_PLACEHOLDER_{deviceId}/... (always 200 with a JSON envelope) and serves the seed and
 * uploaded files under /files/{name}. The app reaches it through the system properties
 * menassah.api.host and menassah.register.host. The seed folder is stubs/server/seed (relative to
 * the working directory) or the system property apiserver.seed.
 */
public class ApiServer {

	static final String REGISTER_PATH = "/YOUR_APPLICATION_ID/registerdevice";
	static final String API_PREFIX = "/API_KEY_PLACEHOLDER_";
	static final String FILES_PREFIX = "/files/";

	private final HttpServer _server;
	private final ExecutorService _executor;
	private final Store _store;
	private final Api _api;

	private ApiServer(HttpServer server, ExecutorService executor, Store store) {
		_server = server;
		_executor = executor;
		_store = store;
		_api = new Api(store);
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static ApiServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		File seed = new File(System.getProperty("apiserver.seed", "stubs/server/seed"));
		Store store;
		try {
			store = new Store(seed, base);
		} catch (IOException e) {
			server.stop(0);
			throw e;
		}
		ExecutorService executor = Executors.newCachedThreadPool();
		final ApiServer api = new ApiServer(server, executor, store);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					api.handle(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.setExecutor(executor);
		server.start();
		return api;
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
		_executor.shutdownNow();
	}

	/** Runs alone: port from args[0] or 8080. */
	public static void main(String[] args) throws IOException {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		String host = "http://127.0.0.1:" + server.getPort();
		System.out.println("API server running on " + host);
		System.out.println("-Dmenassah.api.host=" + host);
		System.out.println("-Dmenassah.register.host=" + host);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
		if (path.startsWith(FILES_PREFIX)) {
			serveFile(exchange, URLDecoder.decode(path.substring(FILES_PREFIX.length()), "UTF-8"));
			return;
		}
		byte[] body = Store.readAll(exchange.getRequestBody());
		Form form = method.equals("POST") ? Form.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body) : new Form();
		JSONObject answer;
		try {
			synchronized (_store) {
				if (path.equals(REGISTER_PATH) && method.equals("POST")) {
					answer = _api.registerDevice(form);
				} else if (path.startsWith(API_PREFIX)) {
					List<String> segments = new ArrayList<String>();
					for (String s : path.substring(API_PREFIX.length()).split("/", -1))
						segments.add(URLDecoder.decode(s, "UTF-8"));
					answer = _api.call(method, segments, form);
				} else {
					answer = Api.error("unknown request");
				}
			}
		} catch (Exception e) {
			answer = Api.error("server error: " + e);
		}
		send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A stored file, with an exact Content-Length (downloads check it). */
	private void serveFile(HttpExchange exchange, String name) throws IOException {
		Store.readAll(exchange.getRequestBody());
		byte[] data = _store.files.get(name);
		if (data == null) {
			byte[] text = Api.error("file not found").toString().getBytes(StandardCharsets.UTF_8);
			send(exchange, 404, "application/json; charset=UTF-8", text);
			return;
		}
		send(exchange, 200, "application/octet-stream", data);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.flush();
	}
}
