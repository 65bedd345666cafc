/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * How a partner is authenticated.
 */
package com.otonet_lab.interfaces.enums;

public enum AuthenticationType {
	NONE, SIMPLE, DOUBLE;
}
