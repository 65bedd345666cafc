/*
 * A MonitorSnapshot subtype that adds no members of its own.
 */
package com.evtenia.ga.core.monitors.runtime;

public class FileMonitorSnapshot extends MonitorSnapshot {
}
