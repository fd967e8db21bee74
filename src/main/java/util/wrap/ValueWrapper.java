/*
 * Keeps a single ServiceApi reference, assigned once by the constructor.
 */
package util.wrap;

import service.ServiceApi;

public class ValueWrapper {
    private final ServiceApi value;

    public ValueWrapper(ServiceApi api) {
        this.value = api;
    }
}
