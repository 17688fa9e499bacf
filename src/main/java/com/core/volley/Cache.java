package com.core.volley;

import java.util.Collections;
import java.util.Map;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 */
public interface Cache {

    /**
     * Retrieves a cache entry
     * @param key
     *        Cache item key
     * @return
     *        Cached item
     */
    public Entry get(String key);

    /**
     * Adds cache entry
     * @param key
     *        Cache item key
     * @param entry
     *        Cache entry item
     */
    public void put(String key, Entry entry);

    /**
     * Perform any required initialization for this Cache
     */
    public void initialize();

    /**
     * Invalidates a particular cache entry.
     * @param key
     *        Cache item key
     * @param fullExpire
     *        Mark the whole entry as expired
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * Remove a cache entry
     * @param key
     *        Cache item key
     */
    public void remove(String key);

    /**
     * Clears the entire cache
     */
    public void clear();

    /**
     * An entry in the cache
     */
    public static class Entry {
        /** The base copy of the data */
        public byte[] data;

        /** The Etag value for cache validation (if any) */
        public String etag;

        /** The Date value for cache validation (if any) */
        public long serverDate;

        /** TTL for this record */
        public long ttl;

        /** Soft TTL for this record */
        public long softTtl;

        /** HTTP Server headers for this entry (if any) */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /** Determines if an entry has expired */
        public boolean isExpired() {
            // ttl is an absolute time in epoch milliseconds, not a duration. An entry whose ttl
            // equals the current time is not yet expired.
            return this.ttl < System.currentTimeMillis();
        }

        /** Determines if a refresh is needed */
        public boolean refreshNeeded() {
            // softTtl uses the same epoch-millisecond scale. Once softTtl has passed but ttl has
            // not, this returns true while isExpired still returns false.
            return this.softTtl < System.currentTimeMillis();
        }
    }


}
