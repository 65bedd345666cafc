/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 */
package com.helpsystems.hs1;

public interface ConnectionListener {

	/** Called once a connection is made (never, with this stand-in). */
	void postConnect();
}
