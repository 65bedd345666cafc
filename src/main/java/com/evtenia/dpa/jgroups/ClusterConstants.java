/*
 * Fixed cluster settings shared as static constants; the timeouts and the interval are in
 * milliseconds.
 */
package com.evtenia.dpa.jgroups;

public class ClusterConstants {

    public static final String CLUSTER_NAME = "GoAnywhereCluster";
    public static final int JOIN_TIMEOUT = 3000; // 3 seconds
    /**
     * Passed as the request timeout for each synchronous cast in ClusterMessageDispatcher.
     */
    public static final int SYNC_MESSAGE_TIMEOUT = 30000; // 30 seconds
    public static final int HEARTBEAT_INTERVAL = 5000; // 5 seconds
    public static final int HEARTBEAT_TIMEOUT = 300000; //5 Minutes
    public static final boolean STATS_ENABLED = false;
}
