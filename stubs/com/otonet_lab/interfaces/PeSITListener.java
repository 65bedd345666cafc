/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * A listener (name, address, port) the engine serves.
 */
package com.otonet_lab.interfaces;

public interface PeSITListener {

	String getName();

	String getLocalAddress();

	int getPort();
}
