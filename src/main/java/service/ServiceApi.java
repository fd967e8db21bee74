package service;

/**
 * The service that ServiceHolder and ValueWrapper hold; nothing calls a member of it.
 */
public interface ServiceApi {
}
