/*
 * Stand-in for the web server of the weather feed and the topo files, which can't be reached from
 * these machines: it serves the files of one folder over HTTP on 127.0.0.1, 404 for a missing
 * file. Runs and tests resolve the app's host names to 127.0.0.1 with -Djdk.net.hosts.file.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class FolderWebServer implements HttpHandler {

    private final File folder;
    private final HttpServer server;

    private FolderWebServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Serves the folder on 127.0.0.1 at the given port until stop. */
    public static FolderWebServer start(File folder, int port) throws IOException {
        return new FolderWebServer(folder, port);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean inFolder = file.toPath().startsWith(folder.toPath());
        if (!inFolder || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String type = Files.probeContentType(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** java standin.FolderWebServer FOLDER [PORT] */
    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }
}
