/*
 * Keyed cache contract: fetch an object by string identifier, or store one and report whether it
 * was stored.
 */
package com.syvilio.oxbump.networking;

public interface Cache<T> {
    public T getFromCache(String identifier);
    public boolean storeInCache(String identifier, T object);
}
