/*
 * Gson target for the token reply; its JSON key must be "authtoken".
 */
package de.nornenex.bloodpressurecompanion.data.synchronize;

public class GetAuthTokenResponse extends Response {
    private String authtoken;

    public String getAuthToken() {
	return authtoken;
    }

}
