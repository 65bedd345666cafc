/*
 * Routes GoFast library log calls to this class's SLF4J logger. Debug output depends on the GoFast
 * debug-mode setting rather than on the logger's own level, and it is written at info level. Trace
 * is reported as disabled, yet trace messages passed in are still sent to the logger.
 */
package com.evtenia.ga.core.gofast;

import com.evtenia.gofast.common.log.LogListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GoFast log listener that forwards GoFast log messages to the application logger.
 */
public class GAMFTGoFastLogListener implements LogListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(GAMFTGoFastLogListener.class);

    /**
     * Default constructor.
     */
    public GAMFTGoFastLogListener() {
        // NOP
    }

    @Override
    public void info(String message) {
        LOGGER.info(message);

    }

    @Override
    public void warn(String message) {
        LOGGER.warn(message);
    }

    @Override
    public void error(String message) {
        LOGGER.error(message);
    }

    @Override
    public void error(String message, Throwable ex) {
        LOGGER.error(message, ex);
    }

    @Override
    public void debug(String message) {
        // The setting is read on every call, so a refresh of GoFastSettings takes effect without
        // creating a new listener.
        if (GoFastSettings.getInstance().isGoFastDebugMode()) {
            LOGGER.info(message);
        }
    }

    @Override
    public void trace(String message) {
        LOGGER.trace(message);
    }

    @Override
    public boolean isDebugEnabled() {
        return GoFastSettings.getInstance().isGoFastDebugMode();
    }

    @Override
    public boolean isTraceEnabled() {
        return false;
    }
}
