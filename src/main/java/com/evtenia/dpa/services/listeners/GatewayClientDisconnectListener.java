/*
 * Raises a system alert when the gateway client loses its connection, passing along the controller
 * address from the connection event.
 */
package com.evtenia.dpa.services.listeners;

import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.gag.client.utils.ConnectionEvent;
import com.evtenia.gag.client.utils.DisconnectListener;

public class GatewayClientDisconnectListener implements DisconnectListener {

	@Override
	public void disconnect(ConnectionEvent event) {
		SystemAlertWorker.getInstance().alertGatewayDisconnected(event.getControllerAddress());
	}

}
