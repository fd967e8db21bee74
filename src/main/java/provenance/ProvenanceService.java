/*
 * Delivers a serialized provenance document either by HTTP POST to a store or by writing it to a
 * file. sendDocument builds a Request holding url, headers and body, then hands those three values
 * to HttpPoster. The body is always a JSON envelope with the document under "content", a record id
 * and "public" set to true. The no-argument constructor leaves the store URL null.
 */
package provenance;

import android.util.Log;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import http.HttpPoster;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ProvenanceService {

    private final String storeUrl;

    public ProvenanceService() {
        this(null);
    }

    /**
     * storeUrl is the address that documents are posted to.
     */
    public ProvenanceService(String storeUrl) {
        this.storeUrl = storeUrl;
    }
    /**
     * The Authorization header joins both trimmed credentials, so " abc " and "xyz" give "ApiKey
     * abc:xyz".
     */
    private Request buildRequest(String content, String recId, ProvenanceFormat format,
                                    String clientId, String clientSecret){
        Request request = new Request();
        request.url = storeUrl;

        request.headers.put("Accept", "application/json");

        //set authentication header
        request.headers.put("Authorization",
                String.format("ApiKey %s:%s", clientId.trim(), clientSecret.trim()));

        fillRequestBody(request, content, recId, format);

        return request;
    }

    /**
     * For JSON the content is inserted as a raw JSON value, so it must already be valid JSON; for
     * PROVN the text is escaped and quoted into a JSON string. Only Content-Type names the
     * document's own format, and recId is placed between quotes without escaping.
     */
    private void fillRequestBody(Request request, String content, String recId, ProvenanceFormat format){
        switch (format){
            case JSON:
                request.headers.put("Content-Type", "application/json");
                request.body = String.format(
                        "{\"content\":%s,\"public\":true,\"rec_id\":\"%s\"}", content, recId);
                break;
            case PROVN:
                request.headers.put("Content-Type", "text/provenance-notation");
                request.body = String.format(
                        "{\"content\":%s,\"public\":true,\"rec_id\":\"%s\"}", "\"" + StringEscapeUtils.escapeJson(content) + "\"", recId);
                break;
            default:
                throw new UnsupportedOperationException(String.format("Format '%s' not supported, supported ones are: %s",
                        format, ProvenanceFormat.values()));
        }
    }

    /**
     * IOExceptions from posting are rethrown with a message and the original as cause; other
     * exceptions from building the request propagate unchanged.
     */
    public void sendDocument(String content, String recId, ProvenanceFormat format, String clientId, String clientSecret) throws IOException {
        try{
            Request request = buildRequest(content, recId, format, clientId, clientSecret);
            String response = new HttpPoster().post(request.url, request.headers, request.body);
            Log.i(getClass().getSimpleName(), "Successfully sent provenance document: " + response);
        }
        catch (IOException ex){
            throw new IOException("Failed to send provenance document", ex);
        }
    }

    /**
     * mkdirs creates any missing parent folders and its result is not checked; FileUtils.write
     * replaces an existing file's content rather than appending.
     */
    public void saveDocument(String content, String filename, String path) throws IOException{
        File folder = new File(path);
        folder.mkdirs();

        File file = new File(folder, filename);
        FileUtils.write(file, content);
    }

    /**
     * Holds one request; the outer class reads and writes its private fields directly.
     */
    class Request{
        private String url;
        private Map<String, String> headers = new HashMap<>();
        private String body;
    }
}
