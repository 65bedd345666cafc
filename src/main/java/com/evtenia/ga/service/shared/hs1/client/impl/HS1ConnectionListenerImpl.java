package com.evtenia.ga.service.shared.hs1.client.impl;

import com.helpsystems.hs1.ConnectionListener;
import com.evtenia.ga.service.shared.hs1.client.HS1ConnectionHandler;

import java.util.ArrayList;
import java.util.List;

public class HS1ConnectionListenerImpl implements ConnectionListener {

    // a list of handlers to be run on connection
    private List<HS1ConnectionHandler> onConnectHandlers = new ArrayList<>();

    /**
     * Invoked after the HS1 client has established a connection; runs all
     * registered connection handlers.
     */
    @Override
    public void postConnect() {
        onConnectHandlers.forEach((handler) -> handler.run());
    }

    public void addHandler(HS1ConnectionHandler handler) {
        onConnectHandlers.add(handler);
    }

    /**
     * Called from both stop() and destroy(); handlers must be added again after a restart.
     */
    public void clearHandlers() {
        onConnectHandlers.clear();
    }

}
