/*
 * Keeps the client passed to the constructor in a private final field.
 */
package app.client;

import e1.c_2;

public class ClientHolder {

    private final c_2 client;

    public ClientHolder(c_2 client) {
        this.client = client;
    }
}
