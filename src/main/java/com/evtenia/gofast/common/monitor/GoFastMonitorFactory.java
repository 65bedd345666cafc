package com.evtenia.gofast.common.monitor;

/**
 * The hosting application's source of transfer monitors, handed to the GoFast server and to the
 * project engine.
 */
public interface GoFastMonitorFactory {
}
