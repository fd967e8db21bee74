/*
 * Stand-in for the provenance store's document API, which cannot be reached here: a small HTTP
 * server on this machine. A POST to /store/api/v0/documents/ whose "Authorization: ApiKey
 * user:key" matches the account it was started with is kept and answered 201 with the document's
 * id; any other post is refused with 401.
 */
package provstore;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProvStore {

    private final String account;
    private final List<String> documents = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public ProvStore(String user, String key) {
        this.account = "ApiKey " + user + ":" + key;
    }

    /**
     * Starts the store on a free port of localhost and returns the address to post to.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store/api/v0/documents/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean accepted = "POST".equals(exchange.getRequestMethod())
                    && account.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            if (accepted) {
                documents.add(body);
            }
            byte[] answer = (accepted ? "{\"id\":" + documents.size() + "}" : "{\"error\":\"unauthorized\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(accepted ? 201 : 401, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/api/v0/documents/";
    }

    /** The bodies of the posts it accepted. */
    public List<String> getDocuments() {
        return documents;
    }

    public void stop() {
        server.stop(0);
    }
}
