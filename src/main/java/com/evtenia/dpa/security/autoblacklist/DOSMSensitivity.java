/*
 * Defines five DoS sensitivity levels, each giving a counting window, a ban length and a
 * connection limit; higher levels count longer, ban longer and trigger on fewer connections.
 */
package com.evtenia.dpa.security.autoblacklist;

public enum DOSMSensitivity {
    VERY_LOW(1 * 60 * 1000, 60 * 60 * 1000, 100),
    LOW(2 * 60 * 1000, 2 * 60 * 60 * 1000, 90),
    MEDIUM(3 * 60 * 1000, 3 * 60 * 60 * 1000, 80),
    HIGH(4 * 60 * 1000, 4 * 60 * 60 * 1000, 70),
    VERY_HIGH(5 * 60 * 1000, 6 * 60 * 60 * 1000, 60);

    private long ttl = 0;
    private int maxConnections = 0;
    private long banTime = 0;

    /**
     * Arguments are in the order (ttl, banTime, maxConnections). For example, MEDIUM is a 180,000
     * ms window, a 10,800,000 ms ban and 80 connections.
     */
    DOSMSensitivity(long ttl, long banTime, int maxConnections) {
        this.ttl = ttl;
        this.banTime = banTime;
        this.maxConnections = maxConnections;
    }

    public long getTtl() {
        return ttl;
    }

    public long getBanTime() {
        return banTime;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

}
