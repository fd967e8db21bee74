/*
 * Defines an abstract HTTP transport: a subclass opens an Editor for a key with request headers,
 * the caller writes the body through writeStream or writeBytes, then calls readResponse. Each
 * write helper opens its own stream from newOutputStream and closes it even when writing fails.
 * Response holds the status code, body stream and a case-insensitive, read-only header map.
 */
package app.http;

import com.dropbox.core.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public abstract class HttpFetcher {

  public static final long connectTimeoutMillis = TimeUnit.SECONDS.toMillis(20);

  public static final long longTimeoutMillis = TimeUnit.MINUTES.toMillis(2);

  public static final class Response {
    private final int statusCode;
    private final InputStream body;
    private final Map<String, List<String>> headers;

    /**
     * @param body the response body.
     * @param headers headers, looked up case-insensitively.
     */
    public Response(
        int statusCode, InputStream body, Map<String, ? extends List<String>> headers) {
      this.statusCode = statusCode;
      this.body = body;
      this.headers = filterHeaders(headers);
    }

    /** This only puts the key, value pairs with non-null, non-blank keys.  */
    private static final Map<String, List<String>> filterHeaders(
        Map<String, ? extends List<String>> headers) {
      // The case-insensitive ordering lets content-type find Content-Type; keys differing only in
      // case collide and the later one wins. Null keys are skipped first because this comparator
      // cannot compare null.
      Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      for (Map.Entry<String, ? extends List<String>> header : headers.entrySet()) {
        if (header.getKey() == null || header.getKey().trim().length() == 0) {
          continue;
        }
        // Each value list and the returned map are wrapped read-only, so callers of getHeaders
        // cannot modify them.
        map.put(header.getKey(), Collections.unmodifiableList(header.getValue()));
      }
      return Collections.unmodifiableMap(map);
    }

    public InputStream getBody() {
      return body;
    }

    public Map<String, List<String>> getHeaders() {
      return headers;
    }

    public int getStatusCode() {
      return statusCode;
    }
  }

  public static final class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }
  }

  public abstract static class Editor {
    public abstract Response readResponse() throws IOException;

    public abstract OutputStream newOutputStream();

    public void writeStream(InputStream buffer) throws IOException {
      OutputStream outputStream = newOutputStream();
      // The finally block closes the stream even when the copy throws.
      try {
        IOUtil.copyStreamToStream(buffer, outputStream);
      } finally {
        outputStream.close();
      }
    }

    public void writeBytes(byte[] value) throws IOException {
      OutputStream stream = newOutputStream();
      try {
        stream.write(value);
      } finally {
        stream.close();
      }
    }

    public abstract void abort();

    public abstract void setListener(IOUtil.ProgressListener listener);
  }

  public abstract Editor reopenEditor(final String key, Iterable<Header> headers) throws IOException;

  public abstract Editor openEditor(final String key, Iterable<Header> headers) throws IOException;
}
