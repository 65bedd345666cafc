package com.evtenia.projects.context;

/**
 * A manager of the server's default key store or trust store, as the project engine is handed it.
 */
public interface KeyStoreManagerInterface {
}
