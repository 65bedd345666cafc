/*
 * Contract for a service that can stop its background work on request.
 */
package com.evtenia.ga.service.shared.pool;

public interface PoolShutdown {

    public void shutdownService();

}
