/*
 * Sends a POST request with the given headers and a UTF-8 body, then reads the whole response body
 * back as UTF-8 text. The connection is disconnected in the finally block whether the call returns
 * or throws.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a UTF-8 body to a URL and returns the answer's body. A status outside 2xx fails with an
 * IOException whose message ends in "status code returned: " and the status.
 */
public class HttpPoster {

    public String post(String url, Map<String, String> headers, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Closing the output stream completes the request body before getResponseCode waits
            // for the response.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // A status outside 200 to 299 throws before the body is read, so callers only ever get
            // the body of a successful answer.
            if (status < 200 || status > 299) {
                throw new IOException("Upload failed, status code returned: " + status);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // The loop ends when read returns -1 at the end of the stream.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    answer.write(buffer, 0, n);
                }
            }
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
