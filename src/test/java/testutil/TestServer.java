/*
 * A loopback HTTP server for tests, built on the JDK's HttpServer. Every request to any path has
 * its form body parsed into fields, which are queued in requests before the handler's text is sent
 * back with status 200. Tests put url() into AppConfig.apiUrl and call waitFor to pump
 * Robolectric's main looper while the app's background work reaches the server. They close the
 * server in tearDown.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * An HTTP server on the loopback address for tests: answers each form POST with what the
 * handler makes of its fields, and keeps the fields of every request.
 */
public class TestServer implements AutoCloseable {

    /**
     * Filled on the server's threads and polled on the test thread in arrival order, hence a
     * thread-safe queue.
     */
    public final BlockingQueue<Map<String, String>> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public TestServer(Function<Map<String, String>, String> handler) throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Context "/" matches every path, so the /api.php in url() is never checked.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            Map<String, String> fields = new LinkedHashMap<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                // Example: "method_name=home&x" gives method_name→home and x→"". Empty pieces,
                // such as those from an empty body or "a=1&", are skipped.
                for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
                    if (pair.isEmpty()) continue;
                    // Limit 2 keeps any '=' inside the value.
                    String[] kv = pair.split("=", 2);
                    fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            } else {
                // Any other body is kept whole under the empty key.
                fields.put("", body.toString(StandardCharsets.UTF_8));
            }
            // The request is queued before the handler runs, so it is recorded even if the handler
            // throws.
            requests.add(fields);
            byte[] answer = handler.apply(fields).getBytes(StandardCharsets.UTF_8);
            // The byte length, not the character count, is sent as the content length.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    /**
     * Runs the task (on AsyncTask's own threads) and the main looper until it has delivered.
     */
    public static void run(AsyncTask<String, ?, ?> task) throws Exception {
        // The task delivers its result on the main looper, which waitFor drives.
        task.execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Runs the main looper until done holds (10 s at most): AsyncTasks work on their own threads
     * and deliver through it.
     */
    public static void waitFor(BooleanSupplier done) throws Exception {
        // On timeout the loop just ends and the method returns normally, so the caller's next
        // assertion reports the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One last idle runs whatever was posted as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
