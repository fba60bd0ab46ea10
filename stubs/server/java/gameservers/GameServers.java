/*
 * Stand-in for the game's servers (GM server gm.example, the game centre, download server
 * dl.example), which are not rebuilt here. It answers any method with the file under its folder
 * that the request's host and path name (folder/host/path), or 404, and prints every request.
 * The game's JVM reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Start: java stubs/server/java/gameservers/GameServers.java stubs/server/data 8808
 */
package gameservers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServers {

	/** Every request seen, as "METHOD full-url". */
	public static final List<String> requests = new CopyOnWriteArrayList<>();

	public static HttpServer start(final File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost()
					: exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
			String request = exchange.getRequestMethod() + " http://" + host + uri.getRawPath()
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			requests.add(request);
			System.out.println("[servers] " + request);
			File file = new File(new File(root, host), uri.getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("[servers] serving " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
