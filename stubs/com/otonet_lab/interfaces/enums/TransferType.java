/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * The direction of a transfer, from the server's side.
 */
package com.otonet_lab.interfaces.enums;

public enum TransferType {
	SEND, RECEIVE;
}
