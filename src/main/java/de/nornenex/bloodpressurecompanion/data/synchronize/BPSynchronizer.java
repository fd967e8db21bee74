/*
 * Runs a two-way sync of blood pressure readings with a REST server through synchronize. It first
 * fetches an auth token using the username and password from shared preferences with preemptive
 * Basic authentication, then reads the server's sync state with that token. Two preference values
 * carry state between runs: the last full-sync marker and the highest update number already
 * fetched. If the server asks for a full sync, the update number is reset; new server readings are
 * then paged in and queued for storage on a single background thread, and finally locally modified
 * and deleted readings are posted.
 */
package de.nornenex.bloodpressurecompanion.data.synchronize;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import de.nornenex.bloodpressurecompanion.R;
import de.nornenex.bloodpressurecompanion.data.Database;
import de.nornenex.bloodpressurecompanion.data.model.BloodPressure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;

public class BPSynchronizer {

    // Internal constants
    private static final String PARAMETER_KEY_MAX = "max";

    private static final String PARAMETER_KEY_AFTERUSN = "afterusn";

    private static final String PARAMETER_KEY_AUTHTOKEN = "authtoken";

    // Query string constants
    private static final String PARAMETER_EQUALS = "=";

    private static final String PARAMETER_INDICATOR = "?";

    private static final String PARAMETER_SEPARATOR = "&";

    // HTTP response codes
    private static final int HTTP_STATUS_OK = 200;

    // Network related constants
    private static final String URL_SYNCZ = "https://bp-sync.example:8000/api/bloodpressure/syncz";

    private static final String URI_PREFIX = "https://bp-sync.example:8000/api/bloodpressure/";

    private static final String URL_SYNCSTATE = "https://bp-sync.example:8000/api/bloodpressure/syncstate";

    private static final int ANY_PORT = -1;

    // Misc constants
    private static final int SNYCZ_MAX = 3;

    /**
     * Stored update number meaning nothing has been fetched yet; because it is below zero, even a
     * server update count of 0 passes checkForSync.
     */
    private static final int UPDATE_COUNT_MINIMAL = -1;

    private static final String URL_AUTHTOKEN = "https://bp-sync.example:8000/api/bloodpressure/authtoken";

    private static final String PREFS_KEY_FULLSYNCBEFORE = "de.nornenex.bloodpressurecompanion.prefs.sync.fullsyncbefore";

    private static final String PREFS_KEY_UPDATECOUNT = "de.nornenex.bloodpressurecompanion.prefs.sync.updatecount";

    public static final String PREFS_KEY_SYNCHRONIZED = "de.nornenex.bloodpressurecompanion.data.synchronize.ever";

    // Instance fields
    private Context context;

    private SharedPreferences prefs;

    private Database database;

    /**
     * One worker thread runs the database writes in submission order, apart from the network
     * calls.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public BPSynchronizer(Context context) {
	this.context = context;
	prefs = PreferenceManager.getDefaultSharedPreferences(context);
	database = new Database(context);
    }

    /**
     * Order matters: the full-sync check must run before checkForSync, because resetting the
     * update number to -1 is what makes the next step fetch every server reading. A non-200 status
     * or a failed read in the GET steps ends the run with an IOException.
     */
    public void synchronize() throws IOException {
	GetAuthTokenResponse authTokenResp = performAuthTokenGet();
	GetSyncStateResponse syncStateResp = performSyncStateGet(authTokenResp);
	if (checkForFullSync(syncStateResp)) {
	    // Example: a stored marker of 0 and a server marker of 5 store 5 and reset the update
	    // number, so the next run, seeing marker 5 on both sides, skips this step.
	    prefs.edit().putLong(PREFS_KEY_UPDATECOUNT, UPDATE_COUNT_MINIMAL)
		    .putLong(PREFS_KEY_FULLSYNCBEFORE, syncStateResp.getFullSyncBefore())
		    .commit();
	}
	if (checkForSync(syncStateResp)) {
	    getServerPressures(authTokenResp, syncStateResp);
	}
	// Runs even when nothing was fetched, and does not wait for the queued database writes to
	// finish.
	sendPressuresToServer(authTokenResp);
    }

    private GetAuthTokenResponse performAuthTokenGet() throws IOException {
	String username = prefs.getString(
		context.getString(R.string.preferences_sync_username_key), null);
	String passwd = prefs.getString(
		context.getString(R.string.preferences_sync_password_key), null);
	DefaultHttpClient client = new DefaultHttpClient();
	// A null host and port -1 in the AuthScope match any host and port, so the interceptor's
	// host-specific lookup finds these credentials.
	client.getCredentialsProvider().setCredentials(
		new AuthScope(null, ANY_PORT),
		new UsernamePasswordCredentials(username, passwd));
	HttpGet getRequest = new HttpGet(URL_AUTHTOKEN);
	BasicHttpContext httpContext = new BasicHttpContext();
	// The interceptor reads this BasicScheme back under the same key.
	httpContext.setAttribute("preemptive-auth", new BasicScheme());
	// Index 0 puts the interceptor at the front of the chain, so the scheme and credentials are
	// set before the request goes out.
	client.addRequestInterceptor(new PreemptiveAuthInterceptor(), 0);
	HttpResponse getResponse = client.execute(getRequest, httpContext);
	// Only 200 is accepted; for any other status the reason phrase becomes the IOException
	// message.
	switch (getResponse.getStatusLine().getStatusCode()) {
	case HTTP_STATUS_OK:
	    String content = inputStreamToString(getResponse.getEntity()
		    .getContent());
	    GetAuthTokenResponse authTokenResponse = new Gson().fromJson(
		    content, GetAuthTokenResponse.class);
	    return authTokenResponse;
	default:
	    throw new IOException(getResponse.getStatusLine()
		    .getReasonPhrase());
	}
    }

    /**
     * Makes the first request carry Basic credentials instead of waiting for a challenge, using
     * the scheme stored under "preemptive-auth" and the credentials matched to the target host and
     * port.
     */
    private class PreemptiveAuthInterceptor implements HttpRequestInterceptor {

	public void process(HttpRequest request, HttpContext cxt)
		throws HttpException, IOException {
	    AuthState authState = (AuthState) cxt
		    .getAttribute(ClientContext.TARGET_AUTH_STATE);

	    // If no auth scheme available yet, try to initialize it
	    // preemptively
	    if (authState.getAuthScheme() == null) {
		AuthScheme authScheme = (AuthScheme) cxt
			.getAttribute("preemptive-auth");
		CredentialsProvider credsProvider = (CredentialsProvider) cxt
			.getAttribute(ClientContext.CREDS_PROVIDER);
		HttpHost targetHost = (HttpHost) cxt
			.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		// Without the attribute the request is sent as is, with no credentials attached.
		if (authScheme != null) {
		    Credentials creds = credsProvider
			    .getCredentials(new AuthScope(targetHost
				    .getHostName(), targetHost.getPort()));
		    if (creds == null) {
			throw new HttpException(
				"No credentials for preemptive authentication");
		    }
		    authState.setAuthScheme(authScheme);
		    authState.setCredentials(creds);
		}
	    }

	}

    }

    private GetSyncStateResponse performSyncStateGet(
	    GetAuthTokenResponse authTokenResp) throws IOException {
	// This client has no interceptor or credentials; the token travels only as a query parameter.
	DefaultHttpClient client = new DefaultHttpClient();
	Map<String, String> parameter = new HashMap<String, String>();
	parameter.put(PARAMETER_KEY_AUTHTOKEN, authTokenResp.getAuthToken());
	HttpGet getRequest = new HttpGet(createURL(URL_SYNCSTATE, parameter));
	HttpResponse getResponse = client.execute(getRequest);
	switch (getResponse.getStatusLine().getStatusCode()) {
	case HTTP_STATUS_OK:
	    String content = inputStreamToString(getResponse.getEntity()
		    .getContent());
	    GetSyncStateResponse syncStateResponse = new Gson().fromJson(
		    content, GetSyncStateResponse.class);
	    return syncStateResponse;
	default:
	    throw new IOException(getResponse.getStatusLine()
		    .getReasonPhrase());
	}
    }

    private boolean checkForFullSync(GetSyncStateResponse syncStateResp) {
	// Defaults to 0 when no full sync was ever recorded, so any positive server marker forces one.
	long fullSyncBefore = prefs.getLong(PREFS_KEY_FULLSYNCBEFORE, 0);
	return fullSyncBefore < syncStateResp.getFullSyncBefore();
    }

    private boolean checkForSync(GetSyncStateResponse syncStateResp) {
	// A fetch is needed only while the server count is ahead of the stored one, e.g. stored 4
	// against server 7.
	long updateCount = prefs.getLong(PREFS_KEY_UPDATECOUNT,
		UPDATE_COUNT_MINIMAL);
	return updateCount < syncStateResp.getUpdateCount();
    }

    private void getServerPressures(GetAuthTokenResponse authTokenResp,
	    GetSyncStateResponse syncStateResp) throws IOException {
	// Each request asks for at most SNYCZ_MAX readings after the last stored update number.
	long afterUSN = prefs
		.getLong(PREFS_KEY_UPDATECOUNT, UPDATE_COUNT_MINIMAL);
	GetSyncZResponse syncZ;
	// Example: a server count of 7 and pages ending at update numbers 3, 6 and 7 give three
	// requests with afterusn -1, 3 and 6; the loop stops once a page's high number reaches the
	// count reported in that page.
	do {
	    syncZ = performSyncZGet(authTokenResp, afterUSN, SNYCZ_MAX);
	    // The page's highest update number becomes the cursor for the next request and is saved at
	    // once, so a later run resumes after the last fetched page.
	    afterUSN = syncZ.getZHighUSN();
	    prefs.edit().putLong(PREFS_KEY_UPDATECOUNT, afterUSN).commit();
	    final BloodPressure[] pressures = syncZ.getZ();
	    // Storage is queued on the executor, so the loop fetches the next page while earlier pages
	    // may still be being written.
	    executor.submit(new Runnable() {
		@Override
		public void run() {
		    database.storeOrUpdateBloodPressureMeasurements(new HashSet<BloodPressure>(
			    Arrays
			    .asList(pressures)), false);
		}
	    });

	} while (syncZ.getZHighUSN() < syncZ.getUpdateCount());
    }

    private GetSyncZResponse performSyncZGet(
	    GetAuthTokenResponse authTokenResp, long afterUSN, int max) throws IOException {
	Map<String, String> parameter = new HashMap<String, String>();
	parameter.put(PARAMETER_KEY_AUTHTOKEN, authTokenResp.getAuthToken());
	parameter.put(PARAMETER_KEY_AFTERUSN, String.valueOf(afterUSN));
	parameter.put(PARAMETER_KEY_MAX, String.valueOf(max));
	// This request uses Restlet's ClientResource instead of the Apache client and asks for a JSON
	// reply.
	ClientResource resource = new ClientResource(createURL(URL_SYNCZ,
		parameter));
	Representation representation = resource
		.get(MediaType.APPLICATION_JSON);
	// A failed read ends the sync with its IOException, before the update count is overwritten.
	String responseJson = representation.getText();
	return new Gson().fromJson(responseJson, GetSyncZResponse.class);
    }

    private void sendPressuresToServer(GetAuthTokenResponse authTokenResp) {
	// Modified readings are posted before deleted ones, each list in its own request.
	performSyncZPost(authTokenResp, database.getModifiedBloodPressureMeasurements());
	performSyncZPost(authTokenResp, database.getDeletedBloodPressureMeasurements());
    }

    private PostSyncZResponse performSyncZPost(GetAuthTokenResponse authTokenResp,
				List<BloodPressure> pressures) {
	Map<String, String> parameter = new HashMap<String, String>();
	parameter.put(PARAMETER_KEY_AUTHTOKEN, authTokenResp.getAuthToken());
	ClientResource resource = new ClientResource(createURL(URL_SYNCZ,
		parameter));
	// The list is sent as a JSON array body, and JSON is requested back.
	Representation representation = resource.post(new StringRepresentation(
		new Gson().toJson(pressures)), MediaType.APPLICATION_JSON);
	// If reading the reply fails, this empty object parses to a response with no readings and a
	// time of zero.
	String responseJson = "{}";
	try {
	    responseJson = representation.getText();
	} catch (IOException e) {
	}
	return new Gson().fromJson(responseJson, PostSyncZResponse.class);
    }

    /**
     * Sends a DELETE to the token URL with the token as a query parameter.
     */
    private void performAuthTokenDelete(GetAuthTokenResponse authTokenResp) {
	Map<String, String> parameter = new HashMap<String, String>();
	parameter.put(PARAMETER_KEY_AUTHTOKEN, authTokenResp.getAuthToken());
	ClientResource resource = new ClientResource(createURL(URL_AUTHTOKEN,
		parameter));
	resource.delete();
    }

    /**
     * Example: URL_SYNCSTATE with authtoken abc gives ".../syncstate?authtoken=abc". Keys follow
     * HashMap iteration order, so the order of several parameters is not fixed.
     */
    private String createURL(String url, Map<String, String> parameter) {
	StringBuffer buffer = new StringBuffer(url);
	boolean first = true;
	for (String parameterKey : parameter.keySet()) {
	    // "?" starts the query string, "&" separates further parameters
	    buffer.append(first ? PARAMETER_INDICATOR : PARAMETER_SEPARATOR)
		    .append(parameterKey)
		    .append(PARAMETER_EQUALS)
		    .append(parameter.get(parameterKey));
	    first = false;
	}
	return buffer.toString();
    }

    private String inputStreamToString(InputStream inputStream)
	    throws IOException {
	// Uses the platform default charset, and every line, the last one included, ends with "\n" in
	// the result.
	BufferedReader bufferedReader = new BufferedReader(
		new InputStreamReader(inputStream));
	StringBuilder stringBuilder = new StringBuilder();
	String line;
	while ((line = bufferedReader.readLine()) != null) {
	    stringBuilder.append(line + "\n");
	}
	bufferedReader.close();
	return stringBuilder.toString();
    }
}
