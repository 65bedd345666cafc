package com.evtenia.commons.file;

/**
 * Common type of files on a remote HTTPS (web client) server.
 */
public interface BaseGHTTPSFile {
}
