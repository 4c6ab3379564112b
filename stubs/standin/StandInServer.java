/*
 * Stand-in for the maker's servers, which cannot be had: the ads/app-list server (string resources
 * ads_url and app_list_url) and the ad SDK's server (meta-data ADSDK_SERVER). A small HTTP server on
 * 127.0.0.1 that answers every GET or POST with the file at the request's path (the query is ignored)
 * in the folder given to it, or 404, and keeps a log of the requests it had.
 *
 *     java -cp target/classes standin.StandInServer <folder> [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInServer implements HttpHandler {
	public static final int PORT = 8765;

	/** "METHOD /path?query body" of each request, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final File folder;
	private final HttpServer server;

	public StandInServer(File folder, int port) throws IOException {
		this.folder = folder.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(read(exchange.getRequestBody()), "UTF-8"));
		File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
		if (file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator)) {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			data.write(buffer, 0, n);
		}
		return data.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : PORT);
		System.out.println("Stand-in server on http://127.0.0.1:" + (args.length > 1 ? args[1] : PORT) + "/ serving " + args[0]);
	}
}
