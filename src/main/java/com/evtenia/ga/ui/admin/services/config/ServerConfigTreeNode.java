/*
 * Serializable tree-node wrapper that exposes a ServerComponent's display string as the node name
 * and adds its label in parentheses for the description.
 */
package com.evtenia.ga.ui.admin.services.config;

import java.io.Serializable;

public class ServerConfigTreeNode implements Serializable {
	
	private static final long serialVersionUID		= -5930543480990721632L;
	
	private ServerComponent serverComponent			= null;

	public ServerConfigTreeNode(ServerComponent serverComponent) {
		this.serverComponent = serverComponent;
	}

	public ServerComponent getServerComponent() {
		return serverComponent;
	}

	public String getName() {
		return serverComponent.getDisplayString();
	}

	/**
	 * Built from two calls on the component: a display string "Connector" with label "HTTP" gives
	 * "Connector (HTTP)".
	 */
	public String getDescription() {
		return serverComponent.getDisplayString() + " ("
				+ serverComponent.getLabel() + ")";
	}
}
