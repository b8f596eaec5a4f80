/*
 * Serves every path on a free localhost port and records the latest request body. Each request
 * gets the status and text a test has set, after an optional pause.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** An HTTP server on localhost that records each request body and answers as a test sets it. */
public final class TestServer implements HttpHandler {
    public HttpServer http;
    /**
     * These are volatile because handler pool threads write them and the test thread reads them.
     * body holds only the last request.
     */
    public volatile String body;
    public volatile int status = 200;
    public volatile String reply = "";
    public volatile long delay;

    public TestServer() throws Exception {
        // Port 0 lets the system choose a free port, which url reads back.
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", this);
        // A delayed answer must not hold up the next request.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String url(String path) {
        return "http://localhost:" + http.getAddress().getPort() + path;
    }

    public void handle(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                bytes.write(b);
            }
            body = bytes.toString("UTF-8");
            // delay is in milliseconds and holds the answer back to push a client past its
            // timeout.
            Thread.sleep(delay);
            byte[] answer = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        } catch (Exception e) {
            // On any failure the exchange is closed without an answer.
            exchange.close();
        }
    }
}
