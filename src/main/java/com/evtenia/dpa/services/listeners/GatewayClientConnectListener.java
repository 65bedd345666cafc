/*
 * Raises a system alert when the gateway client connects, passing along the controller address
 * from the connection event.
 */
package com.evtenia.dpa.services.listeners;

import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.gag.client.utils.ConnectListener;
import com.evtenia.gag.client.utils.ConnectionEvent;

public class GatewayClientConnectListener implements ConnectListener {

	@Override
	public void connect(ConnectionEvent event) {
		SystemAlertWorker.getInstance().alertGatewayConnected(event.getControllerAddress());
	}

}
