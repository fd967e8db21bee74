/*
 * Keeps a ServiceApi passed at construction in a final field.
 */
package app.wrapper;

import service.ServiceApi;

public class ServiceHolder {
    private final ServiceApi service;

    public ServiceHolder(ServiceApi service) {
        this.service = service;
    }
}
