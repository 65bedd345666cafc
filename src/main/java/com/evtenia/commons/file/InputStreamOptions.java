package com.evtenia.commons.file;

/**
 * Settings for reading a {@link BaseFile}.
 */
public class InputStreamOptions extends StreamOptions {
}
