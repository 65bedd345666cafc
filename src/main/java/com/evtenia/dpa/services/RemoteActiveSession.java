/*
 * Active session entry whose setWrappedSession and kill do nothing.
 */
package com.evtenia.dpa.services;

public class RemoteActiveSession extends ActiveSession {
    private static final long serialVersionUID = -8264344081299596712L;

    @Override
    public void setWrappedSession(Object session) {

    }

    @Override
    public void kill() {

    }
}
