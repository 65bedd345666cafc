package com.evtenia.projects.context;

/**
 * A job of the project engine, as a project's execution context hands it on.
 */
public interface JobInterface {
}
